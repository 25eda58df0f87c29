/*
 * Persistent entity state for a link record holding two timestamps, a string identifier, a numeric
 * id and a to-one reference back to the rule entity, kept in sync with an Apache Cayenne
 * ObjectContext. Typed setters prepare access, then report old and new values to the context;
 * typed getters prepare access before reading. String-keyed access dispatches to those accessors
 * by literal name and sends unknown keys to PersistentObject, and a static key set and type lookup
 * describe the same five keys. Saving checks the identifier length before the inherited
 * validation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _UnavailableRuleRelation extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant must match the literal used in the key-dispatch methods below, which do not
	 * reference these constants.
	 */
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String WILLOW_ID_PROPERTY = "willowId";

	public static final String RULE_PROPERTY = "rule";

	/**
	 * Five keys in insertion order, attributes first and the relation last; the wrapper rejects
	 * mutation with UnsupportedOperationException.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(CREATED_ON_PROPERTY);
		keys.add(ENTITY_IDENTIFIER_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(WILLOW_ID_PROPERTY);
		keys.add(RULE_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(keys);
	}

	private java.util.Date createdOn;
	private java.lang.String entityIdentifier;
	private java.util.Date modifiedOn;
	private java.lang.Long willowId;

	
    /**
     * Holds the single related object; it is read and written only through getRule and setRule.
     */
    private ValueHolder rule;

	public java.util.Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

	/**
	 * Preparing access before reading old makes the reported previous value the stored one rather
	 * than an unloaded field; the same order holds in every setter here.
	 */
	public void setCreatedOn(java.util.Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		
		java.util.Date old = this.createdOn;
		
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
		}
	}	

	public java.lang.String getEntityIdentifier() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
		}
		return entityIdentifier;
	}

	public void setEntityIdentifier(java.lang.String entityIdentifier) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
		}
		
		java.lang.String old = this.entityIdentifier;
		
		this.entityIdentifier = entityIdentifier;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ENTITY_IDENTIFIER_PROPERTY, old, entityIdentifier);
		}
	}	

	public java.util.Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return modifiedOn;
	}

	public void setModifiedOn(java.util.Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		
		java.util.Date old = this.modifiedOn;
		
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
		}
	}	

	public java.lang.Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return willowId;
	}

	public void setWillowId(java.lang.Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		
		java.lang.Long old = this.willowId;
		
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, old, willowId);
		}
	}	

	public ish.oncourse.cayenne.UnavailableRule getRule() {
		if (objectContext != null) {
			// True enables lazy faulting for the relationship, unlike the attribute accessors.
			objectContext.prepareForAccess(this, RULE_PROPERTY, true);
		}
		return (ish.oncourse.cayenne.UnavailableRule)rule.getValue();
	}

	/**
	 * A null argument clears the link. Otherwise the object is swapped for the instance registered
	 * under its ObjectId in this object's context, so a caller may pass an object from a different
	 * context.
	 */
	public void setRule(ish.oncourse.cayenne.UnavailableRule rule) {
		ish.oncourse.cayenne.UnavailableRule localRule = rule;

		// bring the related object into this object's context
		if (localRule != null) {
			localRule = (ish.oncourse.cayenne.UnavailableRule)getObjectContext().localObject(localRule.getObjectId(), null);
		}

		if (objectContext != null) {
			objectContext.prepareForAccess(this, RULE_PROPERTY, true);
		}
		
		this.rule.setValue(localRule);
	}
	
	public static Set<String> getEntityPropertyKeys() {
	  return _PropertyKeys;
	}
	
	/**
	 * A null or unrecognised key falls through every comparison to PersistentObject's lookup;
	 * "willowId", for example, yields Long.class.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("createdOn".equals(key)) {
			return java.util.Date.class;
		}
		if ("entityIdentifier".equals(key)) {
			return java.lang.String.class;
		}
		if ("modifiedOn".equals(key)) {
			return java.util.Date.class;
		}
		if ("willowId".equals(key)) {
			return java.lang.Long.class;
		}
		if ("rule".equals(key)) {
			return ish.oncourse.cayenne.UnavailableRule.class;
		}
		return PersistentObject.getDataTypeForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// skip the update when the value is unchanged
		if (value != null && getValueForKey(key) != null) {
			if (value instanceof java.math.BigDecimal) {
				if (((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof java.lang.Integer) {
				if (((java.lang.Integer)value).compareTo((java.lang.Integer)getValueForKey(key)) == 0) {
					return;
				}
			} else if (value instanceof java.lang.String) {
				if (((java.lang.String)value).equals(getValueForKey(key))) {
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
		if ("createdOn".equals(key)) {
			setCreatedOn((java.util.Date)value);
			return;
		}
		if ("entityIdentifier".equals(key)) {
			setEntityIdentifier((java.lang.String)value);
			return;
		}
		if ("modifiedOn".equals(key)) {
			setModifiedOn((java.util.Date)value);
			return;
		}
		if ("willowId".equals(key)) {
			setWillowId((java.lang.Long)value);
			return;
		}
		if ("rule".equals(key)) {
			setRule((ish.oncourse.cayenne.UnavailableRule)value);
			return;
		}
		// Keys not declared here go to the superclass.
		super.setValueForKey(key, value);
	}
	
	@Override
	public Object getValueForKey(String key) {
		if ("createdOn".equals(key)) {
			return getCreatedOn();
		}
		if ("entityIdentifier".equals(key)) {
			return getEntityIdentifier();
		}
		if ("modifiedOn".equals(key)) {
			return getModifiedOn();
		}
		if ("willowId".equals(key)) {
			return getWillowId();
		}
		if ("rule".equals(key)) {
			return getRule();
		}
		return super.getValueForKey(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Skips the add when an equal element is already present; a null list leaves the decision
		// to the superclass.
		List values = (List)getValueForKey(key);
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i).equals(value)) {
					return;
				}
			}
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Example: an identifier of 257 characters records one failure on that property; 256
		// characters or null records none. The failure is added before the superclass checks run.
		if(getEntityIdentifier() != null && getEntityIdentifier().length() > 256){
			validationResult.addFailure(ValidationFailure.validationFailure(this, ENTITY_IDENTIFIER_PROPERTY, "The maximum width for this field is 256."));
		}

		super.validateForSave(validationResult);
	}
}
