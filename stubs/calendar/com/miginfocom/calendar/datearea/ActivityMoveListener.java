// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.datearea;

import java.util.EventListener;

public interface ActivityMoveListener extends EventListener {

	void activityMoved(ActivityMoveEvent e);
}
