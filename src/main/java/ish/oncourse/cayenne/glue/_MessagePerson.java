/*
 * Client-side Cayenne persistent object holding attempt count, dates, a destination address, a
 * response, a status, a type and a Long willowId, plus to-one links to a Contact and a Message.
 * Each plain attribute lives in a field. Its getter and setter call the attached ObjectContext's
 * prepareForAccess before touching it and propertyChanged after a write, so the context can ready
 * the object and track edits. The links go through ValueHolders instead. The key-coding methods
 * route string keys to these typed accessors. setValueForKey drops writes that would not change an
 * Integer, String, BigDecimal or Date value, and unknown keys fall through to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessageStatus;
import ish.oncourse.cayenne.MessageType;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;

public abstract class _MessagePerson extends PersistentObject implements KeyCoding {

  private static final long serialVersionUID = 1L;

  /**
   * Keys used both by the key-coding methods below and as property names sent to the
   * ObjectContext; the accessors repeat the same strings as literals, so renaming a property means
   * changing both places.
   */
  public static final String ATTEMPT_COUNT_PROPERTY = "attemptCount";
  public static final String CREATED_ON_PROPERTY = "createdOn";
  public static final String DESTINATION_ADDRESS_PROPERTY = "destinationAddress";
  public static final String ID_PROPERTY = "id";
  public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
  public static final String RESPONSE_PROPERTY = "response";
  public static final String SENT_ON_PROPERTY = "sentOn";
  public static final String STATUS_PROPERTY = "status";
  public static final String TYPE_PROPERTY = "type";
  public static final String WILLOW_ID_PROPERTY = "willowId";

  public static final String CONTACT_PROPERTY = "contact";
  public static final String MESSAGE_PROPERTY = "message";

  /**
   * Built once in the static block; LinkedHashSet keeps the twelve keys in insertion order, ten
   * attributes then the two relationships, and the unmodifiable wrapper makes any add or remove on
   * it throw UnsupportedOperationException.
   */
  public static final Set<String> _PropertyKeys;

  static  {
    Set<String> keys = new LinkedHashSet<String>();
    keys.add(ATTEMPT_COUNT_PROPERTY);
    keys.add(CREATED_ON_PROPERTY);
    keys.add(DESTINATION_ADDRESS_PROPERTY);
    keys.add(ID_PROPERTY);
    keys.add(MODIFIED_ON_PROPERTY);
    keys.add(RESPONSE_PROPERTY);
    keys.add(SENT_ON_PROPERTY);
    keys.add(STATUS_PROPERTY);
    keys.add(TYPE_PROPERTY);
    keys.add(WILLOW_ID_PROPERTY);
    keys.add(CONTACT_PROPERTY);
    keys.add(MESSAGE_PROPERTY);
    _PropertyKeys = Collections.unmodifiableSet(keys);
  }

  private Integer attemptCount;
  private Date createdOn;
  private String destinationAddress;
  private Long id;
  private Date modifiedOn;
  private String response;
  private Date sentOn;
  private MessageStatus status;
  private MessageType type;
  private Long willowId;
  /**
   * The to-one links are held in Cayenne ValueHolders, so the relationship accessors read and
   * write them through getValue and setValue rather than plain assignment.
   */
  private ValueHolder contact;
  private ValueHolder message;

  /**
   * Pattern shared by every plain getter here: when attached to a context, prepareForAccess with
   * lazy faulting false lets the context make the object's fields ready before the field is read;
   * a detached object just returns the field.
   */
  public Integer getAttemptCount() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "attemptCount", false);
    }

    return attemptCount;
  }

  /**
   * Pattern shared by every plain setter here: the old value is captured before assignment so
   * propertyChanged can hand both old and new values to the context for change tracking; with no
   * context the field is set and nothing is recorded.
   */
  public void setAttemptCount(Integer attemptCount) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "attemptCount", false);
    }
    Object oldAttemptCount = this.attemptCount;
    this.attemptCount = attemptCount;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "attemptCount", oldAttemptCount, attemptCount);
    }
  }

  public Date getCreatedOn() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "createdOn", false);
    }

    return createdOn;
  }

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

  public String getDestinationAddress() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "destinationAddress", false);
    }

    return destinationAddress;
  }

  public void setDestinationAddress(String destinationAddress) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "destinationAddress", false);
    }
    Object oldDestinationAddress = this.destinationAddress;
    this.destinationAddress = destinationAddress;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "destinationAddress", oldDestinationAddress, destinationAddress);
    }
  }

  public Long getId() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "id", false);
    }

    return id;
  }

  public void setId(Long id) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "id", false);
    }
    Object oldId = this.id;
    this.id = id;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "id", oldId, id);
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

  public String getResponse() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "response", false);
    }

    return response;
  }

  public void setResponse(String response) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "response", false);
    }
    Object oldResponse = this.response;
    this.response = response;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "response", oldResponse, response);
    }
  }

  public Date getSentOn() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "sentOn", false);
    }

    return sentOn;
  }

  public void setSentOn(Date sentOn) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "sentOn", false);
    }
    Object oldSentOn = this.sentOn;
    this.sentOn = sentOn;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "sentOn", oldSentOn, sentOn);
    }
  }

  public MessageStatus getStatus() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "status", false);
    }

    return status;
  }

  public void setStatus(MessageStatus status) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "status", false);
    }
    Object oldStatus = this.status;
    this.status = status;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "status", oldStatus, status);
    }
  }

  public MessageType getType() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "type", false);
    }

    return type;
  }

  public void setType(MessageType type) {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "type", false);
    }
    Object oldType = this.type;
    this.type = type;
    if (objectContext != null) {
        objectContext.propertyChanged(this, "type", oldType, type);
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
   * Passes true for lazy faulting because this is a relationship, then returns whatever the
   * ValueHolder's getValue supplies, cast to Contact.
   */
  public Contact getContact() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "contact", true);
    }
    return (Contact)contact.getValue();
  }

  public void setContact(Contact contact) {      
    // A non-null contact is swapped for the instance registered in this object's own context,
    // looked up by its ObjectId, so the link refers to an object of the same context; a null
    // contact is passed to the holder as is.
    if (contact != null) {
      contact = (Contact) getObjectContext().localObject(contact.getObjectId(), null);
    }
    
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "contact", true);
    }
    // Unlike the plain setters, no propertyChanged call is made here; the change goes through the
    // ValueHolder's setValue.
    this.contact.setValue(contact);
  }

  public Message getMessage() {
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "message", true);
    }
    return (Message)message.getValue();
  }

  public void setMessage(Message message) {      
    // Same localObject step as setContact, applied to the Message link.
    if (message != null) {
      message = (Message) getObjectContext().localObject(message.getObjectId(), null);
    }
    
    if (objectContext != null) {
        objectContext.prepareForAccess(this, "message", true);
    }
    this.message.setValue(message);
  }


  /**
   * Returns the shared unmodifiable set itself, not a copy.
   */
  public static Set<String> getEntityPropertyKeys() {
    return _PropertyKeys;
  }

  /**
   * Static, so it hides rather than overrides PersistentObject.getDataTypeForKey, which it falls
   * back to for any key not listed here, null included.
   */
  public static Class<?> getDataTypeForKey(String key) {
    if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
      return Integer.class;
    }
    if (CREATED_ON_PROPERTY.equals(key)) {
      return Date.class;
    }
    if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
      return String.class;
    }
    if (ID_PROPERTY.equals(key)) {
      return Long.class;
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      return Date.class;
    }
    if (RESPONSE_PROPERTY.equals(key)) {
      return String.class;
    }
    if (SENT_ON_PROPERTY.equals(key)) {
      return Date.class;
    }
    if (STATUS_PROPERTY.equals(key)) {
      return MessageStatus.class;
    }
    if (TYPE_PROPERTY.equals(key)) {
      return MessageType.class;
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      return Long.class;
    }


    if (CONTACT_PROPERTY.equals(key)) {
      return Contact.class;
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      return Message.class;
    }
    return PersistentObject.getDataTypeForKey(key);
  }

  /**
   * Overriden to perform a smart change to the given property
   */
  @Override
  public void setValueForKey(String key, Object newValue) {
    // A null key is ignored without error.
    if (key == null) {
      return;
    }
    // Skips writes that change nothing, so the context records no edit: attemptCount 3 set to
    // Integer 3 gives compareTo 0 and returns. Only BigDecimal, Integer, String and Date are
    // compared; an equal non-null Long, status, type or relationship still reaches its setter.
    // With a non-null current value of another class, the cast throws ClassCastException, e.g.
    // Integer 5 for id casts the stored Long to Integer.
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
    // Dispatch to the typed setter; each branch casts to the property's type, so a value of the
    // wrong class, such as a String for attemptCount, throws ClassCastException.
    if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
      setAttemptCount((Integer)newValue);
      return;
    }
    if (CREATED_ON_PROPERTY.equals(key)) {
      setCreatedOn((Date)newValue);
      return;
    }
    if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
      setDestinationAddress((String)newValue);
      return;
    }
    if (ID_PROPERTY.equals(key)) {
      setId((Long)newValue);
      return;
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      setModifiedOn((Date)newValue);
      return;
    }
    if (RESPONSE_PROPERTY.equals(key)) {
      setResponse((String)newValue);
      return;
    }
    if (SENT_ON_PROPERTY.equals(key)) {
      setSentOn((Date)newValue);
      return;
    }
    if (STATUS_PROPERTY.equals(key)) {
      setStatus((MessageStatus)newValue);
      return;
    }
    if (TYPE_PROPERTY.equals(key)) {
      setType((MessageType)newValue);
      return;
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      setWillowId((Long)newValue);
      return;
    }


    if (CONTACT_PROPERTY.equals(key)) {
      setContact((Contact)newValue);
      return;
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      setMessage((Message)newValue);
      return;
    }


    // Keys not defined on this entity are handed to PersistentObject.
    super.setValueForKey(key, newValue);
  }

  /**
   * Reads go through the typed getters, so by-key access triggers the same prepareForAccess calls
   * as direct access; unknown or null keys go to the superclass.
   */
  @Override
  public Object getValueForKey(String key) {
    if (ATTEMPT_COUNT_PROPERTY.equals(key)) {
      return getAttemptCount();
    }
    if (CREATED_ON_PROPERTY.equals(key)) {
      return getCreatedOn();
    }
    if (DESTINATION_ADDRESS_PROPERTY.equals(key)) {
      return getDestinationAddress();
    }
    if (ID_PROPERTY.equals(key)) {
      return getId();
    }
    if (MODIFIED_ON_PROPERTY.equals(key)) {
      return getModifiedOn();
    }
    if (RESPONSE_PROPERTY.equals(key)) {
      return getResponse();
    }
    if (SENT_ON_PROPERTY.equals(key)) {
      return getSentOn();
    }
    if (STATUS_PROPERTY.equals(key)) {
      return getStatus();
    }
    if (TYPE_PROPERTY.equals(key)) {
      return getType();
    }
    if (WILLOW_ID_PROPERTY.equals(key)) {
      return getWillowId();
    }


    if (CONTACT_PROPERTY.equals(key)) {
      return getContact();
    }
    if (MESSAGE_PROPERTY.equals(key)) {
      return getMessage();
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
    // The current value is cast to List, so a key whose value is a non-null scalar throws
    // ClassCastException. Each existing element's equals is tested against value and a match stops
    // the add; a null current value goes straight to the superclass.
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
    // A null key is ignored; every other removal is left to PersistentObject unchanged.
    if (key == null) {
      return;
    }

    super.removeValueForKey(key, value);
  }

  @Override
  public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {

    // Length is counted in Java chars: 500 passes, 501 adds one failure. The two checks are
    // independent, so both fields too long give two failures, and null values are not flagged
    // here.
    if (getDestinationAddress() != null && getDestinationAddress().length() > 500) {
        validationResult.addFailure(ValidationFailure.validationFailure(this, DESTINATION_ADDRESS_PROPERTY,
            "The maximum width for this field is 500."));
    }
    if (getResponse() != null && getResponse().length() > 500) {
        validationResult.addFailure(ValidationFailure.validationFailure(this, RESPONSE_PROPERTY,
            "The maximum width for this field is 500."));
    }

    // Superclass validation runs after these checks and adds to the same result.
    super.validateForSave(validationResult);
  }

}
