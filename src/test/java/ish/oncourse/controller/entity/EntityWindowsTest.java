/*
 * Drives the list windows of the entity package through their menu actions: a list is opened, New
 * gives an edit window whose values are set and saved, and the list is searched again until the
 * new record shows. Static helpers shared with other tests open a list, poll it for a matching
 * row, make, set, save and close records, press a dialog's save button and find a component by
 * property key. The class test goes on to duplicate a class a week later and cancel the original
 * through their dialogs, and the tag test renames a new tag inside the tree before saving.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.view.components.CustomComponent;
import ish.view.components.TreeComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The list and edit windows of this package, opened from their menu actions against the server
 * replacement: a new record is made in the window the list opens, saved, and found again in the
 * list; a tag renamed in place in the tag tree keeps the name typed. Runs under xvfb-run.
 */
public class EntityWindowsTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Runs the menu action on the event thread, then polls every 100 ms for up to 30 seconds for
	 * an open list controller of exactly the given class, skipping any subclasses the manager also
	 * returns; the test fails if none appears.
	 */
	@SuppressWarnings("unchecked")
	static <T extends ListController<?>> T open(final OpenViewAction action, Class<T> type) throws Exception {
		ClientTestSupport.onEdt(() -> {
			action.actionPerformed(null);
			return null;
		});
		long end = System.currentTimeMillis() + 30000;
		T list = null;
		while (list == null && System.currentTimeMillis() < end) {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				if (c.getClass() == type) {
					list = (T) c;
				}
			}
			Thread.sleep(100);
		}
		assertNotNull(type.getSimpleName() + " opens from its menu", list);
		return list;
	}

	/**
	 * Searches the list again until a record matching the check shows, and returns its row.
	 */
	static <T extends PersistentObjectI> int waitForRow(final ListController<T> list, String quickSearch, Check<T> check)
			throws Exception {
		// The quick search text is set once; each pass below only refreshes the list.
		if (quickSearch != null) {
			list.setQuickSearchText(quickSearch);
		}
		long end = System.currentTimeMillis() + 30000;
		// Each pass refreshes, waits 700 ms for the rows to load and scans them from the top, so
		// the first matching index is returned; after 30 seconds, at most 43 passes, the result is
		// -1. Callers use the index as the table row.
		while (System.currentTimeMillis() < end) {
			list.updateList();
			Thread.sleep(700);
			List<T> rows = ClientTestSupport.onEdt(() -> list.selectedRecords());
			for (int i = 0; i < rows.size(); i++) {
				if (check.matches(rows.get(i))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Lets the tests pass a lambda typed on the record class of the list.
	 */
	interface Check<T> {
		boolean matches(T record);
	}

	static EditController<?> newRecord(final ListController<?> list) throws Exception {
		EditController<?> editor = ClientTestSupport.onEdt(() -> (EditController<?>) list.newRecord());
		assertNotNull("New opens an edit window", editor);
		return editor;
	}

	static void save(final EditController<?> editor) throws Exception {
		// If the commit fails, the validation text, read on the event thread, becomes the
		// assertion message.
		boolean saved = ClientTestSupport.onEdt(() -> editor.commitChanges(true, null));
		assertTrue("saved: " + ClientTestSupport.onEdt(() -> editor.processValidation().toString()), saved);
	}

	static void set(final EditController<?> editor, final String key, final Object value) throws Exception {
		ClientTestSupport.onEdt(() -> {
			editor.setValueForKey(key, value);
			return null;
		});
	}

	static void close(final ViewController controller) throws Exception {
		ClientTestSupport.onEdt(() -> controller.dispose());
	}

	/**
	 * Presses the save button of a dialog's control panel.
	 */
	static void pressSave(final ViewController dialog) throws Exception {
		ClientTestSupport.onEdt(() -> {
			// The save component is found by its property key in the control panel and passed as
			// the source of an ActionEvent sent straight to the dialog's own handler, rather than
			// being clicked.
			CustomComponent save = find(dialog.getControlPanel(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			assertNotNull(save);
			dialog.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	/**
	 * Searches depth first in component order and returns the first CustomComponent with that
	 * property key, checking each child before its descendants; returns null when none matches.
	 */
	static CustomComponent find(Container root, String key) {
		for (Component child : root.getComponents()) {
			if (child instanceof CustomComponent && key.equals(((CustomComponent) child).getPropertyKey())) {
				return (CustomComponent) child;
			}
			if (child instanceof Container) {
				CustomComponent found = find((Container) child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Makes an uncommitted course named "Course " plus the code; callers commit it.
	 */
	static Course course(CayenneContext context, String code) {
		Course course = context.newObject(Course.class);
		course.setName("Course " + code);
		course.setCode(code);
		return course;
	}

	@Test
	public void classIsCreatedThenDuplicatedAndCancelledFromTheClassList() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		final Course course = course(context, "DUP");
		// The course is committed on the event thread before the list opens, so it exists on the
		// server when the class window is given it.
		ClientTestSupport.onEdt(() -> {
			context.commitChanges();
			return null;
		});

		final ClassListController list = open(ActionsHub.OPEN_COURSE_CLASSES_ACTION, ClassListController.class);
		EditController<?> editor = newRecord(list);
		// The class starts ten days from now and ends three hours later; its values are set
		// through the editor's keys, not through its fields.
		Calendar start = new GregorianCalendar();
		start.add(Calendar.DATE, 10);
		set(editor, "course", course);
		set(editor, "code", "1");
		set(editor, "feeExGst", new Money("50.00"));
		set(editor, "tax", Tax.getDefaultTax(editor.getContext()));
		set(editor, "startDateTime", start.getTime());
		start.add(Calendar.HOUR, 3);
		set(editor, "endDateTime", start.getTime());
		save(editor);

		final int row = waitForRow(list, "Course DUP", (CourseClass cc) -> "1".equals(cc.getCode()));
		assertTrue("the new class is listed", row >= 0);

		// duplicate it a week later through the cog menu's dialog
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return null;
		});
		// Exactly the one selected row must count as highlighted before the dialogs are built.
		assertEquals(1, ClientTestSupport.onEdt(() -> list.highlightedRecordsCount()).intValue());
		assertEquals(5, ClientTestSupport.onEdt(() -> list.getCogMenuItems().size() - 1).intValue());
		// The dialog is built straight from the list rather than through the cog menu item, and is
		// given an advance of seven days.
		ClassDuplicateController duplicate = ClientTestSupport.onEdt(() -> new ClassDuplicateController(list));
		ClientTestSupport.onEdt(() -> {
			duplicate.setValueForKey(ClassDuplicateController.ADVANCE_DAYS, Integer.valueOf(7));
			return null;
		});
		pressSave(duplicate);

		List<CourseClass> classes = ClientTestSupport.newContext().performQuery(
				new SelectQuery(CourseClass.class, ExpressionFactory.matchExp("course.code", "DUP")));
		assertEquals("the class is duplicated", 2, classes.size());
		// The query's order is not relied on: the original is the class with code 1 and the copy
		// is the other one.
		CourseClass original = "1".equals(classes.get(0).getCode()) ? classes.get(0) : classes.get(1);
		CourseClass copy = original == classes.get(0) ? classes.get(1) : classes.get(0);
		assertEquals("2", copy.getCode());
		// A seven-day advance is 7 × 24 × 3600 × 1000 = 604,800,000 ms between the two starts.
		assertEquals(7L * 24 * 3600 * 1000, copy.getStartDateTime().getTime() - original.getStartDateTime().getTime());
		assertEquals(original.getFeeExGst(), copy.getFeeExGst());

		// cancel the original
		final int originalRow = waitForRow(list, "Course DUP", (CourseClass cc) -> "1".equals(cc.getCode()));
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(originalRow, originalRow);
			return null;
		});
		ClassCancellationController cancel = ClientTestSupport.onEdt(() -> new ClassCancellationController(list));
		ClientTestSupport.onEdt(() -> {
			cancel.setValueForKey(ClassCancellationController.REFUND, Boolean.FALSE);
			return null;
		});
		pressSave(cancel);

		// A fresh context is used so the cancelled flag comes from the server, not from the list's
		// objects.
		CourseClass cancelled = (CourseClass) ClientTestSupport.newContext().performQuery(
				new SelectQuery(CourseClass.class, ExpressionFactory.matchExp("course.code", "DUP").andExp(
						ExpressionFactory.matchExp("code", "1")))).get(0);
		assertEquals(Boolean.TRUE, cancelled.getIsCancelled());
		close(list);
	}

	@Test
	public void studentIsCreatedFromTheStudentList() throws Exception {
		StudentListController list = open(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class);
		EditController<?> editor = newRecord(list);
		assertTrue(editor instanceof ContactEditController);
		set(editor, "firstName", "Stella");
		set(editor, "lastName", "Studentlist");
		save(editor);
		// Saving through the student list must leave the contact flagged as a student and holding
		// a student record.
		assertTrue("the student is listed", waitForRow(list, "Studentlist",
				(Contact c) -> Boolean.TRUE.equals(c.getIsStudent()) && c.getStudent() != null) >= 0);
		close(list);
	}

	@Test
	public void tutorIsCreatedFromTheTutorList() throws Exception {
		TutorListController list = open(ActionsHub.OPEN_TUTORS_ACTION, TutorListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "firstName", "Tom");
		set(editor, "lastName", "Tutorlist");
		save(editor);
		assertTrue("the tutor is listed", waitForRow(list, "Tutorlist", (Contact c) -> Boolean.TRUE.equals(c.getIsTutor())) >= 0);
		close(list);
	}

	@Test
	public void concessionTypeIsCreatedFromItsList() throws Exception {
		ConcessionTypeListController list = open(ActionsHub.OPEN_CONCESSION_TYPES_ACTION, ConcessionTypeListController.class);
		EditController<?> editor = newRecord(list);
		assertTrue(editor instanceof ConcessionTypeEditController);
		set(editor, "name", "Pensioner");
		set(editor, "isEnabled", Boolean.TRUE);
		save(editor);
		// The quick search uses only the first four letters of the name.
		assertTrue("the concession type is listed", waitForRow(list, "Pens", (ConcessionType t) -> "Pensioner".equals(t.getName())) >= 0);
		close(list);
	}

	@Test
	public void certificateIsCreatedFromItsList() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		final Contact student = context.newObject(Contact.class);
		student.setFirstName("Cert");
		student.setLastName("Holder");
		student.setIsStudent(Boolean.TRUE);
		ClientTestSupport.onEdt(() -> {
			context.commitChanges();
			return null;
		});

		CertificateListController list = open(ActionsHub.OPEN_CERTIFICATES_ACTION, CertificateListController.class);
		EditController<?> editor = newRecord(list);
		// New gives a certificate window; its student is then set by CONTACT_PROPERTY to the
		// contact committed above, and it is marked as not a qualification.
		assertTrue(editor instanceof CertificateEditController);
		set(editor, CertificateEditController.CONTACT_PROPERTY, student);
		set(editor, "isQualification", Boolean.FALSE);
		save(editor);
		// The match is on the certificate's own student first name, found under a search for the
		// last name.
		assertTrue("the certificate is listed", waitForRow(list, "Holder", (Certificate c) -> "Cert".equals(c.getStudentFirstName())) >= 0);
		close(list);
	}

	@Test
	public void attachmentsListOpensFromItsMenu() throws Exception {
		AttachmentInfoListController list = open(ActionsHub.OPEN_ATTACHMENTS_ACTION, AttachmentInfoListController.class);
		assertEquals("Attachments", ClientTestSupport.onEdt(() -> list.getPluralEntityName()));
		close(list);
	}

	@Test
	public void aTagRenamedInTheTreeIsSavedWithTheNameTyped() throws Exception {
		TagGroupListController list = open(ActionsHub.OPEN_TAGS_ACTION, TagGroupListController.class);
		final EditController<?> editor = newRecord(list);
		// The group's name is typed into its field rather than set by key.
		ChoicesAndDefaultsTest.type(editor, "name", "Renaming levels");
		ClientTestSupport.onEdt(() -> {
			TreeComponent tags = CoursesMenuTest.find(editor.getEditView(), TreeComponent.class);
			// The tree is found inside the tag tree component; the add button used next is the
			// first child of that component's second child.
			JTree tree = CoursesMenuTest.find(tags, JTree.class);
			// the add button under the tree makes "new tag"; the user starts editing it in place and types
			((JButton) ((Container) tags.getComponent(1)).getComponent(0)).doClick();
			// Editing starts on row 0, where the test expects the new tag; selecting all and
			// replacing the selection stand in for typing over the default name, and stopEditing
			// ends the edit with that text.
			tree.startEditingAtPath(tree.getPathForRow(0));
			JTextComponent field = CoursesMenuTest.find(tree, JTextComponent.class);
			field.selectAll();
			field.replaceSelection("Renamed level");
			tree.stopEditing();
			return null;
		});
		assertTrue(ClientTestSupport.onEdt(() -> editor.commitChanges(true, null)));
		close(list);
		// The saved tag found by the typed name must hang under the group named above, so both the
		// rename and the parent link reached the server.
		assertEquals("Renaming levels", ChoicesAndDefaultsTest.fetch(Tag.class, "name", "Renamed level").getParentTag().getName());
	}
}
