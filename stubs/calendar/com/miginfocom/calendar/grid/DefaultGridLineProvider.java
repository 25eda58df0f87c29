// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

import java.awt.Paint;

/**
 * Gives the paint of each grid line from repetitions; the first repetition that covers a line
 * wins.
 */
public class DefaultGridLineProvider {

	private final GridLineRepetition[] repetitions;

	public DefaultGridLineProvider(GridLineRepetition[] repetitions) {
		this.repetitions = repetitions;
	}

	/**
	 * @return the paint of line index, or null for no line
	 */
	public Paint getPaint(int index) {
		for (GridLineRepetition r : repetitions) {
			if (r.isRepeating(index) && r.getThickness() > 0) {
				return r.getPaint();
			}
		}
		return null;
	}
}
