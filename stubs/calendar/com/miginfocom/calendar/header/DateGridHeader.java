// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.header;

import com.miginfocom.calendar.grid.GridLineSpecification;

/**
 * The settings of a date header that follow its date area's grid.
 */
public class DateGridHeader {

	private GridLineSpecification gridLineSpecification;

	public GridLineSpecification getGridLineSpecification() {
		return gridLineSpecification;
	}

	public void setGridLineSpecification(GridLineSpecification gridLineSpecification) {
		this.gridLineSpecification = gridLineSpecification;
	}
}
