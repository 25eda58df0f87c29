package ish.view.components;

import ish.view.StyleManager;
import ish.view.frame.IshFrame;

import javax.swing.JPopupMenu;

/**
 * A popup menu that knows the frame it was opened from, so actions run from its items can find
 * their window (a popup's own ancestors are not the frame's).
 */
public class PopupMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	private IshFrame frame;

	public PopupMenu(IshFrame frame) {
		super();
		this.frame = frame;
		setFont(StyleManager.PopupMenuFont);
	}

	public IshFrame getFrame() {
		return frame;
	}
}
