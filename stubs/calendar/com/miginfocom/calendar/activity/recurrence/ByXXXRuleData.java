// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity.recurrence;

import java.util.Calendar;

/**
 * Limits a recurrence to the times whose calendar field (such as Calendar.DAY_OF_WEEK) has one of
 * the values.
 */
public class ByXXXRuleData {

	private final int calendarField;
	private final int[] values;

	public ByXXXRuleData(int calendarField, int[] values) {
		this.calendarField = calendarField;
		this.values = values.clone();
	}

	public int getCalendarField() {
		return calendarField;
	}

	public boolean matches(Calendar cal) {
		int v = cal.get(calendarField);
		for (int value : values) {
			if (value == v) {
				return true;
			}
		}
		return false;
	}
}
