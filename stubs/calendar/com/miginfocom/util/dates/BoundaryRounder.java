// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Rounds ranges to whole boundaries (DateRangeI.RANGE_TYPE_*): the start down to the boundary that
 * holds it, the end to the last millisecond of the boundary that holds it.
 */
public class BoundaryRounder {

	private final int boundaryType;
	private final boolean roundStart;
	private final boolean roundEnd;

	public BoundaryRounder(int boundaryType, boolean roundStart, boolean roundEnd, boolean roundUp, Integer minCount, Integer maxCount, Integer offset) {
		this.boundaryType = boundaryType;
		this.roundStart = roundStart;
		this.roundEnd = roundEnd;
	}

	public MutableDateRange round(MutableDateRange range) {
		TimeZone tz = range.getTimeZone();
		Locale locale = range.getLocale();
		long start = roundStart ? floor(range.getStartMillis(), boundaryType, tz, locale) : range.getStartMillis();
		long end = range.getEndMillis();
		if (roundEnd) {
			Calendar cal = new GregorianCalendar(tz, locale);
			cal.setTimeInMillis(floor(end, boundaryType, tz, locale));
			add(cal, boundaryType, 1);
			end = cal.getTimeInMillis() - 1;
		}
		range.setToRange(new ImmutableDateRange(start, end, false, tz, locale));
		return range;
	}

	/**
	 * @return the first millisecond of the boundary of the given type that holds millis
	 */
	public static long floor(long millis, int boundaryType, TimeZone tz, Locale locale) {
		Calendar cal = new GregorianCalendar(tz != null ? tz : TimeZone.getDefault(), locale != null ? locale : Locale.getDefault());
		cal.setTimeInMillis(millis);
		switch (boundaryType) {
			case DateRangeI.RANGE_TYPE_YEAR:
				cal.set(Calendar.MONTH, Calendar.JANUARY);
			case DateRangeI.RANGE_TYPE_MONTH:
				cal.set(Calendar.DAY_OF_MONTH, 1);
			case DateRangeI.RANGE_TYPE_DAY:
				cal.set(Calendar.HOUR_OF_DAY, 0);
			case DateRangeI.RANGE_TYPE_HOUR:
				cal.set(Calendar.MINUTE, 0);
			case DateRangeI.RANGE_TYPE_MINUTE:
				cal.set(Calendar.SECOND, 0);
			case DateRangeI.RANGE_TYPE_SECOND:
				cal.set(Calendar.MILLISECOND, 0);
				break;
			case DateRangeI.RANGE_TYPE_WEEK:
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
					cal.add(Calendar.DATE, -1);
				}
				break;
			default:
				break;
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Moves the calendar on by count boundaries of the given type.
	 */
	public static void add(Calendar cal, int boundaryType, int count) {
		switch (boundaryType) {
			case DateRangeI.RANGE_TYPE_YEAR:
				cal.add(Calendar.YEAR, count);
				break;
			case DateRangeI.RANGE_TYPE_MONTH:
				cal.add(Calendar.MONTH, count);
				break;
			case DateRangeI.RANGE_TYPE_WEEK:
				cal.add(Calendar.DATE, 7 * count);
				break;
			case DateRangeI.RANGE_TYPE_DAY:
				cal.add(Calendar.DATE, count);
				break;
			case DateRangeI.RANGE_TYPE_HOUR:
				cal.add(Calendar.HOUR_OF_DAY, count);
				break;
			case DateRangeI.RANGE_TYPE_MINUTE:
				cal.add(Calendar.MINUTE, count);
				break;
			case DateRangeI.RANGE_TYPE_SECOND:
				cal.add(Calendar.SECOND, count);
				break;
			default:
				cal.add(Calendar.MILLISECOND, count);
				break;
		}
	}
}
