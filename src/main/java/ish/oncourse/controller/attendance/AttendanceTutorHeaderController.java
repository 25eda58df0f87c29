/*
 * Controls the header line of the tutor attendance grid for a whole CourseClass, shown as an
 * AttendanceLine. Clicking the label keyed MARK_EVERYTHING_ACTION opens a menu of attendance
 * types. The chosen type is written into every TutorAttendance of every session of the class.
 * Afterwards the parent, which must be an AttendanceController for the cast to succeed, redraws
 * the whole grid through its updateView.
 */
package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceLine;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * @see TwoViewController
 */
public class AttendanceTutorHeaderController extends TwoViewController<CourseClass> {
		
	/**
	 * Click action key that opens the class-wide menu.
	 */
	public final static String MARK_EVERYTHING_ACTION = "mark_everything_action";
	
	public AttendanceTutorHeaderController(ViewController parentController, CayenneContext context,
			ViewController ownerController, CourseClass courseClass) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, courseClass,false);
	}

	protected void init() {
		
		// Same view class as the tutor line, built here with true for both flags, where the tutor
		// line passes true and false.
		setLineView(new AttendanceLine(true,true,this));
		super.init();
	}

	/**
	 * Global call to ensure that all contained edit controllers are cancelled first.
	 */
	public boolean cancelEditRecord(boolean force) {
		// Iterates a copy of the child list, so the loop is not disturbed if cancelling a child
		// changes that list. Children are cancelled without force before this record is cancelled
		// with the given force.
		for (ViewController controller : new ArrayList<ViewController>(getChildControllers())) {
			if (controller instanceof EditController) {
				((EditController) controller).cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(force);
	}
	
	public String getEntityName() {
		return "";
	}

	
	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceLine getLineView() {
		return (AttendanceLine) super.getLineView();
	}

	public void select() {
		//this event should be fired when this line is clicked on
	}

	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
		
			if ("newValue".equals(ev.getNewValue())) {
				if (MARK_EVERYTHING_ACTION.equals(source.getClickActionKey())) {
					// A disabled title item is followed by the same five attendance choices as the
					// per-session and per-tutor menus, shown just below the clicked label.
					PopupMenu menu = new PopupMenu(getFrame());
					JMenuItem item = new JMenuItem("mark ALL tutors in ALL sessions as...");
					item.setEnabled(false);
					menu.add(item);
					
					menu.add(getMenuItem("Attended", Attendance.ATTENDED,AttendanceType.ATTENDED));
					menu.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					menu.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					menu.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE,AttendanceType.PARTIAL));
					menu.add(getMenuItem("Not marked ", Attendance.NOT_MARKED,AttendanceType.UNMARKED));
					
					menu.show(source, 0, source.getHeight());
				}
				
			}
		}
		super.propertyChange(ev);
	}
	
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

	public void setAttendanceType(AttendanceType type) {
		// Null session lists and null tutor lists are skipped, so a class with no sessions only
		// triggers the refresh. For example, two sessions with three tutors each get six records
		// set to the same type.
		if (getRecord().getSessions() != null) {
			for (Session session : getRecord().getSessions()) {
				if (session.getSessionTutors() != null) {
					for (TutorAttendance tutorAttendance : session.getSessionTutors()) {
						tutorAttendance.setAttendanceType(type);
					}
				}
			}
		}

		((AttendanceController)this.getParentController()).updateView();
	}
}
