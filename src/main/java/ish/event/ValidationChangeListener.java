/*
 * Callback that receives validation change events through one dispatch method.
 */
package ish.event;

public interface ValidationChangeListener extends CustomListener {

	public void dispatchEvent(ValidationChangeEvent event);
}
