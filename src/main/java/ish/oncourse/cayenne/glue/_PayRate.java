/*
 * Holds the persisted state of a pay rate: a description, a Money rate, a BigDecimal on-cost rate,
 * a repetition type, created, modified and valid-from dates, and links to a tutor role and a
 * system user. Every accessor first asks the attached Cayenne ObjectContext to prepare the
 * property, so a hollow object is loaded before it is read or written. Attribute setters then
 * report the old and new values through propertyChanged, which lets the context track the edit.
 * The string-keyed methods route generic key access onto these typed accessors and pass unknown
 * keys to the superclass. validateForSave adds a length check on the description before the
 * inherited checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _PayRate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DESCRIPTION_PROPERTY = "description";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String ONCOST_RATE_PROPERTY = "oncostRate";
	public static final String RATE_PROPERTY = "rate";
	public static final String TYPE_PROPERTY = "type";
	public static final String VALID_FROM_PROPERTY = "validFrom";

	public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
	public static final String EDITED_BY_USER_PROPERTY = "editedByUser";

	/**
	 * Names of every attribute and relationship, in declaration order. LinkedHashSet keeps that
	 * order when the set is iterated, and the unmodifiable wrapper stops callers of
	 * getEntityPropertyKeys from changing it.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> initHolder = new LinkedHashSet<>();
		initHolder.add(CREATED_ON_PROPERTY);
		initHolder.add(DESCRIPTION_PROPERTY);
		initHolder.add(MODIFIED_ON_PROPERTY);
		initHolder.add(ONCOST_RATE_PROPERTY);
		initHolder.add(RATE_PROPERTY);
		initHolder.add(TYPE_PROPERTY);
		initHolder.add(VALID_FROM_PROPERTY);
		initHolder.add(DEFINED_TUTOR_ROLE_PROPERTY);
		initHolder.add(EDITED_BY_USER_PROPERTY);
		// Only the wrapper is published, and initHolder stays local to this block, so the set
		// cannot change after class initialisation.
		_PropertyKeys = Collections.unmodifiableSet(initHolder);
	}

	private Date createdOn;
	private String description;
	private Date modifiedOn;
	/**
	 * oncostRate is a plain BigDecimal while rate is Money, and setValueForKey treats them
	 * differently: BigDecimals are compared by value, but Money is always passed through to the
	 * setter.
	 */
	private BigDecimal oncostRate;
	private Money rate;
	private ClassCostRepetitionType type;
	private Date validFrom;

    /**
     * The to-one relationships are stored in ValueHolders. Their getters and setters therefore use
     * getValue and setValue instead of a field assignment, and they make no propertyChanged call
     * of their own.
     */
    private ValueHolder definedTutorRole;
    private ValueHolder editedByUser;

    public Date getCreatedOn() {
        if (this.objectContext != null) {
            // The false flag marks a plain attribute access, while the relationship getters below
            // pass true. With no context attached, the raw field is returned as it stands.
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is captured before the assignment so that propertyChanged receives
        // both the old and the new value, which the context needs to record the edit for the next
        // commit.
        Object oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public String getDescription() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return this.description;
    }

    public void setDescription(String description) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        Object oldDescription = this.description;
        this.description = description;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldDescription, description);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public BigDecimal getOncostRate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ONCOST_RATE_PROPERTY, false);
        }
        return this.oncostRate;
    }

    public void setOncostRate(BigDecimal oncostRate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ONCOST_RATE_PROPERTY, false);
        }
        Object oldOncostRate = this.oncostRate;
        this.oncostRate = oncostRate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ONCOST_RATE_PROPERTY, oldOncostRate, oncostRate);
        }
    }

    public Money getRate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        return this.rate;
    }

    public void setRate(Money rate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        Object oldRate = this.rate;
        this.rate = rate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, RATE_PROPERTY, oldRate, rate);
        }
    }

    public ClassCostRepetitionType getType() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        return this.type;
    }

    public void setType(ClassCostRepetitionType type) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        Object oldType = this.type;
        this.type = type;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TYPE_PROPERTY, oldType, type);
        }
    }

    public Date getValidFrom() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        Object oldValidFrom = this.validFrom;
        this.validFrom = validFrom;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, VALID_FROM_PROPERTY, oldValidFrom, validFrom);
        }
    }

    /**
     * Passes true to prepareForAccess because this is a relationship, then reads the related role
     * out of its ValueHolder.
     */
    public DefinedTutorRole getDefinedTutorRole() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        return (DefinedTutorRole) definedTutorRole.getValue();
    }

    public void setDefinedTutorRole(DefinedTutorRole definedTutorRole) {
        if (definedTutorRole != null) {
            // A role from another ObjectContext is replaced by this object's own context's copy,
            // looked up by ObjectId, so the link never crosses contexts. Passing null clears the
            // link and skips the lookup.
            definedTutorRole = (DefinedTutorRole) getObjectContext().localObject(definedTutorRole.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        this.definedTutorRole.setValue(definedTutorRole);
    }

    public SystemUser getEditedByUser() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EDITED_BY_USER_PROPERTY, true);
        }
        return (SystemUser) editedByUser.getValue();
    }

    public void setEditedByUser(SystemUser editedByUser) {
        if (editedByUser != null) {
            // The same context localisation as for the tutor role: the user is swapped for this
            // context's instance before being stored.
            editedByUser = (SystemUser) getObjectContext().localObject(editedByUser.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EDITED_BY_USER_PROPERTY, true);
        }
        this.editedByUser.setValue(editedByUser);
    }

    /**
     * Returns the shared unmodifiable set built in the static block, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps each key of this entity to its Java type; for example, "oncostRate" gives
     * BigDecimal.class. Any other key, including null, is answered by PersistentObject's static
     * lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (ONCOST_RATE_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }
        if (RATE_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (TYPE_PROPERTY.equals(key)) {
            return ClassCostRepetitionType.class;
        }
        if (VALID_FROM_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            return DefinedTutorRole.class;
        }
        if (EDITED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes a property by key, but first drops writes that would leave the value unchanged, so
     * they raise no propertyChanged event. A null key is ignored.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Only BigDecimal, Integer, String and Date values are compared, and for these a new value
        // equal to the current one returns early. BigDecimal uses compareTo, so with oncostRate at
        // 0.10, setting 0.100 is ignored even though equals would call them different. Money, enum
        // and related-object values always reach the setter.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo(((BigDecimal)getValueForKey(key))) == 0) {
                    return;
                }
            }
            else if (value instanceof Integer) {
                if (((Integer)value).compareTo( ((Integer)getValueForKey(key)) ) == 0) {
                    return;
                }
            }
            else if (value instanceof String) {
                if (((String)value).equals( ((String)getValueForKey(key)) ) ) {
                    return;
                }
            }
            else if (value instanceof Date) {
                if (((Date)value).compareTo( ((Date)getValueForKey(key)) ) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Each value is cast to the type of its key, so a wrong type fails with
        // ClassCastException. Keys not declared here are handed to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String)value);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
        } else if (ONCOST_RATE_PROPERTY.equals(key)) {
            setOncostRate((BigDecimal)value);
        } else if (RATE_PROPERTY.equals(key)) {
            setRate((Money)value);
        } else if (TYPE_PROPERTY.equals(key)) {
            setType((ClassCostRepetitionType)value);
        } else if (VALID_FROM_PROPERTY.equals(key)) {
            setValidFrom((Date)value);
        } else if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            setDefinedTutorRole((DefinedTutorRole)value);
        } else if (EDITED_BY_USER_PROPERTY.equals(key)) {
            setEditedByUser((SystemUser)value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads by key through the typed getters, so prepareForAccess still runs. Keys not declared
     * here are answered by the superclass.
     */
    @Override
	public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            return getDescription();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (ONCOST_RATE_PROPERTY.equals(key)) {
            return getOncostRate();
        } else if (RATE_PROPERTY.equals(key)) {
            return getRate();
        } else if (TYPE_PROPERTY.equals(key)) {
            return getType();
        } else if (VALID_FROM_PROPERTY.equals(key)) {
            return getValidFrom();
        } else if (DEFINED_TUTOR_ROLE_PROPERTY.equals(key)) {
            return getDefinedTutorRole();
        } else if (EDITED_BY_USER_PROPERTY.equals(key)) {
            return getEditedByUser();
        }
        return super.getValueForKey(key);
    }

    /**
     * Appends to a list-valued key through the superclass unless the list already holds an element
     * equal to value by equals. A null key is ignored.
     */
    @Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// The current value is treated as a List; when it is null, there is nothing to compare, so
		// the add goes ahead.
		List<?> values = (List<?>) getValueForKey(key);

		// Duplicate entries are not allowed
		boolean addValue = true;
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				Object oldValue = values.get(i);
				if (oldValue.equals(value)) {
					addValue = false;
					break;
				}
			}
		}

		if (addValue) {
			super.addValueForKey(key, value);
		}
	}

    /**
     * Ignores a null key; otherwise removal is left entirely to the superclass.
     */
    @Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

    /**
     * A description longer than 128 characters adds a failure: 129 characters fails, exactly 128
     * passes, and null is allowed. The failure is recorded rather than thrown, and the inherited
     * checks still run afterwards.
     */
    @Override
	public void validateForSave(ValidationResult validationResult) {
        if (getDescription() != null && getDescription().length() > 128) {
            validationResult.addFailure(ValidationFailure.validationFailure(this,
				DESCRIPTION_PROPERTY, "The maximum width for this field is 128."));
        }
        super.validateForSave(validationResult);
	}

}
