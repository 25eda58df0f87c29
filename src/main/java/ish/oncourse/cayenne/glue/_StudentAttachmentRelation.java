/*
 * Adds a to-one link from an attachment relation to a Student on top of the AttachmentRelation
 * entity. The link can be used through getAttachedStudent and setAttachedStudent or through
 * string-keyed KeyCoding calls. The key methods route ATTACHED_STUDENT_PROPERTY to those accessors
 * and delegate all other keys to AttachmentRelation. Whenever the property is read or written, the
 * object context, if one exists, first prepares it for access. Only then is the value holder used.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Student;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _StudentAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /* Relationship name */
    public static final String ATTACHED_STUDENT_PROPERTY = "attachedStudent";

    /**
     * Ordered copy of the parent's keys with attachedStudent added at the end, wrapped so that
     * callers cannot add or remove keys.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> tmp = new LinkedHashSet<String>();
        tmp.addAll(AttachmentRelation._PropertyKeys);
        tmp.add(ATTACHED_STUDENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(tmp);
    }

    private ValueHolder attachedStudent;

    public Student getAttachedStudent()  {        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_STUDENT_PROPERTY, true);
        }
        return (Student)attachedStudent.getValue();
    }

    public void setAttachedStudent(Student value) {
        if(value != null) {
            // Looks up the same Student by its object id in this object's context and stores that
            // instance instead of the one passed in.
            value = (Student)getObjectContext().localObject(value.getObjectId(), null);
        }      
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_STUDENT_PROPERTY, true);
        }
        this.attachedStudent.setValue(value);      
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Gives Student.class for attachedStudent and falls back to AttachmentRelation's static lookup
     * for every other key.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if(ATTACHED_STUDENT_PROPERTY.equals(propertyName)){
            return Student.class;
        }
        return AttachmentRelation.getDataTypeForKey(propertyName);
    }

    public void setValueForKey(String key, Object value){        
        if(key==null){
            return;
        }
        // If both the incoming and the current value are null the call returns; if only one is
        // null the write still happens.
        if(value == null || getValueForKey(key)==null){
            if(value == null && getValueForKey(key)==null){
                return;
            }
        }else{
            // For two non-null values the check follows the new value's type: a BigDecimal 2.50
            // against a stored 2.5 compares as 0 and nothing is written, while a Student value is
            // never compared and goes straight to the setter.
            if(value instanceof BigDecimal){
                if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key))==0){
                    return;
                }
            }else if(value instanceof Integer){
                if(((Integer)value).compareTo((Integer)getValueForKey(key))==0){
                    return;
                }
            }else if(value instanceof String){
                if(((String)value).equals((String)getValueForKey(key))){
                    return;
                }
            }else if(value instanceof Date){
                if(((Date)value).compareTo((Date)getValueForKey(key))==0){
                    return;
                }
            }
        }
        
        if(ATTACHED_STUDENT_PROPERTY.equals(key)){
            setAttachedStudent((Student)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key){
        if(ATTACHED_STUDENT_PROPERTY.equals(key)){
            return getAttachedStudent();
        }
        return super.getValueForKey(key);
    }
    
    public void addValueForKey(String key, Object value){
        if(key==null){
            return;
        }
        // Reads the key's current value as a List and returns without adding if any element equals
        // the value, so adding c to [a, c] leaves the list as it was.
        java.util.List toBeSavedValue = (java.util.List)getValueForKey(key);
        if(toBeSavedValue!=null){
            for(int i=0;i<toBeSavedValue.size();i++){
                if(toBeSavedValue.get(i).equals(value)){
                    return;
                }
            }
        }
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value){
        // Only a null key is ignored; removal passes straight to the parent with no presence check
        // here.
        if(key==null){
            return;
        }
        super.removeValueForKey(key, value);
    }
    
	public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}

}
