package ish.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

/**
 * Formatter for a rate held as a BigDecimal fraction and shown as a percentage: 0.15 shows as
 * "15%". Text is read with or without the % sign, so "15" and "15%" both give 0.15.
 */
public class PercentFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	private final DecimalFormat format;

	/**
	 * Shows up to two decimals of the percentage.
	 */
	public PercentFormatter() {
		super();
		format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		setValueClass(BigDecimal.class);
	}

	/**
	 * Shows exactly the given number of decimals of the percentage.
	 */
	public PercentFormatter(int decimals) {
		this();
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		try {
			return new BigDecimal(s).movePointLeft(2);
		} catch (NumberFormatException e) {
			throw new ParseException("Not a percentage: " + text, 0);
		}
	}

	@Override
	public String valueToString(Object value) {
		if (value == null) {
			return "";
		}
		BigDecimal rate = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
		return format.format(rate.movePointRight(2)) + "%";
	}
}
