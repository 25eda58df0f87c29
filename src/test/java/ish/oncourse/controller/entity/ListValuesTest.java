/*
 * Checks values that list windows, the quick enrolment class table, edit windows and list reports
 * compute under their own keys. A shared class fixture, made once by enrolledClass and cached in
 * static fields, holds a traineeship class with a tutor added on its Tutor tab and one student
 * enrolled by quick enrolment; two tests read it. The cell helper reads a table value by column
 * header, and the text and named helpers find fields and components in a window. Other tests seed
 * their own records: a class with a session tutor, a credit note paid out in part, and a course
 * holding a seeded unit.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Values the list windows, the quick enrolment class table and the list reports read under keys of
 * their own: a class's tutors, students, places left and status, an invoice's amount owing now and a
 * module's type. Runs under xvfb-run.
 */
public class ListValuesTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * @return the value the table shows in the row under the column with that header
	 */
	static Object cell(PersistentObjectTableModel<?> model, int row, String header) {
		// Walks the visible columns in view order, matches the header, and reads the model through
		// that column's model index, so moved columns still give the right value; the first match
		// wins and a missing header fails the test.
		PersistentObjectTableColumnModel columns = model.getColumnModel();
		for (int i = 0; i < columns.getColumnCount(); i++) {
			if (header.equals(columns.getColumn(i).getHeaderValue())) {
				return model.getValueAt(row, columns.getColumn(i).getModelIndex());
			}
		}
		throw new AssertionError("the table has a " + header + " column");
	}

	static Qualification qualification(CayenneContext context) {
		// Returns the seeded BSB30107 qualification; get(0) throws if it is not seeded.
		return (Qualification) context.performQuery(new SelectQuery(Qualification.class, ExpressionFactory.matchExp("nationalCode", "BSB30107"))).get(0);
	}

	/**
	 * Shared by all tests of the class: set by enrolledClass on its first call and returned
	 * unchanged after that.
	 */
	private static CourseClass courseClass;
	/**
	 * The enrolled student, read back by last name from a fresh context once the fixture is
	 * committed; the first test uses it for a second quick enrolment.
	 */
	private static Contact student;

	/**
	 * A traineeship class of ten places with Tess TutorLVC added on its Tutor tab and Stella Student
	 * enrolled by quick enrolment; made once.
	 */
	static synchronized CourseClass enrolledClass() throws Exception {
		// Only the first call builds the fixture; later calls return the cached class without
		// checking it.
		if (courseClass != null) {
			return courseClass;
		}
		// One commit makes the traineeship course with the qualification and 100 reportable hours,
		// a ten-place class at 100.00 ex tax starting seven days from now and running thirty days,
		// the tutor, a role with a per-session pay rate of 50.00, and the student; the tutor is
		// not yet tied to the class.
		courseClass = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course course = EntityWindowsTest.course(context, "LVC");
			course.setIsTraineeship(Boolean.TRUE);
			course.setQualification(qualification(context));
			course.setReportableHours(new BigDecimal("100"));
			CourseClass cc = context.newObject(CourseClass.class);
			cc.setCourse(course);
			cc.setCode("1");
			cc.setMaximumPlaces(10);
			cc.setFeeExGst(new Money("100.00"));
			cc.setTax(Tax.getDefaultTax(context));
			cc.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
			Calendar start = new GregorianCalendar();
			start.add(Calendar.DATE, 7);
			cc.setStartDateTime(start.getTime());
			start.add(Calendar.DATE, 30);
			cc.setEndDateTime(start.getTime());
			Contact tutor = context.newObject(Contact.class);
			tutor.setFirstName("Tess");
			tutor.setLastName("TutorLVC");
			tutor.setIsTutor(Boolean.TRUE);
			DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
			role.setName("Role LVC");
			role.setExpenseAccount(Account.getDefaultWagesAccount(context));
			PayRate rate = context.newObject(PayRate.class);
			rate.setDefinedTutorRole(role);
			rate.setRate(new Money("50.00"));
			rate.setType(ClassCostRepetitionType.PER_SESSION);
			rate.setValidFrom(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime());
			Contact student = context.newObject(Contact.class);
			student.setFirstName("Stella");
			student.setLastName("Student");
			student.setIsStudent(Boolean.TRUE);
			context.commitChanges();
			return cc;
		});

		// the tutor is added on the class's Tutor tab
		final ClassEditController editor = ClassJobsTest.openClass(courseClass);
		ClassJobsTest.selectTab(editor, "Tutor");
		ClassJobsTest.pressAdd(editor, "tutorRoles");
		TutorRoleEditController roleEditor = ClassJobsTest.waitFor(TutorRoleEditController.class, null);
		ClassJobsTest.setByView(roleEditor, "tutor", ClassJobsTest.tutor(editor.getContext(), "LVC"));
		ClassJobsTest.setByView(roleEditor, "definedTutorRole", ClassJobsTest.role(editor.getContext(), "LVC"));
		ClassJobsTest.saveSheet(roleEditor);
		ClassJobsTest.commit(editor);
		EntityWindowsTest.close(editor);

		// the student is enrolled by quick enrolment
		student = (Contact) ClientTestSupport.newContext()
				.performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Student"))).get(0);
		ClientTestSupport.onEdt(() -> {
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				// The student is the first contact with last name Student; the quick enrolment
				// gets one line for the LVC course and must commit, which takes one of the ten
				// places.
				qe.addContact(student).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
			} finally {
				qe.dispose();
			}
			return null;
		});
		return courseClass;
	}

	@Test
	public void classListsShowTutorStudentAndPlacesLeftAndTheClassReportTheStatusByName() throws Exception {
		final CourseClass courseClass = enrolledClass();
		// the next quick enrolment sees the places left and the tutor
		ClientTestSupport.onEdt(() -> {
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				QEEnrolmentController enrolment = qe.addContact(student).addEnrolment();
				enrolment.setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
				PersistentObjectTableModel<?> classes = ClassJobsTest.subrecordList(enrolment.getEditView(), "course_classes").getTableModel();
				// The course has a single class, so the table shows only row 0.
				assertEquals(1, classes.getRowCount());
				assertEquals("Tess TutorLVC", cell(classes, 0, "Tutor"));
				// the enrolment being made takes one of the nine places left
				assertEquals(8, cell(classes, 0, "Vacancies"));
			} finally {
				qe.dispose();
			}
			return null;
		});

		final ClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		final int row = EntityWindowsTest.waitForRow(list, "Course LVC", (CourseClass cc) -> "LVC".equals(cc.getCourse().getCode()));
		assertTrue("the class is listed", row >= 0);
		assertEquals("Tess TutorLVC", ClientTestSupport.onEdt(() -> cell(list.getTableModel(), row, "Tutor")));
		// The Classes report is printed to PDF text for the selected row, and that text must hold
		// the tutor's name and the status written as Enabled.
		String report = ShippedReportsTest.printToPdf(list, "Classes", PrintController.PRINT_SELECTED_RECORDS);
		assertTrue(report, report.contains("Tess TutorLVC") && report.contains("Enabled"));
		EntityWindowsTest.close(list);

		final TraineeshipClassListController traineeships = EntityWindowsTest.open(ActionsHub.OPEN_TRAINEESHIPS_ACTION,
				TraineeshipClassListController.class);
		// No quick search is set on the traineeship list; the check alone finds the row.
		final int traineeshipRow = EntityWindowsTest.waitForRow(traineeships, null, (CourseClass cc) -> "LVC".equals(cc.getCourse().getCode()));
		assertTrue("the traineeship class is listed", traineeshipRow >= 0);
		assertEquals("Tess TutorLVC", ClientTestSupport.onEdt(() -> cell(traineeships.getTableModel(), traineeshipRow, "Tutor")));
		// The traineeship list's Student column names the one enrolled student.
		assertEquals("Stella Student", ClientTestSupport.onEdt(() -> cell(traineeships.getTableModel(), traineeshipRow, "Student")));
		EntityWindowsTest.close(traineeships);
	}

	@Test
	public void theClassListKeepsShowingTheTutorsAfterAClassWindowLoadedItsTimetable() throws Exception {
		// Seeds a class with no fee or places, one two-hour session two days ahead, and a tutor
		// attached to the class through a CourseClassTutor that the session also lists; a single
		// commit saves all of it.
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			CourseClass cc = context.newObject(CourseClass.class);
			cc.setCourse(EntityWindowsTest.course(context, "LVT"));
			cc.setCode("1");
			Session session = context.newObject(Session.class);
			session.setCourseClass(cc);
			Calendar day = new GregorianCalendar();
			day.add(Calendar.DATE, 2);
			session.setStartDatetime(day.getTime());
			day.add(Calendar.HOUR, 2);
			session.setEndDatetime(day.getTime());
			Contact tutor = context.newObject(Contact.class);
			tutor.setFirstName("Tina");
			tutor.setLastName("TutorLVT");
			tutor.setIsTutor(Boolean.TRUE);
			CourseClassTutor role = context.newObject(CourseClassTutor.class);
			role.setCourseClass(cc);
			role.setTutor(tutor.getTutor());
			role.setDefinedTutorRole(context.newObject(DefinedTutorRole.class));
			role.getDefinedTutorRole().setName("Role LVT");
			session.addToTutorRoles(role);
			context.commitChanges();
			return null;
		});
		final ClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		final int row = EntityWindowsTest.waitForRow(list, "Course LVT", (CourseClass cc) -> "LVT".equals(cc.getCourse().getCode()));
		// The Tutor column is read before and after a class window opens and closes, and must name
		// the tutor both times.
		assertEquals("Tina TutorLVT", ClientTestSupport.onEdt(() -> cell(list.getTableModel(), row, "Tutor")));
		// the class window loads its timetable's calendar, with the sessions that may clash
		EntityWindowsTest.close(ClassJobsTest.openClass(ClientTestSupport.onEdt(() -> list.selectedRecords().get(row))));
		// The same row is read again without refreshing the list.
		assertEquals("Tina TutorLVT", ClientTestSupport.onEdt(() -> cell(list.getTableModel(), row, "Tutor")));
		EntityWindowsTest.close(list);
	}

	static String text(EditController<?> window, String key) throws Exception {
		// Reads the text of the field with that property key; a component of another type there
		// throws ClassCastException, and a missing one gives a NullPointerException.
		return ClientTestSupport.onEdt(() -> ((TextFieldWithLabel) EntityWindowsTest.find(window.getEditView(), key)).getText());
	}

	@Test
	public void contactEnrolmentMembershipDiscountAndTimetableWindowsShowTheValuesTheirFieldsAndListsRead() throws Exception {
		// Called for its side effect: the fixture's tutor, enrolment and outcome must exist.
		enrolledClass();
		// the tutor's classes on the contact's Tutor tab
		final EditController<?> tutor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				ClassJobsTest.tutor(ClientTestSupport.newContext(), "LVC"), null, false));
		ClassJobsTest.selectTab(tutor, "Tutor");
		ClientTestSupport.onEdt(() -> {
			// The tutor's classes list shows the one LVC class by its course name.
			PersistentObjectTableModel<?> classes = ClassJobsTest.subrecordList(tutor.getEditView(), "tutor.courseClasses").getTableModel();
			assertEquals(1, classes.getRowCount());
			assertEquals("Course LVC", cell(classes, 0, "Course"));
			return null;
		});
		EntityWindowsTest.close(tutor);

		// the student's outcomes on the contact's Enrolments tab, and the enrolment's price
		final Enrolment enrolment = (Enrolment) ClientTestSupport.newContext()
				.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.matchExp("student.contact.lastName", "Student"))).get(0);
		final EditController<?> contact = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				enrolment.getStudent().getContact(), null, false));
		ClassJobsTest.selectTab(contact, "Enrolments");
		// The contact's Enrolments tab lists one outcome row for the student's one enrolment.
		assertEquals(1, ClientTestSupport.onEdt(() -> ClassJobsTest.subrecordList(contact.getEditView(), "student.outcomes").getTableModel().getRowCount())
				.intValue());
		EntityWindowsTest.close(contact);
		final EditController<?> enrolmentWindow = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(enrolment,
				null, false));
		// The price is shown with tax: the class fee of 100.00 ex tax becomes 110.00, the same
		// rate the membership figures below use.
		assertEquals("110.00", text(enrolmentWindow, "invoiceLine.price"));
		assertEquals("0.00", text(enrolmentWindow, "invoiceLine.discount_applied"));
		EntityWindowsTest.close(enrolmentWindow);

		// a membership's total fee sets its fee ex tax,
		final ProductListController memberships = EntityWindowsTest.open(ActionsHub.OPEN_PRODUCTS_ACTION, ProductListController.class);
		final EditController<?> membership = EntityWindowsTest.newRecord(memberships);
		ClassJobsTest.setByView(membership, "tax", Tax.getDefaultTax(membership.getContext()));
		ClassJobsTest.setByView(membership, "price_with_tax", new Money("110.00"));
		// Setting the total to 110.00 with the default tax derives 100.00 ex tax; the reverse
		// below turns 200.00 ex tax into a shown total of 220.00, both at a factor of 1.1.
		assertEquals(new Money("100.00"), ClientTestSupport.onEdt(() -> membership.getValueForKey("priceExTax")));
		// and its fee ex tax the total fee shown
		ClassJobsTest.setByView(membership, "priceExTax", new Money("200.00"));
		assertEquals("220.00", text(membership, "price_with_tax"));
		// a relation type the discount of the membership applies to is ticked by a click
		ClientTestSupport.onEdt(() -> {
			// The relation type is committed in its own context before the discount sheet opens,
			// so the sheet's list can show it.
			CayenneContext context = ClientTestSupport.newContext();
			ContactRelationType type = context.newObject(ContactRelationType.class);
			type.setFromContactName("Parent");
			type.setToContactName("Child");
			context.commitChanges();
			return null;
		});
		ClassJobsTest.pressAdd(membership, "discountMemberships");
		final DiscountMembershipEditController discount = ClassJobsTest.waitFor(DiscountMembershipEditController.class, null);
		ClientTestSupport.onEdt(() -> {
			SubrecordList<?> types = ClassJobsTest.subrecordList(discount.getEditView(), DiscountMembershipEditController.CONTACT_RELATIONS);
			// The column with an empty header holds the tick; the test expects the new relation
			// type in row 0, unticked.
			assertEquals(Boolean.FALSE, cell(types.getTableModel(), 0, ""));
			// A SELECT_RECORD_ACTION event for that row, sent by hand to the sheet, must turn its
			// tick on.
			discount.propertyChange(new PropertyChangeEvent(types, "SELECT_RECORD_ACTION", null, types.getTableModel().getRow(0)));
			assertEquals(Boolean.TRUE, cell(types.getTableModel(), 0, ""));
			return null;
		});
		EntityWindowsTest.close(discount);
		EntityWindowsTest.close(membership);
		EntityWindowsTest.close(memberships);

		// the class's tutor is ticked for the new sessions of its timetable
		final ClassEditController classWindow = ClassJobsTest.openClass(enrolledClass());
		ClassJobsTest.selectTab(classWindow, "Timetable");
		ClientTestSupport.onEdt(() -> {
			TimetableViewController timetable = ClassJobsTest.child(classWindow, TimetableViewController.class);
			PersistentObjectTableModel<?> tutors = ClassJobsTest.subrecordList(timetable.getEditView(), "tutors_displayed").getTableModel();
			assertEquals(Boolean.FALSE, cell(tutors, 0, ""));
			// The tick is set through the timetable controller's valueChanged under
			// courseClassTutor_is_selected, and the tutors list's cell must then read true.
			timetable.valueChanged(tutors.getRow(0), "courseClassTutor_is_selected", Boolean.TRUE);
			assertEquals(Boolean.TRUE, cell(tutors, 0, ""));
			return null;
		});
		EntityWindowsTest.close(classWindow);
	}

	/**
	 * Finds the first component, depth first in component order, whose name equals the given one,
	 * checking a child before its descendants; returns null when none matches.
	 */
	static Component named(Container root, String name) {
		for (Component child : root.getComponents()) {
			if (name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container && named((Container) child, name) != null) {
				return named((Container) child, name);
			}
		}
		return null;
	}

	@Test
	public void aPaymentOutShowsWhatTheCreditNoteOwesOnceTheAmountIsPaidOut() throws Exception {
		final Contact payee = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName("Owen");
			contact.setLastName("Owed");
			contact.setIsCompany(Boolean.FALSE);
			contact.setIsStudent(Boolean.TRUE);
			context.commitChanges();
			return contact;
		});
		// a credit note of 33.00 with tax made in the Invoices window
		InvoiceListController invoices = EntityWindowsTest.open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		final EditController<?> invoice = EntityWindowsTest.newRecord(invoices);
		// The payee is made local to the invoice window's context before it is set through the
		// view.
		ClassJobsTest.setByView(invoice, "contact", invoice.getContext().localObject(payee.getObjectId(), null));
		// The add button of the invoice lines list is found by its component name, ADD_BUTTON, and
		// clicked.
		ClientTestSupport.onEdt(() -> {
			((AbstractButton) named(ClassJobsTest.subrecordList(invoice.getEditView(), "invoiceLines"), "ADD_BUTTON")).doClick();
			return null;
		});
		InvoiceLineEditController line = ClassJobsTest.waitFor(InvoiceLineEditController.class, null);
		EntityWindowsTest.set(line, "title", "Overpaid");
		EntityWindowsTest.set(line, "quantity", BigDecimal.ONE);
		// One line of -30.00 ex tax with no discount makes a credit note of -33.00 with the
		// default tax.
		EntityWindowsTest.set(line, "priceEachExTax", new Money("-30.00"));
		EntityWindowsTest.set(line, "discountEachExTax", Money.ZERO);
		// The line sheet is saved into the invoice before the invoice itself is saved.
		EntityWindowsTest.pressSave(line);
		EntityWindowsTest.save(invoice);
		EntityWindowsTest.close(invoices);

		// 10.00 of it is paid out
		PaymentOutListController payments = EntityWindowsTest.open(ActionsHub.OPEN_PAYMENTS_OUT_ACTION, PaymentOutListController.class);
		final EditController<?> payment = EntityWindowsTest.newRecord(payments);
		EntityWindowsTest.set(payment, "type", PaymentType.CHEQUE);
		ClassJobsTest.setByView(payment, "payee", payment.getContext().localObject(payee.getObjectId(), null));
		// Once the amount is entered, the payment's invoices list must show the one credit note.
		ClassJobsTest.setByView(payment, "amount", new Money("10.00"));
		ClientTestSupport.onEdt(() -> {
			PersistentObjectTableModel<?> owing = ClassJobsTest.subrecordList(payment.getEditView(), "invoices").getTableModel();
			assertEquals(1, owing.getRowCount());
			// Owing is what is left after this payment, -33.00 + 10.00 = -23.00, while Outstanding
			// stays at the credit note's full -33.00.
			assertEquals(new Money("-23.00"), cell(owing, 0, "Owing"));
			assertEquals(new Money("-33.00"), cell(owing, 0, "Outstanding"));
			return null;
		});
		EntityWindowsTest.close(payment);
		EntityWindowsTest.close(payments);
	}

	@Test
	public void aUnitOfCompetencyShowsItsTypeInTheModulesListItsWindowAndTheCoursesVetTab() throws Exception {
		final ModuleListController list = EntityWindowsTest.open(ActionsHub.OPEN_MODULES_ACTION, ModuleListController.class);
		// The modules list is not searched; the seeded unit BSBCMM301A is found by the check
		// alone.
		final int row = EntityWindowsTest.waitForRow(list, null, (Module m) -> "BSBCMM301A".equals(m.getNationalCode()));
		assertTrue("the seeded unit is listed", row >= 0);
		assertEquals("Unit", ClientTestSupport.onEdt(() -> cell(list.getTableModel(), row, "Type")));
		final Module unit = ClientTestSupport.onEdt(() -> list.selectedRecords().get(row));
		final EditController<?> window = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(unit, null, false));
		// The module window shows the type in words in its IS_MODULE_STRING_PROPERTY field.
		assertEquals("Unit of competency",
				ClientTestSupport.onEdt(() -> ((TextFieldWithLabel) EntityWindowsTest.find(window.getEditView(), "IS_MODULE_STRING_PROPERTY")).getText()));
		EntityWindowsTest.close(window);
		EntityWindowsTest.close(list);

		final Course course = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course vet = EntityWindowsTest.course(context, "LVM");
			vet.setQualification(qualification(context));
			// The unit is brought into the new context by its object id before it is added to the
			// course.
			vet.addToModules((Module) context.localObject(unit.getObjectId(), null));
			context.commitChanges();
			return vet;
		});
		// the VET tab shows with the VET preference on, as Preferences > General sets it
		final EditController<?> editor = ClientTestSupport.onEdt(() -> {
			// The preference is set on the event thread before the course window is created.
			PreferenceController.getController().setValueForKey("enableRTOGUI", Boolean.TRUE);
			return ControllerFactory.createEditController(course, null, false);
		});
		ClassJobsTest.selectTab(editor, "VET");
		ClientTestSupport.onEdt(() -> {
			PersistentObjectTableModel<?> modules = ClassJobsTest.subrecordList(editor.getEditView(), "modules").getTableModel();
			assertNotNull(modules);
			// The one added unit is row 0 of the VET tab's modules list and shows the same Unit
			// type as the modules list.
			assertEquals("Unit", cell(modules, 0, "Type"));
			return null;
		});
		EntityWindowsTest.close(editor);
	}
}
