// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.states;

/**
 * Bit states of an object, such as selected (2).
 */
public interface StatesI {

	boolean isStateSet(int state);

	int getStatesSet();

	/**
	 * @return true if anything changed
	 */
	boolean setStates(int states, boolean set);
}
