/*
 * Holds the persistent state of a message: two Date fields, several String fields, a Long
 * willowId, a to-one createdBy user and to-many lists of Contact and MessagePerson objects. Every
 * typed accessor consults the attached Cayenne ObjectContext, when there is one, before reading or
 * writing, and attribute setters report old and new values so the context can record changes. The
 * string-keyed methods route property names onto those accessors and pass any other name to
 * PersistentObject. Before saving, validateForSave checks the lengths of six text fields, collects
 * a failure for each one over its limit, and then runs the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Message extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EMAIL_BODY_PROPERTY = "emailBody";
    public static final String EMAIL_FROM_PROPERTY = "emailFrom";
    public static final String EMAIL_HTML_BODY_PROPERTY = "emailHtmlBody";
    public static final String EMAIL_SUBJECT_PROPERTY = "emailSubject";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String POST_DESCRIPTION_PROPERTY = "postDescription";
    public static final String SMS_TEXT_PROPERTY = "smsText";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CONTACTS_PROPERTY = "contacts";
    public static final String CREATED_BY_PROPERTY = "createdBy";
    public static final String MESSAGE_PERSONS_PROPERTY = "messagePersons";

    /**
     * Lists only the twelve keys declared here, in declaration order; unlike the membership
     * product class, no superclass keys are merged in. The set is read-only once class
     * initialisation finishes.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> dest = new LinkedHashSet<String>();
        dest.add("createdOn");
        dest.add("emailBody");
        dest.add("emailFrom");
        dest.add("emailHtmlBody");
        dest.add("emailSubject");
        dest.add("modifiedOn");
        dest.add("postDescription");
        dest.add("smsText");
        dest.add("willowId");
        dest.add("contacts");
        dest.add("createdBy");
        dest.add("messagePersons");
        _PropertyKeys = Collections.unmodifiableSet(dest);
    }
    
    /**
     * Attribute values live directly in fields, while createdBy is kept in a Cayenne ValueHolder
     * so the to-one reference is read and written through that holder; the two list fields are
     * copied or modified by their accessors without a null check.
     */
    private java.util.Date createdOn;
    private java.lang.String emailBody;
    private java.lang.String emailFrom;
    private java.lang.String emailHtmlBody;
    private java.lang.String emailSubject;
    private java.util.Date modifiedOn;
    private java.lang.String postDescription;
    private java.lang.String smsText;
    private java.lang.Long willowId;
    private List<ish.oncourse.cayenne.Contact> contacts;
    private ValueHolder createdBy;
    private List<ish.oncourse.cayenne.MessagePerson> messagePersons;
    
    /**
     * The same pattern holds for every attribute getter below: with a context, prepareForAccess is
     * called with the property name and false before the field is read; without one, the field is
     * returned as is.
     */
    public java.util.Date getCreatedOn() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "createdOn",false);
        }
        return createdOn;
    }
    
    /**
     * Nothing in this class fills createdOn or modifiedOn on its own; they change only through
     * these setters or setValueForKey.
     */
    public void setCreatedOn(java.util.Date createdOn) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "createdOn",false);
        }
        // The old value is kept so propertyChanged can report the transition; with no context,
        // only the field changes.
        java.util.Date oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
          objectContext.propertyChanged(this,CREATED_ON_PROPERTY,oldValue,createdOn);
        }
    }

    public java.lang.String getEmailBody() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailBody",false);
        }
        return emailBody;
    }
    
    /**
     * No length check happens on assignment; the 32000-character limit on emailBody is applied
     * only when validateForSave runs.
     */
    public void setEmailBody(java.lang.String emailBody) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailBody",false);
        }
        java.lang.String oldValue = this.emailBody;
        this.emailBody = emailBody;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EMAIL_BODY_PROPERTY,oldValue,emailBody);
        }
    }

    public java.lang.String getEmailFrom() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailFrom",false);
        }
        return emailFrom;
    }
    
    /**
     * Values longer than 200 characters are accepted here and reported only at save.
     */
    public void setEmailFrom(java.lang.String emailFrom) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailFrom",false);
        }
        java.lang.String oldValue = this.emailFrom;
        this.emailFrom = emailFrom;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EMAIL_FROM_PROPERTY,oldValue,emailFrom);
        }
    }

    public java.lang.String getEmailHtmlBody() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailHtmlBody",false);
        }
        return emailHtmlBody;
    }
    
    /**
     * emailHtmlBody is stored separately from emailBody, and each has its own 32000-character
     * limit at save time.
     */
    public void setEmailHtmlBody(java.lang.String emailHtmlBody) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailHtmlBody",false);
        }
        java.lang.String oldValue = this.emailHtmlBody;
        this.emailHtmlBody = emailHtmlBody;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EMAIL_HTML_BODY_PROPERTY,oldValue,emailHtmlBody);
        }
    }

    public java.lang.String getEmailSubject() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailSubject",false);
        }
        return emailSubject;
    }
    
    /**
     * Subjects longer than 500 characters are accepted here and reported later by validateForSave.
     */
    public void setEmailSubject(java.lang.String emailSubject) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "emailSubject",false);
        }
        java.lang.String oldValue = this.emailSubject;
        this.emailSubject = emailSubject;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EMAIL_SUBJECT_PROPERTY,oldValue,emailSubject);
        }
    }

    public java.util.Date getModifiedOn() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "modifiedOn",false);
        }
        return modifiedOn;
    }
    
    public void setModifiedOn(java.util.Date modifiedOn) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "modifiedOn",false);
        }
        java.util.Date oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
          objectContext.propertyChanged(this,MODIFIED_ON_PROPERTY,oldValue,modifiedOn);
        }
    }

    public java.lang.String getPostDescription() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "postDescription",false);
        }
        return postDescription;
    }
    
    /**
     * The 1000-character limit on postDescription is likewise checked only at save.
     */
    public void setPostDescription(java.lang.String postDescription) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "postDescription",false);
        }
        java.lang.String oldValue = this.postDescription;
        this.postDescription = postDescription;
        if (objectContext != null) {
          objectContext.propertyChanged(this,POST_DESCRIPTION_PROPERTY,oldValue,postDescription);
        }
    }

    public java.lang.String getSmsText() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "smsText",false);
        }
        return smsText;
    }
    
    /**
     * The 160-character limit is checked at save, so a longer text can stay on the object until
     * then.
     */
    public void setSmsText(java.lang.String smsText) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "smsText",false);
        }
        java.lang.String oldValue = this.smsText;
        this.smsText = smsText;
        if (objectContext != null) {
          objectContext.propertyChanged(this,SMS_TEXT_PROPERTY,oldValue,smsText);
        }
    }

    public java.lang.Long getWillowId() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "willowId",false);
        }
        return willowId;
    }
    
    /**
     * Being a Long, willowId is not matched by any of setValueForKey's equality checks, so setting
     * the same value again through that method still reaches this setter and propertyChanged.
     */
    public void setWillowId(java.lang.Long willowId) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "willowId",false);
        }
        java.lang.Long oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
          objectContext.propertyChanged(this,WILLOW_ID_PROPERTY,oldValue,willowId);
        }
    }

    public List<ish.oncourse.cayenne.Contact> getContacts() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this,CONTACTS_PROPERTY,true);
        }
        // Returns a read-only snapshot copy; callers change the relationship only through
        // addToContacts and removeFromContacts.
        return Collections.unmodifiableList(new ArrayList<Contact>(contacts));
    }

    public void addToContacts(ish.oncourse.cayenne.Contact obj) {
        if (this.objectContext != null) {
          if (obj != null) {
            // Swaps the argument for the instance registered under the same ObjectId in this
            // object's context, keeping the list free of objects from other contexts; with no
            // context, the argument is added unchanged.
            obj = (ish.oncourse.cayenne.Contact) this.objectContext.localObject(obj.getObjectId(), null);
          }
          this.objectContext.prepareForAccess(this, CONTACTS_PROPERTY,true);
        }
        // Duplicates are not filtered here, unlike addValueForKey, and this method makes no
        // propertyChanged call.
        this.contacts.add(obj);
    }

    public void removeFromContacts(ish.oncourse.cayenne.Contact obj) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, CONTACTS_PROPERTY,true);
        }
        // Removes the first equal element; an absent element leaves the list unchanged.
        this.contacts.remove(obj);
    }

    public ish.oncourse.cayenne.SystemUser getCreatedBy() {
        if (this.objectContext != null) {
          // Passes true because createdBy is a relationship; the user is then read from the
          // ValueHolder rather than from a plain field.
          this.objectContext.prepareForAccess(this, CREATED_BY_PROPERTY,true);
        }
        return (ish.oncourse.cayenne.SystemUser)createdBy.getValue();
    }
    
    public void setCreatedBy(ish.oncourse.cayenne.SystemUser createdBy) {
        if (createdBy != null) {
           // A non-null user is first swapped for the instance registered under its ObjectId in
           // this object's context; a null argument skips this and is stored as is.
           createdBy = (ish.oncourse.cayenne.SystemUser) getObjectContext().localObject(createdBy.getObjectId(), null);
        }
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, CREATED_BY_PROPERTY,true);
        }
        // The value goes into the holder rather than a field, and this method itself makes no
        // propertyChanged call, unlike the attribute setters.
        this.createdBy.setValue(createdBy);
    }

    public List<ish.oncourse.cayenne.MessagePerson> getMessagePersons() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this,MESSAGE_PERSONS_PROPERTY,true);
        }
        // Another read-only snapshot; use addToMessagePersons and removeFromMessagePersons to
        // change the relationship.
        return Collections.unmodifiableList(new ArrayList<MessagePerson>(messagePersons));
    }

    public void addToMessagePersons(ish.oncourse.cayenne.MessagePerson obj) {
        if (this.objectContext != null) {
          if (obj != null) {
            // Same context conversion as for contacts, applied only when a context is attached.
            obj = (ish.oncourse.cayenne.MessagePerson) this.objectContext.localObject(obj.getObjectId(), null);
          }
          this.objectContext.prepareForAccess(this, MESSAGE_PERSONS_PROPERTY,true);
        }
        this.messagePersons.add(obj);
    }

    public void removeFromMessagePersons(ish.oncourse.cayenne.MessagePerson obj) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, MESSAGE_PERSONS_PROPERTY,true);
        }
        // Removing an element that is not in the list leaves it unchanged.
        this.messagePersons.remove(obj);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
      }

      /**
       * Attributes map to Date, String or Long; for the relationships the element or target class
       * is returned, for example "contacts" gives Contact.class and "createdBy" gives
       * SystemUser.class. Unknown names are looked up through PersistentObject.
       */
      public static Class<?> getDataTypeForKey(String propertyName) {
        if ("createdOn".equals(propertyName)) {
            return java.util.Date.class;
        }
        else if ("emailBody".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("emailFrom".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("emailHtmlBody".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("emailSubject".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("modifiedOn".equals(propertyName)) {
            return java.util.Date.class;
        }
        else if ("postDescription".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("smsText".equals(propertyName)) {
            return java.lang.String.class;
        }
        else if ("willowId".equals(propertyName)) {
            return java.lang.Long.class;
        }
        else if ("contacts".equals(propertyName)) {
            return ish.oncourse.cayenne.Contact.class;
        }
        else if ("createdBy".equals(propertyName)) {
            return ish.oncourse.cayenne.SystemUser.class;
        }
        else if ("messagePersons".equals(propertyName)) {
            return ish.oncourse.cayenne.MessagePerson.class;
        }
        return PersistentObject.getDataTypeForKey(propertyName);
    }
    
    
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return ;
        }

        // Returns early when the value matches the current one. Example: setting "emailSubject" to
        // an equal String returns before setEmailSubject, so no change is recorded. Dates use
        // compareTo, so two Date objects for the same instant count as equal; Long and SystemUser
        // values are not compared and always go on to the setter.
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                   return;
                }
            }
            else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer)getValueForKey(key)) == 0) {
                   return;
                }
            }
            else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))) {
                   return;
                }
            }
            else if (value instanceof java.util.Date) {
                if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
                   return;
                }
            }
        }
        else if (value == null && getValueForKey(key) == null){
            // if both are null, nothing to be done
            return;
        }

        // Attribute keys and createdBy have setters here; the two list keys and any unknown key
        // are passed to PersistentObject.
        if("createdOn".equals(key)) {
            setCreatedOn((java.util.Date)value);
        }
        else if("emailBody".equals(key)) {
            setEmailBody((java.lang.String)value);
        }
        else if("emailFrom".equals(key)) {
            setEmailFrom((java.lang.String)value);
        }
        else if("emailHtmlBody".equals(key)) {
            setEmailHtmlBody((java.lang.String)value);
        }
        else if("emailSubject".equals(key)) {
            setEmailSubject((java.lang.String)value);
        }
        else if("modifiedOn".equals(key)) {
            setModifiedOn((java.util.Date)value);
        }
        else if("postDescription".equals(key)) {
            setPostDescription((java.lang.String)value);
        }
        else if("smsText".equals(key)) {
            setSmsText((java.lang.String)value);
        }
        else if("willowId".equals(key)) {
            setWillowId((java.lang.Long)value);
        }
        else if("createdBy".equals(key)) {
            // Goes through setCreatedBy, so the user is converted to this context's instance just
            // as in a direct call.
            setCreatedBy((ish.oncourse.cayenne.SystemUser)value);
        }
        else {
            super.setValueForKey(key, value);
        }
      }

      
      @Override
      public Object getValueForKey(String key) {
        // Each key reads through its typed getter, so context preparation matches direct calls;
        // the list keys return read-only copies.
        if("createdOn".equals(key)) {
            return getCreatedOn();
        }
        else if("emailBody".equals(key)) {
            return getEmailBody();
        }
        else if("emailFrom".equals(key)) {
            return getEmailFrom();
        }
        else if("emailHtmlBody".equals(key)) {
            return getEmailHtmlBody();
        }
        else if("emailSubject".equals(key)) {
            return getEmailSubject();
        }
        else if("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        else if("postDescription".equals(key)) {
            return getPostDescription();
        }
        else if("smsText".equals(key)) {
            return getSmsText();
        }
        else if("willowId".equals(key)) {
            return getWillowId();
        }
        else if("contacts".equals(key)) {
            return getContacts();
        }
        else if("createdBy".equals(key)) {
            return getCreatedBy();
        }
        else if("messagePersons".equals(key)) {
            return getMessagePersons();
        }
        else {
            // Names not handled here are looked up by PersistentObject.
            return super.getValueForKey(key);
        }
        
      }

      
      @Override
      public void addValueForKey(String key, Object value) {
          if (key == null) {
              return ;
          }
  
          // The current value is treated as a list, so this path is meant for "contacts" and
          // "messagePersons". Example: adding a Contact already in contacts returns before
          // addToContacts is called.
          @SuppressWarnings("unchecked") 
          List<Object> collection = (List<Object>) getValueForKey(key);
  
          if (collection != null) {
              //Check that the same value isn't already present. If so, return without error.
              for (int i = 0; i < collection.size(); i++) { 
                  if (collection.get(i).equals(value)) {
                      return; //Found the item so return.
                  }
              }
          }
  
          // Only the two to-many keys are handled here; any other key is passed to the superclass.
          if("contacts".equals(key)) {
              this.addToContacts((ish.oncourse.cayenne.Contact)value);
          }
          else if("messagePersons".equals(key)) {
              this.addToMessagePersons((ish.oncourse.cayenne.MessagePerson)value);
          }
          else {
              super.addValueForKey(key, value);
          }
      }

      
      @Override
      public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return ;
        }

        // No presence check is made before removing, since removing an absent element has no
        // effect.
        if("contacts".equals(key)) {
            this.removeFromContacts((ish.oncourse.cayenne.Contact)value);
        }
        else if("messagePersons".equals(key)) {
            this.removeFromMessagePersons((ish.oncourse.cayenne.MessagePerson)value);
        }
        else {
            super.removeValueForKey(key, value);
        }
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {
        // Each check runs on its own, and failures accumulate in the result rather than stopping
        // at the first one. Null values pass. Example: a 161-character smsText together with a
        // 600-character emailSubject adds two failures, one under each property name.
        if (getEmailBody() != null && getEmailBody().length() > 32000) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, EMAIL_BODY_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (getEmailFrom() != null && getEmailFrom().length() > 200) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, EMAIL_FROM_PROPERTY, "The maximum width for this field is 200."));
        }
        if (getEmailHtmlBody() != null && getEmailHtmlBody().length() > 32000) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, EMAIL_HTML_BODY_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (getEmailSubject() != null && getEmailSubject().length() > 500) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, EMAIL_SUBJECT_PROPERTY, "The maximum width for this field is 500."));
        }
        if (getPostDescription() != null && getPostDescription().length() > 1000) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, POST_DESCRIPTION_PROPERTY, "The maximum width for this field is 1000."));
        }
        if (getSmsText() != null && getSmsText().length() > 160) {
          validationResult.addFailure(ValidationFailure.validationFailure(this, SMS_TEXT_PROPERTY, "The maximum width for this field is 160."));
        }
     
        // Superclass validation runs after these checks whatever they found, so a length failure
        // here does not stop it.
        super.validateForSave(validationResult);
    }

    


}
