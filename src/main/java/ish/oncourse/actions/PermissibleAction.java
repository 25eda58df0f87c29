/*
 * Swing action whose enabled state follows the current user's access rights. isEnabled asks the
 * logged-in user whether it can use keyCode with the bits in mask, while dispatchEvent reacts to
 * access-rights events from AuthorizationQueue by calling setEnabled. A triggered action runs its
 * IActionStrategy only when enabled, unless a subclass overrides actionPerformed.
 */
package ish.oncourse.actions;

import ish.event.AccessRightsChangeEvent;
import ish.event.AccessRightsChangeListener;
import ish.event.AuthorizationQueue;
import ish.oncourse.AngelApp;
import ish.oncourse.ControllerManager;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.log4j.Logger;

/**
 * Base class for all permissibleAction classes
 * 
 */
public abstract class PermissibleAction extends AbstractAction implements AccessRightsChangeListener {
	private static final long serialVersionUID = 1L;
	private KeyCode keyCode;
	private int mask;
	private IActionStrategy actionStrategy;
	private static final Logger logger = Logger.getLogger(PermissibleAction.class);

	/**
	 * Subscribes to AuthorizationQueue and starts disabled until an event says otherwise.
	 */
	public PermissibleAction(String name, KeyCode key) {
		super(name);
		keyCode = key;
		addAcessRightsChangeListener(this);
		setEnabled(false);
	}

	public PermissibleAction() {
		this(null, null);
	}

	public PermissibleAction(String name) {
		this(name, null);
	}

	public KeyCode getKeyCode() {
		return keyCode;
	}

	public void setKeyCode(KeyCode keyCode) {
		this.keyCode = keyCode;
	}

	public int getMask() {
		return mask;
	}

	public void setMask(final int mask) {
		this.mask = mask;
	}

	public void setName(String name) {
		putValue(AbstractAction.NAME, name);
	}

	public String getName() {
		return getValue(AbstractAction.NAME).toString();
	}

	public IActionStrategy getActionStrategy() {
		return actionStrategy;
	}

	public void setActionStrategy(IActionStrategy actionStrategy) {
		this.actionStrategy = actionStrategy;
	}

	public void actionPerformed(final ActionEvent event) {
		if (isEnabled()) {
			actionStrategy.execute(event);
		}
	}

	protected ControllerManager controllerManager() {
		return AngelApp.application().controllerManager();
	}

	protected final SystemUser getCurrentUser() {
		return LoginController.getCurrentUser();
	}

	@Override
	public boolean isEnabled() {
		// With no logged-in user the action reports itself disabled.
		if (getCurrentUser() != null && getCurrentUser().can(keyCode, mask)) {
			return true;
		} else {
			return false;
		}
	}

	public void dispatchEvent(final AccessRightsChangeEvent event) {
		if (getCurrentUser() != null && getCurrentUser().getIsAdmin()) {
			setEnabled(true);
		} else {
			// Actions without a key code are enabled for everyone.
			if (keyCode == null) {
				setEnabled(true);
			} else {
				if (keyCode != null && (keyCode == KeyCode.valueOf(event.getPropertyKey()))) {
					// Enables only when the event's mask holds every bit of mask: with mask 1, an
					// event mask of 3 gives 3 & 1 == 1 and enables, while 2 gives 0 and disables.
					// Events for other key codes leave the state unchanged.
					setEnabled((event.maskValue() & mask) == mask);
				}
			}
		}
	}

	private void addAcessRightsChangeListener(final AccessRightsChangeListener l) {
		AuthorizationQueue.subscribe(l);
	}

}
