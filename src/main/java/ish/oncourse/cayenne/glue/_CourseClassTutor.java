/*
 * Backs a persistent entity with five plain attributes (three dates, a Boolean flag and a Long),
 * three to-one links held in Cayenne ValueHolders and one to-many list of TutorAttendance objects.
 * Every typed accessor first asks the object context, when there is one, to prepare the property
 * for access. Attribute setters then report the old and new value to that context so the change is
 * tracked. The string-keyed methods dispatch on the property name to those typed accessors and
 * pass any other key to the superclass, so generic callers and typed callers share the same access
 * path.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.TutorAttendance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _CourseClassTutor extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * These names are passed to the context callbacks and also appear as literals in the key set
     * and the string-keyed methods. Each constant must match its literal, or a key lookup and its
     * context callback would refer to different properties.
     */
    public static final String CONFIRMED_ON_PROPERTY = "confirmedOn";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String IN_PUBLICITY_PROPERTY = "inPublicity";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String DEFINED_TUTOR_ROLE_PROPERTY = "definedTutorRole";
    public static final String SESSIONS_TUTORS_PROPERTY = "sessionsTutors";
    public static final String TUTOR_PROPERTY = "tutor";

    /**
     * Holds the name of every property of this entity. A LinkedHashSet keeps them in declaration
     * order, and the set is wrapped as unmodifiable so callers of getEntityPropertyKeys cannot
     * change it.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> propertyKeyValues = new LinkedHashSet<String>();
    
        propertyKeyValues.add("confirmedOn");
        propertyKeyValues.add("createdOn");
        propertyKeyValues.add("inPublicity");
        propertyKeyValues.add("modifiedOn");
        propertyKeyValues.add("willowId");
        propertyKeyValues.add("courseClass");
        propertyKeyValues.add("definedTutorRole");
        propertyKeyValues.add("sessionsTutors");
        propertyKeyValues.add("tutor");
    
        _PropertyKeys = Collections.unmodifiableSet(propertyKeyValues);
    }

    /**
     * Plain attribute fields; reads and writes that bypass the accessors below skip the context
     * calls.
     */
    private Date confirmedOn;

    private Date createdOn;

    private Boolean inPublicity;

    private Date modifiedOn;

    private Long willowId;

    /**
     * To-one links are kept in ValueHolders, so reading or writing them goes through the holder's
     * getValue and setValue rather than the field itself.
     */
    private ValueHolder courseClass;

    private ValueHolder definedTutorRole;

    /**
     * Backing list for the to-many link. It is only handed out as a read-only copy, so changes go
     * through addToSessionsTutors and removeFromSessionsTutors.
     */
    private List<TutorAttendance> sessionsTutors;

    private ValueHolder tutor;

    /**
     * Attribute getters pass false to prepareForAccess, leaving lazy faulting off, before
     * returning the field. With no context the field is returned as is.
     */
    public Date getConfirmedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONFIRMED_ON_PROPERTY, false);
        }
        return confirmedOn;
    }

    /**
     * Attribute setters prepare the property, keep the previous value, assign the new one and then
     * pass both values to propertyChanged. The old value must be read before the assignment, or
     * the context would see no difference.
     */
    public void setConfirmedOn(Date confirmedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONFIRMED_ON_PROPERTY, false);
        }
        Date oldValue = this.confirmedOn;
        this.confirmedOn = confirmedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONFIRMED_ON_PROPERTY, oldValue, confirmedOn);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldValue = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    public Boolean getInPublicity() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IN_PUBLICITY_PROPERTY, false);
        }
        return inPublicity;
    }

    public void setInPublicity(Boolean inPublicity) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IN_PUBLICITY_PROPERTY, false);
        }
        Boolean oldValue = this.inPublicity;
        this.inPublicity = inPublicity;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IN_PUBLICITY_PROPERTY, oldValue, inPublicity);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Relationship getters pass true to prepareForAccess, the flag that lets the context resolve
     * the link lazily, then cast the holder's value.
     */
    public CourseClass getCourseClass() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        return (CourseClass)courseClass.getValue();
    }

    /**
     * A non-null argument is swapped for the instance this object's context holds for the same
     * ObjectId, so the link points into this object's own context. A null argument clears the link
     * without any lookup.
     */
    public void setCourseClass(CourseClass courseClass) {
        if (courseClass != null) {
            courseClass = (CourseClass)getObjectContext().localObject(courseClass.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        this.courseClass.setValue(courseClass);
    }

    public DefinedTutorRole getDefinedTutorRole() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        return (DefinedTutorRole)definedTutorRole.getValue();
    }

    public void setDefinedTutorRole(DefinedTutorRole definedTutorRole) {
        if (definedTutorRole != null) {
            definedTutorRole = (DefinedTutorRole)getObjectContext().localObject(definedTutorRole.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DEFINED_TUTOR_ROLE_PROPERTY, true);
        }
        this.definedTutorRole.setValue(definedTutorRole);
    }

    /**
     * Returns a fresh unmodifiable copy, so later adds and removes do not show up in a list a
     * caller already holds. Trying to change the returned list throws
     * UnsupportedOperationException.
     */
    public List<TutorAttendance> getSessionsTutors() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<TutorAttendance>(sessionsTutors));
    }

    /**
     * With a context, the argument is first swapped for its local instance and the property is
     * prepared; without one, the object is added as given. Unlike addValueForKey, no duplicate
     * check is made, so adding the same object twice lists it twice.
     */
    public void addToSessionsTutors(TutorAttendance obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (TutorAttendance)objectContext.localObject(obj.getObjectId(), null);
            }

            objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);

        }
        sessionsTutors.add(obj);
    }

    /**
     * List.remove drops only the first matching element and does nothing if obj is absent.
     */
    public void removeFromSessionsTutors(TutorAttendance obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SESSIONS_TUTORS_PROPERTY, true);
        }
        sessionsTutors.remove(obj);
    }

    public Tutor getTutor() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
        }
        return (Tutor)tutor.getValue();
    }

    public void setTutor(Tutor tutor) {
        if (tutor != null) {
            tutor = (Tutor)getObjectContext().localObject(tutor.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_PROPERTY, true);
        }
        this.tutor.setValue(tutor);
    }


    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to the class of its value. For the to-many sessionsTutors it gives the
     * element class TutorAttendance, not List. Any other key, including null, falls to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
    
        if ("confirmedOn".equals(key)) {
            return Date.class;
        }
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("inPublicity".equals(key)) {
            return Boolean.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
        if ("courseClass".equals(key)) {
            return CourseClass.class;
        }
        if ("definedTutorRole".equals(key)) {
            return DefinedTutorRole.class;
        }
        if ("sessionsTutors".equals(key)) {
            return TutorAttendance.class;
        }
        if ("tutor".equals(key)) {
            return Tutor.class;
        }
    
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * A null key is ignored. Writes that would not change the value are dropped before any setter
     * runs, so no change is reported to the context.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        
        // Only BigDecimal, Integer, String and Date values are compared. BigDecimal uses
        // compareTo, so writing 2.00 over 2.0 is skipped. A non-null Boolean, Long or relationship
        // value is never compared and always reaches its setter, even when it equals the current
        // value.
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
                
        // sessionsTutors has no case here, so it goes to super.setValueForKey along with unknown
        // keys.
        if ("confirmedOn".equals(key)) {
            setConfirmedOn((Date)value);
        } else if ("createdOn".equals(key)) {
            setCreatedOn((Date)value);
        } else if ("inPublicity".equals(key)) {
            setInPublicity((Boolean)value);
        } else if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)value);
        } else if ("willowId".equals(key)) {
            setWillowId((Long)value);
        } else if ("courseClass".equals(key)) {
            setCourseClass((CourseClass)value);
        } else if ("definedTutorRole".equals(key)) {
            setDefinedTutorRole((DefinedTutorRole)value);
        } else if ("tutor".equals(key)) {
            setTutor((Tutor)value);
        } 
        else {
            super.setValueForKey(key, value);
        }
    }

    /**
     * Reads through the typed getters, so a key lookup triggers the same context preparation as a
     * direct call. For sessionsTutors the result is the read-only copy.
     */
    @Override
    public Object getValueForKey(String key) {
        if ("confirmedOn".equals(key)) {
            return getConfirmedOn();
        }
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        if ("inPublicity".equals(key)) {
            return getInPublicity();
        }
        if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        if ("willowId".equals(key)) {
            return getWillowId();
        }
        if ("courseClass".equals(key)) {
            return getCourseClass();
        }
        if ("definedTutorRole".equals(key)) {
            return getDefinedTutorRole();
        }
        if ("sessionsTutors".equals(key)) {
            return getSessionsTutors();
        }
        if ("tutor".equals(key)) {
            return getTutor();
        }
    
        return super.getValueForKey(key);
    }

    /**
     * Skips the add when an equal element is already present. With [a, b] current, adding b
     * returns during the scan, while adding c reaches addToSessionsTutors. Keys other than
     * sessionsTutors go to the superclass after the same scan.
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
            
        if ("sessionsTutors".equals(key)) {
            addToSessionsTutors((TutorAttendance)obj);
        } 
        else {
            super.addValueForKey(key, obj);
        }
    }

    /**
     * Only sessionsTutors is handled here, and every other key goes to the superclass. No presence
     * check is done because removeFromSessionsTutors already ignores an absent element.
     */
    @Override
    public void removeValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }
        
        if ("sessionsTutors".equals(key)) {
            removeFromSessionsTutors((TutorAttendance)obj);
        } 
        else {
            super.removeValueForKey(key, obj);
        }
    }

    /**
     * Adds no checks of its own; the outcome is whatever the superclass records into result.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
