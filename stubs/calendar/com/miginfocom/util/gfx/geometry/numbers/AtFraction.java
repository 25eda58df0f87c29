// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * The coordinate a fraction of the way from start to end.
 */
public class AtFraction extends AtRefNumber {

	public AtFraction(float value) {
		super(value);
	}

	@Override
	public float getValue(float start, float end) {
		return start + (end - start) * value;
	}
}
