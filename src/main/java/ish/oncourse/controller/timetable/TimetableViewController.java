/*
 * Drives the timetable editor: it holds key-value state for three tabs (new sessions, all sessions
 * of a class, selected sessions) and routes reads and writes by key prefix, either to stored
 * values or to the sessions themselves. It builds a repeating proposal of new sessions and checks
 * it for clashes, then passes changes on to a child CalendarViewController and the
 * TimetableEditView. The tab index recorded by stateChanged decides isNewMode, isAllMode and
 * isSelectedMode, and so decides which sessions sessionsToBeUpdated returns and which validation
 * runs. The constructor sets timetabledObject and calendarObjects, runs init, and only then sets
 * initialisationComplete. From that point, writes to new-session keys are copied onto the class.
 * Most edits end by firing CustomValueChangeEvents so that views re-read their values through
 * getValueForKey.
 */
package ish.oncourse.controller.timetable;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.DateRange;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.CalendarEnabled;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.cayenne.UnavailableRule;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.UnavailableRuleEditController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.view.cell.TableCellEditorCheckbox;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.oncourse.view.entity.ClassEditTimetableView;
import ish.oncourse.view.timetable.CalendarView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.util.DateTimeFormatter;
import ish.util.DurationFormatter;
import ish.util.IntegerNumberFormatter;
import ish.util.MinutesFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.calendar.ISHActivity;
import ish.view.calendar.ProposedActivity;
import ish.view.calendar.UnavailableActivity;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

/**
 * stateChanged casts its event source to JTabbedPane, so register this listener only on a tab
 * pane; that callback is the sole place that updates selectedSessionEditorTab.
 */
public class TimetableViewController extends ViewController implements CustomComponentListener, ChangeListener {
	private static final Logger logger = Logger.getLogger(TimetableViewController.class);

	//
	// Data model cached values
	//
	private PersistentObject timetabledObject;
	/**
	 * Entities shown on the calendar; refreshCalendarEntities replaces this with a one-element
	 * list holding timetabledObject whenever that object is CalendarEnabled.
	 */
	private List<PersistentObject> calendarObjects;
	/**
	 * Sessions picked for the selected tab; deselectSessions swaps in a new list object rather
	 * than clearing this one, so callers of sessionsToBeUpdated or SELECTED_SESSIONS_PROPERTY must
	 * not keep the returned list across a deselect.
	 */
	private List<Session> selectedSessions = new ArrayList<Session>();
	
	//
	// Controllers
	//
	private CalendarViewController calendarViewController;

	//
	// Editors
	//	
	private CalendarView calendarView;

	/**
	 * Class of the timetabled entity, of the first calendar object, or Session.class for an empty
	 * calendar list; it stays null until refreshCalendarEntities assigns it.
	 */
	private Class objectClass = null;

	//
	// Convenient proposed
	//
	private ProposedActivity proposedSessions;

	//
	// Selected tab
	//
	private int selectedSessionEditorTab;
	/**
	 * False while init runs, so the new-session defaults seeded there are stored without being
	 * copied onto the class and without recomputing its end date.
	 */
	private boolean initialisationComplete = false;
	

	/**
	 * Header placed once before the clash list by appendIfNotContain and stripped again with
	 * replaceAll by the PROPOSED_SESSIONS_VALIDATION getter; the text has no regex metacharacters,
	 * so that pattern matches it literally.
	 */
	private static final String PROPOSED_SESSIONS_CLASH_MESSAGE = "<p>One or more of the proposed sessions have the following clashes:</p>";
	/**
	 * Keys are a tab prefix plus one of these suffixes, e.g. "allSessions" + "_room.site" gives
	 * "allSessions_room.site"; getValueForKey and setValueForKey choose the session field by
	 * testing endsWith against these.
	 */
	private static final String SITE_SUFFIX = "_room.site";
	private static final String ROOM_SUFFIX = "_room";
	private static final String START_DATE_SUFFIX = "_startDateTime";
	private static final String DURATION_SUFFIX = "_minutesPerSession";
	private static final String PAYABLE_SUFFIX = "_payableTime";
	
	/**
	 * Each colour comes as an opaque variant and a translucent variant whose alpha is 100 of 255.
	 */
	public static final Color ALL_SESSIONS_COLOUR = new Color(200, 255, 200);
	public static final Color ALL_SESSIONS_COLOUR_TRANSPARENT = new Color(100, 255, 100, 100);
	private static final String ALL_SESSIONS_PREFIX = "allSessions";
	public static final String ALL_SESSIONS_SITE = ALL_SESSIONS_PREFIX + SITE_SUFFIX;
	public static final String ALL_SESSIONS_ROOM = ALL_SESSIONS_PREFIX + ROOM_SUFFIX;
	public static final String ALL_SESSIONS_START_DATE_TIME = ALL_SESSIONS_PREFIX + START_DATE_SUFFIX;
	public static final String ALL_SESSIONS_DURATION = ALL_SESSIONS_PREFIX + DURATION_SUFFIX;
	public static final String ALL_SESSIONS_PAYABLE_TIME = ALL_SESSIONS_PREFIX + PAYABLE_SUFFIX;
	/**
	 * Yields "allSessionsvalidation", which itself starts with the all-sessions prefix, so
	 * getValueForKey excludes it explicitly from the per-field prefix routing.
	 */
	public static final String ALL_SESSIONS_VALIDATION = ALL_SESSIONS_PREFIX + "validation";
	
	public static final Color SELECTED_SESSION_COLOUR = new Color(200, 200, 255);
	public static final Color SELECTED_SESSION_COLOUR_TRANSPARENT = new Color(100, 100, 255, 100);
	private static final String SELECTED_SESSIONS_PREFIX = "selectedSessions";
	public static final String SELECTED_SESSIONS_DURATION = SELECTED_SESSIONS_PREFIX + DURATION_SUFFIX;
	public static final String SELECTED_SESSIONS_SITE = SELECTED_SESSIONS_PREFIX + SITE_SUFFIX;
	public static final String SELECTED_SESSIONS_ROOM = SELECTED_SESSIONS_PREFIX + ROOM_SUFFIX;
	public static final String SELECTED_SESSIONS_START_DATE_TIME = SELECTED_SESSIONS_PREFIX + START_DATE_SUFFIX;
	public static final String SELECTED_SESSIONS_PAYABLE_TIME = SELECTED_SESSIONS_PREFIX + PAYABLE_SUFFIX;
	public static final String SELECTED_SESSIONS_VALIDATION = ALL_SESSIONS_PREFIX + "validation";
	
	public static final Color NEW_SESSIONS_COLOUR = new Color(250, 240, 140);
	public static final Color NEW_SESSIONS_COLOUR_TRANSPARENT = new Color(250, 240, 0, 100);
	private static final String NEW_SESSIONS_PREFIX = "newSessions";
	public static final String NEW_SESSIONS_START_DATE_TIME = NEW_SESSIONS_PREFIX + START_DATE_SUFFIX;
	public static final String NEW_SESSIONS_DURATION = NEW_SESSIONS_PREFIX + DURATION_SUFFIX;
	public static final String NEW_SESSIONS_PAYABLE_TIME = NEW_SESSIONS_PREFIX + PAYABLE_SUFFIX;
	public static final String NEW_SESSIONS_SITE = NEW_SESSIONS_PREFIX + SITE_SUFFIX;
	public static final String NEW_SESSIONS_ROOM = NEW_SESSIONS_PREFIX + ROOM_SUFFIX;
	public static final String NEW_SESSIONS_COUNT = NEW_SESSIONS_PREFIX + "sessionCount";
	public static final String NEW_SESSIONS_EVERY_LABEL = NEW_SESSIONS_PREFIX + "everyLabel";
	public static final String NEW_SESSIONS_SKIP_WEEKENDS = NEW_SESSIONS_PREFIX + "skipWeekends";
	public static final String NEW_SESSIONS_REPEAT_INTERVAL = NEW_SESSIONS_PREFIX + "repeatInterval";
	public static final String NEW_SESSIONS_REPEAT_TYPE = NEW_SESSIONS_PREFIX + "repeatType";
	
	private static final String DEFAULT_TUTOR_ROLE = "Tutor";
	
	/**
	 * Writing this key swaps the edited entity and rebuilds calendar entities, selection and tabs
	 * in setValueForKey.
	 */
	public static final String TIMETABLED_OBJECT = "timetabledObject";
	/**
	 * Reading this key returns the sessions of a CalendarEnabled timetabled object, otherwise the
	 * parent controller's "sessions_prop" value.
	 */
	public static final String SESSION_LIST = "timetabled_session_list";
	public static final String TIMETABLE_CALENDAR = "timetableCalendar";
	public static final String ONLY_CURRENT_CLASSES = "onlyCurrentClasses";

	/**
	 * refreshSessionInterface sets this key's access rights from its canCreate test, and
	 * actionPerformed creates the sessions when it fires.
	 */
	public static final String CREATE_SESSIONS_ACTION_KEY = "createSessionsAction";
	public static final String SAVE_UNAVAILABLE_RULE = "SAVE_UNAVAILABLE_RULE";
	
	/**
	 * Reading returns displayedTutorProxies with their selection flags recomputed; writing only
	 * logs a warning.
	 */
	public static final String DISPLAYED_TUTOR_PROXIES_PROPERTY = "tutors_displayed";
	public static final String ADD_TUTOR_PROXY_ACTION = "add_tutor_proxy_action";
	public static final String REMOVE_TUTOR_PROXY_ACTION = "remove_tutor_proxy_action";
	
	public static final String SELECTED_SESSIONS_PROPERTY = "sessions_selected";
	public static final String PROPOSED_SESSIONS_VALIDATION = "PROPOSED_SESSIONS_VALIDATION";
	
	public static final Color NOT_ADDING_SESSIONS_BACKGROUND = new Color(230, 230, 230);

	
	public static final String CLASH_VALIDATION_ICON_PROP = "clash_validation_icon";
	
	public static final String clashValidationImageFilePath = "resources/images/validation_error.png";
	public static final String tutorImageFilePath = "resources/images/tutor.png";
	/**
	 * The icon path gets a leading slash while the two URL constants use the bare relative path;
	 * all three are resolved once at class load.
	 */
	public static final Icon clashValidationIcon = ResourcesUtil.imageIcon("/"+clashValidationImageFilePath);
	public static final String clashValidationImageFileURL = ResourcesUtil.fileURL(clashValidationImageFilePath);
	public static final String tutorImageFileURL = ResourcesUtil.fileURL(tutorImageFilePath);

	public static final String UNAVAILABLE_CLASH_TEXT_COLOUR = "#883300";
	public static final String CLASH_WARNING_BACKGROUND_COLOUR = "#FFA07A";
	public static final String CLASH_WARNING_BORDER_COLOUR = "#ff0000";
	
	public static final String SESSION_CLASH_TEXT_COLOUR = "red";

	/**
	 * Inline-styled HTML paragraph openers for tooltip text; the two clash tags share a background
	 * and border and differ only in text colour (SESSION_CLASH_TEXT_COLOUR versus
	 * UNAVAILABLE_CLASH_TEXT_COLOUR).
	 */
	public static final String TUTOR_P_TAG = "<p style=\"background-image:url("+tutorImageFileURL+"); background-repeat:none; padding-left:15px;\" >";
	public static final String CLASS_TITLE_P_TAG = "<p style=\"background-color:#666666; border:1px solid gray; color:white; padding:2px; padding-left:5px;\" >";
	public static final String CLASH_ERROR_P_TAG = "<p style=\"color:" + SESSION_CLASH_TEXT_COLOUR + "; background-image:url(" + clashValidationImageFileURL + "); " +
		"background-color: " + CLASH_WARNING_BACKGROUND_COLOUR + "; " + "border: 1px solid " + CLASH_WARNING_BORDER_COLOUR + "; " +
		"background-repeat:none; padding:2px; padding-left:15px; " +
		"background-position: 4px 4px; margin-bottom: 2px;\">";
	public static final String CLASH_WARNING_P_TAG = "<p style=\"color:" + UNAVAILABLE_CLASH_TEXT_COLOUR + "; background-image:url(" + clashValidationImageFileURL + "); " +
	"background-color: " + CLASH_WARNING_BACKGROUND_COLOUR + "; " + "border: 1px solid " + CLASH_WARNING_BORDER_COLOUR + "; " + 
	"background-repeat:none; padding:2px; padding-left:15px; background-position: 4px 4px; margin-bottom: 2px;\">";


	/**
	 * Key groupings filled once in the static block below; they are plain mutable ArrayLists, so
	 * anything that adds to them changes them for every instance.
	 */
	public static final List<String> KEYS_THAT_TRIGGER_REDRAW;
	public static final List<String> KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW;
	public static final List<String> KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW;

	public static final SimpleDateFormat sessionDateTimeFormat;

	static {
		KEYS_THAT_TRIGGER_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_SKIP_WEEKENDS);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_SITE);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_REDRAW.add(NEW_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(ALL_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_REDRAW.add(DISPLAYED_TUTOR_PROXIES_PROPERTY);
		KEYS_THAT_TRIGGER_REDRAW.add(SELECTED_SESSIONS_PROPERTY);
		KEYS_THAT_TRIGGER_REDRAW.add(TIMETABLED_OBJECT);
		KEYS_THAT_TRIGGER_REDRAW.add(SESSION_LIST);
		KEYS_THAT_TRIGGER_REDRAW.add(ONLY_CURRENT_CLASSES);
		KEYS_THAT_TRIGGER_REDRAW.add("cal_add_unavailable_ruleAction");
		KEYS_THAT_TRIGGER_REDRAW.add("cal_remove_unavailable_ruleAction");
		KEYS_THAT_TRIGGER_REDRAW.add("allDay");
		KEYS_THAT_TRIGGER_REDRAW.add("startDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("endDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("standard_repeat_value");
		KEYS_THAT_TRIGGER_REDRAW.add("recurrenceInterval");
		KEYS_THAT_TRIGGER_REDRAW.add("recurrenceFrequency");
		KEYS_THAT_TRIGGER_REDRAW.add("END_OPTION");
		KEYS_THAT_TRIGGER_REDRAW.add("repetitionCount");
		KEYS_THAT_TRIGGER_REDRAW.add("TIMES_LABEL");
		KEYS_THAT_TRIGGER_REDRAW.add("untilDateTime");
		KEYS_THAT_TRIGGER_REDRAW.add("explanation");
		KEYS_THAT_TRIGGER_REDRAW.add("timetableSummary");
		
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_SITE);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_ROOM);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_COUNT);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_SESSION_INTERFACE_REDRAW.add(NEW_SESSIONS_SKIP_WEEKENDS);

		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW = new ArrayList<String>();
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_REPEAT_INTERVAL);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_REPEAT_TYPE);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(NEW_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(SELECTED_SESSIONS_PAYABLE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_START_DATE_TIME);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_DURATION);
		KEYS_THAT_TRIGGER_BUDGET_SUMMARY_REDRAW.add(ALL_SESSIONS_PAYABLE_TIME);		
		
		// Pattern gives abbreviated weekday, day of month, abbreviated month and a 24-hour time
		// whose hour has no leading zero.
		sessionDateTimeFormat = new SimpleDateFormat("E d MMM H:mm");
	}
	
	/**
	 * Without a timetabled object the controller shows college unavailability rules, cannot remove
	 * sessions, and keeps only the selected-session tab enabled.
	 */
	public TimetableViewController(ViewController parentController, boolean newModel, CayenneContext cayenneContext) {
		this(parentController, newModel, cayenneContext, null, null);
	}
	
	public TimetableViewController(ViewController parentController, boolean newModel, CayenneContext cayenneContext, PersistentObject timetabledObject, List<? extends PersistentObject> calendarObjects) {
		super(parentController, newModel, cayenneContext);
		
		this.timetabledObject = timetabledObject;
		// The cast does not copy, so the caller's list serves as calendarObjects until
		// refreshCalendarEntities replaces it.
		this.calendarObjects = (List<PersistentObject>) calendarObjects;
		init();
		// Set only after init so that the new-session writes made during init skip the
		// class-copying branch of setValueForKey.
		initialisationComplete = true;
	}

	/**
	 * Perform initialisation after the instance fields have been set by the constructor.
	 * 
	 */
	@Override
	protected void init() {
		List<PersistentObject> timetabledObjects = null;
		if (timetabledObject != null) {
			timetabledObjects = new ArrayList<PersistentObject>();
			timetabledObjects.add(timetabledObject);
		}
		
		// The class's stored repeat settings seed the new-session fields only while it has no
		// sessions and a stored sessions count; otherwise a single weekly session without weekend
		// skipping is the default.
		if (this.getTimetabledCourseClass() != null && this.getTimetabledCourseClass().getSessions().isEmpty() && this.getTimetabledCourseClass().getSessionsCount() != null) {
			// Prepopulate repeat values in view from the class, ... if it has no sessions
			setValueForKey(NEW_SESSIONS_COUNT, this.getTimetabledCourseClass().getSessionsCount());
			setValueForKey(NEW_SESSIONS_REPEAT_INTERVAL, this.getTimetabledCourseClass().getSessionRepeatInterval());
			setValueForKey(NEW_SESSIONS_REPEAT_TYPE, this.getTimetabledCourseClass().getSessionRepeatType());
			setValueForKey(NEW_SESSIONS_SKIP_WEEKENDS, this.getTimetabledCourseClass().getSessionsSkipWeekends());
			setValueForKey(NEW_SESSIONS_START_DATE_TIME, this.getTimetabledCourseClass().getStartDateTime());
		} else {
			// ... or the usual defaults
			setValueForKey(NEW_SESSIONS_COUNT, 1);
			setValueForKey(NEW_SESSIONS_REPEAT_INTERVAL, 1);
			setValueForKey(NEW_SESSIONS_REPEAT_TYPE, CourseClass.WEEK_CHOICE);
			setValueForKey(NEW_SESSIONS_SKIP_WEEKENDS, false);
			if (this.getTimetabledCourseClass() != null && this.getTimetabledCourseClass().getStartDateTime() != null) {
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, this.getTimetabledCourseClass().getStartDateTime());
			} else {
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, DateTimeFormatter.parseDateTime("+1 9am"));
			}
		}
		if (this.getTimetabledCourseClass() != null && this.getTimetabledCourseClass().getRoom() != null) {
			setValueForKey(NEW_SESSIONS_SITE, this.getTimetabledCourseClass().getRoom().getSite());
			setValueForKey(NEW_SESSIONS_ROOM, this.getTimetabledCourseClass().getRoom());
		}
		// Duration in milliseconds is taken from the class's all-sessions duration, else from
		// minutesPerSession, else from the first session, else Session.DEFAULT_DURATION.
		Long dur = null;
		if (this.getTimetabledCourseClass() != null) {
			dur = this.getTimetabledCourseClass().getDurationForAllSessions();
			if (dur == null && this.getTimetabledCourseClass().getMinutesPerSession() != null) {
				// The long literal makes the multiplication run in long arithmetic, e.g. 90
				// minutes × 60000 = 5,400,000 ms, which keeps large minute counts from overflowing
				// int.
				dur = this.getTimetabledCourseClass().getMinutesPerSession()*60000L;
			}
			if (dur == null && hasSessions()) {
				dur = this.getTimetabledCourseClass().getSessions().get(0).getDuration();
			}
		}
		setValueForKey(NEW_SESSIONS_DURATION, dur == null ? Session.DEFAULT_DURATION : dur);
		// Payable time follows the same fallback chain as duration, but in minutes: all-sessions
		// value, minutesPerSession, first session, then Session.DEFAULT_DURATION_MINUTES.
		Integer payableTime = null;
		if (this.getTimetabledCourseClass() != null) {
			payableTime = this.getTimetabledCourseClass().getPayableTimeForAllSessions();
			if (payableTime == null && this.getTimetabledCourseClass().getMinutesPerSession() != null) {
				payableTime = this.getTimetabledCourseClass().getMinutesPerSession();
			}
			if (payableTime == null && hasSessions()) {
				payableTime = this.getTimetabledCourseClass().getSessions().get(0).getPayableDurationInMinutes();
			}
		}
		setValueForKey(NEW_SESSIONS_PAYABLE_TIME, payableTime == null ? Session.DEFAULT_DURATION_MINUTES : payableTime);
		
		setValueForKey(ONLY_CURRENT_CLASSES, Boolean.TRUE);
		// This must run before the CalendarViewController is built, because that constructor
		// receives calendarObjects.
		refreshCalendarEntities();
		calendarViewController = new CalendarViewController(this, false, getContext(), calendarObjects);
		calendarView = (CalendarView) calendarViewController.getEditView();
		if (timetabledObject == null) calendarView.disableSessionRemove();
		
		addChild(calendarViewController);
		final TimetableEditView timetableEditController = new TimetableEditView(this, calendarView);
		setViewPanel(timetableEditController);
		
		// A class gets the session editor on the all tab (or the new tab if it has no sessions);
		// without a class only the selected-session tab stays usable.
		if (getTimetabledCourseClass() != null) {
			// Set the tab panel if editing an extant class
			refreshSessionEditorViewForClassEdit(timetableEditController);
		} else {
			// Don't show the class editor in all sessions mode
			timetableEditController.selectTab(ClassEditTimetableView.TAB_INDEX_SELECTED);
			timetableEditController.setTabEnabled(ClassEditTimetableView.TAB_INDEX_ALL, false);
			timetableEditController.setTabEnabled(ClassEditTimetableView.TAB_INDEX_NEW, false);
		}
		// super.init runs only after the view panel and the calendar child exist.
		super.init();
		
		// Visibility of sessions interface depends on repeat attributes
		setupProposedSessions(true);
		refreshSessionInterface();
		refreshTimetableEditorFieldValues();


		// This cast requires a non-null timetabledObject to implement CalendarEnabled; without an
		// object the college-wide rules are sent instead.
		fireEvent(new CustomValueChangeEvent(this, "cal_unavailability", 
				timetabledObject == null ? UnavailableRule.getCollegeRules(getContext()) : ((CalendarEnabled)timetabledObject).getUnavailableRules(), true));
		fireEvent(new AccessRightsChangeEvent(this, SESSION_LIST, timetabledObject == null ? 0 : 4));
		// The calendar and the list are drawn last, after the proposal and the field values are in
		// place.
		calendarViewController.displayDataOnCalendar();
		calendarViewController.displayDataOnList();
	}

	/**
	 *  Set the tab panel if editing an extant class
	 * @param timetableEditController
	 */
	private void refreshSessionEditorViewForClassEdit(
			final TimetableEditView timetableEditController) {
		// Shows the session editor and disables the selected tab; a class with sessions opens on
		// the all tab, and one without opens on the new tab with the all tab disabled. Any
		// Throwable from that switch is printed and swallowed.
		timetableEditController.showTimetableEditor(true, "session_editor");
		timetableEditController.setTabEnabled(ClassEditTimetableView.TAB_INDEX_SELECTED, false);
		if (getTimetabledCourseClass().hasSessions()) {
			timetableEditController.selectTab(ClassEditTimetableView.TAB_INDEX_ALL);
		} else {
			try {
				timetableEditController.selectTab(ClassEditTimetableView.TAB_INDEX_NEW);
				timetableEditController.setTabEnabled(ClassEditTimetableView.TAB_INDEX_ALL, false);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * @return the objectClass
	 */
	public Class getObjectClass() {
		return objectClass;
	}
	
	/**
	 * Retrieve a list of <code>CourseClassTutor</code> proxies and map each one's selected property to whether a corresponding <code>TutorAttendance</code> 
	 * exists for the sessions to be updated.
	 */
	public List<CourseClassTutor> displayedTutorProxies() {
		// The proxies are the class's (or the first selected session's) own CourseClassTutor
		// objects, so the isSelected flags written below live on those role objects.
		List<CourseClassTutor> proxies = availableTutorRoles();

		// Update the attended state of every listed tutor to match whether or not s/he has been marked as attending all sessions
		if (getTimetabledCourseClass() != null && proxies != null) {
			for (CourseClassTutor cct : proxies) {
				// On the new tab the user's tick is kept as is, with null turned into false.
				if (isNewMode()) {
					cct.setIsSelected(Boolean.TRUE.equals(cct.getIsSelected()));
				} else {
					Boolean isAttending = null;
					boolean allHaveAttended = true;
					// This gives a tri-state: TRUE if every session has an attendance for the
					// role, null if only some do, false if none do. For example, 3 sessions with
					// attendance in 2 gives null, and an empty session list leaves allHaveAttended
					// true, giving TRUE.
					for (Session session : sessionsToBeUpdated()) {
						 allHaveAttended = allHaveAttended && session.getTutorAttendanceForRole(cct) != null;
						 if (session.getTutorAttendanceForRole(cct) != null) isAttending = true;
					}
					cct.setIsSelected(allHaveAttended ? Boolean.TRUE : Boolean.TRUE.equals(isAttending) ? null : false);
				}
			}
		}
		return proxies;
	}

	/**
	 * Returns the tutor contacts to test for collisions: every tutored role of a class with no
	 * sessions (on any tab), else the ticked proxies on the new tab, else an empty list.
	 */
	public List<Contact> extraContactsForCollisions() {
		List<Contact> contactsForCollisions = new ArrayList<Contact>();
		
		if (getTimetabledCourseClass() != null && !hasSessions()) {
			// If this is the edit view for the class being timetabled and there are no extant sessions, consult the roles
			for (CourseClassTutor role : getTimetabledCourseClass().getTutorRoles()) {
				if (role.getTutor() != null) contactsForCollisions.add(role.getTutor().getContact());
			}
		} else if (isNewMode()) {
			// If this is the edit view for the class being timetabled and we're adding new sessions, only check against selected tutors 
			for (CourseClassTutor proxy : displayedTutorProxies()) {
				if (Boolean.TRUE.equals(proxy.getIsSelected())) {
					contactsForCollisions.add(proxy.getTutor().getContact());
				}
			}
		}
		return contactsForCollisions;
	}

	
	/**
	 * Set up sensible formatters for various types.
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// Each call builds a new formatter; duration keys hold milliseconds shown as hours and
		// minutes, while payable keys hold plain minutes.
		if (NEW_SESSIONS_REPEAT_INTERVAL.equals(key) || NEW_SESSIONS_COUNT.equals(key)) return new IntegerNumberFormatter();
		if (ALL_SESSIONS_START_DATE_TIME.equals(key) || NEW_SESSIONS_START_DATE_TIME.equals(key) || SELECTED_SESSIONS_START_DATE_TIME.equals(key)) return new DateTimeFormatter();
		if (NEW_SESSIONS_DURATION.equals(key) ||
				SELECTED_SESSIONS_DURATION.equals(key) || ALL_SESSIONS_DURATION.equals(key)) return new DurationFormatter(DurationFormatter.HOURS_MINUTES);
		if (SELECTED_SESSIONS_PAYABLE_TIME.equals(key) || ALL_SESSIONS_PAYABLE_TIME.equals(key) || NEW_SESSIONS_PAYABLE_TIME.equals(key)) return new MinutesFormatter();
	
		return super.getFormatterForKey(key);
	}
	
	/**
	 * Returns a new list, so callers such as the add-rule branch of propertyChange can append a
	 * rule without touching the entity's own relationship list.
	 */
	private List<UnavailableRule> getUnavailabilityRulesForEntity() {
		if (timetabledObject != null) {
			return new ArrayList<UnavailableRule>(((CalendarEnabled)timetabledObject).getUnavailableRules());
		} else {
			List<UnavailableRule> unavailableRules = new ArrayList<UnavailableRule>();
			unavailableRules.addAll(UnavailableRule.getCollegeRules(getContext()));
			return unavailableRules;
		}
	}


	/**
	 * New-session keys are plain stored values; selected and all-session keys are computed from
	 * sessionsToBeUpdated; a few named keys are computed here; everything else falls through to
	 * super.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (key.startsWith(NEW_SESSIONS_PREFIX)) {
			return super.getValueForKey(key);
		}
		if ((key.startsWith(SELECTED_SESSIONS_PREFIX) || key.startsWith(ALL_SESSIONS_PREFIX)) && !ALL_SESSIONS_VALIDATION.equals(key)) {
			Object value = null;
			if (key.endsWith(SITE_SUFFIX)) {
				// Find the site associated with the flagged sessions
				boolean noRooms = true;
				for (Session session : sessionsToBeUpdated()) {		
					if (session.getRoom() != null) {
						noRooms = false;
					}
				}
				if (noRooms) {
					// none of the sessions has a room, so use the stored value
					return super.getValueForKey(key);
				} else {
					value = getSiteForSessions();
				}
			} else if (key.endsWith(ROOM_SUFFIX)) {
				// Find the room associated with the selected sessions
				value = getRoomForSessions();
			} else if (key.endsWith(START_DATE_SUFFIX)) {
				// Find the start date/time associated with the selected sessions
				value = getStartDateTimeForSessions();
			} else if (key.endsWith(DURATION_SUFFIX)) {
				value = getDurationForSessions();
			} else if (key.endsWith(PAYABLE_SUFFIX)) {
				value = getPayableDurationForSessions();
			}
			// On the all tab of a class with no sessions, the class answers the same key through
			// its own getValueForKey.
			if (value == null && isAllMode() && sessionsToBeUpdated().size() == 0 && getTimetabledCourseClass() != null) {
				// Display values from the class in the "all" view
				value = getTimetabledCourseClass().getValueForKey(key);
			}
			return value;
		}
		if ("cal_unavailability".equals(key)) {
			return getUnavailabilityRulesForEntity();
			
		} else if (SESSION_LIST.equals(key)) {
			// Only a CalendarEnabled object supplies its own sessions; otherwise the list comes
			// from the parent's "sessions_prop".
			if (timetabledObject instanceof CalendarEnabled) {
				return ((CalendarEnabled)timetabledObject).getSessions();
			} else {
				return getParentController().getValueForKey("sessions_prop");
			}
		} else if (DISPLAYED_TUTOR_PROXIES_PROPERTY.equals(key)) {
			return displayedTutorProxies();
		} else if (SELECTED_SESSIONS_PROPERTY.equals(key)) {
			return selectedSessions;
		} else if (PROPOSED_SESSIONS_VALIDATION.equals(key)) {
			if (proposedSessions != null) {
				// Removes the clash header and the "Proposed session" label from the proposal
				// tooltip, leaving only the clash lines; with no proposal, control falls through
				// to super.
				return proposedSessions.getHTMLInTooltip().replaceAll(PROPOSED_SESSIONS_CLASH_MESSAGE, "").replaceAll("Proposed session", "");
			}
		} else if (ALL_SESSIONS_VALIDATION.equals(key) || SELECTED_SESSIONS_VALIDATION.equals(key)) {
			// Builds one HTML block: the class's validation tooltip, then "Session <start>:" and
			// each session's validation text; a start that fails to format is logged, and that
			// session is left out.
			if (sessionsToBeUpdated() != null && sessionsToBeUpdated().size() != 0) {
				String validationString = getTimetabledCourseClass() == null ? null : getTimetabledCourseClass().getValidationTooltip();
				String retString = "<html>" + (validationString==null?"":validationString);
				for (Session session : sessionsToBeUpdated()) {
					try {
						retString += "Session " + this.getFormatterForKey(SELECTED_SESSIONS_START_DATE_TIME).valueToString(session.getStartDatetime()) + ":" +
								session.getValidationString();
					} catch (ParseException e) {
						logger.error("session start time is invalid");
					}
				}
				return retString + "</html>"; 
			} else {
				return null;
			}
		} else if ("sessionsSummary".equals(key)) {
			// Summary comes from the class; without one the key reads as null.
			return getTimetabledCourseClass() == null ? null : getTimetabledCourseClass().timetableSummary();
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * Three routes: new-session keys (after init) update the class's repeat settings and end date;
	 * selected and all-session keys write through to the sessions; other named keys trigger view
	 * changes. Calls re-enter this method for dependent keys such as the room after a site change.
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// Before initialisationComplete, new-session keys skip this block and are only stored by
		// super at the end.
		if (key.startsWith(NEW_SESSIONS_PREFIX) && initialisationComplete) {
			if (key.endsWith(SITE_SUFFIX)) {
				// When the site changes, select the first room of the new site by name
				boolean change = getValueForKey(key) == null && value != null ||
						getValueForKey(key) != null && (! getValueForKey(key).equals(value));
				// The site is stored first so that room choices read through getValueForKey
				// reflect the new site.
				super.setValueForKey(key, value);
				if (change) {
					if (value != null && ((Site)value).getRooms().size() > 0) {
						Room room = null;
						// Picks the room whose name sorts first under the default locale's
						// Collator, e.g. "Room 2", "Annex", "Room 1" gives "Annex".
						for (Room role : ((Site)value).getRooms()) {
							if (room == null || Collator.getInstance().compare(role.getName(),room.getName()) < 0) {
								room = role;
							}
						}
						// This re-enters setValueForKey with the room key, which copies the room
						// onto a timetabled class.
						setValueForKey(NEW_SESSIONS_ROOM, room);
						fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM, room, true));
					} else {
						setValueForKey(NEW_SESSIONS_ROOM, null);
						fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM, null, true));
					}
				}
				// The site branch returns here, skipping the common tail; it has already stored
				// the value and rebuilt the proposal.
				setupProposedSessions(true);
				refreshValidation();
				return;
			} else if (timetabledObject instanceof CourseClass) {

				// Copy the new session settings onto the class being timetabled
				CourseClass courseClass = (CourseClass) timetabledObject;
				// Repeat settings are copied onto the class only while it has no sessions; the
				// room is copied regardless.
				boolean sessionsExist = getTimetabledCourseClass().getSessions().size() > 0;
				
				if (key.endsWith(NEW_SESSIONS_COUNT) && ! sessionsExist)
					courseClass.setSessionsCount((Integer) value);
				else if (key.endsWith(NEW_SESSIONS_ROOM)) courseClass.setRoom((Room)value);
				else if (key.endsWith(NEW_SESSIONS_START_DATE_TIME) && ! sessionsExist) courseClass.setStartDateTime((Date)value);
				else if (key.endsWith(NEW_SESSIONS_REPEAT_INTERVAL) && ! sessionsExist) courseClass.setSessionRepeatInterval((Integer)value);
				else if (key.endsWith(NEW_SESSIONS_REPEAT_TYPE) && ! sessionsExist) courseClass.setSessionRepeatType((Integer)value);
				else if (key.endsWith(NEW_SESSIONS_SKIP_WEEKENDS) && ! sessionsExist) courseClass.setSessionsSkipWeekends((Boolean)value);

				
				// These five keys change the class's per-session length, count or end date, so
				// they are stored first and then read back together below.
				if (key.endsWith(NEW_SESSIONS_DURATION) ||
						key.endsWith(NEW_SESSIONS_COUNT) ||
						key.endsWith(NEW_SESSIONS_REPEAT_TYPE) ||
						key.endsWith(NEW_SESSIONS_REPEAT_INTERVAL) ||
						key.endsWith(NEW_SESSIONS_START_DATE_TIME)
				) {
					super.setValueForKey(key, value);

					Integer sessionCount = (Integer) getValueForKey(NEW_SESSIONS_COUNT);
					Date startDate = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);
					Integer repeatInterval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
					Integer repeatType = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
					Boolean skipWeekends = (Boolean) getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
					Long duration = (Long) getValueForKey(NEW_SESSIONS_DURATION);

					if ( !sessionsExist) {
						// Only update the class while it has no sessions, and keep repeat details already set
						if (duration != null) getTimetabledCourseClass().setMinutesPerSession((int) (duration / 60 / 1000));
						getTimetabledCourseClass().setSessionsCount(sessionCount);
						if (getTimetabledCourseClass().getStartDateTime() == null) getTimetabledCourseClass().setStartDateTime(startDate);
						if (getTimetabledCourseClass().getSessionRepeatInterval() == null) getTimetabledCourseClass().setSessionRepeatInterval(repeatInterval);
						if (getTimetabledCourseClass().getSessionRepeatType() == null) getTimetabledCourseClass().setSessionRepeatType(repeatType);
						if (getTimetabledCourseClass().getSessionsSkipWeekends() == null) getTimetabledCourseClass().setSessionsSkipWeekends(skipWeekends);
					}
					
					// Set the end date of the class from the repeat settings
					if (startDate != null && sessionCount != null && repeatInterval != null && repeatType != null && skipWeekends != null) {
						// The start is advanced (count − 1) times by the interval in the chosen
						// unit, e.g. Monday 9:00, 3 sessions weekly with interval 1 gives Monday
						// 9:00 two weeks later. The end is the start of the last session, with no
						// duration added, and a count of 0 or 1 leaves it equal to the start.
						Calendar calendar = new GregorianCalendar();
						calendar.setTime(startDate);
						for (int i = 0; i < sessionCount - 1; i++) {
							if (repeatType.intValue() == CourseClass.HOUR_CHOICE.intValue()) calendar.add(Calendar.HOUR, repeatInterval);
							else if (repeatType.intValue() == CourseClass.DAY_CHOICE.intValue()) calendar.add(Calendar.DAY_OF_MONTH, repeatInterval);
							else if (repeatType.intValue() == CourseClass.WEEK_CHOICE.intValue()) calendar.add(Calendar.WEEK_OF_YEAR, repeatInterval);
							else if (repeatType.intValue() == CourseClass.MONTH_CHOICE.intValue()) calendar.add(Calendar.MONTH, repeatInterval);
							else if (repeatType.intValue() == CourseClass.YEAR_CHOICE.intValue()) calendar.add(Calendar.YEAR, repeatInterval);
							
							// A session falling on a weekend is not counted when skipping weekends
							if (skipWeekends && !CourseClass.WEEK_CHOICE.equals(repeatType) && !CourseClass.MONTH_CHOICE.equals(repeatType) && (
									calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
									calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) i--;
						}
						getTimetabledCourseClass().setEndDateTime(calendar.getTime());
					}
					// The parent refreshes its sessions summary after the class changes.
					getParentController().fireEvent(new CustomValueChangeEvent(this, "sessionsSummary"));
				}
			}
		} else if (key.startsWith(SELECTED_SESSIONS_PREFIX) || key.startsWith(ALL_SESSIONS_PREFIX)) {
			if (key.endsWith(SITE_SUFFIX)) {
				// When the site changes, select the first room of the new site by name
				boolean change = (getValueForKey(key) == null && value != null) ||
						(getValueForKey(key) == null && value == null) ||
						(! getValueForKey(key).equals(value));
				super.setValueForKey(key, value);
				if (change) {
					// The dependent room key follows the tab prefix of the site key.
					String dependentProperty = key.startsWith(SELECTED_SESSIONS_PREFIX) ? SELECTED_SESSIONS_ROOM : ALL_SESSIONS_ROOM;
					Room room = null;
					if (value != null && ((Site)value).getRooms().size() > 0) {
						for (Room role : ((Site)value).getRooms()) {
							if (room == null || Collator.getInstance().compare(role.getName(), room.getName()) < 0) {
								room = role;
							}
						}
						// The nested call takes the room branch below, which applies the room to
						// every session to be updated.
						setValueForKey(dependentProperty, room);
						fireEvent(new CustomValueChangeEvent(this, dependentProperty, room, true));
					} else {
						setValueForKey(dependentProperty, null);
						fireEvent(new CustomValueChangeEvent(this, dependentProperty, null, true));
					}
				}
			} else 
			if (key.endsWith(ROOM_SUFFIX)) {
				// The room goes onto every session to be updated, the proposal is rebuilt, and the
				// calendar is given the room for unavailability display.
				setRoomForSessions((Room)value);
				setupProposedSessions(true);
				fireEvent(new CustomValueChangeEvent(this, "room", null, true));
				calendarViewController.setExtraRoomForUnavailability((Room)value);
			} else if (key.endsWith(START_DATE_SUFFIX)) {
				// A null start is ignored, leaving the sessions where they are.
				if (value == null) return;
				setStartDateTimeForSessions((Date) value);
			} else if (key.endsWith(DURATION_SUFFIX)) {
				setDurationForSessions((Long) value);
			} else if (key.endsWith(PAYABLE_SUFFIX)) {
				setPayableDurationForSessions((Integer) value);
			}
			
			// With no sessions on the all tab, the class itself takes the value under the same
			// key.
			if (isAllMode() && sessionsToBeUpdated().size() == 0) {
				// Set value on the selected course class **only if there are no sessions*
				getTimetabledCourseClass().setValueForKey(key, value);
			} 
			// The calendar and list are redrawn and validation refreshed, then the return skips
			// the common tail.
			calendarViewController.displayDataOnCalendar(); // update the contents of the relevant sessions
			calendarViewController.displayDataOnList();
			refreshValidation();
			return;
		} else if (TIMETABLED_OBJECT.equals(key)) {
			
			// Swapping the entity rebuilds calendar entities, clears the selection and, for a
			// class, resets the tabs.
			this.timetabledObject = (PersistentObject) value;
			refreshCustomComponents();
			refreshCalendarEntities();
			calendarViewController.setCalendarEntities(calendarObjects);
			selectSessionForEditing(null);
			TimetableEditView editController = (TimetableEditView)getEditView(); 
			if (getTimetabledCourseClass() != null) {				
				// Set the tab panel if editing an extant class
				refreshSessionEditorViewForClassEdit(editController);
			}
			
		} else if (DISPLAYED_TUTOR_PROXIES_PROPERTY.equals(key)) {
			
			 logger.warn("Warning: should not be setting tutor proxies");
			
		} else if ("cal_updateAction".equals(key)) {
			
			// cal_updateAction carries the dragged or clicked calendar item; a proposal drag moves
			// the new-session start, a session click selects that session, and anything else
			// refreshes the session list and unavailability.
			logger.debug(".........Dragged a " + value.getClass().getName());
			if (value instanceof ProposedActivity) {
				Date startDate = ((ProposedActivity)value).getBaseDateRange().getStartTime();
				// The nested call already rebuilds the proposal with force, so the unforced call
				// after it keeps that proposal and re-runs the clash checks for the new start.
				setValueForKey(NEW_SESSIONS_START_DATE_TIME, startDate);
				setupProposedSessions(false);
				refreshTimetableEditorFieldValues();
			} else if (value instanceof Session) {
				// update the view if the click was not on the selected session
				if (! selectedSessions.contains(value)) {
					selectSessionForEditing((Session)value);
				}
				refreshTimetableEditorFieldValues();
			} else {
				fireEvent(new CustomValueChangeEvent(this, SESSION_LIST));
				fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"));
			}
		} 
		// All keys that reach here are stored in super; new-session keys then rebuild the proposal
		// and recompute button states.
		super.setValueForKey(key, value);
		if (key.startsWith(NEW_SESSIONS_PREFIX)) {
			setupProposedSessions(true);
			refreshSessionInterface();
		}
		refreshValidation();
	}

	/**
	 * Handles the tutor checkbox in the tutor table; on the new tab it only flips the proxy's
	 * flag, otherwise it adds or removes a TutorAttendance on every session to be updated. For
	 * example, ticking on the all tab adds the role to sessions that lack it and leaves the others
	 * as they are.
	 */
	@Override
	public void valueChanged(PersistentObjectI component, String propertyKey, Object value) {
		super.valueChanged(component, propertyKey, value);
		if ("courseClassTutor_is_selected".equals(propertyKey)) {
			CourseClassTutor courseClassTutor = (CourseClassTutor)component;
			if (isNewMode()) {
				// Only modify the serialised data object
				courseClassTutor.setIsSelected(Boolean.TRUE.equals(value));
				setupProposedSessions(true);
				fireEvent(new CustomValueChangeEvent(this, PROPOSED_SESSIONS_VALIDATION));
			} else {
				// Make sure that all sessions to be edited contain, or don't contain according to value, a tutor attendance for the specified role
				for (Session s : sessionsToBeUpdated()) {
					TutorAttendance attendance = s.getTutorAttendanceForRole(courseClassTutor);
					if (Boolean.TRUE.equals(value)) {
						if (attendance == null) {
							s.addToTutorRoles(courseClassTutor);
						}
					} else {
						if (attendance != null) {
							s.removeFromSessionTutors(attendance);
						}
					}
				}
				calendarViewController.displayDataOnCalendar();
			}
		}
	}

	/**
	 * When the new-session duration changes, payable time is moved so that the unpaid part stays
	 * the same length; selected and all-tab duration changes only ask the payable field to
	 * re-read.
	 */
	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		// The old duration must be read before super applies the edit.
		Long before = null;
		if (NEW_SESSIONS_DURATION.equals(component.getPropertyKey())) {
			before = (Long) getValueForKey(NEW_SESSIONS_DURATION);
		}
		super.valueChanged(component, value);
		if (NEW_SESSIONS_DURATION.equals(component.getPropertyKey())) {
			if (before != null) {
				Long after = (Long) getValueForKey(NEW_SESSIONS_DURATION);
				after = after == null ? 0L : after;
				Integer oldPayableDuration = (Integer) getValueForKey(NEW_SESSIONS_PAYABLE_TIME);
				// Unpaid offset example: duration 2 h with 90 payable minutes gives an offset of
				// 30 min, so a new 3 h duration gives 150 payable minutes, and a new 20 min
				// duration (shorter than the offset) gives 20. NEW_SESSIONS_PAYABLE_TIME must be
				// non-null here, as init seeds it.
				Long offset = before - oldPayableDuration.intValue() * 60 * 1000; 
				if (offset > after)
					// Unpaid part is longer than the new duration - make the whole session payable
					setValueForKey(NEW_SESSIONS_PAYABLE_TIME, (int)(after / 60 /1000));
				else 
					// Alter payable duration by the offset between the session's original duration and payable duration
					setValueForKey(NEW_SESSIONS_PAYABLE_TIME, (int)((after - offset) / 60 /1000));
			}
			// The payable field is told to re-read the value just recomputed.
			fireEvent(new CustomValueChangeEvent(component, NEW_SESSIONS_PAYABLE_TIME));
		} else if (SELECTED_SESSIONS_DURATION.equals(component.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(component, SELECTED_SESSIONS_PAYABLE_TIME));
		} else if (ALL_SESSIONS_DURATION.equals(component.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(component, ALL_SESSIONS_PAYABLE_TIME));
		}
		processValidation();
	}

	@Override
	public String getPreferenceIdentifier() {
		return "timetable";
	}

	/**
	 * Room choices depend on the tab's currently chosen site; repeat types and taxes come from
	 * static lookups.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (ALL_SESSIONS_ROOM.equals(key)) {
			return classRoomChoices();
		} else if (SELECTED_SESSIONS_ROOM.equals(key)) {
			return sessionRoomChoices();
		} else if (NEW_SESSIONS_ROOM.equals(key)) {
			return newSessionsRoomChoices();
		} else if ("tax".equals(key)) {
			return Tax.getTaxes();
		} else if (NEW_SESSIONS_REPEAT_TYPE.equals(key)) {
			return CourseClass.SessionRepetitionTypes;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * Return the rooms at the site selected for all sessions
	 * @return
	 */
	private Map<String, Room> classRoomChoices() {
		// Keyed by room name in a HashMap, so rooms with the same name collapse to one entry and
		// the order is not defined. A class in multiple rooms also gets a "various" entry mapped
		// to null, and a site without a room set gets "unspecified".
		Site site = (Site) getValueForKey(ALL_SESSIONS_SITE);
		Map<String, Room> roomMap = new HashMap<String, Room>();
		if (site != null && site.getRooms() != null) {
			for (Room room : site.getRooms()) {
				roomMap.put(room.getName(), room);
			}
			if (getTimetabledCourseClass() != null && getTimetabledCourseClass().isInMultipleRooms()) {
				roomMap.put("various", null);
			}
		} else if (site != null) {
			roomMap.put("unspecified", null);					
		}
		return roomMap;

	}
	
	/**
	 * Returns a list of rooms at the site appropriate for the currently selected sessions
	 * @return
	 */
	private Map<String, Room> sessionRoomChoices() {
		// Same mapping as classRoomChoices for the site chosen on the selected tab, without the
		// "various" entry.
		Site site = (Site) getValueForKey(SELECTED_SESSIONS_PREFIX + SITE_SUFFIX);
		Map<String, Room> roomMap = new HashMap<String, Room>();
		if (site != null && site.getRooms() != null) {
			for (Room room : site.getRooms()) {
				roomMap.put(room.getName(), room);
			}					
		} else if (site != null) {
			roomMap.put("unspecified", null);					
		}
		return roomMap;
	}
	
	/**
	 * Returns a list of rooms at the site chosen for the new sessions
	 * @return
	 */
	private Map<String, Room> newSessionsRoomChoices() {
		// For the new-session site there is no "unspecified" fallback; a site whose rooms are null
		// gives an empty map.
		Site site = (Site) getValueForKey(NEW_SESSIONS_PREFIX + SITE_SUFFIX);
		Map<String, Room> roomMap = new HashMap<String, Room>();
		if (site != null && site.getRooms() != null) {
			for (Room room : site.getRooms()) {
				roomMap.put(room.getName(), room);
			}					
		}
		return roomMap;
	}
	
	@SuppressWarnings("unused")
	private Map<String, ?> definedTutorRolesAsMap() {
		return DefinedTutorRole.mapALLRecordsToKey(getContext(), "name");
	}
		
	/**
	 * Fill in all the field values in the timetable <code>CalendarView</code> 
	 */
	public void refreshTimetableEditorFieldValues() {
		// Fires a value change for every editor key so the views re-read through getValueForKey;
		// the parent is told about tutor roles, and about the timetable summary only for a class
		// with no sessions.
		logger.debug("refresh.....");
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_ROOM));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_ROOM));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_SITE));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_ROOM));
		getParentController().fireEvent(new CustomValueChangeEvent(this, "tutorRoles"));
		fireEvent(new CustomValueChangeEvent(this, DISPLAYED_TUTOR_PROXIES_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, SESSION_LIST), true);	
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_START_DATE_TIME));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_START_DATE_TIME));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_START_DATE_TIME));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_DURATION));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_DURATION));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_DURATION));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_PAYABLE_TIME));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_SESSIONS_PAYABLE_TIME));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_PAYABLE_TIME));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_COUNT));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_REPEAT_INTERVAL));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_REPEAT_TYPE));
		fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_SKIP_WEEKENDS));
		refreshValidation();
		fireEvent(new CustomValueChangeEvent(this, "sessionsSummary"));
		if (getTimetabledCourseClass() != null && getTimetabledCourseClass().getSessions().isEmpty()) {			
			getParentController().fireEvent(new CustomValueChangeEvent(this, "timetableSummary"));
		}
	}

	/**
	 * Asks views to re-read clash and validation text; the getters rebuild that text on every
	 * read.
	 */
	private void refreshValidation() {
		fireEvent(new CustomValueChangeEvent(this, "clash_validation"));
		fireEvent(new CustomValueChangeEvent(this, PROPOSED_SESSIONS_VALIDATION));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_VALIDATION));
		fireEvent(new CustomValueChangeEvent(this, ALL_SESSIONS_VALIDATION));
	}

	/**
	 * Update the views and model objects to modify/view the given session. if <code>selectedSession</code> is <code>null</code>,
	 * shows the all sessions or new sessions editor instead.
	 * @param selectedSession
	 */
	public void selectSessionForEditing(Session selectedSession) {
		// Get rid of any existing proposed session
		deselectSessions();
		// The proposal is taken out of the calendar's activity store and cleared so that it is not
		// drawn next to the session being edited.
		if (proposedSessions != null) {
			calendarViewController.getActivityDepository().removeBrokedActivity(proposedSessions);
			proposedSessions = null;
			calendarViewController.setProposedSessions(new ArrayList<>());
			calendarViewController.displayDataOnCalendar();
		}
		
		// A given session opens the selected tab; otherwise a class with sessions opens the all
		// tab, a class without opens the new tab with a fresh proposal, and no class hides the
		// editor.
		if (selectedSession != null) {
			selectTab(ClassEditTimetableView.TAB_INDEX_SELECTED);

			((TimetableEditView)getEditView()).setTabEnabled(ClassEditTimetableView.TAB_INDEX_SELECTED, true);
			((TimetableEditView)getEditView()).selectTab(ClassEditTimetableView.TAB_INDEX_SELECTED);
			((TimetableEditView)getEditView()).showTimetableEditor(true, "session_editor");
			// deselectSessions has just replaced the list, so the selection holds exactly this one
			// session.
			selectedSessions.add(selectedSession);
			calendarViewController.displayDateOnCalendar(selectedSession.getStartDatetime());
			processValidation();
			
		} else if (hasSessions()) {
			((TimetableEditView)getEditView()).setTabEnabled(ClassEditTimetableView.TAB_INDEX_ALL, true);
			((TimetableEditView)getEditView()).selectTab(ClassEditTimetableView.TAB_INDEX_ALL);
			((TimetableEditView)getEditView()).showTimetableEditor(true, "session_editor");
		} else if (getTimetabledCourseClass() != null) {
			((TimetableEditView)getEditView()).selectTab(ClassEditTimetableView.TAB_INDEX_NEW);
			((TimetableEditView)getEditView()).setTabEnabled(ClassEditTimetableView.TAB_INDEX_ALL, false);
			setupProposedSessions(true);
		} else {
			((TimetableEditView)getEditView()).showTimetableEditor(false, "session_editor");
		}
						
		refreshSessionInterface();
		refreshTimetableEditorFieldValues();
		// Notifies the session list which session is selected (null when none).
		fireEvent(new CustomPropertyChangeEvent(this, SESSION_LIST, "valueSelected", selectedSession), true);
		fireEvent(new CustomValueChangeEvent(this, DISPLAYED_TUTOR_PROXIES_PROPERTY));
	}
	
	public boolean sessionsAreSelected() {
		return selectedSessions != null && selectedSessions.size() > 0;
	}

	/**
	 * Replaces the list rather than clearing it and drops the selection in the calendar's session
	 * list.
	 */
	public void deselectSessions() {
		selectedSessions = new ArrayList<Session>();
		calendarView.deselectListSessions();
	}
	
	/**
	 * If all sessions to be updated have the same room, return it, or null otherwise 
	 * @return
	 */
	public Room getRoomForAllSessions() {
		// Sessions without a room are passed over, e.g. rooms [null, A, A] give A while [A, B]
		// gives null.
		Room room = null;
		for (Session session : sessionsToBeUpdated()) {
			if (room == null) room = session.getRoom();
			if (session.getRoom() != null && room != null && ! session.getRoom().equals(room)) {
				return null;
			}
		}
		return room;
	}

	/**
	 * @return the timetabled object if it is a class
	 */
	public CourseClass getTimetabledCourseClass() {
		return (timetabledObject instanceof CourseClass) ? 
				(CourseClass)timetabledObject
		:
				null;
	}
	
	/**
	 * Enable/disable the session creation button according to whether a sensible number of sessions to create has been set.
	 */
	private void refreshSessionInterface() {
		// Computes whether sessions can be created and sets the access rights of the create
		// button, the save-rule action and the skip-weekends box.
		Integer repeatInterval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
		getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
		Integer sessionCount = (Integer)getValueForKey(NEW_SESSIONS_COUNT);
		Room room = (Room) getValueForKey(NEW_SESSIONS_ROOM);
		Date startDateTime = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);
		Boolean payableDurationInvalid = false;
		if (getValueForKey(NEW_SESSIONS_PAYABLE_TIME) != null && getValueForKey(NEW_SESSIONS_DURATION) != null) {
			// Payable minutes are scaled to milliseconds before comparing with duration, e.g. 90
			// min = 5,400,000 ms against a 1 h duration of 3,600,000 ms is invalid.
			payableDurationInvalid = ((Number)getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number)getValueForKey(NEW_SESSIONS_DURATION)).longValue();
		}
		// Repeating sessions need a room and a repeat interval ...
		boolean canCreate = getValueForKey(NEW_SESSIONS_DURATION) != null && (getTimetabledCourseClass() != null && room != null && startDateTime != null &&
			sessionCount != null && sessionCount > 1 &&
			repeatInterval != null && repeatInterval > 0 || 
				// ... otherwise a valid payable time is required
				getTimetabledCourseClass() != null && startDateTime != null &&
				sessionCount != null && sessionCount > 0 &&
				! payableDurationInvalid);
		fireEvent(new AccessRightsChangeEvent(this, CREATE_SESSIONS_ACTION_KEY, canCreate ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, SAVE_UNAVAILABLE_RULE, timetabledObject == null ? 4 : 0), true);
		Object interval = getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
		// Skipping weekends makes no sense for weekly or monthly repeats
		boolean enableSkipWeekendsButton = ! (CourseClass.WEEK_CHOICE.equals(interval) || CourseClass.MONTH_CHOICE.equals(interval));
		fireEvent(new AccessRightsChangeEvent(this, NEW_SESSIONS_SKIP_WEEKENDS, enableSkipWeekendsButton ? 4 : 1));
	}

	/**
	 * True only for a timetabled class with at least one session.
	 */
	public boolean hasSessions() {
		return getTimetabledCourseClass() != null &&
				getTimetabledCourseClass().getSessions() != null &&
				getTimetabledCourseClass().getSessions().size() > 0;
	}
	
	/**
	 * Builds or refreshes the repeating proposal of new sessions and tests it against existing
	 * sessions and unavailability rules. force builds a new ProposedActivity and sends the result
	 * list to child controllers; without force the current proposal is updated in place and
	 * children are not notified.
	 */
	public void setupProposedSessions(boolean force) {
		// Without a class there is no proposal and children are not told anything.
		if (getTimetabledCourseClass() == null) return;

		// On the new tab the calendar is given the chosen room and tutor contacts so their
		// unavailability is drawn.
		if (isNewMode()) calendarViewController.setExtraRoomForUnavailability((Room) getValueForKey(NEW_SESSIONS_ROOM));
		if (isNewMode()) calendarViewController.setExtraContactsForUnavailability(extraContactsForCollisions());

		// Forcing discards the current proposal so that a new one is built
		if (force) {
			proposedSessions = null;
		}
		if (!force && proposedSessions != null) {
			// Something's changing, so consider that it may no longer be clashing
			proposedSessions.setIsClashing(false);
		}
		List<ProposedActivity> proposedSessionsArray = new ArrayList<ProposedActivity>();

		Date startDate = (Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME);
		// Proposals exist only on the new tab with a start set; otherwise a forced call sends an
		// empty list, which clears any shown proposal.
		if (isNewMode() && startDate != null) {
			Integer repeatInterval = (Integer)getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
			Integer repeatType = (Integer)getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
			Integer sessionCount = (Integer)getValueForKey(NEW_SESSIONS_COUNT);
			Boolean skipWeekends = (Boolean)getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
			Number duration = (Number)getValueForKey(NEW_SESSIONS_DURATION);
			// Weekend skipping is turned off for weekly and monthly repeats, matching the disabled
			// checkbox and actionPerformed.
			if (skipWeekends == null || CourseClass.WEEK_CHOICE.equals(repeatType) || CourseClass.MONTH_CHOICE.equals(repeatType)) skipWeekends = false;
			if (duration != null && duration.longValue() > 0
					&& repeatInterval != null && repeatInterval > 0
					&& repeatType != null
					&& sessionCount != null && sessionCount > 0) {
				// Each proposed session spans start to start + duration, e.g. 9:00 + 5,400,000 ms
				// ends at 10:30.
				Date endDate = new Date(startDate.getTime() + duration.longValue());
				// Create a new proposal when forced
				if (force && duration.longValue() > 0) proposedSessions = new ProposedActivity(startDate, endDate, repeatInterval, repeatType, sessionCount, null, null, skipWeekends);
				// Use the recurrence of the proposal to get the date ranges of all proposed sessions
				DateRange publishingDateRange = new DateRange(startDate, endDate, false, null, null);
				
				List<DateRange> repeatSlots = proposedSessions.getRecurrence().getDateRanges(publishingDateRange, proposedSessions.dateRangeForAllSessions(), true);

				Room extraRoom = (Room) getValueForKey(NEW_SESSIONS_ROOM);
				
				// Tutors assigned to the new sessions
				Set<Object> extraContacts = new HashSet<Object>();
				for(CourseClassTutor role : rolesForAddedSessions()) {
					if (role.getTutor() != null) {
						// Tutors are compared by record id, matched against each session role's
						// tutor below.
						extraContacts.add(role.getTutor().getRecordId());
					}
				}
				StringBuffer message = new StringBuffer("Proposed session");
				if (proposedSessions.getIsClashing()) {
					message.append(proposedSessions.getMessage());
				}
				
				// Only activities within the full span of all proposed sessions are fetched.
				List activities = calendarViewController.getPotentiallyClashingActivities(proposedSessions.dateRangeForAllSessions(), false);
				List<Contact> tutors = contactsForProposedSessions();
				for (ISHActivity activity : (List<ISHActivity>) activities) {
					if (activity instanceof UnavailableActivity) {
						UnavailableActivity unavailableActivity = (UnavailableActivity) activity;
						if (unavailableActivity.getSession() != null) {
							// Evaluate the proposed sessions against existing sessions in the same room or with the same tutors
							Session session = ((UnavailableActivity) activity).getSession();
							// A room clash needs the same room by object id and an overlap between
							// the whole proposal and the existing session.
							if (	extraRoom != null && session.getRoom() != null &&
									extraRoom.getObjectId().equals(session.getRoom().getObjectId()) &&
									proposedSessions.intersects(session.getBaseDateRange())
							) {
								appendIfNotContain(message, session.clashMessageForObject(extraRoom));
								proposedSessions.setIsClashing(true);
							}
							// A tutor clash needs an attendance for that role on the existing
							// session, a tutor of the proposal, and an overlap.
							if (! extraContacts.isEmpty()) {
								List<CourseClassTutor> cctList = session.getPossibleTutorRoles();
								for (CourseClassTutor role : cctList) {
									if (session.getTutorAttendanceForRole(role) != null &&
											extraContacts.contains(role.getTutor().getRecordId()) && proposedSessions.intersects(session.getBaseDateRange()))
										{
										appendIfNotContain(message, session.clashMessageForObject(role.getTutor()));
										proposedSessions.setIsClashing(true);
									}
								}
							}
							
						} else {
							// Evaluate the proposed class against unavailable rules attached to the objects
							UnavailableRule rule = ((UnavailableActivity) activity).getUnavailableRule();
							// Activities with neither a session nor a rule are passed over.
							if (rule == null) continue;
							PersistentObject relatedObject = rule.getRuleRelation() == null ? null : (PersistentObject) rule.getRuleRelation().getEntity();
							// A room rule counts only for the chosen room, and each repeat slot is
							// tested separately so the message can name the slot's start.
							if (relatedObject instanceof Room) {
								if (!relatedObject.equals(extraRoom)) continue;
								for (DateRange thisDateRange : repeatSlots) {
									if (rule.intersects(thisDateRange.getImmutable())) {
										appendIfNotContain(message, rule.clashMessage(thisDateRange.getStartTime()));
										proposedSessions.setIsClashing(true);
									}							
								}
							} else if (relatedObject instanceof Site) {
								// A site rule counts only if a room is chosen and belongs to that
								// site.
								if (extraRoom == null || !relatedObject.equals(extraRoom.getSite())) continue;
								for (DateRange thisDateRange : repeatSlots) {
									if (rule.intersects(thisDateRange.getImmutable())) {
										appendIfNotContain(message, rule.clashMessage(thisDateRange.getStartTime()));
										proposedSessions.setIsClashing(true);
									}							
								}						
							} else if (relatedObject instanceof Contact) {
								// A contact rule counts only for a tutor of the proposed sessions.
								if (! tutors.contains(relatedObject)) continue;
								for (DateRange thisDateRange : repeatSlots) {
									if (rule.intersects(thisDateRange.getImmutable())) {
										appendIfNotContain(message, rule.clashMessage(thisDateRange.getStartTime()));
										proposedSessions.setIsClashing(true);
									}							
								}
							} else {
								// college-wide unavailable rule
								for (DateRange thisDateRange : repeatSlots) {
									if (rule.intersects(thisDateRange.getImmutable())) {
										appendIfNotContain(message, rule.clashMessage(thisDateRange.getStartTime()));
										proposedSessions.setIsClashing(true);
									}							
								}
							}
						}
					}
				}
				// The finished message becomes the proposal's tooltip; getValueForKey strips its
				// header and label for the validation field.
				proposedSessions.setMessage(message.toString());
				proposedSessionsArray.add(proposedSessions);
			}
		}
		// Children receive the proposal only on a forced rebuild; unforced updates change the
		// existing activity they already hold.
		if (force) propertyChangeToChildControllers("set_proposed_sessions", proposedSessionsArray);
	}
	
	private void appendIfNotContain(StringBuffer message, String htmlSnippet) {
		// The substring search drops duplicate snippets, and the header is added once, just before
		// the first clash.
		if (message.indexOf(htmlSnippet) == -1) {
			if (message.indexOf(PROPOSED_SESSIONS_CLASH_MESSAGE) == -1) message.append(PROPOSED_SESSIONS_CLASH_MESSAGE);
			message.append(htmlSnippet);
		}
	}
	
	public void propertyChangeToChildControllers(String key, Object val) {
		for (ViewController child : getChildControllers()) {
			// Each child gets both a PropertyChangeEvent with a null old value and a
			// CustomValueChangeEvent for the same key.
			child.propertyChange(new PropertyChangeEvent(this, key, null, val));
			child.fireEvent(new CustomValueChangeEvent(this, key));
		}
	}
	
	/**
	 * Re-fires every field, recomputes the create button and redraws calendar unavailability.
	 */
	public void redrawAll() {
		refreshTimetableEditorFieldValues();
		refreshSessionInterface();
		updateCalendarContents();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		String eventKey = event.getPropertyName();
		if ("cal_unavailable_rule_selected".equals(eventKey)) {
			((TimetableEditView)getEditView()).showTimetableEditor(true, "unavailable_editor");
			propertyChangeToChildControllers("cal_unavailable_rule_selected", event.getNewValue());
		} else if ("cal_add_unavailable_ruleAction".equals(eventKey)) {
			((TimetableEditView)getEditView()).showTimetableEditor(true, "unavailable_editor");
			// The new rule is bound to the timetabled entity, or to none when that entity is a
			// Session, and runs from now for 3,600,000 ms (one hour).
			UnavailableRule newRule = UnavailableRule.newRuleForEntity(getContext(), timetabledObject instanceof Session ? null : timetabledObject);
			newRule.setStartDateTime(new Date());
			newRule.setEndDateTime(new Date(newRule.getStartDateTime().getTime()+3600000L));
			// A copied list gets the new rule, so children see it before it is saved, and it is
			// then shown as selected.
			List<UnavailableRule> rules = getUnavailabilityRulesForEntity();
			rules.add(newRule);
			propertyChangeToChildControllers("cal_unavailability", rules);
			propertyChangeToChildControllers("cal_unavailable_rule_selected", newRule);
		} else if ("cal_remove_unavailable_ruleAction".equals(eventKey)) {
			Object selected = event.getNewValue();
			if (selected instanceof UnavailableRule) {
				// If in class edit, don't commit the change until the user commits the edit,
				// otherwise, commit here
				getContext().deleteObject(selected);
				if (getTimetabledCourseClass() == null) {
					getContext().commitChanges();
				}
				((TimetableEditView) getEditView()).showTimetableEditor(false, "session_editor");
				((TimetableEditView) getEditView()).showTimetableEditor(false, "unavailable_editor");
				propertyChangeToChildControllers("cal_unavailability", getUnavailabilityRulesForEntity());
			}
		} else if ("cal_selectSessionAction".equals(eventKey)) {
			if (event.getNewValue() instanceof Session) {
				selectSessionForEditing((Session) event.getNewValue());
			}
		} else if ("cal_addSessionAction".equals(eventKey)) {
			logger.debug("clicked on the [+] in the session list");
			// Requires a timetabled class; the new session opens straight away in the selected
			// tab.
			selectSessionForEditing(getTimetabledCourseClass().newSessionForClass());
		} else if ("cal_removeSessionAction".equals(eventKey)) {
			Session deletedSession = (Session) event.getNewValue();
			// The class is read before the delete so that its start and end dates can be
			// recomputed afterwards.
			CourseClass courseClass = deletedSession.getCourseClass();
			deletedSession.getContext().deleteObject(deletedSession);
			courseClass.updateStartEndDates();
			selectSessionForEditing(null);
			if (getTimetabledCourseClass() != null) {				
				// Set the tab panel if editing an extant class
				refreshSessionEditorViewForClassEdit((TimetableEditView) getEditView());
			}
			processValidation();
			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
			calendarViewController.displayDataOnCalendar();
			// Only a ClassEditController parent has a budget summary to refresh.
			if (getParentController() instanceof ClassEditController) {
				((ClassEditController) getParentController()).refreshBudgetSummary();
			}
			setupProposedSessions(true);
		} else if (ADD_TUTOR_PROXY_ACTION.equals(eventKey)) {
			// Adding a tutor is handed to the parent, and only the two parent types shown can do
			// it.
			if (getParentController() instanceof ClassEditController) {				
				((ClassEditController)getParentController()).addTutor();
			} else if (getParentController() instanceof QEPrivateBookingController) {				
				((QEPrivateBookingController)getParentController()).addTutor();
			} else {
				logger.warn("trying to add tutor role, but not availabe");
			}
			return;
		} else if (REMOVE_TUTOR_PROXY_ACTION.equals(eventKey)) {
			if (getTimetabledCourseClass() != null) {
				CourseClassTutor ctToRemove = (CourseClassTutor)event.getNewValue();
				if (ctToRemove != null) {
					// Confirm removal of any tutor role attached to sessions
					if (ctToRemove.getSessionsTutors().size() > 0 && getFrame().createModalDialog("The action will also remove the tutor from sessions, delete anyway?", 2, new String[] {"Yes", "No"}) == 2) return;
					
					// Handle removal of wages attached to a tutor
					if (getParentController() instanceof ClassEditController) {
						((ClassEditController) getParentController()).removeWagesOfTutor(ctToRemove);
					}
					
					// Wages are removed before the role itself is deleted in the context.
					getContext().deleteObject(ctToRemove);
				}
				if (isNewMode()) {
					setupProposedSessions(true);
				}
				redrawAll();
			}
		} else if ("cal_openAction".equals(eventKey)) {
			if (event.getNewValue() instanceof PersistentObject) {
				// Launch a controller for passed calendar event
				controllerManager().addController(ControllerFactory.createEditController((PersistentObject)event.getNewValue(), this, true, getContext()));
				setupProposedSessions(true);
			} else 	if (event.getNewValue() instanceof UnavailableActivity) {
				UnavailableActivity activity = (UnavailableActivity) event.getNewValue();
				if (activity.getUnavailableRule() != null) {
					// Launch an unavailability editor for the rule displayed to the user
					UnavailableRuleEditController ruleController = new UnavailableRuleEditController(null, getContext(), thisController(), activity.getUnavailableRule(), true);
					controllerManager().addController(ruleController);
					ruleController.init();
				} else {
					logger.warn("Editing is not yet supported for this type of unavailable rule");
				}
			} else {
				if (event.getNewValue() != null) logger.warn("Editing is not yet supported for " + event.getNewValue().getClass().getName());
			}
		} else if (SESSION_LIST.equals(eventKey)) {
			if (event.getNewValue() != null) {
				refreshSessionInterface();
			}
		} else if ("timetable-sessions-editor".equals(eventKey)) {
			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
		} else if ("sessions_prop".equals(eventKey)) {
			// A new "sessions_prop" from the parent switches the calendar to the all-sessions view
			// of those entities.
			calendarViewController.setIsAllSessionsInView(true);
			calendarViewController.setCalendarEntities((List) getParentController().getValueForKey("sessions_prop"));
			calendarViewController.displayDataOnCalendar();
			calendarViewController.fireEvent(new CustomValueChangeEvent(this, SESSION_LIST), false);
		} else {
			super.propertyChange(event);
		}
	}
	
	/**
	 * Every session of the timetabled object is checked for save first, then per-tab field rules
	 * are added; only the selected and all tabs turn an oversized payable time into a failure.
	 */
	@Override
	protected ValidationResult performLocalValidation() {
		ValidationResult validationResults = super.performLocalValidation();
		// The cast requires any non-null timetabledObject to be CalendarEnabled.
		if (timetabledObject != null) {
			for (Session session : ((CalendarEnabled)timetabledObject).getSessions()) {
				session.validateForSave(validationResults);
			}
		}
		if (isNewMode()) {
			if (getValueForKey(NEW_SESSIONS_START_DATE_TIME) == null) 
				validationResults.addWarning(new ValidationWarning(this, NEW_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			// 15 minutes is 900,000 ms; a missing duration warns on the new tab only.
			if (getValueForKey(NEW_SESSIONS_DURATION) == null || (Long)getValueForKey(NEW_SESSIONS_DURATION) < 15L * 60 * 1000) 
				validationResults.addWarning(new ValidationWarning(this, NEW_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			// A zero or empty count is only warned about while the class has no sessions.
			if ((getValueForKey(NEW_SESSIONS_COUNT) == null || (Integer)getValueForKey(NEW_SESSIONS_COUNT) == 0) && (getTimetabledCourseClass() == null || getTimetabledCourseClass().getSessions().size() == 0))
				validationResults.addWarning(new ValidationWarning(this, NEW_SESSIONS_COUNT, "The number of sessions must be positive"));
			// E.g. 90 payable minutes (5,400,000 ms) against a 1 h duration (3,600,000 ms) raises
			// this warning.
			if (getValueForKey(NEW_SESSIONS_PAYABLE_TIME) != null && getValueForKey(NEW_SESSIONS_DURATION) != null
					&& ((Number)getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number)getValueForKey(NEW_SESSIONS_DURATION)).longValue())
				validationResults.addWarning(new ValidationWarning(this, NEW_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than session duration"));

		} else if (isSelectedMode()) {
			if (getValueForKey(SELECTED_SESSIONS_START_DATE_TIME) == null) 
				validationResults.addWarning(new ValidationWarning(this, SELECTED_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			if (getValueForKey(SELECTED_SESSIONS_DURATION) != null && (Long)getValueForKey(SELECTED_SESSIONS_DURATION) < 15L * 60 * 1000) 
				validationResults.addWarning(new ValidationWarning(this, SELECTED_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			if (getValueForKey(SELECTED_SESSIONS_PAYABLE_TIME) != null && ((Number)getValueForKey(SELECTED_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number)getValueForKey(SELECTED_SESSIONS_DURATION)).longValue()) 
				validationResults.addFailure(ValidationFailure.validationFailure(this, SELECTED_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than session duration"));
		} else if (isAllMode()) {
			if (getValueForKey(ALL_SESSIONS_START_DATE_TIME) == null) 
				validationResults.addWarning(new ValidationWarning(this, ALL_SESSIONS_START_DATE_TIME, "The start date of the new session must be set"));
			if (getValueForKey(ALL_SESSIONS_DURATION) != null && (Long)getValueForKey(ALL_SESSIONS_DURATION) < 15L * 60 * 1000) 
				validationResults.addWarning(new ValidationWarning(this, ALL_SESSIONS_DURATION, "Minimum session duration is 15 minutes."));
			if (getValueForKey(ALL_SESSIONS_PAYABLE_TIME) != null && getValueForKey(ALL_SESSIONS_DURATION) != null && ((Number)getValueForKey(ALL_SESSIONS_PAYABLE_TIME)).longValue() * 60 * 1000 > ((Number)getValueForKey(ALL_SESSIONS_DURATION)).longValue()) 
				validationResults.addFailure(ValidationFailure.validationFailure(this, ALL_SESSIONS_PAYABLE_TIME, "The payable time cannot be greater than session duration"));
		}
		// Views get the full result so they can mark the fields involved.
		fireEvent(new ValidationChangeEvent(this, validationResults), true);
		return validationResults;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The action key comes from a CustomComponent's property key, or else from the event's
		// action command.
		String action = null;
		if (e.getSource() instanceof CustomComponent) {
			action = ((CustomComponent)e.getSource()).getPropertyKey();
		} else {
			action = e.getActionCommand();
		}
		if (CREATE_SESSIONS_ACTION_KEY.equals(action)) {
			// Creates sessions from the new-session fields and the ticked tutor roles; duration
			// and payable time are unboxed through Number, so both must be set.
			getTimetabledCourseClass().createSessions((Date) getValueForKey(NEW_SESSIONS_START_DATE_TIME), 
					((Number) getValueForKey(NEW_SESSIONS_DURATION)).longValue(), 
					((Number) getValueForKey(NEW_SESSIONS_PAYABLE_TIME)).intValue(), 
					(Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL), 
					(Integer) getValueForKey(NEW_SESSIONS_REPEAT_TYPE), 
					(Integer)getValueForKey(NEW_SESSIONS_COUNT), 
					(Room) getValueForKey(NEW_SESSIONS_ROOM), 
					this.rolesForAddedSessions(),
					Boolean.TRUE.equals(getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS)), false);	
			Integer repeatInterval = (Integer) getValueForKey(NEW_SESSIONS_REPEAT_INTERVAL);
			Integer repeatType = (Integer)getValueForKey(NEW_SESSIONS_REPEAT_TYPE);
			Boolean skipWeekends = (Boolean)getValueForKey(NEW_SESSIONS_SKIP_WEEKENDS);
			// Normalised like setupProposedSessions before being stored on the class.
			if (skipWeekends == null || CourseClass.WEEK_CHOICE.equals(repeatType) || CourseClass.MONTH_CHOICE.equals(repeatType)) skipWeekends = false;
			
			// The class keeps the repeat settings used, and its start and end dates are recomputed
			// from the new sessions.
			getTimetabledCourseClass().setSessionRepeatInterval(repeatInterval);
			getTimetabledCourseClass().setSessionRepeatType(repeatType);
			getTimetabledCourseClass().updateStartEndDates();
			getTimetabledCourseClass().setSessionsSkipWeekends(skipWeekends);
			// Switch to the all sessions tab
			((TimetableEditView)getEditView()).setTabEnabled(ClassEditTimetableView.TAB_INDEX_ALL, true);
			((TimetableEditView)getEditView()).selectTab(ClassEditTimetableView.TAB_INDEX_ALL);
			// After creation the views, the proposal (for a further batch) and calendar
			// unavailability are refreshed, and then a class edit parent's budget.
			getParentController().fireEvent(new CustomValueChangeEvent(this, "timetableSummary"));
			fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_COUNT));
			fireEvent(new CustomValueChangeEvent(this, NEW_SESSIONS_START_DATE_TIME));
			fireEvent(new CustomValueChangeEvent(this, SESSION_LIST));
			refreshSessionInterface();
			refreshTimetableEditorFieldValues();
			setupProposedSessions(true);
			updateCalendarContents();
			if (getParentController() instanceof ClassEditController) {
				((ClassEditController) getParentController()).refreshBudgetSummary();
			}
		} else if ("cal_add_unavailable_ruleAction".equals(action)) {
			// do nothing - handled via propertychange
		} else if ("SAVE_UNAVAILABLE_RULE".equals(action)) {	
			// Commits the shared context, then sends the reloaded rule list to children and hides
			// the session editor.
			getContext().commitChanges();
			propertyChangeToChildControllers("cal_unavailability", getUnavailabilityRulesForEntity());
			((TimetableEditView)getEditView()).showTimetableEditor(false,"session_editor");
		} else {
			super.actionPerformed(e);
		}
	}

	/**
	 * Uses the all-tab room for unavailability display and sends the unavailability change both to
	 * children and through the custom event dispatcher.
	 */
	public void updateCalendarContents() {
		Room currentRoom = (Room) getValueForKey(ALL_SESSIONS_ROOM);
		calendarViewController.setExtraRoomForUnavailability(currentRoom);
		logger.debug("sending unavailability update to " + getChildControllers());
		fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"), true);
		logger.debug("sending unavailability update to getCustomEventDispatcher");
		getCustomEventDispatcher().fireEvent(new CustomValueChangeEvent(this, "cal_unavailability"));
		calendarViewController.displayDataOnCalendar();
	}
	
	/**
	 * The tutor roles associated with the context in which the timetable is editing. If we
	 * are editing a class, it is the class tutor roles, otherwise the roles of the first selected session.
	 * @return
	 */
	public List<CourseClassTutor> availableTutorRoles() {
		// For a class the entity's own role list is returned, so changing a role's isSelected
		// changes that role object.
		CourseClass tutorRoleHolder = getTimetabledCourseClass();
		
		if (tutorRoleHolder != null) {
			return tutorRoleHolder.getTutorRoles();
		} else {
			if (selectedSessions != null && ! selectedSessions.isEmpty()) {
				List proxies = selectedSessions.get(0).getTutorRoles(); 
				if (proxies != null) return proxies; 
			} 
			return new ArrayList<CourseClassTutor>();
		}
	}
	
	/**
	 * Identify the sessions the editor operates on: all sessions of the class on the "all" tab,
	 * the selected sessions on the "selected" tab
	 * @return
	 */
	public List<Session> sessionsToBeUpdated() {
		// Without a class the selection is returned on any tab; on the all tab the class's own
		// session list is returned, so the session setters below change every session. On the new
		// tab a fresh empty list is returned, so those setters do nothing.
		if (getTimetabledCourseClass() == null) return selectedSessions;
		if (isAllMode()) {
			return getTimetabledCourseClass().getSessions();
		} else if (isSelectedMode() && selectedSessions != null) {
			return selectedSessions;
		} else {
			return new ArrayList<Session>();
		}
	}
	
	@Override
	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> _class, String key) {
		// The tutor selection column uses a checkbox editor that reports back through
		// valueChanged.
		if ("courseClassTutor_is_selected".equals(key)) {
			return new TableCellEditorCheckbox("courseClassTutor_is_selected", this, true, false);
		} else {
			return super.getEditorForKey(_class, key);
		}
	}

	@Override
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> _class, String key) {
		if ("courseClassTutor_is_selected".equals(key)) {
			return new TableCellRendererBoolean(key, false, true);
		} else {
			return super.getRendererForKey(_class, key);
		}
	}

	/**
	 * Returns one Contact only if every class role has the same tutor by record id (no sessions),
	 * or if every session to be updated has, for every available role, an attendance by the same
	 * contact. Any missing tutor, missing attendance or second contact gives null.
	 */
	@Deprecated
	public Contact getSingleTutor() {
		Contact tutorSingle = null;
		if ((sessionsToBeUpdated() == null || sessionsToBeUpdated().size() == 0) && 
				getTimetabledCourseClass() != null &&
				getTimetabledCourseClass().getTutorRoles().size() > 0) {
			// consult the class tutor roles
			Tutor precTutor  = null;
			for (CourseClassTutor role : getTimetabledCourseClass().getTutorRoles()) {
				logger.debug("testing single tutor for role " + (role == null ? "NULL" : (role.getDefinedTutorRole() == null ? "NO ROLE" : role.getDefinedTutorRole().getName())));
				if (precTutor == null) precTutor = role.getTutor();
				if (precTutor == null || role.getTutor() == null || !precTutor.getRecordId().equals(role.getTutor().getRecordId())) return null;
			}
			if (precTutor != null) tutorSingle = precTutor.getContact();
		} else {
			Contact precTutor = null;
			List<CourseClassTutor> availableRoles = availableTutorRoles();
			for (Session session : sessionsToBeUpdated()) {
				for (CourseClassTutor role : availableRoles) {
					TutorAttendance tutorAttendance = session.getTutorAttendanceForRole(role);
					if (tutorAttendance != null && tutorAttendance.getContact() != null) {
						Contact sessionTutor = tutorAttendance.getContact();
						if (precTutor == null) precTutor = sessionTutor;
						if (! precTutor.getRecordId().equals(sessionTutor.getRecordId())) return null;
					} else {
						return null;
					}
				}
			}
			if (precTutor != null) tutorSingle = precTutor;
		}
		return tutorSingle;
	}

	/**
	 * @return the calendarViewController
	 */
	public CalendarViewController getCalendarViewController() {
		return calendarViewController;
	}

	@Override
	public void setFrameTitle(ViewController nextController) {}

	/**
	 * @return <code>List</code> of tutors that will be supplied to the proposal 
	 */
	public List<Contact> contactsForProposedSessions() {
		// Use the roles chosen for new sessions when adding, otherwise the available tutor roles
		List<CourseClassTutor> tutorRoles = null;
		// New sessions use the ticked roles; the other tabs use every available role.
		if (isNewMode()) {
			tutorRoles = rolesForAddedSessions();
		} else {
			tutorRoles = availableTutorRoles();
		}
		List<Contact> tutors = new ArrayList<Contact>();
		for (CourseClassTutor tutor : tutorRoles) {
			if (tutor.getTutor() != null) {
				tutors.add(tutor.getTutor().getContact());
			}
		}
		return tutors;
	}
	
	/**
	 * @return <code>List</code> of tutor roles that will be supplied to new added sessions
	 */
	public List<CourseClassTutor> rolesForAddedSessions() {
		// Ticked roles from displayedTutorProxies; empty without a class.
		List<CourseClassTutor> tutorRoles = new ArrayList<CourseClassTutor>();
		// The roles chosen in the checkbox list
		if (getTimetabledCourseClass() != null) {
			for (CourseClassTutor tutor : displayedTutorProxies()) {
				if (Boolean.TRUE.equals(tutor.getIsSelected())) tutorRoles.add(tutor);
			}
		}
		return tutorRoles;
	}

	public void displayDateOnCalendar(Date date) {
		calendarViewController.displayDateOnCalendar(date);
	}

	/**
	 * Return whether a given <code>Activity</code> is draggable in the current context. This only compares the type of the <code>Activity</code>.
	 * @param draggedActivity		The <code>Activity</code> to be compared
	 * @return						<code>true</code> for a <code>ProposedActivity</code>, <code>false</code> for an <code>UnavailableActivity</code>,
	 * <code>isSelectedMode()</code> for any other <code>Activity</code>
	 * 
	 */
	public boolean canDrag(Activity draggedActivity) {
		if (draggedActivity instanceof ProposedActivity) {
			return true;
		} else if (draggedActivity instanceof UnavailableActivity) {
			return false;
		} else {
			return isSelectedMode();
		}
	}

	/**
	 * @param tabIndex
	 */
	public void selectTab(int tabIndex) {
		// If making the "new sessions" tab active, clear the selection
		if (ClassEditTimetableView.TAB_INDEX_NEW == tabIndex) {
			deselectSessions();
			refreshSessionInterface();
			// ... and check all tutors by default
			if (isNewMode()) {
				for (CourseClassTutor tutor : displayedTutorProxies()) {
					tutor.setIsSelected(true);
				}
			}
			refreshTimetableEditorFieldValues();
			updateCalendarContents();
		} else if (ClassEditTimetableView.TAB_INDEX_ALL == tabIndex) {
			deselectSessions();
		}
	}

	/**
	 * @return Returns the selectedSessionEditorTab.
	 */
	public int getSelectedSessionEditorTab() {
		return selectedSessionEditorTab;
	}

	/**
	 * A CalendarEnabled object becomes the sole calendar entity; otherwise the class is worked out
	 * once from the given list.
	 */
	private void refreshCalendarEntities() {
		if (timetabledObject instanceof CalendarEnabled) {
			calendarObjects = new ArrayList<PersistentObject>();
			calendarObjects.add(timetabledObject);
			objectClass = timetabledObject.getClass();
		} else if (objectClass == null && calendarObjects != null) {
			if (calendarObjects == null) {
				calendarObjects = new ArrayList<PersistentObject>();
			} else if (calendarObjects.size() > 0) {
				objectClass = calendarObjects.get(0).getClass();
			} else {
				objectClass = Session.class;
			}
		}
	}

	public void stateChanged(ChangeEvent evt) {
		// Records the tab, disables the selected tab when leaving it, and on the new or all tabs
		// clears the selection and rebuilds the proposal.
		selectedSessionEditorTab = ((JTabbedPane) evt.getSource()).getSelectedIndex();
		if (getEditView() != null && ! isSelectedMode()) ((TimetableEditView) getEditView()).setTabEnabled(ClassEditTimetableView.TAB_INDEX_SELECTED,false);
		if (isNewMode() || isAllMode()) {
			deselectSessions();
			setupProposedSessions(true);
			processValidation();
		}
		refreshTimetableEditorFieldValues();
	}

	/**
	 * Returns true if on the "all sessions" tab selected.
	 */
	public boolean isAllMode() {
		return ClassEditTimetableView.TAB_INDEX_ALL == selectedSessionEditorTab;
	}

	/**
	 * Returns true if on the "selected sessions" tab selected.
	 */
	public boolean isSelectedMode() {
		return ClassEditTimetableView.TAB_INDEX_SELECTED == selectedSessionEditorTab;
	}

	/**
	 * Returns true if on the "new sessions" tab is selected.
	 */
	public boolean isNewMode() {
		return ClassEditTimetableView.TAB_INDEX_NEW == selectedSessionEditorTab;
	}

	/**
	 * If all sessions to be updated have the same room, return it, or null otherwise 
	 * @return
	 */
	private Room getRoomForSessions() {
		// The first non-null room is kept and sessions without a room are passed over, e.g. [null,
		// A, B] gives null while [A, null] gives A.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Room room = null;
		for (Session session : sessions) {
			if (room == null) room = session.getRoom();
			if (session.getRoom() != null && ! session.getRoom().equals(room)) {
				return null;
			}
		}
		return room;
	}

	/**
	 * Set the room of all sessions to be updated
	 */
	private void setRoomForSessions(Room room) {
		// Writes the same room, null included, to every session to be updated.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return;
		for (Session session : sessions) {
			session.setRoom(room);
		}
	}

	/**
	 * If all sessions to be updated are at the same site, return it, or null otherwise 
	 * @return
	 */
	private Site getSiteForSessions() {
		// A single session without a room makes the result null, even if all the others share one
		// site.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Site site = null;
		for (Session session : sessions) {
			if (session.getRoom() == null) return null;
			if (site == null) site = session.getRoom().getSite();
			else if (! session.getRoom().getSite().equals(site)) return null;
		}
		return site;
	}

	/**
	 * Return the start of the earliest session to be updated
	 * @return
	 */
	private Date getStartDateTimeForSessions() {
		// Returns the earliest start among the sessions to be updated.
		List<Session> sessions = new ArrayList<Session>(sessionsToBeUpdated());
		if (sessions.size() == 0) return null;
		Ordering order = new Ordering("startDatetime", SortOrder.ASCENDING);
		// Ordering.orderList sorts the given list in place, so it sorts a copy.
		order.orderList(sessions);
		Session session = sessions.get(0);
		return session.getStartDatetime();
	}

	/**
	 * Shift all sessions to be updated so that the earliest starts at the given time
	 */
	private void setStartDateTimeForSessions(Date newStartDateTime) {
		// Shifts every session by the same offset, e.g. sessions at Monday 9:00 and Wednesday 9:00
		// moved to start Tuesday 10:00 (an offset of +25 h) land on Tuesday 10:00 and Thursday
		// 10:00.
		List<Session> sessions = new ArrayList<Session>(sessionsToBeUpdated());
		if (sessions.size() == 0) return;
		Ordering order = new Ordering("startDatetime", SortOrder.ASCENDING);
		order.orderList(sessions);
		Session firstSession = sessions.get(0);
		Date firstSessionStartDate = firstSession.getStartDatetime();
		long firstSessionStartDateOffsetFromEpoch = firstSessionStartDate == null ? 0 : firstSessionStartDate.getTime();
		long offset = (newStartDateTime == null ? 0 : newStartDateTime.getTime()) - firstSessionStartDateOffsetFromEpoch;
		for (Session session : sessions) {
			// retain duration
			long duration =  session.getEndDatetime().getTime() - session.getStartDatetime().getTime();
			Date shiftedDate = new Date(); 
			shiftedDate.setTime(session.getStartDatetime().getTime() + offset);
			session.setStartDatetime(shiftedDate);
			session.setDuration(duration);
		}
	}

	/**
	 * If all sessions to be updated have the same duration, return it, or null otherwise 
	 * @return
	 */
	private Long getDurationForSessions() {
		// The first non-null duration is kept; later nulls are passed over, e.g. [60 min, null, 60
		// min] gives 60 min while [60 min, 90 min] gives null.
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Long duration = null;
		for (Session session : sessions) {
			if (duration == null) duration = session.getDuration();
			else if (session.getDuration() != null && ! session.getDuration().equals(duration)) return null;
		}
		return duration;
	}

	/**
	 * Set the duration of all sessions to be updated, resetting pay adjustments that no longer fit.
	 */
	private void setDurationForSessions(Long duration) {
		List<Session> sessions = sessionsToBeUpdated();

		if (sessions.size() == 0) return;
		
		for (Session session : sessions) {
			// The pay adjustment is reset to 0 when it is null, when the duration is cleared, or
			// when it is not smaller than the new duration.
			if (session.getPayAdjustment() == null || duration == null || session.getPayAdjustment() >= (duration)) session.setPayAdjustment(0);
			// The end is start + duration, so a null duration puts the end at the start.
			session.setEndDatetime(new Date(session.getStartDatetime().getTime() + (duration == null ? 0 : duration)));
		}

	}
	/**
	 * Same agreement rule as getDurationForSessions, but on payable minutes.
	 */
	private Integer getPayableDurationForSessions() {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Integer duration = null;
		for (Session session : sessions) {
			if (duration == null) duration = session.getPayableDurationInMinutes();
			else if (session.getPayableDurationInMinutes() != null && ! session.getPayableDurationInMinutes().equals(duration)) return null;
		}
		return duration;
	}
	
	private void setPayableDurationForSessions(Integer duration) {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return;
		for (Session session : sessions) {
			// Writes the same payable minutes, null included, to every session to be updated.
			session.setPayableDurationInMinutes(duration);
		}
	}
	
	/**
	 * If all sessions to be updated have the same course, return it, or null otherwise 
	 * @return
	 */
	private Course getCourseForSessions() {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Object course = null;
		for (Session session : sessions) {
			if (course == null) course = session.getCourse();
			else if (session.getCourse() != null && ! session.getCourse().equals(course)) return null;
		}
		return (Course)course;
	}
	

	/**
	 * If all sessions to be updated have the same class, return it, or null otherwise 
	 * @return
	 */
	private CourseClass getCourseClassForSessions() {
		List<Session> sessions = sessionsToBeUpdated();
		if (sessions.size() == 0) return null;
		Object cc = null;
		for (Session session : sessions) {
			if (cc == null) cc = session.getCourseClass();
			else if (session.getCourse() != null && ! session.getCourseClass().equals(cc)) return null;
		}
		return (CourseClass)cc;
	}
	

}
