/*
 * Represents blocked calendar time in one of three forms: an existing Session, an UnavailableRule
 * carrying its own recurrence, or a generated weekend or weeknight block that recurs daily on
 * chosen weekdays. Keys come from the source: "session" or "rule" plus its id, or a fixed string
 * for generated blocks. The tooltip, drawing colour and layer index are each chosen from whichever
 * source is set. For the tooltip, the rule takes precedence over the session.
 */
package ish.view.calendar;

import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.activity.recurrence.ByXXXRuleData;
import com.miginfocom.calendar.activity.recurrence.RecurrenceRule;
import com.miginfocom.util.dates.ImmutableDateRange;

import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.timetable.CalendarViewController;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class UnavailableActivity extends DefaultActivity implements ISHActivity 
{
	private static final Logger logger = Logger.getLogger(UnavailableActivity.class);
	
	private static final long serialVersionUID = 1L;

	private Session session;
	private UnavailableRule rule;
	
	private Color preferredColour;
	
	/**
	 * Optional stored object linked to this block; setting a non-null one also switches the
	 * preferred colour.
	 */
	private PersistentObject relatedEntity;

	public UnavailableActivity(ImmutableDateRange dateRange, Object key) 
	{
		super(dateRange, key);
	}

	public PersistentObject getRelatedEntity() {
		return relatedEntity;
	}

	public void setRelatedEntity(PersistentObject entity) {

		this.relatedEntity = entity;
		
		// A null entity leaves any colour already set in place.
		if(entity != null)
		{
			this.setPreferredColour(CalendarViewController.ENTITY_RULE_COLOUR);
		}
	}

	public Color getPreferredColour() {
		// Falls back to UNAVAILABLE_RULE_COLOUR until a colour has been set.
		if(null == preferredColour)
		{
			return CalendarViewController.UNAVAILABLE_RULE_COLOUR;
		}
		return preferredColour;
	}

	public void setPreferredColour(Color preferredColour) {
		this.preferredColour = preferredColour;
	}

	public UnavailableActivity(Session session) 
	{		
		// Session blocks have no recurrence; they cover exactly the session's start to end.
		super(new ImmutableDateRange(session.getStartDatetime().getTime(), 
									 session.getEndDatetime().getTime(), 
									 true,
								     TimeZone.getDefault(),
								     Locale.getDefault()), "session" + session.getId());

		this.session = session;
		
	}

	public UnavailableActivity(UnavailableRule rule) 
	{
		super(new ImmutableDateRange(rule.getStartDateTime().getTime(), 
									 rule.getEndDateTime().getTime(), 
									 true,
								     TimeZone.getDefault(),
								     Locale.getDefault(),
								     true,
								     !Boolean.TRUE.equals(rule.getAllDay())
								     ), "rule" + rule.getId());

		this.rule = rule;
				
		Integer repeatCount = rule.getRepetitionCount();
		Integer frequency = rule.getRecurrenceFrequency();
		Integer interval = rule.getRecurrenceInterval();
		Date untilDate = rule.getUntilDateTime();
		
		RecurrenceRule r = null;
		
		// only do this if we have sensible values.
		if(frequency != null && interval != null)
		{
			r = new RecurrenceRule(
				frequency.intValue(), interval.intValue());
			r.setRepetitionCount(repeatCount);
			
			if(untilDate != null)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(untilDate);
				r.setUntilDate(cal);
			}
			r.setRepetitionCount(repeatCount);		
		}
		

		
		// The recurrence applied is the one the rule itself supplies.
		this.setRecurrence(rule.getRecurrence());
	}
	
	public static UnavailableActivity weekend(int year, int month, int date, int startHr, int startMin, int endHr, int endMin)
	{
		RecurrenceRule weekends = new RecurrenceRule(Calendar.DAY_OF_YEAR, 1);
		// starting each Friday
		weekends.addByXXXRule(new ByXXXRuleData(Calendar.DAY_OF_WEEK, new int[]{Calendar.FRIDAY}));
		
		// Month is zero-based, as GregorianCalendar expects.
		long start = new GregorianCalendar(year, month, date, startHr, startMin).getTimeInMillis();
		// Ends three days later at the end time minus one millisecond. The lenient calendar rolls
		// overflowing days into the next month: Friday 30th 18:00 with end 08:00 gives Monday 2nd
		// 07:59:59.999 in a 31-day month.
		long finish = new GregorianCalendar(year, month, date + 3, endHr, endMin).getTimeInMillis() - 1L;
	
		ImmutableDateRange weekendRange = new ImmutableDateRange(start, finish,
				true, TimeZone.getDefault(), Locale.getDefault());
		// Every weekend block shares the key "unavailable1".
		UnavailableActivity a2 = new UnavailableActivity(weekendRange.getImmutable(), "unavailable1");
		
		a2.setRecurrence(weekends);
		
		return a2;
	}
	
	public static UnavailableActivity weeknight(int year, int month, int date, int startHr, int startMin, int endHr, int endMin)
	{
		RecurrenceRule weeknights = new RecurrenceRule(Calendar.DAY_OF_YEAR, 1);
		// Monday to Thursday nights
		weeknights.addByXXXRule(new ByXXXRuleData(Calendar.DAY_OF_WEEK, new int[]{Calendar.MONDAY,Calendar.TUESDAY,Calendar.WEDNESDAY,Calendar.THURSDAY}));
	
		long start = new GregorianCalendar(year, month, date, startHr, startMin).getTimeInMillis();
		// Each night runs into the next day: a 21:00 start with end 07:00 ends at 06:59:59.999 the
		// following morning.
		long finish = new GregorianCalendar(year, month, date + 1, endHr, endMin).getTimeInMillis() - 1L;
		
		ImmutableDateRange nightRange = new ImmutableDateRange(start, finish,
				true, TimeZone.getDefault(), Locale.getDefault());
		// Every weeknight block shares the key "unavailable2".
		UnavailableActivity a2 = new UnavailableActivity(nightRange.getImmutable(), "unavailable2");
		
		a2.setRecurrence(weeknights);
		
		return a2;
	}

	public String getSummary() {
		return "";
	}
	
	@Override
	public String getHTMLInTooltip() {
		
		// A rule's explanation wins; generated blocks with neither rule nor session show
		// "unavailable"; otherwise the session's own tooltip is used.
		if(rule != null)
		{
			return rule.getHTMLExplanation();
		}
		else if(session == null)
		{
			return "unavailable";
		}
		else return session.getHTMLInTooltip();
	}
	
	/**
	 * Always 1 whatever is compared; ProposedActivity returns -1.
	 */
	public int compareTo(Object o) {
		return 1;
	}

	public int getLayerIndex() {
		// Session-based blocks get layer 50, rule and generated blocks 0, while ProposedActivity
		// uses 100.
		if(this.getSession() != null)
		{
			return 50;
		}
		return 0;
	}

	public UnavailableRule getUnavailableRule() {
		return rule;
	}

	public Session getSession() {
		return session;
	}
}
