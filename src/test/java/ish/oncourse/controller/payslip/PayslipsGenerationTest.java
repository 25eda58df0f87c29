/*
 * Builds classes with sessions in the past, tutors and pay rates in a new Cayenne context on the
 * event thread, then drives the payslip generation dialog and reads the generated lines back from
 * another new context. pastClass gives each class one session three days ago. tutorPaidPerSession
 * rosters a tutor on the class's sessions and adds a wage through ClientTestSupport.tutorWage.
 * generatePayFor sets the include-unmarked option, presses Generate and expects exactly one
 * payslip for a last name. The three tests differ in how the tutor joins the class and whether
 * attendance is marked, and each commits its setup before generating, because generation results
 * are queried from a separate context.
 */
package ish.oncourse.controller.payslip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.attendance.AttendanceTutorCellController;
import ish.oncourse.controller.attendance.AttendanceTutorLineController;
import ish.oncourse.controller.entity.ClassEditController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.PayslipGenerationDialogController;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.payroll.IPayrollGenerating;
import ish.view.components.Button;
import ish.view.components.LabelComponent;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.time.DateUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Generates tutor pay up to today for a tutor who attended a session paid per session, through
 * the generation dialog opened over the contact list. Runs under xvfb-run.
 */
public class PayslipsGenerationTest {

	/**
	 * Runs once before the tests; each of them needs the client session it starts.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void attendedSessionOfAWageCostBecomesAPayslipLine() throws Exception {
		// Setup, controllers and generation all run on the event thread, because the edit and
		// dialog controllers build Swing components.
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				CourseClass courseClass = pastClass(context, "Payroll course", "PAY", 2);
				Session session = courseClass.getSessions().get(0);
				Contact tutor = tutorPaidPerSession(context, courseClass, "Tim", "Paid");
				// Marks the class's first tutor role Attended on the first session before
				// generating with unmarked attendance included.
				session.getTutorAttendanceForRole(courseClass.getTutorRoles().get(0)).setAttendanceType(AttendanceType.ATTENDED);
				context.commitChanges();

				// One attended session at the per-session wage is expected to give a first line
				// worth 80.00.
				List<PayLine> lines = generatePayFor(tutor, "Paid", true);
				assertTrue(lines.size() > 0);
				assertEquals(new Money("80.00"), lines.get(0).getValue());
				return null;
			}
		});
	}

	/**
	 * A tutor put on a class by its Tutor tab, with "Add wage" and a role paid 40.00 per
	 * timetabled hour, is paid for a past hour's session without being marked first.
	 */
	@Test
	public void anUnmarkedTutorIsPaidTheTimetabledHoursAtTheRolesRate() throws Exception {
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			CourseClass courseClass = pastClass(context, "Hourly course", "HOUR", 1);
			Contact tutor = context.newObject(Contact.class);
			tutor.setFirstName("Hal");
			tutor.setLastName("Hourly");
			tutor.setIsTutor(Boolean.TRUE);
			DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
			role.setName("Hourly role");
			role.setExpenseAccount(Account.getDefaultWagesAccount(context));
			// A valid-from date far in the past puts the session three days ago within the rate;
			// 40.00 per timetabled hour times a one-hour session gives a quantity of 1 and a value
			// of 40.00.
			PayRate rate = context.newObject(PayRate.class);
			rate.setDefinedTutorRole(role);
			rate.setRate(new Money("40.00"));
			rate.setType(ClassCostRepetitionType.PER_TIMETABLED_HOUR);
			rate.setValidFrom(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime());
			// The contact and the role are committed first so the editor, which works in its own
			// context, can fetch them by object id with localObject.
			context.commitChanges();

			ClassEditController editor = (ClassEditController) ControllerFactory.createEditController(courseClass, null, false);
			// addTutor opens a tutor role editor, which is then found among the registered
			// controllers.
			editor.addTutor();
			TutorRoleEditController tutorRole = ClientTestSupport.findController(TutorRoleEditController.class);
			// valueChanged gets a Button carrying the property key as its source, acting as the
			// user picking the tutor and then the role.
			tutorRole.valueChanged(component("tutor"), editor.getContext().localObject(tutor.getObjectId(), null));
			tutorRole.valueChanged(component("definedTutorRole"), editor.getContext().localObject(role.getObjectId(), null));
			// The tutor role editor commits before the class editor, and each commit must return
			// true.
			assertTrue(tutorRole.commitChanges(true, null));
			assertTrue(editor.commitChanges(true, null));

			// Generation here runs for the class rather than the contact; the lines are still
			// found through the tutor's last name.
			List<PayLine> lines = generatePayFor(courseClass, "Hourly", true);
			assertEquals(1, lines.size());
			// compareTo ignores scale, so a quantity of 1.00 still matches 1, where
			// BigDecimal.equals would not.
			assertEquals(0, new BigDecimal("1").compareTo(lines.get(0).getQuantity()));
			assertEquals(new Money("40.00"), lines.get(0).getValue());
			return null;
		});
	}

	/**
	 * With "Include unmarked attendance" unticked, of two past sessions only the one the tutor was
	 * marked Attended on in the class's Attendance tab is paid, and the unmarked one is not.
	 */
	@Test
	public void untickedIncludeUnmarkedPaysTheAttendedSessionAndNotTheUnmarkedOne() throws Exception {
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			CourseClass courseClass = pastClass(context, "Marked course", "MARK", 1);
			Session attended = courseClass.getSessions().get(0);
			// The second session repeats the first one day later, so it is still in the past, two
			// days ago.
			Session unmarked = context.newObject(Session.class);
			unmarked.setCourseClass(courseClass);
			unmarked.setStartDatetime(DateUtils.addDays(attended.getStartDatetime(), 1));
			unmarked.setEndDatetime(DateUtils.addDays(attended.getEndDatetime(), 1));
			// The tutor is added after the second session exists, so tutorPaidPerSession walks
			// both sessions of the class.
			Contact tutor = tutorPaidPerSession(context, courseClass, "Mia", "Marked");
			context.commitChanges();

			// The editor shares the setup context, so the committed objects need no localObject.
			ClassEditController editor = (ClassEditController) ControllerFactory.createEditController(courseClass, null, false, context);
			editor.updateAttendance();
			AttendanceController attendance = ClientTestSupport.child(editor, AttendanceController.class);
			// The first cell of the tutor line is the first session's cell, the one that should
			// become Attended.
			ViewController cell = ClientTestSupport.child(attendance, AttendanceTutorLineController.class).getChildControllers().get(0);
			LabelComponent icon = new LabelComponent();
			icon.setClickActionKey(AttendanceTutorCellController.CHANGE_ACTION);
			// A click event whose source carries the change action key acts as clicking that
			// cell's attendance icon.
			cell.propertyChange(new PropertyChangeEvent(icon, "click", null, "newValue"));
			assertTrue(editor.commitChanges(true, null));

			// With unmarked attendance excluded, the test expects exactly one line and checks that
			// it falls on the attended session's day.
			List<PayLine> lines = generatePayFor(tutor, "Marked", false);
			assertEquals(1, lines.size());
			// Compares only the day, since the line's date need not carry the session's time of
			// day.
			assertTrue("the line is for the attended session", DateUtils.isSameDay(attended.getStartDatetime(), lines.get(0).getDateFor()));
			return null;
		});
	}

	/**
	 * A tutor on every session of the class, with a wage of 80.00 a session.
	 */
	private static Contact tutorPaidPerSession(CayenneContext context, CourseClass courseClass, String firstName, String lastName) throws Exception {
		Contact tutor = context.newObject(Contact.class);
		tutor.setFirstName(firstName);
		tutor.setLastName(lastName);
		tutor.setIsTutor(Boolean.TRUE);
		// A single CourseClassTutor links the tutor's Tutor record to the class and is added to
		// the tutor roles of every session the class has at the moment of the call.
		CourseClassTutor role = context.newObject(CourseClassTutor.class);
		role.setCourseClass(courseClass);
		role.setTutor(tutor.getTutor());
		for (Session session : courseClass.getSessions()) {
			session.addToTutorRoles(role);
		}

		ClientTestSupport.tutorWage(context, courseClass, tutor);
		return tutor;
	}

	/**
	 * A class 1 of a new course, with one session of the hours three days ago.
	 */
	private static CourseClass pastClass(CayenneContext context, String courseName, String courseCode, int hours) {
		CourseClass courseClass = ClientTestSupport.newClass(context, courseName, courseCode);
		courseClass.setMaximumPlaces(10);
		Calendar day = new GregorianCalendar();
		// Three days back keeps the session in the past, so generation "up to today" includes it.
		day.add(Calendar.DATE, -3);
		Session session = context.newObject(Session.class);
		session.setCourseClass(courseClass);
		session.setStartDatetime(day.getTime());
		courseClass.setStartDateTime(day.getTime());
		// Session and class share one start and one end, so the class spans exactly the session;
		// with hours of 2 the session lasts two hours.
		day.add(Calendar.HOUR, hours);
		session.setEndDatetime(day.getTime());
		courseClass.setEndDateTime(day.getTime());
		return courseClass;
	}

	/**
	 * Builds a Button holding only a property key; it is passed as an event source so the
	 * receiving controller can tell which field or action the event is for.
	 */
	private static Button component(String key) {
		Button component = new Button();
		component.setPropertyKey(key);
		return component;
	}

	/**
	 * Sets "Include unmarked attendance" and presses Generate in the generation dialog for the
	 * record, and returns the lines of the one payslip of the contact with the last name.
	 */
	@SuppressWarnings("unchecked")
	private static List<PayLine> generatePayFor(IPayrollGenerating record, String lastName, boolean includeUnmarked) {
		// The dialog is created over a contact list controller, and the finally block disposes
		// that owner whether generation succeeds or throws.
		ContactListController owner = new ContactListController();
		try {
			PayslipGenerationDialogController dialog = new PayslipGenerationDialogController(owner);
			dialog.setSelectedRecords(Arrays.asList(record));
			dialog.valueChanged(component(PayslipGenerationDialogController.INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY), includeUnmarked);
			// An action event from a component keyed CONTROL_PANEL_SAVE_PROPERTY with the command
			// "generate" acts as pressing Generate.
			dialog.actionPerformed(new ActionEvent(component("CONTROL_PANEL_SAVE_PROPERTY"), ActionEvent.ACTION_PERFORMED, "generate"));
		} finally {
			owner.dispose();
		}
		// A new context reads the committed payslips; the test expects exactly one for the last
		// name, so each test uses its own surname.
		List<Payslip> payslips = ClientTestSupport.newContext().performQuery(
				new SelectQuery(Payslip.class, ExpressionFactory.matchExp("contact.lastName", lastName)));
		assertEquals(1, payslips.size());
		return payslips.get(0).getPaylines();
	}
}
