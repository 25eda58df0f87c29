/*
 * Maps a to-one link from an attachment relation to an enrolment onto Cayenne's persistence hooks
 * and onto a string-keyed property interface. The static key set extends AttachmentRelation's keys
 * with attachedEnrolment, and getDataTypeForKey answers Enrolment for that key while deferring
 * every other key to AttachmentRelation. getValueForKey and setValueForKey route attachedEnrolment
 * through the typed accessors and pass any other key to the superclass. The accessors ask the
 * object context to prepare the relationship before touching the ValueHolder. validateForSave adds
 * no checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Enrolment;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _EnrolmentAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_ENROLMENT_PROPERTY = "attachedEnrolment";

    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps the inherited keys first and the new key last in iteration order;
        // wrapping it unmodifiable stops callers altering the shared static set.
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_ENROLMENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Holds the to-one relationship as a Cayenne ValueHolder rather than a direct reference, so
     * the related enrolment can stay an unresolved fault until it is read.
     */
    private ValueHolder attachedEnrolment;

    public Enrolment getAttachedEnrolment() {
        if (objectContext != null) {
            // Passing true requests relationship faulting, so getValue below sees the resolved
            // enrolment rather than an unloaded placeholder.
            objectContext.prepareForAccess(this, ATTACHED_ENROLMENT_PROPERTY, true);
        }
        return (Enrolment) attachedEnrolment.getValue();
    }

    public void setAttachedEnrolment(Enrolment enrolment) {
        if (enrolment != null) {
            // Swaps the argument for this object's own context's instance, looked up by ObjectId,
            // so the relationship points at an object from the same context.
            enrolment = (Enrolment) getObjectContext().localObject(enrolment.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_ENROLMENT_PROPERTY, true);
        }
        attachedEnrolment.setValue(enrolment);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
            return Enrolment.class;
        } else {
            return AttachmentRelation.getDataTypeForKey(key);
        }
    }

    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Skips the write when the new value matches the current one: BigDecimal, Integer and Date
        // by compareTo, String by equals. An Enrolment matches none of these types, so a non-null
        // enrolment is always written; only null over null returns early.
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
            } else if (value instanceof java.util.Date) {
                if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
            setAttachedEnrolment((Enrolment) value);
        } else {
            super.setValueForKey(key, value);
        }
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_ENROLMENT_PROPERTY.equals(key)) {
            return getAttachedEnrolment();
        } else {
            return super.getValueForKey(key);
        }
    }

    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Treats the current value for key as a List and returns without delegating when any
        // element equals value, so adding the same object twice adds it once.
        List values = (List) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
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
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
}
