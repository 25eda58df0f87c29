/*
 * Drives the logged-in client through its menus, toolbar and error logging as a user would, then
 * checks the windows, controllers and database rows that result. Every test starts with
 * ClientTestSupport.start() and ends with closeWindows, so tests share the main toolbar window but
 * no other window. Component work is wrapped in ClientTestSupport.onEdt callables, while waiting
 * and asserting happen outside them. Windows appear some time after a click, so tests poll with
 * timeouts. Recursive helpers walk component trees depth-first to find toolbar buttons, menus and
 * file choosers.
 */
package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.SplashController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.MailingListListController;
import ish.oncourse.controller.entity.SiteListController;
import ish.oncourse.util.export.AvetmissController;
import ish.oncourse.view.frame.SplashScreen;
import ish.oncourse.view.frame.ToolbarButton;
import ish.oncourse.wizard.WizardController;
import ish.util.Log4jErrorAppender;
import ish.view.frame.ErrorDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main window's File, Windows and Help menus and its toolbar, used as a user does. Needs a
 * display (run under xvfb-run).
 */
public class MainWindowMenuTest {

	@Before
	public void logIn() throws Exception {
		ClientTestSupport.start();
	}

	@After
	public void closeWindows() throws Exception {
		// The toolbar controller owns the main window that every test uses, so it is kept. Every
		// other view controller is removed and its frame disposed, which leaves each test with
		// only the main window.
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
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

	@Test
	public void heartbeatRunsAfterLogin() {
		boolean running = false;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// The loop never breaks, so running ends up true if any thread named heartbeat is
			// alive.
			running |= "heartbeat".equals(thread.getName()) && thread.isAlive();
		}
		assertTrue(running);
	}

	@Test
	public void helpMenuShowsAboutAndSetupWizard() throws Exception {
		click(mainWindow(), "About");
		assertNotNull(ClientTestSupport.waitForController(SplashController.class, 5000));
		// Any visible SplashScreen among all open windows counts as the About screen.
		boolean splash = false;
		for (Window window : Window.getWindows()) {
			splash |= window instanceof SplashScreen && window.isVisible();
		}
		assertTrue(splash);
		click(mainWindow(), "Setup wizard");
		assertTrue(ClientTestSupport.waitForController(WizardController.class, 5000).getFrame().isVisible());
	}

	@Test
	public void exportAvetmissOpensItsWindowAndImportXmlAsksForAFile() throws Exception {
		click(mainWindow(), "Export AVETMISS...");
		assertTrue(ClientTestSupport.waitForController(AvetmissController.class, 5000).getFrame().isVisible());
		// the file chooser is modal: the click returns once it is cancelled
		Thread cancel = new Thread() {
			public void run() {
				try {
					// Polls up to 50 times at 100 ms, about five seconds, for a visible window
					// that holds a JFileChooser. The first chooser found is cancelled through
					// invokeLater, which lets the blocked click on Import XML return.
					for (int i = 0; i < 50; i++) {
						Thread.sleep(100);
						for (Window window : Window.getWindows()) {
							final JFileChooser chooser = window.isVisible() ? chooser(window) : null;
							if (chooser != null) {
								javax.swing.SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										chooser.cancelSelection();
									}
								});
								return;
							}
						}
					}
				} catch (InterruptedException e) {
					// done
				}
			}
		};
		cancel.start();
		click(mainWindow(), "Import XML...");
		// Six seconds is one second beyond the polling budget. A thread that is still alive means
		// no chooser was ever found.
		cancel.join(6000);
		assertFalse(cancel.isAlive());
	}

	@Test
	public void toolbarTabsShowTheirButtonsAndTheButtonsOpenWindows() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// toolbarButton only returns buttons that are showing, so the marketing tab is
				// clicked before the mailing button is searched for.
				toolbarButton("dashtab_marketing").doClick();
				toolbarButton("dash_mailing").doClick();
				return null;
			}
		});
		final MailingListListController list = ClientTestSupport.waitForController(MailingListListController.class, 5000);
		assertNotNull(list);
		final EditController<?> edit = ClientTestSupport.onEdt(new Callable<EditController<?>>() {
			public EditController<?> call() {
				EditController<?> edit = (EditController<?>) list.newRecord();
				edit.setValueForKey("name", "Newsletter");
				edit.commitChanges(true, false);
				return edit;
			}
		});
		assertNotNull(edit);
		// The Tag is read back through a new context. Exactly one row named Newsletter must exist,
		// so a row left over in the database would make the count fail.
		assertEquals(1, ClientTestSupport.newContext().performQuery(new SelectQuery(Tag.class, ExpressionFactory.matchExp("name", "Newsletter")))
				.size());
	}

	@Test
	public void windowsMenuListsOpenWindowsAndCloseWindowClosesOne() throws Exception {
		click(mainWindow(), "Sites");
		final SiteListController sites = ClientTestSupport.waitForController(SiteListController.class, 5000);
		String titles = ClientTestSupport.onEdt(new Callable<String>() {
			public String call() {
				JMenu windows = menu(mainWindow(), "Windows");
				// The menu is never opened on screen, so its listeners are called by hand to let
				// any items built on selection be added.
				for (MenuListener listener : windows.getMenuListeners()) {
					listener.menuSelected(new MenuEvent(windows));
				}
				StringBuilder titles = new StringBuilder();
				for (int i = 0; i < windows.getItemCount(); i++) {
					// JMenu.getItem returns null for entries that are not menu items, such as
					// separators, so those are skipped.
					if (windows.getItem(i) != null) {
						titles.append(windows.getItem(i).getText()).append(';');
					}
				}
				return titles.toString();
			}
		});
		// Titles are joined with ';', so this matches an item whose text ends in onCourse, which
		// is the main window's entry.
		assertTrue(titles, titles.contains("onCourse;"));
		assertTrue(titles, titles.contains(sites.getFrame().getTitle()));

		// Close Window is looked up in the sites frame itself, not in the main window.
		click(sites.getFrame(), "Close Window");
		assertFalse(sites.getFrame().isVisible());
		assertTrue(ClientTestSupport.controllerManager().getListControllersOfType(SiteListController.class).isEmpty());
	}

	@Test
	public void logoutShowsTheLoginWindow() throws Exception {
		click(mainWindow(), "Logout");
		// After logout, no current user remains and the login frame is shown again.
		assertNull(LoginController.getCurrentUser());
		assertTrue(ClientTestSupport.controllerManager().getLoginController().getLoginFrame().isVisible());
	}

	@Test
	public void loggedErrorOpensTheErrorDialog() throws Exception {
		Log4jErrorAppender appender = new Log4jErrorAppender();
		Logger.getRootLogger().addAppender(appender);
		try {
			Logger.getLogger(MainWindowMenuTest.class).error("test error");
			ErrorDialog dialog = null;
			// The dialog is opened through the appender some time after the error is logged.
			// Polling stops at the first visible ErrorDialog or after 50 tries of 100 ms.
			for (int i = 0; i < 50 && dialog == null; i++) {
				Thread.sleep(100);
				for (Window window : Window.getWindows()) {
					if (window instanceof ErrorDialog && window.isVisible()) {
						dialog = (ErrorDialog) window;
					}
				}
			}
			assertNotNull(dialog);
			final ErrorDialog shown = dialog;
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					ClientTestSupport.button(shown.getContentPane(), "Cancel").doClick();
					return null;
				}
			});
			assertFalse(dialog.isVisible());
		} finally {
			// The appender is removed even when an assertion fails, so errors logged later do not
			// open more dialogs.
			Logger.getRootLogger().removeAppender(appender);
		}
	}

	private static JFrame mainWindow() {
		return ClientTestSupport.controllerManager().getToolbarController().getFrame();
	}

	/**
	 * Fails with the item text as the message if no button with that text exists or if it is
	 * disabled, before any click happens.
	 */
	private static void click(final JFrame frame, final String item) throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				AbstractButton button = ClientTestSupport.button(frame, item);
				assertNotNull(item, button);
				assertTrue(item, button.isEnabled());
				button.doClick();
				return null;
			}
		});
	}

	private static JMenu menu(JFrame frame, String text) {
		// Compares only top-level menus, by exact text, and returns null if none matches.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			if (text.equals(frame.getJMenuBar().getMenu(i).getText())) {
				return frame.getJMenuBar().getMenu(i);
			}
		}
		return null;
	}

	private static AbstractButton toolbarButton(String name) {
		// Toolbar property keys carry the entity_button_ prefix, so callers pass just the suffix.
		AbstractButton button = toolbarButton(mainWindow().getContentPane(), "entity_button_" + name);
		assertNotNull(name, button);
		return button;
	}

	private static AbstractButton toolbarButton(Container root, String key) {
		for (Component c : root.getComponents()) {
			// A matching ToolbarButton is a container, and its first child is the clickable button
			// returned. The search is depth-first and stops at the first match.
			if (c instanceof ToolbarButton && key.equals(((ToolbarButton) c).getPropertyKey()) && c.isShowing()) {
				return (AbstractButton) ((Container) c).getComponent(0);
			}
			if (c instanceof Container) {
				AbstractButton found = toolbarButton((Container) c, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Only descendants of root are checked, not root itself. The first JFileChooser found
	 * depth-first is returned, or null if there is none.
	 */
	private static JFileChooser chooser(Container root) {
		for (Component c : root.getComponents()) {
			if (c instanceof JFileChooser) {
				return (JFileChooser) c;
			}
			if (c instanceof Container) {
				JFileChooser found = chooser((Container) c);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
