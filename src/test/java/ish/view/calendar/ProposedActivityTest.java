/*
 * Builds ProposedActivity and UnavailableActivity directly and checks the session ranges they
 * make, the overlap tests and the clash flag against hand-counted dates. All dates fall in January
 * 2030 and are made with the default time zone, so expected and computed times always agree. No
 * state is shared between the tests.
 */
package ish.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.oncourse.cayenne.CourseClass;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import com.miginfocom.util.dates.ImmutableDateRange;

import org.junit.Test;

/**
 * The proposal of a session series as the timetable makes it from its repeat settings, and the
 * weekend unavailability pattern.
 */
public class ProposedActivityTest {

	/**
	 * Written as a long so that 2 * HOUR is computed in long arithmetic: 7,200,000 milliseconds.
	 */
	private static final long HOUR = 3600 * 1000L;

	private static Date at(int day, int hour, int minute) {
		// Seconds and milliseconds are zero, so assertEquals can match these exactly against the
		// times the proposal computes.
		return new GregorianCalendar(2030, Calendar.JANUARY, day, hour, minute).getTime();
	}

	private static ImmutableDateRange range(Date start, Date end) {
		// Uses the same default zone as at(), so these ranges line up with the proposal's
		// sessions.
		return new ImmutableDateRange(start, end, false, TimeZone.getDefault(), Locale.getDefault());
	}

	@Test
	public void dailySeriesSkipsWeekendsAndTellsOverlaps() {
		// Thursday 3 January 2030, five daily one-hour sessions on weekdays only: Thu, Fri, Mon, Tue, Wed
		ProposedActivity proposal = new ProposedActivity(at(3, 9, 0), at(3, 10, 0), 1, CourseClass.DAY_CHOICE, 5, null, null, true);

		assertFalse(proposal.getIsClashing());
		assertEquals(at(3, 9, 0), proposal.dateRangeForAllSessions().getStartTime());
		// Sessions fall on 3, 4, 7, 8 and 9 January, skipping Saturday 5 and Sunday 6, so the last
		// one ends on Wednesday 9 at 10:00.
		assertEquals(at(9, 10, 0), proposal.dateRangeForAllSessions().getEndTime());
		// Monday 7 from 9:30 to 9:45 lies inside the third session.
		assertTrue(proposal.intersects(range(at(7, 9, 30), at(7, 9, 45))));
		assertFalse("no session on Saturday", proposal.intersects(range(at(5, 9, 0), at(5, 10, 0))));
		assertFalse("touching the end is no overlap", proposal.intersects(range(at(7, 10, 0), at(7, 11, 0))));
		assertFalse("after the last session", proposal.intersects(range(at(10, 9, 0), at(10, 10, 0))));
	}

	@Test
	public void repeatShorterThanTheSessionIsAClash() {
		// two hours long, repeated every hour: the first overlaps the second
		ProposedActivity proposal = new ProposedActivity(at(3, 9, 0), new Date(at(3, 9, 0).getTime() + 2 * HOUR), 1, CourseClass.HOUR_CHOICE, 3, null, null, false);
		// Sessions from 9 to 11, 10 to 12 and 11 to 13 each overlap the next one.
		assertTrue(proposal.getIsClashing());

		ProposedActivity weekly = new ProposedActivity(at(3, 9, 0), at(3, 11, 0), 1, CourseClass.WEEK_CHOICE, 3, null, null, false);
		assertFalse(weekly.getIsClashing());
		// Weekly sessions on 3, 10 and 17 January; the last one ends on 17 January at 11:00.
		assertEquals(at(17, 11, 0), weekly.dateRangeForAllSessions().getEndTime());
	}

	@Test
	public void weekendRunsFromFridayEveningToMondayMorning() {
		// from Friday 4 January 2030, 17:00 to Monday 08:00, every week
		UnavailableActivity weekend = UnavailableActivity.weekend(2030, Calendar.JANUARY, 4, 17, 0, 8, 0);

		// 19 January is a Saturday, two weeks after the first weekend, so noon that day falls
		// inside it; Monday 21 from 8:00 touches only the weekend's end, and Wednesday 16 lies
		// outside it.
		assertFalse(weekend.getRecurrence().getDateRanges(weekend.getBaseDateRange(), range(at(19, 12, 0), at(19, 13, 0)), true).isEmpty());
		assertTrue(weekend.getRecurrence().getDateRanges(weekend.getBaseDateRange(), range(at(21, 8, 0), at(21, 9, 0)), true).isEmpty());
		assertTrue(weekend.getRecurrence().getDateRanges(weekend.getBaseDateRange(), range(at(16, 9, 0), at(16, 17, 0)), true).isEmpty());
	}
}
