/*
 * Join record of one invoice line and one discount; InvoiceLine.addToDiscounts creates these and
 * removeFromDiscounts deletes them.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._InvoiceLineDiscount;

import java.util.Set;

public class InvoiceLineDiscount extends _InvoiceLineDiscount {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _InvoiceLineDiscount._PropertyKeys;

}
