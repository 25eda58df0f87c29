/*
 * Client-side Cayenne persistent object with six plain attributes and no relationships: creation
 * and modification dates, a message string, a name, a subject and a Long willowId. Each getter and
 * setter notifies the attached ObjectContext through prepareForAccess and, on write,
 * propertyChanged, so the context can ready the object and track edits; detached instances just
 * hold the values. The key-coding methods map string keys to these accessors. setValueForKey drops
 * writes that leave a value unchanged and sends unknown keys to PersistentObject. validateForSave
 * enforces length caps on message, name and subject before the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class _MessageTemplate extends PersistentObject implements KeyCoding {

  private static final long serialVersionUID = 1L;

  public static final String CREATED_ON_PROPERTY = "createdOn";
  /**
   * Here "message" names a String attribute, not a relationship, so getDataTypeForKey reports
   * String for it.
   */
  public static final String MESSAGE_PROPERTY = "message";
  public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
  public static final String NAME_PROPERTY = "name";
  public static final String SUBJECT_PROPERTY = "subject";
  public static final String WILLOW_ID_PROPERTY = "willowId";


  /**
   * Six keys in declaration order, wrapped unmodifiable so callers cannot change the shared set.
   */
  public static final Set<String> _PropertyKeys;

  static  {
    Set<String> keys = new LinkedHashSet<String>();
    keys.add(CREATED_ON_PROPERTY);
    keys.add(MESSAGE_PROPERTY);
    keys.add(MODIFIED_ON_PROPERTY);
    keys.add(NAME_PROPERTY);
    keys.add(SUBJECT_PROPERTY);
    keys.add(WILLOW_ID_PROPERTY);
    _PropertyKeys = Collections.unmodifiableSet(keys);
  }

  private Date createdOn;
  private String message;
  private Date modifiedOn;
  private String name;
  private String subject;
  private Long willowId;

  /**
   * Each getter here follows one pattern: prepareForAccess with lazy faulting false when a context
   * is attached, then the stored field.
   */
  public Date getCreatedOn() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "createdOn", false);
    }

    return createdOn;
  }

  /**
   * Setters capture the old value first so propertyChanged can report old and new values; without
   * a context only the field changes.
   */
  public void setCreatedOn(Date createdOn) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "createdOn", false);
    }
    Object oldCreatedOn = this.createdOn;
    this.createdOn = createdOn;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
    }
  }

  public String getMessage() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "message", false);
    }

    return message;
  }

  public void setMessage(String message) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "message", false);
    }
    Object oldMessage = this.message;
    this.message = message;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "message", oldMessage, message);
    }
  }

  public Date getModifiedOn() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "modifiedOn", false);
    }

    return modifiedOn;
  }

  public void setModifiedOn(Date modifiedOn) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "modifiedOn", false);
    }
    Object oldModifiedOn = this.modifiedOn;
    this.modifiedOn = modifiedOn;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "modifiedOn", oldModifiedOn, modifiedOn);
    }
  }

  public String getName() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "name", false);
    }

    return name;
  }

  public void setName(String name) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "name", false);
    }
    Object oldName = this.name;
    this.name = name;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "name", oldName, name);
    }
  }

  public String getSubject() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "subject", false);
    }

    return subject;
  }

  public void setSubject(String subject) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "subject", false);
    }
    Object oldSubject = this.subject;
    this.subject = subject;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "subject", oldSubject, subject);
    }
  }

  public Long getWillowId() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "willowId", false);
    }

    return willowId;
  }

  public void setWillowId(Long willowId) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "willowId", false);
    }
    Object oldWillowId = this.willowId;
    this.willowId = willowId;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "willowId", oldWillowId, willowId);
    }
  }



  /**
   * Returns the shared set itself.
   */
  public static Set<String> getEntityPropertyKeys() {
    return _PropertyKeys;
  }

  /**
   * Static lookup; any other key, null included, is resolved by
   * PersistentObject.getDataTypeForKey.
   */
  public static Class<?> getDataTypeForKey(String key) {
    if (CREATED_ON_PROPERTY.equals(key)) {
      return Date.class;
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      return String.class;
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      return Date.class;
    }
    if (NAME_PROPERTY.equals(key)) {
      return String.class;
    }
    if (SUBJECT_PROPERTY.equals(key)) {
      return String.class;
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      return Long.class;
    }

    return PersistentObject.getDataTypeForKey(key);
  }

  /**
   * Overriden to perform a smart change to the given property
   */
  @Override
  public void setValueForKey(String key, Object newValue) {
    // Null keys are dropped silently.
    if (key == null) {
      return;
    }
    // Equal writes are skipped so the context records no change: setting name "A" over "A" returns
    // at the String check, and a Date equal in milliseconds to the stored one returns at the Date
    // check. A non-null Long willowId is not compared and reaches setWillowId even when equal.
    if (newValue != null && getValueForKey(key) != null) {
        if (newValue instanceof java.math.BigDecimal) {
            if (((java.math.BigDecimal)newValue).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
                return;
            }
        } else if (newValue instanceof Integer) {
            if (((Integer)newValue).compareTo((Integer)getValueForKey(key)) == 0) {
                return;
            }
        } else if (newValue instanceof String) {
            if (((String)newValue).equals(getValueForKey(key))) {
                return;
            }
        } else if (newValue instanceof java.util.Date) {
            if (((java.util.Date)newValue).compareTo((java.util.Date)getValueForKey(key)) == 0) {
                return;
            }
        }
    } else if (newValue == null && getValueForKey(key) == null) {
       return;
    }
    // Each branch casts to the attribute's type, so a value of another class, such as a String for
    // createdOn, throws ClassCastException.
    if (CREATED_ON_PROPERTY.equals(key)) {
      setCreatedOn((Date)newValue);
      return;
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      setMessage((String)newValue);
      return;
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      setModifiedOn((Date)newValue);
      return;
    }
    if (NAME_PROPERTY.equals(key)) {
      setName((String)newValue);
      return;
    }
    if (SUBJECT_PROPERTY.equals(key)) {
      setSubject((String)newValue);
      return;
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      setWillowId((Long)newValue);
      return;
    }


    // Unknown keys go to PersistentObject.
    super.setValueForKey(key, newValue);
  }

  /**
   * Reads go through the typed getters, so by-key access triggers the same prepareForAccess as
   * direct calls.
   */
  @Override
  public Object getValueForKey(String key) {
    if (CREATED_ON_PROPERTY.equals(key)) {
      return getCreatedOn();
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      return getMessage();
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      return getModifiedOn();
    }
    if (NAME_PROPERTY.equals(key)) {
      return getName();
    }
    if (SUBJECT_PROPERTY.equals(key)) {
      return getSubject();
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      return getWillowId();
    }


    return super.getValueForKey(key);
  }

  /**
   * Overriden to perform a smart add to the given property
   */
  @Override
  public void addValueForKey(String key, Object value) {
    if (key == null) {
      return;
    }
    // Casts the current value to List; this entity's own keys all hold scalars, so for them a
    // non-null value throws ClassCastException. An element already in the list that equals value
    // stops the add.
    List currentList = (List)getValueForKey(key);
    if (currentList != null) {
        for (int i = 0; i < currentList.size(); i++) {
            if (currentList.get(i).equals(value)) {
               return;
            }
        }
    }
    super.addValueForKey(key, value);
  }

  /**
   * Overriden to perform a smart remove to the given property
   */
  @Override
  public void removeValueForKey(String key, Object value) {
    // Null key ignored; otherwise removal is left to PersistentObject.
    if (key == null) {
      return;
    }

    super.removeValueForKey(key, value);
  }

  @Override
  public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {

    // Caps are message 32000 chars, name 64 and subject 512; a 65-char name adds one failure while
    // 64 passes. Each field is checked on its own, null values are skipped, and each failure is
    // tagged with that field's key.
    if (getMessage() != null && getMessage().length() > 32000) {
        validationResult.addFailure(ValidationFailure.validationFailure(this, MESSAGE_PROPERTY,
            "The maximum width for this field is 32000."));
    }
    if (getName() != null && getName().length() > 64) {
        validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY,
            "The maximum width for this field is 64."));
    }
    if (getSubject() != null && getSubject().length() > 512) {
        validationResult.addFailure(ValidationFailure.validationFailure(this, SUBJECT_PROPERTY,
            "The maximum width for this field is 512."));
    }

    // Superclass checks add to the same result afterwards.
    super.validateForSave(validationResult);
  }

}
