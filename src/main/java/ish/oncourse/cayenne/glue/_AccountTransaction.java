/*
 * Defines the persistent fields of an account transaction: a Money amount, creation and
 * modification dates, a Long foreign record id, a table name, and a to-one link to an Account.
 * Attribute getters and setters call the inherited objectContext's prepareForAccess first, and
 * setters then report old and new values through propertyChanged, while the account link is kept
 * in a ValueHolder. The key-coding methods map a property name string onto these typed accessors
 * and pass unknown names to PersistentObject. validateForSave limits tableName to 50 characters
 * before PersistentObject's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Persistent properties of AccountTransaction; customizations belong in the AccountTransaction subclass.
 */
public abstract class _AccountTransaction extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

    public static final String AMOUNT_PROPERTY = "amount";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String FOREIGN_RECORD_ID_PROPERTY = "foreignRecordId";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String TABLE_NAME_PROPERTY = "tableName";
    public static final String ACCOUNT_PROPERTY = "account";

    /**
     * The six property names in insertion order, built once and shared by every instance.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> entityPropertyKeys = new LinkedHashSet<String>();
        entityPropertyKeys.add(AMOUNT_PROPERTY);
        entityPropertyKeys.add(CREATED_ON_PROPERTY);
        entityPropertyKeys.add(FOREIGN_RECORD_ID_PROPERTY);
        entityPropertyKeys.add(MODIFIED_ON_PROPERTY);
        entityPropertyKeys.add(TABLE_NAME_PROPERTY);
        entityPropertyKeys.add(ACCOUNT_PROPERTY);
        // Wrapping makes the shared set read-only for all callers.
        _PropertyKeys = Collections.unmodifiableSet(entityPropertyKeys);
    }

    /**
     * Backing fields, always reached through the accessors so the context is consulted before each
     * read or write.
     */
    private Money amount;
    private Date createdOn;
    /**
     * Paired with tableName; the code stores the two side by side but does nothing with them
     * beyond plain get and set.
     */
    private Long foreignRecordId;
    private Date modifiedOn;
    private String tableName;
    /**
     * The to-one Account relationship, held in a Cayenne ValueHolder; getAccount and setAccount
     * call methods on it with no null check, so it must be set before either is used.
     */
    private ValueHolder account;

    public Money getAmount() {
        // When detached (no context) the field is returned as is; false marks a plain attribute
        // access.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        return this.amount;
    }

    public void setAmount(Money amount) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, AMOUNT_PROPERTY, false);
        }
        // The old amount is read before assignment so the context gets both values for its change
        // record.
        Money oldAmount = this.amount;
        this.amount = amount;
		// Detached objects skip the notification; their edits are not reported to any context.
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
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
		}
    }

    public Long getForeignRecordId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);
        }
        return this.foreignRecordId;
    }

    public void setForeignRecordId(Long foreignRecordId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FOREIGN_RECORD_ID_PROPERTY, false);
        }
        Long oldForeignRecordId = this.foreignRecordId;
        this.foreignRecordId = foreignRecordId;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, FOREIGN_RECORD_ID_PROPERTY, oldForeignRecordId, foreignRecordId);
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
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
		}
    }

    public String getTableName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        return this.tableName;
    }

    public void setTableName(String tableName) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        String oldTableName = this.tableName;
        this.tableName = tableName;
		if (this.objectContext != null) {
			this.objectContext.propertyChanged(this, TABLE_NAME_PROPERTY, oldTableName, tableName);
		}
    }

    public Account getAccount() {
        if (this.objectContext != null) {
            // true marks this as a relationship access, which the context may need to resolve
            // before the holder is read.
            this.objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        }
        return (Account)this.account.getValue();
    }

    /**
     * A non-null account is looked up in this object's own context by its ObjectId, so the link
     * never points into another context; this uses getObjectContext, so a non-null account needs
     * this object to have a context. Null clears the link.
     */
    public void setAccount(Account account) {
		Account toOneTarget = null;
		if (account != null) {
			toOneTarget = (Account)this.getObjectContext().localObject(account.getObjectId(), null);
		}
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACCOUNT_PROPERTY, true);
        }
        this.account.setValue(toOneTarget);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns the declared Java type for each name by exact match; other names, and null, fall
     * through to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (AMOUNT_PROPERTY.equals(key)) {
            return Money.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (FOREIGN_RECORD_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (TABLE_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
        // Drops writes that would not change the current value. BigDecimal, Integer and Date
        // compare with compareTo and String with equals, so a Date holding the same millisecond is
        // treated as unchanged. Long values match no branch here, so setting foreignRecordId to
        // its current value still reaches the setter and sends propertyChanged.
        if (value != null && getValueForKey(key) != null) {
			if (value instanceof BigDecimal) {
				BigDecimal valueBigDecimal = (BigDecimal)value;
				BigDecimal valueForKeyBigDecimal = (BigDecimal)getValueForKey(key);
				if (valueBigDecimal.compareTo(valueForKeyBigDecimal) == 0) {
					return;
				}
			} else if (value instanceof Integer) {
				Integer valueInteger = (Integer)value;
				Integer valueForKeyInteger = (Integer)getValueForKey(key);
				if (valueInteger.compareTo(valueForKeyInteger) == 0) {
					return;
				}
			} else if (value instanceof String) {
				String valueString = (String)value;
				String valueForKeyString = (String)getValueForKey(key);
				if (valueString.equals(valueForKeyString)) {
					return;
				}
			} else if (value instanceof Date) {
				Date valueDate = (Date)value;
				Date valueForKeyDate = (Date)getValueForKey(key);
				if (valueDate.compareTo(valueForKeyDate) == 0) {
					return;
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			return;
		}
    	// Routes by name to the typed setter with a cast; a value whose class does not fit its key
    	// fails the cast.
    	if (AMOUNT_PROPERTY.equals(key)) {
    		setAmount((Money)value);
    		return;
    	}
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		setCreatedOn((Date)value);
    		return;
    	}
    	if (FOREIGN_RECORD_ID_PROPERTY.equals(key)) {
    		setForeignRecordId((Long)value);
    		return;
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		setModifiedOn((Date)value);
    		return;
    	}
    	if (TABLE_NAME_PROPERTY.equals(key)) {
    		setTableName((String)value);
    		return;
    	}
    	if (ACCOUNT_PROPERTY.equals(key)) {
    		setAccount((Account)value);
    		return;
    	}
		// Any other name is handed to PersistentObject.
		super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
    	// Reads go through the public getters, so key-based access still prepares the object
    	// through its context.
    	if (AMOUNT_PROPERTY.equals(key)) {
    		return getAmount();
    	}
    	if (CREATED_ON_PROPERTY.equals(key)) {
    		return getCreatedOn();
    	}
    	if (FOREIGN_RECORD_ID_PROPERTY.equals(key)) {
    		return getForeignRecordId();
    	}
    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    		return getModifiedOn();
    	}
    	if (TABLE_NAME_PROPERTY.equals(key)) {
    		return getTableName();
    	}
    	if (ACCOUNT_PROPERTY.equals(key)) {
    		return getAccount();
    	}
		return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
			return;
		}
    	// The current value is taken as a List and searched with equals; a value already present
    	// ends the call without adding.
    	List currentList = (List)getValueForKey(key);
    	if (currentList != null) {
			for (int i = 0; i < currentList.size(); ++i) {
				if (currentList.get(i).equals(value)) {
					return;
				}
			}
		}
		// This entity declares no to-many properties, so each add that passes the duplicate check
		// goes to PersistentObject.
		super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        // Only a null key is filtered; all removals are passed to PersistentObject.
        if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {

        // Records a failure when tableName exceeds 50 characters: 51 fails, 50 passes, null is
        // skipped. The failure is only added to result, nothing is thrown.
        if(getTableName() != null && getTableName().length() > 50) {
        	result.addFailure(ValidationFailure.validationFailure(this, TABLE_NAME_PROPERTY,
                "The maximum width for this field is 50."));
        }

        // PersistentObject's checks run after this one and add to the same result.
        super.validateForSave(result);
    }

}
