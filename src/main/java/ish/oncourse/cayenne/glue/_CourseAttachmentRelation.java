/*
 * Adds a to-one link to a Course on top of the attachment relation entity, held in a Cayenne
 * ValueHolder, and adds that key to the inherited key-coding methods. The key set is the parent's
 * keys plus attachedCourse. The get and set key methods send that key to the typed accessors and
 * every other key to AttachmentRelation. addValueForKey drops values already present before
 * delegating, while removeValueForKey and validateForSave only delegate.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Course;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_COURSE_PROPERTY = "attachedCourse";

    /**
     * Parent keys come first, then attachedCourse; the finished set is read-only.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keySet = new LinkedHashSet<String>();
        keySet.addAll(AttachmentRelation._PropertyKeys);
        keySet.add(ATTACHED_COURSE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keySet);
    }

    /**
     * Holder for the linked course. Reads and writes go through getValue and setValue on the
     * holder, not through a plain field.
     */
    private ValueHolder attachedCourse;
        
    /**
     * Prepares the relationship (flag true) when a context is attached, then casts the holder's
     * value to Course.
     */
    public Course getAttachedCourse() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "attachedCourse", true);
        }	
	return (Course)attachedCourse.getValue();
    }

    /**
     * A non-null course is swapped for its instance in this object's context before it is stored,
     * so the stored course belongs to the same context. A null argument clears the link.
     */
    public void setAttachedCourse(Course attachedCourse) {
                if (attachedCourse != null) {
                    attachedCourse = (Course)this.getObjectContext().localObject(attachedCourse.getObjectId(), null);
                }
                if (this.objectContext != null) {
                    this.objectContext.prepareForAccess(this, "attachedCourse", true);
                }
        	this.attachedCourse.setValue(attachedCourse);
    }
    	    
    /**
     * Returns the shared read-only key set, parent keys included.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * Only attachedCourse is answered here; every other key, including null, goes to
     * AttachmentRelation.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (ATTACHED_COURSE_PROPERTY.equals(key)) {
                return Course.class;
            }
        else
                return AttachmentRelation.getDataTypeForKey(key);
    }
    
    /**
     * Sets the value for the given key unless it equals the current one.
     */
    @Override    
    public void setValueForKey(String key, Object value) {
        if (key == null) return; // guard against corrupt data
        // A Course matches none of the compared types, so setting the same course again still
        // calls setAttachedCourse; only a null value with a null current course returns early.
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
        // The course key goes to the typed setter so the context conversion happens; other keys go
        // to the superclass.
        if (ATTACHED_COURSE_PROPERTY.equals(key)) {
            setAttachedCourse((Course) value);
            return;
        }
        super.setValueForKey(key, value);
    }
    
    /**
     * Returns the value for the given key.
     */
    @Override    
    public Object getValueForKey(String key) {
        // Reads through the typed getter so the relationship is prepared first.
        if (ATTACHED_COURSE_PROPERTY.equals(key)) {
                return getAttachedCourse();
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
		// Scans the list held for the key for an element equal to value, so a repeated add is
		// ignored.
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
		// Adds no checks of its own; all validation comes from the parent.
		super.validateForSave(validationResult);
        
        }

	}
