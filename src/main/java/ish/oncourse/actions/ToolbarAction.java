/*
 * Switches the toolbar to the tab named after this action when triggered; any exception from the
 * switch is logged rather than thrown.
 */
package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.ViewController;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/**
 * An action for navigating to views in Angel
 * 
 */
public class ToolbarAction extends PermissibleAction {
	private static final Logger logger = Logger.getLogger(ToolbarAction.class);
	private static final long serialVersionUID = 1L;
	private Class<? extends ViewController> controllerClass;

	public ToolbarAction(String name, KeyCode keyCode) {
		super(name, keyCode);
		// Bit 1 of the key code's right is required only when a key code is given; otherwise mask
		// stays 0.
		if (keyCode != null) {
			setMask(1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			controllerManager().getToolbarController().selectTab(getName());
		} catch (Exception e1) {
			logger.error("The opening of the list view failed", e1);
		}
	}

}
