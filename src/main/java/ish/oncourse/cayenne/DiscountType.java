package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a discount changes the fee: by a percentage, by an amount, or by setting the fee.
 */
public enum DiscountType implements DisplayableExtendedEnumeration {
	PERCENT(1, "Percent"),
	DOLLAR(2, "Dollar"),
	FEE_OVERRIDE(3, "Fee override");

	private final Integer value;
	private final String displayName;

	private DiscountType(int value, String displayName) {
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
	public static DiscountType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (DiscountType e : values()) {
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
	public static Map<String, DiscountType> getValuesAsMap() {
		Map<String, DiscountType> map = new LinkedHashMap<String, DiscountType>();
		for (DiscountType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
