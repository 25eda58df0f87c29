/*
 * Edits one Attendance record's type from clicks on the cell's LabelComponents. propertyChange
 * reads the clicked label's action key and the event's new value: a plain click on the
 * CHANGE_ACTION icon steps the type through a fixed cycle, while other clicks open an
 * AttendanceNoteController on a child context. After a type change, updateView fires icon and note
 * events on this cell and percentage events on the parent line, so the student's totals are
 * redrawn as well.
 */
package ish.oncourse.controller.attendance;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceCell;
import ish.validation.ValidationResult;
import ish.view.components.LabelComponent;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

/**
 * One cell of the student attendance grid: one student's attendance for one session. Its parent is
 * the student's AttendanceLineController.
 */
public class AttendanceCellController extends TwoViewController<Attendance> {
	private static final Logger logger = Logger.getLogger(AttendanceCellController.class);

	public static final String CHANGE_ACTION = "change_action";
	public static final String OPEN_SHEET_ACTION = "open_sheet_action";

	public AttendanceCellController(ViewController parentController, CayenneContext context, ViewController ownerController,
			Attendance record) throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, false);
	}

	@Override
	protected void init() {
		// The line view must be set before super.init, which works with the controller's view.
		setLineView(new AttendanceCell(this));
		super.init();
	}

	public String getEntityName() {
		return "Attendance";
	}

	public String getRecordDescription() {
		return null;
	}

	public AttendanceCell getLineView() {
		return (AttendanceCell) super.getLineView();
	}

	public void select() {
	}

	/**
	 * A click on the icon cycles unmarked, attended, absent without reason and back to unmarked; the
	 * other types, a right click and a click on the note open the note editor.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getSource() instanceof LabelComponent) {
			LabelComponent source = (LabelComponent) ev.getSource();
			logger.debug("Got label event: " + ev.getNewValue() + " for " + source.getClickActionKey());

			// The icon label reports a plain click as "newValue" and a right click as
			// "newValue-rightclick". Other labels and other values are left to super.
			if ("newValue".equals(ev.getNewValue()) && CHANGE_ACTION.equals(source.getClickActionKey())) {
				AttendanceType type = getRecord().getAttendanceType();
				// Worked cycle: null or UNMARKED becomes ATTENDED, ATTENDED becomes
				// DID_NOT_ATTEND_WITHOUT_REASON, and that becomes UNMARKED. So three clicks from
				// unmarked return the cell to unmarked.
				if (AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(type)) {
					getRecord().setAttendanceType(AttendanceType.UNMARKED);
				} else if (type == null || AttendanceType.UNMARKED.equals(type)) {
					getRecord().setAttendanceType(AttendanceType.ATTENDED);
				} else if (AttendanceType.ATTENDED.equals(type)) {
					getRecord().setAttendanceType(AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON);
				} else {
					// Any other type is not changed by a click. The note editor opens instead,
					// where the type can be chosen with its note.
					openNote();
				}
				// This runs even when the note editor was opened, so the icon and the line
				// percentage are refreshed at once.
				updateView();
			} else if (("newValue".equals(ev.getNewValue()) && OPEN_SHEET_ACTION.equals(source.getClickActionKey()))
					|| ("newValue-rightclick".equals(ev.getNewValue()) && CHANGE_ACTION.equals(source.getClickActionKey()))) {
				openNote();
			}
		}
		// Every event, handled or not, still reaches super.propertyChange.
		super.propertyChange(ev);
	}

	private void openNote() {
		// The note editor gets a child of this cell's context, so its edits reach the grid's
		// context only when that child context commits them.
		new AttendanceNoteController(getContext().createChildContext(), thisController(), getRecord(), true);
	}

	/**
	 * An unmarked attendance is valid.
	 */
	@Override
	public ValidationResult performLocalValidation() {
		return new ValidationResult();
	}

	@Override
	public ViewController getRootController() {
		// Each cell answers itself as the root, so root-level handling stays inside the cell.
		return this;
	}

	public void updateView() {
		fireEvent(new CustomValueChangeEvent(this, "attendance_icon"));
		fireEvent(new CustomValueChangeEvent(this, "has_note"));
		// The parent line owns the percentage values, so the events are fired on the parent and
		// from it as source.
		getParentController().fireEvent(new CustomValueChangeEvent(getParentController(), "attendance_percent"));
		getParentController().fireEvent(new CustomValueChangeEvent(getParentController(), "attendance_percent_icon"));
	}
}
