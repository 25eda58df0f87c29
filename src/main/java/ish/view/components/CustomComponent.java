package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.event.ValidationChangeEvent;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.CustomComponentLoadingType;
import ish.view.StyleManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Custom swing component which can be bound to a model through a
 * {@link CustomComponentListener}.
 */
public class CustomComponent extends JPanel implements CustomComponentInterface, FocusListener, KeyListener {
	
	private static final long serialVersionUID = 1L;
	
	private static Logger logger = Logger.getLogger(CustomComponent.class);
	
	/**
	 * A null controller means unregistered: the component then reports itself not editable, not
	 * enabled and not focusable, and it drops key events and saves.
	 */
	private CustomComponentListener parentController;
	private boolean editable;
	private String propertyKey;
	private Object currentValue;
	
	// Identify on which events to load the component data:
	private CustomComponentLoadingType loadEventType = CustomComponentLoadingType.ALWAYS; 
	
	/**
	 * If the component is a container of other custom components
	 */
	private boolean isContainer = false;

	private boolean dataLoaded = false;

	/**
	 * flag set while the data is being loaded
	 */
	protected volatile boolean isLoadingData;

	/**
	 * Constructor
	 */
	public CustomComponent() {
		super();
		
		parentController = null;
		editable = true;
		propertyKey = null;
		currentValue = null;
		isLoadingData = false;

		// The MigLayout is set during construction, so a subclass that calls setLayout after
		// super() replaces it.
		initComponents();
	}

	// **********************************************
	/**
	 * If component could save its data - check by flag isLoadingData
	 * 
	 * @return true if the component could save data, otherwise - false
	 */
	protected boolean canSaveData() {
		// Saves are refused while a reload is in progress, so widget updates made during loadData
		// are not sent back to the listener as new values.
		return !isLoadingData();
	}

	/**
	 * fire custom event thru the listener
	 * 
	 * @param event value changed event
	 */

	protected void fireEvent(CustomValueChangeEvent event) {
		// Only the event's value is forwarded. Without a registered listener this does nothing.
		if (this.getCustomComponentListener() != null)
			this.getCustomComponentListener().valueChanged(this, event.getValue());
	}

	// **********************************************

	/**
	 * logs where the focus came from
	 * 
	 * @param event focus gained event
	 */
	public void focusGained(FocusEvent event) {
		if (logger.isDebugEnabled()) {
			if (event.getOppositeComponent() == null) {
				logger.debug("Component " + getPropertyKey() + " gained focus !, the focus was in nimbo");
			} else if (event.getOppositeComponent() instanceof CustomComponent) {
				logger.debug("Component " + getPropertyKey() + " gained focus !, the focus was in "
						+ ((CustomComponent) (event.getOppositeComponent())).getPropertyKey());
			} else if (event.getOppositeComponent().getParent() instanceof CustomComponent) {
				logger.debug("Component " + getPropertyKey() + " gained focus !, the focus was in "
						+ ((CustomComponent) event.getOppositeComponent().getParent()).getPropertyKey());
			} else {
				logger.debug("Component " + getPropertyKey() + " gained focus !, the focus was in "
						+ (event.getOppositeComponent()));
			}
		}
	}

	public void focusLost(FocusEvent event) {
		if (logger.isDebugEnabled()) {
			if (event.getOppositeComponent() == null) {
				logger.debug("Component " + getPropertyKey() + " lost focus !, the focus is now in nimbo");
			} else if (event.getOppositeComponent() instanceof CustomComponent) {
				logger.debug("Component " + getPropertyKey() + " lost focus !, the focus was in "
						+ ((CustomComponent) (event.getOppositeComponent())).getPropertyKey());
			} else if (event.getOppositeComponent().getParent() instanceof CustomComponent) {
				logger.debug("Component " + getPropertyKey() + " lost focus !, the focus is now in "
						+ ((CustomComponent) event.getOppositeComponent().getParent()).getPropertyKey());
			} else {
				logger.debug("Component " + getPropertyKey() + " lost focus !, the focus is now in "
						+ (event.getOppositeComponent()));
			}
			// Only with debug logging on, this clears a LineBorder from this panel and draws a
			// 2-pixel pink border on the JPanel receiving focus.
			if (this.getBorder() instanceof LineBorder) {
				setBorder(null);
			}
			if (event.getOppositeComponent() instanceof JPanel) {
				((JPanel) event.getOppositeComponent()).setBorder(new LineBorder(Color.PINK, 2));
			}
		}
	}

	/**
	 * calls the local function "loadData" to load data from the listener,
	 * with the isLoadingData flag set
	 */
	public void forceLoadData() {
		// The flag is raised before loading so that canSaveData returns false for the whole of
		// loadData.
		this.isLoadingData = true;

		this.loadData();
		this.isLoadingData = false;
	}

	/**
	 * gets current component object
	 * 
	 * @return current value
	 */
	public Object getCurrentValue() {
		return this.currentValue;
	}

	/**
	 * gets the listener (parentController) harnessed to this
	 * customComponent
	 * 
	 * @return parent controller value
	 */
	public synchronized CustomComponentListener getCustomComponentListener() {
		return parentController;
	}

	/**
	 * tells if this CustomComponent is editable, registered and allowed to
	 * edit by its listener
	 * 
	 * @return return value
	 */
	public boolean getEditable() {
		// All three must hold. The registration check comes first, so can() is never reached with
		// a null listener.
		return (editable && this.getIsRegistered() && this.getCustomComponentListener().can(6));
	}

	/**
	 * Swing enablement follows getEditable, so an unregistered component always reports itself
	 * disabled.
	 */
	@Override
	public boolean isEnabled() {
		return getEditable();
	}

	/**
	 * Find if the Component has been registered (ie. if there
	 * is a listener)
	 * 
	 * @return true is the custom component is registered
	 */
	public boolean getIsRegistered() {
		return (this.getCustomComponentListener() != null);
	}

	/**
	 * get instance to current component
	 * 
	 * @return this
	 */
	public final CustomComponent thisComponent() {
		return this;
	}

	/**
	 * fetch the property key associated to this customComponent
	 * 
	 * @return property key value
	 */
	public String getPropertyKey() {
		return this.propertyKey;
	}

	@Override
	public boolean hasFocus() {
		boolean found = false;
		// Only direct children are checked, and the panel's own focus is ignored. A panel with no
		// children returns false.
		for (int i = 0; i < getComponents().length; i++) {
			if (getComponents()[i].hasFocus()) {
				return true;
			}
		}
		return found;
	}

	/**
	 * is loading data - return flag isLoadingData
	 * 
	 * @return true, if the component is loading data, false - otherwise
	 */
	protected boolean isLoadingData() {
		return isLoadingData;
	}

	/**
	 * gets data from the listener in the standard way... should be
	 * overrided;
	 * 
	 * @return true if the value has changed
	 */
	protected boolean loadData() {
		CustomComponentListener customComponentListener = this.getCustomComponentListener();
		// With no listener or no property key, currentValue is left as it was and no change is
		// reported.
		if (customComponentListener != null && this.getPropertyKey() != null) {
			Object oldValue = this.getCurrentValue();
			this.currentValue = customComponentListener.getValueForKey(this.getPropertyKey());

			/* Make sure deleted objects are not visible in gui components: */
			if (currentValue instanceof List && ((List<Object>) currentValue).size() > 0) {
				// The list is copied first so that removing nulls and filtering never alter the
				// list returned by the listener.
				currentValue = new ArrayList<Object>((List<Object>) currentValue);
				// Filter out null values
				((List<Object>) currentValue).removeAll(Collections.singleton(null));

				// The first remaining element alone decides whether deleted objects are filtered,
				// so the list is assumed to hold one type. A list of only nulls ends up empty and
				// is not filtered.
				if (((List<Object>) currentValue).size() > 0
						&& ((List<Object>) currentValue).get(0) instanceof PersistentObject
						&& PersistentObject.isPropertyKeyValid(((PersistentObject) ((List<Object>) currentValue).get(0))
								.getClass(), "isDeleted")) {
					currentValue = PersistentObject.NOT_DELETED_OBJECTS_EXPRESSION
							.filterObjects((List<Object>) currentValue);
				}
			}

			if (!dataLoaded) {
				dataLoaded = true;
			}

			// This reports a change by value equality, checked from both sides. Null to "a" is a
			// change, "a" to "a" is not, and null to null is not.
			return ((currentValue != null && oldValue == null) || (oldValue != null && currentValue == null)
					|| (currentValue != null && !currentValue.equals(oldValue)) || (oldValue != null && !oldValue
					.equals(currentValue)));
		}
		return false;
	}

	/**
	 * dispatch Event action
	 * 
	 * @param event
	 *            access rights changed event
	 */
	public void dispatchEvent(AccessRightsChangeEvent event) {
		if (event != null) {
			if (event.getPropertyKey() != null && event.getPropertyKey().equals(this.getPropertyKey())) {
				if (logger.isDebugEnabled()) {
					logger.debug("event: setting property: key: " + event.getPropertyKey() + ", mask: "
							+ event.maskValue());
				}

				this.setEditable(event.allowEdit());
				// The component is hidden only when view, edit, new and remove are all denied.
				// Editability follows the edit right alone.
				this.setVisible(event.allowView() || event.allowEdit() || event.allowNew() || event.allowRemove());
			}
		}
	}

	/**
	 * dispatch Event action
	 * 
	 * @param event
	 *            custom property changed event
	 */
	public void dispatchEvent(CustomPropertyChangeEvent event) {
		// Label changes go through setLabelText, which does nothing unless a subclass overrides
		// it.
		if (event.getPropertyKey().equals(this.getPropertyKey())) {
			if (event.getId().equals(LABEL_CHANGED)) { // labelChanged Event

				this.setLabelText((String) event.getValue());
			} else if (TOOLTIP_CHANGED.equals(event.getId())) { // tooltipChanged
																// event
				this.setToolTipText((String) event.getValue());
			}
		}
	}

	@Override
	protected boolean requestFocusInWindow(boolean temporary) {
		if (logger.isDebugEnabled()) {
			logger.debug("(" + this.getPropertyKey() + ") requestFocusInWindow");
		}
		return super.requestFocusInWindow(temporary);
	}

	/**
	 * sets the label of this customComponent. Does nothing by default, to be
	 * overriden in the widgets;
	 * 
	 * @param label
	 *            text
	 */
	public void setLabelText(String label) {
	}

	/**
	 * sets the tooltip of the wrapped component, if any
	 * 
	 * @param toolTip
	 *            text
	 */
	@Override
	public void setToolTipText(String toolTip) {
		// The panel keeps the tooltip, so a validation failure can be shown above it and cleared
		// back to it. It also goes to the wrapped component, if one has been set.
		super.setToolTipText(toolTip);
		if (component != null) {
			component.setToolTipText(toolTip);
		}
	}

	private JComponent component;

	public void setComponent(JComponent c) {
		component = c;
	}

	private Label label;

	public void setLabel(Label label) {
		this.label = label;
	}

	/**
	 * refresh this customComponent -- should be overrided in the
	 * widgets
	 */
	public void refreshComponent() {

	}

	//
	// SOME CONSTANTS FOR COMMON EVENTS
	//
	/**
	 * button clicked value key
	 */
	public static final String CLICKED_VALUE = "newValue";

	/**
	 * the click event fro the second button of mouse.
	 */
	public static final String RIGHT_CLICKED_VALUE = CLICKED_VALUE + "-rightclick";

	/**
	 * on rename event lable changed
	 */
	public static final String LABEL_CHANGED = "label_changed";

	/**
	 * on rename event tooltip changed
	 */
	public static final String TOOLTIP_CHANGED = "tooltip_changed";

	/**
	 * saves data action
	 */
	protected void saveData() {
		saveData(this.getCurrentValue());
	}

	/**
	 * save data
	 * 
	 * @param selectedItem
	 *            sets selected item
	 */
	protected void saveData(Object selectedItem) {
		logger.debug("(" + this.getPropertyKey() + ") savingData, selected item = " + selectedItem);
		// Saves are skipped while loading, and also when no listener is registered.
		if (this.canSaveData()) {
			logger.debug("(" + this.getPropertyKey() + ") savingData, selected item = " + selectedItem);
			if (this.getCustomComponentListener() != null) {
				this.getCustomComponentListener().valueChanged(this, selectedItem);
			}
		}
	}

	protected void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * register the component to the listener that will deal with its value in
	 * getter and setter
	 * 
	 * @param controller
	 *            the listener to register to
	 */
	public synchronized void setCustomComponentListener(CustomComponentListener controller) {
		// Registration also makes this component its own focus listener and lets the controller
		// receive every bound property change of this panel.
		this.parentController = controller;
		this.addFocusListener(this);
		this.addPropertyChangeListener(controller);
	}

	/**
	 * enable/disable the customComponent
	 * 
	 * @param editable
	 *            the changestate
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * set the PropertyKey
	 * 
	 * @param propertyKey
	 *            the propertyKey
	 */
	public void setPropertyKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public void dispatchEvent(ValidationChangeEvent event) {
		if (event != null) {
			if (event.getSource() != null && event.getValue() != null) {
				ValidationResult result = (ValidationResult) event.getValue();
				ValidationFailure f = result.getIshFailureForKey(this.getPropertyKey());

				setValidation(f);
			}
		}
	}

	public void setValidation(ValidationFailure f) {
		// No error is shown when f is null or its description is null or blank.
		boolean noError = (f == null || f.getDescription() == null || (f.getDescription().trim().equals(""))) ? true
				: false;

		if (label != null) {
			label.setValidation(f);
		}
		if (component != null) {
			// On a component that is not enabled, a warning is shown like no error at all. Only
			// real errors are highlighted there.
			if (noError || (!this.isEnabled() && (f instanceof ValidationWarning))) {
				component.setBackground(Color.WHITE);
				component.setToolTipText(getToolTipText());
			} else {
				// When a tooltip exists, the failure text is put above it as HTML, so the original
				// hint stays visible.
				if ((this.getToolTipText() != null) && (this.getToolTipText().length() > 0)) {
					component.setToolTipText("<HTML>" + f.getDescription().trim() + "<BR>"
							+ this.getToolTipText() + "</HTML>");
				} else {
					component.setToolTipText(f.getDescription().trim());
				}

				component
						.setBackground((f instanceof ValidationWarning) ? StyleManager.VALIDATION_WARNING_COLOR
								: StyleManager.VALIDATION_ERROR_COLOR);
			}

			refreshComponent();
		}
	}

	/**
	 * reaction on an event on an ValueChangeEvent
	 * 
	 * @param event
	 *            dispathed event
	 */
	public void dispatchEvent(CustomValueChangeEvent event) {

		// Events fired by this component itself are skipped so that its own save does not trigger
		// a reload. A reload happens only when the load type is ALWAYS or the event forces it.
		if (event != null && event.getPropertyKey() != null && event.getSource() != null) {
			// ignore events thrown by this component itself
			if (event.getSource() != this) {
				if (event.getPropertyKey().equals(this.getPropertyKey())) {
					if (CustomComponentLoadingType.ALWAYS.equals(getLoadEventType())
							|| event.isForceLoadEvent()) {
						this.forceLoadData();
					}
				}
			}
		}
	}

	/**
	 * Standard swing components init
	 */
	private void initComponents() {
		this.setOpaque(false);
		this.setLayout(new MigLayout());
	}

	@Override
	public String toString() {
		String out = "";

		out += this.getClass() + ":" + this.hashCode() + " [";
		out += "property key: " + this.getPropertyKey() + ",";
		out += "editable: " + this.getEditable() + ",";
		out += "registered: " + this.getIsRegistered() + "]";

		return out;
	}

	public boolean isIsContainer() {
		return isContainer;
	}

	/**
	 * Set if the component is a Container. Use this if you want to register
	 * child components as property change listeners. In this case you have to
	 * override {@link #registerNestedCustomComponents(Collection)}.
	 * 
	 * @param isContainer
	 *            whether the component is a container
	 */
	public void setIsContainer(boolean isContainer) {
		this.isContainer = isContainer;
	}

	/**
	 * This has no default implementation. Use this if you registered nested
	 * {@link CustomComponent}s as property change listeners. In this case you
	 * should override this method and add all the nested {@link CustomComponent}
	 * s into the passed {@link Collection}.
	 * 
	 * @param components
	 *            a {@link Collection} into that all nested
	 *            {@link CustomComponent} objects should be added
	 */
	public void registerNestedCustomComponents(Collection<CustomComponentInterface> components) {

	}

	/**
	 * Returns the first JFrame in the ancestors or null if none
	 */
	public static JFrame getFrame(Component c) {
		Component parent = c;

		// This returns null when c is null or when no ancestor is a JFrame.
		while (parent != null && !(parent instanceof JFrame)) {
			parent = parent.getParent();
		}

		return (JFrame) parent;
	}

	public void keyTyped(KeyEvent e) {
		// Key events are forwarded only when a listener is registered.
		if (isRegistered()) {
			getCustomComponentListener().keyTyped(e);
		}
	}

	public void keyPressed(KeyEvent e) {
		if (isRegistered()) {
			getCustomComponentListener().keyPressed(e);
		}
	}

	public void keyReleased(KeyEvent e) {
		if (isRegistered()) {
			getCustomComponentListener().keyReleased(e);
		}
	}

	/**
	 * Whether there is a {@link CustomComponentListener} registered.
	 */
	public boolean isRegistered() {
		return getCustomComponentListener() != null;
	}

	@Override
	public boolean isFocusable() {
		// Unregistered components cannot take focus, whatever Swing would otherwise allow.
		return getCustomComponentListener() != null && super.isFocusable();
	}

	/**
	 * Whether the data for this component should be reloaded on certain event.
	 * 
	 * By Default the value is {@link CustomComponentLoadingType#ALWAYS}
	 */
	public void setLoadEventType(CustomComponentLoadingType loadEventType) {
		this.loadEventType = loadEventType;
	}

	/**
	 * Whether the data for this component should be reloaded on certain event.
	 */
	public CustomComponentLoadingType getLoadEventType() {
		return loadEventType;
	}
}
