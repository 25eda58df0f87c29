/*
 * Defines the persistent invoice entity with Apache Cayenne: sixteen plain attributes, three
 * to-one links held in ValueHolders and four to-many lists. Every typed getter and setter first
 * calls objectContext.prepareForAccess when the object is attached to a context, and scalar
 * setters then report old and new values through propertyChanged. The string-keyed methods
 * setValueForKey, getValueForKey, addValueForKey and removeValueForKey route each property-name
 * constant to the matching typed accessor and pass unknown keys to the superclass.
 * getDataTypeForKey and _PropertyKeys describe the same property set for code that works by name.
 * validateForSave checks string lengths before the superclass's own validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceAttachmentRelation;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.SystemUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Abstract base that carries the stored state and the key-based access for invoices; it fulfils
 * KeyCoding through getValueForKey, setValueForKey, addValueForKey and removeValueForKey, each
 * falling back to the AttachablePersistentObject implementation for keys it does not know.
 */
public abstract class _Invoice extends AttachablePersistentObject implements KeyCoding {
	private static final long serialVersionUID = 1L;

	/** Property name for <code>amountOwing</code> property */
	public static final String AMOUNT_OWING_PROPERTY = "amountOwing";
	/** Property name for <code>billToAddress</code> property */
	public static final String BILL_TO_ADDRESS_PROPERTY = "billToAddress";
	/** Property name for <code>createdOn</code> property */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	/** Property name for <code>customerPO</code> property */
	public static final String CUSTOMER_PO_PROPERTY = "customerPO";
	/** Property name for <code>customerReference</code> property */
	public static final String CUSTOMER_REFERENCE_PROPERTY = "customerReference";
	/** Property name for <code>dateDue</code> property */
	public static final String DATE_DUE_PROPERTY = "dateDue";
	/** Property name for <code>description</code> property */
	public static final String DESCRIPTION_PROPERTY = "description";
	/** Property name for <code>id</code> property */
	public static final String ID_PROPERTY = "id";
	/** Property name for <code>invoiceDate</code> property */
	public static final String INVOICE_DATE_PROPERTY = "invoiceDate";
	/** Property name for <code>invoiceNumber</code> property */
	public static final String INVOICE_NUMBER_PROPERTY = "invoiceNumber";
	/** Property name for <code>modifiedOn</code> property */
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	/** Property name for <code>privateNotes</code> property */
	public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
	/** Property name for <code>publicNotes</code> property */
	public static final String PUBLIC_NOTES_PROPERTY = "publicNotes";
	/** Property name for <code>shippingAddress</code> property */
	public static final String SHIPPING_ADDRESS_PROPERTY = "shippingAddress";
	/** Property name for <code>source</code> property */
	public static final String SOURCE_PROPERTY = "source";
	/** Property name for <code>willowId</code> property */
	public static final String WILLOW_ID_PROPERTY = "willowId";
	/** Property name for <code>attachmentRelations</code> property */
	public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
	/** Property name for <code>contact</code> property */
	public static final String CONTACT_PROPERTY = "contact";
	/** Property name for <code>createdByUser</code> property */
	public static final String CREATED_BY_USER_PROPERTY = "createdByUser";
	/** Property name for <code>debtorsAccount</code> property */
	public static final String DEBTORS_ACCOUNT_PROPERTY = "debtorsAccount";
	/** Property name for <code>invoiceLines</code> property */
	public static final String INVOICE_LINES_PROPERTY = "invoiceLines";
	/** Property name for <code>paymentInLines</code> property */
	public static final String PAYMENT_IN_LINES_PROPERTY = "paymentInLines";
	/** Property name for <code>paymentOutLines</code> property */
	public static final String PAYMENT_OUT_LINES_PROPERTY = "paymentOutLines";
	/** PropertyKeys set contains all properties for the entity. */
	public static final Set<String> _PropertyKeys;
	/**
	 * Builds the property-name set once, when the class loads, so getEntityPropertyKeys can return
	 * the same instance on every call without rebuilding it.
	 */
	static
	{
		// A LinkedHashSet keeps insertion order, so iteration yields the 16 attribute names first
		// and then the 7 relationship names, 23 in all, in the order added below.
		Set<String> set = new LinkedHashSet<String>(); 
		set.add(AMOUNT_OWING_PROPERTY);
		set.add(BILL_TO_ADDRESS_PROPERTY);
		set.add(CREATED_ON_PROPERTY);
		set.add(CUSTOMER_PO_PROPERTY);
		set.add(CUSTOMER_REFERENCE_PROPERTY);
		set.add(DATE_DUE_PROPERTY);
		set.add(DESCRIPTION_PROPERTY);
		set.add(ID_PROPERTY);
		set.add(INVOICE_DATE_PROPERTY);
		set.add(INVOICE_NUMBER_PROPERTY);
		set.add(MODIFIED_ON_PROPERTY);
		set.add(PRIVATE_NOTES_PROPERTY);
		set.add(PUBLIC_NOTES_PROPERTY);
		set.add(SHIPPING_ADDRESS_PROPERTY);
		set.add(SOURCE_PROPERTY);
		set.add(WILLOW_ID_PROPERTY);
		set.add(ATTACHMENT_RELATIONS_PROPERTY);
		set.add(CONTACT_PROPERTY);
		set.add(CREATED_BY_USER_PROPERTY);
		set.add(DEBTORS_ACCOUNT_PROPERTY);
		set.add(INVOICE_LINES_PROPERTY);
		set.add(PAYMENT_IN_LINES_PROPERTY);
		set.add(PAYMENT_OUT_LINES_PROPERTY);
		// Wrapping the set as unmodifiable means callers of getEntityPropertyKeys cannot add or
		// remove names from this shared static set.
		_PropertyKeys = Collections.unmodifiableSet(set);
	}

	/**
	 * Raw attribute storage. Reading or writing these fields directly skips prepareForAccess and
	 * propertyChanged, so the context neither loads nor records the change; go through the getters
	 * and setters instead.
	 */
	private Money amountOwing;
	private String billToAddress;
	private Date createdOn;
	private String customerPO;
	private String customerReference;
	private Date dateDue;
	private String description;
	private Long id;
	private Date invoiceDate;
	private Long invoiceNumber;
	private Date modifiedOn;
	private String privateNotes;
	private String publicNotes;
	private String shippingAddress;
	private String source;
	private Long willowId;

    /**
     * The to-many lists are read through copying getters and changed only through the matching
     * addTo and removeFrom methods. Copying in the getters throws NullPointerException while a
     * list field is still null, so each must hold a list before first use.
     */
    private java.util.List<InvoiceAttachmentRelation> attachmentRelations;
    /**
     * To-one links are wrapped in Cayenne ValueHolders rather than held directly: getters read
     * through getValue and setters write through setValue, so the holder, not this class, carries
     * the current related object.
     */
    private org.apache.cayenne.ValueHolder contact;
    private org.apache.cayenne.ValueHolder createdByUser;
    private org.apache.cayenne.ValueHolder debtorsAccount;
    private java.util.List<InvoiceLine> invoiceLines;
    private java.util.List<PaymentInLine> paymentInLines;
    private java.util.List<PaymentOutLine> paymentOutLines;


	/**
	 * Plain attribute getters pass false as the last prepareForAccess argument, while relationship
	 * getters further down pass true. Without a context the raw field is returned unchanged.
	 */
	public Money getAmountOwing() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, AMOUNT_OWING_PROPERTY, false);
		return this.amountOwing;
	}

	/**
	 * Setter sequence: prepare the property, remember the old value, assign, then call
	 * propertyChanged with old and new values so the context can track the modification. If there
	 * is no context, only the assignment happens.
	 */
	public void setAmountOwing(Money amountOwing) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, AMOUNT_OWING_PROPERTY, false);
		Money oldAmountOwing = this.amountOwing;
		this.amountOwing = amountOwing;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, AMOUNT_OWING_PROPERTY, oldAmountOwing, amountOwing);
	}

	public String getBillToAddress() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, BILL_TO_ADDRESS_PROPERTY, false);
		return this.billToAddress;
	}

	public void setBillToAddress(String billToAddress) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, BILL_TO_ADDRESS_PROPERTY, false);
		String oldBillToAddress = this.billToAddress;
		this.billToAddress = billToAddress;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, BILL_TO_ADDRESS_PROPERTY, oldBillToAddress, billToAddress);
	}

	public Date getCreatedOn() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		return this.createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		Date oldCreatedOn = this.createdOn;
		this.createdOn = createdOn;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
	}

	public String getCustomerPO() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CUSTOMER_PO_PROPERTY, false);
		return this.customerPO;
	}

	public void setCustomerPO(String customerPO) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CUSTOMER_PO_PROPERTY, false);
		String oldCustomerPO = this.customerPO;
		this.customerPO = customerPO;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, CUSTOMER_PO_PROPERTY, oldCustomerPO, customerPO);
	}

	public String getCustomerReference() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CUSTOMER_REFERENCE_PROPERTY, false);
		return this.customerReference;
	}

	public void setCustomerReference(String customerReference) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, CUSTOMER_REFERENCE_PROPERTY, false);
		String oldCustomerReference = this.customerReference;
		this.customerReference = customerReference;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, CUSTOMER_REFERENCE_PROPERTY, oldCustomerReference, customerReference);
	}

	public Date getDateDue() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, DATE_DUE_PROPERTY, false);
		return this.dateDue;
	}

	public void setDateDue(Date dateDue) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, DATE_DUE_PROPERTY, false);
		Date oldDateDue = this.dateDue;
		this.dateDue = dateDue;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, DATE_DUE_PROPERTY, oldDateDue, dateDue);
	}

	public String getDescription() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		return this.description;
	}

	public void setDescription(String description) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
		String oldDescription = this.description;
		this.description = description;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldDescription, description);
	}

	/**
	 * Same prepare-then-read pattern as the other attribute getters; nothing here guards or
	 * generates the value, so it may be null until something sets it.
	 */
	public Long getId() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		return this.id;
	}

	public void setId(Long id) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
		Long oldId = this.id;
		this.id = id;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
	}

	public Date getInvoiceDate() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, INVOICE_DATE_PROPERTY, false);
		return this.invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, INVOICE_DATE_PROPERTY, false);
		Date oldInvoiceDate = this.invoiceDate;
		this.invoiceDate = invoiceDate;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, INVOICE_DATE_PROPERTY, oldInvoiceDate, invoiceDate);
	}

	public Long getInvoiceNumber() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, INVOICE_NUMBER_PROPERTY, false);
		return this.invoiceNumber;
	}

	public void setInvoiceNumber(Long invoiceNumber) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, INVOICE_NUMBER_PROPERTY, false);
		Long oldInvoiceNumber = this.invoiceNumber;
		this.invoiceNumber = invoiceNumber;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, INVOICE_NUMBER_PROPERTY, oldInvoiceNumber, invoiceNumber);
	}

	public Date getModifiedOn() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		return this.modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		Date oldModifiedOn = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
	}

	public String getPrivateNotes() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		return this.privateNotes;
	}

	public void setPrivateNotes(String privateNotes) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
		String oldPrivateNotes = this.privateNotes;
		this.privateNotes = privateNotes;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldPrivateNotes, privateNotes);
	}

	public String getPublicNotes() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
		return this.publicNotes;
	}

	public void setPublicNotes(String publicNotes) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
		String oldPublicNotes = this.publicNotes;
		this.publicNotes = publicNotes;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, PUBLIC_NOTES_PROPERTY, oldPublicNotes, publicNotes);
	}

	public String getShippingAddress() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, SHIPPING_ADDRESS_PROPERTY, false);
		return this.shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, SHIPPING_ADDRESS_PROPERTY, false);
		String oldShippingAddress = this.shippingAddress;
		this.shippingAddress = shippingAddress;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, SHIPPING_ADDRESS_PROPERTY, oldShippingAddress, shippingAddress);
	}

	public String getSource() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		return this.source;
	}

	public void setSource(String source) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
		String oldSource = this.source;
		this.source = source;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, SOURCE_PROPERTY, oldSource, source);
	}

	public Long getWillowId() {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		return this.willowId;
	}

	public void setWillowId(Long willowId) {
		if (this.objectContext != null) this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		Long oldWillowId = this.willowId;
		this.willowId = willowId;
		if (this.objectContext != null) this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
	}

	/**
	 * Returns a read-only snapshot. Later adds or removes on the invoice do not show up in a list
	 * already returned, and calling add on the returned list throws UnsupportedOperationException.
	 */
	public java.util.List<InvoiceAttachmentRelation> getAttachmentRelations() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
	    // Copying into a new ArrayList before wrapping keeps callers from reaching the live field
	    // through the unmodifiable view.
	    return Collections.unmodifiableList(new ArrayList<InvoiceAttachmentRelation>(this.attachmentRelations));
	}

	/**
	 * Adds one attachment relation. When attached to a context, a non-null argument is first
	 * swapped for the instance that this object's context holds under the same ObjectId, so the
	 * list never holds an object from another context.
	 */
	public void addToAttachmentRelations(InvoiceAttachmentRelation obj) {
	    if (this.objectContext != null) {
	        if (obj != null) {
	            // localObject is given the ObjectId and null, which asks the context for its own
	            // instance for that id rather than registering the passed object itself.
	            obj = (InvoiceAttachmentRelation)this.objectContext.localObject(obj.getObjectId(), null);
	        }
	        this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
	    }
		// A null argument, or any argument when there is no context, goes into the list as passed;
		// List.add does no duplicate check, so the same element can appear twice through this
		// method.
		this.attachmentRelations.add(obj);
	}

	/**
	 * Removal does no localization, unlike addToAttachmentRelations, so the argument must compare
	 * equal to the stored element for anything to be removed.
	 */
	public void removeFromAttachmentRelations(InvoiceAttachmentRelation obj) {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
	    // List.remove drops only the first matching element; an element not in the list leaves it
	    // unchanged and raises no error.
	    this.attachmentRelations.remove(obj);
	}

	/**
	 * To-one getter: prepareForAccess runs with true, as for the lists, before the holder's value
	 * is read and cast to Contact. A holder with no value gives null.
	 */
	public Contact getContact() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
	    return (Contact)this.contact.getValue();
	}

	/**
	 * Sets the contact link. A non-null contact is localized into this object's context first, and
	 * null passes straight through to clear the link.
	 */
	public void setContact(Contact contact) {
	    if (contact != null) {
	        // Unlike addTo methods, this lookup uses getObjectContext() without checking
	        // objectContext for null first.
	        contact = (Contact)this.getObjectContext().localObject(contact.getObjectId(), null);
	    }
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
		// The change goes through the holder's setValue; this method makes no propertyChanged call
		// of its own.
		this.contact.setValue(contact);
	}

	public SystemUser getCreatedByUser() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
	    return (SystemUser)this.createdByUser.getValue();
	}

	/**
	 * Same localize, prepare and setValue sequence as setContact, applied to the creating user
	 * link.
	 */
	public void setCreatedByUser(SystemUser createdByUser) {
	    if (createdByUser != null) {
	        createdByUser = (SystemUser)this.getObjectContext().localObject(createdByUser.getObjectId(), null);
	    }
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, CREATED_BY_USER_PROPERTY, true);
		this.createdByUser.setValue(createdByUser);
	}

	public Account getDebtorsAccount() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, DEBTORS_ACCOUNT_PROPERTY, true);
	    return (Account)this.debtorsAccount.getValue();
	}

	/**
	 * Same localize, prepare and setValue sequence as setContact, applied to the debtors account
	 * link.
	 */
	public void setDebtorsAccount(Account debtorsAccount) {
	    if (debtorsAccount != null) {
	        debtorsAccount = (Account)this.getObjectContext().localObject(debtorsAccount.getObjectId(), null);
	    }
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, DEBTORS_ACCOUNT_PROPERTY, true);
		this.debtorsAccount.setValue(debtorsAccount);
	}

	/**
	 * Read-only snapshot of the invoice lines; use addToInvoiceLines and removeFromInvoiceLines to
	 * change them.
	 */
	public java.util.List<InvoiceLine> getInvoiceLines() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
	    return Collections.unmodifiableList(new ArrayList<InvoiceLine>(this.invoiceLines));
	}

	/**
	 * Same localization and prepare steps as addToAttachmentRelations, applied to invoice lines.
	 */
	public void addToInvoiceLines(InvoiceLine obj) {
	    if (this.objectContext != null) {
	        if (obj != null) {
	            obj = (InvoiceLine)this.objectContext.localObject(obj.getObjectId(), null);
	        }
	        this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
	    }
		this.invoiceLines.add(obj);
	}

	public void removeFromInvoiceLines(InvoiceLine obj) {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, INVOICE_LINES_PROPERTY, true);
	    this.invoiceLines.remove(obj);
	}

	public java.util.List<PaymentInLine> getPaymentInLines() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
	    return Collections.unmodifiableList(new ArrayList<PaymentInLine>(this.paymentInLines));
	}

	/**
	 * Same localization and prepare steps as addToAttachmentRelations, applied to incoming payment
	 * lines.
	 */
	public void addToPaymentInLines(PaymentInLine obj) {
	    if (this.objectContext != null) {
	        if (obj != null) {
	            obj = (PaymentInLine)this.objectContext.localObject(obj.getObjectId(), null);
	        }
	        this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
	    }
		this.paymentInLines.add(obj);
	}

	public void removeFromPaymentInLines(PaymentInLine obj) {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, PAYMENT_IN_LINES_PROPERTY, true);
	    this.paymentInLines.remove(obj);
	}

	public java.util.List<PaymentOutLine> getPaymentOutLines() {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
	    return Collections.unmodifiableList(new ArrayList<PaymentOutLine>(this.paymentOutLines));
	}

	/**
	 * Same localization and prepare steps as addToAttachmentRelations, applied to outgoing payment
	 * lines.
	 */
	public void addToPaymentOutLines(PaymentOutLine obj) {
	    if (this.objectContext != null) {
	        if (obj != null) {
	            obj = (PaymentOutLine)this.objectContext.localObject(obj.getObjectId(), null);
	        }
	        this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
	    }
		this.paymentOutLines.add(obj);
	}

	public void removeFromPaymentOutLines(PaymentOutLine obj) {
	    if (this.objectContext != null) 
	        this.objectContext.prepareForAccess(this, PAYMENT_OUT_LINES_PROPERTY, true);
	    this.paymentOutLines.remove(obj);
	}

    /**
     * Returns the shared unmodifiable set built in the static block, not a copy, so repeated calls
     * give the identical instance.
     */
    public static Set<String> getEntityPropertyKeys()
    {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type by comparing against each constant in turn. For
     * example "invoiceNumber" gives Long.class and "dateDue" gives Date.class.
     */
    public static Class<?> getDataTypeForKey(String keyName)
    {
        if (AMOUNT_OWING_PROPERTY.equals(keyName))
        {
            return Money.class;
        }
        else if (BILL_TO_ADDRESS_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (CREATED_ON_PROPERTY.equals(keyName))
        {
            return Date.class;
        }
        else if (CUSTOMER_PO_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (CUSTOMER_REFERENCE_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (DATE_DUE_PROPERTY.equals(keyName))
        {
            return Date.class;
        }
        else if (DESCRIPTION_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (ID_PROPERTY.equals(keyName))
        {
            return Long.class;
        }
        else if (INVOICE_DATE_PROPERTY.equals(keyName))
        {
            return Date.class;
        }
        else if (INVOICE_NUMBER_PROPERTY.equals(keyName))
        {
            return Long.class;
        }
        else if (MODIFIED_ON_PROPERTY.equals(keyName))
        {
            return Date.class;
        }
        else if (PRIVATE_NOTES_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (PUBLIC_NOTES_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (SHIPPING_ADDRESS_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (SOURCE_PROPERTY.equals(keyName))
        {
            return String.class;
        }
        else if (WILLOW_ID_PROPERTY.equals(keyName))
        {
            return Long.class;
        }
        else if (ATTACHMENT_RELATIONS_PROPERTY.equals(keyName))
        {
            // For to-many keys the result is the element class, not List: "attachmentRelations"
            // gives InvoiceAttachmentRelation.class, so callers must know from the key which
            // properties are collections.
            return InvoiceAttachmentRelation.class;
        }
        else if (CONTACT_PROPERTY.equals(keyName))
        {
            return Contact.class;
        }
        else if (CREATED_BY_USER_PROPERTY.equals(keyName))
        {
            return SystemUser.class;
        }
        else if (DEBTORS_ACCOUNT_PROPERTY.equals(keyName))
        {
            return Account.class;
        }
        else if (INVOICE_LINES_PROPERTY.equals(keyName))
        {
            return InvoiceLine.class;
        }
        else if (PAYMENT_IN_LINES_PROPERTY.equals(keyName))
        {
            return PaymentInLine.class;
        }
        else if (PAYMENT_OUT_LINES_PROPERTY.equals(keyName))
        {
            return PaymentOutLine.class;
        }
        else
        {
           // Any other name, including null, is resolved by the static PersistentObject version,
           // so inherited properties keep their types.
           return PersistentObject.getDataTypeForKey(keyName);
        }
    }

	/**
	 * Sets a property by name, skipping the setter when the new value matches the current one so
	 * that no prepareForAccess or propertyChanged call follows for an unchanged value.
	 */
	public void setValueForKey(String key, Object val) {
		// A null key is ignored silently rather than forwarded to the superclass.
		if (key == null)
		{
		    return;
		}
		// Equality short-cut when both values are non-null. The current value is fetched through
		// getValueForKey, up to twice, and cast to the type of val, so a val whose type differs
		// from the stored value's type raises ClassCastException here. Long values and types not
		// listed below are not compared and always reach the setter.
		if (val != null && this.getValueForKey(key) != null)
		{
		    if (val instanceof java.math.BigDecimal) {
		        // compareTo ignores scale, so new BigDecimal("1.0") against a stored 1.00 counts
		        // as equal and returns early, where equals would report them different.
		        if (((java.math.BigDecimal)val).compareTo((java.math.BigDecimal)this.getValueForKey(key)) == 0) {
		            return;
		        }
		    } else if (val instanceof java.lang.Integer) {
		        if (((java.lang.Integer)val).compareTo((java.lang.Integer)this.getValueForKey(key)) == 0) {
		            return;
		        }
		    } else if (val instanceof java.lang.String) {
		        if (((java.lang.String)val).equals(this.getValueForKey(key))) {
		            return;
		        }
		    } else if (val instanceof java.util.Date) {
		        // Dates are compared by instant, so two distinct Date objects for the same
		        // millisecond count as equal and no change is recorded.
		        if (((java.util.Date)val).compareTo((java.util.Date)this.getValueForKey(key)) == 0) {
		            return;
		        }
		    } 
		}
		else if (val == null && this.getValueForKey(key) == null)
		{
			// Writing null over null is a no-op. Null over a value, or a value over null, falls
			// through to the setter below.
			return;
		}
		// Dispatches to the typed setter, casting val to the property's type. To-many keys are not
		// handled here and go to the superclass; use addValueForKey or removeValueForKey for them.
		if (AMOUNT_OWING_PROPERTY.equals(key)) {
			setAmountOwing((Money)val);
		} else if (BILL_TO_ADDRESS_PROPERTY.equals(key)) {
			setBillToAddress((String)val);
		} else if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)val);
		} else if (CUSTOMER_PO_PROPERTY.equals(key)) {
			setCustomerPO((String)val);
		} else if (CUSTOMER_REFERENCE_PROPERTY.equals(key)) {
			setCustomerReference((String)val);
		} else if (DATE_DUE_PROPERTY.equals(key)) {
			setDateDue((Date)val);
		} else if (DESCRIPTION_PROPERTY.equals(key)) {
			setDescription((String)val);
		} else if (ID_PROPERTY.equals(key)) {
			setId((Long)val);
		} else if (INVOICE_DATE_PROPERTY.equals(key)) {
			setInvoiceDate((Date)val);
		} else if (INVOICE_NUMBER_PROPERTY.equals(key)) {
			setInvoiceNumber((Long)val);
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)val);
		} else if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			setPrivateNotes((String)val);
		} else if (PUBLIC_NOTES_PROPERTY.equals(key)) {
			setPublicNotes((String)val);
		} else if (SHIPPING_ADDRESS_PROPERTY.equals(key)) {
			setShippingAddress((String)val);
		} else if (SOURCE_PROPERTY.equals(key)) {
			setSource((String)val);
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)val);
		} else if (CONTACT_PROPERTY.equals(key)) {
		    setContact((ish.oncourse.cayenne.Contact)val);
		} else if (CREATED_BY_USER_PROPERTY.equals(key)) {
		    setCreatedByUser((ish.oncourse.cayenne.SystemUser)val);
		} else if (DEBTORS_ACCOUNT_PROPERTY.equals(key)) {
		    setDebtorsAccount((ish.oncourse.cayenne.Account)val);
		} else
		{
			// Keys this class does not define are handed to the superclass setValueForKey.
			super.setValueForKey(key, val);
		}
	}

	/**
	 * Reads a property by name through its typed getter, so the same prepareForAccess calls happen
	 * as with direct calls; names not matched, including null, go to the superclass.
	 */
	public Object getValueForKey(String key) {
		if (AMOUNT_OWING_PROPERTY.equals(key)) {
			return getAmountOwing();
		} else if (BILL_TO_ADDRESS_PROPERTY.equals(key)) {
			return getBillToAddress();
		} else if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		} else if (CUSTOMER_PO_PROPERTY.equals(key)) {
			return getCustomerPO();
		} else if (CUSTOMER_REFERENCE_PROPERTY.equals(key)) {
			return getCustomerReference();
		} else if (DATE_DUE_PROPERTY.equals(key)) {
			return getDateDue();
		} else if (DESCRIPTION_PROPERTY.equals(key)) {
			return getDescription();
		} else if (ID_PROPERTY.equals(key)) {
			return getId();
		} else if (INVOICE_DATE_PROPERTY.equals(key)) {
			return getInvoiceDate();
		} else if (INVOICE_NUMBER_PROPERTY.equals(key)) {
			return getInvoiceNumber();
		} else if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		} else if (PRIVATE_NOTES_PROPERTY.equals(key)) {
			return getPrivateNotes();
		} else if (PUBLIC_NOTES_PROPERTY.equals(key)) {
			return getPublicNotes();
		} else if (SHIPPING_ADDRESS_PROPERTY.equals(key)) {
			return getShippingAddress();
		} else if (SOURCE_PROPERTY.equals(key)) {
			return getSource();
		} else if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		} else if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			// For list keys the value returned is the read-only snapshot from the getter, not the
			// live list.
			return this.getAttachmentRelations();
		} else if (CONTACT_PROPERTY.equals(key)) {
			return this.getContact();
		} else if (CREATED_BY_USER_PROPERTY.equals(key)) {
			return this.getCreatedByUser();
		} else if (DEBTORS_ACCOUNT_PROPERTY.equals(key)) {
			return this.getDebtorsAccount();
		} else if (INVOICE_LINES_PROPERTY.equals(key)) {
			return this.getInvoiceLines();
		} else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			return this.getPaymentInLines();
		} else if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			return this.getPaymentOutLines();
		} else
		{
			return super.getValueForKey(key);
		}
	}

	/**
	 * Adds one element to a to-many property by name, skipping elements already present. A null
	 * key is ignored.
	 */
	public void addValueForKey(String key, Object val) {
		if (key == null) {
			return;
		}
		// Whatever getValueForKey returns for the key is cast to List, so calling this with a
		// scalar key such as "description" fails with ClassCastException before any dispatch.
		java.util.List list = (java.util.List)getValueForKey(key);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// Duplicate check by equals against the current snapshot. For example, adding the
				// same InvoiceLine twice to "invoiceLines" returns here the second time. The check
				// uses the object as passed, before any localization into the context.
				if (list.get(i).equals(val))
				{
					return;
				}
			}
		}
		// Only the four to-many keys have adders here; every other key that gets past the check
		// above goes to the superclass.
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			this.addToAttachmentRelations((InvoiceAttachmentRelation)val);
		} else if (INVOICE_LINES_PROPERTY.equals(key)) {
			this.addToInvoiceLines((InvoiceLine)val);
		} else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			this.addToPaymentInLines((PaymentInLine)val);
		} else if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			this.addToPaymentOutLines((PaymentOutLine)val);
		} else
		{
			// Keys this class does not define are handed to the superclass addValueForKey.
			super.addValueForKey(key, val);
		}
	}

	/**
	 * Removes an element from a to-many property by name. There is no presence check first;
	 * removing an absent element leaves the list unchanged. A null key is ignored.
	 */
	public void removeValueForKey(String key, Object val) {
		if (key == null) {
			return;
		}
		if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
			this.removeFromAttachmentRelations((InvoiceAttachmentRelation)val);
		} else if (INVOICE_LINES_PROPERTY.equals(key)) {
			this.removeFromInvoiceLines((InvoiceLine)val);
		} else if (PAYMENT_IN_LINES_PROPERTY.equals(key)) {
			this.removeFromPaymentInLines((PaymentInLine)val);
		} else if (PAYMENT_OUT_LINES_PROPERTY.equals(key)) {
			this.removeFromPaymentOutLines((PaymentOutLine)val);
		} else
		{
			// Keys this class does not define are handed to the superclass removeValueForKey.
			super.removeValueForKey(key, val);
		}
	}

	/**
	 * Records a failure in validationResult for each over-long string instead of throwing, so
	 * every check runs and one save can report several fields at once. Null values pass every
	 * check.
	 */
	public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
		// A limit is exceeded only when the length is strictly greater: a 32000-character address
		// passes and 32001 characters fail. String length counts UTF-16 units, not bytes.
		if ((this.getBillToAddress() != null) && (this.getBillToAddress().length() > 32000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, BILL_TO_ADDRESS_PROPERTY, "The maximum width for this field is 32000."));
		}
		// Customer PO allows at most 500 characters; 501 adds a failure against
		// CUSTOMER_PO_PROPERTY.
		if ((this.getCustomerPO() != null) && (this.getCustomerPO().length() > 500)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, CUSTOMER_PO_PROPERTY, "The maximum width for this field is 500."));
		}
		// Customer reference allows at most 5000 characters, a different limit from the 32000 used
		// for the free-text fields.
		if ((this.getCustomerReference() != null) && (this.getCustomerReference().length() > 5000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, CUSTOMER_REFERENCE_PROPERTY, "The maximum width for this field is 5000."));
		}
		if ((this.getDescription() != null) && (this.getDescription().length() > 32000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
		}
		if ((this.getPrivateNotes() != null) && (this.getPrivateNotes().length() > 32000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, PRIVATE_NOTES_PROPERTY, "The maximum width for this field is 32000."));
		}
		if ((this.getPublicNotes() != null) && (this.getPublicNotes().length() > 32000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, PUBLIC_NOTES_PROPERTY, "The maximum width for this field is 32000."));
		}
		if ((this.getShippingAddress() != null) && (this.getShippingAddress().length() > 32000)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, SHIPPING_ADDRESS_PROPERTY, "The maximum width for this field is 32000."));
		}
		// Source may hold at most one character: "W" passes, while a two-character value such as
		// "WA" adds a failure; an empty string passes.
		if ((this.getSource() != null) && (this.getSource().length() > 1)) {
			validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, SOURCE_PROPERTY, "The maximum width for this field is 1."));
		}
		// Superclass validation runs after the length checks, so its failures are added to the
		// same result after these.
		super.validateForSave(validationResult);
	}
}
