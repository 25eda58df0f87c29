/*
 * Membership product entity whose key set adds status and tax-inclusive price keys to the
 * generated ones.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MembershipProduct;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class MembershipProduct extends _MembershipProduct {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys;

	static {
		// Keeps the generated keys' iteration order, with added keys appended unless already
		// present, before being wrapped read-only.
		Set<String> keys = new LinkedHashSet<String>(_MembershipProduct._PropertyKeys);
		keys.add(STATUS_PROP);
		keys.add(PRICE_WITH_TAX_PROP);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

}
