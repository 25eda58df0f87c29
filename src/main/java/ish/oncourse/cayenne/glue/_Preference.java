/*
 * Defines the stored fields of a preference record: two timestamps, a global flag, a name, a raw
 * byte value, a string value, a numeric id and a to-one link to a SystemUser. They can be reached
 * through typed getters and setters or by string key. When the object is attached to a context,
 * each getter first calls prepareForAccess so a hollow object or unresolved relationship can be
 * resolved. Each attribute setter also reports the old and new values through propertyChanged so
 * the context can record the edit. The key-based methods route a property name to the matching
 * typed accessor and pass unknown names to the parent class. validateForSave checks text widths
 * before the parent's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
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

/**
 * Do not modify, use {@link ish.oncourse.cayenne.Preference} class instead.
 */
public abstract class _Preference extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String IS_GLOBAL_PROPERTY = "isGlobal";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String VALUE_PROPERTY = "value";
    public static final String VALUE_STRING_PROPERTY = "valueString";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    
    public static final String USER_PROPERTY = "user";

    /**
     * Names of all properties in declaration order. The LinkedHashSet keeps the attributes first
     * and the user relationship last, and the unmodifiable wrapper stops callers from adding keys
     * at run time.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(IS_GLOBAL_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(VALUE_PROPERTY);
        keys.add(VALUE_STRING_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);

        keys.add(USER_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Date createdOn;

    private Boolean isGlobal;

    private Date modifiedOn;

    private String name;

    private byte[] value;

    private String valueString;

    private Long willowId;

    /**
     * To-one link to a SystemUser. It is read and replaced through getValue and setValue on this
     * holder, and its prepareForAccess calls pass true as the relationship flag.
     */
    private ValueHolder user;


    /**
     * Every attribute getter follows this pattern. When attached, it calls prepareForAccess with
     * the property name and false, marking an attribute rather than a relationship, then reads the
     * field. A detached object just returns the field.
     */
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Every attribute setter prepares the property, keeps the previous value and, after assigning,
     * passes the old and new values to propertyChanged so the context can track the edit.
     */
    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Boolean getIsGlobal() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_GLOBAL_PROPERTY, false);
        }
        return isGlobal;
    }

    public void setIsGlobal(Boolean isGlobal) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_GLOBAL_PROPERTY, false);
        }
        Object oldValue = this.isGlobal;
        this.isGlobal = isGlobal;
        if(objectContext != null) {
            objectContext.propertyChanged(this, IS_GLOBAL_PROPERTY, oldValue, isGlobal);
        }
    }

    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public String getName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(String name) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        Object oldValue = this.name;
        this.name = name;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }

    /**
     * Returns the stored array itself. setValueForKey has no equality shortcut for byte arrays, so
     * writing the same bytes again still reaches setValue.
     */
    public byte[] getValue() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
        }
        return value;
    }

    public void setValue(byte[] value) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_PROPERTY, false);
        }
        Object oldValue = this.value;
        this.value = value;
        if(objectContext != null) {
            objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
        }
    }

    public String getValueString() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_STRING_PROPERTY, false);
        }
        return valueString;
    }

    public void setValueString(String valueString) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALUE_STRING_PROPERTY, false);
        }
        Object oldValue = this.valueString;
        this.valueString = valueString;
        if(objectContext != null) {
            objectContext.propertyChanged(this, VALUE_STRING_PROPERTY, oldValue, valueString);
        }
    }

    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    public SystemUser getUser() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, USER_PROPERTY, true);
        }
        return (SystemUser) this.user.getValue();
    }

    /**
     * A non-null user is replaced by the instance registered in this object's own context, looked
     * up by its ObjectId, so the holder stores an object of this context. Null clears the link.
     */
    public void setUser(SystemUser user) {
        if(user != null) {
            user = (SystemUser) getObjectContext().localObject(user.getObjectId(), null);
        }
        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, USER_PROPERTY, true);
        }
        this.user.setValue(user);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static lookup from property name to Java type. For example, "valueString" gives String.class
     * and "user" gives SystemUser.class. Any other name, null included, falls back to
     * PersistentObject's mapping.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(IS_GLOBAL_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if(VALUE_PROPERTY.equals(key)) {
            return byte[].class;
        }
        if(VALUE_STRING_PROPERTY.equals(key)) {
            return String.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        else {
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    
    /**
     * Sets a property by name but skips the write when nothing would change: either both values
     * are null, or both are non-null and equal as BigDecimal, Integer, String or Date. Values of
     * other types, such as Boolean, Long or byte[], always reach the setter even when equal.
     */
    public void setValueForKey(String key, Object val) {
        if(key == null) { return; } 
        if(val != null && getValueForKey(key) != null) {
            if(val instanceof BigDecimal) {
                // compareTo ignores scale, so a stored 2.50 and a new 2.5 count as equal: no
                // setter runs and no change is reported.
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof Integer) {
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof java.lang.String) {
                if(((java.lang.String)val).equals(getValueForKey(key))) return;
            }
            else if(val instanceof Date) {
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        }
        else if(val == null && getValueForKey(key) == null) {
            return;
        }
        
        // Each known key casts the value to its declared type and calls the typed setter, so the
        // change notification still happens. Unknown keys go to the parent class.
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) val);
            return;
        }
        if(IS_GLOBAL_PROPERTY.equals(key)) {
            setIsGlobal((Boolean) val);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) val);
            return;
        }
        if(NAME_PROPERTY.equals(key)) {
            setName((String) val);
            return;
        }
        if(VALUE_PROPERTY.equals(key)) {
            setValue((byte[]) val);
            return;
        }
        if(VALUE_STRING_PROPERTY.equals(key)) {
            setValueString((String) val);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) val);
            return;
        }
        if(USER_PROPERTY.equals(key)) {
            setUser((SystemUser) val);
            return;
        }
        else {
            super.setValueForKey(key, val);
            return;
        }
    }

    /**
     * Reads through the typed getters rather than the fields, so the context is prepared just as
     * with a direct call. Unrecognised names are answered by the parent.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(IS_GLOBAL_PROPERTY.equals(key)) {
            return getIsGlobal();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if(VALUE_PROPERTY.equals(key)) {
            return getValue();
        }
        if(VALUE_STRING_PROPERTY.equals(key)) {
            return getValueString();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        if(USER_PROPERTY.equals(key)) {
            return getUser();
        }
        else {
            return super.getValueForKey(key);
        }
    }

    @SuppressWarnings("rawtypes")
    public void addValueForKey(String key, Object val) {
        if(key == null) { return; } 
        
        final List listVal = (List) getValueForKey(key);
        if(listVal != null) {
            for(int i = 0;i < listVal.size(); i++) {
                if(listVal.get(i).equals(val)) return;
            }
        }
        super.addValueForKey(key, val);
    }

    public void removeValueForKey(String key, Object val) {
        if(key == null) { return; } 
        super.removeValueForKey(key, val);
    }

    @Override
    public void validateForSave(ValidationResult result) {
    	if ((getName() != null) && getName().length() > 128) {
    		result.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 128."));
    	}
    	if ((getValueString() != null) && getValueString().length() > 1000) {
    		result.addFailure(ValidationFailure.validationFailure(this, "valueString", "The maximum width for this field is 1000."));
    	}
        super.validateForSave(result);
    }



}
