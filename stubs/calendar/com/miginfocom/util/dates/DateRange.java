// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The changeable date range. Every change goes through {@link #rangeChanged()}, which a subclass
 * may follow.
 */
public class DateRange implements MutableDateRange {

	private long start;
	private long end;
	private TimeZone timeZone;
	private Locale locale;

	/**
	 * An empty range at the current time.
	 */
	public DateRange() {
		this(System.currentTimeMillis(), System.currentTimeMillis(), null, null);
	}

	public DateRange(long start, long end, TimeZone timeZone, Locale locale) {
		this.start = start;
		this.end = end;
		this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
		this.locale = locale != null ? locale : Locale.getDefault();
	}

	public DateRange(Date start, Date end, boolean sort, TimeZone timeZone, Locale locale) {
		this(sort ? Math.min(start.getTime(), end.getTime()) : start.getTime(),
				sort ? Math.max(start.getTime(), end.getTime()) : end.getTime(), timeZone, locale);
	}

	/**
	 * The range of count whole boundaries of the given type (see DateRangeI.RANGE_TYPE_*) that
	 * starts with the boundary holding millis, ending on its last millisecond.
	 */
	public DateRange(long millis, int boundaryType, int count, TimeZone timeZone, Locale locale) {
		this(millis, millis, timeZone, locale);
		setSize(boundaryType, count, 0);
	}

	public long getStartMillis() {
		return start;
	}

	public long getEndMillis() {
		return end;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public Locale getLocale() {
		return locale;
	}

	public ImmutableDateRange getImmutable() {
		return new ImmutableDateRange(start, end, false, timeZone, locale);
	}

	/**
	 * Called after every change of this range.
	 */
	protected void rangeChanged() {
	}

	public void setStart(Calendar cal) {
		start = cal.getTimeInMillis();
		rangeChanged();
	}

	/**
	 * @param inclusive true when the calendar's instant is the last one in the range
	 */
	public void setEnd(Calendar cal, boolean inclusive) {
		end = cal.getTimeInMillis();
		rangeChanged();
	}

	/**
	 * Starts the range at the boundary of the given type holding the current start and makes it
	 * count such boundaries long, ending on the last millisecond.
	 */
	public void setSize(int boundaryType, int count, int unused) {
		long s = BoundaryRounder.floor(start, boundaryType, timeZone, locale);
		Calendar cal = calendarAt(s);
		BoundaryRounder.add(cal, boundaryType, Math.max(1, count));
		start = s;
		end = cal.getTimeInMillis() - 1;
		rangeChanged();
	}

	public void setStartField(int calendarField, int value) {
		Calendar cal = getStart();
		cal.set(calendarField, value);
		start = cal.getTimeInMillis();
		rangeChanged();
	}

	public void setEndField(int calendarField, int value) {
		Calendar cal = getEnd();
		cal.set(calendarField, value);
		end = cal.getTimeInMillis();
		rangeChanged();
	}

	public void setToRange(DateRangeI range) {
		start = range.getStartMillis();
		end = range.getEndMillis();
		rangeChanged();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DateRangeI)) {
			return false;
		}
		DateRangeI r = (DateRangeI) o;
		return r.getStartMillis() == start && r.getEndMillis() == end;
	}

	@Override
	public int hashCode() {
		return getImmutable().hashCode();
	}

	@Override
	public String toString() {
		return getImmutable().toString();
	}
}
