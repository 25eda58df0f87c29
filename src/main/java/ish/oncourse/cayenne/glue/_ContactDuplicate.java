/*
 * Represents a stored pairing of two Contact objects flagged as possible duplicates, with a match
 * score, a false-positive flag, created and modified dates, and the SystemUser that created it, as
 * an object managed by a Cayenne context. Plain attributes sit in ordinary fields, and the three
 * links sit in ValueHolder fields. When a context is attached, every getter and setter first calls
 * prepareForAccess, and attribute setters report old and new values through propertyChanged. The
 * string-keyed methods dispatch to these accessors by the property-name constants and pass any
 * other key on to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.SystemUser;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _ContactDuplicate extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String IS_FALSE_POSITIVE_PROPERTY = "isFalsePositive";
    public static final String MATCH_SCORE_PROPERTY = "matchScore";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String CREATED_BY_USER_PROPERTY = "createdByUser";
    public static final String FIRST_CONTACT_PROPERTY = "firstContact";
    public static final String SECOND_CONTACT_PROPERTY = "secondContact";

    /**
     * Built once in the static block and shared by every instance; getEntityPropertyKeys returns
     * this same set.
     */
    public static final Set<String> _PropertyKeys;


    static {
    	// A LinkedHashSet keeps the order of the add calls, so iteration yields createdOn first
    	// and secondContact last.
    	Set<String> propertyKeys = new LinkedHashSet<String>();
        propertyKeys.add(CREATED_ON_PROPERTY);
        propertyKeys.add(IS_FALSE_POSITIVE_PROPERTY);
        propertyKeys.add(MATCH_SCORE_PROPERTY);
        propertyKeys.add(MODIFIED_ON_PROPERTY);
        propertyKeys.add(CREATED_BY_USER_PROPERTY);
        propertyKeys.add(FIRST_CONTACT_PROPERTY);
        propertyKeys.add(SECOND_CONTACT_PROPERTY);
        // Wrapping makes the shared set read-only, so callers cannot add or remove keys.
        _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
    }

    private Date createdOn;
    private Boolean isFalsePositive;
    private Integer matchScore;
    private Date modifiedOn;
    /**
     * Relationship fields are holders: getters read them with getValue and setters write them with
     * setValue, so the fields themselves are never reassigned in this class.
     */
    private ValueHolder createdByUser;
    private ValueHolder firstContact;
    private ValueHolder secondContact;

    public Date getCreatedOn() {
        // Without a context the object is detached and the field is returned as it stands.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is kept before overwriting so that propertyChanged can receive both
        // old and new values.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }
    public Boolean getIsFalsePositive() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_FALSE_POSITIVE_PROPERTY, false);
        }
        return isFalsePositive;
    }

    public void setIsFalsePositive(Boolean isFalsePositive) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_FALSE_POSITIVE_PROPERTY, false);
        }
        Boolean oldIsFalsePositive = this.isFalsePositive;
        this.isFalsePositive = isFalsePositive;
        if(objectContext != null) {
            objectContext.propertyChanged(this, IS_FALSE_POSITIVE_PROPERTY, oldIsFalsePositive, isFalsePositive);
        }
    }
    public Integer getMatchScore() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MATCH_SCORE_PROPERTY, false);
        }
        return matchScore;
    }

    /**
     * Stores any Integer, null included, with no range check, and reports a change even when the
     * new value equals the old one.
     */
    public void setMatchScore(Integer matchScore) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MATCH_SCORE_PROPERTY, false);
        }
        Integer oldMatchScore = this.matchScore;
        this.matchScore = matchScore;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MATCH_SCORE_PROPERTY, oldMatchScore, matchScore);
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
    public SystemUser getCreatedByUser() {
        if(objectContext != null) {
            // Passes true, unlike the attribute getters, so the context may fault in the related
            // object lazily before the holder is read.
            objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }
        return (SystemUser)createdByUser.getValue();
    }

    public void setCreatedByUser(SystemUser createdByUser) {
		// A non-null user is swapped for the object with the same ObjectId in this object's own
		// context, so the link never points at an instance registered in another context.
		if (createdByUser != null) {
			createdByUser = (SystemUser)this.getObjectContext().localObject(createdByUser.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
        }
        // The change is recorded through the holder's setValue; unlike the attribute setters, this
        // method makes no propertyChanged call of its own.
        this.createdByUser.setValue(createdByUser);
    }


    public Contact getFirstContact() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, FIRST_CONTACT_PROPERTY, true);
        }
        return (Contact)firstContact.getValue();
    }

    public void setFirstContact(Contact firstContact) {
		if (firstContact != null) {
			firstContact = (Contact)this.getObjectContext().localObject(firstContact.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, FIRST_CONTACT_PROPERTY, true);
        }
        this.firstContact.setValue(firstContact);
    }


    public Contact getSecondContact() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SECOND_CONTACT_PROPERTY, true);
        }
        return (Contact)secondContact.getValue();
    }

    public void setSecondContact(Contact secondContact) {
		if (secondContact != null) {
			secondContact = (Contact)this.getObjectContext().localObject(secondContact.getObjectId(), null);
		}
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SECOND_CONTACT_PROPERTY, true);
        }
        this.secondContact.setValue(secondContact);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Compares the key with each constant in turn; both contact keys give Contact.class, and any
     * unmatched key, null included, is answered by PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(MATCH_SCORE_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(CREATED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if(FIRST_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if(SECOND_CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object val) {
        // A null key is ignored, so no setter or superclass call happens.
        if (key == null) {
            return;
        }

        // Skips the write when the new value equals the current one. With both non-null,
        // BigDecimal, Integer and Date are compared by compareTo and String by equals, so a
        // current matchScore of 5 and a new 5 give compareTo 0 and setMatchScore is not called;
        // any other type, such as Boolean, Contact or SystemUser, counts as different and is
        // always set. With either side null, they count as equal only when both are null.
        if (!(((val != null) && (this.getValueForKey(key) != null)) ? 
				((val instanceof BigDecimal) ? (((BigDecimal)val).compareTo(((BigDecimal)this.getValueForKey(key)))==0)
                    : (val instanceof Integer) ? (((Integer)val).compareTo(((Integer)this.getValueForKey(key)))==0)
					: (val instanceof String) ? ((String)val).equals(this.getValueForKey(key))
						: (val instanceof Date) ? (((Date)val).compareTo(((Date)this.getValueForKey(key)))==0)
            		: false) : ((val == null) && (this.getValueForKey(key) == null)))) {

            // Known keys go to their typed setter after a cast, so each change passes through the
            // same context bookkeeping as a direct setter call.
            if(CREATED_ON_PROPERTY.equals(key)) {
                setCreatedOn((Date)val);
                return;
            }
            if(IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
                setIsFalsePositive((Boolean)val);
                return;
            }
            if(MATCH_SCORE_PROPERTY.equals(key)) {
                setMatchScore((Integer)val);
                return;
            }
            if(MODIFIED_ON_PROPERTY.equals(key)) {
                setModifiedOn((Date)val);
                return;
            }
            if(CREATED_BY_USER_PROPERTY.equals(key)) {
                setCreatedByUser((SystemUser)val);
                return;
            }
            if(FIRST_CONTACT_PROPERTY.equals(key)) {
                setFirstContact((Contact)val);
                return;
            }
            if(SECOND_CONTACT_PROPERTY.equals(key)) {
                setSecondContact((Contact)val);
                return;
            }

        } else {
            // the new value equals the current one, nothing to change
            return;
        }
        // Reached only for a changed value whose key matches none of the constants above.
        super.setValueForKey(key, val);
    }


    /**
     * Dispatches through the public getters, so access preparation still runs; an unknown key goes
     * to the superclass.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(IS_FALSE_POSITIVE_PROPERTY.equals(key)) {
            return getIsFalsePositive();
        }
        if(MATCH_SCORE_PROPERTY.equals(key)) {
            return getMatchScore();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(CREATED_BY_USER_PROPERTY.equals(key)) {
            return getCreatedByUser();
        }
        if(FIRST_CONTACT_PROPERTY.equals(key)) {
            return getFirstContact();
        }
        if(SECOND_CONTACT_PROPERTY.equals(key)) {
            return getSecondContact();
        }

        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

		// The current value is treated as a List; if any element equals the new value the call
		// returns, so nothing is added twice, otherwise the superclass adds it. A null list skips
		// the scan.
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
        if (key == null) {
            return;
        }
        
        super.removeValueForKey(key, value);
    }


    /**
     * Adds no checks of its own; validation is left entirely to the superclass.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }


}
