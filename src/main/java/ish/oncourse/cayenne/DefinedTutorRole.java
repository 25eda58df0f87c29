package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DefinedTutorRole;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

public class DefinedTutorRole extends _DefinedTutorRole {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DefinedTutorRole._PropertyKeys;

	public static final String CURRENT_PAY_RATE_PROPERTY = "currentPayRate";

	public static Class<?> getDataTypeForKey(String key) {
		if (CURRENT_PAY_RATE_PROPERTY.equals(key)) {
			return PayRate.class;
		}
		return _DefinedTutorRole.getDataTypeForKey(key);
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.EXPENSE);
		}
		return null;
	}

	@Override
	public Object getValueForKey(String key) {
		if (CURRENT_PAY_RATE_PROPERTY.equals(key)) {
			return getCurrentPayRate();
		}
		return super.getValueForKey(key);
	}

	/**
	 * @return the rate in force today
	 */
	public PayRate getCurrentPayRate() {
		return getPayRateForDate(new Date());
	}

	/**
	 * @return all defined tutor roles keyed by the value of the given key, ordered by that value
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, DefinedTutorRole> mapALLRecordsToKey(ObjectContext context, String key) {
		SelectQuery query = new SelectQuery(DefinedTutorRole.class);
		query.addOrdering(key, SortOrder.ASCENDING);
		Map<String, DefinedTutorRole> map = new LinkedHashMap<String, DefinedTutorRole>();
		for (DefinedTutorRole role : (List<DefinedTutorRole>) context.performQuery(query)) {
			map.put(String.valueOf(role.getValueForKey(key)), role);
		}
		return map;
	}

	/**
	 * @return the rate in force on the given date: the one with the latest validFrom not after it,
	 *         or null when none is
	 */
	public PayRate getPayRateForDate(Date date) {
		PayRate result = null;
		for (PayRate rate : getPayRates()) {
			if (rate.getValidFrom() != null && !rate.getValidFrom().after(date) && (result == null || rate.getValidFrom().after(result.getValidFrom()))) {
				result = rate;
			}
		}
		return result;
	}

	/**
	 * @return the rate in force when the class starts, or today for a class without a start
	 */
	public PayRate getPayRateForCourseClass(CourseClass courseClass) {
		Date date = courseClass == null ? null : courseClass.getStartDateTime();
		return getPayRateForDate(date == null ? new Date() : date);
	}
}
