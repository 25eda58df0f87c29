/*
 * Backs a tutor entity in Apache Cayenne with eight attribute fields and six relationship fields,
 * read and written through typed accessors that call the object's context before touching a field
 * when the object is attached. Attribute setters report each old and new value to the context
 * through propertyChanged. The to-one contact lives in a ValueHolder, and to-many relationships
 * live in lists that getters hand out only as unmodifiable copies. A string-keyed layer maps
 * property-name constants onto those accessors, skips writes that would not change the value, and
 * passes unknown keys to the superclass.
 */
package ish.oncourse.cayenne.glue;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fields are reached through the accessors below. objectContext is inherited, and null means the
 * object is detached; the attribute and list accessors then work on the raw fields with no loading
 * and no change tracking.
 */
public abstract class _Tutor extends TaggableAttachablePersistentObject
implements ish.foundation.KeyCoding {
    private static final long serialVersionUID = 1L;

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DATE_FINISHED_PROPERTY = "dateFinished";
    public static final String DATE_STARTED_PROPERTY = "dateStarted";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PAYROLL_REF_PROPERTY = "payrollRef";
    public static final String RESUME_PROPERTY = "resume";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String COURSE_CLASS_ROLES_PROPERTY = "courseClassRoles";
    public static final String OLD_CLASSES_PROPERTY = "oldClasses";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    /**
     * Holds all fourteen property names in declaration order, attributes first, then
     * relationships. getEntityPropertyKeys returns this same instance.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DATE_FINISHED_PROPERTY);
        keys.add(DATE_STARTED_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(PAYROLL_REF_PROPERTY);
        keys.add(RESUME_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(CONTACT_PROPERTY);
        keys.add(COURSE_CLASS_ROLES_PROPERTY);
        keys.add(OLD_CLASSES_PROPERTY);
        keys.add(SESSIONS_PROPERTY);
        keys.add(TAGGING_RELATIONS_PROPERTY);
        // Wrapping keeps the shared static set read-only, so a caller that tries to change it gets
        // an UnsupportedOperationException.
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Attribute values stay null until they are set or loaded by the context. Read them through
     * the getters so the context can prepare the object first.
     */
    private java.util.Date createdOn;
    private java.util.Date dateFinished;
    private java.util.Date dateStarted;
    private Long id;
    private java.util.Date modifiedOn;
    private String payrollRef;
    private String resume;
    private Long willowId;
    /**
     * The add and remove methods change to-many lists in place, but the getters hand them out only
     * as copies. Each list must be non-null when its getter runs, since copying a null list throws
     * NullPointerException.
     */
    private java.util.List<ish.oncourse.cayenne.TutorAttachmentRelation> attachmentRelations;
    /**
     * Holds the single related contact. getContact and setContact go through getValue and setValue
     * rather than a plain field.
     */
    private org.apache.cayenne.ValueHolder contact;
    private java.util.List<ish.oncourse.cayenne.CourseClassTutor> courseClassRoles;
    private java.util.List<ish.oncourse.cayenne.CourseClass> oldClasses;
    private java.util.List<ish.oncourse.cayenne.Session> sessions;
    private java.util.List<ish.oncourse.cayenne.TutorTagRelation> taggingRelations;

    /**
     * Attribute getters pass false to prepareForAccess, while every relationship accessor in this
     * class passes true. The call lets the context prepare the object's state before the field is
     * read.
     */
    public java.util.Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * prepareForAccess runs before the old value is read, so oldValue reflects the prepared
     * object. propertyChanged runs after the assignment so the context can record the change. On a
     * detached object only the field changes.
     */
    public void setCreatedOn(java.util.Date newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        java.util.Date oldValue = this.createdOn;
        this.createdOn = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, newValue);
        }
    }

    public java.util.Date getDateFinished() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_FINISHED_PROPERTY, false);
        }
        return this.dateFinished;
    }

    public void setDateFinished(java.util.Date newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_FINISHED_PROPERTY, false);
        }
        java.util.Date oldValue = this.dateFinished;
        this.dateFinished = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATE_FINISHED_PROPERTY, oldValue, newValue);
        }
    }

    public java.util.Date getDateStarted() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_STARTED_PROPERTY, false);
        }
        return this.dateStarted;
    }

    public void setDateStarted(java.util.Date newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DATE_STARTED_PROPERTY, false);
        }
        java.util.Date oldValue = this.dateStarted;
        this.dateStarted = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DATE_STARTED_PROPERTY, oldValue, newValue);
        }
    }

    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    public void setId(Long newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        // The id goes through the same change reporting as any other attribute, so setting it is
        // reported to the context like an ordinary edit.
        Long oldValue = this.id;
        this.id = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, newValue);
        }
    }

    public java.util.Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(java.util.Date newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        java.util.Date oldValue = this.modifiedOn;
        this.modifiedOn = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, newValue);
        }
    }

    public String getPayrollRef() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYROLL_REF_PROPERTY, false);
        }
        return this.payrollRef;
    }

    /**
     * A value longer than 32 characters is accepted here; only validateForSave reports it.
     */
    public void setPayrollRef(String newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PAYROLL_REF_PROPERTY, false);
        }
        String oldValue = this.payrollRef;
        this.payrollRef = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, PAYROLL_REF_PROPERTY, oldValue, newValue);
        }
    }

    public String getResume() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RESUME_PROPERTY, false);
        }
        return this.resume;
    }

    /**
     * Any length is accepted here as well; the 32000-character limit is only checked in
     * validateForSave.
     */
    public void setResume(String newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, RESUME_PROPERTY, false);
        }
        String oldValue = this.resume;
        this.resume = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, RESUME_PROPERTY, oldValue, newValue);
        }
    }

    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long newValue) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = newValue;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, newValue);
        }
    }

    /**
     * Returns a snapshot, so later adds or removes on this tutor do not show up in a list already
     * returned. Calling add or remove on the returned list throws UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
    public java.util.List<ish.oncourse.cayenne.TutorAttachmentRelation> getAttachmentRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        java.util.List<ish.oncourse.cayenne.TutorAttachmentRelation> array = new java.util.ArrayList<ish.oncourse.cayenne.TutorAttachmentRelation>(this.attachmentRelations);
        return Collections.unmodifiableList(array);
    }

    /**
     * When the tutor is attached, a non-null argument is swapped for the instance with the same
     * ObjectId in this object's context, so the list holds that context's objects. A null
     * argument, or any argument on a detached tutor, is added unchanged. No duplicate check is
     * made here, unlike in addValueForKey.
     */
    public void addToAttachmentRelations(ish.oncourse.cayenne.TutorAttachmentRelation relationship) {
        if (this.objectContext != null) {
            if (relationship != null) {
                relationship = (ish.oncourse.cayenne.TutorAttachmentRelation) this.objectContext.localObject(relationship.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.add(relationship);
    }

    /**
     * Removes the first element equal to the argument, without looking it up in the context first.
     * Removing an element that is not in the list leaves the list unchanged.
     */
    public void removeFromAttachmentRelations(ish.oncourse.cayenne.TutorAttachmentRelation relationship) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(relationship);
    }

    /**
     * The value comes from the ValueHolder, which may need the context to resolve it. The cast
     * throws ClassCastException if the holder holds anything other than a Contact.
     */
    public ish.oncourse.cayenne.Contact getContact() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (ish.oncourse.cayenne.Contact)this.contact.getValue();
    }

    /**
     * A non-null contact is first replaced by the copy from this object's context, through
     * getObjectContext() and outside the attached check, and is then stored in the holder. Passing
     * null clears the relationship.
     */
    public void setContact(ish.oncourse.cayenne.Contact contact) {
        if (contact != null) {
            contact = (ish.oncourse.cayenne.Contact) this.getObjectContext().localObject(contact.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        this.contact.setValue(contact);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ish.oncourse.cayenne.CourseClassTutor> getCourseClassRoles() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
        java.util.List<ish.oncourse.cayenne.CourseClassTutor> array = new java.util.ArrayList<ish.oncourse.cayenne.CourseClassTutor>(this.courseClassRoles);
        return Collections.unmodifiableList(array);
    }

    /**
     * Follows the same rules as addToAttachmentRelations: the argument is looked up in the context
     * when attached, and there is no duplicate check.
     */
    public void addToCourseClassRoles(ish.oncourse.cayenne.CourseClassTutor relationship) {
        if (this.objectContext != null) {
            if (relationship != null) {
                relationship = (ish.oncourse.cayenne.CourseClassTutor) this.objectContext.localObject(relationship.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
        this.courseClassRoles.add(relationship);
    }

    public void removeFromCourseClassRoles(ish.oncourse.cayenne.CourseClassTutor relationship) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, COURSE_CLASS_ROLES_PROPERTY, true);
        }
        this.courseClassRoles.remove(relationship);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ish.oncourse.cayenne.CourseClass> getOldClasses() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
        java.util.List<ish.oncourse.cayenne.CourseClass> array = new java.util.ArrayList<ish.oncourse.cayenne.CourseClass>(this.oldClasses);
        return Collections.unmodifiableList(array);
    }

    /**
     * Follows the same rules as the other list adders, applied to the old classes list.
     */
    public void addToOldClasses(ish.oncourse.cayenne.CourseClass object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (ish.oncourse.cayenne.CourseClass) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
        this.oldClasses.add(object);
    }

    public void removeFromOldClasses(ish.oncourse.cayenne.CourseClass object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, OLD_CLASSES_PROPERTY, true);
        }
        this.oldClasses.remove(object);
    }

    /**
     * Sessions has a getter only, so key-based adds and removes for the sessions key fall through
     * to the superclass.
     */
    @SuppressWarnings("unchecked")
    public java.util.List<ish.oncourse.cayenne.Session> getSessions() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
        }
        java.util.List<ish.oncourse.cayenne.Session> array = new java.util.ArrayList<ish.oncourse.cayenne.Session>(this.sessions);
        return Collections.unmodifiableList(array);
    }

    @SuppressWarnings("unchecked")
    public java.util.List<ish.oncourse.cayenne.TutorTagRelation> getTaggingRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        java.util.List<ish.oncourse.cayenne.TutorTagRelation> array = new java.util.ArrayList<ish.oncourse.cayenne.TutorTagRelation>(this.taggingRelations);
        return Collections.unmodifiableList(array);
    }

    public void addToTaggingRelations(ish.oncourse.cayenne.TutorTagRelation relationship) {
        if (this.objectContext != null) {
            if (relationship != null) {
                relationship = (ish.oncourse.cayenne.TutorTagRelation) this.objectContext.localObject(relationship.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.add(relationship);
    }

    public void removeFromTaggingRelations(ish.oncourse.cayenne.TutorTagRelation relationship) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.remove(relationship);
    }

    /**
     * Returns the shared read-only set built in the static block, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * For to-many keys this gives the element type, not List. For example, "sessions" yields
     * Session.class, while "resume" yields String.class. Any other key, including null, goes to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (DATE_FINISHED_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (DATE_STARTED_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (ID_PROPERTY.equals(key)) {
            return Long.class;
        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        } else if (PAYROLL_REF_PROPERTY.equals(key)) {
            return String.class;
        } else if (RESUME_PROPERTY.equals(key)) {
            return String.class;
        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        } else if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.TutorAttachmentRelation.class;
        } else if (CONTACT_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Contact.class;
        } else if (COURSE_CLASS_ROLES_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.CourseClassTutor.class;
        } else if (OLD_CLASSES_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.CourseClass.class;
        } else if (SESSIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Session.class;
        } else if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.TutorTagRelation.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Skips the write when the new value already equals the current one for BigDecimal, Integer,
     * String and Date, or when both are null; then no setter and no propertyChanged run.
     * BigDecimal uses compareTo, so setting 1.00 over 1.0 is skipped. Other types such as Long are
     * never compared and always reach the setter. A null key returns at once.
     */
    public void setValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        } else if ((obj != null) && (this.getValueForKey(key)) != null) {
            if (obj instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal) obj).compareTo((java.math.BigDecimal) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (obj instanceof Integer) {
                if (((Integer) obj).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (obj instanceof String) {
                if (((String) obj).equals(this.getValueForKey(key))) {
                    return;
                }
            } else if (obj instanceof java.util.Date) {
                if (((java.util.Date) obj).compareTo((java.util.Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((obj == null) && (this.getValueForKey(key) == null)) {
            return;
        }
        // Contact is the only relationship that can be set by key here. List keys and unknown keys
        // go to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((java.util.Date) obj);
            return;

        } else if (DATE_FINISHED_PROPERTY.equals(key)) {
            this.setDateFinished((java.util.Date) obj);
            return;

        } else if (DATE_STARTED_PROPERTY.equals(key)) {
            this.setDateStarted((java.util.Date) obj);
            return;

        } else if (ID_PROPERTY.equals(key)) {
            this.setId((Long) obj);
            return;

        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((java.util.Date) obj);
            return;

        } else if (PAYROLL_REF_PROPERTY.equals(key)) {
            this.setPayrollRef((String) obj);
            return;

        } else if (RESUME_PROPERTY.equals(key)) {
            this.setResume((String) obj);
            return;

        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) obj);
            return;

        } else if (CONTACT_PROPERTY.equals(key)) {
            this.setContact((ish.oncourse.cayenne.Contact) obj);
            return;

        }
        super.setValueForKey(key, obj);
    }

    /**
     * List keys return the getters' unmodifiable copies. Unknown keys and null go to the
     * superclass.
     */
    public Object getValueForKey(String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();

        } else if (DATE_FINISHED_PROPERTY.equals(key)) {
            return this.getDateFinished();

        } else if (DATE_STARTED_PROPERTY.equals(key)) {
            return this.getDateStarted();

        } else if (ID_PROPERTY.equals(key)) {
            return this.getId();

        } else if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();

        } else if (PAYROLL_REF_PROPERTY.equals(key)) {
            return this.getPayrollRef();

        } else if (RESUME_PROPERTY.equals(key)) {
            return this.getResume();

        } else if (WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();

        } else if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return this.getAttachmentRelations();

        } else if (CONTACT_PROPERTY.equals(key)) {
            return this.getContact();

        } else if (COURSE_CLASS_ROLES_PROPERTY.equals(key)) {
            return this.getCourseClassRoles();

        } else if (OLD_CLASSES_PROPERTY.equals(key)) {
            return this.getOldClasses();

        } else if (SESSIONS_PROPERTY.equals(key)) {
            return this.getSessions();

        } else if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return this.getTaggingRelations();

        }
        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    public void addValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }

        // The scan is linear and calls equals on each stored element, with obj as the argument.
        java.util.List array = (java.util.List)this.getValueForKey(key);
        if (array != null) {
            for (int i = 0; i < array.size(); ++i) {
                if (array.get(i).equals(obj)) {
                    return;
                }
            }
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            this.addToAttachmentRelations((ish.oncourse.cayenne.TutorAttachmentRelation) obj);
            return;

        } else if (COURSE_CLASS_ROLES_PROPERTY.equals(key)) {
            this.addToCourseClassRoles((ish.oncourse.cayenne.CourseClassTutor) obj);
            return;

        } else if (OLD_CLASSES_PROPERTY.equals(key)) {
            this.addToOldClasses((ish.oncourse.cayenne.CourseClass) obj);
            return;

        } else if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            this.addToTaggingRelations((ish.oncourse.cayenne.TutorTagRelation) obj);
            return;

        }
        super.addValueForKey(key, obj);
    }

    /**
     * Unlike addValueForKey, no lookup runs first. Each list key goes straight to its remove
     * method, which ignores absent elements, and other keys go to the superclass.
     */
    public void removeValueForKey(String key, Object obj) {
        if (key == null) {
            return;
        }

        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            this.removeFromAttachmentRelations((ish.oncourse.cayenne.TutorAttachmentRelation) obj);
            return;

        } else if (COURSE_CLASS_ROLES_PROPERTY.equals(key)) {
            this.removeFromCourseClassRoles((ish.oncourse.cayenne.CourseClassTutor) obj);
            return;

        } else if (OLD_CLASSES_PROPERTY.equals(key)) {
            this.removeFromOldClasses((ish.oncourse.cayenne.CourseClass) obj);
            return;

        } else if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            this.removeFromTaggingRelations((ish.oncourse.cayenne.TutorTagRelation) obj);
            return;

        }
        super.removeValueForKey(key, obj);
    }

    /**
     * Each check adds at most one failure and does not stop the method. A record with a
     * 33-character payrollRef and a 32001-character resume gets two failures here, plus whatever
     * the superclass adds. Lengths are String.length() values, and null fields pass.
     */
    public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
        if ((this.getPayrollRef() != null) && (this.getPayrollRef().length() > 32)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, PAYROLL_REF_PROPERTY, "The maximum width for this field is 32."));        }
        if ((this.getResume() != null) && (this.getResume().length() > 32000)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, RESUME_PROPERTY, "The maximum width for this field is 32000."));        }
        super.validateForSave(validationResult);
    }
}
