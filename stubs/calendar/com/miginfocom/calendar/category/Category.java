// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.category;

import com.miginfocom.util.PropertyKey;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A category activities can belong to (by ID), such as a room or a tutor.
 */
public class Category {

	private final Object id;
	private final String name;
	private final Object object;
	private final Map<PropertyKey, Object> properties = new IdentityHashMap<PropertyKey, Object>();

	public Category(Object id, String name, Object object) {
		this.id = id;
		this.name = name;
		this.object = object;
	}

	public Object getId() {
		return id;
	}

	public Object getObject() {
		return object;
	}

	public Object getProperty(PropertyKey key) {
		return properties.get(key);
	}

	public void setProperty(PropertyKey key, Object value) {
		key.checkTypeOfValue(value);
		properties.put(key, value);
	}

	@Override
	public String toString() {
		return name;
	}
}
