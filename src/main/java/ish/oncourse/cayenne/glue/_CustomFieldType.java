/*
 * Stores a field definition made up of a name, a default value, a mandatory flag, creation and
 * modification dates, and a to-many list of CustomField objects. Attribute accessors ask the
 * attached context to prepare the property and report old and new values, skipping both while
 * detached. The list is changed only through addToCustomFields and removeFromCustomFields, which
 * key-based add and remove also route to, while getCustomFields hands out read-only copies.
 * validateForSave enforces length limits on the default value and the name, then defers to
 * PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CustomField;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public  abstract class _CustomFieldType extends PersistentObject implements KeyCoding {

		private static final long serialVersionUID = 1L;

    // Constructors
    public _CustomFieldType(){ }


	
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DEFAULT_VALUE_PROPERTY = "defaultValue";
	public static final String IS_MANDATORY_PROPERTY = "isMandatory";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NAME_PROPERTY = "name";
	
	/**
	 * This key names a to-many relationship rather than an attribute, which is why it is declared
	 * apart from the others.
	 */
	public static final String CUSTOM_FIELDS_PROPERTY = "customFields";
	
	/**
	 * Insertion order is kept by the LinkedHashSet, and the unmodifiable wrapper stops callers
	 * from changing the shared set.
	 */
	public static final Set<String> _PropertyKeys;
	
	static {
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(CREATED_ON_PROPERTY);
		keys.add(DEFAULT_VALUE_PROPERTY);
		keys.add(IS_MANDATORY_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(NAME_PROPERTY);
		keys.add(CUSTOM_FIELDS_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(keys);
	}

	private Date createdOn;

	public Date getCreatedOn() {
		if(this.objectContext != null) {
			// The false flag marks a plain attribute; the relationship accessors below pass true
			// so the context can resolve the list first.
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// The old value is kept so propertyChanged receives both sides; nothing is reported while
		// detached.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, this.createdOn);
		}
	}
	


	private String defaultValue;

	public String getDefaultValue() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DEFAULT_VALUE_PROPERTY, false);
		}
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, DEFAULT_VALUE_PROPERTY, false);
		}
		Object oldValue = this.defaultValue;
		this.defaultValue = defaultValue;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, DEFAULT_VALUE_PROPERTY, oldValue, this.defaultValue);
		}
	}
	


	/**
	 * A Boolean wrapper, so an unset flag (null) stays distinct from false.
	 */
	private Boolean isMandatory;

	public Boolean getIsMandatory() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, IS_MANDATORY_PROPERTY, false);
		}
		return isMandatory;
	}

	public void setIsMandatory(Boolean isMandatory) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, IS_MANDATORY_PROPERTY, false);
		}
		Object oldValue = this.isMandatory;
		this.isMandatory = isMandatory;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, IS_MANDATORY_PROPERTY, oldValue, this.isMandatory);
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
	


	private String name;

	public String getName() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		return name;
	}

	public void setName(String name) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
		}
		Object oldValue = this.name;
		this.name = name;
		if(this.objectContext != null) {
			this.objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, this.name);
		}
	}
	

	private List<CustomField> customFields;

	public List<CustomField> getCustomFields() {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		// Returns a read-only snapshot: callers cannot change the relationship through it, and
		// later adds or removes do not show up in a list already returned.
		return Collections.unmodifiableList(new ArrayList<CustomField>(customFields));
	}

	public void addToCustomFields(CustomField customField) {
		if(this.objectContext != null) {
			// The swap to this context's instance happens only when a context is attached and the
			// argument is non-null; otherwise the argument is added as passed, including null.
			if(customField != null) {
				customField =  (CustomField)this.objectContext.localObject(customField.getObjectId(), null);
			}
			this.objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		// No duplicate check is made here; duplicates are filtered only when adding through
		// addValueForKey.
		this.customFields.add(customField);
	}

	public void removeFromCustomFields(CustomField customField) {
		if(this.objectContext != null) {
			this.objectContext.prepareForAccess(this, CUSTOM_FIELDS_PROPERTY, true);
		}
		// List.remove drops the first equal element, and an absent element leaves the list
		// unchanged.
		this.customFields.remove(customField);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Static, so it hides PersistentObject's version. The customFields key reports its element
	 * type, CustomField, not a list type.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			return String.class;
		}
		if (IS_MANDATORY_PROPERTY.equals(key)) {
			return Boolean.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (NAME_PROPERTY.equals(key)) {
			return String.class;
		}
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return CustomField.class;
		}


		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object val) {
		// A null key is ignored.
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
		
		// Only the five attributes are dispatched here; customFields, like any unknown key, goes
		// to the superclass.
		if (CREATED_ON_PROPERTY.equals(key)) {
			this.setCreatedOn((Date) val);
		} else if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			this.setDefaultValue((String) val);
		} else if (IS_MANDATORY_PROPERTY.equals(key)) {
			this.setIsMandatory((Boolean) val);
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			this.setModifiedOn((Date) val);
		} else if (NAME_PROPERTY.equals(key)) {
			this.setName((String) val);
		} else {
			super.setValueForKey(key, val);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Reading customFields through this method also yields the read-only snapshot from
		// getCustomFields.
		if (CREATED_ON_PROPERTY.equals(key)) {
			return this.getCreatedOn();
		} else if (DEFAULT_VALUE_PROPERTY.equals(key)) {
			return this.getDefaultValue();
		} else if (IS_MANDATORY_PROPERTY.equals(key)) {
			return this.getIsMandatory();
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return this.getModifiedOn();
		} else if (NAME_PROPERTY.equals(key)) {
			return this.getName();
		} else if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			return this.getCustomFields();
		} else {
			return super.getValueForKey(key);
		}
	}


	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) return;
		
		// Avoid having duplicate values in List and set
		List list = (List) getValueForKey(key);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object o = list.get(i);
				if (o.equals(value)) { return; }
			}
		}
		
		// Only customFields is handled locally; other keys go to the superclass.
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			this.addToCustomFields((CustomField) value);
		} else {
			super.addValueForKey(key, value);
		}
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) return;
		
		// Removal for customFields goes through removeFromCustomFields; other keys go to the
		// superclass.
		if (CUSTOM_FIELDS_PROPERTY.equals(key)) {
			this.removeFromCustomFields((CustomField) value);
		} else {
			super.removeValueForKey(key, value);
		}
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		
		// A null default passes, and anything over 32000 characters adds a failure without
		// stopping the later checks.
		if ((this.getDefaultValue() != null) && (this.getDefaultValue().length() > 32000)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, DEFAULT_VALUE_PROPERTY, "The maximum width for this field is 32000."));
		}


		// The name check runs independently, so a 101-character name together with an oversized
		// default produces two failures before the inherited checks run.
		if ((this.getName() != null) && (this.getName().length() > 100)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
		}

		super.validateForSave(validationResult);
	}
}
