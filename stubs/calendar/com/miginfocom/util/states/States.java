// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.states;

public class States implements StatesI {

	private int states = 0;

	public boolean isStateSet(int state) {
		return (states & state) == state && state != 0;
	}

	public boolean areStatesSet(int states, boolean all) {
		return all ? (this.states & states) == states : (this.states & states) != 0;
	}

	public boolean isAnyStateSet() {
		return states != 0;
	}

	public int getStatesSet() {
		return states;
	}

	public int[] getStateArray() {
		int[] result = new int[Integer.bitCount(states)];
		int i = 0;
		for (int bit = 1; bit != 0; bit <<= 1) {
			if ((states & bit) != 0) {
				result[i++] = bit;
			}
		}
		return result;
	}

	public boolean setStates(int states, boolean set) {
		int old = this.states;
		this.states = set ? old | states : old & ~states;
		return old != this.states;
	}
}
