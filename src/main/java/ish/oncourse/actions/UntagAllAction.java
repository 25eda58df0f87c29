package ish.oncourse.actions;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.ListController;
import ish.view.components.OutputList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Action for untag tag from all links in system
 */
public class UntagAllAction<T extends PersistentObjectI> extends MassEditAction<T> {
	private final static Logger logger = Logger.getLogger(OutputList.class);
	private static final long serialVersionUID = 1L;
	private Tag node;
	private ListController<T> controller;
	private boolean set;

	public UntagAllAction(String name, KeyCode keyCode, Tag node, ListController<T> controller) {
		super(name, keyCode);
		this.node = node;
		this.controller = controller;
	}

	@Override
	public boolean confirmationDialog() {
		// Proceeds only when the dialog returns 1.
		return ((1 == (controller.getFrame().createModalDialog("You are about to remove the tag " + getTagPath() + " from all "
				+ controller.getPluralEntityName().toLowerCase() + ".", "Continue", "Cancel"))));
	}

	/**
	 * Joins tag names up the ancestor chain, leaving out the topmost tag: B under A under root
	 * gives "A->B".
	 */
	private String getTagPath() {
		String tagPath = null;
		Tag tag = node;
		while (tag.getParentTag() != null) {
			tagPath = tag.getName() + ((tagPath == null) ? "" : "->" + tagPath);
			tag = tag.getParentTag();
		}
		return "\"" + tagPath + "\"";
	}

	@Override
	public void performMassEdit() {
		// A new context keeps these removals apart from other uncommitted edits.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Tag contextTag = context.localObject(node);

		// copy the related objects, as removing tags changes the underlying collection
		Iterator it = new ArrayList<>(contextTag.getRelatedObjects(new Class[] { controller.getObjectClass() })).iterator();
		while (it.hasNext()) {
			TaggablePersistentObject en = (TaggablePersistentObject) (PersistentObject) it.next();
			en.removeFromTags(contextTag);
		}

		context.commitChanges();
		// The tree filter and list are refreshed so the removed tag no longer shows. This runs in
		// the worker job, so they are touched on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				controller.setTreeFilter(controller.getEditView().getUpdatedTreeExpression());
				controller.updateList();
			}
		});
	}
}
