/*
 * Drives windows reached from the main window's menu items as a user would, then checks the stored
 * result through queries on fresh contexts. open clicks a menu item by its label and waits for a
 * new controller of the asked type, or a singleton one. click presses a Button by its property
 * key. saveNew fills a new record and waits for its window to close. answer runs a daemon thread
 * that keeps approving file choosers and answering sheets until interrupted. Swing work goes
 * through onEdt while the waits poll on the test thread. All tests share the session started in
 * logIn, which newUserCanLogIn restores in its finally block.
 */
package ish.oncourse.controller.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ReportListController;
import ish.oncourse.view.entity.ImageEditView;
import ish.view.components.Button;
import ish.view.components.CustomComponent;
import ish.view.components.SubrecordList;
import ish.view.frame.SheetDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File > Preferences menu of the main window, used as a user does: each window opens through
 * its menu item and does its job. Needs a display (run under xvfb-run).
 */
public class PreferencesMenuTest {

	/**
	 * Runs once before the tests; the menus used below need the logged-in main window this starts.
	 */
	@BeforeClass
	public static void logIn() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void generalPreferencesAreSavedAndReadBack() throws Exception {
		final PreferenceViewController preferences = (PreferenceViewController) open("General...", PreferenceViewController.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				preferences.setValueForKey("college.name", "Test college");
				preferences.setValueForKey("email.smtphost", "mail.example.org");
				preferences.setValueForKey("email.from", "office@example.org");
				// Validation runs before Save is clicked; click fails the test if the Save button
				// is disabled.
				preferences.processValidation();
				click(preferences.getFrame(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
				return null;
			}
		});
		// saved re-reads the preference until it matches or 10 seconds pass, then returns the last
		// value read, so a timeout shows up as a failed assertEquals.
		assertEquals("mail.example.org", saved("email.smtphost", "mail.example.org"));
	}

	@Test
	public void financialPreferencesAreSavedAndReadBack() throws Exception {
		final ViewController preferences = open("Financial", FinancialPreferenceController.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				preferences.setValueForKey("qe.payment.default.zero", Boolean.TRUE);
				click(preferences.getFrame(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
				return null;
			}
		});
		assertEquals(Boolean.TRUE, saved("qe.payment.default.zero", Boolean.TRUE));
	}

	@Test
	public void printLogoButtonOpensTheLogoEditor() throws Exception {
		final ViewController preferences = open("General...", PreferenceViewController.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				// SET_PRINT_LOGO_ACTION is the key of the button that should open the logo editor.
				click(preferences.getFrame(), PreferenceViewController.SET_PRINT_LOGO_ACTION);
				return null;
			}
		});
		// the editor opens as a sheet of the preferences window
		long end = System.currentTimeMillis() + 5000;
		// With no key given, find matches only a showing component, so this waits up to 5 seconds
		// for the editor to appear inside the preferences frame.
		while (find(preferences.getFrame(), ImageEditView.class) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotNull(find(preferences.getFrame(), ImageEditView.class));
		// Closes the editor and every other window so later tests start from the main window
		// alone.
		closeAll();
	}

	@Test
	public void exportTemplateIsImportedFromXsl() throws Exception {
		final ViewController preferences = open("General...", PreferenceViewController.class);
		// A minimal stylesheet carrying a name, an entity, a version and a key code; the key code
		// is what the test later counts by.
		File xsl = new File("target/test-classes/imported.xsl");
		java.nio.file.Files.write(xsl.toPath(), ("<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" xmlns:ish=\"urn:ish\">"
				+ "<ish:name>Contact names</ish:name><ish:entity>Contact</ish:entity><ish:version>1</ish:version><ish:keyCode>test.contactNames</ish:keyCode>"
				+ "<xsl:template match=\"/\"/></xsl:stylesheet>").getBytes("UTF-8"));
		// The answering thread must already be running when Add is clicked: a modal chooser or
		// sheet keeps the event thread inside the click, and only events queued with invokeLater
		// still reach it.
		Thread answer = answer("OK", xsl);
		try {
			onEdt(new Callable<Object>() {
				public Object call() {
					SubrecordList<?> templates = (SubrecordList<?>) find(preferences.getFrame(), SubrecordList.class, PreferenceViewController.EXPORTTEMPLATE_PROP);
					templates.getAddButton().doClick();
					preferences.setValueForKey("college.name", "Test college");
					preferences.processValidation();
					click(preferences.getFrame(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
					return null;
				}
			});
		} finally {
			// Interrupting in finally stops the answering thread even when the click throws.
			answer.interrupt();
		}
		long end = System.currentTimeMillis() + 10000;
		// The save runs in the background, so the template count is polled for up to 10 seconds.
		while (count(ExportTemplate.class, "keyCode", "test.contactNames") == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertEquals(1, count(ExportTemplate.class, "keyCode", "test.contactNames"));
	}

	@Test
	public void newUserCanLogIn() throws Exception {
		// Values come as key and value pairs in the order saveNew reads them; isActive is set so
		// the new user can log in.
		saveNew("Users", "login", "jane", "cleartextpassword", "secret", "firstName", "Jane", "lastName", "Citizen", "email", "jane@example.org",
				"isActive", Boolean.TRUE);
		assertEquals(1, count(SystemUser.class, "login", "jane"));
		// Logs the test user out so the new user can log in; the test treats a null result from
		// login as success.
		ClientTestSupport.logout();
		try {
			assertNull(ClientTestSupport.login(ClientTestSupport.getServer(), "jane", "secret"));
			assertEquals("jane", ClientTestSupport.onEdt(new Callable<String>() {
				public String call() {
					return ish.oncourse.controller.LoginController.getCurrentUser().getLogin();
				}
			}));
		} finally {
			ClientTestSupport.logout();
			// Logging out again and starting restores the shared session for the tests that
			// follow, whether or not the assertions passed.
			ClientTestSupport.start();
		}
	}

	@Test
	public void tagGroupIsCreated() throws Exception {
		saveNew("Tags", "name", "Subjects");
		assertEquals(1, count(Tag.class, "name", "Subjects"));
	}

	@Test
	public void customFieldAndContactRelationTypesAreCreated() throws Exception {
		saveNew("Custom fields", "name", "Shoe size");
		assertEquals(1, count(CustomFieldType.class, "name", "Shoe size"));
		// A contact relation type is saved with both a from and a to name; the count checks only
		// the from name.
		saveNew("Contact relation types", "fromContactName", "Parent", "toContactName", "Child");
		assertEquals(1, count(ContactRelationType.class, "fromContactName", "Parent"));
	}

	@Test
	public void accessRoleTaxTutorRoleAndEmailTemplateAreCreated() throws Exception {
		saveNew("Access", "name", "Office");
		assertEquals(1, count(ACLRole.class, "name", "Office"));
		// The tax rate is passed as a BigDecimal of 0.00 rather than a number literal.
		saveNew("Taxes", "taxCode", "EXP", "description", "Export", "rate", new BigDecimal("0.00"));
		assertEquals(1, count(Tax.class, "taxCode", "EXP"));
		saveNew("Tutor roles", "name", "Lecturer");
		assertEquals(1, count(DefinedTutorRole.class, "name", "Lecturer"));
		saveNew("Email Templates", "name", "Welcome", "subject", "Hello", "message", "Welcome aboard");
		assertEquals(1, count(MessageTemplate.class, "name", "Welcome"));
	}

	@Test
	public void reportIsImportedFromJrxml() throws Exception {
		final ListController<?> reports = (ListController<?>) open("Reports", ReportListController.class);
		File jrxml = new File("target/test-classes/imported.jrxml");
		java.nio.file.Files.write(jrxml.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"Imported list\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
				+ "<property name=\"versionNumber\" value=\"1\"/>\n"
				+ "<property name=\"name\" value=\"Imported list\"/>\n"
				+ "<property name=\"entity\" value=\"Contact\"/>\n"
				+ "<property name=\"keyCode\" value=\"test.imported\"/>\n"
				+ "<detail><band height=\"20\"/></detail>\n</jasperReport>\n").getBytes("UTF-8"));
		// "Single report" answers the import's question sheet and the file goes to the chooser.
		Thread answer = answer("Single report", jrxml);
		onEdt(new Callable<Object>() {
			public Object call() {
				// newRecord on the report list starts the import instead of opening a blank
				// editor.
				reports.newRecord();
				return null;
			}
		});
		answer.interrupt();
		// The count is read as soon as newRecord returns, with no polling.
		assertEquals(1, count(Report.class, "keyCode", "test.imported"));
		closeAll();
	}

	/**
	 * Opens the list through its menu item, presses New, fills the values (key, value pairs) and
	 * presses Save.
	 */
	private static void saveNew(String menuItem, final Object... keysAndValues) throws Exception {
		// Any ListController the menu item opens is accepted.
		final ListController<?> list = (ListController<?>) open(menuItem, ListController.class);
		try {
			final EditController<?> edit = onEdt(new Callable<EditController<?>>() {
				public EditController<?> call() {
					EditController<?> edit = (EditController<?>) list.newRecord();
					// keysAndValues must hold an even count; an odd count makes keysAndValues[i +
					// 1] throw.
					for (int i = 0; i < keysAndValues.length; i += 2) {
						edit.setValueForKey((String) keysAndValues[i], keysAndValues[i + 1]);
					}
					edit.processValidation();
					click(edit.getFrame(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
					return edit;
				}
			});
			// the save runs in the background and closes the window when done
			long end = System.currentTimeMillis() + 10000;
			// The window closes when the background save is done, so it is polled for up to 10
			// seconds.
			while (edit.getFrame().isVisible() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			// If the window is still showing, the message carries the error text the window
			// displays.
			assertFalse(menuItem + " not saved: " + ClientTestSupport.errorText(edit.getFrame()), edit.getFrame().isVisible());
		} finally {
			// closeAll runs even on failure, so a window left over cannot affect the next test.
			closeAll();
		}
	}

	/**
	 * @return the preference as saved, waiting for the background save
	 */
	private static Object saved(String key, Object expected) throws Exception {
		Object value = null;
		long end = System.currentTimeMillis() + 10000;
		// The loop sleeps before each read, so the first read comes 100 ms after the save was
		// pressed.
		do {
			Thread.sleep(100);
			// A new context each time so the read sees the committed preference.
			value = new PreferenceController(ClientTestSupport.newContext()).getValueForKey(key);
		} while (!expected.equals(value) && System.currentTimeMillis() < end);
		return value;
	}

	/**
	 * @return the window the menu item opened, or the one it brought to front
	 */
	static ViewController open(final String menuItem, Class<? extends ViewController> type) throws Exception {
		// Controllers of the type open before the click are recorded so a newly opened one can be
		// told apart.
		final List<ViewController> before = ClientTestSupport.controllerManager().getListControllersOfType(type);
		onEdt(new Callable<Object>() {
			public Object call() {
				JFrame main = ClientTestSupport.controllerManager().getToolbarController().getFrame();
				// The menu item is found by its label and must exist and be enabled before it is
				// clicked.
				AbstractButton item = ClientTestSupport.button(main, menuItem);
				assertNotNull(menuItem, item);
				assertTrue(menuItem, item.isEnabled());
				item.doClick();
				return null;
			}
		});
		long end = System.currentTimeMillis() + 10000;
		do {
			for (ViewController controller : ClientTestSupport.controllerManager().getListControllersOfType(type)) {
				// A singleton counts even if it was already open, since the menu item only brings
				// it to the front; the first one of the type in the list is returned.
				if (!before.contains(controller) || controller.isSingleton()) {
					return controller;
				}
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < end);
		// Reached only after 10 seconds pass without a matching controller.
		throw new AssertionError(menuItem + " opened no window");
	}

	/**
	 * Presses the button of the window bound to the property key, as a click does.
	 */
	static void click(Container root, String key) {
		// The Button is found by property key anywhere in the window, depth first.
		Button button = find(root, key);
		assertNotNull(key, button);
		// When the Button wraps a JButton, that JButton is clicked, as a user would, and must be
		// enabled.
		for (Component c : button.getComponents()) {
			if (c instanceof JButton) {
				assertTrue(key + " enabled", c.isEnabled());
				((JButton) c).doClick();
				return;
			}
		}
		// With no inner JButton, the action goes straight to the Button, with the key as the
		// command.
		button.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, key));
	}

	private static Component find(Container root, Class<?> type) {
		return find(root, type, null);
	}

	/**
	 * @return the showing component of the type, bound to the key when one is given
	 */
	private static Component find(Container root, Class<?> type, String key) {
		// Searches depth first and returns the first match in component order; when a key is given
		// the component must be a CustomComponent, and whether it is showing is not checked.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (key == null ? c.isShowing() : key.equals(((CustomComponent) c).getPropertyKey()))) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, type, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches depth first for the first Button whose property key equals key, or returns null.
	 */
	private static Button find(Container root, String key) {
		for (Component c : root.getComponents()) {
			if (c instanceof Button && key.equals(((CustomComponent) c).getPropertyKey())) {
				return (Button) c;
			}
			if (c instanceof Container) {
				Button found = find((Container) c, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Answers the next question sheet with the button and the next file chooser with the file.
	 */
	private static Thread answer(final String sheetButton, final File file) {
		// Every 200 ms the thread queues a scan of all visible windows on the event thread; an
		// interrupt ends it either through the loop test or through the exception from sleep.
		Thread thread = new Thread("answer") {
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(200);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								for (Window window : Window.getWindows()) {
									if (window.isVisible()) {
										press(window, sheetButton, file);
									}
								}
							}
						});
					}
				} catch (InterruptedException e) {
					// done
				}
			}
		};
		// Daemon, so a thread left running cannot keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void press(Container root, String sheetButton, File file) {
		// A file chooser gets the file and is approved; a showing sheet gets the named button, or
		// OK when it has none; each return ends only the scan of the current container, and the
		// parent goes on to its next children.
		for (Component c : root.getComponents()) {
			if (c instanceof JFileChooser) {
				((JFileChooser) c).setSelectedFile(file.getAbsoluteFile());
				((JFileChooser) c).approveSelection();
				return;
			}
			if (c instanceof SheetDialog && c.isShowing()) {
				AbstractButton button = ClientTestSupport.button((Container) c, sheetButton);
				if (button == null) {
					button = ClientTestSupport.button((Container) c, "OK");
				}
				if (button != null) {
					button.doClick();
				}
				return;
			}
			if (c instanceof Container) {
				press((Container) c, sheetButton, file);
			}
		}
	}

	private static int count(Class<?> type, String key, Object value) {
		// Queries a new context so rows committed by background saves are counted.
		List<?> found = ClientTestSupport.newContext().performQuery(new SelectQuery(type, ExpressionFactory.matchExp(key, value)));
		return found.size();
	}

	private static void closeAll() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// Every controller except the main toolbar is removed from the manager, and its
				// frame is disposed when it has one.
				for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(ViewController.class)) {
					if (c != ClientTestSupport.controllerManager().getToolbarController()) {
						ClientTestSupport.controllerManager().removeController(c);
						if (c.getFrame() != null) {
							c.getFrame().dispose();
						}
					}
				}
				return null;
			}
		});
	}

	/**
	 * Runs the callable on the event thread and hands back its result.
	 */
	private static <T> T onEdt(Callable<T> callable) throws Exception {
		return ClientTestSupport.onEdt(callable);
	}

}
