// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * The coordinate a fixed size, whatever the start and end.
 */
public class AtFixed extends AtRefNumber {

	public AtFixed(float value) {
		super(value);
	}

	@Override
	public float getValue(float start, float end) {
		return value;
	}
}
