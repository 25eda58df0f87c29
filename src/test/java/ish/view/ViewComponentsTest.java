/*
 * Drives real Swing windows through ClientTestSupport, running every body that touches components
 * on the event thread through onEdt. Tests that open an edit window call start() first so the
 * shared admin is logged in; the login test needs no server. Each edit window is opened as a
 * list's New opens it and cancelled in a finally block, so no open controller is left behind for
 * later tests even when an assertion fails. Fields are found by a depth-first search on their
 * property key, and typing goes one character at a time through the entry field rather than
 * through a single setText.
 */
package ish.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.view.components.TabbedPanel;
import ish.view.components.TextFieldWithLabel;
import ish.view.frame.Login;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The windows built from the view components: the login window and an edit window bind their
 * entry fields to their controllers, so what is typed is read back through the property key; a
 * field's hint comes back when its error clears; a click beside an edit window's tabs does
 * nothing. Needs a display (run under xvfb-run).
 */
public class ViewComponentsTest {

	@Test
	public void loginWindowReadsTypedLogin() throws Exception {
		// Fetched off the event thread; only the work on the window itself has to run inside
		// onEdt.
		final LoginController controller = ClientTestSupport.controllerManager().getLoginController();
		Object typed = ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Shows the login window; the finally below hides it again even if an assertion
				// fails, so it is not left open for the tests that follow.
				ClientTestSupport.controllerManager().viewLogin();
				Login frame = controller.getLoginFrame();
				try {
					assertTrue(frame.isVisible());
					TextFieldWithLabel login = field(frame, "user");
					assertNotNull(login);
					type(login, "someone");
					// The field is found by the key "user" but read back through the controller,
					// so this proves that the field is bound to the controller's USER value.
					return controller.getValueForKey(LoginController.USER);
				} finally {
					frame.setVisible(false);
				}
			}
		});
		assertEquals("someone", typed);
	}

	@Test
	public void editWindowSavesTypedNameAndClearsIt() throws Exception {
		ClientTestSupport.start();
		// A one-element array lets the Callable hand the controller out, so the finally block can
		// cancel it even when an assertion fails after it was made.
		final EditController<?>[] opened = new EditController<?>[1];
		try {
			Object[] values = ClientTestSupport.onEdt(new Callable<Object[]>() {
				public Object[] call() {
					// opened as the list's New does: the flag is "modal", and a modal window needs an owner
					EditController<?> controller = ControllerFactory.createEditController(Site.class, null, false);
					opened[0] = controller;
					ClientTestSupport.controllerManager().addController(controller);
					TextFieldWithLabel name = field(controller.getEditView(), "name");
					assertNotNull(name);
					type(name, "Main campus");
					// Read before the field is emptied, so the test can compare both states from
					// one trip to the event thread.
					Object typedName = controller.getValueForKey("name");
					// an emptied field stands for no value
					name.getEntryTextField().setText("");
					return new Object[] { typedName, controller.getValueForKey("name") };
				}
			});
			assertEquals("Main campus", values[0]);
			assertNull(values[1]);
		} finally {
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					// The controller is still null if creating it threw, and then there is nothing
					// to cancel.
					if (opened[0] != null) {
						opened[0].cancelEditRecord(false);
					}
					return null;
				}
			});
		}
	}

	@Test
	public void clickBesideTheTabsOfACourseWindowDoesNothing() throws Exception {
		ClientTestSupport.start();
		final EditController<?> controller = openEditor(Course.class);
		try {
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					TabbedPanel tabs = tabs(controller.getEditView());
					// The point lies 20 pixels to the right of the last tab, halfway down it: for
					// a last tab at x 200, width 80, y 0 and height 24, the point is (300, 12).
					Rectangle last = tabs.getBoundsAt(tabs.getTabCount() - 1);
					int x = last.x + last.width + 20;
					int y = last.y + last.height / 2;
					// Makes sure the point really misses every tab; without this check the click
					// could land on a tab and the test would prove nothing.
					assertEquals("beside the tabs", -1, tabs.indexAtLocation(x, y));
					int selected = tabs.getSelectedIndex();
					// A single plain click with no modifiers that is not a popup trigger, sent
					// straight to the panel.
					tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, x, y, 1, false));
					assertEquals(selected, tabs.getSelectedIndex());
					return null;
				}
			});
		} finally {
			cancel(controller);
		}
	}

	@Test
	public void aFieldsHintComesBackWhenItsErrorClears() throws Exception {
		ClientTestSupport.start();
		final EditController<?> controller = openEditor(Site.class);
		try {
			String[] tips = ClientTestSupport.onEdt(new Callable<String[]>() {
				public String[] call() {
					TextFieldWithLabel name = field(controller.getEditView(), "name");
					// The hint is set on the labelled wrapper but read from its entry field, so
					// the test also needs the wrapper to pass the hint down.
					name.setToolTipText("The site's name");
					// The name is still empty here, so validation flags the field; its tooltip
					// must then show the error while still keeping the hint.
					controller.processValidation();
					String failing = name.getEntryTextField().getToolTipText();
					type(name, "Main campus");
					controller.processValidation();
					// After the name is typed, validation passes and the tooltip must be exactly
					// the hint again.
					return new String[] { failing, name.getEntryTextField().getToolTipText() };
				}
			});
			assertTrue(tips[0], tips[0].contains("The site's name"));
			assertEquals("The site's name", tips[1]);
		} finally {
			cancel(controller);
		}
	}

	/**
	 * Opens a new record's edit window for the entity, as its list's New does.
	 */
	private static EditController<?> openEditor(final Class<? extends PersistentObjectI> entity) throws Exception {
		return ClientTestSupport.onEdt(new Callable<EditController<?>>() {
			public EditController<?> call() {
				EditController<?> opened = ControllerFactory.createEditController(entity, null, false);
				// Registering it with the controller manager puts it among the open controllers;
				// the caller has to cancel it when done.
				ClientTestSupport.controllerManager().addController(opened);
				return opened;
			}
		});
	}

	private static void cancel(final EditController<?> controller) throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				// Runs on the event thread like every other window change; the tests call it from
				// their finally blocks.
				controller.cancelEditRecord(false);
				return null;
			}
		});
	}

	/**
	 * Types as the keyboard does: each key replaces the selection.
	 */
	private static void type(TextFieldWithLabel field, String text) {
		// Selecting all first makes the first character replace any text already there; each later
		// character replaces the empty selection at the caret and so is appended. For "ab" over
		// "xyz": "a" gives "a", then "b" gives "ab".
		field.getEntryTextField().selectAll();
		for (char c : text.toCharArray()) {
			field.getEntryTextField().replaceSelection(String.valueOf(c));
		}
	}

	private static TextFieldWithLabel field(Container root, String key) {
		for (Component c : root.getComponents()) {
			// A match is returned without searching inside it; otherwise the search goes
			// depth-first in component order and yields null when nothing matches.
			if (c instanceof TextFieldWithLabel && key.equals(((TextFieldWithLabel) c).getPropertyKey())) {
				return (TextFieldWithLabel) c;
			}
			if (c instanceof Container) {
				TextFieldWithLabel found = field((Container) c, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static TabbedPanel tabs(Container root) {
		for (Component c : root.getComponents()) {
			// The first TabbedPanel found depth-first is returned as it is, without searching
			// inside it.
			TabbedPanel found = c instanceof TabbedPanel ? (TabbedPanel) c : c instanceof Container ? tabs((Container) c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
