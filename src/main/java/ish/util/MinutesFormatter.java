package ish.util;

import java.text.ParseException;

/**
 * Formatter for a duration held as an Integer of minutes, shown as hours and minutes ("1:30").
 * It reads what DurationFormatter reads; a bare number counts minutes.
 */
public class MinutesFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	public MinutesFormatter() {
		super();
		setValueClass(Integer.class);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return (int) (DurationFormatter.parseMillis(text, DurationFormatter.MINUTES) / DurationFormatter.MINUTE);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		if (!(value instanceof Number)) {
			throw new ParseException("Not a number of minutes: " + value, 0);
		}
		return DurationFormatter.formatDuration(((Number) value).longValue() * DurationFormatter.MINUTE, DurationFormatter.HOURS_MINUTES, false);
	}
}
