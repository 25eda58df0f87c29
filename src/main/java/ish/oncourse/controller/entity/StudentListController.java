/*
 * The list works on students: a new record opens an editor for a student. A new record is refused
 * while another controller blocks the list or an editor is already open. Otherwise the new editor
 * is registered with the manager and becomes the blocker.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Student;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;

/**
 * Contact list opened on the student filters.
 */
public class StudentListController extends ContactListController {

	public StudentListController() {
		super();
	}

	public StudentListController(SavedFind find) {
		super(find);
	}

	public StudentListController(CayenneContext context, SavedFind find) {
		super(context, find);
	}

	/**
	 * A new record here is a new student with its contact.
	 */
	@Override
	public ViewController newRecord() {
		// Returning null keeps a second editor from opening over one already in progress.
		if (getBlockerController() != null || isEditControllerOpen()) {
			return null;
		}
		setIsEditControllerOpen(true);
		EditController<?> controller = ControllerFactory.createEditController(Student.class, this, false);
		controllerManager().addController(controller);
		setBlockerController(controller);
		return controller;
	}

	@Override
	public String getPluralEntityName() {
		return "Students";
	}
}
