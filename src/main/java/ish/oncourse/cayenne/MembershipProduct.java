package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MembershipProduct;

import java.util.Set;

public class MembershipProduct extends _MembershipProduct {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _MembershipProduct._PropertyKeys;

}
