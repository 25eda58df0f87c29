// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity;

import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.ImmutableDateRange;

public abstract class AbstractActivity implements Activity {

	public static final PropertyKey BASE_DATE_RANGE = PropertyKey.getKey("baseDateRange", ImmutableDateRange.class);
	public static final PropertyKey PROP_SUMMARY = PropertyKey.getKey("summary", String.class);
	public static final PropertyKey PROP_RECURRENCE = PropertyKey.getKey("recurrence", com.miginfocom.calendar.activity.recurrence.Recurrence.class);
	public static final PropertyKey PROP_LAYER_INDEX = PropertyKey.getKey("layerIndex", Integer.class);

	/**
	 * Higher layer index first, then earlier start, then earlier end.
	 */
	public int compareTo(Object o) {
		Activity other = (Activity) o;
		if (getLayerIndex() != other.getLayerIndex()) {
			return other.getLayerIndex() - getLayerIndex();
		}
		int c = Long.compare(getDateRangeForReading().getStartMillis(), other.getDateRangeForReading().getStartMillis());
		return c != 0 ? c : Long.compare(getDateRangeForReading().getEndMillis(), other.getDateRangeForReading().getEndMillis());
	}
}
