/*
 * A cog menu item that opens an edit view through the given action strategy. It is labelled with
 * the key code's display name when a key code is given, and it enables only when the current user
 * has level 1 rights on that key code.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.OpenEditViewAction;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.LoginController;

import javax.swing.JMenuItem;

/**
 * menu item for the cog menu
 */
public class CogItem extends JMenuItem {
	
	private static final long serialVersionUID = 1L;
	// the key code for this menu item
	private KeyCode keyCode;
	
	public CogItem(IActionStrategy strategy, KeyCode keyCode) {
		this.keyCode = keyCode;
		PermissibleAction action = null;
		if (keyCode != null) {
			action = new OpenEditViewAction(keyCode.getDisplayName(), keyCode);
		} else {
			action = new OpenEditViewAction();
		}
		action.setActionStrategy(strategy);
		setAction(action);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled && LoginController.getCurrentUser().can(keyCode, 1));
	}
	
}
