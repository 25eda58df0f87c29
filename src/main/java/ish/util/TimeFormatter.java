package ish.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Times of day, shown as "9:30am".
 */
public class TimeFormatter {

	private static final Pattern TIME = Pattern.compile("(\\d{1,2})(?:[:.](\\d{2}))?\\s*(am|pm|a|p)?");

	private TimeFormatter() {
	}

	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("h:mma").format(date).toLowerCase();
	}

	/**
	 * Sets the time of day read from text such as "9am", "9:30 pm" or "14:00" on the calendar.
	 *
	 * @return false when the text is not a time of day
	 */
	static boolean parseTimeInto(String text, Calendar cal) {
		Matcher m = TIME.matcher(text.trim().toLowerCase());
		if (!m.matches()) {
			return false;
		}
		int hour = Integer.parseInt(m.group(1));
		int minute = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
		if (m.group(3) != null) {
			if (hour < 1 || hour > 12) {
				return false;
			}
			hour = hour % 12 + (m.group(3).startsWith("p") ? 12 : 0);
		}
		if (hour > 23 || minute > 59) {
			return false;
		}
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return true;
	}
}
