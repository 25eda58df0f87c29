/*
 * Backs one editable pay line row of a payslip, exposing the record's date, description, quantity
 * and rate to the view through string keys. A field handler is picked once: lines tied to a class
 * cost get CostLineFieldHandler, all others get CustomLineFieldHandler, and getValueForKey and
 * setValueForKey route the four editable keys through it. Toggling the isEnabled key deletes the
 * record or restores it, then refreshes field access and totals. Each change fires value-change
 * events to this controller's view and to the root controller, which makes the payslip totals line
 * recompute. The handler must be assigned by init() before initView calls handler.init().
 */
package ish.oncourse.controller.payslip;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.PayLine;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.payslip.PayslipPayLineEditView;
import ish.oncourse.view.payslip.PayslipPayLineLine;
import ish.util.DateFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;

public class PayslipPayLineController extends PayslipsGroupingController<PayLine> {

	/**
	 * Maps the four editable fields onto the PayLine record, and owns the enable/disable behaviour
	 * that deletes or restores that record.
	 */
	private abstract class _FieldHandler {

		/**
		 * Set only while setIsEnabled rewrites the record, so events sent through sendEvent are
		 * dropped; refreshAllFields calls fireEvent directly and is not affected.
		 */
		private volatile boolean disableEvents;

		void deleteRecord() {
			// Once deleted, isDeleted() is true, so hasRecord() is false and getTotal() returns
			// zero.
			getContext().deleteObject(getRecord());
		}

		void disableEvents() {
			disableEvents = true;
		}

		void enableEvents() {
			disableEvents = false;
		}

		public abstract Date getDate();

		public abstract String getDescription();

		public abstract BigDecimal getQuantity();

		public abstract Money getRate();

		public abstract Payslip getPayslip();

		boolean hasDate() {
			return getDate() != null;
		}

		boolean hasDescription() {
			return StringUtils.isNotBlank(getDescription());
		}

		boolean hasQuantity() {
			// BigDecimal.equals compares scale as well as value, so new BigDecimal("0.00") is not
			// equal to ZERO and counts as having a quantity.
			return getQuantity() != null && !BigDecimal.ZERO.equals(getQuantity());
		}

		boolean hasRate() {
			return getRate() != null && !Money.ZERO.equals(getRate());
		}

		boolean hasRecord() {
			// False both when there is no record and when the record is deleted or no longer
			// registered with the context.
			return !isDeleted() && getRecord() != null;
		}

		public abstract void init();

		public abstract boolean isEnabled();

		ValidationResult performLocationValidation(final ValidationResult result) {
			// The base adds nothing; the subclasses append their own warnings and failures to the
			// same result.
			return result;
		}

		void sendEvent(final CustomEvent event) {
			if (!disableEvents) {
				fireEvent(event);
			}
		}

		public abstract void setDate(Date date);

		public abstract void setDescription(String description);

		public abstract void setIsEnabled(boolean isEnabled);

		public abstract void setQuantity(BigDecimal quantity);

		public abstract void setRate(Money rate);
	}

	/**
	 * Handler for lines linked to a class cost; the rate is read from and written to the record's
	 * value.
	 */
	private class CostLineFieldHandler extends _FieldHandler {
		/**
		 * Stays false until init() decides it.
		 */
		private boolean isEnabled;

		private CostLineFieldHandler() {
		}

		@Override
		public Date getDate() {
			return getRecord().getDateFor();
		}

		@Override
		public String getDescription() {
			return getRecord().getDescription();
		}

		@Override
		public BigDecimal getQuantity() {
			return getRecord().getQuantity();
		}

		@Override
		public Money getRate() {
			return getRecord().getValue();
		}

		@Override
		public void init() {
			// Enabled only if the record is live, the date is set and neither rate nor quantity is
			// zero. For example, a quantity of 0 gives false, and setIsEnabled(false) then deletes
			// the record during init.
			setIsEnabled(hasRecord() && !isEitherZero() && hasDate());
		}

		@Override
		public boolean isEnabled() {
			return isEnabled;
		}

		@Override
		ValidationResult performLocationValidation(final ValidationResult result) {
			final ValidationResult validated = super.performLocationValidation(result);

			// Cost lines only ever get warnings here, never failures, so they do not block saving.
			if (!isEnabled()) {
				validated.addWarning(ValidationWarning.validationWarning(this, "total", "Defer payment until next tutor pay."));
			} else {
				if (isEitherZero()) {
					validated.addWarning(ValidationWarning.validationWarning(this, "total", "Deny payment for this item."));
				}
			}

			return validated;
		}

		@Override
		public void setDate(final Date date) {
			getRecord().setDateFor(date);
		}

		@Override
		public void setDescription(final String description) {
			getRecord().setDescription(description);
		}

		@Override
		public void setIsEnabled(final boolean isEnabled) {
			// Stored first because isEnabled() is read below and by updateFieldsAccess.
			this.isEnabled = isEnabled;

			// though no events we'll run...
			disableEvents();
			try {
				if (isEnabled()) {
					// The current edits are captured before invalidation, because invalidating
					// drops the record's unsaved changes.
					final BigDecimal quantity = getQuantity();
					final Money rate = getRate();

					undoRecordChanges();

					// Zero values are not reapplied, so the stored value is kept. With an edited
					// quantity 0 and rate 50, the quantity reverts to the stored one and the rate
					// stays 50.
					if (!BigDecimal.ZERO.equals(quantity)) {
						setQuantity(quantity);
					}

					if (!Money.ZERO.equals(rate)) {
						setRate(rate);
					}

					// flush actual value to fields...
					refreshAllFields();
				} else {
					deleteRecord();
				}
			} finally {
				enableEvents();
			}

			// update calculated fields...
			updateFieldsAccess(isEnabled());
			updateTotals();
		}

		@Override
		public void setQuantity(final BigDecimal quantity) {
			getRecord().setQuantity(quantity);
			updateTotals();
		}

		@Override
		public void setRate(final Money rate) {
			getRecord().setValue(rate);
			updateTotals();
		}

		private void undoRecordChanges() {
			// Cayenne invalidation turns the object hollow, so the next read refetches it from
			// storage.
			getContext().invalidateObjects(Arrays.asList(getRecord()));
		}

		@Override
		public Payslip getPayslip() {
			return getRecord().getPayslip();
		}
	}

	/**
	 * Handler for lines without a class cost; such a line starts enabled and can be recreated
	 * after deletion.
	 */
	private class CustomLineFieldHandler extends _FieldHandler {
		boolean isEnabled = true;

		private CustomLineFieldHandler() {
		}

		/**
		 * Runs only when the record is missing or deleted. The getters still read the old record,
		 * so its payslip, date, description, quantity and rate carry over to the new PayLine.
		 */
		private void createRecord() {
			if (!hasRecord()) {
				final Payslip payslip = getPayslip();
				final BigDecimal quantity = getQuantity();
				final Money rate = getRate();
				final String description = getDescription();
				final Date date = getDate();

				// The cast to Cayenne's own CayenneContext is needed for newObject; any other
				// context type throws ClassCastException.
				setRecord((PersistentObjectI) ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class));
				getRecord().setPayslip(payslip);
				getRecord().setDateFor(date);
				getRecord().setDescription(description);
				getRecord().setQuantity(quantity);
				getRecord().setValue(rate);
			}
		}

		private void undoRecordChanges() {
			getContext().invalidateObjects(Arrays.asList(getRecord()));
		}

		@Override
		public Date getDate() {
			return getRecord().getDateFor();
		}

		@Override
		public String getDescription() {
			return getRecord().getDescription();
		}

		@Override
		public BigDecimal getQuantity() {
			return getRecord().getQuantity();
		}

		@Override
		public Money getRate() {
			return getRecord().getPriceEachExTax();
		}

		@Override
		public void init() {
			// A custom line is enabled if its record is live. Any missing field then gets a
			// default: today at midnight, quantity 1 and rate zero.
			setIsEnabled(hasRecord());

			// if it wasn't initialized when controller was created ensure they
			// get set now...
			if (!hasDate()) {
				// Truncating to Calendar.DATE zeroes the hour, minute, second and millisecond.
				setDate(DateUtils.truncate(new Date(), Calendar.DATE));
			}

			if (!hasQuantity()) {
				setQuantity(BigDecimal.ONE);
			}

			if (!hasRate()) {
				setRate(Money.ZERO);
			}
		}

		@Override
		public boolean isEnabled() {
			return isEnabled;
		}

		@Override
		ValidationResult performLocationValidation(final ValidationResult result) {
			final ValidationResult validated = super.performLocationValidation(result);

			// When enabled, a missing date or blank description is a failure, while a zero or
			// missing quantity or rate is only a warning.
			if (!isEnabled()) {
				validated.addWarning(ValidationWarning.validationWarning(this, "total", "When disabled this item will be marked for deletion."));
			} else {
				if (!hasDate()) {
					validated.addFailure(ValidationFailure.validationFailure(this, "dateFor", "A valid date is required"));
				}

				if (!hasDescription()) {
					validated.addFailure(ValidationFailure.validationFailure(this, "description", "A valid description is required"));
				}

				if (!hasQuantity()) {
					validated.addWarning(ValidationWarning.validationWarning(this, "quantity", "We suggest a value greater than zero."));
				}

				if (!hasRate()) {
					validated.addWarning(ValidationWarning.validationWarning(this, "value", "We suggest a value greater than zero."));
				}
			}

			return validated;
		}

		@Override
		public void setDate(final Date date) {
			getRecord().setDateFor(date);
		}

		@Override
		public void setDescription(final String description) {
			getRecord().setDescription(description);
		}

		@Override
		public void setIsEnabled(final boolean isEnabled) {
			this.isEnabled = isEnabled;

			// though no events we'll run...
			disableEvents();
			try {
				if (isEnabled()) {
					// Invalidation comes first, so createRecord replaces the record only if it is
					// deleted; a live record is kept and reloaded.
					undoRecordChanges();
					createRecord();

					// flush actual value to fields...
					refreshAllFields();
				} else {
					deleteRecord();
				}
			} finally {
				enableEvents();
			}

			// update calculated fields...
			updateFieldsAccess(isEnabled());
			updateTotals();
		}

		@Override
		public void setQuantity(final BigDecimal quantity) {
			// Null is stored as zero, so the record never holds a null quantity; validation then
			// warns about it through hasQuantity.
			getRecord().setQuantity(quantity == null ? BigDecimal.ZERO : quantity);
			updateTotals();
		}

		@Override
		public void setRate(final Money rate) {
			// Null becomes Money.ZERO, the same as a null quantity.
			getRecord().setValue(rate == null ? Money.ZERO : rate);
			updateTotals();
		}

		@Override
		public Payslip getPayslip() {
			// For a hollow record, the payslip comes from the grandparent controller, which must
			// be a PayslipEditController or the cast throws.
			if (getRecord().getPersistenceState() == PersistenceState.HOLLOW) {
				final PayslipEditController payslipEditControler = (PayslipEditController) getParentController().getParentController();

				return payslipEditControler.getRecord();
			} else {
				return getRecord().getPayslip();
			}
		}
	}

	/**
	 * Special property exposed in the model of this controller, telling
	 * whether the line is enabled.
	 */
	public static final String IS_ENABLED_KEY = "isEnabled";

	private static final Logger logger = Logger.getLogger(PayslipPayLineController.class);

	public static final String SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY = "subheadingActualRateDescription";
	public static final String SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY = "subheadingActualUnitsDescription";
	public static final String SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY = "subheadingBudgetedRateDescription";
	public static final String SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY = "subheadingBudgetedUnitsDescription";
	public static final String SUBHEADING_DATE_FOR_DESCRIPTION_KEY = "subheadingDateForDescription";
	public static final String SUBHEADING_ENABLED_DESCRIPTION_KEY = "subheadingEnabledDescription";
	public static final String SUBHEADING_TOTAL_DESCRIPTION_KEY = "subheadingTotalDescription";

	/**
	 * Picked once in init() from isCostLine(); every keyed field access goes through it.
	 */
	private _FieldHandler handler;

	/**
	 * Fixed at construction; read by hideRelevantSubheadings and showSubheadings.
	 */
	private final boolean includeSubheadings;

	/**
	 * Create an instance using given initializers, with all subheadings
	 * included.
	 * 
	 * @see #PayslipPayLineController(ViewController, CayenneContext,
	 *      ViewController, PayLine, boolean)
	 */
	public PayslipPayLineController(final ViewController parentController, final CayenneContext context, final ViewController rootController, final PayLine record) throws IllegalStateException, NullPointerException {
		this(parentController, context, rootController, record, true);
	}

	/**
	 * Create an instance using given initializers.
	 * 
	 * @param includeSubheadings
	 *            flag to include/exclude subheadings describing values for the
	 *            line
	 */
	public PayslipPayLineController(final ViewController parentController, final CayenneContext context, final ViewController rootController, final PayLine record,
			final boolean includeSubheadings) throws IllegalStateException, NullPointerException {
		// The rest of the setup, including handler.init(), runs in initView only after the flag is
		// stored.
		super(parentController, context, rootController, record, false);

		this.includeSubheadings = includeSubheadings;

		initView();
	}

	@Override
	public Money getActualRate() {
		return getRecord().getValue();
	}

	@Override
	public BigDecimal getActualUnits() {
		return getRecord().getQuantity();
	}

	@Override
	public Money getBudgetRate() {
		return getRecord().getBudgetedValue();
	}

	@Override
	public Collection<Date> getDatesFor() {
		// Gives a one-element list when a date is set and an empty list otherwise, never a list
		// with null.
		if (getRecord().getDateFor() != null) {
			return Arrays.asList(getRecord().getDateFor());
		}

		return Collections.emptyList();
	}

	@Override
	public String getEntityName() {
		return null;
	}

	@Override
	public DefaultFormatter getFormatterForKey(final String key) {
		// Only cost lines get DateFormatter(true) for dateFor; custom lines and all other keys
		// fall through to the superclass formatter.
		DefaultFormatter formatter = null;

		if ("dateFor".equals(key)) {
			if (handler instanceof CostLineFieldHandler) {
				formatter = new DateFormatter(true);
			}
		}

		if (formatter != null) {
			return formatter;
		}

		return super.getFormatterForKey(key);
	}

	/**
	 * @see ish.oncourse.controller.payslip.PayslipsGroupingController#getLineView()
	 */
	@Override
	public PayslipPayLineLine getLineView() {
		return (PayslipPayLineLine) super.getLineView();
	}

	@Override
	public String getRecordDescription() {
		return null;
	}

	@Override
	public BigDecimal getRosteredUnits() {
		return getRecord().getBudgetedQuantity();
	}

	public String getSubheadingActualRateDescription() {
		String description = null;

		if (isFixedCost()) {
			description = "Actual amount";
		} else {
			description = "Actual rate";
		}

		return description;
	}

	public String getSubheadingActualUnitsDescription() {
		String description = null;

		// A line with no class cost matches no branch, so a custom line reads "Actual units".
		if (isPerEnrolmentCost()) {
			description = "Actual Enrolments";
		} else if (isPerHourCost() || isPerTimetabledHourCost()) {
			description = "Actual hours";
		} else if (isPerSessionCost()) {
			description = "Actual sessions";
		} else if (isFixedCost()) {
			description = "Actual amount";
		} else {
			description = "Actual units";
		}

		return description;
	}

	public String getSubheadingBudgetedRateDescription() {
		String description = null;

		if (isFixedCost()) {
			description = "Budgeted amount";
		} else {
			description = "Budgeted rate";
		}

		return description;
	}

	public String getSubheadingBudgetedUnitsDescription() {
		String description = null;

		if (isPerEnrolmentCost()) {
			description = "Budgeted Enrolments";
		} else if (isPerHourCost() || isPerTimetabledHourCost()) {
			description = "Budgeted hours";
		} else if (isPerSessionCost()) {
			description = "Budgeted sessions";
		} else if (isFixedCost()) {
			description = "Budgeted amount";
		} else {
			description = "Budgeted units";
		}

		return description;
	}

	public String getSubheadingDateForDescription() {
		return "Date";
	}

	public String getSubheadingEnabledDescription() {
		return "";
	}

	public String getSubheadingTotalDescription() {
		return "Total";
	}

	/**
	 * total is zero if any one of these is true:
	 * <ul>
	 * <li>not supposed to be included in the pay run
	 * <li>is marked for deletion
	 * </ul>
	 */
	@Override
	public Money getTotal() {
		// A deleted or disabled line adds nothing to the payslip sum, even if its record still
		// holds values.
		if (isDeleted() || !handler.isEnabled()) {
			return Money.ZERO;
		}

		return getRecord().getTotal();
	}

	/**
	 * Overriding so we can get values of calculated/model properties
	 */
	@Override
	public Object getValueForKey(final String key) {
		Object value = null;

		if (SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingActualRateDescription();
		} else if (SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingActualUnitsDescription();
		} else if (SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingBudgetedRateDescription();
		} else if (SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingBudgetedUnitsDescription();
		} else if (SUBHEADING_DATE_FOR_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingDateForDescription();
		} else if (SUBHEADING_ENABLED_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingEnabledDescription();
		} else if (SUBHEADING_TOTAL_DESCRIPTION_KEY.equals(key)) {
			value = getSubheadingTotalDescription();
		} else if (IS_ENABLED_KEY.equals(key)) {
			// The four field keys below go through the handler, so a custom line's value is read
			// from getPriceEachExTax.
			value = handler.isEnabled();
		} else if ("dateFor".equals(key)) {
			value = handler.getDate();
		} else if ("quantity".equals(key)) {
			value = handler.getQuantity();
		} else if ("value".equals(key)) {
			value = handler.getRate();
		} else if ("description".equals(key)) {
			value = handler.getDescription();
		} else {
			return super.getValueForKey(key);
		}

		return value;
	}

	/**
	 * Hides all subheadings when they are excluded, otherwise hides the unit
	 * subheadings that don't apply to fixed, per session and per enrolment
	 * costs.
	 */
	private void hideRelevantSubheadings() {
		final List<String> subheadings = Arrays.asList(SUBHEADING_ACTUAL_RATE_DESCRIPTION_KEY, SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY,
				SUBHEADING_BUDGETED_RATE_DESCRIPTION_KEY, SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY, SUBHEADING_DATE_FOR_DESCRIPTION_KEY,
				SUBHEADING_ENABLED_DESCRIPTION_KEY, SUBHEADING_TOTAL_DESCRIPTION_KEY);
		final Set<String> subheadingsToHide = new HashSet<String>();

		// When subheadings are excluded, all seven are hidden. Fixed and per-session costs hide
		// both unit subheadings. Per-enrolment costs hide only the budgeted one and keep the
		// actual enrolments.
		if (!includeSubheadings) {
			subheadingsToHide.addAll(subheadings);
		} else if (isFixedCost() || isPerSessionCost() || isPerEnrolmentCost()) {
			if (!isPerEnrolmentCost()) {
				subheadingsToHide.add(SUBHEADING_ACTUAL_UNITS_DESCRIPTION_KEY);
			}
			subheadingsToHide.add(SUBHEADING_BUDGETED_UNITS_DESCRIPTION_KEY);
		}

		for (final String subHeading : subheadingsToHide) {
			// Each hidden subheading gets an access change with level 0, the same level
			// updateFieldsAccess uses for inapplicable unit fields.
			fireEvent(new AccessRightsChangeEvent(this, subHeading, 0));
		}
	}

	@Override
	protected void init() {
		// Must run before initView, which calls handler.init().
		handler = isCostLine() ? new CostLineFieldHandler() : new CustomLineFieldHandler();
	}

	private void initView() {
		// The views are set before super.init(). handler.init() may delete or create the record,
		// so the refresh, subheading hiding and validation follow it and see the final record.
		setViewPanel(new PayslipPayLineEditView(this), "CONTROL_PANEL_NONE");
		setLineView(new PayslipPayLineLine(this));

		super.init();

		handler.init();

		// push / pull data...
		refreshAllFields();

		hideRelevantSubheadings();

		// trigger validation
		processValidation();
	}

	/**
	 * Flag to include/exclude subheadings describing values for the line.
	 */
	public boolean showSubheadings() {
		return includeSubheadings;
	}

	private boolean isBothZero() {
		// Reads through getValueForKey, so it goes through the handler, like the field getters.
		return Money.ZERO.equals(getValueForKey("value")) && BigDecimal.ZERO.equals(getValueForKey("quantity"));
	}

	private boolean isCostLine() {
		// a line is a cost line when it is associated with a class cost
		return getRecord().getClassCost() != null;
	}

	private boolean isDeleted() {
		// Treats a null record, one queued for deletion and one no longer registered in the
		// context's graph as deleted.
		return getRecord() == null || getContext().deletedObjects().contains(getRecord()) || !getContext().getGraphManager().registeredNodes().contains(getRecord());
	}

	private boolean isEitherZero() {
		// A null rate or quantity does not count as zero here, because equals(null) is false.
		return Money.ZERO.equals(handler.getRate()) || BigDecimal.ZERO.equals(handler.getQuantity());
	}

	private boolean isFixedCost() {
		// Null-safe: a null record or a line without a class cost gives false, as in the other
		// repetition checks below.
		if (getRecord() != null && getRecord().getClassCost() != null
				&& ClassCostRepetitionType.FIXED.equals(getRecord().getClassCost().getRepetitionType())) {
			return true;
		}

		return false;
	}

	private boolean isPerEnrolmentCost() {
		if (getRecord() != null && getRecord().getClassCost() != null
				&& ClassCostRepetitionType.PER_ENROLMENT.equals(getRecord().getClassCost().getRepetitionType())) {
			return true;
		}

		return false;
	}

	private boolean isPerHourCost() {
		if (getRecord() != null && getRecord().getClassCost() != null && ClassCostRepetitionType.PER_HOUR.equals(getRecord().getClassCost().getRepetitionType())) {
			return true;
		}

		return false;
	}

	private boolean isPerSessionCost() {
		if (getRecord() != null && getRecord().getClassCost() != null
				&& ClassCostRepetitionType.PER_SESSION.equals(getRecord().getClassCost().getRepetitionType())) {
			return true;
		}

		return false;
	}

	private boolean isPerTimetabledHourCost() {
		if (getRecord() != null && getRecord().getClassCost() != null
				&& ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRecord().getClassCost().getRepetitionType())) {
			return true;
		}

		return false;
	}

	/**
	 * Pads the string with non-breaking space entities up to the given length.
	 */
	private String paddedString(final String s, final int length) {
		// The length counts characters, not entities, and each pass adds six. For example, "ab"
		// padded to 5 gives "ab&nbsp;", eight characters, because the loop stops once the length
		// reaches 5.
		final StringBuilder sb = new StringBuilder();

		if (s != null) {
			sb.append(s);
		}

		while (sb.length() < length) {
			sb.append("&nbsp;");
		}

		return sb.toString();
	}

	@Override
	public ValidationResult performLocalValidation() {
		// Handler results are added on top of the superclass's local validation.
		return handler.performLocationValidation(super.performLocalValidation());
	}

	void refreshAllFields() {
		// Fires a change for every editable key, so the view re-reads each one from the handler.
		final List<String> possibleOutboundProperty = Arrays.asList("dateFor", "description", "quantity", "value");

		for (final String string : possibleOutboundProperty) {
			fireEvent(new CustomValueChangeEvent(this, string));
		}
	}

	void refreshQuantity() {
		fireEvent(new CustomValueChangeEvent(this, "quantity"));
	}

	void refreshRate() {
		fireEvent(new CustomValueChangeEvent(this, "value"));
	}

	@Override
	public void select() {
	}

	/**
	 * Overriding so we can set values of calculated properties that don't have
	 * backing fields but values can still be flushed into them
	 */
	@Override
	public void setValueForKey(final String key, final Object value) {

		if (IS_ENABLED_KEY.equals(key)) {
			// Null and any string other than a case-insensitive "true" disable the line.
			final String text = value == null ? "false" : value.toString();
			handler.setIsEnabled(Boolean.valueOf(text));
		} else if ("dateFor".equals(key)) {
			// The casts throw ClassCastException if the view passes a value of another type.
			handler.setDate((Date) value);
		} else if ("description".equals(key)) {
			handler.setDescription((String) value);
		} else if ("quantity".equals(key)) {
			handler.setQuantity((BigDecimal) value);
		} else if ("value".equals(key)) {
			handler.setRate((Money) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	void updateFieldsAccess(final boolean enabled) {
		final List<String> editableFields = Arrays.asList("dateFor", "description", "quantity", "value");
		final Map<String, Integer> changes = new HashMap<String, Integer>();

		for (final String editable : editableFields) {
			// Editable fields get 4 when enabled and 1 when disabled. The unit overrides below are
			// put afterwards, so they replace these entries in the map.
			changes.put(editable, enabled ? 4 : 1);
		}

		if (isFixedCost() || isPerSessionCost() || isPerEnrolmentCost()) {
			changes.put("budgetedQuantity", 0);
			if (!isPerEnrolmentCost()) {
				changes.put("quantity", 0);
			} else {
				// Per-enrolment quantity is set to 1 even when the line is enabled, while fixed
				// and per-session quantity get 0.
				changes.put("quantity", 1);
			}
		}

		for (final Map.Entry<String, Integer> changeEntry : changes.entrySet()) {
			fireEvent(new AccessRightsChangeEvent(this, changeEntry.getKey(), changeEntry.getValue()));
		}

		updateIsEnabled();
		updateTotals();
	}

	/**
	 * Fire a change event on the field that changes to and from readonly
	 */
	private void updateIsEnabled() {
		fireEvent(new CustomValueChangeEvent(this, IS_ENABLED_KEY));
	}

	private void updateTotals() {
		// Fired on the root controller so the totals line re-reads its summed total through
		// SUBHEADINGS_DESCRIPTION_KEY.
		getRootController().fireEvent(new CustomValueChangeEvent(this, "total"), true);
		getRootController().fireEvent(new CustomValueChangeEvent(this, PayslipPaylinesTotalController.SUBHEADINGS_DESCRIPTION_KEY), true);
	}
}
