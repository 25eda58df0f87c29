/*
 * Persistent voucher entity that adds an expiry date, a key string and to-one links to a contact
 * and a redeeming invoice line on top of ProductItem. Typed getters and setters ask the attached
 * object context to prepare each property before use, and attribute setters then report the old
 * and new value to it. The string-keyed KeyCoding methods route each known key to those typed
 * accessors and pass every other key to ProductItem, so both paths share the same fields. Saving
 * checks the key's length before the inherited checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.ProductItem;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Voucher extends ProductItem implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String EXPIRY_DATE_PROPERTY = "expiryDate";

    public static final String KEY_PROPERTY = "key";

    public static final String CONTACT_PROPERTY = "contact";
    public static final String REDEEMED_INVOICE_LINE_PROPERTY = "redeemedInvoiceLine";
    /**
     * Ordered, read-only union of ProductItem's keys followed by this class's four keys;
     * LinkedHashSet keeps the inherited keys first and drops any repeated name.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        Set<String> keyList = new LinkedHashSet<String>();
        keyList.addAll(ProductItem._PropertyKeys);

        keyList.add(EXPIRY_DATE_PROPERTY);
        keyList.add(KEY_PROPERTY);
        keyList.add(CONTACT_PROPERTY);
        keyList.add(REDEEMED_INVOICE_LINE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keyList);
    }

    private Date expiryDate;
    private String key;
    /**
     * To-one relationships are held in ValueHolder instances and read through getValue, unlike the
     * two plain attribute fields above.
     */
    private ValueHolder contact;
    private ValueHolder redeemedInvoiceLine;

    public Date getExpiryDate()
    {
        // Attribute reads pass false as the last prepareForAccess argument; the relationship
        // getters below pass true.
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);

        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, EXPIRY_DATE_PROPERTY, false);

        // The previous value is captured before assignment so propertyChanged receives both sides
        // of the change; with no context attached the field is simply overwritten.
        Object oldValue = this.expiryDate;
        this.expiryDate = expiryDate;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, EXPIRY_DATE_PROPERTY, oldValue, expiryDate);
    }

    public String getKey()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, KEY_PROPERTY, false);

        return key;
    }

    public void setKey(String key)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, KEY_PROPERTY, false);

        Object oldValue = this.key;
        this.key = key;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, KEY_PROPERTY, oldValue, key);
    }

    public Contact getContact()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);

        return (Contact)contact.getValue();
    }

    public void setContact(Contact contact)
    {
        // A non-null contact is replaced by the object with the same ObjectId in this voucher's
        // context, so the holder stores that context's instance; null clears the link.
        Contact contactLocal
                = contact == null ? null : (Contact)getObjectContext().localObject(contact.getObjectId(),null);
        if (objectContext != null)
            objectContext.prepareForAccess(this, "contact",true);

        this.contact.setValue(contactLocal);
    }

    public InvoiceLine getRedeemedInvoiceLine()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, REDEEMED_INVOICE_LINE_PROPERTY, true);

        return (InvoiceLine)redeemedInvoiceLine.getValue();
    }

    public void setRedeemedInvoiceLine(InvoiceLine redeemedInvoiceLine)
    {
        InvoiceLine redeemedInvoiceLineLocal
                = redeemedInvoiceLine == null ? null : (InvoiceLine)getObjectContext().localObject(redeemedInvoiceLine.getObjectId(),null);
        if (objectContext != null)
            objectContext.prepareForAccess(this, "redeemedInvoiceLine",true);

        this.redeemedInvoiceLine.setValue(redeemedInvoiceLineLocal);
    }

    public static Set<String> getEntityPropertyKeys()
    {
        return _Voucher._PropertyKeys;
    }

    /**
     * Maps a key to its value class, e.g. "key" gives String.class and "contact" gives
     * Contact.class; any key not listed here, including null, is resolved by ProductItem.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if ( EXPIRY_DATE_PROPERTY.equals(key) )
            return Date.class;
        if ( KEY_PROPERTY.equals(key) )
            return String.class;
        if ( CONTACT_PROPERTY.equals(key))
            return Contact.class;
        if ( REDEEMED_INVOICE_LINE_PROPERTY.equals(key))
            return InvoiceLine.class;

        return ProductItem.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object val)
    {
        if(key == null) {
            return;
        }

        // nothing to do when the new value equals the current one
        if(val != null && getValueForKey(key) != null) {
            // Only BigDecimal, Integer, String and Date values get this check, and BigDecimal uses
            // compareTo so 1.0 and 1.00 count as equal; a Contact or InvoiceLine value always
            // reaches its setter.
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

        // The value is cast to the property's type before the typed setter runs, so an object of
        // another class throws ClassCastException.
        if ( EXPIRY_DATE_PROPERTY.equals(key) )
        {
            setExpiryDate((Date)val);
            return;
        }
        if ( KEY_PROPERTY.equals(key) )
        {
            setKey((String)val);
            return;
        }
        if ( CONTACT_PROPERTY.equals(key) )
        {
            setContact((Contact)val);
            return;
        }
        if ( REDEEMED_INVOICE_LINE_PROPERTY.equals(key) )
        {
            setRedeemedInvoiceLine((InvoiceLine)val);
            return;
        }

        super.setValueForKey(key, val);
    }

    @Override
    public Object getValueForKey(String key)
    {
        if ( EXPIRY_DATE_PROPERTY.equals(key) )
            return getExpiryDate();
        if ( KEY_PROPERTY.equals(key) )
            return getKey();
        if ( CONTACT_PROPERTY.equals(key))
            return getContact();
        if ( REDEEMED_INVOICE_LINE_PROPERTY.equals(key))
            return getRedeemedInvoiceLine();

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // If the key names a list, an element equal to val makes the call a no-op, so the same
        // object is not added twice; a null value skips the scan.
        List<Object> list = (List<Object>)getValueForKey(key);
        if(list != null) {
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }

        // None of this class's keys is a to-many list, so every addition that survives the
        // duplicate check goes to ProductItem.
        super.addValueForKey(key, val);
    }

    @Override
    public void removeValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        super.removeValueForKey(key, val);
    }

    @Override
    public void validateForSave(ValidationResult validationResult)
    {
        // A key of 51 characters adds a failure while one of 50 passes; a null key is not checked.
        // The inherited checks then add to the same result.
        if ((getKey() != null) && (getKey().length() > 50))
            validationResult.addFailure(ValidationFailure.validationFailure(this, KEY_PROPERTY, "The maximum width for this field is 50."));

        super.validateForSave(validationResult);
    }

}
