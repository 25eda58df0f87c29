package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * PermissibleAction class sub class supposed for creating switching tabs in
 * ViewControllers
 * 
 */
public class ViewTabAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;

	public ViewTabAction(KeyCode keyCode) {
		// Empty name; mask 1 means bit 0 must be set in the rights for the key code.
		super("", keyCode);
		setMask(1);
	}

}
