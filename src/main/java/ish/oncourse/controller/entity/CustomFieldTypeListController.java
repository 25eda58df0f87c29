/*
 * Lists custom field types with columns for the entity they apply to, their name and their
 * mandatory flag. They can be found by name or mandatory flag, or through a quick search on name
 * prefix.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

public class CustomFieldTypeListController extends ListController<CustomFieldType> {

	public CustomFieldTypeListController(CayenneContext context, SavedFind find) {
		super(CustomFieldType.class,context,true,true,true,find);
	}
	
	public CustomFieldTypeListController() {
		super(CustomFieldType.class,true,true,true);
	}
	
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(getObjectClass());
		columnModel.addColumn(new PersistentObjectTableColumn("entity","Applicable to"));				
		columnModel.addColumn(new PersistentObjectTableColumn("name","Name"));
		columnModel.addColumn(new PersistentObjectTableColumn("isMandatory","Mandatory"));
		return columnModel;
	}
	
	@Override
	public FindProperties getFindProperties() {
		FindProperties findProperties = null;
		
		// A new set is built on each call, and name and isMandatory are the only searchable
		// properties.
		findProperties = new FindProperties(CustomFieldType.class);
		findProperties.add("name");
		findProperties.add("isMandatory");

		return findProperties;
	}
	
	@Override
	protected void initActions() {
		// No key code is passed here, unlike the course list, which passes KeyCode.COURSE.
		super.initActions(null);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Quick search text is matched against the start of the name and replaces the current find
		// filter.
		setFindFilter(CommonExpressionFactory.createExpression(CustomFieldType.class,"name","STRING_BEGINS",quickSearchText));
	}
}
