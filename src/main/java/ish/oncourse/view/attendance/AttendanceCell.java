/*
 * One student's attendance cell for a single session: an attendance icon and a note marker placed
 * side by side.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.GridLayout;

import org.apache.log4j.Logger;

/**
 * Class that represents single attendance 'cell' for one student
 *  
 */
public class AttendanceCell extends ViewLine {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceCell.class);

	/**
	 * Constructor for the AttendanceCell
	 */
	public AttendanceCell(EditController<?> controller) {
		super(controller);
		setOpaque(false);
		initComponents();
	}

	/**
	 * Setting the components
	 */
	private void initComponents() {
		// GridLayout(1, 0) makes one row with as many equal-width columns as there are children,
		// here two. Clicking the icon fires change_action, and clicking the note fires
		// open_sheet_action.
		setLayout(new GridLayout(1, 0));

		LabelComponent attendanceIcon = new LabelComponent();
		attendanceIcon.setPropertyKey("attendance_icon");
		attendanceIcon
				.setClickActionKey("change_action");
		attendanceIcon.setOpaque(false);
		add(attendanceIcon);

		LabelComponent attendanceNote = new LabelComponent();
		attendanceNote.setPropertyKey("has_note");
		attendanceNote
				.setClickActionKey("open_sheet_action");
		attendanceNote.setOpaque(false);
		add(attendanceNote);
	}

}
