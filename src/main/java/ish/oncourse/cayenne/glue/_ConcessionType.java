/*
 * Persistent base for a concession type that holds eight scalar attributes and two to-many
 * relationships, with every accessor going through the object's Cayenne context when it has one so
 * that data is resolved before use and changes are recorded. The generic key-based methods
 * dispatch on the property-name constants to the typed accessors and pass unknown keys to the
 * superclass. setValueForKey skips the setter when the value is unchanged for some value types,
 * and addValueForKey skips values already in the list. validateForSave checks the name length
 * before running the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.StudentConcession;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _ConcessionType extends PersistentObject implements KeyCoding
{
  private static final long serialVersionUID = 1L;

  /** Property name constant. */
  public static final String CREDENTIAL_EXPIRY_DAYS_PROPERTY = "credentialExpiryDays";
  public static final String HAS_CONCESSION_NUMBER_PROPERTY = "hasConcessionNumber";
  public static final String HAS_EXPIRY_DATE_PROPERTY = "hasExpiryDate";
  public static final String IS_CONCESSION_PROPERTY = "isConcession";
  public static final String IS_ENABLED_PROPERTY = "isEnabled";
  public static final String NAME_PROPERTY = "name";
  public static final String REQUIRES_CREDENTIAL_CHECK_PROPERTY = "requiresCredentialCheck";
  public static final String WILLOW_ID_PROPERTY = "willowId";

  /** Relationship name constant. */
  public static final String CONCESSION_TYPE_DISCOUNTS_PROPERTY = "concessionTypeDiscounts";
  public static final String STUDENT_CONCESSIONS_PROPERTY = "studentConcessions";

  /**
   * Names of all properties and relationships of this entity, in declaration order.
   */
  public static final Set<String> _PropertyKeys;
  
  /**
   * LinkedHashSet keeps insertion order, so iterating _PropertyKeys yields the attributes first
   * and then the relationships; the unmodifiable wrapper stops callers of getEntityPropertyKeys
   * from altering this shared set.
   */
  static
  {
    Set<String> keys = new LinkedHashSet<String>();
    keys.add(CREDENTIAL_EXPIRY_DAYS_PROPERTY);
    keys.add(HAS_CONCESSION_NUMBER_PROPERTY);
    keys.add(HAS_EXPIRY_DATE_PROPERTY);
    keys.add(IS_CONCESSION_PROPERTY);
    keys.add(IS_ENABLED_PROPERTY);
    keys.add(NAME_PROPERTY);
    keys.add(REQUIRES_CREDENTIAL_CHECK_PROPERTY);
    keys.add(WILLOW_ID_PROPERTY);
    keys.add(CONCESSION_TYPE_DISCOUNTS_PROPERTY);
    keys.add(STUDENT_CONCESSIONS_PROPERTY);

    _PropertyKeys = Collections.unmodifiableSet(keys);
  }

  // property-related instance fields
  private Integer credentialExpiryDays;
  private Boolean hasConcessionNumber;
  private Boolean hasExpiryDate;
  private Boolean isConcession;
  private Boolean isEnabled;
  private String name;
  private Boolean requiresCredentialCheck;
  private Long willowId;

  // relationship instance fields
  private List<DiscountConcessionType> concessionTypeDiscounts;
  private List<StudentConcession> studentConcessions;

  /**
   * Every attribute getter follows this pattern: with a context, prepareForAccess runs before the
   * field is read, passing false as all attribute accessors do, while the relationship accessors
   * pass true; without a context the field is returned as is, possibly null.
   */
  public Integer getCredentialExpiryDays()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, false);
    }

    return credentialExpiryDays;
  }

  /**
   * Setters call prepareForAccess first so the object is resolved before it is overwritten, then
   * keep the old value, assign, and report old and new values to propertyChanged so the context
   * can track the change; with no context only the field changes.
   */
  public void setCredentialExpiryDays(Integer credentialExpiryDays)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, false);
    }

    // The old value must be captured before assignment; propertyChanged receives it even when it
    // equals the new one, because the setter itself makes no equality check.
    Integer oldCredentialExpiryDays = this.credentialExpiryDays;
    this.credentialExpiryDays = credentialExpiryDays;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, CREDENTIAL_EXPIRY_DAYS_PROPERTY, oldCredentialExpiryDays, credentialExpiryDays);
    }
  }

  public Boolean getHasConcessionNumber()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, HAS_CONCESSION_NUMBER_PROPERTY, false);
    }

    return hasConcessionNumber;
  }

  public void setHasConcessionNumber(Boolean hasConcessionNumber)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, HAS_CONCESSION_NUMBER_PROPERTY, false);
    }

    Boolean oldHasConcessionNumber = this.hasConcessionNumber;
    this.hasConcessionNumber = hasConcessionNumber;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, HAS_CONCESSION_NUMBER_PROPERTY, oldHasConcessionNumber, hasConcessionNumber);
    }
  }

  public Boolean getHasExpiryDate()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, HAS_EXPIRY_DATE_PROPERTY, false);
    }

    return hasExpiryDate;
  }

  public void setHasExpiryDate(Boolean hasExpiryDate)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, HAS_EXPIRY_DATE_PROPERTY, false);
    }

    Boolean oldHasExpiryDate = this.hasExpiryDate;
    this.hasExpiryDate = hasExpiryDate;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, HAS_EXPIRY_DATE_PROPERTY, oldHasExpiryDate, hasExpiryDate);
    }
  }

  public Boolean getIsConcession()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
    }

    return isConcession;
  }

  public void setIsConcession(Boolean isConcession)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
    }

    Boolean oldIsConcession = this.isConcession;
    this.isConcession = isConcession;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, IS_CONCESSION_PROPERTY, oldIsConcession, isConcession);
    }
  }

  public Boolean getIsEnabled()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
    }

    return isEnabled;
  }

  public void setIsEnabled(Boolean isEnabled)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, IS_ENABLED_PROPERTY, false);
    }

    Boolean oldIsEnabled = this.isEnabled;
    this.isEnabled = isEnabled;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, IS_ENABLED_PROPERTY, oldIsEnabled, isEnabled);
    }
  }

  public String getName()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
    }

    return name;
  }

  public void setName(String name)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, NAME_PROPERTY, false);
    }

    String oldName = this.name;
    this.name = name;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
    }
  }

  public Boolean getRequiresCredentialCheck()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, false);
    }

    return requiresCredentialCheck;
  }

  public void setRequiresCredentialCheck(Boolean requiresCredentialCheck)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, false);
    }

    Boolean oldRequiresCredentialCheck = this.requiresCredentialCheck;
    this.requiresCredentialCheck = requiresCredentialCheck;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, REQUIRES_CREDENTIAL_CHECK_PROPERTY, oldRequiresCredentialCheck, requiresCredentialCheck);
    }
  }

  public Long getWillowId()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
    }

    return willowId;
  }

  public void setWillowId(Long willowId)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
    }

    Long oldWillowId = this.willowId;
    this.willowId = willowId;

    if (null != objectContext)
    {
      objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
    }
  }

  /**
   * Returns a read-only copy taken at call time: later addTo or removeFrom calls do not show in
   * it, and callers cannot change the relationship through it.
   */
  public List<DiscountConcessionType> getConcessionTypeDiscounts()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
    }

    return Collections.unmodifiableList(new ArrayList<DiscountConcessionType>(this.concessionTypeDiscounts));
  }

  public void addToConcessionTypeDiscounts(DiscountConcessionType relationshipObject)
  {
    if (null != objectContext)
    {
      if (null != relationshipObject)
      {
        // localObject swaps the argument for the instance with the same ObjectId in this object's
        // context, so the list holds objects from that context; with no context the argument is
        // added as given.
        relationshipObject = (DiscountConcessionType) objectContext.localObject(relationshipObject.getObjectId(), null);
      }

      objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
    }

    // Only this side's list changes; nothing here sets the inverse link on the added object, and
    // no duplicate check is made.
    this.concessionTypeDiscounts.add(relationshipObject);
  }

  public void removeFromConcessionTypeDiscounts(DiscountConcessionType relationshipObject)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, CONCESSION_TYPE_DISCOUNTS_PROPERTY, true);
    }

    // List.remove drops the first equal element; an object that is not in the list leaves it
    // unchanged.
    this.concessionTypeDiscounts.remove(relationshipObject);
  }

  public List<StudentConcession> getStudentConcessions()
  {
    if (null != this.objectContext)
    {
      this.objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
    }

    // Same read-only snapshot behaviour as getConcessionTypeDiscounts.
    return Collections.unmodifiableList(new ArrayList<StudentConcession>(this.studentConcessions));
  }

  public void addToStudentConcessions(StudentConcession relationshipObject)
  {
    if (null != objectContext)
    {
      if (null != relationshipObject)
      {
        relationshipObject = (StudentConcession) objectContext.localObject(relationshipObject.getObjectId(), null);
      }

      objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
    }

    this.studentConcessions.add(relationshipObject);
  }

  public void removeFromStudentConcessions(StudentConcession relationshipObject)
  {
    if (null != objectContext)
    {
      objectContext.prepareForAccess(this, STUDENT_CONCESSIONS_PROPERTY, true);
    }

    this.studentConcessions.remove(relationshipObject);
  }

  /**
   * Returns the shared unmodifiable set built in the static block, not a new copy.
   */
  public static Set<String> getEntityPropertyKeys()
  {
    return _PropertyKeys;
  }

  /**
   * For the two relationships this returns the element class, not List; any other name, including
   * null, matches none of the equals checks and falls through to PersistentObject's lookup.
   */
  public static Class<?> getDataTypeForKey(String propertyName)
  {
    if (CREDENTIAL_EXPIRY_DAYS_PROPERTY.equals(propertyName))
    {
      return Integer.class;
    }
    else if (HAS_CONCESSION_NUMBER_PROPERTY.equals(propertyName))
    {
      return Boolean.class;
    }
    else if (HAS_EXPIRY_DATE_PROPERTY.equals(propertyName))
    {
      return Boolean.class;
    }
    else if (IS_CONCESSION_PROPERTY.equals(propertyName))
    {
      return Boolean.class;
    }
    else if (IS_ENABLED_PROPERTY.equals(propertyName))
    {
      return Boolean.class;
    }
    else if (NAME_PROPERTY.equals(propertyName))
    {
      return String.class;
    }
    else if (REQUIRES_CREDENTIAL_CHECK_PROPERTY.equals(propertyName))
    {
      return Boolean.class;
    }
    else if (WILLOW_ID_PROPERTY.equals(propertyName))
    {
      return Long.class;
    }
    else if (CONCESSION_TYPE_DISCOUNTS_PROPERTY.equals(propertyName))
    {
      return DiscountConcessionType.class;
    }
    else if (STUDENT_CONCESSIONS_PROPERTY.equals(propertyName))
    {
      return StudentConcession.class;
    }

    return PersistentObject.getDataTypeForKey(propertyName);
  }

  /**
   * Returns early when the new value equals the current one, so no setter runs and no change is
   * reported: setting credentialExpiryDays to 30 when it is already 30 makes Integer.compareTo
   * return 0 and the method returns. Only BigDecimal, Integer, String and Date values are
   * compared; Boolean and Long values always reach their setter.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void setValueForKey(String key, Object value)
  {
    if (null == key)
    {
      return;
    }

    // For BigDecimal, Integer and Date the current value is cast to the new value's type, so the
    // value must match the key's data type or a ClassCastException is thrown before any setter
    // runs; BigDecimal uses compareTo, so 2.0 and 2.00 count as equal.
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
      // Setting a key to null when it is already null is also a no-op.
      return;
    }

    // Only the eight attributes have setters here; relationship keys and unknown keys go to the
    // superclass.
    if (CREDENTIAL_EXPIRY_DAYS_PROPERTY.equals(key))
    {
      setCredentialExpiryDays((Integer) value);
    }
    else if (HAS_CONCESSION_NUMBER_PROPERTY.equals(key))
    {
      setHasConcessionNumber((Boolean) value);
    }
    else if (HAS_EXPIRY_DATE_PROPERTY.equals(key))
    {
      setHasExpiryDate((Boolean) value);
    }
    else if (IS_CONCESSION_PROPERTY.equals(key))
    {
      setIsConcession((Boolean) value);
    }
    else if (IS_ENABLED_PROPERTY.equals(key))
    {
      setIsEnabled((Boolean) value);
    }
    else if (NAME_PROPERTY.equals(key))
    {
      setName((String) value);
    }
    else if (REQUIRES_CREDENTIAL_CHECK_PROPERTY.equals(key))
    {
      setRequiresCredentialCheck((Boolean) value);
    }
    else if (WILLOW_ID_PROPERTY.equals(key))
    {
      setWillowId((Long) value);
    }
    else
    {
      super.setValueForKey(key, value);
    }
  }

  /**
   * Reads go through the typed getters, so each one triggers prepareForAccess; relationship keys
   * return the read-only snapshots and any other key is answered by the superclass.
   */
  @Override
  @SuppressWarnings("unchecked")
  public Object getValueForKey(String key)
  {
    if (CREDENTIAL_EXPIRY_DAYS_PROPERTY.equals(key))
    {
      return getCredentialExpiryDays();
    }
    else if (HAS_CONCESSION_NUMBER_PROPERTY.equals(key))
    {
      return getHasConcessionNumber();
    }
    else if (HAS_EXPIRY_DATE_PROPERTY.equals(key))
    {
      return getHasExpiryDate();
    }
    else if (IS_CONCESSION_PROPERTY.equals(key))
    {
      return getIsConcession();
    }
    else if (IS_ENABLED_PROPERTY.equals(key))
    {
      return getIsEnabled();
    }
    else if (NAME_PROPERTY.equals(key))
    {
      return getName();
    }
    else if (REQUIRES_CREDENTIAL_CHECK_PROPERTY.equals(key))
    {
      return getRequiresCredentialCheck();
    }
    else if (WILLOW_ID_PROPERTY.equals(key))
    {
      return getWillowId();
    }
    else if (CONCESSION_TYPE_DISCOUNTS_PROPERTY.equals(key))
    {
      return getConcessionTypeDiscounts();
    }
    else if (STUDENT_CONCESSIONS_PROPERTY.equals(key))
    {
      return getStudentConcessions();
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

    // The current value is cast to a list, so the key is expected to name a to-many relationship;
    // the loop compares each element with equals and returns early when val is already present, so
    // this method never adds a duplicate.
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

    // Only the two relationships are handled here; other keys reach the superclass after the same
    // duplicate check.
    if (CONCESSION_TYPE_DISCOUNTS_PROPERTY.equals(key))
    {
      addToConcessionTypeDiscounts((DiscountConcessionType) val);
    }
    else if (STUDENT_CONCESSIONS_PROPERTY.equals(key))
    {
      addToStudentConcessions((StudentConcession) val);
    }
    else
    {
      super.addValueForKey(key, val);
    }
  }

  @Override
  @SuppressWarnings("unused")
  public void removeValueForKey(String key, Object val)
  {
    if (null == key)
    {
      return;
    }

    // No presence check is made first; removing a value that is not in the list leaves it as it
    // was.
    if (CONCESSION_TYPE_DISCOUNTS_PROPERTY.equals(key))
    {
      removeFromConcessionTypeDiscounts((DiscountConcessionType) val);
    }
    else if (STUDENT_CONCESSIONS_PROPERTY.equals(key))
    {
      removeFromStudentConcessions((StudentConcession) val);
    }
    else
    {
      super.removeValueForKey(key, val);
    }
  }

  @Override
  @SuppressWarnings("unused")
  public void validateForSave(ValidationResult result)
  {
    // A null name skips this check; a 257-character name adds one failure for "name", while 256
    // characters pass.
    if (null != this.getName())
    {
      if (this.getName().length() > 256)
      { 
        result.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 256."));
      }
    }
    
    // The superclass checks run whether or not the name failed, so all failures collect in the
    // same result.
    super.validateForSave(result);
  }
}
