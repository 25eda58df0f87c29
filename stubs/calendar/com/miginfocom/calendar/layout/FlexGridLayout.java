// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.layout;

import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

/**
 * Places activities in rows within the cells.
 */
public class FlexGridLayout extends ActivityLayout {

	public FlexGridLayout(AtRefNumber x, AtRefNumber y, boolean fillX, boolean fillY, Integer minRows, Object maxRows, Integer rowSize, int gapX, int gapY,
			AbsRect placeRect, String[] contexts) {
		super(contexts);
	}
}
