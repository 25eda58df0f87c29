package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Highest prior educational achievement of a student; the values are the AVETMISS prior
 * educational achievement identifiers, with 0 for none.
 */
public enum AvetmissStudentPriorEducation implements DisplayableExtendedEnumeration {
	NONE(0, "None"),
	BACHELOR(8, "Bachelor degree or higher degree level"),
	ADVANCED_DIPLOMA(410, "Advanced diploma or associate degree level"),
	DIPLOMA(420, "Diploma level"),
	CERTIFICATE_IV(511, "Certificate IV"),
	CERTIFICATE_III(514, "Certificate III"),
	CERTIFICATE_II(521, "Certificate II"),
	CERTIFICATE_I(524, "Certificate I"),
	MISC(990, "Miscellaneous education");

	private final Integer value;
	private final String displayName;

	private AvetmissStudentPriorEducation(int value, String displayName) {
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
	public static AvetmissStudentPriorEducation getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AvetmissStudentPriorEducation e : values()) {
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
	public static AvetmissStudentPriorEducation getEnumForDisplayName(String displayName) {
		for (AvetmissStudentPriorEducation e : values()) {
			if (e.displayName.equalsIgnoreCase(displayName)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, AvetmissStudentPriorEducation> getValuesAsMap() {
		Map<String, AvetmissStudentPriorEducation> map = new LinkedHashMap<String, AvetmissStudentPriorEducation>();
		for (AvetmissStudentPriorEducation e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
