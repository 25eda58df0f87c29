package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Lists Course records restricted to traineeships (isTraineeship = 1). New courses are created
 * already flagged, so they appear in this list.
 */
public class TraineeshipListController extends TaggableListController<Course> {
	protected static final Logger logger = Logger.getLogger(TraineeshipListController.class);

	public TraineeshipListController(CayenneContext context, SavedFind find) {
		super(Course.class, context,true,true,true,find);
	}

	public TraineeshipListController() {
		super(Course.class, true,true,true);
	}
	
    @Override
    protected String[] getPrefetches() {
        // The prefetches load the qualification and courseClasses relationships along with the
        // courses. The qualification.nationalCode column reads through qualification.
        return new String[]{"qualification", "courseClasses"};
    }
	/**
	 * Creates and returns the PersistentObjectTableColumnModel used by the PersistentObjectTableView.
	 * 
	 * @return A PersistentObjectTableColumnModel instance encapsulating the data for the columns in the table.
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("code", "Code"));
		model.addColumn(new PersistentObjectTableColumn("fieldOfEducation", "Field"));
		model.addColumn(new PersistentObjectTableColumn("qualification.nationalCode", "Qualification"));
		model.addColumn(new PersistentObjectTableColumn("current_enrolments_count", "Current enrolments"));
		return model;
	}

	/**
	 * Defines the default properties that can be used to find records.
	 * 
	 * @return A FindProperties instance which lists the available properties with their class, display name and
	 *         corresponding query key
	 */
	public static FindProperties findProperties() {

		// Find properties are offered in the order they are added. Entries given a second argument
		// use it as their label.
		FindProperties properties = new FindProperties(Course.class);

		properties.add("code");
		properties.add("tag_find_prop", "Tagged with");
		properties.add("tag_find_prop_negated", "Not tagged with");
		properties.add("any_tag_find_prop", "Tagged with (or parent of this tag)");
		properties.add("any_tag_find_prop_negated", "Not tagged with (or parent of this tag)");
		properties.add("name");
		properties.add("isVET", "VET course");
		properties.add("isShownOnWeb", "Web visible");
		properties.add("separator_prop", "separator_prop");
		properties.add("allowWaitingLists");
		properties.add("createdOn");
		properties.add("fieldOfEducation");
		properties.add("modifiedOn");
		properties.add("reportableHours");
		properties.add("qualification.nationalCode");
		properties.add("isSufficientForQualification", "Sufficient for qualification");
		properties.add("currentlyOffered", "Is offered");

		return properties;
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#getFindProperties()
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}
		
	@Override
	public List<String> getReportableEntities() {
		// Reports may target both Course and Session. Both names are resolved from the Cayenne
		// mapping rather than written in.
		String courseEntityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		String sessionEntityName = getContext().getEntityResolver().lookupObjEntity(Session.class).getName();
		return Arrays.asList(new String[] { courseEntityName, sessionEntityName });
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ListController#getBaseQueryFilter()
	 */
	@Override
	public Expression getBaseQueryFilter() {
		// Must agree with the setIsTraineeship(TRUE) in newRecord(). A course without the flag
		// never appears here.
		return ExpressionFactory.matchExp("isTraineeship", 1);
	}



	/**
	 * Initializes the UI actions associated to this controller.
	 */
	@Override
	protected void initActions() {
		super.initActions(KeyCode.COURSE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	@Override
	public void setQuickSearchText(String searchText) {
		// Quick search matches courses whose name begins with the typed text.
		Expression filter = CommonExpressionFactory.createExpression(Course.class, "name", "STRING_BEGINS", searchText);
		setFindFilter(filter);
	}

	/**
	 * Creates and returns a new edit controller for editing a new traineeship Course record.
	 * 
	 * @return The edit controller that is responsible for editing the new Course record.
	 */
	@Override
	public ViewController newRecord() {
		// Prevent more than one editor window appearing
		if (getBlockerController() != null || isEditControllerOpen())
			return null;

		// The flag is set before any creation work. A second call made while the editor is open
		// then returns null at the guard above.
		setIsEditControllerOpen(true);

		// The new course lives in its own dedicated context, apart from this list's context. The
		// cast to Cayenne's CayenneContext is needed to reach newObject().
		CayenneContext dedicatedContext = ContextManager.getNewDedicatedContext();
		Course course = ((org.apache.cayenne.CayenneContext) dedicatedContext).newObject(Course.class);
		// Without this flag the saved course would fail the base filter and not show in this list.
		course.setIsTraineeship(Boolean.TRUE);
		
		EditController newController = ControllerFactory.createEditController(course, this, false, dedicatedContext);

		controllerManager().addController(newController);
		// Registering the editor as blocker is what makes the guard at the top reject further
		// calls.
		setBlockerController(newController);
		return newController;
	}
	
	/**
	 * 
	 * @return Returns a plural form of the entity name for use in the UI labelling this controller
	 */
	@Override
	public String getPluralEntityName() {
		return "Traineeship Courses";
	}


}
