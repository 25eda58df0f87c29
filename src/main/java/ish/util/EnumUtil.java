package ish.util;

import ish.oncourse.cayenne.DisplayableExtendedEnumeration;

import java.lang.reflect.Method;

public class EnumUtil {

	private EnumUtil() {
	}

	/**
	 * @return the constant of the enumeration whose getAvetmissCode() equals the value; for an
	 *         enumeration without getAvetmissCode(), whose AVETMISS identifiers are its database
	 *         values, the constant whose database value is the value's number ("08" gives 8)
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
			} catch (NoSuchMethodException e) {
				if (DisplayableExtendedEnumeration.class.isAssignableFrom(enumClass) && value.trim().matches("\\d{1,9}")) {
					for (E constant : enumClass.getEnumConstants()) {
						if (Integer.valueOf(value.trim()).equals(((DisplayableExtendedEnumeration) constant).getDatabaseValue())) {
							return constant;
						}
					}
				}
			} catch (Exception e) {
				throw new IllegalArgumentException(enumClass.getSimpleName() + " has no AVETMISS codes", e);
			}
		}
		throw new IllegalArgumentException("No " + enumClass.getSimpleName() + " for AVETMISS value " + value);
	}
}
