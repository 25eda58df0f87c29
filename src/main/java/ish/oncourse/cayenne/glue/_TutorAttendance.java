/*
 * Holds the stored fields of a tutor attendance entity: approval flag, attendance type, duration
 * in minutes, note, creation and modification dates, and to-one links to two system users, a
 * course class tutor and a session. These fields can be reached through typed getters and setters
 * or through string-keyed access. When a context is set, each typed accessor first asks it to
 * prepare the property, and each attribute setter then reports the old and new value so the change
 * is tracked. The key-based methods dispatch on the property name constants, skip writes that
 * would not change the stored value, and hand unknown keys to PersistentObject. Before the
 * parent's checks, save validation adds a length limit on the note.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.SystemUser;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TutorAttendance extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String APPROVED_PROPERTY = "approved";
    public static final String ATTENDANCE_TYPE_PROPERTY = "attendanceType";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DURATION_MINUTES_PROPERTY = "durationMinutes";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTE_PROPERTY = "note";
    public static final String APPROVED_BY_USER_PROPERTY = "approvedByUser";
    public static final String COURSE_CLASS_TUTOR_PROPERTY = "courseClassTutor";
    public static final String MARKED_BY_USER_PROPERTY = "markedByUser";
    public static final String SESSION_PROPERTY = "session";

    /**
     * Lists every property name this entity declares, in declaration order because LinkedHashSet
     * keeps insertion order; it is wrapped unmodifiable so callers of getEntityPropertyKeys cannot
     * add or remove keys.
     */
    public static final Set<String> _PropertyKeys;
    static {
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(APPROVED_PROPERTY);
        keys.add(ATTENDANCE_TYPE_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DURATION_MINUTES_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NOTE_PROPERTY);
        keys.add(APPROVED_BY_USER_PROPERTY);
        keys.add(COURSE_CLASS_TUTOR_PROPERTY);
        keys.add(MARKED_BY_USER_PROPERTY);
        keys.add(SESSION_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Boolean approved;
    private AttendanceType attendanceType;
    private Date createdOn;
    private Integer durationMinutes;
    private Date modifiedOn;
    private String note;
    /**
     * To-one relationships are held in ValueHolder wrappers rather than as direct references, so
     * their accessors go through getValue and setValue.
     */
    private ValueHolder approvedByUser;
    private ValueHolder courseClassTutor;
    private ValueHolder markedByUser;
    private ValueHolder session;

    public Boolean getApproved() {
        // When the object has no context this call is skipped and the field is read as it stands;
        // attribute accessors pass false as the last argument.
        if (objectContext != null) objectContext.prepareForAccess(this, APPROVED_PROPERTY, false);
        return this.approved;
    }

    public void setApproved(Boolean approved) {
        if (objectContext != null) objectContext.prepareForAccess(this, APPROVED_PROPERTY, false);
        // The old value is captured before the assignment so propertyChanged receives both values;
        // with no context the field still changes but nothing records the change.
        Boolean old = this.approved;
        this.approved = approved;
        if (objectContext != null) objectContext.propertyChanged(this, APPROVED_PROPERTY, old, approved);
    }

    public AttendanceType getAttendanceType() {
        if (objectContext != null) objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);
        return this.attendanceType;
    }

    public void setAttendanceType(AttendanceType attendanceType) {
        if (objectContext != null) objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);
        AttendanceType old = this.attendanceType;
        this.attendanceType = attendanceType;
        if (objectContext != null) objectContext.propertyChanged(this, ATTENDANCE_TYPE_PROPERTY, old, attendanceType);
    }

    public Date getCreatedOn() {
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        Date old = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
    }

    public Integer getDurationMinutes() {
        if (objectContext != null) objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);
        return this.durationMinutes;
    }

    public void setDurationMinutes(Integer durationMinutes) {
        if (objectContext != null) objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);
        Integer old = this.durationMinutes;
        this.durationMinutes = durationMinutes;
        if (objectContext != null) objectContext.propertyChanged(this, DURATION_MINUTES_PROPERTY, old, durationMinutes);
    }

    public Date getModifiedOn() {
        if (objectContext != null) objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        Date old = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
    }

    public String getNote() {
        if (objectContext != null) objectContext.prepareForAccess(this, NOTE_PROPERTY, false);
        return this.note;
    }

    public void setNote(String note) {
        if (objectContext != null) objectContext.prepareForAccess(this, NOTE_PROPERTY, false);
        String old = this.note;
        this.note = note;
        if (objectContext != null) objectContext.propertyChanged(this, NOTE_PROPERTY, old, note);
    }

    public SystemUser getApprovedByUser() {
        // Relationship accessors pass true as the last argument, where attribute accessors pass
        // false.
        if (objectContext != null) objectContext.prepareForAccess(this, APPROVED_BY_USER_PROPERTY, true);
        return (SystemUser)approvedByUser.getValue();
    }

    public void setApprovedByUser(SystemUser approvedByUser) {
        // A non-null user is swapped for the instance with the same ObjectId from this object's
        // own context, so the link refers to an object registered there; this path needs
        // getObjectContext() to return a context. Null skips the lookup and clears the link.
        if (approvedByUser != null) {
            approvedByUser = (SystemUser)getObjectContext().localObject(approvedByUser
                .getObjectId(), null);
        }
        if (objectContext != null) objectContext.prepareForAccess(this, APPROVED_BY_USER_PROPERTY, true);
        // Unlike the attribute setters, there is no propertyChanged call here; the value is stored
        // only through the holder's setValue.
        this.approvedByUser.setValue(approvedByUser);
    }

    public CourseClassTutor getCourseClassTutor() {
        if (objectContext != null) objectContext.prepareForAccess(this, COURSE_CLASS_TUTOR_PROPERTY, true);
        return (CourseClassTutor)courseClassTutor.getValue();
    }

    public void setCourseClassTutor(CourseClassTutor courseClassTutor) {
        // Same context lookup as setApprovedByUser: a non-null value is replaced by this context's
        // instance and null clears the link.
        if (courseClassTutor != null) {
            courseClassTutor = (CourseClassTutor)getObjectContext().localObject(courseClassTutor
                .getObjectId(), null);
        }
        if (objectContext != null) objectContext.prepareForAccess(this, COURSE_CLASS_TUTOR_PROPERTY, true);
        this.courseClassTutor.setValue(courseClassTutor);
    }

    public SystemUser getMarkedByUser() {
        if (objectContext != null) objectContext.prepareForAccess(this, MARKED_BY_USER_PROPERTY, true);
        return (SystemUser)markedByUser.getValue();
    }

    public void setMarkedByUser(SystemUser markedByUser) {
        // Same context lookup as setApprovedByUser, applied to the marking user.
        if (markedByUser != null) {
            markedByUser = (SystemUser)getObjectContext().localObject(markedByUser
                .getObjectId(), null);
        }
        if (objectContext != null) objectContext.prepareForAccess(this, MARKED_BY_USER_PROPERTY, true);
        this.markedByUser.setValue(markedByUser);
    }

    public Session getSession() {
        if (objectContext != null) objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
        return (Session)session.getValue();
    }

    public void setSession(Session session) {
        // Same context lookup as setApprovedByUser, applied to the session.
        if (session != null) {
            session = (Session)getObjectContext().localObject(session
                .getObjectId(), null);
        }
        if (objectContext != null) objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
        this.session.setValue(session);
    }



    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * A static lookup from property name to Java type; both user links report SystemUser.class.
     * Any other key, including null, is passed to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (APPROVED_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            return AttendanceType.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (DURATION_MINUTES_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (NOTE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            return CourseClassTutor.class;
        }
        if (MARKED_BY_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if (SESSION_PROPERTY.equals(key)) {
            return Session.class;
        }

        return PersistentObject.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }

        // An unchanged value returns early, so no setter runs and no change is reported: with
        // durationMinutes at 60, setting 60 stops here. BigDecimal is compared with compareTo, so
        // 2.0 and 2.00 count as equal. Boolean, AttendanceType and related objects are not
        // compared and go on to the dispatch below. Each getValueForKey call here runs
        // prepareForAccess again.
        if(val != null && getValueForKey(key) != null){
            if(val instanceof BigDecimal){
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0){
                    return;
                }
            }else if(val instanceof Integer){
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0){
                    return;
                }
            }else if(val instanceof String){
                if(((String)val).equals(getValueForKey(key))){
                    return;
                }
            }else if(val instanceof Date){
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0){
                    return;
                }
            }
        }else if(val == null && getValueForKey(key) == null){
            return;
        }

        if (APPROVED_PROPERTY.equals(key)) {
            this.setApproved((Boolean)val);
            return;
        }
        if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            this.setAttendanceType((AttendanceType)val);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)val);
            return;
        }
        if (DURATION_MINUTES_PROPERTY.equals(key)) {
            this.setDurationMinutes((Integer)val);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)val);
            return;
        }
        if (NOTE_PROPERTY.equals(key)) {
            this.setNote((String)val);
            return;
        }
        if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            this.setApprovedByUser((SystemUser)val);
            return;
        }
        if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            this.setCourseClassTutor((CourseClassTutor)val);
            return;
        }
        if (MARKED_BY_USER_PROPERTY.equals(key)) {
            this.setMarkedByUser((SystemUser)val);
            return;
        }
        if (SESSION_PROPERTY.equals(key)) {
            this.setSession((Session)val);
            return;
        }

        // Keys not declared by this class are left to PersistentObject.
        super.setValueForKey(key, val);
    }

    /**
     * Reads go through the typed getters, so prepareForAccess runs just as it does for direct
     * calls; unknown keys go to the parent.
     */
    public Object getValueForKey(String key) {
        if (APPROVED_PROPERTY.equals(key)) {
            return this.getApproved();
        }
        if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
            return this.getAttendanceType();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (DURATION_MINUTES_PROPERTY.equals(key)) {
            return this.getDurationMinutes();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (NOTE_PROPERTY.equals(key)) {
            return this.getNote();
        }
        if (APPROVED_BY_USER_PROPERTY.equals(key)) {
            return this.getApprovedByUser();
        }
        if (COURSE_CLASS_TUTOR_PROPERTY.equals(key)) {
            return this.getCourseClassTutor();
        }
        if (MARKED_BY_USER_PROPERTY.equals(key)) {
            return this.getMarkedByUser();
        }
        if (SESSION_PROPERTY.equals(key)) {
            return this.getSession();
        }

        return super.getValueForKey(key);
    }

    /**
     * Adds val to a to-many property only when no element of the current list equals it, so adding
     * the same object again is ignored; when the list is null the check is skipped and the add
     * goes straight to the parent.
     */
    public void addValueForKey(String key, Object val){
        if (key == null) {
            return;
        }

        List list = (List)getValueForKey(key);
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                if(list.get(i).equals(val)){
                    return;
                }
            }
        }

        super.addValueForKey(key, val);
    }

    /**
     * A null key is ignored; any other removal is left entirely to the parent.
     */
    public void removeValueForKey(String key, Object val){
        if (key == null) {
            return;
        }

        super.removeValueForKey(key, val);
    }

    /**
     * The note may be at most 32000 characters: 32000 passes and 32001 adds a failure on the note
     * property. The failure is added to the result rather than thrown, and the parent's checks
     * still run afterwards, so all failures are collected in the same result.
     */
    public void validateForSave(ValidationResult validationResult) {
        if (getNote() != null) {
            if (getNote().length() > 32000) {
                validationResult.addFailure(ValidationFailure.validationFailure(
                    this, NOTE_PROPERTY, "The maximum width for this field is 32000."));
            }
        }

        super.validateForSave(validationResult);
    }

}
