/*
 * Maps an account record onto a Cayenne-managed persistent object with six plain attributes, one
 * to-one link to a parent account and twelve to-many lists of related records. Each accessor first
 * lets the inherited objectContext, when one is attached, prepare the property for access. Each
 * attribute setter then reports the old and new value back to that context. The string key-coding
 * methods route generic reads, writes, adds and removes by property name to the typed accessors,
 * and fall back to PersistentObject for any name not handled here. validateForSave adds length
 * checks on two text fields before the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Tax;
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

/**
 * Abstract, so instances come from a concrete subclass; the by-name methods further down supply
 * the KeyCoding behaviour.
 */
public abstract class _Account extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Property names shared by the accessors, the context notifications and the key-coding
     * methods; the literals in getDataTypeForKey, setValueForKey, getValueForKey, addValueForKey
     * and removeValueForKey repeat these values, so renaming one means changing both places.
     */
    public static final String ACCOUNT_CODE_PROPERTY = "accountCode";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String IS_ENABLED_PROPERTY = "isEnabled";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String TYPE_PROPERTY = "type";
    public static final String CHILD_ACCOUNTS_PROPERTY = "childAccounts";
    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
    public static final String INVOICE_LINES_PROPERTY = "invoiceLines";
    public static final String INVOICES_PROPERTY = "invoices";
    public static final String PARENT_ACCOUNT_PROPERTY = "parentAccount";
    public static final String PAYABLE_TAXES_PROPERTY = "payableTaxes";
    public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
    public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";
    public static final String PAYMENTS_PROPERTY = "payments";
    public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
    public static final String RECEIVABLE_TAXES_PROPERTY = "receivableTaxes";
    public static final String TRANSACTIONS_PROPERTY = "transactions";
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";

    /**
     * Every property name of this class, handed out read-only by getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so iteration yields the six attributes first and
        // then the relationships in the order added; the unmodifiable wrapper stops callers from
        // altering the shared static set.
        Set<String> tempProps = new LinkedHashSet<String>();
        tempProps.add(ACCOUNT_CODE_PROPERTY);
        tempProps.add(CREATED_ON_PROPERTY);
        tempProps.add(DESCRIPTION_PROPERTY);
        tempProps.add(IS_ENABLED_PROPERTY);
        tempProps.add(MODIFIED_ON_PROPERTY);
        tempProps.add(TYPE_PROPERTY);
        tempProps.add(CHILD_ACCOUNTS_PROPERTY);
        tempProps.add(COURSE_CLASSES_PROPERTY);
        tempProps.add(INVOICE_LINES_PROPERTY);
        tempProps.add(INVOICES_PROPERTY);
        tempProps.add(PARENT_ACCOUNT_PROPERTY);
        tempProps.add(PAYABLE_TAXES_PROPERTY);
        tempProps.add(PAYMENT_IN_LINES_PROPERTY);
        tempProps.add(PAYMENT_OUT_LINES_PROPERTY);
        tempProps.add(PAYMENTS_PROPERTY);
        tempProps.add(PAYMENTS_OUT_PROPERTY);
        tempProps.add(RECEIVABLE_TAXES_PROPERTY);
        tempProps.add(TRANSACTIONS_PROPERTY);
        tempProps.add(TUTOR_ROLES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(tempProps);
    }

    /**
     * Attribute values; being private, they are read and written only through the accessor pairs
     * below, so the context sees every access.
     */
    private String accountCode;
    private Date createdOn;
    private String description;
    private Boolean isEnabled;
    private Date modifiedOn;
    private AccountType type;

    /**
     * To-many relationships; the getters hand out copies, and changes go through the matching
     * addTo and removeFrom methods.
     */
    private List<Account> childAccounts;
    private List<CourseClass> courseClasses;
    private List<InvoiceLine> invoiceLines;
    private List<Invoice> invoices;
    /**
     * The single to-one relationship, kept in a ValueHolder and reached through getValue and
     * setValue rather than by assigning the field.
     */
    private ValueHolder parentAccount;
    private List<Tax> payableTaxes;
    private List<PaymentInLine> paymentInLines;
    private List<PaymentOutLine> paymentOutLines;
    private List<PaymentIn> payments;
    private List<PaymentOut> paymentsOut;
    private List<Tax> receivableTaxes;
    private List<AccountTransaction> transactions;
    private List<DefinedTutorRole> tutorRoles;


    /**
     * Lets the attached context prepare the property first, passing false as the lazy-faulting
     * flag as every attribute accessor here does; with no context the field is returned as it
     * stands.
     */
    public String getAccountCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.ACCOUNT_CODE_PROPERTY, false);
        }
        return accountCode;
    }

    /**
     * Prepares the property before reading the old value, so the value reported as old is the one
     * the context has made current, then passes old and new to propertyChanged so the change is
     * tracked; with no context the field is just assigned.
     */
    public void setAccountCode( String accountCode ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.ACCOUNT_CODE_PROPERTY, false);
        }
        String oldAccountCode = this.accountCode;
        this.accountCode = accountCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.ACCOUNT_CODE_PROPERTY, oldAccountCode, accountCode);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * The Date reference is stored as given, and the previous reference is handed to
     * propertyChanged as the old value.
     */
    public void setCreatedOn( Date createdOn ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.CREATED_ON_PROPERTY, false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public String getDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.DESCRIPTION_PROPERTY, false);
        }
        return description;
    }

    /**
     * No length limit applies when setting; a description longer than 500 characters is only
     * reported later by validateForSave.
     */
    public void setDescription( String description ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.DESCRIPTION_PROPERTY, false);
        }
        String oldDescription = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.DESCRIPTION_PROPERTY, oldDescription, description);
        }
    }

    /**
     * Boolean wrapper, so null is a possible value distinct from false.
     */
    public Boolean getIsEnabled() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.IS_ENABLED_PROPERTY, false);
        }
        return isEnabled;
    }

    /**
     * setValueForKey has no same-value shortcut for Boolean, so a non-null value routed through it
     * reaches this setter and its change report even when unchanged.
     */
    public void setIsEnabled( Boolean isEnabled ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.IS_ENABLED_PROPERTY, false);
        }
        Boolean oldIsEnabled = this.isEnabled;
        this.isEnabled = isEnabled;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.IS_ENABLED_PROPERTY, oldIsEnabled, isEnabled);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    /**
     * The field is private and no other code here assigns it, so createdOn and modifiedOn change
     * only through their setters or setValueForKey, never automatically.
     */
    public void setModifiedOn( Date modifiedOn ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.MODIFIED_ON_PROPERTY, false);
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public AccountType getType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TYPE_PROPERTY, false);
        }
        return type;
    }

    /**
     * Only BigDecimal, Integer, String and Date get a same-value check in setValueForKey, so a
     * non-null AccountType passed by key always reaches this setter.
     */
    public void setType( AccountType type ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TYPE_PROPERTY, false);
        }
        AccountType oldType = this.type;
        this.type = type;
        if (objectContext != null) {
            objectContext.propertyChanged(this, _Account.TYPE_PROPERTY, oldType, type);
        }
    }

    /**
     * Passes true as the lazy-faulting flag, as every relationship accessor here does, then
     * returns an unmodifiable copy: adds or removes made later do not show in a list already
     * handed out, and calling add on the returned list throws UnsupportedOperationException.
     */
    public List<Account> getChildAccounts() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.CHILD_ACCOUNTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Account>(childAccounts));
    }

    /**
     * With a context attached, obj is first swapped for the instance this context holds under the
     * same object id, before prepareForAccess runs, so the list gains objects of this context;
     * with no context obj is appended as given, and a null obj is appended as null.
     */
    public void addToChildAccounts( Account obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Account) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.CHILD_ACCOUNTS_PROPERTY, true);
        }
        childAccounts.add(obj);
    }

    /**
     * Uses List.remove, which drops only the first element equal to obj and does nothing when obj
     * is absent; obj is not swapped for a local instance as in the add method, so the match
     * depends on equals.
     */
    public void removeFromChildAccounts( Account obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.CHILD_ACCOUNTS_PROPERTY, true);
        }
        childAccounts.remove(obj);
    }

    public List<CourseClass> getCourseClasses() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.COURSE_CLASSES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<CourseClass>(courseClasses));
    }

    /**
     * Same local-instance swap as addToChildAccounts, so a CourseClass taken from another context
     * is stored as this context's copy.
     */
    public void addToCourseClasses( CourseClass obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (CourseClass) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.COURSE_CLASSES_PROPERTY, true);
        }
        courseClasses.add(obj);
    }

    public void removeFromCourseClasses( CourseClass obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.COURSE_CLASSES_PROPERTY, true);
        }
        courseClasses.remove(obj);
    }

    public List<InvoiceLine> getInvoiceLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.INVOICE_LINES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<InvoiceLine>(invoiceLines));
    }

    /**
     * Same pattern: resolve obj into this context when one is attached, prepare the property, then
     * append.
     */
    public void addToInvoiceLines( InvoiceLine obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (InvoiceLine) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.INVOICE_LINES_PROPERTY, true);
        }
        invoiceLines.add(obj);
    }

    public void removeFromInvoiceLines( InvoiceLine obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.INVOICE_LINES_PROPERTY, true);
        }
        invoiceLines.remove(obj);
    }

    public List<Invoice> getInvoices() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.INVOICES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Invoice>(invoices));
    }

    /**
     * Invoices and invoice lines are kept as separate lists with separate keys; adding to one does
     * not touch the other here.
     */
    public void addToInvoices( Invoice obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Invoice) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.INVOICES_PROPERTY, true);
        }
        invoices.add(obj);
    }

    public void removeFromInvoices( Invoice obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.INVOICES_PROPERTY, true);
        }
        invoices.remove(obj);
    }

    /**
     * Prepares the to-one property with the lazy-faulting flag set, then unwraps the holder; a
     * null result means no parent is linked.
     */
    public Account getParentAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PARENT_ACCOUNT_PROPERTY, true);
        }
        return (Account)parentAccount.getValue();
    }

    /**
     * The argument is first replaced by the instance registered under its object id in this
     * object's own context, so the holder stores a local object; null skips the lookup and clears
     * the link.
     */
    public void setParentAccount(Account parentAccount) {
        if (parentAccount != null) {
            parentAccount = (Account)this.getObjectContext().localObject(parentAccount.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PARENT_ACCOUNT_PROPERTY, true);
        }
        // The value goes into the existing holder through setValue; the holder field itself is
        // never reassigned.
        this.parentAccount.setValue(parentAccount);
    }

    /**
     * An account carries two separate Tax lists, payable and receivable; getDataTypeForKey reports
     * Tax for both keys, so the element type alone does not tell them apart.
     */
    public List<Tax> getPayableTaxes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYABLE_TAXES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Tax>(payableTaxes));
    }

    public void addToPayableTaxes( Tax obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Tax) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.PAYABLE_TAXES_PROPERTY, true);
        }
        payableTaxes.add(obj);
    }

    public void removeFromPayableTaxes( Tax obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYABLE_TAXES_PROPERTY, true);
        }
        payableTaxes.remove(obj);
    }

    public List<PaymentInLine> getPaymentInLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENT_IN_LINES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentInLine>(paymentInLines));
    }

    /**
     * Incoming payment lines; the swap into this context happens only when obj is non-null.
     */
    public void addToPaymentInLines( PaymentInLine obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PaymentInLine) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.PAYMENT_IN_LINES_PROPERTY, true);
        }
        paymentInLines.add(obj);
    }

    public void removeFromPaymentInLines( PaymentInLine obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENT_IN_LINES_PROPERTY, true);
        }
        paymentInLines.remove(obj);
    }

    public List<PaymentOutLine> getPaymentOutLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENT_OUT_LINES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentOutLine>(paymentOutLines));
    }

    /**
     * Outgoing payment lines, kept apart from paymentInLines under their own key.
     */
    public void addToPaymentOutLines( PaymentOutLine obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PaymentOutLine) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.PAYMENT_OUT_LINES_PROPERTY, true);
        }
        paymentOutLines.add(obj);
    }

    public void removeFromPaymentOutLines( PaymentOutLine obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENT_OUT_LINES_PROPERTY, true);
        }
        paymentOutLines.remove(obj);
    }

    /**
     * The payments key holds PaymentIn records, matching the PaymentIn class getDataTypeForKey
     * reports for it.
     */
    public List<PaymentIn> getPayments() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentIn>(payments));
    }

    public void addToPayments( PaymentIn obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PaymentIn) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.PAYMENTS_PROPERTY, true);
        }
        payments.add(obj);
    }

    public void removeFromPayments( PaymentIn obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENTS_PROPERTY, true);
        }
        payments.remove(obj);
    }

    public List<PaymentOut> getPaymentsOut() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENTS_OUT_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentOut>(paymentsOut));
    }

    /**
     * Outgoing payments are PaymentOut records under the paymentsOut key, separate from the
     * PaymentIn list.
     */
    public void addToPaymentsOut( PaymentOut obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PaymentOut) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.PAYMENTS_OUT_PROPERTY, true);
        }
        paymentsOut.add(obj);
    }

    public void removeFromPaymentsOut( PaymentOut obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.PAYMENTS_OUT_PROPERTY, true);
        }
        paymentsOut.remove(obj);
    }

    public List<Tax> getReceivableTaxes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.RECEIVABLE_TAXES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Tax>(receivableTaxes));
    }

    /**
     * Same add pattern as addToPayableTaxes, but on the receivable list.
     */
    public void addToReceivableTaxes( Tax obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Tax) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.RECEIVABLE_TAXES_PROPERTY, true);
        }
        receivableTaxes.add(obj);
    }

    public void removeFromReceivableTaxes( Tax obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.RECEIVABLE_TAXES_PROPERTY, true);
        }
        receivableTaxes.remove(obj);
    }

    /**
     * Returns a snapshot copy of the transactions list, wrapped read-only.
     */
    public List<AccountTransaction> getTransactions() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TRANSACTIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<AccountTransaction>(transactions));
    }

    public void addToTransactions( AccountTransaction obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (AccountTransaction) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.TRANSACTIONS_PROPERTY, true);
        }
        transactions.add(obj);
    }

    public void removeFromTransactions( AccountTransaction obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TRANSACTIONS_PROPERTY, true);
        }
        transactions.remove(obj);
    }

    public List<DefinedTutorRole> getTutorRoles() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TUTOR_ROLES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<DefinedTutorRole>(tutorRoles));
    }

    /**
     * Same local-instance swap and append as the other to-many add methods.
     */
    public void addToTutorRoles( DefinedTutorRole obj ) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (DefinedTutorRole) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, _Account.TUTOR_ROLES_PROPERTY, true);
        }
        tutorRoles.add(obj);
    }

    public void removeFromTutorRoles( DefinedTutorRole obj ) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, _Account.TUTOR_ROLES_PROPERTY, true);
        }
        tutorRoles.remove(obj);
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * For a to-many key the element class is returned, not List; for example childAccounts gives
     * Account.class, the same as parentAccount. Names matched by no branch, null included, go to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String propName) {
        if ("accountCode".equals(propName)) {
            return String.class;
        }
        else if ("createdOn".equals(propName)) {
            return Date.class;
        }
        else if ("description".equals(propName)) {
            return String.class;
        }
        else if ("isEnabled".equals(propName)) {
            return Boolean.class;
        }
        else if ("modifiedOn".equals(propName)) {
            return Date.class;
        }
        else if ("type".equals(propName)) {
            return AccountType.class;
        }
        else if ("childAccounts".equals(propName)) {
            return Account.class;
        }
        else if ("courseClasses".equals(propName)) {
            return CourseClass.class;
        }
        else if ("invoiceLines".equals(propName)) {
            return InvoiceLine.class;
        }
        else if ("invoices".equals(propName)) {
            return Invoice.class;
        }
        else if ("parentAccount".equals(propName)) {
            return Account.class;
        }
        else if ("payableTaxes".equals(propName)) {
            return Tax.class;
        }
        else if ("paymentInLines".equals(propName)) {
            return PaymentInLine.class;
        }
        else if ("paymentOutLines".equals(propName)) {
            return PaymentOutLine.class;
        }
        else if ("payments".equals(propName)) {
            return PaymentIn.class;
        }
        else if ("paymentsOut".equals(propName)) {
            return PaymentOut.class;
        }
        else if ("receivableTaxes".equals(propName)) {
            return Tax.class;
        }
        else if ("transactions".equals(propName)) {
            return AccountTransaction.class;
        }
        else if ("tutorRoles".equals(propName)) {
            return DefinedTutorRole.class;
        }
        else {
            return PersistentObject.getDataTypeForKey(propName);
        }

    }

    /**
     * Skips the write when the new value equals the current one, so no setter runs and no change
     * is reported: a String is compared with equals, and BigDecimal, Integer and Date with
     * compareTo, so BigDecimal 1.0 and 1.00 count as equal. A null key is ignored.
     */
    @Override
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        } else if (val != null && getValueForKey(key) != null) {
            if (val instanceof BigDecimal) {
                if (((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof Integer) {
                if (((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof String) {
                if (((String)val).equals(getValueForKey(key))) {
                    return;
                }
            } else if (val instanceof Date) {
                if (((Date)val).compareTo((Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (val == null && getValueForKey(key) == null) {
            return;
        }
        // Only the attributes and the to-one parentAccount are settable by key here; a to-many key
        // such as invoices is passed on to super.setValueForKey.
        if ("accountCode".equals(key)) {
            setAccountCode((String)val);
            return;
        }
        else if ("createdOn".equals(key)) {
            setCreatedOn((Date)val);
            return;
        }
        else if ("description".equals(key)) {
            setDescription((String)val);
            return;
        }
        else if ("isEnabled".equals(key)) {
            setIsEnabled((Boolean)val);
            return;
        }
        else if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)val);
            return;
        }
        else if ("type".equals(key)) {
            setType((AccountType)val);
            return;
        }
        else if ("parentAccount".equals(key)) {
            setParentAccount((Account)val);
            return;
        }

        super.setValueForKey(key, val);
    }

    /**
     * To-many keys return the getter's unmodifiable copy, so nothing can be added through the
     * returned list; a null key matches no branch and reaches super.getValueForKey.
     */
    @Override
    public Object getValueForKey(String key)
    {
        if ("accountCode".equals(key)) {
            return getAccountCode();
        }
        else if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        else if ("description".equals(key)) {
            return getDescription();
        }
        else if ("isEnabled".equals(key)) {
            return getIsEnabled();
        }
        else if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        else if ("type".equals(key)) {
            return getType();
        }
        else if ("childAccounts".equals(key)) {
            return getChildAccounts();
        }
        else if ("courseClasses".equals(key)) {
            return getCourseClasses();
        }
        else if ("invoiceLines".equals(key)) {
            return getInvoiceLines();
        }
        else if ("invoices".equals(key)) {
            return getInvoices();
        }
        else if ("parentAccount".equals(key)) {
            return getParentAccount();
        }
        else if ("payableTaxes".equals(key)) {
            return getPayableTaxes();
        }
        else if ("paymentInLines".equals(key)) {
            return getPaymentInLines();
        }
        else if ("paymentOutLines".equals(key)) {
            return getPaymentOutLines();
        }
        else if ("payments".equals(key)) {
            return getPayments();
        }
        else if ("paymentsOut".equals(key)) {
            return getPaymentsOut();
        }
        else if ("receivableTaxes".equals(key)) {
            return getReceivableTaxes();
        }
        else if ("transactions".equals(key)) {
            return getTransactions();
        }
        else if ("tutorRoles".equals(key)) {
            return getTutorRoles();
        }
        return super.getValueForKey(key);
    }

    /**
     * Before adding, scans the current list for the key and returns if an element already equals
     * val, so adding the same invoice twice leaves one entry; the scan costs one equals call per
     * element.
     */
    @Override
    public void addValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // The list comes from getValueForKey, which for the twelve to-many keys is a fresh copy,
        // so the scan sees the list as it stands at this call.
        List list = (List) getValueForKey(key);
        if (list != null) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).equals(val)) {
                    return;
                }
            }
        }
        // Only to-many keys are handled here; parentAccount and every attribute key go to
        // super.addValueForKey.
        if ("childAccounts".equals(key)) {
            addToChildAccounts((Account)val);
            return;
        }
        else if ("courseClasses".equals(key)) {
            addToCourseClasses((CourseClass)val);
            return;
        }
        else if ("invoiceLines".equals(key)) {
            addToInvoiceLines((InvoiceLine)val);
            return;
        }
        else if ("invoices".equals(key)) {
            addToInvoices((Invoice)val);
            return;
        }
        else if ("payableTaxes".equals(key)) {
            addToPayableTaxes((Tax)val);
            return;
        }
        else if ("paymentInLines".equals(key)) {
            addToPaymentInLines((PaymentInLine)val);
            return;
        }
        else if ("paymentOutLines".equals(key)) {
            addToPaymentOutLines((PaymentOutLine)val);
            return;
        }
        else if ("payments".equals(key)) {
            addToPayments((PaymentIn)val);
            return;
        }
        else if ("paymentsOut".equals(key)) {
            addToPaymentsOut((PaymentOut)val);
            return;
        }
        else if ("receivableTaxes".equals(key)) {
            addToReceivableTaxes((Tax)val);
            return;
        }
        else if ("transactions".equals(key)) {
            addToTransactions((AccountTransaction)val);
            return;
        }
        else if ("tutorRoles".equals(key)) {
            addToTutorRoles((DefinedTutorRole)val);
            return;
        }

        super.addValueForKey(key, val);
    }

    /**
     * No membership check is made before removing, and an absent val leaves the list unchanged;
     * keys with no branch, parentAccount included, go to super.removeValueForKey.
     */
    @Override
    public void removeValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        if ("childAccounts".equals(key)) {
            removeFromChildAccounts((Account)val);
            return;
        }
        else if ("courseClasses".equals(key)) {
            removeFromCourseClasses((CourseClass)val);
            return;
        }
        else if ("invoiceLines".equals(key)) {
            removeFromInvoiceLines((InvoiceLine)val);
            return;
        }
        else if ("invoices".equals(key)) {
            removeFromInvoices((Invoice)val);
            return;
        }
        else if ("payableTaxes".equals(key)) {
            removeFromPayableTaxes((Tax)val);
            return;
        }
        else if ("paymentInLines".equals(key)) {
            removeFromPaymentInLines((PaymentInLine)val);
            return;
        }
        else if ("paymentOutLines".equals(key)) {
            removeFromPaymentOutLines((PaymentOutLine)val);
            return;
        }
        else if ("payments".equals(key)) {
            removeFromPayments((PaymentIn)val);
            return;
        }
        else if ("paymentsOut".equals(key)) {
            removeFromPaymentsOut((PaymentOut)val);
            return;
        }
        else if ("receivableTaxes".equals(key)) {
            removeFromReceivableTaxes((Tax)val);
            return;
        }
        else if ("transactions".equals(key)) {
            removeFromTransactions((AccountTransaction)val);
            return;
        }
        else if ("tutorRoles".equals(key)) {
            removeFromTutorRoles((DefinedTutorRole)val);
            return;
        }

        super.removeValueForKey(key, val);
    }


    /**
     * Adds one failure for each field that is too long to the shared result instead of throwing,
     * then lets the superclass add its own checks, so a caller sees all failures together.
     */
    @Override
    public void validateForSave(ValidationResult result) {
       // The limit counts Java chars: a 41-character code fails and a 40-character code passes; a
       // null code is not checked here.
       if(getAccountCode() != null && getAccountCode().length() > 40) {
            result.addFailure(ValidationFailure.validationFailure(this, "accountCode", "The maximum width for this field is 40."));
        }
       // Same rule with a cap of 500: a 501-character description adds a failure, and a null
       // description is skipped.
       if(getDescription() != null && getDescription().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 500."));
        }
        super.validateForSave(result);
    }


 }
