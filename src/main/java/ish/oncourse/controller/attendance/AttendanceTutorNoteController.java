package ish.oncourse.controller.attendance;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceTutorNote;
import ish.util.DurationFormatter;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * @see EditController
 */
public class AttendanceTutorNoteController extends EditController<TutorAttendance> {
	/**
	 * Edit window for one tutor attendance record, opened from a grid cell that acts as owner.
	 */
	private static final Logger logger = Logger.getLogger(AttendanceTutorNoteController.class);
	
	/**
	 * Click action key of the note label that opens the attendance type menu.
	 */
	public static String CHANGE_TUTOR_ATTENDANCE_ACTION = "tutor_note_change_attendance";

	public static final String START_DATETIME = "session_startdatetime";
	public static final String TUTOR_NAME = "tutor_name";
			
	public AttendanceTutorNoteController(CayenneContext context, ViewController ownerController, TutorAttendance record,boolean modal) throws IllegalStateException, NullPointerException {
		// The note has no parent controller; the owner is the cell that opened it.
		super(null, context, ownerController, record, modal);
	}

	protected void init() {
		
		//ensure that the record has an attendance and default to unmarked if needed
		if (getRecord().getAttendanceType() == null) {
			// Opening the note writes UNMARKED into a record that had no type, so updateView and
			// the menu never see null.
			getRecord().setAttendanceType(AttendanceType.UNMARKED);
		}
		
		// Set the view panel
		setViewPanel(new AttendanceTutorNote(this), "CONTROL_PANEL_EDIT");
		
		// The events below are fired after super.init(), once the view panel is in place to
		// receive them.
		super.init();
		
		
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), START_DATETIME));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), TUTOR_NAME));
		
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_PREV_PROPERTY",0));
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_NEXT_PROPERTY",0));
		
		//enable/disable the duration input based on attendance
		updateView();
		
		//change the label of the input view (duration minutes)
		fireEvent(new CustomPropertyChangeEvent(this,"durationMinutes","label_changed","Payable time (minutes)"));
		
	}

	public String getPreferenceIdentifier() {
		return "attendance_tutor_note_edit";
	}
	
	public void setFrameTitle(ViewController caller) {
		getFrame().setTitle("Tutor Attendance");
	}
	
	public DefaultFormatter getFormatterForKey(String propertyName) {
		// The tutor name and session time are strings built in getValueForKey, so they get the
		// plain formatter.
		if (TUTOR_NAME.equals(propertyName)||START_DATETIME.equals(propertyName)) 
			return new ish.util.DefaultFormatter();
		
		if ("session.durationProperty".equals(propertyName))
			return new DurationFormatter(DurationFormatter.MINUTES, false);
		
		return super.getFormatterForKey(propertyName);
	}
	
	public String getEntityName() {
		return "SessionCourseClassTutor";
	}

	
	public String getRecordDescription() {
		return "Tutor Attendance Note";
	}
	
	/**
	 * Saving only closes the window and reports success. The inherited commit is not called.
	 */
	public boolean commitChanges(boolean checkModified,ProgressComponent progressBar) {
		dispose();
		return true;
	}

	/**
	 * Handles the action, then refreshes the owning tutor line.
	 */
	public void actionPerformed(ActionEvent ev) {
		// The owner's parent is cast to AttendanceTutorLineController. This only works when the
		// note was opened from a cell inside a tutor line; any other owner throws
		// ClassCastException.
		super.actionPerformed(ev);

		//we need to refresh the parent view
		((AttendanceTutorLineController)getOwnerController().getParentController()).updateView();
	}
	
	/**
	 * Sets the attendance type and refreshes the dependent fields.
	 */
	public void setAttendanceType(AttendanceType type) {
		if (getRecord() != null) {
			getRecord().setAttendanceType(type);
		}

		// These refresh every field the attendance type affects, then updateView switches duration
		// editing on or off.
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approved"));
		thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
		
		updateView();
	}
	
	
	private JMenuItem getMenuItem( ImageIcon icon, final AttendanceType type) {
		JMenuItem item = new JMenuItem();
		// The item text comes from the type's toString(), unlike the other menus, which pass their
		// own labels.
		item.setText(type.toString());
		item.setIcon(icon);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAttendanceType(type);
			}			
		});
		return item;
	}

	/**
	 * @see EditController
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
			
			if ("newValue".equals(ev.getNewValue())) {
				//launch menu of attendance types
				
				if (CHANGE_TUTOR_ATTENDANCE_ACTION.equals(source.getClickActionKey())) {
					PopupMenu menu = new PopupMenu(getFrame());
					// Disabled item that acts as the menu heading.
					JMenuItem item = new JMenuItem("mark attendance for this tutor as...");
					item.setEnabled(false);
					menu.add(item);
					
					menu.add(getMenuItem(Attendance.ATTENDED,AttendanceType.ATTENDED));
					menu.add(getMenuItem(Attendance.ABSENT_WITH_REASON,AttendanceType.DID_NOT_ATTEND_WITH_REASON));
					menu.add(getMenuItem(Attendance.ABSENT_NO_REASON,AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
					menu.add(getMenuItem(Attendance.PARTIAL_ATTENDANCE,AttendanceType.PARTIAL));
					menu.add(getMenuItem(Attendance.NOT_MARKED,AttendanceType.UNMARKED));
					
					menu.show(source, 0, source.getHeight());
				}
			}
		}
		super.propertyChange(ev); // Important to call parent
	}
	
	public void setValueForKey(String key, Object value) {
		//clear the approved property when the durationMinutes changes
		if ("durationMinutes".equals(key)) {
			// The stored value is read before super.setValueForKey below replaces it. Approval is
			// cleared only on a real change: a stored 60 with a new 60 keeps it, while 45 or null
			// clears it. The value must be an Integer for an equal duration to match.
			Integer minutes = getRecord().getDurationMinutes();
			//the value is null and minutes is not null OR
			//the value is not null and not equal to minutes
			if ((value == null && minutes != null) || (value != null && !value.equals(minutes))) {
				getRecord().setApproved(false);
				//fire change events for the approval fields
				this.thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approved"));
				this.thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approvedByUser.fullName"));
			} 
			
			// A null value makes the duration display redraw.
			if (value == null) {
				//refresh the duration display
				this.thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
			}
		} 
		//refresh the approving user when the approved property changes
		else if ("approved".equals(key)) {
			super.setValueForKey(key, value);
			this.thisController().fireEvent(new CustomValueChangeEvent(thisController(), "approvedByUser.fullName"));
		}
		
		// Every key is passed on, after the checks above have compared it against the old value.
		super.setValueForKey(key, value);
	}

	/**
	 * Typically called when the attendance type changes.
	 */
	public void updateView() {
		//disable/enable the input for the duration based on the attendance type
		((AttendanceTutorNote)getEditView()).setDurationEditable(AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()));
		
		logger.warn("approved by "+(getRecord().getApprovedByUser() == null ? 
				"NULL" : getRecord().getApprovedByUser().getValueForKey("fullName")));
	}
	
	/**
	 * Supplies the tutor name and session time display values.
	 */
	public Object getValueForKey(String key) {
		if (TUTOR_NAME.equals(key)){ 
			// Follows tutor, then contact. A missing link on that chain throws
			// NullPointerException.
			return getRecord().getTutor().getContact().getFullName();
		}

		if (START_DATETIME.equals(key)) {
			// Both times are needed; otherwise "not set" is shown. The result shows the weekday,
			// start date and start time, then only the end time, so the end date is never shown.
			if (getRecord().getSession().getStartDatetime() != null && getRecord().getSession().getEndDatetime() != null) {
				return new SimpleDateFormat("E, dd MMM yyyy HH:mm").format(getRecord().getSession().getStartDatetime()) +
				" to "+
				new SimpleDateFormat("HH:mm").format(getRecord().getSession().getEndDatetime());
			} else {
				return "not set";
			}			
		}
		return super.getValueForKey(key);
	}
}
