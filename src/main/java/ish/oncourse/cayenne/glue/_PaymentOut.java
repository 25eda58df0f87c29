/*
 * Persistent record of an outgoing payment, with its column values in plain fields and its links
 * to an account, a site, a system user, a payee contact and a list of payment lines held in
 * relationship holders. Every typed getter and setter first asks the attached object context, when
 * there is one, to prepare the property for access. Setters then report the old and new value to
 * that context so the change is tracked. The string-keyed methods map a property name onto those
 * typed accessors, skip writes that would not change the value, and pass unknown names to the
 * superclass. Before saving, text columns are checked against maximum lengths, and any failures
 * are added to the caller's result ahead of the superclass's own checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CreditCardType;
import ish.oncourse.cayenne.PaymentOutLine;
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
 * Implements KeyCoding through getValueForKey, setValueForKey, addValueForKey and
 * removeValueForKey below; the class is abstract, so instances come from a concrete subclass.
 */
public abstract class _PaymentOut extends Payment implements KeyCoding {

	private static final long serialVersionUID = 1L;


	/**
	 * Column values. In this class each one is touched only by its own getter and setter, so every
	 * read and write passes through the object context calls.
	 */
	private Money amount;
	private String chequeBank;
	private String chequeBranch;
	private String chequeDrawer;
	private String chequeNumber;
	private Date createdOn;
	private String creditCardCVV;
	private String creditCardExpiry;
	private String creditCardName;
	private String creditCardNumber;
	private CreditCardType creditCardType;
	private Date dateBanked;
	private Date datePaid;
	private String gatewayReference;
	private Long id;
	private Date modifiedOn;
	private String paymentInGatewayReference;
	private String privateNotes;
	private Integer reconciled;
	private PaymentStatus status;
	private PaymentType type;
	private Long willowId;

    /**
     * To-one relationships kept in ValueHolder objects. Getters return holder.getValue() cast to
     * the target type and setters call setValue, so the holder, not a plain field, stores the
     * related object.
     */
    private ValueHolder accountOut;
    private ValueHolder administrationCentre;
    private ValueHolder createdBy;
    private ValueHolder payee;

    /**
     * To-many relationship to payment lines. Callers get a copy from getPaymentOutLines and change
     * the relationship only through addToPaymentOutLines and removeFromPaymentOutLines.
     */
    private List<PaymentOutLine> paymentOutLines;

	/**
	 * Property names used as keys in the object context calls, in the key-coding dispatch and in
	 * validation failures; each string must match the property its accessor pair reports.
	 */
	public static final String AMOUNT_PROPERTY = "amount";
	public static final String CHEQUE_BANK_PROPERTY = "chequeBank";
	public static final String CHEQUE_BRANCH_PROPERTY = "chequeBranch";
	public static final String CHEQUE_DRAWER_PROPERTY = "chequeDrawer";
	public static final String CHEQUE_NUMBER_PROPERTY = "chequeNumber";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String CREDIT_CARD_CVV_PROPERTY = "creditCardCVV";
	public static final String CREDIT_CARD_EXPIRY_PROPERTY = "creditCardExpiry";
	public static final String CREDIT_CARD_NAME_PROPERTY = "creditCardName";
	public static final String CREDIT_CARD_NUMBER_PROPERTY = "creditCardNumber";
	public static final String CREDIT_CARD_TYPE_PROPERTY = "creditCardType";
	public static final String DATE_BANKED_PROPERTY = "dateBanked";
	public static final String DATE_PAID_PROPERTY = "datePaid";
	public static final String GATEWAY_REFERENCE_PROPERTY = "gatewayReference";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY = "paymentInGatewayReference";
	public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
	public static final String RECONCILED_PROPERTY = "reconciled";
	public static final String STATUS_PROPERTY = "status";
	public static final String TYPE_PROPERTY = "type";
	public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship property names; these are passed to prepareForAccess with true, while attribute
     * names are passed with false.
     */
    public static final String ACCOUNT_OUT_PROPERTY = "accountOut";
    public static final String ADMINISTRATION_CENTRE_PROPERTY = "administrationCentre";
    public static final String CREATED_BY_PROPERTY = "createdBy";
    public static final String PAYEE_PROPERTY = "payee";
    public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";

    /**
     * All 27 property names, 22 attributes followed by 5 relationships, in the order they are
     * added below. LinkedHashSet keeps that order when iterating, and the unmodifiable wrapper
     * makes the shared set read-only.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> set = new LinkedHashSet<>();
        set.add(AMOUNT_PROPERTY);
        set.add(CHEQUE_BANK_PROPERTY);
        set.add(CHEQUE_BRANCH_PROPERTY);
        set.add(CHEQUE_DRAWER_PROPERTY);
        set.add(CHEQUE_NUMBER_PROPERTY);
        set.add(CREATED_ON_PROPERTY);
        set.add(CREDIT_CARD_CVV_PROPERTY);
        set.add(CREDIT_CARD_EXPIRY_PROPERTY);
        set.add(CREDIT_CARD_NAME_PROPERTY);
        set.add(CREDIT_CARD_NUMBER_PROPERTY);
        set.add(CREDIT_CARD_TYPE_PROPERTY);
        set.add(DATE_BANKED_PROPERTY);
        set.add(DATE_PAID_PROPERTY);
        set.add(GATEWAY_REFERENCE_PROPERTY);
        set.add(ID_PROPERTY);
        set.add(MODIFIED_ON_PROPERTY);
        set.add(PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY);
        set.add(PRIVATE_NOTES_PROPERTY);
        set.add(RECONCILED_PROPERTY);
        set.add(STATUS_PROPERTY);
        set.add(TYPE_PROPERTY);
        set.add(WILLOW_ID_PROPERTY);
        set.add(ACCOUNT_OUT_PROPERTY);
        set.add(ADMINISTRATION_CENTRE_PROPERTY);
        set.add(CREATED_BY_PROPERTY);
        set.add(PAYEE_PROPERTY);
        set.add(PAYMENT_OUT_LINES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

	/**
	 * Attribute getter pattern repeated for every column below. When the object is attached,
	 * prepareForAccess lets the context resolve the object before the field is read. A detached
	 * object simply returns the field.
	 */
	public Money getAmount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
		}
		return amount;
	}

	/**
	 * Overrides a declaration in Payment. Attribute setter pattern repeated for every column
	 * below: prepare, capture the old value, assign, then notify the context. Without an attached
	 * context the field is only assigned.
	 */
	@Override
	 public void setAmount(Money value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
		}
		// Read only after prepareForAccess, so an object that has not been resolved yet gets its
		// stored value loaded before it is taken as the old value.
		Object oldValue = amount;
		amount = value;
		// propertyChanged receives both old and new values, which lets the context record the
		// change for the next commit.
		if (objectContext != null) {
			objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldValue, value);
		}

	}

	public String getChequeBank() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY, false);
		}
		return chequeBank;
	}

	 public void setChequeBank(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BANK_PROPERTY, false);
		}
		Object oldValue = chequeBank;
		chequeBank = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_BANK_PROPERTY, oldValue, value);
		}

	}

	public String getChequeBranch() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY, false);
		}
		return chequeBranch;
	}

	 public void setChequeBranch(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_BRANCH_PROPERTY, false);
		}
		Object oldValue = chequeBranch;
		chequeBranch = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_BRANCH_PROPERTY, oldValue, value);
		}

	}

	public String getChequeDrawer() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY, false);
		}
		return chequeDrawer;
	}

	 public void setChequeDrawer(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_DRAWER_PROPERTY, false);
		}
		Object oldValue = chequeDrawer;
		chequeDrawer = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_DRAWER_PROPERTY, oldValue, value);
		}

	}

	public String getChequeNumber() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_NUMBER_PROPERTY, false);
		}
		return chequeNumber;
	}

	 public void setChequeNumber(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CHEQUE_NUMBER_PROPERTY, false);
		}
		Object oldValue = chequeNumber;
		chequeNumber = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CHEQUE_NUMBER_PROPERTY, oldValue, value);
		}

	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	 public void setCreatedOn(Date value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = createdOn;
		createdOn = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, value);
		}

	}

	public String getCreditCardCVV() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_CVV_PROPERTY, false);
		}
		return creditCardCVV;
	}

	 public void setCreditCardCVV(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_CVV_PROPERTY, false);
		}
		Object oldValue = creditCardCVV;
		creditCardCVV = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_CVV_PROPERTY, oldValue, value);
		}

	}

	public String getCreditCardExpiry() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY, false);
		}
		return creditCardExpiry;
	}

	 public void setCreditCardExpiry(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_EXPIRY_PROPERTY, false);
		}
		Object oldValue = creditCardExpiry;
		creditCardExpiry = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_EXPIRY_PROPERTY, oldValue, value);
		}

	}

	public String getCreditCardName() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY, false);
		}
		return creditCardName;
	}

	 public void setCreditCardName(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NAME_PROPERTY, false);
		}
		Object oldValue = creditCardName;
		creditCardName = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_NAME_PROPERTY, oldValue, value);
		}

	}

	public String getCreditCardNumber() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY, false);
		}
		return creditCardNumber;
	}

	 public void setCreditCardNumber(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_NUMBER_PROPERTY, false);
		}
		Object oldValue = creditCardNumber;
		creditCardNumber = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_NUMBER_PROPERTY, oldValue, value);
		}

	}

	public CreditCardType getCreditCardType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY, false);
		}
		return creditCardType;
	}

	 public void setCreditCardType(CreditCardType value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREDIT_CARD_TYPE_PROPERTY, false);
		}
		Object oldValue = creditCardType;
		creditCardType = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREDIT_CARD_TYPE_PROPERTY, oldValue, value);
		}

	}

	public Date getDateBanked() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY, false);
		}
		return dateBanked;
	}

	 public void setDateBanked(Date value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_BANKED_PROPERTY, false);
		}
		Object oldValue = dateBanked;
		dateBanked = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DATE_BANKED_PROPERTY, oldValue, value);
		}

	}

	public Date getDatePaid() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_PAID_PROPERTY, false);
		}
		return datePaid;
	}

	 public void setDatePaid(Date value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DATE_PAID_PROPERTY, false);
		}
		Object oldValue = datePaid;
		datePaid = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DATE_PAID_PROPERTY, oldValue, value);
		}

	}

	public String getGatewayReference() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY, false);
		}
		return gatewayReference;
	}

	 public void setGatewayReference(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, GATEWAY_REFERENCE_PROPERTY, false);
		}
		Object oldValue = gatewayReference;
		gatewayReference = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, GATEWAY_REFERENCE_PROPERTY, oldValue, value);
		}

	}

	public Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	 public void setId(Long value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		Object oldValue = id;
		id = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, oldValue, value);
		}

	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	 public void setModifiedOn(Date value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = modifiedOn;
		modifiedOn = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, value);
		}

	}

	public String getPaymentInGatewayReference() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, false);
		}
		return paymentInGatewayReference;
	}

	 public void setPaymentInGatewayReference(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, false);
		}
		Object oldValue = paymentInGatewayReference;
		paymentInGatewayReference = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, oldValue, value);
		}

	}

	public String getPrivateNotes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		}
		return privateNotes;
	}

	 public void setPrivateNotes(String value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		}
		Object oldValue = privateNotes;
		privateNotes = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldValue, value);
		}

	}

	public Integer getReconciled() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECONCILED_PROPERTY, false);
		}
		return reconciled;
	}

	 public void setReconciled(Integer value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECONCILED_PROPERTY, false);
		}
		Object oldValue = reconciled;
		reconciled = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, RECONCILED_PROPERTY, oldValue, value);
		}

	}

	public PaymentStatus getStatus() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		return status;
	}

	 public void setStatus(PaymentStatus value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
		}
		Object oldValue = status;
		status = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, STATUS_PROPERTY, oldValue, value);
		}

	}

	public PaymentType getType() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		return type;
	}

	 public void setType(PaymentType value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
		}
		Object oldValue = type;
		type = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, TYPE_PROPERTY, oldValue, value);
		}

	}

	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return willowId;
	}

	 public void setWillowId(Long value) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object oldValue = willowId;
		willowId = value;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, value);
		}

	}


	/**
	 * Relationship getter: prepareForAccess is called with true to mark a relationship, then the
	 * related Account is read from the holder and cast.
	 */
	public Account getAccountOut() {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
		}
		return (Account) accountOut.getValue();
	}

	/**
	 * A non-null account is first swapped for the instance with the same ObjectId in this object's
	 * context, so the holder never refers to an object registered elsewhere. Passing null skips
	 * the lookup and clears the relationship.
	 */
	public void setAccountOut(Account account) {
		if (account != null) {
			// localObject with a null second argument finds or creates this context's copy of the
			// object identified by the given ObjectId.
			account = (Account) getObjectContext().localObject(account.getObjectId(),
					null);
		}
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
		}
		// The holder receives the localised instance, or null to clear the link.
		accountOut.setValue(account);
	}

	public Site getAdministrationCentre() {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY, true);
		}
		return (Site) administrationCentre.getValue();
	}

	/**
	 * Overrides Payment; applies the same localise, prepare and store steps as setAccountOut, here
	 * for the Site.
	 */
	@Override
	public void setAdministrationCentre(Site site) {
		if (site != null) {
			site = (Site) getObjectContext().localObject(site.getObjectId(),
					null);
		}
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, ADMINISTRATION_CENTRE_PROPERTY, true);
		}
		administrationCentre.setValue(site);
	}

	public SystemUser getCreatedBy() {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
		}
		return (SystemUser) createdBy.getValue();
	}

	/**
	 * Overrides Payment; same steps as setAccountOut for the SystemUser that created the payment.
	 */
	@Override
	public void setCreatedBy(SystemUser user) {
		if (user != null) {
			user = (SystemUser) getObjectContext().localObject(user.getObjectId(),
					null);
		}
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, CREATED_BY_PROPERTY, true);
		}
		createdBy.setValue(user);
	}

	public Contact getPayee() {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, PAYEE_PROPERTY, true);
		}
		return (Contact) payee.getValue();
	}

	/**
	 * Same steps as setAccountOut for the Contact being paid.
	 */
	public void setPayee(Contact contact) {
		if (contact != null) {
			contact = (Contact) getObjectContext().localObject(contact.getObjectId(),
					null);
		}
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, PAYEE_PROPERTY, true);
		}
		payee.setValue(contact);
	}

	/**
	 * Returns a read-only snapshot. The list is copied into a new ArrayList and then wrapped, so
	 * later adds or removes on this object do not appear in a list already handed out, and callers
	 * cannot change the relationship through it.
	 */
	public List<PaymentOutLine> getPaymentOutLines() {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		return Collections.unmodifiableList(new ArrayList<>(paymentOutLines));
	}

	/**
	 * When attached, the line is localised into this object's context before the relationship is
	 * prepared. When detached, the given instance, even null, is appended as it is. No duplicate
	 * test happens here; addValueForKey does that before calling in.
	 */
	public void addToPaymentOutLines(PaymentOutLine line) {
		if (objectContext !=null) {
			if (line != null) {
				line = (PaymentOutLine) objectContext.localObject(line.getObjectId(), null);
			}
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		// Appends at the end, so lines keep the order in which they were added.
		paymentOutLines.add(line);
	}

	/**
	 * List.remove(Object) drops the first element equal to line; a line not in the list leaves the
	 * list unchanged.
	 */
	public void removeFromPaymentOutLines(PaymentOutLine line) {
		if (objectContext !=null) {
			objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
		}
		paymentOutLines.remove(line);
	}


	/**
	 * Returns the shared, unmodifiable set built in the static block, in its fixed insertion
	 * order.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Maps a property name to the Java type stored under it by testing each name in turn. Any name
	 * not listed, including null, falls through to PersistentObject.getDataTypeForKey.
	 */
	public static Class<?> getDataTypeForKey(String propName) {
		if (AMOUNT_PROPERTY.equals(propName)) {
			return Money.class;
		}
		if (CHEQUE_BANK_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CHEQUE_BRANCH_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CHEQUE_DRAWER_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CHEQUE_NUMBER_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CREATED_ON_PROPERTY.equals(propName)) {
			return Date.class;
		}
		if (CREDIT_CARD_CVV_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CREDIT_CARD_EXPIRY_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CREDIT_CARD_NAME_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CREDIT_CARD_NUMBER_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (CREDIT_CARD_TYPE_PROPERTY.equals(propName)) {
			return CreditCardType.class;
		}
		if (DATE_BANKED_PROPERTY.equals(propName)) {
			return Date.class;
		}
		if (DATE_PAID_PROPERTY.equals(propName)) {
			return Date.class;
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (ID_PROPERTY.equals(propName)) {
			return Long.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(propName)) {
			return Date.class;
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (PRIVATE_NOTES_PROPERTY.equals(propName)) {
			return String.class;
		}
		if (RECONCILED_PROPERTY.equals(propName)) {
			return Integer.class;
		}
		if (STATUS_PROPERTY.equals(propName)) {
			return PaymentStatus.class;
		}
		if (TYPE_PROPERTY.equals(propName)) {
			return PaymentType.class;
		}
		if (WILLOW_ID_PROPERTY.equals(propName)) {
			return Long.class;
		}
		if (ACCOUNT_OUT_PROPERTY.equals(propName)) {
			return Account.class;
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(propName)) {
			return Site.class;
		}
		if (CREATED_BY_PROPERTY.equals(propName)) {
			return SystemUser.class;
		}
		if (PAYEE_PROPERTY.equals(propName)) {
			return Contact.class;
		}
		// For the to-many paymentOutLines the element type PaymentOutLine is returned, not List.
		if (PAYMENT_OUT_LINES_PROPERTY.equals(propName)) {
			return PaymentOutLine.class;
		}
		return PersistentObject.getDataTypeForKey(propName);
	}
    /**
     * A null key is ignored. Otherwise the current value is compared first, so a write that
     * changes nothing never reaches a setter and records no change. For example, with reconciled
     * at 1, setValueForKey("reconciled", 1) returns early.
     */
    @Override
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }

        // Only BigDecimal, Integer, String and Date values get an equality test, and each assumes
        // the current value under the key has the same type. Values of any other type, such as
        // Money, Long, PaymentStatus, PaymentType or related objects, always go on to the setter,
        // even when equal.
        if (val != null && getValueForKey(key) != null) {
            if (val instanceof BigDecimal) {
                // compareTo ignores scale, so a new value of 2.50 over a stored 2.5 counts as
                // equal and is skipped.
                if (((BigDecimal) val).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof Integer) {
                if (((Integer) val).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof String) {
                // String.equals is case sensitive, so "Abc" written over "abc" still goes through.
                if (((String) val).equals(getValueForKey(key))) {
                    return;
                }
            } else if (val instanceof Date) {
                // Date.compareTo compares the millisecond instant, so two distinct Date objects
                // for the same moment count as equal.
                if (((Date) val).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (val == null && getValueForKey(key) == null) {
            return;
        }


		// Each known name is cast to its property's type and passed to the typed setter, so
		// context tracking and relationship localising happen just as for a direct call. A value
		// of the wrong type for its key fails the cast with ClassCastException.
		if (AMOUNT_PROPERTY.equals(key)) {
			 setAmount((Money) val);
			 return;
		}
		if (CHEQUE_BANK_PROPERTY.equals(key)) {
			 setChequeBank((String) val);
			 return;
		}
		if (CHEQUE_BRANCH_PROPERTY.equals(key)) {
			 setChequeBranch((String) val);
			 return;
		}
		if (CHEQUE_DRAWER_PROPERTY.equals(key)) {
			 setChequeDrawer((String) val);
			 return;
		}
		if (CHEQUE_NUMBER_PROPERTY.equals(key)) {
			 setChequeNumber((String) val);
			 return;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			 setCreatedOn((Date) val);
			 return;
		}
		if (CREDIT_CARD_CVV_PROPERTY.equals(key)) {
			 setCreditCardCVV((String) val);
			 return;
		}
		if (CREDIT_CARD_EXPIRY_PROPERTY.equals(key)) {
			 setCreditCardExpiry((String) val);
			 return;
		}
		if (CREDIT_CARD_NAME_PROPERTY.equals(key)) {
			 setCreditCardName((String) val);
			 return;
		}
		if (CREDIT_CARD_NUMBER_PROPERTY.equals(key)) {
			 setCreditCardNumber((String) val);
			 return;
		}
		if (CREDIT_CARD_TYPE_PROPERTY.equals(key)) {
			 setCreditCardType((CreditCardType) val);
			 return;
		}
		if (DATE_BANKED_PROPERTY.equals(key)) {
			 setDateBanked((Date) val);
			 return;
		}
		if (DATE_PAID_PROPERTY.equals(key)) {
			 setDatePaid((Date) val);
			 return;
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			 setGatewayReference((String) val);
			 return;
		}
		if (ID_PROPERTY.equals(key)) {
			 setId((Long) val);
			 return;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			 setModifiedOn((Date) val);
			 return;
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			 setPaymentInGatewayReference((String) val);
			 return;
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			 setPrivateNotes((String) val);
			 return;
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			 setReconciled((Integer) val);
			 return;
		}
		if (STATUS_PROPERTY.equals(key)) {
			 setStatus((PaymentStatus) val);
			 return;
		}
		if (TYPE_PROPERTY.equals(key)) {
			 setType((PaymentType) val);
			 return;
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			 setWillowId((Long) val);
			 return;
		}
		// Relationship keys reach setters that localise the given object into this context before
		// storing it.
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			 setAccountOut((Account) val);
			 return;
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			 setAdministrationCentre((Site) val);
			 return;
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			 setCreatedBy((SystemUser) val);
			 return;
		}
		if (PAYEE_PROPERTY.equals(key)) {
			 setPayee((Contact) val);
			 return;
		}
        // Names not matched above go to the superclass; paymentOutLines is one of them, since it
        // has no single-value setter here.
        super.setValueForKey(key, val);
    }


    /**
     * Dispatches through the typed getters, so reads trigger prepareForAccess as direct calls do.
     * Unknown names go to the superclass.
     */
    @Override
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
		if (CHEQUE_NUMBER_PROPERTY.equals(key)) {
			 return getChequeNumber();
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
		if (DATE_PAID_PROPERTY.equals(key)) {
			 return getDatePaid();
		}
		if (GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			 return getGatewayReference();
		}
		if (ID_PROPERTY.equals(key)) {
			 return getId();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			 return getModifiedOn();
		}
		if (PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY.equals(key)) {
			 return getPaymentInGatewayReference();
		}
		if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			 return getPrivateNotes();
		}
		if (RECONCILED_PROPERTY.equals(key)) {
			 return getReconciled();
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
		if (ACCOUNT_OUT_PROPERTY.equals(key)) {
			 return getAccountOut();
		}
		if (ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
			 return getAdministrationCentre();
		}
		if (CREATED_BY_PROPERTY.equals(key)) {
			 return getCreatedBy();
		}
		if (PAYEE_PROPERTY.equals(key)) {
			 return getPayee();
		}
		// Yields the read-only snapshot, so a caller holding this value cannot change the
		// relationship through it.
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			 return getPaymentOutLines();
		}
        return super.getValueForKey(key);
    }

    /**
     * Adds one element to a to-many property, ignoring a null key. Elements already present are
     * not added twice. For example, with lines [a, b], adding b returns with no change, while
     * adding c appends it.
     */
    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The current value is read through getValueForKey and treated as a List; each element is
        // compared with value using equals.
        List valueForKey = (List) getValueForKey(key);
        if (valueForKey != null) {
            for (int i = 0; i < valueForKey.size(); i++) {
                if(valueForKey.get(i).equals(value)) {
                
                    return;
                }
            }
        }
		// Only paymentOutLines is handled here; any other to-many name is left to the superclass.
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			addToPaymentOutLines((PaymentOutLine) value);
			return;
		}
        super.addValueForKey(key, value);
    }

    /**
     * Removes one element from a to-many property, ignoring a null key. paymentOutLines goes
     * through removeFromPaymentOutLines and other names through the superclass. No presence check
     * is needed, because removing an absent line changes nothing.
     */
    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
		if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			removeFromPaymentOutLines((PaymentOutLine) value);
			return;
		}
        super.removeValueForKey(key, value);
    }

    /**
     * Each text column is checked on its own against a maximum length in characters, and null
     * values pass. Every over-long field adds its own failure, so one save can report several at
     * once. For example, a 41-character cheque number fails the limit of 40, while 40 characters
     * pass.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // The three cheque text fields share a limit of 100 characters, while the cheque number
        // allows only 40.
        if (getChequeBank() != null && getChequeBank().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BANK_PROPERTY, "The maximum width for this field is 100."));
        }
        if (getChequeBranch() != null && getChequeBranch().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_BRANCH_PROPERTY, "The maximum width for this field is 100."));
        }
        if (getChequeDrawer() != null && getChequeDrawer().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_DRAWER_PROPERTY, "The maximum width for this field is 100."));
        }
        if (getChequeNumber() != null && getChequeNumber().length() > 40) {
            result.addFailure(ValidationFailure.validationFailure(this, CHEQUE_NUMBER_PROPERTY, "The maximum width for this field is 40."));
        }
        // The card fields have tighter limits: CVV 4, expiry 10, holder name 40 and card number 20
        // characters.
        if (getCreditCardCVV() != null && getCreditCardCVV().length() > 4) {
            result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_CVV_PROPERTY, "The maximum width for this field is 4."));
        }
        if (getCreditCardExpiry() != null && getCreditCardExpiry().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_EXPIRY_PROPERTY, "The maximum width for this field is 10."));
        }
        if (getCreditCardName() != null && getCreditCardName().length() > 40) {
            result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NAME_PROPERTY, "The maximum width for this field is 40."));
        }
        if (getCreditCardNumber() != null && getCreditCardNumber().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, CREDIT_CARD_NUMBER_PROPERTY, "The maximum width for this field is 20."));
        }
        // Both gateway reference fields allow up to 64 characters.
        if (getGatewayReference() != null && getGatewayReference().length() > 64) {
            result.addFailure(ValidationFailure.validationFailure(this, GATEWAY_REFERENCE_PROPERTY, "The maximum width for this field is 64."));
        }
        if (getPaymentInGatewayReference() != null && getPaymentInGatewayReference().length() > 64) {
            result.addFailure(ValidationFailure.validationFailure(this, PAYMENT_IN_GATEWAY_REFERENCE_PROPERTY, "The maximum width for this field is 64."));
        }
        // Private notes allow up to 32000 characters. Amount, dates, ids, status, type and the
        // relationships get no length or presence checks in this method.
        if (getPrivateNotes() != null && getPrivateNotes().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, PRIVATE_NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
        // The superclass checks run last and add to the same result, so failures from this class
        // come first in it.
        super.validateForSave(result);
    }
}
