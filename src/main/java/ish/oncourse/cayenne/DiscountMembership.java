package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DiscountMembership;

import java.util.Set;

public class DiscountMembership extends _DiscountMembership {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DiscountMembership._PropertyKeys;

	/**
	 * A new membership discount applies to the member only until relation types are chosen.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		setApplyToMemberOnly(Boolean.TRUE);
	}

}
