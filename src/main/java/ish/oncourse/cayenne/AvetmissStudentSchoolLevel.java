package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Highest school level a student completed; the values are the AVETMISS highest school level
 * completed identifiers, with 0 for not stated.
 */
public enum AvetmissStudentSchoolLevel implements DisplayableExtendedEnumeration {
	NOT_STATED(0, "Not stated"),
	DID_NOT_GO_TO_SCHOOL(2, "Did not go to school"),
	COMPLETED_YEAR_8_OR_BELOW(8, "Year 8 or below"),
	COMPLETED_YEAR_9(9, "Year 9"),
	COMPLETED_YEAR_10(10, "Year 10"),
	COMPLETED_YEAR_11(11, "Year 11"),
	COMPLETED_YEAR_12(12, "Year 12");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentSchoolLevel(int value, String displayName) {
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
	public static AvetmissStudentSchoolLevel getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentSchoolLevel e : values()) {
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
	public static AvetmissStudentSchoolLevel getEnumForDisplayName(String displayName) {
		for (AvetmissStudentSchoolLevel e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentSchoolLevel> getValuesAsMap() {
		Map<String, AvetmissStudentSchoolLevel> map = new LinkedHashMap<String, AvetmissStudentSchoolLevel>();
		for (AvetmissStudentSchoolLevel e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
