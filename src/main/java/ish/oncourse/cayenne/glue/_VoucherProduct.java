/*
 * Persistent voucher product that adds an expiry day count, an expiry type, a Money value and a
 * to-one liability account on top of Product. Typed getters and setters consult the attached
 * object context before each access, and attribute setters report the replaced and new value
 * afterwards. The KeyCoding methods translate string keys into calls on those typed accessors and
 * hand unknown keys to Product, so both routes read and write the same fields. Saving adds no
 * checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _VoucherProduct extends Product implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String EXPIRY_DAYS_PROPERTY = "expiryDays";

    public static final String EXPIRY_TYPE_PROPERTY = "expiryType";

    public static final String VALUE_PROPERTY = "value";

    public static final String LIABILITY_ACCOUNT_PROPERTY = "liabilityAccount";

    /**
     * Product's keys come first, then these four; the set cannot be changed once the class is
     * loaded.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        Set<String> keyList = new LinkedHashSet<String>();
        keyList.addAll(Product._PropertyKeys);

        keyList.add(EXPIRY_DAYS_PROPERTY);
        keyList.add(EXPIRY_TYPE_PROPERTY);
        keyList.add(VALUE_PROPERTY);
        keyList.add(LIABILITY_ACCOUNT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keyList);
    }

    private Integer expiryDays;
    private ExpiryType expiryType;
    private Money value;
    /**
     * The liability account is a to-one relationship stored in a ValueHolder, whereas the three
     * attributes above are plain fields.
     */
    private ValueHolder liabilityAccount;

    public Integer getExpiryDays()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);

        return expiryDays;
    }

    public void setExpiryDays(Integer expiryDays)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_DAYS_PROPERTY, false);

        Object oldValue = this.expiryDays;
        this.expiryDays = expiryDays;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, EXPIRY_DAYS_PROPERTY, oldValue, expiryDays);
    }

    public ExpiryType getExpiryType()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);

        return expiryType;
    }

    public void setExpiryType(ExpiryType expiryType)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_TYPE_PROPERTY, false);

        Object oldValue = this.expiryType;
        this.expiryType = expiryType;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, EXPIRY_TYPE_PROPERTY, oldValue, expiryType);
    }

    public Money getValue()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);

        return value;
    }

    public void setValue(Money value)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, VALUE_PROPERTY, false);

        // Money changes are recorded like any other attribute: the context receives the replaced
        // value and the new one.
        Object oldValue = this.value;
        this.value = value;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, VALUE_PROPERTY, oldValue, value);
    }

    public Account getLiabilityAccount()
    {
        // true is passed for this relationship, false for the three attributes above.
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, LIABILITY_ACCOUNT_PROPERTY, true);

        return (Account)liabilityAccount.getValue();
    }

    public void setLiabilityAccount(Account liabilityAccount)
    {
        // A non-null account is replaced by its copy in this product's context, looked up by
        // ObjectId, before being stored; passing null unlinks the account.
        Account liabilityAccountLocal
                = liabilityAccount == null ? null : (Account)getObjectContext().localObject(liabilityAccount.getObjectId(),null);
        if (objectContext != null)
            objectContext.prepareForAccess(this, "liabilityAccount",true);

        this.liabilityAccount.setValue(liabilityAccountLocal);
    }

    public static Set<String> getEntityPropertyKeys()
    {
        return _VoucherProduct._PropertyKeys;
    }

    /**
     * For example "expiryDays" yields Integer.class and "value" yields Money.class; keys unknown
     * here, including null, fall back to Product.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if ( EXPIRY_DAYS_PROPERTY.equals(key) )
            return Integer.class;
        if ( EXPIRY_TYPE_PROPERTY.equals(key) )
            return ExpiryType.class;
        if ( VALUE_PROPERTY.equals(key) )
            return Money.class;
        if ( LIABILITY_ACCOUNT_PROPERTY.equals(key))
            return Account.class;

        return Product.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object val)
    {
        if(key == null) {
            return;
        }

        // nothing to do when the new value equals the current one
        if(val != null && getValueForKey(key) != null) {
            // Money and ExpiryType match none of these branches, so setting "value" to an equal
            // Money still calls setValue and reports a change, while an equal Integer for
            // "expiryDays", such as 30 over 30, returns early.
            if(val instanceof BigDecimal) {
                if(((BigDecimal)val).compareTo(((BigDecimal)getValueForKey(key))) == 0) {
                    return;
                }
            } else if(val instanceof Integer) {
                if(((Integer)val).compareTo(((Integer)getValueForKey(key))) == 0) {
                    return;
                }
            } else if(val instanceof String) {
                if(((String)val).equals(getValueForKey(key))) {
                    return;
                }
            } else if(val instanceof Date) {
                if(((Date)val).compareTo(((Date)getValueForKey(key))) == 0) {
                    return;
                }
            }
        } else if(val == null && getValueForKey(key) == null) {
            return;
        }

        // Each branch casts val to the setter's parameter type; a value of another class throws
        // ClassCastException.
        if ( EXPIRY_DAYS_PROPERTY.equals(key) )
        {
            setExpiryDays((Integer)val);
            return;
        }
        if ( EXPIRY_TYPE_PROPERTY.equals(key) )
        {
            setExpiryType((ExpiryType)val);
            return;
        }
        if ( VALUE_PROPERTY.equals(key) )
        {
            setValue((Money)val);
            return;
        }
        if ( LIABILITY_ACCOUNT_PROPERTY.equals(key) )
        {
            setLiabilityAccount((Account)val);
            return;
        }

        super.setValueForKey(key, val);
    }

    @Override
    public Object getValueForKey(String key)
    {
        if ( EXPIRY_DAYS_PROPERTY.equals(key) )
            return getExpiryDays();
        if ( EXPIRY_TYPE_PROPERTY.equals(key) )
            return getExpiryType();
        if ( VALUE_PROPERTY.equals(key) )
            return getValue();
        if ( LIABILITY_ACCOUNT_PROPERTY.equals(key))
            return getLiabilityAccount();

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // Only a list-valued key gets scanned; a val already present by equals is dropped, and
        // anything else reaches Product.
        List<Object> list = (List<Object>)getValueForKey(key);
        if(list != null) {
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }

        super.addValueForKey(key, val);
    }

    @Override
    public void removeValueForKey(String key, Object val) {
        // A null key is ignored instead of being handed to Product.
        if(key == null) {
            return;
        }

        super.removeValueForKey(key, val);
    }

    @Override
    public void validateForSave(ValidationResult validationResult)
    {
        // No length or range rules apply to the four properties declared here; only Product's
        // checks run.
        super.validateForSave(validationResult);
    }

}
