/*
 * Drives one enrolment row of a quick-enrolment screen: picking a course or class chooses a class,
 * refreshes the dependent fields, rebuilds the discount choices and recomputes the discounts on
 * the enrolment's invoice line. Setting the COURSE key runs setValueForKey, which calls
 * selectClass, then updateDiscountCombo, then updateDiscounts, so each step reads the class set by
 * the one before. Shared state comes from the parent's parent controller: promo codes, private
 * booking controllers, sibling enrolment controllers, and propagateInvoiceLineChange, which is
 * called after every class or discount change. Several keys are computed in getValueForKey rather
 * than stored, and performLocalValidation checks that a course with an available class is chosen.
 */
package ish.oncourse.controller.qe;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.clairvoyance.ClairvoyanceQEClassListModel;
import ish.oncourse.view.clairvoyance.ClairvoyanceQEClassListRenderer;
import ish.oncourse.view.qe.QEEnrolment;
import ish.oncourse.view.qe.QEEnrolmentLine;
import ish.util.DateFormatter;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.Button;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * The string constants are property keys shared with the views; they are used both in fired change
 * events and in getValueForKey/setValueForKey lookups.
 */
public class QEEnrolmentController extends TwoViewController<Enrolment> {

    private static final Logger logger = Logger.getLogger(QEEnrolmentController.class);

    /**
     * Its choices come from getChoicesForKey, and its value is the chosen Discount, or null for
     * "No discount".
     */
    public static final String DISCOUNT_COMBO = "discount_combo_prop";

    /**
     * The stored value may be either a Course or a CourseClass; getCourseSet resolves both to a
     * Course.
     */
    public static final String COURSE = "seleced_course";

    /**
     * When this Boolean is true, getClassFilter restricts the class list to classes which have not
     * ended; when false, no filter is applied.
     */
    public static final String SHOW_FINISHED_CLASSES = "finished_classes";

    /**
     * Computed, not stored: getValueForKey returns the invoice line's discounted total including
     * tax, or null when no class is selected.
     */
    public static final String FEE_APPLIED = "fee_aplied";

    public static final String COURSE_CLASSES = "course_classes";

    /**
     * The property name on SubrecordList events that propagateChange turns into a selectClass
     * call.
     */
    public static final String CLASS_SELECTED_ACTION = "class_selected_action";

    /**
     * Computed in getValueForKey as a sentence describing the selected class, or "Choose a
     * class:".
     */
    public static final String CLASS_SELECTED_NAME = "class_selected_name";

    /**
     * Constructor - sets the parent controller for this enrolment.
     * 
     * @param parentController
     *            - parent controller for this enrolment - normally the QE Contact Controller that is the top level
     *            controller for this view.
     */

    public QEEnrolmentController(ViewController parentController, CayenneContext context, ViewController editController, Enrolment record)
            throws IllegalStateException, NullPointerException {
        super(parentController, context, editController, record, false);
        super.init();
        // Access-rights events for both discount widgets are sent once at construction;
        // updateDiscountCombo resends them with a different level, and sends the field's only when
        // the user holds the ENROLMENT_DISCOUNT key code.
        fireEvent(new AccessRightsChangeEvent(this, DISCOUNT_COMBO, 1));
        fireEvent(new AccessRightsChangeEvent(this, "discount_prop", 1));
    }

    @Override
    protected void init() {
        // Set before the views are built because getClassFilter unboxes this value, and a null
        // here would throw NullPointerException.
        setValueForKey(SHOW_FINISHED_CLASSES, Boolean.FALSE);
        setViewPanel(new QEEnrolment(this), "CONTROL_PANEL_NONE");
        setLineView(new QEEnrolmentLine(this));
        // Starting with no class means FEE_APPLIED reads as null and CLASS_SELECTED_NAME shows
        // "Choose a class:" until a class is picked.
        getEnrolment().setCourseClass(null);
    }

    /**
     * Selects the enrolment, moving it to the appropriate panel of the main QEContactController.
     */
    public void select() {
        // The enrolment panel is shown in the edit view of the parent's parent controller, two
        // levels up.
        getParentController().getParentController().getEditView().setEditView(getEditView());
    };

    /* (non-Javadoc)
    * @see TwoViewController#getEditView()
    */
    public QEEnrolment getEditView() {
        return (QEEnrolment) super.getEditView();
    }

    /**
     * Specific version of TwoViewController.getLineView() method returning a QEEnrolmentLine object.
     * 
     * @return current LineView instance (or new one if none has been previously set
     */

    public QEEnrolmentLine getLineView() {
        return (QEEnrolmentLine) super.getLineView();
    }

    /**
     * Specific version of getRecord method returning an Enrolment object for this controller.
     * 
     * @return the current Enrolment object for this controller.
     */

    public Enrolment getEnrolment() {
        return getRecord();
    }

    /* (non-Javadoc)
    * @see ish.oncourse.controller.RecordController#getEntityName()
    */
    @Override
    public String getEntityName() {
        return "";
    }

    /* (non-Javadoc)
    * @see ish.oncourse.controller.AbstractController#getRecordDescription()
    */
    @Override
    public String getRecordDescription() {
        return "";
    }

    /**
     * @see ish.oncourse.controller.SecondaryController#getParentController()
     */
    @Override
    public QEContactController getParentController() {
        // Casts without checking, so a parent of any other type throws ClassCastException.
        return (QEContactController) super.getParentController();
    }
    
    /**
     * Returns a map of choices for this controller.
     * 
     * @return value of field choices
     * @see Map
     */

    @Override
	public Map<String,?> getChoicesForKey(String eventValue) {
        // A LinkedHashMap keeps insertion order, so "No discount" is always listed first, then
        // eligible discounts in the order getApplicableDiscounts returns them. Two discounts with
        // the same name share one entry: the later one replaces the value but keeps the first
        // one's position.
        if (DISCOUNT_COMBO.equals(eventValue)) {
            // applicable discounts of the selected class for which the student is eligible
        	Map<String,Discount> map = new LinkedHashMap<String,Discount>();
            map.put("No discount", null);

            // With no class selected, only "No discount" is offered.
            if (getEnrolment().getCourseClass() != null) {
                List<Discount> applicableDiscounts = Discount.getApplicableDiscounts(getEnrolment().getCourseClass());
                for (int i = 0; i < applicableDiscounts.size(); i++) {
                    Discount d = applicableDiscounts.get(i);
                    if (d.isStudentEligibile(getEnrolment().getStudent())) {
                        map.put(d.getName(), d);
                    }
                }
            }

            return map;
        } else {
            return super.getChoicesForKey(eventValue);
        }
    }

    /**
     * Returns the Expression for current showing finishing classes mode
     * 
     * @return Expression
     */
    public Expression getClassFilter() {
        // A null result means no filtering: getClasses and acceptDropCourseClass then accept every
        // class.
        Expression qualifier = null;
        if ((Boolean) getValueForKey(SHOW_FINISHED_CLASSES)) {
            qualifier = CourseClass.getExpressionForClassesWhichNotEnded();
        }
        return qualifier;
    }

    /**
     * Custom value setup - we override this method here to make sure that we are USING a valid object from our current
     * cayenneContext to ensure that someone hasn't inadvertently used a commitChild with a different context!
     * 
     * @see ish.oncourse.controller.CayenneViewController#setValueForKey(String, Object)
     */
    public void setValueForKey(String key, Object eventValue) {
        // For a Course, the class is chosen automatically. For a CourseClass, that exact class is
        // chosen. For any other value, including null, no class is chosen and the flag stays true.
        if (COURSE.equals(key)) {
            CourseClass selectedCourseClass = null;
        	boolean showFinished = true;
            
            if (eventValue instanceof Course) {
                eventValue = getContext().localObject((PersistentObjectI) eventValue);
                // Example: if a course has no class available after now, the loop takes the first
                // class with places left or marked as a private booking, and the flag is set to
                // false so that class is not filtered out of the list.
                selectedCourseClass = ((Course)eventValue).getFirstAvailableClassAfter(new Date());
                if (selectedCourseClass == null) {
                    // try to find a selectable class
                    for (CourseClass courseClass : ((Course)eventValue).getCourseClasses()) {
                        // If no class qualifies, selectedCourseClass stays null, so selectClass
                        // clears the enrolment's class.
                        if (courseClass.getPlacesLeft() > 0 || courseClass.getIsPrivateBooking()) {
                            selectedCourseClass = courseClass;
                            break;
                        }
                    }
                    showFinished = false;
                }
            } else if (eventValue instanceof CourseClass) {
                selectedCourseClass = (CourseClass) eventValue;
                // The flag is true only for a class that ends in the future; a class with no end
                // date, or one that has already ended, turns filtering off so it still shows in
                // the list.
                showFinished = selectedCourseClass.getEndDateTime() != null && selectedCourseClass.getEndDateTime().after(new Date());
            }
            
            
            // The raw Course or CourseClass is stored, and getCourseSet later maps either one to
            // the course.
            super.setValueForKey(COURSE, eventValue);
            // This nested call has a different key, so it takes the else branch and is stored by
            // the superclass.
            setValueForKey(SHOW_FINISHED_CLASSES, showFinished);
            fireEvent(new CustomValueChangeEvent(this, SHOW_FINISHED_CLASSES));
            
            // Passes this as the source so that selectClass fires its view refresh events.
            selectClass(selectedCourseClass, this);
        } else {
            super.setValueForKey(key, eventValue);
        }

        if (logger.isDebugEnabled()) {
			logger.debug("setValue:" + eventValue + " ForKey:" + key);
		}

        if (eventValue != null) {
            if ("courseClass".equals(key)) {
                // this is the time to set the label if one were present (but not required) - based on the GST thing.
                CourseClass courseClass = (CourseClass) getValueForKey(key);
                // The class is read back through getValueForKey instead of using eventValue, and
                // is cast to CourseClass, so the key must hold one.
                logger.debug("setValueForKey:"+key+" hasContext:"+(courseClass.getObjectContext() != null) + " state:"+courseClass.getPersistenceState());
                
                Tax taxType = courseClass.getTax();
                // Example: a tax whose isGSTTaxType is TRUE gives the label "Price (inc GST)"; a
                // null tax, or one whose flag is FALSE or null, gives "Price (GST exempt)".
                boolean gstFlag = taxType != null && Boolean.TRUE.equals(taxType.getIsGSTTaxType());
                String label = "courseClass.fee_with_tax";
                String value = gstFlag ? "inc GST" : "GST exempt";

                if (logger.isDebugEnabled()) {
					logger.debug("updating label for:" + key + " to:" + value);
				}

                fireEvent(new CustomPropertyChangeEvent(this, label, "label_changed", "Price (" + value + ")"));                
            }
        }
    }

    /**
     * Refreshes the discount combo and preselects the first discount that applies automatically.
     */
    public void updateDiscountCombo() {
    	
        // The combo's access level is always raised here; the discount amount field follows only
        // for users with the ENROLMENT_DISCOUNT right at level 1.
        fireEvent(new AccessRightsChangeEvent(this, DISCOUNT_COMBO, 4));
        if (LoginController.getCurrentUser().can(KeyCode.ENROLMENT_DISCOUNT, 1)) {
        	fireEvent(new AccessRightsChangeEvent(this, "discount_prop", 4));
        }
        
        
        // Choices are rebuilt from the currently selected class and student, so this must run
        // after either of them changes.
        Map<String,?> choicesMap = getChoicesForKey(DISCOUNT_COMBO);
        Collection<?> choices = Collections.unmodifiableCollection(choicesMap.values());
        Discount autoDiscount = null;
        Iterator<?> it = choices.iterator();

        while (it.hasNext()) {
            Discount discount = (Discount) it.next();

            // The null "No discount" entry is skipped. The first discount in map order that
            // applies automatically wins, and if there is none, autoDiscount stays null, which
            // selects "No discount".
            if ((discount != null) && (Boolean.TRUE.equals(discount.getAppliesAutomatically()))) {
                autoDiscount = discount;

                break;
            }
        }

        // The key is not COURSE, so the value is stored directly. updateDiscounts then applies it
        // to the invoice line, and only after that does the combo view get refreshed.
        setValueForKey(DISCOUNT_COMBO, autoDiscount);
        updateDiscounts();
        fireEvent(new CustomValueChangeEvent(this, DISCOUNT_COMBO));
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see ish.oncourse.controller.AbstractController#getFormatterForKey(java.lang.String)
	 */
    public DefaultFormatter getFormatterForKey(String key) {
        // The fee and the discount amount are both shown through the shared money formatter; every
        // other key falls back to the superclass.
        logger.debug("getting the formatter :" + key);

        if ("courseClass.fee_with_tax".equals(key)) {
            return MoneyFormatter.getSharedInstance();
        } else if ("discount_prop".equals(key)) {
            return MoneyFormatter.getSharedInstance();
        } else {
            return super.getFormatterForKey(key);
        }
    }

    /**
     * Deletes the invoice line of this enrolment before cancelling the edit.
     */
    public boolean cancelEditRecord(boolean errorThrown) {
    	
        // The enrolment's invoice line is deleted from the context first, so an abandoned
        // enrolment leaves no invoice line behind to be committed.
        if (getRecord().getInvoiceLine() != null) {
            getContext().deleteObject(getRecord().getInvoiceLine());
        }

        return super.cancelEditRecord(false);
    }

    public void valueChanged(CustomComponentInterface source, Object value) {
        logger.debug("value changed :" + source.getPropertyKey() + " value " + value + " source " + source);

        // The superclass handles the value first, so the dependent refreshes below read the new
        // value.
        super.valueChanged(source, value);

        if (COURSE.equals(source.getPropertyKey())) {

            // A course change refreshes every field derived from the course or class, including
            // the computed keys FEE_APPLIED, COURSE_CLASSES and CLASS_SELECTED_NAME.
            fireEvent(new CustomValueChangeEvent(source, "tutor_names"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass"));
            fireEvent(new CustomValueChangeEvent(source, "student"));
            fireEvent(new CustomValueChangeEvent(source, "discount_prop"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.fee_with_tax"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.places_left_string"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.message"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.course.name"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.course.printedBrochureDescription"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.uniqueCode"));
            fireEvent(new CustomValueChangeEvent(source, CLASS_SELECTED_NAME));
            fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
            fireEvent(new CustomValueChangeEvent(source, COURSE_CLASSES));

            // reset the choices array and autoselect when the student/course combo are changed
            updateDiscountCombo();
            // After the discounts are reselected for the new course, the parent's parent
            // recalculates the invoice lines.
            getParentController().getParentController().propagateInvoiceLineChange();

        } else if ("discount_prop".equals(source.getPropertyKey())) {
            // A manually edited discount amount changes the invoice line directly, so only the
            // totals and the displayed applied fee need refreshing.
            getParentController().getParentController().propagateInvoiceLineChange();
            fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));

        } else if (DISCOUNT_COMBO.equals(source.getPropertyKey())) {
            // recalculate the discounts applied to this enrolment
            updateDiscounts();

        } else if ("student".equals(source.getPropertyKey())) {
            // reset the choices array and autoselect when the student/course combo are changed

            updateDiscountCombo();
            // updateDiscountCombo already ends with updateDiscounts; this second pass fires events
            // only if it produces a different set of discounts.
            updateDiscounts();
        } else if (SHOW_FINISHED_CLASSES.equals(source.getPropertyKey())) {
            // When the filter changes and the selected class is no longer in the filtered list,
            // the selection is cleared; with no course, or no class selected, nothing is cleared.
            if (getValueForKey(COURSE_CLASSES) != null && getEnrolment().getCourseClass() != null
                    && !getClasses().contains(getEnrolment().getCourseClass())) {
                // in case current selected class is not available any more
                setValueForKey(COURSE_CLASSES, null);
                // Clearing the class also reruns the discount selection and the invoice line
                // propagation in selectClass.
                selectClass(null, source);
            }

            fireEvent(new CustomValueChangeEvent(source, COURSE_CLASSES));
        }
    }
    
    /**
     * Sets the currently selected <code>CourseClass</code> 
     * 
     * @param newCourseClass selected in GUI
     * @param source - object initiated the operation
     */
    public void selectClass(CourseClass newCourseClass, Object source) {
        // The class is set before anything else, so every refreshed field, the discount choices
        // and the invoice propagation all see the new class, which may be null.
        getEnrolment().setCourseClass(newCourseClass);

        // A null source skips the view refreshes but still recomputes the discounts and propagates
        // the invoice change.
        if (source != null) {
            fireEvent(new CustomValueChangeEvent(source, "tutor_names"));
            fireEvent(new CustomValueChangeEvent(source, "student"));
            fireEvent(new CustomValueChangeEvent(source, "discount_prop"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.fee_with_tax"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.places_left_string"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.message"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.uniqueCode"));
            fireEvent(new CustomValueChangeEvent(source, "courseClass.course.printedBrochureDescription"));
            fireEvent(new CustomValueChangeEvent(source, CLASS_SELECTED_NAME));
            fireEvent(new CustomValueChangeEvent(source, FEE_APPLIED));
            fireEvent(new CustomValueChangeEvent(this, COURSE_CLASSES));
            
            // The course name event goes to the parent controller, unlike the others, which this
            // controller fires itself.
            getParentController().fireEvent(new CustomValueChangeEvent(source, "courseClass.course.name"));
            
            // Carries the newly set class, possibly null, as the selected value of the
            // COURSE_CLASSES list.
            fireEvent(new CustomPropertyChangeEvent(this, COURSE_CLASSES, "valueSelected", getEnrolment().getCourseClass()));
        }

        updateDiscountCombo();
        getParentController().getParentController().propagateInvoiceLineChange();
    }

    /* (non-Javadoc)
    * @see ish.oncourse.controller.AbstractController#propertyChange(java.beans.PropertyChangeEvent)
    */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Events from any SubrecordList are consumed here; only a CLASS_SELECTED_ACTION from the
        // COURSE_CLASSES list acts, and none reach the superclass.
        if (event.getSource() instanceof SubrecordList) {
            SubrecordList subrecordList = (SubrecordList) event.getSource();
            if(COURSE_CLASSES.equals(subrecordList.getPropertyKey())) { 
                if (CLASS_SELECTED_ACTION.equals(event.getPropertyName())) {
                    selectClass((CourseClass)event.getNewValue(), event.getSource());
                }
            }
        } else {
            super.propertyChange(event);
        }
    }

    /**
     * @return the courseSet
     */
    private Course getCourseSet() {
        // A CourseClass maps to its course and a Course to itself; null stays null, and any other
        // value throws ClassCastException.
        Object course = getValueForKey(COURSE);
        return course instanceof CourseClass ? ((CourseClass) course).getCourse() : (Course) course;
    }
    
    public List<CourseClass> getClasses() {
        if (getCourseSet() != null) {
            Expression qualifier = getClassFilter();
            // The course's classes are copied, and copied again after filtering (an empty list
            // filters to a list that can't be added to), so adding private bookings never touches
            // the course's own relationship list.
            List<CourseClass> result = new ArrayList<CourseClass>(getCourseSet().getCourseClasses());
            // Filtering applies only to the course's own classes.
            if (qualifier != null) {
                result = new ArrayList<CourseClass>(qualifier.filterObjects(result));
            }
            
            // here we should add all the private bookings belonging to controllers
            for (QEPrivateBookingController privateBookingController : getParentController().getParentController().getPrivateBookingControllers()) {
                // Private booking classes are added after filtering, so they appear even if the
                // filter would exclude them. They are added only when the enrolment already has a
                // class with a course, and only if they belong to the same course.
                CourseClass courseClass = privateBookingController.getRecord();
                if (getEnrolment().getCourseClass() != null && getEnrolment().getCourseClass().getCourse() != null
                        && getCourseSet().equals(courseClass.getCourse())) {
                    result.add(courseClass);
                }
            }
            
            // Null rather than an empty list signals that no course is set; performLocalValidation
            // and valueChanged both test for null.
            return result;
        } else {
            return null;
        }
    }

    /**
     * specific overriding of the getValueForKey method in order to return one of a few siply calculated values.
     * 
     * @see ish.oncourse.controller.CayenneViewController#getValueForKey(String)
     */
    public Object getValueForKey(String key) {
        // A placeholder prompt replaces a missing course name, so the row shows "Enter
        // enrolment..." until a class is chosen.
        if ("courseClass.course.name".equals(key)) {
            if (super.getValueForKey(key) == null) {
                return "Enter enrolment...";
            } else {
                return super.getValueForKey(key);
            }
        } else if (FEE_APPLIED.equals(key)) {
            // Dereferences the invoice line whenever a class is set, so a class with no invoice
            // line throws NullPointerException here.
            return ((getEnrolment() != null) && (getEnrolment().getCourseClass() != null))
                ? getEnrolment().getInvoiceLine().getDiscountedPriceTotalIncTax() : null;
        } else if (COURSE_CLASSES.equals(key)) {
            return getClasses();
        } else if (CLASS_SELECTED_NAME.equals(key)){
            // Example: a selected class that has zero places left and is inactive gives "You have
            // selected <code> starting <date> (This class is full) (Enrolment in this class is
            // currently disabled)"; the three notes can be combined in any way.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("You have selected ");
                sb.append(getEnrolment().getCourseClass().getUniqueCode());
                sb.append(" starting ");
                sb.append(DateFormatter.formatDate(getEnrolment().getCourseClass().getStartDateTime()));
                if (getEnrolment().getCourseClass().getIsCancelled()) {
                    sb.append(" (This class is cancelled)");
                }
                if (getEnrolment().getCourseClass().getPlacesLeft() < 1) {
                    sb.append(" (This class is full)");
                }
                if (!getEnrolment().getCourseClass().getIsActive()) {
                    sb.append(" (Enrolment in this class is currently disabled)");
                }
                return sb.toString();
            } catch (Exception e) {
                // no class selected yet
            }
            // With no class selected, the first getCourseClass() dereference throws, and the catch
            // falls through to this prompt.
            return "Choose a class:";
        }
            return super.getValueForKey(key);
        
    }

    /**
     * This method will check whether the discounts related to this enrolment are appropriate given the current selected
     * content in the enrolment fields - which may have changed since the last time this was run.
     */
    public void updateDiscounts() {
    	
    	// first - compare the list of current discounts to the new list
    	// to see if anything changes!
        List<Discount> oldDiscounts = new ArrayList<Discount>(getEnrolment().getInvoiceLine().getDiscounts());
        // The old discounts were copied first because removeAllDiscounts empties the live list
        // that the comparison below needs.
        getEnrolment().removeAllDiscounts();

        List<Discount> newDiscounts = new Vector<Discount>();

        if ((Discount) getValueForKey(DISCOUNT_COMBO) != null) {
            // The combo's discount is tried first, then the promo codes from the parent's parent;
            // all of them pass the same eligibility checks.
            newDiscounts.add((Discount) getValueForKey(DISCOUNT_COMBO));
        }

        if (getParentController().getParentController().getPromoCodes() != null) {
            newDiscounts.addAll(getParentController().getParentController().getPromoCodes());
        }

        for (int i = 0; i < newDiscounts.size(); i++) {
            Discount d = newDiscounts.get(i);
            boolean studentOk = d.isStudentEligibile(getEnrolment().getStudent());
            Date now = new Date();

            // if the date is invalid in some way, we skip the discount altogether!
            if ((d.getValidFrom() != null) && (d.getValidFrom().compareTo(now) > 0)) {
                // A null validFrom or validTo leaves that side open. Example: a promo code whose
                // validTo is yesterday is skipped even though the student is eligible.
                studentOk = false;
            } else if ((d.getValidTo() != null) && (d.getValidTo().compareTo(now) < 0)) {
                studentOk = false;
            }

            if (studentOk && (d.getCourseClasses() == null)) {
                getEnrolment().addDiscount(d);
            } else if (studentOk && (d.getCourseClasses() != null) && d.getCourseClasses().contains(getEnrolment().getCourseClass())) {
                // A discount that lists course classes applies only if the list contains the
                // selected class; a discount with a null list applies to any class.
                getEnrolment().addDiscount(d);
            }
        }
        // Each new discount found among the old ones is removed from the copy. Example: old [A,
        // B], new [A] leaves B in the copy, so differ is true; old [A], new [A, C] marks differ on
        // C.
        boolean differ = false;
    	for (Discount discount : getEnrolment().getInvoiceLine().getDiscounts()) {
			if (!oldDiscounts.contains(discount)) {
				differ = true;
			} else {
				oldDiscounts.remove(discount);
			}
		}
    	if (oldDiscounts.size()>0) {
    		differ = true;
    	}

    	// Events, invoice propagation and revalidation run only when the discount set changed, so
    	// repeated calls with the same inputs stay quiet.
    	if (differ) {
            fireEvent(new CustomValueChangeEvent(this, "discount_prop"));
            fireEvent(new CustomValueChangeEvent(this, FEE_APPLIED));
            getParentController().getParentController().propagateInvoiceLineChange();
            processValidation();
    	}
    }

    /*
    * (non-Javadoc)
    * 
    * @see ish.oncourse.controller.AbstractController#performLocalValidation()
    */
    @Override
    public ValidationResult performLocalValidation() {
        // Any discount description on the invoice line is reported as a warning, not a failure, so
        // it does not block saving.
        ValidationResult result = super.performLocalValidation();
        if (getEnrolment().getInvoiceLine() != null && getEnrolment().getInvoiceLine().getDiscountsDescription() != null) {
            result.addFailure(ValidationWarning.validationWarning(getEnrolment(), "discount_prop",
                getEnrolment().getInvoiceLine().getDiscountsDescription()));
        }

        List<CourseClass> classes = getClasses();

        // The checks are ordered: no course, then no classes, then no class with room; only the
        // first failing one is reported.
        if (getCourseSet() == null) {
            // we should ensure a course gets entered!
            result.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "You must enter a course for this enrolment."));
        } else if ((classes == null) || (classes.size() == 0)) {
            // we should ensure a course class gets entered for this course!
            result.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE, "There are no current classes available for enrolment"));
        } else {
            boolean hasAvailClass = false;

            if (getRecord().getCourseClass() != null) {
                // The selected class passes with zero places left (greater than -1), while the
                // other classes need at least one. Example: the selected class has 0 places and
                // all others are full, so there is no failure; with no class selected, the same
                // data fails.
                hasAvailClass = (getRecord().getCourseClass().getPlacesLeft() > -1);
            }

            for (CourseClass courseClass : classes) {
                hasAvailClass = hasAvailClass || (courseClass.getPlacesLeft() > 0);
            }

            if (!hasAvailClass) {
                // no class with places left
                result.addFailure(ValidationFailure.validationFailure(getEnrolment(), COURSE,
                    "There are no current classes available for enrolment, or the selected classes are full"));
            }
        }

        return result;
    }

    public void update() {
        // Revalidates this enrolment; actionPerformed calls it on every sibling after one
        // enrolment is removed.
        processValidation();
    }

    public boolean acceptDropCourseClass(CourseClass courseClass) {
        // A full class is rejected outright. Any other class is accepted only if it passes the
        // current class filter; for example, an ended class is rejected while finished classes are
        // filtered out.
        if (courseClass.getPlacesLeft() <= 0) {
            return false;
        } else {
            List<CourseClass> classList = new ArrayList<CourseClass>();
            classList.add(courseClass);
            Expression qualifier = getClassFilter();
            return qualifier == null || qualifier.filterObjects(classList).size() > 0;
        }
    }

    /**
     * Handles the "add_button" of the enrolment panel: removes this enrolment from the parent and revalidates the
     * remaining enrolments. Only actual Button instances are handled, not text labels for Buttons.
     */
    public void actionPerformed(ActionEvent event) {        
    	// The order matters: the enrolment is detached from the parent, its invoice line is
    	// deleted by cancelEditRecord, and only then are the parent and each remaining enrolment
    	// revalidated. The superclass still handles every event, including this one.
    	if (event.getSource() instanceof Button &&
        		((Button)event.getSource()).getPropertyKey().equals("add_button")) {
        			getParentController().removeChild(this);
    				cancelEditRecord(false);
        			getParentController().refreshValidation();
        			
        			for (QEEnrolmentController e : getParentController().getParentController().getEnrolmentControllers()) {
        				e.update();
        			}
        	}
        
        super.actionPerformed(event);
    }

    @Override
    public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String key, Class<? extends PersistentObjectI> entityClass) {
        
        // Only the COURSE lookup over CourseClass entities uses the quick-enrolment list model;
        // every other combination goes to the superclass.
        if (COURSE.equals(key) && CourseClass.class == entityClass) {
            return ClairvoyanceQEClassListModel.class;
        }
        return super.getClairvoyanceListModelForKey(key, entityClass);
    }
    
    @Override
    public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String key, Class<? extends PersistentObjectI> entityClass) {
        
        // Pairs with the list model override above: the same key and entity class get the
        // quick-enrolment renderer.
        if (COURSE.equals(key) && CourseClass.class == entityClass) {
            return ClairvoyanceQEClassListRenderer.class;
        }
        return super.getClairvoyanceListRendererForKey(key, entityClass);
    }
}
