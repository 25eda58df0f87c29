/*
 * Builds a class with two past sessions and one successful enrolment, commits it, and opens the
 * class's edit controller. It then sends a click to the first attendance cell on the student's
 * line and saves through the window. A separate context then counts the student's attendance
 * records marked attended, which must be exactly one. The whole scenario runs on the event
 * dispatch thread through ClientTestSupport.onEdt.
 */
package ish.oncourse.controller.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.view.components.LabelComponent;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Marks a student's attendance in the Attendance tab of the class window and saves the class.
 * Runs under xvfb-run.
 */
public class AttendanceControllerTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void aClickOnACellMarksTheStudentAttendedAndSavingTheClassKeepsIt() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Course course = context.newObject(Course.class);
				course.setName("Attendance course");
				course.setCode("ATT");
				CourseClass courseClass = context.newObject(CourseClass.class);
				courseClass.setCourse(course);
				courseClass.setCode("1");
				courseClass.setIsCancelled(Boolean.FALSE);
				courseClass.setIsActive(Boolean.TRUE);
				courseClass.setMaximumPlaces(10);
				Calendar day = new GregorianCalendar();
				// The sessions start from two days ago; each pass adds i days to the previous
				// session's end before using it as the next start.
				day.add(Calendar.DATE, -2);
				for (int i = 0; i < 2; i++) {
					Session session = context.newObject(Session.class);
					session.setCourseClass(courseClass);
					// Trace: i=0 adds nothing, giving now-2d to now-2d+1h; i=1 adds a day to that
					// end, giving now-1d+1h to now-1d+2h. Both sessions lie in the past.
					day.add(Calendar.DATE, i);
					session.setStartDatetime(day.getTime());
					day.add(Calendar.HOUR, 1);
					session.setEndDatetime(day.getTime());
				}
				Contact contact = context.newObject(Contact.class);
				contact.setFirstName("Ada");
				contact.setLastName("Present");
				contact.setIsStudent(Boolean.TRUE);
				Enrolment enrolment = context.newObject(Enrolment.class);
				enrolment.setStudent(contact.getStudent());
				enrolment.setCourseClass(courseClass);
				enrolment.setStatus(EnrolmentStatus.SUCCESS);
				context.commitChanges();

				EditController<?> edit = ControllerFactory.createEditController(courseClass, null, false, context);
				try {
					((ClassEditController) edit).updateAttendance();
					AttendanceController attendance = ClientTestSupport.child(edit, AttendanceController.class);
					assertNotNull("the class window has an attendance tab", attendance);
					AttendanceLineController line = ClientTestSupport.child(attendance, AttendanceLineController.class);
					assertNotNull("the student has a line", line);
					// One cell per session, so the two sessions built above must give exactly two
					// cells.
					assertEquals(2, line.getChildControllers().size());
					AttendanceCellController cell = (AttendanceCellController) line.getChildControllers().get(0);

					// The event's source is a fresh label whose click action key is CHANGE_ACTION;
					// the event goes straight to the cell's propertyChange, with no mouse event
					// through Swing.
					LabelComponent icon = new LabelComponent();
					icon.setClickActionKey(AttendanceCellController.CHANGE_ACTION);
					cell.propertyChange(new PropertyChangeEvent(icon, "click", null, "newValue"));
					// The change already shows on the cell's record before anything is saved.
					assertEquals(AttendanceType.ATTENDED, cell.getRecord().getAttendanceType());

					edit.commitChanges(false, null);
				} finally {
					// Disposed in finally so that a failed assertion does not leave the class
					// window open for the tests that follow.
					edit.dispose();
				}

				// A new context reads what the server stored, not the objects edited through the
				// window.
				CayenneContext check = ClientTestSupport.newContext();
				List<Attendance> attendances = check.performQuery(new SelectQuery(Attendance.class, ExpressionFactory.matchExp(
						"student.contact.lastName", "Present")));
				// Counted across all of the student's attendance rows, because only the clicked
				// cell's session is expected to be marked attended.
				int attended = 0;
				for (Attendance a : attendances) {
					if (AttendanceType.ATTENDED.equals(a.getAttendanceType())) {
						attended++;
					}
				}
				assertEquals(1, attended);
				return null;
			}
		});
	}
}
