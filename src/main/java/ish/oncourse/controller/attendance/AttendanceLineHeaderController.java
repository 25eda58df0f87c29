/*
 * Controls the class-wide header line of the attendance grid, whose label marks every attendance
 * in every session of the CourseClass. Its popup items call setAttendanceType, which walks all
 * sessions and their attendance lists. For reason or partial types it gathers every attendance
 * into a new list and opens an AttendanceNoteController seeded from the first one. Saving that
 * editor applies the values to the whole gathered list. Other types are set directly, and in all
 * cases the parent AttendanceController is redrawn.
 */
package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Session;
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

import org.apache.log4j.Logger;

public class AttendanceLineHeaderController extends TwoViewController<CourseClass> implements MultiAttendanceController {
    private static Logger logger = Logger.getLogger(AttendanceLineHeaderController.class);

    public static final String MARK_EVERYTHING_ACTION = "mark_everything_action";

    /**
     * A fresh list is built on each reason or partial call, so its size is the total attendance
     * count across all sessions at that moment.
     */
    private List<Attendance> attendancesToUpdate;

    public AttendanceLineHeaderController(ViewController parentController, CayenneContext context, ViewController controller,
            CourseClass courseClass) throws IllegalStateException, NullPointerException {

        super(parentController, context, controller, courseClass, false);
    }

    @Override
    public boolean cancelEditRecord(boolean force) {

        // A copy of the child list is iterated, so a child that changes the list while cancelling
        // cannot break the loop. Child cancels are not forced, and only super's result is
        // returned.
        for (ViewController child : new ArrayList<>(this.getChildControllers())) {
            if (child instanceof EditController) {
                ((EditController) child).cancelEditRecord(false);
            }
        }

        return super.cancelEditRecord(force);
    }

    @Override
    protected void init() {

        this.setLineView(new AttendanceLine(false, true, this));
        super.init();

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

    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        if (evt.getSource() instanceof LabelComponent) {
            LabelComponent labelComponent = (LabelComponent) evt.getSource();
            // The popup needs a LabelComponent source, a new value equal to "newValue" and the
            // click action key MARK_EVERYTHING_ACTION. Every event, handled or not, still goes on
            // to super.propertyChange.
            if ("newValue".equals(evt.getNewValue()) && MARK_EVERYTHING_ACTION.equals(labelComponent.getClickActionKey())) {
                PopupMenu popup = new PopupMenu(this.getFrame());
                final JMenuItem jlabel = new JMenuItem("mark ALL students in ALL sessions as...");
                jlabel.setEnabled(false);
                popup.add(jlabel);

                popup.add(getMenuItem("Attended", Attendance.ATTENDED, AttendanceType.ATTENDED));
                popup.add(getMenuItem("Absent with reason", Attendance.ABSENT_WITH_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITH_REASON));
                popup.add(getMenuItem("Absent without reason ", Attendance.ABSENT_NO_REASON,
                        AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
                popup.add(getMenuItem("Partial attendance ", Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
                popup.add(getMenuItem("Not marked ", Attendance.NOT_MARKED, AttendanceType.UNMARKED));

                popup.show(labelComponent, 0, labelComponent.getHeight());
            }
        }

        super.propertyChange(evt);
    }

    /**
     * The final type is captured by the listener, so each item applies its own type when clicked.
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
     * A null session list skips all marking but still redraws the grid. For example, sessions
     * holding 4 attendances, a null list, and 5 attendances give a gathered list of 9. The editor
     * is then seeded from the first session's first attendance, and its banner reports 9 records.
     */
    public void setAttendanceType(AttendanceType type) {
        if (this.getRecord().getSessions() != null) {
            // if changing to a type that needs further info, go first through the list creating
            // the
            // available attendances.
            if (AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(type) || AttendanceType.PARTIAL.equals(type)) {
                attendancesToUpdate = new ArrayList<>();
                for (Session sess : this.getRecord().getSessions()) {
                    // Sessions whose attendance list is null add nothing and are skipped, not
                    // treated as errors.
                    if (sess.getAttendance() != null)
                        for (Attendance att : sess.getAttendance()) {
                            attendancesToUpdate.add(att);
                        }
                }

                // Nothing is opened if no session has any attendance. The first record found seeds
                // the editor, and the whole list is applied on save.
                if (!attendancesToUpdate.isEmpty()) {
                    // The editor's init reads attendancesToUpdate through the owner, so the list
                    // is complete before this controller is constructed.
                    Attendance att2 = attendancesToUpdate.get(0);
                    CayenneContext ctx = getContext().createChildContext();
                    AttendanceNoteController noteController = new AttendanceNoteController(ctx, thisController(), att2, true);
                    noteController.getRecord().setAttendanceType(type);
                    noteController.getRecord().setNote("");
                    noteController.updateView();
                }
            } else {
                // otherwise just set the type
                for (Session sess : this.getRecord().getSessions()) {
                    // Null attendance lists are skipped here as well, so only existing attendances
                    // get the type.
                    if (sess.getAttendance() != null)
                        for (Attendance att : sess.getAttendance()) {
                            att.setAttendanceType(type);
                        }
                }
            }
        }

        // Runs on every path, including a null session list and straight after the editor opens,
        // before anything in it is saved.
        attendanceController().updateView();

    }

    public List<Attendance> getAttendancesToUpdate() {
        return attendancesToUpdate;
    }

    /**
     * Completes the note editor's banner as "applied to all students for all sessions".
     */
    public String multipleUpdateMessage() {
        return "students for all sessions";
    }

    public void select() {}

    public AttendanceController attendanceController() {
        return (AttendanceController) getParentController();
    }

}
