/*
 * Abstract Cayenne persistent base for a student concession record, holding eight attribute fields
 * and three to-one relationships (authorising contact, concession type, student). Every getter and
 * setter first calls objectContext.prepareForAccess, so a registered but unloaded object gets its
 * data before the field is touched. Attribute setters then report the old and new value through
 * propertyChanged, so the context can track the edit. Relationship setters move the target into
 * this object's own context before storing it in a ValueHolder. The string-keyed methods map
 * property names onto these typed accessors, fall back to PersistentObject for unknown names, and
 * skip writes whose value is unchanged; validateForSave caps the concession number length before
 * the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _StudentConcession extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute names; each one is passed to prepareForAccess and propertyChanged and matched in
     * the key-coding dispatch below, so renaming a constant changes the key seen by the context.
     */
    public static final String AUTHORISATION_EXPIRES_ON_PROPERTY = "authorisationExpiresOn";
    public static final String AUTHORISED_ON_PROPERTY = "authorisedOn";
    public static final String CONCESSION_NUMBER_PROPERTY = "concessionNumber";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EXPIRES_ON_PROPERTY = "expiresOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names; unlike the attribute names, they are passed to prepareForAccess with
     * lazy faulting set to true.
     */
    public static final String AUTHORISED_BY_PROPERTY = "authorisedBy";
    public static final String CONCESSION_TYPE_PROPERTY = "concessionType";
    public static final String STUDENT_PROPERTY = "student";

    /**
     * Built once at class load in LinkedHashSet insertion order, with attributes before
     * relationships, and wrapped unmodifiable so callers cannot add or remove keys.
     */
    public static final Set<String> _PropertyKeys;
	static {
		Set<String> p = new LinkedHashSet<String>();
		p.add(AUTHORISATION_EXPIRES_ON_PROPERTY);
		p.add(AUTHORISED_ON_PROPERTY);
		p.add(CONCESSION_NUMBER_PROPERTY);
		p.add(CREATED_ON_PROPERTY);
		p.add(EXPIRES_ON_PROPERTY);
		p.add(ID_PROPERTY);
		p.add(MODIFIED_ON_PROPERTY);
		p.add(WILLOW_ID_PROPERTY);
		p.add(AUTHORISED_BY_PROPERTY);
		p.add(CONCESSION_TYPE_PROPERTY);
		p.add(STUDENT_PROPERTY);

		_PropertyKeys = Collections.unmodifiableSet(p);
    }
    
    /**
     * Attribute values are read and written only after prepareForAccess, so a hollow object is
     * filled from storage first.
     */
    private Date authorisationExpiresOn;
    private Date authorisedOn;
    private String concessionNumber;
    private Date createdOn;
    private Date expiresOn;
    private Long id;
    private Date modifiedOn;
    private Long willowId;

    /**
     * To-one relationships are held in ValueHolders rather than direct references; the getters
     * unwrap them with getValue and cast to the entity type.
     */
    private ValueHolder authorisedBy;
    private ValueHolder concessionType;
    private ValueHolder student;

    /**
     * When objectContext is null (the object is not registered), faulting is skipped and the raw
     * field is returned as is.
     */
    public Date getAuthorisationExpiresOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISATION_EXPIRES_ON_PROPERTY, false);
        }
        return this.authorisationExpiresOn;
    }
    /**
     * Preparing before the old value is captured means the old value passed to propertyChanged is
     * the loaded one, not an unfaulted placeholder; without a context only the field is assigned
     * and nothing records the change.
     */
    public void setAuthorisationExpiresOn(Date authorisationExpiresOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISATION_EXPIRES_ON_PROPERTY, false);
        }
        Date oldAuthorisationExpiresOn = this.authorisationExpiresOn;
        this.authorisationExpiresOn = authorisationExpiresOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, AUTHORISATION_EXPIRES_ON_PROPERTY, oldAuthorisationExpiresOn, authorisationExpiresOn);
        }
    }

    public Date getAuthorisedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISED_ON_PROPERTY, false);
        }
        return this.authorisedOn;
    }
    public void setAuthorisedOn(Date authorisedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISED_ON_PROPERTY, false);
        }
        Date oldAuthorisedOn = this.authorisedOn;
        this.authorisedOn = authorisedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, AUTHORISED_ON_PROPERTY, oldAuthorisedOn, authorisedOn);
        }
    }

    public String getConcessionNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_PROPERTY, false);
        }
        return this.concessionNumber;
    }
    public void setConcessionNumber(String concessionNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_PROPERTY, false);
        }
        String oldConcessionNumber = this.concessionNumber;
        this.concessionNumber = concessionNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONCESSION_NUMBER_PROPERTY, oldConcessionNumber, concessionNumber);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public Date getExpiresOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPIRES_ON_PROPERTY, false);
        }
        return this.expiresOn;
    }
    public void setExpiresOn(Date expiresOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPIRES_ON_PROPERTY, false);
        }
        Date oldExpiresOn = this.expiresOn;
        this.expiresOn = expiresOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, EXPIRES_ON_PROPERTY, oldExpiresOn, expiresOn);
        }
    }

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }
    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldId = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }
    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }
    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    /**
     * The cast assumes the holder only ever receives a Contact, which setAuthorisedBy and the
     * key-coding dispatch keep.
     */
    public Contact getAuthorisedBy() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISED_BY_PROPERTY, true);
        }
        return (Contact)this.authorisedBy.getValue();
    }
    /**
     * The contact is replaced by the instance with the same object id in this object's context, so
     * the holder never refers to an object from another context; passing null skips the lookup and
     * clears the relationship.
     */
    public void setAuthorisedBy(Contact authorisedBy) {
        if (authorisedBy != null) {
           authorisedBy = (Contact)getObjectContext().localObject(authorisedBy.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AUTHORISED_BY_PROPERTY, true);
        }
        this.authorisedBy.setValue(authorisedBy);
    }

    public ConcessionType getConcessionType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_PROPERTY, true);
        }
        return (ConcessionType)this.concessionType.getValue();
    }
    /**
     * Same relocation as setAuthorisedBy: a non-null type is swapped for its copy in this context
     * before being stored.
     */
    public void setConcessionType(ConcessionType concessionType) {
        if (concessionType != null) {
           concessionType = (ConcessionType)getObjectContext().localObject(concessionType.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_PROPERTY, true);
        }
        this.concessionType.setValue(concessionType);
    }

    public Student getStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        return (Student)this.student.getValue();
    }
    /**
     * Same relocation as the other relationship setters; null clears the student link.
     */
    public void setStudent(Student student) {
        if (student != null) {
           student = (Student)getObjectContext().localObject(student.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        this.student.setValue(student);
    }

    /**
     * Returns the shared unmodifiable set, so every call yields the same instance.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Resolves a property name to its Java type by exact, case-sensitive match; for example
     * "concessionNumber" gives String.class and "student" gives Student.class.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if (AUTHORISATION_EXPIRES_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        }
        else if (AUTHORISED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        }
        else if (CONCESSION_NUMBER_PROPERTY.equals(propertyName)) {
            return String.class;
        }
        else if (CREATED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        }
        else if (EXPIRES_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        }
        else if (ID_PROPERTY.equals(propertyName)) {
            return Long.class;
        }
        else if (MODIFIED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        }
        else if (WILLOW_ID_PROPERTY.equals(propertyName)) {
            return Long.class;
        }
        else if (AUTHORISED_BY_PROPERTY.equals(propertyName)) {
            return Contact.class;
        }
        else if (CONCESSION_TYPE_PROPERTY.equals(propertyName)) {
            return ConcessionType.class;
        }
        else if (STUDENT_PROPERTY.equals(propertyName)) {
            return Student.class;
        }
        // Names not declared here, including null, are resolved by PersistentObject.
        return PersistentObject.getDataTypeForKey(propertyName);
    }    
        

    /**
     * Sets the value for the given key, skipping the update when the new value equals the current one.
     */
    @Override
    public void setValueForKey(String key, Object object) {
        // A null key is ignored silently rather than passed on.
        if (key == null) {
            return;
        }
        
        // When both values are non-null, equal values return early so no setter runs and no change
        // is recorded. BigDecimal and Date use compareTo, so 1.0 and 1.00 count as equal, as do
        // two Dates at the same instant; for example setting "concessionNumber" to "A1" when it is
        // already "A1" does nothing.
        if (object != null && getValueForKey(key) != null) {

            if (object instanceof java.math.BigDecimal && ((java.math.BigDecimal) object).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
                return;
            }
            
            else if (object instanceof java.lang.Integer && ((java.lang.Integer) object).compareTo((java.lang.Integer) getValueForKey(key)) == 0) {
                return;
            }

            else if (object instanceof java.lang.String && ((java.lang.String) object).equals(getValueForKey(key))) {
                return;
            }          
            
            else if (object instanceof java.util.Date && ((java.util.Date) object).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                return;
            }            
            
        }
        else if (object == null && getValueForKey(key) == null) {
            return;
        }
        
		// Each branch casts to the type that getDataTypeForKey reports for the key, so the value
		// must already be of that type.
		if(AUTHORISATION_EXPIRES_ON_PROPERTY.equals(key)) {
			setAuthorisationExpiresOn((Date)object);
		}
		else if(AUTHORISED_ON_PROPERTY.equals(key)) {
			setAuthorisedOn((Date)object);
		}
		else if(CONCESSION_NUMBER_PROPERTY.equals(key)) {
			setConcessionNumber((String)object);
		}
		else if(CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)object);
		}
		else if(EXPIRES_ON_PROPERTY.equals(key)) {
			setExpiresOn((Date)object);
		}
		else if(ID_PROPERTY.equals(key)) {
			setId((Long)object);
		}
		else if(MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)object);
		}
		else if(WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)object);
		}
		else if(AUTHORISED_BY_PROPERTY.equals(key)) {
			setAuthorisedBy((Contact)object);
		}
		else if(CONCESSION_TYPE_PROPERTY.equals(key)) {
			setConcessionType((ConcessionType)object);
		}
		else if(STUDENT_PROPERTY.equals(key)) {
			setStudent((Student)object);
		}
		else {
			// Keys not declared on this entity go to the superclass.
			super.setValueForKey(key, object);
		}
    }

    /**
     * Reads go through the typed getters rather than the fields, so faulting happens exactly as
     * with direct getter calls.
     */
    @Override
    public Object getValueForKey(String key) {
		if(AUTHORISATION_EXPIRES_ON_PROPERTY.equals(key)) {
			return getAuthorisationExpiresOn();
		}
		else if(AUTHORISED_ON_PROPERTY.equals(key)) {
			return getAuthorisedOn();
		}
		else if(CONCESSION_NUMBER_PROPERTY.equals(key)) {
			return getConcessionNumber();
		}
		else if(CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		else if(EXPIRES_ON_PROPERTY.equals(key)) {
			return getExpiresOn();
		}
		else if(ID_PROPERTY.equals(key)) {
			return getId();
		}
		else if(MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		else if(WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}
		else if(AUTHORISED_BY_PROPERTY.equals(key)) {
			return getAuthorisedBy();
		}
		else if(CONCESSION_TYPE_PROPERTY.equals(key)) {
			return getConcessionType();
		}
		else if(STUDENT_PROPERTY.equals(key)) {
			return getStudent();
		}
		else {
			return super.getValueForKey(key);
		}
    }    
    
    /**
     * The current value of the key is treated as a list, and the add is skipped when any element
     * equals the object, so the same item is not added twice; a null list goes straight to the
     * superclass.
     */
    @Override
	public void addValueForKey(String key, Object object) {
        if (key == null) {
            return;
        }
		
		@SuppressWarnings("unchecked")
		List<Object> objects = (List<Object>) getValueForKey(key);
		
        if (objects != null) {
        	for (int index = 0; index < objects.size(); index++) {
				if (objects.get(index).equals(object)) {
					return;
				}
			}
        }
		super.addValueForKey(key, object);
	}

	/**
	 * As with setValueForKey, a null key returns before the superclass is reached.
	 */
	@Override
	public void removeValueForKey(String key, Object object) {
        if (key == null) {
            return;
        }
		super.removeValueForKey(key, object);
	}

	/**
	 * A concession number longer than 32 characters adds one failure, and null passes; for example
	 * a 33-character number fails. The superclass validation then runs too, so failures accumulate
	 * in the same result.
	 */
	@Override
    public void validateForSave(ValidationResult validationResult) {
        if (this.getConcessionNumber() != null && this.getConcessionNumber().length() > 32) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CONCESSION_NUMBER_PROPERTY, "The maximum width for this field is 32."));
        }

         super.validateForSave(validationResult);
    }
    
}
