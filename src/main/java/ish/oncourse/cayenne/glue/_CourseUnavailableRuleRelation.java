/*
 * Extends the UnavailableRuleRelation entity with a single to-one link to a Course, kept in a
 * ValueHolder. The property key set lists the parent's keys and then course. The string-keyed
 * methods handle course directly and send all other keys to UnavailableRuleRelation, so this class
 * only adds to the parent's behaviour.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String COURSE_PROPERTY = "course";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeyValues = new LinkedHashSet<String>();
        // The parent keys are copied in first, keeping their order, and course is appended last
        // before the set is made unmodifiable.
        propertyKeyValues.addAll(UnavailableRuleRelation._PropertyKeys);
    
        propertyKeyValues.add("course");
    
        _PropertyKeys = Collections.unmodifiableSet(propertyKeyValues);
    }

    private ValueHolder course;

    /**
     * Prepares the link with lazy faulting on, then casts the holder's value to Course.
     */
    public Course getCourse() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
        }
        return (Course)course.getValue();
    }

    /**
     * A non-null course is looked up by ObjectId in this object's context and that local instance
     * is stored instead. Null clears the link directly.
     */
    public void setCourse(Course course) {
        if (course != null) {
            course = (Course)getObjectContext().localObject(course.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
        }
        this.course.setValue(course);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static, so it hides the parent's method. Keys other than course, null included, are resolved
     * by UnavailableRuleRelation.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
    
        if ("course".equals(key)) {
            return Course.class;
        }
    
        return UnavailableRuleRelation.getDataTypeForKey(key);
    }

    /**
     * A null key is ignored. A write is skipped when it changes nothing: equal BigDecimal
     * (compareTo, so 5.0 and 5.00 match), Integer, String or Date values, or null over null. A
     * non-null Course value is not compared and always reaches setCourse.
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
                
        if ("course".equals(key)) {
            setCourse((Course)value);
        } 
        else {
            super.setValueForKey(key, value);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        if ("course".equals(key)) {
            return getCourse();
        }
    
        return super.getValueForKey(key);
    }

    /**
     * Returns early when an equal element is already listed under key. Otherwise the superclass
     * performs the add, since this class has no to-many link of its own.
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
     * Null keys are ignored; all others go to the superclass without a presence check.
     */
    @Override
    public void removeValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }
        
        super.removeValueForKey(key, obj);
    }

    /**
     * No checks are added; the result holds only what the superclass records.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
