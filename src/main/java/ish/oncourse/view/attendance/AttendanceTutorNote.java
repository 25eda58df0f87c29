/*
 * Builds the tutor attendance form for one tutor and session. It holds read-only fields for the
 * tutor, the session start, the payable and scheduled durations, the minutes attended and the
 * approving user, plus an editable note, a payroll-approval check box and a clickable attendance
 * indicator. Each field carries a property key rather than a value, so this code reads and writes
 * no data itself. Clicking either the attendance icon or the attendance type label reports the
 * same action key. setDurationEditable lets the caller unlock the attended minutes after
 * construction.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceTutorNoteController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AttendanceTutorNote extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(AttendanceTutorNote.class);

	/**
	 * Loaded once when the class is first used; shown as the icon of the attendance type label,
	 * with the type text to its right.
	 */
	public final static ImageIcon ARROW_DOWN = ResourcesUtil.imageIcon("/resources/images/arrow_down.png");
	
	
    /**
     * Kept as a field, unlike the other components, because setDurationEditable must reach it
     * after construction; initComponents, run by the constructor, assigns it.
     */
    private TextFieldWithLabel duration;
	
	public AttendanceTutorNote(EditController<?> controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {

		TextFieldWithLabel tutor = new TextFieldWithLabel();
		tutor.setPropertyKey("tutor_name");
		tutor.setLabelText("Tutor");
		tutor.setEditable(false);

		TextFieldWithLabel session = new TextFieldWithLabel();
		session.setPropertyKey("session_startdatetime");
		session.setLabelText("Session");
		session.setEditable(false);

		Label attendanceText = new Label();
		attendanceText.setText("Attendance:");
		attendanceText.setFont(StyleManager.EntryFieldFont);

		LabelComponent attendance = new LabelComponent();
		attendance.setPropertyKey("attendance_icon");
		attendance.setOpaque(false);
		// Both this icon and the type label beside it carry the same click action key, so either
		// one starts the same attendance change.
		attendance.setClickActionKey(AttendanceTutorNoteController.CHANGE_TUTOR_ATTENDANCE_ACTION);
		attendance.setLabelText(null);

		LabelComponent from = new LabelComponent();
		from.setPropertyKey("attendanceType");
		from.setOpaque(false);
		from.setClickActionKey(AttendanceTutorNoteController.CHANGE_TUTOR_ATTENDANCE_ACTION);
		from.setIcon(ARROW_DOWN);
		from.setFont(StyleManager.EntryFieldFont);
		from.setHorizontalTextPosition(SwingConstants.RIGHT);

		duration = new TextFieldWithLabel();
		duration.setPropertyKey("durationMinutes");
		duration.setLabelText("Attended for (minutes)");
		// Read-only from the start; only setDurationEditable(true) opens it for input.
		duration.setEditable(false);
		
		TextFieldWithLabel payableDuration = new TextFieldWithLabel();
		payableDuration.setPropertyKey("session.payable_time");
		payableDuration.setLabelText("Session payable duration");
		payableDuration.setEditable(false);
		
		TextFieldWithLabel sessionDuration = new TextFieldWithLabel();
		sessionDuration.setPropertyKey("session.durationProperty");
		sessionDuration.setLabelText("Session duration (minutes)");
		sessionDuration.setEditable(false);

		TextAreaWithLabel note = new TextAreaWithLabel();
		note.setPropertyKey("note");
		note.setLabelText("Note");

		CheckBox approve = new CheckBox();
		approve.setLabelText("Approved for payroll by");
		approve.setPropertyKey("approved");
		approve.setFont(StyleManager.EntryFieldFont);

		TextFieldWithLabel approvedBy = new TextFieldWithLabel();
		approvedBy.setPropertyKey("approvedByUser.fullName");
		// Has no label of its own because it sits in the cell to the right of the check box
		// labelled "Approved for payroll by", so the user's full name completes that phrase.
		approvedBy.setLabelText(null);
		approvedBy.setFont(StyleManager.SmallLabelFont);
		approvedBy.setEditable(false);

		// Two growing columns, and hidemode 3 lets hidden components give up their space. Rows
		// follow from the adding order: tutor and session each take a full row, then the payable
		// and session durations pair up, then the attendance panel sits beside the attended
		// minutes, then the full-width note at least 150 pixels tall, and last the check box
		// beside the approver's name.
		setLayout(new MigLayout("wrap 2, align left top, hidemode 3", "[fill, grow][fill, grow]"));
		add(tutor, "span 2");
		add(session, "span 2");

		
		add(payableDuration);
		add(sessionDuration);
		
		JPanel attendanceP = new JPanel();
		attendanceP.setOpaque(false);
		attendanceP.setLayout(new MigLayout("wrap 3", "[100][20][100]"));
		// split 3 puts the caption, the icon and the type label in one cell, at fixed widths of
		// 100, 20 and 100 pixels.
		attendanceP.add(attendanceText, "split 3, grow, w 100!");
		attendanceP.add(attendance, "w 20!");
		attendanceP.add(from, "w 100!");
		add(attendanceP);
		
		add(duration);
		add(note, "span 2, h 150::");
		add(approve);
		add(approvedBy);
	}

	/**
	 * Sets whether the attended duration field can be edited.
	 * 
	 * @param yes 
	 */
	public void setDurationEditable(boolean yes) {
		duration.setEditable(yes);
	}
}
