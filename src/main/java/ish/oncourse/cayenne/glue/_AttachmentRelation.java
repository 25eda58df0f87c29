/*
 * Holds the stored fields of an attachment relation: creation and modification dates, an entity
 * identifier string, a numeric id and a to-one link to an AttachmentInfo. These fields can be read
 * and written through typed getters and setters or through string keys. When a Cayenne object
 * context is attached, each accessor first asks it to prepare the property, and plain setters then
 * report the old and new values. The keyed methods send each known key to the typed accessor and
 * pass any other key to PersistentObject. validateForSave checks the identifier length before
 * running the parent's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _AttachmentRelation extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String ATTACHMENT_INFO_PROPERTY = "attachmentInfo";

	/**
	 * Names of the properties this entity adds. The LinkedHashSet keeps them in declaration order,
	 * and the unmodifiable wrapper stops callers of getEntityPropertyKeys from changing this
	 * shared set.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(ENTITY_IDENTIFIER_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(ATTACHMENT_INFO_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	private Date createdOn;
	private String entityIdentifier;
	private Date modifiedOn;
	private Long willowId;
	/**
	 * The relationship lives in a Cayenne ValueHolder rather than a direct reference, so it is
	 * read and written through getValue and setValue.
	 */
	private ValueHolder attachmentInfo;

	public Date getCreatedOn() {
		// An object with no context, such as a newly constructed one, skips preparation and
		// returns the field as it is.
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return this.createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		// The previous value is captured before assignment so that propertyChanged can give the
		// context both sides of the change.
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public String getEntityIdentifier() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
		}
		return this.entityIdentifier;
	}

	public void setEntityIdentifier(String entityIdentifier) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
		}
		Object oldValue = this.entityIdentifier;
		this.entityIdentifier = entityIdentifier;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ENTITY_IDENTIFIER_PROPERTY, oldValue, entityIdentifier);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return this.modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return this.willowId;
	}

	public void setWillowId(Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
		}
	}

	public AttachmentInfo getAttachmentInfo() {
		if (objectContext != null) {
			// The true flag marks this as relationship access, which lets Cayenne fault in the
			// related object before getValue reads it.
			objectContext.prepareForAccess(this, ATTACHMENT_INFO_PROPERTY, true);
		}
		return (AttachmentInfo)this.attachmentInfo.getValue();
	}

	public void setAttachmentInfo(AttachmentInfo attachmentInfo) {
		// The argument is swapped for its counterpart in this object's own context, looked up by
		// ObjectId, so the link joins objects of one context. A null argument skips the lookup and
		// clears the link.
		if (attachmentInfo != null) { 
			attachmentInfo = (AttachmentInfo)this.getObjectContext().localObject(attachmentInfo.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTACHMENT_INFO_PROPERTY, true);
		}
		this.attachmentInfo.setValue(attachmentInfo);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Static lookup of a property's Java type. Keys not listed here, including null, fall through
	 * to the PersistentObject version.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
			return String.class;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (ATTACHMENT_INFO_PROPERTY.equals(key)) {
			return AttachmentInfo.class;
		}

		return PersistentObject.getDataTypeForKey(key);

	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} // nothing to do

		// Only BigDecimal, Integer, String and Date values get this unchanged-value test. For
		// example, a new Date with the same millisecond time as the stored one returns here and
		// never touches the context. Values of other types, such as the Long willowId or an
		// AttachmentInfo, go on to their setter even when they are equal.
		if (value != null && getValueForKey(key) != null) {
		    // skip when the value is unchanged
		    if (value instanceof BigDecimal) {
		        if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
		            return ;
		        }
		    } else if (value instanceof Integer) {
		        if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
		            return ;
		        }
		    } else if (value instanceof String) {
		        if (((String)value).equals(getValueForKey(key))) {
		            return ;
		        }
		    } else if (value instanceof Date) {
		        if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
		            return ;
		        }
		    }
		} else if (value == null && getValueForKey(key) == null) {
		    return ;
		}
		// Each known key is cast to its property's type and sent to the typed setter, so context
		// preparation, change reporting and relationship localizing still apply. Unmatched keys go
		// to the parent.
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)value);
			return ;
		}
		if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
			setEntityIdentifier((String)value);
			return ;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)value);
			return ;
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)value);
			return ;
		}
		if (ATTACHMENT_INFO_PROPERTY.equals(key)) {
			setAttachmentInfo((AttachmentInfo)value);
			return ;
		}

		super.setValueForKey(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getValueForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
			return getEntityIdentifier();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}
		if (ATTACHMENT_INFO_PROPERTY.equals(key)) {
			return getAttachmentInfo();
		}

		return super.getValueForKey(key);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} // nothing to do

		// The key's current value is treated as a list. If any element equals the new value, the
		// call returns without adding, so the same element is not added twice. A null list skips
		// the check.
		List list = (List)getValueForKey(key);
		if (list != null) { //check for duplicates
			for (int i = 0; i < list.size(); i++ ) {
				if(list.get(i).equals(value)) {
					return; 
				}
			}
		} 
        
		super.addValueForKey(key, value);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} // nothing to do

		
		super.removeValueForKey(key, value);
	}
	
    /** 
     * Performing any validations required prior to saving.
     * Subclasses may override this method to perform custom validation. 
     *  @see PersistentObject#validateForSave(ValidationResult)
     */ 
   @Override 
   public void validateForSave(ValidationResult validationResult) {
       // Only a non-null identifier longer than 256 characters fails: 256 characters pass, while
       // 257 record a failure on entityIdentifier. Recording a failure does not stop the method,
       // so the parent's checks still add to the same result.
       if ((this.getEntityIdentifier() != null) && (this.getEntityIdentifier().length() > 256)) { 
       		validationResult.addFailure(ValidationFailure.validationFailure(this, ENTITY_IDENTIFIER_PROPERTY, "The maximum width for this field is 256."));
       } 

       super.validateForSave(validationResult); 
   } 

}
