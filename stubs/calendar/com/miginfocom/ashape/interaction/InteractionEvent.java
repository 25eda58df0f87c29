// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

import java.util.EventObject;

/**
 * Commands used: "mouseEntered", "mouseExited", "clicked", "doubleClicked", "popupTrigger",
 * "selectedPressed", "checkClicked".
 */
public class InteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Interactor interactor;
	private final Command command;
	private final Object sourceEvent;

	public InteractionEvent(Interactor interactor, Object command, Object sourceEvent) {
		super(interactor);
		this.interactor = interactor;
		this.command = new Command(command);
		this.sourceEvent = sourceEvent;
	}

	public Interactor getInteractor() {
		return interactor;
	}

	public Command getCommand() {
		return command;
	}

	public Object getSourceEvent() {
		return sourceEvent;
	}
}
