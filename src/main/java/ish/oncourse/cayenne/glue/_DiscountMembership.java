/*
 * Holds the persistent state of a discount membership entity: four attribute fields, two to-one
 * relationships kept in ValueHolder objects, and one to-many list. Each field is read and written
 * through accessors that notify the attached object context. Every accessor first calls
 * prepareForAccess when a context is attached, and attribute setters then report the old and new
 * value with propertyChanged. The string-keyed methods getValueForKey, setValueForKey,
 * addValueForKey and removeValueForKey route a property name constant to the matching typed
 * accessor and pass other keys to PersistentObject. The static key set and getDataTypeForKey
 * describe the same seven property names.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembershipRelationType;
import ish.oncourse.cayenne.MembershipProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _DiscountMembership extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These constants are both the keys accepted by the key-coding methods and the property names
     * passed to the object context, so renaming one changes both uses.
     */
    public static final String APPLY_TO_MEMBER_ONLY_PROPERTY = "applyToMemberOnly";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String DISCOUNT_PROPERTY = "discount";
    public static final String DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY = "discountMembershipRelationTypes";
    public static final String MEMBERSHIP_PRODUCT_PROPERTY = "membershipProduct";

    /**
     * Built once in the static block below. The LinkedHashSet keeps declaration order (attributes
     * first, then relationships), and the wrapper makes the set read-only, so
     * getEntityPropertyKeys can hand out this same instance.
     */
    public static final Set<String> _PropertyKeys;
    
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(APPLY_TO_MEMBER_ONLY_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(DISCOUNT_PROPERTY);
        keys.add(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY);
        keys.add(MEMBERSHIP_PRODUCT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }
        
    /**
     * Attribute values are kept directly on the object, but reads and writes go through the
     * accessors so the context is told before each access and after each change.
     */
    private Boolean applyToMemberOnly;
    private Date createdOn;
    private Date modifiedOn;
    private Long willowId;
    // To-One Relationships
    private ValueHolder discount;
    // To-Many Relationships
    private List<DiscountMembershipRelationType> discountMembershipRelationTypes;
    // To-One Relationships
    private ValueHolder membershipProduct;

    /**
     * Attribute accessors pass false as the last argument of prepareForAccess, while relationship
     * accessors pass true. With no context attached, the field is returned as is and may be null.
     */
    public Boolean getApplyToMemberOnly() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, APPLY_TO_MEMBER_ONLY_PROPERTY, false);
        }
        return this.applyToMemberOnly;
    }

    /**
     * The old value is captured before the assignment so propertyChanged receives both the
     * previous and the new value. With no context attached, the field changes and nothing is
     * recorded.
     */
    public void setApplyToMemberOnly(Boolean theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, APPLY_TO_MEMBER_ONLY_PROPERTY, false);
        }

        Boolean oldValue = this.applyToMemberOnly;
        this.applyToMemberOnly = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, APPLY_TO_MEMBER_ONLY_PROPERTY, oldValue, theValue);
        }
    }

    public Date getCreatedOn() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        Date oldValue = this.createdOn;
        this.createdOn = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, theValue);
        }
    }

    public Date getModifiedOn() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        Date oldValue = this.modifiedOn;
        this.modifiedOn = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, theValue);
        }
    }

    public Long getWillowId() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long theValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }

        Long oldValue = this.willowId;
        this.willowId = theValue;
        if(null != this.objectContext) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, theValue);
        }
    }
    
    /**
     * Reads through the ValueHolder rather than a plain field, so the holder must exist before
     * this is called. The result is cast to Discount and may be null.
     */
    public Discount getDiscount() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }
        return (Discount) this.discount.getValue();
    }
    
    /**
     * A non-null argument is replaced by the object with the same ObjectId in this object's own
     * context, so the holder stores that context's copy; null is stored as is and clears the link.
     * Unlike the attribute setters, no propertyChanged call is made.
     */
    public void setDiscount(Discount theValue) {
        Discount localValue = theValue;
        if(theValue != null) {
            localValue = (Discount) this.getObjectContext().localObject(theValue.getObjectId(), null);
        }
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_PROPERTY, true);
        }

        this.discount.setValue(localValue);
    }
    
    /**
     * Returns a read-only snapshot copied from the backing list, so later changes do not appear in
     * a list already returned. Callers must change membership through the add and remove methods
     * below.
     */
    public List<DiscountMembershipRelationType> getDiscountMembershipRelationTypes() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<DiscountMembershipRelationType>(this.discountMembershipRelationTypes));
    }
    
    /**
     * Unlike the to-one setters, the argument is converted to this context's copy only when a
     * context is attached, and a null argument is appended as null. No duplicate check happens
     * here; addValueForKey does that before calling in.
     */
    public void addToDiscountMembershipRelationTypes(DiscountMembershipRelationType theValue) {
        DiscountMembershipRelationType localValue = theValue;
        if(null != this.objectContext) {
            if(theValue != null) {
                localValue = (DiscountMembershipRelationType) objectContext.localObject(theValue.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }

        this.discountMembershipRelationTypes.add(localValue);
    }

    /**
     * The argument is not converted to a local copy, so removal depends on List.remove finding an
     * equal element. If none matches, the list is left unchanged.
     */
    public void removeFromDiscountMembershipRelationTypes(DiscountMembershipRelationType inValue) {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }
        this.discountMembershipRelationTypes.remove(inValue);
    }

    public MembershipProduct getMembershipProduct() {
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MEMBERSHIP_PRODUCT_PROPERTY, true);
        }
        return (MembershipProduct) this.membershipProduct.getValue();
    }

    /**
     * Uses the same conversion as setDiscount: the holder ends up with this context's copy of the
     * given product, or null.
     */
    public void setMembershipProduct(MembershipProduct theValue) {
        MembershipProduct localValue = theValue;
        if(theValue != null) {
            localValue = (MembershipProduct) this.getObjectContext().localObject(theValue.getObjectId(), null);
        }
        if(null != this.objectContext) {
            this.objectContext.prepareForAccess(this, MEMBERSHIP_PRODUCT_PROPERTY, true);
        }

        this.membershipProduct.setValue(localValue);
    }


    /**
     * Returns the shared read-only set, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Maps a property name to the Java type of its value; for the to-many key it gives the element
     * type rather than List. Any other key, including null, falls through to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(APPLY_TO_MEMBER_ONLY_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(DISCOUNT_PROPERTY.equals(key)) {
            return Discount.class;
        }
        if(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
            return DiscountMembershipRelationType.class;
        }
        if(MEMBERSHIP_PRODUCT_PROPERTY.equals(key)) {
            return MembershipProduct.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Skips the write when the new value equals the current one, so an unchanged value never
     * reaches a setter and no propertyChanged is sent. BigDecimal, Integer and Date are compared
     * with compareTo, so a new 1.0 against a stored 1.00 counts as equal even though equals would
     * say otherwise; String uses equals. A Boolean or Long matches none of these branches and is
     * always passed on when both sides are non-null.
     */
    public void setValueForKey(String inKey, Object value) {
        if (inKey == null)
            return;
        if ((value != null) && (getValueForKey(inKey) != null)) {
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) value)
                .compareTo((java.math.BigDecimal) getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value)
                .compareTo((Integer) getValueForKey(inKey)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(inKey))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value)
                .compareTo((Date) getValueForKey(inKey)) == 0) {
                    return;
                }
            }
        } else if ((value == null)
                && (getValueForKey(inKey) == null)) {
            return;
        }
        // Only attribute and to-one keys are dispatched here; the to-many key and unknown keys go
        // to the superclass.
        if(APPLY_TO_MEMBER_ONLY_PROPERTY.equals(inKey)) {
            setApplyToMemberOnly((Boolean)value);
            return;
        }
        if(CREATED_ON_PROPERTY.equals(inKey)) {
            setCreatedOn((Date)value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(inKey)) {
            setModifiedOn((Date)value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(inKey)) {
            setWillowId((Long)value);
            return;
        }
        if(DISCOUNT_PROPERTY.equals(inKey)) {
            setDiscount((Discount)value);
            return;
        }
        if(MEMBERSHIP_PRODUCT_PROPERTY.equals(inKey)) {
            setMembershipProduct((MembershipProduct)value);
            return;
        }
        super.setValueForKey(inKey, value);
    }

    public Object getValueForKey(String inKey) {
        if(APPLY_TO_MEMBER_ONLY_PROPERTY.equals(inKey)) {
            return getApplyToMemberOnly();
        }
        if(CREATED_ON_PROPERTY.equals(inKey)) {
            return getCreatedOn();
        }
        if(MODIFIED_ON_PROPERTY.equals(inKey)) {
            return getModifiedOn();
        }
        if(WILLOW_ID_PROPERTY.equals(inKey)) {
            return getWillowId();
        }
        if(DISCOUNT_PROPERTY.equals(inKey)) {
            return getDiscount();
        }
        if(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(inKey)) {
            return getDiscountMembershipRelationTypes();
        }
        if(MEMBERSHIP_PRODUCT_PROPERTY.equals(inKey)) {
            return getMembershipProduct();
        }
        return super.getValueForKey(inKey);
    }

    /**
     * Reads the key's current value as a List and returns early if an element equal to obj is
     * already present, which keeps the list free of duplicates when it is filled by key. The scan
     * runs over the getter's read-only snapshot. The add itself then goes through
     * addToDiscountMembershipRelationTypes, and other keys reach the superclass after the same
     * scan.
     */
    public void addValueForKey(String inKey, Object obj) {
        if (inKey == null)
            return;
        List array = (List) getValueForKey(inKey);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).equals(obj)) {
                    return;
                }
            }
        }
        if(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(inKey)) {
            addToDiscountMembershipRelationTypes((DiscountMembershipRelationType)obj);
            return;
        }
        super.addValueForKey(inKey, obj);
    }

    /**
     * No presence check is made before delegating; only the to-many key is handled here.
     */
    public void removeValueForKey(String inKey, Object obj) {
        if (inKey == null)
            return;
        if(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(inKey)) {
            removeFromDiscountMembershipRelationTypes((DiscountMembershipRelationType)obj);
            return;
        }
        super.removeValueForKey(inKey, obj);
    }


    /**
     * Adds no checks of its own; all validation comes from the superclass.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
