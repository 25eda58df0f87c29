// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * The coordinate value pixels from the start.
 */
public class AtStart extends AtRefNumber {

	public AtStart(float value) {
		super(value);
	}

	@Override
	public float getValue(float start, float end) {
		return start + value;
	}
}
