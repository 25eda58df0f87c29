/*
 * Builds a calendar entry for a proposed run of sessions that has not been stored yet. It holds
 * one base date range plus a recurrence made from a Calendar-field frequency, a gap and a
 * repetition count, optionally limited to Monday through Friday. The long constructor checks that
 * each session ends before the next repeat begins. If a session runs into the next one, it marks
 * the activity as clashing and stores an HTML message, which the tooltip shows. The range helpers
 * give the span of all repeats and say whether any repeat overlaps a given range.
 */
package ish.view.calendar;

import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.activity.recurrence.ByXXXRuleData;
import com.miginfocom.calendar.activity.recurrence.RecurrenceRule;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;

import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.util.DateFormatter;
import ish.util.SecurityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ProposedActivity extends DefaultActivity implements ISHActivity {
	private static final long serialVersionUID = 1L;

	private Room room;
	private Tutor tutor;
	private String message;
	private boolean isClashing;
	public static final String TOOLTIP_HEADING = "Proposed session";
	
	public ProposedActivity(ImmutableDateRange dateRange, Object key) {
		super(dateRange, key);
	}
	
	public ProposedActivity(Date start, Date finish, Integer repeatGap, Integer frequency, Integer repeatCount, Room room, Tutor tutor, boolean weekdaysOnly)
	{		
		// The key is a fresh random ten-character string, so two proposals built from identical
		// values still get different keys.
		super(new ImmutableDateRange(start.getTime(), finish.getTime(), true, TimeZone.getDefault(),
				Locale.getDefault()), SecurityUtil.generateRandomPassword(10));
				
		this.room = room;
		this.tutor = tutor;

		// The DAY_OF_YEAR and 1 given here are replaced by setFrequency and setInterval below.
		// Frequency must be a Calendar field constant, because it is also passed to Calendar.add
		// in the clash check.
		RecurrenceRule recur = new RecurrenceRule(Calendar.DAY_OF_YEAR, 1);
		
		recur.setFrequency(frequency);
		recur.setInterval(repeatGap.intValue());
		recur.setRepetitionCount(repeatCount.intValue());
		if(weekdaysOnly)
		{
			// Monday to Friday
			recur.addByXXXRule(new ByXXXRuleData(Calendar.DAY_OF_WEEK, new int[]{Calendar.MONDAY,Calendar.TUESDAY,Calendar.WEDNESDAY,Calendar.THURSDAY,Calendar.FRIDAY}));
			
		}
		
		this.setRecurrence(recur);

		//Check if this activity is valid.

		if(repeatCount.intValue() > 1)
		{
			Calendar testCal = Calendar.getInstance();
			testCal.setTime(start);
			testCal.add(frequency,repeatGap);
			long difference = finish.getTime() - testCal.getTime().getTime();

			if(difference > 0l)//the first session overlaps the second
			{
				setIsClashing(true);
				setMessage(TimetableViewController.CLASH_ERROR_P_TAG+"Incorrect duration for repeating sessions, intersecting.</p>");
			}
		}
		
	}

	@Override
	public String getSummary() {
		return TOOLTIP_HEADING;
	}
	
	@Override
	public String getHTMLInTooltip() {
		// A null message produces an empty html body.
		return "<html>"+(getMessage() == null ? "" : getMessage())+"</html>";
	}
	
	@Override
	public String getSummaryAsHTML() {
		return getSummary();
	}
	
	/**
	 * Always -1 whatever is compared; UnavailableActivity returns 1.
	 */
	public int compareTo(Object o) {
		return -1;
	}

	public int getLayerIndex() {
		return 100;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the end of the last recurrence of this activity.
	 */
	public Date getEndingDateTime() {
		// Asks the recurrence for the end millis of its final repeat, searching no later than
		// DateFormatter.END_OF_TIME_CALENDAR.
		return new Date(getRecurrence().getLastRecurrenceMillis(getBaseDateRange(),
				DateFormatter.END_OF_TIME_CALENDAR));
	}

	public boolean getIsClashing() {
		return isClashing;
	}

	public void setIsClashing(boolean isClashing) {
		this.isClashing = isClashing;
	}
	
	/**
	 * Returns an ImmutableDateRange for all recurrences of this activity.
	 */
	public ImmutableDateRange dateRangeForAllSessions() {
		// Spans from the first session's start to the end of the last repeat, so the gaps between
		// repeats are included.
		return new ImmutableDateRange(this.getDateRangeForReading().getStartTime(),
										this.getEndingDateTime(), true,
										TimeZone.getDefault(),
										Locale.getDefault());
	}
	
	/**
	 * Returns if this Activity intersects with given dateRange.
	 */
	public boolean intersects(ImmutableDateRange range) {
		if (range == null || this.getBaseDateRange() == null) {
			return false;
		}
		
		// Trims one minute (60,000 ms) off each end so sessions that merely touch do not count.
		// For example, 9:00–10:00 becomes 9:01–9:59 and so does not overlap a 10:00–11:00 range.
		ImmutableDateRange dr = new ImmutableDateRange(new Date(this.getBaseDateRange().getStartMillis() + 1000 * 60),
													   new Date(this.getBaseDateRange().getEndMillis()   - 1000 * 60),
													   true,
													   TimeZone.getDefault(),
													   Locale.getDefault());

		if (this.getRecurrence() == null)
			return dr.isOverlapping(range);
		
		// Expands the trimmed range into its repeats relative to range, then returns true on the
		// first one that overlaps.
		ArrayList<DateRange> list = (ArrayList<DateRange>) getRecurrence().getDateRanges(
												dr,
												range,
												false);

		for (DateRange element : list) {
			if (element.isOverlapping(range))
				return true;
		}
		
		return false;
	}


}
