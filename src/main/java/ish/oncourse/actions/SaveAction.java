/*
 * Save action that hands a triggered event straight to the view controller given at construction,
 * without the base class's enabled check or action strategy.
 */
package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.ViewController;

import java.awt.event.ActionEvent;

public class SaveAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;
	ViewController controller;

	public SaveAction(String name, KeyCode keyCode, ViewController controller) {
		super(name, keyCode);
		this.controller = controller;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		controller.actionPerformed(e);
	}
}
