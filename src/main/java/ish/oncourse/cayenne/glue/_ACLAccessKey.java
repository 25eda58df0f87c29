/*
 * Defines the persistent fields of an access-key record: its creation and modification dates, an
 * includesChildren flag, a KeyCode, an integer mask and a to-one link to an ACLRole. Each getter
 * and setter first calls the inherited objectContext's prepareForAccess, and each attribute setter
 * then reports the old and new value through propertyChanged, so the context tracks edits. The
 * key-coding methods route a property name string to these typed accessors and hand unknown names
 * to PersistentObject. The constants, the _PropertyKeys set and getDataTypeForKey all list the
 * same six names and must be kept in step.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.KeyCode;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Persistent properties of ACLAccessKey; customizations belong in the ACLAccessKey subclass.
 */
public abstract class _ACLAccessKey extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String INCLUDES_CHILDREN_PROPERTY = "includesChildren";
    public static final String KEYCODE_PROPERTY = "keycode";
    public static final String MASK_PROPERTY = "mask";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String ROLE_PROPERTY = "role";

    /**
     * Property names in declaration order; built once in the static block and shared by every
     * instance.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps insertion order, so callers that iterate the keys see them in the
        // order added below.
        Set<String> entityPropertyKeys = new LinkedHashSet<String>();
        entityPropertyKeys.add(CREATED_ON_PROPERTY);
        entityPropertyKeys.add(INCLUDES_CHILDREN_PROPERTY);
        entityPropertyKeys.add(KEYCODE_PROPERTY);
        entityPropertyKeys.add(MASK_PROPERTY);
        entityPropertyKeys.add(MODIFIED_ON_PROPERTY);
        entityPropertyKeys.add(ROLE_PROPERTY);
        // Wrapped as unmodifiable so no caller can add or remove keys from the shared set.
        _PropertyKeys = Collections.unmodifiableSet(entityPropertyKeys);
    }

    /**
     * Backing fields for the attributes; read and written only through the accessors below, so the
     * context is consulted first.
     */
    private Date createdOn;
    private Boolean includesChildren;
    private KeyCode keycode;
    private Integer mask;
    private Date modifiedOn;
    /**
     * The to-one relationship is held in a Cayenne ValueHolder, not as a plain reference; getRole
     * and setRole call methods on it with no null check, so it must be set before either is used.
     */
    private ValueHolder role;

    public Date getCreatedOn() {
        // With no context (a detached object) the field is read directly; the false flag marks
        // this as a plain attribute, not a relationship.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The old value is captured before the overwrite so propertyChanged can report both sides
        // of the change.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
		// Detached objects change silently; only an attached object reports the edit to its
		// context.
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
		}
    }

    public Boolean getIncludesChildren() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INCLUDES_CHILDREN_PROPERTY, false);
        }
        return this.includesChildren;
    }

    public void setIncludesChildren(Boolean includesChildren) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INCLUDES_CHILDREN_PROPERTY, false);
        }
        Boolean oldIncludesChildren = this.includesChildren;
        this.includesChildren = includesChildren;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, INCLUDES_CHILDREN_PROPERTY, oldIncludesChildren, includesChildren);
		}
    }

    public KeyCode getKeycode() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, KEYCODE_PROPERTY, false);
        }
        return this.keycode;
    }

    public void setKeycode(KeyCode keycode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, KEYCODE_PROPERTY, false);
        }
        KeyCode oldKeycode = this.keycode;
        this.keycode = keycode;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, KEYCODE_PROPERTY, oldKeycode, keycode);
		}
    }

    public Integer getMask() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MASK_PROPERTY, false);
        }
        return this.mask;
    }

    public void setMask(Integer mask) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MASK_PROPERTY, false);
        }
        Integer oldMask = this.mask;
        this.mask = mask;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, MASK_PROPERTY, oldMask, mask);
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
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
		}
    }

    public ACLRole getRole() {
        if (this.objectContext != null) {
            // Passes true, unlike the attribute getters, because this is a relationship access
            // that may need resolving before the holder is read.
            this.objectContext.prepareForAccess(this, ROLE_PROPERTY, true);
        }
        return (ACLRole)this.role.getValue();
    }

    /**
     * A non-null role is first looked up in this object's own context by its ObjectId, so the link
     * always points at the copy in the same context; this lookup goes through getObjectContext, so
     * a non-null role needs this object to have a context. A null role clears the link.
     */
    public void setRole(ACLRole role) {
		ACLRole toOneTarget = null;
		if (role != null) {
			toOneTarget = (ACLRole)this.getObjectContext().localObject(role.getObjectId(), null);
		}
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ROLE_PROPERTY, true);
        }
        this.role.setValue(toOneTarget);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type by exact string match; any name not listed here,
     * including null, is answered by PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (INCLUDES_CHILDREN_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if (KEYCODE_PROPERTY.equals(key)) {
            return KeyCode.class;
        }
        if (MASK_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (ROLE_PROPERTY.equals(key)) {
            return ACLRole.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored rather than passed on.
        if (key == null) {
			return;
		}
        // Skips the write when the new value equals the current one, so no propertyChanged is sent
        // for a non-change. BigDecimal uses compareTo, so 1.0 and 1.00 count as equal; Integer and
        // Date also use compareTo, String uses equals. Boolean and KeyCode values match no branch
        // and always reach their setter.
        if (value != null && getValueForKey(key) != null) {
			if (value instanceof BigDecimal) {
				BigDecimal valueBigDecimal = (BigDecimal)value;
				BigDecimal valueForKeyBigDecimal = (BigDecimal)getValueForKey(key);
				if (valueBigDecimal.compareTo(valueForKeyBigDecimal) == 0) {
					return;
				}
			} else if (value instanceof Integer) {
				Integer valueInteger = (Integer)value;
				Integer valueForKeyInteger = (Integer)getValueForKey(key);
				if (valueInteger.compareTo(valueForKeyInteger) == 0) {
					return;
				}
			} else if (value instanceof String) {
				String valueString = (String)value;
				String valueForKeyString = (String)getValueForKey(key);
				if (valueString.equals(valueForKeyString)) {
					return;
				}
			} else if (value instanceof Date) {
				Date valueDate = (Date)value;
				Date valueForKeyDate = (Date)getValueForKey(key);
				if (valueDate.compareTo(valueForKeyDate) == 0) {
					return;
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			return;
		}
    	// Dispatches by name to the typed setter, casting the value; a value of the wrong type for
    	// its key fails the cast.
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		setCreatedOn((Date)value);
    		return;
    	}
    	if (INCLUDES_CHILDREN_PROPERTY.equals(key)) {
    		setIncludesChildren((Boolean)value);
    		return;
    	}
    	if (KEYCODE_PROPERTY.equals(key)) {
    		setKeycode((KeyCode)value);
    		return;
    	}
    	if (MASK_PROPERTY.equals(key)) {
    		setMask((Integer)value);
    		return;
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		setModifiedOn((Date)value);
    		return;
    	}
    	if (ROLE_PROPERTY.equals(key)) {
    		setRole((ACLRole)value);
    		return;
    	}
		// Names this class does not own are handled by PersistentObject.
		super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
    	// Each branch goes through the public getter, so context preparation happens on key-based
    	// reads too.
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		return getCreatedOn();
    	}
    	if (INCLUDES_CHILDREN_PROPERTY.equals(key)) {
    		return getIncludesChildren();
    	}
    	if (KEYCODE_PROPERTY.equals(key)) {
    		return getKeycode();
    	}
    	if (MASK_PROPERTY.equals(key)) {
    		return getMask();
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		return getModifiedOn();
    	}
    	if (ROLE_PROPERTY.equals(key)) {
    		return getRole();
    	}
		return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
    	// The current value for the key is cast to a List and scanned with equals; a value already
    	// present is not added again.
    	List currentList = (List)getValueForKey(key);
    	if (currentList != null) {
			for (int i = 0; i < currentList.size(); ++i) {
				if (currentList.get(i).equals(value)) {
					return;
				}
			}
		}
		// This entity has no to-many properties of its own, so every add is handed to
		// PersistentObject after the duplicate check.
		super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        // Only the null-key guard is done here; all removals go to PersistentObject.
        if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
    }

    /**
     * No field checks of its own; validation is left entirely to PersistentObject.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
