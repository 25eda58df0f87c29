package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "create" action which
 * will enable only for creating pair permissible
 *
 */
public class CreateAction extends PermissibleAction {

	private static final long serialVersionUID = 1L;

	public CreateAction() {
		super();
	}

	/**
	 * Mask stays 0, so a matching access-rights event always enables it.
	 */
	public CreateAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

}
