/*
 * Controls a per-session header cell in the tutor attendance grid, pairing a Session with an
 * AttendanceTutorHeaderCell view. Clicking the label keyed MARK_ALL_TUTORS_ACTION pops up a menu
 * of attendance types, and picking one writes that type into each TutorAttendance of the session.
 * The refresh then goes through the grandparent, which must be an AttendanceController for the
 * cast to succeed. A percent-icon event on the parent follows.
 */
package ish.oncourse.controller.attendance;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceTutorHeaderCell;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * @see TwoViewController
 */
public class AttendanceTutorHeaderCellController extends TwoViewController<Session> {
	private static final Logger logger = Logger
			.getLogger(AttendanceCellController.class);
		
	/**
	 * Click action key that opens the mark-all-tutors menu for this session.
	 */
	public static final String MARK_ALL_TUTORS_ACTION = "mark_all_tutors_action";
	
	public AttendanceTutorHeaderCellController(ViewController parentController,
			CayenneContext context, ViewController ownerController,
			Session record) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, record,false);
	}

	protected void init() {
		setLineView(new AttendanceTutorHeaderCell(this));
		super.init();  
	}
		
	public String getEntityName() {
		return "Session";
	}

	
	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceTutorHeaderCell getLineView() {
		return (AttendanceTutorHeaderCell) super.getLineView();
	}

	public void select() {
	}

	public void setAttendanceType(AttendanceType type) {
		// A null tutor list skips the loop, but the refresh below still runs.
		if (getRecord().getSessionTutors() != null) {
			for (TutorAttendance tutorAttendance : getRecord().getSessionTutors()) {
				tutorAttendance.setAttendanceType(type);
			}
		}
		
		((AttendanceController)thisController().getParentController().getParentController()).updateView();
		//update the header percent too
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent_icon"));
	}
	
	/**
	 * Builds one menu entry whose listener captures the type, so choosing the entry later calls
	 * setAttendanceType with it.
	 */
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		JMenuItem item = new JMenuItem();
		item.setText(text);
		item.setIcon(icon);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAttendanceType(type);
			}			
		});
		return item;
	}
	
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
			
			if ("newValue".equals(ev.getNewValue())) {
				
				if (MARK_ALL_TUTORS_ACTION.equals(source.getClickActionKey())) {
					// The first item is disabled, so it serves as a title. The five entries after
					// it map each label and icon to an AttendanceType, for example Partial
					// attendance to PARTIAL.
					PopupMenu menu = new PopupMenu(getFrame());
					JMenuItem item = new JMenuItem("mark all tutors for this session as...");
					item.setEnabled(false);
					menu.add(item);
					
					menu.add(getMenuItem("Attended", Attendance.ATTENDED,AttendanceType.ATTENDED));
					menu.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					menu.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					menu.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE,AttendanceType.PARTIAL));
					menu.add(getMenuItem("Not marked ", Attendance.NOT_MARKED,AttendanceType.UNMARKED));

					// Opens the menu at the label's left edge, directly below it.
					menu.show(source, 0, source.getHeight());
				}
			}
			
			
		}
		// Every event reaches the superclass, whether handled here or not.
		super.propertyChange(ev); // Call the parent
	}
}
