package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * National funding source of a class or enrolment; the values are the AVETMISS funding source
 * (national) identifiers.
 */
public enum ClassFundingSource implements DisplayableExtendedEnumeration {
	COMMONWEALTH_AND_STATE_GENERAL(11, "Commonwealth and state general purpose recurrent", "11"),
	COMMONWEALTH_SPECIFIC(13, "Commonwealth specific purpose programs", "13"),
	STATE_SPECIFIC(15, "State specific funding", "15"),
	DOMESTIC_FULL_FEE(20, "Domestic full fee-paying client", "20"),
	INTERNATIONAL_FULL_FEE(30, "International full fee-paying client", "30"),
	INTERNATIONAL_ONSHORE(31, "International onshore client", "31"),
	INTERNATIONAL_OFFSHORE(32, "International offshore client", "32"),
	REVENUE_FROM_OTHER_RTO(80, "Revenue from another training organisation", "80");

	private final Integer value;
	private final String displayName;
	private final String avetmissCode;

	private ClassFundingSource(int value, String displayName, String avetmissCode) {
		this.value = value;
		this.displayName = displayName;
		this.avetmissCode = avetmissCode;
	}

	public Integer getDatabaseValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the two digit code the AVETMISS export writes
	 */
	public String getAvetmissCode() {
		return avetmissCode;
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static ClassFundingSource getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (ClassFundingSource e : values()) {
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
	public static Map<String, ClassFundingSource> getValuesAsMap() {
		Map<String, ClassFundingSource> map = new LinkedHashMap<String, ClassFundingSource>();
		for (ClassFundingSource e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
