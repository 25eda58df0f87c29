// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * The coordinate value pixels from the end (negative is inside).
 */
public class AtEnd extends AtRefNumber {

	public AtEnd(float value) {
		super(value);
	}

	@Override
	public float getValue(float start, float end) {
		return end + value;
	}
}
