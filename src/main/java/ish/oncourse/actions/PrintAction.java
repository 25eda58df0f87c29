package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "print" action which
 * will enable only for print permissible
 * 
 */
public class PrintAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;

	public PrintAction() {
		super();
	}

	/**
	 * Mask stays 0, so a matching access-rights event always enables it.
	 */
	public PrintAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

}
