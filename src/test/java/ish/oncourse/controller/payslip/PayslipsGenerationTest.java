package ish.oncourse.controller.payslip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.PayslipGenerationDialogController;
import ish.view.components.Button;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Generates tutor pay up to today for a tutor who attended a session paid per session, through
 * the generation dialog opened over the contact list. Runs under xvfb-run.
 */
public class PayslipsGenerationTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void attendedSessionOfAWageCostBecomesAPayslipLine() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Course course = context.newObject(Course.class);
				course.setName("Payroll course");
				course.setCode("PAY");
				CourseClass courseClass = context.newObject(CourseClass.class);
				courseClass.setCourse(course);
				courseClass.setCode("1");
				courseClass.setIsCancelled(Boolean.FALSE);
				Calendar day = new GregorianCalendar();
				day.add(Calendar.DATE, -3);
				Session session = context.newObject(Session.class);
				session.setCourseClass(courseClass);
				session.setStartDatetime(day.getTime());
				courseClass.setStartDateTime(day.getTime());
				day.add(Calendar.HOUR, 2);
				session.setEndDatetime(day.getTime());
				courseClass.setEndDateTime(day.getTime());

				Contact tutor = context.newObject(Contact.class);
				tutor.setFirstName("Tim");
				tutor.setLastName("Paid");
				tutor.setIsTutor(Boolean.TRUE);
				CourseClassTutor role = context.newObject(CourseClassTutor.class);
				role.setCourseClass(courseClass);
				role.setTutor(tutor.getTutor());
				session.addToTutorRoles(role);
				session.getTutorAttendanceForRole(role).setAttendanceType(AttendanceType.ATTENDED);

				ClassCost wage = context.newObject(ClassCost.class);
				wage.setCourseClass(courseClass);
				wage.setContact(tutor);
				wage.setDescription("Tutor wage");
				wage.setFlowType(ClassCostFlowType.WAGES);
				wage.setRepetitionType(ClassCostRepetitionType.PER_SESSION);
				wage.setPerUnitAmountExTax(new Money("80.00"));
				wage.setIsSunk(Boolean.FALSE);
				wage.setTax(null);
				wage.setAccount(Account.getDefaultWagesAccount(context));
				context.commitChanges();

				ContactListController owner = new ContactListController();
				try {
					PayslipGenerationDialogController dialog = new PayslipGenerationDialogController(owner);
					dialog.setSelectedRecords(Arrays.asList(tutor));
					Button generate = new Button();
					generate.setPropertyKey("CONTROL_PANEL_SAVE_PROPERTY");
					dialog.actionPerformed(new ActionEvent(generate, ActionEvent.ACTION_PERFORMED, "generate"));
				} finally {
					owner.dispose();
				}

				CayenneContext check = ClientTestSupport.newContext();
				List<Payslip> payslips = check.performQuery(new SelectQuery(Payslip.class, ExpressionFactory.matchExp("contact.lastName", "Paid")));
				assertEquals(1, payslips.size());
				List<PayLine> lines = payslips.get(0).getPaylines();
				assertTrue(lines.size() > 0);
				assertEquals(new Money("80.00"), lines.get(0).getValue());
				return null;
			}
		});
	}
}
