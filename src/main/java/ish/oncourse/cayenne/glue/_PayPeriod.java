/*
 * Holds the stored fields of a pay period on PersistentObject: created, modified, start and end
 * dates, an open flag and a name, plus a to-many list of payslips. Attributes follow the same
 * pattern throughout: prepareForAccess on the object context before each read or write, then
 * propertyChanged with the old and new value after a write. The payslips list is handed out
 * read-only, so changes go through addToPayslips and removeFromPayslips, and addValueForKey and
 * removeValueForKey route the payslips key there. validateForSave adds a name length check ahead
 * of the superclass's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Payslip;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _PayPeriod extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String END_DATE_PROPERTY = "endDate";
	public static final String IS_OPEN_PROPERTY = "isOpen";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	public static final String START_DATE_PROPERTY = "startDate";
	public static final String PAYSLIPS_PROPERTY = "payslips";

	/**
	 * Property names in the order of the adds below; getEntityPropertyKeys returns this same list
	 * object.
	 */
	public static final List<String> _PropertyKeys;

	static {
		List<String> keySet = new ArrayList<String>();
		keySet.add(CREATED_ON_PROPERTY);
		keySet.add(END_DATE_PROPERTY);
		keySet.add(IS_OPEN_PROPERTY);
		keySet.add(MODIFIED_ON_PROPERTY);
		keySet.add(NAME_PROPERTY);
		keySet.add(START_DATE_PROPERTY);
		keySet.add(PAYSLIPS_PROPERTY);
		_PropertyKeys = keySet;
	}

	private Date createdOn;
	private Date endDate;
	private Boolean isOpen;
	private Date modifiedOn;
	private String name;
	private Date startDate;
	/**
	 * The list accessors use this list without a null check, so it must be set before they are
	 * called.
	 */
	private List<Payslip> payslips;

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

	public Date getEndDate() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
		}
		return endDate;
	}

	public void setEndDate(final Date endDate) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
		}
		final Date oldEndDate = this.endDate;
		this.endDate = endDate;
		if (objectContext != null) {
			objectContext.propertyChanged(this, END_DATE_PROPERTY, oldEndDate, endDate);
		}
	}

	public Boolean getIsOpen() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OPEN_PROPERTY, false);
		}
		return isOpen;
	}

	public void setIsOpen(final Boolean isOpen) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, IS_OPEN_PROPERTY, false);
		}
		final Boolean oldIsOpen = this.isOpen;
		this.isOpen = isOpen;
		if (objectContext != null) {
			objectContext.propertyChanged(this, IS_OPEN_PROPERTY, oldIsOpen, isOpen);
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

	public String getName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}

	public void setName(final String name) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		final String oldName = this.name;
		this.name = name;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
		}
	}

	public Date getStartDate() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
		}
		return startDate;
	}

	public void setStartDate(final Date startDate) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
		}
		final Date oldStartDate = this.startDate;
		this.startDate = startDate;
		if (objectContext != null) {
			objectContext.propertyChanged(this, START_DATE_PROPERTY, oldStartDate, startDate);
		}
	}

	public List<Payslip> getPayslips() {
		if (objectContext != null) {
			// Relationship access passes true as the third argument, while the attributes above
			// pass false.
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		// The wrapper is a read-only view over the live list. Later adds and removes show through
		// it, and callers who try to modify it get an UnsupportedOperationException.
		return Collections.unmodifiableList(payslips);
	}  

	public void addToPayslips(final Payslip payslip) {
	Payslip tempPayslip = payslip;
		if (objectContext != null) {
			if (tempPayslip != null) {
				// When attached, the payslip is swapped for the instance with the same id in this
				// period's context. When detached, the caller's instance is added as given.
				tempPayslip = (Payslip)objectContext.localObject(tempPayslip.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		// No duplicate check happens here; only addValueForKey filters out elements that are
		// already present.
		payslips.add(tempPayslip);
	}

	public void removeFromPayslips(final Payslip payslip) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYSLIPS_PROPERTY, true);
		}
		// Removes the first element equal to the argument and does nothing if there is none. No
		// context swap is made, so equality decides which element goes.
		payslips.remove(payslip);
	}

	/**
	 * Gets a property keys.
	 */ 
	   public static List<String> getEntityPropertyKeys() {
		return _PropertyKeys;
    }

	/**
	 * Gets a data type for property key.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Every test runs rather than returning early; since the keys differ, at most one sets
		// dataType. The payslips key yields the element class Payslip, not List. When no key
		// matches, the PersistentObject lookup is used.
		Class dataType = null;
		if(CREATED_ON_PROPERTY.equals(key)) {
			dataType = Date.class;
		}
		if(END_DATE_PROPERTY.equals(key)) {
			dataType = Date.class;
		}
		if(IS_OPEN_PROPERTY.equals(key)) {
			dataType = Boolean.class;
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			dataType = Date.class;
		}
		if(NAME_PROPERTY.equals(key)) {
			dataType = String.class;
		}
		if(START_DATE_PROPERTY.equals(key)) {
			dataType = Date.class;
		}
		if(PAYSLIPS_PROPERTY.equals(key)) {
			dataType = Payslip.class;
		}
		if (dataType == null) dataType = PersistentObject.getDataTypeForKey(key);
		return dataType;
	}


	/**
	 * Sets a property.
	 */
	public void setValueForKey(final String key, final Object object) {
		if(key == null) {
			return;
		}
		// Same no-op check as in other entities: an equal BigDecimal, Integer, String or Date
		// returns early, and so do two nulls. A Boolean for isOpen is not compared and always
		// reaches its setter.
		if(object != null && this.getValueForKey(key) != null) {
			if(object instanceof java.math.BigDecimal) {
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
		// The payslips key has no branch among these setters, so it falls through to the
		// superclass call at the end.
		if(CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((java.util.Date)object);
			return;
		}
		if(END_DATE_PROPERTY.equals(key)) {
			setEndDate((java.util.Date)object);
			return;
		}
		if(IS_OPEN_PROPERTY.equals(key)) {
			setIsOpen((java.lang.Boolean)object);
			return;
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((java.util.Date)object);
			return;
		}
		if(NAME_PROPERTY.equals(key)) {
			setName((java.lang.String)object);
			return;
		}
		if(START_DATE_PROPERTY.equals(key)) {
			setStartDate((java.util.Date)object);
			return;
		}
		super.setValueForKey(key, object);
	}

	/**
	 * Returns a property.
	 */
	public Object getValueForKey(String key) {
		if(CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if(END_DATE_PROPERTY.equals(key)) {
			return getEndDate();
		}
		if(IS_OPEN_PROPERTY.equals(key)) {
			return getIsOpen();
		}
		if(MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if(NAME_PROPERTY.equals(key)) {
			return getName();
		}
		if(START_DATE_PROPERTY.equals(key)) {
			return getStartDate();
		}
		if(PAYSLIPS_PROPERTY.equals(key)) {
			return getPayslips();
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

		// The key's current value is read as a list. For example, adding a payslip that is already
		// in payslips returns here, before addToPayslips is reached.
		List toMany = (List)this.getValueForKey(key);
		if(toMany != null) {
			// Make sure we do not add duplicate data to a toMany relationship
			for(int i = 0; i < toMany.size(); i++) {
				if(toMany.get(i).equals(object)) {
					return;
				}
			}
		}

		// Only after the duplicate check is the payslips key routed to addToPayslips, which
		// performs the context swap.
		if(PAYSLIPS_PROPERTY.equals(key)) {
			addToPayslips((Payslip)object);
			return;
		}
		super.addValueForKey(key, object);
	}

	/**
	 * Removes a value for the given property key.
	 */
	public void removeValueForKey(String key, Object object) {
		if(key == null) {
			return;
		}

		// The payslips key goes to removeFromPayslips; other keys go to the superclass.
		if(PAYSLIPS_PROPERTY.equals(key)) {
			removeFromPayslips((Payslip)object);
			return;
		}

		super.removeValueForKey(key, object);
	}

	/**
	 * The validateForSave method allows us to validate the object.
	 */
	public void validateForSave(ValidationResult validationResult) {
		// A name of 1001 characters adds a failure, while exactly 1000 characters or a null name
		// passes. The superclass checks still run afterwards.
		if(this.getName() != null && (this.getName().length() > 1000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 1000."));
		}

		super.validateForSave(validationResult);

	}

}
