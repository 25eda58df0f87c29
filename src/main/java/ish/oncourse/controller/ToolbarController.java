/*
 * Builds the main onCourse window around a ToolbarView and keeps a status message that follows the
 * mouse over the toolbar buttons. init creates the view, puts it in a non-resizable CommonFrame,
 * then walks the view's component tree so every ToolbarButton reports MOUSE_ENTERED and
 * MOUSE_EXITED to this controller. propertyChange turns those reports into setMessage calls, which
 * fire a TOOLBAR_MESSAGE change so the view reads the text back through getValueForKey. The
 * ADMIN_CENTRE action pops up the administration-centre sites, and choosing one commits it as the
 * current user's default and fires ADMIN_CENTRE so the label is read again.
 */
package ish.oncourse.controller;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.view.frame.CommonFrame;
import ish.oncourse.view.frame.ToolbarButton;
import ish.oncourse.view.frame.ToolbarView;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * The main window: the dashboard toolbar with its tabs and the full menu bar. Hovering a button
 * shows its description; the administration centre label lets the user change theirs.
 */
public class ToolbarController extends ViewController {
	private static final Logger logger = Logger.getLogger(ToolbarController.class);

	public static final String TOOLBAR_MESSAGE = "toolbar_message";
	public static final String ADMIN_CENTRE = "admin_centre";

	private ToolbarView toolbarView;
	private String message;

	public ToolbarController() {
		// init runs from the constructor, so the frame and view exist as soon as the controller is
		// built.
		init();
	}

	@Override
	public void init() {
		toolbarView = new ToolbarView(this);
		setViewPanel(toolbarView);

		// The rectangle comes from getPreferredFrameRectangle, and the frame is then fixed in size
		// by setResizable(false).
		CommonFrame frame = new CommonFrame(true, getPreferredFrameRectangle(), "onCourse");
		frame.initiateForToolbar();
		setFrame(frame);
		frame.add(getBasePanel(), "bottom");
		frame.setResizable(false);

		// Buttons are wired only after the view exists, because listenToButtons walks the view's
		// component tree. super.init runs last.
		listenToButtons(toolbarView);
		super.init();
	}

	/**
	 * The buttons tell of the mouse entering and leaving them as property changes.
	 */
	private void listenToButtons(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof ToolbarButton) {
				// Removing before adding leaves one registration per button if this walk runs
				// again over the same tree, so each hover produces one message, not several.
				component.removePropertyChangeListener(ToolbarButton.MOUSE_ENTERED, this);
				component.removePropertyChangeListener(ToolbarButton.MOUSE_EXITED, this);
				component.addPropertyChangeListener(ToolbarButton.MOUSE_ENTERED, this);
				component.addPropertyChangeListener(ToolbarButton.MOUSE_EXITED, this);
			}
			// Recursion reaches buttons nested inside panels at any depth. A ToolbarButton is
			// itself a Container, so its children are searched too.
			if (component instanceof Container) {
				listenToButtons((Container) component);
			}
		}
	}

	/**
	 * Shows the buttons of a tab: "courses", "customer", "account" or "marketing".
	 */
	public void selectTab(String tabName) {
		toolbarView.selectView(tabName);
		// Switching tabs also raises the main window above other frames.
		getFrame().toFront();
	}

	@Override
	public Object getValueForKey(String key) {
		if (TOOLBAR_MESSAGE.equals(key)) {
			return message;
		} else if (ADMIN_CENTRE.equals(key)) {
			SystemUser user = LoginController.getCurrentUser();
			// This text covers both a missing logged-in user and a user with no default centre.
			if (user == null || user.getDefaultAdministrationCentre() == null) {
				return "No administration centre";
			}
			return "Administration centre: " + user.getDefaultAdministrationCentre().getName();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// An entered event whose new value is not a ToolbarButton is not shown here. It is passed
		// on to super.
		if (ToolbarButton.MOUSE_ENTERED.equals(event.getPropertyName()) && event.getNewValue() instanceof ToolbarButton) {
			setMessage(((ToolbarButton) event.getNewValue()).getDescription());
		} else if (ToolbarButton.MOUSE_EXITED.equals(event.getPropertyName())) {
			// Leaving any button clears the message, so no stale description stays on screen.
			setMessage(null);
		} else {
			super.propertyChange(event);
		}
	}

	private void setMessage(String text) {
		message = text;
		// The event carries only the key. Listeners read the new text back through
		// getValueForKey(TOOLBAR_MESSAGE).
		fireEvent(new CustomValueChangeEvent(this, TOOLBAR_MESSAGE));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The source must be a Component, because the popup is anchored on it.
		if (ADMIN_CENTRE.equals(event.getActionCommand()) && event.getSource() instanceof Component) {
			chooseAdministrationCentre((Component) event.getSource());
		} else {
			super.actionPerformed(event);
		}
	}

	/**
	 * Offers the administration centres and makes the chosen one the user's default.
	 */
	private void chooseAdministrationCentre(Component source) {
		final SystemUser user = LoginController.getCurrentUser();
		// Without a logged-in user no popup is shown.
		if (user == null) {
			return;
		}
		// The sites are fetched into the user's own context, so the chosen Site and the user live
		// in the same Cayenne context when they are related and committed.
		final CayenneContext context = (CayenneContext) user.getObjectContext();
		// Only sites whose isAdministrationCentre attribute is TRUE are offered.
		List<?> sites = context.performQuery(new SelectQuery(Site.class, ExpressionFactory.matchExp("isAdministrationCentre", Boolean.TRUE)));
		JPopupMenu popup = new JPopupMenu();
		for (Object o : sites) {
			final Site site = (Site) o;
			JMenuItem item = new JMenuItem(site.getName());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						user.setDefaultAdministrationCentre(site);
						context.commitChanges();
					} catch (Exception ex) {
						logger.warn("The administration centre could not be changed", ex);
						// rollbackChanges reverts every uncommitted change in the user's context,
						// including the failed default, so the user object goes back to its stored
						// centre.
						context.rollbackChanges();
						getFrame().createModalDialog("The administration centre could not be changed.");
					}
					// This fires after success and after failure alike, so the label always shows
					// the centre the user holds now.
					fireEvent(new CustomValueChangeEvent(ToolbarController.this, ADMIN_CENTRE));
				}
			});
			popup.add(item);
		}
		// An empty query result gets one disabled item, so the user still sees a popup that
		// explains why there is no choice.
		if (sites.isEmpty()) {
			JMenuItem none = new JMenuItem("No site is an administration centre");
			none.setEnabled(false);
			popup.add(none);
		}
		// x 0 and y equal to the source's height place the popup directly below the clicked label.
		popup.show(source, 0, source.getHeight());
	}

	/**
	 * Closing the main window quits.
	 */
	@Override
	public void windowClosing(WindowEvent event) {
		// Quitting goes through the application's quit handling instead of only disposing this
		// frame.
		application().handleQuit();
	}

	/**
	 * Escape does not close the main window.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		// The title stays fixed whatever controller is passed in.
		getFrame().setTitle("onCourse");
	}

	@Override
	public String getPreferenceIdentifier() {
		// This key stores the window's preferences, such as its frame rectangle.
		return "toolbar";
	}
}
