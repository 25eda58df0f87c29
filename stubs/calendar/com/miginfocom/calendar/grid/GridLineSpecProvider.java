// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

import com.miginfocom.calendar.datearea.DateArea;

public interface GridLineSpecProvider {

	GridLineSpecification createSpecification(DateArea area);
}
