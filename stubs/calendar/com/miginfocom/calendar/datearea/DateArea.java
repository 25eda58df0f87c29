// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.datearea;

import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.util.dates.ImmutableDateRange;

/**
 * A component that shows a range of dates as a grid of cells.
 */
public interface DateArea {

	DateGrid getDateGrid();

	ImmutableDateRange getVisibleDateRange();
}
