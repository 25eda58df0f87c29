package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Membership;

import java.util.Set;

public class Membership extends _Membership {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Membership._PropertyKeys;

	/**
	 * The quick enrolment window shows and edits the start date as start_day.
	 */
	public static final String START_DAY = "start_day";

	@Override
	public Object getValueForKey(String key) {
		return super.getValueForKey(START_DAY.equals(key) ? START_DATE_PROPERTY : key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(START_DAY.equals(key) ? START_DATE_PROPERTY : key, value);
	}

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
