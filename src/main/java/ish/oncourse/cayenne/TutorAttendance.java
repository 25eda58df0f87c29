/*
 * Attendance of a tutor, which starts as UNMARKED when created. The tutor and contact are reached
 * through the class-tutor role, and a transient selection flag serves editor lists. The icon key
 * is derived from the attendance type.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TutorAttendance;

import java.util.Set;

public class TutorAttendance extends _TutorAttendance {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TutorAttendance._PropertyKeys;

	/**
	 * Client-side selection in the editor lists; not stored.
	 */
	private transient boolean isSelected;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		// Null and FALSE both store false, so getIsSelected never returns null.
		this.isSelected = Boolean.TRUE.equals(isSelected);
	}

	/**
	 * A tutor starts a session unmarked, as a student does.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// Runs after the superclass hook, so UNMARKED replaces any attendance type set there.
		setAttendanceType(AttendanceType.UNMARKED);
	}

	public Tutor getTutor() {
		// Without a class-tutor role this gives null, and getContact then gives null too.
		return getCourseClassTutor() == null ? null : getCourseClassTutor().getTutor();
	}

	public Contact getContact() {
		return getTutor() == null ? null : getTutor().getContact();
	}

	@Override
	public Object getValueForKey(String key) {
		// The icon is computed from the attendance type each time, not stored.
		if (Attendance.ATTENDANCE_ICON.equals(key)) {
			return Attendance.iconForType(getAttendanceType());
		}
		return super.getValueForKey(key);
	}
}
