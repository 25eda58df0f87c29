package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disability type of a student; the values are the AVETMISS disability type identifiers,
 * with 0 for not stated and 100 for no disability.
 */
public enum AvetmissStudentDisabilityType implements DisplayableExtendedEnumeration {
	NOT_STATED(0, "Not stated"),
	NONE(100, "None"),
	HEARING(11, "Hearing/deaf"),
	PHYSICAL(12, "Physical"),
	INTELLECTUAL(13, "Intellectual"),
	LEARNING(14, "Learning"),
	MENTAL(15, "Mental illness"),
	BRAIN_IMPAIRMENT(16, "Acquired brain impairment"),
	VISION(17, "Vision"),
	MEDICAL_CONDITION(18, "Medical condition"),
	OTHER(19, "Other");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentDisabilityType(int value, String displayName) {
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
	public static AvetmissStudentDisabilityType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentDisabilityType e : values()) {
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
	public static AvetmissStudentDisabilityType getEnumForDisplayName(String displayName) {
		for (AvetmissStudentDisabilityType e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentDisabilityType> getValuesAsMap() {
		Map<String, AvetmissStudentDisabilityType> map = new LinkedHashMap<String, AvetmissStudentDisabilityType>();
		for (AvetmissStudentDisabilityType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
