/*
 * Converts between Money and text for formatted fields. Reading removes sign markers first, then
 * any leading non-numeric characters, commas and spaces, and builds a BigDecimal from what is
 * left. Writing uses a fixed pattern with English symbols, so the output does not change with the
 * default locale. A single shared instance is created lazily under a lock.
 */
package ish.util;

import ish.math.Money;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Formatter for Money values, shown with two decimals and thousands separators ("1,234.50").
 * Reading ignores a currency sign, separators and spaces; a leading minus or parentheses make the
 * amount negative. Empty text reads as null.
 */
public class MoneyFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	private static MoneyFormatter sharedInstance;

	public MoneyFormatter() {
		super();
		setValueClass(Money.class);
	}

	public static synchronized MoneyFormatter getSharedInstance() {
		if (sharedInstance == null) {
			sharedInstance = new MoneyFormatter();
		}
		return sharedInstance;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		boolean negative = false;
		// Parentheses are removed first and a leading minus then flips the sign, so "(5)" reads as
		// -5 and "(-5)" reads as 5.
		if (s.startsWith("(") && s.endsWith(")")) {
			negative = true;
			s = s.substring(1, s.length() - 1).trim();
		}
		if (s.startsWith("-")) {
			negative = !negative;
			s = s.substring(1).trim();
		}
		// Strips everything before the first digit, point or minus, such as a currency sign and
		// space: "$ 1,234.50" becomes "1234.50". "$-5" keeps its minus here and reads as -5.
		s = s.replaceAll("^[^0-9.-]+", "").replace(",", "").replace(" ", "");
		try {
			BigDecimal amount = new BigDecimal(s);
			return new Money(negative ? amount.negate() : amount);
		} catch (NumberFormatException e) {
			throw new ParseException("Not an amount of money: " + text, 0);
		}
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		BigDecimal amount;
		if (value instanceof Money) {
			amount = ((Money) value).toBigDecimal();
		} else if (value instanceof BigDecimal) {
			amount = (BigDecimal) value;
		} else if (value instanceof Number) {
			// Other Numbers go through their string form, so a Double 0.1 becomes 0.1 and shows as
			// "0.10".
			amount = new BigDecimal(value.toString());
		} else {
			throw new ParseException("Not an amount of money: " + value, 0);
		}
		// Amounts with more than two decimals are rounded by DecimalFormat's default half-even
		// mode; 1234.5 shows as "1,234.50".
		return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
	}
}
