package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "delete" action which
 * will enable only for delete permissible
 * 
 */
public class DeleteAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	public DeleteAction() {
		super();
	}

	/**
	 * Mask stays 0, so a matching access-rights event always enables it.
	 */
	public DeleteAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

}
