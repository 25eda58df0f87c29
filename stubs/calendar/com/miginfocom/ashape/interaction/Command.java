// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

/**
 * What happened in an interaction, such as "clicked" or "mouseEntered".
 */
public class Command {

	private final Object value;

	public Command(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
