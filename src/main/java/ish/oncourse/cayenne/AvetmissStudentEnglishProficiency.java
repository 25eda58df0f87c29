package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How well a student speaks English; the values are the AVETMISS proficiency in spoken
 * English identifiers, with 0 for not stated.
 */
public enum AvetmissStudentEnglishProficiency implements DisplayableExtendedEnumeration {
	NOT_STATED(0, "Not stated"),
	VERY_WELL(1, "Very well"),
	WELL(2, "Well"),
	NOT_WELL(3, "Not well"),
	NOT_AT_ALL(4, "Not at all");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentEnglishProficiency(int value, String displayName) {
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
	public static AvetmissStudentEnglishProficiency getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentEnglishProficiency e : values()) {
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
	public static AvetmissStudentEnglishProficiency getEnumForDisplayName(String displayName) {
		for (AvetmissStudentEnglishProficiency e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentEnglishProficiency> getValuesAsMap() {
		Map<String, AvetmissStudentEnglishProficiency> map = new LinkedHashMap<String, AvetmissStudentEnglishProficiency>();
		for (AvetmissStudentEnglishProficiency e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
