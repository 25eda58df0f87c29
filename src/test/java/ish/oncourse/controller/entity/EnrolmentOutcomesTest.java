/*
 * Builds two classes, one on a course holding a seeded qualification and two seeded modules and
 * one on a course with neither, enrols one new student in both through a single quick enrolment,
 * and checks the outcomes the server stores for each enrolment. It then opens the VET enrolment's
 * window, loads one outcome from its Outcomes tab, sets a status, saves the sheet and commits the
 * enrolment, and checks that only that outcome's status changed. Each check reads through a fresh
 * context, so it sees committed data rather than the objects the test built.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.qe.QEContactController;

import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The outcomes a quick enrolment gives: one per module of the class's course, or one without a
 * module for a course without modules; edited from the enrolment's Outcomes tab. Runs under
 * xvfb-run.
 */
public class EnrolmentOutcomesTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Makes, without committing, a course with the given code, qualification and modules, plus an
	 * active, uncancelled class of ten places at 100.00 ex tax with delivery mode 1, starting
	 * seven days from now and ending thirty days after that start.
	 */
	private static CourseClass courseClass(CayenneContext context, String code, Qualification qualification, Module... modules) throws Exception {
		Course course = context.newObject(Course.class);
		course.setName("Outcomes " + code);
		course.setCode(code);
		course.setQualification(qualification);
		for (Module module : modules) {
			course.addToModules(module);
		}
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCourse(course);
		courseClass.setCode("1");
		courseClass.setIsCancelled(Boolean.FALSE);
		courseClass.setIsActive(Boolean.TRUE);
		courseClass.setMaximumPlaces(10);
		courseClass.setFeeExGst(new Money("100.00"));
		courseClass.setTax(Tax.getDefaultTax(context));
		courseClass.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
		courseClass.setDeliveryMode(1);
		Calendar start = new GregorianCalendar();
		start.add(Calendar.DATE, 7);
		courseClass.setStartDateTime(start.getTime());
		start.add(Calendar.DATE, 30);
		courseClass.setEndDateTime(start.getTime());
		return courseClass;
	}

	@SuppressWarnings("unchecked")
	private static <T> T seeded(CayenneContext context, Class<T> type, String nationalCode) {
		List<T> found = context.performQuery(new SelectQuery(type, ExpressionFactory.matchExp("nationalCode", nationalCode)));
		assertEquals("the server seeds " + nationalCode, 1, found.size());
		return found.get(0);
	}

	@Test
	public void quickEnrolmentGivesAnOutcomePerModuleThatTheEnrolmentEdits() throws Exception {
		// The suffix, for example OUT4217, gives course codes such as OUT4217V and OUT4217N that
		// the lookups below match exactly and that earlier runs are unlikely to share.
		final String code = "OUT" + System.nanoTime() % 100000;
		CayenneContext context = ClientTestSupport.newContext();
		final CourseClass vet = courseClass(context, code + "V", seeded(context, Qualification.class, "BSB30107"),
				seeded(context, Module.class, "BSBCMM301A"), seeded(context, Module.class, "BSBCUS301A"));
		final CourseClass nonVet = courseClass(context, code + "N", null);
		final Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Olive");
		contact.setLastName("Outcome" + code);
		contact.setIsStudent(Boolean.TRUE);
		context.commitChanges();

		ClientTestSupport.onEdt(() -> {
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				QEContactController contactLine = qe.addContact(contact);
				for (CourseClass courseClass : new CourseClass[] { nonVet, vet }) {
					// a class chosen first and changed gives only the outcomes of the last class
					QEEnrolmentController enrolment = contactLine.addEnrolment();
					enrolment.setValueForKey(QEEnrolmentController.COURSE, nonVet.getCourse());
					enrolment.setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
				}
				// When the commit fails, the validation text becomes the assertion message.
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
			} finally {
				// Disposed in finally, so a failing assertion still closes the quick enrolment
				// window.
				qe.dispose();
			}
			return null;
		});

		CayenneContext check = ClientTestSupport.newContext();
		Enrolment vetEnrolment = enrolment(check, code + "V");
		assertEquals(2, vetEnrolment.getOutcomes().size());
		Set<String> modules = new HashSet<String>();
		for (Outcome outcome : vetEnrolment.getOutcomes()) {
			modules.add(outcome.getModule().getNationalCode());
			// Each new outcome starts with no status, copies the class's start, end and delivery
			// mode, and carries the module's nominal hours as its reportable hours; compareTo is
			// used so that only the amounts of the two hour values must agree.
			assertEquals(OutcomeStatus.STATUS_NOT_SET, outcome.getStatus());
			assertEquals(vet.getStartDateTime(), outcome.getStartDate());
			assertEquals(vet.getEndDateTime(), outcome.getEndDate());
			assertEquals(Integer.valueOf(1), outcome.getDeliveryMode());
			assertEquals(0, outcome.getModule().getNominalHours().compareTo(outcome.getReportableHours()));
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("BSBCMM301A", "BSBCUS301A")), modules);
		Enrolment nonVetEnrolment = enrolment(check, code + "N");
		assertEquals(1, nonVetEnrolment.getOutcomes().size());
		// The course without modules gives a single outcome with no module.
		assertNull(nonVetEnrolment.getOutcomes().get(0).getModule());

		// the enrolment window's Outcomes tab opens an outcome, which is given a result and saved
		final Outcome outcome = vetEnrolment.getOutcomes().get(0);
		final EnrolmentEditController editor = ClientTestSupport.onEdt(() -> (EnrolmentEditController) ControllerFactory.createEditController(
				vetEnrolment, null, false));
		ClassJobsTest.selectTab(editor, "Outcomes");
		ClientTestSupport.onEdt(() -> {
			// Sends the Outcomes subrecord list's LOAD_RECORD_ACTION event by hand, carrying the
			// enrolment's outcome for the same module; the module is passed through
			// editor.localObject so it belongs to the context the edit window works in.
			editor.propertyChange(new PropertyChangeEvent(ClassJobsTest.subrecordList(editor.getEditView(), "outcomes"), "LOAD_RECORD_ACTION",
					null, editor.getRecord().getOutcomeForModule(editor.localObject(outcome.getModule()))));
			return null;
		});
		OutcomeEditController outcomeEditor = ClassJobsTest.waitFor(OutcomeEditController.class, null);
		ClassJobsTest.setByView(outcomeEditor, OutcomeEditController.STATUS_CHOICE_PROXY_PROP, OutcomeStatus.STATUS_ASSESSABLE_PASS);
		// The outcome sheet is saved into the enrolment window before that window commits, and
		// only the commit reaches the server that is read below.
		ClassJobsTest.saveSheet(outcomeEditor);
		ClassJobsTest.commit(editor);

		Enrolment saved = enrolment(ClientTestSupport.newContext(), code + "V");
		for (Outcome o : saved.getOutcomes()) {
			// The edited module's outcome must now hold ASSESSABLE_PASS and every other outcome
			// must still be STATUS_NOT_SET; the module's code is the failure message.
			assertEquals(o.getModule().getNationalCode(), outcome.getModule().getNationalCode().equals(o.getModule().getNationalCode())
					? OutcomeStatus.STATUS_ASSESSABLE_PASS : OutcomeStatus.STATUS_NOT_SET, o.getStatus());
		}
	}

	/**
	 * Finds the single enrolment whose class belongs to the course with that code, and fails
	 * unless exactly one exists, which the per-run code suffix makes possible.
	 */
	private static Enrolment enrolment(CayenneContext context, String courseCode) {
		List<?> enrolments = context.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.matchExp("courseClass.course.code",
				courseCode)));
		assertEquals(1, enrolments.size());
		return (Enrolment) enrolments.get(0);
	}
}
