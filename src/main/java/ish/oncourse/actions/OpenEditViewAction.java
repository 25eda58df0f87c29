package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;

import org.apache.log4j.Logger;

/**
 * PermissibleAction class sub class supposed for creating opening edit views
 * 
 */
public class OpenEditViewAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(OpenEditViewAction.class);

	public OpenEditViewAction() {
		super();
	}

	public OpenEditViewAction(String name, KeyCode keyCode) {
		super(name, keyCode);
		// Only this form sets mask 1; the no-arg form keeps mask 0.
		setMask(1);
	}

}
