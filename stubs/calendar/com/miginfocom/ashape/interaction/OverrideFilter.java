// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

/**
 * Gives the value of a shape attribute for one object.
 */
public interface OverrideFilter {

	/**
	 * @param key the object being drawn (an ActivityView for activities)
	 * @param object the component it is drawn in
	 */
	Object getOverride(Object key, Object object);
}
