/*
 * Drives the People menu lists and their cog menu jobs: merging duplicate contacts, messaging two
 * students, cancelling an enrolment with a refund, adding a waiting list and a mailing list, and
 * opening quick enrol. Test records are built with contact, committed on a fresh context, and then
 * reached through lists opened by ActionsHub actions. cog highlights the matching rows and presses
 * a cog item, and shown searches the visible windows' component trees for the controller that
 * opened. pressSaveAndConfirm saves while pressing through any sheet that appears. Results are
 * checked by querying a new context after the window has finished.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.CoursesMenuTest.commit;
import static ish.oncourse.controller.entity.CoursesMenuTest.courseClass;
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

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.WaitingList;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.deduplication.ContactDedupeController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.PreferenceController;
import ish.view.components.ViewPanel;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lists of the People menu and the jobs of their cog menus, opened as the user does. Runs under
 * xvfb-run.
 */
public class PeopleMenuTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Builds an uncommitted student contact, and callers must commit it. The email is the
	 * lowercased first name at a fixed domain, so two contacts with the same first name get the
	 * same email.
	 */
	static Contact contact(CayenneContext context, String first, String last) {
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName(first);
		contact.setLastName(last);
		contact.setEmail(first.toLowerCase() + "@example.com");
		contact.setIsCompany(Boolean.FALSE);
		contact.setIsStudent(Boolean.TRUE);
		return contact;
	}

	/**
	 * Highlights the rows matching the check and presses the cog item starting with the text.
	 */
	static <T extends PersistentObjectI> void cog(final ListController<T> list, String quickSearch, final EntityWindowsTest.Check<T> check,
			int expectedRows, final String itemText) throws Exception {
		// Waits for a matching row after quick searching the list for the text.
		assertTrue(waitForRow(list, quickSearch, check) >= 0);
		// Clears the highlight and re-highlights by index each row the check accepts. The count
		// must equal expectedRows, which keeps the item text such as "Merge 2" consistent with the
		// highlight.
		int highlighted = ClientTestSupport.onEdt(() -> {
			List<T> rows = list.selectedRecords();
			list.getListView().getRecordScreenTable().clearSelection();
			int count = 0;
			for (int i = 0; i < rows.size(); i++) {
				if (check.matches(rows.get(i))) {
					list.getListView().getRecordScreenTable().addRowSelectionInterval(i, i);
					count++;
				}
			}
			return count;
		});
		assertEquals(expectedRows, highlighted);
		ClientTestSupport.onEdt(() -> {
			// Presses the first non-null cog item whose text starts with itemText, after asserting
			// it is enabled; a prefix like "Send message to 1" would also match a longer count.
			// Fails if no item matches.
			for (JMenuItem item : list.getCogMenuItems()) {
				if (item != null && item.getText().startsWith(itemText)) {
					assertTrue(item.getText(), item.isEnabled());
					item.doClick();
					return null;
				}
			}
			throw new AssertionError("no cog item " + itemText);
		});
	}

	/**
	 * @return the controller of the shown window or sheet of the type, or null
	 */
	static <T extends ViewController> T shown(final Class<T> type) throws Exception {
		// Searches visible windows in Window.getWindows order and returns the first controller of
		// the type found, or null; callers assert that the result is not null.
		return ClientTestSupport.onEdt(() -> {
			for (Window window : Window.getWindows()) {
				T found = window.isVisible() ? shown(window, type) : null;
				if (found != null) {
					return found;
				}
			}
			return null;
		});
	}

	@SuppressWarnings("unchecked")
	private static <T extends ViewController> T shown(Container root, Class<T> type) {
		// Depth first: a ViewPanel whose controller has the type is taken before its children are
		// searched, and only Container children are searched further.
		if (root instanceof ViewPanel && type.isInstance(((ViewPanel) root).getViewController())) {
			return (T) ((ViewPanel) root).getViewController();
		}
		for (Component child : root.getComponents()) {
			T found = child instanceof Container ? shown((Container) child, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Presses save and answers the confirmation the window then shows.
	 */
	static void pressSaveAndConfirm(final ViewController dialog) throws Exception {
		// A one-element array lets the queued task report back. It is set in finally, so the loop
		// ends whether pressSave returns or throws.
		final boolean[] done = new boolean[1];
		javax.swing.SwingUtilities.invokeLater(() -> {
			try {
				pressSave(dialog);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done[0] = true;
			}
		});
		// Every 300 ms for up to 20 seconds, queues a click on the first button inside any visible
		// window's SheetDialog. The same sheet may be clicked on more than one pass while save is
		// still running.
		long end = System.currentTimeMillis() + 20000;
		while (!done[0] && System.currentTimeMillis() < end) {
			Thread.sleep(300);
			for (Window window : Window.getWindows()) {
				final SheetDialog sheet = window.isVisible() ? CoursesMenuTest.find(window, SheetDialog.class) : null;
				final javax.swing.AbstractButton ok = sheet == null ? null : CoursesMenuTest.find(sheet, javax.swing.AbstractButton.class);
				if (ok != null) {
					javax.swing.SwingUtilities.invokeLater(() -> ok.doClick());
				}
			}
		}
		assertTrue("save finished", done[0]);
	}

	@Test
	public void contactIsCreatedAndTwoDuplicatesAreMerged() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		// One contact is committed directly and a second is entered through the edit window with
		// the same name and email. That leaves two rows for "Merge 2".
		contact(context, "Dora", "Duplicate");
		commit(context);

		ContactListController list = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		EditController<?> editor = newRecord(list);
		set(editor, "firstName", "Dora");
		set(editor, "lastName", "Duplicate");
		set(editor, "email", "dora@example.com");
		save(editor);

		cog(list, "Duplicate", (Contact c) -> "Dora".equals(c.getFirstName()), 2, "Merge 2");
		ContactDedupeController dedupe = shown(ContactDedupeController.class);
		assertNotNull("the merge window opens", dedupe);
		pressSaveAndConfirm(dedupe);
		// Counts the remaining contacts on a new context, so the merged state is read from the
		// database rather than from the list's objects.
		List<?> left = ClientTestSupport.newContext().performQuery(
				new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Duplicate")));
		assertEquals("two contacts merge into one", 1, left.size());
		close(list);
	}

	@Test
	public void messageToTwoContactsQueuesTwoMessagePersons() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		contact(context, "Mia", "Mailout");
		contact(context, "Max", "Mailout");
		commit(context);

		// Sets the mail host and sender that the message window uses, before it is opened.
		ClientTestSupport.onEdt(() -> {
			PreferenceController.getController().setValueForKey("email.smtphost", "mail.example.org");
			PreferenceController.getController().setValueForKey("email.from", "office@example.org");
			return null;
		});
		StudentListController list = open(ActionsHub.OPEN_STUDENTS_ACTION, StudentListController.class);
		cog(list, "Mailout", (Contact c) -> "Mailout".equals(c.getLastName()), 2, "Send message to 2");
		MessageEditController message = shown(MessageEditController.class);
		assertNotNull("the message window opens", message);
		set(message, "emailSubject", "Term dates");
		set(message, "emailBody", "Term starts on Monday.");
		pressSave(message);

		// Message persons may be queued after save returns, so this re-queries every 300 ms for up
		// to 10 seconds while fewer than two are found.
		long end = System.currentTimeMillis() + 10000;
		List<?> queued;
		do {
			Thread.sleep(300);
			queued = ClientTestSupport.newContext().performQuery(
					new SelectQuery(MessagePerson.class, ExpressionFactory.matchExp("message.emailSubject", "Term dates")));
		} while (queued.size() < 2 && System.currentTimeMillis() < end);
		assertEquals(2, queued.size());
		close(list);
	}

	@Test
	public void cancellingAnEnrolmentWithRefundMakesACreditNote() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		final Course course = EntityWindowsTest.course(context, "CANC");
		courseClass(context, course, "1");
		final Contact student = contact(context, "Cara", "Cancel");
		commit(context);
		// Enrols the student through a quick enrol controller, paying in cash. commitChanges must
		// return true, and the validation result is used as the failure message. The controller is
		// disposed even if the commit fails.
		ClientTestSupport.onEdt(() -> {
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				qe.addContact(student).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, course);
				qe.setValueForKey("type", PaymentType.CASH);
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
			} finally {
				qe.dispose();
			}
			return null;
		});

		EnrolmentListController list = open(ActionsHub.OPEN_ENROLMENTS_ACTION, EnrolmentListController.class);
		cog(list, "Cancel", (Enrolment e) -> "Cara".equals(e.getStudent().getContact().getFirstName()), 1, "Cancel 1");
		EnrolmentCancellationController cancel = shown(EnrolmentCancellationController.class);
		assertNotNull("the cancellation window opens", cancel);
		ClientTestSupport.onEdt(() -> {
			// Asks for a refund, which is what should produce the credit note checked below.
			cancel.setValueForKey(EnrolmentCancellationController.REFUND, Boolean.TRUE);
			return null;
		});
		pressSave(cancel);

		CayenneContext check = ClientTestSupport.newContext();
		Enrolment enrolment = (Enrolment) check.performQuery(
				new SelectQuery(Enrolment.class, ExpressionFactory.matchExp("student.contact.lastName", "Cancel"))).get(0);
		assertEquals(EnrolmentStatus.REFUNDED, enrolment.getStatus());
		// Refunding leaves the original invoice and a credit note whose totals cancel out: an
		// invoice of 50.00 and a credit note of -50.00 add up to Money.ZERO.
		List<Invoice> invoices = check.performQuery(new SelectQuery(Invoice.class, ExpressionFactory.matchExp("contact.lastName", "Cancel")));
		assertEquals("the invoice and its credit note", 2, invoices.size());
		Money sum = invoices.get(0).getTotalIncTax().add(invoices.get(1).getTotalIncTax());
		assertEquals(Money.ZERO, sum);
		close(list);
	}

	@Test
	public void waitingListAndMailingListAreCreatedFromTheirLists() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		Course course = EntityWindowsTest.course(context, "WAIT");
		Contact student = contact(context, "Will", "Waiting");
		// Creates the mailing lists tag group only when getMailingListNode finds none, so repeated
		// runs don't add a second one.
		if (Tag.getMailingListNode(context) == null) {
			Tag root = context.newObject(Tag.class);
			root.setName("Mailing lists");
			root.setSpecialType(Tag.NODE_MAILING_LISTS_TAGGROUP);
			root.setNodeType(Tag.NODE_TYPE_TAG);
			root.setIsVocabulary(Boolean.FALSE);
			root.setIsWebVisible(Boolean.FALSE);
		}
		commit(context);

		WaitingListListController waiting = open(ActionsHub.OPEN_WAITING_LISTS_ACTION, WaitingListListController.class);
		EditController<?> editor = newRecord(waiting);
		set(editor, "course", editor.getContext().localObject(course));
		set(editor, "student", editor.getContext().localObject(student.getStudent()));
		save(editor);
		// Finds the new waiting list by quick searching for the student's name and then matching
		// the course code.
		assertTrue("the waiting list is listed", waitForRow(waiting, "Waiting", (WaitingList w) -> "WAIT".equals(w.getCourse().getCode())) >= 0);
		close(waiting);

		MailingListListController mailing = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
		editor = newRecord(mailing);
		set(editor, "name", "Newsletter");
		save(editor);
		assertTrue("the mailing list is listed", waitForRow(mailing, "News", (Tag t) -> "Newsletter".equals(t.getName())) >= 0);
		close(mailing);
	}

	@Test
	public void quickEnrolOpensFromItsMenu() throws Exception {
		// Fires the quick enrol action with a null event and waits up to 10 seconds for its
		// controller, which is then closed.
		ClientTestSupport.onEdt(() -> {
			ActionsHub.OPEN_QUICK_ENROLL.actionPerformed(null);
			return null;
		});
		ViewController qe = ClientTestSupport.waitForController(QEController.class, 10000);
		assertNotNull(qe);
		close(qe);
	}
}
