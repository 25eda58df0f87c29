/*
 * Holds the persisted state of an entity, thirteen scalar values plus lists of Module and
 * Qualification objects, and routes each accessor through the inherited objectContext whenever one
 * is set. Every getter and setter first calls prepareForAccess, passing true for the two list
 * properties and false for the scalar ones. Each scalar setter then reports the old and new value
 * through propertyChanged. The string-keyed methods map the property-name constants onto those
 * typed accessors and hand any key they do not recognise to PersistentObject. validateForSave
 * collects length failures for seven string fields before deferring to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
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
 * Abstract, so instances always come from a subclass; the KeyCoding contract is met by the
 * getValueForKey, setValueForKey, addValueForKey and removeValueForKey methods further down.
 */
public abstract class _TrainingPackage extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These name strings are the single source for the keys passed to prepareForAccess and
     * propertyChanged, listed in _PropertyKeys, matched in the key-coding dispatch and attached to
     * validation failures, so changing one value changes it in all of those places at once.
     */
    public static final String COPYRIGHT_CATEGORY_PROPERTY = "copyrightCategory";
    
    public static final String COPYRIGHT_CONTACT_PROPERTY = "copyrightContact";
    
    public static final String CREATED_ON_PROPERTY = "createdOn";
    
    public static final String DEVELOPER_PROPERTY = "developer";
    
    public static final String ENDORSEMENT_FROM_PROPERTY = "endorsementFrom";
    
    public static final String ENDORSEMENT_TO_PROPERTY = "endorsementTo";
    
    public static final String ID_PROPERTY = "id";
    
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    
    public static final String NATIONAL_ISC_PROPERTY = "nationalISC";
    
    public static final String PURCHASE_FROM_PROPERTY = "purchaseFrom";
    
    public static final String TITLE_PROPERTY = "title";
    
    public static final String TYPE_PROPERTY = "type";
    
    public static final String WILLOW_ID_PROPERTY = "willowId";
    
    public static final String MODULES_PROPERTY = "modules";
    
    public static final String QUALIFICATIONS_PROPERTY = "qualifications";
    

    /**
     * Backing values for the scalar properties; the accessors below read or write them only after
     * prepareForAccess has run when the object is attached to a context.
     */
    private String copyrightCategory;
    private String copyrightContact;
    private Date createdOn;
    private String developer;
    private Date endorsementFrom;
    private Date endorsementTo;
    private Long id;
    private Date modifiedOn;
    private String nationalISC;
    private String purchaseFrom;
    private String title;
    private String type;
    private Long willowId;

    
    /**
     * Backing lists for the two to-many properties; callers see only unmodifiable copies and
     * change them through the addTo and removeFrom methods.
     */
    private List<Module> modules;
    private List<Qualification> qualifications;


    /**
     * When objectContext is null the object is detached and the getter simply returns the field;
     * the same null guard appears in every accessor in this class.
     */
    public String getCopyrightCategory() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COPYRIGHT_CATEGORY_PROPERTY, false);
        }
        return copyrightCategory;
    }
    
    /**
     * The setter does not compare old and new values, so propertyChanged fires even when the value
     * is unchanged; setValueForKey is the path that skips equal values.
     */
    public void setCopyrightCategory(String copyrightCategory) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COPYRIGHT_CATEGORY_PROPERTY, false);
        }
        // The previous value is captured only after prepareForAccess, so the old value reported to
        // propertyChanged is the one the context prepared rather than whatever the field held
        // beforehand.
        Object oldCopyrightCategory= this.copyrightCategory;
        this.copyrightCategory = copyrightCategory;
        if(objectContext != null) {
            // Notification happens after the field is assigned, so anything the context does in
            // propertyChanged already sees the new value on this object.
            objectContext.propertyChanged(this, COPYRIGHT_CATEGORY_PROPERTY, oldCopyrightCategory, copyrightCategory);
        }
    }
    

    public String getCopyrightContact() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COPYRIGHT_CONTACT_PROPERTY, false);
        }
        return copyrightContact;
    }
    
    public void setCopyrightContact(String copyrightContact) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COPYRIGHT_CONTACT_PROPERTY, false);
        }
        Object oldCopyrightContact= this.copyrightContact;
        this.copyrightContact = copyrightContact;
        if(objectContext != null) {
            objectContext.propertyChanged(this, COPYRIGHT_CONTACT_PROPERTY, oldCopyrightContact, copyrightContact);
        }
    }
    

    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }
    
    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Object oldCreatedOn= this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }
    

    public String getDeveloper() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DEVELOPER_PROPERTY, false);
        }
        return developer;
    }
    
    public void setDeveloper(String developer) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DEVELOPER_PROPERTY, false);
        }
        Object oldDeveloper= this.developer;
        this.developer = developer;
        if(objectContext != null) {
            objectContext.propertyChanged(this, DEVELOPER_PROPERTY, oldDeveloper, developer);
        }
    }
    

    public Date getEndorsementFrom() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENDORSEMENT_FROM_PROPERTY, false);
        }
        return endorsementFrom;
    }
    
    public void setEndorsementFrom(Date endorsementFrom) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENDORSEMENT_FROM_PROPERTY, false);
        }
        Object oldEndorsementFrom= this.endorsementFrom;
        this.endorsementFrom = endorsementFrom;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ENDORSEMENT_FROM_PROPERTY, oldEndorsementFrom, endorsementFrom);
        }
    }
    

    public Date getEndorsementTo() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENDORSEMENT_TO_PROPERTY, false);
        }
        return endorsementTo;
    }
    
    public void setEndorsementTo(Date endorsementTo) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ENDORSEMENT_TO_PROPERTY, false);
        }
        Object oldEndorsementTo= this.endorsementTo;
        this.endorsementTo = endorsementTo;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ENDORSEMENT_TO_PROPERTY, oldEndorsementTo, endorsementTo);
        }
    }
    

    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }
    
    /**
     * The id goes through the same prepare-and-notify path as every other scalar, so a change to
     * it is reported to the context like any ordinary field change.
     */
    public void setId(Long id) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldId= this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }
    

    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }
    
    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Object oldModifiedOn= this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }
    

    public String getNationalISC() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NATIONAL_ISC_PROPERTY, false);
        }
        return nationalISC;
    }
    
    public void setNationalISC(String nationalISC) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NATIONAL_ISC_PROPERTY, false);
        }
        Object oldNationalISC= this.nationalISC;
        this.nationalISC = nationalISC;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NATIONAL_ISC_PROPERTY, oldNationalISC, nationalISC);
        }
    }
    

    public String getPurchaseFrom() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PURCHASE_FROM_PROPERTY, false);
        }
        return purchaseFrom;
    }
    
    public void setPurchaseFrom(String purchaseFrom) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PURCHASE_FROM_PROPERTY, false);
        }
        Object oldPurchaseFrom= this.purchaseFrom;
        this.purchaseFrom = purchaseFrom;
        if(objectContext != null) {
            objectContext.propertyChanged(this, PURCHASE_FROM_PROPERTY, oldPurchaseFrom, purchaseFrom);
        }
    }
    

    public String getTitle() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        return title;
    }
    
    public void setTitle(String title) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        Object oldTitle= this.title;
        this.title = title;
        if(objectContext != null) {
            objectContext.propertyChanged(this, TITLE_PROPERTY, oldTitle, title);
        }
    }
    

    public String getType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        return type;
    }
    
    public void setType(String type) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TYPE_PROPERTY, false);
        }
        Object oldType= this.type;
        this.type = type;
        if(objectContext != null) {
            objectContext.propertyChanged(this, TYPE_PROPERTY, oldType, type);
        }
    }
    

    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }
    
    public void setWillowId(Long willowId) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Object oldWillowId= this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }
    

    @SuppressWarnings("unchecked")
    public List<Module> getModules() {
        if(objectContext != null) {
            // The flag is true here and for every other list accessor, whereas the scalar
            // accessors pass false.
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        
    	// Returns a snapshot: the copy does not follow later additions or removals, and writing to
    	// it throws UnsupportedOperationException.
    	return Collections.unmodifiableList(new ArrayList<Module>(modules));
    }
     
    public void addToModules(Module module) {
    	if(objectContext != null) {
    		if (module != null) {
    			// The incoming module is swapped for the instance that objectContext.localObject
    			// returns for its object id, so the list holds that instance rather than the
    			// caller's; a null argument skips this lookup.
    			module = (Module) objectContext.localObject(module.getObjectId(), null);
    		}
    		// Preparation happens after the lookup but before the list is touched, so the list is
    		// prepared when the add runs.
    		objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
    		
    	}
        
        // When detached the argument is added exactly as given, null included; duplicates are not
        // filtered here, only in addValueForKey.
        modules.add(module);
    }
    
    public void removeFromModules(Module module) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        
        // List.remove uses equals and removes only the first matching element; because no
        // localObject lookup happens here, the argument must equal an element already in the list.
        modules.remove(module);
    }

    @SuppressWarnings("unchecked")
    public List<Qualification> getQualifications() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
        }
        
    	// Same snapshot behaviour as getModules: an unmodifiable copy taken at call time.
    	return Collections.unmodifiableList(new ArrayList<Qualification>(qualifications));
    }
     
    public void addToQualifications(Qualification qualification) {
    	if(objectContext != null) {
    		if (qualification != null) {
    			// Mirrors addToModules: the qualification is replaced by the object that
    			// localObject returns for its id before it is stored.
    			qualification = (Qualification) objectContext.localObject(qualification.getObjectId(), null);
    		}
    		objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
    		
    	}
        
        qualifications.add(qualification);
    }
    
    public void removeFromQualifications(Qualification qualification) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATIONS_PROPERTY, true);
        }
        
        // Removes at most one equal element, and only after the relationship has been prepared.
        qualifications.remove(qualification);
    }

    
    /**
     * Fifteen keys in total: the thirteen scalar properties followed by the two list properties.
     */
    public static final Set<String> _PropertyKeys;
    static{
    	// LinkedHashSet keeps insertion order, so iteration yields the keys in exactly the order
    	// they are added below.
    	Set<String> keys = new LinkedHashSet<>();
    	keys.add(COPYRIGHT_CATEGORY_PROPERTY);
        keys.add(COPYRIGHT_CONTACT_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DEVELOPER_PROPERTY);
        keys.add(ENDORSEMENT_FROM_PROPERTY);
        keys.add(ENDORSEMENT_TO_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NATIONAL_ISC_PROPERTY);
        keys.add(PURCHASE_FROM_PROPERTY);
        keys.add(TITLE_PROPERTY);
        keys.add(TYPE_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(MODULES_PROPERTY);
        keys.add(QUALIFICATIONS_PROPERTY);
    	// Wrapped unmodifiable before publication, so callers of getEntityPropertyKeys cannot
    	// alter the shared static set.
    	_PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Returns a set of property keys.
     * 
     * @return a set of property keys.
     */
    public static Set<String> getEntityPropertyKeys() {
    	// Returns the shared static set itself, not a copy; it is already unmodifiable.
    	return _TrainingPackage._PropertyKeys;
    }
    
    /**
     * Returns a data type for a property key.
     * 
     * @return a corresponding class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        // Each key is checked with constant.equals(key), so a null key matches nothing and falls
        // through to the superclass lookup.
        if(COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if(DEVELOPER_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(ENDORSEMENT_FROM_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if(ENDORSEMENT_TO_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if(ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        
        if(NATIONAL_ISC_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(PURCHASE_FROM_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(TITLE_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(TYPE_PROPERTY.equals(key)) {
            return String.class;
        }
        
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        
        // For the list properties the element class is returned, not List, so a caller asking
        // about modules gets Module.class.
        if(MODULES_PROPERTY.equals(key)) {
            return Module.class;
        }
        
        if(QUALIFICATIONS_PROPERTY.equals(key)) {
            return Qualification.class;
        }
        
        // Unknown keys, including inherited ones, are resolved by PersistentObject.
        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object value) {
        // A null key is silently ignored rather than passed to the superclass.
        if(key == null) {
            return;
        }
    
        // skip the update when the new value equals the current one
        if(value != null && getValueForKey(key) != null) {
            if (value instanceof BigDecimal) {
                // BigDecimal uses compareTo, not equals, so a current value of 1.0 and an incoming
                // 1.00 count as equal and no setter runs.
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }     
            } else if (value instanceof Integer) {
                // Each comparison casts the current value to the incoming value's type, so the
                // value must already have the property's type; a BigDecimal sent for the title
                // key, for example, throws ClassCastException here.
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                // Strings compare with equals, so a difference in case alone still counts as a
                // change.
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }   
            } else if (value instanceof Date) {
                // Date compareTo compares millisecond instants, so two different Date objects for
                // the same instant skip the update.
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && getValueForKey(key) == null) {
            // Both null means nothing changes, so the setter and its notification are skipped.
            return;
        }
        // Only the thirteen scalar keys are dispatched here; the modules and qualifications keys
        // fall through to the superclass.
        if(COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
            setCopyrightCategory((String) value);
            return;
        }
        if(COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
            setCopyrightContact((String) value);
            return;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if(DEVELOPER_PROPERTY.equals(key)) {
            setDeveloper((String) value);
            return;
        }
        if(ENDORSEMENT_FROM_PROPERTY.equals(key)) {
            setEndorsementFrom((Date) value);
            return;
        }
        if(ENDORSEMENT_TO_PROPERTY.equals(key)) {
            setEndorsementTo((Date) value);
            return;
        }
        if(ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if(NATIONAL_ISC_PROPERTY.equals(key)) {
            setNationalISC((String) value);
            return;
        }
        if(PURCHASE_FROM_PROPERTY.equals(key)) {
            setPurchaseFrom((String) value);
            return;
        }
        if(TITLE_PROPERTY.equals(key)) {
            setTitle((String) value);
            return;
        }
        if(TYPE_PROPERTY.equals(key)) {
            setType((String) value);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }
        
        // Reached for list keys and any unknown key; the equality short-circuit above has already
        // run for them, at the cost of one or two getValueForKey calls.
        super.setValueForKey(key, value);
    }
    
    public Object getValueForKey(String key) {
        if(COPYRIGHT_CATEGORY_PROPERTY.equals(key)) {
            return getCopyrightCategory();
        }
        
        if(COPYRIGHT_CONTACT_PROPERTY.equals(key)) {
            return getCopyrightContact();
        }
        
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        
        if(DEVELOPER_PROPERTY.equals(key)) {
            return getDeveloper();
        }
        
        if(ENDORSEMENT_FROM_PROPERTY.equals(key)) {
            return getEndorsementFrom();
        }
        
        if(ENDORSEMENT_TO_PROPERTY.equals(key)) {
            return getEndorsementTo();
        }
        
        if(ID_PROPERTY.equals(key)) {
            return getId();
        }
        
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        
        if(NATIONAL_ISC_PROPERTY.equals(key)) {
            return getNationalISC();
        }
        
        if(PURCHASE_FROM_PROPERTY.equals(key)) {
            return getPurchaseFrom();
        }
        
        if(TITLE_PROPERTY.equals(key)) {
            return getTitle();
        }
        
        if(TYPE_PROPERTY.equals(key)) {
            return getType();
        }
        
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        
        // List keys return the same unmodifiable snapshot as the typed getters, so modifying the
        // result throws.
        if(MODULES_PROPERTY.equals(key)) {
            return getModules();
        }
        
        if(QUALIFICATIONS_PROPERTY.equals(key)) {
            return getQualifications();
        }
        
        // Unknown keys are delegated, so a subclass or the base class decides what they return.
        return super.getValueForKey(key);
    }
    
    @SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
    	if(key == null) {
    		return;
    	}
	
    	// Expects the key to resolve to a List or to null; for a scalar key such as title the
    	// String result makes this cast throw ClassCastException.
    	List valueCheck = (List) getValueForKey(key);

    	if (valueCheck != null) {
    	    // Linear duplicate check: if any current element equals the value, the call returns
    	    // without adding, so adding the same module twice leaves one copy.
    	    for (int i = 0; i < valueCheck.size(); i++) {
    		// The check runs against the caller's object before addToModules replaces it with the
    		// context-local instance, so it relies on equals matching across those two instances.
    		if (valueCheck.get(i).equals(value)) {
    		    return;
    		}
    	    }
    	}
    
        // Only the two list keys are handled locally; any other key that resolves to a List or
        // null goes to the superclass.
        if(MODULES_PROPERTY.equals(key)) {
	        addToModules((Module) value);
	        return;
        }
        
        if(QUALIFICATIONS_PROPERTY.equals(key)) {
	        addToQualifications((Qualification) value);
	        return;
        }
        
        super.addValueForKey(key,value);
    }

	/**
	 * There is no membership check here, so removing a value that is absent just leaves the list
	 * unchanged.
	 */
	public void removeValueForKey(String key, Object value) {
    	if(key == null) {
    		return;
    	}

        if(MODULES_PROPERTY.equals(key)) {
	         removeFromModules((Module) value); 
	         return;
        }
        
        if(QUALIFICATIONS_PROPERTY.equals(key)) {
	         removeFromQualifications((Qualification) value); 
	         return;
        }
        
	    // Keys other than the two list properties are left to the superclass.
	    super.removeValueForKey(key, value);
    }
    
    @Override
	public void validateForSave(ValidationResult validationResult) {
        if(getCopyrightCategory() != null && getCopyrightCategory().length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, COPYRIGHT_CATEGORY_PROPERTY, "The maximum width for this field is 50."));
        }
        if(getCopyrightContact() != null && getCopyrightContact().length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, COPYRIGHT_CONTACT_PROPERTY, "The maximum width for this field is 50."));
        }
        if(getDeveloper() != null && getDeveloper().length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, DEVELOPER_PROPERTY, "The maximum width for this field is 50."));
        }
        if(getNationalISC() != null && getNationalISC().length() > 50) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, NATIONAL_ISC_PROPERTY, "The maximum width for this field is 50."));
        }
        // The limits differ by field: 50 for most strings, 100 for purchaseFrom, 255 for title and
        // 20 for type; a 256-character title adds one failure, while 255 characters pass.
        if(getPurchaseFrom() != null && getPurchaseFrom().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, PURCHASE_FROM_PROPERTY, "The maximum width for this field is 100."));
        }
        if(getTitle() != null && getTitle().length() > 255) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The maximum width for this field is 255."));
        }
        if(getType() != null && getType().length() > 20) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, "The maximum width for this field is 20."));
        }
        // The superclass validation runs after these length checks and adds its own failures to
        // the same ValidationResult.
        super.validateForSave(validationResult);
        
    }

}
