/*
 * Backs the list of course classes: it sets up the table columns, the start-up filters, the find
 * fields and the quick search, and offers cog-menu actions on the highlighted rows. Each menu
 * action opens a dialog controller and hands it this controller. The dialogs then call back into
 * duplicateHighlightedClasses, cancelClasses or createCertificates. Each of these three loads the
 * highlighted classes into a new dedicated Cayenne context, makes all its changes there and
 * commits once. On failure it rolls the context back and shows a modal dialog. Duplication and
 * cancellation run as foxtrot Worker jobs and refresh the list only after a successful commit.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.PrintController;
import ish.oncourse.util.export.AvetmissController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.persistence.CommonExpressionFactory;
import ish.print.PrintableObject;
import ish.print.ReportDataSource;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Class list controller. Its cog menu duplicates, cancels and creates certificates for the
 * highlighted classes, generates their tutor pay and exports them for AVETMISS; the dialogs it
 * opens call back into the methods below.
 */
public class ClassListController extends TaggableListController<CourseClass> {

	private static final Logger logger = Logger.getLogger(ClassListController.class);

	/**
	 * Milliseconds in a day. Duplication turns its day count into a millisecond shift with this
	 * value, and shiftDate turns the shift back into days, so only whole days are ever applied.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Attributes and to-one relations copied from a class onto its duplicate.
	 */
	private static final String[] DUPLICATED_CLASS_KEYS = { "course", "budgetedPlaces", "deliveryMode", "deposit", "feeExGst",
			"fundingSource", "isActive", "isClassFeeApplicationOnly", "isDistantLearningCourse", "isShownOnWeb", "materials",
			"maximumPlaces", "message", "minimumPlaces", "minutesPerSession", "notes", "reportableHours", "room",
			"sessionRepeatInterval", "sessionRepeatType", "sessionsCount", "sessionsSkipWeekends", "taxAdjustment", "tax",
			"incomeAccount", "webDescription", "vetCourseSiteID", "vetFundingSourceStateID", "vetPurchasingContractID",
			"vetPurchasingContractScheduleID" };

	/**
	 * Only these session fields are copied as they are; the session times are set by shifting, and
	 * tutor links are made to the duplicate's new roles.
	 */
	private static final String[] DUPLICATED_SESSION_KEYS = { "room", "payAdjustment" };

	/**
	 * Fields copied onto each new tutor role before the role is attached to the duplicate class.
	 */
	private static final String[] DUPLICATED_TUTOR_KEYS = { "tutor", "definedTutorRole", "inPublicity" };

	/**
	 * Fields copied onto each new cost when costs are duplicated; the copy is then attached to the
	 * duplicate class.
	 */
	private static final String[] DUPLICATED_COST_KEYS = { "description", "flowType", "invoiceToStudent", "isSunk", "maximumCost",
			"minimumCost", "onCostRate", "payableOnEnrolment", "perUnitAmountExTax", "perUnitTaxAmount", "repetitionType",
			"taxAdjustment", "unitCount", "account", "contact", "definedTutorRole", "tax" };

	/**
	 * Built on the first call to getCustomSearchNodeKeys and reused by every later call.
	 */
	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

	public ClassListController() {
		super(CourseClass.class, true, true, true);
	}

	public ClassListController(SavedFind find) {
		super(CourseClass.class, find);
	}

	public ClassListController(CayenneContext context, SavedFind find) {
		super(CourseClass.class, context, true, true, true, find);
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

		// Counted once when the menu is built, so the labels and enabled states reflect the
		// highlight at that moment; with 0 highlighted, every item is disabled.
		final int recordsCount = highlightedRecordsCount();
		// Example: 1 gives "1 class", 3 gives "3 classes" and 0 gives "0 classes".
		final String classes = recordsCount + " class" + (recordsCount != 1 ? "es" : "");

		JMenuItem item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				// The dialog gets this list controller so it can call back into the duplicate,
				// cancel and certificate methods below.
				new ClassDuplicateController(thisController());
			}
		}, KeyCode.SPECIAL_DUPLICATE);
		item.setEnabled(recordsCount > 0);
		item.setText("Duplicate " + classes + "...");
		menuItems.add(item);

		item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				new ClassCancellationController(thisController());
			}
		}, KeyCode.SPECIAL_CLASS_CANCEL);
		item.setEnabled(recordsCount > 0);
		item.setText("Cancel " + classes + "...");
		menuItems.add(item);

		item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				new ClassCertificateCreationController(thisController());
			}
		}, KeyCode.SPECIAL_CERTIFICATE);
		item.setEnabled(recordsCount > 0);
		item.setText("Create certificates for " + classes + "...");
		menuItems.add(item);

		// This null entry splits the first three actions from the tutor pay and export actions;
		// the loop below skips it.
		menuItems.add(null);

		item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				new PayslipGenerationDialogController(thisController());
			}
		}, null);
		item.setEnabled(recordsCount > 0);
		item.setText("Generate tutor pay for " + classes + "...");
		menuItems.add(item);

		item = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				new AvetmissController(thisController());
			}
		}, KeyCode.SPECIAL_AVETMISS_EXPORT);
		item.setEnabled(recordsCount > 0);
		item.setText("Export AVETMISS for " + classes + "...");
		menuItems.add(item);

		// Every non-null item's action must be a PermissibleAction, or the cast throws
		// ClassCastException. Each action is named after its item's final label, and this
		// controller is registered as a listener on each item.
		for (JMenuItem actionItem : menuItems) {
			if (actionItem != null) {
				((PermissibleAction) actionItem.getAction()).setName(actionItem.getText());
				actionItem.addActionListener(this);
			}
		}
		return menuItems;
	}

	@Override
	protected String[] getPrefetches() {
		// Fetches each class's course together with the list, which the Course column reads.
		return new String[] { "course" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("course.name", "Course"));
		model.addColumn(new PersistentObjectTableColumn("uniqueCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("startDateTime", "Starts"));
		model.addColumn(new PersistentObjectTableColumn("endDateTime", "Ends"));
		model.addColumn(new PersistentObjectTableColumn("fee_with_tax", "Fee"));
		model.addColumn(new PersistentObjectTableColumn("tutor_names_abridged", "Tutor"));
		model.addColumn(new PersistentObjectTableColumn("status_prop", "Status"));
		return model;
	}

	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys() {
		// Lazily built once; the three nodes are the same for every call.
		if (customSearchNodeKeys == null) {
			List<ListViewTreeNode.ListFilterDisplayNode> keys = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Current classes";
				}

				public boolean getIsInitiallySelected() {
					return true;
				}

				public Expression getListQualifier() {
					// This is the only node selected at start, so the list first shows classes
					// that have not ended or have no end date.
					return CourseClass.getExpressionForClassesWhichNotEndedOrHaveNoEndDate();
				}
			});
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Finished classes";
				}

				public boolean getIsInitiallySelected() {
					return false;
				}

				public Expression getListQualifier() {
					// new Date() is evaluated each time the qualifier is requested, so the cutoff
					// is the current time rather than the time the node was built.
					return ExpressionFactory.lessExp("endDateTime", new Date());
				}
			});
			keys.add(new ListViewTreeNode.ListFilterDisplayNode() {
				public String getDisplayLabel() {
					return "Cancelled classes";
				}

				public boolean getIsInitiallySelected() {
					return false;
				}

				public Expression getListQualifier() {
					return ExpressionFactory.matchExp("isCancelled", Boolean.TRUE);
				}
			});
			// Wrapped as unmodifiable so callers cannot alter the cached list that every later
			// call returns.
			customSearchNodeKeys = Collections.unmodifiableList(keys);
		}
		return customSearchNodeKeys;
	}

	/**
	 * Static so the find fields can be obtained without a controller; getFindProperties builds a
	 * fresh set from here on each call.
	 */
	public static FindProperties findProperties() {
		FindProperties findProperties = new FindProperties(CourseClass.class);
		findProperties.add("code");
		findProperties.add("course.code", "Course code");
		findProperties.add("course.name", "Course name");
		findProperties.add("tag_find_prop", "Tagged with");
		findProperties.add("tag_find_prop_negated", "Not tagged with");
		findProperties.add("startDateTime", "Start date");
		findProperties.add("endDateTime", "End date");
		findProperties.add("separator_prop", "separator_prop");
		findProperties.add("createdOn");
		findProperties.add("modifiedOn");
		findProperties.add("feeExGst", "Fee");
		findProperties.add("isCancelled", "Cancelled");
		findProperties.add("isShownOnWeb", "Web visible");
		findProperties.add("maximumPlaces");
		findProperties.add("minimumPlaces");
		findProperties.add("room.name", "Room");
		findProperties.add("room.site.name", "Site");
		return findProperties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		// Resolves the Cayenne entity name mapped to CourseClass through the context's entity
		// resolver, so reports are offered for that single entity.
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(new String[] { entityName });
	}

	@Override
	public String getPluralEntityName() {
		return "Classes";
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.CLASS);
	}

	@Override
	public void setQuickSearchText(String searchText) {
		// Quick search matches the course name or the class's course code.
		if (searchText == null || searchText.length() == 0) {
			// Null or empty text removes the quick-search filter.
			setFindFilter(null);
		} else {
			// Example: "Ex" matches a class whose course name begins with "Ex" or whose course
			// code begins with "Ex".
			setFindFilter(CommonExpressionFactory.createExpression(CourseClass.class, "course.name", "STRING_BEGINS", searchText).orExp(
					CommonExpressionFactory.createExpression(CourseClass.class, "course.code", "STRING_BEGINS", searchText)));
		}
	}

	/**
	 * Copies the highlighted classes, moving their dates and sessions by the given number of days.
	 * Called by ClassDuplicateController.
	 */
	public void duplicateHighlightedClasses(final int days, final Boolean copyTutors, final Boolean applyDiscounts, final Boolean copyCosts) {
		// Takes a snapshot of the highlight before the job runs; nothing happens when no class is
		// highlighted.
		final List<CourseClass> classes = new ArrayList<CourseClass>(highlightedRecords());
		if (classes.size() == 0) {
			return;
		}

		// foxtrot's Worker.post runs the job off the event thread, keeps the interface responsive,
		// and returns when the job finishes.
		Worker.post(new Job() {
			public Object run() {
				// All copies are made in one new dedicated context and committed together, so a
				// failure leaves no partial duplicates behind.
				CayenneContext context = ContextManager.getNewDedicatedContext();
				// An int day count times a long constant is computed in long, so large shifts do
				// not overflow. Example: 7 days gives 604800000 ms.
				long shift = days * DAY_MILLIS;
				for (CourseClass source : classes) {
					// localObject brings each highlighted class into the dedicated context so its
					// relations can be read and copied there.
					CourseClass cc = (CourseClass) context.localObject(source.getObjectId(), null);
					// Boolean.TRUE.equals turns a null dialog flag into false.
					duplicateClass(context, cc, shift, Boolean.TRUE.equals(copyTutors), Boolean.TRUE.equals(applyDiscounts),
							Boolean.TRUE.equals(copyCosts));
				}
				try {
					context.commitChanges();
				} catch (Exception e) {
					logger.error("Duplicating classes failed", e);
					// Rolling back discards every uncommitted copy in the context before the error
					// is shown.
					context.rollbackChanges();
					getFrame().createModalDialog("The classes could not be duplicated.<br>" + e.getMessage());
					return null;
				}
				// The list is refreshed only after a successful commit.
				updateList();
				return null;
			}
		});
	}

	/**
	 * Builds an unsaved copy of source in context from the listed attributes, with a new code and
	 * shifted start and end. Sessions are always copied; tutor roles, costs and discount links are
	 * added only when their flags are set.
	 */
	private CourseClass duplicateClass(CayenneContext context, CourseClass source, long shift, boolean copyTutors, boolean applyDiscounts,
			boolean copyCosts) {
		CourseClass copy = context.newObject(CourseClass.class);
		source.duplicateObject(copy, DUPLICATED_CLASS_KEYS);
		// A duplicate starts uncancelled, whatever state the source is in.
		copy.setIsCancelled(Boolean.FALSE);
		copy.setCode(nextFreeCode(source));
		copy.setStartDateTime(shiftDate(source.getStartDateTime(), shift));
		copy.setEndDateTime(shiftDate(source.getEndDateTime(), shift));

		// Maps each source tutor role to its copy so that copied sessions can link to the new
		// roles. The map stays empty unless copyTutors is set, and then copied sessions get no
		// tutors.
		Map<CourseClassTutor, CourseClassTutor> roles = new HashMap<CourseClassTutor, CourseClassTutor>();
		if (copyTutors) {
			for (CourseClassTutor role : source.getTutorRoles()) {
				CourseClassTutor roleCopy = context.newObject(CourseClassTutor.class);
				role.duplicateObject(roleCopy, DUPLICATED_TUTOR_KEYS);
				roleCopy.setCourseClass(copy);
				roles.put(role, roleCopy);
			}
		}

		for (Session session : source.getSessions()) {
			Session sessionCopy = context.newObject(Session.class);
			session.duplicateObject(sessionCopy, DUPLICATED_SESSION_KEYS);
			sessionCopy.setCourseClass(copy);
			sessionCopy.setStartDatetime(shiftDate(session.getStartDatetime(), shift));
			sessionCopy.setEndDatetime(shiftDate(session.getEndDatetime(), shift));
			// A session role with no entry in the map is skipped, so a session is linked only to
			// copied roles.
			for (CourseClassTutor role : session.getTutorRoles()) {
				if (roles.get(role) != null) {
					sessionCopy.addToTutorRoles(roles.get(role));
				}
			}
		}

		if (copyCosts) {
			for (ClassCost cost : source.getCosts()) {
				ClassCost costCopy = context.newObject(ClassCost.class);
				cost.duplicateObject(costCopy, DUPLICATED_COST_KEYS);
				costCopy.setCourseClass(copy);
			}
		}

		if (applyDiscounts) {
			for (Discount discount : source.getDiscounts()) {
				// Discounts are shared, not copied: the duplicate is linked to the same discount
				// records as the source.
				copy.addToDiscounts(discount);
			}
		}
		return copy;
	}

	/**
	 * The next code after the source's that no other class of the same course uses.
	 */
	private String nextFreeCode(CourseClass source) {
		// Collects the codes of every class of the source's course, including the source itself.
		List<String> used = new ArrayList<String>();
		for (CourseClass cc : source.getCourse().getCourseClasses()) {
			used.add(cc.getCode());
		}
		// Starting from the source's next code, each candidate already in use is set on the source
		// for a moment, and the source is asked for its next code from there. The source's own
		// code is put back each time, so the source ends unchanged.
		CourseClass probe = source;
		String code = source.getNextAvailableCode();
		while (used.contains(code)) {
			String previous = probe.getCode();
			probe.setCode(code);
			code = probe.getNextAvailableCode();
			probe.setCode(previous);
		}
		return code;
	}

	private static Date shiftDate(Date date, long shift) {
		// A null date stays null, so a class or session without a start or end keeps none.
		if (date == null) {
			return null;
		}
		// Calendar days are added rather than milliseconds, so the local time of day is kept when
		// the shift crosses a daylight-saving change. Example: 9:00 shifted by 7 days gives 9:00 a
		// week later.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, (int) (shift / DAY_MILLIS));
		return calendar.getTime();
	}

	/**
	 * Cancels the highlighted classes and their enrolments, refunding these with the given fee
	 * when asked. Called by ClassCancellationController.
	 */
	public void cancelClasses(final boolean refund, final Money cancellationFee, final Tax tax) {
		// Takes a snapshot of the highlight; nothing happens when no class is highlighted.
		final List<CourseClass> classes = new ArrayList<CourseClass>(highlightedRecords());
		if (classes.size() == 0) {
			return;
		}
		// The overlay is created on the calling thread before the job starts, and every exit path
		// of the job disposes of it.
		final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(), false);

		Worker.post(new Job() {
			public Object run() {
				progressBar.setProgress(0, "Cancelling " + classes.size() + " classes");

				CayenneContext context = ContextManager.getNewDedicatedContext();
				List<Enrolment> enrolments = new ArrayList<Enrolment>();
				for (CourseClass source : classes) {
					CourseClass cc = (CourseClass) context.localObject(source.getObjectId(), null);
					// Valid enrolments from all classes are gathered first, so they are cancelled
					// or refunded in one call.
					enrolments.addAll(cc.getValidEnrolments());
					cc.setIsCancelled(Boolean.TRUE);
					// A cancelled class is also hidden from the web.
					cc.setIsShownOnWeb(Boolean.FALSE);
				}

				ValidationResult result = new ValidationResult();
				List<Enrolment> cancelledEnrolments;
				if (refund) {
					// Refunding uses the cancellation fee and tax, and plain cancellation ignores
					// both. Either call records problems in result and reports progress on the
					// overlay.
					cancelledEnrolments = Enrolment.refundEnrolments(enrolments, cancellationFee, tax, result, progressBar);
				} else {
					cancelledEnrolments = Enrolment.cancelEnrolments(enrolments, result, progressBar);
				}

				// Any failure discards the whole batch, including the class flags, and only the
				// first failure's error is shown.
				if (result.hasFailures()) {
					progressBar.dispose();
					context.rollbackChanges();
					getFrame().createModalDialog("Could not cancel the classes.<br>" + ((ValidationFailure) result.getFailures().get(0)).getError());
					return null;
				}

				progressBar.setText("Saving changes ...");
				try {
					context.commitChanges();
				} catch (Exception e) {
					logger.error("Cancelling classes failed", e);
					progressBar.dispose();
					context.rollbackChanges();
					getFrame().createModalDialog("Cannot complete the operation, there are problems with data validation. Class is not cancelled.");
					return null;
				}

				// Cancellation messages go out only after a successful commit, and only when some
				// enrolment was cancelled.
				if (cancelledEnrolments.size() > 0) {
					Enrolment.sendEnrolmentCancelMessage(cancelledEnrolments, thisController());
				}
				progressBar.dispose();
				updateList();
				return null;
			}
		});
	}

	/**
	 * Creates certificates for the students of the highlighted VET classes and prints the chosen
	 * certificate report. Called by ClassCertificateCreationController.
	 */
	public void createCertificates(ClassCertificateCreationController dialog) {
		// A null dialog value counts as false.
		boolean createVet = Boolean.TRUE.equals(dialog.getValueForKey(ClassCertificateCreationController.CREATE_VET_CERTIFICATES));
		boolean printNonVet = Boolean.TRUE.equals(dialog.getValueForKey(ClassCertificateCreationController.PRINT_NON_VET));
		Report report = (Report) dialog.getValueForKey(ClassCertificateCreationController.REPORTS);

		// Unlike duplication and cancellation, this work runs directly on the calling thread.
		CayenneContext context = ContextManager.getNewDedicatedContext();
		List<PrintableObject> toPrint = new ArrayList<PrintableObject>();

		for (CourseClass source : highlightedRecords()) {
			CourseClass cc = (CourseClass) context.localObject(source.getObjectId(), null);
			// A course whose VET flag is null counts as non-VET.
			boolean vet = Boolean.TRUE.equals(cc.getCourse().getIsVET());
			if (vet && createVet) {
				for (Enrolment enrolment : cc.getValidEnrolments()) {
					// An enrolment whose outcomes are all certified already yields null and adds
					// nothing to print.
					Certificate certificate = createCertificate(context, cc, enrolment);
					if (certificate != null) {
						toPrint.add(certificate);
					}
				}
			} else if (!vet && printNonVet) {
				// Non-VET enrolments are printed as they are; no certificate is created for them.
				toPrint.addAll(cc.getValidEnrolments());
			}
		}

		try {
			// New certificates are committed before printing, so they stay even when nothing is
			// printed afterwards.
			context.commitChanges();
		} catch (Exception e) {
			logger.error("Creating certificates failed", e);
			context.rollbackChanges();
			getFrame().createModalDialog("The certificates could not be created.<br>" + e.getMessage());
			return;
		}

		// When there is nothing to print, that message wins; otherwise the message reports that no
		// report was chosen.
		if (report == null || toPrint.size() == 0) {
			getFrame().createModalDialog(toPrint.size() == 0 ? "There are no certificates to print." : "There is no certificate report to print with.");
			return;
		}

		// The print controller gets the chosen report, the pre-printed choice from the dialog and
		// the records. Its record and report choices are hidden before it validates and shows the
		// print screen.
		ReportDataSource reportDataSource = new ReportDataSource(report);
		PrintController printController = new PrintController(this);
		reportDataSource.setController(printController);
		printController.setValueForKey(PrintController.PRINT_FORM, reportDataSource);
		printController.setValueForKey(PrintController.PRINT_PRE_PRINTED, dialog.getValueForKey(ClassCertificateCreationController.PRINT_PRE_PRINTED));
		printController.setRecordsToPrint(toPrint);
		printController.showPrintRecordsOptions(false);
		printController.showPrintReportOptions(false);
		printController.processValidation();
		printController.showPrintScreen();
	}

	/**
	 * A certificate for the enrolment's outcomes that no certificate holds yet; null when there
	 * are none.
	 */
	private Certificate createCertificate(CayenneContext context, CourseClass cc, Enrolment enrolment) {
		// Keeps only outcomes that no certificate covers yet. Example: with three outcomes of
		// which one is already certified, the new certificate covers the other two.
		List<Outcome> outcomes = new ArrayList<Outcome>();
		for (Outcome outcome : enrolment.getOutcomes()) {
			if (outcome.getCertificateOutcomes().size() == 0) {
				outcomes.add(outcome);
			}
		}
		if (outcomes.size() == 0) {
			return null;
		}
		Certificate certificate = context.newObject(Certificate.class);
		certificate.setStudent(enrolment.getStudent());
		// The student's first and last names are copied from the contact at creation time.
		certificate.setStudentFirstName(enrolment.getStudent().getContact().getFirstName());
		certificate.setStudentLastName(enrolment.getStudent().getContact().getLastName());
		certificate.setQualification(cc.getCourse().getQualification());
		// A null sufficiency flag on the course counts as false.
		certificate.setIsQualification(Boolean.TRUE.equals(cc.getCourse().getIsSufficientForQualification()));
		for (Outcome outcome : outcomes) {
			CertificateOutcome co = context.newObject(CertificateOutcome.class);
			// Each kept outcome is linked to the new certificate through its own
			// CertificateOutcome.
			co.setCertificate(certificate);
			co.setOutcome(outcome);
		}
		return certificate;
	}
}
