/*
 * Extends the unavailable-rule relation entity with a to-one contact link and routes it through
 * the key-value accessors, leaving every other key to UnavailableRuleRelation. The link lives in a
 * ValueHolder. Reads and writes first let the object context prepare the property, and writes map
 * the contact into this object's context before storing it.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Adds the contact relationship to UnavailableRuleRelation.
 */
public abstract class _ContactUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;


    public static final String CONTACT_PROPERTY = "contact";

    /**
     * Parent keys first, then contact, wrapped read-only so callers cannot alter the entity's key
     * list.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(UnavailableRuleRelation._PropertyKeys);
        keys.add(CONTACT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }


    private ValueHolder contact;

    public Contact getContact() {
        // Prepares the relationship with lazy faulting before the holder is read; without a
        // context nothing is resolved and the raw holder value is returned.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact) this.contact.getValue();
    }

    public void setContact(Contact contact) {
        if (contact != null && this.objectContext != null) {
            // Re-fetches the contact by ObjectId from this object's context, so a contact loaded
            // elsewhere is replaced by this context's instance; passing null skips the lookup and
            // unsets the relationship.
            contact = (Contact) this.objectContext.localObject(contact.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Answers Contact.class for the contact key and otherwise asks the parent's static table;
     * calling the parent class directly would not see this key.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        return UnavailableRuleRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Same-value writes are ignored. BigDecimal, Integer and Date use compareTo, String uses
        // equals, and both-null returns early. A Contact argument is none of these, so it reaches
        // setContact unless both the old and new values are null.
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
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        if (CONTACT_PROPERTY.equals(key)) {
            setContact((Contact) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (CONTACT_PROPERTY.equals(key)) {
            return getContact();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Duplicate guard: an element equal to one already in the key's list is not added; the add
        // itself happens in UnavailableRuleRelation.
        List<?> values = (List<?>) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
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
        // Adds no checks here; validation rules come only from UnavailableRuleRelation.
        super.validateForSave(result);
    }

}
