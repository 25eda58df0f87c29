/*
 * Holds the persisted state of a class cost record. This covers scalar columns such as amounts,
 * rates, flags and dates, the to-one links held in ValueHolders, and a to-many list of pay lines.
 * Each accessor first asks the attached object context to prepare the property, and each setter
 * reports the old and new value so the context can track the change. When no context is attached,
 * the fields are read and written directly. The key-coding methods map string keys onto the typed
 * accessors and pass unknown keys to the superclass. validateForSave checks the description length
 * before delegating upward.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.SystemUser;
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
 * Entity base that implements KeyCoding, so callers can read and write any property by its string
 * name as well as through the typed accessors. The string constants below are the keys passed to
 * the context, and they must stay identical to the literals compared in the key-coding methods.
 */
public abstract class _ClassCost extends PersistentObject implements KeyCoding {
    private static final long serialVersionUID = 1L;
    /**
     * Attribute keys. Their getters and setters pass false as the third argument of
     * prepareForAccess, while the relationship keys further down pass true.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DESCRIPTION_PROPERTY = "description";
    public static final String FLOW_TYPE_PROPERTY = "flowType";
    public static final String INVOICE_TO_STUDENT_PROPERTY = "invoiceToStudent";
    public static final String IS_SUNK_PROPERTY = "isSunk";
    public static final String MAXIMUM_COST_PROPERTY = "maximumCost";
    public static final String MINIMUM_COST_PROPERTY = "minimumCost";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String ON_COST_RATE_PROPERTY = "onCostRate";
    public static final String PAYABLE_ON_ENROLMENT_PROPERTY = "payableOnEnrolment";
    public static final String PER_UNIT_AMOUNT_EX_TAX_PROPERTY = "perUnitAmountExTax";
    public static final String PER_UNIT_TAX_AMOUNT_PROPERTY = "perUnitTaxAmount";
    public static final String REPETITION_TYPE_PROPERTY = "repetitionType";
    public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
    public static final String UNIT_COUNT_PROPERTY = "unitCount";

    /**
     * Relationship keys. All of these except paylines are to-one links stored in ValueHolders;
     * paylines is the only to-many key, backed by a plain list.
     */
    public static final String ACCOUNT_PROPERTY = "account";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String CREATED_BY_PROPERTY = "createdBy";
    public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
    public static final String PAYLINES_PROPERTY = "paylines";
    public static final String TAX_PROPERTY = "tax";

    /**
     * Every key this class handles, in declaration order: the attributes first, then the
     * relationships. getEntityPropertyKeys returns it as is.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so anything iterating the keys sees them in the
        // same order on every run.
        Set<String> _keys = new LinkedHashSet<String>();
        _keys.add("createdOn");
        _keys.add("description");
        _keys.add("flowType");
        _keys.add("invoiceToStudent");
        _keys.add("isSunk");
        _keys.add("maximumCost");
        _keys.add("minimumCost");
        _keys.add("modifiedOn");
        _keys.add("onCostRate");
        _keys.add("payableOnEnrolment");
        _keys.add("perUnitAmountExTax");
        _keys.add("perUnitTaxAmount");
        _keys.add("repetitionType");
        _keys.add("taxAdjustment");
        _keys.add("unitCount");
        _keys.add("account");
        _keys.add("contact");
        _keys.add("courseClass");
        _keys.add("createdBy");
        _keys.add("definedTutorRole");
        _keys.add("paylines");
        _keys.add("tax");
        // Wrapped only after filling, so the shared static set cannot be changed through the
        // reference handed to callers.
        _PropertyKeys = Collections.unmodifiableSet(_keys);
    }

    // --- Persistent fields ------------------------------------------
    private Date createdOn;
    /**
     * validateForSave limits this to 5000 characters. A null description passes that check.
     */
    private String description;
    private ClassCostFlowType flowType;
    private Boolean invoiceToStudent;
    private Boolean isSunk;
    /**
     * No ordering between minimumCost and maximumCost is checked in this class.
     */
    private Money maximumCost;
    private Money minimumCost;
    private Date modifiedOn;
    /**
     * Plain BigDecimal, unlike the amount fields, which use Money.
     */
    private BigDecimal onCostRate;
    private Boolean payableOnEnrolment;
    private Money perUnitAmountExTax;
    private Money perUnitTaxAmount;
    private ClassCostRepetitionType repetitionType;
    private Money taxAdjustment;
    /**
     * BigDecimal rather than an integer, so fractional unit counts can be stored.
     */
    private BigDecimal unitCount;

    // --- Relationships ----------------------------------------------
    private ValueHolder account;
    /**
     * The to-one fields hold a ValueHolder rather than the entity itself. Reads and writes go
     * through getValue and setValue on the holder.
     */
    private ValueHolder contact;
    private ValueHolder courseClass;
    private ValueHolder createdBy;
    private ValueHolder definedTutorRole;
    /**
     * Backing list for the to-many relation. It is only exposed as a copy through getPaylines and
     * is changed only through addToPaylines and removeFromPaylines.
     */
    private List<PayLine> paylines;
    private ValueHolder tax;

    public Date getCreatedOn() {
        // Attribute getters share this pattern: let the context prepare the object for reading
        // this property, then return the field. Without a context the field is returned as it
        // stands.
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return createdOn;
    }

    /**
     * Attribute setters share this pattern: prepare access, save the old value, assign, then
     * notify the context with old and new. Capturing old before the assignment is what lets
     * propertyChanged receive the previous value. Reordering those lines would report the new
     * value twice.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        Date old = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
    }

    public String getDescription() {
        if (objectContext != null) objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        return description;
    }

    public void setDescription(String description) {
        if (objectContext != null) objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        String old = this.description;
        this.description = description;
        if (objectContext != null) objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, old, description);
    }

    public ClassCostFlowType getFlowType() {
        if (objectContext != null) objectContext.prepareForAccess(this, FLOW_TYPE_PROPERTY, false);
        return flowType;
    }

    public void setFlowType(ClassCostFlowType flowType) {
        if (objectContext != null) objectContext.prepareForAccess(this, FLOW_TYPE_PROPERTY, false);
        ClassCostFlowType old = this.flowType;
        this.flowType = flowType;
        if (objectContext != null) objectContext.propertyChanged(this, FLOW_TYPE_PROPERTY, old, flowType);
    }

    public Boolean getInvoiceToStudent() {
        if (objectContext != null) objectContext.prepareForAccess(this, INVOICE_TO_STUDENT_PROPERTY, false);
        return invoiceToStudent;
    }

    public void setInvoiceToStudent(Boolean invoiceToStudent) {
        if (objectContext != null) objectContext.prepareForAccess(this, INVOICE_TO_STUDENT_PROPERTY, false);
        Boolean old = this.invoiceToStudent;
        this.invoiceToStudent = invoiceToStudent;
        if (objectContext != null) objectContext.propertyChanged(this, INVOICE_TO_STUDENT_PROPERTY, old, invoiceToStudent);
    }

    public Boolean getIsSunk() {
        if (objectContext != null) objectContext.prepareForAccess(this, IS_SUNK_PROPERTY, false);
        return isSunk;
    }

    public void setIsSunk(Boolean isSunk) {
        if (objectContext != null) objectContext.prepareForAccess(this, IS_SUNK_PROPERTY, false);
        Boolean old = this.isSunk;
        this.isSunk = isSunk;
        if (objectContext != null) objectContext.propertyChanged(this, IS_SUNK_PROPERTY, old, isSunk);
    }

    public Money getMaximumCost() {
        if (objectContext != null) objectContext.prepareForAccess(this, MAXIMUM_COST_PROPERTY, false);
        return maximumCost;
    }

    public void setMaximumCost(Money maximumCost) {
        if (objectContext != null) objectContext.prepareForAccess(this, MAXIMUM_COST_PROPERTY, false);
        Money old = this.maximumCost;
        this.maximumCost = maximumCost;
        if (objectContext != null) objectContext.propertyChanged(this, MAXIMUM_COST_PROPERTY, old, maximumCost);
    }

    public Money getMinimumCost() {
        if (objectContext != null) objectContext.prepareForAccess(this, MINIMUM_COST_PROPERTY, false);
        return minimumCost;
    }

    public void setMinimumCost(Money minimumCost) {
        if (objectContext != null) objectContext.prepareForAccess(this, MINIMUM_COST_PROPERTY, false);
        Money old = this.minimumCost;
        this.minimumCost = minimumCost;
        if (objectContext != null) objectContext.propertyChanged(this, MINIMUM_COST_PROPERTY, old, minimumCost);
    }

    public Date getModifiedOn() {
        if (objectContext != null) objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Date old = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
    }

    public BigDecimal getOnCostRate() {
        if (objectContext != null) objectContext.prepareForAccess(this, ON_COST_RATE_PROPERTY, false);
        return onCostRate;
    }

    public void setOnCostRate(BigDecimal onCostRate) {
        if (objectContext != null) objectContext.prepareForAccess(this, ON_COST_RATE_PROPERTY, false);
        BigDecimal old = this.onCostRate;
        this.onCostRate = onCostRate;
        if (objectContext != null) objectContext.propertyChanged(this, ON_COST_RATE_PROPERTY, old, onCostRate);
    }

    public Boolean getPayableOnEnrolment() {
        if (objectContext != null) objectContext.prepareForAccess(this, PAYABLE_ON_ENROLMENT_PROPERTY, false);
        return payableOnEnrolment;
    }

    public void setPayableOnEnrolment(Boolean payableOnEnrolment) {
        if (objectContext != null) objectContext.prepareForAccess(this, PAYABLE_ON_ENROLMENT_PROPERTY, false);
        Boolean old = this.payableOnEnrolment;
        this.payableOnEnrolment = payableOnEnrolment;
        if (objectContext != null) objectContext.propertyChanged(this, PAYABLE_ON_ENROLMENT_PROPERTY, old, payableOnEnrolment);
    }

    public Money getPerUnitAmountExTax() {
        if (objectContext != null) objectContext.prepareForAccess(this, PER_UNIT_AMOUNT_EX_TAX_PROPERTY, false);
        return perUnitAmountExTax;
    }

    public void setPerUnitAmountExTax(Money perUnitAmountExTax) {
        if (objectContext != null) objectContext.prepareForAccess(this, PER_UNIT_AMOUNT_EX_TAX_PROPERTY, false);
        Money old = this.perUnitAmountExTax;
        this.perUnitAmountExTax = perUnitAmountExTax;
        if (objectContext != null) objectContext.propertyChanged(this, PER_UNIT_AMOUNT_EX_TAX_PROPERTY, old, perUnitAmountExTax);
    }

    public Money getPerUnitTaxAmount() {
        if (objectContext != null) objectContext.prepareForAccess(this, PER_UNIT_TAX_AMOUNT_PROPERTY, false);
        return perUnitTaxAmount;
    }

    public void setPerUnitTaxAmount(Money perUnitTaxAmount) {
        if (objectContext != null) objectContext.prepareForAccess(this, PER_UNIT_TAX_AMOUNT_PROPERTY, false);
        Money old = this.perUnitTaxAmount;
        this.perUnitTaxAmount = perUnitTaxAmount;
        if (objectContext != null) objectContext.propertyChanged(this, PER_UNIT_TAX_AMOUNT_PROPERTY, old, perUnitTaxAmount);
    }

    public ClassCostRepetitionType getRepetitionType() {
        if (objectContext != null) objectContext.prepareForAccess(this, REPETITION_TYPE_PROPERTY, false);
        return repetitionType;
    }

    public void setRepetitionType(ClassCostRepetitionType repetitionType) {
        if (objectContext != null) objectContext.prepareForAccess(this, REPETITION_TYPE_PROPERTY, false);
        ClassCostRepetitionType old = this.repetitionType;
        this.repetitionType = repetitionType;
        if (objectContext != null) objectContext.propertyChanged(this, REPETITION_TYPE_PROPERTY, old, repetitionType);
    }

    public Money getTaxAdjustment() {
        if (objectContext != null) objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        return taxAdjustment;
    }

    public void setTaxAdjustment(Money taxAdjustment) {
        if (objectContext != null) objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false);
        Money old = this.taxAdjustment;
        this.taxAdjustment = taxAdjustment;
        if (objectContext != null) objectContext.propertyChanged(this, TAX_ADJUSTMENT_PROPERTY, old, taxAdjustment);
    }

    public BigDecimal getUnitCount() {
        if (objectContext != null) objectContext.prepareForAccess(this, UNIT_COUNT_PROPERTY, false);
        return unitCount;
    }

    public void setUnitCount(BigDecimal unitCount) {
        if (objectContext != null) objectContext.prepareForAccess(this, UNIT_COUNT_PROPERTY, false);
        BigDecimal old = this.unitCount;
        this.unitCount = unitCount;
        if (objectContext != null) objectContext.propertyChanged(this, UNIT_COUNT_PROPERTY, old, unitCount);
    }

    /**
     * Relationship getters pass true to prepareForAccess and then unwrap the value from the
     * holder, casting it to the entity type.
     */
    public Account getAccount() {
        if (objectContext != null) objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        return (Account) account.getValue();
    }

    public void setAccount(Account account) {
        // A non-null account is first replaced by its instance in this object's context, found by
        // its ObjectId, so the link never points into another context. Passing null skips that
        // lookup and clears the link.
        if (account != null) account = (Account) getObjectContext().localObject(account.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        this.account.setValue(account);
    }

    public Contact getContact() {
        if (objectContext != null) objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        return (Contact) contact.getValue();
    }

    public void setContact(Contact contact) {
        // Same localize-then-set order as setAccount. The lookup runs before prepareForAccess, so
        // the object that gets stored is always the localized one.
        if (contact != null) contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        this.contact.setValue(contact);
    }

    public CourseClass getCourseClass() {
        if (objectContext != null) objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        return (CourseClass) courseClass.getValue();
    }

    public void setCourseClass(CourseClass cc) {
        // A null course class clears the link without any context lookup.
        if (cc != null) cc = (CourseClass) getObjectContext().localObject(cc.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        courseClass.setValue(cc);
    }

    public SystemUser getCreatedBy() {
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
        return (SystemUser) createdBy.getValue();
    }

    public void setCreatedBy(SystemUser user) {
        // The creating user is stored the same way: localized into this context when non-null,
        // then placed in the holder.
        if (user != null) user = (SystemUser) getObjectContext().localObject(user.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
        createdBy.setValue(user);
    }

    public DefinedTutorRole getDefinedTutorRole() {
        if (objectContext != null) objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        return (DefinedTutorRole) definedTutorRole.getValue();
    }

    public void setDefinedTutorRole(DefinedTutorRole role) {
        // Same pattern for the tutor role link. A null role clears it.
        if (role != null) role = (DefinedTutorRole) getObjectContext().localObject(role.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        definedTutorRole.setValue(role);
    }

    /**
     * Returns a new unmodifiable copy of the list. Later additions or removals are not visible
     * through a list obtained earlier, and trying to modify the returned list throws
     * UnsupportedOperationException.
     */
    public List<PayLine> getPaylines() {
        if (objectContext != null) objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        return Collections.unmodifiableList(new ArrayList<PayLine>(paylines));
    }

    /**
     * Adds without a duplicate check; addValueForKey is the path that skips duplicates. The line
     * is localized into the context only when one is attached. A detached object appends the
     * instance exactly as given.
     */
    public void addToPaylines(PayLine line) {
        if (objectContext != null) {
            if (line != null) line = (PayLine) objectContext.localObject(line.getObjectId(), null);
            objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        }
        paylines.add(line);
    }

    /**
     * List.remove drops only the first element equal to line. It does nothing if the line is
     * absent.
     */
    public void removeFromPaylines(PayLine line) {
        if (objectContext != null) objectContext.prepareForAccess(this, PAYLINES_PROPERTY, true);
        paylines.remove(line);
    }

    /**
     * The tax getter reads the holder like the other to-one getters, so a null result means no tax
     * is linked.
     */
    public Tax getTax() {
        if (objectContext != null) objectContext.prepareForAccess(this, TAX_PROPERTY, true);
        return (Tax) tax.getValue();
    }

    public void setTax(Tax tax) {
        if (tax != null) tax = (Tax) getObjectContext().localObject(tax.getObjectId(), null);
        if (objectContext != null) objectContext.prepareForAccess(this, TAX_PROPERTY, true);
        this.tax.setValue(tax);
    }


    /**
     * Returns the shared unmodifiable key set built in the static block.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value. For paylines the result is the element type
     * PayLine, not List. Keys not listed here are answered by the superclass.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        } else if ("description".equals(key)) {
            return String.class;
        } else if ("flowType".equals(key)) {
            return ClassCostFlowType.class;
        } else if ("invoiceToStudent".equals(key)) {
            return Boolean.class;
        } else if ("isSunk".equals(key)) {
            return Boolean.class;
        } else if ("maximumCost".equals(key)) {
            return Money.class;
        } else if ("minimumCost".equals(key)) {
            return Money.class;
        } else if ("modifiedOn".equals(key)) {
            return Date.class;
        } else if ("onCostRate".equals(key)) {
            return BigDecimal.class;
        } else if ("payableOnEnrolment".equals(key)) {
            return Boolean.class;
        } else if ("perUnitAmountExTax".equals(key)) {
            return Money.class;
        } else if ("perUnitTaxAmount".equals(key)) {
            return Money.class;
        } else if ("repetitionType".equals(key)) {
            return ClassCostRepetitionType.class;
        } else if ("taxAdjustment".equals(key)) {
            return Money.class;
        } else if ("unitCount".equals(key)) {
            return BigDecimal.class;
        } else if ("account".equals(key)) {
            return Account.class;
        } else if ("contact".equals(key)) {
            return Contact.class;
        } else if ("courseClass".equals(key)) {
            return CourseClass.class;
        } else if ("createdBy".equals(key)) {
            return SystemUser.class;
        } else if ("definedTutorRole".equals(key)) {
            return DefinedTutorRole.class;
        } else if ("paylines".equals(key)) {
            return PayLine.class;
        } else if ("tax".equals(key)) {
            return Tax.class;
        } else {
            // Fallback for keys this class does not define, such as ones the superclass adds.
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    @Override
    public void setValueForKey(String key, Object val) {
        // A null key is ignored silently instead of failing.
        if (key == null) return;
        // another small enhancement - check if the current value
        // is the same to save some cycles
        if (val != null && getValueForKey(key) != null) {
            // Skips the write when the new value equals the current one. This avoids a
            // propertyChanged call for a value that has not changed. compareTo ignores BigDecimal
            // scale: setting unitCount to 1.00 when it holds 1.0 gives compareTo == 0, so nothing
            // is written. Money, Boolean and enum values are not in this check and are always
            // passed on to their setters.
            if (val instanceof BigDecimal) {
                if (((BigDecimal) val).compareTo((BigDecimal) getValueForKey(key)) == 0)  return;
            } else if (val instanceof Integer) {
                // None of the keys declared in this class hold an Integer, so this branch can only
                // match keys handled by the superclass.
                if (((Integer) val).compareTo((Integer) getValueForKey(key)) == 0)  return;
            } else if (val instanceof String) {
                if (((String) val).equals(getValueForKey(key))) return;
            }  else if (val instanceof Date) {
                // Dates are compared by their millisecond instant, so an equal Date instance
                // counts as unchanged.
                if (((Date) val).compareTo((Date) getValueForKey(key)) == 0) return;
            }
        } else if (val == null && getValueForKey(key) == null) {
            // Null over null is also treated as no change, and the setter is not called.
            return;
        }
    
        // Dispatches to the typed setter for the key. Each cast throws ClassCastException if val
        // has the wrong type for that key. The paylines key is not matched here and goes to the
        // superclass.
        if ("createdOn".equals(key)) {
            setCreatedOn((Date) val);
        } else if ("description".equals(key)) {
            setDescription((String) val);
        } else if ("flowType".equals(key)) {
            setFlowType((ClassCostFlowType) val);
        } else if ("invoiceToStudent".equals(key)) {
            setInvoiceToStudent((Boolean) val);
        } else if ("isSunk".equals(key)) {
            setIsSunk((Boolean) val);
        } else if ("maximumCost".equals(key)) {
            setMaximumCost((Money) val);
        } else if ("minimumCost".equals(key)) {
            setMinimumCost((Money) val);
        } else if ("modifiedOn".equals(key)) {
            setModifiedOn((Date) val);
        } else if ("onCostRate".equals(key)) {
            setOnCostRate((BigDecimal) val);
        } else if ("payableOnEnrolment".equals(key)) {
            setPayableOnEnrolment((Boolean) val);
        } else if ("perUnitAmountExTax".equals(key)) {
            setPerUnitAmountExTax((Money) val);
        } else if ("perUnitTaxAmount".equals(key)) {
            setPerUnitTaxAmount((Money) val);
        } else if ("repetitionType".equals(key)) {
            setRepetitionType((ClassCostRepetitionType) val);
        } else if ("taxAdjustment".equals(key)) {
            setTaxAdjustment((Money) val);
        } else if ("unitCount".equals(key)) {
            setUnitCount((BigDecimal) val);
        } else if ("account".equals(key)) {
            setAccount((Account) val);
        } else if ("contact".equals(key)) {
            setContact((Contact) val);
        } else if ("courseClass".equals(key)) {
            setCourseClass((CourseClass) val);
        } else if ("createdBy".equals(key)) {
            setCreatedBy((SystemUser) val);
        } else if ("definedTutorRole".equals(key)) {
            setDefinedTutorRole((DefinedTutorRole) val);
        } else if ("tax".equals(key)) {
            setTax((Tax) val);
        } else {
            // Unknown keys, paylines included, are delegated upward unchanged.
            super.setValueForKey(key, val);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        // Each branch calls the public getter rather than reading the field. That way context
        // preparation still happens for key-based reads, including the reads inside setValueForKey
        // and addValueForKey.
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        } else if ("description".equals(key)) {
            return getDescription();
        } else if ("flowType".equals(key)) {
            return getFlowType();
        } else if ("invoiceToStudent".equals(key)) {
            return getInvoiceToStudent();
        } else if ("isSunk".equals(key)) {
            return getIsSunk();
        } else if ("maximumCost".equals(key)) {
            return getMaximumCost();
        } else if ("minimumCost".equals(key)) {
            return getMinimumCost();
        } else if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        } else if ("onCostRate".equals(key)) {
            return getOnCostRate();
        } else if ("payableOnEnrolment".equals(key)) {
            return getPayableOnEnrolment();
        } else if ("perUnitAmountExTax".equals(key)) {
            return getPerUnitAmountExTax();
        } else if ("perUnitTaxAmount".equals(key)) {
            return getPerUnitTaxAmount();
        } else if ("repetitionType".equals(key)) {
            return getRepetitionType();
        } else if ("taxAdjustment".equals(key)) {
            return getTaxAdjustment();
        } else if ("unitCount".equals(key)) {
            return getUnitCount();
        } else if ("account".equals(key)) {
            return getAccount();
        } else if ("contact".equals(key)) {
            return getContact();
        } else if ("courseClass".equals(key)) {
            return getCourseClass();
        } else if ("createdBy".equals(key)) {
            return getCreatedBy();
        } else if ("definedTutorRole".equals(key)) {
            return getDefinedTutorRole();
        } else if ("paylines".equals(key)) {
            // Yields the same unmodifiable snapshot as getPaylines, not the backing list.
            return getPaylines();
        } else if ("tax".equals(key)) {
            return getTax();
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void addValueForKey(String key, Object value) {
        // A null key is ignored, as in setValueForKey.
        if (key == null) return;
        // an enhancement - check if the relationship already contains the object
        // before adding it
        List<Object> col = (List<Object>) getValueForKey(key);
        if (col != null) {
            for (int i = 0; i < col.size(); i++) {
                // Duplicates are detected with equals. Adding the same PayLine twice through this
                // method leaves a single entry, whereas calling addToPaylines twice directly would
                // append it twice.
                if (col.get(i).equals(value)) {
                    return;
                }
            }
        }
        // After the duplicate check passes, paylines is added through addToPaylines, so context
        // localization still happens. Any other key goes to the superclass.
        if ("paylines".equals(key)) {
            addToPaylines((PayLine) value);
        } else {
            super.addValueForKey(key, value);
        }
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) return;
        // Removal by key goes straight to removeFromPaylines for paylines, with no lookup
        // beforehand.
        if ("paylines".equals(key)) {
            removeFromPaylines((PayLine) value);
        } else {
            super.removeValueForKey(key, value);
        }
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Null descriptions are skipped. A 5000-character description passes and one of 5001
        // fails. The failure is added to result rather than thrown, so later checks still run.
        if (getDescription() != null && getDescription().length() > 5000) {
            result.addFailure(ValidationFailure.validationFailure(this, "description", "The maximum width for this field is 5000."));
        }
        // The superclass validation runs after the local check, so failures from both end up in
        // the same result.
        super.validateForSave(result);
    }
}
