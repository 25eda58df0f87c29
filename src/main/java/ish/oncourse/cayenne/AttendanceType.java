package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a student or tutor attended a session.
 */
public enum AttendanceType implements DisplayableExtendedEnumeration {
	UNMARKED(0, "Unmarked"),
	ATTENDED(1, "Attended"),
	DID_NOT_ATTEND_WITH_REASON(2, "Absent with reason"),
	DID_NOT_ATTEND_WITHOUT_REASON(3, "Absent without reason"),
	PARTIAL(4, "Partial");

	private final Integer value;
	private final String displayName;

	private AttendanceType(int value, String displayName) {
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
	public static AttendanceType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (AttendanceType e : values()) {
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
	public static Map<String, AttendanceType> getValuesAsMap() {
		Map<String, AttendanceType> map = new LinkedHashMap<String, AttendanceType>();
		for (AttendanceType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
