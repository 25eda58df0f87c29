/*
 * Shows a read-only value fetched from its listener under its property key. Both
 * setCustomComponentListener and setPropertyKey must be called, with a non-blank key, before
 * forceLoadData fetches anything; the four dispatchEvent overloads leave event handling to
 * CustomComponentInterfaceImpl.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.view.CustomComponentLoadingType;
import ish.view.StyleManager;

import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.apache.commons.lang.StringUtils;

/**
 * Special CustomJavaxComponent version of JLabel, that shows the value of the underneath
 * propertyKey (its text, or the icon when the value is one).
 */
public class DynamicLabel extends JLabel implements CustomJavaxComponent {

	private static final long serialVersionUID = 1L;

	private String propertyKey;
	private CustomComponentListener listener;

	public DynamicLabel() {
		super();
		setFont(StyleManager.LabelFont);
	}

	/**
	 * Each overload passes the event and this label to the matching static handler.
	 */
	@Override
	public void dispatchEvent(AccessRightsChangeEvent accessRightsChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(accessRightsChangeEvent, this);
	}

	@Override
	public void dispatchEvent(CustomPropertyChangeEvent customPropertyChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(customPropertyChangeEvent, this);
	}

	@Override
	public void dispatchEvent(CustomValueChangeEvent customValueChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(customValueChangeEvent, this);
	}

	@Override
	public void dispatchEvent(ValidationChangeEvent validationChangeEvent) {
		CustomComponentInterfaceImpl.dispatchEvent(validationChangeEvent, this);
	}

	@Override
	public void forceLoadData() {
		if (isRegistered()) {
			Object value = listener.getValueForKey(getPropertyKey());
			// An icon replaces the text; any other value clears the icon and shows its toString,
			// so 42 shows "42" and null shows an empty label.
			if (value instanceof Icon) {
				setIcon((Icon) value);
				setText(null);
			} else {
				setIcon(null);
				setText(value == null ? "" : value.toString());
			}
		}
	}

	@Override
	public CustomComponentLoadingType getLoadEventType() {
		// ALWAYS means the label is reloaded on every value change event of its key, not only on
		// forced loads.
		return CustomComponentLoadingType.ALWAYS;
	}

	@Override
	public String getPropertyKey() {
		return propertyKey;
	}

	@Override
	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public boolean isIsContainer() {
		// False, so ViewUtils collects this label without asking it for nested components.
		return false;
	}

	@Override
	public boolean isRegistered() {
		return listener != null && StringUtils.isNotBlank(getPropertyKey());
	}

	@Override
	public void registerNestedCustomComponents(Collection<CustomComponentInterface> components) {
		// no nested components
	}

	@Override
	public void setCustomComponentListener(CustomComponentListener l) {
		// Null unregisters the label, and forceLoadData then leaves its text and icon unchanged.
		listener = l;
	}

	@Override
	public void setEditable(boolean editable) {
		// a label is never edited
	}
}
