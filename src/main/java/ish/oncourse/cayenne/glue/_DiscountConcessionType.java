/*
 * An abstract persistent entity base class that links one ConcessionType to one Discount and
 * carries createdOn, modifiedOn and willowId attributes. The typed getters and setters call
 * prepareForAccess on the attached context first, and the attribute setters then report each
 * change through propertyChanged. The two to-one links are stored in ValueHolders, and their
 * setters first swap the argument for the instance registered in this object's context. The
 * string-keyed methods dispatch to the typed accessors by property-name constant and pass other
 * keys to PersistentObject. There are no to-many properties, so adding and removing by key falls
 * through to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.Discount;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _DiscountConcessionType extends PersistentObject implements KeyCoding {
    private static final long serialVersionUID = 1L;

    /** Property name for {@link #getCreatedOn() createdOn}. */
    public static final String CREATED_ON_PROPERTY = "createdOn";

    /** Property name for {@link #getModifiedOn() modifiedOn}. */
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

    /** Property name for {@link #getWillowId() willowId}. */
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /** Property name for {@link #getConcessionType() concessionType}. */
    public static final String CONCESSION_TYPE_PROPERTY = "concessionType";

    /** Property name for {@link #getDiscount() discount}. */
    public static final String DISCOUNT_PROPERTY = "discount";

    /** All property names. */
    public static final Set<String> _PropertyKeys;

    static {
        // Insertion order is kept, so the keys are listed as createdOn, modifiedOn, willowId,
        // concessionType, discount.
        Set<String> properties = new LinkedHashSet<String>();
        properties.add(CREATED_ON_PROPERTY);
        properties.add(MODIFIED_ON_PROPERTY);
        properties.add(WILLOW_ID_PROPERTY);
        properties.add(CONCESSION_TYPE_PROPERTY);
        properties.add(DISCOUNT_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * Plain attribute fields are read and written directly and guarded by prepareForAccess with
     * false as the last argument.
     */
    private Date createdOn;
    private Date modifiedOn;
    private Long willowId;
    /**
     * Both to-one links are held in ValueHolders, which must be non-null before their getters or
     * setters run because they are used without a check.
     */
    private ValueHolder concessionType;
    private ValueHolder discount;

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // Capturing the previous date before the assignment lets propertyChanged see the real old
        // value.
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    public ConcessionType getConcessionType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_PROPERTY, true);
        }
        return (ConcessionType)concessionType.getValue();
    }

    public void setConcessionType(ConcessionType concessionType) {
        if (concessionType != null) {
            // The argument is replaced by the instance that the context from getObjectContext
            // holds for its ObjectId. A null argument clears the link.
            concessionType = (ConcessionType)getObjectContext().localObject(concessionType.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_PROPERTY, true);
        }
        this.concessionType.setValue(concessionType);
    }

    public Discount getDiscount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }
        return (Discount)discount.getValue();
    }

    public void setDiscount(Discount discount) {
        if (discount != null) {
            discount = (Discount)getObjectContext().localObject(discount.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }
        this.discount.setValue(discount);
    }

    /** @return property keys for this entity. */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /** @return java class for property key. */
    public static Class<?> getDataTypeForKey(String key) {
        // Returns the Java type for each key here, and PersistentObject resolves any other key.
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        if (CONCESSION_TYPE_PROPERTY.equals(key)) {
            return ConcessionType.class;
        }

        if (DISCOUNT_PROPERTY.equals(key)) {
            return Discount.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // apply change, but only if it's really has been changed
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String)value).equals((String)getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof java.util.Date) {
                if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        // Each recognised key is cast to its declared type before the typed setter is called.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date)value);
            return;
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date)value);
            return;
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long)value);
            return;
        }

        if (CONCESSION_TYPE_PROPERTY.equals(key)) {
            setConcessionType((ConcessionType)value);
            return;
        }

        if (DISCOUNT_PROPERTY.equals(key)) {
            setDiscount((Discount)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }

        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }

        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }

        if (CONCESSION_TYPE_PROPERTY.equals(key)) {
            return getConcessionType();
        }

        if (DISCOUNT_PROPERTY.equals(key)) {
            return getDiscount();
        }

        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The duplicate check compares the value with each element by equals; because this class
        // defines no list properties of its own, any add still continues to the superclass.
        List list = (List)getValueForKey(key);
        if (list != null) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).equals(value)) {
                    return;
                }
            }
        }
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // There is no list property to remove from here, so every non-null key is passed to the
        // superclass.
        super.removeValueForKey(key, value);
    }

    /**
     * This class adds no checks of its own; validation is only what the superclass does.
     */
    public void validateForSave( final ValidationResult validationResult ) {

        super.validateForSave( validationResult );
    }
}
