// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.Interactor;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.PropertyKey;

import java.util.HashMap;
import java.util.Map;

/**
 * The interactor of an activity view. It also holds the overrides that decide, for every activity
 * view, an attribute (A_PAINT, A_TEXT, ...) of a named shape ("defaultBackground", ...); a shape
 * name may carry the prefix of the shape bean that draws it (such as "month_").
 */
public class ActivityInteractor implements Interactor {

	public static final String TEMPL_START_TIME = "$startTime$";
	public static final String TEMPL_END_TIME_EXCL = "$endTimeExcl$";

	private static final Map<String, OverrideFilter> OVERRIDES = new HashMap<String, OverrideFilter>();

	private final ActivityView view;

	public ActivityInteractor(ActivityView view) {
		this.view = view;
	}

	public Object getInteracted() {
		return view;
	}

	/**
	 * @return the filter that was set before, or null
	 */
	public static synchronized OverrideFilter setStaticOverride(String shapeName, PropertyKey attribute, OverrideFilter filter) {
		return OVERRIDES.put(shapeName + "/" + attribute.getName(), filter);
	}

	public static synchronized OverrideFilter getStaticOverride(String shapeName, PropertyKey attribute) {
		return OVERRIDES.get(shapeName + "/" + attribute.getName());
	}
}
