/*
 * Header cell for one session column in the student attendance grid. It shows the session start
 * time, and clicking it fires mark_all_students_action.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Class that represents single header cell 
 * (e.g. Session on a particular time view)
 *  
 */
public class AttendanceHeaderCell extends ViewLine {

	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceHeaderCell.class);

	/**
	 * Constructor for the AttendanceHeaderCell
	 */
	public AttendanceHeaderCell(EditController<?> controller) {
		super(controller);
		setOpaque(false);
		initComponents();
	}

	/**
	 * Setting the components
	 */
	private void initComponents() {
		LabelComponent startDate = new LabelComponent();
		startDate.setPropertyKey("startdatetime_forAttendance");
		startDate.setClickActionKey("mark_all_students_action");
		startDate.setCustomIcon(ARROW_DOWN, 11, 15);
		// The constraint string asks the container's layout for a minimum height of 26.
		add(startDate, "h 26::");
	}
}
