/*
 * Makes an icon-only toggle button for a toolbar. The constructor loads normal and hover images
 * named after the button, falls back to a text label when the normal image is missing, and picks
 * the selected image by the sticky flag. Only sticky buttons keep a selected state, and mouse
 * enter and exit are re-announced as property changes.
 */
package ish.oncourse.view.frame;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.common.ResourcesUtil;
import ish.view.components.ToggleButton;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class ToolbarButton extends ToggleButton {
	private static final Logger logger = Logger.getLogger(ToolbarButton.class);

	private static final long serialVersionUID = 1L;

	boolean mouseOver = false;
	
	public static final String MOUSE_ENTERED = "mouse_entered";
	public static final String MOUSE_EXITED = "mouse_exited";

	String name;
	KeyCode keycode;
	String description;
	Action action;
	/**
	 * When false, setSelected always leaves the button unselected.
	 */
	boolean sticky;

	public ToolbarButton(String name, KeyCode keycode, Action action) {
		this(name, keycode, action, false);
	}
	
	public ToolbarButton(String name, KeyCode keycode, Action action, boolean isSticky) {
		super(action);
		this.name = name;
		this.keycode = keycode;
		this.action = action;
		this.sticky = isSticky;
		
		// For the name "contacts" this loads /resources/images/toolbar/contacts.png and, below,
		// contacts-hover.png.
		Icon normIcon = ResourcesUtil.imageIcon("/resources/images/toolbar/"
				+ name + ".png");
		if (normIcon != null) {
			setIcon(normIcon);
			setDisabledIcon(normIcon);
			setLabelText(null);
			setMinimumSize(new Dimension(normIcon.getIconWidth(), normIcon
					.getIconHeight()));
		} else {
			setLabelText(name + ".png");
		}
		
		ImageIcon hoverIcon = ResourcesUtil.imageIcon("/resources/images/toolbar/"
				+ name + "-hover.png");
		if (hoverIcon != null) {
			setRolloverIcon(hoverIcon);
		}
		// Runs even when hoverIcon is null, and in that case the pressed-rollover image is set to
		// null.
		setPressedRolloverIcon(hoverIcon);
		
		if (isSticky) {
			setSelectedIcon(hoverIcon);
		} else {
			setSelectedIcon(normIcon);
		}


		setBorderPainted(false);

		setFocusable(false);
		setBorder(null);
		setContentAreaFilled(false);
		setPropertyKey("entity_button_" + name);
	}

	public void mouseEntered(MouseEvent e) {
		if (getAction() != null) {
			// The old value is null and the new one is this button, so the event always fires;
			// nothing fires when the button was built without an action.
			firePropertyChange(MOUSE_ENTERED, null, this);
		}
	}

	public void mouseExited(MouseEvent e) {
		if (getAction() != null) {
			firePropertyChange(MOUSE_EXITED, null, this);
		}
	}
	
	protected Action getAction() {
		return action;
	}

	public void setSelected(boolean selected) {
		// The super call still runs first, so a non-sticky button is briefly selected before it is
		// reset.
		super.setSelected(selected);
		// return to unselected state if not sticky
		if (!sticky) {
			super.setSelected(false);
		}
	}

	public KeyCode getKeycode() {
		return keycode;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public Icon getDisabledIcon() {
		// Disabled buttons draw with the normal icon, so they look the same as enabled ones.
		return getIcon();
	}
	
	public void paint(Graphics g) {
		super.paint(g);
	}
}
