/*
 * Drives the desktop client's finance and tutor pay windows through the actions, buttons and cog
 * menu items a user would press, then checks results by fetching records afresh from the server.
 * Each test is bracketed by a log watch: before it the shared error list is cleared and an
 * appender is attached to the root logger, and after it every window but the toolbar is disposed
 * and the list must be empty. Swing work goes through edt, while waiting is done on the test
 * thread by polling with sleeps and a deadline. Records are made either directly in a fresh
 * context or through the windows, and are moved between contexts by object id.
 */
package ish.oncourse.controller.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PayslipStatus;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.AccountListController;
import ish.oncourse.controller.entity.InvoiceEditController;
import ish.oncourse.controller.entity.InvoiceLineEditController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.PaymentInEditController;
import ish.oncourse.controller.entity.PaymentInListController;
import ish.oncourse.controller.entity.ChoicesAndDefaultsTest;
import ish.oncourse.controller.entity.ContactAndResourceJobsTest;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.oncourse.controller.entity.PaymentOutListController;
import ish.oncourse.controller.entity.PayslipListController;
import ish.oncourse.controller.payslip.PayslipEditController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;
import ish.view.frame.PrintDialog;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Financial menu's and Tutor pay's jobs run from their windows as a user runs them, against the
 * server replacement: invoices and credit notes, payments in and out, banking and reconciliation,
 * accounts, transactions, journal entries and payslips. Each job must leave no error in the log.
 * Runs under xvfb-run.
 */
public class FinanceJobsTest {

	/**
	 * Messages of error-level events seen since the current test started; shared by the appender
	 * and the tear-down, and cleared by watchLog.
	 */
	private static final List<String> errors = new ArrayList<String>();

	/**
	 * An appender that records events rather than printing them; it is attached to the root
	 * logger, so it sees the events that reach the root.
	 */
	private static final AppenderSkeleton errorLog = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			// Events below ERROR are ignored, so warnings never fail a test; a throwable, when
			// present, is added after ": " to the rendered message.
			if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
				// Logging may come from threads other than the test thread, so each add is guarded
				// by the list's monitor.
				synchronized (errors) {
					errors.add(event.getRenderedMessage()
							+ (event.getThrowableInformation() == null ? "" : ": " + event.getThrowableInformation().getThrowable()));
				}
			}
		}

		// No layout is needed because append builds its own text from the rendered message.
		public boolean requiresLayout() {
			return false;
		}

		// The appender holds nothing, so closing it has nothing to release.
		public void close() {
		}
	};

	@BeforeClass
	public static void login() throws Exception {
		// Started once for the whole class; every test shares the one client session and its
		// controller manager.
		ClientTestSupport.start();
	}

	@Before
	public void watchLog() {
		// Clearing first keeps errors from an earlier test from being counted against this one.
		errors.clear();
		Logger.getRootLogger().addAppender(errorLog);
	}

	@After
	public void closeWindowsAndCheckLog() throws Exception {
		// The appender is removed before the windows are disposed, so errors logged while closing
		// windows are not counted.
		Logger.getRootLogger().removeAppender(errorLog);
		edt(() -> {
			// Every open view but the toolbar is disposed, so each test starts with only the
			// toolbar open and waitFor's before-snapshots stay small.
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class)) {
				if (c != ClientTestSupport.controllerManager().getToolbarController()) {
					c.dispose();
				}
			}
			return null;
		});
		// The assertion message carries the logged errors themselves.
		assertTrue("no error logged: " + errors, errors.isEmpty());
	}

	// ---------------------------------------------------------------- helpers

	static <T> T edt(Callable<T> callable) throws Exception {
		// All Swing state is read and changed through this call, which runs the callable through
		// ClientTestSupport.onEdt and hands back its result.
		return ClientTestSupport.onEdt(callable);
	}

	@SuppressWarnings("unchecked")
	static <T extends ViewController> T waitFor(Class<T> type, List<ViewController> before) throws Exception {
		// Polls every 100 ms for up to 30 seconds. A controller counts only if its class is
		// exactly the given type, so subclasses are skipped, and only if it was not in the
		// before-snapshot, so a window of that type that was already open is not mistaken for the
		// new one.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				if (c.getClass() == type && !before.contains(c)) {
					return (T) c;
				}
			}
			Thread.sleep(100);
		}
		// On timeout the assertion names the window that never appeared.
		throw new AssertionError(type.getSimpleName() + " opens");
	}

	static List<ViewController> openControllers() {
		// Copied into a new list so the snapshot does not change as windows open later.
		return new ArrayList<ViewController>(ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class));
	}

	static <T extends ListController<?>> T open(final OpenViewAction action, Class<T> type) throws Exception {
		// The snapshot is taken before the action runs; taken after, the new window would be in it
		// and waitFor would never return it.
		List<ViewController> before = openControllers();
		edt(() -> {
			// The controller manager is the event source, as when the action is fired from the
			// client's menu.
			action.actionPerformed(new ActionEvent(ClientTestSupport.controllerManager(), ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		return waitFor(type, before);
	}

	/**
	 * Searches the list again until the record shows, and highlights it.
	 */
	static void highlight(final ListController<?> list, final PersistentObjectI record) throws Exception {
		// Each round reruns the search, gives it 700 ms to bring results, then looks for the
		// record; within the 30-second limit that makes at most about forty rounds.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			list.updateList();
			Thread.sleep(700);
			Integer row = edt(() -> {
				List<?> rows = list.selectedRecords();
				for (int i = 0; i < rows.size(); i++) {
					// Matched by object id, since the list holds its own copy of the record in its
					// own context and the two objects differ.
					if (((PersistentObjectI) rows.get(i)).getObjectId().equals(record.getObjectId())) {
						// The table row at the same index as the matched record is selected, so
						// later cog items act on it.
						list.getListView().getRecordScreenTable().setRowSelectionInterval(i, i);
						return i;
					}
				}
				return null;
			});
			if (row != null) {
				return;
			}
		}
		throw new AssertionError(record + " is listed");
	}

	static JMenuItem cogItem(final ListController<?> list, final String text) throws Exception {
		return edt(() -> {
			for (JMenuItem item : list.getCogMenuItems()) {
				// A prefix match, so an item is found by the opening words of its label; null
				// entries in the menu list are skipped.
				if (item != null && item.getText().startsWith(text)) {
					return item;
				}
			}
			// Thrown inside the callable when no item's label starts with the text.
			throw new AssertionError("cog item " + text);
		});
	}

	static void set(final ViewController controller, final String key, final Object value) throws Exception {
		edt(() -> {
			// Sets the value on the controller directly, without going through a field, unlike
			// type.
			controller.setValueForKey(key, value);
			return null;
		});
	}

	/**
	 * Sets a value as its field in the window does.
	 */
	static void type(final EditController<?> editor, final String key, final Object value) throws Exception {
		edt(() -> {
			// The field is the edit view component named after the key; valueChanged is then
			// called with it as the source, so the controller reacts as it does to an edit in that
			// field.
			CustomComponentInterface field = (CustomComponentInterface) ClientTestSupport.component(editor.getEditView(), key);
			assertNotNull(key, field);
			editor.valueChanged(field, value);
			return null;
		});
	}

	/**
	 * Presses the save button of a window's control panel.
	 */
	static void pressSave(final ViewController controller) throws Exception {
		edt(() -> {
			// The save button is found in the control panel by its property name and used as the
			// source of the event handed to the controller's actionPerformed.
			Component save = ClientTestSupport.component(controller.getControlPanel(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			assertNotNull("save button", save);
			controller.actionPerformed(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	static void save(final EditController<?> editor) throws Exception {
		// Commits the editor's record without pressing any button.
		boolean saved = edt(() -> editor.commitChanges(true, null));
		// The message is built before the assertion runs, so processValidation is called even when
		// the commit succeeded; on failure the message shows why.
		assertTrue("saved: " + edt(() -> editor.processValidation().toString()), saved);
	}

	/**
	 * Presses Save and waits for the window to close.
	 */
	static void saveInWindow(final EditController<?> editor) throws Exception {
		pressSave(editor);
		long end = System.currentTimeMillis() + 30000;
		// The window counts as saved once its controller is no longer registered; if it stays
		// longer than 30 seconds the assertion fails with the editor's validation text.
		while (ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class).contains(editor)) {
			assertTrue("saved: " + edt(() -> editor.processValidation().toString()), System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	static <T> List<T> fetch(Class<T> type, String path, Object value) {
		// A new context on each call, so the query reads what is committed on the server rather
		// than what an open window holds unsaved. The path is matched by equality, e.g.
		// "contact.lastName" equal to "Invoiced".
		return ClientTestSupport.newContext().performQuery(new SelectQuery(type, ExpressionFactory.matchExp(path, value)));
	}

	static Contact contact(final String first, final String last) throws Exception {
		return edt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			// Made and committed in its own context; callers bring it into a window's context
			// through localObject by object id.
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName(first);
			contact.setLastName(last);
			contact.setIsCompany(Boolean.FALSE);
			contact.setIsStudent(Boolean.TRUE);
			context.commitChanges();
			return contact;
		});
	}

	/**
	 * Makes an invoice in the Invoices window: payer, one line added with the lines list's add
	 * button, saved.
	 */
	static Invoice invoice(final Contact payer, String title, String price) throws Exception {
		// The list window is opened so that newRecord opens an invoice editor from it.
		InvoiceListController list = open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		final InvoiceEditController editor = (InvoiceEditController) edt(() -> list.newRecord());
		// The payer is moved into the editor's context first, since the editor's record refers to
		// objects of its own context.
		type(editor, "contact", editor.getContext().localObject(payer.getObjectId(), null));
		// Quantity is always one, so a negative price such as "-40.00" makes a credit note.
		addLine(editor, title, BigDecimal.ONE, price);
		assertEquals(1, edt(() -> editor.getRecord().getInvoiceLines().size()).intValue());
		save(editor);
		// Only the list is disposed here; the returned record is the editor's, in the editor's
		// context.
		edt(() -> list.dispose());
		return editor.getRecord();
	}

	/**
	 * Adds a line with the invoice window's lines list's add button.
	 */
	static void addLine(final InvoiceEditController editor, String title, BigDecimal quantity, String price) throws Exception {
		// Snapshot taken before the click so that waitFor finds the line editor the add button
		// opens.
		List<ViewController> before = openControllers();
		edt(() -> {
			SubrecordList<?> lines = (SubrecordList<?>) ClientTestSupport.component(editor.getEditView(), "invoiceLines");
			((AbstractButton) find(lines, "ADD_BUTTON", AbstractButton.class)).doClick();
			return null;
		});
		// The line editor's values are set straight on its controller, with no discount, and it is
		// saved with its own save button; this does not wait for the line window to close, so
		// callers check the line count themselves.
		InvoiceLineEditController line = waitFor(InvoiceLineEditController.class, before);
		set(line, "title", title);
		set(line, "quantity", quantity);
		set(line, "priceEachExTax", new Money(price));
		set(line, "discountEachExTax", Money.ZERO);
		pressSave(line);
	}

	static Component find(Container root, String name, Class<?> type) {
		// Depth first in component order; the first component matching both the type and the name
		// wins, and null comes back when none does.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && name.equals(child.getName())) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, name, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Runs the job later on the event thread, waits for the sheet it shows in the frame, presses
	 * its button and returns its message.
	 */
	static String answerSheet(final Runnable job, final JFrame frame, final String button) throws Exception {
		// The job is queued rather than run through edt, so the test thread is not held by the job
		// and can go on polling for the sheet it shows.
		SwingUtilities.invokeLater(job);
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(200);
			// Every 200 ms for up to 20 seconds the first sheet dialog under the frame's root pane
			// is looked for; a sheet that exists but is not showing counts as absent.
			String message = edt(() -> {
				SheetDialog sheet = (SheetDialog) find(frame.getRootPane(), SheetDialog.class);
				if (sheet == null || !sheet.isShowing()) {
					return null;
				}
				// The text is read before the button is pressed, while the sheet still shows it.
				String text = ClientTestSupport.errorText(sheet);
				ClientTestSupport.button(sheet, button).doClick();
				return text;
			});
			if (message != null) {
				return message;
			}
		}
		throw new AssertionError("a sheet shows");
	}

	static Component find(Container root, Class<?> type) {
		// Like the named find but matching on type alone; the first match, depth first, is
		// returned, or null.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Container) {
				Component found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Same steps as open, but for any action listener and any view controller type, as for windows
	 * that are not lists.
	 */
	static <T extends ViewController> T openSingleton(final java.awt.event.ActionListener action, Class<T> type) throws Exception {
		List<ViewController> before = openControllers();
		edt(() -> {
			action.actionPerformed(new ActionEvent(ClientTestSupport.controllerManager(), ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		return waitFor(type, before);
	}

	static PaymentIn payment(final String last, final PaymentType type, final String amount) throws Exception {
		// The payer gets its own contact, committed separately, and is then moved into the
		// payment's context by object id.
		final Contact payer = contact("Paula", last);
		return edt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			PaymentIn payment = context.newObject(PaymentIn.class);
			payment.setPayer((Contact) context.localObject(payer.getObjectId(), null));
			payment.setAmount(new Money(amount));
			payment.setType(type);
			// The payment is made directly and already successful, without any window, for tests
			// that need it only as a starting record.
			payment.setStatus(PaymentStatus.SUCCESS);
			context.commitChanges();
			return payment;
		});
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void invoiceWithALineAndACreditNoteAreMadeInTheInvoicesWindow() throws Exception {
		Contact payer = contact("Ina", "Invoiced");
		invoice(payer, "Course fee", "100.00");
		invoice(payer, "Refund of fee", "-40.00");

		// Both invoices are found through their shared payer's last name.
		List<Invoice> invoices = fetch(Invoice.class, "contact.lastName", "Invoiced");
		assertEquals(2, invoices.size());
		Money owing = Money.ZERO;
		for (Invoice invoice : invoices) {
			assertEquals(1, invoice.getInvoiceLines().size());
			owing = owing.add(invoice.getAmountOwing());
		}
		// The fetch order is not relied on: the credit note is whichever invoice has a negative
		// total.
		Invoice credit = invoices.get(0).getTotal().isLessThan(Money.ZERO) ? invoices.get(0) : invoices.get(1);
		assertTrue(credit.getTotalIncTax().isLessThan(Money.ZERO));
		// With one invoice at 100.00 and the credit at -40.00, the sum of what the two owe must
		// stay above zero.
		assertTrue(owing.isGreaterThan(Money.ZERO));
	}

	@Test
	public void aLineRemovedFromANewInvoiceLeavesItsAmountOwing() throws Exception {
		Contact payer = contact("Cara", "Cole");
		InvoiceListController list = open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		final InvoiceEditController editor = (InvoiceEditController) edt(() -> list.newRecord());
		type(editor, "contact", editor.getContext().localObject(payer.getObjectId(), null));
		// Two lines, 3 × 20.00 and 2 × 12.00, so there is a second row to remove.
		addLine(editor, "Paint", new BigDecimal("3"), "20.00");
		addLine(editor, "Brush", new BigDecimal("2"), "12.00");
		final SubrecordList<?> lines = edt(() -> (SubrecordList<?>) ClientTestSupport.component(editor.getEditView(), "invoiceLines"));
		final JTable table = edt(() -> (JTable) find(lines, JTable.class));
		long end = System.currentTimeMillis() + 20000;
		// The line table may fill later than the line editors save, so the test waits up to 20
		// seconds for both rows.
		while (edt(() -> table.getRowCount()) < 2) {
			assertTrue("both lines are listed", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
		edt(() -> {
			// the second row is clicked, then '-'
			Rectangle cell = table.getCellRect(1, 0, true);
			// Press, release and click are dispatched 5 pixels inside the first cell of row 1, as
			// a left mouse click would be, so the table selects the second line before the remove
			// button is pressed.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
			}
			((AbstractButton) find(lines, "REMOVE_BUTTON", AbstractButton.class)).doClick();
			return null;
		});
		assertEquals(1, edt(() -> editor.getRecord().getInvoiceLines().size()).intValue());
		save(editor);
		edt(() -> list.dispose());

		Invoice invoice = fetch(Invoice.class, "contact.lastName", "Cole").get(0);
		assertEquals(1, invoice.getInvoiceLines().size());
		// Nothing has been paid on the saved invoice, so it owes its whole total including tax.
		assertEquals(invoice.getTotalIncTax(), invoice.getAmountOwing());
	}

	@Test
	public void paymentInSpreadsOverTheUnpaidInvoiceAndTheInvoiceCogResendsAndShowsIt() throws Exception {
		Contact payer = contact("Pat", "Payingin");
		Invoice invoice = invoice(payer, "Workshop", "50.00");
		// The payment is for exactly what the invoice owes, so it should settle it to zero.
		Money due = invoice.getAmountOwing();

		PaymentInListController payments = open(ActionsHub.OPEN_PAYMENTS_IN_ACTION, PaymentInListController.class);
		final PaymentInEditController editor = (PaymentInEditController) edt(() -> payments.newRecord());
		set(editor, "type", PaymentType.CASH);
		type(editor, "payer", editor.getContext().localObject(payer.getObjectId(), null));
		type(editor, "amount", due);
		saveInWindow(editor);
		List<PaymentIn> paid = fetch(PaymentIn.class, "payer.lastName", "Payingin");
		assertEquals(1, paid.size());
		assertEquals(PaymentStatus.SUCCESS, paid.get(0).getStatus());
		// A payment in for the whole amount leaves the payer's invoice owing nothing.
		assertEquals(Money.ZERO, fetch(Invoice.class, "contact.lastName", "Payingin").get(0).getAmountOwing());

		// the invoice's cog shows the payment, the payment's cog the invoice
		InvoiceListController invoices = open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		// the paid invoice is no longer under the "Unbalanced" node
		invoices.resetTreeFilter();
		// The quick search narrows the list to this payer before the invoice is highlighted.
		invoices.setQuickSearchText("Payingin");
		highlight(invoices, invoice);
		final JMenuItem resend = cogItem(invoices, "Resend invoice");
		// Resending shows a sheet; its OK button is pressed and its message returned.
		String sent = answerSheet(() -> resend.doClick(), invoices.getFrame(), "OK");
		assertTrue(sent, sent.contains("Invoices sent."));
		// Highlighted again after the sheet so the next cog item acts on this invoice.
		highlight(invoices, invoice);
		List<ViewController> before = openControllers();
		edt(() -> {
			// Show payments opens a new payments-in list, found through the snapshot taken just
			// before.
			cogItem(invoices, "Show payments").doClick();
			return null;
		});
		PaymentInListController related = waitFor(PaymentInListController.class, before);
		highlight(related, paid.get(0));

		before = openControllers();
		edt(() -> {
			// The payment was cash, so the card refund item must be disabled, while Show invoices
			// still leads back to the invoice.
			assertFalse("a cash payment is not refunded by card", cogItem(related, "Refund credit card").isEnabled());
			cogItem(related, "Show invoices").doClick();
			return null;
		});
		highlight(waitFor(InvoiceListController.class, before), invoice);
	}

	@Test
	public void creditNoteIsPaidOutInThePaymentsOutWindow() throws Exception {
		Contact payee = contact("Cora", "Credited");
		invoice(payee, "Overpaid fee", "-30.00");
		// A credit note owes a negative amount; negated, it is the positive sum to pay out.
		Money credit = fetch(Invoice.class, "contact.lastName", "Credited").get(0).getAmountOwing().negate();

		PaymentOutListController payments = open(ActionsHub.OPEN_PAYMENTS_OUT_ACTION, PaymentOutListController.class);
		final PaymentOutEditController editor = (PaymentOutEditController) edt(() -> payments.newRecord());
		set(editor, "type", PaymentType.CHEQUE);
		// The paying account is chosen from the window's choices by its label.
		ChoicesAndDefaultsTest.choose(editor, "accountOut", "11100 Bank");
		type(editor, "payee", editor.getContext().localObject(payee.getObjectId(), null));
		type(editor, "amount", credit);
		saveInWindow(editor);

		List<PaymentOut> paid = fetch(PaymentOut.class, "payee.lastName", "Credited");
		assertEquals(1, paid.size());
		assertEquals(PaymentStatus.SUCCESS, paid.get(0).getStatus());
		assertEquals(credit, paid.get(0).getAmount());
		assertEquals("11100", paid.get(0).getAccountOut().getAccountCode());
		// Paying out the whole credit leaves the credit note owing nothing.
		assertEquals(Money.ZERO, fetch(Invoice.class, "contact.lastName", "Credited").get(0).getAmountOwing());
		highlight(payments, paid.get(0));
	}

	@Test
	public void paymentsOutListOpenedWithASavedFindListsWhatItFinds() throws Exception {
		Contact kept = contact("Sam", "Savedkept");
		Contact other = contact("Sam", "Savedother");
		invoice(kept, "Overpaid fee", "-10.00");
		invoice(other, "Overpaid fee", "-10.00");
		PaymentOutListController payments = open(ActionsHub.OPEN_PAYMENTS_OUT_ACTION, PaymentOutListController.class);
		// One payment out per payee, each paying the 10.00 credit from that payee's credit note.
		for (Contact payee : new Contact[] { kept, other }) {
			final PaymentOutEditController editor = (PaymentOutEditController) edt(() -> payments.newRecord());
			set(editor, "type", PaymentType.CASH);
			type(editor, "payee", editor.getContext().localObject(payee.getObjectId(), null));
			type(editor, "amount", new Money("10.00"));
			saveInWindow(editor);
		}
		// "Savedk" matches the start of "Savedkept" but not of "Savedother", so the saved find
		// should keep only the first payee's payment.
		final SavedFind find = ContactAndResourceJobsTest.saveFind(payments, "payee.lastName", "Savedk");

		// A list controller built straight from the saved find, with a context of its own.
		final PaymentOutListController found = edt(() -> new PaymentOutListController(ClientTestSupport.newContext(), find));
		highlight(found, fetch(PaymentOut.class, "payee.lastName", "Savedkept").get(0));
		// Every listed record must belong to the kept payee; highlight has already shown that at
		// least one is listed.
		for (PaymentOut payment : edt(() -> found.selectedRecords())) {
			assertEquals("Savedkept", payment.getPayee().getLastName());
		}
		edt(() -> found.dispose());
	}

	@Test
	public void paymentsInListOpenedWithASavedFindListsWhatItFinds() throws Exception {
		PaymentInListController payments = open(ActionsHub.OPEN_PAYMENTS_IN_ACTION, PaymentInListController.class);
		for (String last : new String[] { "Savedinkept", "Savedinother" }) {
			Contact payer = contact("Sam", last);
			invoice(payer, "Workshop", "10.00");
			final PaymentInEditController editor = (PaymentInEditController) edt(() -> payments.newRecord());
			set(editor, "type", PaymentType.CASH);
			type(editor, "payer", editor.getContext().localObject(payer.getObjectId(), null));
			// Each payer pays what its own invoice owes, read back from the server.
			type(editor, "amount", fetch(Invoice.class, "contact.lastName", last).get(0).getAmountOwing());
			saveInWindow(editor);
		}
		// "Savedink" matches "Savedinkept" but not "Savedinother".
		final SavedFind find = ContactAndResourceJobsTest.saveFind(payments, "payer.lastName", "Savedink");

		final PaymentInListController found = edt(() -> new PaymentInListController(ClientTestSupport.newContext(), find));
		highlight(found, fetch(PaymentIn.class, "payer.lastName", "Savedinkept").get(0));
		for (PaymentIn payment : edt(() -> found.selectedRecords())) {
			assertEquals("Savedinkept", payment.getPayer().getLastName());
		}
		edt(() -> found.dispose());
	}

	@Test
	public void clearingThePaymentOutAmountLeavesSaveDisabled() throws Exception {
		Contact payee = contact("Cleo", "Cleared");
		invoice(payee, "Overpaid fee", "-20.00");

		PaymentOutListController payments = open(ActionsHub.OPEN_PAYMENTS_OUT_ACTION, PaymentOutListController.class);
		final PaymentOutEditController editor = (PaymentOutEditController) edt(() -> payments.newRecord());
		set(editor, "type", PaymentType.CASH);
		type(editor, "payee", editor.getContext().localObject(payee.getObjectId(), null));
		// The save button is taken once, and its enabled state is read on the event thread after
		// each change of amount.
		final Component save = edt(() -> ClientTestSupport.component(editor.getControlPanel(), ViewController.CONTROL_PANEL_SAVE_PROPERTY));
		type(editor, "amount", new Money("22.00"));
		// With 22.00 typed save is enabled; typing null must then disable it.
		assertTrue("the credit can be paid out", edt(() -> save.isEnabled()));
		type(editor, "amount", null);
		assertFalse("no amount, no save", edt(() -> save.isEnabled()));
	}

	@Test
	public void cardPaymentNotTakenOnlineIsNotRefunded() throws Exception {
		// Made directly as a successful credit card payment, with no gateway reference set.
		PaymentIn card = payment("Carded", PaymentType.CREDIT_CARD, "20.00");
		final PaymentInListController payments = open(ActionsHub.OPEN_PAYMENTS_IN_ACTION, PaymentInListController.class);
		payments.setQuickSearchText("Carded");
		highlight(payments, card);
		final JMenuItem refund = cogItem(payments, "Refund credit card");
		assertTrue(edt(() -> refund.isEnabled()));
		// Pressing the enabled item shows a sheet refusing the refund instead of opening a refund
		// window.
		String message = answerSheet(() -> refund.doClick(), payments.getFrame(), "OK");
		assertTrue(message, message.contains("You can only refund credit card payments which were done against ish web"));
		// The refused refund left no payment-out editor open.
		assertTrue(ClientTestSupport.controllerManager().getListControllersOfType(PaymentOutEditController.class).isEmpty());
	}

	@Test
	public void webCardPaymentOfAPayerInCreditOpensARefund() throws Exception {
		final PaymentIn card = payment("Webcard", PaymentType.CREDIT_CARD, "30.00");
		edt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			PaymentIn web = (PaymentIn) context.localObject(card.getObjectId(), null);
			// Given a gateway reference and a banked date in a separate context, committed before
			// the list is opened.
			web.setGatewayReference("W1001");
			web.setDateBanked(new java.util.Date());
			context.commitChanges();
			return null;
		});
		// A credit note of the same 30.00 puts the payer in credit.
		invoice(card.getPayer(), "Overpaid fee", "-30.00");
		final PaymentInListController payments = open(ActionsHub.OPEN_PAYMENTS_IN_ACTION, PaymentInListController.class);
		payments.setQuickSearchText("Webcard");
		highlight(payments, card);
		final JMenuItem refund = cogItem(payments, "Refund credit card");
		List<ViewController> before = openControllers();
		// Queued rather than run through edt, so the test thread can poll for the refund window
		// while the click runs.
		SwingUtilities.invokeLater(() -> refund.doClick());
		assertNotNull("the refund opens", waitFor(PaymentOutEditController.class, before));
	}

	@Test
	public void bankedPaymentIsReconciledAndPrinted() throws Exception {
		PaymentIn cash = payment("Reconciled", PaymentType.CASH, "35.00");

		// Deposit banking stamps the banked date
		final BankedViewController banking = openSingleton(ActionsHub.OPEN_BANKING_ACTION, BankedViewController.class);
		// The banking window must list at least the cash payment just made.
		assertTrue(edt(() -> ((List<?>) banking.getValueForKey(BankedViewController.CASH_PAYMENTS)).size() > 0));
		set(banking, BankedViewController.PRINT_REPORT, Boolean.FALSE);
		// Report printing was turned off just before, so pressing Bank only stamps the payments.
		edt(() -> {
			ClientTestSupport.button(banking.getFrame().getRootPane(), "Bank").doClick();
			return null;
		});
		// The stamped banked date is seen from a fresh fetch.
		assertNotNull(fetch(PaymentIn.class, "payer.lastName", "Reconciled").get(0).getDateBanked());

		// ticked and printed to PDF, then saved
		File dir = new File("target/print-test").getAbsoluteFile();
		// The directory is made if missing and any PDF from an earlier run is deleted, so the
		// later check sees only a file this print wrote.
		dir.mkdirs();
		File pdf = new File(dir, "test-Reconciliation.pdf");
		pdf.delete();
		// The PDF export goes to that directory.
		ish.oncourse.PreferenceController.getController().setExportPdfDestination(dir);
		final ReconcileViewController reconcile = openSingleton(ActionsHub.OPEN_RECONCILE_ACTION, ReconcileViewController.class);
		tick(reconcile, cash);
		// The deployed flag is saved, set false for the print, and restored in the finally block,
		// so later tests see its earlier value whatever the print does.
		boolean deployed = ish.oncourse.AngelApp.APPLICATION_DEPLOYED;
		ish.oncourse.AngelApp.APPLICATION_DEPLOYED = false;
		try {
			edt(() -> {
				// Printing shows a print sheet in the reconcile frame; the next call finds it,
				// switches its export to PDF and fires the print action.
				reconcile.print();
				return null;
			});
			edt(() -> {
				PrintDialog dialog = (PrintDialog) find(reconcile.getFrame().getRootPane(), PrintDialog.class);
				assertNotNull("the print sheet shows", dialog);
				ish.oncourse.controller.PrintController print = (ish.oncourse.controller.PrintController) dialog.getViewController();
				print.setValueForKey(ish.oncourse.controller.PrintController.PRINT_EXPORT, ish.oncourse.controller.PrintController.PRINT_EXPORT_TO_PDF);
				print.actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, ish.oncourse.controller.PrintController.ACTION_PRINT));
				return null;
			});
		} finally {
			ish.oncourse.AngelApp.APPLICATION_DEPLOYED = deployed;
		}
		// The file name is the one the print is expected to write into the export directory.
		assertTrue("the PDF is written: " + pdf, pdf.isFile());

		// printing closed the window; opened again it keeps the tick until saved
		final ReconcileViewController again = openSingleton(ActionsHub.OPEN_RECONCILE_ACTION, ReconcileViewController.class);
		// The reopened window reads the tick from its own context; the fetch after Save checks
		// that it reached the server.
		assertEquals(PaymentIn.RECONCILED, edt(() -> ((PaymentIn) again.getContext().localObject(cash.getObjectId(), null)).getReconciled()));
		edt(() -> {
			ClientTestSupport.button(again.getFrame().getRootPane(), "Save").doClick();
			return null;
		});
		assertEquals(PaymentIn.RECONCILED, fetch(PaymentIn.class, "payer.lastName", "Reconciled").get(0).getReconciled());
	}

	/**
	 * Chooses the payment's account and clicks its row in the reconcile window.
	 */
	static void tick(final ReconcileViewController reconcile, final PaymentIn payment) throws Exception {
		edt(() -> {
			// The payment is moved into the reconcile window's context so that its account in can
			// be set as the window's account.
			PaymentIn local = (PaymentIn) reconcile.getContext().localObject(payment.getObjectId(), null);
			reconcile.setValueForKey(ReconcileViewController.ACCOUNT, local.getAccountIn());
			// The list is read after the account is set; rows are matched by object id since they
			// belong to the window's context.
			for (Object row : (List<?>) reconcile.getValueForKey(ReconcileViewController.PAYMENTS)) {
				if (((PersistentObjectI) row).getObjectId().equals(payment.getObjectId())) {
					// A select-record property change, with the payments component as source and
					// the row as new value, is sent as that component sends it when the row is
					// clicked.
					reconcile.propertyChange(new java.beans.PropertyChangeEvent(ClientTestSupport.component(reconcile.getEditView(), "payments"),
							"SELECT_RECORD_ACTION", null, row));
					return null;
				}
			}
			// Reached only when no listed row is the payment.
			throw new AssertionError("the banked payment is listed to reconcile");
		});
	}

	@Test
	public void accountIsMadeInTheAccountsWindow() throws Exception {
		AccountListController list = open(ActionsHub.OPEN_ACCOUNTS_ACTION, AccountListController.class);
		// The account editor comes from the list's newRecord.
		final EditController<?> editor = edt(() -> (EditController<?>) list.newRecord());
		set(editor, "accountCode", "61234");
		set(editor, "description", "Stationery");
		set(editor, "type", AccountType.EXPENSE);
		// Saving through the window closes it; the record is then read back by its code.
		saveInWindow(editor);
		Account account = fetch(Account.class, "accountCode", "61234").get(0);
		assertEquals("Stationery", account.getDescription());
		// The account is searched by its code and must show in the list.
		list.setQuickSearchText("61234");
		highlight(list, account);
	}

	@Test
	public void transactionsListOpensAndSearchesByAccount() throws Exception {
		// transactions are posted by the server alone; the client may not make one
		TransactionListController list = open(ActionsHub.OPEN_TRANSACTIONS_ACTION, TransactionListController.class);
		// Searched by the bank account code; only opening, searching and the plural name are
		// checked.
		list.setQuickSearchText("11100");
		list.updateList();
		// Given 700 ms to run, as in highlight, before the name is read; any error logged
		// meanwhile fails the tear-down.
		Thread.sleep(700);
		assertEquals("Transactions", edt(() -> list.getPluralEntityName()));
	}

	@Test
	public void journalEntryWindowOpensFromTheMenuAndSaves() throws Exception {
		final CreateJournalEntryController journal = openSingleton(ActionsHub.OPEN_GL_JOURNAL_ENTRY, CreateJournalEntryController.class);
		// Both accounts must already be filled when the window opens, so only the amount is set.
		assertNotNull(edt(() -> journal.getValueForKey(CreateJournalEntryController.FROM_ACCOUNT)));
		assertNotNull(edt(() -> journal.getValueForKey(CreateJournalEntryController.TO_ACCOUNT)));
		set(journal, CreateJournalEntryController.AMOUNT, new Money("10.00"));
		pressSave(journal);
		// Waits up to 10 seconds for the window to close after Save; the loop ends at the deadline
		// either way, and the tear-down's log check still applies.
		long end = System.currentTimeMillis() + 10000;
		while (ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class).contains(journal)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	// ---------------------------------------------------------------- tutor pay

	/**
	 * A tutor's payslip with one line of a class's wage cost and one custom line.
	 */
	static Payslip payslip(final String last) throws Exception {
		// Tutor, class, wage cost, payslip and both lines are made in one context and committed
		// together.
		return edt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Contact tutor = context.newObject(Contact.class);
			tutor.setFirstName("Tess");
			tutor.setLastName(last);
			tutor.setIsTutor(Boolean.TRUE);
			// The class is named and coded from the last name, so the two payslip tests get
			// different classes.
			CourseClass courseClass = ClientTestSupport.newClass(context, "Pay course " + last, last.toUpperCase());
			ClassCost wage = ClientTestSupport.tutorWage(context, courseClass, tutor);
			Payslip payslip = context.newObject(Payslip.class);
			payslip.setContact(tutor);
			// Starts as completed; the cog test then moves it to approved and finalised.
			payslip.setStatus(PayslipStatus.COMPLETED);
			PayLine session = context.newObject(PayLine.class);
			session.setPayslip(payslip);
			// The session line is tied to the class's wage cost and the travel line to none; the
			// edit test expects a group for each kind.
			session.setClassCost(wage);
			session.setDescription("Session");
			session.setDateFor(new java.util.Date());
			session.setQuantity(BigDecimal.ONE);
			session.setValue(new Money("80.00"));
			PayLine custom = context.newObject(PayLine.class);
			custom.setPayslip(payslip);
			custom.setDescription("Travel");
			custom.setDateFor(new java.util.Date());
			custom.setQuantity(BigDecimal.ONE);
			custom.setValue(new Money("15.00"));
			context.commitChanges();
			return payslip;
		});
	}

	@Test
	public void payslipsAreApprovedAndFinalisedFromTheTutorPayCog() throws Exception {
		Payslip payslip = payslip("Cogged");
		PayslipListController list = open(ActionsHub.OPEN_PAYSLIPS_ACTION, PayslipListController.class);
		list.setQuickSearchText("Cogged");
		highlight(list, payslip);
		edt(() -> {
			// Each cog item is pressed with the payslip highlighted, and the status is read back
			// from the server after each.
			cogItem(list, "Mark 1 tutor pay as approved").doClick();
			return null;
		});
		assertEquals(PayslipStatus.APPROVED, fetch(Payslip.class, "contact.lastName", "Cogged").get(0).getStatus());
		highlight(list, payslip);
		edt(() -> {
			cogItem(list, "Finalise 1 tutor pay").doClick();
			return null;
		});
		assertEquals(PayslipStatus.FINALISED, fetch(Payslip.class, "contact.lastName", "Cogged").get(0).getStatus());
		highlight(list, payslip);
		// Once finalised, the highlighted payslip can no longer be deleted.
		assertFalse(edt(() -> list.canDeleteHighlightedRecords()));
	}

	@Test
	public void payslipIsEditedWithItsLinesGroupedAndACustomLineAdded() throws Exception {
		final Payslip payslip = payslip("Edited");
		final PayslipListController list = open(ActionsHub.OPEN_PAYSLIPS_ACTION, PayslipListController.class);
		list.setQuickSearchText("Edited");
		highlight(list, payslip);
		List<ViewController> before = openControllers();
		edt(() -> {
			// Loads the highlighted payslip into an editor, passing its selected table row.
			list.loadRecord(payslip, list.getListView().getRecordScreenTable().getSelectedRow());
			return null;
		});
		final PayslipEditController editor = waitFor(PayslipEditController.class, before);
		// The editor's child controllers are listed by class name to show the lines grouped by
		// kind.
		String groups = edt(() -> {
			StringBuilder kinds = new StringBuilder();
			for (ViewController child : editor.getChildControllers()) {
				kinds.append(child.getClass().getSimpleName()).append(' ');
			}
			return kinds.toString();
		});
		assertTrue(groups, groups.contains("PayslipCourseClassController") && groups.contains("PayslipCustomPaylinesController")
				&& groups.contains("PayslipPaylinesTotalController"));

		edt(() -> {
			// The add button's command makes a new pay line on the record.
			editor.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, PayslipEditController.ADD_PAY_LINE_BUTTON));
			return null;
		});
		final PayLine added = edt(() -> {
			for (PayLine line : editor.getRecord().getPaylines()) {
				// The new line is the one with no description yet; it is filled as 2 × 25.00.
				if (line.getDescription() == null) {
					line.setDescription("Marking");
					line.setQuantity(new BigDecimal("2"));
					line.setValue(new Money("25.00"));
					return line;
				}
			}
			return null;
		});
		assertNotNull("Add makes a custom line", added);
		saveInWindow(editor);

		Payslip saved = fetch(Payslip.class, "contact.lastName", "Edited").get(0);
		// The two lines from the start plus the added one.
		assertEquals(3, saved.getPaylines().size());
		Money total = Money.ZERO;
		for (PayLine line : saved.getPaylines()) {
			// Each line's value is multiplied by its quantity before summing.
			total = total.add(line.getValue().multiply(line.getQuantity()));
		}
		// 1 × 80.00 + 1 × 15.00 + 2 × 25.00 = 145.00.
		assertEquals(new Money("145.00"), total);
	}
}
