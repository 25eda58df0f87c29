/*
 * Holds the persistent state of a discount membership relation type entity: three attribute fields
 * and two to-one relationships, one to a ContactRelationType and one to a DiscountMembership, with
 * no to-many lists. Accessors notify the attached object context through prepareForAccess before
 * each access and, for attributes, through propertyChanged after each write. The string-keyed
 * methods route the property name constants to these accessors and pass any other key to
 * PersistentObject. The static key set and getDataTypeForKey list the same five names and their
 * types.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.DiscountMembership;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _DiscountMembershipRelationType extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String CONTACT_RELATION_TYPE_PROPERTY = "contactRelationType";
    public static final String DISCOUNT_MEMBERSHIP_PROPERTY = "discountMembership";

    /**
     * Read-only set of the five property names in declaration order, created once when the class
     * loads.
     */
    public static final Set<String> _PropertyKeys;
    
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(CONTACT_RELATION_TYPE_PROPERTY);
        keys.add(DISCOUNT_MEMBERSHIP_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }
        
    /**
     * Attribute fields should be accessed only through the accessors below so the context sees
     * every read and change.
     */
    private Date createdOn;
    private Date modifiedOn;
    private Long willowId;
    // To-One Relationships
    private ValueHolder contactRelationType;
    /**
     * Like contactRelationType above, this holder's value is the related object or null. The
     * getters dereference the holder directly, so it must be set before the first read.
     */
    private ValueHolder discountMembership;

    /**
     * When no context is attached, the stored value is returned directly with no notification.
     */
    public Date getCreatedOn() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * The previous value is read before the assignment so the context can be given both the old
     * and new values. The same three steps repeat in the other attribute setters.
     */
    public void setCreatedOn(Date theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        Date oldValue = this.createdOn;
        this.createdOn = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, theValue);
        }
    }

    public Date getModifiedOn() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        Date oldValue = this.modifiedOn;
        this.modifiedOn = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, theValue);
        }
    }

    public Long getWillowId() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }

        Long oldValue = this.willowId;
        this.willowId = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, theValue);
        }
    }
    
    /**
     * Relationship getters pass true as the last argument to prepareForAccess, where attribute
     * getters pass false.
     */
    public ContactRelationType getContactRelationType() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CONTACT_RELATION_TYPE_PROPERTY, true);
        }
        return (ContactRelationType) this.contactRelationType.getValue();
    }
    
    /**
     * A non-null argument is looked up by ObjectId in this object's context, and that local copy
     * is what the holder stores, so an object from another context still links to this context's
     * instance. Null clears the link. Unlike the attribute setters, no propertyChanged is issued.
     */
    public void setContactRelationType(ContactRelationType theValue) {
        ContactRelationType localValue = theValue;
        if(theValue != null) {
            localValue = (ContactRelationType) this.getObjectContext().localObject(theValue.getObjectId(), null);
        }
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CONTACT_RELATION_TYPE_PROPERTY, true);
        }

        this.contactRelationType.setValue(localValue);
    }
    
    
    public DiscountMembership getDiscountMembership() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_PROPERTY, true);
        }
        return (DiscountMembership) this.discountMembership.getValue();
    }
    
    /**
     * Uses the same conversion as setContactRelationType, applied to the DiscountMembership side;
     * passing null clears it.
     */
    public void setDiscountMembership(DiscountMembership theValue) {
        DiscountMembership localValue = theValue;
        if(theValue != null) {
            localValue = (DiscountMembership) this.getObjectContext().localObject(theValue.getObjectId(), null);
        }
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_PROPERTY, true);
        }

        this.discountMembership.setValue(localValue);
    }
    

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Returns the value type for each of the five names; an unknown or null key is answered by
     * PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(CONTACT_RELATION_TYPE_PROPERTY.equals(key)) {
            return ContactRelationType.class;
        }
        if(DISCOUNT_MEMBERSHIP_PROPERTY.equals(key)) {
            return DiscountMembership.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Returns without writing when the old and new values are equal: BigDecimal, Integer and Date
     * are compared with compareTo, String with equals, and two nulls also count as equal. For
     * example, a Date holding the same millisecond as createdOn is skipped, so no propertyChanged
     * fires. A Long willowId equal to the stored one matches none of the branches and is written
     * again.
     */
    public void setValueForKey(String inKey, Object value) {
        if (inKey == null)
            return;
        if ((value != null) && (getValueForKey(inKey) != null)) {
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) value)
                .compareTo((java.math.BigDecimal) getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value)
                .compareTo((Integer) getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(inKey))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value)
                .compareTo((Date) getValueForKey(inKey)) == 0) {
                    return;
                }
            }
        } else if ((value == null)
                && (getValueForKey(inKey) == null)) {
            return;
        }
        // Each known key's value is cast to its declared type before dispatch, so a value of
        // another type fails with ClassCastException. Unknown keys go to the superclass.
        if(CREATED_ON_PROPERTY.equals(inKey)) {
            setCreatedOn((Date)value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(inKey)) {
            setModifiedOn((Date)value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(inKey)) {
            setWillowId((Long)value);
            return;
        }
        if(CONTACT_RELATION_TYPE_PROPERTY.equals(inKey)) {
            setContactRelationType((ContactRelationType)value);
            return;
        }
        if(DISCOUNT_MEMBERSHIP_PROPERTY.equals(inKey)) {
            setDiscountMembership((DiscountMembership)value);
            return;
        }
        super.setValueForKey(inKey, value);
    }

    public Object getValueForKey(String inKey) {
        if(CREATED_ON_PROPERTY.equals(inKey)) {
            return getCreatedOn();
        }
        if(MODIFIED_ON_PROPERTY.equals(inKey)) {
            return getModifiedOn();
        }
        if(WILLOW_ID_PROPERTY.equals(inKey)) {
            return getWillowId();
        }
        if(CONTACT_RELATION_TYPE_PROPERTY.equals(inKey)) {
            return getContactRelationType();
        }
        if(DISCOUNT_MEMBERSHIP_PROPERTY.equals(inKey)) {
            return getDiscountMembership();
        }
        return super.getValueForKey(inKey);
    }

    /**
     * This class has no to-many relationship, so every key reaches the superclass, but only after
     * checking that the current value, read as a List, does not already contain obj.
     */
    public void addValueForKey(String inKey, Object obj) {
        if (inKey == null)
            return;
        List array = (List) getValueForKey(inKey);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).equals(obj)) {
                    return;
                }
            }
        }
        super.addValueForKey(inKey, obj);
    }

    /**
     * Nothing is handled locally: a null key is ignored and any other key is passed straight to
     * the superclass.
     */
    public void removeValueForKey(String inKey, Object obj) {
        if (inKey == null)
            return;
        super.removeValueForKey(inKey, obj);
    }


    /**
     * Validation is left entirely to PersistentObject.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
