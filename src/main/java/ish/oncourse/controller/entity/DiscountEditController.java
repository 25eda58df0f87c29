/*
 * Edits one discount record and keeps a set of view-only keys in step with it. Those keys are the
 * discount value, the student-restriction flags and the age operator and number. Loading or
 * changing a record goes through setRecord or recordChanged, which copy record fields into these
 * keys and fire value and access-rights events to the view. Edits come back through valueChanged
 * and propertyChange, which write to the record, add or delete concession and membership rows in
 * the shared Cayenne context, and revalidate. The eligible-student count is recomputed in the
 * background from the record's age, enrolment-days and postcode rules.
 */
package ish.oncourse.controller.entity;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;
import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Student;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ConcessionTypeDialog;
import ish.oncourse.view.entity.DiscountEditView;
import ish.util.IntegerNumberFormatter;
import ish.util.MoneyFormatter;
import ish.util.PercentFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class DiscountEditController extends EditController<Discount> {
	private static final Logger logger = Logger.getLogger(DiscountEditController.class);
	
	// properties
	public static final String DISCOUNT_VALUE = "discount_value";
	
	/**
	 * Boolean view key: whether the enrolled-within-days restriction is on; it is derived from
	 * studentEnrolledWithinDays being non-null.
	 */
	public static final String STUDENTS_ENROLLED_PROP = "student_enrolled_prop";
	
	/**
	 * Boolean view key: whether an age restriction is on; an age string of just "<" or ">" counts
	 * as off.
	 */
	public static final String STUDENTS_AGE_PROP = "student_age_prop";
	
	/**
	 * Boolean view key; getValueForKey always computes it from whether any concession type rows
	 * exist, so values stored under it are not returned.
	 */
	public static final String STUDENTS_CONCESSION_PROP = "student_concession_prop";
	/**
	 * An <code>Boolean</code>.
	 */
	public static final String STUDENTS_POSTCODE_PROP = "student_postcode_prop";
	/**
	 * An <code>Boolean</code>.
	 */
	public static final String STUDENTS_MEMBERSHIP_PROP = "student_membership_prop";
	
	/**
	 * Holds the age operator symbol, the text before the first space of studentAge, such as "<" in
	 * "< 18".
	 */
	public static final String STUDENTS_AGE_OP_PROP = "student_age_op_prop";
	
	/**
	 * Holds the age number, the text after the first space of studentAge, such as "18" in "< 18".
	 */
	public static final String STUDENTS_AGE_VAL_PROP = "student_age_val_prop";
	
	/**
	 * Choices for the age operator, mapping the shown label to the symbol stored in studentAge;
	 * the linked map keeps "under" listed before "over".
	 */
	public static final LinkedHashMap<String, String> AGE_OP_CHOICES;
	
	// actions
	public static final String ACTION_ADD_CLASS = "add_class";
	public static final String ADD_CONCESSION_TYPE = "add_concession_type";
	public static final String REMOVE_CONCESSION_TYPE = "remove_concession_type";
	public static final String REMOVE_MEMBERSHIP = "remove_membership";
	
	/**
	 * View key whose value is ALL_STUDENTS or SELECTED_STUDENTS; choosing ALL_STUDENTS clears
	 * every student restriction on the record.
	 */
	public static final String STUDENT_DISCOUNT_LIMIT = "student_discount_limit";
	public static final String ALL_STUDENTS = "all_students";
	public static final String SELECTED_STUDENTS = "selected_students";
	
	/**
	 * View key holding the text with the eligible-student count, or null when no restriction
	 * applies.
	 */
	public static final String ELIGIBLE_STUDENT_COUNT = "eligible_student_count";
	
	static {
		AGE_OP_CHOICES = new LinkedHashMap<String, String>();
		AGE_OP_CHOICES.put("under", "<");
		AGE_OP_CHOICES.put("over", ">");
	}
	
	/**
	 * Takes the same arguments as EditController; ownerController decides what getEntityName
	 * returns.
	 */
	public DiscountEditController(ViewController controller,
			CayenneContext context, ViewController ownerController,
			Discount discount, Boolean isNew) throws IllegalStateException,
			NullPointerException {
		super(controller, context, ownerController, discount, isNew);
	}

	@Override
	public void init() {
		// The key code and the cleared count are set before the view is built, and the view is
		// installed before super.init runs.
		keyCode = KeyCode.DISCOUNT;
		setValueForKey(ELIGIBLE_STUDENT_COUNT, null);
		setViewPanel(new DiscountEditView(this), "CONTROL_PANEL_EDIT");
		
		super.init();
	}
	
	@Override
	public void setRecord(PersistentObjectI record) {
		super.setRecord(record);
		
		// After the superclass swaps in the record, every derived view key and enabled state is
		// rebuilt from it.
		enableDiscountMaxMin();
		updateStudentChoices();
		updateEligibleStudentCount(false);
	}
	
	/**
	 * Copies the record's restriction fields into the view keys, fires events so the view redraws
	 * them, and picks the ALL or SELECTED student limit.
	 */
	private void updateStudentChoices() {

		// set the booleans and enable - disable the text fields
		setValueForKey(STUDENTS_ENROLLED_PROP, getRecord().getStudentEnrolledWithinDays() != null);
		// Access level 4 when enrolled-within-days has a value and 1 otherwise; the same 4-or-1
		// pattern follows for the other restriction fields.
		fireEvent(new AccessRightsChangeEvent(this, "studentEnrolledWithinDays", (getRecord().getStudentEnrolledWithinDays() != null ? 4 : 1)));
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_ENROLLED_PROP));
		setValueForKey(STUDENTS_AGE_PROP, (getRecord().getStudentAge() !=null && getRecord().getStudentAge().length() > 0 && !(getRecord().getStudentAge().trim().equals("<") || getRecord().getStudentAge().trim().equals(">"))) );
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_AGE_PROP));
		
		// if student age is set, we need to set the two fields as appropriate
		if(getRecord().getStudentAge() != null && getRecord().getStudentAge().indexOf(" ") > 0) {
			String operator = getRecord().getStudentAge().substring(0, getRecord().getStudentAge().indexOf(" "));
			String value = getRecord().getStudentAge().substring(getRecord().getStudentAge().indexOf(" ") + 1);
			setValueForKey(STUDENTS_AGE_OP_PROP, operator);
			setValueForKey(STUDENTS_AGE_VAL_PROP, value);
		}
		else {
			setValueForKey(STUDENTS_AGE_OP_PROP, null);
			setValueForKey(STUDENTS_AGE_VAL_PROP, null);
		}
		
		fireEvent(new AccessRightsChangeEvent(this, STUDENTS_AGE_OP_PROP, (getValueForKey(STUDENTS_AGE_PROP) != null && ((Boolean)getValueForKey(STUDENTS_AGE_PROP)).booleanValue()? 4 : 1)));
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_AGE_OP_PROP));
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_AGE_VAL_PROP));
		
		setValueForKey(STUDENTS_CONCESSION_PROP, getRecord().getDiscountConcessionTypes() != null);
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_CONCESSION_PROP));
		fireEvent(new CustomValueChangeEvent(this, "discountConcessionTypes"));
		fireEvent(new AccessRightsChangeEvent(this, "discountConcessionTypes", (((Boolean)getValueForKey(STUDENTS_CONCESSION_PROP)).booleanValue() ? 4 : 1)));
		
		setValueForKey(STUDENTS_MEMBERSHIP_PROP, getRecord().getDiscountMemberships() != null);
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_MEMBERSHIP_PROP));
		fireEvent(new CustomValueChangeEvent(this, "discountMemberships"));
		fireEvent(new AccessRightsChangeEvent(this, "discountMemberships", (((Boolean)getValueForKey(STUDENTS_MEMBERSHIP_PROP)).booleanValue() ? 4 : 1)));
		
		setValueForKey(STUDENTS_POSTCODE_PROP, (getRecord().getStudentPostcode() != null && getRecord().getStudentPostcode().length() > 0) );
		fireEvent(new AccessRightsChangeEvent(this, "studentPostcode", (((Boolean)getValueForKey(STUDENTS_POSTCODE_PROP)).booleanValue() ? 4 : 1)));
		fireEvent(new CustomValueChangeEvent(this, STUDENTS_POSTCODE_PROP));
		
		// restrict students drop down
		if(getRecord().getStudentAge() != null && getRecord().getStudentAge().length() > 2) {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, SELECTED_STUDENTS);
		}
		else if(getRecord().getStudentEnrolledWithinDays() != null) {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, SELECTED_STUDENTS);
		}
		else if(getRecord().getStudentPostcode() != null && getRecord().getStudentPostcode().length() > 0) {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, SELECTED_STUDENTS);
		} else if(getRecord().getDiscountMemberships().size() > 0) {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, SELECTED_STUDENTS);
		}
		else if(getRecord().getDiscountConcessionTypes().size() > 0) {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, SELECTED_STUDENTS);
		}
		else {
			setValueForKey(STUDENT_DISCOUNT_LIMIT, ALL_STUDENTS);
		}
		
		fireEvent(new CustomValueChangeEvent(this, STUDENT_DISCOUNT_LIMIT));
	}
	
	/**
	 * Runs after the limit drop-down changes; value is ALL_STUDENTS or SELECTED_STUDENTS, and a
	 * null value would throw here.
	 */
	private void enableStudentChoices(Object value) {
		if(value.equals(ALL_STUDENTS)) {
			getRecord().setStudentEnrolledWithinDays(null);
			getRecord().setStudentAge(null);
			getRecord().setStudentPostcode(null);
			
			// The flags are reset along with the record fields so that validation stops requiring
			// the cleared fields.
			setValueForKey(STUDENTS_ENROLLED_PROP, false);
			setValueForKey(STUDENTS_AGE_PROP, false);
			setValueForKey(STUDENTS_POSTCODE_PROP, false);
			
			// Concession and membership rows are deleted from the context, not just unlinked, so
			// they go away on commit.
			removeAllConcessionTypes();
			removeAllMemberships();
			
			fireEvent(new CustomValueChangeEvent(this, "studentAge"));
			fireEvent(new CustomValueChangeEvent(this, "studentEnrolledWithinDays"));
			fireEvent(new CustomValueChangeEvent(this, "studentPostcode"));
			fireEvent(new CustomValueChangeEvent(this, DiscountEditController.STUDENTS_AGE_PROP));
			fireEvent(new CustomValueChangeEvent(this, DiscountEditController.STUDENTS_ENROLLED_PROP));
			fireEvent(new CustomValueChangeEvent(this, DiscountEditController.STUDENTS_POSTCODE_PROP));
			fireEvent(new CustomValueChangeEvent(this, "isConcession"));
			fireEvent(new CustomValueChangeEvent(this, "discountConcessionTypes"));
			fireEvent(new CustomValueChangeEvent(this, STUDENTS_CONCESSION_PROP));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_AGE_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_POSTCODE_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_ENROLLED_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_CONCESSION_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_MEMBERSHIP_PROP, 1));
			fireEvent(new AccessRightsChangeEvent(this, "studentAge", 1));
			fireEvent(new AccessRightsChangeEvent(this, "studentEnrolledWithinDays", 1));
			fireEvent(new AccessRightsChangeEvent(this, "studentPostcode", 1));
			fireEvent(new AccessRightsChangeEvent(this, "discountConcessionTypes", 1));
			fireEvent(new AccessRightsChangeEvent(this, "discountMemberships", 1));
		}
		else {
			// SELECTED_STUDENTS only sets the restriction toggles to level 4; their values are
			// left as they are.
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_AGE_PROP, 4));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_POSTCODE_PROP, 4));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_ENROLLED_PROP, 4));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_CONCESSION_PROP, 4));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_MEMBERSHIP_PROP, 4));
		}
	}
	
	private void removeAllConcessionTypes() {
		// Iterates over a copy because removeFromDiscountConcessionTypes changes the live
		// relationship list during the loop.
		for(DiscountConcessionType dct : new ArrayList<DiscountConcessionType>(getRecord().getDiscountConcessionTypes())) {
			getRecord().removeFromDiscountConcessionTypes(dct);
			getContext().deleteObject(dct);
		}
	}
	
	private void removeAllMemberships() {
		for(DiscountMembership dm : new ArrayList<DiscountMembership>(getRecord().getDiscountMemberships())) {
			getRecord().removeFromDiscountMemberships(dm);
			getContext().deleteObject(dm);
		}
	}

	/**
	 * Sets DISCOUNT_VALUE from the percent or dollar field according to the type, then refreshes
	 * the derived keys and the count.
	 */
	@Override
	public void recordChanged() {
		if(getRecord().isNewRecord()) {
			// A new record starts at zero, which performLocalValidation reports as "The value must
			// be set." until the user enters an amount.
			setValueForKey(DISCOUNT_VALUE, new BigDecimal("0"));
		}
		else {
			if(DiscountType.PERCENT.equals(getRecord().getDiscountType())) {
				setValueForKey(DISCOUNT_VALUE, getRecord().getDiscountPercent());
			} else {
				setValueForKey(DISCOUNT_VALUE, getRecord().getDiscountDollar());
			}
		}
		
		enableDiscountMaxMin();
		
		updateStudentChoices();
		
		// Tells the view to ask getFormatterForKey again, since the discount type can switch
		// between percent and money.
		fireEvent(new CustomPropertyChangeEvent(this, DISCOUNT_VALUE, "formatter_changed", "whatever-notImportant"));
		
		updateEligibleStudentCount(false);
		
		fireEvent(new CustomValueChangeEvent(this, "isConcession"));

	}
	
	/**
	 * Adjusts validTo and rebuilds studentAge from the age keys after storing the value.
	 */
	@Override
	public void setValueForKey(String key, Object value) {

		Object newValue = value;
		// Moves validTo to the last millisecond of the chosen day: midnight plus one day minus 1
		// ms gives 23:59:59.999 of that same day.
		if("validTo".equals(key) && value != null) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime((Date)value);
			gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
			gc.add(GregorianCalendar.MILLISECOND, -1);
			newValue = gc.getTime();
		}
		
		super.setValueForKey(key, newValue);
		// Once both the operator and the number are set, they are joined with a space and trimmed
		// into studentAge, so "<" and "21" give "< 21".
		if((STUDENTS_AGE_OP_PROP.equals(key) || STUDENTS_AGE_VAL_PROP.equals(key)) && getValueForKey(STUDENTS_AGE_VAL_PROP) != null
				&& getValueForKey(STUDENTS_AGE_OP_PROP) != null) {
			if(getValueForKey(STUDENTS_AGE_OP_PROP) == null) {
				setValueForKey(STUDENTS_AGE_OP_PROP, "<");
			}
			if(getValueForKey(STUDENTS_AGE_VAL_PROP) == null) {
				setValueForKey(STUDENTS_AGE_VAL_PROP, "");
			}
			getRecord().setStudentAge((getValueForKey(STUDENTS_AGE_OP_PROP)+" "+getValueForKey(STUDENTS_AGE_VAL_PROP)).trim());
		}
	}

	/**
	 * The age operator drop-down uses AGE_OP_CHOICES; all other keys use the superclass choices.
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if(STUDENTS_AGE_OP_PROP.equals(key)) {
			return AGE_OP_CHOICES;
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if(DISCOUNT_VALUE.equals(key)) {
			// Discount value uses a new PercentFormatter for percent discounts and the shared
			// money formatter otherwise; the age number gets an integer formatter.
			if(DiscountType.PERCENT.equals(getRecord().getDiscountType())) {
				return new PercentFormatter();
			} else {
				return MoneyFormatter.getSharedInstance();
			}
		} else if(STUDENTS_AGE_VAL_PROP.equals(key)) {
			return new IntegerNumberFormatter();
		}
			return super.getFormatterForKey(key);
	}
	
	/**
	 * If there is an owner controller, we need to know its way back. We need to know if we have
	 * a class edit controller or a discount list controller behind us.
	 * 
	 * @return <code>String</code> the entity name to display in the view if necessary.
	 */
	@Override
	public String getEntityName() {
		// Returns the owner's entity name, or "" with no owner; any owner that is not a
		// ClassEditController is cast to DiscountListController.
		if(getOwnerController() != null) {
			if(getOwnerController() instanceof ClassEditController) {
				return ((ClassEditController)getOwnerController()).getEntityName();
			} else {
				return ((DiscountListController)getOwnerController()).getEntityName();
			}
		}
		
		return "";
	}
	
	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}
	
	/**
	 * Reacts to a view edit after the superclass has stored it, dispatching on the property key of
	 * the component that changed.
	 */
	@Override
	public void valueChanged(CustomComponentInterface cci, Object value) {

		// The old amounts and type are read before super.valueChanged applies the edit, so a type
		// change can convert the old amount.
		BigDecimal previousPercent = getRecord().getDiscountPercent();
		BigDecimal previousDollar = getRecord().getDiscountDollar() == null ? null : getRecord().getDiscountDollar().toBigDecimal();
		DiscountType previousDiscountType = getRecord().getDiscountType();
		
		super.valueChanged(cci, value);
		
		if(STUDENT_DISCOUNT_LIMIT.equals(cci.getPropertyKey())) {
			enableStudentChoices(value);
		}
		else if("discountType".equals(cci.getPropertyKey())) {
			BigDecimal newValue = null;
			// Switching away from percent moves the amount to the dollar field times 100, for
			// example a percent of 0.15 becomes 15.
			if(DiscountType.PERCENT.equals(previousDiscountType) && !DiscountType.PERCENT.equals(getRecord().getDiscountType())
					&& previousPercent != null) {
				newValue = previousPercent.multiply(new BigDecimal("100"));
				getRecord().setDiscountPercent(null);
				getRecord().setDiscountDollar(new Money(newValue));
			}
			else if(!DiscountType.PERCENT.equals(previousDiscountType) && DiscountType.PERCENT.equals(getRecord().getDiscountType())
					&& previousDollar != null) {
				// Switching to percent divides the dollar amount by 100, for example 15 becomes
				// 0.15; with no previous amount DISCOUNT_VALUE becomes null.
				newValue = previousDollar.divide(new BigDecimal("100"));
				getRecord().setDiscountDollar(null);
				getRecord().setDiscountPercent(newValue);
			}
			setValueForKey(DISCOUNT_VALUE, newValue);
			fireEvent(new CustomValueChangeEvent(this, DISCOUNT_VALUE));
			
			enableDiscountMaxMin();
			
			fireEvent(new CustomPropertyChangeEvent(this, DISCOUNT_VALUE, "formatter_changed", "whatever"));
		}
		else if(DISCOUNT_VALUE.equals(cci.getPropertyKey())) {
			// Writes the edited value to the record field matching the current type; the value's
			// class must match that type's formatter output.
			if(DiscountType.PERCENT.equals(getRecord().getDiscountType())) {
				getRecord().setDiscountPercent((BigDecimal)getValueForKey(DISCOUNT_VALUE));
			} else {
				getRecord().setDiscountDollar((Money)getValueForKey(DISCOUNT_VALUE));
			}
		}
		else if(STUDENTS_ENROLLED_PROP.equals(cci.getPropertyKey())) {
			fireEvent(new AccessRightsChangeEvent(this, "studentEnrolledWithinDays", (((Boolean)getValueForKey(STUDENTS_ENROLLED_PROP)).booleanValue() ? 4 : 1)));
			// Unticking clears the stored days, so the count query no longer filters on enrolment
			// date.
			if(!(Boolean)getValueForKey(STUDENTS_ENROLLED_PROP)) {
				getRecord().setStudentEnrolledWithinDays(null);
			}
			processValidation();
			
			updateEligibleStudentCount(false);
		}
		else if(STUDENTS_AGE_PROP.equals(cci.getPropertyKey())) {
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_AGE_OP_PROP, (((Boolean)getValueForKey(STUDENTS_AGE_PROP)).booleanValue() ? 4 : 1)));
			fireEvent(new AccessRightsChangeEvent(this, STUDENTS_AGE_VAL_PROP, (((Boolean)getValueForKey(STUDENTS_AGE_PROP)).booleanValue() ? 4 : 1)));
			// Off stores a bare "<", which updateStudentChoices and the count treat as no age
			// rule; on starts with the default "< 18".
			if(!(Boolean)getValueForKey(STUDENTS_AGE_PROP)) {
				getRecord().setStudentAge("<");
			} else {
				getRecord().setStudentAge("< 18");
				setValueForKey(STUDENTS_AGE_OP_PROP, "<");
				setValueForKey(STUDENTS_AGE_VAL_PROP, "18");
			}
			
			fireEvent(new CustomValueChangeEvent(this, STUDENTS_AGE_OP_PROP));
			fireEvent(new CustomValueChangeEvent(this, STUDENTS_AGE_VAL_PROP));

			processValidation();
			
			updateEligibleStudentCount(false);
		}
		else if(STUDENTS_CONCESSION_PROP.equals(cci.getPropertyKey())) {
			// The concession list's access level is 1 while the flag is set and 4 when it is
			// clear.
			fireEvent(new AccessRightsChangeEvent(this, "discountConcessionTypes", ((Boolean)getValueForKey(STUDENTS_CONCESSION_PROP)).booleanValue() ? 1 : 4));

			
			// Unticking deletes every concession type row; ticking alone adds no rows.
			if(!(Boolean)value) {
				removeAllConcessionTypes();
				fireEvent(new CustomValueChangeEvent(this, STUDENTS_CONCESSION_PROP));
				updateEligibleStudentCount(false);
				refreshCustomComponents();
			}
		}
		else if(STUDENTS_POSTCODE_PROP.equals(cci.getPropertyKey())) {
			// Unticking clears the postcode so it no longer restricts eligible students.
			fireEvent(new AccessRightsChangeEvent(this, "studentPostcode", (((Boolean)getValueForKey(STUDENTS_POSTCODE_PROP)).booleanValue() ? 4 : 1)));
			if(!(Boolean)getValueForKey(STUDENTS_POSTCODE_PROP)) {
				getRecord().setStudentPostcode(null);
			}
			processValidation();
			
			updateEligibleStudentCount(false);
		}
		else if(STUDENTS_MEMBERSHIP_PROP.equals(cci.getPropertyKey())) {
			// The membership list's access level is 1 while the flag is set and 4 when it is
			// clear.
			fireEvent(new AccessRightsChangeEvent(this, "discountMemberships", ((Boolean)getValueForKey(STUDENTS_MEMBERSHIP_PROP)).booleanValue() ? 1 : 4));
			
			
			if(!(Boolean)value) {
				removeAllMemberships();
				fireEvent(new CustomValueChangeEvent(this, STUDENTS_MEMBERSHIP_PROP));
				updateEligibleStudentCount(false);
				refreshCustomComponents();
			}
		}
		else if ("code".equals(cci.getPropertyKey())) {
			// Every change to the discount code re-evaluates the automatically-applies checkbox.
			updateAutomaticallyAppliesCheckbox();
		}

	}

	/**
	 * update Automatically Applies checkbox enabled state, depending
	 * on the presence of Code
	 */
	private void updateAutomaticallyAppliesCheckbox() {
		// With no code the checkbox gets level 4; with a code, appliesAutomatically is forced to
		// true and the checkbox gets level 1.
		if (getRecord().getCode()== null ||
				getRecord().getCode().length() == 0 ) {
			fireEvent(new AccessRightsChangeEvent(this, "appliesAutomatically", 4));
		}else {
			
			if (!Boolean.TRUE.equals(getRecord().getAppliesAutomatically())) {
				//force value to true
				getRecord().setAppliesAutomatically(true);
				fireEvent(new CustomValueChangeEvent(this, "appliesAutomatically"));
			}
			fireEvent(new AccessRightsChangeEvent(this, "appliesAutomatically", 1));
		}
	}
	
	/**
	 * discountMax, discountMin and rounding get level 4 for percent discounts and 1 for all other
	 * types.
	 */
	private void enableDiscountMaxMin() {
		if(DiscountType.PERCENT.equals(getRecord().getDiscountType())) {
			fireEvent(new AccessRightsChangeEvent(this, "discountMax", 4));
			fireEvent(new AccessRightsChangeEvent(this, "discountMin", 4));
			fireEvent(new AccessRightsChangeEvent(this, "rounding", 4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "discountMax", 1));
			fireEvent(new AccessRightsChangeEvent(this, "discountMin", 1));
			fireEvent(new AccessRightsChangeEvent(this, "rounding", 1));
		}
	}
	
	/**
	 * Handles view actions: adding a class, adding or removing concession types and memberships,
	 * and removing classes; any other event goes to the superclass.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		if (ACTION_ADD_CLASS.equals(evt.getPropertyName())) {
			// add class via creating a new controller
			new DiscountAddClassController(this, getContext());
		}
		else if (ADD_CONCESSION_TYPE.equals(evt.getPropertyName())) {
			// Foxtrot's Worker.post runs the job off the event thread while Swing keeps handling
			// events; the dialog sheet is then shown on the event thread.
			Worker.post(new Job() {
				public Object run() {
					((CustomComponent) evt.getSource()).getPropertyKey();
					ConcessionTypeDialog modalPanel = new ConcessionTypeDialog((DiscountEditController) thisController());

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getFrame().createSheet(modalPanel);
							modalPanel.prepare();
						}
					});
					return null;
				}
			});
		}
		else if (REMOVE_CONCESSION_TYPE.equals(evt.getPropertyName())) {
			// If the event came from a DiscountConcessionType SubrecordList
			if (((SubrecordList) evt.getSource()).getObjectClass() == DiscountConcessionType.class) {
				logger.warn("Deleting a concessionType from discount");

				// get the object to be deleted
				DiscountConcessionType dcType = (DiscountConcessionType) evt.getNewValue();
				
				// The row is unlinked and deleted in the shared context, so the removal takes
				// effect on the next commit.
				getRecord().removeFromDiscountConcessionTypes(dcType);

				getContext().deleteObject(dcType);

				fireEvent(new CustomValueChangeEvent(this, "discountConcessionTypes"));
				fireEvent(new CustomValueChangeEvent(this, STUDENTS_CONCESSION_PROP));
				
				return;
			}
		}
		else if (REMOVE_MEMBERSHIP.equals(evt.getPropertyName())) {
			// If the event came from a DiscountMembership SubrecordList
			if (((SubrecordList) evt.getSource()).getObjectClass() == DiscountMembership.class) {
				logger.warn("Deleting a membership from discount");

				// get the object to be removed
				DiscountMembership dm = (DiscountMembership) evt.getNewValue();

				// Removing a membership fires only the list event; the STUDENTS_MEMBERSHIP_PROP
				// flag is derived from the list size when read.
				getRecord().removeFromDiscountMemberships(dm);
				getContext().deleteObject(dm);

				fireEvent(new CustomValueChangeEvent(this, "discountMemberships"));
				
				return;
			}
		}
		else if (evt.getSource() instanceof SubrecordList && "REMOVE_RECORDS_ACTION".equals(evt.getPropertyName())) {
			// If the event came from a CourseClass SubrecordList
			if (((SubrecordList) evt.getSource()).getObjectClass() == CourseClass.class) {
				logger.warn("Deleting a class from discount");

				// get the object to be removed
				CourseClass cc = (CourseClass) evt.getNewValue();

				// Classes are only unlinked from the discount; the CourseClass itself is not
				// deleted.
				getRecord().removeFromCourseClasses(cc);

				fireEvent(new CustomValueChangeEvent(this, "courseClasses"));
				
				return;
			}
		}
		else {
			// A remove event whose list holds another class of object is not passed to the
			// superclass and does nothing here.
			super.propertyChange(evt);
		}
	}
	
	/**
	 * After moving to another record, custom components are redrawn and the new record is
	 * validated.
	 */
	@Override
	public void nextRecord() {
		super.nextRecord();
		
		refreshCustomComponents();
		
		processValidation();
	}

	@Override
	public void previousRecord() {
		super.previousRecord();
		
		refreshCustomComponents();
		
		processValidation();
	}

	/**
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		// Adds discount-specific failures to the superclass result: code presence and uniqueness,
		// a positive amount, and values for each ticked restriction.
		ValidationResult result = super.performLocalValidation();
		
		
		// Only non-concession discounts need a code; concession discounts skip this check
		// entirely.
		if (!Boolean.TRUE.equals(getRecord().getIsConcession())) {

			if (getRecord().getCode()!= null && 
					getRecord().getCode().length() != 0) {
				// Uniqueness is checked in a fresh dedicated context, so it compares against saved
				// discounts, not unsaved edits in this context.
				CayenneContext ctx = ContextManager.getNewDedicatedContext();
				Expression exp = ExpressionFactory.matchExp("code", getRecord().getCode());
				List<Discount> discounts = ctx.performQuery(new SelectQuery(Discount.class, exp));
				if (discounts.size() > 0) {
					// A new record fails on any match; an existing record fails when the first
					// match is not this same discount in the query's context.
					if (this.isNewRecord() || discounts.get(0) != ctx.localObject(this.getRecord())) {
						result.addFailure(ValidationFailure.validationFailure(getRecord(), 
								"code", 
								"The code must be unique."));
					}
				}
			}else {
				result.addFailure(ValidationFailure.validationFailure(getRecord(), 
						"code", 
						"The code must be set."));
			}
		}
		
		// check the discount amount
		if(getValueForKey(DISCOUNT_VALUE) == null || 
				  (getValueForKey(DISCOUNT_VALUE) instanceof Money && ((Money)getValueForKey(DISCOUNT_VALUE)).doubleValue() == 0d) ||
				  (getValueForKey(DISCOUNT_VALUE) instanceof BigDecimal && ((BigDecimal)getValueForKey(DISCOUNT_VALUE)).doubleValue() == 0d)) {
			// A null amount or one equal to zero, as Money or BigDecimal, counts as unset.
			result.addFailure(ValidationFailure.validationFailure(
					this, 
					DISCOUNT_VALUE, 
					"The value must be set."));
		} else {
			// Negative amounts are rejected for both percent and money values.
			if((getValueForKey(DISCOUNT_VALUE) instanceof BigDecimal && ((BigDecimal)getValueForKey(DISCOUNT_VALUE)).doubleValue() < 0d) ||
				  (getValueForKey(DISCOUNT_VALUE) instanceof Money && ((Money)getValueForKey(DISCOUNT_VALUE)).doubleValue() < 0d)) {
				result.addFailure(ValidationFailure.validationFailure(
					this, 
					DISCOUNT_VALUE, 
					"The value cannot be negative."));
			}
		}
		
		// The age flag is unboxed directly, so it must hold a Boolean; updateStudentChoices sets
		// it when a record is loaded.
		if((Boolean)getValueForKey(STUDENTS_AGE_PROP)) {
			if(getRecord().getStudentAge() == null || getRecord().getStudentAge().length() == 0) {
				result.addFailure(ValidationFailure.validationFailure(
						this, 
						STUDENTS_AGE_VAL_PROP, 
						"The student age must be set."));
			} else {
				// Takes the text after the first space, so "< 18" gives "18"; with no space,
				// indexOf gives -1 and the whole string is used.
				String age = getRecord().getStudentAge().substring(getRecord().getStudentAge().indexOf(" ")+1);
				if(age == null || age.length() == 0) {
					result.addFailure(ValidationFailure.validationFailure(
							this, 
							STUDENTS_AGE_VAL_PROP, 
							"The student age must be set."));
				}
			}
		}
		
		// A ticked enrolled-within-days flag needs a day count on the record.
		if((Boolean)getValueForKey(STUDENTS_ENROLLED_PROP)) {
			if(getRecord().getStudentEnrolledWithinDays() == null) {
				result.addFailure(ValidationFailure.validationFailure(
						this, 
						"studentEnrolledWithinDays", 
						"The field must be set."));
			}
		}
		if((Boolean)getValueForKey(STUDENTS_POSTCODE_PROP)) {
			if(getRecord().getStudentPostcode() == null || getRecord().getStudentPostcode().length() == 0) {
				result.addFailure(ValidationFailure.validationFailure(
						this, 
						"studentPostcode", 
						"The field must be set."));
			}
		}
		
		return result;
	}
	
	@Override
	public Object getValueForKey(String key) {
		// Both flags are computed from the relationship sizes, so they reflect rows actually
		// linked to the record.
		if(STUDENTS_CONCESSION_PROP.equals(key)) {
			return getRecord().getDiscountConcessionTypes().size() > 0;
		}
		else if(STUDENTS_MEMBERSHIP_PROP.equals(key)) {
			return getRecord().getDiscountMemberships().size() > 0;
		}
		return super.getValueForKey(key);
	}
	
	/**
	 * With clear true, blanks the count at once; otherwise builds a student query from the
	 * record's restrictions and counts it in the background.
	 */
	private void updateEligibleStudentCount(boolean clear) {
		if(clear) {
			setValueForKey(ELIGIBLE_STUDENT_COUNT, null);
			fireEvent(new CustomValueChangeEvent(this, ELIGIBLE_STUDENT_COUNT, getValueForKey(ELIGIBLE_STUDENT_COUNT), true));
		}
		else {

			// AsyncWorker runs this off the event thread; the count and its event are set from the
			// worker thread, and errors are only logged.
			AsyncWorker.post(new AsyncTask(){
				public Object run() {
					try {
						Expression exp = null;
						// Ok, we need to collect up the answers from the enrolment limiting fields.
						// we need to handle the students enrolled in < x days, all students with age op x, and the students with chosen postcodes.
						// first we handle days enrolled
						if(getRecord().getStudentEnrolledWithinDays() != null) {
							// Going back N days from now, for example 7, keeps students with an
							// enrolment created after that moment.
							GregorianCalendar gc = new GregorianCalendar();
							gc.add(GregorianCalendar.DAY_OF_MONTH, 0 - getRecord().getStudentEnrolledWithinDays().intValue());
							exp = ExpressionFactory.greaterExp("enrolments.createdOn", gc.getTime());
						}
						if(getRecord().getStudentAge() != null && getRecord().getStudentAge().length() > 0 && !(getRecord().getStudentAge().trim().equals("<") || getRecord().getStudentAge().trim().equals(">"))) {
							// "< 18" keeps birth dates after now minus 18 years, that is students
							// younger than 18; ">" keeps birth dates before it.
							GregorianCalendar gc = new GregorianCalendar();
							
							// negate it because we want to go back
							gc.add(GregorianCalendar.YEAR, 0 - Integer.parseInt(getRecord().getStudentAge().substring(getRecord().getStudentAge().indexOf(" ") + 1).trim()));
							
							Expression passedExp = null;
							// now we need to check the appropriateness of the age
							if(getRecord().getStudentAge().trim().startsWith("<")) {
								passedExp = ExpressionFactory.greaterExp("contact.birthDate", gc.getTime());
							} else {
								passedExp = ExpressionFactory.lessExp("contact.birthDate", gc.getTime());
							}
							
							// Each restriction is joined with AND, so a student must meet all of
							// the set rules to be counted.
							if(exp == null) {
								exp = passedExp;
							}
							else {
								exp = exp.andExp(passedExp);
							}
						}
						if(getRecord().getDiscountMemberships() != null) {
							
						}
						// Postcode matching uses the list from getStudentPostcodes(), compared
						// with the contact's postcode.
						if(getRecord().getStudentPostcode() != null && getRecord().getStudentPostcode().length() > 0) {
							if(exp == null) {
								exp = ExpressionFactory.inExp("contact.postcode", getRecord().getStudentPostcodes());
							} else {
								exp = exp.andExp(ExpressionFactory.inExp("contact.postcode", getRecord().getStudentPostcodes()));
							}
						}
						
						// With no restriction set there is no count to show, so the text is
						// cleared.
						if(exp == null) {
							setValueForKey(ELIGIBLE_STUDENT_COUNT, null);
						}
						else {
							SelectQuery query = new SelectQuery(Student.class, exp);
							// The query uses a page size of 1, and the size of the result list
							// gives the number in the message.
							query.setPageSize(1);
							List<?> students = getContext().performQuery(query);
							
							setValueForKey(ELIGIBLE_STUDENT_COUNT, "There are "+students.size()+" students eligible for the discount.");
						}
						
						// The final true argument is passed through with the new count text in the
						// event sent to the view.
						fireEvent(new CustomValueChangeEvent(this, ELIGIBLE_STUDENT_COUNT, getValueForKey(ELIGIBLE_STUDENT_COUNT), true));
					} catch (Exception e) {
						// Any failure, including a non-numeric age, is logged and leaves the
						// previous count text in place.
						logger.error("data could not be saved", e);
						return null;
					}
					return null;
				}

				public void failure(Throwable arg0) {	}

				public void success(Object obj) {					
				}
			});
		}
	}

}
