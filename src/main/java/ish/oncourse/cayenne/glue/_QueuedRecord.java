/*
 * Holds a queued record's persisted values (a table name, a foreign record id, creation,
 * modification and last-attempt times, and an attempt count) as fields of a Cayenne-managed
 * object. Each typed getter and setter first asks the attached object context to prepare the
 * property for access. Each setter then reports the old and new value so the context tracks the
 * change; with no context the fields act as plain fields. String-keyed access routes names to
 * those typed accessors and hands unknown keys to the superclass, and validateForSave adds a width
 * check ahead of the superclass's own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _QueuedRecord extends PersistentObject implements KeyCoding {
	
	private static final long serialVersionUID = 1L;
	
    /**
     * These names are the keys for getValueForKey and setValueForKey and also the names passed to
     * the object context, so renaming one changes both paths.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String FOREIGN_RECORD_ID_PROPERTY = "foreignRecordId";
    public static final String LAST_ATTEMPT_ON_PROPERTY = "lastAttemptOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NUMBER_OF_ATTEMPTS_PROPERTY = "numberOfAttempts";
    public static final String TABLE_NAME_PROPERTY = "tableName";

    /**
     * Lists this entity's own property names in declaration order, because a LinkedHashSet backs
     * it, and wraps them read-only so callers of getEntityPropertyKeys cannot alter them.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(FOREIGN_RECORD_ID_PROPERTY);
        keys.add(LAST_ATTEMPT_ON_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NUMBER_OF_ATTEMPTS_PROPERTY);
        keys.add(TABLE_NAME_PROPERTY);
        
        _PropertyKeys = Collections.unmodifiableSet(keys); 
    }
        
	
	/**
	 * Assigning these fields directly, rather than through the setters, never calls
	 * propertyChanged, so the context does not learn of the change.
	 */
	private Date createdOn;
	private Long foreignRecordId;
	private Date lastAttemptOn;
	private Date modifiedOn;
	private Integer numberOfAttempts;
	private String tableName;
	
	public Date getCreatedOn() {
		
		// Lets the context load this object's state, if it is not loaded yet, before the field is
		// read; an object with no context skips this.
		if ( objectContext != null )
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		
		return createdOn;
	}

	public void setCreatedOn(Date newValue) {
		
		// Preparing access before reading oldValue means the value handed to propertyChanged is
		// the loaded one, not the empty field of an unresolved object.
		if ( objectContext != null )
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);

		Object oldValue = this.createdOn;
		this.createdOn = newValue;

		// Reporting both values lets the context record the change so that it is included when the
		// context commits.
		if ( objectContext != null )
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, newValue);
	}
	
	public Long getForeignRecordId() {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);
		
		return foreignRecordId;
	}

	public void setForeignRecordId(Long newValue) {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);

		Object oldValue = this.foreignRecordId;
		this.foreignRecordId = newValue;

		if ( objectContext != null )
			objectContext.propertyChanged(this, FOREIGN_RECORD_ID_PROPERTY, oldValue, newValue);
	}
	
	public Date getLastAttemptOn() {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, LAST_ATTEMPT_ON_PROPERTY, false);
		
		return lastAttemptOn;
	}

	public void setLastAttemptOn(Date newValue) {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, LAST_ATTEMPT_ON_PROPERTY, false);

		Object oldValue = this.lastAttemptOn;
		this.lastAttemptOn = newValue;

		if ( objectContext != null )
			objectContext.propertyChanged(this, LAST_ATTEMPT_ON_PROPERTY, oldValue, newValue);
	}
	
	public Date getModifiedOn() {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		
		return modifiedOn;
	}

	public void setModifiedOn(Date newValue) {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);

		Object oldValue = this.modifiedOn;
		this.modifiedOn = newValue;

		if ( objectContext != null )
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, newValue);
	}
	
	public Integer getNumberOfAttempts() {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, NUMBER_OF_ATTEMPTS_PROPERTY, false);
		
		return numberOfAttempts;
	}

	public void setNumberOfAttempts(Integer newValue) {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, NUMBER_OF_ATTEMPTS_PROPERTY, false);

		Object oldValue = this.numberOfAttempts;
		this.numberOfAttempts = newValue;

		if ( objectContext != null )
			objectContext.propertyChanged(this, NUMBER_OF_ATTEMPTS_PROPERTY, oldValue, newValue);
	}
	
	public String getTableName() {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
		
		return tableName;
	}

	public void setTableName(String newValue) {
		
		if ( objectContext != null )
			objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);

		Object oldValue = this.tableName;
		this.tableName = newValue;

		if ( objectContext != null )
			objectContext.propertyChanged(this, TABLE_NAME_PROPERTY, oldValue, newValue);
	}

	/**
	 * Return an unmodifiable set of property keys for this entity.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Return a Java class for the given property key.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Gives the Java type expected for a key; numberOfAttempts, for example, gives
		// Integer.class. Any key not listed here, including null, is resolved by PersistentObject.
		if ( CREATED_ON_PROPERTY.equals(key) )
			return Date.class;
	    
		if ( FOREIGN_RECORD_ID_PROPERTY.equals(key) )
			return Long.class;
			
		if ( LAST_ATTEMPT_ON_PROPERTY.equals(key) )
			return Date.class;
			
		if ( MODIFIED_ON_PROPERTY.equals(key) )
			return Date.class;
	
		if ( NUMBER_OF_ATTEMPTS_PROPERTY.equals(key) )
			return Integer.class;
			
		if ( TABLE_NAME_PROPERTY.equals(key) )
			return String.class;
		
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored rather than passed to the superclass.
		if (key == null) {
			return;
		}
		// Skips the write when the new value equals the current one, so no change is reported.
		// Setting numberOfAttempts to 3 when it already holds 3 makes compareTo return 0 and the
		// method returns. BigDecimal and Date use compareTo, so 1.0 and 1.00, or two Dates with
		// the same millisecond time, count as equal. A Long such as foreignRecordId has no branch
		// here and always reaches its setter.
		if (value != null && getValueForKey(key) != null) {
			if (value instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0)
					return; // values unchanged
			} else if (value instanceof Integer) {
				if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0)
					return; // values unchanged
			} else if (value instanceof String) {
				if (((String) value).equals(getValueForKey(key)))
					return; // values unchanged
			} else if (value instanceof Date) {
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0)
					return; // values unchanged
			}
		} else if (value == null && getValueForKey(key) == null) {
			return; // values unchanged
		}

		// Each known key goes to its typed setter, which casts the value, so the value must
		// already have the type getDataTypeForKey reports for that key.
		if ( CREATED_ON_PROPERTY.equals(key) ) {
			setCreatedOn((Date) value);
			return;
		}
		
		if ( FOREIGN_RECORD_ID_PROPERTY.equals(key) ) {
			setForeignRecordId((Long) value);
			return;
		}
		
		if ( LAST_ATTEMPT_ON_PROPERTY.equals(key) ) {
			setLastAttemptOn((Date) value);
			return;
		}
		
		if ( MODIFIED_ON_PROPERTY.equals(key) ) {
			setModifiedOn((Date) value);
			return;
		}

		if ( NUMBER_OF_ATTEMPTS_PROPERTY.equals(key) ) {
			setNumberOfAttempts((Integer) value);
			return;
		}
		
		if ( TABLE_NAME_PROPERTY.equals(key) ) {
			setTableName((String) value);
			return;
		}

		// Keys that this entity does not declare are left to the superclass.
		super.setValueForKey(key, value);
	}

	@Override
	public Object getValueForKey(String key) {
		if ( CREATED_ON_PROPERTY.equals(key) ) {
			return getCreatedOn();
		}
		
		if ( FOREIGN_RECORD_ID_PROPERTY.equals(key) ) {
			return getForeignRecordId();
		}
		
		if ( LAST_ATTEMPT_ON_PROPERTY.equals(key) ) {
			return getLastAttemptOn();
		}
		
		if ( MODIFIED_ON_PROPERTY.equals(key) ) {
			return getModifiedOn();
		}
		
		if ( NUMBER_OF_ATTEMPTS_PROPERTY.equals(key) ) {
			return getNumberOfAttempts();
		}
	    
		if ( TABLE_NAME_PROPERTY.equals(key) ) {
			return getTableName();
		}

	    return super.getValueForKey(key);
	}

	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Returns early when the list held under key already contains value, as judged by equals.
		// This entity declares no list properties of its own, so the add itself is left to the
		// superclass.
		List valueList = (List) getValueForKey(key);
		if (valueList != null) {
			for (int i = 0; i < valueList.size(); i++) {
				if (valueList.get(i).equals(value))
					return; // valueList unchanged
			}
		}

		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult result) {
		// Failures are collected in result rather than thrown: a 41-character tableName adds one
		// failure, 40 characters pass, and a null tableName is not checked.
		if (getTableName() != null && getTableName().length() > 40) {
			result.addFailure(ValidationFailure.validationFailure(this,
					TABLE_NAME_PROPERTY, "The maximum width for this field is 40."));
		}
		// The superclass's checks run after this one and add to the same result.
		super.validateForSave(result);
	}
}
