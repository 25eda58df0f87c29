/*
 * Holds a persistent category record: six scalar attributes and a to-many list of SubCategory
 * objects, all read and written through an optional object context. When a context is attached,
 * every getter first calls prepareForAccess, and every scalar setter reports the old and new
 * values through propertyChanged. The string-keyed methods dispatch on the property-name constants
 * and hand unknown keys to the superclass. validateForSave checks the lengths of detail and name
 * before delegating. A static block builds the ordered, read-only key set returned by
 * getEntityPropertyKeys.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.SubCategory;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Implements KeyCoding through the getValueForKey, setValueForKey, addValueForKey and
 * removeValueForKey overrides below, which map the string constants onto the typed accessors.
 */
public abstract class _Category extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DETAIL_PROPERTY = "detail";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String SUBCATEGORIES_PROPERTY = "subcategories";

    /**
     * Assigned once in the static initializer at the end of the class, so it is fixed before any
     * instance or static method runs.
     */
    public static final Set<String> _PropertyKeys;


    private Date createdOn;
    private String detail;
    private Boolean isShownOnWeb;
    private Date modifiedOn;
    private String name;
    private Long willowId;

    /**
     * getSubcategories returns a copy of this list, so changes to the relationship must go through
     * addToSubcategories or removeFromSubcategories, which modify this field directly.
     */
    private List<SubCategory> subcategories;


    public Date getCreatedOn() {
        if(this.objectContext != null) {
            // Scalar accessors pass false as the third argument to prepareForAccess, while the
            // subcategories accessors pass true.
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is captured before assignment so that propertyChanged receives both
        // sides of the change; with no context attached, the field changes without any
        // notification.
        Date old = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
        }
    }

    public String getDetail() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DETAIL_PROPERTY, false);
        }
        return this.detail;
    }

    public void setDetail(String detail) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DETAIL_PROPERTY, false);
        }
        String old = this.detail;
        this.detail = detail;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, DETAIL_PROPERTY, old, detail);
        }
    }

    public Boolean getIsShownOnWeb() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        return this.isShownOnWeb;
    }

    public void setIsShownOnWeb(Boolean isShownOnWeb) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        Boolean old = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, IS_SHOWN_ON_WEB_PROPERTY, old, isShownOnWeb);
        }
    }

    public Date getModifiedOn() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date old = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
        }
    }

    public String getName() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String old = this.name;
        this.name = name;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, NAME_PROPERTY, old, name);
        }
    }

    public Long getWillowId() {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long old = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, old, willowId);
        }
    }

       
    public List<SubCategory> getSubcategories() {
       if (objectContext != null) {
          this.objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
       }
       // Returns a read-only snapshot: later adds or removes do not appear in a list already
       // returned, and calling add on that list throws UnsupportedOperationException.
       return Collections.unmodifiableList(new ArrayList<SubCategory>(subcategories));
    }

    public void addToSubcategories(SubCategory obj) {
       SubCategory toMany = obj;
       if (objectContext != null) {
          if(obj != null) {
              // Replaces the argument with the instance registered in this object's own context
              // under the same object id, so the list holds objects from one context; a null
              // argument skips the lookup and is added as null.
              toMany = (SubCategory) objectContext.localObject(obj.getObjectId(), null);
          }
          objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
       }
       subcategories.add(toMany);
    }

    public void removeFromSubcategories(SubCategory obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
        }
        // Unlike the add path, the argument is not looked up through localObject, so removal
        // relies on List.remove matching the object exactly as passed.
        subcategories.remove(obj);
    }
   
    public static Set<String> getEntityPropertyKeys() {
       return _PropertyKeys;
    }

    /**
     * For the to-many key this returns the element type SubCategory rather than List; keys that
     * match no constant fall through to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
       if (CREATED_ON_PROPERTY.equals(key)) {
          return Date.class;
       }
       if (DETAIL_PROPERTY.equals(key)) {
          return String.class;
       }
       if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
          return Boolean.class;
       }
       if (MODIFIED_ON_PROPERTY.equals(key)) {
          return Date.class;
       }
       if (NAME_PROPERTY.equals(key)) {
          return String.class;
       }
       if (WILLOW_ID_PROPERTY.equals(key)) {
          return Long.class;
       }
       if (SUBCATEGORIES_PROPERTY.equals(key)) {
          return SubCategory.class;
       }
       return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object val) {
        // A null key is ignored silently rather than passed on to the superclass.
        if (key == null) {return;}
        // Skips the setter when the new value equals the current one, so no propertyChanged fires;
        // for example, setting name to "Art" when it is already "Art" returns here.
        if (val != null && this.getValueForKey(key) != null) {
            if (val instanceof BigDecimal) {
                // compareTo ignores scale, so 1.0 and 1.00 count as equal here, whereas
                // BigDecimal.equals would treat them as different.
                if (((BigDecimal)val).compareTo((BigDecimal)this.getValueForKey(key)) == 0) {return;}
            }
            else if (val instanceof Integer) {
                if (((Integer)val).compareTo((Integer)this.getValueForKey(key)) == 0) {return;}
            }
            else if (val instanceof String) {
                if (((String)val).equals(this.getValueForKey(key))) {return;}
            }
            else if (val instanceof Date) {
                // Dates are compared by instant through compareTo; Boolean and Long values are not
                // checked by this chain and always reach their setter when both values are
                // non-null.
                if (((Date)val).compareTo((Date)this.getValueForKey(key)) == 0) {return;}
            }
        } else if (val == null && this.getValueForKey(key) == null) { return; }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)val);
            return;
        }
        if (DETAIL_PROPERTY.equals(key)) {
            this.setDetail((String)val);
            return;
        }
        if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            this.setIsShownOnWeb((Boolean)val);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)val);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            this.setName((String)val);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)val);
            return;
        }
        // The subcategories key is not handled here, so setting it goes to the superclass rather
        // than replacing the list.
        super.setValueForKey(key, val);
    }

    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (DETAIL_PROPERTY.equals(key)) {
            return this.getDetail();
        }
        if (IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            return this.getIsShownOnWeb();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (NAME_PROPERTY.equals(key)) {
            return this.getName();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        if (SUBCATEGORIES_PROPERTY.equals(key)) {
            return this.getSubcategories();
        }
        // Keys that match no constant are resolved by the superclass.
        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object val) {
        if (key == null) {return;}
        // For the subcategories key this is the snapshot from getSubcategories, so the scan below
        // sees the relationship as it stands now.
        List<Object> list = (List<Object>)this.getValueForKey(key);
        if (list != null) {
            for (int i=0;i<list.size();i++) {
                // An element already present by equals makes the call a no-op, so adding the same
                // SubCategory twice leaves one entry.
                if (list.get(i).equals(val)) {return;}
            }
        }
        if (SUBCATEGORIES_PROPERTY.equals(key)) {
            this.addToSubcategories((SubCategory)val);
            return;
        }
        super.addValueForKey(key,val);
    }

    public void removeValueForKey(String key, Object val) {
        if (key == null) {return;}
        // Only the to-many key is handled here; every other key goes to the superclass.
        if (SUBCATEGORIES_PROPERTY.equals(key)) {
            this.removeFromSubcategories((SubCategory)val);
            return;
        }
        super.removeValueForKey(key, val);
    }

    /**
     * The limits are measured with String.length, in UTF-16 units: a 51-character name adds one
     * failure on name, and a 32001-character detail adds another. Both checks run independently,
     * so one call can record both failures before the superclass adds its own.
     */
    public void validateForSave(final ValidationResult validationResult) {
        String detail = getDetail();
        if (detail != null && detail.length() > 32000) {
           String message = "The maximum width for this field is 32000.";
           validationResult.addFailure(ValidationFailure.validationFailure(this, DETAIL_PROPERTY, message));
        }
       String name = getName();
       if (name != null && name.length() > 50) {
          String message = "The maximum width for this field is 50.";
          validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, message));
       }
       super.validateForSave(validationResult);
    }



    static {
        // LinkedHashSet keeps insertion order, so iterating the key set follows the order of these
        // add calls, with the relationship key last.
        Set<String> PropertyKeys = new LinkedHashSet<String>();
        PropertyKeys.add(CREATED_ON_PROPERTY);
        PropertyKeys.add(DETAIL_PROPERTY);
        PropertyKeys.add(IS_SHOWN_ON_WEB_PROPERTY);
        PropertyKeys.add(MODIFIED_ON_PROPERTY);
        PropertyKeys.add(NAME_PROPERTY);
        PropertyKeys.add(WILLOW_ID_PROPERTY);
        PropertyKeys.add(SUBCATEGORIES_PROPERTY);
    // Wrapping the set makes the shared static set read-only for every caller of
    // getEntityPropertyKeys.
    _PropertyKeys = Collections.unmodifiableSet(PropertyKeys);
}



}
