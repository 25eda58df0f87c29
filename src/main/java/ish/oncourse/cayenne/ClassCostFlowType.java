package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Whether a class cost is money out, money in, or tutor wages.
 */
public enum ClassCostFlowType implements DisplayableExtendedEnumeration {
	EXPENSE(0, "Expense"),
	INCOME(1, "Income"),
	WAGES(2, "Wages");

	private final Integer value;
	private final String displayName;

	private ClassCostFlowType(int value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public Integer getDatabaseValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static ClassCostFlowType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (ClassCostFlowType e : values()) {
				if (e.value.intValue() == ((Number) value).intValue()) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, ClassCostFlowType> getValuesAsMap() {
		Map<String, ClassCostFlowType> map = new LinkedHashMap<String, ClassCostFlowType>();
		for (ClassCostFlowType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
