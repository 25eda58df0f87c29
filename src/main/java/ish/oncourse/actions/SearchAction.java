package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "search" action which
 * will enable only for search permissible
 * 
 */
public class SearchAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Mask stays 0, so a matching access-rights event always enables it.
	 */
	public SearchAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

	public SearchAction() {
		super();
	}

}
