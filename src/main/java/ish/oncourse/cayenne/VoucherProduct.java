/*
 * Persistent voucher product; its attributes and property keys come from its superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._VoucherProduct;

import java.util.Set;

public class VoucherProduct extends _VoucherProduct {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _VoucherProduct._PropertyKeys;

}
