package ish.view.calendar;

import com.miginfocom.calendar.activity.Activity;

/**
 * An activity of the timetable calendar: a session, a proposed session or a time when a resource
 * is unavailable.
 */
public interface ISHActivity extends Activity {

	/**
	 * @return the HTML shown in the calendar's tooltip for this activity
	 */
	String getHTMLInTooltip();
}
