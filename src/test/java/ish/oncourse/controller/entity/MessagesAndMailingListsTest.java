/*
 * Drives the client's windows to check three things: messages sent to a contact show the right
 * subject and text for email and post; mailing lists show their subscriber counts and tutors only
 * flag; and a subscriber removed through the tag tree loses the tag. Each test seeds records in a
 * fresh context, commits them, opens lists through their ActionsHub actions and reads the JTables
 * and edit views through ClientTestSupport.onEdt. tagFromTree highlights contacts and works the
 * tag tree popup and its two sheets. cell finds a mailing list's row and reads one column by its
 * header. waitFor polls a lookup until it returns a value. login starts the client once before any
 * test runs.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.ClassJobsTest.setByView;
import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.view.components.CheckBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.frame.SheetDialog;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subject and text of a contact's messages, and the subscribers and tutors only flag of mailing
 * lists, read through the windows that show them. Runs under xvfb-run.
 */
public class MessagesAndMailingListsTest {

	/**
	 * Runs once before the class's tests, so each test works against an already started client.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void contactMessagesShowTheSubjectAndTextOfEmailAndPost() throws Exception {
		CayenneContext context = ClientTestSupport.newContext();
		Contact contact = PeopleMenuTest.contact(context, "Mae", "Messagetext");
		contact.setStreet("1 Main Street");
		contact.setSuburb("Newtown");
		contact.setPostcode("2042");
		CoursesMenuTest.commit(context);
		// Gives the client an SMTP host and a sender address before the message window opens;
		// PeopleMenuTest sets the same two keys before it sends a message.
		ClientTestSupport.onEdt(() -> {
			PreferenceController.getController().setValueForKey("email.smtphost", "mail.example.org");
			PreferenceController.getController().setValueForKey("email.from", "office@example.org");
			return null;
		});

		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		// Quick-searches contacts for the last name, requires exactly one highlighted match and
		// presses the cog item starting with "Send message to 1".
		PeopleMenuTest.cog(list, "Messagetext", (Contact c) -> "Messagetext".equals(c.getLastName()), 1, "Send message to 1");
		final MessageEditController message = PeopleMenuTest.shown(MessageEditController.class);
		// Ticks the post option through its view, so a single save produces both an email and a
		// post message.
		setByView(message, "sendPost", Boolean.TRUE);
		set(message, "emailSubject", "Term dates");
		set(message, "emailBody", "Term starts on Monday.");
		set(message, "postDescription", "Printed timetable");
		// Save is only queued, so the test thread stays free to answer the file chooser and the
		// sheet that saving brings up.
		SwingUtilities.invokeLater(() -> {
			try {
				EntityWindowsTest.pressSave(message);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// no file for the list of post recipients
		JFileChooser chooser = waitFor(() -> {
			// Looks through every showing window, because the chooser is not searched for inside
			// the message frame; waitFor repeats this while it returns null.
			for (Window w : Window.getWindows()) {
				JFileChooser found = w.isShowing() ? CoursesMenuTest.find(w, JFileChooser.class) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		});
		ClientTestSupport.onEdt(() -> {
			chooser.cancelSelection();
			return null;
		});
		// After the chooser is cancelled, the message frame's layered pane shows a sheet, and its
		// OK button is pressed to finish.
		SheetDialog done = waitFor(() -> CoursesMenuTest.find(message.getFrame().getLayeredPane(), SheetDialog.class));
		ClientTestSupport.onEdt(() -> {
			ClientTestSupport.button(done, "OK").doClick();
			return null;
		});
		close(list);

		// Opens the contact's edit window on a new context, bringing the contact in with
		// localObject so the window reads the messages just saved.
		final EditController<?> window = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				ClientTestSupport.newContext().localObject(contact), null, false));
		try {
			final JTable table = ClientTestSupport.onEdt(() -> CoursesMenuTest.find(CoursesMenuTest.subrecordList(window.getEditView(),
					"messages"), JTable.class));
			Map<String, String> subjects = new HashMap<String, String>();
			Map<String, String> texts = new HashMap<String, String>();
			// Reads exactly two rows, one per message. Both maps are keyed by the type's display
			// name, so it does not matter whether Email is in row 0 or row 1.
			for (int row = 0; row < 2; row++) {
				final int r = row;
				String type = ClientTestSupport.onEdt(() -> ((MessageType) table.getValueAt(r, column(table, "Type"))).getDisplayName());
				subjects.put(type, ClientTestSupport.onEdt(() -> (String) table.getValueAt(r, column(table, "Subject"))));
				ClientTestSupport.onEdt(() -> {
					table.setRowSelectionInterval(r, r);
					// A click event with a click count of 2 at point 5,5 on the selected row opens
					// that message person in its own window.
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false,
							MouseEvent.BUTTON1));
					return null;
				});
				final MessagePersonEditController opened = waitFor(() -> ClientTestSupport.findController(MessagePersonEditController.class));
				texts.put(type, ClientTestSupport.onEdt(() -> {
					// Reads the message_prop text area and disposes the window before the next row
					// is opened.
					String text = ((TextAreaWithLabel) EntityWindowsTest.find(opened.getEditView(), "message_prop")).getEntryTextField().getText();
					opened.dispose();
					return text;
				}));
			}
			assertEquals("Term dates", subjects.get("Email"));
			// The post message shows its description both as the subject in the table and as the
			// text in its window.
			assertEquals("Printed timetable", subjects.get("Post"));
			assertEquals("Term starts on Monday.", texts.get("Email"));
			assertEquals("Printed timetable", texts.get("Post"));
		} finally {
			// Closes the contact window even when an assertion fails, so later tests don't find it
			// still open.
			close(window);
		}
	}

	@Test
	public void mailingListsShowTheirSubscribersAndTutorsOnly() throws Exception {
		final MailingListListController lists = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
		// Creates two lists and ticks tutors only on Staff mail alone, so the column checks below
		// can tell the two flags apart.
		for (String name : new String[] { "Members mail", "Staff mail" }) {
			EditController<?> editor = newRecord(lists);
			set(editor, "name", name);
			if ("Staff mail".equals(name)) {
				setByView(editor, Tag.TUTORS_ONLY_PROP, Boolean.TRUE);
			}
			save(editor);
		}
		// read once while the lists are empty, so a count kept from then would show
		assertEquals(Integer.valueOf(0), cell(lists, "Members mail", "Subscribers"));
		// Closes the mailing lists list so that the counts checked later come from a newly opened
		// one.
		close(lists);

		// Two contacts share the last name Subscribed and one is named Subscriber. tagFromTree
		// compares last names exactly, so these give the counts 2 and 1.
		CayenneContext context = ClientTestSupport.newContext();
		PeopleMenuTest.contact(context, "Mel", "Subscribed");
		PeopleMenuTest.contact(context, "Max", "Subscribed");
		PeopleMenuTest.contact(context, "Sam", "Subscriber");
		CoursesMenuTest.commit(context);
		ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		try {
			// Each call must see exactly the stated number of highlighted rows, because the popup
			// item text contains that number.
			tagFromTree(contacts, "Subscribed", "Members mail", 2, true);
			tagFromTree(contacts, "Subscriber", "Staff mail", 1, true);
		} finally {
			close(contacts);
		}

		// A newly opened list must show counts of 2 and 1, not the 0 read earlier.
		final MailingListListController reopened = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
		try {
			assertEquals(Integer.valueOf(2), cell(reopened, "Members mail", "Subscribers"));
			assertEquals(Integer.valueOf(1), cell(reopened, "Staff mail", "Subscribers"));
			assertEquals(Boolean.FALSE, cell(reopened, "Members mail", "Tutors only"));
			assertEquals(Boolean.TRUE, cell(reopened, "Staff mail", "Tutors only"));
			// Opens the Staff mail row in its edit window to check the tutors only check box there
			// as well.
			final EditController<Tag> staff = CoursesMenuTest.openRow(reopened, waitForRow(reopened, null, (Tag t) -> "Staff mail".equals(t
					.getName())));
			assertTrue("the edit window ticks tutors only", ClientTestSupport.onEdt(() -> ((CheckBox) EntityWindowsTest.find(staff.getEditView(),
					Tag.TUTORS_ONLY_PROP)).isSelected()));
			close(staff);
		} finally {
			close(reopened);
		}
	}

	@Test
	public void aSubscriberIsRemovedFromItsMailingListThroughTheTree() throws Exception {
		MailingListListController lists = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
		EditController<?> editor = newRecord(lists);
		set(editor, "name", "Leavers mail");
		save(editor);
		close(lists);

		CayenneContext context = ClientTestSupport.newContext();
		PeopleMenuTest.contact(context, "Lee", "Leaving");
		CoursesMenuTest.commit(context);
		ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		try {
			tagFromTree(contacts, "Leaving", "Leavers mail", 1, true);
			// read in between, the mailing lists list fetches the relations afresh
			MailingListListController counted = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
			// Checks that the subscription counts as 1 before it is removed again.
			assertEquals(Integer.valueOf(1), cell(counted, "Leavers mail", "Subscribers"));
			close(counted);
			// Removes the tag through the same tree popup; after this a query on a new context
			// must find the contact with no tags.
			tagFromTree(contacts, "Leaving", "Leavers mail", 1, false);
		} finally {
			close(contacts);
		}
		// Takes the first contact with the last name Leaving, which the test created above.
		Contact left = (Contact) ClientTestSupport.newContext().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Leaving"))).get(0);
		assertEquals(0, left.getTags().size());
	}

	/**
	 * Highlights the contacts of the last name and adds the mailing list to them from the tree, or
	 * removes it.
	 */
	private static void tagFromTree(final ContactListController contacts, final String lastName, String list, int count, boolean add)
			throws Exception {
		// Waits until a row with the last name shows after quick searching for it.
		assertTrue(waitForRow(contacts, lastName, (Contact c) -> lastName.equals(c.getLastName())) >= 0);
		// Clears the highlight and re-highlights each row whose contact has exactly this last
		// name. Position i in the returned list is used as table row i, so the list must be in
		// table order.
		ClientTestSupport.onEdt(() -> {
			List<Contact> rows = contacts.selectedRecords();
			contacts.getListView().getRecordScreenTable().clearSelection();
			for (int i = 0; i < rows.size(); i++) {
				if (lastName.equals(rows.get(i).getLastName())) {
					contacts.getListView().getRecordScreenTable().addRowSelectionInterval(i, i);
				}
			}
			return null;
		});
		CustomFieldMembershipAndMailingListTest.clickNode(contacts, list, true);
		// For example, adding to two contacts gives "Add this tag to 2 highlighted records".
		final String item = (add ? "Add this tag to " : "Remove this tag from ") + count + " highlighted records";
		// The popup item is pressed from a queued task, so this thread can answer the confirmation
		// and the "Executing" sheets that follow.
		SwingUtilities.invokeLater(() -> {
			try {
				ClassJobsTest.pressPopupItem(item);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		CustomFieldMembershipAndMailingListTest.answer(contacts, "You are about to " + (add ? "add" : "remove") + " the tag \"" + list + "\"",
				"Continue");
		CustomFieldMembershipAndMailingListTest.answer(contacts, "Executing", "OK");
	}

	/**
	 * @return the value the list's table shows in the column for the mailing list of the name
	 */
	private static Object cell(final ListController<Tag> lists, final String name, final String header) throws Exception {
		// Waits for the row whose tag has the name, without a quick search, and fails if none
		// appears.
		final int row = waitForRow(lists, null, (Tag t) -> name.equals(t.getName()));
		assertTrue(name + " is listed", row >= 0);
		return ClientTestSupport.onEdt(() -> {
			JTable table = lists.getListView().getRecordScreenTable();
			return table.getValueAt(row, column(table, header));
		});
	}

	/**
	 * Finds the column whose header equals the text, for example "Subscribers", and throws an
	 * AssertionError if no column has that header.
	 */
	private static int column(JTable table, String header) {
		for (int c = 0; c < table.getColumnCount(); c++) {
			if (header.equals(table.getColumnModel().getColumn(c).getHeaderValue())) {
				return c;
			}
		}
		throw new AssertionError("no column " + header);
	}

	/**
	 * Polls every 100 ms for up to 20 seconds, calling the lookup through onEdt each time. The
	 * first call happens before any sleep. If the result is still null at the end, the assertion
	 * fails, so callers never receive null.
	 */
	private static <T> T waitFor(Callable<T> found) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		T value = ClientTestSupport.onEdt(found);
		while (value == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			value = ClientTestSupport.onEdt(found);
		}
		assertTrue("shows in time", value != null);
		return value;
	}
}
