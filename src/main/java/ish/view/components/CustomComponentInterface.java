/*
 * Contract for a view component bound to one property key. It listens for access-rights, value,
 * property and validation change events, and it can be registered with a controller.
 */
package ish.view.components;

import ish.event.AccessRightsChangeListener;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeListener;
import ish.event.CustomValueChangeListener;
import ish.event.ValidationChangeListener;

import java.util.Collection;

public interface CustomComponentInterface extends AccessRightsChangeListener, CustomValueChangeListener, CustomPropertyChangeListener, ValidationChangeListener {

	/**
	 * Containers add their nested components to the passed collection.
	 */
	public abstract void registerNestedCustomComponents(Collection<CustomComponentInterface> customComponents);

	public abstract boolean isIsContainer();
	
	public abstract String getPropertyKey();

	public abstract void setCustomComponentListener(CustomComponentListener controller);

	public abstract boolean isRegistered();
	
	public abstract void setEditable(boolean editable);

}
