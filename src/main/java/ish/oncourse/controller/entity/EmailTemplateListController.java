/*
 * Sets up the list screen for message templates, with name and subject columns, a find by name,
 * and a quick search by name prefix. After the standard actions are created, adding and deleting
 * are turned off in the edit view.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

public class EmailTemplateListController extends ListController<MessageTemplate> {


	public EmailTemplateListController(CayenneContext context, SavedFind find) {
		super(MessageTemplate.class, context, false, true, false, find);
	}

	public EmailTemplateListController() {
		super(MessageTemplate.class, true, true, true);
	}

	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("name",
				"template name"));
		model.addColumn(new PersistentObjectTableColumn("subject",
				"subject"));
		return model;
	}

	/**
	 * Static, so the find fields can be obtained without a controller instance. getFindProperties
	 * delegates here.
	 */
	public static FindProperties findProperties() {
		Object choices = null;
		FindProperties properties = new FindProperties(MessageTemplate.class);
		properties.add("name", "name");
		return properties;
	}

	public String getEntityName() {
		return "Email templates form";
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	protected void initActions() {
		super.initActions(KeyCode.MESSAGE_TEMPLATE);
		// Runs after super.initActions has set up the standard actions for the key code, so these
		// two settings are the ones that stay in effect.
		getEditView().setAddEnabled(false);
		getEditView().setDeleteEnabled(false);
	}
	
	public void setQuickSearchText(String searchText) {
        // Quick search keeps only templates whose name begins with the typed text.
        setFindFilter(CommonExpressionFactory.createExpression(MessageTemplate.class, "name", "STRING_BEGINS", searchText));
    }

}
