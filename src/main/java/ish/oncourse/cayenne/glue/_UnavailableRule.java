/*
 * Persistent entity state for a record with twelve attribute fields and one to-one link, kept in
 * sync with an Apache Cayenne ObjectContext. Each typed getter and setter first asks the context
 * to prepare the object for access. Setters then report the old and new values so the change is
 * tracked. The string-keyed methods getValueForKey and setValueForKey dispatch to those typed
 * accessors and pass unknown keys to PersistentObject. The static key set and getDataTypeForKey
 * describe the same keys and their types. validateForSave caps the explanation length before the
 * inherited checks run.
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

/**
 * The objectContext field used throughout comes from PersistentObject. When it is null, the object
 * is not attached to a context, and every accessor simply reads or writes the plain field with no
 * preparation and no change notification.
 */
public abstract class _UnavailableRule extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L;

	/**
	 * These names must stay identical to the string literals in getDataTypeForKey, setValueForKey
	 * and getValueForKey, which compare against literals rather than these constants; renaming
	 * only one side silently sends the key to the superclass.
	 */
	public static final String ALL_DAY_PROPERTY = "allDay";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String END_DATE_TIME_PROPERTY = "endDateTime";
	public static final String EXPLANATION_PROPERTY = "explanation";
	public static final String ID_PROPERTY = "id";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String RECURRENCE_FREQUENCY_PROPERTY = "recurrenceFrequency";
	public static final String RECURRENCE_INTERVAL_PROPERTY = "recurrenceInterval";
	public static final String REPETITION_COUNT_PROPERTY = "repetitionCount";
	public static final String SEQUENCE_PROPERTY = "sequence";
	public static final String START_DATE_TIME_PROPERTY = "startDateTime";
	public static final String UNTIL_DATE_TIME_PROPERTY = "untilDateTime";

	public static final String RULE_RELATION_PROPERTY = "ruleRelation";

	/**
	 * A LinkedHashSet keeps insertion order, so iteration yields the twelve attributes and then
	 * the relation key, thirteen entries in all. The unmodifiable wrapper makes callers' add or
	 * remove calls throw UnsupportedOperationException.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(ALL_DAY_PROPERTY);
		keys.add(CREATED_ON_PROPERTY);
		keys.add(END_DATE_TIME_PROPERTY);
		keys.add(EXPLANATION_PROPERTY);
		keys.add(ID_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(RECURRENCE_FREQUENCY_PROPERTY);
		keys.add(RECURRENCE_INTERVAL_PROPERTY);
		keys.add(REPETITION_COUNT_PROPERTY);
		keys.add(SEQUENCE_PROPERTY);
		keys.add(START_DATE_TIME_PROPERTY);
		keys.add(UNTIL_DATE_TIME_PROPERTY);
		keys.add(RULE_RELATION_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * Raw backing values. Read them only through the getters so the context can resolve the object
	 * before the field is used.
	 */
	private java.lang.Boolean allDay;
	private java.util.Date createdOn;
	private java.util.Date endDateTime;
	private java.lang.String explanation;
	private java.lang.Long id;
	private java.util.Date modifiedOn;
	private java.lang.Integer recurrenceFrequency;
	private java.lang.Integer recurrenceInterval;
	private java.lang.Integer repetitionCount;
	private java.lang.Integer sequence;
	private java.util.Date startDateTime;
	private java.util.Date untilDateTime;

	
    /**
     * Holds the single related object rather than a plain field; getRuleRelation and
     * setRuleRelation go through getValue and setValue on it.
     */
    private ValueHolder ruleRelation;

	/**
	 * Each attribute getter calls prepareForAccess with lazy faulting off before the read, so a
	 * not-yet-loaded object is resolved and the returned field holds stored data, not an empty
	 * default.
	 */
	public java.lang.Boolean getAllDay() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALL_DAY_PROPERTY, false);
		}
		return allDay;
	}

	/**
	 * Each attribute setter prepares access first so that old captures the resolved stored value;
	 * propertyChanged then hands old and new to the context so the change is recorded for commit.
	 * Without the first call, old could be an unloaded null.
	 */
	public void setAllDay(java.lang.Boolean allDay) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ALL_DAY_PROPERTY, false);
		}
		
		java.lang.Boolean old = this.allDay;
		
		this.allDay = allDay;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ALL_DAY_PROPERTY, old, allDay);
		}
	}	

	public java.util.Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return createdOn;
	}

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

	public java.util.Date getEndDateTime() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_TIME_PROPERTY, false);
		}
		return endDateTime;
	}

	public void setEndDateTime(java.util.Date endDateTime) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, END_DATE_TIME_PROPERTY, false);
		}
		
		java.util.Date old = this.endDateTime;
		
		this.endDateTime = endDateTime;
		if (objectContext != null) {
			objectContext.propertyChanged(this, END_DATE_TIME_PROPERTY, old, endDateTime);
		}
	}	

	public java.lang.String getExplanation() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, EXPLANATION_PROPERTY, false);
		}
		return explanation;
	}

	public void setExplanation(java.lang.String explanation) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, EXPLANATION_PROPERTY, false);
		}
		
		java.lang.String old = this.explanation;
		
		this.explanation = explanation;
		if (objectContext != null) {
			objectContext.propertyChanged(this, EXPLANATION_PROPERTY, old, explanation);
		}
	}	

	public java.lang.Long getId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		return id;
	}

	public void setId(java.lang.Long id) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ID_PROPERTY, false);
		}
		
		java.lang.Long old = this.id;
		
		this.id = id;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ID_PROPERTY, old, id);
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

	public java.lang.Integer getRecurrenceFrequency() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECURRENCE_FREQUENCY_PROPERTY, false);
		}
		return recurrenceFrequency;
	}

	public void setRecurrenceFrequency(java.lang.Integer recurrenceFrequency) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECURRENCE_FREQUENCY_PROPERTY, false);
		}
		
		java.lang.Integer old = this.recurrenceFrequency;
		
		this.recurrenceFrequency = recurrenceFrequency;
		if (objectContext != null) {
			objectContext.propertyChanged(this, RECURRENCE_FREQUENCY_PROPERTY, old, recurrenceFrequency);
		}
	}	

	public java.lang.Integer getRecurrenceInterval() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECURRENCE_INTERVAL_PROPERTY, false);
		}
		return recurrenceInterval;
	}

	public void setRecurrenceInterval(java.lang.Integer recurrenceInterval) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, RECURRENCE_INTERVAL_PROPERTY, false);
		}
		
		java.lang.Integer old = this.recurrenceInterval;
		
		this.recurrenceInterval = recurrenceInterval;
		if (objectContext != null) {
			objectContext.propertyChanged(this, RECURRENCE_INTERVAL_PROPERTY, old, recurrenceInterval);
		}
	}	

	public java.lang.Integer getRepetitionCount() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REPETITION_COUNT_PROPERTY, false);
		}
		return repetitionCount;
	}

	public void setRepetitionCount(java.lang.Integer repetitionCount) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, REPETITION_COUNT_PROPERTY, false);
		}
		
		java.lang.Integer old = this.repetitionCount;
		
		this.repetitionCount = repetitionCount;
		if (objectContext != null) {
			objectContext.propertyChanged(this, REPETITION_COUNT_PROPERTY, old, repetitionCount);
		}
	}	

	public java.lang.Integer getSequence() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SEQUENCE_PROPERTY, false);
		}
		return sequence;
	}

	public void setSequence(java.lang.Integer sequence) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SEQUENCE_PROPERTY, false);
		}
		
		java.lang.Integer old = this.sequence;
		
		this.sequence = sequence;
		if (objectContext != null) {
			objectContext.propertyChanged(this, SEQUENCE_PROPERTY, old, sequence);
		}
	}	

	public java.util.Date getStartDateTime() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_TIME_PROPERTY, false);
		}
		return startDateTime;
	}

	public void setStartDateTime(java.util.Date startDateTime) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, START_DATE_TIME_PROPERTY, false);
		}
		
		java.util.Date old = this.startDateTime;
		
		this.startDateTime = startDateTime;
		if (objectContext != null) {
			objectContext.propertyChanged(this, START_DATE_TIME_PROPERTY, old, startDateTime);
		}
	}	

	public java.util.Date getUntilDateTime() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNTIL_DATE_TIME_PROPERTY, false);
		}
		return untilDateTime;
	}

	public void setUntilDateTime(java.util.Date untilDateTime) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, UNTIL_DATE_TIME_PROPERTY, false);
		}
		
		java.util.Date old = this.untilDateTime;
		
		this.untilDateTime = untilDateTime;
		if (objectContext != null) {
			objectContext.propertyChanged(this, UNTIL_DATE_TIME_PROPERTY, old, untilDateTime);
		}
	}	

	public ish.oncourse.cayenne.UnavailableRuleRelation getRuleRelation() {
		if (objectContext != null) {
			// For the relationship, the lazy-faulting flag is true, unlike the attribute getters.
			objectContext.prepareForAccess(this, RULE_RELATION_PROPERTY, true);
		}
		return (ish.oncourse.cayenne.UnavailableRuleRelation)ruleRelation.getValue();
	}

	/**
	 * Passing null clears the link. A non-null argument is replaced by its counterpart in this
	 * object's own context before it is stored.
	 */
	public void setRuleRelation(ish.oncourse.cayenne.UnavailableRuleRelation ruleRelation) {
		ish.oncourse.cayenne.UnavailableRuleRelation localRuleRelation = ruleRelation;

		// bring the related object into this object's context
		if (localRuleRelation != null) {
			// localObject with a null prototype returns the instance registered in this object's
			// context for that ObjectId. An object from another context is therefore never stored
			// directly in the holder.
			localRuleRelation = (ish.oncourse.cayenne.UnavailableRuleRelation)getObjectContext().localObject(localRuleRelation.getObjectId(), null);
		}

		if (objectContext != null) {
			objectContext.prepareForAccess(this, RULE_RELATION_PROPERTY, true);
		}
		
		this.ruleRelation.setValue(localRuleRelation);
	}
	
	/**
	 * Returns the shared unmodifiable set itself, not a copy.
	 */
	public static Set<String> getEntityPropertyKeys() {
	  return _PropertyKeys;
	}
	
	/**
	 * Looks up the Java type for a key by literal comparison. A null or unknown key matches
	 * nothing here and falls through to PersistentObject's static lookup. For example, "sequence"
	 * gives Integer.class and "ruleRelation" gives the related entity class.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if ("allDay".equals(key)) {
			return Boolean.class;
		}
		if ("createdOn".equals(key)) {
			return java.util.Date.class;
		}
		if ("endDateTime".equals(key)) {
			return java.util.Date.class;
		}
		if ("explanation".equals(key)) {
			return java.lang.String.class;
		}
		if ("id".equals(key)) {
			return java.lang.Long.class;
		}
		if ("modifiedOn".equals(key)) {
			return java.util.Date.class;
		}
		if ("recurrenceFrequency".equals(key)) {
			return java.lang.Integer.class;
		}
		if ("recurrenceInterval".equals(key)) {
			return java.lang.Integer.class;
		}
		if ("repetitionCount".equals(key)) {
			return java.lang.Integer.class;
		}
		if ("sequence".equals(key)) {
			return java.lang.Integer.class;
		}
		if ("startDateTime".equals(key)) {
			return java.util.Date.class;
		}
		if ("untilDateTime".equals(key)) {
			return java.util.Date.class;
		}
		if ("ruleRelation".equals(key)) {
			return ish.oncourse.cayenne.UnavailableRuleRelation.class;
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
		// The casts below throw ClassCastException when the value's type does not match the key,
		// for example a String passed for "id".
		if ("allDay".equals(key)) {
			setAllDay((java.lang.Boolean)value);
			return;
		}
		if ("createdOn".equals(key)) {
			setCreatedOn((java.util.Date)value);
			return;
		}
		if ("endDateTime".equals(key)) {
			setEndDateTime((java.util.Date)value);
			return;
		}
		if ("explanation".equals(key)) {
			setExplanation((java.lang.String)value);
			return;
		}
		if ("id".equals(key)) {
			setId((java.lang.Long)value);
			return;
		}
		if ("modifiedOn".equals(key)) {
			setModifiedOn((java.util.Date)value);
			return;
		}
		if ("recurrenceFrequency".equals(key)) {
			setRecurrenceFrequency((java.lang.Integer)value);
			return;
		}
		if ("recurrenceInterval".equals(key)) {
			setRecurrenceInterval((java.lang.Integer)value);
			return;
		}
		if ("repetitionCount".equals(key)) {
			setRepetitionCount((java.lang.Integer)value);
			return;
		}
		if ("sequence".equals(key)) {
			setSequence((java.lang.Integer)value);
			return;
		}
		if ("startDateTime".equals(key)) {
			setStartDateTime((java.util.Date)value);
			return;
		}
		if ("untilDateTime".equals(key)) {
			setUntilDateTime((java.util.Date)value);
			return;
		}
		if ("ruleRelation".equals(key)) {
			setRuleRelation((ish.oncourse.cayenne.UnavailableRuleRelation)value);
			return;
		}
		// Keys not declared on this entity are handed to the superclass unchanged.
		super.setValueForKey(key, value);
	}
	
	/**
	 * Each known key goes through its typed getter, so the same context preparation applies as in
	 * direct calls; other keys go to the superclass.
	 */
	@Override
	public Object getValueForKey(String key) {
		if ("allDay".equals(key)) {
			return getAllDay();
		}
		if ("createdOn".equals(key)) {
			return getCreatedOn();
		}
		if ("endDateTime".equals(key)) {
			return getEndDateTime();
		}
		if ("explanation".equals(key)) {
			return getExplanation();
		}
		if ("id".equals(key)) {
			return getId();
		}
		if ("modifiedOn".equals(key)) {
			return getModifiedOn();
		}
		if ("recurrenceFrequency".equals(key)) {
			return getRecurrenceFrequency();
		}
		if ("recurrenceInterval".equals(key)) {
			return getRecurrenceInterval();
		}
		if ("repetitionCount".equals(key)) {
			return getRepetitionCount();
		}
		if ("sequence".equals(key)) {
			return getSequence();
		}
		if ("startDateTime".equals(key)) {
			return getStartDateTime();
		}
		if ("untilDateTime".equals(key)) {
			return getUntilDateTime();
		}
		if ("ruleRelation".equals(key)) {
			return getRuleRelation();
		}
		return super.getValueForKey(key);
	}

	/**
	 * Adds only when no element already in the list for the key is equal to value under equals. A
	 * null current list also passes through to the superclass add.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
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

	/**
	 * A null key is ignored instead of being forwarded.
	 */
	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		super.removeValueForKey(key, value);
	}

	/**
	 * Example: a 1025-character explanation adds one failure on the explanation property, while
	 * 1024 characters or null add none. This check runs before the superclass checks, so its
	 * failure is recorded first.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {
		if(getExplanation() != null && getExplanation().length() > 1024){
			validationResult.addFailure(ValidationFailure.validationFailure(this, EXPLANATION_PROPERTY, "The maximum width for this field is 1024."));
		}

		super.validateForSave(validationResult);
	}
}
