/*
 * Sets up the list screen for Room records on top of the generic ListController. It chooses the
 * relation to prefetch, the three table columns, the properties the find dialog offers and a quick
 * search on the start of the name. Before handing off to the inherited newRecord, it counts Site
 * rows through a named query and refuses to create a room while that count is zero. Rooms and
 * sessions are the two entity names it offers for reports.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.NamedQuery;
import org.apache.log4j.Logger;

public class RoomListController extends ListController<Room> {

	private static final Logger logger = Logger.getLogger(RoomListController.class);

	public RoomListController(CayenneContext context, SavedFind find) {
		super(Room.class, context, true, true, true, find);
	}

	public RoomListController() {
		super(Room.class, true, true, true);
	}

	@Override
	protected String[] getPrefetches() {
		// Prefetching site lets the Site column, site.name, be filled for every row without a
		// separate fetch for each room.
		return new String[] { "site" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn(
				"name", "Name"));
		model.addColumn(new PersistentObjectTableColumn(
				"site.name", "Site"));
		model.addColumn(new PersistentObjectTableColumn(
				"seatedCapacity", "Seats"));
		return model;
	}

	/**
	 * Static, so the find properties can be built without a controller instance. Each call builds
	 * a fresh FindProperties, and getFindProperties simply returns that result.
	 */
	public static FindProperties findProperties() {
		FindProperties findProperties = null;
		findProperties = new FindProperties(Room.class);
		findProperties.add("createdOn");
		findProperties.add("directions");
		findProperties.add("facilities");
		findProperties.add("modifiedOn");
		findProperties.add("name");
		// Only seatedCapacity gets an explicit label, Seats, which matches its table column. The
		// other properties are added without a label.
		findProperties.add("seatedCapacity","Seats");
		findProperties.add("site.name");
		return findProperties;
	}

	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public ViewController newRecord() {
		// first check if any sites are defined
		ObjEntity siteEntity = getContext().getEntityResolver()
				.lookupObjEntity(Site.class);
		// The parameters name the Site entity, through its resolved ObjEntity name, for the
		// EntityCount named query.
		Map params = new HashMap();
		params.put("entityName", siteEntity.getName());
		params.put("whereClause", "");
		NamedQuery countQuery = new NamedQuery("EntityCount", params);
		// The query result's first row is a map whose C entry holds the count. It is read as a
		// Number, so any numeric type works. A count of 0 shows a dialog and returns null instead
		// of an edit controller.
		if (((Number) ((Map) getContext().performQuery(countQuery).get(0))
				.get("C")).intValue() == 0) {
			getFrame()
					.createModalDialog(
							"There are no sites available. Please add a site from the sites menu.");
			return null;
		}
		return super.newRecord();
	}

	@Override
	public List<String> getReportableEntities() {
		ObjEntity roomEntity = getContext().getEntityResolver()
				.lookupObjEntity(getObjectClass());
		ObjEntity sessionEntity = getContext().getEntityResolver()
				.lookupObjEntity(Session.class);
		// The order is room first, then session. Arrays.asList gives a fixed-size list, so callers
		// cannot add entries to it.
		return Arrays.asList(new String[] { roomEntity.getName(),
				sessionEntity.getName() });
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.ROOM);
	}

	public void setQuickSearchText(String text) {
		// Builds a match on rooms whose name begins with the typed text and replaces the current
		// find filter with it.
		Expression exp = CommonExpressionFactory.createExpression(
				Room.class,
				"name", 
				"STRING_BEGINS", 
				text);
		setFindFilter(exp);
	}
}
