// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util;

import java.lang.reflect.Array;

import org.apache.log4j.Logger;

public final class MigUtil {

	private static final Logger logger = Logger.getLogger(MigUtil.class);

	/** The component version of this stand-in, as LicenseValidator reports it (6.0.0). */
	static final int COMPONENT_VERSION = 600;

	private MigUtil() {
	}

	public static boolean equals(Object o1, Object o2) {
		return o1 == o2 || (o1 != null && o1.equals(o2));
	}

	/**
	 * @throws IllegalStateException if this library is older than the version the caller needs
	 */
	public static void checkComponentVersion(int neededVersion) {
		if (neededVersion > COMPONENT_VERSION) {
			throw new IllegalStateException("Calendar components version " + neededVersion + " needed, this is " + COMPONENT_VERSION);
		}
	}

	/**
	 * @return a new array of the same component type without the element at index
	 */
	public static Object removeFromArray(Object[] array, int index) {
		Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}

	/**
	 * @return a new array of the same component type with element inserted at index, or at the
	 *         end when index is past it
	 */
	public static Object addToArray(Object[] array, Object element, int index) {
		index = Math.max(0, Math.min(index, array.length));
		Object[] result = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
		System.arraycopy(array, 0, result, 0, index);
		result[index] = element;
		System.arraycopy(array, index, result, index + 1, array.length - index);
		return result;
	}

	public static void TRACE(String message) {
		logger.debug(message);
	}
}
