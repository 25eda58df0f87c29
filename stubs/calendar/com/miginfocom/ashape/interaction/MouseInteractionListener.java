// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.ashape.interaction;

import java.util.EventListener;

public interface MouseInteractionListener extends EventListener {

	void mouseInteracted(MouseInteractionEvent e);
}
