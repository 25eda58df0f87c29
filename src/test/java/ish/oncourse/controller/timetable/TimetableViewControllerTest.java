/*
 * Each test opens the course class edit window through ControllerFactory, finds its timetable
 * child controller and sets the new-session keys on it as the form would. It then sets up the
 * proposed sessions, fires the create action, and checks the class and, where saved, a fresh read
 * from the database. Every test builds its own committed class through savedClass with its own
 * course code, so a query by code sees only that test's sessions. The last test opens the Schedule
 * list through the actions hub and waits for its controller off the event thread.
 */
package ish.oncourse.controller.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.SessionListController;
import ish.validation.ValidationWarning;
import ish.view.components.TextFieldWithLabel;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timetable of the class window makes a weekly series of sessions that is saved with the
 * class, and the Schedule list opens with its timetable. Runs under xvfb-run.
 */
public class TimetableViewControllerTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * @return a saved class coded 1 of a new course, in a new context
	 */
	private static CourseClass savedClass(String courseName, String courseCode) {
		// Uses a new context per call, and the edit window below is opened in that same context.
		CayenneContext context = ClientTestSupport.newContext();
		CourseClass courseClass = ClientTestSupport.newClass(context, courseName, courseCode);
		context.commitChanges();
		return courseClass;
	}

	/**
	 * Returns the first child controller that is a timetable; a window without one fails the test,
	 * naming the window's class.
	 */
	private static TimetableViewController timetable(ViewController window) {
		for (ViewController child : window.getChildControllers()) {
			if (child instanceof TimetableViewController) {
				return (TimetableViewController) child;
			}
		}
		throw new AssertionError(window.getClass().getSimpleName() + " has no timetable");
	}

	@Test
	public void aWeeklySeriesIsCreatedInTheClassWindowAndSaved() throws Exception {
		// The first session starts at 9:00 three days from now, with the smaller fields zeroed so
		// it compares exactly with the saved start times.
		final Calendar first = new GregorianCalendar();
		first.add(Calendar.DATE, 3);
		first.set(Calendar.HOUR_OF_DAY, 9);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CourseClass courseClass = savedClass("Series course", "SERIES");
				EditController<?> edit = ControllerFactory.createEditController(courseClass, null, false, courseClass.getContext());
				try {
					TimetableViewController timetable = timetable(edit);
					// The class has no sessions yet, so the timetable starts in new mode.
					assertTrue("a class without sessions opens on the new sessions tab", timetable.isNewMode());
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_START_DATE_TIME, first.getTime());
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_COUNT, 3);
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_REPEAT_TYPE, CourseClass.WEEK_CHOICE);
					// Sets up the proposed sessions from the keys above before the create action
					// is fired; every creating test here keeps this order.
					timetable.setupProposedSessions(true);
					timetable.actionPerformed(new ActionEvent(this, 0, TimetableViewController.CREATE_SESSIONS_ACTION_KEY));
					assertEquals(3, courseClass.getSessions().size());
					assertTrue("the window goes on to all sessions", timetable.isAllMode());
					assertTrue("a class with sessions can be saved", edit.commitChanges(false, null));
				} finally {
					edit.dispose();
				}

				SelectQuery query = new SelectQuery(Session.class, ExpressionFactory.matchExp("courseClass.course.code", "SERIES"));
				// Sorting by start lets the loop step the expected time a week per session: for a
				// first start on day d at 9:00, the starts are d, d+7 and d+14, each at 9:00.
				query.addOrdering(new Ordering("startDatetime", SortOrder.ASCENDING));
				List<Session> saved = ClientTestSupport.newContext().performQuery(query);
				assertEquals(3, saved.size());
				Calendar expected = (Calendar) first.clone();
				for (Session session : saved) {
					assertEquals(expected.getTime(), session.getStartDatetime());
					expected.add(Calendar.WEEK_OF_YEAR, 1);
				}
				return null;
			}
		});
	}

	/**
	 * JUnit fails the test after 60 seconds instead of waiting for it without limit.
	 */
	@Test(timeout = 60000)
	public void aWeeklySeriesFromASaturdayKeepsItsSaturdaysWhenSkipWeekendsWasTickedForDays() throws Exception {
		final Calendar first = new GregorianCalendar();
		// Moves to a Saturday one to two weeks ahead. On a Wednesday (4) it adds 7 + 7 - 4 = 10
		// days; on a Saturday (7) it adds 7.
		first.add(Calendar.DATE, 7 + Calendar.SATURDAY - first.get(Calendar.DAY_OF_WEEK));
		first.set(Calendar.HOUR_OF_DAY, 9);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CourseClass courseClass = savedClass("Saturday course", "SATURDAY");
				EditController<?> edit = ControllerFactory.createEditController(courseClass, null, false, courseClass.getContext());
				try {
					TimetableViewController timetable = timetable(edit);
					// Ticks skip weekends while the repeat is daily, then switches the repeat to
					// weekly. The asserts below check that a Saturday start still gives three
					// Saturdays.
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_REPEAT_TYPE, CourseClass.DAY_CHOICE);
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_SKIP_WEEKENDS, true);
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_REPEAT_TYPE, CourseClass.WEEK_CHOICE);
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_START_DATE_TIME, first.getTime());
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_COUNT, 3);
					// With three weekly sessions the class end is the first start plus two weeks,
					// and it is set as soon as the keys are in, before any session exists.
					Calendar last = (Calendar) first.clone();
					last.add(Calendar.WEEK_OF_YEAR, 2);
					assertEquals(last.getTime(), courseClass.getEndDateTime());
					timetable.setupProposedSessions(true);
					timetable.actionPerformed(new ActionEvent(this, 0, TimetableViewController.CREATE_SESSIONS_ACTION_KEY));
					assertEquals(3, courseClass.getSessions().size());
					Calendar expected = (Calendar) first.clone();
					for (Session session : courseClass.getSessions()) {
						assertEquals(expected.getTime(), session.getStartDatetime());
						expected.add(Calendar.WEEK_OF_YEAR, 1);
					}
				} finally {
					edit.dispose();
				}
				return null;
			}
		});
	}

	@Test
	public void anEmptySessionCountOrDurationIsRefusedAndANewOneIsUsed() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CourseClass courseClass = savedClass("Retyped course", "RETYPED");
				EditController<?> edit = ControllerFactory.createEditController(courseClass, null, false, courseClass.getContext());
				try {
					TimetableViewController timetable = timetable(edit);
					AbstractButton create = ClientTestSupport.button(timetable.getEditView(), "Create Sessions");
					// a field is empty for a moment while a new value is typed over the old one
					for (String key : new String[] { TimetableViewController.NEW_SESSIONS_COUNT, TimetableViewController.NEW_SESSIONS_DURATION }) {
						// Keeps the field's current value and puts it back after the empty check,
						// so the second field is tested with the first one restored.
						Object typed = timetable.getValueForKey(key);
						timetable.setValueForKey(key, null);
						assertFalse(key + " empty", create.isEnabled());
						boolean warned = false;
						// Looks for a warning on this key among all warnings; any other warnings
						// are ignored.
						for (ValidationWarning warning : timetable.processValidation().getWarnings()) {
							warned |= key.equals(warning.getProperty());
						}
						assertTrue(key + " empty is warned about", warned);
						timetable.setValueForKey(key, typed);
					}
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_COUNT, 4);
					// The duration is in milliseconds: 90 * 60 * 1000 = 5400000, which the class
					// holds as 90 minutes per session.
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_DURATION, 90L * 60 * 1000);
					assertTrue(create.isEnabled());
					assertEquals(Integer.valueOf(4), courseClass.getSessionsCount());
					assertEquals(Integer.valueOf(90), courseClass.getMinutesPerSession());
				} finally {
					edit.dispose();
				}
				return null;
			}
		});
	}

	@Test
	public void aDurationTypedOverItsSelectedTextMovesThePayableTimeWithIt() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CourseClass courseClass = savedClass("Overtyped course", "OVERTYPED");
				EditController<?> edit = ControllerFactory.createEditController(courseClass, null, false, courseClass.getContext());
				try {
					TimetableViewController timetable = timetable(edit);
					timetable.setValueForKey(TimetableViewController.NEW_SESSIONS_COUNT, 1);
					JTextField duration = ((TextFieldWithLabel) ClientTestSupport.component(timetable.getEditView(),
							TimetableViewController.NEW_SESSIONS_DURATION)).getEntryTextField();
					// The duration field starts at 1:00 before it is typed over.
					assertEquals("1:00", duration.getText());
					// each key typed replaces the selection, as the keyboard does after ctrl+A
					duration.selectAll();
					for (char key : "1:30".toCharArray()) {
						duration.replaceSelection(String.valueOf(key));
					}
					assertEquals(Integer.valueOf(90), timetable.getValueForKey(TimetableViewController.NEW_SESSIONS_PAYABLE_TIME));
					timetable.setupProposedSessions(true);
					timetable.actionPerformed(new ActionEvent(this, 0, TimetableViewController.CREATE_SESSIONS_ACTION_KEY));
					// The created session takes its payable minutes from the retyped duration.
					assertEquals(Integer.valueOf(90), courseClass.getSessions().get(0).getPayableDurationInMinutes());
				} finally {
					edit.dispose();
				}
				return null;
			}
		});
	}

	@Test
	public void theScheduleListOpensWithItsTimetable() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Opens the Schedule list the way its action does, with a null event.
				ActionsHub.OPEN_SESSIONS_ACTION.actionPerformed(null);
				return null;
			}
		});
		// Waits up to 30 seconds on the test thread, so the event thread stays free to open the
		// list.
		final SessionListController list = ClientTestSupport.waitForController(SessionListController.class, 30000);
		assertNotNull("the Schedule list opens", list);
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Reads the list's timetable on the event thread; its calendar view must already
				// exist.
				assertNotNull(timetable(list).getCalendarViewController().getEditView());
				return null;
			}
		});
	}
}
