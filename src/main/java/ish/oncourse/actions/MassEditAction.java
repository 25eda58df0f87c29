package ish.oncourse.actions;

import foxtrot.Job;
import foxtrot.Worker;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ViewController;
import ish.view.components.PopupMenu;
import ish.view.components.ProgressComponent;
import ish.view.frame.IshFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class for perform mass edit action. Base class for mass actions, like mass
 * tag action
 * 
 */
public class MassEditAction<T extends PersistentObjectI> extends PermissibleAction {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(MassEditAction.class);

	protected List<? extends PersistentObjectI> recordsList;
	private String key;
	private Object value;
	private ViewController controller;

	public void setController(ViewController controller) {
		this.controller = controller;
	}

	public ViewController getController() {
		return controller;
	}

	public MassEditAction(String name, KeyCode keyCode) {
		super(name, keyCode);
	}

	/**
	 * With mask 1, a rights event enables it only if bit 0 is set: maskValue 3 enables, 2
	 * disables.
	 */
	public MassEditAction(String name, KeyCode keyCode, List<T> highlightedRecordsList, String key, Object value, boolean isMassEdit) {
		this(name, keyCode);
		setMask(1);
		recordsList = highlightedRecordsList;
		this.key = key;
		this.value = value;
	}

	/**
	 * Return back IshFrame for current view. Try to take frame from controller
	 * or from event in ancestors way
	 * 
	 * @param e
	 * @return the frame, or null if none was found
	 */
	private IshFrame getFrameBasedOnEventOrController(final ActionEvent e) {
		// The controller's frame wins. Otherwise the search walks up from the event source, which
		// must be a Component, and a popup menu supplies its frame. Returns null if neither is
		// found.
		if (controller != null && controller.getFrame() != null) {
			return controller.getFrame();
		}

		Component c = (Component) e.getSource();
		IshFrame frame = null;
		while ((frame == null) && (c.getParent() != null)) {
			c = c.getParent();

			if (c instanceof IshFrame) {
				frame = (IshFrame) c;
			}
			if (c instanceof PopupMenu) {
				frame = ((PopupMenu) c).getFrame();
			}
		}
		return frame;
	}

	public void performMassEdit() {
		// A fresh context holds only these edits. Each record is brought into it before key is set
		// to value, and one commit saves them all together.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		for (PersistentObjectI o : recordsList) {
			PersistentObject en = (PersistentObject) context.localObject(o);
			en.setValueForKey(key, value);
		}
		context.commitChanges();
	}

	public boolean confirmationDialog() {
		return true;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		if (confirmationDialog()) {
			// An empty selection shows a message instead of running the edit.
			if (!recordsList.isEmpty()) {
				final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrameBasedOnEventOrController(e), true);
				progressBar.setText("Processing '" + getName() + "'");
				progressBar.display();

				// The edit runs as a Foxtrot job off the event thread while the UI keeps
				// dispatching, so the progress overlay stays live. The overlay goes and the
				// message shows back on the event thread, and the overlay goes even if the edit
				// fails.
				try {
					Worker.post(new Job() {
						@Override
						public Object run() {
							performMassEdit();
							return null;
						}
					});
				} finally {
					if (progressBar != null) {
						progressBar.dispose();
					}
				}
				getFrameBasedOnEventOrController(e).createModalDialog("Executing '" + getName() + "' completed");
			} else {
				getFrameBasedOnEventOrController(e).createModalDialog("There are no highlighted records");
			}
		}
	}

}
