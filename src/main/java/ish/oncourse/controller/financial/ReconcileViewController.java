/*
 * Drives the bank reconciliation screen. It gathers the accounts that have payments banked up to
 * now and not yet reconciled, then lists the in and out payments of the chosen account and lets
 * the user toggle each one's reconciled flag. Choosing an account through setValueForKey resets
 * both totals and reloads the list, which recomputes the totals. A row-select event toggles one
 * payment and recomputes the totals only. Toggles stay in the controller's context until confirm
 * commits them or cancel rolls them back, and print hands the reconciled rows to the report found
 * by its key code.
 */
package ish.oncourse.controller.financial;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.financial.ReconcileView;
import ish.print.ReportDataSource;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class ReconcileViewController extends ViewController {

	private static final Logger logger = Logger.getLogger(ReconcileViewController.class);
	
	// Properties
	
	public static final String ACCOUNT = "account";
	public static final String PAYMENTS = "payments";

	public static final String PAYMENTS_RECONCILED_AMOUT = "reconciledAmount";
	public static final String PAYMENTS_UNRECONCILED_AMOUT = "unreconciledAmount";
	
	/**
	 * Holds one entry per qualifying payment, not per account, so an account with three open
	 * payments appears three times; refreshAccounts clears and refills it.
	 */
	private List<Account> accounts = new ArrayList<Account>();
	/**
	 * Created on the first sharedInstance call and returned on every later call, matching
	 * isSingleton.
	 */
	private static ReconcileViewController sharedInstance;
	/**
	 * Rebuilt as a new Vector by each updateList; it mixes PaymentIn and PaymentOut rows and is
	 * the list that updateTotals sums and print filters.
	 */
	private List<PaymentInterface> payments;

	/**
	 * shared controller
	 */
	public static ReconcileViewController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new ReconcileViewController();
		}
		return sharedInstance;
	}

	
	/**
	 * constructor
	 */
	public ReconcileViewController()
	{
		super();
		logger.debug("init");
		init();
	}

	public void init()
	{
		// Accounts are loaded and the first one selected, which fills the payment list, before
		// ReconcileView is constructed.
		refreshAccounts();

		setViewPanel(new ReconcileView(this), "CONTROL_PANEL_NONE");
		super.init();	
	}
	
	public void refreshAccounts(){
		// Selects incoming payments with a banked date up to the current moment that are still
		// unreconciled; future-dated bankings are left out.
		Expression data = ExpressionFactory.lessOrEqualExp("dateBanked", new Date() ).andExp(ExpressionFactory.matchExp("reconciled", PaymentIn.NOT_RECONCILED));
		List<PaymentIn> targetpayIn = getContext().performQuery(new SelectQuery(PaymentIn.class, data));
		
		accounts.clear();
		for (PaymentIn payment : targetpayIn) {
			accounts.add(payment.getAccountIn());
		}
		
		Expression dataOut = ExpressionFactory.lessOrEqualExp("dateBanked", new Date() ).andExp(ExpressionFactory.matchExp("reconciled", PaymentOut.NOT_RECONCILED));
		List<PaymentOut> targetPayOut = getContext().performQuery(new SelectQuery(PaymentOut.class, dataOut));
		
		for (PaymentOut payment : targetPayOut) {
			accounts.add(payment.getAccountOut());
		}
		
		// With no open payments the account becomes null, which makes updateList produce an empty
		// list and zero totals.
		if (accounts.size() > 0) {
			setValueForKey(ACCOUNT, accounts.get(0));
		} else {
			setValueForKey(ACCOUNT, null);
		}
		
		// Both events are fired so the view rereads the account choices and the payment table
		// after the reload.
		fireEvent(new CustomValueChangeEvent(this, ACCOUNT));
		fireEvent(new CustomValueChangeEvent(this, PAYMENTS));
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	/**
	 * 
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		if (ACCOUNT.equals(key)) {
			// Choices are keyed by description, so the repeated entries in accounts collapse to
			// one. For example, three payments on an account described "Cheque" give one "Cheque"
			// choice, kept at its first position by LinkedHashMap.
			Map<String,Account> choices = new LinkedHashMap<String,Account>();
			for (Account account:accounts) {
				choices.put(account.getDescription(), account);
			}
			return choices;
		} else {
			return super.getChoicesForKey(key);
		}
	}
	
	public void setValueForKey(String key, Object value) {
		// The value is stored first so that updateList reads the new account. The two total resets
		// use keys other than ACCOUNT, so they do not recurse back into the reload.
		super.setValueForKey(key, value);
		// refresh list when account choice changed
		if (ACCOUNT.equals(key)) {
			// init values
			setValueForKey(PAYMENTS_RECONCILED_AMOUT, Money.ZERO);
			setValueForKey(PAYMENTS_UNRECONCILED_AMOUT, Money.ZERO);
			updateList();
		}
	}
	
	private void updateList()
	{
		Account account = (Account) getValueForKey(ACCOUNT);
		
		// A fresh list each time, so a null account leaves it empty rather than showing the
		// previous account's rows.
		payments = new Vector<PaymentInterface>();
		
		if (account != null) {
			// Same filter as refreshAccounts, narrowed to this account through the accountIn
			// relationship; outgoing payments use accountOut below.
			Expression data = ExpressionFactory.matchExp("accountIn", account ).andExp(ExpressionFactory.lessOrEqualExp("dateBanked", new Date() ).andExp(ExpressionFactory.matchExp("reconciled", PaymentIn.NOT_RECONCILED)));
			List payIn = getContext().performQuery(new SelectQuery(PaymentIn.class, data));
			payments.addAll(payIn);
			
			Expression dataOut = ExpressionFactory.matchExp("accountOut", account ).andExp(ExpressionFactory.lessOrEqualExp("dateBanked", new Date() ).andExp(ExpressionFactory.matchExp("reconciled", PaymentOut.NOT_RECONCILED)));
			List<PaymentOut> payOut = getContext().performQuery(new SelectQuery(PaymentOut.class, dataOut));
			payments.addAll(payOut);
		}
		
		// Published before the totals are computed so the table and the totals describe the same
		// list.
		setValueForKey(PAYMENTS, payments);
		updateTotals();
	}
	
	/**
	 * update totals associated with list
	 *
	 */
	private void updateTotals(){
		// PaymentIn amounts add and PaymentOut amounts subtract within whichever bucket the flag
		// selects. For example, a reconciled 100 in and a reconciled 30 out give a reconciled
		// total of 70, and an unreconciled 50 out gives -50 unreconciled.
		Money rectotal = Money.ZERO;
		Money unrectotal = Money.ZERO;
		for (int index=0; index < payments.size(); index++) {
			PaymentInterface p = payments.get(index);
			// Both payment kinds are compared against PaymentIn's constant by int value, so the
			// comparison does not depend on which class's constant the flag object came from.
			if (p.getReconciled().intValue() == PaymentIn.RECONCILED.intValue()) {
				if (p instanceof PaymentIn) {
					rectotal = rectotal.add(p.getAmount());
				} else {
					rectotal = rectotal.subtract(p.getAmount());
				}
				
			} else {
				if (p instanceof PaymentIn) {
					unrectotal = unrectotal.add(p.getAmount());
				} else {
					unrectotal = unrectotal.subtract(p.getAmount());
				}
			}
		}
		
		setValueForKey(PAYMENTS_RECONCILED_AMOUT, rectotal);
		fireEvent(new CustomValueChangeEvent(this, PAYMENTS_RECONCILED_AMOUT));
		setValueForKey(PAYMENTS_UNRECONCILED_AMOUT, unrectotal);
		fireEvent(new CustomValueChangeEvent(this, PAYMENTS_UNRECONCILED_AMOUT));
	}
	

	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Reconciliation report");
	}

	public String getPreferenceIdentifier() {
		return "reconciliation.view";
	}

	public void cancel() {
		// Discards every reconciled toggle made on this screen before the window closes.
		getContext().rollbackChanges();

		dispose();
	}

	public void confirm() {
		// Persists the toggled reconciled flags before closing.
		getContext().commitChanges();

		dispose();
	}

	public void print() {
		// Only rows toggled to reconciled in this session are printed, because the list was loaded
		// with unreconciled payments only.
		java.util.List victims = ExpressionFactory.matchExp("reconciled", PaymentIn.RECONCILED).filterObjects((List) getValueForKey(PAYMENTS));		
	
		if (victims.size() == 0) {
			getFrame().createModalDialog("The reconcile report cannot be printed, no records reconciled to print.");
			return;
		}
		
		Expression filter = ExpressionFactory.matchExp(
				"keyCode",
				"ish.onCourse.reconcile");

		List reports = (getContext()).performQuery(new SelectQuery(Report.class,
				filter));
		// Exactly one report with this key code is required; none or several both end in the "not
		// installed" dialog.
		if (reports.size() == 1) {

			Report reconcileReport =  (Report) reports.get(0);

			ReportDataSource dataSource = new ReportDataSource(reconcileReport);
			PrintController printController = new PrintController(this);

			dataSource.setController(printController);
			
			printController.setValueForKey("print_forms", dataSource);
			// The report receives the filtered reconciled payments, the current user's full name
			// and the account's code and description.
			printController.setValueForKey("payments",victims);
			
			SystemUser currentUser = LoginController.getCurrentUser();
			printController.setValueForKey("userName",currentUser.getFirstName()+" "+currentUser.getLastName());
			
			Account account =  (Account) getValueForKey(ACCOUNT);
			printController.setValueForKey("accountName",account.getAccountCode() + " - " + account.getDescription());
			
			printController.setValueForKey("print_export", "print_to_pdf");
			// The print screen is set to close this reconcile window when it exits.
			printController.setDisposeParentOnExit(true);
			printController.showPrintExportOptions(true, true, false);
			printController.showPrintRecordsOptions(false);
			printController.showPrintReportOptions(false);
			printController.showPrintScreen();
		} else {
			getFrame()
					.createModalDialog(
							"The reconcile report cannot be printed, make sure that the report is installed.");
		}

	}

	/**
	 * @see ish.oncourse.controller.ViewController#propertyChange(java.beans.PropertyChangeEvent)
	 */

	public void propertyChange(PropertyChangeEvent event) {
        
		if ("SELECT_RECORD_ACTION".equals(event.getPropertyName()) ) {
			PaymentInterface select = (PaymentInterface)event.getNewValue();
			
			// Each select event flips the flag between the two states; the change stays
			// uncommitted in the context until confirm.
			if (PaymentIn.NOT_RECONCILED.equals(select.getReconciled()) ) {
				select.setReconciled(PaymentIn.RECONCILED);
			} else {
			   select.setReconciled(PaymentIn.NOT_RECONCILED);	
			}
			// Need to update the toggle totals
			updateTotals();
			// repaint the view.
			getEditView().repaint();
			
			return;
		}
		
        // Any other property change goes to the superclass. refreshAccounts then reloads the
        // accounts and reselects the first one, which rebuilds the payment list and totals.
        super.propertyChange(event);
        // Update the accounts in case another account which needs to reconciled has become
        // available
        refreshAccounts();
        getEditView().revalidate();
	}
}
