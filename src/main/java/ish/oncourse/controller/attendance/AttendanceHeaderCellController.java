/*
 * Builds the header cell for one session column of the attendance grid and lets the user mark
 * every attendance of that session with one type. A click on the header label opens a popup, and
 * each item calls setAttendanceType with its type. Types that need a reason or duration open an
 * AttendanceNoteController in a child context. That editor is seeded from the first attendance and
 * reads the session's whole list back through getAttendancesToUpdate. Any other type is written
 * straight onto every attendance, then the AttendanceController two levels up is redrawn and the
 * parent is sent an "attendance_percent_icon" change event.
 */
package ish.oncourse.controller.attendance;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Session;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.oncourse.view.attendance.AttendanceHeaderCell;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.apache.log4j.Logger;

public class AttendanceHeaderCellController extends TwoViewController<Session> implements MultiAttendanceController {
    private static final Logger logger = Logger.getLogger(AttendanceCellController.class);

    public static final String MARK_ALL_STUDENTS = "mark_all_students";
    public static final String MARK_ALL_STUDENTS_ACTION = "mark_all_students_action";

    /**
     * Null until a reason or partial type is chosen; it then holds the session's own attendance
     * list, not a copy, so the note editor works on the same objects the session returns.
     */
    private List<Attendance> attendancesToUpdate;

    public AttendanceHeaderCellController(ViewController parentController, CayenneContext context,
            ViewController ownerController, Session s) throws IllegalStateException, NullPointerException {

        super(parentController, context, ownerController, s, false);
    }

    @Override
    protected void init() {

        this.setLineView(new AttendanceHeaderCell(this));
        super.init();

    }

    @Override
    public boolean cancelEditRecord(boolean force) {

        // Each child edit controller is cancelled without force before this controller's own
        // cancel, and their results are ignored; only the super call decides what is returned.
        for (ViewController c : this.getChildControllers()) {
            if (c instanceof EditController) {
                ((EditController) c).cancelEditRecord(false);
            }
        }
        return super.cancelEditRecord(force);
    }

    public String getEntityName() {

        return "Session";
    }

    public String getRecordDescription() {

        return null;
    }

    public AttendanceHeaderCell getLineView() {

        return (AttendanceHeaderCell) super.getLineView();
    }

    public void select() {

    }

    /**
     * A null or empty attendance list does nothing at all, not even a redraw. A reason or partial
     * type opens the note editor and leaves the grid untouched until it saves; any other type is
     * applied at once.
     */
    public void setAttendanceType(AttendanceType type) {
        List<Attendance> atts = this.getRecord().getAttendance();

        if ((atts != null) && (!atts.isEmpty())) {
            if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
                // The list must be stored before the note controller is built, because its init
                // reads it back through getAttendancesToUpdate to decide on the multi-record
                // banner.
                attendancesToUpdate = atts;
                Attendance att = atts.get(0);
                // A child context keeps the editor's changes apart until
                // AttendanceNoteController.commitChanges pushes them to this context.
                CayenneContext ctx = getContext().createChildContext();
                AttendanceNoteController noteController = new AttendanceNoteController(ctx, thisController(), att, true);

                // The editor's record is preset to the chosen type with an empty note, so the
                // dialog opens already showing the menu choice.
                noteController.getRecord().setAttendanceType(type);

                noteController.getRecord().setNote("");
                noteController.updateView();
            } else {

                if (this.getRecord().getAttendance() != null) {
                    for (Attendance a : atts) {
                        a.setAttendanceType(type);
                    }
                }

                ((AttendanceController) thisController().getParentController().getParentController()).updateView();
                // After the direct update, the parent controller receives a change event keyed
                // "attendance_percent_icon"; the grid itself was redrawn just above.
                AttendanceHeaderCellController.this.thisController().getParentController().fireEvent(
                        new CustomValueChangeEvent(AttendanceHeaderCellController.this.thisController()
                                .getParentController(), "attendance_percent_icon"));
            }
        }
    }

    /**
     * The type is captured in a final parameter, so each menu item carries its own type into
     * setAttendanceType when clicked.
     */
    private JMenuItem getMenuItem(String text, ImageIcon icon, final AttendanceType type) {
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

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The popup opens only for a LabelComponent event whose new value is the string "newValue"
        // and whose click action key is MARK_ALL_STUDENTS_ACTION. Every event, these included,
        // still reaches super.propertyChange.
        if (evt.getSource() instanceof LabelComponent) {
            LabelComponent labelComponent = (LabelComponent) evt.getSource();

            if ("newValue".equals(evt.getNewValue()) && MARK_ALL_STUDENTS_ACTION.equals(labelComponent.getClickActionKey())) {
                PopupMenu popup = new PopupMenu(this.getFrame());
                // The disabled first item serves only as a title line and cannot be chosen.
                final JMenuItem label = new JMenuItem("mark all students for this session as...");
                label.setEnabled(false);
                popup.add(label);

                popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
                popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITH_REASON));
                popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
                popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
                popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));

                // Offsets x 0 and y equal to the label height place the popup's corner at the
                // label's bottom-left, so it drops down below the header.
                popup.show(labelComponent, 0, labelComponent.getHeight());

            }
        }

        super.propertyChange(evt);
    }

    public List<Attendance> getAttendancesToUpdate() {
        return attendancesToUpdate;
    }

    /**
     * Completes the note editor's banner, which then reads "applied to all students for this
     * session".
     */
    public String multipleUpdateMessage() {
        return "students for this session";
    }

    /**
     * The grid controller sits two levels up from this cell. AttendanceNoteController calls this
     * to redraw the grid after copying saved values to every listed attendance.
     */
    public AttendanceController attendanceController() {
        return (AttendanceController) getParentController().getParentController();
    }

}
