// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity.recurrence;

import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Repeats every interval units of the frequency, a Calendar field (Calendar.DAY_OF_YEAR repeats
 * daily, Calendar.WEEK_OF_YEAR weekly, ...), for a number of occurrences or until a date.
 * By-rules keep only the matching occurrences; with a frequency coarser than a day and a by-rule,
 * every matching day of each period is an occurrence.
 */
public class RecurrenceRule implements Recurrence {

	/** Stops runaway rules. */
	private static final int MAX_OCCURRENCES = 100000;

	private int frequency;
	private int interval;
	private Integer repetitionCount;
	private Calendar untilDate;
	private final List<ByXXXRuleData> byRules = new ArrayList<ByXXXRuleData>();

	public RecurrenceRule(int frequency, int interval) {
		this.frequency = frequency;
		this.interval = interval;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @param count the number of occurrences, the first included; null for no limit
	 */
	public void setRepetitionCount(Integer count) {
		this.repetitionCount = count;
	}

	/**
	 * @param until no occurrence starts after it; null for no limit
	 */
	public void setUntilDate(Calendar until) {
		this.untilDate = until;
	}

	public void addByXXXRule(ByXXXRuleData rule) {
		byRules.add(rule);
	}

	private interface Visitor {
		/** @return false to stop */
		boolean occurrence(long start, long end);
	}

	private boolean matches(Calendar cal) {
		for (ByXXXRuleData rule : byRules) {
			if (!rule.matches(cal)) {
				return false;
			}
		}
		return true;
	}

	private boolean isCoarserThanDay() {
		return frequency == Calendar.YEAR || frequency == Calendar.MONTH || frequency == Calendar.WEEK_OF_YEAR || frequency == Calendar.WEEK_OF_MONTH;
	}

	/**
	 * Visits the occurrences in time order that start at or before lastStart.
	 */
	private void visit(DateRangeI base, long lastStart, Visitor visitor) {
		long length = base.getEndMillis() - base.getStartMillis();
		long until = untilDate != null ? Math.min(lastStart, untilDate.getTimeInMillis()) : lastStart;
		int step = Math.max(1, interval);
		int count = 0;
		for (int k = 0; k < MAX_OCCURRENCES; k++) {
			Calendar period = base.getStart();
			period.add(frequency, k * step);
			if (period.getTimeInMillis() > until) {
				return;
			}
			List<Calendar> candidates = new ArrayList<Calendar>();
			if (isCoarserThanDay() && !byRules.isEmpty()) {
				Calendar next = base.getStart();
				next.add(frequency, (k + 1) * step);
				Calendar end = (Calendar) period.clone();
				end.add(frequency, 1);
				for (Calendar day = (Calendar) period.clone(); day.before(end) && day.before(next); day.add(Calendar.DATE, 1)) {
					if (matches(day)) {
						candidates.add((Calendar) day.clone());
					}
				}
			} else if (matches(period)) {
				candidates.add(period);
			}
			for (Calendar c : candidates) {
				long start = c.getTimeInMillis();
				if (start > until || (repetitionCount != null && count >= repetitionCount.intValue())) {
					return;
				}
				count++;
				if (!visitor.occurrence(start, start + length)) {
					return;
				}
			}
		}
	}

	public ArrayList getDateRanges(final DateRangeI baseRange, final DateRangeI limit, final boolean overlappingOnly) {
		final ArrayList<DateRange> ranges = new ArrayList<DateRange>();
		visit(baseRange, limit.getEndMillis() - 1, new Visitor() {
			public boolean occurrence(long start, long end) {
				if (!overlappingOnly || end > limit.getStartMillis()) {
					ranges.add(new DateRange(start, end, baseRange.getTimeZone(), baseRange.getLocale()));
				}
				return true;
			}
		});
		return ranges;
	}

	public long getLastRecurrenceMillis(DateRangeI baseRange, Calendar endOfTime) {
		if (repetitionCount == null && untilDate == null) {
			return endOfTime.getTimeInMillis();
		}
		final long[] last = { baseRange.getEndMillis() };
		visit(baseRange, endOfTime.getTimeInMillis(), new Visitor() {
			public boolean occurrence(long start, long end) {
				last[0] = end;
				return true;
			}
		});
		return last[0];
	}
}
