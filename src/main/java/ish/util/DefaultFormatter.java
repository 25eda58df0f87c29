package ish.util;

import java.text.ParseException;

/**
 * Text field formatter that reads empty text as null, so a bound field can be cleared.
 */
public class DefaultFormatter extends javax.swing.text.DefaultFormatter {
	private static final long serialVersionUID = 1L;

	public DefaultFormatter() {
		super();
		setOverwriteMode(false);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return super.stringToValue(text);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : super.valueToString(value);
	}
}
