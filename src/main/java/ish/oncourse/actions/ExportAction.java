package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

/**
 * Action class for couple permissible base. Represents "export" action which
 * will enable only for export permissible
 * 
 */
public class ExportAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Mask stays 0, so a matching access-rights event always enables it.
	 */
	public ExportAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

	public ExportAction() {
		super();
	}

}
