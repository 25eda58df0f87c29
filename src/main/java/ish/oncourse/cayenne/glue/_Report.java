/*
 * Holds a report's persisted values (name, entity, key code, sort expression, version number,
 * hidden and visible flags, timestamps, two byte arrays and an id) plus a to-many list of
 * ReportTagRelation links. Accessors ask the attached Cayenne object context to prepare each
 * property, and setters report old and new values so the context tracks changes. The tag list is
 * exposed only as a read-only copy and changes through the add and remove methods, which the
 * key-based add and remove route to. String-keyed get and set dispatch to typed accessors, and
 * validateForSave checks column widths before the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ReportTagRelation;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

public abstract class _Report extends TaggablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;
    
    /**
     * These names are the keys for the key-based methods and the names passed to the object
     * context. TAGGING_RELATIONS_PROPERTY names the to-many list rather than a single value.
     */
    public static final String COMPILED_REPORT_PROPERTY = "compiledReport";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATA_PROPERTY = "data";
    public static final String ENTITY_PROPERTY = "entity";
    public static final String ID_PROPERTY = "id";
    public static final String IS_HIDDEN_PROPERTY = "isHidden";
    public static final String IS_VISIBLE_PROPERTY = "isVisible";
    public static final String KEY_CODE_PROPERTY = "keyCode";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String SORT_ON_PROPERTY = "sortOn";
    public static final String VERSION_NUMBER_PROPERTY = "versionNumber";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    /**
     * Holds this entity's own property names in declaration order, the relationship included, and
     * exposes them read-only through getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(COMPILED_REPORT_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DATA_PROPERTY);
        keys.add(ENTITY_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(IS_HIDDEN_PROPERTY);
        keys.add(IS_VISIBLE_PROPERTY);
        keys.add(KEY_CODE_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(SORT_ON_PROPERTY);
        keys.add(VERSION_NUMBER_PROPERTY);
        keys.add(TAGGING_RELATIONS_PROPERTY);
       
        _PropertyKeys = Collections.unmodifiableSet(keys); 
    }
        
    /**
     * The byte[] getters return the stored array itself, not a copy.
     */
    private byte[] compiledReport;
    private Date createdOn;
    private byte[] data;
    private String entity;
    private Long id;
    private Boolean isHidden;
    private Boolean isVisible;
    private String keyCode;
    private Date modifiedOn;
    private String name;
    private String sortOn;
    private Integer versionNumber;
    
    /**
     * Holds this report's tag links; addToTaggingRelations and removeFromTaggingRelations change
     * this list in place.
     */
    private List<ReportTagRelation> taggingRelations;

    public byte[] getCompiledReport() {
        // Lets the context load this object's state before the field is read; an object with no
        // context skips this.
        if ( objectContext != null )
            objectContext.prepareForAccess(this, COMPILED_REPORT_PROPERTY, false);
        return compiledReport;
    }

    public void setCompiledReport(byte[] newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, COMPILED_REPORT_PROPERTY, false);
        // Reading oldValue after preparing access gives the context the loaded value to compare
        // against in its change record.
        Object oldValue = this.compiledReport;
        this.compiledReport = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, COMPILED_REPORT_PROPERTY, oldValue, newValue);
    }

    public Date getCreatedOn() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return createdOn;
    }

    public void setCreatedOn(Date newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        Object oldValue = this.createdOn;
        this.createdOn = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, newValue);
    }

    public byte[] getData() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        return data;
    }

    public void setData(byte[] newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, DATA_PROPERTY, false);
        Object oldValue = this.data;
        this.data = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, DATA_PROPERTY, oldValue, newValue);
    }

    public String getEntity() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        return entity;
    }

    public void setEntity(String newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, ENTITY_PROPERTY, false);
        Object oldValue = this.entity;
        this.entity = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, ENTITY_PROPERTY, oldValue, newValue);
    }

    /**
     * Overrides a superclass getter, so code holding the supertype reads this entity's id through
     * the same context-aware path.
     */
    @Override
    public Long getId() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        return id;
    }

    public void setId(Long newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        Object oldValue = this.id;
        this.id = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, newValue);
    }

    public Boolean getIsHidden() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, IS_HIDDEN_PROPERTY, false);
        return isHidden;
    }

    public void setIsHidden(Boolean newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, IS_HIDDEN_PROPERTY, false);
        Object oldValue = this.isHidden;
        this.isHidden = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, IS_HIDDEN_PROPERTY, oldValue, newValue);
    }

    public Boolean getIsVisible() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, IS_VISIBLE_PROPERTY, false);
        return isVisible;
    }

    public void setIsVisible(Boolean newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, IS_VISIBLE_PROPERTY, false);
        Object oldValue = this.isVisible;
        this.isVisible = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, IS_VISIBLE_PROPERTY, oldValue, newValue);
    }

    public String getKeyCode() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        return keyCode;
    }

    public void setKeyCode(String newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, KEY_CODE_PROPERTY, false);
        Object oldValue = this.keyCode;
        this.keyCode = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, KEY_CODE_PROPERTY, oldValue, newValue);
    }

    public Date getModifiedOn() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return modifiedOn;
    }

    public void setModifiedOn(Date newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Object oldValue = this.modifiedOn;
        this.modifiedOn = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, newValue);
    }

    public String getName() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        return name;
    }

    public void setName(String newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        Object oldValue = this.name;
        this.name = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, newValue);
    }

    public String getSortOn() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, SORT_ON_PROPERTY, false);
        return sortOn;
    }

    public void setSortOn(String newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, SORT_ON_PROPERTY, false);
        Object oldValue = this.sortOn;
        this.sortOn = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, SORT_ON_PROPERTY, oldValue, newValue);
    }

    public Integer getVersionNumber() {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        return versionNumber;
    }

    public void setVersionNumber(Integer newValue) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, VERSION_NUMBER_PROPERTY, false);
        Object oldValue = this.versionNumber;
        this.versionNumber = newValue;
        if ( objectContext != null )
            objectContext.propertyChanged(this, VERSION_NUMBER_PROPERTY, oldValue, newValue);
    }

    @Override
    public List<ReportTagRelation> getTaggingRelations() {
        // Unlike the scalar getters, this passes true when preparing access for the relationship.
        if ( objectContext != null )
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        // Returns a read-only snapshot. Later adds or removes do not show in an already returned
        // list, and trying to modify it throws UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<ReportTagRelation>(taggingRelations));
    }

    public void addToTaggingRelations(ReportTagRelation relation) {
        if ( objectContext != null ) {
            // With a context present, the caller's relation is swapped for the instance registered
            // in this object's context, looked up by its object id, so the list holds this
            // context's copy. A null relation skips the lookup and is added as null.
            if ( relation != null )
                relation = (ReportTagRelation) objectContext.localObject(relation.getObjectId(), null);
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.add(relation);
    }

    public void removeFromTaggingRelations(ReportTagRelation relation) {
        if ( objectContext != null )
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        // Drops the first element equal to relation; a relation that is absent leaves the list
        // unchanged.
        taggingRelations.remove(relation);
    }

	/**
	 * Return an unmodifiable set of property keys for this entity.
	 */
	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}

	/**
	 * Return a Java class for the given property key.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		// Maps each key to the Java type of its value. For taggingRelations this is the element
		// type ReportTagRelation, not List; unknown and null keys fall back to PersistentObject's
		// mapping.
		if ( COMPILED_REPORT_PROPERTY.equals(key) ) 
			return byte[].class;
		
		if ( CREATED_ON_PROPERTY.equals(key) ) 
			return Date.class;
		
		if ( DATA_PROPERTY.equals(key) ) 
			return byte[].class;
		
		if ( ENTITY_PROPERTY.equals(key) ) 
			return String.class;
			
		if ( ID_PROPERTY.equals(key) )
			return Long.class;
			
		if ( IS_HIDDEN_PROPERTY.equals(key) )
			return Boolean.class;
			
		if ( IS_VISIBLE_PROPERTY.equals(key) )
			return Boolean.class;
			
		if ( KEY_CODE_PROPERTY.equals(key) )
			return String.class;
			
		if ( MODIFIED_ON_PROPERTY.equals(key) )
			return Date.class;
			
		if ( NAME_PROPERTY.equals(key) )
			return String.class;
			
		if ( SORT_ON_PROPERTY.equals(key) )
			return String.class;
			
		if ( VERSION_NUMBER_PROPERTY.equals(key) )
			return Integer.class;
			
		if ( TAGGING_RELATIONS_PROPERTY.equals(key) )
			return ReportTagRelation.class;
			
		return PersistentObject.getDataTypeForKey(key);
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored rather than passed to the superclass.
		if (key == null) {
			return;
		}
		// Skips the write when the value matches the current one, so no change reaches the
		// context. A name of "Invoices" replacing "Invoices" returns here through equals, and
		// versionNumber 2 over 2 returns through compareTo. Boolean, Long and byte[] values have
		// no branch, so setting isHidden to TRUE when it already holds TRUE still calls
		// setIsHidden.
		if (value != null && getValueForKey(key) != null) {
			if (value instanceof BigDecimal) {
				if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
					return; // values unchanged
				}
			} else if (value instanceof Integer) {
				if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
					return; // values unchanged
				}
			} else if (value instanceof String) {
				if (((String) value).equals(getValueForKey(key))) {
					return; // values unchanged
				}
			} else if (value instanceof Date) {
				if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
					return; // values unchanged
				}
			}
		} else if (value == null && getValueForKey(key) == null) {
			// Null over null is a no-op; any other mix of null and non-null falls through and is
			// written.
			return; // values unchanged
		}
		
		
		// Routes known keys to typed setters, so the value must already have the type
		// getDataTypeForKey gives for that key. taggingRelations has no branch here, so that key
		// reaches the superclass.
		if ( COMPILED_REPORT_PROPERTY.equals(key) ) {
			setCompiledReport((byte[]) value);
			return;
		}
		
		if ( CREATED_ON_PROPERTY.equals(key) ) {
			setCreatedOn((Date) value);
			return;
		}
		
		if ( DATA_PROPERTY.equals(key) ) {
			setData((byte[]) value);
			return;
		}

		if ( ENTITY_PROPERTY.equals(key) ) {
			setEntity((String) value);
			return;
		}

		if ( ID_PROPERTY.equals(key) ) {
			setId((Long) value);
			return;
		}

		if ( IS_HIDDEN_PROPERTY.equals(key) ) {
			setIsHidden((Boolean) value);
			return;
		}
		
		if ( IS_VISIBLE_PROPERTY.equals(key) ) {
			setIsVisible((Boolean) value);
			return;
		}
		
		if ( KEY_CODE_PROPERTY.equals(key) ) {
			setKeyCode((String) value);
			return;
		}
		
		if ( MODIFIED_ON_PROPERTY.equals(key) ) {
			setModifiedOn((Date) value);
			return;
		}
		
		if ( NAME_PROPERTY.equals(key) ) {
			setName((String) value);
			return;
		}
		
		if ( SORT_ON_PROPERTY.equals(key) ) {
			setSortOn((String) value);
			return;
		}
		if ( VERSION_NUMBER_PROPERTY.equals(key) ) {
			setVersionNumber((Integer) value);
			return;
		}
		
		// Any key not matched above is handled by the superclass.
		super.setValueForKey(key, value);
	}
	
	@Override
	public Object getValueForKey(String key) {
		if ( COMPILED_REPORT_PROPERTY.equals(key) ) {
			return getCompiledReport();
		}
		
		if ( CREATED_ON_PROPERTY.equals(key) ) {
			return getCreatedOn();
		}
			
		if ( DATA_PROPERTY.equals(key) ) {
			return getData();
		}


		if ( ENTITY_PROPERTY.equals(key) ) {
			return getEntity();
		}

		if ( ID_PROPERTY.equals(key) ) {
			return getId();
		}
		
		if ( IS_HIDDEN_PROPERTY.equals(key) ) {
			return getIsHidden();
		}
		
		if ( IS_VISIBLE_PROPERTY.equals(key) ) {
			return getIsVisible();
		}
		
		if ( KEY_CODE_PROPERTY.equals(key) ) {
			return getKeyCode();
		}
		
		if ( MODIFIED_ON_PROPERTY.equals(key) ) {
			return getModifiedOn();
		}
		
		if ( NAME_PROPERTY.equals(key) ) {
			return getName();
		}
		
		if ( SORT_ON_PROPERTY.equals(key) ) {
			return getSortOn();
		}
		
		if ( VERSION_NUMBER_PROPERTY.equals(key) ) {
			return getVersionNumber();
		}

		// Returns the read-only snapshot from getTaggingRelations, which addValueForKey below
		// scans for duplicates.
		if ( TAGGING_RELATIONS_PROPERTY.equals(key) ) {
			return getTaggingRelations();
		}
		
		return super.getValueForKey(key);
	}
	
	
	@Override
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		
		// Looks for value in the list held under key, using equals, and returns early if it is
		// found. Adding the same ReportTagRelation twice through this method therefore leaves one
		// entry.
		List valueList = (List) getValueForKey(key);
		if (valueList != null) {
			for (int i = 0; i < valueList.size(); i++) {
				if (valueList.get(i).equals(value)) {
					return; // valueList unchanged
				}
			}
		}
		
		// Only taggingRelations is handled here, through addToTaggingRelations so that the
		// context-local lookup applies; other keys go to the superclass.
		if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
			addToTaggingRelations((ReportTagRelation) value);
			return;
		}
		super.addValueForKey(key, value);
	}

	@Override
	public void removeValueForKey(String key, Object value) {
		if (key == null) {
			return;
		}
		// Removal of a tag link goes through removeFromTaggingRelations, which leaves the list
		// unchanged when the relation is absent.
		if ( TAGGING_RELATIONS_PROPERTY.equals(key) ) {
			removeFromTaggingRelations((ReportTagRelation) value);
			return;
		}
		
		super.removeValueForKey(key, value);
	}
	
	@Override
	public void validateForSave(ValidationResult result) {
	
		// Each width check is independent and applies only to non-null values, so one save can
		// collect several failures. An entity of 41 characters and a name of 101 characters add
		// two failures, while values exactly at their limits of 40, 80, 100 and 200 pass.
		if ( getEntity() != null && getEntity().length() > 40 ) {
			result.addFailure(ValidationFailure.validationFailure(this, ENTITY_PROPERTY, "The maximum width for this field is 40."));
		}
		
		if ( getKeyCode() != null && getKeyCode().length() > 80 ) {
			result.addFailure(ValidationFailure.validationFailure(this, KEY_CODE_PROPERTY, "The maximum width for this field is 80."));
		}
		
		if ( getName() != null && getName().length() > 100 ) {
			result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 100."));
		}
		
		if ( getSortOn() != null && getSortOn().length() > 200 ) {
			result.addFailure(ValidationFailure.validationFailure(this, SORT_ON_PROPERTY, "The maximum width for this field is 200."));
		}
			
		// The superclass's validation runs last and adds to the same result.
		super.validateForSave(result);
	}
	
}
