/*
 * Edits a payment out record; for a new payment, it spreads the entered amount over the payee's
 * unbalanced invoices and checks the result before saving. A change of payee or amount in
 * valueChanged removes the current allocations in startAllocatingMoney, then reallocates through
 * PaymentOut.allocateMoneyToInvoices. Selecting an invoice in the view (SELECT_RECORD_ACTION in
 * propertyChange) allocates to or deallocates from that one invoice. Both paths keep the working
 * paymentOutLines list, owingForPayer and the AMOUNT_LEFT_PROPERTY value in step, and then run
 * processValidation. Choosing a refundable PaymentIn under the RefundableCreditCardPaymentIns key
 * copies its card details into the record. commitChanges saves a new payment and runs
 * PaymentPostProcessor; an existing record is never saved again.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CreditCardType;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.util.PaymentPostProcessor;
import ish.oncourse.view.entity.PaymentOutView;
import ish.oncourse.view.financial.RefundCreditCardDetails;
import ish.util.MoneyFormatter;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Typed to PaymentOut, so getRecord returns the payment out being edited.
 */
public class PaymentOutEditController extends EditController<PaymentOut> {

    private static Logger logger = Logger.getLogger(PaymentOutEditController.class);

    /**
     * Holds the money not yet placed on invoices; it must be set before validation reads it,
     * because validation casts it and calls compareTo. The key is built from Package.toString, so
     * it begins with the word "package" and the package name; it is only ever compared by
     * equality.
     */
    public static final String AMOUNT_LEFT_PROPERTY = PaymentOutEditController.class.getPackage() + ".paymentIn_amount_left";

    public static final String UNPAID_INVOICES = PaymentOutEditController.class.getPackage() + ".unpaid_invoices";

    /**
     * Holds the payee's unbalanced invoices, set in valueChanged and read by the owing totals and
     * by allocation; this class does not handle it, so it is stored and read through the base
     * class.
     */
    public static final String INVOICES = "invoices";

    /**
     * This value is never stored: getValueForKey computes it on each read with getTotalOwing.
     */
    public static final String TOTAL_OWING_PROPERTY = PaymentOutEditController.class.getPackage() + ".payer_total_owing";

    /**
     * Computed on each read by getPendingBalance, the total owing plus the entered amount.
     */
    public static final String PENDING_BALANCE_PROPERTY = PaymentOutEditController.class.getPackage() + ".pending_balance";

    /**
     * Working list of allocation lines; the PaymentOut allocate and deallocate helpers update it,
     * and propertyChange sums it to work out the amount left.
     */
    private List<PaymentOutLine> paymentOutLines = new ArrayList<PaymentOutLine>();

    /**
     * Stores value in form of amount owing for given client. Used in validation to operate proper limit of money user is able to allocate
     */
    private Money owingForPayer = Money.ZERO;

    /**
     * The incoming payment chosen for a credit card refund, read and written through the
     * RefundableCreditCardPaymentIns key; while it is null, validation applies the credit note and
     * full allocation checks.
     */
    private PaymentIn refundedPaymentIn;

    private String manualCCRef;

    public PaymentOutEditController(ViewController controller, CayenneContext context, ViewController parentController,
                                    PaymentOut record, Boolean isNew) throws IllegalStateException, NullPointerException {
        super(controller, context, parentController, record, isNew);
    }

    /**
     * Adds the entered amount to the adjusted total owing; for example, a total owing of -50
     * (credit) with an amount of 30 gives -20. A null amount leaves the total unchanged.
     */
    public Money getPendingBalance() {
        Money pendingBalance = getTotalOwing();

        Money amount = getRecord().getAmount();

        if (amount != null) {
            pendingBalance = pendingBalance.add(amount);
        }

        return pendingBalance;
    }

    /**
     * Computes a sum of amount owing for each of payer invoices, adjusted by the amounts currently being allocated.
     */
    public Money getTotalOwing() {
        Money totalOwing = Money.ZERO;

        // INVOICES is not handled by this class's getValueForKey, so the list comes from the base
        // class store; when it is null the total stays zero.
        List invoices = (List) getValueForKey(PaymentOutEditController.INVOICES);
        if (invoices != null) {
            for (Invoice invoice : (List<Invoice>) invoices) {
                Money amount = invoice.getAmountOwing();
                if (amount != null) {
                    totalOwing = totalOwing.add(amount);
                }

                // account for the amount which is being allocated (allocated but not saved yet)

                Money invoiceToBePaidProperty = (Money) invoice.getValueForKey("invoice_to_be_paid_property");
                if (invoiceToBePaidProperty != null) {
                    // The sign test uses the running total so far, not the single invoice. For
                    // example, a running total of 100 with 40 being allocated gives 60, while a
                    // running total of -80 with 30 allocated gives -50, moving the credit toward
                    // zero.
                    totalOwing = totalOwing.isGreaterThan(Money.ZERO) ? totalOwing.subtract(invoiceToBePaidProperty) : totalOwing
                            .add(invoiceToBePaidProperty);
                }
            }
        }
        return totalOwing;
    }

    /**
     * Computes a sum of amount owing for each of payer invoices.
     */
    public Money getOwing() {
        // Unlike getTotalOwing, this ignores allocations in progress; validation compares the
        // amount against its absolute value.
        Money totalOwing = Money.ZERO;

        List invoices = (List) getValueForKey(PaymentOutEditController.INVOICES);
        if (invoices != null) {
            for (Invoice invoice : (List<Invoice>) invoices) {
                Money amount = invoice.getAmountOwing();
                if (amount != null) {
                    totalOwing = totalOwing.add(amount);
                }
            }
        }
        return totalOwing;
    }

    @Override
    public void init() {
        // Set-up order: key code and view panel first, then the amount left starts at zero, then
        // default dates for a new record, then the base init, and finally updateView sets the
        // field access states.
        this.keyCode = KeyCode.PAYMENT_OUT;

        this.setViewPanel(new PaymentOutView(this), "CONTROL_PANEL_EDIT");
        setValueForKey(AMOUNT_LEFT_PROPERTY, Money.ZERO);

        if (this.isNewRecord()) {
            /*
             * default date paid is today
             */
            DefaultFormatter formatter = getFormatterForKey("datePaid");
            try {
                // The datePaid formatter turns the text "today" into a date for both date fields;
                // if parsing fails, the failure is only logged and the dates stay unset.
                this.setValueForKey("datePaid", formatter.stringToValue("today"));
                this.setValueForKey("dateBanked", formatter.stringToValue("today"));
            } catch (ParseException e) {
                logger.debug("Failed to allocate default date paid", e);
            }
        }

        super.init();
        updateView();
    }

    /**
     * For a saved record, it fires an AccessRightsChangeEvent with level 1 for every entry field.
     * For a new record, it sets other levels on status, the payee owing field and the refund
     * chooser. Either way it then refreshes the type and allocation lines displays.
     */
    private void updateView() {
        if(!this.isNewRecord()) {
            this.fireEvent(new AccessRightsChangeEvent(this, "chequeBank", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "chequeBranch", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "chequeDrawer", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "creditCardCVV", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "creditCardExpiry", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "creditCardName", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "creditCardNumber", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "creditCardType", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "dateBanked", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "payee", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "accountOut", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "type", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "amount", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "datePaid", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "RefundableCreditCardPaymentIns", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "paymentOutLines", 1));
        } else {
            this.fireEvent(new AccessRightsChangeEvent(this, "status", 0));
            this.fireEvent(new AccessRightsChangeEvent(this, "payee.total_owing", 1));
            this.fireEvent(new AccessRightsChangeEvent(this, "RefundableCreditCardPaymentIns", 4));
            this.fireEvent(new AccessRightsChangeEvent(this, "RefundableCreditCardPaymentIns", 0));
        }

        fireEvent(new CustomValueChangeEvent(this, "type"));
        fireEvent(new CustomValueChangeEvent(this, "paymentOutLines"));
    }

    @Override
    public void setRecord(PersistentObjectI record, boolean isNew) {
        super.setRecord(record, isNew);
        // Runs updateView again so the field access states match whether the new record is new or
        // saved.
        updateView();
    }

    public void makeRefundForPayment(PaymentIn paymentIn) {
        // Sets the refund source directly; unlike setting RefundableCreditCardPaymentIns through
        // setValueForKey, it copies no card details and fires no events.
        this.refundedPaymentIn = paymentIn;
    }

    public Expression defaultFindExpression() {
        // Default search lists only payments whose reconciled value matches PaymentOut.RECONCILED.
        return ExpressionFactory.matchExp("reconciled", PaymentOut.RECONCILED);
    }

    @Override
    public void setupSaveAction() {
        logger.debug("setupSaveAction...");
        // An existing payment gets no save action, which matches commitChanges refusing to save an
        // existing record.
        if (!isNewRecord()) { // re-save
            return;
        }
        super.setupSaveAction();
    }

    @Override
    public String getEntityName() {
        return "Payment Out";
    }

    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        // The owing, pending balance and amount left values are Money, so they use the shared
        // money formatter; status and the refund description are shown as plain values.
        if (TOTAL_OWING_PROPERTY.equals(key) || PENDING_BALANCE_PROPERTY.equals(key)) {
            return MoneyFormatter.getSharedInstance();
        } else
        if ("status".equals(key) || RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY.equals(key)) {
            return new DefaultFormatter();
        } else if (AMOUNT_LEFT_PROPERTY.equals(key) || "payee.total_owing".equals(key)) {
            return MoneyFormatter.getSharedInstance();
        }

        return super.getFormatterForKey(key);
    }

    public PaymentOut getPaymentOut() {
        return getRecord();
    }

    @Override
    public String getRecordDescription() {
        // Returns an empty description for every payment.
        return "";
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a new record handles invoice selection here; every other event goes to the base
        // class.
        if (isNewRecord() && event.getPropertyName().equals("SELECT_RECORD_ACTION")) {
            Invoice invoice = (Invoice) event.getNewValue();

            Money toBePaid = (Money) invoice.getValueForKey("invoice_to_be_paid_property");
            Money amountLeft = (Money) this.getValueForKey(AMOUNT_LEFT_PROPERTY);

            // A selected invoice is allocated only if it has nothing to be paid yet and money is
            // left. Nothing to be paid and nothing left gives a dialog; every other case
            // deallocates, including a negative amount left.
            if (toBePaid.equals(Money.ZERO) && amountLeft.equals(Money.ZERO)) {
                this.getFrame().createModalDialog("There is no more money to allocate, unselect some other invoice first");
                return;
            } else {
                if (toBePaid.equals(Money.ZERO) && amountLeft.compareTo(Money.ZERO) > 0) {
                    // Offers the whole amount left to this invoice; the helper decides how much of
                    // it the invoice takes and writes the line into paymentOutLines.
                    PaymentOut.invoiceAllocate(invoice, amountLeft, this.getPaymentOut(), paymentOutLines);
                } else {
                    PaymentOut.invoiceDeallocate(invoice, this.getPaymentOut(), paymentOutLines);
                }
            }

            invoice.updateAmountOwing();

            // Recomputes the payer's owing so the credit limit checks in performLocalValidation
            // use the current figure.
            owingForPayer = Invoice.amountOwingForPayer(this.getPaymentOut().getPayee());

            // The amount left is the amount minus every line in the list; for example, an amount
            // of 100 with lines of 60 and 25 leaves 15.
            Money money = this.getPaymentOut().getAmount();
            for (int i = 0; i < paymentOutLines.size(); i++) {
                money = money.subtract(paymentOutLines.get(i).getAmount());
            }

            this.setValueForKey(AMOUNT_LEFT_PROPERTY, money);

            // Refreshes every display that depends on the allocation, then revalidates so the save
            // state follows the new totals.
            fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
            fireEvent(new CustomValueChangeEvent(this, "invoice_to_be_paid_property"));
            fireEvent(new CustomValueChangeEvent(this, "amountOwing"));
            fireEvent(new CustomValueChangeEvent(this, "payee.total_owing"));
            fireEvent(new CustomValueChangeEvent(this, PaymentOutEditController.INVOICES));
            fireEvent(new CustomValueChangeEvent(this, TOTAL_OWING_PROPERTY));
            fireEvent(new CustomValueChangeEvent(this, PENDING_BALANCE_PROPERTY));

            processValidation();
        } else {
            super.propertyChange(event);
        }
    }

    /**
     * Deallocates the invoice of each line on the record. The loop runs over a copy so it is not
     * disturbed if deallocation changes the record's own line list.
     */
    private void startAllocatingMoney() {

        List copy = new ArrayList(this.getPaymentOut().getPaymentOutLines());
        for (Iterator iterator = copy.iterator(); iterator.hasNext();) {
            PaymentOutLine line = (PaymentOutLine) iterator.next();
            Invoice invoice = line.getInvoice();

            PaymentOut.invoiceDeallocate(invoice, this.getPaymentOut(), paymentOutLines);
        }
    }

    /**
     * Reallocates the payment amount across the payee's outstanding invoices when the payee or the amount changes.
     */
    @Override
    public void valueChanged(CustomComponentInterface source, Object value) {
        // The base class runs first, so the record already holds the new payee or amount before
        // reallocation reads it.
        super.valueChanged(source, value);
        logger.debug("vchanged: " + source.getPropertyKey() + " value : " + value);

        if (isNewRecord()
                && ("payee".equals(source.getPropertyKey()) || "amount".equals(source.getPropertyKey()))) {
            if ("payee".equals(source.getPropertyKey())) {
                if (this.getPaymentOut().getPayee() != null) {
                    // A new payee loads its unbalanced invoices; with no payee, the list becomes
                    // empty, so both owing totals fall to zero.
                    setValueForKey(INVOICES, this.getPaymentOut().getPayee().getUnbalancedInvoices());
                } else {
                    setValueForKey(INVOICES, new ArrayList());
                }
                fireEvent(new CustomValueChangeEvent(source, "payee.suburb"));
                fireEvent(new CustomValueChangeEvent(source, "payee.birthDate"));
            }

            logger.debug("starting assignment of money");

            // Old allocations are removed before owingForPayer is recomputed and the amount left
            // is reset to the full amount. Allocation then starts from a clean state, and the
            // figures are not counted twice.
            startAllocatingMoney();

            owingForPayer = Invoice.amountOwingForPayer(this.getPaymentOut().getPayee());
            // A null amount counts as zero here, so the amount left always holds a Money value.
            this.setValueForKey(AMOUNT_LEFT_PROPERTY, this.getPaymentOut().getAmount() == null ? Money.ZERO : this.getPaymentOut().getAmount());

            logger.debug("allocating defaults, amount owing : " + owingForPayer);

            // This replaces the full amount set just above with whatever could not be placed on
            // invoices, unless there is no payee.
            distributePaymentOutToInvoices();

            fireEvent(new CustomValueChangeEvent(source, PaymentOutEditController.INVOICES));
            fireEvent(new CustomValueChangeEvent(source, AMOUNT_LEFT_PROPERTY));
            fireEvent(new CustomValueChangeEvent(source, "invoice_to_be_paid_property"));
            fireEvent(new CustomValueChangeEvent(source, "amountOwing"));
            fireEvent(new CustomValueChangeEvent(source, "payee.total_owing"));
            fireEvent(new CustomValueChangeEvent(source, "RefundableCreditCardPaymentIns"));
            fireEvent(new CustomValueChangeEvent(source, TOTAL_OWING_PROPERTY));
            fireEvent(new CustomValueChangeEvent(source, PENDING_BALANCE_PROPERTY));

            processValidation();
        }
    }

    private void distributePaymentOutToInvoices() {

        // With no payee there is nothing to allocate, so the amount left stays at the full amount
        // set by the caller.
        if (this.getPaymentOut().getPayee() == null) {
            return;
        }

        // Writes the allocated lines into paymentOutLines and returns what could not be placed,
        // which becomes the amount left. An empty amount allocates nothing.
        Money moneyLeft = PaymentOut.allocateMoneyToInvoices(this.getPaymentOut().getAmount() == null ? Money.ZERO : this.getPaymentOut().getAmount(), (List) this.getValueForKey(INVOICES),
                this.getPaymentOut(), paymentOutLines);

        // This runs after allocation, so the amount left is what allocateMoneyToInvoices could not
        // place, not what was entered.
        setValueForKey(AMOUNT_LEFT_PROPERTY, moneyLeft);

        fireEvent(new CustomValueChangeEvent(this, AMOUNT_LEFT_PROPERTY));
        fireEvent(new CustomValueChangeEvent(this, PaymentOutEditController.INVOICES));
    }

    @Override
    public ValidationResult performLocalValidation() {
        final ValidationResult result = super.performLocalValidation();

        // Only new payments are checked here; a saved record gets just the base checks.
        if (this.isNewRecord()) {
            final Money amount = this.getPaymentOut().getAmount();
            final Money amountLeft = (Money) this.getValueForKey(AMOUNT_LEFT_PROPERTY);
            if (owingForPayer == null) {
                owingForPayer = Money.ZERO;
            }
            // The amount must be present and greater than zero. Only then is it compared with the
            // absolute owing; for example, an owing of -120 lets the amount be at most 120.
            if (!(amount != null && Money.ZERO.compareTo(amount) < 0)) {
                result.addFailure(ValidationFailure.validationFailure(this, "amount",
                        "The amount to pay must be specified."));
            } else
            if (amount.isGreaterThan(getOwing().abs())) {
                result.addFailure(ValidationFailure.validationFailure(this, "amount",
                        "The amount to pay cannot exceed the total amount owing."));
            }

            // A credit card refund cannot be greater than the refunded payment's amount; the
            // failure is reported on both the amount and the chooser fields.
            if (PaymentType.CREDIT_CARD.equals(getRecord().getType()) && refundedPaymentIn != null && refundedPaymentIn.getAmount().isLessThan(amount)) {
                result.addFailure(ValidationFailure.validationFailure(this, "amount",
                        "The amount to pay exceeds the refundable amount."));
                result.addFailure(ValidationFailure.validationFailure(this, "RefundableCreditCardPaymentIns",
                        "The amount to pay exceeds the refundable amount."));
            }

            if (PaymentType.CREDIT_CARD.equals(getRecord().getType()) && refundedPaymentIn == null) {
                result.addFailure(ValidationFailure.validationFailure(this, "RefundableCreditCardPaymentIns",
                        "A reference number or payment must be selected."));
            }


            // Without a refund source, the payer must hold credit, meaning owingForPayer is below
            // zero. The amount must not exceed that credit; for example, owingForPayer of -80
            // rejects an amount of 100. The whole amount must also be allocated.
            if ( refundedPaymentIn == null) {

                if ( owingForPayer.compareTo(Money.ZERO) >= 0) {
                    result.addFailure(ValidationFailure.validationFailure(this, "amount",
                            "This contact has no outstanding credit notes."));
                }else if (amount != null && amount.compareTo(Money.ZERO.subtract(owingForPayer)) > 0) {
                    result.addFailure(ValidationFailure.validationFailure(this, "amount",
                            "The amount to pay cannot be greater than the total owing."));
                }

                if (amountLeft.compareTo(Money.ZERO) != 0) {
                    result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_LEFT_PROPERTY,
                            "The whole amount has to be allocated."));
                }
            }

            // Every new payment needs at least one allocation line on the record, whatever its
            // type.
            if (this.getPaymentOut().getPaymentOutLines() == null || this.getPaymentOut().getPaymentOutLines().size() == 0) {
                result.addFailure(ValidationFailure.validationFailure(this, "paymentOutLines",
                        "There are no invoices selected for payment."));
            }
        }

        logger.debug("validation:" + result);

        return result;
    }

    @Override
    public boolean commitChanges(boolean displayStatusDialog, ProgressComponent progressIndicator) {
        boolean result = false;
        // Only a new record is saved; an existing one is disposed and reported as saved without
        // writing anything.
        if (this.isNewRecord()) {

            // A credit card refund with a gateway reference is saved with a null status before
            // post-processing. Every other new payment is saved as SUCCESS.
            if (PaymentType.CREDIT_CARD.equals(this.getPaymentOut().getType()) && this.getRecord().getPaymentInGatewayReference() != null ) {
                // credit card payment post processing:
                // first save the payment out with the status set to null,
                // then run the post processing of the payment

                this.getPaymentOut().setStatus(null);

                // The private notes get the refund description and a line separator added in
                // front; missing notes count as empty text.
                if (getCreditCardRefundDescription() != null) {
                    String privateNotes = getPaymentOut().getPrivateNotes();
                    privateNotes = privateNotes==null? "" : privateNotes;
                    this.getPaymentOut().setPrivateNotes("cc reference: " +
                            getCreditCardRefundDescription() + RuntimeUtil.LINE_SEPARATOR + privateNotes);
                }

                progressIndicator.setText("Saving the payment");
                // Saves without the status dialog; the progress indicator reports the steps
                // instead.
                result = super.commitChanges(false, progressIndicator);

                if (result) {
                    try {
                        progressIndicator.setText("Processing the payment");
                        // A zero amount is saved but is not post-processed.
                        if (!getPaymentOut().getAmount().equals(Money.ZERO)) {
                            PaymentPostProcessor processing = new PaymentPostProcessor(this, this.getPaymentOut(), null);
                            processing.process();
                        }
                    } catch (Exception e) {
                        logger.error("The postprocessing of the payment failed", e);
                        // A failed post-processing step shows a dialog and returns false, but the
                        // payment has already been saved.
                        this.getFrame().createModalDialog("The processing of the payment failed.");
                        result = false;
                    }
                    // Disposes the editor after every successful save, even if post-processing
                    // failed.
                    dispose();
                }
            } else {
                this.getPaymentOut().setStatus(PaymentStatus.SUCCESS);
                result = super.commitChanges(true, progressIndicator);
                if (result) {
                    // Runs post-processing only after a successful save with the status dialog.
                    new PaymentPostProcessor(this, this.getPaymentOut(), null).process();
                }
            }
        } else {
            logger.warn("cannot re-save payment out");
            dispose();
            result = true;
        }
        return result;
    }

    @Override
    public Map<String, ?> getChoicesForKey(String key) {
        if ("type".equals(key)) {
            if (isNewRecord()) {
                // Both new and saved records get the same set of payment types.
                return PaymentOut.getPaymentTypes();
            }
            return PaymentOut.getPaymentTypes();
        } else if ("RefundableCreditCardPaymentIns".equals(key)) {
            // Maps a display label to each refundable payment. The label joins the date banked,
            // the gateway reference, the client reference and the amount; if two labels are equal,
            // the later payment replaces the earlier one.
            Map<String, PaymentIn> values = new HashMap<String, PaymentIn>();
            if (getRecord() != null && this.getRecord().getPayee() != null) {
                logger.debug("checking previous payments for " + this.getRecord().getPayee().getFullName());
                // get only payments created within the last 11 months
                Calendar calendar = Calendar.getInstance();
                // The cutoff is eleven months before the current time, in the default calendar.
                calendar.add(Calendar.MONTH, -11);

                List refundablePaymentIns = getRecord().getRefundableCreditCardPaymentIns(ExpressionFactory
                        .greaterOrEqualExp("createdOn", calendar.getTime()));
                logger.debug("payments:" + refundablePaymentIns);
                if (refundablePaymentIns != null) {
                    // Dates are formatted in the default locale, so the labels depend on the
                    // machine settings.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yy HH:mm", Locale.getDefault());
                    for (Iterator iterator = refundablePaymentIns.iterator(); iterator.hasNext();) {
                        PaymentIn paymentIn = (PaymentIn) iterator.next();
                        values.put(sdf.format(paymentIn.getDateBanked()) + "  [" + paymentIn.getGatewayReference() + " / "
                                + paymentIn.getCreditCardClientReference() + "]  " + paymentIn.getAmount(), paymentIn);
                    }
                }

                PaymentIn prevSelection = (PaymentIn) getValueForKey("RefundableCreditCardPaymentIns");
                // A previous selection that is no longer offered is cleared through
                // setValueForKey, which also blanks the copied card details.
                if (prevSelection != null && !values.values().contains(prevSelection)) {
                    setValueForKey("RefundableCreditCardPaymentIns", null);
                }
            }

            logger.debug("previous payments:" + values);
            // With no record or no payee, the map is empty, never null.
            return values;
        }
        return super.getChoicesForKey(key);
    }

    public String getCreditCardRefundDescription() {
        // The description is shown only for credit card payments; every other type gets an empty
        // string, never null.
        if ( PaymentType.CREDIT_CARD.equals(getRecord().getType())) {
            return "Refund the following credit card payment.";
        }else
        return "";
    }

    @Override
    public Object getValueForKey(String key) {
        Object value = null;
        if (RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY.equals(key)) {
            value = getCreditCardRefundDescription();
        } else
        if (PENDING_BALANCE_PROPERTY.equals(key)) {
            value = getPendingBalance();
        } else
        if (TOTAL_OWING_PROPERTY.equals(key)) {
            value = getTotalOwing();
        } else if ("RefundableCreditCardPaymentIns".equals(key)) {
            value = refundedPaymentIn;
        } else {
            value = super.getValueForKey(key);
        }
        return value;
    }

    @Override
    public void setValueForKey(String key, Object value) {

        // Selecting a refund source stores it, copies its card details and gateway reference into
        // the record, and sets the access level of the description. A null selection writes null
        // to each of those fields.
        if ("RefundableCreditCardPaymentIns".equals(key)) {
            this.refundedPaymentIn = (PaymentIn) value;

            String ref = null;
            String cvv = null;
            String ccNumber = null;
            String ccExpiry = null;
            String ccName = null;
            CreditCardType ccType = null;

            if (refundedPaymentIn != null ) {
                ref = refundedPaymentIn.getGatewayReference();

                cvv = refundedPaymentIn.getCreditCardCVV();
                ccNumber = refundedPaymentIn.getCreditCardNumber();
                ccExpiry = refundedPaymentIn.getCreditCardExpiry();
                ccName = refundedPaymentIn.getCreditCardName();
                ccType = refundedPaymentIn.getCreditCardType();

                this.fireEvent(new AccessRightsChangeEvent(this, RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY, 1));
            } else {
                this.fireEvent(new AccessRightsChangeEvent(this, RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY, 4));
            }

            // copy the card details of the refunded payment
            setValueForKey("creditCardCVV", cvv);
            setValueForKey("creditCardExpiry", ccExpiry);
            setValueForKey("creditCardName", ccName);
            setValueForKey("creditCardNumber", ccNumber);
            setValueForKey("creditCardType", ccType);

            setValueForKey("paymentInGatewayReference", ref);

            fireEvent(new CustomValueChangeEvent(this, "paymentInGatewayReference"));
        }
        // Every key reaches the base class, including the refund key after its card details are
        // copied.
        super.setValueForKey(key, value);

        boolean payeeChanged = "payee".equals(key);
        boolean typeChanged = "type".equals(key);

        // A payee change refreshes the description, then sets the chooser's access level by
        // whether any refundable payments exist for the new payee.
        if (payeeChanged) {
            this.fireEvent(new CustomValueChangeEvent(this, RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY));

            Map refPayments = getChoicesForKey("RefundableCreditCardPaymentIns");
            if (refPayments != null && refPayments.size() != 0) {
                this.fireEvent(new AccessRightsChangeEvent(this, "RefundableCreditCardPaymentIns", 4));
            } else {
                this.fireEvent(new AccessRightsChangeEvent(this, "RefundableCreditCardPaymentIns", 0));
            }
        }

        if (typeChanged) {
            this.fireEvent(new CustomValueChangeEvent(this, RefundCreditCardDetails.CREDIT_CARD_DESCRIPTION_PROPERTY));
            // A payee change or a switch to credit card picks a default refund source just below;
            // any other type clears the refund source and all card fields, and sets the access
            // level of the date fields.
            if (!PaymentType.CREDIT_CARD.equals(getRecord().getType())) {
                // clear the card details when the payment is not a credit card refund
                this.refundedPaymentIn= null;
                setValueForKey("creditCardCVV", null);
                setValueForKey("creditCardExpiry", null);
                setValueForKey("creditCardName", null);
                setValueForKey("creditCardNumber", null);
                setValueForKey("creditCardType", null);

                setValueForKey("paymentInGatewayReference", null);

                fireEvent(new CustomValueChangeEvent(this, "RefundableCreditCardPaymentIns"));

                this.fireEvent(new AccessRightsChangeEvent(this, "datePaid", 4));
                this.fireEvent(new AccessRightsChangeEvent(this, "dateBanked", 4));

            } else {
                this.fireEvent(new AccessRightsChangeEvent(this, "datePaid", 1));
                this.fireEvent(new AccessRightsChangeEvent(this, "dateBanked", 1));
            }
        }


        // Picks whichever choice the HashMap yields first, so with several refundable payments the
        // default is not in a set order. The nested call uses the refund key, which is neither
        // payee nor type, so it does not recurse further.
        if (payeeChanged || (typeChanged && PaymentType.CREDIT_CARD.equals(getRecord().getType()))) {
            Map choicesForKey = getChoicesForKey("RefundableCreditCardPaymentIns");
            if (choicesForKey != null && choicesForKey.size() != 0) {
                this.setValueForKey("RefundableCreditCardPaymentIns", choicesForKey.values().iterator().next());
                this.fireEvent(new CustomValueChangeEvent(this, "RefundableCreditCardPaymentIns"));
            }
        }
    }
}
