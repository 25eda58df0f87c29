// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

import com.miginfocom.calendar.activity.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers the value a property had when an adjustment (such as a drag) started, so the
 * adjustment can be rolled back or ended. Adjustments are keyed by an object id and the key.
 */
public class PropertyAdjustingSupport {

	private final Map<List<Object>, Object> startValues = new HashMap<List<Object>, Object>();

	private static List<Object> id(Object id, PropertyKey key) {
		return java.util.Arrays.asList(id, key);
	}

	/**
	 * @return false if that property was already being adjusted
	 */
	public synchronized boolean startAdjusting(Object id, Activity activity, PropertyKey key) {
		List<Object> k = id(id, key);
		if (startValues.containsKey(k)) {
			return false;
		}
		startValues.put(k, activity.getProperty(key));
		return true;
	}

	public synchronized boolean isAdjusting(Object id, PropertyKey key) {
		return startValues.containsKey(id(id, key));
	}

	/**
	 * Puts back the value from the start of the adjustment and returns it.
	 */
	public Object rollbackAdjusting(Object id, Activity activity, PropertyKey key) {
		Object old;
		synchronized (this) {
			List<Object> k = id(id, key);
			if (!startValues.containsKey(k)) {
				return null;
			}
			old = startValues.remove(k);
		}
		activity.setPropertySilent(key, old, null);
		return old;
	}

	/**
	 * Ends the adjustment, keeping the current value.
	 *
	 * @return the value from the start of the adjustment
	 */
	public synchronized Object endAdjusting(Object id, PropertyKey key) {
		return startValues.remove(id(id, key));
	}
}
