// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A range of time from a start to an end millisecond, read in a time zone and locale. Two ranges
 * overlap when each starts before the other ends.
 */
public interface DateRangeI {

	int RANGE_TYPE_YEAR = 41;
	int RANGE_TYPE_MONTH = 42;
	int RANGE_TYPE_WEEK = 43;
	int RANGE_TYPE_DAY = 44;
	int RANGE_TYPE_HOUR = 45;
	int RANGE_TYPE_MINUTE = 46;
	int RANGE_TYPE_SECOND = 47;
	int RANGE_TYPE_MILLIS = 48;

	long getStartMillis();

	long getEndMillis();

	TimeZone getTimeZone();

	Locale getLocale();

	ImmutableDateRange getImmutable();

	default Date getStartTime() {
		return new Date(getStartMillis());
	}

	default Date getEndTime() {
		return new Date(getEndMillis());
	}

	/**
	 * @return a new calendar at the start, free to be changed by the caller
	 */
	default GregorianCalendar getStart() {
		return calendarAt(getStartMillis());
	}

	default GregorianCalendar getEnd() {
		return calendarAt(getEndMillis());
	}

	default GregorianCalendar calendarAt(long millis) {
		GregorianCalendar cal = new GregorianCalendar(getTimeZone(), getLocale());
		cal.setTimeInMillis(millis);
		return cal;
	}

	default int getStartField(int calendarField) {
		return getStart().get(calendarField);
	}

	default int getEndField(int calendarField) {
		return getEnd().get(calendarField);
	}

	default boolean isSorted() {
		return getStartMillis() <= getEndMillis();
	}

	default long getMillisSpanned(boolean absolute, boolean inclusive) {
		long span = getEndMillis() - getStartMillis();
		return absolute ? Math.abs(span) : span;
	}

	default boolean isOverlapping(DateRangeI range) {
		return range != null && getStartMillis() < range.getEndMillis() && range.getStartMillis() < getEndMillis();
	}

	default boolean isContaining(long millis, boolean endInclusive) {
		return millis >= getStartMillis() && (endInclusive ? millis <= getEndMillis() : millis < getEndMillis());
	}
}
