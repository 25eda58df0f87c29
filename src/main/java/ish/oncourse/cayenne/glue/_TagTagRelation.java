/*
 * Extends TagRelation with one more to-one relationship, taggedTag, which points at a second Tag.
 * Its key set, type lookup and keyed get and set handle only taggedTag and pass every other key up
 * to TagRelation. Like the tag relationship, taggedTag is held in a ValueHolder, and its accessors
 * prepare the object through the context before use.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TagTagRelation extends TagRelation implements KeyCoding{

	private static final long serialVersionUID = 1L; 

    public static final String TAGGED_TAG_PROPERTY = "taggedTag";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> initialSet = new LinkedHashSet<String>();
        // Starts from TagRelation's keys in their order and appends taggedTag, so the inherited
        // keys come first.
        initialSet.addAll(TagRelation._PropertyKeys);
        initialSet.add("taggedTag");
        _PropertyKeys = Collections.unmodifiableSet(initialSet);
    }
    


	/**
	 * The accessors below dereference this holder and this class never sets it, so it must be
	 * present before getTaggedTag or setTaggedTag is called.
	 */
	private ValueHolder taggedTag;

    public Tag getTaggedTag() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "taggedTag", true);
    	}
        return (Tag)this.taggedTag.getValue();
    }

    public void setTaggedTag(Tag taggedTag) {
    	if(taggedTag != null) {
    		// A non-null tag is swapped for the object with the same ObjectId in this object's own
    		// context, so a context must be attached; null clears the link.
    		taggedTag = (Tag) getObjectContext().localObject(taggedTag.getObjectId(), null);
    	}
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "taggedTag", true);
    	}
        // Updated only through the holder, with no propertyChanged call.
        this.taggedTag.setValue(taggedTag);
    }

public static Set<String> getEntityPropertyKeys() {
return _PropertyKeys;
}

public static Class<?> getDataTypeForKey(String keyPath) {
    if("taggedTag".equals(keyPath)) {
        return ish.oncourse.cayenne.Tag.class;
    }
    else {
        // Every key other than taggedTag, including null, gets its type from TagRelation.
        return TagRelation.getDataTypeForKey(keyPath);
    }
}
    
   
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
		// Tag values are not among the compared types, so re-setting the same taggedTag still
		// calls setTaggedTag; for any other key, a null written over null returns early.
		if(value != null && getValueForKey(key) != null) {
		// Compare old and new value to avoid change number generation
			if(value instanceof java.math.BigDecimal) {
		    	if (((java.math.BigDecimal) value).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
		    		return;
		    	}
		    } else if(value instanceof java.lang.Integer) {
		    	if (((java.lang.Integer) value).compareTo((java.lang.Integer) getValueForKey(key)) == 0) {
		    		return;
		    	}  	
		    } else if(value instanceof java.lang.String) {
		    	if (((java.lang.String) value).equals(getValueForKey(key))) {
		    		return;
		    	}
		    } else if(value instanceof java.util.Date) {
		    	if (((java.util.Date) value).compareTo((java.util.Date) getValueForKey(key)) == 0) {
		    		return;
		    	}
		    }  
		} else if(value == null && getValueForKey(key) == null) {
			return;
		}
		        
if ("taggedTag".equals(key)) {
  this.setTaggedTag((ish.oncourse.cayenne.Tag) value);
}

else {
  // Inherited keys are delegated upward, so TagRelation's own setValueForKey handles them.
  super.setValueForKey(key, value);
}
         
    }
    
   	public Object getValueForKey(String key) {
if ("taggedTag".equals(key)) {
  return this.getTaggedTag();
}

else{
  return super.getValueForKey(key);
}
   	   
    }

    
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
		// The value under key must be a List or null; the scan with equals skips elements already
		// present.
		List list = (List) getValueForKey(key);
		if (list != null) {
		    for (int i = 0; i < list.size(); i++) {
		        Object object = list.get(i);
		        if (object.equals(value)) {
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
    

    /**
     * Adds no checks beyond those of TagRelation's validateForSave.
     */
    @Override
	public void validateForSave(ValidationResult validationResult) {
    	super.validateForSave(validationResult);
	}


}
