// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

/**
 * Rounds the start and end of a range down to a whole number of milliseconds, counted in local
 * time.
 */
public class MillisRounder {

	private final long millis;
	private final boolean roundStart;
	private final boolean roundEnd;

	public MillisRounder(long millis, boolean roundStart, boolean roundEnd, boolean roundUp) {
		this.millis = millis;
		this.roundStart = roundStart;
		this.roundEnd = roundEnd;
	}

	public MutableDateRange round(MutableDateRange range) {
		long start = roundStart ? roundDown(range.getStartMillis(), range) : range.getStartMillis();
		long end = roundEnd ? roundDown(range.getEndMillis(), range) : range.getEndMillis();
		range.setToRange(new ImmutableDateRange(start, end, false, range.getTimeZone(), range.getLocale()));
		return range;
	}

	private long roundDown(long t, DateRangeI range) {
		long offset = range.getTimeZone().getOffset(t);
		return Math.floorDiv(t + offset, millis) * millis - offset;
	}
}
