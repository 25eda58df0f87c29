package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of an outcome; the values are the AVETMISS outcome identifiers (national), with 0
 * for not set and 85 for the NSW DET did not start code.
 */
public enum OutcomeStatus implements DisplayableExtendedEnumeration {
	STATUS_NOT_SET(0, "Not set"),
	STATUS_ASSESSABLE_PASS(20, "Competency achieved/pass (20)"),
	STATUS_ASSESSABLE_FAIL(30, "Competency not achieved/fail (30)"),
	STATUS_ASSESSABLE_WITHDRAWN(40, "Withdrawn (40)"),
	STATUS_ASSESSABLE_RPL_GRANTED(51, "RPL granted (51)"),
	STATUS_ASSESSABLE_RPL_NOT_GRANTED(52, "RPL not granted (52)"),
	STATUS_ASSESSABLE_RCC_GRANTED(53, "RCC granted (53)"),
	STATUS_ASSESSABLE_RCC_NOT_GRANTED(54, "RCC not granted (54)"),
	STATUS_ASSESSABLE_CREDIT_TRANSFER(60, "Credit transfer (60)"),
	STATUS_ASSESSABLE_CONTINUING_ENROLMENT(70, "Continuing enrolment (70)"),
	STATUS_NON_ASSESSABLE_COMPLETED(81, "Satisfactorily completed (81)"),
	STATUS_NON_ASSESSABLE_NOT_COMPLETED(82, "Not yet completed (82)"),
	STATUS_ASSESSABLE_DET_DID_NOT_START(85, "Did not start (NSW DET)"),
	STATUS_NO_RESULT_QLD(90, "No result available (QLD)");

	private final Integer value;
	private final String displayName;

	private OutcomeStatus(int value, String displayName) {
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
	 * @return the statuses of an outcome without a module, as display names to constants
	 */
	public static Map<String, OutcomeStatus> getNonVetStatuses() {
		return asMap(STATUS_NOT_SET, STATUS_NON_ASSESSABLE_COMPLETED, STATUS_NON_ASSESSABLE_NOT_COMPLETED);
	}

	/**
	 * @return the statuses of an outcome for a module, as display names to constants
	 */
	public static Map<String, OutcomeStatus> getVETStatuses() {
		return asMap(STATUS_NOT_SET, STATUS_ASSESSABLE_PASS, STATUS_ASSESSABLE_FAIL, STATUS_ASSESSABLE_WITHDRAWN,
				STATUS_ASSESSABLE_RPL_GRANTED, STATUS_ASSESSABLE_RPL_NOT_GRANTED, STATUS_ASSESSABLE_RCC_GRANTED,
				STATUS_ASSESSABLE_RCC_NOT_GRANTED, STATUS_ASSESSABLE_CREDIT_TRANSFER, STATUS_ASSESSABLE_CONTINUING_ENROLMENT,
				STATUS_ASSESSABLE_DET_DID_NOT_START, STATUS_NO_RESULT_QLD);
	}

	private static Map<String, OutcomeStatus> asMap(OutcomeStatus... statuses) {
		Map<String, OutcomeStatus> map = new LinkedHashMap<String, OutcomeStatus>();
		for (OutcomeStatus s : statuses) {
			map.put(s.displayName, s);
		}
		return map;
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static OutcomeStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (OutcomeStatus e : values()) {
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
	public static Map<String, OutcomeStatus> getValuesAsMap() {
		Map<String, OutcomeStatus> map = new LinkedHashMap<String, OutcomeStatus>();
		for (OutcomeStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
