/*
 * Models a country record for an Apache Cayenne object context: seven attributes (dates, codes,
 * name, numeric ids) and three to-many lists of contacts, sites and students. When an object
 * context is attached, each typed getter and setter first calls prepareForAccess, and setters then
 * report the old and new values through propertyChanged. The add methods for the lists first
 * replace the argument with its instance in this object's context. The key-coding methods take
 * string keys from the static key set and route them to these typed methods, and pass unknown keys
 * to PersistentObject. validateForSave checks text widths before the inherited validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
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
 * The fields below are read and written only through the accessors in this class, and that is what
 * keeps an attached object context told of every read and change.
 */
public abstract class _Country extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Key strings used by the key-coding methods. Each one equals the literal passed to
     * prepareForAccess and propertyChanged in the matching accessor, so renaming one means
     * changing both.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ISO_CODE_ALPHA3_PROPERTY = "isoCodeAlpha3";
    public static final String ISO_CODE_NUMERIC_PROPERTY = "isoCodeNumeric";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String SACC_CODE_PROPERTY = "saccCode";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CONTACTS_PROPERTY = "contacts";
    public static final String SITES_PROPERTY = "sites";
    public static final String STUDENTS_BORN_PROPERTY = "studentsBorn";

    /**
     * Read-only, ordered set of every key this entity answers to: the seven attributes, then the
     * three to-many relationships. getEntityPropertyKeys returns this same instance.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // LinkedHashSet keeps the add order below, so iteration lists the attributes before the
        // relationships.
        Set<String> keySet = new LinkedHashSet<String>();
        keySet.add(CREATED_ON_PROPERTY);
        keySet.add(ISO_CODE_ALPHA3_PROPERTY);
        keySet.add(ISO_CODE_NUMERIC_PROPERTY);
        keySet.add(MODIFIED_ON_PROPERTY);
        keySet.add(NAME_PROPERTY);
        keySet.add(SACC_CODE_PROPERTY);
        keySet.add(WILLOW_ID_PROPERTY);
        keySet.add(CONTACTS_PROPERTY);
        keySet.add(SITES_PROPERTY);
        keySet.add(STUDENTS_BORN_PROPERTY);
        // Wrapping makes the shared static set read-only, so add or remove calls on it throw
        // UnsupportedOperationException.
        _PropertyKeys = Collections.unmodifiableSet(keySet);
    }

    /**
     * Attribute values. With a context attached they may be unresolved until prepareForAccess
     * runs, so other code should read them through the getters.
     */
    private Date createdOn;
    private String isoCodeAlpha3;
    private Integer isoCodeNumeric;
    private Date modifiedOn;
    private String name;
    private Integer saccCode;
    private Long willowId;
    /**
     * To-many relationship lists. They are handed out only as unmodifiable copies and changed only
     * through the addTo and removeFrom methods.
     */
    private List<Contact> contacts;
    private List<Site> sites;
    private List<Student> studentsBorn;
        
    /**
     * With a context attached, prepareForAccess runs before the field is read, so a
     * not-yet-resolved object is prepared first. Without a context, as on a detached object, the
     * field is returned as it is.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            // False marks a plain attribute access; the relationship accessors below pass true.
            objectContext.prepareForAccess(this, "createdOn", false);
        }   
        return createdOn;
    }

    /**
     * Order matters here: prepareForAccess runs before the old value is captured, so
     * propertyChanged receives the prepared value and not an unresolved one.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            // Reports the old and new values to the context. No equality check happens here, so
            // setting the current value again still makes this call.
            objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
        }
    }
    public String getIsoCodeAlpha3() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isoCodeAlpha3", false);
        }   
        return isoCodeAlpha3;
    }

    public void setIsoCodeAlpha3(String isoCodeAlpha3) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isoCodeAlpha3", false);
        }
        String oldIsoCodeAlpha3 = this.isoCodeAlpha3;
        this.isoCodeAlpha3 = isoCodeAlpha3;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isoCodeAlpha3", oldIsoCodeAlpha3, isoCodeAlpha3);
        }
    }
    public Integer getIsoCodeNumeric() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isoCodeNumeric", false);
        }   
        return isoCodeNumeric;
    }

    public void setIsoCodeNumeric(Integer isoCodeNumeric) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isoCodeNumeric", false);
        }
        Integer oldIsoCodeNumeric = this.isoCodeNumeric;
        this.isoCodeNumeric = isoCodeNumeric;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isoCodeNumeric", oldIsoCodeNumeric, isoCodeNumeric);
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
        Date oldModifiedOn = this.modifiedOn;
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
        String oldName = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "name", oldName, name);
        }
    }
    public Integer getSaccCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "saccCode", false);
        }   
        return saccCode;
    }

    public void setSaccCode(Integer saccCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "saccCode", false);
        }
        Integer oldSaccCode = this.saccCode;
        this.saccCode = saccCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "saccCode", oldSaccCode, saccCode);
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
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldWillowId, willowId);
        }
    }
    /**
     * Returns a new unmodifiable list copied from the relationship. Callers get a snapshot: they
     * cannot change the relationship through it, and later add or remove calls do not show up in a
     * list already returned.
     */
    public List<Contact> getContacts() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contacts", true);
        }
        return Collections.unmodifiableList(new ArrayList<Contact>(contacts));
    }	

	/**
	 * With a context attached, a non-null argument is swapped for its instance in this object's
	 * context through localObject, so the list holds objects of the same context. A null argument,
	 * or any argument when there is no context, is added unchanged.
	 */
	public void addToContacts(Contact obj) {
                if (this.objectContext != null) {
                    if (obj != null) {
                        obj = (Contact)this.objectContext.localObject(obj.getObjectId(), null);
                    }
                    // True flags a relationship access, so the list is prepared before the add.
                    this.objectContext.prepareForAccess(this, "contacts", true);
                }
                this.contacts.add(obj);
        }	
	
	
    /**
     * List.remove drops only the first element equal to obj. Unlike the add path, the argument is
     * not converted to the local context first.
     */
    public void removeFromContacts(Contact obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contacts", true);
        }
        this.contacts.remove(obj);
	}
	    /**
	     * Same snapshot rule as getContacts: an unmodifiable copy of the sites list.
	     */
	    public List<Site> getSites() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "sites", true);
        }
        return Collections.unmodifiableList(new ArrayList<Site>(sites));
    }	

	/**
	 * Same context conversion as addToContacts, applied to a site.
	 */
	public void addToSites(Site obj) {
                if (this.objectContext != null) {
                    if (obj != null) {
                        obj = (Site)this.objectContext.localObject(obj.getObjectId(), null);
                    }
                    this.objectContext.prepareForAccess(this, "sites", true);
                }
                this.sites.add(obj);
        }	
	
	
    public void removeFromSites(Site obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "sites", true);
        }
        this.sites.remove(obj);
	}
	    /**
	     * Unmodifiable copy of the students list, taken after the relationship is prepared.
	     */
	    public List<Student> getStudentsBorn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "studentsBorn", true);
        }
        return Collections.unmodifiableList(new ArrayList<Student>(studentsBorn));
    }	

	/**
	 * Converts a non-null student into this context before adding, as the other add methods do.
	 */
	public void addToStudentsBorn(Student obj) {
                if (this.objectContext != null) {
                    if (obj != null) {
                        obj = (Student)this.objectContext.localObject(obj.getObjectId(), null);
                    }
                    this.objectContext.prepareForAccess(this, "studentsBorn", true);
                }
                this.studentsBorn.add(obj);
        }	
	
	
    public void removeFromStudentsBorn(Student obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "studentsBorn", true);
        }
        this.studentsBorn.remove(obj);
	}
	    
    /**
     * Returns the shared read-only key set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Maps each key to its value type. For a relationship key it returns the element type, so
     * contacts gives Contact.class and not List. Any other key, including null, goes to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
                return Date.class;
            }
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key)) {
                return String.class;
            }
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key)) {
                return Integer.class;
            }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
                return Date.class;
            }
        if (NAME_PROPERTY.equals(key)) {
                return String.class;
            }
        if (SACC_CODE_PROPERTY.equals(key)) {
                return Integer.class;
            }
        if (WILLOW_ID_PROPERTY.equals(key)) {
                return Long.class;
            }
        if (CONTACTS_PROPERTY.equals(key)) {
                return Contact.class;
            }
        if (SITES_PROPERTY.equals(key)) {
                return Site.class;
            }
        if (STUDENTS_BORN_PROPERTY.equals(key)) {
                return Student.class;
            }
        else
                return PersistentObject.getDataTypeForKey(key);
    }
    
    /**
     * Sets the value for the given key unless it equals the current one.
     */
    @Override    
    public void setValueForKey(String key, Object value) {
        if (key == null) return; // guard against corrupt data
        // Skips the write when the new and current values are equal, compared with compareTo for
        // BigDecimal, Integer and Date and with equals for String. For example, setting name to
        // its stored value returns early with no propertyChanged call. Values of other types, such
        // as a Long for willowId, are not compared and always reach their setter.
        if ( (value != null) && (getValueForKey(key) != null) ) {
            if (value instanceof BigDecimal) {
                // compareTo ignores BigDecimal scale, so 1.0 against a stored 1.00 counts as equal
                // and the write is skipped.
                if ((((BigDecimal)value).compareTo((BigDecimal) getValueForKey(key)) == 0)) return;
            }
            else if (value instanceof Integer) {
                if ((((Integer)value).compareTo((Integer) getValueForKey(key)) == 0)) return;
            }
            else if (value instanceof String) {
                if ((((String)value).equals((String) getValueForKey(key)))) return;
            }
            else if (value instanceof Date) {
                // Date.compareTo compares millisecond instants, so two distinct Date objects for
                // the same instant are treated as equal.
                if ((((Date)value).compareTo((Date) getValueForKey(key)) == 0)) return;
            }
        }
        else {
            // When both values are null nothing changes; when exactly one is null the write goes
            // ahead.
            if ((value == null) && (getValueForKey(key) == null)) return;
        }
        // Each attribute key goes to its typed setter, so the change is reported to the context.
        // The value must have the type that getDataTypeForKey gives for the key, or the cast
        // throws ClassCastException.
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key)) {
            setIsoCodeAlpha3((String) value);
            return;
        }
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key)) {
            setIsoCodeNumeric((Integer) value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            setName((String) value);
            return;
        }
        if (SACC_CODE_PROPERTY.equals(key)) {
            setSaccCode((Integer) value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }
        // Relationship keys and unknown keys fall through to PersistentObject.setValueForKey.
        super.setValueForKey(key, value);
    }
    
    /**
     * Returns the value for the given key.
     */
    @Override    
    public Object getValueForKey(String key) {
        // Goes through the typed getters, so context preparation still happens. Relationship keys
        // return the unmodifiable copies, and unknown keys go to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
                return getCreatedOn();
        }
        if (ISO_CODE_ALPHA3_PROPERTY.equals(key)) {
                return getIsoCodeAlpha3();
        }
        if (ISO_CODE_NUMERIC_PROPERTY.equals(key)) {
                return getIsoCodeNumeric();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
                return getModifiedOn();
        }
        if (NAME_PROPERTY.equals(key)) {
                return getName();
        }
        if (SACC_CODE_PROPERTY.equals(key)) {
                return getSaccCode();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
                return getWillowId();
        }
        if (CONTACTS_PROPERTY.equals(key)) {
                return getContacts();
        }
        if (SITES_PROPERTY.equals(key)) {
                return getSites();
        }
        if (STUDENTS_BORN_PROPERTY.equals(key)) {
                return getStudentsBorn();
        }	else
                return super.getValueForKey(key);
    }
    
   /**
     * Adds a value to the to-many relationship for the given key unless it is already present.
     */
	@Override
	public void addValueForKey(String key, Object value) {
		// Ignore Identical Objects
		if (key == null) return;
		// For a to-many key this is an unmodifiable copy, used only to look for an element equal
		// to value. If one is found, nothing is added.
		List c = (List) getValueForKey(key);
		if (c != null) {
			for (int i=0; i<c.size(); i++) {
				if (c.get(i).equals(value)) return;
			}
		}

    	// Each relationship key goes to its addTo method, which moves the value into this context;
    	// other keys go to the superclass.
    	if (CONTACTS_PROPERTY.equals(key)) {
    		addToContacts((Contact) value);
    		return;
    	} 
    	if (SITES_PROPERTY.equals(key)) {
    		addToSites((Site) value);
    		return;
    	} 
    	if (STUDENTS_BORN_PROPERTY.equals(key)) {
    		addToStudentsBorn((Student) value);
    		return;
    	} 
    
    	else
    		super.addValueForKey(key, value);
    }
	
   /**
     * Removes a value from the to-many relationship for the given key.
     */
	@Override
	public void removeValueForKey(String key, Object value) {
		// Make sure that this is not a null operation
		if (key == null) return;

    	// Routed to the removeFrom methods with no membership check, so removing an absent value
    	// leaves the list unchanged.
    	if (CONTACTS_PROPERTY.equals(key)) {
    		removeFromContacts((Contact) value);
    		return;
    	} 
    	if (SITES_PROPERTY.equals(key)) {
    		removeFromSites((Site) value);
    		return;
    	} 
    	if (STUDENTS_BORN_PROPERTY.equals(key)) {
    		removeFromStudentsBorn((Student) value);
    		return;
    	} 
    
    	else
    		super.removeValueForKey(key, value);
    }

   /**
     * Checks the maximum widths of the text fields, then runs the inherited validation.
     */
	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Width is String.length(): a four-character code such as "ABCD" adds a failure and "ABC"
		// passes. A null value is not checked.
		if ( (getIsoCodeAlpha3() != null) && (getIsoCodeAlpha3().length() > 3) ) 
           	validationResult.addFailure(ValidationFailure.validationFailure(this, "isoCodeAlpha3", "The maximum width for this field is 3."));
        // A 51-character name adds a failure; 50 characters pass.
        if ( (getName() != null) && (getName().length() > 50) ) 
           	validationResult.addFailure(ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 50."));
		// Failures are added to the shared result, not thrown, and the inherited checks run after
		// these, so one call collects every failure.
		super.validateForSave(validationResult);
        }

	}
