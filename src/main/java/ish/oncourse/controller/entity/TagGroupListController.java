/*
 * Lists tag groups, which are Tag records limited by a fixed base filter. The screen has name and
 * short-name columns, a shared set of find properties and a quick search on the start of the name.
 * newRecord does not use the inherited flow. It creates a Tag in a new dedicated context, presets
 * it as a web-visible vocabulary tag node and opens an edit controller for it. That controller
 * becomes the blocker, so later newRecord calls return null while it stays set.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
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

public class TagGroupListController extends ListController<Tag> {

	private static final Logger logger = Logger.getLogger(TagGroupListController.class);

	// tag groups only, leaving out the mailing lists group
	private static final Expression BaseQueryFilter = ExpressionFactory
	.matchExp("isVocabulary", new Integer(1))
	.andExp(
			ExpressionFactory
					.matchExp("nodeType",
							Tag.NODE_TYPE_TAG)).andExp(
			ExpressionFactory.noMatchExp("specialType", Tag.NODE_MAILING_LISTS_TAGGROUP)
			.orExp(ExpressionFactory.matchExp("specialType", null)));

	/**
	 * Built once in the static block and shared by every instance. findProperties hands out this
	 * same object, so a change made through it shows up for all callers.
	 */
	private static final FindProperties FindProperties;
	static {
		FindProperties = new FindProperties(Tag.class);
		FindProperties.add("name", "Name");
		FindProperties.add("createdOn");
		FindProperties.add("shortName", "Short name");
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn(
				"name", "Name"));
		model.addColumn(new PersistentObjectTableColumn(
				"shortName", "Short name"));
		return model;
	}

	public TagGroupListController(CayenneContext context, SavedFind find) {
		super(Tag.class, context, true, true, true, find);
	}

	public TagGroupListController() {
		super(Tag.class, true, true, true);
	}

	public static FindProperties findProperties() {
		return FindProperties;
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public Expression getBaseQueryFilter() {
		return BaseQueryFilter;
	}

	public String getEntityName() {
		return "Tag group";
	}

	@Override
	public ViewController newRecord() {
		// Continues only when no blocker controller is set and no edit controller is open.
		// Otherwise it returns null and opens nothing.
		if (getBlockerController() == null && !isEditControllerOpen()) {
			logger.debug("newRecord fired");
			// The flag is set first, so the guard above refuses a repeated call while this editor
			// is open.
			setIsEditControllerOpen(true);
			CayenneContext context = ContextManager.getNewDedicatedContext();
			// The project's context is cast to Cayenne's own CayenneContext so that newObject can
			// create the Tag inside that dedicated context.
			org.apache.cayenne.CayenneContext cc =(org.apache.cayenne.CayenneContext)context;
			Tag record = cc.newObject(Tag.class);
			record.setIsWebVisible(true);
			record.setNodeType(Tag.NODE_TYPE_TAG);
			
			record.setIsVocabulary(Boolean.TRUE);
			// The edit controller works in the same dedicated context. It is registered with the
			// controller manager and then set as the blocker that makes later calls return null.
			EditController editController = ControllerFactory.createEditController(record,
					this, false, context);
			controllerManager().addController(editController);
			setBlockerController(editController);
			return editController;
		} else {
			return null;
		}
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.TAG);
	}

	public void setQuickSearchText(String text) {
		// Replaces the find filter with a match on tag names beginning with the typed text.
		Expression exp = CommonExpressionFactory.createExpression(
				Tag.class,
				"name", 
				"STRING_BEGINS", 
				text);
		
		setFindFilter(exp);
	}

}
