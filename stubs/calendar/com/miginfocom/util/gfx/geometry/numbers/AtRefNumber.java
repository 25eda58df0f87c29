// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.gfx.geometry.numbers;

/**
 * A coordinate given relative to a start and an end (such as the edges of a box).
 */
public abstract class AtRefNumber {

	protected final float value;

	protected AtRefNumber(float value) {
		this.value = value;
	}

	public abstract float getValue(float start, float end);
}
