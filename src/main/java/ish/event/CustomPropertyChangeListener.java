/*
 * Callback that receives custom property change events through one dispatch method.
 */
package ish.event;

public interface CustomPropertyChangeListener extends CustomListener {

	public void dispatchEvent(CustomPropertyChangeEvent event);
}
