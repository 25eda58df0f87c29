/*
 * Defines the persistent fields of an abstract entity that ties a tag to a kind of taggable
 * entity, given as a TaggableClasses value, together with two Boolean flags, isRequired and
 * manyTermsAllowed, timestamps and a willowId. When an object context is attached, each getter
 * calls prepareForAccess on it first, and each attribute setter then reports the old and new
 * values through propertyChanged. The tag relationship is kept in a ValueHolder. String-keyed
 * access maps each known key to the typed accessors and sends any other key to PersistentObject,
 * and redundant keyed writes are dropped only for some value types.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TaggableClasses;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Keyed reads and writes end up in the typed accessors, so the context hooks apply to both styles
 * of access.
 */
public abstract class _TagRequirement extends PersistentObject implements KeyCoding{

	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String IS_REQUIRED_PROPERTY = "isRequired";
    public static final String MANY_TERMS_ALLOWED_PROPERTY = "manyTermsAllowed";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    
    public static final String TAG_PROPERTY = "tag";

    public static final Set<String> _PropertyKeys;

    static {
        // Insertion order is kept: the six attributes first, then the tag relationship last.
        Set<String> initialSet = new LinkedHashSet<String>();
        initialSet.add("createdOn");
        initialSet.add("entityIdentifier");
        initialSet.add("isRequired");
        initialSet.add("manyTermsAllowed");
        initialSet.add("modifiedOn");
        initialSet.add("willowId");
        initialSet.add("tag");
        // Unmodifiable because the same static set is returned to every caller of
        // getEntityPropertyKeys.
        _PropertyKeys = Collections.unmodifiableSet(initialSet);
    }
    
	private Date createdOn;

	/**
	 * Stored as the TaggableClasses type rather than the Integer used by _TagRelation, so
	 * getDataTypeForKey and setValueForKey cast to that type for this key.
	 */
	private TaggableClasses entityIdentifier;

	private Boolean isRequired;

	private Boolean manyTermsAllowed;

	private Date modifiedOn;

	private Long willowId;


	/**
	 * getTag and setTag dereference the holder directly and this class never assigns it, so it
	 * must exist before they are used.
	 */
	private ValueHolder tag;

    public Date getCreatedOn() {
    	if(objectContext != null) {
    	    // Lets an attached context prepare the object before the field is read; a detached
    	    // object just returns the field.
    	    objectContext.prepareForAccess(this, "createdOn", false);
    	}
        return createdOn;
    }    

    public void setCreatedOn(Date createdOn) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "createdOn", false);
    	}
    	Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
        }
    }    

    public TaggableClasses getEntityIdentifier() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityIdentifier", false);
    	}
        return entityIdentifier;
    }    

    public void setEntityIdentifier(TaggableClasses entityIdentifier) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityIdentifier", false);
    	}
    	// The previous value is saved first so the context's change record gets both old and new
    	// values.
    	TaggableClasses oldEntityIdentifier = this.entityIdentifier;
        this.entityIdentifier = entityIdentifier;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "entityIdentifier", oldEntityIdentifier, entityIdentifier);
        }
    }    

    public Boolean getIsRequired() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "isRequired", false);
    	}
        return isRequired;
    }    

    public void setIsRequired(Boolean isRequired) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "isRequired", false);
    	}
    	// Same old-then-new order as the other setters; a null Boolean is stored as is, since
    	// there is no default here.
    	Boolean oldIsRequired = this.isRequired;
        this.isRequired = isRequired;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "isRequired", oldIsRequired, isRequired);
        }
    }    

    public Boolean getManyTermsAllowed() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "manyTermsAllowed", false);
    	}
        return manyTermsAllowed;
    }    

    public void setManyTermsAllowed(Boolean manyTermsAllowed) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "manyTermsAllowed", false);
    	}
    	Boolean oldManyTermsAllowed = this.manyTermsAllowed;
        this.manyTermsAllowed = manyTermsAllowed;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "manyTermsAllowed", oldManyTermsAllowed, manyTermsAllowed);
        }
    }    

    public Date getModifiedOn() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "modifiedOn", false);
    	}
        return modifiedOn;
    }    

    public void setModifiedOn(Date modifiedOn) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "modifiedOn", false);
    	}
    	Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "modifiedOn", oldModifiedOn, modifiedOn);
        }
    }    

    public Long getWillowId() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "willowId", false);
    	}
        return willowId;
    }    

    public void setWillowId(Long willowId) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "willowId", false);
    	}
    	Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "willowId", oldWillowId, willowId);
        }
    }    


    public Tag getTag() {
    	if(objectContext != null) {
    	    // The relationship passes true to prepareForAccess, while the plain attributes pass
    	    // false.
    	    objectContext.prepareForAccess(this, "tag", true);
    	}
        return (Tag)this.tag.getValue();
    }

    public void setTag(Tag tag) {
    	if(tag != null) {
    		// A non-null tag is replaced by the object with the same ObjectId in this object's
    		// context, so getObjectContext() must be non-null whenever a tag is passed; passing
    		// null clears the link.
    		tag = (Tag) getObjectContext().localObject(tag.getObjectId(), null);
    	}
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "tag", true);
    	}
        // Only the holder is updated; unlike the attribute setters, propertyChanged is not called
        // here.
        this.tag.setValue(tag);
    }

public static Set<String> getEntityPropertyKeys() {
return _PropertyKeys;
}

/**
 * Returns the declared type for each known key and defers every other key, null included, to
 * PersistentObject.getDataTypeForKey.
 */
public static Class<?> getDataTypeForKey(String keyPath) {
    if("createdOn".equals(keyPath)) {
        return java.util.Date.class;
    }
    if("entityIdentifier".equals(keyPath)) {
        return ish.oncourse.cayenne.TaggableClasses.class;
    }
    if("isRequired".equals(keyPath)) {
        return java.lang.Boolean.class;
    }
    if("manyTermsAllowed".equals(keyPath)) {
        return java.lang.Boolean.class;
    }
    if("modifiedOn".equals(keyPath)) {
        return java.util.Date.class;
    }
    if("willowId".equals(keyPath)) {
        return java.lang.Long.class;
    }
    if("tag".equals(keyPath)) {
        return ish.oncourse.cayenne.Tag.class;
    }
    else {
        return PersistentObject.getDataTypeForKey(keyPath);
    }
}
    
   
    public void setValueForKey(String key, Object value) {
        // A null key leaves the object untouched.
        if (key == null) {
            return;
        }
		// Only BigDecimal, Integer, String and Date values are checked for equality with the
		// stored value. Boolean and TaggableClasses values are not: setting isRequired to TRUE
		// when it is already TRUE still calls setIsRequired and propertyChanged. Each comparison
		// casts the stored value to the new value's type.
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
		        
// A non-null value of the wrong type for a known key throws ClassCastException at the cast.
if ("createdOn".equals(key)) {
  this.setCreatedOn((java.util.Date) value);
}

else if ("entityIdentifier".equals(key)) {
  this.setEntityIdentifier((ish.oncourse.cayenne.TaggableClasses) value);
}

else if ("isRequired".equals(key)) {
  this.setIsRequired((java.lang.Boolean) value);
}

else if ("manyTermsAllowed".equals(key)) {
  this.setManyTermsAllowed((java.lang.Boolean) value);
}

else if ("modifiedOn".equals(key)) {
  this.setModifiedOn((java.util.Date) value);
}

else if ("willowId".equals(key)) {
  this.setWillowId((java.lang.Long) value);
}

else if ("tag".equals(key)) {
  this.setTag((ish.oncourse.cayenne.Tag) value);
}

else {
  // Any key not declared above goes to PersistentObject.
  super.setValueForKey(key, value);
}
         
    }
    
   	public Object getValueForKey(String key) {
// Keyed reads go through the getters so that prepareForAccess runs.
if ("createdOn".equals(key)) {
  return this.getCreatedOn();
}

else if ("entityIdentifier".equals(key)) {
  return this.getEntityIdentifier();
}

else if ("isRequired".equals(key)) {
  return this.getIsRequired();
}

else if ("manyTermsAllowed".equals(key)) {
  return this.getManyTermsAllowed();
}

else if ("modifiedOn".equals(key)) {
  return this.getModifiedOn();
}

else if ("willowId".equals(key)) {
  return this.getWillowId();
}

else if ("tag".equals(key)) {
  return this.getTag();
}

else{
  return super.getValueForKey(key);
}
   	   
    }

    
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
		// The lookup must yield a List or null; for a key holding a Date or Boolean the cast
		// fails.
		List list = (List) getValueForKey(key);
		if (list != null) {
		    // A linear scan with equals skips duplicates, so adding an element that is already
		    // present leaves the list unchanged.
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
        // Null keys are dropped; all other removal is done by PersistentObject.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }
    

    /**
     * Contributes no rules of its own; the result holds only what PersistentObject.validateForSave
     * records.
     */
    @Override
	public void validateForSave(ValidationResult validationResult) {
    	super.validateForSave(validationResult);
	}


}
