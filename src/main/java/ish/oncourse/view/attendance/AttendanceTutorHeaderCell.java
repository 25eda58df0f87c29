/*
 * Header cell for one session column in the tutor attendance grid. Its date, duration and arrow
 * labels are stacked vertically, and clicking any of them fires mark_all_tutors_action.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * Class that represents single header cell
 * (e.g. Session on a particular time view)
 *  
 */
public class AttendanceTutorHeaderCell extends ViewLine {

	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceTutorHeaderCell.class);

	/**
	 * Constructor for the AttendanceTutorHeaderCell
	 */
	public AttendanceTutorHeaderCell(EditController<?> controller) {
		super(controller);
		setOpaque(false);
		initComponents();
	}

	/**
	 * Setting the components
	 */
	private void initComponents() {
		// GridLayout(0, 1) makes a single column with one equal-height row per child.
		setLayout(new GridLayout(0, 1));
		LabelComponent sessionDate = new LabelComponent();
		sessionDate.setPropertyKey("startdatetime_forAttendance");
		sessionDate.setClickActionKey("mark_all_tutors_action");
		
		LabelComponent sessionDuration = new LabelComponent();
		sessionDuration.setPropertyKey("durationProperty");
		sessionDuration.setClickActionKey("mark_all_tutors_action");
		
		add(sessionDate);
		
		LabelComponent markAllSessions = new LabelComponent();
		markAllSessions.setCustomIcon(ARROW_DOWN, 11, 1);
		markAllSessions.setClickActionKey("mark_all_tutors_action");
		markAllSessions.setHorizontalTextPosition(SwingConstants.CENTER);
		// The order of the add calls sets the stacking from top to bottom: date, then duration,
		// then the arrow.
		add(sessionDuration, "h 15::");
		add(markAllSessions);
	}
}
