/*
 * Backs the dialog that generates tutor pay. On construction it captures the owner list's
 * highlighted records, sets the cut-off date to the start of today and sets the two timesheet
 * flags, then builds the view. Views read and write values through key-value coding, and setting
 * any of the three observable keys re-fires the attendance summary events. Those events invoke the
 * per-summary UpdateEvents methods by name to recolour the description labels. When the save
 * control fires, doGeneration copies the records into a dedicated context, runs the payslip
 * generator, commits, and opens the new payslips in a list controller before the dialog is
 * disposed.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.foundation.KeyValueCoding;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ListDataSourceContext;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.payslip.PayslipsGenerationController;
import ish.oncourse.view.entity.PayslipGenerationDialog;
import ish.payroll.IPayrollFactory;
import ish.payroll.IPayrollGenerating;
import ish.payroll.IPayslip;
import ish.util.DateFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.ProgressComponent;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipGenerationDialogController extends ViewController implements KeyValueCoding {
	/**
	 * Key used to reference the label containing a description of the selected
	 * record set
	 */
	public static final String DESCRIPTION_LABEL_KEY = "descriptionLabel";
	/**
	 * key corresponding to the date marking the cutoff for
	 * attendance/observation processing
	 */
	public static final String UNTIL_DATE_KEY = "untilDate";
	/**
	 * key corresponding to the data-binding value for whether unapproved
	 * timesheets should contribute attendance to the generated payslips
	 */
	public static final String INCLUDE_UNAPPROVED_TIMESHEET_ATTENDANCE_KEY = "includeUnapprovedTimesheetAttendance";
	/**
	 * key corresponding to the data-binding value for whether unsubmitted
	 * timesheets should contribute attendance to the generated payslips
	 */
	public static final String INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY = "includeUnmarkedTimesheetAttendance";
	private static final Logger logger = Logger.getLogger(PayslipGenerationDialogController.class);
	/**
	 * Keys whose change through setValueForKey triggers updateEvents.
	 */
	private static final List<String> Z_OBSERVABLE_KEYS;
	/**
	 * Built from the image keys by appending the suffix; for example notMarked becomes
	 * notMarkedDescription, matching the getNotMarkedDescription method below.
	 */
	public static final List<String> Z_SUMMARY_DESCRIPTION_KEYS;
	public static final String Z_SUMMARY_DESCRIPTION_SUFFIX = "Description";
	public static final List<String> Z_SUMMARY_IMAGE_KEYS;
	static {
		// The order of these five keys fixes the order in which updateEvents fires its events.
		// Each key also names a method, key plus UpdateEvents, that is invoked by name, so
		// renaming one requires renaming the other.
		Z_SUMMARY_IMAGE_KEYS = Arrays.asList("attended", "absentWithReason", "absentNoReason", "partialAttendance",
				"notMarked");
		final List<String> attendanceDescriptions = new ArrayList<String>();
		for (final String k : Z_SUMMARY_IMAGE_KEYS) {
			attendanceDescriptions.add(k + Z_SUMMARY_DESCRIPTION_SUFFIX);
		}
		Z_SUMMARY_DESCRIPTION_KEYS = Collections.unmodifiableList(attendanceDescriptions);

		final List<String> observableKeys = new ArrayList<String>();
		observableKeys.add(UNTIL_DATE_KEY);
		observableKeys.add(INCLUDE_UNMARKED_TIMESHEET_ATTENDANCE_KEY);
		observableKeys.add(INCLUDE_UNAPPROVED_TIMESHEET_ATTENDANCE_KEY);
		Z_OBSERVABLE_KEYS = Collections.unmodifiableList(observableKeys);
	}
	/**
	 * The description to show the user
	 */
	private String descriptionLabel;
	private boolean includeUnapprovedTimesheetAttendance;
	private boolean includeUnmarkedTimesheetAttendance;
	/**
	 * Never null once initData has run, because setSelectedRecords substitutes an empty list.
	 */
	private List<? extends IPayrollGenerating> selectedRecords;
	private Date untilDate;

	/**
	 * Standard constructor
	 * 
	 * @param owningController
	 */
	public PayslipGenerationDialogController(final ViewController owningController) {
		this(owningController, owningController.getContext());
	}

	/**
	 * Constructor accepting CayenneContext.
	 * 
	 * @param owningController
	 * @param context
	 */
	public PayslipGenerationDialogController(final ViewController owningController, final CayenneContext context) {
		// initData must run before init: init builds the view and fires updateEvents, which read
		// the flags and records set by initData.
		super(null, owningController, true, context);
		initData();
		init();
	}

	public void absentNoReasonUpdateEvents() {
		// The label is always grey, matching the fixed text saying non-attendance without reason
		// is never included.
		fireEvent(new CustomPropertyChangeEvent(this, "absentNoReason" + Z_SUMMARY_DESCRIPTION_SUFFIX,
				"foregroundPropertyChange", Color.GRAY));
	}

	public void absentWithReasonUpdateEvents() {
		fireEvent(new CustomPropertyChangeEvent(this, "absentWithReason" + Z_SUMMARY_DESCRIPTION_SUFFIX,
				"foregroundPropertyChange", Color.BLACK));
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Only the save control runs generation; any other action goes to the superclass.
		if ((e.getSource() instanceof CustomComponent)
				&& "CONTROL_PANEL_SAVE_PROPERTY".equals(((CustomComponent) e.getSource()).getPropertyKey())) {
			// If generation throws, the error is logged and dispose is skipped, so the dialog
			// stays open.
			try {
				doGeneration();
				dispose();
			} catch (final Exception ee) {
				logger.error("Failed to generate tutor pay", ee);
			}
		} else {
			super.actionPerformed(e);
		}
	}

	public void attendedUpdateEvents() {
		fireEvent(new CustomPropertyChangeEvent(this, "attended" + Z_SUMMARY_DESCRIPTION_SUFFIX,
				"foregroundPropertyChange", Color.BLACK));
	}

	/**
	 * Generates tutor pay for the selected records in a dedicated context and
	 * opens the resulting payslips in a list.
	 */
	private void doGeneration() {
		final Date upToDate = getUntilDate();
		final List<? extends IPayrollGenerating> records = Collections.unmodifiableList(getSelectedRecords());

		logger.warn("will generate tutor pay for " + records.size() + " classes");
		// Generation works in a new dedicated context so its payslips are committed apart from
		// this dialog's context; each record is first brought into that context with localObject.
		final CayenneContext context = ContextManager.getNewDedicatedContext();
		final List<IPayrollGenerating> localRecords = new ArrayList<IPayrollGenerating>(records.size());
		for (final IPayrollGenerating record : records) {
			localRecords.add((IPayrollGenerating) context.localObject((PersistentObject) record));
		}
		final ProgressComponent progress = ProgressComponent.createProgressFrame(false);
		final PayslipsGenerationController payslipsGenerationController = new PayslipsGenerationController(
				new IPayrollFactory() {
					public IPayslip newInstance() {
						// Each payslip the generator asks for is created in the dedicated context,
						// so the single commit below saves them together.
						return ((org.apache.cayenne.CayenneContext) context).newObject(Payslip.class);
					}
				}, upToDate, progress);

		payslipsGenerationController.setIncludeUnapprovedTimesheetAttendance(getIncludeUnapprovedTimesheetAttendance());
		payslipsGenerationController.setIncludeUnmarkedTimesheetAttendance(getIncludeUnmarkedTimesheetAttendance());
		payslipsGenerationController.addPayslipGenerators(Collections.unmodifiableList(localRecords));
		payslipsGenerationController.run();

		try {
			// On failure the dedicated context is rolled back and the exception rethrown;
			// actionPerformed catches and logs it, and no results list is opened.
			context.commitChanges();
		} catch (final RuntimeException e) {
			context.rollbackChanges();
			throw e;
		}

		/* load results into a controller */
		final Collection<IPayslip> payslips = payslipsGenerationController.getResultingPayslips();
		final List<IPayslip> fetched = Collections.unmodifiableList(new ArrayList<IPayslip>(payslips));

		logger.debug("doGeneration results:" + fetched.size());

		// The results are wrapped in a list data source that uses this dialog's context channel,
		// not the dedicated context.
		final ListDataSourceContext<IPayslip> listContext = new ListDataSourceContext<IPayslip>(Payslip.class
				.getSimpleName(), fetched, getContext().getChannel());

		logger.debug("doGeneration init PayslipListController...");
		final PayslipListController payslipListController = new PayslipListController(listContext, null);

		logger.debug("doGeneration adding controller in thread");
		controllerManager().addControllerInThread(payslipListController);

		logger.debug("doGeneration done");

		progress.setProgress(100);
		progress.dispose();
	}

	public String getAbsentNoReasonDescription() {
		return "Non attendance will not be included";
	}

	public String getAbsentWithReasonDescription() {
		return getIncludeUnapprovedTimesheetAttendance() ? "Non attendance (with reason) will be included even if not marked as approved"
				: "Non attendance (with reason) will be included only if marked as approved";
	}

	public String getAttendedDescription() {
		return "Full attendance will be included";
	}

	/**
	 * The label is built once and cached, with the count taken from the records captured at
	 * construction. For example, 3 records from a ClassListController give "For 3 classes with
	 * unprocessed wages until the following date:" inside bold and underline HTML tags. An owner
	 * of any other type adds no noun.
	 */
	public String getDescriptionLabel() {
		if (this.descriptionLabel == null) {
			final StringBuilder buf = new StringBuilder();

			buf.append("<b>");

			buf.append("For ");
			{
				final int elements = getSelectedRecords().size();
				buf.append(elements).append(' ');
				if (getOwnerController() instanceof ContactListController) {
					buf.append("tutor");
					if (elements > 1) {
						buf.append('s');
					}
				} else if (getOwnerController() instanceof ClassListController) {
					buf.append("class");
					if (elements > 1) {
						buf.append('e').append('s');
					}
				}
			}
			buf.append(" with unprocessed wages <u>until</u> the following date:");

			buf.append("</b>");

			this.descriptionLabel = buf.toString();
		}
		return this.descriptionLabel;
	}

	@Override
	public DefaultFormatter getFormatterForKey(final String key) {
		if (UNTIL_DATE_KEY.equals(key)) {
			// The cut-off date field gets a date formatter; every other key uses the inherited
			// formatter.
			return new DateFormatter();
		}
		return super.getFormatterForKey(key);
	}

	public boolean getIncludeUnapprovedTimesheetAttendance() {
		return this.includeUnapprovedTimesheetAttendance;
	}

	public boolean getIncludeUnmarkedTimesheetAttendance() {
		return this.includeUnmarkedTimesheetAttendance;
	}

	/**
	 * Labels the four combinations of the two timesheet flags. With the defaults (unapproved
	 * false, unmarked true) the first two tests fail and the result is "Include unmarked".
	 */
	public String getNoNoteDescription() {
		if (getIncludeUnapprovedTimesheetAttendance() && getIncludeUnmarkedTimesheetAttendance()) {
			return "Include both";
		} else if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Include unapproved";
		} else if (getIncludeUnmarkedTimesheetAttendance()) {
			return "Include unmarked";
		} else {
			return "neither";
		}
	}

	public String getNoteAttachedDescription() {
		if (getIncludeUnapprovedTimesheetAttendance() && getIncludeUnmarkedTimesheetAttendance()) {
			return "Include both";
		} else if (getIncludeUnapprovedTimesheetAttendance()) {
			return "Include unapproved";
		} else if (getIncludeUnmarkedTimesheetAttendance()) {
			return "Include unmarked";
		} else {
			return "neither";
		}
	}

	public String getNotMarkedDescription() {
		return getIncludeUnmarkedTimesheetAttendance() ? "Unmarked attendance will be included" : "Unmarked attendance will be excluded";
	}

	public String getPartialAttendanceDescription() {
		return getIncludeUnapprovedTimesheetAttendance() ? "Partial attendance will be included even if not marked as approved" : "Partial attendance will only be included if marked as approved";
	}

	/**
	 * Returns a unique ID for this preference set.
	 * 
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "generatePayslips";
	}

	/**
	 * @return the records selected in the originating controller (if the
	 *         originating controller is a ListController).
	 */
	private List<? extends IPayrollGenerating> getSelectedRecords() {
		return this.selectedRecords;
	}

	public Date getUntilDate() {
		return this.untilDate;
	}

	@Override
	public Object getValueForKey(final String key) {
		// Keys found in the attendance image map are answered by Attendance.ImageKVC; every other
		// key goes to the default key-value lookup on this controller.
		if (Attendance.ImageKVC.IMAGES_PER_KEY.containsKey(key)) {
			return new Attendance.ImageKVC().getValueForKey(key);
		}
		return KeyValueCoding.DefaultImplementation.getValueForKey(this, key);
	}

	/**
	 * Initializes controller.
	 */
	@Override
	protected void init() {
		setViewPanel(new PayslipGenerationDialog(this), "CONTROL_PANEL_EDIT");

		super.init();

		// Sends access value 0 for the next and previous controls, while updateEvents sends 1 for
		// each summary key.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));

		updateEvents();
	}

	/**
	 * Initializes the data
	 */
	private void initData() {
		// The cut-off defaults to the start of today, because truncating to Calendar.DATE zeroes
		// the hours, minutes, seconds and milliseconds.
		setUntilDate(DateUtils.truncate(new Date(), Calendar.DATE));

		List<? extends IPayrollGenerating> records = null;
		// Only a ListController owner supplies records. Any other owner leaves records null, which
		// setSelectedRecords turns into an empty list that validation then reports.
		if (getOwnerController() instanceof ListController) {
			records = ((ListController) getOwnerController()).highlightedRecords();
		}

		setSelectedRecords(records);

		// Defaults: attendance from unapproved timesheets is excluded and attendance from unmarked
		// timesheets is included.
		setIncludeUnapprovedTimesheetAttendance(false);
		setIncludeUnmarkedTimesheetAttendance(true);
	}

	public void notMarkedUpdateEvents() {
		// The only summary label whose colour depends on a flag: black when unmarked attendance is
		// included, grey otherwise.
		final Color colour = getIncludeUnmarkedTimesheetAttendance() ? Color.BLACK : Color.GRAY;
		fireEvent(new CustomPropertyChangeEvent(this, "notMarked" + Z_SUMMARY_DESCRIPTION_SUFFIX,
				"foregroundPropertyChange", colour));
	}

	public void partialAttendanceUpdateEvents() {
		fireEvent(new CustomPropertyChangeEvent(this, "partialAttendance" + Z_SUMMARY_DESCRIPTION_SUFFIX,
				"foregroundPropertyChange", Color.BLACK));
	}

	@Override
	public ValidationResult performLocalValidation() {
		final ValidationResult res = super.performLocalValidation();
		// The date is read through key-value coding, so a cleared date field fails validation.
		final Object date = getValueForKey(UNTIL_DATE_KEY);
		if (date == null) {
			res.addFailure(ValidationFailure.validationFailure(this, UNTIL_DATE_KEY, "A valid date must be supplied"));
		}

		// An empty selection, including the case of an owner that is not a ListController, is
		// reported against the description label key.
		if (getSelectedRecords().size() == 0) {
			res.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_LABEL_KEY, "No records were selected for processing"));
		}

		return res;
	}

	@Override
	public void setFrameTitle(final ViewController ownerController) {
		getFrame().setTitle("Generate tutor pay...");
	}

	/**
	 * @param includeUnapprovedTimesheetAttendance
	 *            the includeUnapprovedTimesheetAttendance to set
	 */
	public void setIncludeUnapprovedTimesheetAttendance(final boolean includeUnapprovedTimesheetAttendance) {
		this.includeUnapprovedTimesheetAttendance = includeUnapprovedTimesheetAttendance;
	}

	/**
	 * @param includeUnmarkedTimesheetAttendance
	 *            the includeUnmarkedTimesheetAttendance to set
	 */
	public void setIncludeUnmarkedTimesheetAttendance(final boolean includeUnmarkedTimesheetAttendance) {
		this.includeUnmarkedTimesheetAttendance = includeUnmarkedTimesheetAttendance;
	}

	/**
	 * @param selectedRecords
	 *            the selectedRecords to set
	 */
	public void setSelectedRecords(final List<? extends IPayrollGenerating> selectedRecords) {
		// Null becomes an empty list so callers of size() need no null check. A non-null list is
		// wrapped read-only, and later changes to the underlying list still show through the
		// wrapper.
		if (selectedRecords == null) {
			this.selectedRecords = Collections.emptyList();
		} else {
			this.selectedRecords = Collections.unmodifiableList(selectedRecords);
		}
	}

	public void setUntilDate(final Date untilDate) {
		this.untilDate = untilDate;
	}

	/**
	 * Sets the value for the key and refreshes the attendance summary when the
	 * key is observable.
	 */
	public void setValueForKey(final Object o, final String key) {
		// The value is stored first, so the descriptions refreshed by updateEvents read the new
		// flag values; other keys cause no refresh.
		KeyValueCoding.DefaultImplementation.setValueForKey(this, o, key);
		if (Z_OBSERVABLE_KEYS.contains(key)) {
			updateEvents();
		}
	}

	@Override
	public void setValueForKey(final String key, final Object value) {
		// This overload takes its arguments in the other order and delegates, so both paths
		// trigger the refresh.
		setValueForKey(value, key);
	}

	/**
	 * Notifies views about class attendance summary changes.
	 */
	private void updateEvents() {
		// For each image key in order, the loop announces the value change, invokes its
		// UpdateEvents method by name to set the label colour (notMarked calls
		// notMarkedUpdateEvents), and sends access value 1. Each description key is then announced
		// so the labels re-read their text.
		for (final String key : Z_SUMMARY_IMAGE_KEYS) {
			fireEvent(new CustomValueChangeEvent(this, key));
			KeyValueCoding.Utility.invokeVOIDKey(this, key + "UpdateEvents");
			fireEvent(new AccessRightsChangeEvent(this, key, 1));
		}
		for (final String key : Z_SUMMARY_DESCRIPTION_KEYS) {
			fireEvent(new CustomValueChangeEvent(this, key));
		}
	}
}
