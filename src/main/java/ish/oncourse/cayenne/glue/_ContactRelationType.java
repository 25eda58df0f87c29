/*
 * Persisted state of a contact relation type: two name attributes and two to-many lists. Every
 * accessor first calls prepareForAccess on the object context, when there is one, before touching
 * a field. Attribute setters then report old and new values through propertyChanged. The key-value
 * methods dispatch on the property-name constants and pass unknown keys to PersistentObject.
 * setValueForKey and addValueForKey first return early on changes that would do nothing.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.DiscountMembershipRelationType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Persisted attributes and relationships of a type of relation between two contacts.
 */
public abstract class _ContactRelationType extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These names are the keys of the key-value methods and the property names passed to the
     * context callbacks.
     */
    public static final String FROM_CONTACT_NAME_PROPERTY = "fromContactName";
    public static final String TO_CONTACT_NAME_PROPERTY = "toContactName";

    public static final String CONTACT_RELATIONS_PROPERTY = "contactRelations";
    public static final String DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY = "discountMembershipRelationTypes";

    /**
     * The four keys, read-only and in declaration order: the two attributes, then the two
     * relationships.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(FROM_CONTACT_NAME_PROPERTY);
        keys.add(TO_CONTACT_NAME_PROPERTY);
        keys.add(CONTACT_RELATIONS_PROPERTY);
        keys.add(DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Read and written only through the accessors below, so the context sees each access and
     * change.
     */
    private String fromContactName;
    private String toContactName;

    /**
     * This class never assigns these lists, yet the relationship accessors dereference them, so
     * they must be set before any of those accessors runs.
     */
    private List<ContactRelation> contactRelations;
    private List<DiscountMembershipRelationType> discountMembershipRelationTypes;

    public String getFromContactName() {
        if (this.objectContext != null) {
            // Attributes pass false here; the list relationships below pass true.
            this.objectContext.prepareForAccess(this, FROM_CONTACT_NAME_PROPERTY, false);
        }
        return this.fromContactName;
    }

    public void setFromContactName(String fromContactName) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FROM_CONTACT_NAME_PROPERTY, false);
        }
        // The old value is kept before assignment so that propertyChanged gets both values and the
        // context can record the edit.
        String old = this.fromContactName;
        this.fromContactName = fromContactName;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, FROM_CONTACT_NAME_PROPERTY, old, fromContactName);
        }
    }

    public String getToContactName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TO_CONTACT_NAME_PROPERTY, false);
        }
        return this.toContactName;
    }

    public void setToContactName(String toContactName) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TO_CONTACT_NAME_PROPERTY, false);
        }
        String old = this.toContactName;
        this.toContactName = toContactName;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, TO_CONTACT_NAME_PROPERTY, old, toContactName);
        }
    }

    public List<ContactRelation> getContactRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_RELATIONS_PROPERTY, true);
        }
        // Returns a read-only copy, so a list returned earlier does not show later adds or
        // removes; changes must go through addTo and removeFrom.
        return Collections.unmodifiableList(new ArrayList<ContactRelation>(this.contactRelations));
    }

    public void addToContactRelations(ContactRelation obj) {
        ContactRelation toMany = obj;
        if (this.objectContext != null) {
            if (obj != null) {
                // Swaps the argument for the context's own instance with the same ObjectId, so the
                // list holds objects of this context. A null argument, or one added with no
                // context, goes in as given.
                toMany = (ContactRelation) this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, CONTACT_RELATIONS_PROPERTY, true);
        }
        // No duplicate check here; addValueForKey makes one before it calls this.
        this.contactRelations.add(toMany);
    }

    public void removeFromContactRelations(ContactRelation obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_RELATIONS_PROPERTY, true);
        }
        // Removes by equals on the argument as passed. Neither add nor remove calls
        // propertyChanged; prepareForAccess is their only call to the context.
        this.contactRelations.remove(obj);
    }

    public List<DiscountMembershipRelationType> getDiscountMembershipRelationTypes() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<DiscountMembershipRelationType>(this.discountMembershipRelationTypes));
    }

    public void addToDiscountMembershipRelationTypes(DiscountMembershipRelationType obj) {
        DiscountMembershipRelationType toMany = obj;
        if (this.objectContext != null) {
            if (obj != null) {
                toMany = (DiscountMembershipRelationType) this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }
        this.discountMembershipRelationTypes.add(toMany);
    }

    public void removeFromDiscountMembershipRelationTypes(DiscountMembershipRelationType obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY, true);
        }
        this.discountMembershipRelationTypes.remove(obj);
    }

    /**
     * The same set as _PropertyKeys, reachable without an instance.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Relationship keys return the element type rather than List; unknown keys defer to
     * PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (FROM_CONTACT_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (TO_CONTACT_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (CONTACT_RELATIONS_PROPERTY.equals(key)) {
            return ContactRelation.class;
        }
        if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
            return DiscountMembershipRelationType.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored.
        if (key == null) {
            return;
        }
        // Skips setting a value equal to the current one. For example, BigDecimal 1.50 over a
        // stored 1.5 returns early, because compareTo gives 0 where equals would differ by scale.
        // The casts assume the stored value has the same type, else ClassCastException. Types
        // other than these four are always set.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Both null: nothing to change.
            return;
        }
        // Only the two attributes are handled here; every other key, the relationship keys
        // included, goes to the superclass.
        if (FROM_CONTACT_NAME_PROPERTY.equals(key)) {
            setFromContactName((String) value);
            return;
        }
        if (TO_CONTACT_NAME_PROPERTY.equals(key)) {
            setToContactName((String) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (FROM_CONTACT_NAME_PROPERTY.equals(key)) {
            return getFromContactName();
        }
        if (TO_CONTACT_NAME_PROPERTY.equals(key)) {
            return getToContactName();
        }
        if (CONTACT_RELATIONS_PROPERTY.equals(key)) {
            return getContactRelations();
        }
        if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
            return getDiscountMembershipRelationTypes();
        }
        // Keys not listed here are resolved by the superclass.
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The current value is cast to List, which throws ClassCastException for a key whose value
        // is not a list. The equals scan makes a repeat add a no-op; for example, adding the same
        // ContactRelation twice leaves it in the list once.
        List<?> values = (List<?>) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
            }
        }
        // Keys other than these two lists fall through to the superclass.
        if (CONTACT_RELATIONS_PROPERTY.equals(key)) {
            addToContactRelations((ContactRelation) value);
            return;
        }
        if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
            addToDiscountMembershipRelationTypes((DiscountMembershipRelationType) value);
            return;
        }
        super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Nothing is checked before removal; a value not in the list leaves it unchanged.
        if (CONTACT_RELATIONS_PROPERTY.equals(key)) {
            removeFromContactRelations((ContactRelation) value);
            return;
        }
        if (DISCOUNT_MEMBERSHIP_RELATION_TYPES_PROPERTY.equals(key)) {
            removeFromDiscountMembershipRelationTypes((DiscountMembershipRelationType) value);
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Adds no checks of its own; all validation comes from the superclass.
        super.validateForSave(result);
    }

}
