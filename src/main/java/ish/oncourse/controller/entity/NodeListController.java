/*
 * Lists web pages, which are Tag rows whose node type is the webpage type; the class extends
 * TaggableListController. The table shows the name and the id as the page id. One static
 * FindProperties is shared by every instance. newRecord follows the same blocker pattern as
 * MailingListListController: it sets only the node type and attaches no parent. Quick search
 * matches names by prefix.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class NodeListController extends TaggableListController<Tag> {

	private static final Logger logger = Logger.getLogger(NodeListController.class);

	public NodeListController() {
		super(Tag.class, true, true, true);
	}

	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(getObjectClass());
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("name", "Name");
		columnModel.addColumn(column);
        // The record's id is shown under the heading "Page id".
        column = new PersistentObjectTableColumn("id", "Page id");
        columnModel.addColumn(column);
		return columnModel;
	}

	/**
	 * Shared by every instance, so changing it affects every web page list. Inside the static
	 * block, FindProperties.add(...) refers to this field, because Java resolves the ambiguous
	 * name to the variable rather than to the type.
	 */
	private static final FindProperties FindProperties;

	static {
		FindProperties = new FindProperties(Tag.class);
		FindProperties.add("name", "Name");
		FindProperties.add("createdOn");
        FindProperties.add("shortName", "Short name");
        FindProperties.add("id", "Page id");
	}

	public static FindProperties findProperties() {
		return FindProperties;
	}

	/**
	 * @see ish.oncourse.controller.ClientListController#getFindProperties()
	 */
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * @see ish.oncourse.controller.ClientListController#getBaseQueryFilter()
	 */
	public Expression getBaseQueryFilter() {
		// Only the node type is checked, so web pages anywhere in the tag tree are listed.
		return ExpressionFactory.matchExp("nodeType", Tag.NODE_TYPE_WEBPAGE);
	}

	/**
	 * @see ish.view.ListView#getEntityName()
	 */
	public String getEntityName() {
		return "Web page";
	}

	/**
	 * @see ish.oncourse.controller.ListController#newRecord()
	 */
	public ViewController newRecord() {
		// Returns null while a blocker or edit controller is already open; callers must allow for
		// that.
		if (getBlockerController() != null || isEditControllerOpen()) {
			return null;
		}
		// Set before anything is created, so a call made during creation is refused by the check
		// above.
		setIsEditControllerOpen(true);
		// A dedicated context keeps the unsaved page out of the list's context. The cast is needed
		// to reach Cayenne's newObject.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Tag nextRecord = ((org.apache.cayenne.CayenneContext) context).
            newObject(Tag.class);
		// Setting the webpage node type makes the new record match getBaseQueryFilter. No parent
		// tag is set, unlike new mailing lists.
		nextRecord.setNodeType(Tag.NODE_TYPE_WEBPAGE);
		EditController editController = ControllerFactory.createEditController(
			nextRecord, this, false, context);
		controllerManager().addController(editController);
		// Registered as blocker so that later newRecord calls return null until it is cleared.
		setBlockerController(editController);
		return editController;
	}

	/**
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	protected void initActions() {
		super.initActions(KeyCode.WEBPAGE);
	}

	/**
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	public void setQuickSearchText(String text) {
		// Prefix match on the page name; for example "Con" finds "Contact us".
		super.setFindFilter(CommonExpressionFactory.createExpression(Tag.class, "name",
			"STRING_BEGINS", text));
	}
}
