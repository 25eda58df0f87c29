package ish.oncourse.cayenne;

import ish.persistence.CommonPreferenceController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The card scheme of a credit card payment.
 */
public enum CreditCardType implements DisplayableExtendedEnumeration {
	VISA(1, "Visa"),
	MASTERCARD(2, "MasterCard"),
	BANKCARD(3, "Bankcard"),
	AMEX(4, "American Express"),
	DINERS(5, "Diners Club");

	private final Integer value;
	private final String displayName;

	private CreditCardType(int value, String displayName) {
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
	 * @return the card types offered for a payment, as display names to constants
	 */
	public static Map<String, CreditCardType> getAvailableTypes(CommonPreferenceController preferences) {
		return getValuesAsMap();
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static CreditCardType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (CreditCardType e : values()) {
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
	public static Map<String, CreditCardType> getValuesAsMap() {
		Map<String, CreditCardType> map = new LinkedHashMap<String, CreditCardType>();
		for (CreditCardType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
