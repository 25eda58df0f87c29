/*
 * Edits one course class in a Swing form. It builds the class view with an attendance panel and a
 * timetable child controller, then turns UI events into changes on the record held in its Cayenne
 * context: value edits, subrecord list add, remove and load actions, and tab clicks. Many edits
 * end by firing CustomValueChangeEvents keyed by property name, so the view re-reads those values,
 * such as the budget and actual totals. init must run after construction: it builds the view panel
 * before super.init, and only afterwards attaches the timetable and fires access-right events.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.ClassAddDiscountView;
import ish.oncourse.view.entity.ClassEditView;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.print.Report;
import ish.print.ReportDataSource;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 *
 * Controller for editing a CourseClass
 * 
 */
public class ClassEditController extends EditController<CourseClass> implements ActionListener, CustomComponentListener{

	private static Logger logger = Logger.getLogger(ClassEditController.class);
	
	public static final String SITE_PROPERTY = "ish.oncourse.controller.entity.ClassEditController.SITE_PROPERTY";
	public static final String TAB_PANEL = "tabPanel";
	public static final String BUDGET_PANEL = "bugdet_panel";
	public static final String ENABLE_OVERALL_TIMING = "enable_overall_timing";
	
	// the view of this controller
	private ClassEditView classEditView;
	
	
	/**
	 * Created in setupViewPanel. It is null until then, which updateAttendance and updateSessions
	 * check for.
	 */
	AttendanceController attendanceController;
	
    public ClassEditController(ViewController parentController, CayenneContext context,
            ViewController ownerController, CourseClass classToDisplay, Boolean isNewReccord) throws IllegalStateException, NullPointerException {
        super(parentController, context, ownerController, classToDisplay, isNewReccord);
    }
    
    /**
     * Before saving, each TutorAttendance listed as removed on each session is pointed back at
     * that session and deleted from the context.
     */
    @Override
	public boolean commitChanges(boolean canDiscard, ProgressComponent progressComponent) {
		// delete the tutor attendances which were removed from the sessions
		for (Session s : this.getRecord().getSessions()) {
			for (TutorAttendance ta : s.getRemovedAttendances()) {
				ta.setSession(s);
				this.getContext().deleteObject(ta);
			}
		}
		
		
		// The attendance deletions above are only registered in the context; the superclass call
		// performs the commit and supplies the result.
		return super.commitChanges(canDiscard, progressComponent);
	}

	/**
     * @return a map of all defined tutor roles with Name as key
     */
    private Map<String, ?> definedTutorRolesAsMap(){
    	
    	return DefinedTutorRole.mapALLRecordsToKey(getContext(), "name");
    	
    }
    
    public String getEntityName(){
    	return "Class";
    }
    
    public String getPreferenceIdentifier(){
        return "courseclass.edit";
    }
    
    /**
     * For example, course name "Welding", course code "WLD" and class code "3" give "Welding
     * WLD-3". The result is an empty string when there is no record or the record has no course.
     */
    public String getRecordDescription() {
    	if(getRecord() != null && getRecord().getCourse() != null){
    		return getRecord().getCourse().getName() + " "+ getRecord().getCourse().getCode() + "-"+ getRecord().getCode();
    	}else{
    		return "";
    	}
    }

    /**
     * Create views and controllers for the classs attributes
     */
    protected void setupViewPanel(){

		// Created before the view, because ClassEditView receives it in its constructor.
		this.attendanceController = new AttendanceController(this, getContext(),null, getRecord(),Boolean.FALSE);
		this.classEditView = new ClassEditView(this, attendanceController);


		// set it as the controller's view and hookup the actions
		setViewPanel(classEditView, "CONTROL_PANEL_EDIT");
		
		
	
    	updateSessions();
    }

    @Override
    public void init(){
    	keyCode = KeyCode.CLASS;
    	
		// A new class opened modally from a course editor is bound to that editor's course before
		// the view is built.
		if(isNewRecord() && isModal() && getOwnerController() != null && (getOwnerController() instanceof CourseEditController)){
			//we set the course for this new record if editing modally single record editing
			getRecord().setCourse(((CourseEditController)getOwnerController()).getRecord());
		}
		
		
    	// The view panel is created before super.init, so the view already exists when the
    	// superclass initialisation runs.
    	this.setupViewPanel();
    	super.init();

		// In the modal course case, course gets access level 1 and sessions level 0, and the tutor
		// role list's add, remove and load action properties are set to empty strings.
		if(isModal() && getOwnerController() instanceof CourseEditController){
			logger.debug("init turning off editing of course");
			fireEvent(new AccessRightsChangeEvent(this, "course", 1));
			fireEvent(new AccessRightsChangeEvent(this, "sessions", 0));
			fireEvent(new CustomPropertyChangeEvent(this, "tutorRoles", "ADD_RECORD_ACTION_PROP" , ""));
			fireEvent(new CustomPropertyChangeEvent(this, "tutorRoles", "REMOVE_RECORD_ACTION_PROP" , ""));
			fireEvent(new CustomPropertyChangeEvent(this, "tutorRoles", "LOAD_RECORD_ACTION_PROP" , ""));
		}else{
			logger.debug("allowing editing of course");
		}
		
		
	

		
		
		// The timetable controller shares this context and record. It is added as a child, so the
		// tutor removal in propertyChange can find it among getChildControllers, and its view is
		// placed in the class view at index 3.
		TimetableViewController tvc = new TimetableViewController(this, false, getContext(), getRecord(), null);
		this.addChild(tvc);
		
		((ClassEditView)this.getEditView()).setTimetableView((TimetableEditView)tvc.getEditView(),3);
		
		// course.code gets access level 1 in every mode, not only in the modal course case.
		fireEvent(new AccessRightsChangeEvent(this, "course.code", 1));
		
		// The calendar moves to the class start only when a start date is set.
		if (getRecord().getStartDateTime() != null) {
			tvc.displayDateOnCalendar(getRecord().getStartDateTime());
		}
		
		// Budget figures are fired once the view and the timetable both exist.
		refreshBudget();
    }

    /**
     * Refresh the budgeted figures.
     */
    public void refreshBudget() {

		// Each event asks the view to re-read one budgeted figure. class_budgeted_cost is fired
		// here and again just before profit.
		fireEvent(new CustomValueChangeEvent(this, "class_budgeted_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_budgeted_runnig_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_fee_budgeted_income"));
		fireEvent(new CustomValueChangeEvent(this, "class_budgeted_discounts"));
		
		fireEvent(new CustomValueChangeEvent(this, "class_other_budgeted_income"));
		fireEvent(new CustomValueChangeEvent(this, "class_budgeted_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_budgeted_profit"));
    }

    /**
     * Refresh the actual figures.
     */
    public void refreshActual() {


		// Sunk, running, income, discount and fee figures are fired before the total cost and
		// total profit.
		fireEvent(new CustomValueChangeEvent(this, "class_total_sunk_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_total_running_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_other_total_income"));
		fireEvent(new CustomValueChangeEvent(this, "class_total_discounts"));
		
		
		fireEvent(new CustomValueChangeEvent(this, "class_fee_total_income"));
		
		
		fireEvent(new CustomValueChangeEvent(this, "class_total_cost"));
		fireEvent(new CustomValueChangeEvent(this, "class_total_profit"));
    }
    
    /**
     * Basically refresh all
     */
    public void refreshBudgetSummary() {
    	// Actual figures are refreshed before budgeted ones.
    	refreshActual();
    	refreshBudget();
    }

	/**
	 * Refreshes the room and the budgeted figures, but not the actual ones.
	 */
	public void recordChanged() {
		fireEvent(new CustomValueChangeEvent(this,"room"));
		
		refreshBudget();
	}
	
    @Override
    public void valueChanged(CustomComponentInterface component, Object value) {

    	logger.debug("valueChanged: " + component.getPropertyKey() + " in " + component);
    	
    	// The superclass handling runs first, and only then are the budget figures refreshed.
    	super.valueChanged(component, value);

    	if("budgetedPlaces".equals(component.getPropertyKey())||"fee_with_tax".equals(component.getPropertyKey())){
    		refreshBudget();
    	}
    }
    
    public void setValueForKey(String key, Object value) {
    	
    	logger.debug(key + " => "  + value);
    	
    	// Cancelling is always refused here. Disabling enrolment is refused only when the class
    	// has valid enrolments. In both cases a dialog is shown and status_prop is re-fired, so
    	// the view re-reads the record's unchanged status, and the superclass never receives the
    	// value.
    	if ("status_prop".equals(key)) {
    		if(CourseClass.STATUS_CANCELLED.equals(value)){
    			getFrame().createModalDialog("To cancel class please go to class list and use the cog in the top right corner");
    			
    			fireEvent(new CustomValueChangeEvent(this, "status_prop"));
    			return;
    		} else if(CourseClass.STATUS_ENROLMENT_DISABLED.equals(value) && getRecord().getValidEnrolmentCount() > 0){
    			getFrame().createModalDialog("There are active enrolments in the class.");
    			fireEvent(new CustomValueChangeEvent(this, "status_prop"));
    			return;
    		}
    	}
    	
    	
    	super.setValueForKey(key, value);
    	
    	// The tax-inclusive fee and fee ex GST refresh each other, and a tax change refreshes the
    	// tax-inclusive fee. A course change refreshes course.code.
    	if("fee_with_tax".equals(key)){
    		fireEvent(new CustomValueChangeEvent(this, "feeExGst"));
    	}else if("tax".equals(key) || "feeExGst".equals(key)){
    		fireEvent(new CustomValueChangeEvent(this, "fee_with_tax"));
    		
    	} else if("course".equals(key)){
    		fireEvent(new CustomValueChangeEvent(this, "course.code"));
    	}
    	
    	// When a fee or tax input changes and the class has exactly one INCOME cost, that cost's
    	// per-unit amount and tax adjustment are copied from the record. For example, costs
    	// [expense, income] give count 1, so the income cost follows the fee; two income costs
    	// give count 2, and both stay untouched.
    	if("fee_with_tax".equals(key) || "feeExGst".equals(key) || "taxAdjustment".equals(key) || "tax".equals(key)){
    		//keep the only income cost in line with the class fee
    		
    		int count = 0;
    		ClassCost cost = null;
    		for (ClassCost c : getRecord().getCosts()) {
    			if(ClassCostFlowType.INCOME.equals(c.getFlowType())){
    				count++;
    				cost = c;
    			}
			}
    		
    		if(count == 1 && cost != null){
    			cost.setPerUnitAmountExTax(getRecord().getFeeExGst());
    			cost.setTaxAdjustment(getRecord().getTaxAdjustment());
    		}
    
    		// The costs and the fee summary are re-fired even when no cost was updated above.
    		fireEvent(new CustomValueChangeEvent(this,"costs"));
    		fireEvent(new CustomValueChangeEvent(this,"summary_fee"));

    	}
    	
    }

    /**
     * Dispatches on the event source and name. Subrecord list actions are handled per record type
     * (ClassCost, Discount, CourseClassTutor), a click on the Attendance tab updates attendance,
     * and other events go to the superclass.
     */
    @SuppressWarnings("unchecked")
	public void propertyChange(final PropertyChangeEvent evt) {

		// calendar print actions are not handled here
		if ("cal_printAction".equals(evt.getPropertyName())) {
			return;

		} else if (evt.getSource() instanceof SubrecordList) {
			SubrecordList sourceList = (SubrecordList) evt.getSource();

			if ("ADD_RECORD_ACTION".equals(evt.getPropertyName())) {

				if (sourceList.getObjectClass() == ClassCost.class) {

					// Without the budget licence, adding is refused once the class already has two
					// or more costs. With one cost, the popup still opens.
					if(!PreferenceController.getController().getLicenseBudget()){
						
						//we already have 2 budget items so show our upgrade methodology
						if(getRecord().getCosts().size() > 1){
							getFrame().createModalDialog("The budgeting feature is limited in this version of onCourse. Please contact ish group to have this feature enabled.");
							return;
						}
					}
					
					// Adding on the cost list opens a popup with Expense, Income and a Wage
					// submenu instead of delegating to the superclass.
					JPopupMenu popup = new JPopupMenu();
					JMenuItem expenseItem = new JMenuItem("Expense/Cost");
					expenseItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							// The new expense lives in a child context of this editor's context,
							// not directly in it.
							CayenneContext newContext = getContext().createChildContext();
							ClassCost newCost = ((org.apache.cayenne.CayenneContext) newContext).newObject(ClassCost.class);
							newCost.setFlowType(ClassCostFlowType.EXPENSE);

							// The delayed-init controller is registered with the controller
							// manager before init is called on it.
							ClassCostEditController editController = ClassCostEditController.newDelayedInitController(null,newContext,
																						  thisController(), newCost, true);

							controllerManager().addController(editController);

							editController.init();
						}
					});
					popup.add(expenseItem);
					JMenuItem incomeItem = new JMenuItem("Income/Funding");
					incomeItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent event) {
							CayenneContext newContext = getContext().createChildContext();
							ClassCost newCost = ((org.apache.cayenne.CayenneContext) newContext).newObject(ClassCost.class);
							newCost.setFlowType(ClassCostFlowType.INCOME);
							// Income defaults: invoiced to the student, charged per enrolment,
							// payable on enrolment, and not sunk.
							newCost.setInvoiceToStudent(true);

							//we set the defaults ui wise
							newCost.setRepetitionType(ClassCostRepetitionType.PER_ENROLMENT);
							newCost.setPayableOnEnrolment(true);
							newCost.setIsSunk(false);
							
							// Unlike the expense item, the income editor comes from
							// ControllerFactory, and no init call follows here.
							EditController editController = ControllerFactory.createEditController(newCost, thisController(), true, newContext);
							controllerManager().addController(editController);
							
						}
					});
					popup.add(incomeItem);
					JMenu subMenu = new JMenu("Wage");
					popup.add(subMenu);

					// The wage permission (BUDGET level 2) is read once, when the popup is built.
					// It is checked only on click, so tutor items are still listed for users
					// without it.
					final boolean canCreateWages = LoginController.getCurrentUser().can(KeyCode.BUDGET, 2);
					
					// Only tutor roles whose tutor has a contact get a menu item, and the submenu
					// is disabled when none qualify.
					int countOfTutors = 0;
					for (final CourseClassTutor role : getRecord().getTutorRoles()) {
						if (role.getTutor() != null) {
							final Contact con = role.getTutor().getContact();
							if (con != null) {
								JMenuItem jmi = new JMenuItem(con.getFullName());
								jmi.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent event) {

										if(!canCreateWages){
											getFrame().createModalDialog("You dont have permissions to create wages.");
											return;
										}
										
										// For an unsaved class, the wage cost is created directly
										// in this context; otherwise it goes into a child context.
										CayenneContext newContext = getRecord() != null && getRecord().isNewRecord()?getContext(): getContext().createChildContext();
										DefinedTutorRole currentRole = role.getDefinedTutorRole();
										// The repetition type and per-unit amount come from the
										// role's pay rate for this class. Without a rate, a dialog
										// names the role and no cost is created.
										PayRate rate = currentRole.getPayRateForCourseClass(getRecord());
										if (rate == null) {
											getFrame().createModalDialog("There are no pay rates defined for the tutor role " + currentRole.getName() + ".");
											return;
										}
										ClassCost newCost = ((org.apache.cayenne.CayenneContext) newContext).newObject(ClassCost.class);
										newCost.setFlowType(ClassCostFlowType.WAGES);
										newCost.setContact(con);
										newCost.setDefinedTutorRole(currentRole);
										newCost.setRepetitionType(rate.getType());
										newCost.setPerUnitAmountExTax(rate.getRate());
										newCost.setDescription("Wages for " + con.getFullName());
										ClassCostEditController editController = ClassCostEditController.newDelayedInitController(null,newContext,
																									  thisController(), newCost, true);

										controllerManager().addController(editController);
										editController.init();
									}
								});
								subMenu.add(jmi);
								countOfTutors++;
							}
						}
					}
					if (countOfTutors == 0) {
						subMenu.setEnabled(false);
					}
					
					// The popup is shown at the mouse position over the list, or at the list's
					// top-left corner when getMousePosition returns null because the pointer is
					// outside it.
					JComponent comp = (JComponent) evt.getSource();
					Point point = comp.getMousePosition();
					if (point == null) {
						point = new Point(0, 0);
					}
					

					popup.show(comp, (int) point.getX(), (int) point.getY());
					return;
					
				} else if (sourceList.getObjectClass() == Discount.class) {
					
					// Discounts are added through a sheet rather than the superclass add action.
					ClassAddDiscountView classAddDiscountView = new ClassAddDiscountView(this);
					
					getFrame().createSheet(classAddDiscountView);
					classAddDiscountView.prepare();
					classAddDiscountView.setVisible(true);
					return;
				} else if (sourceList.getObjectClass() == CourseClassTutor.class) {
					addTutor();

				}else{
					super.propertyChange(evt);
				}
			} else if ("REMOVE_RECORDS_ACTION".equals(evt.getPropertyName())) {
				
				
				if (sourceList.getObjectClass() == ClassCost.class) {
					ClassCost cost = (ClassCost) evt.getNewValue();
					
					// Deleting a wage needs BUDGET level 8; other cost types have no permission
					// check here.
					if(ClassCostFlowType.WAGES.equals(cost.getFlowType()) && !LoginController.getCurrentUser().can(KeyCode.BUDGET, 8)){
						getFrame().createModalDialog("You dont have permissions to delete wages.");
						return;
					}
					
					
					// The cost is detached from the class before the superclass handles the
					// removal, and then both actual and budgeted figures are refreshed.
					getRecord().removeFromCosts(cost);
					super.propertyChange(evt);
					refreshBudgetSummary();
					return;
				} else if (sourceList.getObjectClass() == Discount.class) {
					Discount discount = (Discount) evt.getNewValue();

					getRecord().removeFromDiscounts(discount);

					fireEvent(new CustomValueChangeEvent(this,"discounts"));

					// Runs on the Swing event queue, so it happens after the superclass call
					// below: discounts are fired again, the source component is refreshed, and
					// validation runs.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							fireEvent(new CustomValueChangeEvent(this,"discounts"));
							refreshCustomComponents(evt.getSource());
							processValidation();
						}});
					super.propertyChange(evt);
				} else if (sourceList.getObjectClass() == CourseClassTutor.class) {
					logger.warn("Deleting a tutor role");
					
					// The optional wage removal comes first. Then each attendance of the role is
					// detached and deleted, iterating over a copy because removing items changes
					// the live list. Finally the role itself is removed and deleted.
					CourseClassTutor cct = (CourseClassTutor) evt.getNewValue();

					removeWagesOfTutor(cct);
					
					//remove attendances
					for (TutorAttendance ta : new ArrayList<TutorAttendance>(cct.getSessionsTutors())) {
						cct.removeFromSessionsTutors(ta);
						cct.getContext().deleteObject(ta);
					}
					
					//remove the tutor role
					getRecord().removeFromTutorRoles(cct);
					cct.getContext().deleteObject(cct);
					
					// Only the first timetable child is sent a timetable-sessions-editor event.
					for (ViewController cont : getChildControllers()) {

						if(cont instanceof TimetableViewController){
							
							((TimetableViewController)cont).propertyChange(new PropertyChangeEvent(this, "timetable-sessions-editor", null, null));
							break;
						}
					}
					
					fireEvent(new CustomValueChangeEvent(this,"summary_tutor"));

				} else {
					super.propertyChange(evt);
				}

			} else if ("LOAD_RECORD_ACTION".equals(evt.getPropertyName())) {
				if (sourceList.getObjectClass() == ClassCost.class) {

						
					ClassCost cost = (ClassCost) evt.getNewValue();

					// Opening a wage cost needs BUDGET level 4. Other load actions go straight to
					// the superclass.
					if(ClassCostFlowType.WAGES.equals(cost.getFlowType()) && !LoginController.getCurrentUser().can(KeyCode.BUDGET, 4)){
						getFrame().createModalDialog("You dont have permissions to edit wages.");
						return;
					}
					
				
				}
				super.propertyChange(evt);
				
			}else{
				super.propertyChange(evt);
			}

		} else if ("tab_clicked".equals(evt.getPropertyName())){

				logger.warn("tab clicked: " + evt.getNewValue());
				
			    // Compares by reference with the literal "Attendance", so it matches only when the
			    // new value is that same string instance.
			    if(evt.getNewValue() == "Attendance"){
			    	
			    	if(isNewRecord()) {
			    		// a class needs to be saved so attendances can be calculted.
			    		getFrame().createModalDialog("Attendace cannot be viewed for classes which are not saved");
			    		// For an unsaved class, a dialog is shown and a tab_clicked event carrying
			    		// Attendance and the previous tab is fired; attendance is not updated.
			    		fireEvent(new CustomPropertyChangeEvent(this,"tab_clicked", "Attendance", evt.getOldValue()));
			    		return;
			    	}

			    	updateAttendance();
			    }
			    
		}else {
			super.propertyChange(evt);
		}
	}
	
	/**
	 * Creates a tutor role in this editor's own context, not a child context, links it to the
	 * class, and opens a role editor for it.
	 */
	public void addTutor()
	{
		final CourseClassTutor newCCT = ((org.apache.cayenne.CayenneContext) getContext()).newObject(CourseClassTutor.class);
		newCCT.setCourseClass(getRecord());
		

		
		TutorRoleEditController tce = new TutorRoleEditController(null,getContext(), thisController(), newCCT, true,true);



		
		controllerManager().addController(tce);
	}
	
	public void removeWagesOfTutor(CourseClassTutor currentTutorRole) {
		
		
		// The question is asked only when the tutor's contact has any class costs at all, in any
		// class.
		if(currentTutorRole.getTutor() != null && !currentTutorRole.getTutor().getContact().getClassCosts().isEmpty()){

			
			Object chosen =getFrame().createModalDialog( "Do you want also to remove the Wage for " + currentTutorRole.getTutor().getContact().getFullName() + "?", 
					2, new String[] {"Yes","No"});
			
			// When the dialog returns 1, each WAGES cost of that contact that belongs to this
			// class is detached, deleted, and followed by a refresh of costs and all figures.
			if ((Integer)chosen == 1 ) {
				for (ClassCost loopClassCost : currentTutorRole.getTutor().getContact().getClassCosts()) {
					if (loopClassCost.getCourseClass().equals(getRecord()) && loopClassCost.getFlowType().equals(ClassCostFlowType.WAGES)) {
						getRecord().removeFromCosts(loopClassCost);
						getContext().deleteObject(loopClassCost);
						fireEvent(new CustomValueChangeEvent(this, "costs"));
						refreshBudgetSummary();
					}
				}
			}
			
		}
	}
	
	@Override
	public void setRecord(PersistentObjectI record, boolean disableSubrecordListeners) {
		super.setRecord(record,disableSubrecordListeners);
    	// updateSessions runs again after the superclass swaps in the new record.
    	updateSessions();
	}
	
	/**
	 * Offers only reports named Schedule, each wrapped in a ReportDataSource. The array is empty
	 * when no such report exists.
	 */
	public Report[] getReportList() {
		
		List<ReportDataSource> list = new ArrayList<ReportDataSource>();
		

		Expression e = ExpressionFactory.matchExp("name","Schedule");
		
		
		SelectQuery q = new SelectQuery(ish.oncourse.cayenne.Report.class,e);
		
		@SuppressWarnings("unchecked")
		List<ish.oncourse.cayenne.Report> reports = getContext().performQuery(q);
		
		for (ish.oncourse.cayenne.Report r : reports) {
			list.add(new ReportDataSource(r));
		}
		
		return list.toArray(new Report[list.size()]);
	}
	
	/**
	 * Adds the discount to the class unless it is already there.
	 */
    public boolean addDiscountToRelationship(Discount value) {

    	// The discount is first brought into this context, so contains compares objects from the
    	// same context. A duplicate returns false and is not added again.
    	value = this.getContext().localObject(value);
    	
    	if(!getRecord().getDiscounts().contains(value)){
    		getRecord().addToDiscounts(value);
    		return true;
    	}
    	
    	return false;
	}

    
    /**
     * Adds to the superclass result. Warnings go on both dates whenever sessions exist. There is
     * one failure per tutor role without a tutor, so two empty roles give two failures. A failure
     * is added when maximum places is below valid enrolments: for example, max 10 with 12
     * enrolments fails, while a null maximum skips the check.
     */
    @Override
    public ValidationResult performLocalValidation() {

    	ValidationResult result = super.performLocalValidation();

    	if(hasSessions()){
			result.addFailure(ValidationWarning.validationWarning(this, "startDateTime",  "The start date cannot be edited, because you have created timetable sessions."));
			result.addFailure(ValidationWarning.validationWarning(this, "endDateTime",  "The end date cannot be edited, because you have created timetable sessions."));
    	}
    	
    	for (CourseClassTutor role: getRecord().getTutorRoles()) {
    		if (role.getTutor() == null) 
    			result.addFailure(ValidationFailure.validationFailure(this, "tutorRoles", "One of the tutor roles is not filled in."));
		}
    	
    	if (getRecord().getMaximumPlaces() != null && getRecord().getMaximumPlaces() < getRecord().getValidEnrolmentCount()) {
    		result.addFailure(ValidationFailure.validationFailure(this, "maximumPlaces", "The number of maximum places cannot be less than current valid enrolments."));
    	}
		return result;
	}
    
    private void updateSessions(){

    	if (this.attendanceController != null) {
    	}
    }
    
    /**
     * Updates controllers responsible for managing attendances
     */
    public void updateAttendance(){
    	logger.warn("updating attendance now");
		// Attendance is recalculated only if the controller exists, but sessions and the record
		// itself are re-fired in every case.
		if(this.attendanceController != null)
		{
			this.attendanceController.update(getRecord());
		}
		fireEvent(new CustomValueChangeEvent(this,"sessions", getRecord().getSessions(),true));
		fireEvent(new CustomValueChangeEvent(this,"this_object", getRecord(),true));
		
    }
    
	public void updateProxiesForSelectedSessions() {
	}
	
	public boolean hasSessions() {
		// False when there is no record, the session list is null, or the list is empty.
		return getRecord() != null && getRecord().getSessions() != null && getRecord().getSessions().size() > 0;
	}

}
