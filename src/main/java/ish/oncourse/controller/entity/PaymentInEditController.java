/*
 * Edits one incoming payment. While the record is new, a change of payer or amount reloads the
 * payer's unbalanced invoices, removes every existing allocation and spreads the amount over those
 * invoices. The payer's total owing is recalculated, and the unallocated remainder is kept under
 * AMOUNT_LEFT_PROPERTY. Selecting an invoice in the view arrives through propertyChange and
 * toggles that invoice's allocation. Validation requires the non-deleted lines to add up to the
 * amount. Committing a new payment saves it, runs the post-processor for a non-zero amount and may
 * queue a confirmation email; committing an existing one only closes the editor.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.AngelApp;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CreditCardType;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.PaymentPostProcessor;
import ish.oncourse.view.entity.PaymentInView;
import ish.oncourse.view.financial.RefundCreditCardDetails;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class PaymentInEditController extends EditController<PaymentIn> {
	private static Logger logger = Logger.getLogger(PaymentInEditController.class);
	public static final String AMOUNT_LEFT_PROPERTY = PaymentInEditController.class.getPackage() + ".paymentIn_amount_left";
	public static final String UNPAID_INVOICES = PaymentInEditController.class.getPackage() + ".unpaid_invoices";
	public static final String INVOICES = "invoices";
	public static final String EMAIL_CONFIRMATION = "email_confirmation";
	/**
	 * Shared with the PaymentIn allocate and deallocate helpers, which receive it on every call.
	 * propertyChange subtracts each line in it from the payment amount to work out the money left.
	 */
	private List<PaymentInLine> paymentInLines = new ArrayList<PaymentInLine>();

	/**
	 * Refreshed whenever the payer, the amount or an invoice selection changes, and read by
	 * performLocalValidation; a null value is treated there as zero.
	 */
	private Money owingForPayer = Money.ZERO;

	public PaymentInEditController(ViewController parent, CayenneContext context, ViewController invoker,
			PaymentIn pi, Boolean newRecord) throws IllegalStateException, NullPointerException {
		super(parent, context, invoker, pi, newRecord);
	}

	/**
	 * Only payments whose "reconciled" value equals PaymentIn.RECONCILED are matched by default.
	 */
	public Expression defaultFindExpression() {
		return ExpressionFactory.matchExp("reconciled", PaymentIn.RECONCILED);
	}

	/**
	 * Without a payer there are no invoices to pay, so AMOUNT_LEFT_PROPERTY keeps whatever the
	 * caller set. Otherwise the remainder returned by allocateMoneyToInvoices becomes the new
	 * amount left, and both that field and the invoice list are refreshed.
	 */
	private void distributePaymentInToInvoices() {
		if (getPaymentIn().getPayer() == null) {
			return;
		}

		Money moneyLeft = PaymentIn.allocateMoneyToInvoices(getPaymentIn().getAmount(),
				(List<Invoice>) getValueForKey(INVOICES), getPaymentIn(), paymentInLines);
		setValueForKey(AMOUNT_LEFT_PROPERTY, moneyLeft);
		fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, INVOICES));
	}

	@Override
	public String getEntityName() {
		return "Payment In";
	}

	@Override
	public DefaultFormatter getFormatterForKey(String propertyName) {

		// The card description and the status are shown as plain text, while the two money fields
		// use the shared money formatter.
		if (RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY.equals(propertyName)) {
			return new DefaultFormatter();
		}

		if ("status".equals(propertyName)) {
			return new DefaultFormatter();
		}

		if (AMOUNT_LEFT_PROPERTY.equals(propertyName) || "payer.total_owing".equals(propertyName)) {
			return MoneyFormatter.getSharedInstance();
		}

		return super.getFormatterForKey(propertyName);
	}

	public PaymentIn getPaymentIn() {
		return getRecord();
	}

	@Override
	public String getRecordDescription() {
		return "";
	}

	/**
	 * An unset checkbox value counts as false, and the payer's email is checked again here so a
	 * stale true value cannot survive a change of payer.
	 */
	public boolean getConfirmationEmail() {
		Boolean valueForKey = (Boolean) getValueForKey(EMAIL_CONFIRMATION);
		boolean selected = valueForKey == null ? false : valueForKey.booleanValue();

		// no confirmation can be sent to a payer without an email address
		if (getRecord().getPayer() == null || getRecord().getPayer().getEmail() == null
				|| getRecord().getPayer().getEmail().length() == 0) {
			selected = false;
		}
		return selected;
	}

	@Override
	public void init() {
		// The email default is read from preferences before the view panel is built, and the
		// amount left is zeroed before super.init, so the view starts with both values in place.
		// updateView then applies the field access rights.
		keyCode = KeyCode.PAYMENT_IN;
		setValueForKey(EMAIL_CONFIRMATION, PreferenceController.getController().hasEmailBeenConfigured());
		setViewPanel(new PaymentInView(this), "CONTROL_PANEL_EDIT");
		setValueForKey(AMOUNT_LEFT_PROPERTY, Money.ZERO);
		super.init();
		updateView();
	}

	/**
	 * Runs from both init and setRecord, so every record shown gets its access rights. An existing
	 * payment gets events for its cheque, card, payer, account, amount, date and line fields. A
	 * new one gets events only for cc_trans, dateBanked and payer.total_owing, plus the email
	 * checkbox when email is not configured.
	 */
	private void updateView() {
		if (!isNewRecord()) {
			fireEvent(new AccessRightsChangeEvent(this, "chequeBank", 1));
			fireEvent(new AccessRightsChangeEvent(this, "chequeBranch", 1));
			fireEvent(new AccessRightsChangeEvent(this, "chequeDrawer", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardCVV", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardExpiry", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardName", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardNumber", 1));
			fireEvent(new AccessRightsChangeEvent(this, "creditCardType", 1));
			fireEvent(new AccessRightsChangeEvent(this, "payer", 1));
			fireEvent(new AccessRightsChangeEvent(this, "type", 1));
			fireEvent(new AccessRightsChangeEvent(this, "accountIn", 1));
			fireEvent(new AccessRightsChangeEvent(this, "type", 1));
			fireEvent(new AccessRightsChangeEvent(this, "amount", 1));
			fireEvent(new AccessRightsChangeEvent(this, "dateBanked", 1));
			fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION, 1));
			fireEvent(new AccessRightsChangeEvent(this, "paymentInLines", 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "cc_trans", 0));
			fireEvent(new AccessRightsChangeEvent(this, "dateBanked", 1));
			fireEvent(new AccessRightsChangeEvent(this, "payer.total_owing", 1));
			if (!PreferenceController.getController().hasEmailBeenConfigured()) {
				fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION, 1));
			}
		}
		fireEvent(new CustomValueChangeEvent(this, "type"));
		fireEvent(new CustomValueChangeEvent(this, "paymentInLines"));
	}

	@Override
	public void setRecord(PersistentObjectI pi, boolean newRecord) {
		super.setRecord(pi, newRecord);
		updateView();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();

		// Example: a new payment of 50 for a payer whose owing is 0 or less fails on "amount"; a
		// payment of 0 passes this check.
		Money total = getPaymentIn().getAmount();

		if (owingForPayer == null) {
			owingForPayer = Money.ZERO;
		}

		if (owingForPayer.compareTo(Money.ZERO) <= 0 && total.compareTo(Money.ZERO) != 0
				&& getPaymentIn().isNewRecord()) {
			vr.addFailure(ValidationFailure.validationFailure(this, "amount",
					"This payment must be " + Money.ZERO.toString()));
		}

		if (getPaymentIn().getPaymentInLines() == null || getPaymentIn().getPaymentInLines().size() == 0) {
			vr.addFailure(ValidationFailure.validationFailure(this, "paymentInLines",
					"There are no invoices selected to pay."));
		}

		// Only non-deleted lines count. Lines of 30 and 20 against an amount of 50 give 50 - 50 =
		// 0 and pass. An amount of 60 gives -10, and the failure is reported on both the lines and
		// the amount field.
		Money invoicesAllocated = Money.ZERO;
		for (PaymentInLine line : getPaymentIn().getPaymentInLines()) {
			// 6 is the deleted persistence state
			if (line.getPersistenceState() != PersistenceState.DELETED) {
				invoicesAllocated = invoicesAllocated.add(line.getAmount());
			}
		}

		if (invoicesAllocated.add(getPaymentIn().getAmount().negate()).compareTo(Money.ZERO) != 0) {
			vr.addFailure(ValidationFailure.validationFailure(this, "paymentInLines",
					"The payment total does not match the allocated amount."));
			vr.addFailure(ValidationFailure.validationFailure(this, "amount",
					"The payment total does not match the allocated amount."));
		}

		return vr;
	}

	@Override
	public void setupSaveAction() {
		// Only new records get the save action set up; existing payments are not saved again (see
		// commitChanges).
		if (!isNewRecord()) {
			return;
		}
		super.setupSaveAction();
	}

	private void startAllocatingMoney() {
		// Loops over a snapshot of the payment's lines, so changes the deallocation makes to that
		// collection cannot disturb the iteration.
		List<PaymentInLine> lines = new ArrayList<PaymentInLine>(getPaymentIn().getPaymentInLines());

		for (PaymentInLine paymentInLine : lines) {
			PaymentIn.invoiceDeallocate(paymentInLine.getInvoice(), getPaymentIn(), paymentInLines);
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface comp, Object newValue) {
		logger.debug("value changed " + comp.getPropertyKey() + " " + newValue + " " + comp);

		// In debug mode, typing one of the two test names into the card name field fills the card
		// fields with fixed test values, and those fields are then refreshed.
		if (AngelApp.DEBUG_MODE && "creditCardName".equals(comp.getPropertyKey())) {
			if ("visa-test".equals(newValue) || "test".equals(newValue)) {
				getPaymentIn().setCreditCardCVV("123");
				getPaymentIn().setCreditCardNumber("4444333322221111");
				getPaymentIn().setCreditCardExpiry("09/09");
				getPaymentIn().setCreditCardType(CreditCardType.VISA);
			}
			fireEvent(new CustomValueChangeEvent(this, "creditCardCVV"));
			fireEvent(new CustomValueChangeEvent(this, "creditCardType"));
			fireEvent(new CustomValueChangeEvent(this, "creditCardExpiry"));
			fireEvent(new CustomValueChangeEvent(this, "creditCardNumber"));
		}

		// The superclass stores the new value first, so the payer and amount read below are
		// already the updated ones.
		super.valueChanged(comp, newValue);
		if (isNewRecord()
				&& ("payer".equals(comp.getPropertyKey()) || "amount".equals(comp
						.getPropertyKey()))) {
			// A null payer gives an empty invoice list rather than null, which keeps the
			// allocation and the invoice table working.
			if ("payer".equals(comp.getPropertyKey())) {
				if (getPaymentIn().getPayer() != null) {
					setValueForKey(INVOICES, getPaymentIn().getPayer().getUnbalancedInvoices());
				} else {
					setValueForKey(INVOICES, new ArrayList<Invoice>());
				}
				fireEvent(new CustomValueChangeEvent(comp, "payer.suburb"));
				fireEvent(new CustomValueChangeEvent(comp, "payer.birthDate"));
			}

			logger.debug("starting assignment of money");
			// The order matters: all old allocations are removed, the owing is recalculated, and
			// the amount left is reset to the full amount. distributePaymentInToInvoices then
			// overwrites it with the real remainder, but only when there is a payer.
			startAllocatingMoney();

			owingForPayer = Invoice.amountOwingForPayer(getPaymentIn().getPayer());
			setValueForKey(AMOUNT_LEFT_PROPERTY, getPaymentIn().getAmount());

			logger.debug("allocating defaults");
			distributePaymentInToInvoices();
			fireEvent(new CustomValueChangeEvent(comp, INVOICES));
			fireEvent(new CustomValueChangeEvent(comp, AMOUNT_LEFT_PROPERTY));
			fireEvent(new CustomValueChangeEvent(comp, "invoice_to_be_paid_property"));
			fireEvent(new CustomValueChangeEvent(comp, "amountOwing"));
			fireEvent(new CustomValueChangeEvent(comp, "payer.total_owing"));
			processValidation();
		} else if (EMAIL_CONFIRMATION.equals(comp.getPropertyKey())
				&& (getRecord().getPayer() == null || getRecord().getPayer().getEmail() == null || getRecord().getPayer()
						.getEmail().length() == 0)) {
			setValueForKey(EMAIL_CONFIRMATION, false);
			fireEvent(new CustomValueChangeEvent(this, EMAIL_CONFIRMATION));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// For a new payment, selecting an invoice toggles its allocation; every other event, and
		// every event for an existing payment, goes to the superclass.
		if (isNewRecord() && event.getPropertyName().equals("SELECT_RECORD_ACTION")) {
			Invoice invoice = (Invoice) event.getNewValue();
			Money paymentinLinesAssigned = (Money) invoice
					.getValueForKey("invoice_to_be_paid_property");
			Money moneyLeft = (Money) getValueForKey(AMOUNT_LEFT_PROPERTY);
			// An invoice with nothing allocated is given up to the money left, as long as that is
			// positive. If nothing is left, a dialog is shown instead. Any other case, such as an
			// invoice that already holds money, removes that invoice's allocation.
			if (paymentinLinesAssigned.equals(Money.ZERO) && moneyLeft.equals(Money.ZERO)) {
				getFrame()
						.createModalDialog("There is no more money to allocate, unselect some other invoice first");
			} else {
				if (paymentinLinesAssigned.equals(Money.ZERO) && moneyLeft.compareTo(Money.ZERO) > 0) {
					PaymentIn.invoiceAllocate(invoice, moneyLeft, getPaymentIn(), paymentInLines);
				} else {
					PaymentIn.invoiceDeallocate(invoice, getPaymentIn(), paymentInLines);
				}

				invoice.updateAmountOwing();
				owingForPayer = Invoice.amountOwingForPayer(getPaymentIn().getPayer());

				// Rebuilt from the shared line list rather than adjusted step by step. Example: an
				// amount of 100 with lines of 40 and 25 leaves 35.
				Money newMoneyLeft = getPaymentIn().getAmount();
				for (int i = 0; i < paymentInLines.size(); i++) {
					PaymentInLine paymentinLine = paymentInLines.get(i);
					newMoneyLeft = newMoneyLeft.subtract(paymentinLine.getAmount());
				}
				setValueForKey(AMOUNT_LEFT_PROPERTY, newMoneyLeft);

				fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
				fireEvent(new CustomValueChangeEvent(this, "invoice_to_be_paid_property"));
				fireEvent(new CustomValueChangeEvent(this, "amountOwing"));
				fireEvent(new CustomValueChangeEvent(this, "payer.total_owing"));
				fireEvent(new CustomValueChangeEvent(this, INVOICES));
				processValidation();
			}
		} else {
			super.propertyChange(event);
		}
	}

	public void setNewPaymentIn(PaymentIn newPayment) {
		setRecord(newPayment);
	}

	@Override
	public boolean commitChanges(boolean interactive, ProgressComponent progressBar) {
		if (isNewRecord()) {

			progressBar.setText("Saving the payment");

			// Saves without interaction. The processing below runs only if the save worked, and
			// dispose is likewise called only on success.
			boolean saved = super.commitChanges(false, progressBar);

			if (saved) {

				Boolean doneOK = Boolean.FALSE;

				try {
					progressBar.setText("Processing the payment");

					// A zero payment is not post-processed, so doneOK stays false and no
					// confirmation email is sent for it.
					if (!getPaymentIn().getAmount().equals(Money.ZERO)) {
						PaymentPostProcessor postProcessor = new PaymentPostProcessor(this, getPaymentIn(), null);
						doneOK = postProcessor.process();
					}
				} catch (Exception e) {
					// The failure is logged and shown to the user. The payment stays saved and the
					// method still returns true.
					logger.error("The postprocessing of the payment failed", e);
					getFrame().createModalDialog("The processing of the payment failed.");
				}

				// email the most recent paid invoice to the payer
				if (Boolean.TRUE.equals(doneOK) && getConfirmationEmail()) {
					Invoice printInvoice = null;
					// Of the invoices this payment pays, the one created last is emailed.
					for (PaymentInLine line : getPaymentIn().getPaymentInLines()) {
						if (printInvoice == null || printInvoice.getCreatedOn().before(line.getInvoice().getCreatedOn())) {
							printInvoice = line.getInvoice();
						}
					}
					if (printInvoice != null) {
						// The emailer works in its own new context and queues the invoice for the
						// payer; a false result is reported in a dialog.
						MessageHandler<Invoice> emailer = new MessageHandler<Invoice>(ContextManager
								.getNewDedicatedContext(), PreferenceController.getController(), ContextManager
								.getObjectTypes(), LoginController.getCurrentUser());
						if (!emailer.queueInvoiceForPayer(printInvoice)) {
							getFrame().createModalDialog("Sending of the message failed.");
						}
					}
				}

				dispose();
			}

			return saved;
		} else {
			// An existing payment is never saved again: the editor closes and true is returned, so
			// callers treat it as done.
			logger.warn("cannot re-save payment in");
			dispose();
			return true;
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String listName) {
		// The "type" choices are the same for new and existing payments; card types depend on the
		// current preferences.
		if ("type".equals(listName)) {
			if (isNewRecord()) {
				return PaymentIn.getPaymentInTypes();
			}
			return PaymentIn.getPaymentInTypes();
		} else if ("creditCardType".equals(listName)) {
			return CreditCardType.getAvailableTypes(PreferenceController.getController());
		}
		return super.getChoicesForKey(listName);
	}
}
