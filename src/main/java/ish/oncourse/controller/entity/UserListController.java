/*
 * Configures the list screen for system users: the table columns, the fields offered to find, the
 * delete rule and quick search. Quick search turns the typed text into one OR filter. Delete needs
 * the superclass to allow it and a non-empty selection, and it is refused if any highlighted user
 * is active or is the user who is logged in.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.ObjectId;
import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

public class UserListController extends ListController<SystemUser> {
	private static final Logger logger = Logger.getLogger(UserListController.class);


    public UserListController(CayenneContext dbc, SavedFind savedFind) {
        super(SystemUser.class, dbc, true, true, true, savedFind);
    }

	public UserListController() {
		super(SystemUser.class, true, true, true);
	}


	/**
	 * Four columns, in display order: login, first name, last name and active flag.
	 */
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(getObjectClass());
		cm.addColumn(new PersistentObjectTableColumn("login", "Login"));
		cm.addColumn(new PersistentObjectTableColumn("firstName", "First name"));
		cm.addColumn(new PersistentObjectTableColumn("lastName", "Last name"));
		cm.addColumn(new PersistentObjectTableColumn("isActive", "Active"));
		return cm;
	}

	/**
	 * Builds a new FindProperties on each call, and getFindProperties delegates to it. Three
	 * fields get explicit labels and the rest get none.
	 */
	public static FindProperties findProperties() {
		FindProperties fp = new FindProperties(SystemUser.class);
		fp.add("isAdmin", "Admin");
		fp.add("isActive", "Active");
		fp.add("createdOn");
		fp.add("firstName");
		fp.add("modifiedOn");
		fp.add("lastLoginOn", "Last login");
		fp.add("lastName");
		fp.add("login");
		return fp;
	}

	/**
	 * Delete is refused when super refuses, when no record is selected, or when any
	 * highlighted user is active or is the logged-in user.
	 */
	@Override
	public boolean canDeleteHighlightedRecords() {
		boolean superCanDelete = super.canDeleteHighlightedRecords();
		if (superCanDelete) {
			List<SystemUser> selectedRecords = selectedRecords();
			if (selectedRecords.isEmpty()) {
				return false;
			}
			ObjectId currentUserObjectID = LoginController.getCurrentUser().getObjectId();
			for (SystemUser user : highlightedRecords()) {
				// An isActive of null counts as inactive. The logged-in user is matched by
				// ObjectId.
				if (Boolean.TRUE.equals(user.getIsActive()) || user.getObjectId().equals(currentUserObjectID)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public String getEntityName() {
		return "User";
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		// The list's actions are tied to the SYSTEMUSER key code.
		super.initActions(KeyCode.SYSTEMUSER);
	}


	/**
	 * Matches records whose login, last name or first name begins with the text. For example, "sm"
	 * finds login "smith" and last name "Smart". The list is never empty, so exp is non-null after
	 * the loop.
	 */
	public void setQuickSearchText(String text) {
		Expression exp = null;
		for (String pr : Arrays.asList("login",
				"lastName",
				"firstName")) {
			Expression exp2 = CommonExpressionFactory.createExpression(SystemUser.class, pr, "STRING_BEGINS", text);
			exp = exp == null ?  exp2 : exp.orExp(exp2);
		}
		this.setFindFilter(exp);
	}
}
