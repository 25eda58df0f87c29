/*
 * Edits one Attendance, meaning its type, note, partial duration and attended times, in the
 * context its owner supplies. If the owner is a MultiAttendanceController with a non-empty list,
 * init shows a banner with the record count. A later save then copies the type, the duration for
 * partial, and the note onto every other attendance in that list. commitChanges pushes the
 * context's changes to its parent and disposes the dialog. After every action the grid reached
 * through the owner's parent is redrawn, and updateView keeps the duration field editable only for
 * partial attendance.
 */
package ish.oncourse.controller.attendance;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AttendanceType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceNote;
import ish.util.DateTimeFormatter;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.PopupMenu;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class AttendanceNoteController extends EditController<Attendance> {

    private static final Logger logger = Logger.getLogger(AttendanceNoteController.class);

    public static String CHANGE_ATTENDANCE_ACTION = "note_change_attendance";

    /**
     * The owner's own list reference, or null when the owner is not a MultiAttendanceController; a
     * null or empty list means single-record editing.
     */
    private List<Attendance> attendances;
    /**
     * Phrase from the owner's multipleUpdateMessage, inserted into the banner text.
     */
    private String multiType;

    public AttendanceNoteController(CayenneContext context, ViewController ownerController, Attendance attendance,
            boolean createMode) throws IllegalStateException, NullPointerException {

        super(null, context, ownerController, attendance, createMode);
    }

    @Override
    protected void init() {

        // The list is read at init, so an owner must fill it before this controller initialises,
        // as each of the three owners does by assigning it just before construction.
        if (this.getOwnerController() instanceof MultiAttendanceController) {
            attendances = ((MultiAttendanceController) this.getOwnerController()).getAttendancesToUpdate();
            multiType = ((MultiAttendanceController) this.getOwnerController()).multipleUpdateMessage();
        }

        if ((attendances != null) && (!attendances.isEmpty())) {
            // For example, an enrolment row with 6 attendances produces "The following values will
            // be applied to all sessions for this student.(6 records)", with HTML bold on "all"
            // and a line break before the count.
            String multiMessage = "The following values will be applied to <strong>all</strong> " + multiType + ".<br/>("
                    + attendances.size() + " records)";

            this.setViewPanel(new AttendanceNote(this, multiMessage), "CONTROL_PANEL_EDIT");
        } else {
            this.setViewPanel(new AttendanceNote(this), "CONTROL_PANEL_EDIT");
        }

        super.init();
        this.fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        this.fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
        // updateView casts getEditView() to AttendanceNote, so it is called only after the view
        // panel has been set above.
        updateView();
    }

    public String getPreferenceIdentifier() {

        return "attendance_note_edit";
    }

    public void setFrameTitle(ViewController source) {

        this.getFrame().setTitle("Attendance");
    }

    @Override
    public DefaultFormatter getFormatterForKey(String property) {

        // Only the attended from and until fields get a date-time formatter; every other key falls
        // back to the base formatter.
        if ("attendedFrom".equals(property) || "attendedUntil".equals(property)) {
            return new DateTimeFormatter();
        }

        return super.getFormatterForKey(property);
    }

    public String getEntityName() {

        return Attendance.class.getSimpleName();
    }

    public String getRecordDescription() {

        return "Attendance Note";
    }

    @Override
    public boolean commitChanges(boolean revert, ProgressComponent progressComponent) {

        // Changes go only to the parent context the owner branched from, not further. The dialog
        // is disposed, and true is returned every time.
        getContext().commitChangesToParent();
        this.dispose();
        return true;
    }

    /**
     * The base class handles the action first, and the copy below then runs only for the save
     * control with a non-empty list. The grid redraw at the end runs for every action.
     */
    public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);

        if ((e.getSource() instanceof CustomComponent)
                && ((CustomComponent) e.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")
                && attendances != null && !attendances.isEmpty()) {
            logger.warn("Setting multiple attendances to " + getRecord().getAttendanceType());
            for (Attendance att : attendances) {
                // An attendance equal to the edited record is skipped, since it already holds the
                // edited values.
                if (att.equals(getRecord()))
                    continue;
                att.setAttendanceType(getRecord().getAttendanceType());
                // Duration is copied only for partial attendance and only when one was entered, so
                // other types leave each record's duration unchanged.
                if (getRecord().getDurationMinutes() != null && AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()))
                    att.setDurationMinutes(getRecord().getDurationMinutes());
                // A non-null note is appended on a new line: an existing "Late" plus a saved
                // "Sick" becomes "Late\nSick", and a null existing note becomes just "Sick".
                if (getRecord().getNote() != null) {
                    String note = att.getNote();
                    if (note == null)
                        note = "";
                    else
                        note += "\n";
                    att.setNote(note + getRecord().getNote());
                }
            }
            ((MultiAttendanceController) getOwnerController()).attendanceController().updateView();
        }

        // The redraw target is the owner's parent: an AttendanceLineController row is refreshed
        // first, otherwise an AttendanceController grid, and any other parent only logs a warning.
        if (getOwnerController().getParentController() instanceof AttendanceLineController) {
            ((AttendanceLineController) getOwnerController().getParentController()).updateView();
        } else if (getOwnerController().getParentController() instanceof AttendanceController) {
            ((AttendanceController) getOwnerController().getParentController()).updateView();
        } else {
            logger.warn("Unrecognised event " + e + " from " + e.getSource());
        }
    }

    /**
     * Called from this dialog's own popup. A null record skips only the assignment, while the
     * view, the custom components and validation are refreshed every time.
     */
    public void setAttendanceType(AttendanceType type) {
        if (getRecord() != null) {
            getRecord().setAttendanceType(type);

        }
        updateView();
        refreshCustomComponents(this.getEditView());
        processValidation();

    }

    private JMenuItem getMenuItem(ImageIcon icon, final AttendanceType type) {
        JMenuItem menuItem = new JMenuItem();
        // The item text is the type's toString(), unlike the owners' menus, which pass fixed
        // labels.
        menuItem.setText(type.toString());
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

        if (evt.getSource() instanceof LabelComponent) {
            LabelComponent labelComponent = (LabelComponent) evt.getSource();

            // The popup needs a LabelComponent source with new value "newValue" and click action
            // key CHANGE_ATTENDANCE_ACTION. Every event still reaches super.propertyChange.
            if ("newValue".equals(evt.getNewValue()) && CHANGE_ATTENDANCE_ACTION.equals(labelComponent.getClickActionKey())) {
                PopupMenu popup = new PopupMenu(this.getFrame());
                final JMenuItem jlabel = new JMenuItem("mark attendance for this student as...");
                jlabel.setEnabled(false);
                popup.add(jlabel);
                popup.add(getMenuItem(Attendance.ATTENDED, AttendanceType.ATTENDED));
                popup.add(getMenuItem(Attendance.ABSENT_WITH_REASON, AttendanceType.DID_NOT_ATTEND_WITH_REASON));
                popup.add(getMenuItem(Attendance.ABSENT_NO_REASON, AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON));
                popup.add(getMenuItem(Attendance.PARTIAL_ATTENDANCE, AttendanceType.PARTIAL));
                popup.add(getMenuItem(Attendance.NOT_MARKED, AttendanceType.UNMARKED));

                popup.show(labelComponent, 0, labelComponent.getHeight());
            }
        }

        super.propertyChange(evt);
    }

    /**
     * The duration field is editable only for partial attendance. The four change events make the
     * components bound to the icon, type, note and duration re-read the record.
     */
    public void updateView() {
        ((AttendanceNote) getEditView()).setDurationEditable(AttendanceType.PARTIAL.equals(getRecord().getAttendanceType()));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendance_icon"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "attendanceType"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "note"));
        thisController().fireEvent(new CustomValueChangeEvent(thisController(), "durationMinutes"));
    }
}
