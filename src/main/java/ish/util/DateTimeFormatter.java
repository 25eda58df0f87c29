package ish.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Formatter for a date with a time of day: a date as DateFormatter reads it, then a time as
 * "9am", "9:30pm" or "14:00", e.g. "+1 9am" for tomorrow at nine. Without a date the day is
 * today; without a time it is midnight.
 */
public class DateTimeFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	public DateTimeFormatter() {
		super();
		setValueClass(Date.class);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Date date = parseDateTime(text);
		if (date == null) {
			throw new ParseException("Not a date and time: " + text, 0);
		}
		return date;
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		if (!(value instanceof Date)) {
			throw new ParseException("Not a date: " + value, 0);
		}
		return DateFormatter.formatDate((Date) value) + " " + TimeFormatter.formatTime((Date) value);
	}

	/**
	 * @return the date and time, or null when the text is empty or not understood
	 */
	public static Date parseDateTime(String text) {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		Calendar cal = Calendar.getInstance();
		Date date = DateFormatter.parseDate(s);
		if (date != null) {
			cal.setTime(date);
			return cal.getTime();
		}
		cal.setTime(DateFormatter.today().getTime());
		if (TimeFormatter.parseTimeInto(s, cal)) {
			return cal.getTime();
		}
		// the time is the last word, or the last two when the am/pm marker stands apart
		String[] words = s.split("\\s+");
		for (int n = 1; n <= 2 && n < words.length; n++) {
			StringBuilder datePart = new StringBuilder();
			StringBuilder timePart = new StringBuilder();
			for (int i = 0; i < words.length; i++) {
				StringBuilder part = i < words.length - n ? datePart : timePart;
				if (part.length() > 0) {
					part.append(' ');
				}
				part.append(words[i]);
			}
			date = DateFormatter.parseDate(datePart.toString());
			if (date != null) {
				cal.setTime(date);
				if (TimeFormatter.parseTimeInto(timePart.toString(), cal)) {
					return cal.getTime();
				}
			}
		}
		return null;
	}
}
