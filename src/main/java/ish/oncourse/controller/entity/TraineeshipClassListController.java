package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ViewController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.NamedQuery;
import org.apache.log4j.Logger;

/**
 * Lists only classes whose course is a traineeship. New records are created as private bookings,
 * not through an edit controller.
 */
public class TraineeshipClassListController extends ClassListController {
	protected static final Logger logger = Logger
			.getLogger(TraineeshipClassListController.class);

	@Override
	public Expression getBaseQueryFilter() {
		// Keeps the list to classes whose course has isTraineeship equal to 1.
		return ExpressionFactory.matchExp("course.isTraineeship",
				1);
	}

	@Override
	protected boolean canUseEntityCountQuery() {
		// Turns off the entity count query for this list.
		return false;
	}

	/**
	 * Opens a private booking if any traineeship courses exist, otherwise
	 * tells the user to add a course first.
	 * 
	 * @return always null
	 */
	@Override
	public ViewController newRecord() {
		String entityName = getContext().getEntityResolver()
				.lookupObjEntity(Course.class).getName();
		HashMap params = new HashMap();
		params.put("entityName", entityName);
		// This raw WHERE fragment must keep matching the filter in getBaseQueryFilter(). Otherwise
		// the count checks a different set of courses from those listed.
		params.put("whereClause", "WHERE isTraineeship = 1");
		NamedQuery query = new NamedQuery("EntityCount", params);

		// The EntityCount query is expected to return one row with the count under key "C". If
		// that key is missing, count.intValue() throws a NullPointerException.
		Map result = (Map) getContext().performQuery(query).get(0);
		Number count = (Number) result.get("C");

		if (count.intValue() == 0) {
			getFrame()
					.createModalDialog(
							"There are no courses available. Please first add a course from the Courses menu.");
			return null;
		}
		// Booking goes through the quick enrol controller. null is returned in both branches, so
		// callers never receive a controller from here.
		controllerManager().createQuickEnrolController().addPrivateBooking();
		return null;
	}

	/**
	 * Loads the given record into this controller object.
	 * 
	 * @param object
	 *            The record to load.
	 * @param rowIndex
	 *            The table row index of the record.
	 */
	@Override
	public void loadRecord(PersistentObjectI object, int rowIndex)
			throws Exception {
		super.loadRecord(object, rowIndex);
	}

	/**
	 * Creates and returns the PersistentObjectTableColumnModel used by the
	 * PersistentObjectTableView.
	 * 
	 * @return A PersistentObjectTableColumnModel instance encapsulating the
	 *         data for the columns in the table.
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		
		model.addColumn(new PersistentObjectTableColumn("course.name", "Course"));
		model.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));
		model.addColumn(new PersistentObjectTableColumn("endDateTime", "Ends"));
		model.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		model.addColumn(new PersistentObjectTableColumn("tutor_names_abridged", "Tutor"));
		model.addColumn(new PersistentObjectTableColumn("student_names_abridged", "Student"));
		return model;
	}
	
	@Override
	public String getPluralEntityName() {
		return "Traineeships";
	}
}
