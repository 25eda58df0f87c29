package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._Invoice;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;

public class Invoice extends _Invoice {

	private static final long serialVersionUID = 1L;

	public static final String INVOICE_TOTAL_INC_PROPERTY = "invoice_total_inc_property";
	public static final String INVOICE_TO_BE_PAID_PROPERTY = "invoice_to_be_paid_property";
	public static final String IS_SELECTED_PROPERTY = "is_selected";
	public static final String PAYMENT_LINES_PROPERTY = "paymentLines";
	public static final String AMOUNT_CURRENTLY_OWING_PROPERTY = "amountCurrentlyOwing";

	/**
	 * Orders invoices by due date, earliest first.
	 */
	public static final Ordering INVOICES_DUE_ORDERING = new Ordering(DATE_DUE_PROPERTY, SortOrder.ASCENDING);

	public static final Set<String> allPropertyKeys;

	static {
		Set<String> keys = new LinkedHashSet<String>(_Invoice._PropertyKeys);
		keys.add(INVOICE_TOTAL_INC_PROPERTY);
		keys.add(INVOICE_TO_BE_PAID_PROPERTY);
		keys.add(IS_SELECTED_PROPERTY);
		keys.add(PAYMENT_LINES_PROPERTY);
		keys.add(AMOUNT_CURRENTLY_OWING_PROPERTY);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * Client-side state of the payment editors: the amount about to be paid and whether the
	 * invoice is ticked.
	 */
	private transient Money toBePaid = Money.ZERO;
	private transient boolean isSelected;

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((InvoiceAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((InvoiceAttachmentRelation) relation);
	}

	/**
	 * @return the sum of the amounts owing of the invoices
	 */
	public static Money sumInvoices(List<Invoice> invoices) {
		Money sum = Money.ZERO;
		if (invoices != null) {
			for (Invoice invoice : invoices) {
				if (invoice.getAmountOwing() != null) {
					sum = sum.add(invoice.getAmountOwing());
				}
			}
		}
		return sum;
	}

	/**
	 * @return the sum of the amounts owing of the contact's invoices, zero for no contact
	 */
	public static Money amountOwingForPayer(Contact payer) {
		if (payer == null) {
			return Money.ZERO;
		}
		return sumInvoices(payer.getInvoices());
	}

	/**
	 * @return the total of the lines, ex tax and after discounts
	 */
	public Money getTotal() {
		Money total = Money.ZERO;
		for (InvoiceLine line : getInvoiceLines()) {
			total = total.add(line.getDiscountedPriceTotalExTax());
		}
		return total;
	}

	/**
	 * @return the total of the lines, inc tax and after discounts; a line being deleted (deleted,
	 *         or new and out of the context) is left out
	 */
	public Money getTotalIncTax() {
		Money total = Money.ZERO;
		for (InvoiceLine line : getInvoiceLines()) {
			if (line.getPersistenceState() != PersistenceState.DELETED && line.getObjectContext() == getObjectContext()) {
				total = total.add(line.getDiscountedPriceTotalIncTax());
			}
		}
		return total;
	}

	/**
	 * @return the paid amount: payment in lines less payment out lines, failed payments and lines
	 *         not saved yet (still being allocated in a payment window) left out
	 */
	public Money getAmountPaid() {
		Money paid = Money.ZERO;
		for (PaymentInLine line : getPaymentInLines()) {
			if (line.getPersistenceState() != PersistenceState.NEW && (line.getPaymentIn() == null || !isFailed(line.getPaymentIn().getStatus()))) {
				paid = paid.add(line.getAmount());
			}
		}
		for (PaymentOutLine line : getPaymentOutLines()) {
			if (line.getPersistenceState() != PersistenceState.NEW && line.getAmount() != null && (line.getPaymentOut() == null || !isFailed(line.getPaymentOut().getStatus()))) {
				paid = paid.subtract(line.getAmount());
			}
		}
		return paid;
	}

	private static boolean isFailed(PaymentStatus status) {
		return PaymentStatus.FAILED.equals(status) || PaymentStatus.FAILED_CARD_DECLINED.equals(status) || PaymentStatus.FAILED_NO_PLACES.equals(status);
	}

	/**
	 * Sets the amount owing to the total inc tax less the amount paid.
	 */
	public void updateAmountOwing() {
		Money owing = getTotalIncTax().subtract(getAmountPaid());
		if (getAmountOwing() == null || owing.compareTo(getAmountOwing()) != 0) {
			setAmountOwing(owing);
		}
	}

	/**
	 * @return the amount owing once the amount being allocated in a payment window is paid, e.g.
	 *         a credit note owing -100 with 30 being paid out owes -70 now
	 */
	public Money getAmountCurrentlyOwing() {
		Money owing = getAmountOwing() == null ? Money.ZERO : getAmountOwing();
		return owing.isGreaterThan(Money.ZERO) ? owing.subtract(toBePaid) : owing.add(toBePaid);
	}

	public List<PaymentLineInterface> getPaymentLines() {
		List<PaymentLineInterface> lines = new ArrayList<PaymentLineInterface>();
		lines.addAll(getPaymentInLines());
		lines.addAll(getPaymentOutLines());
		return lines;
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getAmountOwing() == null) {
			setAmountOwing(Money.ZERO);
		}
		if (getDebtorsAccount() == null) {
			try {
				setDebtorsAccount(Account.getDefaultDebtorsAccount((CayenneContext) getObjectContext()));
			} catch (Exception e) {
				// left unset: there is no default debtors account
			}
		}
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (INVOICE_TOTAL_INC_PROPERTY.equals(key) || INVOICE_TO_BE_PAID_PROPERTY.equals(key) || AMOUNT_CURRENTLY_OWING_PROPERTY.equals(key)) {
			return Money.class;
		}
		if (IS_SELECTED_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (PAYMENT_LINES_PROPERTY.equals(key)) {
			return PaymentLineInterface.class;
		}
		return _Invoice.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (INVOICE_TOTAL_INC_PROPERTY.equals(key)) {
			return getTotalIncTax();
		} else if (INVOICE_TO_BE_PAID_PROPERTY.equals(key)) {
			return toBePaid;
		} else if (IS_SELECTED_PROPERTY.equals(key)) {
			return isSelected;
		} else if (PAYMENT_LINES_PROPERTY.equals(key)) {
			return getPaymentLines();
		} else if (AMOUNT_CURRENTLY_OWING_PROPERTY.equals(key)) {
			return getAmountCurrentlyOwing();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (INVOICE_TO_BE_PAID_PROPERTY.equals(key)) {
			toBePaid = value == null ? Money.ZERO : (Money) value;
		} else if (IS_SELECTED_PROPERTY.equals(key)) {
			isSelected = Boolean.TRUE.equals(value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, Invoice.class)) {
			return;
		}
		super.validateForSave(result);
		if (getContact() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "An invoice must have a contact."));
		}
	}
}
