/*
 * Adds a membership's start and expiry dates and its owning contact on top of ProductItem, whose
 * keys are kept first in the key set. The dates are plain fields: each setter prepares the
 * property, swaps the value and reports old and new values to the object context. The contact is a
 * ValueHolder relationship that is mapped into this object's context on write. Key-value calls for
 * these three keys are dispatched here; every other key reaches ProductItem.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ProductItem;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Persisted attributes and relationships of a membership: the product item a contact holds for a membership product.
 */
public abstract class _Membership extends ProductItem implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String EXPIRY_DATE_PROPERTY = "expiryDate";
    public static final String START_DATE_PROPERTY = "startDate";

    public static final String CONTACT_PROPERTY = "contact";

    public static final Set<String> _PropertyKeys;

    static {
        // ProductItem's keys come first and stay in their order; the membership's own keys follow
        // in the order added, and the result cannot be modified.
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(ProductItem._PropertyKeys);
        keys.add(EXPIRY_DATE_PROPERTY);
        keys.add(START_DATE_PROPERTY);
        keys.add(CONTACT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Stored as java.util.Date values; the key-value path compares them by instant, not by object
     * identity.
     */
    private Date expiryDate;
    private Date startDate;

    private ValueHolder contact;

    public Date getExpiryDate() {
        // Prepares the attribute without relationship faulting so a not-yet-loaded object is
        // filled in before the date is returned.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        return this.expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);
        }
        // The previous date is captured after prepareForAccess so the context is told the real
        // stored value; for example, clearing a loaded expiry date reports that date as old and
        // null as new.
        Date old = this.expiryDate;
        this.expiryDate = expiryDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, EXPIRY_DATE_PROPERTY, old, expiryDate);
        }
    }

    public Date getStartDate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
        }
        return this.startDate;
    }

    /**
     * Follows the setExpiryDate pattern; nothing here checks that the start date comes before the
     * expiry date.
     */
    public void setStartDate(Date startDate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
        }
        Date old = this.startDate;
        this.startDate = startDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, START_DATE_PROPERTY, old, startDate);
        }
    }

    public Contact getContact() {
        // Lazy faulting lets the context resolve the contact before the holder is read; without a
        // context the holder's value comes back directly.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact) this.contact.getValue();
    }

    public void setContact(Contact contact) {
        if (contact != null && this.objectContext != null) {
            // The contact is replaced by the instance this object's context holds for the same
            // ObjectId, keeping both ends in one context; null bypasses the lookup and empties the
            // holder.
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
     * Both date keys map to Date.class and contact to Contact.class; other keys defer to
     * ProductItem's static table, which this static method hides rather than overrides.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (EXPIRY_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (START_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (CONTACT_PROPERTY.equals(key)) {
            return Contact.class;
        }
        return ProductItem.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Date.compareTo compares millisecond instants, so two distinct Date objects for the same
        // instant are treated as equal and the write is skipped, while dates one millisecond apart
        // are written. A contact is none of the compared types and is reassigned unless old and
        // new are both null.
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
        // Each matched key returns right after its setter, so only unmatched keys reach
        // ProductItem.
        if (EXPIRY_DATE_PROPERTY.equals(key)) {
            setExpiryDate((Date) value);
            return;
        }
        if (START_DATE_PROPERTY.equals(key)) {
            setStartDate((Date) value);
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
        if (EXPIRY_DATE_PROPERTY.equals(key)) {
            return getExpiryDate();
        }
        if (START_DATE_PROPERTY.equals(key)) {
            return getStartDate();
        }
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
        // Finds duplicates by equals in the key's current list; this class has no to-many key, so
        // ProductItem receives every add that gets through.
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
        // No key is handled here; removals are left entirely to ProductItem.
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Adds no membership-specific rules, such as date ordering; only ProductItem's checks run.
        super.validateForSave(result);
    }

}
