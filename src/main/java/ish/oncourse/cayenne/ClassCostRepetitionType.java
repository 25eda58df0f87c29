package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a class cost or pay rate is counted.
 */
public enum ClassCostRepetitionType implements DisplayableExtendedEnumeration {
	FIXED(1, "Fixed", null, null),
	PER_SESSION(2, "Per session", "session", "sessions"),
	PER_ENROLMENT(3, "Per enrolment", "enrolment", "enrolments"),
	PER_HOUR(4, "Per hour", "hour", "hours"),
	PER_TIMETABLED_HOUR(5, "Per timetabled hour", "timetabled hour", "timetabled hours"),
	PER_STUDENT_CONTACT_HOUR(6, "Per student contact hour", "student contact hour", "student contact hours"),
	DISCOUNT(7, "Discount", null, null);

	private final Integer value;
	private final String displayName;
	private final String singularUnitName;
	private final String multipleUnitsName;

	private ClassCostRepetitionType(int value, String displayName, String singularUnitName, String multipleUnitsName) {
		this.value = value;
		this.displayName = displayName;
		this.singularUnitName = singularUnitName;
		this.multipleUnitsName = multipleUnitsName;
	}

	public Integer getDatabaseValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the name of one counted unit, such as "hour", or null for a type not counted in units
	 */
	public String getSingularUnitName() {
		return singularUnitName;
	}

	/**
	 * @return the name of several counted units, such as "hours", or null for a type not counted in units
	 */
	public String getMultipleUnitsName() {
		return multipleUnitsName;
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static ClassCostRepetitionType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (ClassCostRepetitionType e : values()) {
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
	public static Map<String, ClassCostRepetitionType> getValuesAsMap() {
		Map<String, ClassCostRepetitionType> map = new LinkedHashMap<String, ClassCostRepetitionType>();
		for (ClassCostRepetitionType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
