package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Membership;

import java.util.Set;

public class Membership extends _Membership {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Membership._PropertyKeys;

	/**
	 * A missing start or expiry date leaves that side open.
	 *
	 * @return true when the two memberships have a day in common
	 */
	public boolean overlapsWithOtherMembership(Membership other) {
		boolean endsBefore = getExpiryDate() != null && other.getStartDate() != null && getExpiryDate().before(other.getStartDate());
		boolean startsAfter = getStartDate() != null && other.getExpiryDate() != null && getStartDate().after(other.getExpiryDate());
		return !endsBefore && !startsAfter;
	}
}
