package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * When a membership or voucher expires.
 */
public enum ExpiryType implements DisplayableExtendedEnumeration {
	DAYS(1, "Days"),
	LIFETIME(2, "Lifetime");

	private final Integer value;
	private final String displayName;

	private ExpiryType(int value, String displayName) {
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
	public static ExpiryType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (ExpiryType e : values()) {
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
	public static Map<String, ExpiryType> getValuesAsMap() {
		Map<String, ExpiryType> map = new LinkedHashMap<String, ExpiryType>();
		for (ExpiryType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
