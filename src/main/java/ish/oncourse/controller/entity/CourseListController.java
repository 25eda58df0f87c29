/*
 * Lists courses for the main course window, with columns, find properties, a quick search on name
 * prefix, and cog-menu mass edit actions built from the highlighted rows. Every query is limited
 * by a base filter on the traineeship flag. For printing, it names both Course and Session as
 * reportable entities. For one session report, it turns the selected courses into their sessions
 * before printing.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.actions.MassEditAction;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.persistence.CommonExpressionFactory;
import ish.print.PrintableObject;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.StyleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class CourseListController extends TaggableListController<Course> {

	protected static final Logger logger = Logger.getLogger(CourseListController.class);
	
	public CourseListController(CayenneContext context, SavedFind find) {
		super(Course.class,context,true,true,true,find);
	}
	
	public CourseListController() {
		super(Course.class,true,true,true);
	}
	
	@Override
	protected String[] getPrefetches() {
		// The related qualification and courseClasses records are fetched along with each course,
		// so the qualification.nationalCode column is filled from the same query.
		return new String[] {"qualification", "courseClasses"};
	}
	
	@Override
	public List<JMenuItem> getCogMenuItems()
	{
		List<JMenuItem> items = new ArrayList<JMenuItem> ();
	
		// Obtain mass edit actions
		List<MassEditAction> massEditActions = Course.getMassEditActions(highlightedRecords());
		// Create the mass edit actions out of them
		for (MassEditAction action : massEditActions) {
			JMenuItem item = new JMenuItem(action);
			item.setFont(StyleManager.LabelFont);
			items.add(item);
		}

		// Set the name
		for (JMenuItem item : items) {
			if (item != null) {
				((PermissibleAction)item.getAction()).setName(item.getText());
				item.addActionListener(this);
			}
		}

		return items;
	}

	
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		
		PersistentObjectTableColumnModel columModel = new PersistentObjectTableColumnModel(getObjectClass());
		// Each column binds a property path on Course, such as qualification.nationalCode, to a
		// header title.
		columModel.addColumn(new PersistentObjectTableColumn("name","Name"));
		columModel.addColumn(new PersistentObjectTableColumn("code","Code"));
		columModel.addColumn(new PersistentObjectTableColumn("fieldOfEducation","Field"));	
		columModel.addColumn(new PersistentObjectTableColumn("qualification.nationalCode","Qualification"));		
		columModel.addColumn(new PersistentObjectTableColumn("current_classes_count","Current classes"));		
		return columModel;
	}

	/**
	 * Builds find properties for the Course entity.
	 * 
	 * @return find properties
	 */
	public static FindProperties findProperties()
	{
		FindProperties findProperties = null;
		FindProperties findPropertiesOR = null;
		
		// Static, so the properties can be built without a list controller; getFindProperties
		// below builds a fresh set from it on each call. Entries given a second argument carry
		// their own label, such as "Tagged with" for tag_find_prop.
		findProperties = new FindProperties(Course.class);
		findProperties.add("code");
		findProperties .add("tag_find_prop","Tagged with");
		findProperties .add("tag_find_prop_negated","Not tagged with");
		findProperties .add("any_tag_find_prop","Tagged with (or parent of this tag)");
		findProperties .add("any_tag_find_prop_negated","Not tagged with (or parent of this tag)");
		findProperties.add("name");
		findProperties.add("isVET", "VET course"); //$NON-NLS-N$
		findProperties.add("isShownOnWeb", "Web visible"); //$NON-NLS-N$
		findProperties.add("separator_prop","separator_prop");
		findProperties.add("allowWaitingLists");
		findProperties.add("createdOn");
		findProperties.add("fieldOfEducation");
		findProperties.add("modifiedOn");
		findProperties.add("reportableHours");
		findProperties.add("qualification.nationalCode");
		findProperties.add("isSufficientForQualification", "Sufficient for qualification"); 

		findProperties.add("currentlyOffered", "Is offered");
		findProperties.add("status_prop","Status");
				
		return findProperties;
	}
	
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	public List<String> getReportableEntities() {
		// We need the name of the entity, not the record itself, because we need the metadata
		String courseName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		String sessionName = getContext().getEntityResolver().lookupObjEntity(Session.class).getName();
		return Arrays.asList(new String[] { courseName, sessionName});
	}
	
	@Override
	public Expression getBaseQueryFilter() {
		// Every query of this list is restricted to records whose isTraineeship matches 0.
		return ExpressionFactory.matchExp("isTraineeship", 0);
	}
	
	@Override
	protected void initActions() {
		super.initActions(KeyCode.COURSE);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Replaces the find filter with a name-begins-with match; for example, "Art" matches "Art
		// history".
		setFindFilter(CommonExpressionFactory.createExpression(Course.class,"name","STRING_BEGINS",quickSearchText));
	}

	/*
	 * Overrides to support reports across multiple entities
	 * @see ish.oncourse.controller.ListController#traverseRecords(java.util.List, ish.oncourse.cayenne.Report)
	 */
	@SuppressWarnings("unchecked")
    public List<? extends PrintableObject> traverseRecords(List<? extends PrintableObject> records, Report report)
	{
		// Only a report on the Session entity with this key code takes this path. Each Course in
		// the selection adds its sessions in order, and other record types add nothing. For two
		// courses with 3 and 2 sessions, the report gets 5 sessions. Every other report goes to
		// the inherited traversal.
		if (report.getEntity().equals(getContext().getEntityResolver().lookupObjEntity(Session.class).getName()) 
			&& report.getKeyCode().equals("ACT.onCourse.ClassSessionReportMain")) {
			List<Session> sessions = new ArrayList<Session>();
			
			for (PrintableObject record : records) {
				if (record instanceof Course) {
					for (Session session : ((Course) record).getSessions())
						sessions.add(session);
				}
			}
			return sessions;
		} else {
			return super.traverseRecords(records, report);
		}
	}
	

}
