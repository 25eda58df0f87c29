/*
 * Holds a session's persistent state for an Apache Cayenne object context: creation and
 * modification times, start and end times, ids, a pay adjustment, and links to a course, class,
 * room, tutors, attendance, pay lines and attachment relations. It exposes this state both through
 * typed accessors and through the string-keyed KeyCoding methods. Every typed accessor first calls
 * prepareForAccess when a context is attached, and attribute setters then report the old and new
 * value through propertyChanged. The keyed methods route each property name to its typed accessor
 * and pass any other name to the superclass, so a name must be handled in both places to behave
 * the same way.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SessionAttachmentRelation;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.cayenne.TutorAttendance;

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
 * objectContext and getObjectContext are inherited. objectContext is null while the object is not
 * registered with a context, and every accessor tests for that before using it.
 */
public abstract class _Session extends AttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String END_DATETIME_PROPERTY = "endDatetime";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PAY_ADJUSTMENT_PROPERTY = "payAdjustment";
    public static final String START_DATETIME_PROPERTY = "startDatetime";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String ATTENDANCE_PROPERTY = "attendance";
    public static final String COURSE_PROPERTY = "course";
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String OLD_TUTOR_PROPERTY = "oldTutor";
    public static final String PAY_LINES_PROPERTY = "payLines";
    public static final String ROOM_PROPERTY = "room";
    public static final String SESSION_TUTORS_PROPERTY = "sessionTutors";
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";
    public static final String TUTORS_PROPERTY = "tutors";

    /**
     * Built once in the static block below and shared by all instances. getEntityPropertyKeys
     * returns this same set.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps insertion order, so iteration yields the seven attributes first and
        // then the ten relationship names, in the order added.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(END_DATETIME_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(PAY_ADJUSTMENT_PROPERTY);
        keys.add(START_DATETIME_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(ATTENDANCE_PROPERTY);
        keys.add(COURSE_PROPERTY);
        keys.add(COURSE_CLASS_PROPERTY);
        keys.add(OLD_TUTOR_PROPERTY);
        keys.add(PAY_LINES_PROPERTY);
        keys.add(ROOM_PROPERTY);
        keys.add(SESSION_TUTORS_PROPERTY);
        keys.add(TUTOR_ROLES_PROPERTY);
        keys.add(TUTORS_PROPERTY);
        
        // The unmodifiable wrapper stops callers of getEntityPropertyKeys from changing the shared
        // set.
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Plain attribute values. They are read and written through the accessors below so that the
     * context sees each access and each change.
     */
    private Date createdOn;
    private Date endDatetime;
    private Long id;
    private Date modifiedOn;
    private Integer payAdjustment;
    private Date startDatetime;
    private Long willowId;

    
    /**
     * Relationship storage: to-many links are lists and to-one links sit in ValueHolders. None has
     * an initialiser here, and the accessors dereference them without a null check, so each must
     * hold a list or holder before first use.
     */
    private List<SessionAttachmentRelation> attachmentRelations;
    private List<Attendance> attendance;
    private ValueHolder course;
    private ValueHolder courseClass;
    private ValueHolder oldTutor;
    private List<PayLine> payLines;
    private ValueHolder room;
    private List<TutorAttendance> sessionTutors;
    private List<CourseClassTutor> tutorRoles;
    private List<Tutor> tutors;
 

    /**
     * Pattern shared by every attribute getter. With a context attached, prepareForAccess is
     * called with false, marking a plain attribute, before the field is read. A detached object
     * just returns the field.
     */
    public Date getCreatedOn() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }
    
    /**
     * Pattern shared by every attribute setter: prepare, keep the previous value, assign, then
     * hand old and new values to propertyChanged so the context can record the change. The setter
     * itself never compares the values; only setValueForKey filters out unchanged writes.
     */
    public void setCreatedOn(Date aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldValue = this.createdOn;
        this.createdOn = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, aValue);
        }
    }

    public Date getEndDatetime() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, END_DATETIME_PROPERTY, false);
        }
        return this.endDatetime;
    }
    
    public void setEndDatetime(Date aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, END_DATETIME_PROPERTY, false);
        }
        Date oldValue = this.endDatetime;
        this.endDatetime = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, END_DATETIME_PROPERTY, oldValue, aValue);
        }
    }

    public Long getId() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }
    
    public void setId(Long aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldValue = this.id;
        this.id = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, aValue);
        }
    }

    public Date getModifiedOn() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }
    
    public void setModifiedOn(Date aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, aValue);
        }
    }

    public Integer getPayAdjustment() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, PAY_ADJUSTMENT_PROPERTY, false);
        }
        return this.payAdjustment;
    }
    
    public void setPayAdjustment(Integer aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, PAY_ADJUSTMENT_PROPERTY, false);
        }
        Integer oldValue = this.payAdjustment;
        this.payAdjustment = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, PAY_ADJUSTMENT_PROPERTY, oldValue, aValue);
        }
    }

    public Date getStartDatetime() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, START_DATETIME_PROPERTY, false);
        }
        return this.startDatetime;
    }
    
    public void setStartDatetime(Date aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, START_DATETIME_PROPERTY, false);
        }
        Date oldValue = this.startDatetime;
        this.startDatetime = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, START_DATETIME_PROPERTY, oldValue, aValue);
        }
    }

    public Long getWillowId() {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }
    
    public void setWillowId(Long aValue) {
        if(objectContext != null) { 
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = aValue;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, aValue);
        }
    }
    
    /**
     * Relationship getters pass true to prepareForAccess. The list is copied and then wrapped, so
     * callers get a snapshot that throws UnsupportedOperationException on change. Later adds do
     * not show up in a snapshot already returned.
     */
    public List<SessionAttachmentRelation> getAttachmentRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<SessionAttachmentRelation>(this.attachmentRelations));
    }
    
    public void addToAttachmentRelations(SessionAttachmentRelation aValue) {
        if(objectContext != null) {
            // When attached, a non-null value is replaced by the instance this session's context
            // holds for the same ObjectId, so the list keeps objects of one context. A null value
            // is added as is.
            if(aValue != null)
                aValue = (SessionAttachmentRelation)objectContext.localObject(aValue.getObjectId(), null);
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // No duplicate check here; addValueForKey does one before calling this method.
        this.attachmentRelations.add(aValue);
    }
    
    public void removeFromAttachmentRelations(SessionAttachmentRelation aValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // List.remove drops the first element equal to the argument and leaves the list unchanged
        // if none matches. The argument is not swapped for the context's instance first.
        this.attachmentRelations.remove(aValue);
    }
    
    public List<Attendance> getAttendance() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCE_PROPERTY, true);
        }
        // Same snapshot behaviour as getAttachmentRelations: change attendance through
        // addToAttendance or removeFromAttendance.
        return Collections.unmodifiableList(new ArrayList<Attendance>(this.attendance));
    }
    
    public void addToAttendance(Attendance aValue) {
        if(objectContext != null) {
            if(aValue != null)
                aValue = (Attendance)objectContext.localObject(aValue.getObjectId(), null);
            objectContext.prepareForAccess(this, ATTENDANCE_PROPERTY, true);
        }
        this.attendance.add(aValue);
    }
    
    public void removeFromAttendance(Attendance aValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCE_PROPERTY, true);
        }
        this.attendance.remove(aValue);
    }

    /**
     * Course has only a getter here. setValueForKey has no branch for it, so setting "course" by
     * key goes to the superclass.
     */
    public Course getCourse() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_PROPERTY, true);
        }
        // The ValueHolder supplies the target object, which is cast to Course; a holder with no
        // target gives null.
        return (Course)this.course.getValue();
    }
    
    public CourseClass getCourseClass() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        return (CourseClass)this.courseClass.getValue();
    }
    
    public void setCourseClass(CourseClass aValue) {
        // A non-null class is first replaced by the instance registered under its ObjectId in this
        // object's context, then stored in the holder. A null argument goes straight to the holder
        // and unlinks the class.
        if(aValue != null)
            aValue = (CourseClass)getObjectContext().localObject(aValue.getObjectId(), null);
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        this.courseClass.setValue(aValue);
    }
    
    public Tutor getOldTutor() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, OLD_TUTOR_PROPERTY, true);
        }
        return (Tutor)this.oldTutor.getValue();
    }
    
    public void setOldTutor(Tutor aValue) {
        if(aValue != null)
            aValue = (Tutor)getObjectContext().localObject(aValue.getObjectId(), null);
        if(objectContext != null) {
            objectContext.prepareForAccess(this, OLD_TUTOR_PROPERTY, true);
        }
        this.oldTutor.setValue(aValue);
    }
    
    public List<PayLine> getPayLines() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAY_LINES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PayLine>(this.payLines));
    }
    
    /**
     * Works like addToAttendance: swap for the context's instance when attached, then append
     * without a duplicate check.
     */
    public void addToPayLines(PayLine aValue) {
        if(objectContext != null) {
            if(aValue != null)
                aValue = (PayLine)objectContext.localObject(aValue.getObjectId(), null);
            objectContext.prepareForAccess(this, PAY_LINES_PROPERTY, true);
        }
        this.payLines.add(aValue);
    }
    
    public void removeFromPayLines(PayLine aValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PAY_LINES_PROPERTY, true);
        }
        this.payLines.remove(aValue);
    }

    public Room getRoom() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        return (Room)this.room.getValue();
    }
    
    public void setRoom(Room aValue) {
        if(aValue != null)
            aValue = (Room)getObjectContext().localObject(aValue.getObjectId(), null);
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        this.room.setValue(aValue);
    }
    
    public List<TutorAttendance> getSessionTutors() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SESSION_TUTORS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<TutorAttendance>(this.sessionTutors));
    }
    
    /**
     * Works like the other adders; duplicates are kept out only when the call comes through
     * addValueForKey.
     */
    public void addToSessionTutors(TutorAttendance aValue) {
        if(objectContext != null) {
            if(aValue != null)
                aValue = (TutorAttendance)objectContext.localObject(aValue.getObjectId(), null);
            objectContext.prepareForAccess(this, SESSION_TUTORS_PROPERTY, true);
        }
        this.sessionTutors.add(aValue);
    }
    
    public void removeFromSessionTutors(TutorAttendance aValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SESSION_TUTORS_PROPERTY, true);
        }
        this.sessionTutors.remove(aValue);
    }
    
    public List<CourseClassTutor> getTutorRoles() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<CourseClassTutor>(this.tutorRoles));
    }
    
    /**
     * Same adder pattern; removeFromTutorRoles below relies on equals to find the entry.
     */
    public void addToTutorRoles(CourseClassTutor aValue) {
        if(objectContext != null) {
            if(aValue != null)
                aValue = (CourseClassTutor)objectContext.localObject(aValue.getObjectId(), null);
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        this.tutorRoles.add(aValue);
    }
    
    public void removeFromTutorRoles(CourseClassTutor aValue) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true);
        }
        this.tutorRoles.remove(aValue);
    }
    
    /**
     * Tutors can only be read here: there is no adder or remover, so addValueForKey and
     * removeValueForKey pass "tutors" to the superclass.
     */
    public List<Tutor> getTutors() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TUTORS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Tutor>(this.tutors));
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    /**
     * For a to-many key the element class is returned, not List: "payLines" gives PayLine.class.
     * Both "oldTutor" and "tutors" give Tutor.class. Any other key, including null, goes to
     * PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        }
        if ("endDatetime".equals(key)) {
            return Date.class;
        }
        if ("id".equals(key)) {
            return Long.class;
        }
        if ("modifiedOn".equals(key)) {
            return Date.class;
        }
        if ("payAdjustment".equals(key)) {
            return Integer.class;
        }
        if ("startDatetime".equals(key)) {
            return Date.class;
        }
        if ("willowId".equals(key)) {
            return Long.class;
        }
        if ("attachmentRelations".equals(key)) {
            return SessionAttachmentRelation.class;
        }
        if ("attendance".equals(key)) {
            return Attendance.class;
        }
        if ("course".equals(key)) {
            return Course.class;
        }
        if ("courseClass".equals(key)) {
            return CourseClass.class;
        }
        if ("oldTutor".equals(key)) {
            return Tutor.class;
        }
        if ("payLines".equals(key)) {
            return PayLine.class;
        }
        if ("room".equals(key)) {
            return Room.class;
        }
        if ("sessionTutors".equals(key)) {
            return TutorAttendance.class;
        }
        if ("tutorRoles".equals(key)) {
            return CourseClassTutor.class;
        }
        if ("tutors".equals(key)) {
            return Tutor.class;
        }
        return PersistentObject.getDataTypeForKey(key);
            
    }

	@Override
	public void setValueForKey(String key, Object val) {	
		// A null key is ignored without error.
		if(key == null)
			return;

		// Returns early when the new value equals the current one, so no propertyChanged is sent.
		// BigDecimal uses compareTo, so 1.0 and 1.00 count as equal. Integer, String and Date also
		// compare by value. Other types, such as the Long id and willowId or entity objects, are
		// not compared and always reach the setter. Example: payAdjustment holds 5 and val is
		// Integer 5, so compareTo gives 0 and nothing is written.
		if((val != null) && (getValueForKey(key) != null)) {
			if(val instanceof java.math.BigDecimal) {
				if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0)
					return;
			} else if(val instanceof java.lang.Integer) {
				if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0)
					return;
			} else if(val instanceof java.lang.String) {
				if(((String)val).equals(getValueForKey(key))) {
					return;
				}
			} else if(val instanceof java.util.Date) {
				if(((Date)val).compareTo((Date)getValueForKey(key)) == 0)
					return;
			}
		} else if((val == null) && (getValueForKey(key) == null))
			return;

	    // Only the seven attributes and the three to-one links that have setters (courseClass,
	    // oldTutor, room) are handled here. The cast follows the key, so val must have that
	    // property's type.
	    if ("createdOn".equals(key)) { 
	 		setCreatedOn((Date)val);
	 		return;
	     }
	    if ("endDatetime".equals(key)) { 
	 		setEndDatetime((Date)val);
	 		return;
	     }
	    if ("id".equals(key)) { 
	 		setId((Long)val);
	 		return;
	     }
	    if ("modifiedOn".equals(key)) { 
	 		setModifiedOn((Date)val);
	 		return;
	     }
	    if ("payAdjustment".equals(key)) { 
	 		setPayAdjustment((Integer)val);
	 		return;
	     }
	    if ("startDatetime".equals(key)) { 
	 		setStartDatetime((Date)val);
	 		return;
	     }
	    if ("willowId".equals(key)) { 
	 		setWillowId((Long)val);
	 		return;
	     }
	    if ("courseClass".equals(key)) { 
	 		setCourseClass((CourseClass)val);
	 		return;
	     }
	    if ("oldTutor".equals(key)) { 
	 		setOldTutor((Tutor)val);
	 		return;
	     }
	    if ("room".equals(key)) { 
	 		setRoom((Room)val);
	 		return;
	     }
	    // Course, every to-many name and unknown keys end up here.
	    super.setValueForKey(key, val);
	 }
		
	
	/**
	 * Each branch uses the typed getter, so context preparation still happens and to-many keys
	 * give the unmodifiable snapshot lists. Unknown keys go to the superclass.
	 */
	public Object getValueForKey(String key) {
		if("createdOn".equals(key)) {
			return getCreatedOn();
		}
		if("endDatetime".equals(key)) {
			return getEndDatetime();
		}
		if("id".equals(key)) {
			return getId();
		}
		if("modifiedOn".equals(key)) {
			return getModifiedOn();
		}
		if("payAdjustment".equals(key)) {
			return getPayAdjustment();
		}
		if("startDatetime".equals(key)) {
			return getStartDatetime();
		}
		if("willowId".equals(key)) {
			return getWillowId();
		}
		if("attachmentRelations".equals(key)) {
			return getAttachmentRelations();
		}
		if("attendance".equals(key)) {
			return getAttendance();
		}
		if("course".equals(key)) {
			return getCourse();
		}
		if("courseClass".equals(key)) {
			return getCourseClass();
		}
		if("oldTutor".equals(key)) {
			return getOldTutor();
		}
		if("payLines".equals(key)) {
			return getPayLines();
		}
		if("room".equals(key)) {
			return getRoom();
		}
		if("sessionTutors".equals(key)) {
			return getSessionTutors();
		}
		if("tutorRoles".equals(key)) {
			return getTutorRoles();
		}
		if("tutors".equals(key)) {
			return getTutors();
		}
		return super.getValueForKey(key);
	}


	public void addValueForKey(String key, Object val) {	
		if(key == null)
			return;
	
		// Duplicate guard: the current value for the key is cast to List, and the call returns if
		// any element equals val. Adding the same attendance twice therefore leaves one entry. The
		// key must name a list-valued property for the cast to succeed.
		List list = (List)getValueForKey(key);
		if(list != null) {
			for(int i=0; i<list.size(); i++) {
				if(list.get(i).equals(val))
					return;
			}
		}
		// Only the five to-many relationships with adders are handled; "tutors" and unknown keys
		// reach the superclass.
		if("attachmentRelations".equals(key)) {
			addToAttachmentRelations((SessionAttachmentRelation)val);
			return;
		}
		if("attendance".equals(key)) {
			addToAttendance((Attendance)val);
			return;
		}
		if("payLines".equals(key)) {
			addToPayLines((PayLine)val);
			return;
		}
		if("sessionTutors".equals(key)) {
			addToSessionTutors((TutorAttendance)val);
			return;
		}
		if("tutorRoles".equals(key)) {
			addToTutorRoles((CourseClassTutor)val);
			return;
		}
		super.addValueForKey(key,val);
	}
	
	
		
	/**
	 * No presence check: the remover is called directly, and an absent val leaves the list
	 * unchanged.
	 */
	public void removeValueForKey(String key, Object val) {
	    if(key == null)
	       return;
		if("attachmentRelations".equals(key)) {
			removeFromAttachmentRelations((SessionAttachmentRelation)val);
			return;
		}
		if("attendance".equals(key)) {
			removeFromAttendance((Attendance)val);
			return;
		}
		if("payLines".equals(key)) {
			removeFromPayLines((PayLine)val);
			return;
		}
		if("sessionTutors".equals(key)) {
			removeFromSessionTutors((TutorAttendance)val);
			return;
		}
		if("tutorRoles".equals(key)) {
			removeFromTutorRoles((CourseClassTutor)val);
			return;
		}
		super.removeValueForKey(key,val);
	}
   
   	   
	/**
	 * Adds no checks of its own; validation is whatever the superclass performs.
	 */
	public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
	   
}
