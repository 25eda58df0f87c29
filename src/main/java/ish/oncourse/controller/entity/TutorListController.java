package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;

/**
 * Contact list opened on the tutor filters; its cog menu also generates tutor pay.
 */
public class TutorListController extends ContactListController {

	public TutorListController() {
		super();
	}

	public TutorListController(SavedFind find) {
		super(find);
	}

	public TutorListController(CayenneContext context, SavedFind find) {
		super(context, find);
	}

	/**
	 * A new record here is a new tutor with its contact.
	 */
	@Override
	public ViewController newRecord() {
		if (getBlockerController() != null || isEditControllerOpen()) {
			return null;
		}
		setIsEditControllerOpen(true);
		EditController<?> controller = ControllerFactory.createEditController(Tutor.class, this, false);
		controllerManager().addController(controller);
		setBlockerController(controller);
		return controller;
	}

	@Override
	public String getPluralEntityName() {
		return "Tutors";
	}
}
