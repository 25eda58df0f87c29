// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

/**
 * Reports the component version. The stand-in holds no licence and makes no licence check.
 */
public final class LicenseValidator {

	private LicenseValidator() {
	}

	public static String getComponentVersion() {
		return "6.0.0 (stand-in)";
	}
}
