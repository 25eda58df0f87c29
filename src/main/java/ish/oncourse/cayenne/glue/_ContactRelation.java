/*
 * Represents a stored, typed link from one Contact to another, carrying a ContactRelationType and
 * created and modified dates, as an object managed by a Cayenne context. The two dates live in
 * plain fields and the three links in ValueHolder fields. When a context is attached, every getter
 * and setter calls prepareForAccess first, and the date setters report old and new values through
 * propertyChanged. The key-value methods route string keys to these accessors by the property-name
 * constants and send unknown keys to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelationType;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _ContactRelation extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String FROM_CONTACT_PROPERTY = "fromContact";
    public static final String RELATION_TYPE_PROPERTY = "relationType";
    public static final String TO_CONTACT_PROPERTY = "toContact";

    /**
     * Shared, read-only set of the five property names in declaration order, from createdOn to
     * toContact; getEntityPropertyKeys hands out this same instance.
     */
    public static final Set<String> _PropertyKeys;


    static {
    	Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(FROM_CONTACT_PROPERTY);
        propertyKeys.add(RELATION_TYPE_PROPERTY);
        propertyKeys.add(TO_CONTACT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    private Date createdOn;
    private Date modifiedOn;
    /**
     * fromContact and toContact are separate holders of the same Contact type, so which end a
     * contact sits on is decided only by which setter or key is used.
     */
    private ValueHolder fromContact;
    private ValueHolder relationType;
    private ValueHolder toContact;

    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // Captures the old date before the field changes, since propertyChanged needs both values
        // to record the update.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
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
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }
    public Contact getFromContact() {
        if(objectContext != null) {
            // The true argument lets the context resolve the relationship lazily; the date getters
            // pass false.
            objectContext.prepareForAccess(this, FROM_CONTACT_PROPERTY, true);
        }
        return (Contact)fromContact.getValue();
    }

    public void setFromContact(Contact fromContact) {
		// The incoming contact is replaced by its counterpart with the same ObjectId in this
		// object's context before being stored; null skips the lookup and is stored as is.
		if (fromContact != null) {
			fromContact = (Contact)this.getObjectContext().localObject(fromContact.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, FROM_CONTACT_PROPERTY, true);
        }
        this.fromContact.setValue(fromContact);
    }


    public ContactRelationType getRelationType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, RELATION_TYPE_PROPERTY, true);
        }
        return (ContactRelationType)relationType.getValue();
    }

    public void setRelationType(ContactRelationType relationType) {
		if (relationType != null) {
			// The relation type is likewise localised into this context by ObjectId, so a type
			// fetched in another context can be passed in.
			relationType = (ContactRelationType)this.getObjectContext().localObject(relationType.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, RELATION_TYPE_PROPERTY, true);
        }
        // Only the holder is updated; no propertyChanged call is made here.
        this.relationType.setValue(relationType);
    }


    public Contact getToContact() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TO_CONTACT_PROPERTY, true);
        }
        return (Contact)toContact.getValue();
    }

    public void setToContact(Contact toContact) {
		if (toContact != null) {
			toContact = (Contact)this.getObjectContext().localObject(toContact.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TO_CONTACT_PROPERTY, true);
        }
        this.toContact.setValue(toContact);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Both contact keys map to Contact.class and relationType to ContactRelationType.class; a null
     * or unknown key falls through to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(FROM_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if(RELATION_TYPE_PROPERTY.equals(key)) {
            return ContactRelationType.class;
        }
        if(TO_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }

        // Returns early when the value is unchanged: two Dates equal under compareTo, for example,
        // skip setModifiedOn, whereas a Contact or ContactRelationType never matches this test and
        // is always passed to its setter, even when it is the same object. Null counts as equal
        // only to null.
        if (!(((val != null) && (this.getValueForKey(key) != null)) ? 
				((val instanceof BigDecimal) ? (((BigDecimal)val).compareTo(((BigDecimal)this.getValueForKey(key)))==0)
                    : (val instanceof Integer) ? (((Integer)val).compareTo(((Integer)this.getValueForKey(key)))==0)
					: (val instanceof String) ? ((String)val).equals(this.getValueForKey(key))
						: (val instanceof Date) ? (((Date)val).compareTo(((Date)this.getValueForKey(key)))==0)
            		: false) : ((val == null) && (this.getValueForKey(key) == null)))) {

            if(CREATED_ON_PROPERTY.equals(key)) {
                setCreatedOn((Date)val);
                return;
            }
            if(MODIFIED_ON_PROPERTY.equals(key)) {
                setModifiedOn((Date)val);
                return;
            }
            if(FROM_CONTACT_PROPERTY.equals(key)) {
                setFromContact((Contact)val);
                return;
            }
            if(RELATION_TYPE_PROPERTY.equals(key)) {
                setRelationType((ContactRelationType)val);
                return;
            }
            if(TO_CONTACT_PROPERTY.equals(key)) {
                setToContact((Contact)val);
                return;
            }

        } else {
            // the new value equals the current one, nothing to change
            return;
        }
        // Only a changed value under a key outside the five constants gets here.
        super.setValueForKey(key, val);
    }


    /**
     * Each known key is read through its public getter, so the same access preparation runs as on
     * a direct call.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(FROM_CONTACT_PROPERTY.equals(key)) {
            return getFromContact();
        }
        if(RELATION_TYPE_PROPERTY.equals(key)) {
            return getRelationType();
        }
        if(TO_CONTACT_PROPERTY.equals(key)) {
            return getToContact();
        }

        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

		// Duplicate guard: the method returns if an element of the current list already equals the
		// value, and otherwise lets the superclass add it.
		List v = (List)getValueForKey(key);
        if(v != null) {
            for(int i=0; i<v.size(); i++) {
                if(v.get(i).equals(value)) {
                    return;
                }
            }
        }

        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value) {
        // Null keys end the call before the superclass sees them.
        if (key == null) {
            return;
        }
        
        super.removeValueForKey(key, value);
    }


    /**
     * Delegates unchanged; this entity adds no validation rules of its own.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }


}
