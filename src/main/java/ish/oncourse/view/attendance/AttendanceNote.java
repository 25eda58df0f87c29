/*
 * Panel for editing one attendance entry: an optional message, the attendance status, durations
 * and a free-text note. It uses a two-column MigLayout. The duration field is kept as a field so
 * its editability can be changed after the panel is built.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceNoteController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AttendanceNote extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceNote.class);

	public static final ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");

	private TextFieldWithLabel duration;
	private String message;

	public AttendanceNote(EditController<?> controller) {
		super(controller);
		initComponents();
	}

	/**
	 * message has to be set before initComponents runs, because that is the only place it is read.
	 * The one-argument constructor leaves it null, so no message label is made.
	 */
	public AttendanceNote(EditController<?> controller, String message) {
		super(controller);

		this.message = message;
		initComponents();
	}

	private void initComponents() {
		// "wrap 2" starts a new row after every two cells. The status panel spans both columns,
		// the two duration fields share the second row, and the note spans the third row with a
		// minimum height of 250.
		setLayout(new MigLayout("wrap 2", "[fill, grow][fill, grow]"));

		JPanel pIcon = new JPanel();
		pIcon.setLayout(new MigLayout("wrap 2, align left top,", "[fill, grow][fill, grow]"));
		if (message != null) {
			LabelComponent lblMessage = new LabelComponent();
			// The message is placed into HTML as it is, so any markup in it is rendered. The
			// trailing break and &nbsp; leave a blank line beneath it.
			lblMessage.setLabelText("<html>" + message + "<br/>&nbsp;</html>");
			lblMessage.setFont(StyleManager.SubHeadFont);
			pIcon.add(lblMessage, "span 2, w 216::");
		}

		LabelComponent attendanceIcon = new LabelComponent();
		attendanceIcon.setPropertyKey("attendance_icon");
		attendanceIcon.setOpaque(false);
		attendanceIcon.setClickActionKey(AttendanceNoteController.CHANGE_ATTENDANCE_ACTION);
		// Both the icon and the type label fire the same change-attendance action, so clicking
		// either one changes the attendance.
		pIcon.add(attendanceIcon, "w 16::");

		LabelComponent attendanceType = new LabelComponent();
		attendanceType.setPropertyKey("attendanceType");
		attendanceType.setOpaque(false);
		attendanceType.setClickActionKey(AttendanceNoteController.CHANGE_ATTENDANCE_ACTION);
		attendanceType.setIcon(ARROW_DOWN);
		attendanceType.setHorizontalTextPosition(SwingConstants.RIGHT);
		pIcon.add(attendanceType, "w 200::");

		add(pIcon, "span 2, grow, w 200:200:200");

		// The duration field starts read-only. setDurationEditable() can open it up later.
		duration = new TextFieldWithLabel();
		duration.setPropertyKey("durationMinutes");
		duration.setLabelText("Duration (minutes)");
		duration.setEditable(false);
		add(duration, "grow, w 120::");
		
		TextFieldWithLabel sessionDuration = new TextFieldWithLabel();
		sessionDuration.setPropertyKey("session.durationProperty");
		sessionDuration.setLabelText("Session duration");
		sessionDuration.setEditable(false);
		add(sessionDuration, "grow, w 120::");

		TextAreaWithLabel note = new TextAreaWithLabel();
		note.setPropertyKey("note");
		note.setLabelText("Note");
		add(note, "span 2, grow, h 250::");

	}
	
	/**
	 * This works only after the constructor has run, since duration is created in initComponents.
	 */
	public void setDurationEditable(boolean editable) {
		duration.setEditable(editable);
	}
	

}
