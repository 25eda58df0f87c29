/*
 * Sets up the Site list screen with tag filtering inherited from TaggableListController. It
 * defines four table columns, the properties the find dialog offers and a quick search on the
 * start of the name. It offers sites and sessions as reportable entities, and passes KeyCode.SITE
 * to the inherited action setup.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.map.ObjEntity;
import org.apache.log4j.Logger;

public class SiteListController extends TaggableListController<Site> {


	private static final Logger logger = Logger.getLogger(SiteListController.class);

	public SiteListController(CayenneContext context, SavedFind find) {
		super(Site.class, context, true, true, true, find);
	}

	public SiteListController() {
		super(Site.class, true, true, true);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn(
				"name", "Name"));
		model.addColumn(new PersistentObjectTableColumn(
				"suburb", "Suburb"));
		model.addColumn(new PersistentObjectTableColumn("postcode",
				"Postcode"));
		model.addColumn(new PersistentObjectTableColumn(
				"isAdministrationCentre", "Admin"));
		return model;
	}

	/**
	 * Static, so the property list is available without a controller. Each call builds a fresh
	 * FindProperties, and getFindProperties returns that result.
	 */
	public static FindProperties findProperties() {
		FindProperties findProperties = null;
		findProperties = new FindProperties(Site.class);
		// Only country.name reaches through a relation. The others are Site's own properties, and
		// none gets an explicit label here.
		findProperties.add("country.name");
		findProperties.add("createdOn");
		findProperties.add("drivingDirections");
		findProperties.add("modifiedOn");
		findProperties.add("name");
		findProperties.add("postcode");
		findProperties.add("publicTransportDirections");
		findProperties.add("specialInstructions");
		findProperties.add("state");
		findProperties.add("street");
		findProperties.add("suburb");
		findProperties.add("isAdministrationCentre");
		return findProperties;
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		ObjEntity siteEntity = getContext().getEntityResolver()
				.lookupObjEntity(getObjectClass());
		ObjEntity sessionEntity = getContext().getEntityResolver()
				.lookupObjEntity(Session.class);
		// The order is site, then session. Arrays.asList makes the returned list fixed-size.
		return Arrays.asList(new String[] { siteEntity.getName(),
				sessionEntity.getName() });
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.SITE);
	}

	public void setQuickSearchText(String text) {
		// Replaces the find filter with a match on names beginning with the typed text.
		Expression exp = CommonExpressionFactory.createExpression(
				Site.class,
				"name", 
				"STRING_BEGINS", 
				text);
		
		setFindFilter(exp);
	}
}
