/*
 * Walks tutor pay through the client windows and checks the database after each step. role makes a
 * tutor role in the Tutor roles window and, given a rate, adds a per-session pay rate by reopening
 * it. tutorSheet saves a tutor in the Tutors window and opens the class's tutor sheet with tutor
 * and role set. classWithPastSessions commits a class with two past two-hour sessions. The main
 * test generates pay from the class list's cog menu, adds a custom pay line and moves the payslip
 * through completed, approved and finalised. Two shorter tests check the wage a class tutor keeps
 * with and without a role rate.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PayslipStatus;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.oncourse.view.entity.PayslipGenerationDialog;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tutor pay from start to end, as a user runs it: a tutor role whose rate is added after it was
 * first saved, the tutor given that role in the class window, tutor pay generated from the class
 * list, the payslip opened from Tutor pay, a custom line added, and the payslip marked completed,
 * approved and finalised. Runs under xvfb-run.
 */
public class TutorPayTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void aClassTutorIsPaidALinePerPastSessionAtTheRoleRateAndThePayslipIsFinalised() throws Exception {
		// The role pays 40.00 per session and the class has two past sessions, so generating pay
		// should give one payslip with two 40.00 lines.
		DefinedTutorRole role = role("Pay role", new Money("40.00"));
		CourseClass courseClass = classWithPastSessions("PAYE");
		ClassEditController editor = ClassJobsTest.openClass(courseClass);
		ClassJobsTest.saveSheet(tutorSheet(editor, role, "Pat", "Payee"));
		ClassJobsTest.commit(editor);
		EntityWindowsTest.close(editor);

		ClassListController classes = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		ClientTestSupport.onEdt(() -> {
			// the "Finished classes" node
			classes.setTreeFilter(classes.getCustomSearchNodeKeys().get(1).getListQualifier());
			return null;
		});
		// The class row is matched by ObjectId, then highlighted so the cog item acts on it.
		highlight(classes, EntityWindowsTest.waitForRow(classes, null, c -> c.getObjectId().equals(courseClass.getObjectId())));
		// The click is queued with invokeLater so this thread goes on to poll, every 100 ms for up
		// to 20 seconds, for a PayslipGenerationDialog in the class window's layered pane.
		SwingUtilities.invokeLater(cogItem(classes, "Generate tutor pay for")::doClick);
		PayslipGenerationDialogController generation = null;
		for (long end = System.currentTimeMillis() + 20000; generation == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			PayslipGenerationDialog sheet = ClientTestSupport.onEdt(() -> ClassJobsTest.first(classes.getFrame().getLayeredPane(),
					PayslipGenerationDialog.class));
			generation = sheet == null ? null : (PayslipGenerationDialogController) sheet.getViewController();
		}
		assertNotNull("the generation sheet shows", generation);
		EntityWindowsTest.pressSave(generation);
		EntityWindowsTest.close(classes);

		// payslips matches the tutor's last name Payee, so exactly one payslip must exist for it.
		List<Payslip> generated = payslips();
		assertEquals(1, generated.size());
		assertEquals("a line per session", 2, generated.get(0).getPaylines().size());
		for (PayLine line : generated.get(0).getPaylines()) {
			assertNotNull(line.getSession());
			assertEquals("at the role's rate", new Money("40.00"), line.getValue());
		}

		// Any Payslips list already open is closed, so the list opened next is the one the test
		// drives.
		for (ViewController open : ClientTestSupport.controllerManager().getListControllersOfType(PayslipListController.class)) {
			EntityWindowsTest.close(open);
		}
		PayslipListController list = EntityWindowsTest.open(ActionsHub.OPEN_PAYSLIPS_ACTION, PayslipListController.class);
		Payslip payslip = record(list, EntityWindowsTest.waitForRow(list, null, p -> "Payee".equals(p.getContact().getLastName())));
		ClientTestSupport.onEdt(() -> {
			// Loading the highlighted payslip opens its editor, which waitFor then picks up.
			list.loadRecord(payslip, list.getListView().getRecordScreenTable().getSelectedRow());
			return null;
		});
		PayslipEditController payslipEditor = ClassJobsTest.waitFor(PayslipEditController.class, null);
		ClientTestSupport.onEdt(() -> {
			// Adding a pay line gives a line with no description; only lines without a description
			// are filled in, here as one Marking line of quantity 1 at 25.00.
			payslipEditor.actionPerformed(new ActionEvent(payslipEditor, ActionEvent.ACTION_PERFORMED, PayslipEditController.ADD_PAY_LINE_BUTTON));
			for (PayLine line : payslipEditor.getRecord().getPaylines()) {
				if (line.getDescription() == null) {
					line.setDescription("Marking");
					line.setQuantity(BigDecimal.ONE);
					line.setValue(new Money("25.00"));
				}
			}
			return null;
		});
		ClassJobsTest.commit(payslipEditor);
		// The two generated lines plus the custom one.
		assertEquals(3, payslips().get(0).getPaylines().size());

		// Menu texts and expected statuses pair up by index; each pass re-highlights the payslip,
		// clicks the item, checks the stored status, then polls up to 10 seconds until the list's
		// records show it.
		String[] items = { "Mark 1 tutor pay as completed", "Mark 1 tutor pay as approved", "Finalise 1 tutor pay" };
		PayslipStatus[] statuses = { PayslipStatus.COMPLETED, PayslipStatus.APPROVED, PayslipStatus.FINALISED };
		for (int i = 0; i < items.length; i++) {
			highlight(list, EntityWindowsTest.waitForRow(list, null, p -> "Payee".equals(p.getContact().getLastName())));
			JMenuItem item = cogItem(list, items[i]);
			ClientTestSupport.onEdt(() -> {
				item.doClick();
				return null;
			});
			assertEquals(statuses[i], payslips().get(0).getStatus());
			// Copied to an effectively final local so the lambda below can capture it.
			PayslipStatus status = statuses[i];
			long end = System.currentTimeMillis() + 10000;
			while (!ClientTestSupport.onEdt(() -> list.selectedRecords().stream().anyMatch(
					p -> "Payee".equals(p.getContact().getLastName()) && p.getStatus() == status))) {
				assertTrue("the list shows the payslip " + status, System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
		EntityWindowsTest.close(list);
	}

	@Test
	public void aWageTypedForARoleWithNoRateKeepsItsAmount() throws Exception {
		DefinedTutorRole role = role("Rateless role", null);
		ClassEditController editor = ClassJobsTest.openClass(classWithPastSessions("NORATE"));
		TutorRoleEditController classTutor = tutorSheet(editor, role, "Nora", "Norate");
		// With no rate on the role, the tutor sheet starts with add tutor to payroll set to TRUE.
		assertEquals(Boolean.TRUE, ClientTestSupport.onEdt(() -> classTutor.getValueForKey(TutorRoleEditController.ADD_TUTOR_TO_PAYROLL)));
		ClassJobsTest.setByView(classTutor, TutorRoleEditController.AMOUNT, new Money("50.00"));
		ClassJobsTest.setByView(classTutor, TutorRoleEditController.WAGE_ACCOUNT, Account.getDefaultWagesAccount(classTutor.getContext()));
		ClassJobsTest.saveSheet(classTutor);
		ClassJobsTest.commit(editor);
		EntityWindowsTest.close(editor);

		// The 50.00 typed with the wages account becomes the single class cost for the course,
		// with that per-unit amount.
		List<ClassCost> wages = ClassJobsTest.costs("NORATE");
		assertEquals(1, wages.size());
		assertEquals(new Money("50.00"), wages.get(0).getPerUnitAmountExTax());
	}

	@Test
	public void anEmptiedWageForARoleWithARateIsLeftUnsetAndTakesTheRate() throws Exception {
		DefinedTutorRole role = role("Rated role", new Money("40.00"));
		ClassEditController editor = ClassJobsTest.openClass(classWithPastSessions("EMPTIED"));
		TutorRoleEditController classTutor = tutorSheet(editor, role, "Emma", "Emptied");
		// The amount is cleared on a role that has a 40.00 rate.
		ClassJobsTest.setByView(classTutor, TutorRoleEditController.AMOUNT, null);
		ClassJobsTest.saveSheet(classTutor);
		ClassJobsTest.commit(editor);
		EntityWindowsTest.close(editor);

		// The cost is found by a null stored per-unit amount, yet its getter returns the role's
		// 40.00.
		List<?> unset = ClientTestSupport.newContext().performQuery(new SelectQuery(ClassCost.class, ExpressionFactory.matchExp(
				"courseClass.course.code", "EMPTIED").andExp(ExpressionFactory.matchExp("perUnitAmountExTax", null))));
		assertEquals(1, unset.size());
		assertEquals("the budget takes the role's rate", new Money("40.00"), ((ClassCost) unset.get(0)).getPerUnitAmountExTax());
	}

	/**
	 * Makes a tutor role in the Tutor roles window, with a per-session pay rate unless the rate is
	 * null.
	 */
	static DefinedTutorRole role(final String name, final Money payRate) throws Exception {
		DefinedTutorRoleListController roles = EntityWindowsTest.open(ActionsHub.OPEN_TUTOR_ROLE_WAGES_ACTION, DefinedTutorRoleListController.class);
		EditController<?> newRole = EntityWindowsTest.newRecord(roles);
		EntityWindowsTest.set(newRole, "name", name);
		EntityWindowsTest.save(newRole);
		// The role is first saved with only a name; record highlights its row, and a rate is then
		// added by loading that row into an editor.
		DefinedTutorRole role = record(roles, EntityWindowsTest.waitForRow(roles, null, r -> name.equals(r.getName())));
		if (payRate != null) {
			ClientTestSupport.onEdt(() -> {
				roles.loadRecord(role, roles.getListView().getRecordScreenTable().getSelectedRow());
				return null;
			});
			DefinedTutorRoleEditController roleEditor = ClassJobsTest.waitFor(DefinedTutorRoleEditController.class, null);
			// The wages account is set as the role's expense account before the per-session rate
			// sheet is opened and saved.
			ClassJobsTest.setByView(roleEditor, "expenseAccount", Account.getDefaultWagesAccount(roleEditor.getContext()));
			ClassJobsTest.pressAdd(roleEditor, "payRates");
			PayRateEditController rate = ClassJobsTest.waitFor(PayRateEditController.class, null);
			ClassJobsTest.setByView(rate, "type", ClassCostRepetitionType.PER_SESSION);
			ClassJobsTest.setByView(rate, "rate", payRate);
			ClassJobsTest.saveSheet(rate);
			ClassJobsTest.commit(roleEditor);
			// Waits until the list shows this role with a current rate equal to payRate and of
			// type per session.
			assertTrue("the list shows the rate", EntityWindowsTest.waitForRow(roles, null, r -> name.equals(r.getName())
					&& r.getCurrentPayRate() != null && payRate.equals(r.getCurrentPayRate().getRate())
					&& ClassCostRepetitionType.PER_SESSION.equals(r.getCurrentPayRate().getType())) >= 0);
		}
		EntityWindowsTest.close(roles);
		return role;
	}

	/**
	 * Makes a tutor in the Tutors window, then opens the class's Tutor tab '+' sheet with that
	 * tutor and the role chosen.
	 */
	static TutorRoleEditController tutorSheet(final ClassEditController editor, final DefinedTutorRole role, final String firstName,
			final String lastName) throws Exception {
		ContactListController tutors = EntityWindowsTest.open(ActionsHub.OPEN_TUTORS_ACTION, TutorListController.class);
		// The tutor is saved and the Tutors window closed before the class's Tutor tab is used.
		EditController<?> contact = EntityWindowsTest.newRecord(tutors);
		EntityWindowsTest.set(contact, "firstName", firstName);
		EntityWindowsTest.set(contact, "lastName", lastName);
		EntityWindowsTest.save(contact);
		EntityWindowsTest.close(tutors);
		ClassJobsTest.selectTab(editor, "Tutor");
		ClassJobsTest.pressAdd(editor, "tutorRoles");
		TutorRoleEditController classTutor = ClassJobsTest.waitFor(TutorRoleEditController.class, null);
		// The saved contact and the role come from other contexts, so both are brought into the
		// class editor's context by ObjectId.
		ClassJobsTest.setByView(classTutor, "tutor", editor.getContext().localObject(((Contact) contact.getRecord()).getObjectId(), null));
		ClassJobsTest.setByView(classTutor, "definedTutorRole", editor.getContext().localObject(role.getObjectId(), null));
		return classTutor;
	}

	/**
	 * Saves a class of a new course with two sessions in the past days.
	 */
	static CourseClass classWithPastSessions(final String code) throws Exception {
		return ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(EntityWindowsTest.course(context, code));
			courseClass.setCode("1");
			courseClass.setFeeExGst(new Money("100.00"));
			courseClass.setMaximumPlaces(10);
			// Days runs 3 then 2: run at 10:00 on day D, the sessions are D-3 10:00 to 12:00 and
			// D-2 10:00 to 12:00; the class starts with the first and, as its end is overwritten
			// each pass, ends at D-2 12:00.
			for (int days = 3; days >= 2; days--) {
				Calendar day = new GregorianCalendar();
				day.add(Calendar.DATE, -days);
				Session session = context.newObject(Session.class);
				session.setCourseClass(courseClass);
				session.setStartDatetime(day.getTime());
				if (days == 3) {
					courseClass.setStartDateTime(day.getTime());
				}
				day.add(Calendar.HOUR, 2);
				session.setEndDatetime(day.getTime());
				courseClass.setEndDateTime(day.getTime());
			}
			context.commitChanges();
			return courseClass;
		});
	}

	@SuppressWarnings("unchecked")
	static List<Payslip> payslips() {
		// Queries through a new context on each call, by the last name Payee that the main test
		// gives its tutor.
		return ClientTestSupport.newContext().performQuery(new SelectQuery(Payslip.class, ExpressionFactory.matchExp("contact.lastName", "Payee")));
	}

	@SuppressWarnings("unchecked")
	static <T extends PersistentObjectI> T record(final ListController<T> list, final int row) throws Exception {
		// row must index both the table and selectedRecords, since the record is returned from the
		// list at that same index.
		assertTrue("the record is listed", row >= 0);
		highlight(list, row);
		return ClientTestSupport.onEdt(() -> list.selectedRecords().get(row));
	}

	static void highlight(final ListController<?> list, final int row) throws Exception {
		assertTrue("the record is listed", row >= 0);
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return null;
		});
	}

	/**
	 * Returns the first cog menu item whose text starts with the given text, skipping null
	 * entries, and fails with an AssertionError when none matches.
	 */
	static JMenuItem cogItem(final ListController<?> list, final String text) throws Exception {
		return ClientTestSupport.onEdt(() -> {
			for (JMenuItem item : list.getCogMenuItems()) {
				if (item != null && item.getText().startsWith(text)) {
					return item;
				}
			}
			throw new AssertionError("cog item " + text);
		});
	}
}
