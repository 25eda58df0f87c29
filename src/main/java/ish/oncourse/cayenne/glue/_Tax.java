/*
 * Holds a tax record's persistent state for a Cayenne object context: its code, description, rate,
 * default and GST flags, timestamps, two account links, and lists of course classes and invoice
 * lines. When a context is attached, each typed accessor first calls prepareForAccess so an
 * unresolved object or relationship is loaded before the field is touched. Attribute setters then
 * pass the old and new values to propertyChanged so the context can record the change. The
 * string-key methods send each known key to the matching typed accessor and hand any other key to
 * PersistentObject. validateForSave adds length checks before deferring to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.InvoiceLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Declared abstract, so only a subclass can be instantiated; all field state lives here and is
 * reached through the typed accessors or the string-key methods below.
 */
public abstract class _Tax extends PersistentObject implements ish.foundation.KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is the key given to the context callbacks and matched by the string-key
     * dispatch; the static block repeats these literals rather than referencing the constants, so
     * a renamed key must change in both places.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";

    public static final String DESCRIPTION_PROPERTY = "description";

    public static final String IS_DEFAULT_PROPERTY = "isDefault";

    public static final String IS_GSTTAX_TYPE_PROPERTY = "isGSTTaxType";

    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

    public static final String RATE_PROPERTY = "rate";

    public static final String TAX_CODE_PROPERTY = "taxCode";

    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";

    public static final String INVOICE_LINES_PROPERTY = "invoiceLines";

    public static final String PAYABLE_TO_ACCOUNT_PROPERTY = "payableToAccount";

    public static final String RECEIVABLE_FROM_ACCOUNT_PROPERTY = "receivableFromAccount";

    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps the eleven keys in the order they are added, and the unmodifiable
        // wrapper stops callers of getEntityPropertyKeys from changing the shared set.
        Set<String> _keys = new java.util.LinkedHashSet<String>();
        _keys.add("createdOn");
        _keys.add("description");
        _keys.add("isDefault");
        _keys.add("isGSTTaxType");
        _keys.add("modifiedOn");
        _keys.add("rate");
        _keys.add("taxCode");
        _keys.add("courseClasses");
        _keys.add("invoiceLines");
        _keys.add("payableToAccount");
        _keys.add("receivableFromAccount");
        _PropertyKeys = java.util.Collections.unmodifiableSet(_keys);
    }

    private java.util.Date createdOn;

    private java.lang.String description;

    private Boolean isDefault;

    private Boolean isGSTTaxType;

    private java.util.Date modifiedOn;

    private java.math.BigDecimal rate;

    private java.lang.String taxCode;

    /**
     * To-many lists are changed only through the addTo and removeFrom methods, because the getters
     * hand out read-only copies.
     */
    private java.util.List<ish.oncourse.cayenne.CourseClass> courseClasses;

    private java.util.List<ish.oncourse.cayenne.InvoiceLine> invoiceLines;

    /**
     * To-one links are wrapped in Cayenne ValueHolders and are read and written through getValue
     * and setValue rather than by assignment.
     */
    private org.apache.cayenne.ValueHolder payableToAccount;

    private org.apache.cayenne.ValueHolder receivableFromAccount;

    /**
     * With no context attached the field is returned directly; otherwise prepareForAccess runs
     * first with false as its last argument, as in every attribute accessor here, while the
     * relationship accessors pass true.
     */
    public java.util.Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The old value is read only after prepareForAccess has loaded the object, so
        // propertyChanged receives the stored value rather than an unloaded field; swapping the
        // steps could record the wrong old value.
        java.util.Date currentValue = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, currentValue, createdOn);
        }
    }

    public java.lang.String getDescription() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return this.description;
    }

    public void setDescription(java.lang.String description) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        java.lang.String currentValue = this.description;
        this.description = description;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, currentValue, description);
        }
    }

    public Boolean getIsDefault() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_DEFAULT_PROPERTY, false);
        }
        return this.isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_DEFAULT_PROPERTY, false);
        }
        Boolean currentValue = this.isDefault;
        this.isDefault = isDefault;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_DEFAULT_PROPERTY, currentValue, isDefault);
        }
    }

    public Boolean getIsGSTTaxType() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_GSTTAX_TYPE_PROPERTY, false);
        }
        return this.isGSTTaxType;
    }

    public void setIsGSTTaxType(Boolean isGSTTaxType) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_GSTTAX_TYPE_PROPERTY, false);
        }
        Boolean currentValue = this.isGSTTaxType;
        this.isGSTTaxType = isGSTTaxType;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_GSTTAX_TYPE_PROPERTY, currentValue, isGSTTaxType);
        }
    }

    public java.util.Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        java.util.Date currentValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, currentValue, modifiedOn);
        }
    }

    public java.math.BigDecimal getRate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        return this.rate;
    }

    /**
     * The BigDecimal is stored as given, with its scale unchanged, which is why setValueForKey
     * compares rates with compareTo instead of equals.
     */
    public void setRate(java.math.BigDecimal rate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RATE_PROPERTY, false);
        }
        java.math.BigDecimal currentValue = this.rate;
        this.rate = rate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, RATE_PROPERTY, currentValue, rate);
        }
    }

    public java.lang.String getTaxCode() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAX_CODE_PROPERTY, false);
        }
        return this.taxCode;
    }

    public void setTaxCode(java.lang.String taxCode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAX_CODE_PROPERTY, false);
        }
        java.lang.String currentValue = this.taxCode;
        this.taxCode = taxCode;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TAX_CODE_PROPERTY, currentValue, taxCode);
        }
    }

    public java.util.List<ish.oncourse.cayenne.CourseClass> getCourseClasses() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        // Returns an unmodifiable snapshot: callers cannot add to it, and later addToCourseClasses
        // calls do not show up in a list that was already returned.
        return java.util.Collections.unmodifiableList(new ArrayList<ish.oncourse.cayenne.CourseClass>(courseClasses));
    }

    public void addToCourseClasses(ish.oncourse.cayenne.CourseClass courseClass) {
        if (this.objectContext != null) {
            if (courseClass != null) {
                // The argument is replaced by the instance registered in this object's context,
                // looked up by ObjectId, so the list holds only objects from that context; a null
                // argument skips the lookup and is added as null.
                courseClass = (ish.oncourse.cayenne.CourseClass) this.objectContext.localObject(courseClass.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.add(courseClass);
    }

    public void removeFromCourseClasses(ish.oncourse.cayenne.CourseClass courseClass) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        // Removes by equals with no context lookup, so the argument should be an element as it
        // appears in the list, such as one taken from getCourseClasses.
        this.courseClasses.remove(courseClass);
    }

    public java.util.List<ish.oncourse.cayenne.InvoiceLine> getInvoiceLines() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        return java.util.Collections.unmodifiableList(new ArrayList<ish.oncourse.cayenne.InvoiceLine>(invoiceLines));
    }

    public void addToInvoiceLines(ish.oncourse.cayenne.InvoiceLine invoiceLine) {
        if (this.objectContext != null) {
            if (invoiceLine != null) {
                // Same as addToCourseClasses: the line is swapped for its copy in this context
                // before it is added.
                invoiceLine = (ish.oncourse.cayenne.InvoiceLine) this.objectContext.localObject(invoiceLine.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.add(invoiceLine);
    }

    public void removeFromInvoiceLines(ish.oncourse.cayenne.InvoiceLine invoiceLine) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
        }
        this.invoiceLines.remove(invoiceLine);
    }

    public ish.oncourse.cayenne.Account getPayableToAccount() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYABLE_TO_ACCOUNT_PROPERTY, true);
        }
        // Loads the relationship through prepareForAccess, then casts the holder's value to
        // Account.
        return (ish.oncourse.cayenne.Account) this.payableToAccount.getValue();
    }

    public void setPayableToAccount(ish.oncourse.cayenne.Account payableToAccount) {
        if (payableToAccount != null) {
            // A non-null account is swapped for its copy in this object's context. This lookup
            // calls getObjectContext() before the attached-context check below, so linking a
            // non-null account presumes a context; null clears the link without any lookup.
            payableToAccount = (ish.oncourse.cayenne.Account) this.getObjectContext().localObject(payableToAccount.getObjectId(), null);
        }

        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYABLE_TO_ACCOUNT_PROPERTY, true);
        }
        this.payableToAccount.setValue(payableToAccount);

    }

    public ish.oncourse.cayenne.Account getReceivableFromAccount() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RECEIVABLE_FROM_ACCOUNT_PROPERTY, true);
        }
        return (ish.oncourse.cayenne.Account) this.receivableFromAccount.getValue();
    }

    public void setReceivableFromAccount(ish.oncourse.cayenne.Account receivableFromAccount) {
        if (receivableFromAccount != null) {
            // Mirrors setPayableToAccount for the receivable side: a context-local copy is looked
            // up first, then the holder is updated.
            receivableFromAccount = (ish.oncourse.cayenne.Account) this.getObjectContext().localObject(receivableFromAccount.getObjectId(), null);
        }

        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RECEIVABLE_FROM_ACCOUNT_PROPERTY, true);
        }
        this.receivableFromAccount.setValue(receivableFromAccount);

    }

    public static Set<String> getEntityPropertyKeys() {
        // Returns the same unmodifiable set on every call.
        return _PropertyKeys;
    }

    /**
     * Maps a key to its value type. To-many keys give the element class rather than List, so
     * "invoiceLines" gives InvoiceLine.class, and any key not listed falls back to
     * PersistentObject's mapping.
     */
    public static java.lang.Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else if (IS_DEFAULT_PROPERTY.equals(key)) {
            return Boolean.class;
        } else if (IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
            return Boolean.class;
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (RATE_PROPERTY.equals(key)) {
            return java.math.BigDecimal.class;
        } else if (TAX_CODE_PROPERTY.equals(key)) {
            return java.lang.String.class;
        } else if (COURSE_CLASSES_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.CourseClass.class;
        } else if (INVOICE_LINES_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.InvoiceLine.class;
        } else if (PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Account.class;
        } else if (RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Account.class;
        } else {
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    @Override
    public void setValueForKey(String key, Object val) {
        // A null key is ignored and is never passed to the superclass.
        if (key == null) {
            return;
        }

        // Skip the update when the new value equals the current one
        if (val != null && this.getValueForKey(key) != null) {
            // compareTo ignores scale: setting rate to 10.0 while it holds 10.00 returns here and
            // fires no propertyChanged, whereas equals would treat the two values as different.
            if (val instanceof BigDecimal) {
                if (((BigDecimal) val).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
                    return;
                }

            } else if (val instanceof Integer) {
                // Integer and Date values are also compared by value, but Boolean and Account
                // values have no branch here, so they always reach their setter even when
                // unchanged.
                if (((Integer) val).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof String) {
                if (((String) val).equals(this.getValueForKey(key))) {
                    return;
                }

            } else if (val instanceof Date) {
                if (((Date) val).compareTo((Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (val == null && this.getValueForKey(key) == null) {
            return;
        }

        // The two list keys are absent from this chain, so setting courseClasses or invoiceLines
        // goes to super.setValueForKey; those lists are changed through addValueForKey and
        // removeValueForKey instead.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn(((java.util.Date) val));
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription(((java.lang.String) val));
        } else if (IS_DEFAULT_PROPERTY.equals(key)) {
            setIsDefault(((Boolean) val));
        } else if (IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
            setIsGSTTaxType(((Boolean) val));
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn(((java.util.Date) val));
        } else if (RATE_PROPERTY.equals(key)) {
            setRate(((java.math.BigDecimal) val));
        } else if (TAX_CODE_PROPERTY.equals(key)) {
            setTaxCode(((java.lang.String) val));
        } else if (PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
            setPayableToAccount(((ish.oncourse.cayenne.Account) val));
        } else if (RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
            setReceivableFromAccount(((ish.oncourse.cayenne.Account) val));
        } else {
            super.setValueForKey(key, val);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        } else if (DESCRIPTION_PROPERTY.equals(key)) {
            return this.getDescription();
        } else if (IS_DEFAULT_PROPERTY.equals(key)) {
            return this.getIsDefault();
        } else if (IS_GSTTAX_TYPE_PROPERTY.equals(key)) {
            return this.getIsGSTTaxType();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        } else if (RATE_PROPERTY.equals(key)) {
            return this.getRate();
        } else if (TAX_CODE_PROPERTY.equals(key)) {
            return this.getTaxCode();
        } else if (COURSE_CLASSES_PROPERTY.equals(key)) {
            return this.getCourseClasses();
        } else if (INVOICE_LINES_PROPERTY.equals(key)) {
            return this.getInvoiceLines();
        } else if (PAYABLE_TO_ACCOUNT_PROPERTY.equals(key)) {
            return this.getPayableToAccount();
        } else if (RECEIVABLE_FROM_ACCOUNT_PROPERTY.equals(key)) {
            return this.getReceivableFromAccount();
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void addValueForKey(String key, Object addObject) {
        if (key == null) {
            return;
        }

        // For the list keys getValueForKey returns a fresh copy, so this scan sees the current
        // members; the cast presumes the key names a list-valued property.
        List<Object> arrayList = ((List<Object>) this.getValueForKey(key));

        // An element already present (by equals) makes the method return unchanged, so repeated
        // adds of the same course class or invoice line don't create duplicates. Keys with no list
        // value skip the scan.
        if (arrayList != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).equals(addObject)) {
                    return;
                }
            }

        }

        // Only the two to-many keys are handled here; any other key, including the account links,
        // goes to the superclass.
        if (COURSE_CLASSES_PROPERTY.equals(key)) {
            this.addToCourseClasses((CourseClass) addObject);
        } else if (INVOICE_LINES_PROPERTY.equals(key)) {
            this.addToInvoiceLines((InvoiceLine) addObject);
        } else {
            super.addValueForKey(key, addObject);
        }
    }

    @Override
    public void removeValueForKey(String key, Object removeObject) {
        if (key == null) {
            return;
        }

        // Unlike addValueForKey there is no membership check first; an element that is not in the
        // list is passed to List.remove, which leaves the list unchanged.
        if (COURSE_CLASSES_PROPERTY.equals(key)) {
            this.removeFromCourseClasses((CourseClass) removeObject);
        } else if (INVOICE_LINES_PROPERTY.equals(key)) {
            this.removeFromInvoiceLines((InvoiceLine) removeObject);
        } else {
            super.removeValueForKey(key, removeObject);
        }
    }

    /**
     * Validates the object for save. Checks the maximum length of the
     * description and the tax code.
     */
    @Override
    public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
        // The limit is checked on the raw length: a 500-character description passes and a
        // 501-character one adds a failure.
        if ((getDescription() != null) && (getDescription().length() > 500)) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 500."));
        }
        // Checked independently of the description, so both failures can be recorded in one pass;
        // a 10-character code is the longest accepted and an 11-character one fails.
        if ((getTaxCode() != null) && (getTaxCode().length() > 10)) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "taxCode", "The maximum width for this field is 10."));
        }
        // Runs after the local checks, so PersistentObject's own validation adds to the same
        // result instead of replacing it.
        super.validateForSave(validationResult);
    }

}
