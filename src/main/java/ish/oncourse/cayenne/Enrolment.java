/*
 * Models one student's enrolment in a course class and the work hung on it: bulk cancel and
 * refund, where a refund builds a new invoice holding a negated copy of the enrolment's invoice
 * line and an optional fee line. While the enrolment is new, choosing a class rebuilds its invoice
 * line and its outcomes, so price, tax, account and outcome dates follow the class. Validation
 * checks for a student, a class, duplicate enrolment, discount, places and class state. Virtual
 * keys such as status text, discount and attendance figures are served through getValueForKey and
 * setValueForKey, with choice maps, renderers and orderings for table views. A static helper
 * drafts the cancellation email and SMS for a group of enrolments.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.messaging.IEnrolment;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Enrolment;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.util.DateFormatter;
import ish.util.DurationFormatter;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

/**
 * Adds behaviour, virtual keys and validation on top of the mapped attributes of the generated
 * _Enrolment base class.
 */
public class Enrolment extends _Enrolment implements IEnrolment<CourseClass,Student,InvoiceLine> {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(Enrolment.class);

	/**
	 * These keys are not stored columns; getValueForKey computes each one on demand.
	 */
	public static final String STATUS_STRING = "status_string";
	public static final String CREATED_ON_DAY_OF_YEAR_PROPERTY = "createdOnDayOfYearProperty";
	public static final String CREATEDON_STRING = "createdOn_as_string";
	public static final String ATTENDANCE_PERCENT = "attendance_percent";
	public static final String ATTENDANCE_PERCENT_ICON = "attendance_percent_icon";

	/**
	 * getValueForKey picks one of these icons from the attendance percent: below 70, from 70 to
	 * below 80, and 80 or more.
	 */
	public static final ImageIcon ATTENDANCE_UNDER_70 = ResourcesUtil.imageIcon("/resources/images/attendance/under70.png");
	public static final ImageIcon ATTENDANCE_UNDER_80 = ResourcesUtil.imageIcon("/resources/images/attendance/over70.png");
	public static final ImageIcon ATTENDANCE_OVER_80 = ResourcesUtil.imageIcon("/resources/images/attendance/over80.png");

	/**
	 * Each code from 1 upward is a distinct power of two, while JOB is 0.
	 */
	public static final Integer STUDY_REASON_JOB = 0;
	public static final Integer STUDY_REASON_DEVELOP_BUSINESS = 1;
	public static final Integer STUDY_REASON_START_BUSINESS = 2;
	public static final Integer STUDY_REASON_CAREER_CHANGE = 4;
	public static final Integer STUDY_REASON_BETTER_JOB = 8;
	public static final Integer STUDY_REASON_JOB_REQUIREMENT = 16;
	public static final Integer STUDY_REASON_EXTRA_JOB_SKILLS = 32;
	public static final Integer STUDY_REASON_FOR_ANOTHER_COURSE = 64;
	public static final Integer STUDY_REASON_OTHER = 128;
	public static final Integer STUDY_REASON_PERSONAL_INTEREST = 256;

    /**
     * Virtual keys served by get/setValueForKey through the enrolment's invoice line rather than
     * by a column of their own.
     */
    public static final String INVOICE_LINE = "invoiceLine";
    public static final String DISCOUNT = "discount_prop";

    /**
     * Holds the generated keys plus the two virtual ones, in insertion order, and cannot be
     * modified.
     */
    public static final Set<String> allPropertyKeys;

    static {
        Set<String> keys = new LinkedHashSet<String>(_Enrolment._PropertyKeys);
        keys.add(INVOICE_LINE);
        keys.add(DISCOUNT);
        allPropertyKeys = Collections.unmodifiableSet(keys);
    }

	private static final Map<String, EnrolmentStatus> Statuses;
	private static final Map<String, Integer> StudyReasons;

	/**
	 * Holds the day of year cached by getCreatedOnDayOfYearProperty after its first call.
	 */
	private Integer createdOnDayOfYearProperty;

	static {
		// Keyed by display name so a choice list can show labels; the LinkedHashMap keeps the
		// listed order, and getValueForKey maps a status back to its label.
		Map<String, EnrolmentStatus> statuses = new LinkedHashMap<String, EnrolmentStatus>();
		statuses.put(EnrolmentStatus.SUCCESS.getDisplayName(), EnrolmentStatus.SUCCESS);
		statuses.put(EnrolmentStatus.QUEUED.getDisplayName(), EnrolmentStatus.QUEUED);
		statuses.put(EnrolmentStatus.FAILED.getDisplayName(), EnrolmentStatus.FAILED);
		statuses.put(EnrolmentStatus.FAILED_NO_PLACES.getDisplayName(), EnrolmentStatus.FAILED_NO_PLACES);
		statuses.put(EnrolmentStatus.CANCELLED.getDisplayName(), EnrolmentStatus.CANCELLED);
		statuses.put(EnrolmentStatus.REFUNDED.getDisplayName(), EnrolmentStatus.REFUNDED);
		Statuses = Collections.unmodifiableMap(statuses);

		// Maps each label shown to the user to its study reason code, in display order.
		Map<String, Integer> reasons = new LinkedHashMap<String, Integer>();
		reasons.put("To get a job", STUDY_REASON_JOB);
		reasons.put("To develop my existing business", STUDY_REASON_DEVELOP_BUSINESS);
		reasons.put("To start my own business", STUDY_REASON_START_BUSINESS);
		reasons.put("To try for a different career", STUDY_REASON_CAREER_CHANGE);
		reasons.put("To get a better job or promotion", STUDY_REASON_BETTER_JOB);
		reasons.put("It was a requirement of my job", STUDY_REASON_JOB_REQUIREMENT);
		reasons.put("I wanted extra skills for my job", STUDY_REASON_EXTRA_JOB_SKILLS);
		reasons.put("To get into another course of study", STUDY_REASON_FOR_ANOTHER_COURSE);
		reasons.put("Other reasons", STUDY_REASON_OTHER);
		reasons.put("For personal interest or self-development", STUDY_REASON_PERSONAL_INTEREST);
		StudyReasons = Collections.unmodifiableMap(reasons);
	}

	/**
	 * Cancels the given enrolments one by one, stopping at the first validation failure.
	 */
	public static List<Enrolment> cancelEnrolments(List<Enrolment> enrolments, ValidationResult validationResult, ProgressComponent progressComponent) {
		// The loop stops once the result holds any failure, including one present before the call,
		// in which case nothing is processed; enrolments already cancelled or refunded are skipped
		// and left out of the returned list.
		List<Enrolment> cancelledEnrolments = new ArrayList<Enrolment>();
		for (int i = 0; i < enrolments.size() && !validationResult.hasFailures(); i++)  {
			Enrolment enrolment = enrolments.get(i);
			if (enrolment.cancel(validationResult))
				cancelledEnrolments.add(enrolment);
			// Progress is integer percent from the index, so four enrolments report 0, 25, 50 and
			// 75; unlike refundEnrolments, progressComponent must not be null here.
			progressComponent.setProgress(i * 100 / enrolments.size(),
					"Done " + i + " of " + enrolments.size() + " enrolments");
		}

		return cancelledEnrolments;
	}

	/**
	 * Refunds in list order, stopping at the first failure in the result; a null progressComponent
	 * is allowed.
	 */
	public static List<Enrolment> refundEnrolments(List<Enrolment> enrolments, Money fee, Tax feeTax, ValidationResult validationResult, ProgressComponent progressComponent) {
		List<Enrolment> refundedEnrolments = new ArrayList<Enrolment>();

		for (int i = 0; i < enrolments.size() && !validationResult.hasFailures(); i++)  {
			Enrolment enrolment = enrolments.get(i);
			if (enrolment.refund(fee, feeTax, validationResult))
				refundedEnrolments.add(enrolment);
			if (progressComponent != null) { progressComponent.setProgress(i * 100 / enrolments.size(),
					"Done " + i + " of " + enrolments.size() + " enrolments"); }
		}

		return refundedEnrolments;
	}

	/**
	 * Only the status changes here; nothing is added to the result, and false means the enrolment
	 * was already cancelled or refunded.
	 */
	private boolean cancel(org.apache.cayenne.validation.ValidationResult cayenneValidationResult) {
		if (EnrolmentStatus.CANCELLED.equals(getStatus()))
			return false;
		if (EnrolmentStatus.REFUNDED.equals(getStatus()))
			return false;

		setStatus(EnrolmentStatus.CANCELLED);

		return true;
	}

	/**
	 * Supplies the choice map for a key, or null when the key has no fixed choices.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if ("status".equals(key)) {
			return getStatuses();
		} else if ("studyReason".equals(key)) {
			return getStudyReasons();
		} else if ("source".equals(key)) {
			return PaymentInterface.SOURCES;
		} else if ("fundingSource".equals(key)) {
			return ClassFundingSource.getValuesAsMap();
		}

		return null;
	}

	/**
	 * Virtual properties are not handled by the inspector so you need to return their classes.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (INVOICE_LINE.equals(key)) {
			return InvoiceLine.class;
		}
		if (ATTENDANCE_PERCENT.equals(key)) {
			return String.class;
		}
		if (ATTENDANCE_PERCENT_ICON.equals(key)) {
			return Icon.class;
		}
		// Keys other than the three virtual ones fall back to the type lookup of the generated
		// base class.
		return _Enrolment.getDataTypeForKey(key);
	}

	private static Map<String, EnrolmentStatus> getStatuses() {
		return Statuses;
	}

	private static Map<String, Integer> getStudyReasons() {
		return StudyReasons;
	}

	/**
	 * Builds a fresh refund invoice copying addresses, notes, debtor account and contact from the
	 * original, dated today, then hands off to the public refund; it returns true once handed off,
	 * even if that call records failures.
	 */
	private boolean refund(Money refundFee, Tax feeTax, org.apache.cayenne.validation.ValidationResult cayenneValidationResult) {
		if (EnrolmentStatus.CANCELLED.equals(getStatus()))
			return false;
		if (EnrolmentStatus.REFUNDED.equals(getStatus()))
			return false;
		if (getInvoiceLine() == null) {
			cayenneValidationResult.addFailure(ValidationFailure.validationFailure(this, "status", "The enrolment is not related to any invoice."));
			return false;
		}

		InvoiceLine invoiceLine = getInvoiceLine();
		Invoice invoice = invoiceLine.getInvoice();

		// The refund invoice is created in this enrolment's own context, so it is committed
		// together with the status change.
		Invoice refund = getObjectContext().newObject(Invoice.class);
		refund.setBillToAddress(invoice.getBillToAddress());
		refund.setDescription("Refund for enrolment : " + invoiceLine.getDescription());
		refund.setPrivateNotes(invoice.getPrivateNotes());
		refund.setPublicNotes(invoice.getPublicNotes());
		refund.setShippingAddress(invoice.getShippingAddress());
		refund.setInvoiceDate(new Date());
		refund.setDateDue(new Date());
		refund.setDebtorsAccount(invoice.getDebtorsAccount());
		refund.setContact(invoice.getContact());

		refund(refundFee, feeTax, cayenneValidationResult, invoice, refund);
		
		return true;
	}
	
	/**
	 * Takes both the original and the refund invoice from the caller; it marks the enrolment
	 * REFUNDED, adds a negated copy of its invoice line and an optional fee line to the refund
	 * invoice, and only validates, committing nothing.
	 */
	public void refund(Money refundFee, Tax feeTax, org.apache.cayenne.validation.ValidationResult cayenneValidationResult, Invoice invoice, Invoice refund) {
		if (EnrolmentStatus.CANCELLED.equals(getStatus()))
			return;
		if (EnrolmentStatus.REFUNDED.equals(getStatus()))
			return;
		if (getInvoiceLine() == null) {
			cayenneValidationResult.addFailure(ValidationFailure.validationFailure(this, "status", "The enrolment is not related to any invoice."));
			return;
		}

		// The status is set before any line is built, so the enrolment is REFUNDED in the context
		// even if a later step throws.
		setStatus(EnrolmentStatus.REFUNDED);

		InvoiceLine invoiceLine = getInvoiceLine();
		InvoiceLine invoiceLineRefund = getObjectContext().newObject(InvoiceLine.class);
		
		invoiceLineRefund.setAccount(invoiceLine.getAccount());
		invoiceLineRefund.setDescription("Refund for enrolment : " + invoiceLine.getDescription());
		invoiceLineRefund.setInvoice(refund);
		invoiceLineRefund.setSortOrder(getInvoiceLine().getSortOrder());
		invoiceLineRefund.setTitle(invoiceLine.getTitle());
		invoiceLineRefund.setUnit(invoiceLine.getUnit());
		// Quantity is always 1.00 and amounts are negated: a price of 100.00 with a discount of
		// 10.00 becomes -100.00 and -10.00.
		invoiceLineRefund.setQuantity(new BigDecimal("1.00"));
		invoiceLineRefund.setTax(invoiceLine.getTax());
		invoiceLineRefund.setPriceEachExTax(invoiceLine.getPriceEachExTax().negate());
		invoiceLineRefund.setDiscountEachExTax(invoiceLine.getDiscountEachExTax().negate());

		// A fee line is added only for a fee strictly above zero; a null or zero fee gives a
		// refund with the negated line alone.
		if (refundFee != null && refundFee.compareTo(Money.ZERO) > 0) {
			InvoiceLine refundFeeILine = getObjectContext().newObject(InvoiceLine.class);
			refundFeeILine.setAccount(invoiceLine.getAccount());
			refundFeeILine.setDescription("Cancellation fee for enrolment : " + invoiceLine.getDescription());
			refundFeeILine.setInvoice(refund);
			refundFeeILine.setSortOrder(getInvoiceLine().getSortOrder());
			refundFeeILine.setTitle("Cancellation fee");
			refundFeeILine.setUnit("");
			refundFeeILine.setQuantity(new BigDecimal("1.00"));
			// A positive fee with no tax throws, after the status change and the refund line have
			// already been made in the context.
			if (feeTax == null)
				throw new RuntimeException("no tax set");
			// localObject brings the tax into the fee line's context so the relationship does not
			// cross contexts.
			refundFeeILine.setTax((Tax) refundFeeILine.getObjectContext().localObject(feeTax.getObjectId(), null));
			refundFeeILine.setPriceEachExTax(refundFee);
			refundFeeILine.setDiscountEachExTax(Money.ZERO);	
		}

		// Every check writes into the one shared result, so the caller sees all failures together.
		validateForSave(cayenneValidationResult);
		refund.validateForSave(cayenneValidationResult);
		invoiceLineRefund.validateForSave(cayenneValidationResult);
		getStudent().getContact().validateForSave(cayenneValidationResult);
	}

	/**
	 * @param module
	 * @return the outcome for this module, or null if there is none or more than one
	 */
	public Outcome getOutcomeForModule(Module module) {
		// Filters the outcomes in memory; zero matches or more than one both yield null.
		List<Outcome> outcomes = ExpressionFactory.matchExp("module", module).filterObjects(getOutcomes());
		if (outcomes.size() == 1)
			return outcomes.get(0);
		else
			return null;
	}

	public void onEntityCreation() {
		super.onEntityCreation();
		
		// Source defaults to "O" only when none was set before creation.
		if (getSource() == null)
			setSource("O");
	}
	
	public void onEntityModification() {
		super.onEntityModification();
	}

	@Override
	public void setCourseClass(CourseClass courseClass) {
		// A class from another context is replaced by its copy in this enrolment's context before
		// it is assigned.
		if (courseClass != null && getContext() != courseClass.getContext())
			courseClass = (CourseClass) getContext().localObject(courseClass.getObjectId(), courseClass);
		if (courseClass != null)
			courseClass.getEnrolments().size(); // pre-fetch all enrolments from ObjectStore to avoid missing one already persisted and looking
		                                      // for fresh one in ObjectStore
		super.setCourseClass(courseClass);
		// Both updates read getCourseClass, so they must run after the relationship is set.
		updateInvoiceLine();
		updateOutcomes();
	}

	/**
	 * Gives an unsaved enrolment one outcome for each module of its class's course, or one outcome
	 * without a module when the course has none, dated and funded as the class. The outcomes of a
	 * class chosen before are removed.
	 */
	public void updateOutcomes() {
		// Persisted enrolments keep their outcomes; only a NEW enrolment has them rebuilt.
		if (getPersistenceState() != PersistenceState.NEW) {
			return;
		}
		// Iterates over a copy because removeFromOutcomes changes the live list.
		for (Outcome outcome : new ArrayList<Outcome>(getOutcomes())) {
			removeFromOutcomes(outcome);
			getObjectContext().deleteObject(outcome);
		}
		if (getCourseClass() != null && getCourseClass().getCourse() != null) {
			List<Module> modules = getCourseClass().getCourse().getModules();
			// A course with three modules yields three outcomes; a course with none yields one
			// outcome whose module is null.
			if (modules.isEmpty()) {
				createOutcome(null);
			}
			for (Module module : modules) {
				createOutcome(module);
			}
		}
	}

	private void createOutcome(Module module) {
		CourseClass courseClass = getCourseClass();
		Outcome outcome = getObjectContext().newObject(Outcome.class);
		outcome.setModule(module);
		outcome.setStatus(OutcomeStatus.STATUS_NOT_SET);
		outcome.setStartDate(courseClass.getStartDateTime());
		outcome.setEndDate(courseClass.getEndDateTime());
		outcome.setDeliveryMode(courseClass.getDeliveryMode());
		outcome.setFundingSource(getFundingSource());
		// Uses the module's nominal hours when set, otherwise the class's reportable hours; a
		// module of 20 nominal hours gives 20 whatever the class reports.
		outcome.setReportableHours(module != null && module.getNominalHours() != null ? module.getNominalHours() : courseClass.getReportableHours());
		outcome.setVetFundingSourceStateID(courseClass.getVetFundingSourceStateID());
		outcome.setVetPurchasingContractID(courseClass.getVetPurchasingContractID());
		outcome.setVetPurchasingContractScheduleID(courseClass.getVetPurchasingContractScheduleID());
		addToOutcomes(outcome);
	}

	/**
	 * Acts only on a NEW enrolment that already has an invoice line; BigDecimal.valueOf(100, 2) is
	 * 1.00.
	 */
	public void updateInvoiceLine() {
		logger.debug("updating invoice lines");
		if (getInvoiceLine() != null && getPersistenceState() == PersistenceState.NEW) {
			getInvoiceLine().setQuantity(BigDecimal.valueOf(100, 2));
			if (getCourseClass() != null) {
				getInvoiceLine().setTax(getCourseClass().getTax());
				getInvoiceLine().setPriceEachExTax(getCourseClass().getFeeExGst());
				getInvoiceLine().setSortOrder(InvoiceLine.SORT_ORDER_ENROLMENT);
				getInvoiceLine().setAccount(getCourseClass().getIncomeAccount());
			} else {
				// With no class the line loses its tax, price and account, so it cannot keep the
				// values of a class chosen before.
				getInvoiceLine().setTax(null);
				getInvoiceLine().setPriceEachExTax(null);
				getInvoiceLine().setAccount(null);
			}
			updateInvoiceLineDescriptionData();
		}
	}

	public void updateInvoiceLineDescriptionData() {
		// Assumes an invoice line is present; title and description are left as they were unless
		// student, class and course are all set.
		if (getStudent() != null && getCourseClass() != null && getCourseClass().getCourse() != null) {
			getInvoiceLine().setTitle(getStudent().getContact().getFullName() + " " + getCourseClass().getCourse().getName());
			getInvoiceLine().setDescription(getCourseClass().getUniqueCode() + " " + getCourseClass().getCourse().getName());
		}
	}

	@Override
	public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
		// skip validation if this enrolment has already been validated within this result
		if (validationResult instanceof ValidationResult && ((ValidationResult) validationResult).isValidated(this, Enrolment.class)) {
			return;
		}
		super.validateForSave(validationResult);

		// student is always required
		if (getStudent() == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "student", "You must enter a student for this enrolment."));
		} else 	if (getCourseClass() != null && isSuccessfullOrQueued()) {
				// a course class may not be enrolled in more than once by the same student.
				boolean alreadyEnrolled = false;
				// Another enrolment of the same student in the same class counts as a duplicate
				// when it is successful or queued; equalsIgnoreContext compares records across
				// contexts.
				List<Enrolment> enrolments = getStudent().getEnrolments();
				if (enrolments != null) {
					for (Enrolment enrolment : enrolments) {
						if (!this.equalsIgnoreContext(enrolment) && getCourseClass().equalsIgnoreContext(enrolment.getCourseClass()) && enrolment.isSuccessfullOrQueued())
							alreadyEnrolled = true;
					}
				}
				
				if (alreadyEnrolled)
					validationResult.addFailure(ValidationFailure.validationFailure(this, "courseClass",
							"Student " + getStudent().getContact().getFullName() + " is already enrolled in course " +
							getCourseClass().getCourse().getName() + " ( class code : " + getCourseClass().getUniqueCode() + ")"));
			}

		// The checks on discount, places and class state run only for a new record, so editing an
		// existing enrolment does not fail on them.
		if (getCourseClass() == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "courseClass", "You must enter a class for this enrolment."));
		} else {
			if (isNewRecord()) {
				// Compares the fee including GST with the discount: a fee of 100 and a discount of
				// 120 fails, and with no invoice line the discount is zero.
				if (getCourseClass().getFeeIncGst().compareTo(getDiscount()) < 0) {
					validationResult.addFailure(ValidationFailure.validationFailure(this, DISCOUNT, "Discount cannot be greater than the fee."));
				}

				// Zero places left still passes; only a negative count fails.
				if (getCourseClass().getPlacesLeft() < 0) {
					validationResult
							.addFailure(ValidationFailure.validationFailure(this, "courseClass",
									"This enrolment cannot be processed since there are not enough places left in the class."));
				}

				if (getCourseClass().getIsCancelled()) {
					validationResult
							.addFailure(ValidationFailure.validationFailure(this, "courseClass",
									"This enrolment cannot be processed since you cannot enrol in a cancelled class."));
				}
				
				if (!getCourseClass().getIsActive()) {
					validationResult
					.addFailure(ValidationFailure.validationFailure(this, "courseClass",
							"Enrolments for this class are currently disabled."));
				}
			}
		}

		// A null code is skipped; otherwise only 1 to 99 inclusive is accepted.
		if (getStudentIndustryANZSICCode() != null && (getStudentIndustryANZSICCode() > 99 || getStudentIndustryANZSICCode() < 1)) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "studentIndustryANZSICCode", "Status code must be between 1-99."));
		}
	}

	/**
	 * A null status counts as successful or queued, so an enrolment without a status takes part in
	 * the duplicate check.
	 */
	public boolean isSuccessfullOrQueued() {
		return getStatus() == null || getStatus().equals(EnrolmentStatus.SUCCESS) || getStatus().equals(EnrolmentStatus.QUEUED);
	}

	/**
	 * Always adds a failure, so deletion never passes validation; the new Exception puts a stack
	 * trace in the log.
	 */
	public void validateForDelete(ValidationResult validationResult) {
			super.validateForDelete(validationResult);
			validationResult.addFailure(ValidationFailure.validationFailure(this, "createdOn", "Real deletion is not allowed."));
			logger.error("Attempt to delete un-deletable record.", new Exception());
	}

	@Override
	public boolean canBeDeletedFromDatabase() {
		return false;
	}

	@Override
	public void setValueForKey(String key, Object val) {
		// The discount is written to the invoice line including tax; with no line the value is
		// dropped.
		if (DISCOUNT.equals(key)) {
			if (getInvoiceLine() != null) {
				getInvoiceLine().setDiscountEachIncTax((Money) val);
			}
		} else if ("student".equals(key) && val instanceof Contact) {
			Contact selectedContact = (Contact) val;
			if (selectedContact.getIsCompany()) {
				return;
			}

			if (!selectedContact.getIsStudent()) {
				selectedContact.setIsStudent(Boolean.TRUE);
			}
			super.setValueForKey(key, selectedContact.getStudent());
		} else {
			super.setValueForKey(key, val);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (DISCOUNT.equals(key)) {
			return getDiscount();
		} else if (INVOICE_LINE.equals(key)) {
			return getInvoiceLine();
		} else if (STATUS_STRING.equals(key)) {
			// Maps the status back to its display name through the Statuses map.
			return PersistentObject.getKeyForValue(this.getStatus(), getStatuses());
		} else if (CREATEDON_STRING.equals(key)) {
			return DateFormatter.formatDate(this.getCreatedOn());
		} else if (ATTENDANCE_PERCENT.equals(key)) {
			if (getAttendancePercent() == null)
				return null;
			else
				return getAttendancePercent() + "%";
		} else if (ATTENDANCE_PERCENT_ICON.equals(key)) {
			Integer attendancePercent = getAttendancePercent();
			if (attendancePercent == null)
				return null;
			// For example, 75 percent gives the 70-to-80 icon.
			if (attendancePercent < 70)
				return ATTENDANCE_UNDER_70;
			else if (attendancePercent < 80)
				return ATTENDANCE_UNDER_80;
			else
				return ATTENDANCE_OVER_80;
		} else if (CREATED_ON_DAY_OF_YEAR_PROPERTY.equals(key)) {
			// Uses the default Calendar time zone, so 1 February gives 32; a null createdOn cannot
			// be handled here.
			Calendar c = Calendar.getInstance();
			c.setTime(getCreatedOn());
			return c.get(Calendar.DAY_OF_YEAR);
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * Discounts hang on the invoice line, so without one this does nothing.
	 */
	public void addDiscount(Discount discount) {
		if (getInvoiceLine() != null) {
			getInvoiceLine().addToDiscounts(discount);
        }
    }

	public void removeAllDiscounts() {
		if (getInvoiceLine() != null) {
			// Iterates over a copy of the attempted discounts because removal changes the list.
			for (Discount discount : new ArrayList<Discount>(getInvoiceLine().getDiscountsAttempted())) {
				getInvoiceLine().removeFromDiscounts(discount);
			}
		}
	}

	/**
	 * Yields zero when there is no invoice line, which the discount check in validateForSave
	 * relies on.
	 */
	public Money getDiscount() {
		if (getInvoiceLine() != null) {
			return getInvoiceLine().getDiscountEachIncTax();
		} else {
			return Money.ZERO;
		}
    }

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if ("status".equals(key)) {
			// Status cells render labels from the status choice map; keys other than status and
			// source have no default renderer.
			return new TableCellRendererChoices(getChoicesForKey("status"));
		} else if ("source".equals(key)) {
			return new TableCellRendererChoices(PaymentInterface.SOURCES);
		} else {
			return null;
		}
	}

	public static List<Ordering> getOrderingsForKey(String key, Boolean ascending) {
		// Sorting by fee with tax uses the stored ex-GST fee column.
		if ("courseClass.fee_with_tax".equals(key)) {
			return Collections.singletonList(new Ordering("courseClass.feeExGst", ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
		} else if ("courseClass.uniqueCode".equals(key)) {
			ArrayList<Ordering> result = new ArrayList<Ordering>();
			result.add(new Ordering("courseClass.course.code", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			result.add(new Ordering("courseClass.code", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			return result;
		}
		// Orders by last name and then first name, both case-insensitive.
		if ("student.contact.contactName".equals(key)) {
			ArrayList<Ordering> result = new ArrayList<Ordering>();
			result.add(new Ordering("student.contact.lastName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			result.add(new Ordering("student.contact.firstName", ascending ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE));
			return result;
		}
		return null;
	}

	/**
	 * Gathers the distinct contacts and classes, drafts the email and SMS text, and opens a
	 * message editor in a new dedicated context; a null list does nothing.
	 */
	public static void sendEnrolmentCancelMessage(List<Enrolment> enrolments, ViewController controller) {
		if (enrolments != null) {

			StringBuffer subject = new StringBuffer("Your enrolment");
			StringBuffer message = new StringBuffer("We are sorry to notify you, that your enrolment for the following");
			StringBuffer smsMessage = new StringBuffer("Your enrolment for the following class");

			List<Contact> contacts = new ArrayList<Contact>();
			List<CourseClass> classes = new ArrayList<CourseClass>();

			for (Enrolment e : enrolments) {
				// Enrolments without a student or class add neither a recipient nor a class to the
				// message.
				if (e.getStudent()==null||e.getCourseClass()==null) {
					continue;
				}

				if (!contacts.contains(e.getStudent().getContact())) {
					contacts.add(e.getStudent().getContact());
				}
				if (!classes.contains(e.getCourseClass())) {
					classes.add(e.getCourseClass());
				}
			}

			// With two classes the subject reads "Your enrolments have been cancelled." and the
			// SMS "Your enrolment for the following classes A, B were cancelled." followed by the
			// contact line.
			if (classes.size() > 1) {
				subject.append("s have");
				message.append(" classes have");
				smsMessage.append("es");
			} else {
				subject.append(" has");
				message.append(" class has");
			}

			subject.append(" been cancelled.");
			message.append(" been cancelled.");
			smsMessage.append(" ");
			message.append(RuntimeUtil.LINE_SEPARATOR);

			// The iterator adds separators only between classes, never after the last one.
			for (Iterator<CourseClass> iterator = classes.iterator(); iterator.hasNext();) {
				CourseClass cc = iterator.next();
				message.append(cc.getCourse().getName());
				message.append(" ");
				message.append(cc.getCode());
				smsMessage.append(cc.getCode());
				if(iterator.hasNext()) {
					message.append(RuntimeUtil.LINE_SEPARATOR);
					smsMessage.append(", ");
				}
			}

			message.append(RuntimeUtil.LINE_SEPARATOR + RuntimeUtil.LINE_SEPARATOR);
			message.append("Please contact the college if you have any questions.");

			smsMessage.append(classes.size() > 1 ? " were" : " was");
			smsMessage.append(" cancelled. Contact the college if you have any questions.");

			MessageEditController messageController = new MessageEditController(controller, ContextManager.getNewDedicatedContext(), contacts);
			messageController.sendToSuppressed(true);
			messageController.sendEmailSubject(subject.toString());
			messageController.sendEmailMessage(message.toString());
			messageController.sendSMSMessage(smsMessage.toString());
		}
	}

	@Override
	public ClassFundingSource getFundingSource() {
		// The enrolment's own funding source wins, then the class's, else null.
		ClassFundingSource result = super.getFundingSource();
		if (result != null)
			return result;
		else if (getCourseClass() != null) {
			return getCourseClass().getFundingSource();
		}
		else
			return null;
	}

	/**
	 * Counts only sessions that ended before now with a marked type: each adds its length to the
	 * total, attended adds it in full, partial adds its recorded minutes capped at that length,
	 * and other types add nothing. Two 60-minute sessions, one attended and one partial for 30,
	 * give 90 * 100 / 120 = 75. Returns null when no session counts, and truncates toward zero.
	 */
	public Integer getAttendancePercent() {
		double allSessions = 0;
		double actualAttendedSessions = 0;
		Date now = new Date();

		for (Attendance attendance : getAttendances()) {
			if (attendance.getSession().getEndDatetime().before(now)) {
				if (attendance.getAttendanceType() != null) {
					if (!AttendanceType.UNMARKED.equals(attendance.getAttendanceType())) {
						 // Note that the rounding of the session may not result in exactly 100 time units total attendance.
						double durationDouble = attendance.getSession().getDurationInMinutes().doubleValue();
						allSessions += durationDouble;
						if (AttendanceType.ATTENDED.equals(attendance.getAttendanceType()))
							actualAttendedSessions += durationDouble;
						else if (AttendanceType.PARTIAL.equals(attendance.getAttendanceType())) {
							Integer duration = attendance.getDurationMinutes();
							// A partial attendance without minutes still counts its session in the
							// total but adds nothing attended.
							if (duration == null)
								continue;
							else {
								actualAttendedSessions += duration > durationDouble ? durationDouble : duration;
							}
						}
					}
				}
			}
		}
		if (allSessions == 0)
			return null;
		else
			return (int) (actualAttendedSessions * 100 / allSessions);
	}

	/**
	 * @return a list of all related attendances. All the absent attendance which had not been stored in the database
	 *         are created as new records specifically for this student.
	 */
	public List<Attendance> getAttendances() {
		// Needs a course class; each of its sessions yields the student's attendance or a new
		// UNMARKED one registered in the context, so even reading the attendance percent adds
		// records to the context.
		List<Attendance> result = new ArrayList<Attendance>();
		
		if (getCourseClass().getSessions() == null)
			return result;
		for (Session session : getCourseClass().getSessions()) {
			Attendance existingAttendance = null;

			for (Attendance attendance : session.getAttendance()) {
				// The first attendance matching the student is taken.
				if (attendance.getStudent().equals(getStudent())) {
					existingAttendance = attendance;
					break;
				}
			}
			
			if (existingAttendance == null) {
				// Assumes the enrolment lives in a CayenneContext; another context type fails on
				// this cast.
				existingAttendance = ((CayenneContext) getContext()).newObject(Attendance.class);
				existingAttendance.setAttendanceType(AttendanceType.UNMARKED);
				existingAttendance.setSession(session);
				existingAttendance.setStudent(getStudent());
			}
			
			result.add(existingAttendance);

		}
		return result;
	}
	
	/**
	 * @return duration in minutes
	 */
	public BigDecimal getDurationInMinutes(Date startDate, Date endDate) {
		// Null dates give zero; otherwise the result is hours times 60 plus minutes, so a split of
		// 1 and 30 gives 90.
		if (startDate == null || endDate == null)
			return new BigDecimal("0");
		
		int[] sessionMinutesHours = DurationFormatter.splitMillisecondsIntoHoursMinutes(endDate.getTime() - startDate.getTime());
		return new BigDecimal("" + sessionMinutesHours[0]).multiply(new BigDecimal("60")).add(new BigDecimal("" + sessionMinutesHours[1]));
	}
	
	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// Narrows to the enrolment-specific relation type; any other subtype fails with a
		// ClassCastException.
		addToAttachmentRelations((EnrolmentAttachmentRelation) relation);
	}
	
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((EnrolmentAttachmentRelation) relation);
	}

	/**
	 * Computed once and cached; a later change to createdOn does not refresh it.
	 */
	public Integer getCreatedOnDayOfYearProperty() {
		if (createdOnDayOfYearProperty == null)
			createdOnDayOfYearProperty = (Integer) getValueForKey(CREATED_ON_DAY_OF_YEAR_PROPERTY);
		return createdOnDayOfYearProperty;
	}
}
