package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "find" action which will
 * enable only for find permissible
 * 
 */
public class FindAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	public FindAction() {
		super();
	}

	/**
	 * Mask stays 0, so any matching access-rights event enables it.
	 */
	public FindAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}
}
