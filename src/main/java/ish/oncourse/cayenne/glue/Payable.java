package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.PayableInterface;
import ish.util.InvoiceUtil;

/**
 * This @Payable@ class is the superclass of classes representing objects which
 * can be made payments against.
 */
public abstract class Payable extends PersistentObject
		implements PayableInterface {

	/**
	 * This method updates the amountOwing property based on the line totals for
	 * this Payable and its associated PaymentLines.
	 */
	public void updateAmountOwing() {
		// All of the calculation is done by InvoiceUtil, which is handed this Payable itself.
		InvoiceUtil.updateAmountOwing(this);
	}
}
