/*
 * Callback that receives access rights change events through one dispatch method.
 */
package ish.event;

public interface AccessRightsChangeListener extends CustomListener {

	public void dispatchEvent(AccessRightsChangeEvent event);
}
