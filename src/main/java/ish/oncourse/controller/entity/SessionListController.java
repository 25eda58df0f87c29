/*
 * Drives the timetable list of course sessions. Sessions are loaded with their room, site, tutors
 * and class data prefetched, and are shown in an overview panel; record creation is disallowed.
 * Child controllers read the loaded sessions through getValueForKey with SESSIONS_PROP. After each
 * completed search a CustomValueChangeEvent for that key is fired, and after each table model
 * change every child gets a propertyChange on the event thread. Quick search and two sidebar
 * filter nodes narrow the sessions through fields of their course class.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.ThreadedSearchEvent;
import ish.view.components.OverviewComponent;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class SessionListController extends TaggableListController<Session> implements TableModelListener {

	public static final String SESSIONS_PROP="sessions_prop";
	public static final String TIMETABLE = "timetable";
	/**
	 * Built lazily by getCustomSearchNodeKeys on its first call, then returned unchanged as an
	 * unmodifiable list.
	 */
	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

	public SessionListController(CayenneContext context, SavedFind find) {
		super(Session.class, context, true, true, false, find);
	}

	/**
	 * The event is fired after the inherited handling, so anything that reads SESSIONS_PROP in
	 * response sees the state that handling left behind.
	 */
	public void searchCompleted(ThreadedSearchEvent event) {
		super.searchCompleted(event);
		fireEvent(new CustomValueChangeEvent(this, SESSIONS_PROP));
	}

	public boolean isCanCreate(){
		return false;
	}
	
	/**
	 * The view panel and the events are set up before super.init(). The table-model listener is
	 * attached only if a table model already exists at this point.
	 */
	public void init(){
		setViewPanel(new OverviewComponent(this), "CONTROL_PANEL_NONE");
		fireEvent(new CustomValueChangeEvent(this, "timetabledObject",null), true);
		fireEvent(new AccessRightsChangeEvent(this,
				"course.code", 1));
		if(getTableModel() != null){
			getTableModel().addTableModelListener(this);
		}
	super.init();		
}
	
	
	/**
	 * For SESSIONS_PROP this returns newModel's session list, or a new empty list while newModel
	 * is still null. Every other key falls through to the inherited lookup.
	 */
	public Object getValueForKey(String key) {
		if (SESSIONS_PROP.equals(key)) {
			if (newModel != null) {
				return newModel.getList();
			} else {
				return new ArrayList();
			}
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * Takes its own context from ContextManager.getNewDedicatedContext instead of one supplied by
	 * the caller.
	 */
	public SessionListController() {
		super(Session.class, ContextManager.getNewDedicatedContext());
	}

	public String getNameOfEntity() {
		return "CourseSession";
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn(
				"startDatetime", "Start"));
		model.addColumn(new PersistentObjectTableColumn(
				"endDatetime", "End"));
		model.addColumn(new PersistentObjectTableColumn(
				"courseClass.uniqueCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn(
				"courseClass.course.name", "Name"));
		model.addColumn(new PersistentObjectTableColumn(
				"durationProperty", "Duration"));
		model.addColumn(new PersistentObjectTableColumn(
				"room.site.name", "Site"));
		model.addColumn(new PersistentObjectTableColumn(
				"room.name", "Room"));
		return model;
	}

	/**
	 * Built anew on each call inside the instance method. It offers only start time, end time and
	 * course name.
	 */
	public FindProperties getFindProperties() {
		FindProperties findProperties = null;
		findProperties = new FindProperties(Session.class);
		findProperties.add("startDatetime");
		findProperties.add("endDatetime");
		findProperties.add("courseClass.course.name");
		return findProperties;
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.SESSION);

	}

	
	/**
	 * Lets the list be filtered by tags on the session's class or on that class's course. Each is
	 * reached through the given path from Session.
	 */
	protected void initTaggableTypes() {
		addTaggableType(CourseClass.class, "courseClass");
		addTaggableType(Course.class, "courseClass.course");
	}

	public  boolean openEditControllerInSheet() {
		return false; 
	}
	
	/**
	 * Example: for the text ab, a session matches if its class code or course name begins with ab
	 * (expA, expB), or if its class code is like ab% ignoring case (expLCG). The three matches are
	 * OR-ed into a single find filter.
	 */
	public void setQuickSearchText(String text) {
		Expression expA = CommonExpressionFactory.createExpression(
				CourseClass.class,
				"courseClass.code",
				"STRING_BEGINS", 
				text
		);
		
		Expression expB = CommonExpressionFactory.createExpression(
				CourseClass.class,
				"courseClass.course.name",
				"STRING_BEGINS", 
				text
		);
				
		Expression expLCG = ExpressionFactory.likeIgnoreCaseExp(
					"courseClass.code", 
					text + "%"
			);
		
		setFindFilter(expA.orExp(expB).orExp(expLCG));
	}
	
	public int getPageSize() {
		return 0;
	}

	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {
		if(customSearchNodeKeys == null) {
			List list = new ArrayList();
			// Current classes, selected at first. It keeps sessions whose class ends at or after
			// previousMidnight of now, or has no end time, and whose class is not cancelled. The
			// OR is grouped before the AND.
			list.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Current classes";
				}
				public boolean getIsInitiallySelected() {
					return true;
				}
				public Expression getListQualifier() {
					return ExpressionFactory.greaterOrEqualExp(
							"courseClass.endDateTime",
							CommonExpressionFactory.previousMidnight(new Date()))
					.orExp(ExpressionFactory.matchExp(
									"courseClass.endDateTime",null))
					.andExp(ExpressionFactory.noMatchExp(
									"courseClass.isCancelled", Boolean.TRUE));
				}
			});
			list.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Other";
				}
				public boolean getIsInitiallySelected() {
					return false;
				}
				public Expression getListQualifier() {
					// Negates the same expression as Current classes. Sessions of cancelled
					// classes therefore land here whatever their end time, as do sessions of
					// classes that ended before that midnight.
					return (ExpressionFactory.greaterOrEqualExp(
							"courseClass.endDateTime",
							CommonExpressionFactory.previousMidnight(new Date()))
					.orExp(ExpressionFactory.matchExp(
									"courseClass.endDateTime",
									null)))
					.andExp(ExpressionFactory.noMatchExp(	"courseClass.isCancelled", Boolean.TRUE))
					.notExp();
				}
			});
			// Wrapped as unmodifiable, so callers cannot change the cached nodes.
			customSearchNodeKeys = Collections.unmodifiableList(list);
		}
		return customSearchNodeKeys;
	}


	@Override
	protected String[] getPrefetches() {
		// Covers each relation the table columns walk (room, room.site, courseClass,
		// courseClass.course), plus the session and class tutors.
		return new String[] { "room",
				"room.site",
				"sessionTutors",
				"courseClass",
				"courseClass.course",
				"courseClass.tutorRoles",
				"courseClass.tutorRoles.tutor" };
	}
	
	public void tableChanged(final TableModelEvent e) {
		// The search thread changes the table; the children are told on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					tableChanged(e);
				}
			});
			return;
		}
		// Each child gets a SESSIONS_PROP change with null old and new values. The event carries
		// no list, so a child has to read the sessions through getValueForKey.
		for (ViewController controller : getChildControllers()){
			controller.propertyChange(new PropertyChangeEvent(this,
						SESSIONS_PROP, null, null));
		}
	}

	@Override
	protected void initNewTableModel() {
		// This model is the source getValueForKey reads the session list from.
		newModel = new PersistentObjectTableModel<Session>(this.thisController(), getTableColumnModel(), getContext());
	}

    public String getPluralEntityName(){
    	return "Timetables";
    }
	
}
