package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kind of a ledger account. Asset and expense accounts carry a debit balance, the
 * others a credit balance.
 */
public enum AccountType implements DisplayableExtendedEnumeration {
	ASSET(1, "Asset"),
	LIABILITY(2, "Liability"),
	EQUITY(3, "Equity"),
	INCOME(4, "Income"),
	EXPENSE(5, "Expense"),
	COS(6, "Cost of sale");

	private final Integer value;
	private final String displayName;

	private AccountType(int value, String displayName) {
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
	public static AccountType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AccountType e : values()) {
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
	public static Map<String, AccountType> getValuesAsMap() {
		Map<String, AccountType> map = new LinkedHashMap<String, AccountType>();
		for (AccountType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
