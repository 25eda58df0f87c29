/*
 * Checks that a string has the form of an email address.
 */
package ish.validation;

import java.util.regex.Pattern;

public class ValidationUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	private ValidationUtil() {
	}

	public static boolean isValidEmailAddress(String address) {
		return address != null && EMAIL.matcher(address).matches();
	}
}
