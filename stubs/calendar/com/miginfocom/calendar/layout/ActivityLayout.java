// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.layout;

/**
 * How activity views are placed in a date area. The stand-in's date area places them itself:
 * along time in the time rows of a day column, or stacked in the day cells of a month.
 */
public abstract class ActivityLayout {

	private final String[] contexts;

	protected ActivityLayout(String[] contexts) {
		this.contexts = contexts;
	}

	public String[] getLayoutContexts() {
		return contexts;
	}
}
