package ish.util;

/**
 * Formatter for Long values; empty text reads as null.
 */
public class LongNumberFormatter extends IntegerNumberFormatter {
	private static final long serialVersionUID = 1L;

	public LongNumberFormatter() {
		super(Long.class);
	}

	public static LongNumberFormatter newFormatter() {
		return new LongNumberFormatter();
	}
}
