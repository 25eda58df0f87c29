package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Indigenous status of a student; the values are the AVETMISS indigenous status identifiers,
 * with 0 for not stated.
 */
public enum AvetmissStudentIndigenousStatus implements DisplayableExtendedEnumeration {
	NOT_STATED(0, "Not stated"),
	ABORIGINAL(1, "Aboriginal"),
	TORRES(2, "Torres Strait Islander"),
	ABORIGINAL_AND_TORRES(3, "Aboriginal and Torres Strait Islander"),
	NEITHER(4, "Neither");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentIndigenousStatus(int value, String displayName) {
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
	public static AvetmissStudentIndigenousStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentIndigenousStatus e : values()) {
				if (e.value.intValue() == ((Number) value).intValue()) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * @return the constant with the given display name (case ignored), or null if none has it
	 */
	public static AvetmissStudentIndigenousStatus getEnumForDisplayName(String displayName) {
		for (AvetmissStudentIndigenousStatus e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentIndigenousStatus> getValuesAsMap() {
		Map<String, AvetmissStudentIndigenousStatus> map = new LinkedHashMap<String, AvetmissStudentIndigenousStatus>();
		for (AvetmissStudentIndigenousStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
