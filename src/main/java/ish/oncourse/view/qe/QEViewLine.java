/*
 * A left-panel quick-entry line; a click, after the base ViewLine handling, tells its controller
 * to select it.
 */
package ish.oncourse.view.qe;

import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.view.components.ViewLine;

import java.awt.event.MouseEvent;

import org.apache.log4j.Logger;

public class QEViewLine extends ViewLine {
	
	// include UID as the class may be serialized
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(QEViewLine.class);
	
	public QEViewLine(ViewController controller) {
		super(controller);
	}
	
	/**
	 * The controller must be a TwoViewController, or the cast fails on every click.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		
		((TwoViewController) getViewController()).select();
	}
}
