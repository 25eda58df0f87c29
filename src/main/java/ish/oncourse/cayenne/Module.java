/*
 * Persistent module record that adds two virtual display keys to key-based lookup, turning the
 * isModule flag into a long or short type label and passing every other key to the base class.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Module;

import java.util.Set;

public class Module extends _Module {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Module._PropertyKeys;

	public static final String IS_MODULE_STRING_PROPERTY = "IS_MODULE_STRING_PROPERTY";
	public static final String IS_MODULE_SHORT_STRING_PROPERTY = "IS_MODULE_SHORT_STRING_PROPERTY";

	/**
	 * The type by isModule: "Module" or "Unit of competency", the short form "Module" or "Unit".
	 */
	@Override
	public Object getValueForKey(String key) {
		if (IS_MODULE_STRING_PROPERTY.equals(key)) {
			// A null isModule counts as false, so it reads as "Unit of competency" here and as
			// "Unit" below.
			return Boolean.TRUE.equals(getIsModule()) ? "Module" : "Unit of competency";
		} else if (IS_MODULE_SHORT_STRING_PROPERTY.equals(key)) {
			return Boolean.TRUE.equals(getIsModule()) ? "Module" : "Unit";
		}
		return super.getValueForKey(key);
	}

}
