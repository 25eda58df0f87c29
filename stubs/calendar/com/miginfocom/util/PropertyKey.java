// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named, typed property key. Keys are interned by name, so the same name always gives the same
 * instance and keys can be compared by identity.
 */
public final class PropertyKey {

	private static final Map<String, PropertyKey> KEYS = new HashMap<String, PropertyKey>();

	private final String name;
	private final Class<?> type;

	private PropertyKey(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public static PropertyKey getKey(String name) {
		return getKey(name, null);
	}

	public static synchronized PropertyKey getKey(String name, Class<?> type) {
		PropertyKey key = KEYS.get(name);
		if (key == null) {
			key = new PropertyKey(name, type);
			KEYS.put(name, key);
		}
		return key;
	}

	public String getName() {
		return name;
	}

	/**
	 * @throws IllegalArgumentException if the value is not null and not of the key's type
	 */
	public void checkTypeOfValue(Object value) {
		if (value != null && type != null && !type.isInstance(value)) {
			throw new IllegalArgumentException("Value for '" + name + "' must be a " + type.getName() + ", not " + value.getClass().getName());
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
