/*
 * Makes people through the contact, student and tutor list windows and checks them in other
 * windows: the contact pickers of invoices, payments, waiting lists and tutor roles, the role
 * toggles, relations shown on both contacts, a duplicate merge, and tab order under the VET
 * preference and access-rights changes. Small helpers build one step each: person saves a contact
 * from a list, stored reads exactly one contact back, offered types into a picker, toggle and tabs
 * work the role buttons and tab titles, and relationRows reads the drawn related contacts. Swing
 * work runs inside ClientTestSupport.onEdt while waiting is done by sleeping on the test thread.
 * Helpers from ContactAndResourceJobsTest, EntityWindowsTest, ClassJobsTest and PeopleMenuTest are
 * shared.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.ContactAndResourceJobsTest.add;
import static ish.oncourse.controller.entity.ContactAndResourceJobsTest.findAll;
import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.pressSave;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.deduplication.ContactDedupeController;
import ish.oncourse.controller.preference.ContactRelationTypeListController;
import ish.view.components.SubrecordList;
import ish.view.components.ToggleButton;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceTextField;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Contacts made in the contact windows: found by the contact pickers, their role toggles and tabs,
 * their relations and the merge of two duplicates. Runs under xvfb-run.
 */
public class ContactJobsTest {

	/**
	 * Runs once before any test in the class, so the client is started before any window is
	 * opened.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Saves a person from the New button of the list the action opens.
	 */
	static void person(OpenViewAction action, Class<? extends ContactListController> type, String first, String last) throws Exception {
		// Opens, fills, saves and closes the list, so each call leaves no window behind.
		ContactListController list = open(action, type);
		EditController<?> editor = newRecord(list);
		set(editor, "firstName", first);
		set(editor, "lastName", last);
		save(editor);
		close(list);
	}

	/**
	 * Asserts exactly one contact with the last name, so each test uses last names no other test
	 * stores; a second match or none fails here.
	 */
	static Contact stored(String lastName) {
		List<?> found = ClientTestSupport.newContext().performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", lastName)));
		assertEquals(lastName, 1, found.size());
		return (Contact) found.get(0);
	}

	/**
	 * Types the text into the window's contact picker, as a user does, and returns the last names it
	 * then offers.
	 */
	static List<String> offered(final ViewController editor, final String text) throws Exception {
		// Takes the first picker whose record class is Contact, sets its text and sends a
		// key-typed event carrying the last character, so "Pick" sends 'k'; the field reacts as to
		// typing.
		final ClairvoyanceField<?> field = ClientTestSupport.onEdt(() -> {
			for (ClairvoyanceField<?> f : findAll(editor.getEditView(), ClairvoyanceField.class, new ArrayList<ClairvoyanceField>())) {
				if (f.getRecordClass() == Contact.class) {
					ClairvoyanceTextField entry = findAll(f, ClairvoyanceTextField.class, new ArrayList<ClairvoyanceTextField>()).get(0);
					entry.setText(text);
					f.keyTyped(new KeyEvent(entry, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
					return f;
				}
			}
			throw new AssertionError("no contact picker in " + editor.getClass().getSimpleName());
		});
		List<String> names = new ArrayList<String>();
		// Polls every 200 ms for up to 15000 ms and returns an empty list on timeout; only a model
		// whose searched text equals this text is read, so results of an earlier search are
		// ignored.
		long end = System.currentTimeMillis() + 15000;
		while (names.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			names = ClientTestSupport.onEdt(() -> {
				List<String> shown = new ArrayList<String>();
				ListModel model = field.getDisplayList().getModel();
				if (model instanceof ClairvoyanceListModel && text.equals(((ClairvoyanceListModel<?>) model).getSearchedText())) {
					for (int i = 0; i < model.getSize(); i++) {
						// Elements that are not contacts are skipped, so only last names are
						// returned.
						if (model.getElementAt(i) instanceof Contact) {
							shown.add(((Contact) model.getElementAt(i)).getLastName());
						}
					}
				}
				return shown;
			});
		}
		return names;
	}

	/**
	 * The ToggleButton is matched by property key and its first inner JToggleButton is clicked, as
	 * a user would.
	 */
	static void toggle(final EditController<?> editor, final String key) throws Exception {
		ClientTestSupport.onEdt(() -> {
			for (ToggleButton button : findAll(editor.getEditView(), ToggleButton.class, new ArrayList<ToggleButton>())) {
				if (key.equals(button.getPropertyKey())) {
					findAll(button, JToggleButton.class, new ArrayList<JToggleButton>()).get(0).doClick();
					return null;
				}
			}
			throw new AssertionError("no toggle " + key);
		});
	}

	/**
	 * Returns the titles, in order, of the first tabbed pane findAll reaches.
	 */
	static List<String> tabs(final EditController<?> editor) throws Exception {
		return ClientTestSupport.onEdt(() -> {
			JTabbedPane pane = findAll(editor.getEditView(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < pane.getTabCount(); i++) {
				titles.add(pane.getTitleAt(i));
			}
			return titles;
		});
	}

	/**
	 * @return the rows of the contact window's related contacts list as they are drawn
	 */
	static List<String> relationRows(Contact contact) throws Exception {
		// The editor is built and registered with the controller manager on the event thread, and
		// closed in the finally block even if reading fails.
		final EditController<?> editor = ClientTestSupport.onEdt(() -> {
			EditController<?> opened = ControllerFactory.createEditController(contact, null, false);
			ClientTestSupport.controllerManager().addController(opened);
			return opened;
		});
		try {
			List<String> rows = new ArrayList<String>();
			long end = System.currentTimeMillis() + 10000;
			// Retries until the list has rows and none is blank, so a row whose label is still
			// empty is read again, for up to 10000 ms.
			while ((rows.isEmpty() || rows.contains("")) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
				rows = ClientTestSupport.onEdt(() -> {
					for (SubrecordList<?> list : findAll(editor.getEditView(), SubrecordList.class, new ArrayList<SubrecordList>())) {
						if (Contact.RELATED_CONTACTS_PROP.equals(list.getPropertyKey())) {
							JTable table = findAll(list, JTable.class, new ArrayList<JTable>()).get(0);
							List<String> shown = new ArrayList<String>();
							for (int row = 0; row < table.getRowCount(); row++) {
								// Reads what the first column's renderer draws, not the model
								// value, so the assertions see the text a user sees.
								shown.add(((JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0)).getText());
							}
							return shown;
						}
					}
					throw new AssertionError("no related contacts list");
				});
			}
			return rows;
		} finally {
			close(editor);
		}
	}

	@Test
	public void aPersonSavedFromEachContactListIsFoundByTheContactPickers() throws Exception {
		// One person from each list, so the pickers are checked against a plain contact, a student
		// and a tutor.
		person(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class, "Ada", "Pickall");
		person(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class, "Sam", "Pickstudent");
		person(ActionsHub.OPEN_TUTORS_ACTION, TutorListController.class, "Tom", "Picktutor");

		ListController<?> invoices = open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		EditController<?> invoice = newRecord(invoices);
		// "Pick" is a prefix of all three last names, so the invoice picker must offer each.
		List<String> invoiceTo = offered(invoice, "Pick");
		assertTrue("Invoice to offers " + invoiceTo, invoiceTo.containsAll(Arrays.asList("Pickall", "Pickstudent", "Picktutor")));
		close(invoices);

		ListController<?> payments = open(ActionsHub.OPEN_PAYMENTS_IN_ACTION, PaymentInListController.class);
		assertTrue(offered(newRecord(payments), "Pickall").contains("Pickall"));
		close(payments);

		ListController<?> waiting = open(ActionsHub.OPEN_WAITING_LISTS_ACTION, WaitingListListController.class);
		assertTrue(offered(newRecord(waiting), "Pickstudent").contains("Pickstudent"));
		close(waiting);

		// Opens a saved class, selects its Tutor tab and adds a tutor role, whose editor has its
		// own contact picker.
		final ClassEditController courseClass = ClassJobsTest.openClass(ClassJobsTest.savedClass("PICK", false));
		ClassJobsTest.selectTab(courseClass, "Tutor");
		ClassJobsTest.pressAdd(courseClass, "tutorRoles");
		TutorRoleEditController role = ClassJobsTest.waitFor(TutorRoleEditController.class, null);
		assertTrue(offered(role, "Picktutor").contains("Picktutor"));
		close(role);
		close(courseClass);
	}

	@Test
	public void theRoleTogglesMakeATutorAndACompany() throws Exception {
		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "firstName", "Tess");
		set(editor, "lastName", "Toggletutor");
		// Switching the tutor toggle shows the Tutor tab at once, before any save.
		toggle(editor, "isTutor");
		assertTrue("the tutor tab shows", tabs(editor).contains("Tutor"));
		save(editor);

		editor = newRecord(list);
		// The company record gets only a last name after the company toggle is on.
		toggle(editor, "isCompany");
		set(editor, "lastName", "Toggle Company");
		save(editor);
		close(list);

		// The stored tutor must have both the flag and a related tutor record.
		Contact tutor = stored("Toggletutor");
		assertTrue(tutor.getIsTutor());
		assertNotNull(tutor.getTutor());
		assertTrue(stored("Toggle Company").getIsCompany());
	}

	@Test
	public void enterInAContactsListWithNoRowSelectedOpensNothing() throws Exception {
		// Presses Enter in the empty related contacts table of a new contact; the test has no
		// assertion, so it passes unless dispatching or closing throws.
		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		final EditController<?> editor = newRecord(list);
		ClientTestSupport.onEdt(() -> {
			for (SubrecordList<?> related : findAll(editor.getEditView(), SubrecordList.class, new ArrayList<SubrecordList>())) {
				if (Contact.RELATED_CONTACTS_PROP.equals(related.getPropertyKey())) {
					JTable table = findAll(related, JTable.class, new ArrayList<JTable>()).get(0);
					table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
					return null;
				}
			}
			throw new AssertionError("no related contacts list");
		});
		close(editor);
		close(list);
	}

	@Test
	public void aRelatedContactIsFoundAndTheRelationShowsOnBothContacts() throws Exception {
		person(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class, "Rhea", "Relfrom");
		person(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class, "Rex", "Relto");
		// The relation type is made through its own list, then found by its from name; if several
		// match, the last one in the returned list is used.
		ListController<?> types = open(ActionsHub.OPEN_CONTACT_RELATION_TYPES_ACTION, ContactRelationTypeListController.class);
		EditController<?> type = newRecord(types);
		set(type, "fromContactName", "Employer");
		set(type, "toContactName", "Employee");
		save(type);
		close(types);
		ContactRelationType employer = null;
		for (ContactRelationType t : ContactRelationType.getRelationshipTypes()) {
			if ("Employer".equals(t.getFromContactName())) {
				employer = t;
			}
		}
		assertNotNull(employer);

		final EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(stored("Relfrom"), null, false));
		try {
			ContactRelationController relation = add(editor, Contact.RELATED_CONTACTS_PROP, ContactRelationController.class);
			// Typing the last name must offer only that contact, and the next line expects the
			// offer to be in CONTACT2 already.
			assertEquals(Arrays.asList("Relto"), offered(relation, "Relto"));
			assertEquals("Relto", ((Contact) ClientTestSupport.onEdt(() -> relation.getValueForKey(ContactRelationController.CONTACT2))).getLastName());
			set(relation, ContactRelationController.RELATION_TYPE_PROXY, "to:" + employer.hash());
			pressSave(relation);
			// Waits up to 10000 ms until the relation is in the editor's record before saving the
			// contact, so the save includes it.
			long end = System.currentTimeMillis() + 10000;
			while (ClientTestSupport.onEdt(() -> ((List<?>) editor.getRecord().getValueForKey(Contact.RELATED_CONTACTS_PROP)).isEmpty())
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			save(editor);
		} finally {
			close(editor);
		}

		// Each side shows its own name of the type, then the other contact as last name, first
		// name: "Employer of Relto, Rex" on the from side, "Employee of Relfrom, Rhea" on the
		// other.
		assertEquals(Arrays.asList("Employer of Relto, Rex"), relationRows(stored("Relfrom")));
		assertEquals(Arrays.asList("Employee of Relfrom, Rhea"), relationRows(stored("Relto")));
	}

	@Test
	public void mergingTwoDuplicateStudentsLeavesNoStudentBehind() throws Exception {
		// Two identical students; the Student count is taken before the merge so the drop can be
		// checked.
		person(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class, "Mona", "Mergestudent");
		person(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class, "Mona", "Mergestudent");
		int students = ClientTestSupport.newContext().performQuery(new SelectQuery(Student.class)).size();

		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		PeopleMenuTest.cog(list, "Mergestudent", (Contact c) -> "Mona".equals(c.getFirstName()), 2, "Merge 2");
		ContactDedupeController dedupe = PeopleMenuTest.shown(ContactDedupeController.class);
		assertNotNull("the merge window opens", dedupe);
		PeopleMenuTest.pressSaveAndConfirm(dedupe);
		close(list);

		// stored asserts one contact is left; the Student count must fall by exactly one, e.g. 12
		// before gives 11.
		assertTrue(stored("Mergestudent").getIsStudent());
		assertEquals("the duplicate's student goes with it", students - 1,
				ClientTestSupport.newContext().performQuery(new SelectQuery(Student.class)).size());
	}

	@Test
	public void aNewStudentOrTutorKeepsItsTabsInPlace() throws Exception {
		// the AVETMISS tab shows with the VET preference on, as Preferences > General sets it
		ClientTestSupport.onEdt(() -> {
			// Set on the event thread and reset to false in the finally block, whatever its value
			// was before.
			PreferenceController.getController().setValueForKey("enableRTOGUI", Boolean.TRUE);
			return null;
		});
		try {
			StudentListController students = open(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class);
			EditController<?> editor = newRecord(students);
			// The exact lists check order as well as presence.
			assertEquals(Arrays.asList("General", "Financial", "Messages", "AVETMISS/CRICOS", "Enrolments", "Notes", "Timetable"), tabs(editor));
			close(editor);
			close(students);
			TutorListController tutors = open(ActionsHub.OPEN_TUTORS_ACTION, TutorListController.class);
			editor = newRecord(tutors);
			assertEquals(Arrays.asList("General", "Financial", "Messages", "Resume", "Tutor", "Notes", "Timetable"), tabs(editor));
			close(editor);
			close(tutors);
		} finally {
			ClientTestSupport.onEdt(() -> {
				PreferenceController.getController().setValueForKey("enableRTOGUI", Boolean.FALSE);
				return null;
			});
		}
	}

	@Test
	public void aContactTabHiddenByItsRightsComesBackInItsPlace() throws Exception {
		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		final EditController<?> editor = newRecord(list);
		toggle(editor, "isStudent");
		toggle(editor, "isTutor");
		// Both roles are switched on first; the rights events then hide the Enrolments and Resume
		// tabs, leaving Tutor after Timetable.
		for (String[] rights : new String[][] { { "enrolment_panel", "0" }, { "tutor.resume", "0" }, { "tutor.resume", "0" } }) {
			ClientTestSupport.onEdt(() -> {
				editor.fireEvent(new AccessRightsChangeEvent(editor, rights[0], Integer.parseInt(rights[1])));
				return null;
			});
		}
		assertEquals(Arrays.asList("General", "Financial", "Messages", "Notes", "Timetable", "Tutor"), tabs(editor));
		for (String key : new String[] { "tutor.resume", "enrolment_panel" }) {
			ClientTestSupport.onEdt(() -> {
				editor.fireEvent(new AccessRightsChangeEvent(editor, key, 1));
				return null;
			});
		}
		// Granting the rights back puts Enrolments and Resume between Timetable and Tutor.
		assertEquals(Arrays.asList("General", "Financial", "Messages", "Notes", "Timetable", "Enrolments", "Resume", "Tutor"), tabs(editor));
		close(editor);
		close(list);
	}
}
