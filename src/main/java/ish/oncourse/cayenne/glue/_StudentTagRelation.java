/*
 * Abstract Cayenne persistent base for a tag relation whose target is a student, extending
 * TagRelation with one to-one relationship, taggedStudent. Its key set and type lookup extend
 * TagRelation's, and the string-keyed accessors handle taggedStudent themselves and send every
 * other key to TagRelation. The relationship getter faults through prepareForAccess, and the
 * setter first moves the student into this object's context before storing it in a ValueHolder.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.TagRelation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _StudentTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_STUDENT_PROPERTY = "taggedStudent";

    /**
     * TagRelation's keys are copied first and taggedStudent is appended, so iteration lists
     * inherited keys before this entity's own key.
     */
    public static final Set<String> _PropertyKeys;
	static {
		Set<String> p = new LinkedHashSet<String>();
		p.addAll(TagRelation._PropertyKeys);
		p.add(TAGGED_STUDENT_PROPERTY);

		_PropertyKeys = Collections.unmodifiableSet(p);
    }
    
    private ValueHolder taggedStudent;

    /**
     * The value is faulted with lazy faulting before the holder is read and cast to Student.
     */
    public Student getTaggedStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_STUDENT_PROPERTY, true);
        }
        return (Student)this.taggedStudent.getValue();
    }
    /**
     * A non-null student is replaced by the instance with the same object id in this object's
     * context; null clears the link.
     */
    public void setTaggedStudent(Student taggedStudent) {
        if (taggedStudent != null) {
           taggedStudent = (Student)getObjectContext().localObject(taggedStudent.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_STUDENT_PROPERTY, true);
        }
        this.taggedStudent.setValue(taggedStudent);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Only "taggedStudent" is resolved here, to Student.class; every other name is looked up by
     * TagRelation.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if (TAGGED_STUDENT_PROPERTY.equals(propertyName)) {
            return Student.class;
        }
        return TagRelation.getDataTypeForKey(propertyName);
    }    
        

    /**
     * Sets the value for the given key, skipping the update when the new value equals the current one.
     */
    @Override
    public void setValueForKey(String key, Object object) {
        if (key == null) {
            return;
        }
        
        // Equal non-null values and null over null return early with no setter call; a Student is
        // not compared, so setting the same student again still reaches setTaggedStudent.
        if (object != null && getValueForKey(key) != null) {

            if (object instanceof java.math.BigDecimal && ((java.math.BigDecimal) object).compareTo((java.math.BigDecimal) getValueForKey(key)) == 0) {
                return;
            }
            
            else if (object instanceof java.lang.Integer && ((java.lang.Integer) object).compareTo((java.lang.Integer) getValueForKey(key)) == 0) {
                return;
            }

            else if (object instanceof java.lang.String && ((java.lang.String) object).equals(getValueForKey(key))) {
                return;
            }          
            
            else if (object instanceof java.util.Date && ((java.util.Date) object).compareTo((java.util.Date) getValueForKey(key)) == 0) {
                return;
            }            
            
        }
        else if (object == null && getValueForKey(key) == null) {
            return;
        }
        
		// Only taggedStudent is dispatched here; inherited keys go to TagRelation's
		// setValueForKey.
		if(TAGGED_STUDENT_PROPERTY.equals(key)) {
			setTaggedStudent((Student)object);
		}
		else {
			super.setValueForKey(key, object);
		}
    }

    @Override
    public Object getValueForKey(String key) {
		if(TAGGED_STUDENT_PROPERTY.equals(key)) {
			return getTaggedStudent();
		}
		else {
			return super.getValueForKey(key);
		}
    }    
    
    /**
     * The key's current value is read as a list, and an object equal to an existing element is not
     * added again.
     */
    @Override
	public void addValueForKey(String key, Object object) {
        if (key == null) {
            return;
        }
		
		@SuppressWarnings("unchecked")
		List<Object> objects = (List<Object>) getValueForKey(key);
		
        if (objects != null) {
        	for (int index = 0; index < objects.size(); index++) {
				if (objects.get(index).equals(object)) {
					return;
				}
			}
        }
		super.addValueForKey(key, object);
	}

	@Override
	public void removeValueForKey(String key, Object object) {
        if (key == null) {
            return;
        }
		super.removeValueForKey(key, object);
	}

	/**
	 * No checks are added for taggedStudent, so validation is exactly TagRelation's.
	 */
	@Override
    public void validateForSave(ValidationResult validationResult) {
         super.validateForSave(validationResult);
    }
    
}
