/*
 * One tutor's attendance cell for a single session: an attendance icon and a note marker placed
 * side by side in a one-row grid.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.GridLayout;

import org.apache.log4j.Logger;

/**
 * Class that represents single attendance 'cell' for one tutor
 *  
 */
public class AttendanceTutorCell extends ViewLine {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceTutorCell.class);

	/**
	 * Constructor for the AttendanceTutorCell
	 */
	public AttendanceTutorCell(EditController<?> controller) {
		super(controller);
		setOpaque(false);
		initComponents();
	}

	/**
	 * Setting the components
	 */
	private void initComponents() {
		setLayout(new GridLayout(1, 0));
		
		LabelComponent attendanceIcon = new LabelComponent();
		attendanceIcon.setPropertyKey("attendance_icon");
		attendanceIcon.setClickActionKey("change_action");
		attendanceIcon.setOpaque(false);
		add(attendanceIcon);

		// Unlike the student cell, the note marker here also fires change_action, so both parts of
		// the cell change the attendance.
		LabelComponent attendanceNote = new LabelComponent();
		attendanceNote.setPropertyKey("has_note");
		attendanceNote.setClickActionKey("change_action");
		attendanceNote.setOpaque(false);
		add(attendanceNote);
	}

}
