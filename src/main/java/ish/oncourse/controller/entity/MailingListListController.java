/*
 * Lists mailing lists, which are Tag rows narrowed by a base filter to direct children of the
 * mailing-list tag group that are not vocabularies. The table columns and the shared
 * FindProperties define what is shown and searchable. newRecord opens an edit controller on a new
 * Tag in its own dedicated context, already parented under the mailing-list node. Record counts
 * come from that node's child count instead of an entity count query, which canUseEntityCountQuery
 * turns off.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class MailingListListController extends ListController<Tag> {

	private static final Logger logger = Logger
			.getLogger(MailingListListController.class);

	public MailingListListController() {
		super(Tag.class, true, true, true);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {

		// getObjectClass() is Tag here, because the constructor passes Tag.class. The columns
		// appear in the order they are added.
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(
				getObjectClass());

		PersistentObjectTableColumn column = new PersistentObjectTableColumn(
				"name", "Name");
		columnModel.addColumn(column);
		column = new PersistentObjectTableColumn("tutors_only", "Tutors only");
		columnModel.addColumn(column);
		column = new PersistentObjectTableColumn("isWebVisible",
				"Online subscription");
		columnModel.addColumn(column);
		// Each column key is a property path read from a Tag. The subscriber values depend on the
		// tagRelations prefetch below.
		column = new PersistentObjectTableColumn("subscribers", "Subscribers");
		columnModel.addColumn(column);

		return columnModel;
	}

	/**
	 * The subscribers column counts the tag relations, fetched afresh with each list: contacts are
	 * added to a list in other contexts.
	 */
	@Override
	protected String[] getPrefetches() {
		return new String[] { "tagRelations" };
	}

	/**
	 * One instance is built once in the static block and shared by every controller of this class,
	 * so a caller that changes it changes it for all of them. Because the field has the same name
	 * as its type, FindProperties.add(...) in the block resolves to this field, as Java prefers a
	 * variable over a type for an ambiguous simple name.
	 */
	private static final FindProperties FindProperties;
	static {
		FindProperties = new FindProperties(Tag.class);
		FindProperties.add("name", "Name");
		FindProperties.add("createdOn");
		// createdOn is added without a label, unlike the other two properties.
		FindProperties.add("isWebVisible", "Online subscription");
	}

	public static FindProperties findProperties() {
		return FindProperties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * @see ish.oncourse.controller.ClientListController#getBaseQueryFilter()
	 */
	public Expression getBaseQueryFilter() {
		// All three conditions must hold. For example, a child of the mailing-list group with
		// isVocabulary 1 is left out, and so is a tag one level deeper, because its parentTag is
		// not the group itself. newRecord sets the first two conditions on new records so that
		// they match this filter.
		return ExpressionFactory.matchExp("nodeType", Tag.NODE_TYPE_TAG).andExp(
				ExpressionFactory.matchExp("parentTag.specialType", Tag.NODE_MAILING_LISTS_TAGGROUP)).andExp(
				ExpressionFactory.matchExp("isVocabulary", 0));
	}

	/**
	 * @see ish.view.ListView#getEntityName()
	 */
	public String getEntityName() {
		return "Mailing list";
	}

	/**
	 * @see ish.oncourse.controller.ListController#newRecord()
	 */
	public ViewController newRecord() {
		// Returns null while another blocker or edit controller is open, so callers must handle a
		// null result.
		if (getBlockerController() != null || isEditControllerOpen()) {
			return null;
		}
		// The flag is set before anything is created, so a second call made during creation is
		// refused by the check above.
		setIsEditControllerOpen(true);
		// The new Tag lives in a fresh context, so it stays out of the list's context until saved.
		// The cast to Cayenne's own CayenneContext is needed to reach newObject.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Tag nextRecord = ((org.apache.cayenne.CayenneContext) context)
				.newObject(Tag.class);

		nextRecord.setNodeType(Tag.NODE_TYPE_TAG);
		// A new record gets the tag node type and the mailing-list node as its parent, which makes
		// it match getBaseQueryFilter once saved.
		nextRecord.setParentTag(Tag.getMailingListNode(context));
		EditController editController = ControllerFactory.createEditController(
				nextRecord, this, false, context);
		controllerManager().addController(editController);
		// Registering the editor as blocker makes later newRecord calls return null until it is
		// cleared.
		setBlockerController(editController);
		return editController;
	}

	/**
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	protected void initActions() {
		super.initActions(KeyCode.MAILING_LIST);
	}

	/**
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	public void setQuickSearchText(String text) {
		// The text is matched as a prefix of the name; for example "News" finds "Newsletter".
		super
				.setFindFilter(CommonExpressionFactory.createExpression(
						Tag.class, "name",
						"STRING_BEGINS", text));
	}

	/**
	 * @see ish.oncourse.controller.ListController#canUseEntityCountQuery()
	 */
	@Override
	protected boolean canUseEntityCountQuery() {
		// Turning this off makes the list rely on the allRecordsCount overrides below.
		return false;
	}

	/**
	 * Counts the children of the mailing list node.
	 * 
	 * @see ish.oncourse.controller.ListController#allRecordsCount(org.apache.cayenne.exp.Expression)
	 */
	public int allRecordsCount(Expression expression) {
		// The expression argument is not used, so a find filter does not change this count.
		return Tag.getMailingListNode(getContext()).getChildCount();
	}

	/**
	 * @see ish.oncourse.controller.ListController#allRecordsCount()
	 */
	public int allRecordsCount() {
		// Uses the same source as the filtered overload, so both report the same number.
		return Tag.getMailingListNode(getContext()).getChildCount();
	}
}
