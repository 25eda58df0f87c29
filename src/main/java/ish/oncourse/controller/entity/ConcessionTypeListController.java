/*
 * Lists concession types with columns for the name, the enabled flag and the number and expiry
 * requirements. Users can find them by name, enabled state or concession flag, or quick-search
 * them by the start of the name.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

/**
 * List controller for concession types (Preferences > Concession types).
 */
public class ConcessionTypeListController extends ListController<ConcessionType> {

	public ConcessionTypeListController() {
		super(ConcessionType.class, true, true, true);
	}

	public ConcessionTypeListController(CayenneContext context, SavedFind find) {
		super(ConcessionType.class, context, true, true, true, find);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("isEnabled", "Enabled"));
		model.addColumn(new PersistentObjectTableColumn("hasConcessionNumber", "Number required"));
		model.addColumn(new PersistentObjectTableColumn("hasExpiryDate", "Expiry required"));
		return model;
	}

	/**
	 * Static so the find fields are available without a controller; getFindProperties builds a
	 * fresh set from here on each call.
	 */
	public static FindProperties findProperties() {
		FindProperties properties = new FindProperties(ConcessionType.class);
		properties.add("name");
		properties.add("isEnabled", "Enabled");
		properties.add("isConcession", "Is a concession");
		return properties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CONCESSION_TYPE);
	}

	@Override
	public void setQuickSearchText(String searchText) {
		// Unlike the class list, the text goes straight into a begins-with match on the name, with
		// no separate branch for empty text.
		setFindFilter(CommonExpressionFactory.createExpression(ConcessionType.class, "name", "STRING_BEGINS", searchText));
	}
}
