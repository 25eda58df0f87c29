/*
 * Drives the client's list and edit windows as a user would, and reads the results back through
 * new contexts. The helpers run Swing work on the event dispatch thread through
 * ClientTestSupport.onEdt. choose polls a drop-down until the wanted item appears. type and click
 * pass in values the way a field or a radio button does. cell reads the rendered text of a list
 * row, and fetch insists on exactly one match. The tests create students, classes, discounts,
 * taxes, tutor roles and users through their windows, then check the stored accounts, taxes, codes
 * and the list cells.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.pressSave;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.RadioButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drop-downs of the edit windows offer what the jobs need, new records have the defaults their
 * windows read, and the class and enrolment lists show codes, status and fees. Runs under
 * xvfb-run.
 */
public class ChoicesAndDefaultsTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Picks the item in the drop-down of the key, as a user does, once the window offers it.
	 */
	public static void choose(final EditController<?> editor, final String key, final String item) throws Exception {
		// Ten-second deadline: the lookup is retried every 100 ms until the item is among the
		// drop-down's items, and the test fails with the key and item once time runs out.
		long end = System.currentTimeMillis() + 10000;
		while (!ClientTestSupport.onEdt(() -> {
			JComboBox box = (JComboBox) ((ComboBox) EntityWindowsTest.find(editor.getEditView(), key)).getComboComponent();
			for (int i = 0; i < box.getItemCount(); i++) {
				// Items are compared with equals against the item objects themselves, so the item
				// given must equal the drop-down's entry, here its String.
				if (item.equals(box.getItemAt(i))) {
					box.setSelectedItem(item);
					return true;
				}
			}
			return false;
		})) {
			if (System.currentTimeMillis() > end) {
				fail(key + " offers " + item);
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Hands a typed value to the window as its field does on each keystroke.
	 */
	static void type(final EditController<?> editor, final String key, final Object value) throws Exception {
		ClientTestSupport.onEdt(() -> {
			// The value goes straight to valueChanged with the component found by its key, as the
			// field would report it on a keystroke, without touching the field's text.
			editor.valueChanged(EntityWindowsTest.find(editor.getEditView(), key), value);
			return null;
		});
	}

	static void click(final EditController<?> editor, final String key, final Object value) throws Exception {
		ClientTestSupport.onEdt(() -> {
			// radio returns null when no button matches, so doClick then throws a
			// NullPointerException.
			radio(editor.getEditView(), key, value).doClick();
			return null;
		});
	}

	/**
	 * Depth-first search for the RadioButton with this property key whose selected value equals
	 * value. Its first child is returned as the button to click, or null if nothing matches.
	 */
	static AbstractButton radio(Container root, String key, Object value) {
		for (Component child : root.getComponents()) {
			if (child instanceof RadioButton && key.equals(((CustomComponent) child).getPropertyKey())
					&& value.equals(((RadioButton) child).getSelectedValue())) {
				return (AbstractButton) ((RadioButton) child).getComponent(0);
			}
			if (child instanceof Container) {
				AbstractButton found = radio((Container) child, key, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the text the list shows in the row under the header
	 */
	static String cell(final ListController<?> list, final int row, final String header) throws Exception {
		// Finds the column by header value and has the table's own renderer prepare that cell, so
		// the result is the trimmed text the screen shows. The renderer must give a JLabel; an
		// unknown header throws AssertionError.
		return ClientTestSupport.onEdt(() -> {
			JTable table = list.getListView().getRecordScreenTable();
			for (int col = 0; col < table.getColumnCount(); col++) {
				if (header.equals(table.getColumnModel().getColumn(col).getHeaderValue())) {
					return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText().trim();
				}
			}
			throw new AssertionError("no column " + header);
		});
	}

	static <T> T fetch(Class<T> type, String path, Object value) {
		// Each call uses a new context, so the record read reflects the server's state.
		List<T> found = ClientTestSupport.newContext().performQuery(new SelectQuery(type, ExpressionFactory.matchExp(path, value)));
		// Fails on zero matches as well as on several, so each test's codes and names must be
		// unique among the stored data.
		assertEquals(1, found.size());
		return found.get(0);
	}

	/**
	 * Saves a class of a new course in the class window of the list, a week ahead.
	 */
	static Course newClass(ClassListController list, String code, String fee, boolean accountAndTax) throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		final Course course = EntityWindowsTest.course(context, code);
		// The new course is committed on the EDT before the class window opens, so it exists on
		// the server when the window is given it.
		ClientTestSupport.onEdt(() -> {
			context.commitChanges();
			return null;
		});
		EditController<?> editor = newRecord(list);
		Calendar start = new GregorianCalendar();
		// The start is a week from now and the end two hours later, e.g. now+7d to now+7d+2h.
		start.add(Calendar.DATE, 7);
		set(editor, "course", course);
		set(editor, "code", "1");
		set(editor, "maximumPlaces", Integer.valueOf(10));
		// With a null fee no fee is set at all; classWithoutFeeIsCancelled relies on this.
		if (fee != null) {
			set(editor, "feeExGst", new Money(fee));
		}
		// Each choose fails the test after ten seconds if the window does not offer the account or
		// the tax.
		if (accountAndTax) {
			choose(editor, "incomeAccount", "41100 Student enrolments");
			choose(editor, "tax", "GST");
		}
		set(editor, "startDateTime", start.getTime());
		start.add(Calendar.HOUR, 2);
		set(editor, "endDateTime", start.getTime());
		save(editor);
		return course;
	}

	@Test
	public void classWithAccountAndTaxFromItsWindowIsEnrolledByQuickEnrolmentAndListed() throws Exception {
		StudentListController students = open(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class);
		// Two students with the same last name are saved, so quick enrolment later finds two
		// contacts and makes two enrolments.
		for (String first : new String[] { "Ann", "Bob" }) {
			EditController<?> editor = newRecord(students);
			set(editor, "firstName", first);
			set(editor, "lastName", "Chooser");
			save(editor);
		}
		close(students);
		final ClassListController classes = open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		final Course course = newClass(classes, "CHO", "100.00", true);
		CourseClass saved = fetch(CourseClass.class, "course.code", "CHO");
		assertEquals("41100", saved.getIncomeAccount().getAccountCode());
		assertEquals("GST", saved.getTax().getTaxCode());

		ClientTestSupport.onEdt(() -> {
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				CayenneContext context = ClientTestSupport.newContext();
				// Each Chooser contact gets one enrolment in the CHO course; the course is first
				// made local to this context.
				for (Object contact : context.performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Chooser")))) {
					QEEnrolmentController enrolment = qe.addContact((Contact) contact).addEnrolment();
					enrolment.setValueForKey(QEEnrolmentController.COURSE, context.localObject(course));
				}
				qe.setValueForKey("type", PaymentType.CASH);
				// The validation result is the failure message, so a refused commit shows why.
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
			} finally {
				qe.dispose();
			}
			return null;
		});
		// One enrolment per student, so two in all.
		assertEquals(2, ClientTestSupport.newContext().performQuery(
				new SelectQuery(Enrolment.class, ExpressionFactory.matchExp("courseClass.course.code", "CHO"))).size());

		// Waits for the class row under the Course CHO node, then reads its rendered cells by
		// header.
		int row = waitForRow(classes, "Course CHO", (CourseClass cc) -> "1".equals(cc.getCode()));
		assertEquals("CHO-1", cell(classes, row, "Code"));
		assertEquals("Enabled", cell(classes, row, "Status"));
		close(classes);

		EnrolmentListController enrolments = open(ActionsHub.OPEN_ENROLMENTS_ACTION, EnrolmentListController.class);
		row = waitForRow(enrolments, null, (Enrolment e) -> "Chooser".equals(e.getStudent().getContact().getLastName()));
		assertEquals("CHO-1", cell(enrolments, row, "Class"));
		// The class fee of 100.00 ex tax with GST chosen shows as a fee paid containing 110.00,
		// i.e. 100.00 plus 10.00 of tax; contains allows for any currency formatting.
		assertTrue(cell(enrolments, row, "Fee paid"), cell(enrolments, row, "Fee paid").contains("110.00"));
		close(enrolments);
	}

	@Test
	public void discountTypedIntoItsWindowIsSavedWithAClass() throws Exception {
		ClassListController classes = open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		newClass(classes, "DIS", "80.00", false);
		close(classes);

		DiscountListController list = open(ActionsHub.OPEN_DISCOUNTS_ACTION, DiscountListController.class);
		final DiscountEditController editor = (DiscountEditController) newRecord(list);
		// Name and type are set twice, first to E and PERCENT and then to their final values, so
		// the saved record must keep only the later ones.
		type(editor, "name", "E");
		click(editor, "discountType", DiscountType.PERCENT);
		type(editor, "name", "Early bird");
		click(editor, "discountType", DiscountType.DOLLAR);
		type(editor, "code", "EARLY");
		// With the DOLLAR type, the value typed here is checked below as discountDollar.
		type(editor, DiscountEditController.DISCOUNT_VALUE, new Money("15.00"));
		final DiscountAddClassController addClass = ClientTestSupport.onEdt(() -> new DiscountAddClassController(editor, editor.getContext()));
		// The add action is fired directly on the add-class controller; the assertions below
		// expect it to attach exactly one class of course DIS.
		ClientTestSupport.onEdt(() -> {
			addClass.actionPerformed(new ActionEvent(addClass, ActionEvent.ACTION_PERFORMED, DiscountAddClassController.ACTION_ADD_CLASS_ADD));
			return null;
		});
		save(editor);
		close(list);

		final Discount discount = fetch(Discount.class, "code", "EARLY");
		assertEquals(DiscountType.DOLLAR, discount.getDiscountType());
		assertEquals(new Money("15.00"), discount.getDiscountDollar());
		// filterObjects keeps only the DIS classes, so other classes linked to the discount do not
		// affect the count.
		assertTrue(ExpressionFactory.matchExp("course.code", "DIS").filterObjects(discount.getCourseClasses()).size() == 1);
		final EditController<?> saved = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(discount, null, false));
		// Reopens the saved discount in a new window and polls for up to ten seconds until its
		// courseClasses list has rows.
		long end = System.currentTimeMillis() + 10000;
		while (ClientTestSupport.onEdt(() -> ClassJobsTest.subrecordList(saved.getEditView(), "courseClasses").getRecordList().size()) == 0) {
			assertTrue("the discount window lists its classes", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		close(saved);
	}

	@Test
	public void classWithoutFeeIsCancelled() throws Exception {
		final ClassListController list = open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		newClass(list, "FREE", null, false);
		final int row = waitForRow(list, "Course FREE", (CourseClass cc) -> "1".equals(cc.getCode()));
		ClientTestSupport.onEdt(() -> {
			// The row is selected before the cancellation controller is built from the list.
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return null;
		});
		ClassCancellationController cancel = ClientTestSupport.onEdt(() -> new ClassCancellationController(list));
		pressSave(cancel);
		close(list);
		assertEquals(Boolean.TRUE, fetch(CourseClass.class, "course.code", "FREE").getIsCancelled());
	}

	@Test
	public void taxIsSavedWithItsAccounts() throws Exception {
		TaxListController list = open(ActionsHub.OPEN_TAXES_ACTION, TaxListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "taxCode", "WET");
		set(editor, "rate", new java.math.BigDecimal("0.29"));
		// The same account is chosen for both payable and receivable; both are then read back as
		// 21100.
		choose(editor, "payableToAccount", "21100 GST payable");
		choose(editor, "receivableFromAccount", "21100 GST payable");
		save(editor);
		close(list);
		Tax tax = fetch(Tax.class, "taxCode", "WET");
		assertEquals("21100", tax.getPayableToAccount().getAccountCode());
		assertEquals("21100", tax.getReceivableFromAccount().getAccountCode());
	}

	@Test
	public void tutorRoleIsSavedWithItsExpenseAccount() throws Exception {
		ListController<?> list = open(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION, DefinedTutorRoleListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "name", "Assessor");
		choose(editor, "expenseAccount", "51100 Wages");
		save(editor);
		close(list);
		assertEquals("51100", fetch(DefinedTutorRole.class, "name", "Assessor").getExpenseAccount().getAccountCode());
	}

	@Test
	public void userIsSavedWithItsAdministrationCentre() throws Exception {
		UserListController list = open(ActionsHub.OPEN_USERS_ACTION, UserListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "login", "clerk");
		set(editor, "firstName", "Carl");
		set(editor, "lastName", "Clerk");
		set(editor, "cleartextpassword", "secret");
		choose(editor, "defaultAdministrationCentre", "Main office");
		save(editor);
		close(list);
		SystemUser user = fetch(SystemUser.class, "login", "clerk");
		assertNotNull(user.getDefaultAdministrationCentre());
		assertEquals("Main office", user.getDefaultAdministrationCentre().getName());
	}
}
