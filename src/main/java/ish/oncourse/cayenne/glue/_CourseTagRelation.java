/*
 * Extends the TagRelation entity with one to-one link to a Course, stored in a ValueHolder. Its
 * property key set is the parent's keys followed by taggedCourse. Each string-keyed method handles
 * taggedCourse itself and hands every other key to TagRelation, so this class only adds to the
 * parent's behaviour and never replaces it.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.TagRelation;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_COURSE_PROPERTY = "taggedCourse";

    public static final Set<String> _PropertyKeys;

    static {
        // The parent keys are copied first so their order is kept and taggedCourse comes last. The
        // set is then frozen as unmodifiable.
        Set<String> propertyKeyValues = new LinkedHashSet<String>();
        propertyKeyValues.addAll(TagRelation._PropertyKeys);
    
        propertyKeyValues.add("taggedCourse");
    
        _PropertyKeys = Collections.unmodifiableSet(propertyKeyValues);
    }

    private ValueHolder taggedCourse;

    /**
     * Prepares the link with lazy faulting enabled, then casts the holder's value to Course.
     */
    public Course getTaggedCourse() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_COURSE_PROPERTY, true);
        }
        return (Course)taggedCourse.getValue();
    }

    /**
     * A non-null course is replaced by the instance this object's context holds for the same
     * ObjectId. Null clears the link with no lookup.
     */
    public void setTaggedCourse(Course taggedCourse) {
        if (taggedCourse != null) {
            taggedCourse = (Course)getObjectContext().localObject(taggedCourse.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_COURSE_PROPERTY, true);
        }
        this.taggedCourse.setValue(taggedCourse);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * This static method hides the parent's rather than overriding it. Any key other than
     * taggedCourse, including null, is answered by TagRelation.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
    
        if ("taggedCourse".equals(key)) {
            return Course.class;
        }
    
        return TagRelation.getDataTypeForKey(key);
    }

    /**
     * A null key is ignored. A write is skipped when nothing would change: equal BigDecimal (by
     * compareTo), Integer, String or Date values, or null over null. A non-null Course is never
     * compared, so it always reaches setTaggedCourse.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        
        if (value != null && getValueForKey(key) != null) {
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
             
            } else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }        
            
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
                
        if ("taggedCourse".equals(key)) {
            setTaggedCourse((Course)value);
        } 
        else {
            super.setValueForKey(key, value);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if ("taggedCourse".equals(key)) {
            return getTaggedCourse();
        }
    
        return super.getValueForKey(key);
    }

    /**
     * Returns early when an equal element is already in the list for key. Otherwise the add is
     * left entirely to the superclass, since this class declares no to-many link.
     */
    @Override
    public void addValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }
        List toMany = (List)getValueForKey(key);
        if (toMany != null) {
            for (int i = 0; i < toMany.size(); i++) {
                if (toMany.get(i).equals(obj)) {
                    return;
                }
            }
        }
            
        super.addValueForKey(key, obj);
    }

    /**
     * A null key is ignored; every other key, with no presence check, goes to the superclass.
     */
    @Override
    public void removeValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }
        
        super.removeValueForKey(key, obj);
    }

    /**
     * Adds no checks; the validation outcome is what the superclass records.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
