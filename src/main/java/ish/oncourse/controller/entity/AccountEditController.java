/*
 * Edit controller for a single Account record. init sets the access key, gives a new account an
 * empty description and marks it enabled, installs the AccountEditView, and then runs the
 * inherited init. For an existing account it then fires access-rights events for code, type and
 * description. The account code serves as the record description.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.AccountEditView;

public class AccountEditController extends EditController<Account> {
	public AccountEditController(ViewController parentController, CayenneContext context, ViewController ownerController, Account record, Boolean sharedContext)
	throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, sharedContext);
	}

	@Override
	public void init()
	{
		keyCode = KeyCode.ACCOUNT;

		// Defaults are applied before the view is built, so the new record already holds them when
		// the inherited init runs.
		if (isNewRecord()) {
			Account record = getRecord();
			record.setDescription("");
			record.setIsEnabled(Boolean.TRUE);		
		}
		
		setViewPanel(new AccountEditView(this), "CONTROL_PANEL_EDIT");

		super.init();
		// These events go out only after the view is installed and the inherited init has run.
		if ( !isNewRecord() )
		{
			// existing accounts cannot have their code, type or description changed
			fireEvent(new AccessRightsChangeEvent(this, "accountCode", 1));
			fireEvent(new AccessRightsChangeEvent(this, "type", 1));
			fireEvent(new AccessRightsChangeEvent(this, "description", 1));
		}
	}
	
	@Override
	public String getEntityName() {
		return "Account";
	}
	
	@Override
	public String getRecordDescription() {
		return getAccount().getAccountCode();
	}
	
	private Account getAccount() {
		return getRecord();
	}
	
}
