/*
 * Banks income: for the current user's default administration centre, or for none, it finds
 * successful cash, cheque, credit card and EFT payments with a positive amount and no banked date.
 * It groups them by income account and lets the user bank one account at a time.
 * showFrameWithParams calls update, which queries those payments to build the account choices and
 * selects the first one. Setting ACCOUNT through setValueForKey calls updateLists, which
 * re-queries that account's payments and splits them into four lists with counts and totals, then
 * fires the change events the view listens to. On confirm, every payment in paymentsToBank gets
 * the same banked date and is committed, then optionally printed. One shared instance is used.
 */
package ish.oncourse.controller.financial;

import static org.apache.cayenne.exp.ExpressionFactory.greaterExp;
import static org.apache.cayenne.exp.ExpressionFactory.matchExp;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.preference.FinancialPreferenceController;
import ish.oncourse.view.financial.BankedView;
import ish.print.PrintableObject;
import ish.print.ReportDataSource;
import ish.view.components.ToggleButton;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class BankedViewController extends ViewController {

	/**
	 * Key names under which the view reads values and receives change and access-rights events.
	 */
	public static final String ACCOUNT = "account";

	// 'Cheque Payments' Fields
	public static final String CHEQUE_PAYMENTS_DESCRIPTION = "chequePaymentsDesc";
	public static final String CHEQUE_PAYMENTS_TOTAL = "chequePaymentsTotal";
	public static final String CHEQUE_PAYMENTS = "chequePayments";

	// 'Cash Payments' Fields
	public static final String CASH_PAYMENTS_DESCRIPTION = "cashPaymentsDesc";
	public static final String CASH_PAYMENTS_TOTAL = "cashPaymentsTotal";
	public static final String CASH_PAYMENTS = "cashPayments";

	// 'Credit Card Payments' Fields
	public static final String CC_PAYMENTS_DESCRIPTION = "ccPaymentsDesc";
	public static final String CC_PAYMENTS_TOTAL = "ccPaymentsTotal";
	public static final String CC_PAYMENTS = "ccPayments";

	// 'EFT Payments' Fields
	public static final String EFT_PAYMENTS_DESCRIPTION = "eftPaymentsDesc";
	public static final String EFT_PAYMENTS_TOTAL = "eftPaymentsTotal";
	public static final String EFT_PAYMENTS = "eftPayments";

	public static final String PRINT_REPORT = "printReport";

	public static final String ACTION_TOGGLE_CHEQUE = "toggle_cheque";
	public static final String ACTION_TOGGLE_CASH = "toggle_cash";
	public static final String ACTION_TOGGLE_CC = "toggle_cc";
	public static final String ACTION_TOGGLE_EFT = "toggle_eft";

	/**
	 * Income accounts offered as choices; update clears and refills this list.
	 */
	private Vector<Account> accounts = new Vector<Account>();

	/**
	 * Replaced on every updateLists call; confirm banks and prints exactly this list, so it always
	 * matches the account last selected.
	 */
	private List<PaymentInterface> paymentsToBank;
	private static Logger logger = Logger.getLogger(BankedViewController.class);

	private static BankedViewController sharedInstance;

	/**
	 * Creates the instance on first call and returns that same object afterwards.
	 */
	public static BankedViewController sharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new BankedViewController();
		}
		return sharedInstance;
	}

	public BankedViewController() {
		logger.debug("BankedViewController init");
		init();
	}

	@Override
	public void showFrameWithParams(Map<String, ? extends Object> params) {
		// The account is chosen before the frame is shown. The lists are rebuilt again after the
		// frame is shown and titled, so their events are fired once it is displayed.
		update();
		super.showFrameWithParams(params);
		setFrameTitle(this);
		updateLists();
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public List<? extends PrintableObject> getPaymentsToBank() {
		return paymentsToBank;
	}

	private void update() {
		resetContext();

		// Payments qualify only if all of these hold: not yet banked, status SUCCESS, amount above
		// zero, type one of the four listed, and administration centre equal to the user's default
		// centre or null.
		Expression qualifier = matchExp("dateBanked", null).andExp(matchExp("status", PaymentStatus.SUCCESS)).andExp(
				greaterExp("amount", Money.ZERO)).andExp(
				matchExp("type", PaymentType.CASH).orExp(matchExp("type", PaymentType.CHEQUE)).orExp(
						matchExp("type", PaymentType.CREDIT_CARD)).orExp(matchExp("type", PaymentType.EFT))).andExp(
				matchExp("administrationCentre", LoginController.getCurrentUser().getDefaultAdministrationCentre()).orExp(
						matchExp("administrationCentre", null)));

		List<PaymentIn> payments = getContext().performQuery(new SelectQuery(PaymentIn.class, qualifier));
		accounts.clear();
		for (int i = 0; i < payments.size(); i++) {
			PaymentIn payment = payments.get(i);
			// accounts is rebuilt on each call, so only accounts with unbanked payments are listed.
			if (!accounts.contains(payment.getAccountIn())) {
				accounts.add(payment.getAccountIn());
			}
		}

		// Selecting the first account runs updateLists through setValueForKey. When nothing
		// qualifies, the dialog is shown and cancel is deferred with invokeLater, so dispose runs
		// after the current event handling has finished.
		if (accounts.size() > 0) {
			setValueForKey(ACCOUNT, accounts.get(0));
		} else {
			getFrame().createModalDialog("There are no items waiting to be banked.", "Close");
			getFrame().removeSheet();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cancel();
				}
			});
		}

		// Tells the view that ACCOUNT changed so it reloads its choices and selection.
		fireEvent(new CustomValueChangeEvent(this, ACCOUNT));

	}

	@Override
	public void init() {
		// Set before the view is built so that the view starts with printing on.
		setValueForKey(PRINT_REPORT, Boolean.TRUE);
		setViewPanel(new BankedView(this), "CONTROL_PANEL_NONE");

		super.init();

		// When init runs from the constructor, accounts is still empty, so ACCOUNT is set to null.
		// That runs updateLists with no account, emptying and hiding all four lists until update
		// fills the choices.
		if (accounts.size() > 0) {
			setValueForKey(ACCOUNT, accounts.get(0));
			fireEvent(new CustomValueChangeEvent(this, ACCOUNT));
		} else {
			setValueForKey(ACCOUNT, null);
		}

	}

	/**
	 * Choices are keyed by account description in accounts order. If two accounts share a
	 * description, the later one replaces the earlier under that key.
	 */
	public Map<String, ?> getChoicesForKey(String key) {

		if (ACCOUNT.equals(key)) {
			Map<String, Account> choices = new LinkedHashMap<String, Account>();
			for (int i = 0; i < accounts.size(); i++) {
				Account account = accounts.get(i);
				choices.put(account.getDescription(), account);
			}
			return choices;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
		// Every change of ACCOUNT, including a selection made in the view, rebuilds the lists.
		if (ACCOUNT.equals(key)) {
			updateLists();
		}

	}

	private void updateLists() {

		Vector<PaymentInterface> cheques = new Vector<PaymentInterface>();
		Vector<PaymentInterface> cash = new Vector<PaymentInterface>();
		Vector<PaymentInterface> creditCards = new Vector<PaymentInterface>();
		Vector<PaymentInterface> eft = new Vector<PaymentInterface>();

		Money chequeTotal = Money.ZERO;
		Money cashTotal = Money.ZERO;
		Money ccTotal = Money.ZERO;
		Money eftTotal = Money.ZERO;

		// With a null account, paymentsToBank stays empty, so all totals are zero and every list
		// is hidden.
		Account account = (Account) getValueForKey(ACCOUNT);

		paymentsToBank = new Vector<PaymentInterface>();

		if (account != null) {
			// Only the four banked payment types are selected, so every payment in paymentsToBank
			// falls into one of the lists.
			Expression qualifier = matchExp("accountIn", account).andExp(matchExp("dateBanked", null)).andExp(
					matchExp("status", PaymentStatus.SUCCESS)).andExp(greaterExp("amount", Money.ZERO)).andExp(
					matchExp("type", PaymentType.CASH).orExp(matchExp("type", PaymentType.CHEQUE)).orExp(
							matchExp("type", PaymentType.CREDIT_CARD)).orExp(matchExp("type", PaymentType.EFT))).andExp(
					matchExp("administrationCentre", LoginController.getCurrentUser().getDefaultAdministrationCentre()).orExp(
							matchExp("administrationCentre", null)));

			List<PaymentIn> payments = getContext().performQuery(new SelectQuery(PaymentIn.class, qualifier));

			paymentsToBank.addAll(payments);
		}
		// Each payment goes into the list and total for its type. For example, cash payments of 10
		// and 5.50 give a cash total equal to their sum and the description "Cash (2 payments)".
		for (PaymentInterface payment : paymentsToBank) {
			if (PaymentType.CHEQUE.equals(payment.getType())) {
				cheques.add(payment);
				chequeTotal = chequeTotal.add(payment.getAmount());
			} else if (PaymentType.CASH.equals(payment.getType())) {
				cash.add(payment);
				cashTotal = cashTotal.add(payment.getAmount());
			} else if (PaymentType.CREDIT_CARD.equals(payment.getType())) {
				creditCards.add(payment);
				ccTotal = ccTotal.add(payment.getAmount());
			} else if (PaymentType.EFT.equals(payment.getType())) {
				eftTotal = eftTotal.add(payment.getAmount());
				eft.add(payment);
			}
		}

		setValueForKey(CHEQUE_PAYMENTS, cheques);
		setValueForKey(CASH_PAYMENTS, cash);
		setValueForKey(CC_PAYMENTS, creditCards);
		setValueForKey(EFT_PAYMENTS, eft);

		// The stored totals hold the plain money text, while the events fired below carry the same
		// text prefixed with the short currency symbol.
		setValueForKey(CHEQUE_PAYMENTS_TOTAL, chequeTotal.toString());
		setValueForKey(CASH_PAYMENTS_TOTAL, cashTotal.toString());
		setValueForKey(CC_PAYMENTS_TOTAL, ccTotal.toString());
		setValueForKey(EFT_PAYMENTS_TOTAL, eftTotal.toString());

		// A toggle holds true when its list is empty, and the same flag hides that list through
		// toggleListVisibility.
		setValueForKey(ACTION_TOGGLE_CHEQUE, cheques.size() == 0);
		setValueForKey(ACTION_TOGGLE_CASH, cash.size() == 0);
		setValueForKey(ACTION_TOGGLE_CC, creditCards.size() == 0);
		setValueForKey(ACTION_TOGGLE_EFT, eft.size() == 0);

		toggleListVisibility(CHEQUE_PAYMENTS, cheques.size() == 0);
		toggleListVisibility(CASH_PAYMENTS, cash.size() == 0);
		toggleListVisibility(CC_PAYMENTS, creditCards.size() == 0);
		toggleListVisibility(EFT_PAYMENTS, eft.size() == 0);

		updateDescription(CHEQUE_PAYMENTS_DESCRIPTION, "Cheque", cheques.size());
		updateDescription(CASH_PAYMENTS_DESCRIPTION, "Cash", cash.size());
		updateDescription(CC_PAYMENTS_DESCRIPTION, "Credit cards", creditCards.size());
		updateDescription(EFT_PAYMENTS_DESCRIPTION, "EFT", eft.size());

		fireEvent(new CustomValueChangeEvent(this, CHEQUE_PAYMENTS, cheques));
		fireEvent(new CustomValueChangeEvent(this, CASH_PAYMENTS, cash));
		fireEvent(new CustomValueChangeEvent(this, CC_PAYMENTS, creditCards));
		fireEvent(new CustomValueChangeEvent(this, EFT_PAYMENTS, eft));

		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CHEQUE));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CASH));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_CC));
		fireEvent(new CustomValueChangeEvent(this, ACTION_TOGGLE_EFT));

		fireEvent(new CustomValueChangeEvent(this, CHEQUE_PAYMENTS_TOTAL, FinancialPreferenceController.currencySymbolShort()
				+ chequeTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, CASH_PAYMENTS_TOTAL, FinancialPreferenceController.currencySymbolShort()
				+ cashTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, CC_PAYMENTS_TOTAL, FinancialPreferenceController.currencySymbolShort()
				+ ccTotal.toString()));
		fireEvent(new CustomValueChangeEvent(this, EFT_PAYMENTS_TOTAL, FinancialPreferenceController.currencySymbolShort()
				+ eftTotal.toString()));
	}

	/**
	 * Builds the label from the count: 0 gives "Cheque", 1 gives "Cheque (1 payment)", 3 gives
	 * "Cheque (3 payments)".
	 */
	private void updateDescription(String descKey, String name, int count) {
		String result = name;

		if (count == 1) {
			result += " (1 payment)";
		} else if (count > 1) {
			result += " (" + count + " payments)";
		}
		setValueForKey(descKey, result);
		fireEvent(new CustomValueChangeEvent(this, descKey, result));
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		// Uses the same default administration centre that the payment queries filter on.
		getFrame().setTitle("Deposit banking for " + LoginController.getCurrentUser().getDefaultAdministrationCentre().getName());
	}

	@Override
	public String getPreferenceIdentifier() {
		return "banked.view";
	}

	public void cancel() {
		dispose();
	}

	/**
	 * All payments share one timestamp and are committed before printing, so the printed records
	 * already carry their banked date. When printing is requested, exactly one report with that
	 * key code must exist; with zero or several, a dialog is shown and the window stays open even
	 * though the payments are already committed.
	 */
	public void confirm() {
		Date date = new Date();
		for (int i = 0; i < paymentsToBank.size(); i++) {
			paymentsToBank.get(i).setDateBanked(date);
		}

		getContext().commitChanges();

		if ((Boolean) getValueForKey(PRINT_REPORT)) {

			Expression qualifier = matchExp("keyCode", "ish.onCourse.banking2");
			List<Report> reports = getContext().performQuery(new SelectQuery(Report.class, qualifier));
			if (reports.size() == 1) {
				Report report = reports.get(0);
				ReportDataSource reportDataSource = new ReportDataSource(report);

				PrintController printController = new PrintController(this);
				reportDataSource.setController(printController);
				printController.setValueForKey("print_forms", reportDataSource);
				printController.setValueForKey("print_export", "print_to_printer");

				// The printer receives its own list holding the same payments.
				printController.setRecordsToPrint(new ArrayList<PrintableObject>(paymentsToBank));

				printController.setDisposeParentOnExit(true);
				printController.showPrintRecordsOptions(false);
				printController.showPrintExportOptions(true, true, false);
				printController.showPrintReportOptions(false);
				printController.setShowProgress(false);

				printController.processValidation();
				printController.showPrintScreen();
			} else {
				getFrame().createModalDialog("The banking report cannot be printed, make sure that the report is installed.");
			}
		} else {
			// With printing off, the window closes directly after the commit.
			getFrame().setVisible(false);
			dispose();
		}
	}

	// an empty (hidden) list gets access level 0, otherwise 4
	private void toggleListVisibility(String listKey, boolean hidden) {
		int access = hidden ? 0 : 4;
		fireEvent(new AccessRightsChangeEvent(this, listKey, access));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Maps the toggle's key to its list, and the toggle's current value decides whether the
		// list is hidden. A toggle with any other key passes a null list key. The event is always
		// passed on to the base handler.
		if (e.getSource() instanceof ToggleButton) {
			ToggleButton toggleObject = (ToggleButton) e.getSource();
			String listKey = null;
			if (ACTION_TOGGLE_CHEQUE.equals(toggleObject.getPropertyKey())) {
				listKey = CHEQUE_PAYMENTS;
			} else
			if (ACTION_TOGGLE_CASH.equals(toggleObject.getPropertyKey())) {
				listKey = CASH_PAYMENTS;
			} else
			if (ACTION_TOGGLE_CC.equals(toggleObject.getPropertyKey())) {
				listKey = CC_PAYMENTS;
			} else
			if (ACTION_TOGGLE_EFT.equals(toggleObject.getPropertyKey())) {
				listKey = EFT_PAYMENTS;
			}
			toggleListVisibility(listKey, ((Boolean) toggleObject.getCurrentValue()).booleanValue());
		}
		super.actionPerformed(e);
	}
}
