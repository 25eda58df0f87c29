package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;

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

	@Override
	public String getPluralEntityName() {
		return "Students";
	}
}
