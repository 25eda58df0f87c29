package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;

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

	@Override
	public String getPluralEntityName() {
		return "Tutors";
	}
}
