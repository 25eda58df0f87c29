/*
 * Cayenne entity class for the discount-to-concession-type records, adding only the public
 * property key set of its generated superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountConcessionType;

import java.util.Set;

public class DiscountConcessionType extends _DiscountConcessionType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DiscountConcessionType._PropertyKeys;

}
