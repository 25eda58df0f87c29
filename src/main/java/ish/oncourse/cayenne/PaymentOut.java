/*
 * Persistent outgoing payment that fills in defaults on creation, offers type and account choices
 * to editors, and allocates its amount across invoices on which the payee is owed money.
 * allocateMoneyToInvoices walks the invoices in order and calls invoiceAllocate for each one with
 * a negative amount owing; that creates a PaymentOutLine in the payment's context and records the
 * amount on the invoice, while invoiceDeallocate undoes this for lines not yet committed. The
 * caller's lines list is kept in step with the lines created and removed, and validation requires
 * a payee, a non-negative amount and an account.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._PaymentOut;
import ish.oncourse.controller.LoginController;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class PaymentOut extends _PaymentOut {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PaymentOut.class);

	public static final Set<String> allPropertyKeys = _PaymentOut._PropertyKeys;

	/**
	 * Only four payment types are offered for a payment out, kept in insertion order for display.
	 */
	private static final Map<String, PaymentType> PaymentOutTypes;

	static {
		Map<String, PaymentType> types = new LinkedHashMap<String, PaymentType>();
		types.put(PaymentType.CASH.getDisplayName(), PaymentType.CASH);
		types.put(PaymentType.CHEQUE.getDisplayName(), PaymentType.CHEQUE);
		types.put(PaymentType.CREDIT_CARD.getDisplayName(), PaymentType.CREDIT_CARD);
		types.put(PaymentType.EFT.getDisplayName(), PaymentType.EFT);
		PaymentOutTypes = Collections.unmodifiableMap(types);
	}

	public static Map<String, PaymentType> getPaymentTypes() {
		return PaymentOutTypes;
	}

	/**
	 * Returns null for keys without a fixed choice list; the account choices are the asset
	 * accounts.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (TYPE_PROPERTY.equals(key)) {
			return getPaymentTypes();
		}
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.ASSET);
		}
		return null;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Each default applies only to a null field: amount zero, not reconciled, status success.
		if (getAmount() == null) {
			setAmount(Money.ZERO);
		}
		if (getReconciled() == null) {
			setReconciled(NOT_RECONCILED);
		}
		if (getStatus() == null) {
			setStatus(PaymentStatus.SUCCESS);
		}
		// A missing default bank account is logged and creation goes on; if the account stays
		// unset, validateForSave reports it.
		try {
			setAccountOut(Account.getDefaultBankAccount((CayenneContext) getObjectContext()));
		} catch (Exception e) {
			logger.error("no default bank account defined", e);
		}
		if (LoginController.getCurrentUser() != null) {
			setAdministrationCentre(LoginController.getCurrentUser().getDefaultAdministrationCentre());
			// The user is fetched into this record's context by object id, because a Cayenne
			// relationship must point at an object of the same context.
			setCreatedBy((SystemUser) getObjectContext().localObject(LoginController.getCurrentUser().getObjectId(), null));
		}
	}

	@Override
	public void setAccount(Account account) {
		setAccountOut(account);
	}

	@Override
	public void setAdministrationCentre(Site site) {
		// A site from another context is replaced by its copy in this context before it is set,
		// for the same reason.
		if (site != null && site.getObjectContext() != getObjectContext()) {
			site = getContext().localObject(site);
		}
		super.setAdministrationCentre(site);
	}

	public boolean isSuccess() {
		return PaymentStatus.SUCCESS.equals(getStatus());
	}

	public String getTypeOfPayment() {
		return "paymentOut";
	}

	@Override
	public Object getValueForKey(String key) {
		// The key contact reads the payee and paymentType the fixed string paymentOut; other keys
		// go to the base class.
		if ("contact".equals(key)) {
			return getPayee();
		} else if ("paymentType".equals(key)) {
			return getTypeOfPayment();
		}
		return super.getValueForKey(key);
	}

	/**
	 * @return the payee's successful credit card payments in which match the qualifier, newest
	 *         first
	 */
	public List<PaymentIn> getRefundableCreditCardPaymentIns(Expression qualifier) {
		// Without a payee there is nothing to search, so null rather than an empty list is
		// returned.
		if (getPayee() == null) {
			return null;
		}
		Expression exp = ExpressionFactory.matchExp(PaymentIn.TYPE_PROPERTY, PaymentType.CREDIT_CARD).andExp(
				ExpressionFactory.matchExp(PaymentIn.STATUS_PROPERTY, PaymentStatus.SUCCESS));
		if (qualifier != null) {
			exp = exp.andExp(qualifier);
		}
		List<PaymentIn> result = new ArrayList<PaymentIn>(exp.filterObjects(getPayee().getPaymentsIn()));
		// Reversing the filtered list puts the last of the payee's matching payments first.
		Collections.reverse(result);
		return result;
	}

	/**
	 * Removes the new paymentOutLines of the invoice, see PaymentIn#invoiceDeallocate.
	 * 
	 * @return amount of the last removed line
	 */
	public static Money invoiceDeallocate(Invoice invoice, PaymentOut paymentOut, List<PaymentOutLine> linesToDel) {
		Money deallocatedSum = Money.ZERO;
		if (invoice != null) {
			// Iterates over a copy because the loop removes lines from the invoice's own
			// collection.
			for (PaymentOutLine line : new ArrayList<PaymentOutLine>(invoice.getPaymentOutLines())) {
				// Only lines not yet committed (NEW) are removed; saved lines stay linked.
				if (line.getPersistenceState() == PersistenceState.NEW) {
					invoice.removeFromPaymentOutLines(line);
					paymentOut.removeFromPaymentOutLines(line);
					invoice.setValueForKey("invoice_to_be_paid_property", Money.ZERO);
					// Overwritten for each removed line, so new lines of 30 then 20 return 20, not
					// 50.
					deallocatedSum = line.getAmount();
					// Besides unlinking, the line is deleted from the payment's context and
					// dropped from the caller's list, and the invoice is reset to nothing to pay
					// and not selected.
					paymentOut.getObjectContext().deleteObject(line);
					linesToDel.remove(line);
					invoice.setValueForKey("is_selected", false);
				}
			}
		}
		return deallocatedSum;
	}

	/**
	 * Pays out of the available amount what the invoice owes to the payee (a negative amount
	 * owing), see PaymentIn#invoiceAllocate.
	 * 
	 * @return the allocated amount
	 */
	public static Money invoiceAllocate(Invoice invoice, Money availablePayment, PaymentOut paymentOut, List<PaymentOutLine> lines) {
		// The line is created, linked and added to lines before any check, so it remains with a
		// zero amount when nothing can be allocated.
		PaymentOutLine line = paymentOut.getObjectContext().newObject(PaymentOutLine.class);
		lines.add(line);
		line.setInvoice(invoice);
		line.setPaymentOut(paymentOut);
		line.setAccountIn(invoice.getDebtorsAccount());

		Money allocatedAmount = Money.ZERO;
		// Only a negative amount owing (money owed to the payee) yields an allocation: owing -80
		// with 50 available allocates 50, and with 100 available allocates 80.
		if (invoice.getAmountOwing() != null && invoice.getAmountOwing().compareTo(Money.ZERO) < 0) {
			Money owed = invoice.getAmountOwing().negate();
			allocatedAmount = owed.compareTo(availablePayment) < 0 ? owed : availablePayment;
		}
		line.setAmount(allocatedAmount);
		// Runs after the line's amount is set, so the recomputed owing can take the new line into
		// account.
		invoice.updateAmountOwing();
		invoice.setValueForKey("invoice_to_be_paid_property", allocatedAmount);
		// The invoice is marked selected only when a non-zero amount was allocated.
		invoice.setValueForKey("is_selected", !allocatedAmount.equals(Money.ZERO));
		return allocatedAmount;
	}

	/**
	 * Allocates the payment amount to the credit invoices in turn.
	 * 
	 * @return unallocated sum
	 */
	public static Money allocateMoneyToInvoices(Money availablePaymentAmount, List invoices, PaymentOut paymentOut, List<PaymentOutLine> lines) {
		if (invoices != null) {
			for (Iterator<?> iterator = invoices.iterator(); iterator.hasNext();) {
				// The raw list is cast element by element, so a non-Invoice element throws
				// ClassCastException.
				Invoice invoice = (Invoice) iterator.next();
				// Invoices are skipped once nothing is left or when they do not owe a negative
				// amount; 100 available over invoices owing -60 and -70 allocates 60, then 40, and
				// returns zero.
				if (availablePaymentAmount.compareTo(Money.ZERO) > 0 && invoice.getAmountOwing() != null && invoice.getAmountOwing().compareTo(Money.ZERO) < 0) {
					availablePaymentAmount = availablePaymentAmount.subtract(invoiceAllocate(invoice, availablePaymentAmount, paymentOut, lines));
				}
			}
		}
		return availablePaymentAmount;
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// When the result is the application's ValidationResult and this record was already
		// validated as a PaymentOut, validation stops here, so neither the base checks nor these
		// run again.
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, PaymentOut.class)) {
			return;
		}
		super.validateForSave(result);
		if (getPayee() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYEE_PROPERTY, "A payment out must have a payee."));
		}
		// Zero is accepted; only a null or negative amount fails.
		if (getAmount() == null || getAmount().compareTo(Money.ZERO) < 0) {
			result.addFailure(ValidationFailure.validationFailure(this, AMOUNT_PROPERTY, "The payment out must have a non negative amount."));
		}
		if (getAccountOut() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_OUT_PROPERTY, "The account must be set."));
		}
	}
}
