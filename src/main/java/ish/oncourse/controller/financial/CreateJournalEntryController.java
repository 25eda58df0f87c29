/*
 * Builds a journal entry that moves a money amount from one account to another. The from and to
 * accounts default to the default bank and debtors accounts, both pickers offer the same account
 * choices, and the amount uses the shared money formatter. On commit, the amount must be non-null
 * and non-zero; the server's journal service then posts the entry using the two accounts' record
 * ids. The base commit runs only after the server call succeeds. The previous and next controls
 * are given access level 0.
 */
package ish.oncourse.controller.financial;

import ish.event.AccessRightsChangeEvent;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Account;
import ish.oncourse.common.AngelServerServices;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.financial.CreateJournalEntryView;
import ish.util.MoneyFormatter;
import ish.view.components.ProgressComponent;

import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class CreateJournalEntryController extends ViewController {

	private static final Logger logger = Logger.getLogger(CreateJournalEntryController.class);

	public static final String FROM_ACCOUNT = "from_account";
	public static final String TO_ACCOUNT = "to_account";
	public static final String AMOUNT = "amount";

	public CreateJournalEntryController() {
		init();
	}

	public void init() {
		// If the bank-account lookup throws, neither default is set; if only the debtors lookup
		// throws, just the from account is set.
		try {
			setValueForKey(FROM_ACCOUNT, Account.getDefaultBankAccount(ContextManager.getSharedContext()));
			setValueForKey(TO_ACCOUNT, Account.getDefaultDebtorsAccount(ContextManager.getSharedContext()));
		} catch (Exception ex) {
			// do nothing
		}
		setViewPanel(new CreateJournalEntryView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// Access level 0 is sent for the previous and next controls of the edit panel.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
	}

	@Override
	public String getPreferenceIdentifier() {
		return "journalController";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("New journal entry");
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (FROM_ACCOUNT.equals(key) || TO_ACCOUNT.equals(key)) {
			// Both pickers get the same map, taken from Account.getAccountsForType(null).
			return Account.getAccountsForType(null);
		} else {
			return super.getChoicesForKey(key);
		}
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (AMOUNT.equals(key)) {
			return MoneyFormatter.getSharedInstance();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * Has the server post the entry, then closes the window. An entry with no amount is refused.
	 */
	public boolean commitChanges(boolean saveChanges, ProgressComponent progressComponent) {
		Money amount = (Money) getValueForKey(AMOUNT);
		// Only a missing or zero amount is refused here; a negative amount passes on to the
		// server.
		if (amount == null || amount.isZero()) {
			getFrame().createModalDialog("Enter the amount of the journal entry.");
			return false;
		}
		try {
			// A new service proxy is made for each commit, at the current server's address
			// followed by "/angel-server".
			AngelServerServices server = (AngelServerServices) LoginController.sharedInstance().getFactory()
					.create(AngelServerServices.class, LoginController.getCurrentServer() + "/angel-server");
			server.createJournalEntry(((Account) getValueForKey(FROM_ACCOUNT)).getRecordId(),
					((Account) getValueForKey(TO_ACCOUNT)).getRecordId(), amount);
		} catch (Exception e) {
			logger.error("the journal entry could not be posted", e);
			getFrame().createModalDialog("The journal entry could not be saved.");
			return false;
		}
		return super.commitChanges(saveChanges, progressComponent);
	}

}
