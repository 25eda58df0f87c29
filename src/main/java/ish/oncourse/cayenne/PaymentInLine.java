/*
 * A Cayenne entity for one share of an incoming payment applied to one invoice, which the
 * allocation methods in PaymentIn create. Amounts are kept non-null, and each amount change makes
 * the linked invoice recompute what it owes. Saving needs an account, amount, invoice and payment,
 * and a delete never passes validation. Value lookups whose key starts with "payment" are passed
 * on to the linked PaymentIn.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._PaymentInLine;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class PaymentInLine extends _PaymentInLine {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(PaymentInLine.class);
	
	public static final Set<String> allPropertyKeys;	
	
	static {
		// Unlike PaymentIn, no pseudo keys are added; the generated set is simply made read-only.
		allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
	}
	
	@Override
	public void onEntityModification() {
		super.onEntityModification();
	}
	
	@Override
	public void validateForSave(ValidationResult result) {
		// skip already validated object
        if(result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult)result).isValidated(this, PaymentInLine.class)) 
            return;
		
		// Runs only when an ish ValidationResult has not already seen this line.
		super.validateForSave(result);
		
		Invoice invoice = getInvoice();
		PaymentIn payment = getPaymentIn();
		
		// Each missing field adds a failure and logs it with a stack trace; all four are checked,
		// so several can be reported at once.
		if (getAccountOut() == null) {
			String message = "The payment-in line must have an outgoing account set.";
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_OUT_PROPERTY, message));
			logger.error(message, new Exception());
		}
		
		if (getAmount() == null) {
			String message = "The payment-in line must have an amount.";
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, message));
			logger.error(message, new Exception());
		}
		
		if (invoice == null) {
			String message = "The payment-in line must have an invoice.";
			result.addFailure(ValidationFailure.validationFailure(this, INVOICE_PROPERTY, message));
			logger.error(message, new Exception());
		}
		
		if (payment == null) {
			String message = "The payment-in line must have a payment.";
			result.addFailure(ValidationFailure.validationFailure(this, PAYMENT_IN_PROPERTY, message));
			logger.error(message, new Exception());
		}
	}

	@Override
	public void setAmount(Money amount) {
		// Don't store null money amount 
		super.setAmount(amount == null ? Money.ZERO : amount);

		// notify parent invoice about new invoiceLine
		if(getInvoice() != null){
			// The new amount is stored before this call, so the invoice recomputes its amount
			// owing with it.
			getInvoice().updateAmountOwing();
		}
	}

	@Override
	public Money getAmount() {
		Money amount = super.getAmount();
		return amount == null ? Money.ZERO : amount;  
	}

	@Override
	public void validateForDelete(ValidationResult result) {
		super.validateForDelete(result);
		
		// Added every time, so a delete never passes validation.
		result.addFailure(ValidationFailure.validationFailure(this, CREATED_ON_PROPERTY, "Real deletion is not allowed."));
		logger.error("Attempt to delete un-deletable record.", new Exception());	
	}

	@Override
	public void setAccountOut(Account accountOut) {
		if(accountOut != null && !accountOut.isAsset()){
			throw new IllegalStateException("Acount out cannot be linked to Asset account");
		}
		super.setAccountOut(accountOut);
	}
	
	public PaymentInterface getPayment(){
		return getPaymentIn();
	}

	@Override
	public Object getValueForKey(String key) {
		// "payment.amount" is passed to the PaymentIn as "amount", while "paymentType" has no
		// "payment." to strip and reaches PaymentIn unchanged; with no linked payment the result
		// is null.
		if(key.startsWith("payment") && !PAYMENT_IN_PROPERTY.equals(key)){
			PaymentIn payment = getPaymentIn();
			return payment == null ? null : payment.getValueForKey(key.replace("payment.", ""));
		}else{
			return super.getValueForKey(key);
		}
		
	}
}
