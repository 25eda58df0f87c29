package ish.oncourse.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The AVETMISS export variants: the plain national standard, AQTF, and the states whose
 * authorities ask for their own fields.
 */
public enum ExportJurisdiction {

	PLAIN("National (plain AVETMISS)"),
	AQTF("AQTF"),
	NSW("NSW"),
	QLD("QLD"),
	SA("SA"),
	TAS("TAS"),
	VIC("VIC"),
	WA("WA");

	private final String displayName;

	private ExportJurisdiction(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Display name to value, in declaration order, for choice components.
	 */
	public static Map<String, ExportJurisdiction> getValuesAsMap() {
		Map<String, ExportJurisdiction> map = new LinkedHashMap<String, ExportJurisdiction>();
		for (ExportJurisdiction jurisdiction : values()) {
			map.put(jurisdiction.getDisplayName(), jurisdiction);
		}
		return map;
	}
}
