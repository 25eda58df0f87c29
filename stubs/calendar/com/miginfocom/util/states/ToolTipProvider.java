// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.util.states;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

public interface ToolTipProvider {

	/**
	 * Sets up the tooltip for the object under the mouse (null over empty space).
	 *
	 * @return 0 for no tooltip, otherwise a positive number
	 */
	int configureToolTip(JToolTip tip, MouseEvent e, Object object);
}
