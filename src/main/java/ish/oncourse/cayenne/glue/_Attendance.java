/*
 * Holds one attendance record: an attendance type, start and end times, a duration in minutes, a
 * note, creation and modification dates, a numeric id, and to-one links to the marking Contact,
 * the Session and the Student. When a Cayenne object context is attached, typed getters and
 * setters prepare each property before access, and writes to plain fields report old and new
 * values. The string-keyed get, set, add and remove methods send known keys to those accessors and
 * pass others to PersistentObject. Before saving, validateForSave limits the note length and then
 * runs the parent's validation.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Student;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Attendance extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

	public static final String ATTENDANCE_TYPE_PROPERTY = "attendanceType";
	public static final String ATTENDED_FROM_PROPERTY = "attendedFrom";
	public static final String ATTENDED_UNTIL_PROPERTY = "attendedUntil";
	public static final String CREATED_ON_PROPERTY = "createdOn";
	public static final String DURATION_MINUTES_PROPERTY = "durationMinutes";
	public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
	public static final String NOTE_PROPERTY = "note";
	public static final String WILLOW_ID_PROPERTY = "willowId";
	public static final String MARKED_BY_CONTACT_PROPERTY = "markedByContact";
	public static final String SESSION_PROPERTY = "session";
	public static final String STUDENT_PROPERTY = "student";

	/**
	 * The eleven property names in declaration order, made read-only by unmodifiableSet.
	 * getEntityPropertyKeys returns this same shared instance.
	 */
	public static final Set<String> _PropertyKeys;
	static {
		Set<String> propertyKeys = new LinkedHashSet<String>();
		propertyKeys.add(ATTENDANCE_TYPE_PROPERTY);
		propertyKeys.add(ATTENDED_FROM_PROPERTY);
		propertyKeys.add(ATTENDED_UNTIL_PROPERTY);
		propertyKeys.add(CREATED_ON_PROPERTY);
		propertyKeys.add(DURATION_MINUTES_PROPERTY);
		propertyKeys.add(MODIFIED_ON_PROPERTY);
		propertyKeys.add(NOTE_PROPERTY);
		propertyKeys.add(WILLOW_ID_PROPERTY);
		propertyKeys.add(MARKED_BY_CONTACT_PROPERTY);
		propertyKeys.add(SESSION_PROPERTY);
		propertyKeys.add(STUDENT_PROPERTY);
		_PropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	/**
	 * AttendanceType is kept as a plain field, so its setter reports changes through
	 * propertyChanged like the date, number and text fields below.
	 */
	private AttendanceType attendanceType;
	private Date attendedFrom;
	private Date attendedUntil;
	private Date createdOn;
	private Integer durationMinutes;
	private Date modifiedOn;
	private String note;
	private Long willowId;
	/**
	 * The three relationships are held in ValueHolders. Their setters write through setValue and
	 * do not call propertyChanged themselves.
	 */
	private ValueHolder markedByContact;
	private ValueHolder session;
	private ValueHolder student;

	public AttendanceType getAttendanceType() {
		if (objectContext != null) {
			// With no attached context the field is read directly; with one, the context is first
			// given the chance to resolve a hollow object.
			objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);
		}
		return this.attendanceType;
	}

	public void setAttendanceType(AttendanceType attendanceType) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTENDANCE_TYPE_PROPERTY, false);
		}
		// The old value is kept so the context receives both sides of the change. Because this
		// setter does no equality check, a write of the same value is still reported.
		Object oldValue = this.attendanceType;
		this.attendanceType = attendanceType;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ATTENDANCE_TYPE_PROPERTY, oldValue, attendanceType);
		}
	}

	public Date getAttendedFrom() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTENDED_FROM_PROPERTY, false);
		}
		return this.attendedFrom;
	}

	public void setAttendedFrom(Date attendedFrom) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTENDED_FROM_PROPERTY, false);
		}
		Object oldValue = this.attendedFrom;
		this.attendedFrom = attendedFrom;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ATTENDED_FROM_PROPERTY, oldValue, attendedFrom);
		}
	}

	public Date getAttendedUntil() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTENDED_UNTIL_PROPERTY, false);
		}
		return this.attendedUntil;
	}

	public void setAttendedUntil(Date attendedUntil) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, ATTENDED_UNTIL_PROPERTY, false);
		}
		Object oldValue = this.attendedUntil;
		this.attendedUntil = attendedUntil;
		if (objectContext != null) {
			objectContext.propertyChanged(this, ATTENDED_UNTIL_PROPERTY, oldValue, attendedUntil);
		}
	}

	public Date getCreatedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		return this.createdOn;
	}

	public void setCreatedOn(Date createdOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
		}
		Object oldValue = this.createdOn;
		this.createdOn = createdOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
		}
	}

	public Integer getDurationMinutes() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);
		}
		return this.durationMinutes;
	}

	public void setDurationMinutes(Integer durationMinutes) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, DURATION_MINUTES_PROPERTY, false);
		}
		Object oldValue = this.durationMinutes;
		this.durationMinutes = durationMinutes;
		if (objectContext != null) {
			objectContext.propertyChanged(this, DURATION_MINUTES_PROPERTY, oldValue, durationMinutes);
		}
	}

	public Date getModifiedOn() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		return this.modifiedOn;
	}

	public void setModifiedOn(Date modifiedOn) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
		}
		Object oldValue = this.modifiedOn;
		this.modifiedOn = modifiedOn;
		if (objectContext != null) {
			objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
		}
	}

	public String getNote() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTE_PROPERTY, false);
		}
		return this.note;
	}

	public void setNote(String note) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, NOTE_PROPERTY, false);
		}
		Object oldValue = this.note;
		this.note = note;
		if (objectContext != null) {
			objectContext.propertyChanged(this, NOTE_PROPERTY, oldValue, note);
		}
	}

	public Long getWillowId() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		return this.willowId;
	}

	public void setWillowId(Long willowId) {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
		}
		Object oldValue = this.willowId;
		this.willowId = willowId;
		if (objectContext != null) {
			objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
		}
	}

	public Contact getMarkedByContact() {
		if (objectContext != null) {
			// Passing true asks for relationship handling, so Cayenne can fault in the Contact
			// before getValue reads it.
			objectContext.prepareForAccess(this, MARKED_BY_CONTACT_PROPERTY, true);
		}
		return (Contact)this.markedByContact.getValue();
	}

	public void setMarkedByContact(Contact markedByContact) {
		if (markedByContact != null) { 
			// Replaces the given Contact with the instance registered in this object's context
			// under the same ObjectId, keeping the link inside one context. A null argument skips
			// the lookup and clears the relation.
			markedByContact = (Contact)this.getObjectContext().localObject(markedByContact.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, MARKED_BY_CONTACT_PROPERTY, true);
		}
		this.markedByContact.setValue(markedByContact);
	}

	public Session getSession() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
		}
		return (Session)this.session.getValue();
	}

	public void setSession(Session session) {
		if (session != null) { 
			// The session gets the same context localizing by ObjectId as the marking contact, and
			// null clears it.
			session = (Session)this.getObjectContext().localObject(session.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, SESSION_PROPERTY, true);
		}
		this.session.setValue(session);
	}

	public Student getStudent() {
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		return (Student)this.student.getValue();
	}

	public void setStudent(Student student) {
		if (student != null) { 
			// The student is localized into this object's context the same way before it is stored
			// in the ValueHolder.
			student = (Student)this.getObjectContext().localObject(student.getObjectId(), null);
		}
		if (objectContext != null) {
			objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
		}
		this.student.setValue(student);
	}

	public static Set<String> getEntityPropertyKeys() {
		return _PropertyKeys;
	}
	
	/**
	 * Maps each of the eleven keys to its Java type, with relationship keys mapping to the related
	 * entity class. Any other key is resolved by the parent's static method.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
			return AttendanceType.class;
		}
		if (ATTENDED_FROM_PROPERTY.equals(key)) {
			return Date.class;
		}
		if (ATTENDED_UNTIL_PROPERTY.equals(key)) {
			return Date.class;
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
		if (WILLOW_ID_PROPERTY.equals(key)) {
			return Long.class;
		}
		if (MARKED_BY_CONTACT_PROPERTY.equals(key)) {
			return Contact.class;
		}
		if (SESSION_PROPERTY.equals(key)) {
			return Session.class;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return Student.class;
		}

		return PersistentObject.getDataTypeForKey(key);

	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} // nothing to do

		// Only BigDecimal, Integer, String and Date values get the unchanged-value test. For
		// example, setting durationMinutes to 90 while it already holds 90 returns here through
		// Integer.compareTo, so no change is reported. Setting willowId to an equal Long, or
		// attendanceType to the same type, still reaches the setter.
		if (value != null && getValueForKey(key) != null) {
		    // skip when the value is unchanged
		    if (value instanceof BigDecimal) {
		        if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0) {
		            return ;
		        }
		    } else if (value instanceof Integer) {
		        if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
		            return ;
		        }
		    } else if (value instanceof String) {
		        if (((String)value).equals(getValueForKey(key))) {
		            return ;
		        }
		    } else if (value instanceof Date) {
		        if (((Date)value).compareTo((Date)getValueForKey(key)) == 0) {
		            return ;
		        }
		    }
		} else if (value == null && getValueForKey(key) == null) {
		    return ;
		}
		// Routing every known key through its typed setter keeps context preparation, change
		// reporting and relationship localizing in one place. Keys not matched here are handled by
		// the parent.
		if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
			setAttendanceType((AttendanceType)value);
			return ;
		}
		if (ATTENDED_FROM_PROPERTY.equals(key)) {
			setAttendedFrom((Date)value);
			return ;
		}
		if (ATTENDED_UNTIL_PROPERTY.equals(key)) {
			setAttendedUntil((Date)value);
			return ;
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			setCreatedOn((Date)value);
			return ;
		}
		if (DURATION_MINUTES_PROPERTY.equals(key)) {
			setDurationMinutes((Integer)value);
			return ;
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			setModifiedOn((Date)value);
			return ;
		}
		if (NOTE_PROPERTY.equals(key)) {
			setNote((String)value);
			return ;
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			setWillowId((Long)value);
			return ;
		}
		if (MARKED_BY_CONTACT_PROPERTY.equals(key)) {
			setMarkedByContact((Contact)value);
			return ;
		}
		if (SESSION_PROPERTY.equals(key)) {
			setSession((Session)value);
			return ;
		}
		if (STUDENT_PROPERTY.equals(key)) {
			setStudent((Student)value);
			return ;
		}

		super.setValueForKey(key, value);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object getValueForKey(String key) {
		// Each keyed read goes through the public getter, so it gets the same context preparation
		// and relationship faulting as a direct call.
		if (ATTENDANCE_TYPE_PROPERTY.equals(key)) {
			return getAttendanceType();
		}
		if (ATTENDED_FROM_PROPERTY.equals(key)) {
			return getAttendedFrom();
		}
		if (ATTENDED_UNTIL_PROPERTY.equals(key)) {
			return getAttendedUntil();
		}
		if (CREATED_ON_PROPERTY.equals(key)) {
			return getCreatedOn();
		}
		if (DURATION_MINUTES_PROPERTY.equals(key)) {
			return getDurationMinutes();
		}
		if (MODIFIED_ON_PROPERTY.equals(key)) {
			return getModifiedOn();
		}
		if (NOTE_PROPERTY.equals(key)) {
			return getNote();
		}
		if (WILLOW_ID_PROPERTY.equals(key)) {
			return getWillowId();
		}
		if (MARKED_BY_CONTACT_PROPERTY.equals(key)) {
			return getMarkedByContact();
		}
		if (SESSION_PROPERTY.equals(key)) {
			return getSession();
		}
		if (STUDENT_PROPERTY.equals(key)) {
			return getStudent();
		}

		return super.getValueForKey(key);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void addValueForKey(String key, Object value) {
		if (key == null) {
			return;
		} // nothing to do

		// The duplicate test calls equals on each element of the key's current list. A match turns
		// the add into a no-op, and a null list leaves the decision to the parent.
		List list = (List)getValueForKey(key);
		if (list != null) { //check for duplicates
			for (int i = 0; i < list.size(); i++ ) {
				if(list.get(i).equals(value)) {
					return; 
				}
			}
		} 
        
		super.addValueForKey(key, value);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void removeValueForKey(String key, Object value) {
		// A null key is ignored. Every other key, including keys not declared here, goes to the
		// parent without any local check.
		if (key == null) {
			return;
		} // nothing to do

		
		super.removeValueForKey(key, value);
	}
	
    /** 
     * Performing any validations required prior to saving.
     * Subclasses may override this method to perform custom validation. 
     *  @see PersistentObject#validateForSave(ValidationResult)
     */ 
   @Override 
   public void validateForSave(ValidationResult validationResult) {
       // Notes of up to 32000 characters pass, while 32001 or more record one failure on the note
       // property. Null notes are not checked, and the parent's validation runs afterwards in
       // every case.
       if ((this.getNote() != null) && (this.getNote().length() > 32000)) { 
       		validationResult.addFailure(ValidationFailure.validationFailure(this, NOTE_PROPERTY, "The maximum width for this field is 32000."));
       } 

       super.validateForSave(validationResult); 
   } 

}
