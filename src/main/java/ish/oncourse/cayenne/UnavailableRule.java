package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._UnavailableRule;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.util.DateFormatter;
import ish.util.TimeFormatter;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.Entity;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

import com.miginfocom.calendar.activity.recurrence.RecurrenceRule;
import com.miginfocom.util.dates.ImmutableDateRange;

public class UnavailableRule extends _UnavailableRule {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _UnavailableRule._PropertyKeys;

	/**
	 * The repeat choices that are no repeat and a custom interval. They are compared by reference,
	 * so they are objects of their own, never equal to a stored frequency.
	 */
	@SuppressWarnings("deprecation")
	public static final Integer NONE_CHOICE = new Integer(-1);
	@SuppressWarnings("deprecation")
	public static final Integer CUSTOM_CHOICE = new Integer(-2);

	/** Recurrence frequencies (Calendar fields) by display name. */
	public static final Map<String, Integer> RepetitionTypes;
	/** The repeat choices: none, every day, week, month or year, or custom. */
	public static final Map<String, Integer> StandardRepetitionTypes;
	/** How a repeat ends. */
	public static final Map<String, String> StandardRepetitionEndings;

	static {
		Map<String, Integer> types = new LinkedHashMap<String, Integer>();
		types.put("day(s)", Calendar.DAY_OF_YEAR);
		types.put("week(s)", Calendar.WEEK_OF_YEAR);
		types.put("month(s)", Calendar.MONTH);
		types.put("year(s)", Calendar.YEAR);
		RepetitionTypes = Collections.unmodifiableMap(types);

		Map<String, Integer> standard = new LinkedHashMap<String, Integer>();
		standard.put("None", NONE_CHOICE);
		standard.put("Daily", Calendar.DAY_OF_YEAR);
		standard.put("Weekly", Calendar.WEEK_OF_YEAR);
		standard.put("Monthly", Calendar.MONTH);
		standard.put("Yearly", Calendar.YEAR);
		standard.put("Custom", CUSTOM_CHOICE);
		StandardRepetitionTypes = Collections.unmodifiableMap(standard);

		Map<String, String> endings = new LinkedHashMap<String, String>();
		endings.put("Never", "Never");
		endings.put("After", "After");
		endings.put("On date", "On date");
		StandardRepetitionEndings = Collections.unmodifiableMap(endings);
	}

	/**
	 * @return the rules that belong to no record and so hold for the whole college
	 */
	@SuppressWarnings("unchecked")
	public static List<UnavailableRule> getCollegeRules(ObjectContext context) {
		SelectQuery query = new SelectQuery(UnavailableRule.class, ExpressionFactory.matchDbExp(RULE_RELATION_PROPERTY + Entity.OUTER_JOIN_INDICATOR + "." + ID_PROPERTY, null));
		query.addOrdering(START_DATE_TIME_PROPERTY, SortOrder.ASCENDING);
		return context.performQuery(query);
	}

	/**
	 * @return a new rule in the context, related to the entity (a class's rule to its course), or
	 *         to none for a college rule when entity is null
	 */
	public static UnavailableRule newRuleForEntity(ObjectContext context, PersistentObject entity) {
		UnavailableRule rule = context.newObject(UnavailableRule.class);
		if (entity instanceof CourseClass) {
			entity = ((CourseClass) entity).getCourse();
		}
		UnavailableRuleRelation relation = null;
		if (entity instanceof Contact) {
			relation = context.newObject(ContactUnavailableRuleRelation.class);
		} else if (entity instanceof Room) {
			relation = context.newObject(RoomUnavailableRuleRelation.class);
		} else if (entity instanceof Site) {
			relation = context.newObject(SiteUnavailableRuleRelation.class);
		} else if (entity instanceof Course) {
			relation = context.newObject(CourseUnavailableRuleRelation.class);
		}
		if (relation != null) {
			relation.setEntity((CalendarEnabled) entity);
			relation.setRule(rule);
		}
		return rule;
	}

	public static PersistentObjectTableColumnModel createTableColumnModelForUnavailableRules() {
		PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(UnavailableRule.class);
		tcm.addColumn(new PersistentObjectTableColumn(START_DATE_TIME_PROPERTY, "Starts"));
		tcm.addColumn(new PersistentObjectTableColumn(END_DATE_TIME_PROPERTY, "Ends"));
		tcm.addColumn(new PersistentObjectTableColumn(EXPLANATION_PROPERTY, "Description"));
		return tcm;
	}

	/**
	 * @return the repeats of the first busy period, or null when the rule does not repeat
	 */
	public RecurrenceRule getRecurrence() {
		if (getRecurrenceFrequency() == null || getRecurrenceInterval() == null || getRecurrenceInterval() < 1) {
			return null;
		}
		RecurrenceRule recurrence = new RecurrenceRule(getRecurrenceFrequency(), getRecurrenceInterval());
		if (getRepetitionCount() != null && getRepetitionCount() > 0) {
			recurrence.setRepetitionCount(getRepetitionCount());
		}
		if (getUntilDateTime() != null) {
			Calendar until = Calendar.getInstance();
			until.setTime(getUntilDateTime());
			recurrence.setUntilDate(until);
		}
		return recurrence;
	}

	/**
	 * @return the first busy period; an all-day rule covers its days from midnight to midnight
	 */
	public ImmutableDateRange getBaseDateRange() {
		long start = getStartDateTime().getTime();
		long end = getEndDateTime().getTime();
		if (Boolean.TRUE.equals(getAllDay())) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(getStartDateTime());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			start = cal.getTimeInMillis();
			cal.setTime(getEndDateTime().before(getStartDateTime()) ? getStartDateTime() : getEndDateTime());
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DATE, 1);
			end = cal.getTimeInMillis();
		}
		return new ImmutableDateRange(start, end, true, TimeZone.getDefault(), Locale.getDefault());
	}

	/**
	 * @return true when a busy period of this rule, its repeats included, overlaps the range
	 */
	public boolean intersects(ImmutableDateRange range) {
		if (getStartDateTime() == null || getEndDateTime() == null || range == null) {
			return false;
		}
		RecurrenceRule recurrence = getRecurrence();
		if (recurrence == null) {
			return getBaseDateRange().isOverlapping(range);
		}
		return !recurrence.getDateRanges(getBaseDateRange(), range, true).isEmpty();
	}

	/**
	 * @return who or what the rule makes unavailable
	 */
	private String getUnavailableName() {
		Object entity = getRuleRelation() == null ? null : getRuleRelation().getEntity();
		if (entity instanceof Contact) {
			return ((Contact) entity).getFullName();
		} else if (entity instanceof Room) {
			return ((Room) entity).getHelpfulName();
		} else if (entity instanceof Site) {
			return ((Site) entity).getName();
		} else if (entity instanceof Course) {
			return ((Course) entity).getName();
		}
		return "The college";
	}

	/**
	 * @param date the start of the clashing period, or null to leave the time out
	 * @return the clash as a paragraph of the timetable's clash messages
	 */
	public String clashMessage(Date date) {
		StringBuffer message = new StringBuffer(TimetableViewController.CLASH_ERROR_P_TAG);
		message.append("<strong>").append(getUnavailableName()).append("</strong> is unavailable");
		if (getExplanation() != null && getExplanation().length() > 0) {
			message.append(" (").append(getExplanation()).append(")");
		}
		if (date != null) {
			message.append(" at ").append(TimetableViewController.sessionDateTimeFormat.format(date));
		}
		message.append(".</p>");
		return message.toString();
	}

	/**
	 * @return the tooltip of the rule in the calendar
	 */
	public String getHTMLExplanation() {
		StringBuffer text = new StringBuffer("<html><p><strong>");
		text.append(getUnavailableName()).append(" unavailable</strong></p>");
		if (getStartDateTime() != null && getEndDateTime() != null) {
			text.append("<p>");
			if (!Boolean.TRUE.equals(getAllDay())) {
				text.append(TimeFormatter.formatTime(getStartDateTime())).append(" to ").append(TimeFormatter.formatTime(getEndDateTime())).append(" ");
			}
			text.append(DateFormatter.formatDate(getStartDateTime())).append("</p>");
		}
		if (getExplanation() != null) {
			text.append("<p>").append(getExplanation()).append("</p>");
		}
		return text.append("</html>").toString();
	}
}
