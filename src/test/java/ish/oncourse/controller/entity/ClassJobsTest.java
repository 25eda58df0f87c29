/*
 * Exercises the class window and the class list end to end. savedClass commits a class with one
 * past session, a tutor contact, and a role with a per-session pay rate. Each test then opens the
 * class, presses add buttons with a real Robot mouse, answers popups and message sheets, and saves
 * the sheet editors and then the window. Finally it queries the stored rows in fresh contexts. The
 * helpers search Swing component trees depth-first and poll with deadlines of 10 to 30 seconds in
 * 100 ms steps. UI work runs on the event dispatch thread through ClientTestSupport.onEdt. commit
 * and delete instead queue their work with invokeLater, so the test thread stays free to answer
 * any sheet shown meanwhile.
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
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ListController;
import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.attendance.AttendanceTutorCellController;
import ish.oncourse.controller.attendance.AttendanceTutorLineController;
import ish.view.components.LabelComponent;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the class window (budget lines, tutors, tutor attendance, schedule) and of the class
 * list (certificates, traineeship enrolment), run against the server replacement. Runs under
 * xvfb-run.
 */
public class ClassJobsTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Saves a class of a new course with one session two days ago, and a tutor with a role paid
	 * 50.00 per session.
	 */
	static CourseClass savedClass(final String code, final boolean withTutor) throws Exception {
		return ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course course = EntityWindowsTest.course(context, code);
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(course);
			courseClass.setCode("1");
			courseClass.setFeeExGst(new Money("100.00"));
			courseClass.setMaximumPlaces(10);
			// The session and the class both run from two days ago to two hours later, e.g. now-2d
			// to now-2d+2h, so the session is already past.
			Calendar day = new GregorianCalendar();
			day.add(Calendar.DATE, -2);
			Session session = context.newObject(Session.class);
			session.setCourseClass(courseClass);
			session.setStartDatetime(day.getTime());
			courseClass.setStartDateTime(day.getTime());
			day.add(Calendar.HOUR, 2);
			session.setEndDatetime(day.getTime());
			courseClass.setEndDateTime(day.getTime());

			Contact tutor = context.newObject(Contact.class);
			tutor.setFirstName("Tess");
			// The code is appended to the last name so that tutor() can find this contact again,
			// one per test.
			tutor.setLastName("Tutor" + code);
			tutor.setIsTutor(Boolean.TRUE);
			DefinedTutorRole role = context.newObject(DefinedTutorRole.class);
			role.setName("Role " + code);
			role.setExpenseAccount(Account.getDefaultWagesAccount(context));
			PayRate rate = context.newObject(PayRate.class);
			rate.setDefinedTutorRole(role);
			rate.setRate(new Money("50.00"));
			// A per-session rate of 50.00, valid from a day long before the session, which the
			// tutor and wage tests expect to see applied.
			rate.setType(ClassCostRepetitionType.PER_SESSION);
			rate.setValidFrom(new GregorianCalendar(2000, Calendar.JANUARY, 1).getTime());
			// Only with withTutor is the tutor attached to the class and the session; otherwise
			// the tutor and role are saved unattached, for tests that assign them through the
			// window.
			if (withTutor) {
				CourseClassTutor classTutor = context.newObject(CourseClassTutor.class);
				classTutor.setCourseClass(courseClass);
				classTutor.setTutor(tutor.getTutor());
				classTutor.setDefinedTutorRole(role);
				session.addToTutorRoles(classTutor);
			}
			context.commitChanges();
			return courseClass;
		});
	}

	static Contact tutor(CayenneContext context, String code) {
		// get(0) throws if no contact was saved for the code, and takes the first one if several
		// match.
		return (Contact) context.performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Tutor" + code))).get(0);
	}

	static DefinedTutorRole role(CayenneContext context, String code) {
		return (DefinedTutorRole) context.performQuery(new SelectQuery(DefinedTutorRole.class, ExpressionFactory.matchExp("name", "Role " + code))).get(0);
	}

	static ClassEditController openClass(final CourseClass courseClass) throws Exception {
		return ClientTestSupport.onEdt(() -> (ClassEditController) ControllerFactory.createEditController(courseClass, null, false));
	}

	/**
	 * Besides setSelectedIndex, a MOUSE_CLICKED event is sent two pixels inside the tab's bounds,
	 * so listeners on clicks also run. A missing title gives index -1, which getBoundsAt rejects
	 * with an exception.
	 */
	static void selectTab(final ViewController editor, final String title) throws Exception {
		ClientTestSupport.onEdt(() -> {
			JTabbedPane tabs = first(editor.getEditView(), JTabbedPane.class);
			int index = tabs.indexOfTab(title);
			tabs.setSelectedIndex(index);
			Rectangle bounds = tabs.getBoundsAt(index);
			tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, bounds.x + 2, bounds.y + 2, 1, false,
					MouseEvent.BUTTON1));
			return null;
		});
	}

	static <T extends Component> T first(Component root, Class<T> type) {
		// Only showing components qualify, so matches on hidden tabs are skipped. The search is
		// depth-first, parent before children, and returns null if nothing matches.
		if (type.isInstance(root) && root.isShowing()) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = first(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static SubrecordList<?> subrecordList(Component root, String key) {
		// Unlike first, this matches a list whether or not it is showing, by its property key
		// alone.
		if (root instanceof SubrecordList && key.equals(((SubrecordList<?>) root).getPropertyKey())) {
			return (SubrecordList<?>) root;
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				SubrecordList<?> found = subrecordList(child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Points the mouse at the add button of the list with the key, and presses it.
	 */
	static void pressAdd(final ViewController editor, final String key) throws Exception {
		// The first showing JButton inside the subrecord list with this key is taken as its add
		// button.
		final JButton add = ClientTestSupport.onEdt(() -> first(subrecordList(editor.getEditView(), key), JButton.class));
		assertNotNull("the " + key + " list shows its add button", add);
		Robot robot = new Robot();
		long end = System.currentTimeMillis() + 10000;
		// Moves the real pointer to the button's centre, converted to screen coordinates, until
		// Swing reports the mouse over the button or ten seconds pass; the click is made with
		// doClick either way.
		while (ClientTestSupport.onEdt(() -> add.getMousePosition() == null) && System.currentTimeMillis() < end) {
			Point p = ClientTestSupport.onEdt(() -> {
				Point point = new Point(add.getWidth() / 2, add.getHeight() / 2);
				SwingUtilities.convertPointToScreen(point, add);
				return point;
			});
			robot.mouseMove(p.x, p.y);
			robot.waitForIdle();
			Thread.sleep(100);
		}
		ClientTestSupport.onEdt(() -> {
			add.doClick();
			return null;
		});
	}

	/**
	 * Presses the item of the popup menu that is showing.
	 */
	static void pressPopupItem(final String text) throws Exception {
		ClientTestSupport.onEdt(() -> {
			AbstractButton item = null;
			// Searches every open window for a showing popup that has a button with this text, and
			// hides the popup before clicking the item. The first match wins.
			for (Window window : Window.getWindows()) {
				JPopupMenu popup = first(window, JPopupMenu.class);
				if (popup != null) {
					item = ClientTestSupport.button(popup, text);
					if (item != null) {
						popup.setVisible(false);
						break;
					}
				}
			}
			assertNotNull("the popup offers " + text, item);
			item.doClick();
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	static <T extends ViewController> T waitFor(Class<T> type, Object notThis) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				if (c != notThis) {
					return (T) c;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " opens");
	}

	/**
	 * Waits for a message sheet on the frame, and returns its text after pressing its first button.
	 */
	static String answerMessage(final ViewController owner, final String button) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			String text = ClientTestSupport.onEdt(() -> {
				// The sheet is looked for inside the owner frame's layered pane. Its text is read
				// before the named button is pressed.
				SheetDialog dialog = first(owner.getFrame().getLayeredPane(), SheetDialog.class);
				if (dialog == null) {
					return null;
				}
				String message = ClientTestSupport.errorText(dialog);
				ClientTestSupport.button(dialog, button).doClick();
				return message;
			});
			if (text != null) {
				return text;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("a message is shown");
	}

	static void setByView(final ViewController controller, final String key, final Object value) throws Exception {
		ClientTestSupport.onEdt(() -> {
			CustomComponent component = EntityWindowsTest.find(controller.getEditView(), key);
			assertNotNull(key + " is in the view", component);
			controller.valueChanged(component, value);
			return null;
		});
	}

	/**
	 * Presses save on a sheet editor after checking it has nothing to complain about.
	 */
	static void saveSheet(final EditController<?> editor) throws Exception {
		// Validation runs on the EDT first, and any failures become the assertion message, so a
		// bad field is named before save is pressed.
		String problems = ClientTestSupport.onEdt(() -> {
			ish.validation.ValidationResult result = editor.processValidation();
			return result.hasFailures() ? result.toString() : null;
		});
		assertEquals(null, problems);
		EntityWindowsTest.pressSave(editor);
		// After save, waits up to 20 seconds for the editor to leave the manager's list of
		// controllers of its class, then asserts that it has.
		long end = System.currentTimeMillis() + 20000;
		while (ClientTestSupport.controllerManager().getListControllersOfType(editor.getClass()).contains(editor)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertTrue("the sheet closes on saving", !ClientTestSupport.controllerManager().getListControllersOfType(editor.getClass()).contains(editor));
	}

	/**
	 * Saves the window; a message it shows instead fails the test with the message's text.
	 */
	static void commit(final EditController<?> editor) throws Exception {
		commit(editor, true);
	}

	static void commit(final EditController<?> editor, final boolean close) throws Exception {
		final AtomicReference<Boolean> saved = new AtomicReference<Boolean>();
		// Queued rather than run through onEdt, so this thread can keep looking for message sheets
		// while the save runs; saved stays null until commitChanges returns.
		SwingUtilities.invokeLater(() -> saved.set(editor.commitChanges(close, null)));
		long end = System.currentTimeMillis() + 30000;
		while (saved.get() == null && System.currentTimeMillis() < end) {
			String message = ClientTestSupport.onEdt(() -> {
				// A window with no frame has no sheet to check.
				SheetDialog dialog = editor.getFrame() == null ? null : first(editor.getFrame().getLayeredPane(), SheetDialog.class);
				if (dialog == null) {
					return null;
				}
				// Any sheet found is dismissed with its first button, and its text then fails the
				// assertion below with the message as its value.
				first(dialog, JButton.class).doClick();
				return ClientTestSupport.errorText(dialog);
			});
			assertEquals("no message on saving", null, message);
			Thread.sleep(100);
		}
		// Fails when the save returned false, and also on a 30-second timeout, when saved is still
		// null.
		assertEquals(Boolean.TRUE, saved.get());
	}

	@SuppressWarnings("unchecked")
	static List<ClassCost> costs(String code) {
		return ClientTestSupport.newContext().performQuery(
				new SelectQuery(ClassCost.class, ExpressionFactory.matchExp("courseClass.course.code", code)));
	}

	@Test
	public void budgetTakesAnExpenseAndAnIncomeAndRefusesAThirdLineWithoutTheBudgetLicence() throws Exception {
		final ClassEditController editor = openClass(savedClass("BUD", false));
		selectTab(editor, "Budget");

		pressAdd(editor, "costs");
		pressPopupItem("Expense/Cost");
		ClassCostEditController expense = waitFor(ClassCostEditController.class, null);
		setByView(expense, "description", "Room hire");
		setByView(expense, ClassCost.DISPLAYED_AMOUNT_EX_TAX_PROP, new Money("120.00"));
		setByView(expense, ClassCost.DISPLAYED_ACCOUNT_PROP, Account.getDefaultExpensesAccount(expense.getContext()));
		saveSheet(expense);

		pressAdd(editor, "costs");
		pressPopupItem("Income/Funding");
		// The first sheet is passed as notThis so the income sheet is not mistaken for it.
		ClassCostEditController income = waitFor(ClassCostEditController.class, expense);
		setByView(income, "description", "Grant");
		setByView(income, "perUnitAmountExTax", new Money("30.00"));
		setByView(income, ClassCost.DISPLAYED_ACCOUNT_PROP, Account.getDefaultStudentEnrolmentsAccount(income.getContext()));
		saveSheet(income);

		// a third line needs the budget licence
		new Thread(() -> {
			try {
				pressAdd(editor, "costs");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		// pressAdd runs on the thread started above, so this thread can find the licence message
		// and press OK while the add is in progress.
		String message = answerMessage(editor, "OK");
		assertTrue(message, message.contains("budgeting feature is limited"));
		commit(editor);
		List<ClassCost> saved = costs("BUD");
		assertEquals(2, saved.size());
		// The query order is not fixed, so the expense is picked out by its flow type and the
		// income is whichever row is left.
		ClassCost first = saved.get(0), second = saved.get(1);
		ClassCost savedExpense = ClassCostFlowType.EXPENSE.equals(first.getFlowType()) ? first : second;
		ClassCost savedIncome = savedExpense == first ? second : first;
		assertEquals(new Money("120.00"), savedExpense.getPerUnitAmountExTax());
		assertEquals(ClassCostFlowType.INCOME, savedIncome.getFlowType());
		assertEquals(new Money("30.00"), savedIncome.getPerUnitAmountExTax());

		EntityWindowsTest.close(editor);
	}

	@Test
	public void aTutorIsAssignedWithARoleAndGoesOnTheSessionsAndPayroll() throws Exception {
		final ClassEditController editor = openClass(savedClass("TUT", false));
		selectTab(editor, "Tutor");
		pressAdd(editor, "tutorRoles");
		TutorRoleEditController roleEditor = waitFor(TutorRoleEditController.class, null);
		setByView(roleEditor, "tutor", tutor(editor.getContext(), "TUT"));
		setByView(roleEditor, "definedTutorRole", role(editor.getContext(), "TUT"));
		// The amount shows the role's 50.00 per-session rate before the sheet is saved.
		assertEquals(new Money("50.00"), ClientTestSupport.onEdt(() -> roleEditor.getValueForKey(TutorRoleEditController.AMOUNT)));
		saveSheet(roleEditor);
		commit(editor);
		EntityWindowsTest.close(editor);

		CayenneContext check = ClientTestSupport.newContext();
		@SuppressWarnings("unchecked")
		List<CourseClassTutor> roles = check.performQuery(new SelectQuery(CourseClassTutor.class, ExpressionFactory.matchExp("courseClass.course.code", "TUT")));
		assertEquals(1, roles.size());
		assertEquals("TutorTUT", roles.get(0).getTutor().getContact().getLastName());
		assertEquals("Role TUT", roles.get(0).getDefinedTutorRole().getName());
		// The class has one session, so exactly one session-tutor row is expected.
		assertEquals("the tutor is on the session", 1, roles.get(0).getSessionsTutors().size());
		List<ClassCost> wages = costs("TUT");
		assertEquals(1, wages.size());
		assertEquals(ClassCostFlowType.WAGES, wages.get(0).getFlowType());
		// One wages line, at the role's per-session rate of 50.00.
		assertEquals("paid at the role's rate", new Money("50.00"), wages.get(0).getPerUnitAmountExTax());
	}

	@Test
	public void theOpenClassesListShowsATutorAddedAndSavedInTheClassWindow() throws Exception {
		CourseClass saved = savedClass("LST", false);
		ClassListController classes = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		// Index 1 of the custom search nodes is used for the class list's tree filter, so the past
		// class is listed.
		ClientTestSupport.onEdt(() -> {
			// the "Finished classes" node
			classes.setTreeFilter(classes.getCustomSearchNodeKeys().get(1).getListQualifier());
			return null;
		});
		// Waits until the list shows the saved class with an empty tutor_names_abridged, that is,
		// before any tutor is assigned.
		int row = EntityWindowsTest.waitForRow(classes, null, c -> c.getObjectId().equals(saved.getObjectId())
				&& "".equals(c.getValueForKey("tutor_names_abridged")));
		CourseClass listed = TutorPayTest.record(classes, row);
		ClientTestSupport.onEdt(() -> {
			classes.loadRecord(listed, row);
			return null;
		});
		ClassEditController editor = waitFor(ClassEditController.class, null);
		selectTab(editor, "Tutor");
		pressAdd(editor, "tutorRoles");
		TutorRoleEditController roleEditor = waitFor(TutorRoleEditController.class, null);
		setByView(roleEditor, "tutor", tutor(editor.getContext(), "LST"));
		setByView(roleEditor, "definedTutorRole", role(editor.getContext(), "LST"));
		saveSheet(roleEditor);
		commit(editor);

		// The same row must now show the tutor's last name after the window's commit, without the
		// list being reopened by the test.
		assertTrue("the list shows the tutor", EntityWindowsTest.waitForRow(classes, null, c -> c.getObjectId().equals(saved.getObjectId())
				&& String.valueOf(c.getValueForKey("tutor_names_abridged")).contains("TutorLST")) >= 0);
		EntityWindowsTest.close(classes);
	}

	/**
	 * Deletes the record through the list as its Delete action does, and answers the message that
	 * starts with the text.
	 * 
	 * @return what deleteRecord returned, or the exception it threw
	 */
	static Object delete(final ListController<?> list, final PersistentObjectI record, String text, String button) throws Exception {
		// deleteRecord is queued on the EDT so this thread can answer the confirmation message. A
		// RuntimeException is stored as the result instead of escaping on the EDT.
		final AtomicReference<Object> result = new AtomicReference<Object>();
		SwingUtilities.invokeLater(() -> {
			try {
				result.set(list.deleteRecord(record));
			} catch (RuntimeException e) {
				result.set(e);
			}
		});
		CustomFieldMembershipAndMailingListTest.answer(list, text, button);
		// Waits up to 30 seconds; the result is still null on timeout.
		for (long end = System.currentTimeMillis() + 30000; result.get() == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
		}
		return result.get();
	}

	/**
	 * @return how many of the records the server still has
	 */
	static int left(Class<?> type, List<? extends Persistent> records) {
		// matchAnyExp matches any of the given objects, so 0 means every one of them is gone on
		// the server.
		return ClientTestSupport.newContext().performQuery(new SelectQuery(type, ExpressionFactory.matchAnyExp(records))).size();
	}

	@Test
	public void aClassDeletedFromTheClassesListTakesItsSessionsAndTutorRowsWithIt() throws Exception {
		CourseClass saved = savedClass("DEL", true);
		// Copied before the delete, so the object ids can still be checked once the rows are gone.
		List<Session> sessions = new ArrayList<Session>(saved.getSessions());
		List<CourseClassTutor> roles = new ArrayList<CourseClassTutor>(saved.getTutorRoles());
		List<TutorAttendance> attendance = new ArrayList<TutorAttendance>(roles.get(0).getSessionsTutors());
		assertEquals("the tutor is on the session", 1, attendance.size());
		ClassListController classes = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		assertEquals(Boolean.TRUE, delete(classes, saved, "You are about to delete a record.", "Delete"));
		EntityWindowsTest.close(classes);

		assertEquals("the class is gone", 0, left(CourseClass.class, Arrays.asList(saved)));
		assertEquals("its session is gone", 0, left(Session.class, sessions));
		assertEquals("its tutor role is gone", 0, left(CourseClassTutor.class, roles));
		assertEquals("the tutor's attendance is gone", 0, left(TutorAttendance.class, attendance));
		// tutor() would throw if the contact had been removed along with the class.
		assertNotNull("the tutor stays", tutor(ClientTestSupport.newContext(), "DEL"));
	}

	@Test
	public void aClassWithAnEnrolmentIsNotDeletedFromTheClassesListWhichSaysWhy() throws Exception {
		CourseClass enrolled = ListValuesTest.enrolledClass();
		ClassListController classes = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		// The enrolment blocks the delete: deleteRecord returns FALSE and the message is answered
		// with OK.
		assertEquals(Boolean.FALSE, delete(classes, enrolled,
				"You cannot delete this record.<br>Immutable relationships have been formed from this record.", "OK"));
		EntityWindowsTest.close(classes);
		assertEquals("the class stays", 1, left(CourseClass.class, Arrays.asList(enrolled)));
	}

	@Test
	public void aWageOfTheClassTutorTakesItsOwnRateOverTheRolesRate() throws Exception {
		final ClassEditController editor = openClass(savedClass("WAG", true));
		selectTab(editor, "Budget");
		pressAdd(editor, "costs");
		// The popup item is the tutor's first and last name, here Tess and TutorWAG.
		pressPopupItem("Tess TutorWAG");
		ClassCostEditController wage = waitFor(ClassCostEditController.class, null);
		// A wage picked for the class tutor starts out overriding the default pay rate.
		assertEquals(Boolean.TRUE, ClientTestSupport.onEdt(() -> wage.getOverridesDefaultPayrate()));
		setByView(wage, ClassCost.DISPLAYED_AMOUNT_EX_TAX_PROP, new Money("65.00"));
		saveSheet(wage);
		commit(editor);
		EntityWindowsTest.close(editor);

		List<ClassCost> wages = costs("WAG");
		assertEquals(1, wages.size());
		assertEquals(ClassCostFlowType.WAGES, wages.get(0).getFlowType());
		assertEquals("Role WAG", wages.get(0).getDefinedTutorRole().getName());
		// The typed 65.00 is stored in place of the role's 50.00.
		assertEquals(new Money("65.00"), wages.get(0).getPerUnitAmountExTax());
	}

	static <T> T child(ViewController parent, Class<T> type) {
		// Looks only at direct children and returns the first instance of the type, or null.
		for (ViewController child : parent.getChildControllers()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
		}
		return null;
	}

	static LabelComponent clickLabel(Component root, String action) {
		// Depth-first search for the label whose click action key matches, or null.
		if (root instanceof LabelComponent && action.equals(((LabelComponent) root).getClickActionKey())) {
			return (LabelComponent) root;
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				LabelComponent found = clickLabel(child, action);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aClickOnATutorCellMarksTheTutorPresentAndSavingTheClassKeepsIt() throws Exception {
		final ClassEditController editor = openClass(savedClass("TAT", true));
		selectTab(editor, "Attendance");
		final AttendanceTutorCellController cell = ClientTestSupport.onEdt(() -> {
			AttendanceController attendance = child(editor, AttendanceController.class);
			AttendanceTutorLineController line = child(attendance, AttendanceTutorLineController.class);
			assertNotNull("the tutor has a line", line);
			return (AttendanceTutorCellController) line.getChildControllers().get(0);
		});
		ClientTestSupport.onEdt(() -> {
			LabelComponent icon = clickLabel(cell.getLineView(), AttendanceTutorCellController.CHANGE_ACTION);
			// the label inside the icon takes the click
			Component target = SwingUtilities.getDeepestComponentAt(icon, 2, 2);
			// A MOUSE_RELEASED at (2,2) in the deepest component's own coordinates, sent directly
			// to it.
			target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
		assertEquals(AttendanceType.ATTENDED, cell.getRecord().getAttendanceType());
		commit(editor);
		EntityWindowsTest.close(editor);

		@SuppressWarnings("unchecked")
		List<TutorAttendance> marks = ClientTestSupport.newContext().performQuery(new SelectQuery(TutorAttendance.class,
				ExpressionFactory.matchExp("courseClassTutor.tutor.contact.lastName", "TutorTAT")));
		assertEquals(1, marks.size());
		assertEquals(AttendanceType.ATTENDED, marks.get(0).getAttendanceType());
	}

	@Test
	public void theClassScheduleIsPrintedToPdf() throws Exception {
		final CourseClass courseClass = savedClass("SCH", false);
		final ClassEditController editor = openClass(courseClass);
		File dir = new File("target/print-test").getAbsoluteFile();
		dir.mkdirs();
		File pdf = new File(dir, "SCH-1-Schedule.pdf");
		// APPLICATION_DEPLOYED is a shared static, so it is saved here and restored in finally for
		// the tests that follow.
		boolean deployed = AngelApp.APPLICATION_DEPLOYED;
		// outside a deployed program the PDF goes to the PDF folder without a save dialog
		AngelApp.APPLICATION_DEPLOYED = false;
		try {
			ClientTestSupport.onEdt(() -> {
				PreferenceController.getController().setExportPdfDestination(dir);
				PrintController print = new PrintController(editor);
				// The class window offers exactly one print form, Schedule.
				assertEquals(Arrays.asList("Schedule"), new java.util.ArrayList<String>(print.getChoicesForKey(PrintController.PRINT_FORM).keySet()));
				print.setValueForKey(PrintController.PRINT_FORM, print.getChoicesForKey(PrintController.PRINT_FORM).get("Schedule"));
				print.setRecordsToPrint(Arrays.asList(editor.getRecord()));
				print.setValueForKey(PrintController.PRINT_EXPORT, PrintController.PRINT_EXPORT_TO_PDF);
				print.actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, PrintController.ACTION_PRINT));
				return null;
			});
		} finally {
			AngelApp.APPLICATION_DEPLOYED = deployed;
		}
		// The written file is matched loosely, by the .pdf extension and the word Schedule in its
		// name.
		File[] written = dir.listFiles((d, name) -> name.endsWith(".pdf") && name.contains("Schedule"));
		assertTrue("the schedule PDF is written", written != null && written.length > 0);
		EntityWindowsTest.close(editor);
	}

	@Test
	public void certificatesAreCreatedForTheOutcomesOfAVetClassFromTheClassListCog() throws Exception {
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course course = EntityWindowsTest.course(context, "CRT");
			course.setIsVET(Boolean.TRUE);
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(course);
			courseClass.setCode("1");
			courseClass.setMaximumPlaces(10);
			Contact student = context.newObject(Contact.class);
			student.setFirstName("Cara");
			student.setLastName("Certified");
			student.setIsStudent(Boolean.TRUE);
			Enrolment enrolment = context.newObject(Enrolment.class);
			enrolment.setStudent(student.getStudent());
			enrolment.setCourseClass(courseClass);
			enrolment.setStatus(EnrolmentStatus.SUCCESS);
			context.commitChanges();
			return null;
		});

		final ClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		final int row = EntityWindowsTest.waitForRow(list, "Course CRT", (CourseClass cc) -> "1".equals(cc.getCode()));
		assertTrue("the class is listed", row >= 0);
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			boolean offered = false;
			for (javax.swing.JMenuItem item : list.getCogMenuItems()) {
				// The item's text counts the selected classes, so exactly one row must be selected
				// for it to read 1 class.
				offered |= item != null && item.isEnabled() && item.getText().equals("Create certificates for 1 class...");
			}
			assertTrue("the cog offers certificates", offered);
			return null;
		});
		// what the cog item does
		final ClassCertificateCreationController dialog = ClientTestSupport.onEdt(() -> new ClassCertificateCreationController(list));
		assertEquals("You have selected 1 VET classes.", ClientTestSupport.onEdt(() -> dialog.getValueForKey(ClassCertificateCreationController.MESSAGE)));
		// pressSave is queued on the EDT while this thread polls for up to 20 seconds for the
		// print dialog in the list frame's root pane.
		SwingUtilities.invokeLater(() -> {
			try {
				EntityWindowsTest.pressSave(dialog);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// they print with the certificate report the server stores
		ish.view.frame.PrintDialog sheet = null;
		for (long end = System.currentTimeMillis() + 20000; sheet == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			sheet = ClientTestSupport.onEdt(() -> first(list.getFrame().getRootPane(), ish.view.frame.PrintDialog.class));
		}
		assertNotNull("the print sheet shows", sheet);
		String text = ShippedReportsTest.printToPdf((PrintController) sheet.getViewController(), "Certificate");
		assertTrue(text, text.contains("Cara Certified"));
		EntityWindowsTest.close(list);

		@SuppressWarnings("unchecked")
		List<Certificate> certificates = ClientTestSupport.newContext().performQuery(new SelectQuery(Certificate.class,
				ExpressionFactory.matchExp("studentLastName", "Certified")));
		assertEquals(1, certificates.size());
		// One enrolment gives one certificate carrying one outcome.
		assertEquals(1, certificates.get(0).getCertificateOutcomes().size());
	}

	@Test
	public void theDuplicateDialogsDaysAreEmptiedThenTypedAndTheClassIsDuplicatedThatManyDaysOn() throws Exception {
		final CourseClass original = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(EntityWindowsTest.course(context, "DAY"));
			courseClass.setCode("1");
			courseClass.setMaximumPlaces(10);
			Calendar tomorrow = new GregorianCalendar();
			tomorrow.add(Calendar.DATE, 1);
			courseClass.setStartDateTime(tomorrow.getTime());
			courseClass.setEndDateTime(tomorrow.getTime());
			context.commitChanges();
			return courseClass;
		});
		final ClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		final int row = EntityWindowsTest.waitForRow(list, "Course DAY", (CourseClass cc) -> "1".equals(cc.getCode()));
		final ClassDuplicateController duplicate = ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return new ClassDuplicateController(list);
		});
		ClientTestSupport.onEdt(() -> {
			javax.swing.JTextField days = ((ish.view.components.TextFieldWithLabel) EntityWindowsTest.find(duplicate.getEditView(),
					ClassDuplicateController.ADVANCE_DAYS)).getEntryTextField();
			// The field is emptied first and then typed into, as a user clearing it would do, so
			// the controller has to handle the empty value in between.
			days.setText("");
			days.setText("7");
			return null;
		});
		// Expected new start: the original start plus 7 days, e.g. tomorrow+7d, eight days from
		// now.
		Calendar weekOn = new GregorianCalendar();
		weekOn.setTime(original.getStartDateTime());
		weekOn.add(Calendar.DATE, 7);
		assertEquals(weekOn.getTime(), ClientTestSupport.onEdt(() -> duplicate.getValueForKey(ClassDuplicateController.NEW_START_DATE)));
		EntityWindowsTest.pressSave(duplicate);
		EntityWindowsTest.close(list);

		@SuppressWarnings("unchecked")
		List<CourseClass> classes = ClientTestSupport.newContext().performQuery(new SelectQuery(CourseClass.class,
				ExpressionFactory.matchExp("course.code", "DAY").andExp(ExpressionFactory.matchExp("code", "2"))));
		assertEquals("the class is duplicated", 1, classes.size());
		assertEquals(weekOn.getTime(), classes.get(0).getStartDateTime());
	}

	@Test
	public void aTraineeIsEnrolledInAPrivateBookingMadeFromTheTraineeshipList() throws Exception {
		// A one-element array lets the EDT lambda hand the contact out, since a captured local
		// must be effectively final.
		final Contact[] trainee = new Contact[1];
		final Course course = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course traineeship = EntityWindowsTest.course(context, "TRN");
			traineeship.setIsTraineeship(Boolean.TRUE);
			ish.oncourse.cayenne.Qualification qualification = context.newObject(ish.oncourse.cayenne.Qualification.class);
			qualification.setNationalCode("TRN30111");
			qualification.setTitle("Certificate III in Training");
			traineeship.setQualification(qualification);
			traineeship.setReportableHours(new java.math.BigDecimal("100"));
			// the booking takes the code after the course's last class
			for (String code : new String[] { "1", "2" }) {
				CourseClass existing = context.newObject(CourseClass.class);
				existing.setCourse(traineeship);
				existing.setCode(code);
				existing.setMaximumPlaces(10);
			}
			trainee[0] = context.newObject(Contact.class);
			trainee[0].setFirstName("Terry");
			trainee[0].setLastName("Trainee");
			trainee[0].setIsCompany(Boolean.FALSE);
			trainee[0].setIsStudent(Boolean.TRUE);
			context.commitChanges();
			return traineeship;
		});

		final TraineeshipClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_TRAINEESHIPS_ACTION, TraineeshipClassListController.class);
		// New in the traineeship list opens quick enrolment, which must have a private booking
		// child.
		ClientTestSupport.onEdt(() -> list.newRecord());
		final QEController qe = ClientTestSupport.waitForController(QEController.class, 20000);
		assertNotNull("New opens quick enrolment", qe);
		final QEPrivateBookingController booking = child(qe, QEPrivateBookingController.class);
		assertNotNull("with a private booking", booking);
		ClientTestSupport.onEdt(() -> {
			qe.addContact(trainee[0]);
			return null;
		});
		setByView(booking, "course", course);
		setByView(booking, "incomeAccount", Account.getDefaultStudentEnrolmentsAccount(qe.getContext()));
		setByView(booking, "tax", Tax.getDefaultTax(qe.getContext()));
		setByView(booking, "feeExGst", new Money("200.00"));
		ClientTestSupport.onEdt(() -> {
			// maximumPlaces is set on the controller directly rather than through its view.
			booking.setValueForKey("maximumPlaces", 1);
			qe.setValueForKey("type", PaymentType.CASH);
			assertTrue(qe.processValidation().toString(), !qe.processValidation().hasFailures());
			return null;
		});
		// Saved without closing, then closed explicitly afterwards.
		commit(qe, false);
		EntityWindowsTest.close(qe);
		EntityWindowsTest.close(list);

		@SuppressWarnings("unchecked")
		List<Enrolment> enrolments = ClientTestSupport.newContext().performQuery(new SelectQuery(Enrolment.class,
				ExpressionFactory.matchExp("student.contact.lastName", "Trainee")));
		assertEquals(1, enrolments.size());
		assertEquals("TRN", enrolments.get(0).getCourseClass().getCourse().getCode());
		// Classes 1 and 2 already exist, so the booking gets code 3.
		assertEquals("3", enrolments.get(0).getCourseClass().getCode());
		assertEquals(EnrolmentStatus.SUCCESS, enrolments.get(0).getStatus());
	}
}
