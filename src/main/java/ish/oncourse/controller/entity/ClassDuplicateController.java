package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassDuplicateDialog;
import ish.util.DateFormatter;
import ish.util.IntegerNumberFormatter;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * Dialog controller for duplicating the highlighted classes.
 * 
 */
public class ClassDuplicateController extends ViewController {
	// logger
	private static Logger logger = Logger.getLogger(ClassDuplicateController.class);
	
	// variables
	public static final String NEW_START_DATE = "new_start_date";
	public static final String ADVANCE_DAYS = "advance_days";
	public static final String MESSAGE = "message";
	public static final String COPY_TUTORS = "copy_tutors";
	public static final String COPY_COSTS = "copy_costs";
	public static final String APPLY_DISCOUNTS = "apply_discounts";
	
	private Date earliestDate;
	private int classesCount;
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent controller.
	 */
	public ClassDuplicateController(ViewController parent) {
		super(null, parent, true, parent.getContext());
		
		// initialise with data
		initialiseWithData();
		
		// initialise main ui
		init();
	}
	
	/**
	 * Initialises the model properties from the highlighted records.
	 */
	private void initialiseWithData() {
		
		List list = ((ListController) getOwnerController()).highlightedRecords();
		classesCount = list.size();
		// Start date of the earliest class, or null when no highlighted class has a start date.
		earliestDate = classesEarliestStartDate(list);
	}
	
	/**
	 * Returns the earliest start date.
	 * @param list the classes to check
	 * @return the earliest start date, or null if no class has one
	 */
	private Date classesEarliestStartDate(List<CourseClass> list) {
		// Classes without a start date are skipped. The field earliestDate is updated while
		// looping and then returned.
		for (CourseClass cc : list) {
			if (cc.getStartDateTime() != null && (earliestDate == null ||
					earliestDate.after(cc.getStartDateTime()))) {
				earliestDate = cc.getStartDateTime();
			}
		}
		return earliestDate;
	}
		
	/**
	 * Initializes the view and is called in the init method of the superclass.
	 */
	protected void init() {
		
		// set values
		setValueForKey(APPLY_DISCOUNTS, true);
		setValueForKey(COPY_TUTORS, true);
		setValueForKey(COPY_COSTS, true);
		// Zero advance days and the earliest date start out consistent with each other.
		setValueForKey(ADVANCE_DAYS, new Integer(0));
		setValueForKey(NEW_START_DATE, earliestDate);
		setValueForKey(MESSAGE, getValueForKey(MESSAGE));
		
		// configure and add the view
		setViewPanel(new ClassDuplicateDialog(this, earliestDate == null), "CONTROL_PANEL_EDIT");
		super.init();
		
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Duplicate"));
	}
	
	/**
	 * Overriden to avoid titles like "New Course Class" and "View Course
	 * Class" to appear.
	 */
	public void setFrameTitle(ViewController caller) {
	}
	
	/**
	 * The preferences key for this controller.
	 */
	public String getPreferenceIdentifier() {
		return "duplicateClass";
	}
	
	/**
	 * Key value coding implementation returning the generated message for the
	 * MESSAGE key or the data stored in the controller.
	 */
	public Object getValueForKey(String key) {
		
		if (MESSAGE.equals(key)) {
			String s = null;
			
			if (classesCount == 1) {
				s = "You are about to duplicate one class.";
			} else {
				s = "You are about to duplicate " + classesCount + " classes.";
			} 

			return s;
		} else {
			return super.getValueForKey(key);
		}
	}
	
	/**
	 * Updates advance days and new date values when a change takes place. 
	 */
	public void valueChanged(CustomComponentInterface sender, Object value) {
		if (NEW_START_DATE.equals(sender.getPropertyKey())) {
			Date date = (Date)value;
			// Clearing the date leaves ADVANCE_DAYS as it was.
			if (date != null) {
				GregorianCalendar calendar1 = new GregorianCalendar();
				calendar1.setTime(date);
				GregorianCalendar calendar2 = new GregorianCalendar();
				calendar2.setTime(earliestDate);
				
				// first count up the differences in days
				int delta = calendar1.get(Calendar.DAY_OF_YEAR) - 
						calendar2.get(Calendar.DAY_OF_YEAR);
				
				// then  check the difference between the years
				if (calendar1.get(Calendar.YEAR) > calendar2.get(Calendar.YEAR)) {
					// Adds the length of each whole year from the earliest date's year up to the
					// year before the new date, counting 366 days for years divisible by 4.
					for (int i=calendar1.get(Calendar.YEAR) - 1; i>=calendar2.get(Calendar.YEAR); i--) {
						// count the days based on leap years
						if (i%4==0) {
							delta+=366;
						} else {
							delta+=365;
						}
					}
				} else if (calendar1.get(Calendar.YEAR) < calendar2.get(Calendar.YEAR)) {
					// Mirror of the loop above for a new date in an earlier year. Each year from
					// the new date's year up to the year before the earliest date is subtracted.
					for (int i=calendar1.get(Calendar.YEAR); i<calendar2.get(Calendar.YEAR); i++) {
						// count the days based on leap years
						if (i%4==0) {
							delta-=366;
						} else {
							delta-=365;
						}
					}
				}
			
				setValueForKey(ADVANCE_DAYS, new Integer(delta));
				// Each field recalculates the other and then fires a value change so the other
				// field is refreshed.
				fireEvent(new CustomValueChangeEvent(this, ADVANCE_DAYS));
			}
		} else if (ADVANCE_DAYS.equals(sender.getPropertyKey()) && value != null) {
			int days = ((Integer)value).intValue();
			GregorianCalendar calendar1 = new GregorianCalendar();
			calendar1.setTime(earliestDate);
			// The new start keeps the time of day of the earliest date and shifts only the date.
			calendar1.add(Calendar.DATE, days);
			setValueForKey(NEW_START_DATE, calendar1.getTime());
			fireEvent(new CustomValueChangeEvent(this, NEW_START_DATE));
		}
		// Unlike the cancellation dialog, the superclass is notified after the dependent value has
		// been updated.
		super.valueChanged(sender, value);
	}
		
	/**
	 * Overriden to check whether advance days value is negative, that is,
	 * it's pointing to past.
	 */
	protected ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		
		// A negative offset only raises warnings on both fields; a null value is skipped.
		if (getValueForKey(ADVANCE_DAYS) != null && 
				((Integer)getValueForKey(ADVANCE_DAYS)).intValue() < 0) {
			vr.addFailure(ValidationWarning.validationWarning(this, NEW_START_DATE, 
					"The duplicated classes are going to start in the past."));
			vr.addFailure(ValidationWarning.validationWarning(this, ADVANCE_DAYS, 
					"The duplicated classes are going to start in the past."));
		}
		
		return vr;
	}
	
    /**
     * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
     */
    public DefaultFormatter getFormatterForKey(String key) {
    	
    	if (NEW_START_DATE.equals(key)) {
    		return (new DateFormatter());
    	} else if (ADVANCE_DAYS.equals(key)) {
    		return (new IntegerNumberFormatter());
    	} else {
    		return super.getFormatterForKey(key);
    	}
    }
    
	/**
	 * Save button action duplicating the classes through the owner controller.
	 */
	public void actionPerformed(ActionEvent e) {
		
		if ((e.getSource() instanceof CustomComponent)
			  && ((CustomComponent) e.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")
			  && getOwnerController() instanceof ClassListController) {
			
			// dispose current controller
			dispose();
			// Without any start date the classes are duplicated with a zero offset, whatever
			// ADVANCE_DAYS holds.
			if (earliestDate == null) {
				((ClassListController) getOwnerController()).duplicateHighlightedClasses(0, 
					(Boolean)getValueForKey(COPY_TUTORS), 
					(Boolean)getValueForKey(APPLY_DISCOUNTS),
					(Boolean)getValueForKey(COPY_COSTS));
			} else {
				((ClassListController) getOwnerController()).duplicateHighlightedClasses(
					getValueForKey(ADVANCE_DAYS) == null ? 0 : ((Integer)getValueForKey(ADVANCE_DAYS)).intValue(), 
					(Boolean)getValueForKey(COPY_TUTORS), 
					(Boolean)getValueForKey(APPLY_DISCOUNTS),
					(Boolean)getValueForKey(COPY_COSTS));
			}
        } else {
        	super.actionPerformed(e);
        }
	}
}
