// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.dates;

import java.awt.FontMetrics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats separated by '|', longest first; the first that fits the width is used. A format
 * "nE" gives the first n letters of the weekday name.
 */
public class DateFormatList {

	private final String[] patterns;
	private final Locale locale;

	public DateFormatList(String patterns, Locale locale) {
		this.patterns = patterns.split("\\|");
		this.locale = locale != null ? locale : Locale.getDefault();
	}

	public String format(Date date, TimeZone tz, FontMetrics fm, int width) {
		String text = "";
		for (String pattern : patterns) {
			text = format(pattern, date, tz);
			if (fm == null || fm.stringWidth(text) <= width) {
				break;
			}
		}
		return text;
	}

	private String format(String pattern, Date date, TimeZone tz) {
		if (pattern.matches("\\d+E")) {
			int n = Integer.parseInt(pattern.substring(0, pattern.length() - 1));
			String day = format("EEEE", date, tz);
			return day.substring(0, Math.min(n, day.length()));
		}
		SimpleDateFormat df = new SimpleDateFormat(pattern, locale);
		df.setTimeZone(tz != null ? tz : TimeZone.getDefault());
		return df.format(date);
	}
}
