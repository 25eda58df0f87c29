/*
 * Edits a system user account, and the access events it fires lock or open fields depending on
 * both the edited user and the logged-in user. For a new user, init sets active and admin defaults
 * before the view is built. After super.init(), it locks isActive and isAdmin when the users match
 * and isAdmin when the current user is not an admin. The current_role choice is open only for
 * non-admin users, and valueChanged keeps that in step when isAdmin is toggled. Validation adds a
 * case-insensitive login uniqueness check and a minimum password length to the superclass result.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.UserEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class UserEditController extends EditController<SystemUser> {

	private static Logger logger = Logger.getLogger(UserEditController.class);

	public UserEditController(ViewController parent, CayenneContext context, ViewController controller, SystemUser systemUser, Boolean newRecord) throws IllegalStateException, NullPointerException {
		super(parent, context, controller, systemUser, newRecord);
	}

	/**
	 * Every call loads all ACLRole rows into a new dedicated context, so the role objects do not
	 * belong to the editor's context. Keys are role names in query order, so a later role with the
	 * same name replaces an earlier one.
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		if ("current_role".equals(key)) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			CayenneContext shared = ContextManager.getNewDedicatedContext();
			SelectQuery allRoles = new SelectQuery(ACLRole.class);
			for (Object role : shared.performQuery(allRoles)) {
				result.put(((ACLRole) role).getName(), role);
			}
			return result;
		}
		return super.getChoicesForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	@Override
	public void init() {
		this.keyCode = KeyCode.SYSTEMUSER;
		if (isNewRecord()) {
			getUser().setIsActive(Boolean.TRUE);
			getUser().setIsAdmin(Boolean.TRUE);
		}
		this.setViewPanel(new UserEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		SystemUser currentUser = LoginController.getCurrentUser();
		// When editing your own saved account (same integer primary key), isActive is locked with
		// access 1, and isAdmin too if you are an admin. A non-admin logged-in user gets isAdmin
		// locked for every record.
		if (!isNewRecord() && DataObjectUtils.intPKForObject(currentUser) == DataObjectUtils.intPKForObject(getUser())) {
			fireEvent(new AccessRightsChangeEvent(this, "isActive", 1));
			if (currentUser.getIsAdmin()) {
				fireEvent(new AccessRightsChangeEvent(this, "isAdmin", 1));
			}
		}
		if (!currentUser.getIsAdmin()) {
			fireEvent(new AccessRightsChangeEvent(this, "isAdmin", 1));
		}
		// Admins get current_role access 0 and other users get 4, matching the rule reapplied in
		// valueChanged.
		if (getUser().getIsAdmin()) {
			fireEvent(new AccessRightsChangeEvent(this, "current_role", 0));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "current_role", 4));
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface custEvent, Object target) {
		super.valueChanged(custEvent, target);
		if ("isAdmin".equals(custEvent.getPropertyKey())) {
			// Without the access-control licence preference, isAdmin is forced back to true, a
			// dialog is shown and a change event refreshes the isAdmin component. The role access
			// is then recomputed from the resulting flag.
			if (!PreferenceController.getController().getLicenseAccessControl()) {
				getUser().setIsAdmin(true);
				getFrame().createModalDialog("The access rights feature is not available in this version of onCourse. Please contact ish group to have this feature enabled.");
				fireEvent(new CustomValueChangeEvent(this, "isAdmin"));
			}
			if (getUser().getIsAdmin()) {
				fireEvent(new AccessRightsChangeEvent(this, "current_role", 0));
			} else {
				fireEvent(new AccessRightsChangeEvent(this, "current_role", 4));
			}
		}
	}

	public SystemUser getUser() {
		return getRecord();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	public String getEntityName() {
		return "User";
	}

	@Override
	public String getRecordDescription() {
		return getUser().getLogin();
	}

	public boolean isCurrentUser() {
		// Compares ObjectIds, whereas init compares integer primary keys.
		return this.getUser().getObjectId().equals(LoginController.getCurrentUser().getObjectId());
	}

	/**
	 * Performs a local validation and returns a <code>ValidationResult</code> object.
	 * 
	 * @return <code>ValidationResult</code> object representing the result of the validation.
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult v = super.performLocalValidation();

		// Check uniqueness of the login
		if (this.getUser().getLogin() != null && !this.getUser().getLogin().equals("")) {
			// The check is skipped for a null or empty login. LIKE can treat pattern characters as
			// wildcards, so rows are filtered again with equalsIgnoreCase. Editing "Bob" while
			// another user has "bob" sets other to true and adds a failure.
			Expression exp = ExpressionFactory.likeIgnoreCaseExp("login", this.getUser().getLogin());
			SelectQuery selectQuery = new SelectQuery(SystemUser.class, exp);
			List<?> checkgroups = getContext().performQuery(selectQuery);
			int matches = 0;
			boolean other = false;
			for (Object o : checkgroups) {
				if (this.getUser().getLogin().equalsIgnoreCase(((SystemUser) o).getLogin())) {
					matches++;
					if (o != this.getUser()) {
						other = true;
					}
				}
			}
			if (matches > 1 || other) {
				v.addFailure(new ValidationFailure(this, "login", "This login name exists already."));
			}
		}
		// Check that clearTextPassword is at least 4 characters long.
		if (this.getUser().getClearPassword() != null && this.getUser().getClearPassword().length() < 4) {
			v.addFailure(ValidationFailure.validationFailure(this, "cleartextpassword", "You must enter a password that is at least 4 characters long."));
		}

		return v;
	}

}
