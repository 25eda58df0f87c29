/*
 * Save action that commits the given edit controller's changes, passing true, when triggered; it
 * bypasses the base class's enabled check and action strategy.
 */
package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;

import java.awt.event.ActionEvent;

public class SaveRecordAction extends PermissibleAction {
	private static final long serialVersionUID = 1L;
	EditController<?> controller;
	public SaveRecordAction(String name, KeyCode keyCode, EditController<?> controller){
		super(name,keyCode);
		this.controller = controller;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		controller.commitChanges(true);
	}
}
