// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

/**
 * Grid lines left out by their index.
 */
public class OffsetException extends GridLineException {

	public OffsetException(GridLineRepetition repetition) {
		super(repetition);
	}
}
