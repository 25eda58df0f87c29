// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.grid;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

import java.awt.Paint;

/**
 * Every interval-th grid line from offset, drawn with a paint and thickness.
 */
public class GridLineRepetition {

	private final int offset;
	private final int interval;
	private final int thickness;
	private final Paint paint;

	public GridLineRepetition(int offset, int interval, AtRefNumber start, AtRefNumber end, int thickness, Paint paint) {
		this(offset, interval, start, end, thickness, paint, null, null);
	}

	public GridLineRepetition(int offset, int interval, AtRefNumber start, AtRefNumber end, int thickness, Paint paint, AtRefNumber startInset, AtRefNumber endInset) {
		this.offset = offset;
		this.interval = Math.max(1, interval);
		this.thickness = thickness;
		this.paint = paint;
	}

	public boolean isRepeating(int index) {
		return index >= offset && (index - offset) % interval == 0;
	}

	public int getThickness() {
		return thickness;
	}

	public Paint getPaint() {
		return paint;
	}
}
