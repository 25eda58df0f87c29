/*
 * Adds a to-one link to a CourseClass on top of the tag relation entity, held in a Cayenne
 * ValueHolder, and adds it to the inherited key-coding methods. The key set is TagRelation's keys
 * followed by taggedCourseClass. The get and set key methods handle that key through the typed
 * accessors and give every other key to TagRelation. addValueForKey skips values already present
 * before delegating; removal and validateForSave only delegate.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_COURSE_CLASS_PROPERTY = "taggedCourseClass";

    /**
     * TagRelation's keys first, then taggedCourseClass, wrapped read-only.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keySet = new LinkedHashSet<String>();
        keySet.addAll(TagRelation._PropertyKeys);
        keySet.add(TAGGED_COURSE_CLASS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keySet);
    }

    /**
     * Holder for the tagged course class; reads and writes go through getValue and setValue.
     */
    private ValueHolder taggedCourseClass;
        
    /**
     * Prepares the relationship (flag true) when a context is attached, then casts the held value
     * to CourseClass.
     */
    public CourseClass getTaggedCourseClass() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "taggedCourseClass", true);
        }	
	return (CourseClass)taggedCourseClass.getValue();
    }

    /**
     * A non-null argument is replaced by its instance in this object's context before it is
     * stored; null clears the tag's target.
     */
    public void setTaggedCourseClass(CourseClass taggedCourseClass) {
                if (taggedCourseClass != null) {
                    taggedCourseClass = (CourseClass)this.getObjectContext().localObject(taggedCourseClass.getObjectId(), null);
                }
                if (this.objectContext != null) {
                    this.objectContext.prepareForAccess(this, "taggedCourseClass", true);
                }
        	this.taggedCourseClass.setValue(taggedCourseClass);
    }
    	    
    /**
     * Returns the shared read-only key set, parent keys included.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * taggedCourseClass maps to CourseClass.class; any other key goes to
     * TagRelation.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) {
                return CourseClass.class;
            }
        else
                return TagRelation.getDataTypeForKey(key);
    }
    
    /**
     * Sets the value for the given key unless it equals the current one.
     */
    @Override    
    public void setValueForKey(String key, Object value) {
        if (key == null) return; // guard against corrupt data
        // No comparison branch handles a CourseClass, so reassigning the same one still reaches
        // setTaggedCourseClass; a null value with a null current value returns early.
        if ( (value != null) && (getValueForKey(key) != null) ) {
            if (value instanceof BigDecimal) {
                if ((((BigDecimal)value).compareTo((BigDecimal) getValueForKey(key)) == 0)) return;
            }
            else if (value instanceof Integer) {
                if ((((Integer)value).compareTo((Integer) getValueForKey(key)) == 0)) return;
            }
            else if (value instanceof String) {
                if ((((String)value).equals((String) getValueForKey(key)))) return;
            }
            else if (value instanceof Date) {
                if ((((Date)value).compareTo((Date) getValueForKey(key)) == 0)) return;
            }
        }
        else {
            if ((value == null) && (getValueForKey(key) == null)) return;
        }
        // Sends the key to the typed setter so the context conversion applies.
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) {
            setTaggedCourseClass((CourseClass) value);
            return;
        }
        super.setValueForKey(key, value);
    }
    
    /**
     * Returns the value for the given key.
     */
    @Override    
    public Object getValueForKey(String key) {
        // Uses the typed getter so the relationship is prepared before it is returned.
        if (TAGGED_COURSE_CLASS_PROPERTY.equals(key)) {
                return getTaggedCourseClass();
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
		// Ignores the add when an element equal to value is already in the list for the key.
		List c = (List) getValueForKey(key);
		if (c != null) {
			for (int i=0; i<c.size(); i++) {
				if (c.get(i).equals(value)) return;
			}
		}

    	super.addValueForKey(key, value);
    }
	
   /**
     * Removes a value from the to-many relationship for the given key.
     */
	@Override
	public void removeValueForKey(String key, Object value) {
		// Make sure that this is not a null operation
		if (key == null) return;

    	else
    		super.removeValueForKey(key, value);
    }

	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Adds nothing beyond the parent's validation.
		super.validateForSave(validationResult);
        
        }

	}
