/*
 * Builds and refreshes the attendance grid for one CourseClass. update disposes the previous child
 * controllers and clears the view, sorts the class's sessions by start time, and adds the rows in
 * order: a student header, one row per valid enrolment, a tutor header, and one row per tutor
 * role. Each row adds its cells in that same sorted session order, so the columns line up.
 * updateView then refreshes each line through its own updateView, and header lines through
 * refreshCustomComponents.
 */
package ish.oncourse.controller.attendance;

import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.TutorAttendance;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.attendance.AttendanceView;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The Attendance tab of the class editor: a header line and one line per valid enrolment, each
 * with one cell per session, then the same for the tutors of the class. It shares the class
 * editor's context, so the marks are saved with the class.
 */
public class AttendanceController extends EditController<CourseClass> {
	private static final Logger logger = Logger.getLogger(AttendanceController.class);

	private static final Color ROW_COLOR = new Color(237, 241, 247);

	public AttendanceController(ViewController parentController, CayenneContext context, ViewController ownerController,
			CourseClass courseClass, Boolean modal) throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, courseClass, modal);
	}

	/**
	 * @return background colour of the student and tutor lines
	 */
	public static Color rowColor() {
		return ROW_COLOR;
	}

	@Override
	protected void init() {
		setViewPanel(new AttendanceView(this), CONTROL_PANEL_NONE);
		super.init();
	}

	@Override
	public AttendanceView getEditView() {
		return (AttendanceView) super.getEditView();
	}

	public String getEntityName() {
		return "Attendance";
	}

	public String getRecordDescription() {
		return null;
	}

	/**
	 * Rebuilds the grid for the class: the attendances a student misses are created unmarked.
	 */
	public void update(CourseClass courseClass) {
		// The comparison is by identity, so setRecord runs only when a different CourseClass
		// object is passed in.
		if (courseClass != getRecord()) {
			setRecord(courseClass);
		}
		// The loop walks a copy, which keeps it valid if dispose removes a child from
		// getChildControllers().
		for (ViewController child : new ArrayList<ViewController>(getChildControllers())) {
			child.dispose();
		}
		// The old lines are removed even when the record is now null, so a null class leaves an
		// empty grid.
		getEditView().removeAllChildLines();
		if (getRecord() == null) {
			return;
		}

		List<Session> sessions = new ArrayList<Session>(getRecord().getSessions());
		// Sessions with no start time sort last. Example: starts at 9:00, none and 8:00 come out
		// as 8:00, 9:00, then the session without a start.
		Collections.sort(sessions, new Comparator<Session>() {
			public int compare(Session s1, Session s2) {
				if (s1.getStartDatetime() == null || s2.getStartDatetime() == null) {
					return s1.getStartDatetime() == null ? (s2.getStartDatetime() == null ? 0 : 1) : -1;
				}
				return s1.getStartDatetime().compareTo(s2.getStartDatetime());
			}
		});

		// students
		AttendanceLineHeaderController header = new AttendanceLineHeaderController(this, getContext(), null, getRecord());
		for (Session session : sessions) {
			// There is one header cell per session, in the sorted order used by every row below.
			AttendanceHeaderCellController cell = new AttendanceHeaderCellController(header, getContext(), null, session);
			header.getLineView().addChildLine(cell.getLineView());
		}
		getEditView().addChildLine(header.getLineView());

		// Only the class's valid enrolments get a row.
		for (Enrolment enrolment : getRecord().getValidEnrolments()) {
			AttendanceLineController line = new AttendanceLineController(this, getContext(), null, enrolment);
			List<Attendance> attendances = enrolment.getAttendances();
			for (Session session : sessions) {
				// Each session is searched linearly among the enrolment's attendances, and the
				// first match wins. A session with no matching Attendance adds no cell to this
				// row.
				for (Attendance attendance : attendances) {
					if (session.equals(attendance.getSession())) {
						AttendanceCellController cell = new AttendanceCellController(line, getContext(), null, attendance);
						line.getLineView().addChildLine(cell.getLineView());
						break;
					}
				}
			}
			getEditView().addChildLine(line.getLineView());
		}

		// tutors
		AttendanceTutorHeaderController tutorHeader = new AttendanceTutorHeaderController(this, getContext(), null, getRecord());
		for (Session session : sessions) {
			AttendanceTutorHeaderCellController cell = new AttendanceTutorHeaderCellController(tutorHeader, getContext(), null, session);
			tutorHeader.getLineView().addChildLine(cell.getLineView());
		}
		getEditView().addChildLine(tutorHeader.getLineView());

		for (CourseClassTutor tutorRole : getRecord().getTutorRoles()) {
			AttendanceTutorLineController line = new AttendanceTutorLineController(this, getContext(), null, tutorRole);
			for (Session session : sessions) {
				// A null here means the tutor role has no TutorAttendance for this session.
				TutorAttendance attendance = session.getTutorAttendanceForRole(tutorRole);
				if (attendance != null) {
					AttendanceTutorCellController cell = new AttendanceTutorCellController(line, getContext(), null, attendance);
					line.getLineView().addChildLine(cell.getLineView());
				} else {
					// the tutor is not rostered on this session: an empty cell keeps the columns
					ViewLine empty = new ViewLine(line);
					// The placeholder is not opaque, so the row's background shows through the
					// gap.
					empty.setOpaque(false);
					line.getLineView().addChildLine(empty);
				}
			}
			getEditView().addChildLine(line.getLineView());
		}

		// Values such as percentages are pushed once the rows exist. revalidate and repaint are
		// needed because lines are added to a view that may already be on screen.
		updateView();
		getEditView().revalidate();
		getEditView().repaint();
	}

	/**
	 * Refreshes every line and cell after marks have changed.
	 */
	public void updateView() {
		// Each child is one row of the grid, either a student line, a tutor line or a header.
		for (ViewController child : getChildControllers()) {
			if (child instanceof AttendanceLineController) {
				((AttendanceLineController) child).updateView();
			} else if (child instanceof AttendanceTutorLineController) {
				((AttendanceTutorLineController) child).updateView();
			} else {
				// Header controllers have no updateView of their own, so their cells and then the
				// header itself refresh their components.
				for (ViewController cell : child.getChildControllers()) {
					cell.refreshCustomComponents();
				}
				child.refreshCustomComponents();
			}
		}
		// The class-level components refresh last, after every row.
		refreshCustomComponents();
	}
}
