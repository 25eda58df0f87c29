// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

/**
 * A date range that can be changed in place.
 */
public interface MutableDateRange extends DateRangeI {

	void setStartField(int calendarField, int value);

	void setEndField(int calendarField, int value);

	void setToRange(DateRangeI range);
}
