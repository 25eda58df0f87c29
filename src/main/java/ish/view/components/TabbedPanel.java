/*
 * Shows tabs that are tied to the custom component framework by property key. addTab records each
 * tab's title, component and original index. Access rights events then remove a tab when no
 * permission is granted and reinsert it at a recomputed position when any is. Validation events
 * colour the tabs whose nested components have failures, using the map filled by
 * registerNestedCustomComponents. Clicks on tabs reach the controller as TAB_CLICKED property
 * changes, which setCustomComponentListener subscribes it to, while a click on a disabled tab
 * opens a restriction message instead.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.controller.ViewController;
import ish.util.ForkedMap;
import ish.view.StyleManager;
import ish.view.ViewUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JTabbedPane;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class TabbedPanel extends JTabbedPane implements CustomComponentInterface {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ish.view.components.TabbedPanel.class);

	public static final String TAB_CLICKED = "tab_clicked";

	private LinkedHashMap<String, CustomComponentInterface> nestedComponents = new LinkedHashMap<String, CustomComponentInterface>();
	/**
	 * visibleTabs keeps every tab added with a non-null key, together with its title, including
	 * hidden ones, so an access event for a hidden key still passes the containsKey check.
	 * hiddenTabs holds only the tabs currently removed.
	 */
	private ForkedMap<String, String, Component> visibleTabs = new ForkedMap<String, String, Component>();
	private ForkedMap<String, String, Component> hiddenTabs = new ForkedMap<String, String, Component>();
	private ForkedMap<String, PermissibleAction, Component> accessibleTabs = new ForkedMap<String, PermissibleAction, Component>();
	/**
	 * Holds each tab's index at the moment it was added, by property key. Entries are never
	 * removed, so hidden tabs keep theirs.
	 */
	private LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<String, Integer>();

	private String propertyKey;
	private CustomComponentListener controller;

	public TabbedPanel() {
		this.setFont(StyleManager.TabPanelFont);
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// indexAtLocation gives -1 for a click off every tab, and isEnabledAt then throws
				// IndexOutOfBoundsException, which is caught so the click does nothing.
				int index = indexAtLocation(e.getX(), e.getY());
				try {
					if (!isEnabledAt(index)) {
						//show message
						((ViewController)controller).getFrame().createModalDialog("Access to this feature is restricted for your account.");
					} else {
						// The controller receives this through the TAB_CLICKED listener added in
						// setCustomComponentListener, with the clicked title as the new value.
						firePropertyChange(TAB_CLICKED, "General", getTitleAt(index));
					}
				} catch (IndexOutOfBoundsException e1) {
				}
			}
		});

	}

	@Override
	public void setLayout(LayoutManager mgr) {
		// A null layout is ignored, leaving the current one in place.
		if (mgr == null) {
			return;
		}
		super.setLayout(mgr);
	}

	public void addTab(String title, Component component, PermissibleAction action) {
		// Components outside the framework are filed under the empty key, so several of them share
		// one indexMap entry and the last one added wins.
		String propertyKey = "";
		if (component instanceof CustomComponentInterface) {
			propertyKey = ((CustomComponentInterface) component).getPropertyKey();
			logger.debug("putting " + title + " ; " + propertyKey);
		}

		// The tab is appended, and indexMap keeps its index as of this moment. A hidden tab comes
		// back at that index, less the tabs before it that are still hidden.
		final int tabsCount = getTabCount();
		super.insertTab(title, null, component, null, tabsCount);
		indexMap.put(propertyKey, tabsCount);
		if (propertyKey != null) {
			visibleTabs.put(propertyKey, title, component);
		}
		// The action is recorded, and the tab enabled or disabled by it, only when the insert
		// really added a tab.
		if ((action != null) && (tabsCount < getTabCount())) {
			accessibleTabs.put(propertyKey, action, component);
			setEnabledAt(tabsCount, action.isEnabled());
		}
	}

	@Override
	public void addTab(String title, Component component) {
		addTab(title, component, null);
	}

	public void dispatchEvent(AccessRightsChangeEvent event) {
		if (visibleTabs.containsKey(event.getPropertyKey())) {
			if (logger.isDebugEnabled()) {
				logger.debug("event: setting property: key: " + event.getPropertyKey() + ", mask: " + event.maskValue());
			}

			// The tab is hidden only when all four permissions are denied, and any single one
			// granted takes the reinsert path.
			if (!event.allowView() && !event.allowEdit() && !event.allowNew() && !event.allowRemove()) {
				CustomComponent tab = (CustomComponent) visibleTabs.getB(event.getPropertyKey());
				hiddenTabs.put(tab.getPropertyKey(), visibleTabs.getA(event.getPropertyKey()), tab);

				remove(tab);
			} else {
				CustomComponent tab = (CustomComponent) hiddenTabs.getB(event.getPropertyKey());
				if (tab != null) {
					// Each tab still hidden that was added before this one takes one off its index.
					int index = indexMap.get(event.getPropertyKey());
					// For example, take tabs A, B and C added at 0, 1 and 2, with both A and C
					// hidden. Showing C again counts only A, whose index 0 is below 2, so C
					// returns at index 1, after B.
					for (String key : indexMap.keySet()) {
						if (hiddenTabs.containsKey(key) && indexMap.get(key) < indexMap.get(event.getPropertyKey())) {
							index--;
						}
					}
					super.insertTab(hiddenTabs.getA(event.getPropertyKey()), null, tab, null, index);
					hiddenTabs.remove(event.getPropertyKey());
				}
			}
		}
	}

	public void setEditable(boolean editable) {
	}

	public void dispatchEvent(CustomValueChangeEvent event) {
	}

	public void dispatchEvent(ValidationChangeEvent event) {
		if ((event.getValue() != null) && (event.getValue() instanceof ValidationResult)) {
			ValidationResult vr = (ValidationResult) event.getValue();

			Vector<Integer> tabsWithFailures = new Vector<Integer>();

			for (Object object : vr.getFailures()) {
				if (object instanceof ish.validation.ValidationFailure) {
					ish.validation.ValidationFailure failure = (ish.validation.ValidationFailure) object;
					// A property with no registered component gives null here, which matches no
					// child, so the result is -1 and no tab is marked.
					int invalidTab = getTabNumberForComponent((Component) nestedComponents.get(failure.getProperty()));
					if (invalidTab >= 0) {
						tabsWithFailures.add(new Integer(invalidTab));
					}
				}
			}

			// reset tooltips and foregrounds
			for (int i = 0; i < getTabCount(); i++) {
				// Clearing every tab first means a tab whose failures were fixed goes back to
				// black.
				setToolTipTextAt(i, null);
				setForegroundAt(i, Color.BLACK);
			}
			// set only those widgets that presently have failures
			for (int i = 0; i < tabsWithFailures.size(); i++) {
				int rank = tabsWithFailures.get(i);
				if (rank >= 0) {
					setForegroundAt(rank, Color.RED.darker());
					setToolTipTextAt(rank, "Validation problems found");
				}
			}
		}
	}

	public void dispatchEvent(CustomPropertyChangeEvent event) {
		if (event.getPropertyKey().equals(TAB_CLICKED)) {
			// The event value is the tab's title, and the tab with the first matching title is
			// selected.
			setSelectedIndex(indexOfTab((String) event.getValue()));
			logger.warn("selected tab " + indexOfTab((String) event.getValue()));
		}
	}

	public void registerNestedCustomComponents(Collection<CustomComponentInterface> contained) {
		for (CustomComponentInterface cci : contained) {
			nestedComponents.put(cci.getPropertyKey(), cci);
		}
	}

	// mark so that we know it can possibly be containing custom components
	public boolean isIsContainer() {
		return true;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public void setCustomComponentListener(CustomComponentListener controller) {
		this.controller = controller;
		this.addPropertyChangeListener(TAB_CLICKED, controller);
		registerNestedCustomComponents(ViewUtils.getCustomComponentsInContainer(this));

	}

	// this returns the number of the first tab that contains the argument
	// component. returns -1 if not present
	private int getTabNumberForComponent(Component component) {

		// Only descendants of a tab's component are matched, not the tab's component itself, and
		// the lowest matching tab index wins.
		for (int i = 0; i < getTabCount(); i++) {
			Component a = getComponentAt(i);

			if (a instanceof Container && containsComponent((Container) a, component)) {
				return i;
			}
		}
		return -1;
	}

	// DFS implementation for finding a component within container hierarchy
	private boolean containsComponent(Container c, Component a) {
		// Searches depth first, going into each child container before moving to the next sibling,
		// and compares components by identity.
		for (int i = 0; i < c.getComponents().length; i++) {
			if (a == c.getComponents()[i]) {
				return true;
			} else if (c.getComponents()[i] instanceof Container) {
				if (containsComponent((Container) c.getComponents()[i], a)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isRegistered() {
		return controller != null;
	}
}
