package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Outcome;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Generated persistent base for the CertificateOutcome entity, exposing its three attributes and
 * two relationships both as typed accessors and by string key.
 */
public abstract class _CertificateOutcome extends PersistentObject implements KeyCoding {
   private static final long serialVersionUID = 1L;

   /**
    * Property identifying the createdOn attribute of the CertificateOutcome entity called
    * "createdOn".
    */
   public static final String CREATED_ON_PROPERTY = "createdOn";

   /**
    * Property identifying the modifiedOn attribute of the CertificateOutcome entity called
    * "modifiedOn".
    */
   public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

   /**
    * Property identifying the willowId attribute of the CertificateOutcome entity called
    * "willowId".
    */
   public static final String WILLOW_ID_PROPERTY = "willowId";

   /**
    * Property identifying the certificate attribute of the CertificateOutcome entity called
    * "certificate".
    */
   public static final String CERTIFICATE_PROPERTY = "certificate";

   /**
    * Property identifying the outcome attribute of the CertificateOutcome entity called
    * "outcome".
    */
   public static final String OUTCOME_PROPERTY = "outcome";

   /**
    * An unmodifiable Set of property keys.
    */
   public static final Set<String> _PropertyKeys;

   static {
      // LinkedHashSet keeps the keys in declaration order; the set is wrapped unmodifiable so
      // callers can't alter the shared static.
      Set<String> propertyKeys = new LinkedHashSet<String>();
      propertyKeys.add(CREATED_ON_PROPERTY);
      propertyKeys.add(MODIFIED_ON_PROPERTY);
      propertyKeys.add(WILLOW_ID_PROPERTY);
      propertyKeys.add(CERTIFICATE_PROPERTY);
      propertyKeys.add(OUTCOME_PROPERTY);
      _PropertyKeys = Collections.unmodifiableSet(propertyKeys);
   }

   private Date createdOn;

   private Date modifiedOn;

   private Long willowId;

   private ValueHolder certificate;

   private ValueHolder outcome;

   /**
    * Returns the value of the createdOn property.
    * 
    * @return the value of the createdOn property.
    */
   public Date getCreatedOn() {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
      }
      return this.createdOn;
   }

   /**
    * Sets the value of the createdOn property.
    * 
    * @param createdOn The new value for the createdOn.
    */
   public void setCreatedOn(Date createdOn) {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
      }
      // The old value is captured only after prepareForAccess, so a hollow object reports its
      // fetched value, not an unloaded one, to propertyChanged.
      Date oldCreatedOn = this.createdOn;
      this.createdOn = createdOn;
      if (objectContext != null) {
         objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
      }
   }

   /**
    * Returns the value of the modifiedOn property.
    * 
    * @return the value of the modifiedOn property.
    */
   public Date getModifiedOn() {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
      }
      return this.modifiedOn;
   }

   /**
    * Sets the value of the modifiedOn property.
    * 
    * @param modifiedOn The new value for the modifiedOn.
    */
   public void setModifiedOn(Date modifiedOn) {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
      }
      Date oldModifiedOn = this.modifiedOn;
      this.modifiedOn = modifiedOn;
      if (objectContext != null) {
         objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
      }
   }

   /**
    * Returns the value of the willowId property.
    * 
    * @return the value of the willowId property.
    */
   public Long getWillowId() {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
      }
      return this.willowId;
   }

   /**
    * Sets the value of the willowId property.
    * 
    * @param willowId The new value for the willowId.
    */
   public void setWillowId(Long willowId) {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
      }
      Long oldWillowId = this.willowId;
      this.willowId = willowId;
      if (objectContext != null) {
         objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
      }
   }

   /**
    * Returns the value of the certificate property.
    * 
    * @return the value of the certificate property.
    */
   public Certificate getCertificate() {
      if (objectContext != null) {
         // Passing true for relationships allows lazy faulting of the related object; the plain
         // attributes pass false.
         objectContext.prepareForAccess(this, CERTIFICATE_PROPERTY, true);
      }
      return (Certificate) this.certificate.getValue();
   }

   /**
    * Sets the value of the certificate property.
    * 
    * @param certificate The new value for the certificate.
    */
   public void setCertificate(Certificate certificate) {
      if(certificate != null) {
         // The related object is swapped for its copy in this object's context, so the
         // relationship only ever holds a local instance.
         certificate = (Certificate) this.getObjectContext().localObject(certificate.getObjectId(), null);
      }
      if (objectContext != null) {
         objectContext.prepareForAccess(this, CERTIFICATE_PROPERTY, true);
      }
      this.certificate.setValue(certificate);
   }

   /**
    * Returns the value of the outcome property.
    * 
    * @return the value of the outcome property.
    */
   public Outcome getOutcome() {
      if (objectContext != null) {
         objectContext.prepareForAccess(this, OUTCOME_PROPERTY, true);
      }
      return (Outcome) this.outcome.getValue();
   }

   /**
    * Sets the value of the outcome property.
    * 
    * @param outcome The new value for the outcome.
    */
   public void setOutcome(Outcome outcome) {
      if(outcome != null) {
         outcome = (Outcome) this.getObjectContext().localObject(outcome.getObjectId(), null);
      }
      if (objectContext != null) {
         objectContext.prepareForAccess(this, OUTCOME_PROPERTY, true);
      }
      this.outcome.setValue(outcome);
   }

   public static Set<String> getEntityPropertyKeys() {
      return _PropertyKeys;
   }

   public static Class<?> getDataTypeForKey(String key) {
      if ( CREATED_ON_PROPERTY.equals(key) ) {
         return Date.class;
      }
      if ( MODIFIED_ON_PROPERTY.equals(key) ) {
         return Date.class;
      }
      if ( WILLOW_ID_PROPERTY.equals(key) ) {
         return Long.class;
      }
      if ( CERTIFICATE_PROPERTY.equals(key) ) {
         return Certificate.class;
      }
      if ( OUTCOME_PROPERTY.equals(key) ) {
         return Outcome.class;
      }
      // Unknown keys fall back to the types the superclass knows.
      return PersistentObject.getDataTypeForKey(key);
   }

   @Override
   public void setValueForKey(String key, Object value) {
      // A null key is silently ignored.
      if ( key == null ) {
         return;
      }
      // A value equal to the current one returns early, so no setter runs and no change is
      // recorded. Long and relationship values aren't compared here, so they always reach their
      // setter.
      if ( (value != null && this.getValueForKey(key) != null) ) {
         // compareTo treats BigDecimal 1.0 and 1.00 as equal, where equals would not.
         if ( value instanceof java.math.BigDecimal ) {
            if ( ((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)this.getValueForKey(key)) == 0 ) {
            return;
            }
         }
         else if ( value instanceof Integer ) {
            if ( ((Integer)value).compareTo((Integer)this.getValueForKey(key)) == 0 ) {
            return;
            }
         }
         else if ( value instanceof java.lang.String ) {
            if ( ((java.lang.String)value).equals(this.getValueForKey(key)) ) {
            return;
            }
         }
         else if (value instanceof java.util.Date) {
            // Dates are equal when they hold the same millisecond instant.
            if ( ((java.util.Date)value).compareTo((java.util.Date)this.getValueForKey(key)) == 0 ) {
            return;
            }
         }
      } else if ( (value == null && this.getValueForKey(key) == null) ) {
         return;
      }
      if ( CREATED_ON_PROPERTY.equals(key) ) {
         this.setCreatedOn((Date)value);
      } 
      else if ( MODIFIED_ON_PROPERTY.equals(key) ) {
         this.setModifiedOn((Date)value);
      } 
      else if ( WILLOW_ID_PROPERTY.equals(key) ) {
         this.setWillowId((Long)value);
      } 
      else if ( CERTIFICATE_PROPERTY.equals(key) ) {
         this.setCertificate((Certificate)value);
      } 
      else if ( OUTCOME_PROPERTY.equals(key) ) {
         this.setOutcome((Outcome)value);
      } 
      else {
         // Keys not defined on this entity are handled by the superclass.
         super.setValueForKey(key,value);
      }
   }

   @Override
   public Object getValueForKey(String key) {
      if ( CREATED_ON_PROPERTY.equals(key) ) {
         return this.getCreatedOn();
      } 
      else if ( MODIFIED_ON_PROPERTY.equals(key) ) {
         return this.getModifiedOn();
      } 
      else if ( WILLOW_ID_PROPERTY.equals(key) ) {
         return this.getWillowId();
      } 
      else if ( CERTIFICATE_PROPERTY.equals(key) ) {
         return this.getCertificate();
      } 
      else if ( OUTCOME_PROPERTY.equals(key) ) {
         return this.getOutcome();
      } 
      else {
         // Keys not defined on this entity are read through the superclass.
         return super.getValueForKey(key);
      }
   }

   @Override
   public void addValueForKey(String key, Object value) {
      // A null key is silently ignored.
      if ( key == null ) {
         return;
      }
      // The key must name a list-valued property, or one whose value is null; otherwise the cast
      // fails.
      List existingValues = (List) this.getValueForKey(key);
      if ( existingValues != null ) {
         for ( int i=0;i<existingValues.size();i++ ) {
            // Duplicates by equals are skipped, so adding an element already in the list leaves it
            // unchanged.
            if (existingValues.get(i).equals(value)) {
                return;
            }
         }
      }
      super.addValueForKey(key,value);
   }

   @Override
   public void removeValueForKey(String key, Object value) {
      // A null key is silently ignored.
      if ( key == null ) {
         return;
      }
      super.removeValueForKey(key,value);
   }

   /**
    * Called by Cayenne on each save operation and is responsible for validation.
    * Default implementation, called for new and modified objects,
    * validates mandatory fields and relationships.
    */
   @Override
   public void validateForSave(ValidationResult validationResult) {
      // No entity-specific checks; validation is left entirely to the superclass.
      super.validateForSave(validationResult);
   }
}
