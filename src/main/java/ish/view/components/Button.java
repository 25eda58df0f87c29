/*
 * Wraps a Swing JButton in a CustomComponent so that clicks reach the wrapper's own listener list
 * instead of the JButton's. The inner button reports each click to actionPerformed. That method
 * drops the click while an autocomplete list or dropdown has focus, turns a Mac control-click into
 * a right-click event, and otherwise re-sources the event to this wrapper and fires it to every
 * registered listener, including any attached Action. Property-change events can make it the
 * frame's default button or replace its Action. While displayed it watches application-wide key
 * events and shows alternate icons as long as Alt is held.
 */
package ish.view.components;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.actions.PermissibleAction;
import ish.util.RuntimeUtil;
import ish.view.StyleManager;
import ish.view.components.clairvoyance.ClairvoyanceDisplayList;
import ish.view.components.clairvoyance.ClairvoyanceTextField;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Standard button control used within the application. The button like many
 * other basic components provides a default action as well as listeners for
 * redirecting actions received.
 * 
 * Specifically it has been extended to work with Mac special Options
 * functionality 
 * i.e. holding down the option key
 * 
 */

public class Button extends CustomComponent 
	implements
        AWTEventListener,
        MouseListener,
        ActionListener
{
	/**
	 * Inner JButton whose Action is moved off its own listeners onto the enclosing Button's list,
	 * so the action runs only through Button.actionPerformed and its filters.
	 */
	private class PermissibleButton extends JButton {
		private static final long serialVersionUID = 1L;
		public PermissibleButton() {
			super();
		}
		public PermissibleButton(Action action) {
			super(action);
			listenerList.remove(ActionListener.class, action);
			thiz.addActionListener(action);
		}
		@Override 
		protected void configurePropertiesFromAction(Action a) {
			setEnabled(a != null && a.isEnabled());
		}
		@Override
		public void setAction(Action a) {
			super.setAction(a);
			// Moves the action from the JButton's listener list to the wrapper's list, so one
			// click does not run the action twice.
			listenerList.remove(ActionListener.class, a);
    		thiz.addActionListener(a);
		}
	}

	/**
	 * Reference to the wrapper used inside PermissibleButton; field initialisers run before
	 * jButton1 is created, so it is already set when the constructor's setAction call uses it.
	 */
	private Button thiz = this;
	
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(Button.class);
	
	/**
	 * Sent as the modifiers of the synthetic right-click event, so listeners can tell it apart
	 * from a normal click.
	 */
	public static final int ACTION_PERFORMED_RIGHT_BUTTON_CLICKED = 999;

	public static final int ACTION_PERFORMED_LEFT_BUTTON_CLICKED = 998;
	
	public static final String DEFAULT_BUTTON_CHANGED = "default_button_changed";
	
	public static final String ACTION_CHANGED = "action_changed";
	
	/**
	 * Listeners in registration order; duplicates are refused and null entries are skipped when
	 * firing.
	 */
	private List<ActionListener> listeners = 
		Collections.synchronizedList(new Vector<ActionListener>());
	
	private Icon icon;
	
	private Icon pressedIcon;
	
	private Icon rolloverIcon;	
	
	private Icon disabledIcon;
	
	private Icon alternateIcon;
	
	private Icon alternatePressedIcon;
	
	private Icon alternateRolloverIcon;	
	
	private Icon alternateDisabledIcon;
	
	/**
	 * -1 means no keyboard key is bound; clearActionKey restores it.
	 */
	private int key = -1;
	
	private JButton jButton1;

	public Button() 
	{
		this(null);
	}

	public Button(Action action)
	{
		logger.debug("Button <init>");
		
        jButton1 = (action != null) ? new PermissibleButton(action) : new PermissibleButton();
		// A single cell filling the panel, with the StyleManager button insets as the gaps around
		// it.
		setLayout(new MigLayout("wrap 1", 
				StyleManager.buttonInsets.left + "[fill,grow]" + StyleManager.buttonInsets.right, 
				StyleManager.buttonInsets.top  + "[fill,grow]" + StyleManager.buttonInsets.bottom));

		jButton1.setFont(StyleManager.ButtonFont);
		// Placeholder label until setLabelText is called.
		jButton1.setText("text");
        jButton1.setOpaque(false);

		add(jButton1);

        jButton1.addMouseListener(this);
        jButton1.addActionListener(this);
		this.setComponent(jButton1);
    }

	@Override
	public void addNotify()
	{
		super.addNotify();
		// Receives key events from the whole application while displayed, so the alt icon swap
		// works whichever component has focus.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
	}

	@Override
	public void removeNotify()
	{
		// Drops the application-wide key listener registered in addNotify, so a removed button
		// stops receiving key events and the toolkit no longer holds it.
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		super.removeNotify();
	}
	
	@Override
	public void setPropertyKey(String propertyKey) 
	{
		super.setPropertyKey(propertyKey);
		// The action command equals the property key, so normal and right-click events carry the
		// same command.
		jButton1.setActionCommand(propertyKey);
	}
	
	@Override
	public void dispatchEvent(CustomPropertyChangeEvent event) 
	{
		if (
				event.getId().equals(Button.DEFAULT_BUTTON_CHANGED) 
				&&
				event.getPropertyKey().equals(getPropertyKey())
				&& 
				event.getValue() instanceof JFrame
		) {
            // Checks the wrapper's enabled state, which can differ from the inner button's after
            // setAction.
            if (isEnabled()) {
                try {
                    JFrame frame = (JFrame) event.getValue();
                    frame.getRootPane().setDefaultButton(jButton1);
                } catch (Throwable e) {
                }
            }
		} else if (
			Button.ACTION_CHANGED.equals(event.getId()) &&
			event.getPropertyKey().equals(getPropertyKey()) &&
			event.getValue() instanceof Action
		) {
			setAction((Action) event.getValue());
		} else {
			super.dispatchEvent(event);
		}
	}
		
	/**
	 * Sets the labelRenderer text displayed in the button.
	 * 
	 * @param newText
	 *            the newText to set
	 */
	@Override
	public void setLabelText(String newText) 
	{
		jButton1.setText(newText);
	}

	/**
	 * Returns currently set label text.
	 * 
	 * @return labelRenderer text
	 */
	public String getLabelText() 
	{
		return jButton1.getText();
	}

	public boolean getEnabled() 
	{
		return jButton1.isEnabled();
	}

	@Override
	public void setEnabled(boolean enabled) 
	{
		super.setEnabled(enabled);
		jButton1.setEnabled(enabled);
	}
	
	public void actionPerformed(ActionEvent actionEvent) 
	{		
		// No event is fired while a dropdown/autocompleter list is visible.
				
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		
		//if the focus is on displaylist no need to fire event.		
		
		if(c instanceof ClairvoyanceDisplayList) return;
		
		//if the dropdown is visible no need to fire event.
		if(c instanceof ClairvoyanceTextField)
		{
			if(((ClairvoyanceTextField)c).getParent().getDisplayList().isVisible()) return;
		}
		
		// a control-click on the Mac is treated as a right click
		if (
			RuntimeUtil.isRunningOnMac() && (
				actionEvent.getModifiers() == 18
			)
		) {
			// Only an exact modifier value of 18 counts; a click with any other modifier
			// combination goes on as a normal click.
			rightMouseButtonPressed();
		} else {
			// Listeners see this wrapper as the source, not the inner JButton; an exception from a
			// listener is logged and not rethrown.
			actionEvent.setSource(this);
			try
			{
	        	fireActionPerformed(actionEvent);
			}
			catch(Exception e)
			{
				logger.error("Failed to perform action", e);
			}
		}
	}

	public void addActionListener(ActionListener l) {
		// Each listener runs at most once per click; a null can be stored once and is skipped by
		// fireActionPerformed.
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void removeActionListener(ActionListener l) {
		if (listeners.contains(l)) {
			listeners.remove(l);
		}
	}
	
	public void fireActionPerformed(ActionEvent actionEvent) {
		for (ActionListener al : listeners) {
			if (al != null)
				al.actionPerformed(actionEvent);
		}
	}
	
	@Override
	public void setVisible(boolean visible) 
	{
		super.setVisible(visible);
		jButton1.setVisible(visible);
	}
	

	@Override
	protected boolean loadData() 
	{
		return true;
	}

	@Override
	public void setEditable(boolean editable) 
	{
		super.setEditable(editable);
		
		// Editability is expressed only through the enabled state.
		setEnabled(editable);
	}
	
	
	public boolean isBorderPainted() {
		return jButton1.isBorderPainted();
	}
	
	public void setBorderPainted(boolean flag) 
	{
		jButton1.setBorderPainted(flag);
	}
	
	public boolean isContentAreaFilled() {
		return jButton1.isContentAreaFilled();
	}
	
	public void setContentAreaFilled(boolean flag) 
	{
		jButton1.setContentAreaFilled(flag);
		if (!flag) { // HACK was switching off the mac button borders
			jButton1.setMargin(new Insets(0, 0, 0, 0));
			jButton1.setBorder(new EmptyBorder(0,0,0,0));
		}
	}
	
	public Icon getIcon() {
		return icon;
	}


	public void setIcon(Icon defaultIcon) {
		jButton1.setIcon(defaultIcon);
		// Kept in a field as well, so releasing Alt can restore it; the other normal icon setters
		// do the same.
		this.icon = defaultIcon;
	}

	public Icon getRolloverIcon() {
		return rolloverIcon;
	}


	public void setRolloverIcon(Icon rolloverIcon) {
		jButton1.setRolloverIcon(rolloverIcon);
		this.rolloverIcon = rolloverIcon;
	}
	

	public Icon getPressedIcon() {
		return pressedIcon;
	}


	public void setPressedIcon(Icon pressedIcon) {
		jButton1.setPressedIcon(pressedIcon);
		this.pressedIcon = pressedIcon;
	}


	public void setAlternatePressedIcon(Icon alternateIcon) {
		// Only stored; it is applied to the inner button while Alt is held.
		alternatePressedIcon = alternateIcon;
	}


	public void setAlternateRolloverIcon(Icon alternateIcon) {
		alternateRolloverIcon = alternateIcon;
	}


	public void setAlternateIcon(Icon alternateIcon) {
		this.alternateIcon = alternateIcon;
	}


	public Icon getAlternatePressedIcon() {
		return alternatePressedIcon;
	}


	public Icon getAlternateRolloverIcon() {
		return alternateRolloverIcon;
	}
	

	public Icon getAlternateIcon() {
		return alternateIcon;
	}

	public void eventDispatched(AWTEvent event) 
	{

		if (event instanceof KeyEvent) 
		{
			KeyEvent keyEvent = (KeyEvent) event;
			
			// swaps in the alternate icons while the alt/option key is held down
			if (keyEvent.getKeyCode() == KeyEvent.VK_ALT) 
			{  

				// if it's key pressed
				if(keyEvent.getID() == KeyEvent.KEY_PRESSED)
				{
					
					
					// Each alternate replaces its normal counterpart only if one was set.
					if(alternateIcon != null)
					{
						jButton1.setIcon(alternateIcon);						
					}
					if(alternateRolloverIcon != null)
					{
						jButton1.setRolloverIcon(alternateRolloverIcon);
					}
					if(alternatePressedIcon != null)
					{
						jButton1.setPressedIcon(alternatePressedIcon);
					}
					if(alternateDisabledIcon != null)
					{
						jButton1.setDisabledIcon(alternateDisabledIcon);
					}
				}
				else if(keyEvent.getID() == KeyEvent.KEY_RELEASED)
				{
					// All four normal icons are restored on release, including any the press left
					// unchanged.
					jButton1.setIcon(this.icon);
					jButton1.setRolloverIcon(this.rolloverIcon);
					jButton1.setPressedIcon(this.pressedIcon);
					jButton1.setDisabledIcon(this.disabledIcon);
				}
			}
		}
	}

	public int getActionKey() {
		return key;
	}

	public void setActionKey(int key) {
		this.key = key;
	}
	
	public void clearActionKey() {
		key = -1;
	}
	

	public Icon getDisabledIcon() {
		return disabledIcon;
	}

	public void setDisabledIcon(Icon disabledIcon) {
		this.disabledIcon = disabledIcon;
		jButton1.setDisabledIcon(disabledIcon);
	}

	public Icon getAlternateDisabledIcon() {
		return alternateDisabledIcon;
	}

	public void setAlternateDisabledIcon(Icon alternateDisabledIcon) {
		this.alternateDisabledIcon = alternateDisabledIcon;
	}


	public void mouseClicked(MouseEvent event) 
	{
		if (event.getButton() == MouseEvent.BUTTON3) 
		{
			rightMouseButtonPressed();
		}
	}
	
	private void rightMouseButtonPressed() {
		// Synthetic event with the wrapper as source, the property key as command and
		// ACTION_PERFORMED_RIGHT_BUTTON_CLICKED as modifiers.
		fireActionPerformed(new ActionEvent(this, 21345, getPropertyKey(),
                new Date().getTime(), Button.ACTION_PERFORMED_RIGHT_BUTTON_CLICKED));
	}
	
	private void setAction(Action action)
	{
		// Removes the custom component listener and the old action from the wrapper's list;
		// PermissibleButton.setAction then adds the new action, and the inner button's enabled
		// state follows the action. The custom component listener is not added back here.
		removeActionListener(getCustomComponentListener());
		removeActionListener(jButton1.getAction());
		jButton1.setAction(action);
		jButton1.setEnabled(action.isEnabled());
	}

	@Override
	public synchronized void setCustomComponentListener(CustomComponentListener l)
	{
		// Replaces the previous listener with the new one, so only the current listener receives
		// clicks.
		removeActionListener(getCustomComponentListener());
		super.setCustomComponentListener(l);
		addActionListener(getCustomComponentListener());
	}

	protected Action getAction() {
		return jButton1.getAction();
	}

	public void setButtonModel(ButtonModel newModel) {
		jButton1.setModel(newModel);
		
	}
	
	@Override
    public void dispatchEvent(AccessRightsChangeEvent event)
    {
		// With no action the event always goes to super. With an action, only an enabled
		// PermissibleAction lets it through; any other action ignores access-rights changes.
		if (jButton1.getAction() == null) {
	        super.dispatchEvent(event);
		} 
		if (
				jButton1.getAction() != null 
				&& 
				jButton1.getAction() instanceof PermissibleAction 
				&& 
				((PermissibleAction) jButton1.getAction()).isEnabled()
		) {
	        super.dispatchEvent(event);
		}
	}
	
	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		// Keeps the inner button's focusability in step with the wrapper's.
		jButton1.setFocusable(focusable);
	}

	/**
	 * Only clicks matter to this button; the remaining MouseListener methods are empty.
	 */
	public void mousePressed(MouseEvent event) {}
	public void mouseReleased(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	public void mouseExited(MouseEvent event) {}
}
