package ish.util;

import ish.oncourse.cayenne.CreditCardType;

/**
 * Checks of numbers issued outside the college.
 */
public class ExternalValidation {

	private ExternalValidation() {
	}

	/**
	 * Checks the length, the issuer prefix of the card type (when given) and the Luhn check digit.
	 * Spaces and dashes are ignored.
	 *
	 * @throws NumberFormatException when the number holds anything but digits
	 */
	public static boolean validateCreditCardNumber(String number, CreditCardType type) {
		if (number == null) {
			return false;
		}
		String digits = number.replace(" ", "").replace("-", "");
		for (int i = 0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i))) {
				throw new NumberFormatException("Not a card number: " + number);
			}
		}
		if (digits.length() < 12 || digits.length() > 19) {
			return false;
		}
		if (type != null && !matchesIssuer(digits, type)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(digits.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static boolean matchesIssuer(String digits, CreditCardType type) {
		int length = digits.length();
		int two = Integer.parseInt(digits.substring(0, 2));
		int four = Integer.parseInt(digits.substring(0, 4));
		switch (type) {
		case VISA:
			return digits.startsWith("4") && (length == 13 || length == 16 || length == 19);
		case MASTERCARD:
			return ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) && length == 16;
		case AMEX:
			return (two == 34 || two == 37) && length == 15;
		case DINERS:
			return ((four >= 3000 && four <= 3059) || two == 36 || two == 38 || two == 39) && length >= 14 && length <= 16;
		case BANKCARD:
			return digits.startsWith("56") && length == 16;
		default:
			return true;
		}
	}
}
