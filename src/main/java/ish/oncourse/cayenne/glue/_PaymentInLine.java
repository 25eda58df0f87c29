/*
 * Holds one incoming-payment line: a Money amount, creation and modification dates and a Long
 * willowId, plus links to an Account held as accountOut, an Invoice and a PaymentIn. Attribute
 * accessors prepare the property through the attached Cayenne ObjectContext, and attribute setters
 * report old and new values with propertyChanged. Relationship setters first pull the target into
 * this object's own context and then store it in a ValueHolder. The key-based methods dispatch
 * string keys onto these accessors and hand any other key to the superclass, and validateForSave
 * adds no checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _PaymentInLine extends PaymentLine implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String AMOUNT_PROPERTY = "amount";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String WILLOW_ID_PROPERTY = "willowId";

	public static final String ACCOUNT_OUT_PROPERTY = "accountOut";
	public static final String INVOICE_PROPERTY = "invoice";
	public static final String PAYMENT_IN_PROPERTY = "paymentIn";

	/**
	 * Every key of this entity in declaration order, exposed only as an unmodifiable view through
	 * getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static {
		Set<String> initHolder = new LinkedHashSet<>();
		initHolder.add(AMOUNT_PROPERTY);
		initHolder.add(CREATED_ON_PROPERTY);
		initHolder.add(MODIFIED_ON_PROPERTY);
		initHolder.add(WILLOW_ID_PROPERTY);
		initHolder.add(ACCOUNT_OUT_PROPERTY);
		initHolder.add(INVOICE_PROPERTY);
		initHolder.add(PAYMENT_IN_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(initHolder);
	}

	private Money amount;
	private Date createdOn;
	private Date modifiedOn;
	/**
	 * willowId is a Long, a type that setValueForKey does not compare, so writing the same id
	 * again still goes through setWillowId and raises propertyChanged.
	 */
	private Long willowId;

    /**
     * The three to-one links are held in ValueHolders. Their accessors read and write through
     * getValue and setValue and make no propertyChanged call of their own.
     */
    private ValueHolder accountOut;
    private ValueHolder invoice;
    private ValueHolder paymentIn;

    public Money getAmount() {
        if (this.objectContext != null) {
            // The false flag marks an attribute, whereas the relationship getters pass true.
            // Without a context, the field is returned directly.
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        return this.amount;
    }

    public void setAmount(Money amount) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        // The old amount is kept so that propertyChanged can record both the old and the new value
        // with the context.
        Object oldAmount = this.amount;
        this.amount = amount;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, AMOUNT_PROPERTY, oldAmount, amount);
        }
    }

    public Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldWillowId = this.willowId;
        this.willowId = willowId;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    public Account getAccountOut() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
        }
        // Reads the related account from its ValueHolder after the context has prepared the
        // relationship.
        return (Account) accountOut.getValue();
    }

    public void setAccountOut(Account accountOut) {
        if (accountOut != null) {
            // The account is replaced by this object's context's own instance, found by ObjectId,
            // so the line never links to an object from another context. Null clears the link
            // without a lookup.
            accountOut = (Account) getObjectContext().localObject(accountOut.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACCOUNT_OUT_PROPERTY, true);
        }
        this.accountOut.setValue(accountOut);
    }

    public Invoice getInvoice() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
        }
        return (Invoice) invoice.getValue();
    }

    public void setInvoice(Invoice invoice) {
        if (invoice != null) {
            // The invoice is localised into this object's context the same way before being
            // stored.
            invoice = (Invoice) getObjectContext().localObject(invoice.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICE_PROPERTY, true);
        }
        this.invoice.setValue(invoice);
    }

    public PaymentIn getPaymentIn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
        }
        return (PaymentIn) paymentIn.getValue();
    }

    public void setPaymentIn(PaymentIn paymentIn) {
        if (paymentIn != null) {
            // The PaymentIn is localised into this object's context the same way before being
            // stored.
            paymentIn = (PaymentIn) getObjectContext().localObject(paymentIn.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYMENT_IN_PROPERTY, true);
        }
        this.paymentIn.setValue(paymentIn);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps each key to its Java type; for example, "amount" gives Money.class and "willowId" gives
     * Long.class. Any other key is answered by the static lookup on PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ACCOUNT_OUT_PROPERTY.equals(key)) {
            return Account.class;
        }
        if (INVOICE_PROPERTY.equals(key)) {
            return Invoice.class;
        }
        if (PAYMENT_IN_PROPERTY.equals(key)) {
            return PaymentIn.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes a property by key, skipping writes that leave the value unchanged. A null key is
     * ignored.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Only BigDecimal, Integer, String and Date values are compared, so for the keys declared
        // here only the two dates can short-circuit: setting createdOn to an equal Date returns
        // early. Amount, willowId and the relationships always reach their setters.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal)value).compareTo(((BigDecimal)getValueForKey(key))) == 0) {
                    return;
                }
            }
            else if (value instanceof Integer) {
                if (((Integer)value).compareTo( ((Integer)getValueForKey(key)) ) == 0) {
                    return;
                }
            }
            else if (value instanceof String) {
                if (((String)value).equals( ((String)getValueForKey(key)) ) ) {
                    return;
                }
            }
            else if (value instanceof Date) {
                if (((Date)value).compareTo( ((Date)getValueForKey(key)) ) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }

        // Each value is cast to the type of its key, so a wrong type fails with
        // ClassCastException. Undeclared keys go to the superclass.
        if (AMOUNT_PROPERTY.equals(key)) {
            setAmount((Money)value);
        } else if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
        } else if (ACCOUNT_OUT_PROPERTY.equals(key)) {
            setAccountOut((Account)value);
        } else if (INVOICE_PROPERTY.equals(key)) {
            setInvoice((Invoice)value);
        } else if (PAYMENT_IN_PROPERTY.equals(key)) {
            setPaymentIn((PaymentIn)value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads through the typed getters so that prepareForAccess runs first. Undeclared keys are
     * answered by the superclass.
     */
    @Override
    public Object getValueForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return getAmount();
        } else if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        } else if (ACCOUNT_OUT_PROPERTY.equals(key)) {
            return getAccountOut();
        } else if (INVOICE_PROPERTY.equals(key)) {
            return getInvoice();
        } else if (PAYMENT_IN_PROPERTY.equals(key)) {
            return getPaymentIn();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds value to a list-valued key through the superclass only when no existing element equals
     * it. A null key is ignored.
     */
    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // A null list means there is nothing to compare against, so the value is added.
        List<?> values = (List<?>) getValueForKey(key);

        // Duplicate entries are not allowed
        boolean addValue = true;
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                Object oldValue = values.get(i);
                if (oldValue.equals(value)) {
                    addValue = false;
                    break;
                }
            }
        }

        if (addValue) {
            super.addValueForKey(key, value);
        }
    }

    /**
     * Ignores a null key; removal itself is done by the superclass.
     */
    @Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

    /**
     * Adds no checks of its own and delegates straight to the superclass, unlike the description
     * length limit on pay rates.
     */
    @Override
	public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
	}

}
