/*
 * Builds one line of the attendance view, either a header or a row, for students or for tutors.
 * The constructor flags choose one of four builders. Each builder lays out the fixed name columns
 * with MigLayout and then adds the children panel, which holds one cell per session.
 */
package ish.oncourse.view.attendance;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.attendance.AttendanceController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Class that represents line for the attendance view. Header and row as well
 *  
 */
public class AttendanceLine extends ViewLine {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AttendanceLine.class);
	public static final ImageIcon ARROW_DOWN = ResourcesUtil
			.imageIcon("/resources/images/arrow_down.png");

	/**
	 * The column spec is a fixed 65-pixel column with no edge gap. Cells added to the children
	 * panel sit left to right in a single row, and the push gap takes any spare width.
	 */
	public static final String ATTENDANCE_WIDTH_FORMAT = "0[65!]push";
	public static final String ATTENDANCE_HEIGHT_FORMAT = "0[24!]0";
	public static final String ATTENDANCE_ROW_HEIGHT_FORMAT = "0[26!]0";

	private boolean header = false;
	private boolean tutor = false;

	/**
	 * Constructor for the AttendanceLine. If the header is true, than
	 * initialize header instead of row
	 */
	public AttendanceLine(boolean tutor, boolean header,
			EditController<?> controller) {
		// With header true, the tutor flag picks the tutor or student header. Otherwise it picks
		// the tutor or student row. Only rows get the row colour.
		super(controller, false);
		this.header = header;
		this.tutor = tutor;
		this.setOpaque(true);
		if (header) {
			if (tutor)
				initTutorHeader();
			else
				initHeader();
		} else {
			this.setBackground(AttendanceController.rowColor());
			if (tutor)
				initTutorComponents();
			else
				initStudentComponents();
		}
	}

	public AttendanceLine(EditController<?> controller) {
		this(false, false, controller);
	}

	/**
	 * Setting the student components
	 */
	private void initStudentComponents() {
		LabelComponent studentName = new LabelComponent();
		LabelComponent attendancePercent = new LabelComponent();
		LabelComponent attendancePercentIcon = new LabelComponent();

		studentName.setPropertyKey("student.contact.contactName");
		studentName.setFont(StyleManager.EntryFieldFont);
		studentName.setClickActionKey("mark_all_sessions");
		studentName.setIcon(ARROW_DOWN);
		studentName.setHorizontalTextPosition(SwingConstants.RIGHT);
		studentName.setToolTipText("Set attendance for all sessions");

		attendancePercent.setPropertyKey("attendance_percent");
		attendancePercent.setFont(StyleManager.EntryFieldFont);

		attendancePercentIcon.setPropertyKey("attendance_percent_icon");

		// The children panel is transparent, so the row background set in the constructor shows
		// through between cells.
		getChildrenPanel().setLayout(
				new MigLayout("insets 0, gapy 0!", ATTENDANCE_WIDTH_FORMAT,
						ATTENDANCE_HEIGHT_FORMAT));
		getChildrenPanel().setOpaque(false);

		// Fixed widths are 188 for the name, 18 for the percent icon and 35 for the percent, with
		// gaps of 2, 1, 2 and 17. Session cells therefore start 263 pixels in, and the last column
		// grows to hold them.
		setLayout(new MigLayout("hidemode 3",
				"2[188!]1[18!]2[35!]17[grow, fill]0",
				ATTENDANCE_ROW_HEIGHT_FORMAT));
		add(studentName, "h 16::");
		add(attendancePercentIcon, "w 18::");
		add(attendancePercent, "w 35::");

		add(getChildrenPanel(), "grow");
	}

	private void initTutorComponents() {
		LabelComponent name = new LabelComponent();

		name.setPropertyKey("tutor.contact.contactName");
		name.setFont(StyleManager.EntryFieldFont);
		name.setClickActionKey("mark_all_sessions");
		name.setIcon(ARROW_DOWN);
		name.setHorizontalTextPosition(SwingConstants.RIGHT);

		getChildrenPanel().setLayout(
				new MigLayout("insets 0, gapy 0!", ATTENDANCE_WIDTH_FORMAT,
						ATTENDANCE_HEIGHT_FORMAT));
		getChildrenPanel().setOpaque(false);

		// The tutor row has a single 230-pixel name column after a 2-pixel gap, followed by a
		// 25-pixel gap. Its session cells start 257 pixels in.
		setLayout(new MigLayout("hidemode 3", "2[230!]25[grow, fill]0",
				ATTENDANCE_ROW_HEIGHT_FORMAT));
		add(name, "h 16::");
		add(getChildrenPanel(), "grow");
	}

	private void initTutorHeader() {
		Label lTutorRow = new Label();
		lTutorRow.setText("Tutor");
		lTutorRow.setFont(StyleManager.SubHeadFont);

		/** Mark Tutor Row */
		LabelComponent tutorRow = new LabelComponent();
		tutorRow.setLabelText("Mark all tutors...");
		tutorRow
				.setClickActionKey("mark_everything_action");
		tutorRow.setHorizontalTextPosition(SwingConstants.RIGHT);
		tutorRow.setIcon(ARROW_DOWN);
		// Unlike the row labels, the mark-all label is given the view controller as its custom
		// component listener.
		tutorRow.setCustomComponentListener(getViewController());

		/** Header Attendance Cells */
		getChildrenPanel().setLayout(
				new MigLayout("insets 0, gapy 0!", ATTENDANCE_WIDTH_FORMAT,
						ATTENDANCE_HEIGHT_FORMAT));

		/** Header Layout */
		this.setLayout(new MigLayout("insets 0, hidemode 3, gapy 0!",
				"0[100!]20[60!]76[grow, fill]0", "0[36!]0"));
		// The tutor header is 36 pixels tall, while the student header in initHeader is 26.
		add(lTutorRow);
		add(tutorRow);

		add(getChildrenPanel(), "grow");
	}

	/**
	 * Initializing the header components
	 */
	private void initHeader() {
		Label lStudentRow = new Label();
		lStudentRow.setText("Student");
		lStudentRow.setFont(StyleManager.SubHeadFont);

		/** Mark Student Row */
		LabelComponent studentRow = new LabelComponent();
		studentRow.setLabelText("Mark all students...");
		studentRow
				.setClickActionKey("mark_everything_action");
		studentRow.setHorizontalTextPosition(SwingConstants.RIGHT);
		studentRow.setIcon(ARROW_DOWN);
		studentRow.setCustomComponentListener(getViewController());

		/** Header Attendance Cells */
		getChildrenPanel().setLayout(
				new MigLayout("insets 0, gapy 0!", ATTENDANCE_WIDTH_FORMAT,
						ATTENDANCE_HEIGHT_FORMAT));

		/** Header Layout */
		this.setLayout(new MigLayout("insets 0, hidemode 3, gapy 0!",
				"0[100!]20[60!]76[grow, fill]0", "0[26!]0"));
		add(lStudentRow);
		add(studentRow);

		add(getChildrenPanel(), "grow");
	}

	/**
	 * Child lines go into the children panel rather than this line, so each session cell lands in
	 * the cell row. Null is ignored.
	 */
	@Override
	public void addChildLine(ViewLine line) {
		if (line != null) {
			this.getChildrenPanel().add(line);
		}
	}

}
