/*
 * Holds the membership-specific persistent state of a product: an expiry day count, an expiry type
 * and two to-many lists, of DiscountMembership and of Discount objects, on top of everything
 * Product already carries. Each typed getter and setter first asks the attached Cayenne
 * ObjectContext, when there is one, to prepare the property for access. Attribute setters then
 * report the old and new value so the context can record the change. The string-keyed methods map
 * property names onto those typed accessors and pass any other name to Product, so generic
 * key-based callers and typed callers go through the same code.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _MembershipProduct extends Product implements KeyCoding {

    private static final long serialVersionUID = 1L; 
    public static final String EXPIRY_DAYS_PROPERTY = "expiryDays";
    public static final String EXPIRY_TYPE_PROPERTY = "expiryType";
    public static final String DISCOUNT_MEMBERSHIPS_PROPERTY = "discountMemberships";
    public static final String DISCOUNTS_AVAILABLE_PROPERTY = "discountsAvailable";

    /**
     * Product's keys come first, then the four added here, in insertion order thanks to the
     * LinkedHashSet; the set is wrapped read-only so the shared static value cannot be altered by
     * callers.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> dest = new LinkedHashSet<String>();
        dest.addAll(Product._PropertyKeys);
        dest.add("expiryDays");
        dest.add("expiryType");
        dest.add("discountMemberships");
        dest.add("discountsAvailable");
        _PropertyKeys = Collections.unmodifiableSet(dest);
    }
    
    /**
     * The two list fields below are copied or modified by their accessors without any null check.
     */
    private java.lang.Integer expiryDays;
    private ish.oncourse.cayenne.ExpiryType expiryType;
    private List<ish.oncourse.cayenne.DiscountMembership> discountMemberships;
    private List<ish.oncourse.cayenne.Discount> discountsAvailable;
    
    /**
     * With a context attached, the property is prepared before the field is read; attributes pass
     * false as the last argument, while the relationship accessors below pass true.
     */
    public java.lang.Integer getExpiryDays() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "expiryDays",false);
        }
        return expiryDays;
    }
    
    public void setExpiryDays(java.lang.Integer expiryDays) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "expiryDays",false);
        }
        // The previous value is captured before assignment so propertyChanged can report both;
        // with no context, the assignment is the only effect.
        java.lang.Integer oldValue = this.expiryDays;
        this.expiryDays = expiryDays;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EXPIRY_DAYS_PROPERTY,oldValue,expiryDays);
        }
    }

    public ish.oncourse.cayenne.ExpiryType getExpiryType() {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "expiryType",false);
        }
        return expiryType;
    }
    
    public void setExpiryType(ish.oncourse.cayenne.ExpiryType expiryType) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, "expiryType",false);
        }
        ish.oncourse.cayenne.ExpiryType oldValue = this.expiryType;
        this.expiryType = expiryType;
        if (objectContext != null) {
          objectContext.propertyChanged(this,EXPIRY_TYPE_PROPERTY,oldValue,expiryType);
        }
    }

    public List<ish.oncourse.cayenne.DiscountMembership> getDiscountMemberships() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this,DISCOUNT_MEMBERSHIPS_PROPERTY,true);
        }
        // Returns a read-only snapshot copy, so later changes to this object do not show in a list
        // already handed out; changes must go through addToDiscountMemberships and
        // removeFromDiscountMemberships.
        return Collections.unmodifiableList(new ArrayList<DiscountMembership>(discountMemberships));
    }

    public void addToDiscountMemberships(ish.oncourse.cayenne.DiscountMembership obj) {
        if (this.objectContext != null) {
          if (obj != null) {
            // Swaps the argument for the instance registered under the same ObjectId in this
            // object's own context, so the list holds only that context's objects; with no
            // context, the argument is added unchanged.
            obj = (ish.oncourse.cayenne.DiscountMembership) this.objectContext.localObject(obj.getObjectId(), null);
          }
          this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY,true);
        }
        // A plain list add: duplicates are not filtered here, unlike addValueForKey, and no
        // propertyChanged call is made by this method.
        this.discountMemberships.add(obj);
    }

    public void removeFromDiscountMemberships(ish.oncourse.cayenne.DiscountMembership obj) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY,true);
        }
        // Removes the first equal element; if none is present the list is left as it was.
        this.discountMemberships.remove(obj);
    }

    public List<ish.oncourse.cayenne.Discount> getDiscountsAvailable() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this,DISCOUNTS_AVAILABLE_PROPERTY,true);
        }
        return Collections.unmodifiableList(new ArrayList<Discount>(discountsAvailable));
    }

    public void addToDiscountsAvailable(ish.oncourse.cayenne.Discount obj) {
        if (this.objectContext != null) {
          if (obj != null) {
            // Same conversion as for discount memberships: the Discount is replaced by the
            // context's own instance before it is added.
            obj = (ish.oncourse.cayenne.Discount) this.objectContext.localObject(obj.getObjectId(), null);
          }
          this.objectContext.prepareForAccess(this, DISCOUNTS_AVAILABLE_PROPERTY,true);
        }
        this.discountsAvailable.add(obj);
    }

    public void removeFromDiscountsAvailable(ish.oncourse.cayenne.Discount obj) {
        if (this.objectContext != null) {
          this.objectContext.prepareForAccess(this, DISCOUNTS_AVAILABLE_PROPERTY,true);
        }
        this.discountsAvailable.remove(obj);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
      }

      /**
       * For the two list properties the element class is returned rather than List, for example
       * "discountsAvailable" yields Discount.class; any other name is looked up through Product.
       */
      public static Class<?> getDataTypeForKey(String propertyName) {
        if ("expiryDays".equals(propertyName)) {
            return java.lang.Integer.class;
        }
        else if ("expiryType".equals(propertyName)) {
            return ish.oncourse.cayenne.ExpiryType.class;
        }
        else if ("discountMemberships".equals(propertyName)) {
            return ish.oncourse.cayenne.DiscountMembership.class;
        }
        else if ("discountsAvailable".equals(propertyName)) {
            return ish.oncourse.cayenne.Discount.class;
        }
        return Product.getDataTypeForKey(propertyName);
    }
    
    
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return ;
        }

        // Skips the setter when the new value equals the current one: BigDecimal and Date use
        // compareTo, so 1.0 and 1.00 count as equal, Integer uses compareTo and String uses
        // equals. Non-null values of other types, such as an ExpiryType, are not compared and
        // always reach the setter.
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

        // Only the two attributes have setters here; the list keys and any unknown key go to
        // Product.
        if("expiryDays".equals(key)) {
            setExpiryDays((java.lang.Integer)value);
        }
        else if("expiryType".equals(key)) {
            setExpiryType((ish.oncourse.cayenne.ExpiryType)value);
        }
        else {
            super.setValueForKey(key, value);
        }
      }

      
      @Override
      public Object getValueForKey(String key) {
        // Each listed key reads through its typed getter, so context preparation happens just as
        // in direct calls; list keys return the read-only copies.
        if("expiryDays".equals(key)) {
            return getExpiryDays();
        }
        else if("expiryType".equals(key)) {
            return getExpiryType();
        }
        else if("discountMemberships".equals(key)) {
            return getDiscountMemberships();
        }
        else if("discountsAvailable".equals(key)) {
            return getDiscountsAvailable();
        }
        else {
            return super.getValueForKey(key);
        }
        
      }

      
      @Override
      public void addValueForKey(String key, Object value) {
          if (key == null) {
              return ;
          }
  
          // The current value is treated as a list, so this path is meant for the to-many keys.
          // Example: adding a Discount already present in discountsAvailable returns before
          // addToDiscountsAvailable is called, leaving the list unchanged.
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
  
          if("discountMemberships".equals(key)) {
              this.addToDiscountMemberships((ish.oncourse.cayenne.DiscountMembership)value);
          }
          else if("discountsAvailable".equals(key)) {
              this.addToDiscountsAvailable((ish.oncourse.cayenne.Discount)value);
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

        // No presence check is needed before removing, since removing an absent element leaves the
        // list unchanged.
        if("discountMemberships".equals(key)) {
            this.removeFromDiscountMemberships((ish.oncourse.cayenne.DiscountMembership)value);
        }
        else if("discountsAvailable".equals(key)) {
            this.removeFromDiscountsAvailable((ish.oncourse.cayenne.Discount)value);
        }
        else {
            super.removeValueForKey(key, value);
        }
    }

    /**
     * Adds no checks of its own; all save validation comes from Product.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

    


}
