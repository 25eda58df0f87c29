/*
 * Callback that receives custom value change events through one dispatch method.
 */
package ish.event;

public interface CustomValueChangeListener extends CustomListener {

	public void dispatchEvent(CustomValueChangeEvent event);
}
