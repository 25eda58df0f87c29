package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kind of a product; a product stores it as its integer type.
 */
public enum ProductType implements DisplayableExtendedEnumeration {
	ARTICLE(1, "Article"),
	MEMBERSHIP(2, "Membership"),
	VOUCHER(3, "Voucher");

	private final Integer value;
	private final String displayName;

	private ProductType(int value, String displayName) {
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
	public static ProductType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (ProductType e : values()) {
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
	public static Map<String, ProductType> getValuesAsMap() {
		Map<String, ProductType> map = new LinkedHashMap<String, ProductType>();
		for (ProductType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
