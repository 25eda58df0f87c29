/*
 * Controls one tutor's row in the tutor attendance grid, pairing a CourseClassTutor with an
 * AttendanceLine view whose children include AttendanceTutorCellController cells. Clicking the
 * label keyed MARK_ALL_SESSIONS opens a menu of attendance types. The chosen type is passed to
 * each cell's setAttendanceType, so each cell fires its own refresh events. updateView redraws the
 * cells and then this row, and AttendanceTutorNoteController calls it after an action on a note
 * opened from one of these cells.
 */
package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClassTutor;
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
import javax.swing.JSeparator;

/**
 * @see TwoViewController
 */
public class AttendanceTutorLineController extends TwoViewController<CourseClassTutor> {
		
	/**
	 * Click action key that opens the per-tutor menu.
	 */
	public static final String MARK_ALL_SESSIONS = "mark_all_sessions";
	
	public AttendanceTutorLineController(ViewController parentController, CayenneContext context,
			ViewController ownerController, CourseClassTutor record) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, record,false);
	}

	/**
	 * Global to ensure that all contained edit controllers are cancelled first.
	 */
	public boolean cancelEditRecord(boolean force) {
		// Cancels over a copy of the child list, so changes to it during cancellation do not break
		// the loop. Children go first, without force.
		for (ViewController controller : new ArrayList<ViewController>(getChildControllers())) {
			if (controller instanceof EditController) {
				((EditController) controller).cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(force);
	}
	
	protected void init() {
		setLineView(new AttendanceLine(true,false,this));
		super.init();  
	}
	
	
		
	public String getEntityName() {
		return "CourseClassTutor";
	}

	
	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceLine getLineView() {
		return (AttendanceLine) super.getLineView();
	}

	public void select() {
	}

	
	public void updateView() {
		// Children of other types are left alone, and the cells refresh before the row, so the
		// row's own components are refreshed last.
		if (getChildControllers() != null) {
			for (ViewController childController : getChildControllers()) {
				if (childController instanceof AttendanceTutorCellController)
					((AttendanceTutorCellController)childController).refreshCustomComponents();
			}
		}
		refreshCustomComponents();
	}
	
	private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
		JMenuItem item = new JMenuItem();
		item.setText(text);
		item.setIcon(icon);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				//set the attendance for each session for this tutor
				for (ViewController child : getChildControllers()) {
					if (child instanceof AttendanceTutorCellController) {
						((AttendanceTutorCellController)child).setAttendanceType(type);
					}
				}
			}			
		});
		return item;
	}
	
	public void propertyChange(PropertyChangeEvent ev) {
		// Only a plain click on a label carrying MARK_ALL_SESSIONS opens the menu; every other
		// event goes straight to the superclass.
		if ("newValue".equals(ev.getNewValue()) && ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
			if (MARK_ALL_SESSIONS.equals(source.getClickActionKey())) {
				PopupMenu menu = new PopupMenu(getFrame());
				JMenuItem item = new JMenuItem("mark all sessions for this tutor as...");
				item.setEnabled(false);
				menu.add(item);
				
				menu.add(getMenuItem("Attended", Attendance.ATTENDED,AttendanceType.ATTENDED));
				menu.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,AttendanceType.DID_NOT_ATTEND_WITH_REASON));
				menu.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
				menu.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE,AttendanceType.PARTIAL));
				menu.add(getMenuItem("Not marked ", Attendance.NOT_MARKED,AttendanceType.UNMARKED));
				
				// A separator closes the list after the five attendance choices, just before the
				// menu is shown below the label.
				menu.add(new JSeparator());
				menu.show(source, 0, source.getHeight());
			}
		}
		super.propertyChange(ev); // Call the parent
	}
}
