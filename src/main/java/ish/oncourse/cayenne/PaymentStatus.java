package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Processing status of a payment.
 */
public enum PaymentStatus implements DisplayableExtendedEnumeration {
	NEW(0, "New"),
	QUEUED(1, "Queued"),
	SUCCESS(3, "Success"),
	FAILED(4, "Failed"),
	FAILED_CARD_DECLINED(5, "Card declined"),
	FAILED_NO_PLACES(6, "Failed, no places");

	private final Integer value;
	private final String displayName;

	private PaymentStatus(int value, String displayName) {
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
	public static PaymentStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (PaymentStatus e : values()) {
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
	public static Map<String, PaymentStatus> getValuesAsMap() {
		Map<String, PaymentStatus> map = new LinkedHashMap<String, PaymentStatus>();
		for (PaymentStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
