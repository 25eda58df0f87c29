package ish.oncourse.cayenne;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Processing status of an enrolment.
 */
public enum EnrolmentStatus implements DisplayableExtendedEnumeration {
	NEW(0, "New"),
	QUEUED(1, "Queued"),
	SUCCESS(3, "Active"),
	FAILED(4, "Failed"),
	FAILED_NO_PLACES(5, "Failed, no places"),
	CANCELLED(6, "Cancelled"),
	REFUNDED(7, "Refunded");

	private final Integer value;
	private final String displayName;

	private EnrolmentStatus(int value, String displayName) {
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
	 * Statuses that processing no longer changes.
	 */
	public static final Set<EnrolmentStatus> STATUSES_FINAL = Collections.unmodifiableSet(EnumSet.of(SUCCESS, FAILED, FAILED_NO_PLACES, CANCELLED, REFUNDED));

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static EnrolmentStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (EnrolmentStatus e : values()) {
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
	public static Map<String, EnrolmentStatus> getValuesAsMap() {
		Map<String, EnrolmentStatus> map = new LinkedHashMap<String, EnrolmentStatus>();
		for (EnrolmentStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
