/*
 * Tests that drive custom field types, a membership product sold through quick enrolment, and the
 * tagging of contacts with a mailing list, each through client windows. Types and products are
 * created in their list windows, then values are entered through contact editors or
 * quick-enrolment lines with setByView. Results are read back from window values or from queries
 * in a fresh context. Two helpers work the Swing UI directly: answer polls for a message sheet and
 * presses one of its buttons, and clickNode sends a mouse click to a node of a list's filter tree.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.ClassJobsTest.setByView;
import static ish.oncourse.controller.entity.CoursesMenuTest.openRow;
import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CustomField;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.controller.qe.QEOtherChargeController;
import ish.view.components.SubrecordList;
import ish.view.frame.SheetDialog;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Custom fields on contacts, a membership sold in quick enrolment, and contacts added to a mailing
 * list, each through the windows a user opens. Runs under xvfb-run.
 */
public class CustomFieldMembershipAndMailingListTest {

	/**
	 * Runs once before any test of the class, starting the shared client the tests all use.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Makes two custom field types, types values into two new contacts, reopens one contact and
	 * clears its value, then checks in the database what is left.
	 */
	@Test
	public void customFieldIsTypedOnTwoContactsShownAgainAndCleared() throws Exception {
		CustomFieldTypeListController types = open(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION, CustomFieldTypeListController.class);
		final EditController<?> type = newRecord(types);
		// Read before any field is set, so this message is what a new type window shows.
		assertEquals("This custom field will be available in Contact record",
				ClientTestSupport.onEdt(() -> type.getValueForKey(CustomFieldsTypeEditController.MESSAGE)));
		set(type, "name", "Shoe size");
		save(type);
		// The second type is mandatory with a default of "M100", and the test types over that
		// default for each contact.
		final EditController<?> member = newRecord(types);
		set(member, "name", "Member no");
		set(member, "isMandatory", Boolean.TRUE);
		set(member, "defaultValue", "M100");
		save(member);
		close(types);

		// Exceptions thrown on any thread that has no handler of its own, the event thread
		// included, are collected here instead of only being printed, so a window that fails in
		// the background fails the test at the "no window throws" check.
		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failures.add(e));
		ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		try {
			// Each pair holds a first name and a shoe size; the Member no value is built as "M"
			// plus that size, so Cora gets "38" and "M38" and Cody gets "44" and "M44".
			for (String[] person : new String[][] { { "Cora", "38" }, { "Cody", "44" } }) {
				EditController<?> editor = newRecord(contacts);
				set(editor, "firstName", person[0]);
				set(editor, "lastName", "Customfield");
				// typed, emptied and typed again, as keys are
				setByView(editor, "custom_field_Shoe size", "9");
				// Emptying the field between two typed values must leave only the last value,
				// person[1].
				setByView(editor, "custom_field_Shoe size", "");
				setByView(editor, "custom_field_Shoe size", person[1]);
				// each value stays in its own field of a new contact
				setByView(editor, "custom_field_Member no", "M" + person[1]);
				save(editor);
			}
			int row = waitForRow(contacts, "Customfield", (Contact c) -> "Cora".equals(c.getFirstName()));
			EditController<Contact> cora = openRow(contacts, row);
			assertEquals("38", ClientTestSupport.onEdt(() -> cora.getValueForKey("custom_field_Shoe size")));
			assertEquals("M38", ClientTestSupport.onEdt(() -> cora.getValueForKey("custom_field_Member no")));
			setByView(cora, "custom_field_Shoe size", "");
			// Clearing the field through the view leaves null, not an empty string, as the value
			// for the key.
			assertEquals(null, ClientTestSupport.onEdt(() -> cora.getValueForKey("custom_field_Shoe size")));
			save(cora);
			close(cora);
			assertEquals("no window throws", new ArrayList<Throwable>(), failures);
		} finally {
			// The old handler is restored in finally, so later tests run with the usual handler
			// even when an assertion fails.
			Thread.setDefaultUncaughtExceptionHandler(old);
			close(contacts);
		}
		List<CustomField> left = ClientTestSupport.newContext().performQuery(
				new SelectQuery(CustomField.class, ExpressionFactory.matchExp("relatedObject.lastName", "Customfield")
						.andExp(ExpressionFactory.matchExp("customFieldType.name", "Shoe size"))));
		// Only Cody's Shoe size row remains, so clearing Cora's value removed her CustomField row
		// rather than storing an empty value.
		assertEquals(1, left.size());
		assertEquals("Cody", left.get(0).getRelatedObject().getFirstName());
		assertEquals("44", left.get(0).getValue());
		// The Shoe size type never had isMandatory set, so it was saved as FALSE.
		assertEquals(Boolean.FALSE, left.get(0).getCustomFieldType().getIsMandatory());
	}
	/**
	 * A value typed into a custom field of a quick-enrolment contact line must hold before any
	 * contact is chosen or made for that line.
	 */
	@Test
	public void customFieldTypedInQuickEnrolBeforeAContactIsChosenIsKept() throws Exception {
		CustomFieldTypeListController types = open(ActionsHub.OPEN_CUSTOM_FIELDS_ACTION, CustomFieldTypeListController.class);
		EditController<?> type = newRecord(types);
		set(type, "name", "Hat size");
		set(type, "defaultValue", "58");
		save(type);
		close(types);

		// The quick enrolment window is made on the event thread and closed in finally, so a
		// failed assertion does not leave it open.
		final QEController qe = ClientTestSupport.onEdt(() -> ClientTestSupport.controllerManager().createQuickEnrolController());
		try {
			// Add > Contact, with no contact chosen or made yet
			final QEContactController line = ClientTestSupport.onEdt(() -> qe.addContact());
			setByView(line, "custom_field_Hat size", "57");
			assertEquals("57", ClientTestSupport.onEdt(() -> line.getValueForKey("custom_field_Hat size")));
		} finally {
			close(qe);
		}
	}
	/**
	 * Creates a membership product in the product list, then sells it with an enrolment in quick
	 * enrolment. It checks the sale through the membership, its invoice and the contact window.
	 */
	@Test
	public void membershipIsSoldWithAnEnrolmentOnOneInvoice() throws Exception {
		ProductListController products = open(ActionsHub.OPEN_PRODUCTS_ACTION, ProductListController.class);
		EditController<?> editor = newRecord(products);
		set(editor, "name", "Silver membership");
		set(editor, "sku", "SILVER");
		set(editor, "priceExTax", new Money("50.00"));
		set(editor, "tax", Tax.getDefaultTax(editor.getContext()));
		set(editor, "incomeAccount", Account.getDefaultStudentEnrolmentsAccount(editor.getContext()));
		set(editor, "expiryType", ExpiryType.DAYS);
		set(editor, "expiryDays", Integer.valueOf(365));
		save(editor);
		close(products);

		final CayenneContext context = ClientTestSupport.newContext();
		final CourseClass courseClass = CoursesMenuTest.courseClass(context, EntityWindowsTest.course(context, "QEMEM"), "1");
		final Contact member = PeopleMenuTest.contact(context, "Mona", "Member");
		CoursesMenuTest.commit(context);

		final QEController qe = ClientTestSupport.onEdt(() -> ClientTestSupport.controllerManager().createQuickEnrolController());
		try {
			final QEOtherChargeController line = ClientTestSupport.onEdt(() -> {
				// The contact line, its enrolment on the class's course and the membership line
				// are all added in one event-thread call, so they are set up in that order before
				// the product is chosen.
				qe.addContact(member).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
				return qe.addMembership();
			});
			// The product is read through a fresh context by its sku before it is set on the line.
			MembershipProduct silver = (MembershipProduct) ClientTestSupport.newContext().performQuery(
					new SelectQuery(MembershipProduct.class, ExpressionFactory.matchExp("sku", "SILVER"))).get(0);
			setByView(line, QEOtherChargeController.PRODUCT, silver);
			// The line must show 55.00 as the applied fee for the product whose priceExTax was set
			// to 50.00.
			assertEquals(new Money("55.00"), ClientTestSupport.onEdt(() -> line.getValueForKey(QEOtherChargeController.FEE_APPLIED)));
			ClientTestSupport.onEdt(() -> {
				qe.setValueForKey("type", PaymentType.CASH);
				// The validation text becomes the assertion message, so a refused commit shows why
				// it was refused.
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				return null;
			});
		} finally {
			close(qe);
		}

		CayenneContext check = ClientTestSupport.newContext();
		List<Membership> memberships = check.performQuery(new SelectQuery(Membership.class, ExpressionFactory.matchExp("contact.lastName",
				"Member")));
		// The contact made here is the only one with the last name "Member" that these tests
		// create, and exactly one membership must point to it.
		assertEquals(1, memberships.size());
		assertEquals("SILVER", ((MembershipProduct) memberships.get(0).getProduct()).getSku());
		Invoice invoice = memberships.get(0).getInvoiceLine().getInvoice();
		assertEquals("the enrolment and the membership on one invoice", 2, invoice.getInvoiceLines().size());
		// Two lines on one invoice, with nothing owing after the cash payment.
		assertEquals(Money.ZERO, invoice.getAmountOwing());

		// the contact window lists the membership
		final EditController<?> contactWindow = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(
				memberships.get(0).getContact(), null, false));
		try {
			SubrecordList<?> list = CoursesMenuTest.subrecordList(contactWindow.getEditView(), "memberships");
			// The row count is unboxed so that assertEquals compares two numbers and not an int
			// with an Integer object.
			assertEquals(1, ClientTestSupport.onEdt(() -> list.getTableModel().getRowCount()).intValue());
		} finally {
			close(contactWindow);
		}
	}
	/**
	 * Creates a mailing list, commits three contacts, tags two of them from the contact list's
	 * popup and checks that the tree node then filters the list down to those two.
	 */
	@Test
	public void twoContactsAreAddedToANewMailingListWhichFiltersTheContacts() throws Exception {
		MailingListListController lists = open(ActionsHub.OPEN_MAILING_LISTS_ACTION, MailingListListController.class);
		EditController<?> editor = newRecord(lists);
		set(editor, "name", "Newsletter");
		save(editor);
		assertTrue(waitForRow(lists, "News", (Tag t) -> "Newsletter".equals(t.getName())) >= 0);
		// Only one mailing list exists at this point, the one just saved.
		assertEquals(1, ClientTestSupport.onEdt(() -> lists.allRecordsCount()).intValue());
		close(lists);

		CayenneContext context = ClientTestSupport.newContext();
		PeopleMenuTest.contact(context, "Lena", "Listed");
		PeopleMenuTest.contact(context, "Leo", "Listed");
		PeopleMenuTest.contact(context, "Lou", "Lister");
		CoursesMenuTest.commit(context);

		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		try {
			// highlight the two, then right-click the list's node and add its tag to them
			assertTrue(waitForRow(contacts, "List", (Contact c) -> "Lister".equals(c.getLastName())) >= 0);
			// Row indices in selectedRecords are used as table rows, so this relies on the list
			// and the table having the same order; each "Listed" contact's row is added to the
			// selection.
			ClientTestSupport.onEdt(() -> {
				List<Contact> rows = contacts.selectedRecords();
				for (int i = 0; i < rows.size(); i++) {
					if ("Listed".equals(rows.get(i).getLastName())) {
						contacts.getListView().getRecordScreenTable().addRowSelectionInterval(i, i);
					}
				}
				return null;
			});
			clickNode(contacts, "Newsletter", true);
			// Queued on the event thread without waiting, so this thread can go on to answer the
			// confirmation sheets the popup action raises; the checked exception is wrapped
			// because a Runnable cannot throw one.
			SwingUtilities.invokeLater(() -> {
				try {
					ClassJobsTest.pressPopupItem("Add this tag to 2 highlighted records");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			answer(contacts, "You are about to add the tag \"Newsletter\"", "Continue");
			answer(contacts, "Executing", "OK");

			// A plain left click on the node filters the list to contacts that carry the tag.
			clickNode(contacts, "Newsletter", false);
			// Polls every 500 ms for up to 20 s. names starts as null so the loop runs at least
			// once, and the names are sorted so row order does not matter: [Leo, Lena] becomes
			// [Lena, Leo].
			long end = System.currentTimeMillis() + 20000;
			List<String> names = null;
			while (System.currentTimeMillis() < end && !Arrays.asList("Lena", "Leo").equals(names)) {
				Thread.sleep(500);
				names = new ArrayList<String>();
				for (Contact c : ClientTestSupport.onEdt(() -> new ArrayList<Contact>(contacts.selectedRecords()))) {
					names.add(c.getFirstName());
				}
				Collections.sort(names);
			}
			assertEquals(Arrays.asList("Lena", "Leo"), names);
		} finally {
			close(contacts);
		}
	}

	/**
	 * Waits for the message sheet of the window that starts with the text and presses its button.
	 */
	static void answer(final ListController<?> owner, final String text, final String button) throws Exception {
		// Polls about every 100 ms for up to 20 s. Each pass, on the event thread, takes the first
		// SheetDialog in the owner's layered pane and checks whether its text starts with "<HTML>"
		// followed by the given text. If so, it presses the named button and stops; the assertion
		// fails once the deadline has passed.
		long end = System.currentTimeMillis() + 20000;
		while (!ClientTestSupport.onEdt(() -> {
			SheetDialog dialog = CoursesMenuTest.find(owner.getFrame().getLayeredPane(), SheetDialog.class);
			String message = dialog == null ? null : ClientTestSupport.errorText(dialog);
			if (message == null || !message.startsWith("<HTML>" + text)) {
				return false;
			}
			ClientTestSupport.button(dialog, button).doClick();
			return true;
		})) {
			assertTrue("a message starting " + text, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	/**
	 * Clicks the node of the list's filter tree, with the popup button when asked.
	 */
	static void clickNode(final ListController<?> list, final String label, final boolean popup) throws Exception {
		// Only rows the tree currently shows are searched, so the node's parent must be expanded.
		// The click lands 5 px right of and 3 px below the row's top-left corner. For popup it is
		// a button-3 event marked as a popup trigger, otherwise a plain button-1 click.
		ClientTestSupport.onEdt(() -> {
			JTree tree = CoursesMenuTest.find(list.getListView(), JTree.class);
			for (int row = 0; row < tree.getRowCount(); row++) {
				if (label.equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), popup ? InputEvent.BUTTON3_DOWN_MASK
							: 0, r.x + 5, r.y + 3, 1, popup, popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
					return null;
				}
			}
			// Thrown when no visible row's last path component has the given label as its text.
			throw new AssertionError("no tree node " + label);
		});
	}
}
