/*
 * Cayenne entity class for discount membership relation type records, adding only the public
 * property key set of its generated superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountMembershipRelationType;

import java.util.Set;

public class DiscountMembershipRelationType extends _DiscountMembershipRelationType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DiscountMembershipRelationType._PropertyKeys;

}
