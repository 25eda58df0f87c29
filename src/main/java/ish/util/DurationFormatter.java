/*
 * Converts between text and a Long of milliseconds for a Swing text field. stringToValue and
 * valueToString pass the text or value to the static parseMillis and formatDuration, with the type
 * and unit flag fixed at construction. Parsing tries h:mm first, then a bare number, then hour and
 * minute words, in that order. The static helpers split a span, measure whole minutes between two
 * dates and add a span to a date.
 */
package ish.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formatter for a duration held as a Long of milliseconds. The type picks the display: 0 hours
 * and minutes ("1:30", with units "1h 30min"), 1 decimal hours ("1.5", with units "1.5h"), 2
 * minutes ("90", with units "90min"). Any of these forms is read back; a bare number counts in the
 * unit of the type.
 */
public class DurationFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	public static final long MINUTE = 60 * 1000L;

	public static final long HOUR = 60 * MINUTE;

	public static final int HOURS_MINUTES = 0;

	public static final int HOURS = 1;

	public static final int MINUTES = 2;

	private static final Pattern HOURS_AND_MINUTES = Pattern.compile("(\\d+):(\\d{1,2})");

	private static final Pattern UNITS = Pattern.compile("(?:(\\d+(?:\\.\\d+)?)\\s*h(?:ours?|rs?)?)?\\s*(?:(\\d+)\\s*m(?:in(?:ute)?s?)?)?");

	private final int type;

	private final boolean showUnits;

	public DurationFormatter(int type) {
		this(type, false);
	}

	public DurationFormatter(int type, boolean showUnits) {
		super();
		this.type = type;
		this.showUnits = showUnits;
		setValueClass(Long.class);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.trim().length() == 0) {
			return null;
		}
		return parseMillis(text, type);
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		if (value == null) {
			return "";
		}
		if (!(value instanceof Number)) {
			throw new ParseException("Not a duration: " + value, 0);
		}
		return formatDuration(((Number) value).longValue(), type, showUnits);
	}

	public static String formatDuration(Long millis, int type) {
		// Unlike valueToString, this public form always shows units.
		return millis == null ? "" : formatDuration(millis.longValue(), type, true);
	}

	static String formatDuration(long millis, int type, boolean showUnits) {
		String sign = millis < 0 ? "-" : "";
		// Seconds are dropped and the sign is applied once to the absolute value, so -90500 ms
		// gives minutes 1 and sign "-".
		long minutes = Math.abs(millis) / MINUTE;
		if (type == MINUTES) {
			return sign + minutes + (showUnits ? "min" : "");
		}
		if (type == HOURS) {
			// Two decimals, then trailing zeros stripped: 90 min gives 1.50, shown as "1.5".
			// toPlainString keeps 600 min as "10" rather than "1E+1".
			BigDecimal hours = BigDecimal.valueOf(minutes).divide(BigDecimal.valueOf(60), 2, RoundingMode.HALF_UP).stripTrailingZeros();
			return sign + hours.toPlainString() + (showUnits ? "h" : "");
		}
		long h = minutes / 60;
		long m = minutes % 60;
		if (showUnits) {
			// 90 min gives "1h 30min", 60 gives "1h" and 0 gives "0min".
			return sign + (h > 0 ? h + "h" + (m > 0 ? " " : "") : "") + (m > 0 || h == 0 ? m + "min" : "");
		}
		// 65 min gives "1:05".
		return sign + h + ":" + (m < 10 ? "0" : "") + m;
	}

	static long parseMillis(String text, int type) throws ParseException {
		String s = text.trim().toLowerCase();
		// A single leading minus negates the rest. "--5" is not stripped, matches no form and ends
		// in the ParseException.
		if (s.startsWith("-") && !s.startsWith("--")) {
			return -parseMillis(s.substring(1), type);
		}
		try {
			Matcher m = HOURS_AND_MINUTES.matcher(s);
			if (m.matches()) {
				return Long.parseLong(m.group(1)) * HOUR + Long.parseLong(m.group(2)) * MINUTE;
			}
			// A bare number counts in the type's unit. With HOURS, "1.5" gives 5400000. With
			// MINUTES, it gives 90000.
			if (s.matches("\\d+(\\.\\d+)?")) {
				BigDecimal number = new BigDecimal(s);
				BigDecimal unit = BigDecimal.valueOf(type == MINUTES ? MINUTE : HOUR);
				return number.multiply(unit).setScale(0, RoundingMode.HALF_UP).longValue();
			}
			m = UNITS.matcher(s);
			// UNITS also matches an empty remainder, so at least one group must be present. "1h
			// 30min" gives 5400000.
			if (m.matches() && (m.group(1) != null || m.group(2) != null)) {
				long millis = 0;
				if (m.group(1) != null) {
					millis += new BigDecimal(m.group(1)).multiply(BigDecimal.valueOf(HOUR)).setScale(0, RoundingMode.HALF_UP).longValue();
				}
				if (m.group(2) != null) {
					millis += Long.parseLong(m.group(2)) * MINUTE;
				}
				return millis;
			}
		} catch (NumberFormatException e) {
			// falls through to the parse error
		}
		throw new ParseException("Not a duration: " + text, 0);
	}

	/**
	 * @return whole hours and the remaining whole minutes of the span
	 */
	public static int[] splitMillisecondsIntoHoursMinutes(long millis) {
		// Division truncates toward zero, so -90 min gives {-1, -30}.
		long minutes = millis / MINUTE;
		return new int[] { (int) (minutes / 60), (int) (minutes % 60) };
	}

	/**
	 * @return whole minutes from start to end, 0 when either is missing
	 */
	public static Integer parseDurationInMinutes(Date start, Date end) {
		if (start == null || end == null) {
			return 0;
		}
		// Negative when end is before start. Seconds are dropped.
		return (int) ((end.getTime() - start.getTime()) / MINUTE);
	}

	public static Date addDuration(Date start, long millis) {
		return new Date(start.getTime() + millis);
	}
}
