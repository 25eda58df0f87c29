/*
 * Persistent entity base for a payslip, holding timestamps, an id, public and private notes, a
 * status, a to-one contact, and two to-many lists of pay lines and payment-out lines. When there
 * is an object context, each accessor first asks it to resolve the property. Attribute setters
 * then report the old and new value, and the to-one setter moves the target into this context and
 * stores it in a ValueHolder. To-many adders do the same move before appending to a plain list.
 * The key-coding methods route property names to these accessors, and validateForSave caps both
 * notes fields at 32000 characters before running the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.PayslipStatus;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Payslip extends Payable implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
    public static final String STATUS_PROPERTY = "status";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String PAYLINES_PROPERTY = "paylines";
    public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";

    /**
     * Property names in declaration order. The set is wrapped unmodifiable because
     * getEntityPropertyKeys returns this single shared instance.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NOTES_PROPERTY);
        keys.add(PRIVATE_NOTES_PROPERTY);
        keys.add(STATUS_PROPERTY);
        keys.add(CONTACT_PROPERTY);
        keys.add(PAYLINES_PROPERTY);
        keys.add(PAYMENT_IN_LINES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Date createdOn;
    private Long id;
    private Date modifiedOn;
    private String notes;
    private String privateNotes;
    private PayslipStatus status;
    /**
     * The to-one contact lives in a ValueHolder, while the to-many sides below are plain Lists
     * changed only through the addTo and removeFrom methods.
     */
    private ValueHolder contact;
    private List<PayLine> paylines;
    private List<PaymentOutLine> paymentInLines;


    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Resolving through the context before reading the field makes oldValue the stored value,
     * which propertyChanged needs in order to record the change; the same order holds in every
     * attribute setter here.
     */
    public void setCreatedOn(Date newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldValue = this.createdOn;
        this.createdOn = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, newValue);
        }
    }


    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    /**
     * Goes through the same change reporting as any other attribute, so writing id through this
     * setter is tracked like a normal field.
     */
    public void setId(Long newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldValue = this.id;
        this.id = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, newValue);
        }
    }


    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, newValue);
        }
    }


    public String getNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        return this.notes;
    }

    public void setNotes(String newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        String oldValue = this.notes;
        this.notes = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, newValue);
        }
    }


    public String getPrivateNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        return this.privateNotes;
    }

    public void setPrivateNotes(String newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        String oldValue = this.privateNotes;
        this.privateNotes = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldValue, newValue);
        }
    }


    public PayslipStatus getStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        return this.status;
    }

    public void setStatus(PayslipStatus newValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        PayslipStatus oldValue = this.status;
        this.status = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, newValue);
        }
    }


    /**
     * The relationship getter passes true to prepareForAccess, where attribute getters pass false.
     */
    public Contact getContact() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)this.contact.getValue();
    }
        
    public void setContact(Contact newValue) {
        // A non-null contact is replaced by the instance with the same ObjectId in this object's
        // context; null passes through and clears the link.
        if (newValue != null) {
            newValue = (Contact)getObjectContext().localObject(newValue.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(newValue);
    }


    public List<PayLine> getPaylines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        // Returns a read-only snapshot: callers cannot change paylines through it, and later
        // additions or removals do not show up in a list already returned.
        return Collections.unmodifiableList(new ArrayList<PayLine>(paylines));
    }
    public void addToPaylines(PayLine obj) {
        if (objectContext != null) {
            // Only when a context exists is the line swapped for this context's instance; without
            // a context the argument is appended as given, and null is appended too.
            if (obj != null) {
                obj = (PayLine)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        // The plain list allows duplicates here; duplicate filtering happens only in
        // addValueForKey.
        this.paylines.add(obj);
    }
    public void removeFromPaylines(PayLine obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        // List.remove drops only the first element equal to obj, and does nothing if none matches.
        this.paylines.remove(obj);
    }

    public List<PaymentOutLine> getPaymentInLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        // Same snapshot rule as getPaylines: the copy is unmodifiable and is not updated
        // afterwards.
        return Collections.unmodifiableList(new ArrayList<PaymentOutLine>(paymentInLines));
    }
    public void addToPaymentInLines(PaymentOutLine obj) {
        if (objectContext != null) {
            if (obj != null) {
                // As with paylines, the context-local swap happens only when a context exists.
                obj = (PaymentOutLine)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        this.paymentInLines.add(obj);
    }
    public void removeFromPaymentInLines(PaymentOutLine obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
        }
        // Removes the first equal element only; a missing element leaves the list unchanged.
        this.paymentInLines.remove(obj);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * For the to-many keys, paylines and paymentInLines, this returns the element type, PayLine or
     * PaymentOutLine, not List. Unknown or null keys fall back to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if (CREATED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        } else if (ID_PROPERTY.equals(propertyName)) {
            return Long.class;
        } else if (MODIFIED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        } else if (NOTES_PROPERTY.equals(propertyName)) {
            return String.class;
        } else if (PRIVATE_NOTES_PROPERTY.equals(propertyName)) {
            return String.class;
        } else if (STATUS_PROPERTY.equals(propertyName)) {
            return PayslipStatus.class;
        } else if (CONTACT_PROPERTY.equals(propertyName)) {
            return Contact.class;
        } else if (PAYLINES_PROPERTY.equals(propertyName)) {
            return PayLine.class;
        } else if (PAYMENT_IN_LINES_PROPERTY.equals(propertyName)) {
            return PaymentOutLine.class;
        } else {
            return PersistentObject.getDataTypeForKey(propertyName);
        }
    }

    public void setValueForKey(String key, Object newValue) {
        if (null == key) {
            return;
        }
        // Returns early when nothing would change. Two nulls return, and so do equal BigDecimal,
        // Integer, String or Date values; for example, setting notes to "a" when it is already "a"
        // fires no setter and reports no change. A Long id or a status value skips these
        // comparisons and is always passed to its setter.
        if ((null != newValue) && (null != getValueForKey(key)))  {
            if (newValue instanceof BigDecimal) {
                if (((BigDecimal)newValue).compareTo(((BigDecimal)getValueForKey(key)))==0) {
                    return;
                }
            } else if (newValue instanceof Integer) {
                if (((Integer)newValue).compareTo(((Integer)getValueForKey(key)))==0) {
                    return;
                }
            } else if (newValue instanceof String) {
                if (((String)newValue).equals(((String)getValueForKey(key)))) {
                    return;
                }
            } else if (newValue instanceof Date) {
                if (((Date)newValue).compareTo(((Date)getValueForKey(key)))==0) {
                    return;
                }
            }
        } else if ((null == newValue) && (null == getValueForKey(key))) {
            return;
        }

        // Only attribute and to-one keys are dispatched here. The paylines and paymentInLines keys
        // are not matched and reach super.setValueForKey, while addValueForKey and
        // removeValueForKey route them to the list methods.
        if (CREATED_ON_PROPERTY.equals(key)) { 
            setCreatedOn((Date) newValue);
        } else if (ID_PROPERTY.equals(key)) { 
            setId((Long) newValue);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) { 
            setModifiedOn((Date) newValue);
        } else if (NOTES_PROPERTY.equals(key)) { 
            setNotes((String) newValue);
        } else if (PRIVATE_NOTES_PROPERTY.equals(key)) { 
            setPrivateNotes((String) newValue);
        } else if (STATUS_PROPERTY.equals(key)) { 
            setStatus((PayslipStatus) newValue);
        } else if (CONTACT_PROPERTY.equals(key)) { 
            setContact((Contact) newValue);
        } else {
            super.setValueForKey(key,newValue);
        }
    }

    /**
     * The to-many keys return the unmodifiable snapshots from getPaylines and getPaymentInLines,
     * which is the List that addValueForKey scans for duplicates.
     */
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (ID_PROPERTY.equals(key)) {
            return getId();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (NOTES_PROPERTY.equals(key)) {
            return getNotes();
        } else if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return getPrivateNotes();
        } else if (STATUS_PROPERTY.equals(key)) {
            return getStatus();
        } else if (CONTACT_PROPERTY.equals(key)) {
            return getContact();
        } else if (PAYLINES_PROPERTY.equals(key)) {
            return getPaylines();
        } else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            return getPaymentInLines();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object newValue) {
        if (null == key) {
            return;
        }
        // The current snapshot is scanned, and an element equal to newValue makes the call a
        // no-op. For example, adding a PayLine already in paylines returns before addToPaylines
        // runs, so the list stays without duplicates.
        java.util.List list = (java.util.List)getValueForKey(key);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(newValue)) {
                    return;
                }
            }
        }
        // Known to-many keys go to the typed adders, which do the context-local swap; other keys
        // are left to the superclass.
        if (PAYLINES_PROPERTY.equals(key)) {
            addToPaylines((PayLine) newValue);
        } else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            addToPaymentInLines((PaymentOutLine) newValue);
        } else {
            super.addValueForKey(key, newValue);
        }
    }

    /**
     * A null key is ignored. The to-many keys remove through the typed methods, which drop only
     * the first equal element, and other keys go to the superclass.
     */
    public void removeValueForKey(String key, Object oldValue) {
        if (null == key) {
            return;
        }
        if (PAYLINES_PROPERTY.equals(key)) {
            removeFromPaylines((PayLine) oldValue);
        } else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            removeFromPaymentInLines((PaymentOutLine) oldValue);
        } else {
            super.removeValueForKey(key, oldValue);
        }
    }

    public void validateForSave(ValidationResult validationResult) {
        // Each notes field is checked on its own, so one save can collect up to two failures. A
        // null field passes, a field of exactly 32000 characters passes, and one of 32001
        // characters adds a failure against that property.
        if ((this.getNotes() != null) && (this.getNotes().length() > 32000)) {
            validationResult.addFailure(
                ValidationFailure.validationFailure(this, 
                    NOTES_PROPERTY,
                    "The maximum width for this field is 32000."));
        }        if ((this.getPrivateNotes() != null) && (this.getPrivateNotes().length() > 32000)) {
            validationResult.addFailure(
                ValidationFailure.validationFailure(this, 
                    PRIVATE_NOTES_PROPERTY,
                    "The maximum width for this field is 32000."));
        }

        // Superclass validation runs after this class's length checks, and both add to the same
        // ValidationResult.
        super.validateForSave(validationResult);
    }

}
