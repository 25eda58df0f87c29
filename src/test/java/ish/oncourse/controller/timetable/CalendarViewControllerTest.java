/*
 * Builds a room with three sessions, opens the room's edit window through ControllerFactory and
 * takes the calendar controller from its timetable. The first test loads the month view and reads
 * the calendar library's static outline override for each activity view, to see which sessions are
 * painted red as clashing. The second puts the calendar view in a visible frame, switches between
 * the month and day views, and sends mouse press, drag and release events to the day area to move
 * a session by an hour. Both tests run their whole bodies on the event thread.
 */
package ish.oncourse.controller.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.timetable.CalendarView;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFrame;

import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.datearea.DefaultDateArea;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timetable of a room, as the room's edit window makes it: its sessions become the calendar's
 * activities, overlapping ones are marked as clashing, the calendar view opens and a session is
 * dragged to a new time. Runs under xvfb-run.
 */
public class CalendarViewControllerTest {

	@BeforeClass
	public static void login() throws Exception {
		// Starts the client once before any test runs.
		ClientTestSupport.start();
	}

	/**
	 * Copies the day before setting each hour, so the caller's calendar stays unchanged. Minutes,
	 * seconds and milliseconds come from the day, which the caller has zeroed, so hours 9 and 11
	 * give a session from 9:00 to 11:00.
	 */
	private static Session session(CayenneContext context, CourseClass courseClass, Room room, Calendar day, int startHour, int endHour) {
		Session session = context.newObject(Session.class);
		session.setCourseClass(courseClass);
		session.setRoom(room);
		Calendar start = (Calendar) day.clone();
		start.set(Calendar.HOUR_OF_DAY, startHour);
		Calendar end = (Calendar) day.clone();
		end.set(Calendar.HOUR_OF_DAY, endHour);
		session.setStartDatetime(start.getTime());
		session.setEndDatetime(end.getTime());
		return session;
	}

	/**
	 * A room with three sessions a week ahead: 9-11 and 10-12 overlap, 13-14 does not.
	 */
	private static Session[] roomWithSessions(CayenneContext context, String name) {
		Site site = context.newObject(Site.class);
		site.setName(name + " site");
		Room room = context.newObject(Room.class);
		room.setName(name);
		room.setSite(site);
		Course course = context.newObject(Course.class);
		course.setName(name + " course");
		// The course code is the room name with its spaces removed; for example, Clash room gives
		// Clashroom.
		course.setCode(name.replace(" ", ""));
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCourse(course);
		courseClass.setCode("1");
		courseClass.setIsCancelled(Boolean.FALSE);
		// Places the sessions one week ahead, on a day with its minutes, seconds and milliseconds
		// zeroed; each session sets its own hour.
		Calendar day = new GregorianCalendar();
		day.add(Calendar.DATE, 7);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Session[] sessions = { session(context, courseClass, room, day, 9, 11), session(context, courseClass, room, day, 10, 12),
				session(context, courseClass, room, day, 13, 14) };
		// Commits before returning, so the room's edit window opens on saved sessions.
		context.commitChanges();
		return sessions;
	}

	private static TimetableViewController openTimetable(CayenneContext context, Room room) {
		// Opens the room's edit controller in the same context with no parent. The timetable is
		// taken from its children, and the test fails if there is none.
		EditController<?> edit = ControllerFactory.createEditController(room, null, false, context);
		for (ViewController child : edit.getChildControllers()) {
			if (child instanceof TimetableViewController) {
				return (TimetableViewController) child;
			}
		}
		throw new AssertionError("the room's edit window has no timetable");
	}

	/**
	 * Maps each activity view's model to the view. The test looks sessions up directly as keys and
	 * asserts that each one is found.
	 */
	private static Map<Activity, ActivityView> views(DefaultDateArea area) {
		Map<Activity, ActivityView> views = new HashMap<Activity, ActivityView>();
		for (ActivityView view : area.getActivityViews()) {
			views.put(view.getModel(), view);
		}
		return views;
	}

	@Test
	public void overlappingSessionsInOneRoomClash() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CayenneContext context = ClientTestSupport.newContext();
				Session[] sessions = roomWithSessions(context, "Clash room");
				CalendarViewController calendar = openTimetable(context, sessions[0].getRoom()).getCalendarViewController();
				// Chooses the month view and shows the first session's date before loading data,
				// so all three sessions fall in the month date area.
				calendar.setCurrentViewType(CalendarViewController.VIEW_MONTH);
				calendar.displayDateOnCalendar(sessions[0].getStartDatetime());
				calendar.displayDataOnCalendar();

				Map<Activity, ActivityView> views = views(((CalendarView) calendar.getEditView()).getMonthDateArea());
				for (Session session : sessions) {
					assertNotNull("the room's session is in the calendar", views.get(session));
				}
				// Reads the static override for the paint of the month shape prefix plus
				// defaultOutline. The asserts expect red for the two overlapping sessions and null
				// for the 13 to 14 one.
				OverrideFilter outline = ActivityInteractor.getStaticOverride(CalendarViewController.SHAPE_PREFIX_MONTH + "defaultOutline", AShape.A_PAINT);
				assertEquals(Color.RED, outline.getOverride(views.get(sessions[0]), null));
				assertEquals(Color.RED, outline.getOverride(views.get(sessions[1]), null));
				assertNull(outline.getOverride(views.get(sessions[2]), null));
				// The clash also shows up in the first session's validation text.
				assertTrue(sessions[0].getValidationString(), sessions[0].getValidationString().contains("is already booked"));
				return null;
			}
		});
	}

	@Test
	public void calendarViewOpensAndMovesTheSelectedSession() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				CayenneContext context = ClientTestSupport.newContext();
				Session[] sessions = roomWithSessions(context, "Move room");
				TimetableViewController timetable = openTimetable(context, sessions[2].getRoom());
				CalendarViewController calendar = timetable.getCalendarViewController();
				CalendarView view = (CalendarView) calendar.getEditView();

				// Puts the view in a visible 900 by 700 frame so it is showing and laid out, which
				// the showing check and the date grid bounds below rely on.
				JFrame frame = new JFrame("calendar");
				frame.getContentPane().add(view);
				frame.setSize(900, 700);
				frame.setVisible(true);
				try {
					frame.validate();
					assertTrue(view.isShowing());
					calendar.monthBActionPerformed(null);
					assertEquals(3, view.getNumberOfActivitiesInCurrentView());
					assertNotNull(view.getCalendarImage());
					frame.getContentPane().add(view);
					frame.validate();

					// the session being edited can be dragged an hour later in the day view
					timetable.selectSessionForEditing(sessions[2]);
					calendar.dayBActionPerformed(null);
					calendar.displayDateOnCalendar(sessions[2].getStartDatetime());
					frame.validate();
					DefaultDateArea area = view.getDayDateArea();
					// Takes the first rectangle the day grid gives for the session's date range,
					// which is the box drawn for 13:00 to 14:00.
					Rectangle box = area.getDateGrid().getBoundsForDateRange(sessions[2].getBaseDateRange(), 0)[0];
					// Presses 2 pixels below the box's top and drags down by the box's height, one
					// hour. The session should then start at start + 3600000 ms and end at start +
					// 7200000 ms.
					Point from = new Point(box.x + box.width / 2, box.y + 2);
					Point to = new Point(from.x, from.y + box.height);
					long start = sessions[2].getStartDatetime().getTime();
					// Dispatches the events straight to the area, in press, drag, release order;
					// the release carries no button mask.
					area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, from.x, from.y, 1, false, MouseEvent.BUTTON1));
					area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, to.x, to.y, 1, false, MouseEvent.BUTTON1));
					area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
					assertEquals(start + 3600 * 1000L, sessions[2].getStartDatetime().getTime());
					assertEquals(start + 2 * 3600 * 1000L, sessions[2].getEndDatetime().getTime());
				} finally {
					frame.dispose();
				}
				return null;
			}
		});
	}
}
