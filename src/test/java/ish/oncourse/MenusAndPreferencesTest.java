/*
 * Drives the client's Swing windows from JUnit the way a user would: it opens list windows through
 * their actions, types into fields, clicks buttons and menus, and then reads the results back
 * through fresh database contexts. Every touch of a component goes through edt, which runs it on
 * the event thread, while the test thread polls with waitFor until a condition holds or twenty
 * seconds pass. Components are located by recursive walks of the container tree, either by type
 * and property key or by the text of a showing button. Tests close their windows in finally
 * blocks, and the logout test also turns the preference back off there.
 */
package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.actions.OpenViewAction;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.HeartBeatThread;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.EmailTemplateListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.TagGroupListController;
import ish.oncourse.controller.find.FindController;
import ish.oncourse.controller.find.FindLineController;
import ish.oncourse.controller.find.SaveFindController;
import ish.oncourse.controller.preference.PreferenceViewController;
import ish.oncourse.view.find.FindLineView;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.TreeComponent;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Edit menu, advanced find with text values, the automatic logout, deleting tags and the email
 * templates, used from the windows as a user does. Runs under xvfb-run.
 */
public class MenusAndPreferencesTest {

	@BeforeClass
	public static void login() throws Exception {
		// A session left under any login other than the admin's is ended first, so the tests below
		// run as the admin whatever ran before them.
		if (LoginController.getCurrentUser() != null && !ClientTestSupport.ADMIN_LOGIN.equals(LoginController.getCurrentUser().getLogin())) {
			ClientTestSupport.logout();
		}
		ClientTestSupport.start();
	}

	// ---------------------------------------------------------------- helpers

	private static <T> T edt(Callable<T> callable) throws Exception {
		// All Swing reads and writes from the tests pass through here, so component state is only
		// touched on the event dispatch thread.
		return ClientTestSupport.onEdt(callable);
	}

	/**
	 * A check polled by waitFor; an exception thrown from it ends the wait and propagates to the
	 * test.
	 */
	interface Condition {
		boolean holds() throws Exception;
	}

	private static void waitFor(String what, Condition condition) throws Exception {
		// The condition is tested before the deadline, so one that already holds returns at once.
		// Otherwise it is polled every 100 ms until the 20 second deadline, when the assertion
		// fails with the description as its message.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container root, Class<T> type, String key) {
		for (Component child : root.getComponents()) {
			// Depth first in component order, testing a child before descending into it, so an
			// outer match wins over a nested one. A null key accepts any instance of the type;
			// otherwise only a CustomComponent whose property key equals the key matches.
			if (type.isInstance(child) && (key == null || child instanceof CustomComponent && key.equals(((CustomComponent) child).getPropertyKey()))) {
				return (T) child;
			}
			T found = child instanceof Container ? find((Container) child, type, key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends ViewController> T open(final OpenViewAction action, final Class<T> type) throws Exception {
		// Snapshot of the controllers of this type taken before the action, so the window the
		// action opens can be told apart from ones already open.
		final List<ViewController> before = new ArrayList<ViewController>(ClientTestSupport.controllerManager().getListControllersOfType(type));
		edt(() -> {
			action.actionPerformed(null);
			return null;
		});
		final Object[] opened = new Object[1];
		waitFor(type.getSimpleName() + " opens", () -> {
			for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				// An exact class match keeps subclasses out; if several new controllers appear,
				// the last one in the list is returned.
				if (c.getClass() == type && !before.contains(c)) {
					opened[0] = c;
				}
			}
			return opened[0] != null;
		});
		return (T) opened[0];
	}

	/**
	 * Types the text into the entry field of the window as a user does, the focus leaving it after.
	 */
	private static void type(final Container window, final String key, final String text) throws Exception {
		edt(() -> {
			CustomComponent field = find(window, CustomComponent.class, key);
			assertNotNull(key, field);
			// The text goes into the first text component nested in the field. The field's
			// focusLost is then called by hand, so whatever it does when a user tabs away runs
			// without a real focus change.
			JTextComponent entry = find(field, JTextComponent.class, null);
			entry.setText(text);
			field.focusLost(new FocusEvent(entry, FocusEvent.FOCUS_LOST));
			return null;
		});
	}

	private static void click(final Container window, final String text) throws Exception {
		edt(() -> {
			AbstractButton button = shownButton(window, text);
			assertNotNull(text, button);
			button.doClick();
			return null;
		});
	}

	private static AbstractButton shownButton(Container root, String text) {
		for (Component child : root.getComponents()) {
			// Only showing buttons count, so a button with the same label in a hidden tab or panel
			// is passed over.
			if (child instanceof AbstractButton && child.isShowing() && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			AbstractButton found = child instanceof Container ? shownButton((Container) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void choose(final Container window, final String key, final String choice) throws Exception {
		edt(() -> {
			((JComboBox) find(window, ComboBox.class, key).getComboComponent()).setSelectedItem(choice);
			return null;
		});
	}

	/**
	 * Opens the list row the text names, as a double click does.
	 */
	private static EditController<?> openRow(final ListController<?> list, final Class<?> recordType, final String text) throws Exception {
		final int[] row = { -1 };
		waitFor("the list shows " + text, () -> {
			// Each poll reloads the list and gives it 300 ms before the table is read on the event
			// thread.
			list.updateList();
			Thread.sleep(300);
			return edt(() -> {
				JTable table = list.getListView().getRecordScreenTable();
				for (int i = 0; i < table.getRowCount(); i++) {
					for (int c = 0; c < table.getColumnCount(); c++) {
						// Any cell whose text begins with the given text marks its row; the loops
						// don't stop early, so the last matching row is kept.
						if (String.valueOf(table.getValueAt(i, c)).startsWith(text)) {
							row[0] = i;
						}
					}
				}
				return row[0] >= 0;
			});
		});
		edt(() -> {
			JTable table = list.getListView().getRecordScreenTable();
			table.setRowSelectionInterval(row[0], row[0]);
			Rectangle r = table.getCellRect(row[0], 0, true);
			// A MOUSE_CLICKED with a click count of 2 is sent to a point 3 pixels inside the row's
			// first cell, which the table handles as a double click.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 3, r.y + 3, 2, false,
					MouseEvent.BUTTON1));
			return null;
		});
		return waitForEditor(recordType);
	}

	private static EditController<?> waitForEditor(final Class<?> recordType) throws Exception {
		final EditController<?>[] editor = new EditController<?>[1];
		// Every window is searched for a showing panel whose controller is an EditController
		// holding a record of the requested type; the last one found is returned.
		waitFor("an edit window opens", () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				List<ish.view.components.ViewPanel> panels = new ArrayList<ish.view.components.ViewPanel>();
				panels(w, panels);
				for (ish.view.components.ViewPanel p : panels) {
					if (p.isShowing() && p.getViewController() instanceof EditController
							&& recordType.isInstance(((EditController<?>) p.getViewController()).getRecord())) {
						editor[0] = (EditController<?>) p.getViewController();
					}
				}
			}
			return editor[0] != null;
		}));
		return editor[0];
	}

	/**
	 * Creates a contact in the contact window opened from the contacts list.
	 */
	private static void newContact(String first, String last, String email) throws Exception {
		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		edt(() -> contacts.newRecord());
		EditController<?> editor = waitForEditor(Contact.class);
		type(editor.getFrame(), "firstName", first);
		type(editor.getFrame(), "lastName", last);
		type(editor.getFrame(), "email", email);
		click(editor.getFrame(), "Save");
		// Done once a fresh context finds a contact with that last name in the database.
		waitFor("the contact is saved", () -> !contacts(last).isEmpty());
		edt(() -> contacts.dispose());
	}

	private static List<?> contacts(String last) {
		// A new context on each call, so the query reads what has been committed rather than
		// objects held by a window's context.
		return ClientTestSupport.newContext().performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", last)));
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void editMenuCopiesAndPastesTheFocusedField() throws Exception {
		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		edt(() -> contacts.newRecord());
		final EditController<?> editor = waitForEditor(Contact.class);
		try {
			type(editor.getFrame(), "lastName", "Copyson");
			// The text component nested inside the labelled lastName field, the one that takes
			// focus and selection.
			final JTextComponent lastName = edt(() -> find(find(editor.getFrame(), TextFieldWithLabel.class, "lastName"), JTextComponent.class, null));
			final JTextComponent suburb = edt(() -> find(find(editor.getFrame(), TextFieldWithLabel.class, "suburb"), JTextComponent.class, null));
			useEditMenu(editor, lastName, "Copy");
			useEditMenu(editor, suburb, "Paste");
			assertEquals("Copyson", edt(() -> suburb.getText()));
			// The pasted text is checked both on screen and in the controller's value for the key,
			// so the paste must reach the record.
			assertEquals("Copyson", editor.getValueForKey("suburb"));
		} finally {
			// Both windows are disposed even when an assertion fails, so later tests don't find
			// them open.
			edt(() -> {
				editor.dispose();
				contacts.dispose();
				return null;
			});
		}
	}

	/**
	 * Puts the focus in the field, selects its text and picks the item from the open Edit menu.
	 */
	private static void useEditMenu(final EditController<?> editor, final JTextComponent field, final String item) throws Exception {
		edt(() -> {
			// The frame comes to the front and the field asks for focus; focus arrives
			// asynchronously, hence the wait that follows.
			editor.getFrame().toFront();
			field.requestFocus();
			field.selectAll();
			return null;
		});
		// The permanent focus owner must be this field before the menu is used, so the menu item
		// acts on this field.
		waitFor("the field has the focus", () -> edt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() == field));
		final JMenu edit = edt(() -> (JMenu) ClientTestSupport.button(editor.getFrame().getJMenuBar(), "Edit"));
		edt(() -> {
			// Clicking a JMenu opens its popup; the item is pressed only after the popup shows.
			edit.doClick();
			return null;
		});
		waitFor("the Edit menu opens", () -> edt(() -> edit.isPopupMenuVisible()));
		edt(() -> {
			ClientTestSupport.button(edit, item).doClick();
			// Clearing the selected path closes the menu, so it is not left open for the next
			// call.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
	}

	@Test
	public void advancedFindWithTextValuesAndItsSavedFind() throws Exception {
		// Only Eve Andersfind matches both lines below, last name containing "dersf" and first
		// name beginning with "Eve"; Evan Smithfind matches neither.
		newContact("Eve", "Andersfind", "eve@example.com");
		newContact("Evan", "Smithfind", "evan@example.com");
		final ContactListController contacts = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		edt(() -> {
			ClientTestSupport.button(contacts.getFrame(), "Find").doClick();
			return null;
		});
		final FindController find = contacts.getFindController();
		waitFor("the find sheet opens", () -> edt(() -> find.getIsDisplayed()));
		final FindLineView line = edt(() -> find(find.getEditView(), FindLineView.class, null));
		choose(line, FindLineController.FIND_PROPERTY_PROP, "Last name");
		choose(line, FindLineController.FIND_CONDITION_PROP, "contains");
		type(line, FindLineController.FIND_VALUE_PROP, "dersf");
		// The value field shows what was typed, and validation passes with this one line.
		assertEquals("dersf", edt(() -> find(line, TextFieldWithLabel.class, FindLineController.FIND_VALUE_PROP).getText()));
		assertFalse(edt(() -> find.processValidation().hasFailures()));
		// a second line: first name begins with
		edt(() -> {
			// The second line is added by sending the controller its add-line action directly.
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.ACTION_ADDLINE));
			return null;
		});
		final FindLineView second = edt(() -> {
			List<FindLineView> lines = new ArrayList<FindLineView>();
			collect(find.getEditView(), lines);
			// The second FindLineView in component order is the one just added.
			return lines.get(1);
		});
		choose(second, FindLineController.FIND_PROPERTY_PROP, "First name");
		choose(second, FindLineController.FIND_CONDITION_PROP, "begins with");
		type(second, FindLineController.FIND_VALUE_PROP, "Eve");
		click(find.getEditView(), "Find");
		// The search passes only when exactly one record is listed and it is Andersfind.
		waitFor("only the matching contact is listed", () -> {
			List<Contact> rows = edt(() -> new ArrayList<Contact>(contacts.selectedRecords()));
			return rows.size() == 1 && "Andersfind".equals(rows.get(0).getLastName());
		});

		// saved, then restored from the tree of a new contacts window
		edt(() -> {
			contacts.findRecord(true);
			find.actionPerformed(new ActionEvent(find, ActionEvent.ACTION_PERFORMED, FindController.SPECIAL_ACTION_SAVE_FIND));
			return null;
		});
		// The save sheet is found among the showing panels by its controller type.
		final SaveFindController save = (SaveFindController) waitForSheet(SaveFindController.class);
		edt(() -> {
			save.setValueForKey(SaveFindController.FIND_NAME, "Eve Andersfind");
			// only visible to me: offered all the same in a window opened after the save
			save.setValueForKey(SaveFindController.PRIVATE_FIND, Boolean.TRUE);
			save.processValidation();
			return null;
		});
		click(save.getEditView(), "Save");
		waitFor("the find is saved", () -> !ClientTestSupport.newContext().performQuery(
				new SelectQuery(SavedFind.class, ExpressionFactory.matchExp("name", "Eve Andersfind"))).isEmpty());
		assertFalse("the save leaves no uncommitted change in the user's context, which a rollback would undo",
				edt(() -> ContextManager.getSharedContext().hasChanges()));
		edt(() -> contacts.dispose());
		final ContactListController again = open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		// The tree of the new window is searched by node label, and the matching row gets a single
		// click 5 and 3 pixels inside its bounds.
		waitFor("the saved find is in the tree", () -> edt(() -> {
			JTree tree = find(again.getListView(), JTree.class, null);
			for (int row = 0; row < tree.getRowCount(); row++) {
				if ("Eve Andersfind".equals(tree.getPathForRow(row).getLastPathComponent().toString())) {
					Rectangle r = tree.getRowBounds(row);
					tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, r.x + 5, r.y + 3, 1, false,
							MouseEvent.BUTTON1));
					return true;
				}
			}
			return false;
		}));
		// The restored find must again list exactly the one Andersfind contact.
		waitFor("the saved find lists the matching contact", () -> {
			List<Contact> rows = edt(() -> new ArrayList<Contact>(again.selectedRecords()));
			return rows.size() == 1 && "Andersfind".equals(rows.get(0).getLastName());
		});
		edt(() -> again.dispose());
	}

	/**
	 * Collects FindLineViews in component order without looking inside a matched one, so lines
	 * nested in another line are not gathered.
	 */
	private static void collect(Container root, List<FindLineView> lines) {
		for (Component child : root.getComponents()) {
			if (child instanceof FindLineView) {
				lines.add((FindLineView) child);
			} else if (child instanceof Container) {
				collect((Container) child, lines);
			}
		}
	}

	/**
	 * Every window is searched for a showing panel whose controller is of the type; the last match
	 * found is returned.
	 */
	private static ViewController waitForSheet(final Class<? extends ViewController> type) throws Exception {
		final ViewController[] found = new ViewController[1];
		waitFor(type.getSimpleName() + " opens", () -> edt(() -> {
			for (Window w : Window.getWindows()) {
				List<ish.view.components.ViewPanel> panels = new ArrayList<ish.view.components.ViewPanel>();
				panels(w, panels);
				for (ish.view.components.ViewPanel p : panels) {
					if (type.isInstance(p.getViewController()) && p.isShowing()) {
						found[0] = p.getViewController();
					}
				}
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/**
	 * Unlike collect, it keeps descending into a matched ViewPanel, so panels nested in panels are
	 * gathered too.
	 */
	private static void panels(Container root, List<ish.view.components.ViewPanel> found) {
		for (Component child : root.getComponents()) {
			if (child instanceof ish.view.components.ViewPanel) {
				found.add((ish.view.components.ViewPanel) child);
			}
			if (child instanceof Container) {
				panels((Container) child, found);
			}
		}
	}

	@Test
	public void automaticLogoutIsSetInTheMaintenanceTabAndLogsOutWhenIdle() throws Exception {
		final ViewController preferences = openPreferences();
		type(preferences.getFrame(), "college.name", "Menus College");
		// Clicking Automatic logout makes the minutes field show and become editable, as the next
		// assertion checks.
		click(preferences.getFrame(), "Automatic logout");
		final CustomComponent minutes = edt(() -> find(preferences.getFrame(), CustomComponent.class, "logout.timeout"));
		assertTrue("the minutes field shows", edt(() -> minutes.isVisible() && minutes.getEditable()));
		// A timeout of 2 minutes, the value the idle checks below are measured against.
		type(preferences.getFrame(), "logout.timeout", "2");
		click(preferences.getFrame(), "Save");
		waitFor("the window closes", () -> edt(() -> !preferences.getFrame().isVisible()));
		try {
			// the timeout is read at login
			ClientTestSupport.logout();
			ClientTestSupport.start();
			// activity is recorded once the login's heartbeat has pushed its event queue
			waitFor("activity is recorded", () -> edt(() -> Toolkit.getDefaultToolkit().getSystemEventQueue() instanceof HeartBeatThread));
			// With the 2 minute timeout, a clock one minute past now is not idle long enough and
			// returns false. Two minutes and one second past now is, so the call logs out and
			// returns true, which the next wait confirms.
			HeartBeatThread heartBeat = new HeartBeatThread();
			final long now = System.currentTimeMillis();
			assertFalse("one idle minute", heartBeat.logoutIfIdle(now + 60 * 1000L));
			assertTrue("two idle minutes", heartBeat.logoutIfIdle(now + 2 * 60 * 1000L + 1000));
			waitFor("logged out", () -> LoginController.getCurrentUser() == null);
		} finally {
			// Logs in again and clicks Automatic logout once more before saving; the assertion
			// after the finally block checks that logout is disabled afterwards.
			ClientTestSupport.start();
			final ViewController again = openPreferences();
			click(again.getFrame(), "Automatic logout");
			click(again.getFrame(), "Save");
			waitFor("the window closes", () -> edt(() -> !again.getFrame().isVisible()));
		}
		assertFalse(new PreferenceController(ClientTestSupport.newContext()).getLogoutEnabled());
	}

	/**
	 * Opens General preferences at the Maintenance tab.
	 */
	private static ViewController openPreferences() throws Exception {
		edt(() -> {
			ActionsHub.OPEN_GENERAL_PREFERENCES_ACTION.actionPerformed(null);
			return null;
		});
		final ViewController preferences = PreferenceViewController.sharedInstance();
		waitFor("General preferences open", () -> edt(() -> preferences.getFrame().isVisible()));
		edt(() -> {
			JTabbedPane tabs = find(preferences.getFrame(), JTabbedPane.class, null);
			// The Maintenance tab is picked by its title.
			tabs.setSelectedIndex(tabs.indexOfTab("Maintenance"));
			return null;
		});
		return preferences;
	}

	@Test
	public void aSavedChildTagIsDeletedWithoutError() throws Exception {
		final TagGroupListController tags = open(ActionsHub.OPEN_TAGS_ACTION, TagGroupListController.class);
		try {
			edt(() -> tags.newRecord());
			final EditController<?> creator = waitForEditor(Tag.class);
			type(creator.getFrame(), "name", "Deleting levels");
			final TreeComponent adding = edt(() -> find(creator.getFrame(), TreeComponent.class, null));
			edt(() -> {
				// The add button, index 0 under the tree, creates a child named "new tag" and
				// selects it, which the wait confirms through the selected node's name.
				treeButton(adding, 0).doClick();
				return null;
			});
			waitFor("the new tag is chosen", () -> edt(() -> "new tag".equals(creator.getValueForKey("selected_node-name"))));
			// Renames the selected child through the same key.
			type(creator.getFrame(), "selected_node-name", "Deleted level");
			click(creator.getFrame(), "Save");
			waitFor("the child tag is saved", () -> !tagsNamed("Deleted level").isEmpty());

			// The saved parent is reopened from the tags list so the child is deleted from a
			// window that loaded it from the database.
			final EditController<?> editor = openRow(tags, Tag.class, "Deleting levels");
			final TreeComponent tree = edt(() -> find(editor.getFrame(), TreeComponent.class, null));
			final JTree jtree = edt(() -> find(tree, JTree.class, null));
			edt(() -> {
				// The row labelled Deleted level is selected, and the remove button, index 1, acts
				// on it.
				for (int row = 0; row < jtree.getRowCount(); row++) {
					TreePath path = jtree.getPathForRow(row);
					if ("Deleted level".equals(path.getLastPathComponent().toString())) {
						jtree.setSelectionPath(path);
					}
				}
				treeButton(tree, 1).doClick();
				return null;
			});
			click(editor.getFrame(), "Save");
			// The child must disappear from the database while its parent remains, exactly once.
			waitFor("the child tag is deleted", () -> tagsNamed("Deleted level").isEmpty());
			assertEquals(1, tagsNamed("Deleting levels").size());
		} finally {
			edt(() -> tags.dispose());
		}
	}

	/**
	 * @return the add (0) or remove (1) button under the tree
	 */
	private static JButton treeButton(TreeComponent tree, int which) {
		// The tree component's second child holds the buttons; the index picks one of them.
		return (JButton) ((Container) tree.getComponent(1)).getComponent(which);
	}

	private static List<?> tagsNamed(String name) {
		return ClientTestSupport.newContext().performQuery(new SelectQuery(Tag.class, ExpressionFactory.matchExp("name", name)));
	}

	@Test
	public void anEditedEmailTemplateIsUsedByTheNextResentInvoice() throws Exception {
		// Built directly and registered with the controller manager rather than opened through an
		// action.
		final EmailTemplateListController templates = new EmailTemplateListController();
		edt(() -> {
			ClientTestSupport.controllerManager().addController(templates);
			return null;
		});
		try {
			EditController<?> editor = openRow(templates, ish.oncourse.cayenne.MessageTemplate.class, "Tax invoice");
			// The template must still hold the default invoice text before it is edited.
			assertEquals(ish.messaging.MessageTranslator.defaultMessage(ish.messaging.MessageTranslator.INVOICE_TEMPLATE),
					editor.getValueForKey("message"));
			// with the invoice total tag the window offers
			type(editor.getFrame(), "message", "Dear ${contact.firstName}, your edited invoice ${invoice.invoiceNumber} of "
					+ ish.messaging.MessageTranslator.displayTagsForTemplate(ish.messaging.MessageTranslator.INVOICE_TEMPLATE).get("Invoice total") + ".");
			click(editor.getFrame(), "Save");
		} finally {
			edt(() -> templates.dispose());
		}

		newContact("Ivy", "Invoiced", "ivy@example.com");
		CayenneContext context = ClientTestSupport.newContext();
		// The contact found by last name is brought into this context so the new invoice can refer
		// to it.
		Contact ivy = context.localObject((Contact) contacts("Invoiced").get(0));
		Invoice invoice = context.newObject(Invoice.class);
		invoice.setContact(ivy);
		InvoiceLine line = context.newObject(InvoiceLine.class);
		line.setInvoice(invoice);
		line.setTitle("Workshop");
		// One line of quantity 1 at 10.00 with no discount and no tax amount, using the default
		// tax and account, committed on the event thread.
		line.setQuantity(BigDecimal.ONE);
		line.setPriceEachExTax(new Money("10.00"));
		line.setDiscountEachExTax(Money.ZERO);
		line.setTaxEach(Money.ZERO);
		line.setTax(Tax.getDefaultTax(context));
		line.setAccount(Account.getDefaultStudentEnrolmentsAccount(context));
		edt(() -> {
			context.commitChanges();
			return null;
		});

		final InvoiceListController invoices = open(ActionsHub.OPEN_INVOICES_ACTION, InvoiceListController.class);
		try {
			// Each poll reloads the list, waits 300 ms, and selects the first row whose contact is
			// named Invoiced.
			waitFor("the invoice is listed", () -> {
				invoices.updateList();
				Thread.sleep(300);
				return edt(() -> {
					List<Invoice> rows = invoices.selectedRecords();
					for (int i = 0; i < rows.size(); i++) {
						if ("Invoiced".equals(rows.get(i).getContact().getLastName())) {
							invoices.getListView().getRecordScreenTable().setRowSelectionInterval(i, i);
							return true;
						}
					}
					return false;
				});
			});
			final JMenuItem resend = edt(() -> {
				for (JMenuItem item : invoices.getCogMenuItems()) {
					// Cog entries are matched by the start of their text; null entries are
					// skipped.
					if (item != null && item.getText().startsWith("Resend invoice")) {
						return item;
					}
				}
				return null;
			});
			assertNotNull("the cog offers to resend", resend);
			// The click is queued without waiting for it, so the test thread stays free to find
			// and press the sheet's button.
			SwingUtilities.invokeLater(() -> resend.doClick());
			// "Invoices sent." is answered with its button
			final AbstractButton[] ok = new AbstractButton[1];
			waitFor("the invoices are sent", () -> edt(() -> {
				for (Window w : Window.getWindows()) {
					SheetDialog sheet = w.isShowing() ? find(w, SheetDialog.class, null) : null;
					// Takes the first button of a showing sheet, keeping any button found earlier
					// when a window has no sheet.
					ok[0] = sheet != null && sheet.isShowing() ? find(sheet, AbstractButton.class, null) : ok[0];
				}
				return ok[0] != null;
			}));
			SwingUtilities.invokeLater(() -> ok[0].doClick());
			waitFor("the invoice email is queued", () -> !messagesTo("Invoiced").isEmpty());
		} finally {
			edt(() -> invoices.dispose());
		}
		MessagePerson message = (MessagePerson) messagesTo("Invoiced").get(0);
		Invoice sent = (Invoice) ClientTestSupport.newContext().performQuery(
				new SelectQuery(Invoice.class, ExpressionFactory.matchExp("contact.lastName", "Invoiced"))).get(0);
		assertEquals("ivy@example.com", message.getDestinationAddress());
		// The placeholders must be filled with the contact's first name, the invoice number and
		// its total including tax.
		assertEquals("Dear Ivy, your edited invoice " + sent.getInvoiceNumber() + " of " + sent.getTotalIncTax() + ".", message.getMessage().getEmailBody());
	}

	private static List<?> messagesTo(String lastName) {
		return ClientTestSupport.newContext().performQuery(
				new SelectQuery(MessagePerson.class, ExpressionFactory.matchExp("contact.lastName", lastName)));
	}
}
