/*
 * Stores a string value together with creation and modification dates, a CustomFieldType and a
 * Contact. Every accessor first asks the attached object context to prepare the property for
 * access, and the attribute setters then report the old and new value to it; both steps are
 * skipped while the object has no context. Key-based access routes string keys through
 * getValueForKey and setValueForKey to those accessors, and any other key falls back to
 * PersistentObject. validateForSave checks the length of the value before the inherited checks
 * run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CustomFieldType;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public  abstract class _CustomField extends PersistentObject implements KeyCoding {

		private static final long serialVersionUID = 1L;

    // Constructors
    public _CustomField(){ }


	
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String VALUE_PROPERTY = "value";
	public static final String CUSTOM_FIELD_TYPE_PROPERTY = "customFieldType";
	public static final String RELATED_OBJECT_PROPERTY = "relatedObject";
	
	/**
	 * Property names in declaration order: the LinkedHashSet keeps that order for iteration, and
	 * the wrapper makes the published set read-only.
	 */
	public static final Set<String> _PropertyKeys;
	
	static {
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(CREATED_ON_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(VALUE_PROPERTY);
		keys.add(CUSTOM_FIELD_TYPE_PROPERTY);
		keys.add(RELATED_OBJECT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(keys);
	}

	private Date createdOn;

	public Date getCreatedOn() {
		if(this.objectContext != null) {
			// The false flag is used for plain attributes, and true is used for the two
			// relationships below, so the context resolves a lazy relationship only where one
			// exists.
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// The old value is captured before assignment so propertyChanged can report both sides;
		// with no context the field is set without any notification.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, this.createdOn);
		}
	}
	


	private Date modifiedOn;

	public Date getModifiedOn() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, this.modifiedOn);
		}
	}
	


	private String value;

	public String getValue() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		return value;
	}

	public void setValue(String value) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
		}
		Object oldValue = this.value;
		this.value = value;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, this.value);
		}
	}
	


	/**
	 * The to-one relationship is held in a ValueHolder rather than a plain field, so reads and
	 * writes go through getValue and setValue.
	 */
	private ValueHolder customFieldType;

	public CustomFieldType getCustomFieldType() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CUSTOM_FIELD_TYPE_PROPERTY, true);
		}
		return (CustomFieldType)customFieldType.getValue();
	}

	public void setCustomFieldType(CustomFieldType customFieldType) {
		if(customFieldType != null) {
			// A non-null type is replaced by the instance with the same ObjectId registered in
			// this object's context, so the relationship points into this context;
			// getObjectContext() is called here before the null check below, so a non-null
			// argument needs an attached object.
			customFieldType =  (CustomFieldType)this.getObjectContext().localObject(customFieldType.getObjectId(), null);
		}
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CUSTOM_FIELD_TYPE_PROPERTY, true);
		}
		this.customFieldType.setValue(customFieldType);
	}

	private ValueHolder relatedObject;

	public Contact getRelatedObject() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, RELATED_OBJECT_PROPERTY, true);
		}
		return (Contact)relatedObject.getValue();
	}

	public void setRelatedObject(Contact relatedObject) {
		if(relatedObject != null) {
			// The same swap into this object's context applies to the Contact.
			relatedObject =  (Contact)this.getObjectContext().localObject(relatedObject.getObjectId(), null);
		}
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, RELATED_OBJECT_PROPERTY, true);
		}
		this.relatedObject.setValue(relatedObject);
	}


	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Static, so it hides PersistentObject's version rather than overriding it. For example,
	 * "value" gives String.class, while an unlisted key such as "foo" gets whatever
	 * PersistentObject answers.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (VALUE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			return CustomFieldType.class;
		}
		if (RELATED_OBJECT_PROPERTY.equals(key)) {
			return Contact.class;
		}


		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object val) {
		// A null key is ignored without error.
		if (key == null) return;
		// Otherwise, let's see if we can optimize slightly
		if ((val != null) && (getValueForKey(key) != null)) {
			if (val instanceof BigDecimal) {
				if (((BigDecimal) val).compareTo((BigDecimal) getValueForKey(key)) == 0) { return; }
			} else if (val instanceof Integer) {
				if (((Integer) val).compareTo((Integer) getValueForKey(key)) == 0) { return; }
			} else if (val instanceof String) {
				if (((String) val).equals(getValueForKey(key))) { return; }
			} else if (val instanceof Date) {
				if (((Date) val).compareTo((Date) getValueForKey(key)) == 0) { return; }
			}

		} else if ((val == null) && (getValueForKey(key) == null)) { return; }
		
		// Each cast expects the property's own type, and a mismatched value throws
		// ClassCastException.
		if (CREATED_ON_PROPERTY.equals(key)) {
			this.setCreatedOn((Date) val);
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			this.setModifiedOn((Date) val);
		} else if (VALUE_PROPERTY.equals(key)) {
			this.setValue((String) val);
		} else if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			this.setCustomFieldType((CustomFieldType) val);
		} else if (RELATED_OBJECT_PROPERTY.equals(key)) {
			this.setRelatedObject((Contact) val);
		} else {
			super.setValueForKey(key, val);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Mirrors the dispatch in setValueForKey, so every key that can be set here can also be
		// read.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return this.getCreatedOn();
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return this.getModifiedOn();
		} else if (VALUE_PROPERTY.equals(key)) {
			return this.getValue();
		} else if (CUSTOM_FIELD_TYPE_PROPERTY.equals(key)) {
			return this.getCustomFieldType();
		} else if (RELATED_OBJECT_PROPERTY.equals(key)) {
			return this.getRelatedObject();
		} else {
			return super.getValueForKey(key);
		}
	}


	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) return;
		
		// Avoid having duplicate values in List and set
		List list = (List) getValueForKey(key);
		// The key's current value is cast to List, and a value equal to any element ends the call;
		// no key is handled locally, so every accepted add goes to the superclass.
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				if (o.equals(value)) { return; }
			}
		}
		
	
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) return;
		
	
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		
		// A null value passes; a value of 32001 characters adds one failure. Failures are
		// collected rather than thrown, so the inherited checks still run.
		if ((this.getValue() != null) && (this.getValue().length() > 32000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, VALUE_PROPERTY, "The maximum width for this field is 32000."));
		}

		super.validateForSave(validationResult);
	}
}
