/*
 * Formats and reads whole numbers in Swing formatted fields using the default locale's integer
 * format, in insert mode. The package-private constructor lets a subclass keep the same parsing
 * but produce another Number class.
 */
package ish.util;

import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * Formatter for Integer values; empty text reads as null.
 */
public class IntegerNumberFormatter extends NumberFormatter {
	private static final long serialVersionUID = 1L;

	public IntegerNumberFormatter() {
		this(Integer.class);
	}

	IntegerNumberFormatter(Class<? extends Number> valueClass) {
		super(NumberFormat.getIntegerInstance());
		setValueClass(valueClass);
		setOverwriteMode(false);
	}

	public static IntegerNumberFormatter newFormatter() {
		return new IntegerNumberFormatter();
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// Blank or null text gives null instead of a ParseException, so the field can be left
		// empty.
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return super.stringToValue(text.trim());
	}
}
