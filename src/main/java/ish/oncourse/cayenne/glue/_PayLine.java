/*
 * Holds the stored fields of a pay line on top of PayableLine: budgeted and actual quantity, value
 * and tax, three dates, a description, and to-one links to a class cost, a payslip and a session.
 * Each typed getter and setter first asks the attached object context, if there is one, to prepare
 * that property for access, and each attribute setter then reports the old and new value to the
 * context so the change is tracked. The string-keyed methods map the key constants onto those
 * typed accessors and hand any other key to the superclass. validateForSave adds a description
 * length check before the superclass's own checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Session;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * The key-coding methods below give callers a string-keyed view of the same properties that the
 * typed accessors expose.
 */
public abstract class _PayLine extends PayableLine implements KeyCoding {

	private static final long serialVersionUID = 1L; 

	public static final String BUDGETED_QUANTITY_PROPERTY = "budgetedQuantity";
	public static final String BUDGETED_TAX_VALUE_PROPERTY = "budgetedTaxValue";
	public static final String BUDGETED_VALUE_PROPERTY = "budgetedValue";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DATE_FOR_PROPERTY = "dateFor";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String QUANTITY_PROPERTY = "quantity";
	public static final String TAX_VALUE_PROPERTY = "taxValue";
	public static final String VALUE_PROPERTY = "value";
	public static final String CLASS_COST_PROPERTY = "classCost";
	public static final String PAYSLIP_PROPERTY = "payslip";
	public static final String SESSION_PROPERTY = "session";

	/**
	 * Lists every property name this class handles. getEntityPropertyKeys returns this same set.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		// LinkedHashSet keeps insertion order, so iteration follows the order of the adds below;
		// the unmodifiable wrapper stops callers adding or removing keys.
		Set<String> keySet = new LinkedHashSet<String>();
		keySet.add(BUDGETED_QUANTITY_PROPERTY);
		keySet.add(BUDGETED_TAX_VALUE_PROPERTY);
		keySet.add(BUDGETED_VALUE_PROPERTY);
		keySet.add(CREATED_ON_PROPERTY);
		keySet.add(DATE_FOR_PROPERTY);
		keySet.add(DESCRIPTION_PROPERTY);
		keySet.add(MODIFIED_ON_PROPERTY);
		keySet.add(QUANTITY_PROPERTY);
		keySet.add(TAX_VALUE_PROPERTY);
		keySet.add(VALUE_PROPERTY);
		keySet.add(CLASS_COST_PROPERTY);
		keySet.add(PAYSLIP_PROPERTY);
		keySet.add(SESSION_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(keySet);
	}

	private BigDecimal budgetedQuantity;
	private Money budgetedTaxValue;
	private Money budgetedValue;
	private Date createdOn;
	private Date dateFor;
	private String description;
	private Date modifiedOn;
	private BigDecimal quantity;
	private Money taxValue;
	private Money value;
	/**
	 * The three to-one links are kept in ValueHolder objects rather than plain fields. The
	 * relationship accessors call getValue and setValue on them without a null check, so each
	 * holder must be set before those accessors run.
	 */
	private ValueHolder classCost;
	private ValueHolder payslip;
	private ValueHolder session;

	public BigDecimal getBudgetedQuantity() {
		// Attribute accessors pass false as the third argument; the relationship accessors further
		// down pass true.
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_QUANTITY_PROPERTY, false);
		}
		return budgetedQuantity;
	}

	public void setBudgetedQuantity(final BigDecimal budgetedQuantity) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_QUANTITY_PROPERTY, false);
		}
		// The previous value is captured before it is overwritten so that propertyChanged receives
		// both values; the context has no other way to learn the old value.
		final BigDecimal oldBudgetedQuantity = this.budgetedQuantity;
		this.budgetedQuantity = budgetedQuantity;
		if (objectContext != null) {
			objectContext.propertyChanged(this, BUDGETED_QUANTITY_PROPERTY, oldBudgetedQuantity, budgetedQuantity);
		}
	}

	public Money getBudgetedTaxValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_TAX_VALUE_PROPERTY, false);
		}
		return budgetedTaxValue;
	}

	public void setBudgetedTaxValue(final Money budgetedTaxValue) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_TAX_VALUE_PROPERTY, false);
		}
		final Money oldBudgetedTaxValue = this.budgetedTaxValue;
		this.budgetedTaxValue = budgetedTaxValue;
		if (objectContext != null) {
			objectContext.propertyChanged(this, BUDGETED_TAX_VALUE_PROPERTY, oldBudgetedTaxValue, budgetedTaxValue);
		}
	}

	public Money getBudgetedValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_VALUE_PROPERTY, false);
		}
		return budgetedValue;
	}

	public void setBudgetedValue(final Money budgetedValue) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, BUDGETED_VALUE_PROPERTY, false);
		}
		final Money oldBudgetedValue = this.budgetedValue;
		this.budgetedValue = budgetedValue;
		if (objectContext != null) {
			objectContext.propertyChanged(this, BUDGETED_VALUE_PROPERTY, oldBudgetedValue, budgetedValue);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(final Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		final Date oldCreatedOn = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
		}
	}

	public Date getDateFor() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_FOR_PROPERTY, false);
		}
		return dateFor;
	}

	public void setDateFor(final Date dateFor) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_FOR_PROPERTY, false);
		}
		final Date oldDateFor = this.dateFor;
		this.dateFor = dateFor;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DATE_FOR_PROPERTY, oldDateFor, dateFor);
		}
	}

	public String getDescription() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
		return description;
	}

	public void setDescription(final String description) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		}
		final String oldDescription = this.description;
		this.description = description;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldDescription, description);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(final Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		final Date oldModifiedOn = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
		}
	}

	public BigDecimal getQuantity() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
		}
		return quantity;
	}

	public void setQuantity(final BigDecimal quantity) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, QUANTITY_PROPERTY, false);
		}
		final BigDecimal oldQuantity = this.quantity;
		this.quantity = quantity;
		if (objectContext != null) {
			objectContext.propertyChanged(this, QUANTITY_PROPERTY, oldQuantity, quantity);
		}
	}

	public Money getTaxValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_VALUE_PROPERTY, false);
		}
		return taxValue;
	}

	public void setTaxValue(final Money taxValue) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TAX_VALUE_PROPERTY, false);
		}
		final Money oldTaxValue = this.taxValue;
		this.taxValue = taxValue;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TAX_VALUE_PROPERTY, oldTaxValue, taxValue);
		}
	}

	public Money getValue() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		return value;
	}

	public void setValue(final Money value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		final Money oldValue = this.value;
		this.value = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
		}
	}

	public ClassCost getClassCost() {
		if (objectContext != null) {
			// The cast relies on the holder containing a ClassCost or null.
			objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
		}
		return (ClassCost)classCost.getValue();
	}  

	public void setClassCost(final ClassCost cost) {
	ClassCost tempCost = cost;
			// A non-null cost is replaced by the instance with the same object id in this line's
			// own context, so the link never points at an object from another context. A null cost
			// skips the lookup and clears the link. Unlike the attribute setters, no
			// propertyChanged call is made here; the change goes only through the holder's
			// setValue.
			if (tempCost != null) tempCost = (ClassCost)getObjectContext().localObject(tempCost.getObjectId(), null);
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CLASS_COST_PROPERTY, true);
		}
	classCost.setValue(tempCost);
	}

	public Payslip getPayslip() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
		}
		return (Payslip)payslip.getValue();
	}  

	public void setPayslip(final Payslip payslip) {
	Payslip tempPayslip = payslip;
			// Same swap into this object's context as in setClassCost; the parameter shadows the
			// field, hence this.payslip below.
			if (tempPayslip != null) tempPayslip = (Payslip)getObjectContext().localObject(tempPayslip.getObjectId(), null);
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYSLIP_PROPERTY, true);
		}
	this.payslip.setValue(tempPayslip);
	}

	public Session getSession() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
		}
		return (Session)session.getValue();
	}  

	public void setSession(final Session session) {
	Session tempSession = session;
			// Same context swap as the other relationship setters; this.session is needed because
			// the parameter shadows the field.
			if (tempSession != null) tempSession = (Session)getObjectContext().localObject(tempSession.getObjectId(), null);
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
		}
	this.session.setValue(tempSession);
	}

	/**
	 * Gets a property keys.
	 */ 
	   public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
    }

	/**
	 * Gets a data type for property key.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Maps each key to the Java class its accessor uses; for example "quantity" gives
		// BigDecimal.class and "payslip" gives Payslip.class. Any other key, including null, falls
		// through to PersistentObject's static lookup at the end.
		if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
			return Money.class;
		}
		if(BUDGETED_VALUE_PROPERTY.equals(key)) {
			return Money.class;
		}
		if(CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if(DATE_FOR_PROPERTY.equals(key)) {
			return Date.class;
		}
		if(DESCRIPTION_PROPERTY.equals(key)) {
			return String.class;
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if(QUANTITY_PROPERTY.equals(key)) {
			return BigDecimal.class;
		}
		if(TAX_VALUE_PROPERTY.equals(key)) {
			return Money.class;
		}
		if(VALUE_PROPERTY.equals(key)) {
			return Money.class;
		}
		if(CLASS_COST_PROPERTY.equals(key)) {
			return ClassCost.class;
		}
		if(PAYSLIP_PROPERTY.equals(key)) {
			return Payslip.class;
		}
		if(SESSION_PROPERTY.equals(key)) {
			return Session.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}


	/**
	 * Sets a property.
	 */
	public void setValueForKey(final String key, final Object object) {
		// A null key is ignored without error.
		if(key == null) {
			return;
		}
		// Skips the setter when the new value equals the current one, so no change is reported to
		// the context. Both non-null: BigDecimal, Integer and Date are compared with compareTo and
		// String with equals; other types such as Money or the related entities are not compared
		// and always reach the setter. Both null: returns early as well.
		if(object != null && this.getValueForKey(key) != null) {
			if(object instanceof java.math.BigDecimal) {
				// compareTo ignores scale. For example, a current quantity of 2.0 and a new value
				// of 2.00 compare as 0, so nothing is set, although equals would call them
				// different.
				if(((java.math.BigDecimal)object).compareTo((java.math.BigDecimal)this.getValueForKey(key)) == 0) {
					return;
				}
			} else if(object instanceof java.lang.Integer) {
				if(((java.lang.Integer)object).compareTo((java.lang.Integer)this.getValueForKey(key)) == 0) {
					return;
				}
			} else if(object instanceof java.lang.String) {
				if(((java.lang.String)object).equals((java.lang.String)this.getValueForKey(key))) {
					return;
				}
			} else if(object instanceof java.util.Date) {
				if(((java.util.Date)object).compareTo((java.util.Date)this.getValueForKey(key)) == 0) {
					return;
				}
			}
		} else if(object == null && this.getValueForKey(key) == null) {
			return;
		}
		// Each branch casts to the setter's type, so a value of the wrong class for its key fails
		// with a ClassCastException.
		if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
			setBudgetedQuantity((java.math.BigDecimal)object);
			return;
		}
		if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
			setBudgetedTaxValue((ish.math.Money)object);
			return;
		}
		if(BUDGETED_VALUE_PROPERTY.equals(key)) {
			setBudgetedValue((ish.math.Money)object);
			return;
		}
		if(CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((java.util.Date)object);
			return;
		}
		if(DATE_FOR_PROPERTY.equals(key)) {
			setDateFor((java.util.Date)object);
			return;
		}
		if(DESCRIPTION_PROPERTY.equals(key)) {
			setDescription((java.lang.String)object);
			return;
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((java.util.Date)object);
			return;
		}
		if(QUANTITY_PROPERTY.equals(key)) {
			setQuantity((java.math.BigDecimal)object);
			return;
		}
		if(TAX_VALUE_PROPERTY.equals(key)) {
			setTaxValue((ish.math.Money)object);
			return;
		}
		if(VALUE_PROPERTY.equals(key)) {
			setValue((ish.math.Money)object);
			return;
		}
		if(CLASS_COST_PROPERTY.equals(key)) {
			setClassCost((ClassCost)object);
			return;
		}
		if(PAYSLIP_PROPERTY.equals(key)) {
			setPayslip((Payslip)object);
			return;
		}
		if(SESSION_PROPERTY.equals(key)) {
			setSession((Session)object);
			return;
		}
		// Keys not declared in this class are handled by PayableLine.
		super.setValueForKey(key, object);
	}

	/**
	 * Returns a property.
	 */
	public Object getValueForKey(String key) {
		// Reads go through the typed getters so that prepareForAccess runs for keyed access too.
		if(BUDGETED_QUANTITY_PROPERTY.equals(key)) {
			return getBudgetedQuantity();
		}
		if(BUDGETED_TAX_VALUE_PROPERTY.equals(key)) {
			return getBudgetedTaxValue();
		}
		if(BUDGETED_VALUE_PROPERTY.equals(key)) {
			return getBudgetedValue();
		}
		if(CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if(DATE_FOR_PROPERTY.equals(key)) {
			return getDateFor();
		}
		if(DESCRIPTION_PROPERTY.equals(key)) {
			return getDescription();
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if(QUANTITY_PROPERTY.equals(key)) {
			return getQuantity();
		}
		if(TAX_VALUE_PROPERTY.equals(key)) {
			return getTaxValue();
		}
		if(VALUE_PROPERTY.equals(key)) {
			return getValue();
		}
		if(CLASS_COST_PROPERTY.equals(key)) {
			return getClassCost();
		}
		if(PAYSLIP_PROPERTY.equals(key)) {
			return getPayslip();
		}
		if(SESSION_PROPERTY.equals(key)) {
			return getSession();
		}
		return super.getValueForKey(key);
	}

	/**
	 * Adds a value for the given property key.
	 */
	public void addValueForKey(String key, Object object) {
		if(key == null) {
			return;
		}

		// Treats the key's current value as a list. If an element equal to the object is already
		// present, nothing is added. This class declares no to-many property of its own, so every
		// add goes on to the superclass.
		List toMany = (List)this.getValueForKey(key);
		if(toMany != null) {
			// Make sure we do not add duplicate data to a toMany relationship
			for(int i = 0; i < toMany.size(); i++) {
				if(toMany.get(i).equals(object)) {
					return;
				}
			}
		}

		super.addValueForKey(key, object);
	}

	/**
	 * Removes a value for the given property key.
	 */
	public void removeValueForKey(String key, Object object) {
		// A null key is ignored; every other key goes straight to the superclass, since this class
		// has no to-many list to remove from.
		if(key == null) {
			return;
		}

		super.removeValueForKey(key, object);
	}

	/**
	 * The validateForSave method allows us to validate the object.
	 */
	public void validateForSave(ValidationResult validationResult) {
		// A description of 5001 characters records a failure in the result instead of throwing,
		// while exactly 5000 characters passes, and so does null. The superclass checks run in
		// either case, so all failures are collected together.
		if(this.getDescription() != null && (this.getDescription().length() > 5000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 5000."));
		}

		super.validateForSave(validationResult);

	}

}
