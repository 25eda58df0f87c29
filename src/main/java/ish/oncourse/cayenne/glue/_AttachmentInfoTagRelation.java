/*
 * Links one AttachmentInfo to a tag by adding a single to-one property, taggedAttachmentInfo, on
 * top of what TagRelation already provides. The key-based methods handle only that key and pass
 * every other key, and every add, remove and validation, to TagRelation, so this class introduces
 * no to-many lists and no checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A _AttachmentInfoTagRelation class that implements a relation between a tag and an attachment.  All fields are stored
 * in and retrieved from the database automatically
 */
public abstract class _AttachmentInfoTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;
    public static final String TAGGED_ATTACHMENT_INFO_PROPERTY = "taggedAttachmentInfo";

    public static final Set<String> _PropertyKeys;

    static {
        // TagRelation's keys are copied in first and the new key is appended, so iteration lists
        // the inherited properties first and a repeated key would appear only once.
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(TagRelation._PropertyKeys);
        set.add(TAGGED_ATTACHMENT_INFO_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

    /**
     * The link is kept in a ValueHolder that this class never assigns, so the holder must already
     * be filled in before either accessor runs.
     */
    private ValueHolder taggedAttachmentInfo;

    public AttachmentInfo getTaggedAttachmentInfo() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_ATTACHMENT_INFO_PROPERTY, true);
        }
        return (AttachmentInfo) taggedAttachmentInfo.getValue();
    }

    /**
     * A non-null argument is replaced by this object's own context copy, found by its ObjectId, so
     * the link never points into another context; the change is recorded through the holder's
     * setValue.
     */
    public void setTaggedAttachmentInfo(AttachmentInfo taggedAttachmentInfo) {
        if (taggedAttachmentInfo != null) {
            taggedAttachmentInfo = (AttachmentInfo) getObjectContext().localObject(taggedAttachmentInfo.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_ATTACHMENT_INFO_PROPERTY, true);
        }
        this.taggedAttachmentInfo.setValue(taggedAttachmentInfo);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns object class for properties on this object (and possibly any of its related objects)
     * relative to this object.
     */
    public static Class<?> getDataTypeForKey(String property) {
        // Only the one key added here is answered locally; every other key is looked up by
        // TagRelation's static method.
        if (TAGGED_ATTACHMENT_INFO_PROPERTY.equals(property)) {
            return AttachmentInfo.class;
        }
        return TagRelation.getDataTypeForKey(property);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // Uses the same no-change rules as AttachmentInfo: BigDecimal, Integer and Date are
        // compared with compareTo, and both values being null skips the change.
        if (key == null)
            return;
        // Change value only if different.
        if (value != null && (this.getValueForKey(key) != null)) {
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
        } else if (value == null && this.getValueForKey(key) == null) {
            return;
        }
        if (TAGGED_ATTACHMENT_INFO_PROPERTY.equals(key)) {
            setTaggedAttachmentInfo((AttachmentInfo) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (TAGGED_ATTACHMENT_INFO_PROPERTY.equals(key)) {
            return getTaggedAttachmentInfo();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds data to a toMany relationship.  Additional cases must be added for any toMany rels added to this object
     */
    @Override
    public void addValueForKey(String key, Object value) {
        // The duplicate check runs first, but since this class has no to-many keys of its own,
        // every add is handed to TagRelation.
        if (key == null)
            return;
        @SuppressWarnings("unchecked")
        List valueList = (List) this.getValueForKey(key);
        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                if (((valueList.get(i)).equals(value))) {
                    return;
                }
            }
        }
        super.addValueForKey(key,value);
    }


    @Override
    public void removeValueForKey(String key, Object value) {
        // A null key is ignored; every other key goes straight to TagRelation.
        if (key == null)
            return;
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
        // Adds no checks of its own, so saving relies only on TagRelation's validation.
        super.validateForSave(validationResult);
    }

}
