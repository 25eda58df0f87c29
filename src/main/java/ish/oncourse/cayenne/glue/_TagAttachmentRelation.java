/*
 * Adds a single-valued link from an attachment relation to a Tag, on top of the inherited
 * AttachmentRelation properties. It uses the same context-aware accessor pattern and key-based
 * routing as the Tag entity: attachedTag is handled here and every other key goes to
 * AttachmentRelation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Tag;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_TAG_PROPERTY = "attachedTag";

    public static final Set<String> _PropertyKeys;
    static {
        Set<String> set = new LinkedHashSet<String>();
        // Inherited keys come first, followed by attachedTag, so iterating the set shows the
        // parent's keys before this one. This relies on AttachmentRelation's static set being
        // initialised before this block reads it.
        set.addAll(AttachmentRelation._PropertyKeys);
        set.add(ATTACHED_TAG_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

    /**
     * Holds the related tag so it can be resolved lazily by the context through getValue.
     */
    private ValueHolder attachedTag;

    public Tag getAttachedTag() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_TAG_PROPERTY,
                true);
        }
        return (Tag)this.attachedTag.getValue();
    }

    public void setAttachedTag(Tag attachedTag) {
        if (attachedTag != null) {
            // Convert the persistent object argument to local ObjectContext
            attachedTag = (Tag)getObjectContext().localObject(attachedTag.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_TAG_PROPERTY,
                true);
        }
        this.attachedTag.setValue(attachedTag);
    }
    

    /**
     * Returns an unmodifiable set of the property names of this entity, including those inherited.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if ("attachedTag".equals(key)) {
            return Tag.class;
        } else {
            // Every name except attachedTag is resolved by AttachmentRelation's lookup.
            return AttachmentRelation.getDataTypeForKey(key);
        }
    }

    @Override
    public void setValueForKey(String key, Object obj) {
        if(key == null)
        {
          return;
        }
        // Same early return as the Tag entity. A Tag value gets no equality check, so setting
        // attachedTag always reaches the setter unless both the old and new values are null.
        if (obj != null && getValueForKey(key) != null)
        {
          if (obj instanceof BigDecimal)
          {
            if (((BigDecimal)obj).compareTo((BigDecimal)getValueForKey(key)) == 0)
            {
              return;
            }
          }
          else if (obj instanceof Integer)
          {
            if (((Integer)obj).compareTo((Integer)getValueForKey(key)) == 0)
            {
              return;
            }
          }
          else if (obj instanceof String)
          {
            if (((String)obj).equals(getValueForKey(key)))
            {
              return;
            }
          }
          else if (obj instanceof java.util.Date)
          {
            if (((java.util.Date)obj).compareTo((java.util.Date)getValueForKey(key)) == 0)
            {
              return;
            }
          }
        }
        else if (obj == null && getValueForKey(key) == null)
        {
          return;
        }
        if ("attachedTag".equals(key)) {
            this.setAttachedTag((Tag)obj);
        } else {
            super.setValueForKey(key, obj);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if ("attachedTag".equals(key)) {
            return this.getAttachedTag();
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void addValueForKey(String key, Object obj) {
        if(key == null)
        {
          return;
        }
        // A duplicate is skipped before any add reaches the superclass. This entity has no to-many
        // keys of its own.
        List propertyValue = (List)getValueForKey(key);
        if(propertyValue != null)
        {
          for(int i = 0; i < propertyValue.size(); i++)
          {
            if(propertyValue.get(i).equals(obj))
            {
              return;
            }
          }
        }
        super.addValueForKey(key, obj);
    }

    @Override
    public void removeValueForKey(String key, Object obj) {
        if(key == null)
        {
          return;
        }
        // A null key is ignored, and every other removal is handled by AttachmentRelation.
        super.removeValueForKey(key, obj);
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {

        // No length rules are defined for this entity, so validation comes only from the
        // superclass.
        super.validateForSave(validationResult);
    }

}
