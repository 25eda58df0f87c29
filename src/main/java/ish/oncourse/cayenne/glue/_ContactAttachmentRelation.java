/*
 * Persistent base for an attachment relation that points at one contact, adding a single to-one
 * relationship to the keys inherited from AttachmentRelation. The contact sits in a Cayenne
 * ValueHolder and is read or replaced through the object's context, while the generic key-based
 * methods handle attachedContact here and pass every other key to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Contact;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _ContactAttachmentRelation extends AttachmentRelation implements KeyCoding
{
  private static final long serialVersionUID = 1L;

  /** Relationship name constant. */
  public static final String ATTACHED_CONTACT_PROPERTY = "attachedContact";

  /**
   * Names of all properties and relationships of this entity, including those
   * inherited from AttachmentRelation.
   */
  public static final Set<String> _PropertyKeys;
  
  static
  {
    // Inherited keys are added first, so they keep their order ahead of attachedContact in the
    // set.
    Set<String> keys = new LinkedHashSet<String>();
    keys.addAll(AttachmentRelation._PropertyKeys);
    keys.add(ATTACHED_CONTACT_PROPERTY);

    _PropertyKeys = Collections.unmodifiableSet(keys);
  }

  // relationship instance fields
  private ValueHolder attachedContact;

  /**
   * prepareForAccess runs with true before reading, matching the relationship accessors; the value
   * comes from the holder rather than a plain field.
   */
  public Contact getAttachedContact()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, ATTACHED_CONTACT_PROPERTY, true);
    }

    return (Contact) attachedContact.getValue();
  }

  public void setAttachedContact(Contact relationshipObject)
  {
    // The contact is looked up through getObjectContext() before any check on the context, so
    // setting a non-null contact needs this object to belong to a context already; a null argument
    // skips the lookup and clears the holder.
    if (null != relationshipObject)
    {
      relationshipObject = (Contact) getObjectContext().localObject(relationshipObject.getObjectId(), null);
    }

    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, "attachedContact", true);
    }

    attachedContact.setValue(relationshipObject);
  }

  public static Set<String> getEntityPropertyKeys()
  {
    return _PropertyKeys;
  }

  public static Class<?> getDataTypeForKey(String propertyName)
  {
    // Only attachedContact is answered here; every other name goes to AttachmentRelation's lookup.
    if (ATTACHED_CONTACT_PROPERTY.equals(propertyName))
    {
      return Contact.class;
    }

    return AttachmentRelation.getDataTypeForKey(propertyName);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueForKey(String key, Object value)
  {
    if (null == key)
    {
      return;
    }

    // A Contact value matches none of the compared types, so setting attachedContact always calls
    // the setter unless both the new and current values are null.
    if (null != value && null != getValueForKey(key))
    {
      if (value instanceof java.math.BigDecimal)
      {
        if (((java.math.BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0)
        {
          return;
        }
      }
      else if (value instanceof java.lang.Integer)
      {
        if (((java.lang.Integer) value).compareTo((Integer) getValueForKey(key)) == 0)
        {
          return;
        }
      }
      else if (value instanceof java.lang.String)
      {
        if (((String) value).equals(getValueForKey(key)))
        {
          return;
        }
      }
      else if (value instanceof java.util.Date)
      {
        if (((java.util.Date) value).compareTo((Date) getValueForKey(key)) == 0)
        {
          return;
        }
      }
    }
    else if (null == value && null == getValueForKey(key))
    {
      return;
    }

    if (ATTACHED_CONTACT_PROPERTY.equals(key))
    {
      setAttachedContact((Contact) value);
    }
    else
    {
      super.setValueForKey(key, value);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueForKey(String key)
  {
    if (ATTACHED_CONTACT_PROPERTY.equals(key))
    {
      return getAttachedContact();
    }

    return super.getValueForKey(key);
  }

  @Override
  @SuppressWarnings("unused")
  public void addValueForKey(String key, Object val)
  {
    if (null == key)
    {
      return;
    }

    // With no list-valued key of its own, the duplicate scan only matters for list keys the
    // superclass supports; any value not already present goes to super.
    List<Object> list = (List<Object>) getValueForKey(key);

    if (null != list)
    {
      for (int i = 0; i < list.size(); i++)
      {
        Object object = list.get(i);

        // Nothing to do if the value is already in the list
        if (object.equals(val))
        {
          return;
        }
      }
    }

    super.addValueForKey(key, val);
  }

  @Override
  @SuppressWarnings("unused")
  public void removeValueForKey(String key, Object val)
  {
    if (null == key)
    {
      return;
    }

    // No relationship is removable at this level, so every non-null key goes straight to the
    // superclass.
    super.removeValueForKey(key, val);
  }

  @Override
  @SuppressWarnings("unused")
  public void validateForSave(ValidationResult result)
  {
    // Adds no checks of its own; validation is left entirely to the superclass.
    super.validateForSave(result);
  }
}
