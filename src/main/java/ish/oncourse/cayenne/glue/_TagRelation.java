/*
 * Defines the persistent fields of an abstract entity that joins a tag to a record, identified by
 * an Integer entity identifier and a Long record id, plus timestamps and a willowId. When an
 * object context is attached, every getter first calls prepareForAccess on it, and every attribute
 * setter also reports the old and new values through propertyChanged. The tag relationship lives
 * in a Cayenne ValueHolder instead of a plain field. The string-keyed methods route each known key
 * to these accessors and pass any other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Callers that go through KeyCoding reach the fields only via getValueForKey and setValueForKey,
 * so the context hooks in the typed accessors run for keyed access too.
 */
public abstract class _TagRelation extends PersistentObject implements KeyCoding{

	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ENTITY_RECORD_ID_PROPERTY = "entityRecordId";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    
    public static final String TAG_PROPERTY = "tag";

    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps the keys in insertion order: attributes first, then the tag
        // relationship.
        Set<String> initialSet = new LinkedHashSet<String>();
        initialSet.add("createdOn");
        initialSet.add("entityIdentifier");
        initialSet.add("entityRecordId");
        initialSet.add("modifiedOn");
        initialSet.add("willowId");
        initialSet.add("tag");
        // Wrapping the set as unmodifiable stops callers of getEntityPropertyKeys from changing
        // the shared static set.
        _PropertyKeys = Collections.unmodifiableSet(initialSet);
    }
    
	private Date createdOn;

	private Integer entityIdentifier;

	private Long entityRecordId;

	private Date modifiedOn;

	private Long willowId;


	/**
	 * This class never assigns the holder, yet getTag and setTag dereference it, so it has to be
	 * in place before either is called.
	 */
	private ValueHolder tag;

    public Date getCreatedOn() {
    	if(objectContext != null) {
    	    // With no context attached, the raw field is returned with no preparation step.
    	    objectContext.prepareForAccess(this, "createdOn", false);
    	}
        return createdOn;
    }    

    public void setCreatedOn(Date createdOn) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "createdOn", false);
    	}
    	// The old value is captured before the assignment so propertyChanged receives both values;
    	// reading it afterwards would report the new value twice.
    	Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
        }
    }    

    public Integer getEntityIdentifier() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityIdentifier", false);
    	}
        return entityIdentifier;
    }    

    public void setEntityIdentifier(Integer entityIdentifier) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityIdentifier", false);
    	}
    	Integer oldEntityIdentifier = this.entityIdentifier;
        this.entityIdentifier = entityIdentifier;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "entityIdentifier", oldEntityIdentifier, entityIdentifier);
        }
    }    

    public Long getEntityRecordId() {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityRecordId", false);
    	}
        return entityRecordId;
    }    

    public void setEntityRecordId(Long entityRecordId) {
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "entityRecordId", false);
    	}
    	Long oldEntityRecordId = this.entityRecordId;
        this.entityRecordId = entityRecordId;
        if(objectContext != null) {
        	objectContext.propertyChanged(this, "entityRecordId", oldEntityRecordId, entityRecordId);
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
    	    // Passes true for this relationship, where the attribute accessors pass false.
    	    objectContext.prepareForAccess(this, "tag", true);
    	}
        return (Tag)this.tag.getValue();
    }

    public void setTag(Tag tag) {
    	// A non-null tag is swapped for the object with the same ObjectId in this object's own
    	// context, which requires getObjectContext() to be non-null here; a null tag is stored as
    	// is and clears the relationship.
    	if(tag != null) {
    		tag = (Tag) getObjectContext().localObject(tag.getObjectId(), null);
    	}
    	if(objectContext != null) {
    	    objectContext.prepareForAccess(this, "tag", true);
    	}
        // The change is made through the holder's setValue; there is no propertyChanged call here,
        // unlike the attribute setters.
        this.tag.setValue(tag);
    }

public static Set<String> getEntityPropertyKeys() {
return _PropertyKeys;
}

/**
 * Each known key returns its Java type; any other key, including null, goes to
 * PersistentObject.getDataTypeForKey.
 */
public static Class<?> getDataTypeForKey(String keyPath) {
    if("createdOn".equals(keyPath)) {
        return java.util.Date.class;
    }
    if("entityIdentifier".equals(keyPath)) {
        return java.lang.Integer.class;
    }
    if("entityRecordId".equals(keyPath)) {
        return java.lang.Long.class;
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
        // A null key is ignored silently, before any lookup.
        if (key == null) {
            return;
        }
		// With both values non-null, a BigDecimal, Integer, String or Date equal to the stored
		// value returns without calling a setter; for example, BigDecimal 1.0 over a stored 1.00
		// compares equal and is dropped. A Long such as willowId 7 over a stored 7 is not compared
		// and still reaches setWillowId. The casts assume the stored value has the same type as
		// the new one.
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
		        
// Each known key is cast to its declared type before dispatch; a non-null value of another type
// throws ClassCastException.
if ("createdOn".equals(key)) {
  this.setCreatedOn((java.util.Date) value);
}

else if ("entityIdentifier".equals(key)) {
  this.setEntityIdentifier((java.lang.Integer) value);
}

else if ("entityRecordId".equals(key)) {
  this.setEntityRecordId((java.lang.Long) value);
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
  // Keys this class does not declare are handled by PersistentObject.
  super.setValueForKey(key, value);
}
         
    }
    
   	public Object getValueForKey(String key) {
// Reads go through the getters so that prepareForAccess runs for keyed access as well.
if ("createdOn".equals(key)) {
  return this.getCreatedOn();
}

else if ("entityIdentifier".equals(key)) {
  return this.getEntityIdentifier();
}

else if ("entityRecordId".equals(key)) {
  return this.getEntityRecordId();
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
		// The value under key must be a List or null, or the cast fails.
		List list = (List) getValueForKey(key);
		if (list != null) {
		    // A linear scan with equals makes the add idempotent: adding an element already in the
		    // list returns with no change.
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
        // Only filters out null keys; the removal itself is left to PersistentObject.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }
    

    /**
     * Adds no checks of its own, so the result holds only what PersistentObject.validateForSave
     * records.
     */
    @Override
	public void validateForSave(ValidationResult validationResult) {
    	super.validateForSave(validationResult);
	}


}
