/*
 * Extends an attachment-relation entity with a to-one link to a tutor, kept in a ValueHolder and
 * reached through getAttachedTutor and setAttachedTutor. Its key-coding methods handle only the
 * attachedTutor key and hand every other key to the parent class. Its property set is the parent's
 * set plus that one name.
 */
package ish.oncourse.cayenne.glue;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class _TutorAttachmentRelation extends ish.oncourse.cayenne.AttachmentRelation
implements ish.foundation.KeyCoding {
    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_TUTOR_PROPERTY = "attachedTutor";

    /**
     * Parent keys come first, in the parent's order, and attachedTutor comes last. A name already
     * in the parent set would not be added twice.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(ish.oncourse.cayenne.AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_TUTOR_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private org.apache.cayenne.ValueHolder attachedTutor;

    public ish.oncourse.cayenne.Tutor getAttachedTutor() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHED_TUTOR_PROPERTY, true);
        }
        return (ish.oncourse.cayenne.Tutor)this.attachedTutor.getValue();
    }

    /**
     * A non-null tutor is swapped for the instance with the same ObjectId in this object's context
     * before it is stored. Passing null clears the link.
     */
    public void setAttachedTutor(ish.oncourse.cayenne.Tutor attachedTutor) {
        if (attachedTutor != null) {
            attachedTutor = (ish.oncourse.cayenne.Tutor) this.getObjectContext().localObject(attachedTutor.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHED_TUTOR_PROPERTY, true);
        }
        this.attachedTutor.setValue(attachedTutor);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Tutor.class;
        }
        return ish.oncourse.cayenne.AttachmentRelation.getDataTypeForKey(key);
    }

    /**
     * Uses the same no-change check as the tutor class: equal BigDecimal, Integer, String or Date
     * values, or two nulls, end the call before any setter runs.
     */
    public void setValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        } else if ((obj != null) && (this.getValueForKey(key)) != null) {
            if (obj instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) obj).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (obj instanceof Integer) {
                if (((Integer) obj).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (obj instanceof String) {
                if (((String) obj).equals(this.getValueForKey(key))) {
                    return;
                }
            } else if (obj instanceof java.util.Date) {
                if (((java.util.Date) obj).compareTo((java.util.Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((obj == null) && (this.getValueForKey(key) == null)) {
            return;
        }
        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            this.setAttachedTutor((ish.oncourse.cayenne.Tutor) obj);
            return;

        }
        super.setValueForKey(key, obj);
    }

    public Object getValueForKey(String key) {
        if (ATTACHED_TUTOR_PROPERTY.equals(key)) {
            return this.getAttachedTutor();

        }
        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    public void addValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }

        java.util.List array = (java.util.List)this.getValueForKey(key);
        if (array != null) {
            for (int i = 0; i < array.size(); ++i) {
                if (array.get(i).equals(obj)) {
                    return;
                }
            }
        }
        super.addValueForKey(key, obj);
    }

    public void removeValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }

        super.removeValueForKey(key, obj);
    }

    /**
     * Adds no checks of its own; all validation comes from the parent class.
     */
    public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
}
