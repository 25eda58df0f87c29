/*
 * Holds the stored state of a prior-learning record: timestamps, an id, free-text notes, two
 * to-many lists (attachment relations and outcomes) and to-one links to a Qualification and a
 * Student. Getters call prepareForAccess on the attached context before reading. Attribute setters
 * also report the old and new values through propertyChanged. To-one targets sit in ValueHolders,
 * and a non-null target is swapped for its instance in this object's context before it is stored.
 * The lists are read as unmodifiable copies and changed through the addTo and removeFrom methods,
 * which the key-based add and remove methods call. validateForSave limits the length of notes
 * before the parent's checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.PriorLearningAttachmentRelation;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * Do not modify, use {@link ish.oncourse.cayenne.PriorLearning} class instead.
 */
public abstract class _PriorLearning extends AttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String OUTCOMES_PROPERTY = "outcomes";
    public static final String QUALIFICATION_PROPERTY = "qualification";
    public static final String STUDENT_PROPERTY = "student";

    /**
     * Insertion-ordered, read-only set of all property names: attributes first, then the two list
     * relationships, then the two to-one relationships.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NOTES_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(OUTCOMES_PROPERTY);
        keys.add(QUALIFICATION_PROPERTY);
        keys.add(STUDENT_PROPERTY);

        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Date createdOn;

    private Long id;

    private Date modifiedOn;

    private String notes;

    /**
     * Backing lists for the two to-many relationships. Only copies of them are returned to
     * callers, and they are changed solely by the addTo and removeFrom methods below.
     */
    private List<PriorLearningAttachmentRelation> attachmentRelations;
    private List<Outcome> outcomes;

    private ValueHolder qualification;
    private ValueHolder student;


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
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    /**
     * Overrides the parent's getId with a context-prepared read of the id attribute.
     */
    @Override
	public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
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
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public String getNotes() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        return notes;
    }

    public void setNotes(String notes) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NOTES_PROPERTY, false);
        }
        Object oldValue = this.notes;
        this.notes = notes;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
        }
    }

    /**
     * Prepares the relationship, then returns an unmodifiable copy of the list. Callers cannot
     * change the backing list, and later adds or removes do not show up in a list they already
     * hold.
     */
    @Override
	public List<PriorLearningAttachmentRelation> getAttachmentRelations() {
    	if (objectContext != null) {
    		objectContext.prepareForAccess(this, "attachmentRelations", true);
    	}
    	return Collections.unmodifiableList(new ArrayList<PriorLearningAttachmentRelation>(attachmentRelations));
    }

	/**
	 * When attached, a non-null relation is swapped for its instance in this object's context,
	 * looked up by ObjectId, before the relationship is prepared. A detached object adds the
	 * argument as given. No duplicate check is made here; addValueForKey makes one before calling
	 * this.
	 */
	public void addToAttachmentRelations(PriorLearningAttachmentRelation obj) {
    	if (objectContext != null) {
    		if (obj != null) {
    			obj = (PriorLearningAttachmentRelation) objectContext.localObject(obj.getObjectId(), null);
        	}
    		objectContext.prepareForAccess(this, "attachmentRelations", true);
    	}
    	attachmentRelations.add(obj);
    }

	/**
	 * Unlike the add method, the argument is not swapped for a context-local instance before it is
	 * removed from the list.
	 */
	public void removeFromAttachmentRelations(PriorLearningAttachmentRelation obj) {
    	if (objectContext != null) {
    		objectContext.prepareForAccess(this, "attachmentRelations", true);
    	}
    	attachmentRelations.remove(obj);
    }

    /**
     * Same copy-on-read behaviour as getAttachmentRelations: an unmodifiable snapshot of the
     * outcomes list.
     */
    public List<Outcome> getOutcomes() {
    	if (objectContext != null) {
    		objectContext.prepareForAccess(this, "outcomes", true);
    	}
    	return Collections.unmodifiableList(new ArrayList<Outcome>(outcomes));
    }

    /**
     * When attached, localises a non-null outcome into this object's context and prepares the
     * relationship, then appends it. No duplicate check is made here.
     */
    public void addToOutcomes(Outcome obj) {
    	if (objectContext != null) {
    		if (obj != null) {
    			obj = (Outcome) objectContext.localObject(obj.getObjectId(), null);
        	}
    		objectContext.prepareForAccess(this, "outcomes", true);
    	}
    	outcomes.add(obj);
    }

    public void removeFromOutcomes(Outcome obj) {
    	if (objectContext != null) {
    		objectContext.prepareForAccess(this, "outcomes", true);
    	}
    	outcomes.remove(obj);
    }

    public Qualification getQualification() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        return (Qualification) qualification.getValue();
    }

    /**
     * A non-null qualification is first replaced by the instance registered in this object's
     * context, found by its ObjectId; null clears the link. setStudent below works the same way.
     */
    public void setQualification(Qualification qualification) {
        if(qualification != null) {
            qualification = (Qualification) getObjectContext().localObject(qualification.getObjectId(), null);
        }
        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        this.qualification.setValue(qualification);
    }

    public Student getStudent() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        return (Student) student.getValue();
    }

    public void setStudent(Student student) {
        if(student != null) {
            student = (Student) getObjectContext().localObject(student.getObjectId(), null);
        }
        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        this.student.setValue(student);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to a Java type. For the two list relationships it gives the element
     * type: "outcomes" maps to Outcome.class, not List. Unknown names fall back to
     * PersistentObject's mapping.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if(NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return PriorLearningAttachmentRelation.class;
        }
        if(OUTCOMES_PROPERTY.equals(key)) {
            return Outcome.class;
        }
        if(QUALIFICATION_PROPERTY.equals(key)) {
            return Qualification.class;
        }
        if(STUDENT_PROPERTY.equals(key)) {
            return Student.class;
        }
        else {
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    
    /**
     * Skips the write when both values are null, or when the new BigDecimal, Integer, String or
     * Date equals the current one. Otherwise it dispatches to the typed setter. The list keys
     * attachmentRelations and outcomes have no branch here and go to the parent, whereas
     * addValueForKey and removeValueForKey handle them in this class.
     */
    public void setValueForKey(String key, Object val) {
        if(key == null) { return; } 
        if(val != null && getValueForKey(key) != null) {
            if(val instanceof BigDecimal) {
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof Integer) {
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) return;
            }
            else if(val instanceof java.lang.String) {
                if(((java.lang.String)val).equals(getValueForKey(key))) return;
            }
            else if(val instanceof Date) {
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0) return;
            }
        }
        else if(val == null && getValueForKey(key) == null) {
            return;
        }
        
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) val);
            return;
        }
        if(ID_PROPERTY.equals(key)) {
            setId((Long) val);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) val);
            return;
        }
        if(NOTES_PROPERTY.equals(key)) {
            setNotes((String) val);
            return;
        }
        if(QUALIFICATION_PROPERTY.equals(key)) {
            setQualification((Qualification) val);
            return;
        }
        if(STUDENT_PROPERTY.equals(key)) {
            setStudent((Student) val);
            return;
        }
        else {
            super.setValueForKey(key, val);
            return;
        }
    }

    /**
     * Returns the unmodifiable list copies for the two to-many keys and the related object for the
     * to-one keys. Other names go to the parent.
     */
    public Object getValueForKey(String key) {
        if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(ID_PROPERTY.equals(key)) {
            return getId();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(NOTES_PROPERTY.equals(key)) {
            return getNotes();
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        }
        if(OUTCOMES_PROPERTY.equals(key)) {
            return getOutcomes();
        }
        if(QUALIFICATION_PROPERTY.equals(key)) {
            return getQualification();
        }
        if(STUDENT_PROPERTY.equals(key)) {
            return getStudent();
        }
        else {
            return super.getValueForKey(key);
        }
    }

    @SuppressWarnings("rawtypes")
    public void addValueForKey(String key, Object val) {
        if(key == null) { return; } 
        
        final List listVal = (List) getValueForKey(key);
        if(listVal != null) {
            for(int i = 0;i < listVal.size(); i++) {
                if(listVal.get(i).equals(val)) return;
            }
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            addToAttachmentRelations((PriorLearningAttachmentRelation) val);
            return;
        }
        if(OUTCOMES_PROPERTY.equals(key)) {
            addToOutcomes((Outcome) val);
            return;
        }
        else {
            super.addValueForKey(key, val);
        }
    }

    /**
     * Ignores a null key. The two list keys go to their removeFrom method and other keys to the
     * parent, with no prior check that the value is present.
     */
    public void removeValueForKey(String key, Object val) {
        if(key == null) { return; } 
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            removeFromAttachmentRelations((PriorLearningAttachmentRelation) val);
            return;
        }
        if(OUTCOMES_PROPERTY.equals(key)) {
            removeFromOutcomes((Outcome) val);
            return;
        }
        else {
            super.removeValueForKey(key, val);
        }
    }

    @Override
    public void validateForSave(ValidationResult result) {
    	if ((getNotes() != null) && getNotes().length() > 32000) {
    		result.addFailure(ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 32000."));
    	}
        super.validateForSave(result);
    }



}
