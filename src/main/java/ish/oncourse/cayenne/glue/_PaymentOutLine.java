/*
 * Persistent entity base for a payment-out line, holding an amount, created and modified
 * timestamps, and to-one links to an account, an invoice and a payment out. When the object has a
 * context, each attribute setter resolves the object through it before writing and then reports
 * the old and new value. Relationship setters first swap the target for its instance in this
 * object's context, then store it in a ValueHolder. The key-coding methods map property-name
 * strings onto these accessors, skip writes that would not change the value, and hand unknown keys
 * to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentOut;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _PaymentOutLine extends PaymentLine implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String AMOUNT_PROPERTY = "amount";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String ACCOUNT_IN_PROPERTY = "accountIn";
    public static final String INVOICE_PROPERTY = "invoice";
    public static final String PAYMENT_OUT_PROPERTY = "paymentOut";

    /**
     * Property names in declaration order, kept by the LinkedHashSet. The unmodifiable wrapper
     * lets getEntityPropertyKeys hand out this one shared set without callers being able to alter
     * it.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(AMOUNT_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(ACCOUNT_IN_PROPERTY);
        keys.add(INVOICE_PROPERTY);
        keys.add(PAYMENT_OUT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Money amount;
    private Date createdOn;
    private Date modifiedOn;
    /**
     * To-one relationships are held in ValueHolders, not direct references: the getters read
     * through getValue and the setters write through setValue.
     */
    private ValueHolder accountIn;
    private ValueHolder invoice;
    private ValueHolder paymentOut;


    public Money getAmount() {
        // With no object context, the plain field is read or written directly and no change is
        // reported to anyone; every accessor in this class keeps that rule.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        return this.amount;
    }

    public void setAmount(Money newValue) {
        // The object is resolved before the old value is read, so the oldValue passed to
        // propertyChanged reflects the stored state rather than an unloaded field.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        Money oldValue = this.amount;
        this.amount = newValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue, newValue);
        }
    }


    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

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


    public Account getAccountIn() {
        if (objectContext != null) {
            // Relationship accessors pass true as the last argument to prepareForAccess; attribute
            // accessors pass false.
            objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
        }
        return (Account)this.accountIn.getValue();
    }
        
    public void setAccountIn(Account newValue) {
        // A non-null target is replaced by the instance registered in this object's context,
        // looked up by its ObjectId, so the holder keeps an object from this context. Null passes
        // straight through and clears the link.
        if (newValue != null) {
            newValue = (Account)getObjectContext().localObject(newValue.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY, true);
        }
        this.accountIn.setValue(newValue);
    }


    public Invoice getInvoice() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
        }
        return (Invoice)this.invoice.getValue();
    }
        
    public void setInvoice(Invoice newValue) {
        if (newValue != null) {
            newValue = (Invoice)getObjectContext().localObject(newValue.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
        }
        this.invoice.setValue(newValue);
    }


    public PaymentOut getPaymentOut() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_OUT_PROPERTY, true);
        }
        return (PaymentOut)this.paymentOut.getValue();
    }
        
    public void setPaymentOut(PaymentOut newValue) {
        if (newValue != null) {
            newValue = (PaymentOut)getObjectContext().localObject(newValue.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_OUT_PROPERTY, true);
        }
        this.paymentOut.setValue(newValue);
    }


    /**
     * Returns the shared unmodifiable set built in the static block, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps each key of this entity to its Java type. Any other key, including null, falls back to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if (AMOUNT_PROPERTY.equals(propertyName)) {
            return Money.class;
        } else if (CREATED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        } else if (MODIFIED_ON_PROPERTY.equals(propertyName)) {
            return Date.class;
        } else if (ACCOUNT_IN_PROPERTY.equals(propertyName)) {
            return Account.class;
        } else if (INVOICE_PROPERTY.equals(propertyName)) {
            return Invoice.class;
        } else if (PAYMENT_OUT_PROPERTY.equals(propertyName)) {
            return PaymentOut.class;
        } else {
            return PersistentObject.getDataTypeForKey(propertyName);
        }
    }

    public void setValueForKey(String key, Object newValue) {
        if (null == key) {
            return;
        }
        // Skips writes that would not change the value. For example, setting createdOn to a Date
        // equal by compareTo to the current one returns before any setter runs, so no
        // propertyChanged is reported. Only BigDecimal, Integer, String and Date values are
        // compared; values of other types fall through and are set even when equal. Two nulls also
        // return early.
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

        // Keys not declared in this class are passed to super.setValueForKey.
        if (AMOUNT_PROPERTY.equals(key)) { 
            setAmount((Money) newValue);
        } else if (CREATED_ON_PROPERTY.equals(key)) { 
            setCreatedOn((Date) newValue);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) { 
            setModifiedOn((Date) newValue);
        } else if (ACCOUNT_IN_PROPERTY.equals(key)) { 
            setAccountIn((Account) newValue);
        } else if (INVOICE_PROPERTY.equals(key)) { 
            setInvoice((Invoice) newValue);
        } else if (PAYMENT_OUT_PROPERTY.equals(key)) { 
            setPaymentOut((PaymentOut) newValue);
        } else {
            super.setValueForKey(key,newValue);
        }
    }

    /**
     * Reads through the public getters, so a key lookup gets the same context resolution as a
     * direct call. Keys not declared here are answered by the superclass.
     */
    public Object getValueForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return getAmount();
        } else if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (ACCOUNT_IN_PROPERTY.equals(key)) {
            return getAccountIn();
        } else if (INVOICE_PROPERTY.equals(key)) {
            return getInvoice();
        } else if (PAYMENT_OUT_PROPERTY.equals(key)) {
            return getPaymentOut();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object newValue) {
        if (null == key) {
            return;
        }
        // The current value for the key is read as a List. If any element equals newValue, nothing
        // is added, which keeps the collection free of duplicates; a null list skips the scan.
        java.util.List list = (java.util.List)getValueForKey(key);
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(newValue)) {
                    return;
                }
            }
        }
        super.addValueForKey(key,newValue);
    }

    public void removeValueForKey(String key, Object oldValue) {
        // A null key is ignored; every other key is removed through the superclass.
        if (null == key) {
            return;
        }
        super.removeValueForKey(key,oldValue);
    }

    /**
     * Adds no constraints of its own; all checks come from the superclass.
     */
    public void validateForSave(ValidationResult validationResult) {

        super.validateForSave(validationResult);
    }

}
