package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a payment was made.
 */
public enum PaymentType implements DisplayableExtendedEnumeration {
	CASH(0, "Cash"),
	CHEQUE(1, "Cheque"),
	CREDIT_CARD(2, "Credit card"),
	EFT(3, "EFT"),
	BPAY(4, "BPAY"),
	INTERNAL(5, "Internal");

	private final Integer value;
	private final String displayName;

	private PaymentType(int value, String displayName) {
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
	public static PaymentType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (PaymentType e : values()) {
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
	public static Map<String, PaymentType> getValuesAsMap() {
		Map<String, PaymentType> map = new LinkedHashMap<String, PaymentType>();
		for (PaymentType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
