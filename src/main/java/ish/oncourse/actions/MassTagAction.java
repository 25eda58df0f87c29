/*
 * Adds one tag to, or removes it from, every highlighted record after the user confirms. The
 * confirmation names the tag's path and the record count from the list controller; the edit runs
 * in a fresh dedicated context, commits, and then refreshes the controller's tree filter and list.
 */
package ish.oncourse.actions;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.controller.ListController;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Mass action which adds a tag to or removes a tag from the highlighted
 * records
 * 
 */
public class MassTagAction<T extends PersistentObjectI> extends MassEditAction<T> {

	private static final long serialVersionUID = 1L;
	private Tag node;
	private boolean set;

	public MassTagAction(String name, KeyCode keyCode, Tag node, List<T> highlightedRecordsList, boolean set, ListController<T> controller) {
		super(name, keyCode);
		this.recordsList = highlightedRecordsList;
		this.node = node;
		setController(controller);
		this.set = set;
	}

	@Override
	public ListController<T> getController() {
		return (ListController<T>) super.getController();
	}

	/**
	 * Walks from the node up to, but not including, the top-level tag: node C under B under root A
	 * gives "C", then "B->C", and returns "\"B->C\"".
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
	public boolean confirmationDialog() {

		// Proceeds only when the dialog returns 1; any other result cancels.
		return ((1 == (getController().getFrame().createModalDialog("You are about to " + (set ? "add" : "remove") + " the tag " + getTagPath()
				+ " from " + getController().highlightedRecordsCount() + " " + getController().getPluralEntityName().toLowerCase() + ".", "Continue", "Cancel"))));
	}

	@Override
	public void performMassEdit() {
		CayenneContext context = ContextManager.getNewDedicatedContext();
		// The tag and all records are brought into the same new context so the relationship
		// changes commit together.
		Tag contextTag = context.localObject(node);

		for (PersistentObjectI o : recordsList) {
			TaggablePersistentObject taggable = (TaggablePersistentObject) context.localObject(o);
			if (set) {
				taggable.addToTags(contextTag);
			} else {
				taggable.removeFromTags(contextTag);
			}
		}

		context.commitChanges();
		// This runs in the worker job, so the tree and list are touched on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getController().setTreeFilter(getController().getEditView().getUpdatedTreeExpression());
				getController().updateList();
			}
		});
	}
}
