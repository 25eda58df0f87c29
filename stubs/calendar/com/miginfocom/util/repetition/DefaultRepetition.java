// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.repetition;

import com.miginfocom.util.gfx.geometry.numbers.AtRefNumber;

/**
 * Every interval-th item, starting at offset.
 */
public class DefaultRepetition {

	private final int offset;
	private final int interval;

	public DefaultRepetition(int offset, int interval, AtRefNumber start, AtRefNumber end) {
		this.offset = offset;
		this.interval = Math.max(1, interval);
	}

	public boolean isRepeating(int index) {
		return index >= offset && (index - offset) % interval == 0;
	}
}
