/*
 * Holds an export template's seven fields (creation and modification dates, a byte-array data
 * body, an entity name, a key code, a name and a version number) behind typed accessors and a
 * string-keyed interface. Every getter and setter calls prepareForAccess on the object context
 * first, and every setter reports the old and new value through propertyChanged; with no context
 * they just read or write the field. setValueForKey and getValueForKey dispatch on the property
 * constants and fall back to PersistentObject for other keys. validateForSave enforces length
 * limits on three strings before the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _ExportTemplate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATA_PROPERTY = "data";
    public static final String ENTITY_PROPERTY = "entity";
    public static final String KEY_CODE_PROPERTY = "keyCode";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String VERSION_NUMBER_PROPERTY = "versionNumber";

    public static final Set<String> _PropertyKeys;

    static {
        // Insertion order fixes the order getEntityPropertyKeys callers see, here alphabetical by
        // key; the unmodifiable wrapper keeps the shared static set from being altered.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DATA_PROPERTY);
        keys.add(ENTITY_PROPERTY);
        keys.add(KEY_CODE_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(VERSION_NUMBER_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Neither date is filled in by this class; both change only through their setters or
     * setValueForKey.
     */
    private java.util.Date createdOn;

    /**
     * Template body; setValueForKey has no comparison for byte arrays, so a keyed write of a
     * non-null array always reaches setData.
     */
    private byte[] data;

    private java.lang.String entity;

    private java.lang.String keyCode;

    private java.util.Date modifiedOn;

    private java.lang.String name;

    /**
     * Integer-typed, so setValueForKey compares it with compareTo: writing 3 over a stored 3 is
     * skipped.
     */
    private Integer versionNumber;

    public java.util.Date getCreatedOn() {
        if (objectContext != null) {
            // Passing false marks a plain attribute rather than a relationship; the call lets the
            // context resolve a hollow object before the field is read.
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is captured before assignment so propertyChanged can report both
        // sides of the change.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        // With a context the change is recorded for tracking; without one the field changes and
        // nothing is notified.
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue,
                    createdOn);
        }
    }

    public byte[] getData() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        }
        return data;
    }

    public void setData(byte[] data) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        }
        Object oldValue = this.data;
        this.data = data;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DATA_PROPERTY, oldValue, data);
        }
    }

    public java.lang.String getEntity() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        }
        return entity;
    }

    public void setEntity(java.lang.String entity) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        }
        Object oldValue = this.entity;
        this.entity = entity;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ENTITY_PROPERTY, oldValue,
                    entity);
        }
    }

    public java.lang.String getKeyCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        return keyCode;
    }

    public void setKeyCode(java.lang.String keyCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        }
        Object oldValue = this.keyCode;
        this.keyCode = keyCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, KEY_CODE_PROPERTY, oldValue,
                    keyCode);
        }
    }

    public java.util.Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue,
                    modifiedOn);
        }
    }

    public java.lang.String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(java.lang.String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }

    public Integer getVersionNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        }
        return versionNumber;
    }

    /**
     * Same read, capture, assign, notify order as the other setters; swapping the notification
     * before the assignment would leave the context seeing the old value in the field.
     */
    public void setVersionNumber(Integer versionNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        }
        Object oldValue = this.versionNumber;
        this.versionNumber = versionNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VERSION_NUMBER_PROPERTY,
                    oldValue, versionNumber);
        }
    }

    /**
     * Static, so the key list is available without an instance; every call returns the same
     * unmodifiable set.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns the Java type stored under each key, e.g. byte[].class for data and Integer.class
     * for versionNumber; an unknown key goes to PersistentObject's static lookup rather than being
     * rejected here.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (DATA_PROPERTY.equals(key)) {
            return byte[].class;
        } else if (ENTITY_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (NAME_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else if (VERSION_NUMBER_PROPERTY.equals(key)) {
            return Integer.class;
        } else {
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Returns early when the incoming value equals the stored one, so no propertyChanged event
        // is raised for a write that changes nothing. BigDecimal uses compareTo, so 2.50 over a
        // stored 2.5 is skipped, and Date compareTo skips an equal instant. Byte arrays are not
        // compared and are always written.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        // Each known key goes to its typed setter, so keyed writes get the same context
        // notification as direct calls; the casts expect the value to have the type
        // getDataTypeForKey reports for that key.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((java.util.Date) value);
        } else if (DATA_PROPERTY.equals(key)) {
            setData((byte[]) value);
        } else if (ENTITY_PROPERTY.equals(key)) {
            setEntity((java.lang.String) value);
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            setKeyCode((java.lang.String) value);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((java.util.Date) value);
        } else if (NAME_PROPERTY.equals(key)) {
            setName((java.lang.String) value);
        } else if (VERSION_NUMBER_PROPERTY.equals(key)) {
            setVersionNumber((Integer) value);
        } else {
            // Keys this class does not define are handed to PersistentObject.
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads go through the typed getters so keyed access also triggers prepareForAccess.
     */
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (DATA_PROPERTY.equals(key)) {
            return getData();
        } else if (ENTITY_PROPERTY.equals(key)) {
            return getEntity();
        } else if (KEY_CODE_PROPERTY.equals(key)) {
            return getKeyCode();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (NAME_PROPERTY.equals(key)) {
            return getName();
        } else if (VERSION_NUMBER_PROPERTY.equals(key)) {
            return getVersionNumber();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Reads the current value for key as a List; if any element equals value the add is
        // skipped, otherwise PersistentObject's addValueForKey performs it.
        List values = (List) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
            }
        }
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value) {
        // A null key is ignored rather than passed to the superclass.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
        // Each limit is checked on its own, so a 41-character entity and a 101-character name add
        // two failures to the same result; null values pass every check.
        if (getEntity() != null && getEntity().length() > 40) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, ENTITY_PROPERTY, "The maximum width for this field is 40."));
		}
        if (getKeyCode() != null && getKeyCode().length() > 80) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The maximum width for this field is 80."));
		}
        if (getName() != null && getName().length() > 100) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
		}
		// Superclass validation runs after the width checks and adds its failures to the same
		// result.
		super.validateForSave(validationResult);
	}
}
