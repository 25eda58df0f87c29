/*
 * Lists training package records in a table with ISC and title columns. It defines the fields a
 * find can search on and limits quick search to a prefix match on the ISC code. Reporting covers
 * only the training package entity itself, and no export templates are offered. Its actions are
 * set up under the NTIS_DATA key code rather than the course or financial codes used by the other
 * list controllers.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.TrainingPackage;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

public class TrainingPackageListController extends TaggableListController<TrainingPackage> {
	private static final Logger logger = Logger.getLogger(TrainingPackageListController.class);

	public TrainingPackageListController(CayenneContext context, SavedFind find) {
		super(TrainingPackage.class, context, false, true, false, find);
	}

	public TrainingPackageListController() {
		super(TrainingPackage.class, false, true, false);
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#createTableColumnModel()
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		// Columns appear in the order they are added, so the ISC code shows first and the title
		// second.
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("nationalISC","National ISC"));
		model.addColumn(new PersistentObjectTableColumn("title","Title"));
		return model;
	}


	/**
	 * Defines the properties that can be used to find training packages.
	 */
	public static FindProperties findProperties() {
		// A new FindProperties is built on every call, so callers that add to the result never
		// change what later calls return.
		FindProperties properties = new FindProperties(TrainingPackage.class);
		properties.add("copyrightCategory");
		properties.add("copyrightContact");
		properties.add("createdOn");
		properties.add("developer");
		properties.add("endorsementFrom");
		properties.add("endorsementTo");
		properties.add("modifiedOn");
		properties.add("nationalISC");
		properties.add("purchaseFrom");
		properties.add("title");
		properties.add("type");
		return properties;
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#getFindProperties()
	 */
	@Override
	public FindProperties getFindProperties() {
		// Starts from the static list and then adds the title and ISC keys with explicit labels.
		// Because findProperties() returns a fresh object, these additions stay local to this
		// call.
		FindProperties properties = findProperties();
		properties.add("title","Title");
		properties.add("nationalISC","ISC");
		return properties;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#getReportableEntities()
	 */
	@Override
	public List<String> getReportableEntities() {
		// Resolves the mapped entity name through the context's entity resolver, so the list
		// follows the mapping instead of a hard-coded string.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(new String[] { entityName });
	}
	
	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ViewController#hasExportTemplates()
	 */
	@Override
	public boolean hasExportTemplates() {
		return false;
	}

	/* (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	@Override
	protected void initActions() {
		super.initActions(KeyCode.NTIS_DATA);
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	@Override
	public void setQuickSearchText(String text) {
		// Builds a prefix match on nationalISC; for example, typing "AB" keeps only packages whose
		// ISC code begins with "AB". Each call replaces the previous find filter rather than
		// combining with it.
		Expression filter = CommonExpressionFactory.createExpression(TrainingPackage.class, "nationalISC", "STRING_BEGINS", text);
		setFindFilter(filter);
	}

}
