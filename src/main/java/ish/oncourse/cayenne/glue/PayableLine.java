package ish.oncourse.cayenne.glue;

import ish.math.Money;

/**
 * This @PayableLine@ class is the superclass of the lines of a payable: invoice lines and pay
 * lines. Each line has a price and a tax for each unit, less a discount for each unit.
 */
public abstract class PayableLine extends PersistentObject {

	public abstract Money getPriceEachExTax();

	public abstract Money getDiscountEachExTax();

	public abstract Money getTaxEach();
}
