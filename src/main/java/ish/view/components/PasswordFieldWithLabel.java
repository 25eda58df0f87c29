package ish.view.components;

import ish.event.CustomComponentListener;
import ish.oncourse.common.ResourcesUtil;
import ish.util.RuntimeUtil;
import ish.view.StyleManager;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Implements the functionality of a password field (not showing the
 * input in the UI). Additionally, an indication whether caps lock is 
 * set is given.
 * 
 */
public class PasswordFieldWithLabel extends CustomComponent implements CaretListener, 
AWTEventListener {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PasswordFieldWithLabel.class);

	private boolean selectAllOnFocus = true;

	/**
	 * Caps-lock state inferred on Linux from typed letters: it is -1 until the first unmodified
	 * letter is seen, then 1 for on and 0 for off.
	 */
	private int isLinuxCapsLockDetected = -1;

	private Border border;
	private Color bgcolor;
	/**
	 * While true, the field shows a placeholder rather than the model value, so edits and saves
	 * are not passed on to the model.
	 */
	private boolean obfuscatePassword = true;
	/**
	 * Set around super.saveData so that a loadData reached during the save returns early instead
	 * of rewriting the field.
	 */
	private boolean savingData = false;

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPasswordField entryTextField;
	private JLabel capsLockIcon;
	private Label label;
	// JFormDesigner - End of variables declaration //GEN-END:variables

	public PasswordFieldWithLabel() {
		initComponents();
		showWarn(detectCapsLock());

		// The original border and background are kept so that setLookState can restore them after
		// switching to the read-only or disabled look.
		border = entryTextField.getBorder();
		bgcolor = entryTextField.getBackground();

		setComponent(entryTextField);
		setLabel(label);
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// This is a toolkit-wide listener while displayed, so it sees key events from every window
		// and not just this field. That lets the caps-lock warning follow the key wherever it is
		// pressed.
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.KEY_EVENT_MASK);
	}

	@Override
	public void removeNotify() {
		// Unregistered before the peer goes away, so key events stop reaching a field that is no
		// longer displayed; addNotify registers it again if the field is shown once more.
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
		super.removeNotify();
	}

	@Override
	public void addFocusListener(FocusListener flistener) {
		// Focus listeners go to the inner password field, not to this panel; a call made before
		// initComponents has created the field is dropped.
		if (entryTextField != null)
			entryTextField.addFocusListener(flistener);
	}

	private boolean detectCapsLock() {
		// Any exception from the locking-key query, such as on a platform that cannot report it,
		// counts as caps lock off.
		try {
			logger.debug("CapsLock detection result: " + Toolkit.getDefaultToolkit()
					.getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
			return Toolkit.getDefaultToolkit().getLockingKeyState(
					KeyEvent.VK_CAPS_LOCK);
		} catch (Exception e) { // java.lang.UnsupportedOperationException
			return false;
		}
	}

	/**
	 * Show the «Warning icon» if capslock is activated.
	 * 
	 * @param brn
	 *            - true showing icon
	 */
	public void showWarn(boolean brn) {
		if (brn) {
			capsLockIcon.setVisible(true);
			capsLockIcon.setToolTipText("Caps lock is pressed");
		} else {
			capsLockIcon.setVisible(false);
			capsLockIcon.setToolTipText(null);
		}

		// Revalidates so the layout reflows whenever the icon's visibility changes.
		validate();
	}
	
	@Override
	protected void saveData() {
		// Saving is skipped while masked, because the field then holds placeholder text rather
		// than what the user typed.
		if (obfuscatePassword)
			return;
		savingData = true;
		super.saveData();
		savingData = false;
	}

	@Override
	protected boolean loadData() {
		// Because && binds tighter than ||, this returns false while saving, or when the base load
		// fails while the field is masked. While saving, super.loadData is not called at all.
		// Otherwise the current value is written, with null becoming an empty field.
		if (savingData || !super.loadData() && obfuscatePassword)
			return false;

		entryTextField.setText(getCurrentValue() != null ? getCurrentValue().toString() : "");

		return true;
	}
	
	/**
	 * @return Returns the selectAllOnFocus.
	 */
	public boolean isSelectAllOnFocus() {
		return selectAllOnFocus;
	}

	/**
	 * @param selectAllOnFocus
	 *            The selectAllOnFocus to set.
	 */
	public void setSelectAllOnFocus(boolean selectAllOnFocus) {
		this.selectAllOnFocus = selectAllOnFocus;
	}

	public String getLabelText() {
		return label.getText();
	}

	/**
	 * @see ish.view.components.CustomComponent#setLabelText(java.lang.String)
	 */
	@Override
	public void setLabelText(String labelText) {
		label.setText(labelText);
	}

	/**
	 * Overrides <code>ish.view.components.CustomComponent.setEditable()</code>
	 * form
	 * 
	 * @param editable
	 *            view only form/subform boolean flag.
	 */
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);

		entryTextField.setEditable(editable);
		entryTextField.setOpaque(editable);
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		entryTextField = new JPasswordField() {
			private static final long serialVersionUID = 1L;
			// The inner field reports itself enabled according to thisComponent(), whatever its
			// own enabled flag says.
			@Override public boolean isEnabled() {
				 return PasswordFieldWithLabel.this.thisComponent().isEnabled();
			}
		};
		if (RuntimeUtil.isRunningOnMac()) {
			// On macOS the basic UI delegate replaces the platform one for this field.
			this.entryTextField.setUI(new BasicPasswordFieldUI());
		}
		
		label = new Label();
		capsLockIcon = new JLabel();

		capsLockIcon.setIcon(ResourcesUtil.imageIcon("/resources/images/capslock.png"));
		capsLockIcon.setOpaque(true);
		capsLockIcon.setBorder(new EmptyBorder(0, 4, 0, 0));

		//======== this ========
		// Set the font according to the default font for the entry and label fields.
		entryTextField.setFont(StyleManager.EntryFieldFont);
		// Typed characters are echoed as bullets.
		entryTextField.setEchoChar("\u2022".toCharArray()[0]);
		
		// Two columns with no gap between them hold the growing entry field and the icon, and the
		// label spans both on the second row; the insets come from StyleManager.
		this.setLayout(new MigLayout(
						"wrap 2, hidemode 2",
						StyleManager.textfieldInsets.left
								+ "[grow, fill]0[]"+
								StyleManager.textfieldInsets.right,

						StyleManager.textfieldInsets.top
								+ "[]0[grow]" +
								StyleManager.textfieldInsets.bottom));


		this.add(entryTextField);
		this.add(capsLockIcon, "wrap");
		this.add(label, "span 2");


        
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * 
	 * Listens to editing of the textField(when user is typing text).
	 * 
	 */
	public void caretUpdate(CaretEvent arg0) {
		// Text set by loadData also moves the caret, so that change is ignored here rather than
		// saved straight back.
		if (isLoadingData()) 
			return;
		// While masked, the field holds placeholder text, so caret changes are not treated as
		// edits.
		if (!obfuscatePassword) {
			String newPass = new String(entryTextField.getPassword());
			logger.debug("caretUpdate old:"+ getCurrentValue() +  " new:" + newPass);
			if (! newPass.equals(getCurrentValue())) {
				// Cleared text is stored as null. For example, typing a into an empty field
				// compares newPass a against a null current value, so a is stored and saved;
				// deleting it again stores null.
				setCurrentValue(newPass.length() == 0 ? null : newPass);
				saveData();
			}
		}
	}

	
	/**
	 * 
	 * @see ish.view.components.CustomComponent#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent arg0) {
		super.focusGained(arg0);
	
		// Only editable fields unmask; a read-only field keeps the placeholder.
		if(entryTextField.isEditable()) {

			// Deferred until the focus event has been handled. The real value is loaded before
			// selectAll, so the first keystroke replaces it.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							setObfuscatePassword(false);
							entryTextField.selectAll();					}
					});
		}
		
	}

	/**
	 * 
	 * @see ish.view.components.CustomComponent#focusLost(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		super.focusLost(e);

        // Re-masks the field on every focus loss, whether or not anything was typed.
        setObfuscatePassword(true);
	}

	private void setObfuscatePassword(boolean obfuscate) {

		obfuscatePassword = obfuscate;
		if (obfuscatePassword) {
			// The placeholder is written only over a non-empty field, so an empty value still
			// looks empty.
			if (entryTextField.getPassword().length > 0)
				entryTextField.setText("12345678");
		}
		else {
			// With the flag now false, loadData writes the current model value into the field.
			loadData();
		}
	}

	@Override
	public void setCustomComponentListener(CustomComponentListener listener) {
		super.setCustomComponentListener(listener);
		// Edits reach the model only from here on, because the caret listener is attached only
		// when a listener is set.
		entryTextField.addCaretListener(this);

		// The initial mask is queued on the event dispatch thread, so it is applied after the
		// current event completes.
		SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	    		setObfuscatePassword(true);
	        }
		});
	}
	
	/**
	 * Shows or hides the caps lock warning on key events.
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	public void eventDispatched(AWTEvent arg0) {
		
		if (arg0 instanceof KeyEvent) {
			KeyEvent ke = (KeyEvent) arg0;

			// On macOS, a caps-lock press is taken as on and its release as off.
			if (RuntimeUtil.isRunningOnMac()) {
				if (ke.getID() == KeyEvent.KEY_PRESSED) {
					if (ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
						showWarn(true);
				} else if (ke.getID() == KeyEvent.KEY_RELEASED)
					if (ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
						showWarn(false);

			} else if (RuntimeUtil.isRunningOnWindows()) {
				// On Windows, any caps-lock key event re-queries the toolkit's locking-key state.
				if (ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK)
					showWarn(detectCapsLock());

			} else if (RuntimeUtil.isRunningOnLinux()) {
				
				// On Linux the state is inferred. A caps-lock release flips a known state and is
				// ignored while the state is unknown, and an unmodified letter sets the state from
				// its case. For example, typing A with no modifier gives 1 and shows the icon;
				// releasing caps lock then gives 0 and hides it.
				if (ke.getID() == KeyEvent.KEY_RELEASED && ke.getKeyCode() == KeyEvent.VK_CAPS_LOCK) {
					
					if (isLinuxCapsLockDetected != -1) {
					
						isLinuxCapsLockDetected = (isLinuxCapsLockDetected == 1 ? 0 : 1);

					} 
				}  else if (Character.isLetter(ke.getKeyChar()) && ke.getModifiers() == 0) {
					
					isLinuxCapsLockDetected = Character.isUpperCase(ke.getKeyChar()) ? 1 : 0;
				
				}
				
				showWarn(isLinuxCapsLockDetected == 1);
			}
		}
	}
	
	@Override
	public boolean requestFocusInWindow() {
		// Focus requests go to the inner field, so the caret lands where text is entered.
		return entryTextField.requestFocusInWindow();
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		entryTextField.setEnabled(enabled);
		entryTextField.setFocusable(enabled);
		label.setEnabled(enabled);
		// A disabled field always gets the disabled look, whatever getEditable returns.
		setLookState(enabled ? getEditable() : false, enabled);
	}

	private void setLookState(boolean editable, boolean enabled) {
		Color foreColor, bgColor;
		Border border;
		boolean focusable = true;

        // Disabled look: grey text, no focus, and an empty border with the original insets so the
        // text does not shift.
        if (!enabled) 
        {
        	foreColor = Color.LIGHT_GRAY;
			border = new EmptyBorder(this.border.getBorderInsets(this));
    		bgColor = new Color(255,255,255,180);
          	focusable = false;
        	
        } 
        else 
        {
			if (editable) {
				foreColor = Color.BLACK;
				border = this.border;
				// Editable look: restores the saved border and a copy of the saved background.
				bgColor = new Color(this.bgcolor.getRed(), this.bgcolor.getGreen(), this.bgcolor.getBlue(), this.bgcolor.getAlpha());
			} 
			else 
			{
				foreColor = Color.BLACK;
				// Read-only look: keeps black text but uses the same translucent white and
				// inset-preserving empty border as the disabled look, and stays focusable.
				border = new EmptyBorder(this.border.getBorderInsets(this));
				
    			bgColor = new Color(255,255,255,180);
			}
        }
		
        entryTextField.setForeground(foreColor);
        entryTextField.setBackground(bgColor);
        entryTextField.setBorder(border);
        entryTextField.setOpaque(true);
        entryTextField.setFocusable(focusable);
	}

}
