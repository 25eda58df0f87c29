/*
 * Extends AttachmentRelation with a single to-one link to a PriorLearning, held in a ValueHolder
 * and localised into this object's context when set. The property-key set, type lookup and
 * key-based get and set handle only that link and pass every other name on to AttachmentRelation's
 * versions. validateForSave adds no checks of its own.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.PriorLearning;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Do not modify, use {@link ish.oncourse.cayenne.PriorLearningAttachmentRelation} class instead.
 */
public abstract class _PriorLearningAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ATTACHED_PRIOR_LEARNING_PROPERTY = "attachedPriorLearning";
    
    
    /**
     * Starts from the parent's keys, so the set lists the inherited properties first, in their
     * order, followed by attachedPriorLearning. The result is read-only.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_PRIOR_LEARNING_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    
    private ValueHolder attachedPriorLearning;


    public PriorLearning getAttachedPriorLearning() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_PRIOR_LEARNING_PROPERTY, true);
        }
        return (PriorLearning) attachedPriorLearning.getValue();
    }

    /**
     * A non-null PriorLearning is replaced by its instance in this relation's context, found by
     * ObjectId, before the holder is updated. Null clears the link.
     */
    public void setAttachedPriorLearning(PriorLearning attachedPriorLearning) {
        if(attachedPriorLearning != null) {
            attachedPriorLearning = (PriorLearning) getObjectContext().localObject(attachedPriorLearning.getObjectId(), null);
        }
        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_PRIOR_LEARNING_PROPERTY, true);
        }
        this.attachedPriorLearning.setValue(attachedPriorLearning);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Only attachedPriorLearning is answered here, as PriorLearning.class. All other names,
     * inherited ones included, use AttachmentRelation's lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
            return PriorLearning.class;
        }
        else {
            return AttachmentRelation.getDataTypeForKey(key);
        }
    }

    
    /**
     * Returns early when both values are null, or when they are equal as BigDecimal, Integer,
     * String or Date. A PriorLearning value matches none of those types, so setting the same one
     * again still calls the setter.
     */
    public void setValueForKey(String key, Object val) {
        if(key == null) { return; } 
        if(val != null && getValueForKey(key) != null) {
            if(val instanceof BigDecimal) {
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof Integer) {
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof java.lang.String) {
                if(((java.lang.String)val).equals(getValueForKey(key))) return;
            }
            else if(val instanceof Date) {
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        }
        else if(val == null && getValueForKey(key) == null) {
            return;
        }
        
        if(ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
            setAttachedPriorLearning((PriorLearning) val);
            return;
        }
        else {
            super.setValueForKey(key, val);
            return;
        }
    }

    public Object getValueForKey(String key) {
        if(ATTACHED_PRIOR_LEARNING_PROPERTY.equals(key)) {
            return getAttachedPriorLearning();
        }
        else {
            return super.getValueForKey(key);
        }
    }

    @SuppressWarnings("rawtypes")
    public void addValueForKey(String key, Object val) {
        if(key == null) { return; } 
        
        final List listVal = (List) getValueForKey(key);
        if(listVal != null) {
            for(int i = 0;i < listVal.size(); i++) {
                if(listVal.get(i).equals(val)) return;
            }
        }
        super.addValueForKey(key, val);
    }

    public void removeValueForKey(String key, Object val) {
        if(key == null) { return; } 
        super.removeValueForKey(key, val);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }



}
