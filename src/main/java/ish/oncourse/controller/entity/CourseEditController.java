/*
 * Drives the edit window for one course or traineeship record. It picks the view from the record's
 * traineeship flag, then sends refresh and access-rights events to that view's components. Setup
 * in init runs in a fixed order: key code and view panel first, then the inherited init, then the
 * VET, class-list and add-class refreshes, then rights limits for users without the VET right.
 * Last, it creates a child timetable controller and hands its view to the edit view. The
 * current-classes toggle and the waiting-list suppress flag are shared with the view through
 * setValueForKey. Property events from the view drive waiting-list navigation and module add and
 * remove, and module changes are refused while the course has enrolments.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.CourseEditView;
import ish.oncourse.view.entity.ModuleDialog;
import ish.oncourse.view.entity.TraineeshipEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.oncourse.view.timetable.TimetabledEditView;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.beans.PropertyChangeEvent;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class CourseEditController extends EditController<Course> 
{
    private static Logger logger = Logger.getLogger(CourseEditController.class);

    public static final String TIMETABLE = "timetable";
    
    public static final String DISPLAY_CURRENT_CLASSES = "display_current_classes";
    public static final String DISPLAY_CURRENT_ENROLMENTS = "display_current_enrolments";
    
    /**
     * Controller value kept in step with the record's waiting-list count by setLinkToWaitingList:
     * true when the count is zero, false otherwise.
     */
    public static final String SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY = "suppress_waitinglist_course_action";
    public static final String WAITINGLIST_COURSE_ACTION_PROP = "waitinglist_course_action";

    public CourseEditController(ViewController parentController, CayenneContext context, ViewController previousController, Course record,
	    Boolean newRecord) throws IllegalStateException, NullPointerException
    {
	super(parentController, context, previousController, record, newRecord);
    }

    public void init()
    {
	this.keyCode = KeyCode.COURSE;
	// Both concrete views are held as TimetabledEditView so the timetable panel can be attached to
	// either at the end of init.
	TimetabledEditView courseEditView = null;
	// Based on whether this is a traineeship or a course set the view panel accordingly
	if (Boolean.TRUE.equals(getRecord().getIsTraineeship())) {
	    courseEditView = new TraineeshipEditView(this);
	} else
	    courseEditView = new CourseEditView(this);
	
	this.setViewPanel(courseEditView, "CONTROL_PANEL_EDIT");
	
	// Set before filterClasses runs, because filterClasses unboxes this value and a missing value
	// would throw.
	this.setValueForKey(DISPLAY_CURRENT_CLASSES, Boolean.TRUE);
	setLinkToWaitingList();
	
	// The key code and view panel are set above so they are already in place when the inherited
	// init runs.
	super.init();

	refreshVETComponents();
	filterClasses();
	
	refreshClassAddButton();
	
	// Fired after refreshVETComponents, so for a user without level 4 on VET_COURSE these level-1
	// events replace any level-4 rights that refresh has just granted.
	if (!LoginController.getCurrentUser().can(KeyCode.VET_COURSE, 4)){
	    fireEvent(new AccessRightsChangeEvent(this, "qualification", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "isVET", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "modules", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "reportableHours", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "qualification", 1));
	}

        // create timetable controller 
        logger.warn("creating timetableController with parent controller = "+this);
        // Created after super.init with this controller as parent and the same context and record,
        // then added as a child so its edit view can be placed in the course view.
        TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getRecord(), null);
        addChild(timetableController);
        // register the timetable panel with the course edit view
        courseEditView.setTimetableView((TimetableEditView) timetableController.getEditView());
    }


    /**
     * Must run again whenever the shown record changes, because the flag comes from the current
     * record's waiting-list count: 0 gives true, 1 or more gives false.
     */
    private void setLinkToWaitingList() {
	if (getRecord().getWaitingListCount() == 0){
	    this.setValueForKey(SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY, true);
	}
	else
	{
	    this.setValueForKey(SUPPRESS_WAITINGLIST_COURSE_ACTION_PROPERTY, false);
	}
	 
    }

    @Override
    public void nextRecord() { 
	// The inherited navigation moves to the new record first, so the flag below is computed for
	// that record.
	super.nextRecord();
	setLinkToWaitingList();
    }

    @Override
    public void previousRecord() {
	super.previousRecord();
	setLinkToWaitingList();
    }

    @Override
    public String getEntityName() {
	if (this.getRecord().getIsTraineeship())
	    return "Traineeship";
	return "Course";
    }

    @Override
    public String getRecordDescription() {
	return this.getRecord().getName();
    }

    @Override
    public String getPreferenceIdentifier() {
	return "traineeship.edit";
    }


    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
	// A null property name lands here and does nothing, which also keeps the equals call on the
	// name further down from throwing.
	if (evt.getPropertyName() == null){
	}
	else if (WAITINGLIST_COURSE_ACTION_PROP.equals(evt.getPropertyName())){
	    try{
		// With one waiting list, its own edit controller opens directly; with more than one, the
		// general waiting-lists action runs; with zero, nothing happens. For example, a count of 3
		// runs OPEN_WAITING_LISTS_ACTION with a null event.
		int waitinglistCount = getRecord().getWaitingListCount();
		if (waitinglistCount == 1){
		    EditController wlController = ControllerFactory.createEditController(getRecord().getWaitingLists().get(0),     null, false);
		    this.controllerManager().addController(wlController);
		}
		else if (waitinglistCount >1){
		    ActionsHub.OPEN_WAITING_LISTS_ACTION.actionPerformed(null);
		}
	    } catch (Exception ex){}
	}
	else if ("add_module".equals(evt.getPropertyName())){
	    // Foxtrot's Worker.post runs the job off the event thread and returns once it has
	    // finished, so the enrolment check does not freeze the window.
	    Worker.post(new Job() {
		public Object run() {
		    if (!getRecord().hasEnrolments()) {
			// The dialog opens only when the event came from the component bound to modules; the
			// cast assumes the event source is a CustomComponent.
			if("modules".equals(((CustomComponent) evt.getSource()).getPropertyKey())){
			    // The dialog and sheet are created back on the event dispatch thread, as Swing requires.
			    SwingUtilities.invokeLater(new Runnable() {
				public void run() {
				    ModuleDialog modalPanel = new ModuleDialog((CourseEditController) thisController());
				    getFrame().createSheet(modalPanel);
				    modalPanel.prepare();
				}
			    });
			}
		    } else{
			SwingUtilities.invokeLater(new Runnable() {
			    public void run() {
				getFrame().createModalDialog("There are enrolments in this course, modifing the modules is not allowed.");
			    }
			});
		    }
		    return null;
		}
	    });
	}
	else if ("remove_module".equals(evt.getPropertyName())){
	    logger.debug("fired remove modules action");
	    // Unlike add_module, this check runs on the calling thread. A null module skips the
	    // removal, but the modules component is still told to refresh.
	    if (!getRecord().hasEnrolments()) {
		Module module = (Module) evt.getNewValue();
		logger.debug("removing module:"+module);
		if (module != null){
		    getRecord().removeFromModules(module);
		}
		fireEvent(new CustomValueChangeEvent(this, "modules"));
	    }
	    else {
		getFrame().createModalDialog("There are enrolments in this course, modifing the modules is not allowed.");
	    }
	}
	else if (evt.getPropertyName().equals("REMOVE_RECORDS_ACTION")) {
	    super.propertyChange(evt);
	}
	else {
	    super.propertyChange(evt);

	}
    }
    
    @Override
    public void valueChanged(CustomComponentInterface cci, Object value)
    {
	// The inherited handler runs first, so the refreshes below see the new value.
	super.valueChanged(cci, value);
	String propertyKey = cci.getPropertyKey();
	if ("qualification".equals(propertyKey)) {

	    // The shown qualification level follows the chosen qualification, so it is refreshed
	    // first, then the VET rights are recomputed and the record is revalidated.
	    fireEvent(new CustomValueChangeEvent(cci, "qualification.level"));
	    
	    refreshVETComponents();

	    this.processValidation();
	} else if (DISPLAY_CURRENT_CLASSES.equals(propertyKey)) {
	    filterClasses();
	} else if ("currentlyOffered".equals(propertyKey)){
	    refreshClassAddButton();
	}
    }

    
    private void refreshClassAddButton(){
	// Unboxes currentlyOffered, so that value must be set before this runs. Only CourseEditView
	// has an add-class control, so a traineeship view is left unchanged.
	boolean currentValue = (Boolean) this.getValueForKey("currentlyOffered");
	if (getEditView() instanceof CourseEditView){
	    ((CourseEditView) getEditView()).setAddClassEnabled(currentValue);
	}
    }
    
    private void refreshVETComponents() {
	// Values are refreshed first, then rights are set by whether a qualification is linked. With
	// one, isSufficientForQualification gets level 4 and the other two get level 1; without one,
	// the levels are reversed.
	fireEvent(new CustomValueChangeEvent(this, "isVET"));
	fireEvent(new CustomValueChangeEvent(this, "fieldOfEducation"));
	fireEvent(new CustomValueChangeEvent(this, "isSufficientForQualification"));
	
	if (getRecord().getQualification()!=null)
	{
	    // normal workflow, user has added a qualification to the
	    // course
	    fireEvent(new AccessRightsChangeEvent(this, "isVET", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 4));
	} else
	{
	    // no qualification yet, so the VET flag and field of education
	    // are editable but sufficiency for a qualification is not
	    fireEvent(new AccessRightsChangeEvent(this, "fieldOfEducation", 4));
	    fireEvent(new AccessRightsChangeEvent(this, "isSufficientForQualification", 1));
	    fireEvent(new AccessRightsChangeEvent(this, "isVET", 4));
	}
    }

    private void filterEnrolments() {

    }
    
    private void filterClasses() {
	// When only current classes are shown, the courseClasses component receives the
	// not-ended-or-no-end-date expression; otherwise it receives null in place of an expression.
	if (((Boolean) getValueForKey(DISPLAY_CURRENT_CLASSES)).booleanValue()) {
	    fireEvent(new CustomPropertyChangeEvent(this, "courseClasses", "expressionChanged", CourseClass
		    .getExpressionForClassesWhichNotEndedOrHaveNoEndDate()));
	} else {
	    fireEvent(new CustomPropertyChangeEvent(this, "courseClasses", "expressionChanged", null ));
	}
    }
}
