package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VET fee exemption of an enrolment; Victorian exports write the letter codes.
 */
public enum VETFeeExemptionType implements DisplayableExtendedEnumeration {
	UNSET(0, "Not set"),
	NO(1, "No"),
	YES(2, "Yes"),
	G(3, "G"),
	H(4, "H"),
	M(5, "M"),
	O(6, "O"),
	P(7, "P"),
	V(8, "V"),
	Z(9, "Z");

	private final Integer value;
	private final String displayName;

	private VETFeeExemptionType(int value, String displayName) {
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
	public static VETFeeExemptionType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (VETFeeExemptionType e : values()) {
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
	public static Map<String, VETFeeExemptionType> getValuesAsMap() {
		Map<String, VETFeeExemptionType> map = new LinkedHashMap<String, VETFeeExemptionType>();
		for (VETFeeExemptionType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
