/*
 * Controls one enrolment's row in the attendance grid, with a row label that marks every session's
 * attendance for that student at once. Clicking the label opens a popup whose items call
 * setAttendanceType. Reason and partial types open an AttendanceNoteController seeded from the
 * enrolment's first attendance, and the other types are set directly on each attendance. Either
 * way the parent AttendanceController is redrawn afterwards. updateView refreshes the row's cell
 * controllers and then the row itself.
 */
package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Enrolment;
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
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class AttendanceLineController extends TwoViewController<Enrolment> implements MultiAttendanceController {

    public static final String MARK_ALL_SESSIONS = "mark_all_sessions";
    /**
     * Set by setAttendanceType for reason and partial types to the enrolment's own attendance
     * list; read back by the note editor as the set of records a save applies to.
     */
    private List<Attendance> attendancesToUpdate;

    public AttendanceLineController(ViewController parentController, CayenneContext context,
            ViewController ownerController, Enrolment e) throws IllegalStateException, NullPointerException {

        super(parentController, context, ownerController, e, false);
    }

    @Override
    public boolean cancelEditRecord(boolean force) {

        // A copy of the child list is iterated, so a child that changes the list while cancelling
        // cannot disturb the loop. Child cancels are not forced, and only the super call decides
        // the result.
        for (ViewController child : new ArrayList<>(this.getChildControllers())) {
            if (child instanceof EditController) {
                ((EditController) child).cancelEditRecord(false);
            }
        }

        return super.cancelEditRecord(force);
    }

    @Override
    protected void init() {

        this.setLineView(new AttendanceLine(this));
        super.init();

    }

    public String getEntityName() {

        return "Enrolment";
    }

    public String getRecordDescription() {

        return null;
    }

    public AttendanceLine getLineView() {

        return (AttendanceLine) super.getLineView();
    }

    public void select() {

    }

    /**
     * Each item keeps its own final type, and clicking it runs setAttendanceType with that type.
     */
    private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
        // create the menu item
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText(text);
        menuItem.setIcon(icon);

        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAttendanceType(type);

            }
        });
        return menuItem;
    }

    /**
     * For a reason or partial type, the first attendance seeds the note editor. Nothing is opened
     * when the student has no attendance, as in a class without sessions.
     */
    public void setAttendanceType(AttendanceType type) {
        if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
            attendancesToUpdate = this.getRecord().getAttendances();
            // This early return also skips the grid redraw at the end, so an enrolment without
            // attendance leaves the screen as it was.
            if (attendancesToUpdate.isEmpty()) {
                return;
            }
            Attendance att = attendancesToUpdate.get(0);
            CayenneContext ctx = getContext().createChildContext();
            // The note editor's init reads attendancesToUpdate, so the field is assigned above
            // before this construction.
            AttendanceNoteController noteController = new AttendanceNoteController(ctx, thisController(), att, true);

            noteController.getRecord().setAttendanceType(type);

            noteController.getRecord().setNote("");
            noteController.updateView();
        } else {
            // Other types are written straight onto each attendance with no dialog, in the grid's
            // own context.
            for (Attendance att : this.getRecord().getAttendances()) {
                att.setAttendanceType(type);
            }
        }

        // Runs on every path except the empty early return, including right after the note editor
        // opens and before anything in it is saved.
        attendanceController().updateView();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Only a LabelComponent with new value "newValue" and click action key MARK_ALL_SESSIONS
        // opens the popup. The popup has a title row, five type items and a trailing separator,
        // and every event still goes to super.propertyChange.
        if ("newValue".equals(evt.getNewValue()) && evt.getSource() instanceof LabelComponent) {
            LabelComponent labelComponent = (LabelComponent) evt.getSource();

            if (MARK_ALL_SESSIONS.equals(labelComponent.getClickActionKey())) {
                PopupMenu popup = new PopupMenu(this.getFrame());
                final JMenuItem label = new JMenuItem("mark all sessions for this student as...");
                label.setEnabled(false);
                popup.add(label);
                popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
                popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITH_REASON));
                popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
                popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
                popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));

                popup.add(new JSeparator());
                popup.show(labelComponent, 0, labelComponent.getHeight());
            }
        }
        super.propertyChange(evt);
    }

    /**
     * Children that are not AttendanceCellController are skipped, and a null child list skips only
     * the loop. The row's own custom components are refreshed last, after its cells.
     */
    public void updateView() {
        if (this.getChildControllers() != null) {
            for (ViewController childController : this.getChildControllers()) {
                if (childController instanceof AttendanceCellController) {
                    ((AttendanceCellController) childController).refreshCustomComponents();
                }
            }
        }

        refreshCustomComponents();
    }

    public List<Attendance> getAttendancesToUpdate() {
        return attendancesToUpdate;
    }

    /**
     * Completes the note editor's banner as "applied to all sessions for this student".
     */
    public String multipleUpdateMessage() {
        return "sessions for this student";
    }

    @Override
    public AttendanceController attendanceController() {
        // Unlike the session header cell, this row's grid controller is its direct parent.
        return (AttendanceController) getParentController();
    }

}
