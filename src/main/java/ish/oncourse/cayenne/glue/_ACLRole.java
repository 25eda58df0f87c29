/*
 * Defines the persistent fields of a role: creation and modification dates, a name, and two
 * to-many lists of ACLAccessKey and SystemUser objects. Attribute accessors call the inherited
 * objectContext's prepareForAccess before touching a field, and setters report old and new values
 * through propertyChanged. The lists are read as copies and changed only through the addTo and
 * removeFrom methods, which the key-coding methods addValueForKey and removeValueForKey route to
 * by property name. validateForSave caps the name at 45 characters before handing on to
 * PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Persistent properties of ACLRole; customizations belong in the ACLRole subclass.
 */
public abstract class _ACLRole extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String ACCESS_KEYS_PROPERTY = "accessKeys";
    public static final String SYSTEM_USERS_PROPERTY = "systemUsers";

    /**
     * Holds the five property names in the order added; shared and unmodifiable.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> entityPropertyKeys = new LinkedHashSet<String>();
        entityPropertyKeys.add(CREATED_ON_PROPERTY);
        entityPropertyKeys.add(MODIFIED_ON_PROPERTY);
        entityPropertyKeys.add(NAME_PROPERTY);
        entityPropertyKeys.add(ACCESS_KEYS_PROPERTY);
        entityPropertyKeys.add(SYSTEM_USERS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(entityPropertyKeys);
    }

    private Date createdOn;
    private Date modifiedOn;
    private String name;
    /**
     * To-many lists; getters return copies, so these are changed only through the addTo and
     * removeFrom methods, and each of those calls methods on the list with no null check, so it
     * must be set before use.
     */
    private List<ACLAccessKey> accessKeys;
    private List<SystemUser> systemUsers;

    public Date getCreatedOn() {
        // Without a context the field is read directly; the false flag marks an attribute rather
        // than a relationship.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is kept so the context receives both old and new values.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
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

    public String getName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldName = this.name;
        this.name = name;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
		}
    }

    public List<ACLAccessKey> getAccessKeys() {
        if (this.objectContext != null) {
            // true marks a relationship access, so the context may resolve the list before it is
            // copied.
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        }
		// Returns an unmodifiable snapshot: later adds or removes do not show in a list already
		// returned, and callers cannot change the role through it.
		return Collections.unmodifiableList(new ArrayList<ACLAccessKey>(accessKeys));
    }

    /**
     * When attached, a non-null key is swapped for its copy in this role's context (looked up by
     * ObjectId) before adding; when detached, obj is added as given. A null obj is added as null
     * either way.
     */
    public void addToAccessKeys(ACLAccessKey obj) {
		ACLAccessKey toManyTarget = obj;
        if (this.objectContext != null) {
			if (obj != null) {
				toManyTarget = (ACLAccessKey)this.objectContext.localObject(obj.getObjectId(), null);
			}
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        }
        this.accessKeys.add(toManyTarget);
    }

    public void removeFromAccessKeys(ACLAccessKey obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACCESS_KEYS_PROPERTY, true);
        }
        // Removes by equals, so the argument must match an element already in the list; an absent
        // object leaves the list unchanged.
        this.accessKeys.remove(obj);
    }

    public List<SystemUser> getSystemUsers() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        }
		return Collections.unmodifiableList(new ArrayList<SystemUser>(systemUsers));
    }

    public void addToSystemUsers(SystemUser obj) {
		SystemUser toManyTarget = obj;
        if (this.objectContext != null) {
			if (obj != null) {
				toManyTarget = (SystemUser)this.objectContext.localObject(obj.getObjectId(), null);
			}
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        }
        // No propertyChanged is sent from here; only the list itself is changed.
        this.systemUsers.add(toManyTarget);
    }

    public void removeFromSystemUsers(SystemUser obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SYSTEM_USERS_PROPERTY, true);
        }
        this.systemUsers.remove(obj);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns the element type for the two list properties, not List; unknown names fall back to
     * PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ACCESS_KEYS_PROPERTY.equals(key)) {
            return ACLAccessKey.class;
        }
        if (SYSTEM_USERS_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
        // Skips writes that would not change the value: BigDecimal, Integer and Date compare with
        // compareTo, String with equals. Example: setting name to "Staff" when it is already
        // "Staff" returns here without calling setName.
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
    	// Only the three attributes are set here; the list properties and any other names go to
    	// PersistentObject.
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		setCreatedOn((Date)value);
    		return;
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		setModifiedOn((Date)value);
    		return;
    	}
    	if (NAME_PROPERTY.equals(key)) {
    		setName((String)value);
    		return;
    	}
		super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		return getCreatedOn();
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		return getModifiedOn();
    	}
    	if (NAME_PROPERTY.equals(key)) {
    		return getName();
    	}
    	// Returns the read-only copies, not the backing lists.
    	if (ACCESS_KEYS_PROPERTY.equals(key)) {
    		return getAccessKeys();
    	}
    	if (SYSTEM_USERS_PROPERTY.equals(key)) {
    		return getSystemUsers();
    	}
		return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
    	// For list properties this scans the current copy; a value already equal to an element is
    	// not added a second time.
    	List currentList = (List)getValueForKey(key);
    	if (currentList != null) {
			for (int i = 0; i < currentList.size(); ++i) {
				if (currentList.get(i).equals(value)) {
					return;
				}
			}
		}
    	// The two list names go to their addTo methods; any other name goes to PersistentObject.
    	if (ACCESS_KEYS_PROPERTY.equals(key)) {
    		addToAccessKeys((ACLAccessKey)value);
    		return;
    	}
    	if (SYSTEM_USERS_PROPERTY.equals(key)) {
    		addToSystemUsers((SystemUser)value);
    		return;
    	}
		super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
		// Removal is routed by name to the matching removeFrom method; unknown names go to
		// PersistentObject.
		if (ACCESS_KEYS_PROPERTY.equals(key)) {
			removeFromAccessKeys((ACLAccessKey)value);
			return;
		}
		if (SYSTEM_USERS_PROPERTY.equals(key)) {
			removeFromSystemUsers((SystemUser)value);
			return;
		}
		super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {

        // A name longer than 45 characters adds a failure to result: a 46-character name fails, 45
        // passes, and null is not checked. The save is not stopped here; the failure is only
        // recorded.
        if(getName() != null && getName().length() > 45) {
        	result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY,
                "The maximum width for this field is 45."));
        }

        // Runs after this class's own check, so PersistentObject's failures are added after the
        // name failure.
        super.validateForSave(result);
    }

}
