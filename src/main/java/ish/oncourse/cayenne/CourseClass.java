package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue._CourseClass;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollGenerating;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class CourseClass extends _CourseClass implements CalendarEnabled, IPayrollGenerating {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CourseClass.class);

	public static final String STATUS_PROP = "status_prop";
	public static final String FEE_WITH_TAX_PROP = "fee_with_tax";
	public static final String TIMETABLE_SUMMARY_PROP = "timetableSummary";
	public static final String CANCELLED_STRING_PROP = "class_cancelled_string";

	/**
	 * Values of the virtual attribute STATUS_PROP, mapped from isActive, isShownOnWeb and isCancelled.
	 */
	public static final Integer STATUS_ENROLMENT_DISABLED = 0;
	public static final Integer STATUS_ENABLED = 1;
	public static final Integer STATUS_ENABLED_AND_WEB = 2;
	public static final Integer STATUS_CANCELLED = 3;

	public static final Map<String, Integer> classStatuses;

	/**
	 * Session repetition types, stored in sessionRepeatType.
	 */
	public static final Integer HOUR_CHOICE = Calendar.HOUR_OF_DAY;
	public static final Integer DAY_CHOICE = Calendar.DAY_OF_MONTH;
	public static final Integer WEEK_CHOICE = Calendar.WEEK_OF_YEAR;
	public static final Integer MONTH_CHOICE = Calendar.MONTH;
	public static final Integer YEAR_CHOICE = Calendar.YEAR;

	public static final Map<String, Integer> SessionRepetitionTypes;

	public static final Set<String> allPropertyKeys;

	static {
		Map<String, Integer> statuses = new LinkedHashMap<String, Integer>();
		statuses.put("Enrolment disabled", STATUS_ENROLMENT_DISABLED);
		statuses.put("Enabled", STATUS_ENABLED);
		statuses.put("Enabled and visible online", STATUS_ENABLED_AND_WEB);
		statuses.put("Cancelled", STATUS_CANCELLED);
		classStatuses = Collections.unmodifiableMap(statuses);

		Map<String, Integer> types = new LinkedHashMap<String, Integer>();
		types.put("hour", HOUR_CHOICE);
		types.put("day", DAY_CHOICE);
		types.put("week", WEEK_CHOICE);
		types.put("month", MONTH_CHOICE);
		types.put("year", YEAR_CHOICE);
		SessionRepetitionTypes = Collections.unmodifiableMap(types);

		Set<String> keys = new LinkedHashSet<String>(_CourseClass._PropertyKeys);
		keys.add(STATUS_PROP);
		keys.add(FEE_WITH_TAX_PROP);
		keys.add(TIMETABLE_SUMMARY_PROP);
		allPropertyKeys = Collections.unmodifiableSet(keys);
	}

	/**
	 * Set by the quick enrolment private booking; not stored.
	 */
	private transient boolean isPrivateBooking;

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.COURSE_CLASS;
	}

	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((CourseClassAttachmentRelation) relation);
	}

	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((CourseClassAttachmentRelation) relation);
	}

	/**
	 * Reads a course new to this class's context before linking it: the course's classes keep
	 * this class only when the course was read first (a private booking defaults its code from them).
	 */
	@Override
	public void setCourse(Course course) {
		if (course != null && getObjectContext() != null) {
			getObjectContext().prepareForAccess(getObjectContext().localObject(course.getObjectId(), null), null, false);
		}
		super.setCourse(course);
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		if (getIsActive() == null) {
			setIsActive(Boolean.TRUE);
		}
		if (getIsCancelled() == null) {
			setIsCancelled(Boolean.FALSE);
		}
		if (getIsShownOnWeb() == null) {
			setIsShownOnWeb(Boolean.FALSE);
		}
		if (getFeeExGst() == null) {
			setFeeExGst(Money.ZERO);
		}
		if (getFundingSource() == null) {
			setFundingSource(ClassFundingSource.DOMESTIC_FULL_FEE);
		}
	}

	/**
	 * @return classes which have not ended yet
	 */
	public static Expression getExpressionForClassesWhichNotEnded() {
		return ExpressionFactory.greaterExp(END_DATE_TIME_PROPERTY, new Date());
	}

	/**
	 * @return classes which have not ended yet or have no end date
	 */
	public static Expression getExpressionForClassesWhichNotEndedOrHaveNoEndDate() {
		return getExpressionForClassesWhichNotEnded().orExp(ExpressionFactory.matchExp(END_DATE_TIME_PROPERTY, null));
	}

	/**
	 * @return course code and class code joined by a dash, e.g. "ABC-12"
	 */
	public String getUniqueCode() {
		String courseCode = getCourse() == null ? null : getCourse().getCode();
		return courseCode + "-" + getCode();
	}

	/**
	 * The code following the numeric code of this class, e.g. "12" gives "13"; a code ending in
	 * digits keeps its prefix ("A9" gives "A10"); any other code gets "1" appended.
	 */
	public String getNextAvailableCode() {
		String code = getCode();
		if (code == null || code.length() == 0) {
			return "1";
		}
		int i = code.length();
		while (i > 0 && Character.isDigit(code.charAt(i - 1))) {
			i--;
		}
		if (i == code.length()) {
			return code + "1";
		}
		return code.substring(0, i) + new BigDecimal(code.substring(i)).add(BigDecimal.ONE).toPlainString();
	}

	public boolean getIsPrivateBooking() {
		return isPrivateBooking;
	}

	public void setIsPrivateBooking(boolean isPrivateBooking) {
		this.isPrivateBooking = isPrivateBooking;
	}

	/**
	 * @return enrolments which are successful or queued
	 */
	public List<Enrolment> getValidEnrolments() {
		List<Enrolment> result = new ArrayList<Enrolment>();
		for (Enrolment e : getEnrolments()) {
			if (e.isSuccessfullOrQueued()) {
				result.add(e);
			}
		}
		return result;
	}

	public int getValidEnrolmentCount() {
		return getValidEnrolments().size();
	}

	public boolean hasEnrolments() {
		return getEnrolments().size() > 0;
	}

	/**
	 * @return maximum places less valid enrolments; a class without maximum places has none
	 */
	public int getPlacesLeft() {
		int max = getMaximumPlaces() == null ? 0 : getMaximumPlaces().intValue();
		return max - getValidEnrolmentCount();
	}

	/**
	 * @return fee ex GST plus the tax at the class tax rate plus the tax adjustment
	 */
	public Money getFeeIncGst() {
		return Tax.incTax(getFeeExGst() == null ? Money.ZERO : getFeeExGst(), getTax(), getTaxAdjustment());
	}

	/**
	 * Sets fee ex GST so that the fee with tax becomes the given amount.
	 */
	public void setFeeIncGst(Money feeIncGst) {
		if (feeIncGst == null) {
			setFeeExGst(null);
			setTaxAdjustment(Money.ZERO);
			return;
		}
		Money exTax = Tax.exTax(feeIncGst, getTax());
		setFeeExGst(exTax);
		setTaxAdjustment(feeIncGst.subtract(Tax.incTax(exTax, getTax(), null)));
	}

	/**
	 * Sets the fee and deposit from the income costs invoiced to each student.
	 */
	public void updateClassFee() {
		Money fee = Money.ZERO;
		for (ClassCost cost : getCosts()) {
			if (ClassCostFlowType.INCOME.equals(cost.getFlowType()) && Boolean.TRUE.equals(cost.getInvoiceToStudent()) && cost.getPerUnitAmountExTax() != null) {
				fee = fee.add(cost.getPerUnitAmountExTax());
			}
		}
		setFeeExGst(fee);
	}

	public List<Discount> getDiscounts() {
		List<Discount> discounts = new ArrayList<Discount>();
		for (DiscountCourseClass dcc : getDiscountCourseClasses()) {
			if (dcc.getDiscount() != null) {
				discounts.add(dcc.getDiscount());
			}
		}
		return discounts;
	}

	public void addToDiscounts(Discount discount) {
		if (discount == null || getDiscounts().contains(discount)) {
			return;
		}
		DiscountCourseClass dcc = getObjectContext().newObject(DiscountCourseClass.class);
		dcc.setCourseClass(this);
		dcc.setDiscount(discount);
	}

	public void removeFromDiscounts(Discount discount) {
		for (DiscountCourseClass dcc : getDiscountCourseClasses()) {
			if (dcc.getDiscount() == discount) {
				removeFromDiscountCourseClasses(dcc);
				discount.removeFromDiscountCourseClasses(dcc);
				getObjectContext().deleteObject(dcc);
			}
		}
	}

	public List<InvoiceLine> getInvoiceLines() {
		List<InvoiceLine> lines = new ArrayList<InvoiceLine>();
		for (Enrolment e : getEnrolments()) {
			if (e.getInvoiceLine() != null) {
				lines.add(e.getInvoiceLine());
			}
		}
		return lines;
	}

	public boolean hasSessions() {
		return getSessions().size() > 0;
	}

	/**
	 * @return the sum of the session durations in hours
	 */
	public BigDecimal getClassroomHours() {
		BigDecimal hours = BigDecimal.ZERO;
		for (Session s : getSessions()) {
			hours = hours.add(s.getDurationInHours());
		}
		return hours;
	}

	/**
	 * @return the sum of the payable session durations in hours
	 */
	public BigDecimal getPayableClassroomHours() {
		BigDecimal hours = BigDecimal.ZERO;
		for (Session s : getSessions()) {
			hours = hours.add(s.getPayableDurationInHours());
		}
		return hours;
	}

	/**
	 * @return classroom hours times valid enrolments
	 */
	public BigDecimal getStudentContactHours() {
		return getClassroomHours().multiply(BigDecimal.valueOf(getValidEnrolmentCount()));
	}

	public int getSessionsCountForTutor(Tutor tutor) {
		int count = 0;
		for (Session s : getSessions()) {
			if (s.getTutors().contains(tutor)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the duration in ms shared by all sessions, or null if there are none or they differ
	 */
	public Long getDurationForAllSessions() {
		Long duration = null;
		for (Session s : getSessions()) {
			if (duration == null) {
				duration = s.getDuration();
			} else if (!duration.equals(s.getDuration())) {
				return null;
			}
		}
		return duration;
	}

	/**
	 * @return the payable minutes shared by all sessions, or null if there are none or they differ
	 */
	public Integer getPayableTimeForAllSessions() {
		Integer minutes = null;
		for (Session s : getSessions()) {
			if (minutes == null) {
				minutes = s.getPayableDurationInMinutes();
			} else if (!minutes.equals(s.getPayableDurationInMinutes())) {
				return null;
			}
		}
		return minutes;
	}

	public boolean isInMultipleRooms() {
		Set<Room> rooms = new HashSet<Room>();
		for (Session s : getSessions()) {
			rooms.add(s.getRoom());
		}
		return rooms.size() > 1;
	}

	/**
	 * Sets the class start and end to the earliest session start and the latest session end.
	 */
	public void updateStartEndDates() {
		Date start = null;
		Date end = null;
		for (Session s : getSessions()) {
			if (s.getStartDatetime() != null && (start == null || s.getStartDatetime().before(start))) {
				start = s.getStartDatetime();
			}
			if (s.getEndDatetime() != null && (end == null || s.getEndDatetime().after(end))) {
				end = s.getEndDatetime();
			}
		}
		if (start != null) {
			setStartDateTime(start);
		}
		if (end != null) {
			setEndDateTime(end);
		}
		setSessionsCount(getSessions().size());
	}

	/**
	 * A new session in this class's room, starting a week after the last session (or at the class
	 * start, or now) and lasting the class's minutes per session.
	 */
	public Session newSessionForClass() {
		Date start = null;
		Long duration = null;
		for (Session s : getSessions()) {
			if (s.getStartDatetime() != null && (start == null || s.getStartDatetime().after(start))) {
				start = s.getStartDatetime();
				duration = s.getDuration();
			}
		}
		Calendar calendar = new GregorianCalendar();
		if (start != null) {
			calendar.setTime(start);
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		} else if (getStartDateTime() != null) {
			calendar.setTime(getStartDateTime());
		}
		if (duration == null || duration.longValue() == 0) {
			duration = getMinutesPerSession() != null ? getMinutesPerSession() * 60000L : Session.DEFAULT_DURATION;
		}
		Session session = getObjectContext().newObject(Session.class);
		session.setCourseClass(this);
		session.setRoom(getRoom());
		session.setStartDatetime(calendar.getTime());
		session.setEndDatetime(new Date(calendar.getTimeInMillis() + duration));
		return session;
	}

	/**
	 * Creates count sessions, the first at start and each following one repeatInterval units of
	 * repeatType later; weekend days are passed over when skipWeekends is set, but not in a weekly
	 * repeat, which keeps the start's weekday as the timetable proposes it.
	 * 
	 * @param duration session length in ms
	 * @param payableMinutes payable time of each session
	 * @param validate whether each new session is validated at once
	 */
	public List<Session> createSessions(Date start, long duration, int payableMinutes, Integer repeatInterval, Integer repeatType, Integer count, Room room,
			List<CourseClassTutor> tutorRoles, boolean skipWeekends, boolean validate) {
		List<Session> sessions = new ArrayList<Session>();
		if (start == null || count == null || count.intValue() < 1) {
			return sessions;
		}
		int interval = repeatInterval == null ? 1 : repeatInterval.intValue();
		if (repeatType == null || repeatType.equals(WEEK_CHOICE)) {
			skipWeekends = false;
		}
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(start);
		int created = 0;
		while (created < count.intValue()) {
			boolean weekend = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
			if (!(skipWeekends && weekend)) {
				Session session = getObjectContext().newObject(Session.class);
				session.setCourseClass(this);
				session.setRoom(room);
				session.setStartDatetime(calendar.getTime());
				session.setEndDatetime(new Date(calendar.getTimeInMillis() + duration));
				session.setPayableDurationInMinutes(payableMinutes);
				if (tutorRoles != null) {
					for (CourseClassTutor role : tutorRoles) {
						session.addToTutorRoles(role);
					}
				}
				if (validate) {
					session.validateForSave(new ValidationResult());
				}
				sessions.add(session);
				created++;
			}
			if (repeatType == null || repeatType.equals(WEEK_CHOICE)) {
				calendar.add(Calendar.WEEK_OF_YEAR, interval);
			} else if (repeatType.equals(HOUR_CHOICE)) {
				calendar.add(Calendar.HOUR, interval);
			} else if (repeatType.equals(DAY_CHOICE)) {
				calendar.add(Calendar.DAY_OF_MONTH, interval);
			} else if (repeatType.equals(MONTH_CHOICE)) {
				calendar.add(Calendar.MONTH, interval);
			} else {
				calendar.add(Calendar.YEAR, interval);
			}
		}
		logger.debug("created " + sessions.size() + " sessions");
		return sessions;
	}

	/**
	 * @return e.g. "10 sessions, 20.00 hours, from 1 Feb 2010 to 5 Apr 2010"
	 */
	public String timetableSummary() {
		int count = getSessions().size();
		if (count == 0) {
			return "No sessions.";
		}
		SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
		StringBuilder summary = new StringBuilder();
		summary.append(count).append(count == 1 ? " session, " : " sessions, ");
		summary.append(getClassroomHours()).append(" hours");
		if (getStartDateTime() != null && getEndDateTime() != null) {
			summary.append(", from ").append(format.format(getStartDateTime())).append(" to ").append(format.format(getEndDateTime()));
		}
		return summary.toString();
	}

	public static Map<String, ?> getChoicesForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			return classStatuses;
		}
		if (DELIVERY_MODE_PROPERTY.equals(key)) {
			return Outcome.DELIVERY_MODES;
		}
		if (INCOME_ACCOUNT_PROPERTY.equals(key)) {
			return Account.getAccountsForType(AccountType.INCOME);
		}
		if (TAX_PROPERTY.equals(key)) {
			return Tax.getTaxes();
		}
		return null;
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			return new TableCellRendererChoices(classStatuses);
		}
		return null;
	}

	public static Class<?> getDataTypeForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			return Integer.class;
		}
		if (FEE_WITH_TAX_PROP.equals(key)) {
			return Money.class;
		}
		if (TIMETABLE_SUMMARY_PROP.equals(key) || "uniqueCode".equals(key)) {
			return String.class;
		}
		if (key != null && key.startsWith("class_") && !CANCELLED_STRING_PROP.equals(key)) {
			return Money.class;
		}
		return _CourseClass.getDataTypeForKey(key);
	}

	@Override
	public Object getValueForKey(String key) {
		if (STATUS_PROP.equals(key)) {
			if (Boolean.TRUE.equals(getIsCancelled())) {
				return STATUS_CANCELLED;
			} else if (!Boolean.TRUE.equals(getIsActive())) {
				return STATUS_ENROLMENT_DISABLED;
			} else if (Boolean.TRUE.equals(getIsShownOnWeb())) {
				return STATUS_ENABLED_AND_WEB;
			}
			return STATUS_ENABLED;
		} else if (FEE_WITH_TAX_PROP.equals(key)) {
			return getFeeIncGst();
		} else if (TIMETABLE_SUMMARY_PROP.equals(key)) {
			return timetableSummary();
		} else if ("uniqueCode".equals(key)) {
			return getUniqueCode();
		} else if (key != null && key.startsWith("class_") && !CANCELLED_STRING_PROP.equals(key)) {
			return getBudgetValue(key);
		} else if (CANCELLED_STRING_PROP.equals(key)) {
			return Boolean.TRUE.equals(getIsCancelled()) ? "CANCELLED" : "";
		} else if ("discounts".equals(key)) {
			return getDiscounts();
		} else if ("outcomes".equals(key)) {
			List<Outcome> outcomes = new ArrayList<Outcome>();
			for (Enrolment e : getEnrolments()) {
				outcomes.addAll(e.getOutcomes());
			}
			return outcomes;
		} else if ("tutor_names_abridged".equals(key)) {
			List<Contact> tutors = new ArrayList<Contact>();
			for (CourseClassTutor role : getTutorRoles()) {
				if (role.getTutor() != null && role.getTutor().getContact() != null && !tutors.contains(role.getTutor().getContact())) {
					tutors.add(role.getTutor().getContact());
				}
			}
			return abridgedNames(tutors);
		} else if ("student_names_abridged".equals(key)) {
			List<Contact> students = new ArrayList<Contact>();
			for (Enrolment e : getValidEnrolments()) {
				if (e.getStudent() != null && e.getStudent().getContact() != null && !students.contains(e.getStudent().getContact())) {
					students.add(e.getStudent().getContact());
				}
			}
			return abridgedNames(students);
		} else if ("places_left".equals(key)) {
			return getPlacesLeft();
		} else if ("places_left_string".equals(key)) {
			return String.valueOf(getPlacesLeft());
		} else if ("enrolments_count".equals(key)) {
			return getValidEnrolmentCount();
		} else if ("enrolments_count_string".equals(key)) {
			return String.valueOf(getValidEnrolmentCount());
		} else if ("enrolments_to_proceed".equals(key)) {
			int min = getMinimumPlaces() == null ? 0 : getMinimumPlaces();
			return String.valueOf(Math.max(0, min - getValidEnrolmentCount()));
		} else if ("enrolments_to_profit".equals(key)) {
			Integer toProfit = getEnrolmentsToProfit();
			return toProfit == null ? "-" : String.valueOf(toProfit);
		} else if ("room_capacity".equals(key)) {
			return getRoom() == null || getRoom().getSeatedCapacity() == null ? "" : String.valueOf(getRoom().getSeatedCapacity());
		} else if ("nominalHoursProp".equals(key)) {
			BigDecimal hours = BigDecimal.ZERO;
			if (getCourse() != null) {
				for (Module m : getCourse().getModules()) {
					if (m.getNominalHours() != null) {
						hours = hours.add(m.getNominalHours());
					}
				}
			}
			return hours;
		} else if ("classroomHoursProp".equals(key)) {
			return getClassroomHours();
		} else if ("studentContactHoursProp".equals(key)) {
			return getStudentContactHours();
		} else if ("summary_fee".equals(key)) {
			return "Fee " + getFeeIncGst() + " inc tax (" + (getFeeExGst() == null ? Money.ZERO : getFeeExGst()) + " ex tax)";
		} else if ("summary_fee_discounts".equals(key)) {
			StringBuilder text = new StringBuilder();
			for (Discount d : getDiscounts()) {
				text.append(text.length() == 0 ? "Discounts: " : ", ").append(d.getName());
			}
			return text.length() == 0 ? "No discounts" : text.toString();
		} else if ("summary_tutor".equals(key)) {
			StringBuilder text = new StringBuilder();
			for (CourseClassTutor role : getTutorRoles()) {
				if (role.getTutor() != null && role.getTutor().getContact() != null) {
					text.append(text.length() == 0 ? "" : ", ").append(role.getTutor().getContact().getFullName());
					if (role.getDefinedTutorRole() != null) {
						text.append(" (").append(role.getDefinedTutorRole().getName()).append(")");
					}
				}
			}
			return text.length() == 0 ? "No tutors" : text.toString();
		}
		return super.getValueForKey(key);
	}

	/**
	 * @return the first contact's full name, followed by how many more there are, e.g.
	 *         "Jane Smith and 2 more"; empty for none
	 */
	private static String abridgedNames(List<Contact> contacts) {
		if (contacts.isEmpty()) {
			return "";
		}
		String name = contacts.get(0).getFullName();
		return contacts.size() == 1 ? name : name + " and " + (contacts.size() - 1) + " more";
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (STATUS_PROP.equals(key)) {
			if (STATUS_CANCELLED.equals(value)) {
				setIsCancelled(Boolean.TRUE);
			} else if (STATUS_ENROLMENT_DISABLED.equals(value)) {
				setIsActive(Boolean.FALSE);
			} else if (STATUS_ENABLED.equals(value)) {
				setIsActive(Boolean.TRUE);
				setIsShownOnWeb(Boolean.FALSE);
			} else if (STATUS_ENABLED_AND_WEB.equals(value)) {
				setIsActive(Boolean.TRUE);
				setIsShownOnWeb(Boolean.TRUE);
			}
		} else if (FEE_WITH_TAX_PROP.equals(key)) {
			setFeeIncGst((Money) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	@Override
	public void validateForSave(ValidationResult result) {
		if (result instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) result).isValidated(this, CourseClass.class)) {
			return;
		}
		super.validateForSave(result);
		if (getCourse() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, COURSE_PROPERTY, "A class must belong to a course."));
		}
		if (getCode() == null || getCode().length() == 0) {
			result.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "A class must have a code."));
		}
	}

	@Override
	public String getShortRecordDescription() {
		return "class " + getUniqueCode();
	}

	/**
	 * @return the rules of the class's course, which hold for the class
	 */
	public List<UnavailableRule> getUnavailableRules() {
		return getCourse() == null ? new ArrayList<UnavailableRule>() : getCourse().getUnavailableRules();
	}

	/**
	 * The budget figures (ex tax) under the class_* keys. Actual figures count the valid
	 * enrolments and what their invoices charge; budgeted ones count the budgeted places at the
	 * class fee. Fee income is the invoiced fee before discounts; other income is the income costs
	 * not invoiced to students; costs are sunk or running by their isSunk flag. Budgeted discounts
	 * are the discounts given so far, the only ones known.
	 */
	private Money getBudgetValue(String key) {
		boolean budgeted = key.startsWith("class_budgeted_") || key.startsWith("class_fee_budgeted_") || key.startsWith("class_other_budgeted_");
		int enrolments = budgeted ? (getBudgetedPlaces() == null ? 0 : getBudgetedPlaces()) : getValidEnrolmentCount();
		Money feeIncome = Money.ZERO;
		Money discounts = Money.ZERO;
		for (Enrolment e : getValidEnrolments()) {
			InvoiceLine line = e.getInvoiceLine();
			if (line != null) {
				BigDecimal quantity = line.getQuantity() == null ? BigDecimal.ONE : line.getQuantity();
				feeIncome = feeIncome.add((line.getPriceEachExTax() == null ? Money.ZERO : line.getPriceEachExTax()).multiply(quantity));
				discounts = discounts.add((line.getDiscountEachExTax() == null ? Money.ZERO : line.getDiscountEachExTax()).multiply(quantity));
			}
		}
		if (budgeted) {
			feeIncome = (getFeeExGst() == null ? Money.ZERO : getFeeExGst()).multiply(enrolments);
		}
		Money otherIncome = Money.ZERO;
		Money sunkCost = Money.ZERO;
		Money runningCost = Money.ZERO;
		for (ClassCost cost : getCosts()) {
			Money amount = cost.getActualCost(enrolments);
			if (ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
				if (!Boolean.TRUE.equals(cost.getInvoiceToStudent())) {
					otherIncome = otherIncome.add(amount);
				}
			} else if (Boolean.TRUE.equals(cost.getIsSunk())) {
				sunkCost = sunkCost.add(amount);
			} else {
				runningCost = runningCost.add(amount);
			}
		}
		Money income = feeIncome.subtract(discounts).add(otherIncome);
		Money cost = sunkCost.add(runningCost);
		if (key.endsWith("fee_total_income") || key.endsWith("fee_budgeted_income")) {
			return feeIncome;
		} else if (key.endsWith("_discounts")) {
			return discounts;
		} else if (key.startsWith("class_other_")) {
			return otherIncome;
		} else if (key.endsWith("_income")) {
			return income;
		} else if (key.endsWith("_sunk_cost")) {
			return sunkCost;
		} else if (key.endsWith("_running_cost") || key.endsWith("_runnig_cost")) {
			return runningCost;
		} else if (key.endsWith("_cost")) {
			return cost;
		} else if (key.endsWith("_profit")) {
			return income.subtract(cost);
		}
		return null;
	}

	/**
	 * @return how many more enrolments at the class fee make the class break even, or null when
	 *         it does not within its maximum places
	 */
	private Integer getEnrolmentsToProfit() {
		int current = getValidEnrolmentCount();
		int max = getMaximumPlaces() == null ? current : Math.max(current, getMaximumPlaces());
		Money fee = getFeeExGst() == null ? Money.ZERO : getFeeExGst();
		for (int n = current; n <= max; n++) {
			Money profit = fee.multiply(n);
			for (ClassCost cost : getCosts()) {
				if (ClassCostFlowType.INCOME.equals(cost.getFlowType())) {
					if (!Boolean.TRUE.equals(cost.getInvoiceToStudent())) {
						profit = profit.add(cost.getActualCost(n));
					}
				} else {
					profit = profit.subtract(cost.getActualCost(n));
				}
			}
			if (profit.compareTo(Money.ZERO) >= 0) {
				return n - current;
			}
		}
		return null;
	}

	/**
	 * @return the costings of the tutors paid through this class's costs, up to the date
	 */
	public List<IPayrollCosting> payslipCostings(Date until) {
		List<IPayrollCosting> result = new ArrayList<IPayrollCosting>();
		List<Contact> contacts = new ArrayList<Contact>();
		for (ClassCost cost : getCosts()) {
			if (cost.getContact() != null && !contacts.contains(cost.getContact())) {
				contacts.add(cost.getContact());
				result.addAll(cost.getContact().payslipCostings(Collections.singletonList(this), until));
			}
		}
		return result;
	}
}
