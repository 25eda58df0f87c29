/*
 * Holds the persistent state of an incoming payment as a Cayenne-managed entity. It has twenty-one
 * plain attributes kept in fields, four to-one relationships kept in ValueHolder objects and one
 * to-many list of payment lines. Every typed accessor calls prepareForAccess on the attached
 * object context before touching its field, and attribute setters then report the old and new
 * value through propertyChanged so the context can track the edit; with no context attached the
 * fields are read and written directly. A string-keyed layer (getValueForKey, setValueForKey,
 * addValueForKey, removeValueForKey, getDataTypeForKey) dispatches the key constants to the
 * matching typed accessors and hands unmatched keys to the superclass. validateForSave checks
 * string widths before deferring to the superclass check.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CreditCardType;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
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
 * Abstract, so instances come from a concrete subclass; every accessor here checks the inherited
 * objectContext field for null before using it, which is what lets the same code serve both
 * attached and detached objects.
 */
public abstract class _PaymentIn extends Payment implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Key strings naming each mapped property; the same constants feed _PropertyKeys, the type
     * lookup, the key-value dispatch and every prepareForAccess and propertyChanged call, so a
     * property's key lives in exactly one place.
     */
    public static final String AMOUNT_PROPERTY = "amount";
    public static final String CHEQUE_BANK_PROPERTY = "chequeBank";
    public static final String CHEQUE_BRANCH_PROPERTY = "chequeBranch";
    public static final String CHEQUE_DRAWER_PROPERTY = "chequeDrawer";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String CREDIT_CARD_CVV_PROPERTY = "creditCardCVV";
    public static final String CREDIT_CARD_EXPIRY_PROPERTY = "creditCardExpiry";
    public static final String CREDIT_CARD_NAME_PROPERTY = "creditCardName";
    public static final String CREDIT_CARD_NUMBER_PROPERTY = "creditCardNumber";
    public static final String CREDIT_CARD_TYPE_PROPERTY = "creditCardType";
    public static final String DATE_BANKED_PROPERTY = "dateBanked";
    public static final String GATEWAY_REFERENCE_PROPERTY = "gatewayReference";
    public static final String GATEWAY_RESPONSE_PROPERTY = "gatewayResponse";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
    public static final String RECONCILED_PROPERTY = "reconciled";
    public static final String SOURCE_PROPERTY = "source";
    public static final String STATUS_PROPERTY = "status";
    public static final String TYPE_PROPERTY = "type";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    /**
     * The last five keys name relationships rather than plain attributes; their accessors pass
     * true to prepareForAccess where the attribute accessors pass false.
     */
    public static final String ACCOUNT_IN_PROPERTY = "accountIn";
    public static final String ADMINISTRATION_CENTRE_PROPERTY = "administrationCentre";
    public static final String CREATED_BY_PROPERTY = "createdBy";
    public static final String PAYER_PROPERTY = "payer";
    public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";

    /**
     * Holds all 26 key constants, the 21 attributes first and the 5 relationships last, built once
     * in the static block below and never changed afterwards.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> tmpSet=new LinkedHashSet<String>(); // linked - we preserve
                                                        // the order of entries
        tmpSet.add(AMOUNT_PROPERTY);
        tmpSet.add(CHEQUE_BANK_PROPERTY);
        tmpSet.add(CHEQUE_BRANCH_PROPERTY);
        tmpSet.add(CHEQUE_DRAWER_PROPERTY);
        tmpSet.add(CREATED_ON_PROPERTY);
        tmpSet.add(CREDIT_CARD_CVV_PROPERTY);
        tmpSet.add(CREDIT_CARD_EXPIRY_PROPERTY);
        tmpSet.add(CREDIT_CARD_NAME_PROPERTY);
        tmpSet.add(CREDIT_CARD_NUMBER_PROPERTY);
        tmpSet.add(CREDIT_CARD_TYPE_PROPERTY);
        tmpSet.add(DATE_BANKED_PROPERTY);
        tmpSet.add(GATEWAY_REFERENCE_PROPERTY);
        tmpSet.add(GATEWAY_RESPONSE_PROPERTY);
        tmpSet.add(ID_PROPERTY);
        tmpSet.add(MODIFIED_ON_PROPERTY);
        tmpSet.add(PRIVATE_NOTES_PROPERTY);
        tmpSet.add(RECONCILED_PROPERTY);
        tmpSet.add(SOURCE_PROPERTY);
        tmpSet.add(STATUS_PROPERTY);
        tmpSet.add(TYPE_PROPERTY);
        tmpSet.add(WILLOW_ID_PROPERTY);
        tmpSet.add(ACCOUNT_IN_PROPERTY);
        tmpSet.add(ADMINISTRATION_CENTRE_PROPERTY);
        tmpSet.add(CREATED_BY_PROPERTY);
        tmpSet.add(PAYER_PROPERTY);
        tmpSet.add(PAYMENT_IN_LINES_PROPERTY);
        // The unmodifiable view makes any add or remove through getEntityPropertyKeys throw
        // UnsupportedOperationException instead of altering the set shared by every instance.
        _PropertyKeys=Collections.unmodifiableSet(tmpSet);
    }

    /**
     * Backing fields for the plain attributes; code in this class reads and writes them only
     * through the accessors below so the context gets its prepareForAccess call first, and
     * subclasses should go through the getters too.
     */
    private Money amount;

    private String chequeBank;

    private String chequeBranch;

    private String chequeDrawer;

    private Date createdOn;

    /**
     * Any string can be stored here; the 4-character ceiling is enforced only when validateForSave
     * runs, not on assignment.
     */
    private String creditCardCVV;

    private String creditCardExpiry;

    private String creditCardName;

    private String creditCardNumber;

    private CreditCardType creditCardType;

    private Date dateBanked;

    private String gatewayReference;

    private String gatewayResponse;

    /**
     * id and willowId are two separate Long attributes; neither is checked here, and setting
     * either goes through propertyChanged like every other attribute.
     */
    private Long id;

    private Date modifiedOn;

    private String privateNotes;

    /**
     * Held as an Integer, so setValueForKey compares a new value with compareTo and skips the
     * setter when the number is unchanged, for example writing 1 over a stored 1.
     */
    private Integer reconciled;

    /**
     * Limited to a single character by validateForSave; the setter accepts longer strings, so the
     * limit only surfaces at save time.
     */
    private String source;

    private PaymentStatus status;

    private PaymentType type;

    private Long willowId;

    /**
     * To-one relationships are held in ValueHolder wrappers rather than direct references, read
     * and written through getValue and setValue; this class never assigns these fields, so they
     * must be set up before any relationship accessor runs.
     */
    private ValueHolder accountIn;
    private ValueHolder administrationCentre;
    private ValueHolder createdBy;
    private ValueHolder payer;
    /**
     * Live list behind paymentInLines; within this class it changes only through
     * addToPaymentInLines and removeFromPaymentInLines, while getPaymentInLines hands out a
     * read-only copy.
     */
    private List<PaymentInLine> paymentInLines;

    /**
     * Pattern for every attribute getter: prepareForAccess comes before the field read so the
     * context can resolve the object's state first; attribute getters pass false, relationship
     * getters pass true.
     */
    public Money getAmount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AMOUNT_PROPERTY,false);
        }
        return amount;
    }

    /**
     * Pattern for every attribute setter: prepareForAccess runs before old is captured, so the old
     * value given to propertyChanged is the resolved stored one, and propertyChanged then lets the
     * context record the edit for the next commit. Detached objects skip both calls and only
     * change the field.
     */
    public void setAmount(Money amount) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, AMOUNT_PROPERTY,false);
        }
        Money old=this.amount;
        this.amount = amount;

        if (objectContext != null) {
            objectContext.propertyChanged(this, AMOUNT_PROPERTY, old, amount);
        }
    }

    public String getChequeBank() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY,false);
        }
        return chequeBank;
    }

    /**
     * Any length is accepted here; strings over 100 characters are reported only by
     * validateForSave, which applies the same ceiling to chequeBranch and chequeDrawer.
     */
    public void setChequeBank(String chequeBank) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY,false);
        }
        String old=this.chequeBank;
        this.chequeBank = chequeBank;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CHEQUE_BANK_PROPERTY, old, chequeBank);
        }
    }

    public String getChequeBranch() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY,false);
        }
        return chequeBranch;
    }

    public void setChequeBranch(String chequeBranch) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY,false);
        }
        String old=this.chequeBranch;
        this.chequeBranch = chequeBranch;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CHEQUE_BRANCH_PROPERTY, old, chequeBranch);
        }
    }

    public String getChequeDrawer() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY,false);
        }
        return chequeDrawer;
    }

    public void setChequeDrawer(String chequeDrawer) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY,false);
        }
        String old=this.chequeDrawer;
        this.chequeDrawer = chequeDrawer;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CHEQUE_DRAWER_PROPERTY, old, chequeDrawer);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,false);
        }
        return createdOn;
    }

    /**
     * Stores the Date reference as given; neither createdOn nor modifiedOn is filled in
     * automatically anywhere in this class, so callers set them.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,false);
        }
        Date old=this.createdOn;
        this.createdOn = createdOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
        }
    }

    public String getCreditCardCVV() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_CVV_PROPERTY,false);
        }
        return creditCardCVV;
    }

    /**
     * No format or length check happens here; validateForSave later flags more than 4 characters,
     * so a 5-character value stays in the object until save is attempted.
     */
    public void setCreditCardCVV(String creditCardCVV) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_CVV_PROPERTY,false);
        }
        String old=this.creditCardCVV;
        this.creditCardCVV = creditCardCVV;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREDIT_CARD_CVV_PROPERTY, old, creditCardCVV);
        }
    }

    public String getCreditCardExpiry() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY,false);
        }
        return creditCardExpiry;
    }

    /**
     * The expiry is a free-form String limited to 16 characters at save; no date parsing or range
     * check happens here.
     */
    public void setCreditCardExpiry(String creditCardExpiry) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY,false);
        }
        String old=this.creditCardExpiry;
        this.creditCardExpiry = creditCardExpiry;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREDIT_CARD_EXPIRY_PROPERTY, old, creditCardExpiry);
        }
    }

    public String getCreditCardName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY,false);
        }
        return creditCardName;
    }

    public void setCreditCardName(String creditCardName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY,false);
        }
        String old=this.creditCardName;
        this.creditCardName = creditCardName;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREDIT_CARD_NAME_PROPERTY, old, creditCardName);
        }
    }

    public String getCreditCardNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY,false);
        }
        return creditCardNumber;
    }

    /**
     * Kept as a String rather than a number, capped at 20 characters at save, so the value is
     * stored exactly as given, leading zeros included.
     */
    public void setCreditCardNumber(String creditCardNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY,false);
        }
        String old=this.creditCardNumber;
        this.creditCardNumber = creditCardNumber;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREDIT_CARD_NUMBER_PROPERTY, old, creditCardNumber);
        }
    }

    public CreditCardType getCreditCardType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY,false);
        }
        return creditCardType;
    }

    public void setCreditCardType(CreditCardType creditCardType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY,false);
        }
        CreditCardType old=this.creditCardType;
        this.creditCardType = creditCardType;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREDIT_CARD_TYPE_PROPERTY, old, creditCardType);
        }
    }

    public Date getDateBanked() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY,false);
        }
        return dateBanked;
    }

    public void setDateBanked(Date dateBanked) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY,false);
        }
        Date old=this.dateBanked;
        this.dateBanked = dateBanked;

        if (objectContext != null) {
            objectContext.propertyChanged(this, DATE_BANKED_PROPERTY, old, dateBanked);
        }
    }

    public String getGatewayReference() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY,false);
        }
        return gatewayReference;
    }

    public void setGatewayReference(String gatewayReference) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY,false);
        }
        String old=this.gatewayReference;
        this.gatewayReference = gatewayReference;

        if (objectContext != null) {
            objectContext.propertyChanged(this, GATEWAY_REFERENCE_PROPERTY, old, gatewayReference);
        }
    }

    public String getGatewayResponse() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, GATEWAY_RESPONSE_PROPERTY,false);
        }
        return gatewayResponse;
    }

    /**
     * Allows up to 32000 characters at save, the same ceiling validateForSave applies to
     * privateNotes.
     */
    public void setGatewayResponse(String gatewayResponse) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, GATEWAY_RESPONSE_PROPERTY,false);
        }
        String old=this.gatewayResponse;
        this.gatewayResponse = gatewayResponse;

        if (objectContext != null) {
            objectContext.propertyChanged(this, GATEWAY_RESPONSE_PROPERTY, old, gatewayResponse);
        }
    }

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY,false);
        }
        return id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY,false);
        }
        Long old=this.id;
        this.id = id;

        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, old, id);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,false);
        }
        Date old=this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
        }
    }

    public String getPrivateNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY,false);
        }
        return privateNotes;
    }

    public void setPrivateNotes(String privateNotes) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY,false);
        }
        String old=this.privateNotes;
        this.privateNotes = privateNotes;

        if (objectContext != null) {
            objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, old, privateNotes);
        }
    }

    public Integer getReconciled() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, RECONCILED_PROPERTY,false);
        }
        return reconciled;
    }

    public void setReconciled(Integer reconciled) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, RECONCILED_PROPERTY,false);
        }
        Integer old=this.reconciled;
        this.reconciled = reconciled;

        if (objectContext != null) {
            objectContext.propertyChanged(this, RECONCILED_PROPERTY, old, reconciled);
        }
    }

    public String getSource() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SOURCE_PROPERTY,false);
        }
        return source;
    }

    public void setSource(String source) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SOURCE_PROPERTY,false);
        }
        String old=this.source;
        this.source = source;

        if (objectContext != null) {
            objectContext.propertyChanged(this, SOURCE_PROPERTY, old, source);
        }
    }

    public PaymentStatus getStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY,false);
        }
        return status;
    }

    /**
     * No transition between PaymentStatus values is checked here, and setValueForKey never skips
     * this setter for an unchanged status because it compares only BigDecimal, Integer, String and
     * Date values.
     */
    public void setStatus(PaymentStatus status) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY,false);
        }
        PaymentStatus old=this.status;
        this.status = status;

        if (objectContext != null) {
            objectContext.propertyChanged(this, STATUS_PROPERTY, old, status);
        }
    }

    public PaymentType getType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY,false);
        }
        return type;
    }

    public void setType(PaymentType type) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY,false);
        }
        PaymentType old=this.type;
        this.type = type;

        if (objectContext != null) {
            objectContext.propertyChanged(this, TYPE_PROPERTY, old, type);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,false);
        }
        Long old=this.willowId;
        this.willowId = willowId;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, old, willowId);
        }
    }

    /**
     * Relationship getters pass true to prepareForAccess and then take the related object out of
     * the holder, casting it to the declared type.
     */
    public Account getAccountIn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY,true);
        }
        return (Account)accountIn.getValue();
    }
    /**
     * Pattern for every to-one setter: a non-null argument is replaced by the instance with the
     * same ObjectId in this entity's own context via localObject, so the relationship points at an
     * object registered in that context; null skips the lookup and clears the relationship.
     */
    public void setAccountIn(Account accountIn) {
        if(accountIn !=null) {
            accountIn = (Account) getObjectContext().localObject(accountIn.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ACCOUNT_IN_PROPERTY,true);
        }
        // Unlike the attribute setters, this setter calls no propertyChanged itself; the holder's
        // setValue receives the localized object.
        this.accountIn.setValue(accountIn);
    }

    public Site getAdministrationCentre() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY,true);
        }
        return (Site)administrationCentre.getValue();
    }
    public void setAdministrationCentre(Site administrationCentre) {
        if(administrationCentre !=null) {
            administrationCentre = (Site) getObjectContext().localObject(administrationCentre.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY,true);
        }
        this.administrationCentre.setValue(administrationCentre);
    }

    public SystemUser getCreatedBy() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_BY_PROPERTY,true);
        }
        return (SystemUser)createdBy.getValue();
    }
    public void setCreatedBy(SystemUser createdBy) {
        if(createdBy !=null) {
            createdBy = (SystemUser) getObjectContext().localObject(createdBy.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_BY_PROPERTY,true);
        }
        this.createdBy.setValue(createdBy);
    }

    public Contact getPayer() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYER_PROPERTY,true);
        }
        return (Contact)payer.getValue();
    }
    /**
     * Same localizing step as setAccountIn: only the argument's ObjectId is used, to find the
     * matching Contact in this entity's context.
     */
    public void setPayer(Contact payer) {
        if(payer !=null) {
            payer = (Contact) getObjectContext().localObject(payer.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAYER_PROPERTY,true);
        }
        this.payer.setValue(payer);
    }

    /**
     * Returns a fresh unmodifiable snapshot: the ArrayList copy means later adds or removes do not
     * show through, and the wrapper makes add or remove on the result throw
     * UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked") 
    public List<PaymentInLine> getPaymentInLines() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY,true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentInLine>(paymentInLines));
    }

    /**
     * With a context attached, the line is swapped for its local instance before the list is
     * touched; with no context it is appended exactly as passed. No duplicate check happens here;
     * addValueForKey does one before calling this.
     */
    public void addToPaymentInLines(PaymentInLine obj) {
        if(objectContext !=null){
            if (obj!=null) {
                obj = (PaymentInLine) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY,true);
        }
        paymentInLines.add(obj);
    }
    /**
     * Removes the first element equal to the argument, per List.remove(Object); an absent line
     * leaves the list unchanged. Unlike the add path, the argument is not localized first.
     */
    public void removeFromPaymentInLines(PaymentInLine object) {
        if(objectContext != null){
            objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY,true);
        }
        paymentInLines.remove(object);
    }

    /**
     * Returns the shared unmodifiable set itself, so every caller sees the same 26 keys in
     * declaration order.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value, testing the keys in declaration order; for the
     * to-many paymentInLines it returns the element type PaymentInLine, not List. Keys not matched
     * here, including null, fall through to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (CHEQUE_BANK_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (CREDIT_CARD_CVV_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
            return CreditCardType.class;
        }
        if (DATE_BANKED_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (GATEWAY_RESPONSE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (RECONCILED_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (SOURCE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (STATUS_PROPERTY.equals(key)) {
            return PaymentStatus.class;
        }
        if (TYPE_PROPERTY.equals(key)) {
            return PaymentType.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ACCOUNT_IN_PROPERTY.equals(key)) {
            return Account.class;
        }
        if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            return Site.class;
        }
        if (CREATED_BY_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if (PAYER_PROPERTY.equals(key)) {
            return Contact.class;
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            return PaymentInLine.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes one property by key: a null key is ignored, an unchanged value returns early, and
     * otherwise the key picks the typed setter. The early-return check reads the current value
     * through getValueForKey, so it triggers the same prepareForAccess a getter would.
     */
    public void setValueForKey(String key, Object value) {
        if (key==null) {
            return;
        }
        // Equality is tested for four types only: BigDecimal, Integer and Date use compareTo,
        // String uses equals. Example: stored 1.0 and new 1.00 as BigDecimal compare to 0, so
        // nothing is set, though equals would call them different. Any other non-null type, such
        // as Long, Money or an enum, goes on to its setter even when unchanged.
        if(value!=null && this.getValueForKey(key)!=null) {
            //If the value is the same, don't set at all.
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals((String) this.getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && this.getValueForKey(key) == null) {
            // Both null means nothing to change; a null value over a non-null one falls through
            // and clears the property through its setter.
            return;
        }
        // The casts do no conversion, so the value must already have the type getDataTypeForKey
        // reports for the key.
        if (AMOUNT_PROPERTY.equals(key)) {
            setAmount((Money) value);
            return;
        }
        if (CHEQUE_BANK_PROPERTY.equals(key)) {
            setChequeBank((String) value);
            return;
        }
        if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
            setChequeBranch((String) value);
            return;
        }
        if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
            setChequeDrawer((String) value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (CREDIT_CARD_CVV_PROPERTY.equals(key)) {
            setCreditCardCVV((String) value);
            return;
        }
        if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
            setCreditCardExpiry((String) value);
            return;
        }
        if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
            setCreditCardName((String) value);
            return;
        }
        if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
            setCreditCardNumber((String) value);
            return;
        }
        if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
            setCreditCardType((CreditCardType) value);
            return;
        }
        if (DATE_BANKED_PROPERTY.equals(key)) {
            setDateBanked((Date) value);
            return;
        }
        if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
            setGatewayReference((String) value);
            return;
        }
        if (GATEWAY_RESPONSE_PROPERTY.equals(key)) {
            setGatewayResponse((String) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            setPrivateNotes((String) value);
            return;
        }
        if (RECONCILED_PROPERTY.equals(key)) {
            setReconciled((Integer) value);
            return;
        }
        if (SOURCE_PROPERTY.equals(key)) {
            setSource((String) value);
            return;
        }
        if (STATUS_PROPERTY.equals(key)) {
            setStatus((PaymentStatus) value);
            return;
        }
        if (TYPE_PROPERTY.equals(key)) {
            setType((PaymentType) value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }
        // Relationship keys route to the to-one setters, which localize the value into this
        // entity's context before storing it.
        if (ACCOUNT_IN_PROPERTY.equals(key)) {
            setAccountIn((Account) value);
            return;
        }
        if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            setAdministrationCentre((Site) value);
            return;
        }
        if (CREATED_BY_PROPERTY.equals(key)) {
            setCreatedBy((SystemUser) value);
            return;
        }
        if (PAYER_PROPERTY.equals(key)) {
            setPayer((Contact) value);
            return;
        }
        // paymentInLines has no branch here and, like any unmatched key, goes to the superclass;
        // its membership is changed through addValueForKey and removeValueForKey instead.
        super.setValueForKey(key, value);
    }

    /**
     * Reads one property by key through its typed getter, so the same prepareForAccess calls
     * apply; for paymentInLines it returns the read-only snapshot, and unmatched keys, including
     * null, go to the superclass.
     */
    public Object getValueForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return getAmount();
        }
        if (CHEQUE_BANK_PROPERTY.equals(key)) {
            return getChequeBank();
        }
        if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
            return getChequeBranch();
        }
        if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
            return getChequeDrawer();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if (CREDIT_CARD_CVV_PROPERTY.equals(key)) {
            return getCreditCardCVV();
        }
        if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
            return getCreditCardExpiry();
        }
        if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
            return getCreditCardName();
        }
        if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
            return getCreditCardNumber();
        }
        if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
            return getCreditCardType();
        }
        if (DATE_BANKED_PROPERTY.equals(key)) {
            return getDateBanked();
        }
        if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
            return getGatewayReference();
        }
        if (GATEWAY_RESPONSE_PROPERTY.equals(key)) {
            return getGatewayResponse();
        }
        if (ID_PROPERTY.equals(key)) {
            return getId();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return getPrivateNotes();
        }
        if (RECONCILED_PROPERTY.equals(key)) {
            return getReconciled();
        }
        if (SOURCE_PROPERTY.equals(key)) {
            return getSource();
        }
        if (STATUS_PROPERTY.equals(key)) {
            return getStatus();
        }
        if (TYPE_PROPERTY.equals(key)) {
            return getType();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        if (ACCOUNT_IN_PROPERTY.equals(key)) {
            return getAccountIn();
        }
        if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            return getAdministrationCentre();
        }
        if (CREATED_BY_PROPERTY.equals(key)) {
            return getCreatedBy();
        }
        if (PAYER_PROPERTY.equals(key)) {
            return getPayer();
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            return getPaymentInLines();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds one element to a to-many property by key, skipping the add when an equal element is
     * already present in the current contents.
     */
    public void addValueForKey(String key, Object value){
        if (key==null) {
            return;
        }
        //If the value is already in the list, don't add it again.
        List list = (List) this.getValueForKey(key);
        // A null list skips the scan and an empty one finds nothing. Example: with lines [A, B],
        // adding B matches at index 1 and returns; adding C scans both, finds no match and falls
        // through to the add.
        if (list!=null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(value)) {
                    return;
                }
           }
        }
        // Only paymentInLines is handled here; any other key reaches super.addValueForKey, after
        // the same duplicate check.
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            addToPaymentInLines((PaymentInLine) value);
            return;
        }
        super.addValueForKey(key,value);
    }

    /**
     * Removes one element by key with no presence check; for paymentInLines an absent element
     * leaves the list as it was, and other keys go to the superclass.
     */
    public void removeValueForKey(String key, Object value){
        if (key==null) {
            return;
        }
        if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
            removeFromPaymentInLines((PaymentInLine) value);
            return;
        }
        super.removeValueForKey(key,value);
    }

    /**
     * Appends one failure per string attribute whose length exceeds its width, so several failures
     * can be reported in one pass rather than stopping at the first. The limit is strict: a
     * 100-character cheque bank passes, 101 fails. A null value is never flagged, and non-string
     * attributes are not checked here.
     */
    public void validateForSave(ValidationResult validationResult) {
        if (this.getChequeBank() != null && this.getChequeBank().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BANK_PROPERTY, "The maximum width for this field is 100."));
        }
        if (this.getChequeBranch() != null && this.getChequeBranch().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BRANCH_PROPERTY, "The maximum width for this field is 100."));
        }
        if (this.getChequeDrawer() != null && this.getChequeDrawer().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CHEQUE_DRAWER_PROPERTY, "The maximum width for this field is 100."));
        }
        if (this.getCreditCardCVV() != null && this.getCreditCardCVV().length() > 4) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_CVV_PROPERTY, "The maximum width for this field is 4."));
        }
        if (this.getCreditCardExpiry() != null && this.getCreditCardExpiry().length() > 16) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "The maximum width for this field is 16."));
        }
        if (this.getCreditCardName() != null && this.getCreditCardName().length() > 64) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NAME_PROPERTY, "The maximum width for this field is 64."));
        }
        if (this.getCreditCardNumber() != null && this.getCreditCardNumber().length() > 20) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NUMBER_PROPERTY, "The maximum width for this field is 20."));
        }
        if (this.getGatewayReference() != null && this.getGatewayReference().length() > 64) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, GATEWAY_REFERENCE_PROPERTY, "The maximum width for this field is 64."));
        }
        if (this.getGatewayResponse() != null && this.getGatewayResponse().length() > 32000) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, GATEWAY_RESPONSE_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (this.getPrivateNotes() != null && this.getPrivateNotes().length() > 32000) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, PRIVATE_NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
        // source allows one character: "A" passes, "AB" adds a failure.
        if (this.getSource() != null && this.getSource().length() > 1) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, SOURCE_PROPERTY, "The maximum width for this field is 1."));
        }
        // The superclass check runs last and adds its own failures to the same result object.
        super.validateForSave(validationResult);
    }

}
