package ish.oncourse.actions;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.controller.ViewController;

import java.awt.event.ActionEvent;

public class AdminOpenViewAction extends OpenViewAction {
	private static final long serialVersionUID = 1L;

	public AdminOpenViewAction(String name, Class<? extends ViewController> controllerClass) {
		// No key code is given, so access rests on admin status alone.
		super(name, controllerClass, null);
	}

	/**
	 * This ensures that if a non-admin tries to reach this action via menus or
	 * another premature action that we will check the rights as the event is
	 * being actually performed.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (getCurrentUser() != null && getCurrentUser().getIsAdmin()) {
			super.actionPerformed(ae);
		}

	}

	@Override
	public void dispatchEvent(AccessRightsChangeEvent event) {
		// Access-rights events are ignored for non-admins.
		if (getCurrentUser() != null && getCurrentUser().getIsAdmin()) {
			super.dispatchEvent(event);
		}

	}

	@Override
	public boolean isEnabled() {
		// Key code and mask are not consulted here.
		if (getCurrentUser() != null && getCurrentUser().getIsAdmin()) {
			return true;
		} else {
			return false;
		}
	}

}
