// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

import com.miginfocom.calendar.activity.Activity;

import java.beans.PropertyVetoException;
import java.util.Map;

/**
 * Checks, and may replace or veto, property changes of activities.
 */
public interface PropertyValidator {

	Object validateSet(Activity activity, PropertyKey key, Object value) throws PropertyVetoException;

	Map validateSet(Activity activity, Map properties) throws PropertyVetoException;

	void validateRemove(Activity activity, PropertyKey key) throws PropertyVetoException;
}
