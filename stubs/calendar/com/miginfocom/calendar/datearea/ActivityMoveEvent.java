// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.datearea;

import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.MutableDateRange;

import java.awt.AWTEvent;
import java.util.EventObject;

/**
 * An activity being dragged to a new range. Listeners may change the new range (setting it back to
 * the activity's own cancels the move); the date area gives the activity the new range after all
 * listeners have run.
 */
public class ActivityMoveEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Activity activity;
	private final MutableDateRange newRange;
	private final AWTEvent event;

	public ActivityMoveEvent(Object source, Activity activity, MutableDateRange newRange, AWTEvent event) {
		super(source);
		this.activity = activity;
		this.newRange = newRange;
		this.event = event;
	}

	public Activity getActivity() {
		return activity;
	}

	public MutableDateRange getNewRange() {
		return newRange;
	}

	public AWTEvent getEvent() {
		return event;
	}
}
