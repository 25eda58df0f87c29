/*
 * Controls one tutor's attendance cell for one session, pairing a TutorAttendance record with an
 * AttendanceTutorCell view. A left click on the label keyed CHANGE_ACTION steps the attendance
 * type through a fixed cycle. A right click, or a left click on a type outside that cycle, opens a
 * modal AttendanceTutorNoteController on the same record. Changes end with the cell's icon event
 * and the parent's percent and percent-icon events, so the parent row redraws its totals.
 */
package ish.oncourse.controller.attendance;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceTutorCell;
import ish.validation.ValidationResult;
import ish.view.components.LabelComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

/**
 * @see TwoViewController
 */
public class AttendanceTutorCellController extends TwoViewController<TutorAttendance> {
	private static final Logger logger = Logger
			.getLogger(AttendanceTutorCellController.class);
	
	/**
	 * Click key a label must carry for propertyChange to act on its left or right clicks.
	 */
	public static final String CHANGE_ACTION = "change_action";
	
	
	public AttendanceTutorCellController(ViewController parentController, CayenneContext context,
			ViewController ownerController, TutorAttendance record) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, record,false);
	}

	protected void init() {
		setLineView(new AttendanceTutorCell(this));
		super.init();  
	}
	
	/**
	 * Global to ensure that all contained edit controllers are cancelled first.
	 */
	public boolean cancelEditRecord(boolean force) {
		// Each child EditController is cancelled without force before this record's own cancel,
		// whatever force value was passed in.
		for (ViewController controller : getChildControllers()) {
			if (controller instanceof EditController) {
				((EditController) controller).cancelEditRecord(false);
			}
		}
		return super.cancelEditRecord(force);
	}
	
	public String getEntityName() {
		return "SessionCourseClassTutor";
	}

	
	public String getRecordDescription() {
		return null;
	}
	
	public AttendanceTutorCell getLineView() {
		return (AttendanceTutorCell) super.getLineView();
	}

	public void select() {
	}

	/**
	 * Sets the type directly, skipping the click cycle, as the tutor line's mark-all menu does,
	 * then fires the same three events as updateView.
	 */
	public void setAttendanceType(AttendanceType type) {
		getRecord().setAttendanceType(type);
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
		//update the header, icon and percent too
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent"));
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent_icon"));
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
	
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
			logger.debug("Got label event: "+ev.getNewValue()+" for "+source.getClickActionKey());
			
			// On a plain left click, a null or UNMARKED type becomes ATTENDED, ATTENDED becomes
			// DID_NOT_ATTEND_WITHOUT_REASON, and that becomes UNMARKED, so three clicks return a
			// fresh cell to unmarked. Any other type, such as PARTIAL, is left as it is and the
			// note dialog opens instead.
			if ("newValue".equals(ev.getNewValue())) {
				
				if (CHANGE_ACTION.equals(source.getClickActionKey())) {
					
					if (AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(getRecord().getAttendanceType())) {
						//from absent-with-no-reason to unmarked
						getRecord().setAttendanceType(AttendanceType.UNMARKED);
					} else if (getRecord().getAttendanceType() == null || AttendanceType.UNMARKED.equals(getRecord().getAttendanceType())) {
						//from no-mark to attended
						getRecord().setAttendanceType(AttendanceType.ATTENDED);
					} else if (AttendanceType.ATTENDED.equals(getRecord().getAttendanceType())) {
						//from attended to absent-no-reason
						getRecord().setAttendanceType(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON);
					} else {
						//open the tutor attendance note
						new AttendanceTutorNoteController(getContext(), thisController(), getRecord(),true);
					}
					
					// Runs after every branch, including the one that opened the note, so the icon
					// and percentages match whatever type the record holds at this point.
					updateView();
				} 
			}
			
			// A right click opens the note for any type, without changing the type first and
			// without the refresh that follows a left click.
			if ("newValue-rightclick".equals(ev.getNewValue())) {
				if (CHANGE_ACTION.equals(source.getClickActionKey())) {
					
					//open the tutor attendance note on RIGHT CLICK
					new AttendanceTutorNoteController(getContext(), thisController(), getRecord(),true);
				} 
			}

		}
		super.propertyChange(ev); // Call the parent
	}

	/**
	 *  Override to allow empty tutor session attendances
	 */
	public ValidationResult performLocalValidation() {
		// Returns a new result with nothing added, whatever the record's attendance type,
		// including null.
		return new ValidationResult();
	}
	
	public ViewController getRootController() {
		return this;
	}
	
	/**
	 * Fires the same events as setAttendanceType without touching the record, for callers that
	 * have already changed it.
	 */
	public void updateView() {
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
		//update the header, icon and percent too
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent"));
		thisController().getParentController().fireEvent(new CustomValueChangeEvent(thisController().getParentController(), "attendance_percent_icon"));
		
	}
}
