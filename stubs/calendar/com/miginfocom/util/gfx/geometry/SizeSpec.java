// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

/**
 * Minimum, preferred and maximum size; missing ones follow the minimum.
 */
public class SizeSpec {

	private final AtRefNumber min, pref, max;

	public SizeSpec(AtRefNumber min, AtRefNumber pref, AtRefNumber max) {
		this.min = min;
		this.pref = pref;
		this.max = max;
	}

	public int getMin() {
		return min != null ? (int) min.getValue(0, 0) : 0;
	}

	public int getMax() {
		return max != null ? (int) max.getValue(0, 0) : Integer.MAX_VALUE;
	}
}
