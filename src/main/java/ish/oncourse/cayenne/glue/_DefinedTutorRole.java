/*
 * An abstract persistent entity base class with two text attributes, one to-one link to an Account
 * and three to-many lists of ClassCost, PayRate and CourseClassTutor objects. It exposes them
 * through typed accessors and also through string-keyed access for KeyCoding. Each accessor first
 * calls objectContext.prepareForAccess when a context is attached, and the attribute setters then
 * report the old and new values through propertyChanged. The key-based methods match the key
 * against the property-name constants, call the matching typed method, and pass any other key to
 * PersistentObject. validateForSave checks maximum text lengths before the superclass runs its own
 * checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.PayRate;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _DefinedTutorRole extends PersistentObject implements KeyCoding {
    private static final long serialVersionUID = 1L;

    /** Property name for {@link #getDescription() description}. */
    public static final String DESCRIPTION_PROPERTY = "description";

    /** Property name for {@link #getName() name}. */
    public static final String NAME_PROPERTY = "name";

    /** Property name for {@link #getClassCosts() classCosts}. */
    public static final String CLASS_COSTS_PROPERTY = "classCosts";

    /** Property name for {@link #getExpenseAccount() expenseAccount}. */
    public static final String EXPENSE_ACCOUNT_PROPERTY = "expenseAccount";

    /** Property name for {@link #getPayRates() payRates}. */
    public static final String PAY_RATES_PROPERTY = "payRates";

    /** Property name for {@link #getTutorRoles() tutorRoles}. */
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";

    /** All property names. */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps the keys in the order they are added here, so
        // getEntityPropertyKeys lists description first and tutorRoles last.
        Set<String> properties = new LinkedHashSet<String>();
        properties.add(DESCRIPTION_PROPERTY);
        properties.add(NAME_PROPERTY);
        properties.add(CLASS_COSTS_PROPERTY);
        properties.add(EXPENSE_ACCOUNT_PROPERTY);
        properties.add(PAY_RATES_PROPERTY);
        properties.add(TUTOR_ROLES_PROPERTY);

        // The shared static set is wrapped read-only, so no caller can add or drop keys for every
        // instance.
        _PropertyKeys = Collections.unmodifiableSet(properties);
    }

    /**
     * The three lists are used without a null check by their getters and their add and remove
     * methods, so each must be non-null before any of those methods run.
     */
    private List<ClassCost> classCosts;
    /**
     * The to-one account sits in a ValueHolder, and its getter and setter go through getValue and
     * setValue.
     */
    private ValueHolder expenseAccount;
    private List<PayRate> payRates;
    private String description;
    private String name;
    private List<CourseClassTutor> tutorRoles;

    public String getDescription() {
        if (objectContext != null) {
            // Attribute accessors pass false as the last argument to prepareForAccess, while
            // relationship accessors pass true.
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        return description;
    }

    public void setDescription(String description) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DESCRIPTION_PROPERTY, false);
        }
        // The old value is read before the field is overwritten so that propertyChanged receives
        // both the old and the new value; reading it after the assignment would report the new
        // value twice.
        String oldDescription = this.description;
        this.description = description;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DESCRIPTION_PROPERTY, oldDescription, description);
        }
    }

    public String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldName = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
        }
    }

    public List<ClassCost> getClassCosts() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }
        // The caller gets a read-only copy, so later calls to addToClassCosts or
        // removeFromClassCosts do not change a list that was already returned.
        return Collections.unmodifiableList(new ArrayList<ClassCost>(classCosts));
    }

    public void addToClassCosts(ClassCost obj) {
        if (objectContext != null) {
            if (obj != null) {
                // The incoming object is replaced by the instance that this object's context holds
                // for the same ObjectId. A null argument skips the lookup and is added to the list
                // as null.
                obj = (ClassCost)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }
        classCosts.add(obj);
    }

    public void removeFromClassCosts(ClassCost obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }
        // Removal is not converted through the context; it relies on List.remove matching an
        // element by equals.
        classCosts.remove(obj);
    }

    public Account getExpenseAccount() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPENSE_ACCOUNT_PROPERTY, true);
        }
        return (Account)expenseAccount.getValue();
    }

    public void setExpenseAccount(Account expenseAccount) {
        if (expenseAccount != null) {
            // The account is swapped for the instance registered under its ObjectId in the context
            // returned by getObjectContext. A null account skips the swap and clears the holder.
            expenseAccount = (Account)getObjectContext().localObject(expenseAccount.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, EXPENSE_ACCOUNT_PROPERTY, true);
        }
        this.expenseAccount.setValue(expenseAccount);
    }

    public List<PayRate> getPayRates() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PayRate>(payRates));
    }

    public void addToPayRates(PayRate obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PayRate)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
        }
        payRates.add(obj);
    }

    public void removeFromPayRates(PayRate obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PAY_RATES_PROPERTY, true);
        }
        payRates.remove(obj);
    }

    public List<CourseClassTutor> getTutorRoles() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<CourseClassTutor>(tutorRoles));
    }

    public void addToTutorRoles(CourseClassTutor obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (CourseClassTutor)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        tutorRoles.add(obj);
    }

    public void removeFromTutorRoles(CourseClassTutor obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        tutorRoles.remove(obj);
    }

    /** @return property keys for this entity. */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /** @return java class for property key. */
    public static Class<?> getDataTypeForKey(String key) {
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return String.class;
        }

        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        }

        // For to-many keys the element type is returned, not List, so classCosts yields
        // ClassCost.class.
        if (CLASS_COSTS_PROPERTY.equals(key)) {
            return ClassCost.class;
        }

        if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
            return Account.class;
        }

        if (PAY_RATES_PROPERTY.equals(key)) {
            return PayRate.class;
        }

        if (TUTOR_ROLES_PROPERTY.equals(key)) {
            return CourseClassTutor.class;
        }

        // Any key not listed above, including null, is resolved by PersistentObject.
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
        if (DESCRIPTION_PROPERTY.equals(key)) {
            setDescription((String)value);
            return;
        }

        if (NAME_PROPERTY.equals(key)) {
            setName((String)value);
            return;
        }

        if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
            setExpenseAccount((Account)value);
            return;
        }

        // The to-many keys and unknown keys are not handled here and go to the superclass.
        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key) {
        if (DESCRIPTION_PROPERTY.equals(key)) {
            return getDescription();
        }

        if (NAME_PROPERTY.equals(key)) {
            return getName();
        }

        if (CLASS_COSTS_PROPERTY.equals(key)) {
            return getClassCosts();
        }

        if (EXPENSE_ACCOUNT_PROPERTY.equals(key)) {
            return getExpenseAccount();
        }

        if (PAY_RATES_PROPERTY.equals(key)) {
            return getPayRates();
        }

        if (TUTOR_ROLES_PROPERTY.equals(key)) {
            return getTutorRoles();
        }

        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // A value equal to an existing element ends the call, so adding the same PayRate twice
        // leaves one entry. A null list skips the check.
        List list = (List)getValueForKey(key);
        if (list != null) {
            for (int i=0; i<list.size(); i++) {
                if (list.get(i).equals(value)) {
                    return;
                }
            }
        }
        if (CLASS_COSTS_PROPERTY.equals(key)) {
            addToClassCosts((ClassCost)value);
            return;
        }

        if (PAY_RATES_PROPERTY.equals(key)) {
            addToPayRates((PayRate)value);
            return;
        }

        if (TUTOR_ROLES_PROPERTY.equals(key)) {
            addToTutorRoles((CourseClassTutor)value);
            return;
        }

        // Keys other than the three to-many properties go to the superclass.
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        if (CLASS_COSTS_PROPERTY.equals(key)) {
            removeFromClassCosts((ClassCost)value);
            return;
        }

        if (PAY_RATES_PROPERTY.equals(key)) {
            removeFromPayRates((PayRate)value);
            return;
        }

        if (TUTOR_ROLES_PROPERTY.equals(key)) {
            removeFromTutorRoles((CourseClassTutor)value);
            return;
        }

        super.removeValueForKey(key, value);
    }

    public void validateForSave( final ValidationResult validationResult ) {
        // A null value passes. A 129-character description adds one failure, and a too-long name
        // adds a second, independent failure.
        if (getDescription() != null &&  getDescription().length() > 128) {
            validationResult.addFailure(ValidationFailure.validationFailure( this, "description","The maximum width for this field is 128."));
        }
        if (getName() != null &&  getName().length() > 64) {
            validationResult.addFailure(ValidationFailure.validationFailure( this, "name","The maximum width for this field is 64."));
        }

        // The superclass checks run after this class's own checks, so its failures are added to
        // the same result afterwards.
        super.validateForSave( validationResult );
    }
}
