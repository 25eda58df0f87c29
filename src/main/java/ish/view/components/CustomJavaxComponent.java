package ish.view.components;

import ish.view.CustomComponentLoadingType;

/**
 * A plain Swing component (not a {@link CustomComponent}) bound to a property key of its listener.
 * {@link CustomComponentInterfaceImpl} handles its events.
 */
public interface CustomJavaxComponent extends CustomComponentInterface {

	public abstract void setPropertyKey(String propertyKey);

	/**
	 * reads the value for the property key from the listener again
	 */
	public abstract void forceLoadData();

	public abstract CustomComponentLoadingType getLoadEventType();
}
