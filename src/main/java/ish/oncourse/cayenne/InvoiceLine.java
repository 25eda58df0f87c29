package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._InvoiceLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.time.DateUtils;

public class InvoiceLine extends _InvoiceLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _InvoiceLine._PropertyKeys;

	/**
	 * Sort orders of the lines of an invoice: enrolments first.
	 */
	public static final Integer SORT_ORDER_ENROLMENT = 10;

	/**
	 * A new line has no discount until one is given.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		setDiscountEachExTax(Money.ZERO);
	}

	public static Class<?> getDataTypeForKey(String key) {
		if ("total_price".equals(key) || "price".equals(key) || "discount_applied".equals(key)) {
			return Money.class;
		}
		return _InvoiceLine.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if ("total_price".equals(key)) {
			return getDiscountedPriceTotalIncTax();
		} else if ("price".equals(key)) {
			return getPriceTotalIncTax();
		} else if ("discount_applied".equals(key)) {
			return getDiscountEachIncTax().multiply(quantity());
		}
		return super.getValueForKey(key);
	}

	private BigDecimal taxRate() {
		return getTax() == null || getTax().getRate() == null ? BigDecimal.ZERO : getTax().getRate();
	}

	private BigDecimal quantity() {
		return getQuantity() == null ? BigDecimal.ONE : getQuantity();
	}

	private static Money nz(Money m) {
		return m == null ? Money.ZERO : m;
	}

	/**
	 * Keeps taxEach at (price less discount) times the tax rate, and the invoice's amount owing at
	 * its total less what is paid.
	 */
	private void updateTaxEach() {
		Money taxEach = nz(getPriceEachExTax()).subtract(nz(getDiscountEachExTax())).multiply(taxRate());
		if (getTaxEach() == null || taxEach.compareTo(getTaxEach()) != 0) {
			setTaxEach(taxEach);
		}
		if (getObjectContext() != null && getInvoice() != null) {
			getInvoice().updateAmountOwing();
		}
	}

	/**
	 * A line deleted from its invoice leaves the invoice's amount owing.
	 */
	@Override
	public void setPersistenceState(int state) {
		Invoice invoice = getObjectContext() != null && (state == PersistenceState.DELETED || state == PersistenceState.TRANSIENT) ? getInvoice() : null;
		super.setPersistenceState(state);
		if (invoice != null && invoice.getPersistenceState() != PersistenceState.DELETED) {
			invoice.updateAmountOwing();
		}
	}

	@Override
	public void setQuantity(BigDecimal quantity) {
		super.setQuantity(quantity);
		updateTaxEach();
	}

	@Override
	public void setPriceEachExTax(Money priceEachExTax) {
		super.setPriceEachExTax(priceEachExTax);
		updateTaxEach();
	}

	@Override
	public void setDiscountEachExTax(Money discountEachExTax) {
		super.setDiscountEachExTax(discountEachExTax);
		updateTaxEach();
	}

	@Override
	public void setTax(Tax tax) {
		super.setTax(tax);
		updateTaxEach();
	}

	/**
	 * @return price each inc tax times quantity, before discounts
	 */
	public Money getPriceTotalIncTax() {
		Money each = nz(getPriceEachExTax());
		return each.add(each.multiply(taxRate())).multiply(quantity());
	}

	/**
	 * @return (price less discount) times quantity, ex tax
	 */
	public Money getDiscountedPriceTotalExTax() {
		return nz(getPriceEachExTax()).subtract(nz(getDiscountEachExTax())).multiply(quantity());
	}

	/**
	 * @return (price less discount plus tax) times quantity
	 */
	public Money getDiscountedPriceTotalIncTax() {
		return getDiscountedPriceTotalExTax().add(getTotalTax());
	}

	public Money getTotalTax() {
		return nz(getTaxEach()).multiply(quantity());
	}

	public Money getDiscountEachIncTax() {
		Money discount = nz(getDiscountEachExTax());
		return discount.add(discount.multiply(taxRate()));
	}

	public void setDiscountEachIncTax(Money discountEachIncTax) {
		if (discountEachIncTax == null) {
			setDiscountEachExTax(Money.ZERO);
		} else {
			setDiscountEachExTax(new Money(discountEachIncTax.toBigDecimal().divide(BigDecimal.ONE.add(taxRate()), 2, BigDecimal.ROUND_HALF_UP)));
		}
	}

	/**
	 * @return every discount linked to this line
	 */
	public List<Discount> getDiscountsAttempted() {
		List<Discount> discounts = new ArrayList<Discount>();
		for (InvoiceLineDiscount ild : getInvoiceLineDiscounts()) {
			if (ild.getDiscount() != null) {
				discounts.add(ild.getDiscount());
			}
		}
		return discounts;
	}

	/**
	 * @return the linked discounts, in the order they were added
	 */
	public List<Discount> getDiscounts() {
		return getDiscountsAttempted();
	}

	/**
	 * Links the discount and recalculates the discount of this line.
	 */
	public void addToDiscounts(Discount discount) {
		if (discount == null || getDiscountsAttempted().contains(discount)) {
			return;
		}
		InvoiceLineDiscount ild = getObjectContext().newObject(InvoiceLineDiscount.class);
		ild.setInvoiceLine(this);
		ild.setDiscount(discount);
		updateDiscount();
	}

	public void removeFromDiscounts(Discount discount) {
		for (InvoiceLineDiscount ild : getInvoiceLineDiscounts()) {
			if (ild.getDiscount() == discount) {
				removeFromInvoiceLineDiscounts(ild);
				discount.removeFromInvoiceLineDiscounts(ild);
				getObjectContext().deleteObject(ild);
			}
		}
		updateDiscount();
	}

	/**
	 * Sets discountEachExTax to the sum of the linked discounts' amounts on the price, no more
	 * than the price.
	 */
	public void updateDiscount() {
		Money price = nz(getPriceEachExTax());
		Money discount = Money.ZERO;
		for (Discount d : getDiscountsAttempted()) {
			discount = discount.add(d.discountValue(price));
		}
		if (discount.compareTo(price) > 0) {
			discount = price;
		}
		setDiscountEachExTax(discount);
	}

	/**
	 * @return the names of the applied discounts, or null if there are none
	 */
	public String getDiscountsDescription() {
		List<Discount> discounts = getDiscounts();
		if (discounts.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder("Discounts applied: ");
		for (int i = 0; i < discounts.size(); i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(discounts.get(i).getName());
		}
		return sb.toString();
	}

	/**
	 * Sets price, tax, account and title from the product. A membership product gives the line a
	 * membership item starting today and, for an expiry in days, ending that many days later.
	 */
	public void setProduct(Product product) {
		if (product == null) {
			return;
		}
		setTitle(product.getName());
		setDescription(product.getDescription());
		setAccount(product.getIncomeAccount());
		setTax(product.getTax());
		setPriceEachExTax(product.getPriceExTax());
		if (getQuantity() == null) {
			setQuantity(BigDecimal.ONE);
		}
		if (product instanceof MembershipProduct) {
			MembershipProduct membershipProduct = (MembershipProduct) product;
			Membership membership = getProductItem() instanceof Membership ? (Membership) getProductItem() : getObjectContext().newObject(
					Membership.class);
			membership.setProduct(membershipProduct);
			membership.setInvoiceLine(this);
			Date today = DateUtils.truncate(new Date(), Calendar.DATE);
			membership.setStartDate(today);
			if (membershipProduct.getExpiryType() == ExpiryType.DAYS && membershipProduct.getExpiryDays() != null) {
				membership.setExpiryDate(DateUtils.addDays(today, membershipProduct.getExpiryDays()));
			}
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, InvoiceLine.class)) {
			return;
		}
		super.validateForSave(result);
		if (getInvoice() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, INVOICE_PROPERTY, "An invoice line must belong to an invoice."));
		}
		if (getAccount() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_PROPERTY, "An invoice line must have an account."));
		}
	}
}
