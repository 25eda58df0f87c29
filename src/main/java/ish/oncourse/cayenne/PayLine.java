/*
 * Persistent pay line that fits the payroll line interface, mapping a payslip's budgeted and
 * actual figures onto the line's own value, quantity and description and onto its class cost.
 * Missing money values read as zero, so prices, tax and totals can be computed for any line.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._PayLine;
import ish.payroll.IPayrollLine;

import java.math.BigDecimal;
import java.util.Set;

public class PayLine extends _PayLine implements IPayrollLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PayLine._PropertyKeys;

	@Override
	public Money getPriceEachExTax() {
		return getValue() == null ? Money.ZERO : getValue();
	}

	@Override
	public Money getDiscountEachExTax() {
		return Money.ZERO;
	}

	@Override
	public Money getTaxEach() {
		return getTaxValue() == null ? Money.ZERO : getTaxValue();
	}

	/**
	 * @return value each times quantity
	 */
	public Money getTotal() {
		// A null quantity counts as one: a value of 50 with quantity 2.5 totals 125, and with no
		// quantity it totals 50.
		return getPriceEachExTax().multiply(getQuantity() == null ? BigDecimal.ONE : getQuantity());
	}

	public String getPayslipDescription() {
		return getDescription();
	}

	public Money getPayslipBudgetAmount() {
		return getBudgetedValue();
	}

	public BigDecimal getPayslipBudgetUnits() {
		return getBudgetedQuantity();
	}

	public ClassCostRepetitionType getPayslipBudgetType() {
		// Budget type and contact both come from the linked class cost and are null when the line
		// has none.
		return getClassCost() == null ? null : getClassCost().getRepetitionType();
	}

	public ContactInterface getPayslipContact() {
		return getClassCost() == null ? null : getClassCost().getContact();
	}

	public void setPayslipActualAmount(Money amount) {
		setValue(amount);
	}

	public void setPayslipActualUnits(BigDecimal units) {
		setQuantity(units);
	}

	public void setPayslipActualDescription(String description) {
		setDescription(description);
	}

	/**
	 * A pay line does not record who edited it.
	 */
	public void setEditedBy(SystemUserInterface user) {
	}
}
