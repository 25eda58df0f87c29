/*
 * Opens a new instance of the given view controller class through the controller manager each time
 * it is triggered.
 */
package ish.oncourse.actions;

import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.ViewController;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;

/*
 * An action for navigating to views in Angel
 */
public class OpenViewAction extends PermissibleAction {
	private static final Logger logger = Logger.getLogger(OpenViewAction.class);
	private static final long serialVersionUID = 1L;
	private Class<? extends ViewController> controllerClass;

	public OpenViewAction(String name, Class<? extends ViewController> controllerClass, KeyCode keyCode) {
		super(name, keyCode);
		if (keyCode != null)
			setMask(1);
		this.controllerClass = controllerClass;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// newInstance needs an accessible no-argument constructor; any failure there or in the
			// manager is logged and the action does nothing more.
			controllerManager().addControllerInThread(controllerClass.newInstance());
		} catch (Exception e) {
			logger.error("The opening of the list view failed", e);
		}

	}

}
