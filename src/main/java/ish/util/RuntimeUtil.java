/*
 * Reports the operating system from os.name, lowercased once when the class loads, and whether the
 * running Java has a compiler of at least a given version. Versions are compared by their numeric
 * segments.
 */
package ish.util;

import javax.tools.ToolProvider;

public class RuntimeUtil {

	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	private RuntimeUtil() {
	}

	public static boolean isRunningOnMac() {
		return OS_NAME.startsWith("mac");
	}

	public static boolean isRunningOnWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isRunningOnLinux() {
		return OS_NAME.startsWith("linux");
	}

	/**
	 * True when this Java runtime comes with a compiler (a JDK) of at least the given version,
	 * e.g. "1.4.2".
	 */
	public static boolean isJDKBinOnSystemPath(String minimumVersion) {
		if (ToolProvider.getSystemJavaCompiler() == null) {
			return false;
		}
		return compareVersions(System.getProperty("java.version", "0"), minimumVersion) >= 0;
	}

	/**
	 * Splits on dots, underscores and dashes and compares segment by segment, counting a missing
	 * segment as 0. "1.8.0_292" against "1.4.2" is decided at 8 > 4, and "1.4" equals "1.4.0".
	 */
	private static int compareVersions(String a, String b) {
		String[] as = a.split("[._-]");
		String[] bs = b.split("[._-]");
		for (int i = 0; i < Math.max(as.length, bs.length); i++) {
			int x = i < as.length ? leadingNumber(as[i]) : 0;
			int y = i < bs.length ? leadingNumber(bs[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Uses only the digits at the start of a segment: "15ea" counts as 15, and "ea" counts as 0.
	 */
	private static int leadingNumber(String s) {
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i))) {
			i++;
		}
		return i == 0 ? 0 : Integer.parseInt(s.substring(0, i));
	}
}
