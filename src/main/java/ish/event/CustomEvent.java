/*
 * Base event that carries a property key and an optional value. valueSet records whether a value
 * was given, so a null passed to the three-argument constructor still counts as set, while the
 * two-argument constructor leaves the flag false.
 */
package ish.event;

import java.util.EventObject;

public class CustomEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private String propertyKey;

	private Object value;

	private boolean valueSet = false;

	public CustomEvent(Object source, String key, Object value) {
		super(source);
		this.setPropertyKey(key);
		this.setValue(value);
	}

	public CustomEvent(Object source, String key) {
		super(source);
		this.setPropertyKey(key);
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	private void setPropertyKey(String key) {
		this.propertyKey = key;
	}

	public Object getValue() {
		return value;
	}

	private void setValue(Object value) {
		this.value = value;
		setValueSet(true);
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public void setValueSet(boolean valueSet) {
		this.valueSet = valueSet;
	}
}
