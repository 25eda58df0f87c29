package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stage of a payslip: completed by the tutor, approved, then finalised.
 */
public enum PayslipStatus implements DisplayableExtendedEnumeration {
	COMPLETED(1, "Completed"),
	APPROVED(2, "Approved"),
	FINALISED(3, "Finalised");

	private final Integer value;
	private final String displayName;

	private PayslipStatus(int value, String displayName) {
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
	public static PayslipStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (PayslipStatus e : values()) {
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
	public static Map<String, PayslipStatus> getValuesAsMap() {
		Map<String, PayslipStatus> map = new LinkedHashMap<String, PayslipStatus>();
		for (PayslipStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
