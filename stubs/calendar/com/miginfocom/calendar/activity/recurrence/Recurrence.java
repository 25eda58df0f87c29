// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity.recurrence;

import com.miginfocom.util.dates.DateRangeI;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The repeats of a base date range.
 */
public interface Recurrence {

	/**
	 * @param baseRange the first occurrence; every occurrence has its length
	 * @param limit only occurrences starting before its end are given
	 * @param overlappingOnly true to give only occurrences that overlap limit
	 * @return the occurrences in time order, as DateRange objects
	 */
	ArrayList getDateRanges(DateRangeI baseRange, DateRangeI limit, boolean overlappingOnly);

	/**
	 * @return the end of the last occurrence, or endOfTime's when there is no last one before it
	 */
	long getLastRecurrenceMillis(DateRangeI baseRange, Calendar endOfTime);
}
