// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

/**
 * Places activities by their start and end time.
 */
public class TimeBoundsLayout extends ActivityLayout {

	public TimeBoundsLayout(AtRefNumber width, AtRefNumber left, AtRefNumber right, AtRefNumber top, AtRefNumber bottom, int gap, AtRefNumber minSize,
			AtRefNumber maxSize, Object alignment, String[] contexts, BoundaryRounder rounder) {
		super(contexts);
	}
}
