package ish.util;

import java.lang.reflect.Method;

public class EnumUtil {

	private EnumUtil() {
	}

	/**
	 * @return the constant of the enumeration whose getAvetmissCode() equals the value
	 * @throws IllegalArgumentException when no constant has that code
	 */
	public static <E extends Enum<E>> E enumForAvetmissValue(Class<E> enumClass, String value) {
		if (value != null) {
			try {
				Method method = enumClass.getMethod("getAvetmissCode");
				for (E e : enumClass.getEnumConstants()) {
					if (value.trim().equals(method.invoke(e))) {
						return e;
					}
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(enumClass.getSimpleName() + " has no AVETMISS codes", e);
			}
		}
		throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " for AVETMISS value " + value);
	}
}
