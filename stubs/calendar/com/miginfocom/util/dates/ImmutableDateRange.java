// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ImmutableDateRange implements DateRangeI {

	private final long start;
	private final long end;
	private final TimeZone timeZone;
	private final Locale locale;

	/**
	 * An empty range at the current time.
	 */
	public ImmutableDateRange() {
		this(System.currentTimeMillis(), System.currentTimeMillis(), false, null, null);
	}

	public ImmutableDateRange(long start, long end, boolean sort, TimeZone timeZone, Locale locale) {
		this.start = sort ? Math.min(start, end) : start;
		this.end = sort ? Math.max(start, end) : end;
		this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
		this.locale = locale != null ? locale : Locale.getDefault();
	}

	public ImmutableDateRange(Date start, Date end, boolean sort, TimeZone timeZone, Locale locale) {
		this(start.getTime(), end.getTime(), sort, timeZone, locale);
	}

	/**
	 * The last two flags tell whether the start and end carry a time of day; the range keeps the
	 * given instants either way.
	 */
	public ImmutableDateRange(long start, long end, boolean sort, TimeZone timeZone, Locale locale, boolean startHasTime, boolean endHasTime) {
		this(start, end, sort, timeZone, locale);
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
		return this;
	}

	public MutableDateRange getDateRangeClone() {
		return new DateRange(start, end, timeZone, locale);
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
		return (int) (start ^ (start >>> 32)) * 31 + (int) (end ^ (end >>> 32));
	}

	@Override
	public String toString() {
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
		df.setTimeZone(timeZone);
		return df.format(new Date(start)) + " - " + df.format(new Date(end));
	}
}
