package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;

import java.util.List;

/**
 * A controller of the attendance grid that marks several attendances at once through one
 * AttendanceNoteController.
 */
public interface MultiAttendanceController {

	/**
	 * @return the attendances the note editor applies its values to
	 */
	List<Attendance> getAttendancesToUpdate();

	/**
	 * @return the words completing the note editor's "applied to all ..." sentence
	 */
	String multipleUpdateMessage();

	AttendanceController attendanceController();
}
