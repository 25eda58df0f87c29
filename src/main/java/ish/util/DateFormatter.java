package ish.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter for dates (day precision). Reads "today", "tomorrow", "yesterday", "+n"/"-n" days from
 * today, d/m (this year), d/m/yy, d/m/yyyy (also with '-' or '.') and the long form
 * "Mon 1 Jul 2024" or "1 Jul 2024". Two digit years fall in the hundred years before pivotYear().
 */
public class DateFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	public static final String SHORT_PATTERN = "d/MM/yyyy";

	public static final String LONG_PATTERN = "EEE d MMM yyyy";

	/**
	 * Last day representable for open-ended ranges.
	 */
	public static final Calendar END_OF_TIME_CALENDAR = new GregorianCalendar(9999, Calendar.DECEMBER, 31);

	private static final Pattern RELATIVE = Pattern.compile("([+-])\\s*(\\d+)");

	private static final Pattern NUMERIC = Pattern.compile("(\\d{1,2})[/.-](\\d{1,2})(?:[/.-](\\d{2}|\\d{4}))?");

	private final boolean longFormat;

	public DateFormatter() {
		this(false);
	}

	/**
	 * @param longFormat show dates as "Mon 1 Jul 2024" rather than "1/07/2024"
	 */
	public DateFormatter(boolean longFormat) {
		super();
		this.longFormat = longFormat;
		setValueClass(Date.class);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		Date date = parseDate(text);
		if (date == null) {
			throw new ParseException("Not a date: " + text, 0);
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
		return formatDate((Date) value, longFormat);
	}

	public static String formatDate(Date date) {
		return formatDate(date, false);
	}

	public static String formatDate(Date date, boolean longFormat) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(longFormat ? LONG_PATTERN : SHORT_PATTERN).format(date);
	}

	/**
	 * @return today at midnight
	 */
	public static Calendar today() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	/**
	 * Two digit years are read as years from pivotYear() - 100 to pivotYear() - 1.
	 */
	public static int pivotYear() {
		return Calendar.getInstance().get(Calendar.YEAR) + 20;
	}

	/**
	 * @return the date at midnight, or null when the text is empty or not a date
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim().toLowerCase();
		if (s.length() == 0) {
			return null;
		}
		Calendar cal = today();
		if ("today".equals(s)) {
			return cal.getTime();
		}
		if ("tomorrow".equals(s)) {
			cal.add(Calendar.DATE, 1);
			return cal.getTime();
		}
		if ("yesterday".equals(s)) {
			cal.add(Calendar.DATE, -1);
			return cal.getTime();
		}
		Matcher m = RELATIVE.matcher(s);
		if (m.matches()) {
			int days = Integer.parseInt(m.group(2));
			cal.add(Calendar.DATE, "-".equals(m.group(1)) ? -days : days);
			return cal.getTime();
		}
		m = NUMERIC.matcher(s);
		if (m.matches()) {
			int day = Integer.parseInt(m.group(1));
			int month = Integer.parseInt(m.group(2));
			int year = cal.get(Calendar.YEAR);
			if (m.group(3) != null) {
				year = Integer.parseInt(m.group(3));
				if (m.group(3).length() == 2) {
					int pivot = pivotYear();
					year += (pivot / 100) * 100;
					if (year >= pivot) {
						year -= 100;
					}
				}
			}
			if (month < 1 || month > 12 || day < 1 || day > new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH)) {
				return null;
			}
			return new GregorianCalendar(year, month - 1, day).getTime();
		}
		for (String pattern : new String[] { LONG_PATTERN, "d MMM yyyy", "d MMMM yyyy" }) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text.trim(), pos);
			if (date != null && pos.getIndex() == text.trim().length()) {
				return date;
			}
		}
		return null;
	}
}
