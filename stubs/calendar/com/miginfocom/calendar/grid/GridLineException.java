// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

/**
 * Grid lines that are left out.
 */
public class GridLineException {

	private final GridLineRepetition repetition;

	public GridLineException(GridLineRepetition repetition) {
		this.repetition = repetition;
	}

	public boolean isExcepted(int index) {
		return repetition.isRepeating(index);
	}
}
