/*
 * Opens the single instance of the given view controller class through the controller manager when
 * triggered, logging any failure instead of throwing it.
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
public class OpenSingletonAction extends PermissibleAction {
	private static final Logger logger = Logger.getLogger(OpenSingletonAction.class);

	private static final long serialVersionUID = 1L;
	private Class<? extends ViewController> controllerClass;

	public OpenSingletonAction(String name, Class<? extends ViewController> controllerClass, KeyCode keyCode) {
		super(name, keyCode);
		// With a key code the action needs bit 1 of that right; without one the mask stays 0.
		if (keyCode != null)
			setMask(1);
		this.controllerClass = controllerClass;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			controllerManager().viewSingleton(controllerClass, null);
		} catch (Exception e1) {
			logger.error("The opening of the list view failed", e1);
		}
	}
}
