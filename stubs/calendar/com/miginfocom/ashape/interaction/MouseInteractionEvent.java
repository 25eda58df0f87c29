// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

import java.awt.event.MouseEvent;
import java.util.EventObject;

/**
 * A mouse event on a shape of an activity.
 */
public class MouseInteractionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final MouseEvent mouseEvent;

	public MouseInteractionEvent(Object shape, MouseEvent mouseEvent) {
		super(shape);
		this.mouseEvent = mouseEvent;
	}

	public MouseEvent getMouseEvent() {
		return mouseEvent;
	}
}
