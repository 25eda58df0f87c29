package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Labour force status of a student; the values are the AVETMISS labour force status
 * identifiers, with 0 for not stated.
 */
public enum AvetmissStudentLabourStatus implements DisplayableExtendedEnumeration {
	NOT_STATED(0, "Not stated"),
	FULL_TIME(1, "Full-time employee"),
	PART_TIME(2, "Part-time employee"),
	SELF_EMPLOYED(3, "Self-employed, not employing others"),
	EMPLOYER(4, "Employer"),
	UNPAID_FAMILY_WORKER(5, "Employed, unpaid worker in family business"),
	UNEMPLOYED_SEEKING_FULL_TIME(6, "Unemployed, seeking full-time work"),
	UNEMPLOYED_SEEKING_PART_TIME(7, "Unemployed, seeking part-time work"),
	UNEMPLOYED_NOT_SEEKING(8, "Not employed, not seeking employment");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentLabourStatus(int value, String displayName) {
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
	public static AvetmissStudentLabourStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentLabourStatus e : values()) {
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
	public static AvetmissStudentLabourStatus getEnumForDisplayName(String displayName) {
		for (AvetmissStudentLabourStatus e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentLabourStatus> getValuesAsMap() {
		Map<String, AvetmissStudentLabourStatus> map = new LinkedHashMap<String, AvetmissStudentLabourStatus>();
		for (AvetmissStudentLabourStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
