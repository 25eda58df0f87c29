/*
 * Models the join between an invoice line and a discount as two to-one relationships, each held in
 * a ValueHolder. Getters and setters follow one pattern: let the object context prepare the
 * property when one is attached, and on write first map the target into this object's context. The
 * key-value methods dispatch the two keys to these accessors and send any other key to
 * PersistentObject. That lets generic code read and write either end by name.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.InvoiceLine;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Persisted relationships of the join between an invoice line and a discount applied to it.
 */
public abstract class _InvoiceLineDiscount extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;


    public static final String DISCOUNT_PROPERTY = "discount";
    public static final String INVOICE_LINE_PROPERTY = "invoiceLine";

    public static final Set<String> _PropertyKeys;

    static {
        // Built from an empty set rather than from PersistentObject's keys, so the entity reports
        // exactly two keys, discount before invoiceLine.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(DISCOUNT_PROPERTY);
        keys.add(INVOICE_LINE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }


    /**
     * Both relationships are ValueHolders, read and written only after the context has prepared
     * the matching property.
     */
    private ValueHolder discount;
    private ValueHolder invoiceLine;

    public Discount getDiscount() {
        // Lazy faulting lets the context resolve the discount before the holder is read; a
        // detached object returns the holder's content directly.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }
        return (Discount) this.discount.getValue();
    }

    public void setDiscount(Discount discount) {
        // Maps the discount by ObjectId to the instance registered in this object's context before
        // storing it; null is stored as is, unlinking the discount.
        if (discount != null && this.objectContext != null) {
            discount = (Discount) this.objectContext.localObject(discount.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }
        this.discount.setValue(discount);
    }

    public InvoiceLine getInvoiceLine() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
        return (InvoiceLine) this.invoiceLine.getValue();
    }

    public void setInvoiceLine(InvoiceLine invoiceLine) {
        // Same mapping step as for the discount: an invoice line from another context is swapped
        // for this context's instance, while null clears the link.
        if (invoiceLine != null && this.objectContext != null) {
            invoiceLine = (InvoiceLine) this.objectContext.localObject(invoiceLine.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
        this.invoiceLine.setValue(invoiceLine);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Checks this entity's two keys first, then falls back to PersistentObject's static lookup;
     * because the method is static, the class it is called through decides which table is used.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (DISCOUNT_PROPERTY.equals(key)) {
            return Discount.class;
        }
        if (INVOICE_LINE_PROPERTY.equals(key)) {
            return InvoiceLine.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Discount and InvoiceLine are not among the compared types, so for either key a write
        // only returns early when both the old and new values are null; setting the same discount
        // again still calls setDiscount.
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
        // The order of these checks has no effect because the two key strings differ; any key
        // other than these two goes to PersistentObject.
        if (DISCOUNT_PROPERTY.equals(key)) {
            setDiscount((Discount) value);
            return;
        }
        if (INVOICE_LINE_PROPERTY.equals(key)) {
            setInvoiceLine((InvoiceLine) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (DISCOUNT_PROPERTY.equals(key)) {
            return getDiscount();
        }
        if (INVOICE_LINE_PROPERTY.equals(key)) {
            return getInvoiceLine();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Rejects an element already present in the key's list by equals before handing the add to
        // PersistentObject; no to-many key is declared here.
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
        // Contributes no checks of its own; whatever PersistentObject validates is all that runs.
        super.validateForSave(result);
    }

}
