/*
 * Adds a to-one link from an attachment relation to an invoice, held in a Cayenne ValueHolder and
 * exposed both by typed accessors and by string keys. Its key set is AttachmentRelation's keys
 * followed by attachedInvoice, and type and value lookups answer for attachedInvoice and delegate
 * other keys to AttachmentRelation. The setter first rebinds a non-null invoice into this object's
 * context, then prepares the relationship for access and stores it. validateForSave only defers to
 * the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Invoice;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _InvoiceAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_INVOICE_PROPERTY = "attachedInvoice";

    public static final Set<String> _PropertyKeys;

    static {
        // Parent keys are copied first so iteration lists inherited properties before
        // attachedInvoice.
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_INVOICE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * The ValueHolder lets the related invoice stay an unresolved fault until it is read.
     */
    private ValueHolder attachedInvoice;

    public Invoice getAttachedInvoice() {
        if (objectContext != null) {
            // True requests relationship faulting, so the holder is resolved before getValue.
            objectContext.prepareForAccess(this, ATTACHED_INVOICE_PROPERTY, true);
        }
        return (Invoice) attachedInvoice.getValue();
    }

    public void setAttachedInvoice(Invoice invoice) {
        if (invoice != null) {
            // localObject by ObjectId yields this context's instance of the invoice, so the
            // relationship stays within one context.
            invoice = (Invoice) getObjectContext().localObject(invoice.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_INVOICE_PROPERTY, true);
        }
        attachedInvoice.setValue(invoice);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_INVOICE_PROPERTY.equals(key)) {
            return Invoice.class;
        } else {
            return AttachmentRelation.getDataTypeForKey(key);
        }
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // For attachedInvoice only null over null is skipped, because an Invoice is none of the
        // compared types; other keys still get the type-based equality check before reaching the
        // superclass.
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
        if (ATTACHED_INVOICE_PROPERTY.equals(key)) {
            setAttachedInvoice((Invoice) value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_INVOICE_PROPERTY.equals(key)) {
            return getAttachedInvoice();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Returns if the current list for key already holds an element equal to value, so
        // duplicates are never added.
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
        // Null keys return before reaching AttachmentRelation.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
}
