package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassCostEditView;
import ish.oncourse.view.entity.ClassCostExpenseEditView;
import ish.oncourse.view.entity.ClassCostIncomeEditView;
import ish.util.PercentFormatter;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.text.DefaultFormatter;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Controller class for CourseClassCost record edit form.
 * 
 */
public class ClassCostEditController extends EditController<ClassCost> {
	public static final String OVERRIDES_DEFAULT_PAYRATE_KEY = "overridesDefaultPayrate";

	public static final String MAIN_LABEL_KEY = "mainLabel";

	public static final String TOTAL_AMOUNT_LABEL_KEY = "totalAmountLabel";

	private static final List<String> CALCULATED_KEYS = Arrays.asList(
			"calculatedSubtotalAmountDescription", "calculatedSubtotalTypeDescription", "calculatedSubtotalAmount", "calculatedSubtotalAmountWithDescription",
			"calculatedOncostsSummaryDescription", "calculatedOncostsAmount", "calculatedTotalAmount");

	private static final List<String> CALCULATING_FIELD_KEYS = Arrays.asList(
			"definedTutorRole", "displayed_amount", "unitCount", "tax", "repetitionType", "maximumCost", "minimumCost", "onCostRate");

	private static final Logger logger = Logger.getLogger(ClassCostEditController.class);

	public static final String CALCULATED_ONCOSTS_AMOUNT_KEY = "calculatedOncostsAmount";

	public static final String CALCULATED_ONCOSTS_SUMMARY_DESCRIPTION_KEY = "calculatedOncostsSummaryDescription";

	public static final String CALCULATED_SUBTOTAL_AMOUNT_DESCRIPTION_KEY = "calculatedSubtotalAmountDescription";

	public static final String CALCULATED_SUBTOTAL_AMOUNT_KEY = "calculatedSubtotalAmount";

	public static final String CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY = "calculatedSubtotalAmountWithDescription";

	public static final String CALCULATED_SUBTOTAL_TYPE_DESCRIPTION_KEY = "calculatedSubtotalTypeDescription";

	public static final String CALCULATED_TOTAL_AMOUNT_KEY = "calculatedTotalAmount";

	public static ClassCostEditController newDelayedInitController(
			final ViewController controller, final CayenneContext context,
			final ViewController ownerController, final ClassCost cost,
			final Boolean modal) {
		final ClassCostEditController delayedController = new ClassCostEditController(
				controller, context, ownerController, cost, modal, true);
		if (ClassCostFlowType.WAGES.equals(cost.getFlowType())) {
			// set the overridesDefaultPayrate property directly, to avoid work
			// before init is called for this editcontroller
			boolean overrides = true;
			// The flag stays true only if every wage cost of this contact in the owner's class is
			// this cost itself; any other such cost makes it false and ends the loop.
			// ownerController must be an EditController whose record is a PersistentObject, and a
			// wage cost must have a contact.
			for (ClassCost otherCost : cost.getContact().getClassCosts()) {
				if (ClassCostFlowType.WAGES.equals(otherCost.getFlowType())
						&& otherCost
								.getCourseClass()
								.getRecordId()
								.equals(
										((PersistentObject) ((EditController) ownerController)
												.getRecord()).getRecordId())) {
					overrides = otherCost.equals(cost);
					if (!overrides) {
						break;
					}
				}
			}
			delayedController.setOverridesDefaultPayrate(overrides);
			return delayedController;
		} else {
			return delayedController;
		}
	}

	private Set<String> ignorableEventKeys;

	private boolean isInitialised;

	private boolean isViewInitialised;

	private Boolean overridesDefaultPayrate;

	public ClassCostEditController(final ViewController controller,
			final CayenneContext context, final ViewController ownerController,
			final ClassCost cost, final Boolean modal)
			throws IllegalStateException, NullPointerException {
		this(controller, context, ownerController, cost, modal, false);
	}

	/**
	 * Creates the controller; init() is called here unless delayInit is true.
	 */
	public ClassCostEditController(final ViewController controller,
			final CayenneContext context, final ViewController ownerController,
			final ClassCost cost, final Boolean modal, final Boolean delayInit)
			throws IllegalStateException, NullPointerException {
		super(controller, context, ownerController, cost, modal);
		logger.debug("init");
		if (!Boolean.TRUE.equals(delayInit)) {
			init();
		}
	}

	/**
	 * construct a Map of DefinedTutorRoles keyed by their String name
	 */
	private Map<String, ?> definedTutorRolesAsMap() {
		return DefinedTutorRole.mapALLRecordsToKey(getContext(),
				"name");
	}

	/**
	 * @see ish.oncourse.controller.EditController#dispose()
	 */
	@Override
	public boolean dispose() {
		// Only modal editors whose owner is a ClassEditController may reach this cast. The owner's
		// budget is refreshed and, for income items, the class fee is recomputed and its fee and
		// deposit fields told to reload. Nothing is pushed to the owner when the connection is
		// lost.
		if (isModal()
				&& getOwnerController() != null
				&& !controllerManager().isConnectionLost()) {
			((ClassEditController) getOwnerController()).refreshBudget();

			if (ClassCostFlowType.INCOME.equals(getRecord().getFlowType())) {
				((ClassEditController) getOwnerController()).getRecord()
						.updateClassFee();

				((ClassEditController) getOwnerController())
						.fireEvent(new CustomValueChangeEvent(
								getOwnerController(),
								"feeExGst"));

				((ClassEditController) getOwnerController())
						.fireEvent(new CustomValueChangeEvent(
								getOwnerController(),
								"fee_with_tax"));
				((ClassEditController) getOwnerController())
						.fireEvent(new CustomValueChangeEvent(
								getOwnerController(),
								"deposit"));
			}
		}
		return super.dispose();
	}

	private void firePropertyChangedEvent(String key, String eventName, Object value) {
		// Events are dropped until init() has built the view.
		if (isViewInitialised) {
			fireEvent(new CustomPropertyChangeEvent(this, key, eventName, value));
		}

	}

	private void fireValueChangedEvent(final String key) {
		if (isViewInitialised) {
			fireEvent(new CustomValueChangeEvent(this, key));
		}
	}

	/**
	 * Using the record's onCostRate and calculated subtotal amount, determine
	 * the calculated onCosts amount. This method returns zero when the
	 * calculated subtotal amount is null, and also returns zero when the
	 * record's onCostRate property is null.
	 * 
	 * @return the calculated onCosts amount as a Money object
	 */
	private Money getCalculatedOncostsAmount() {
		Money calculatedSubtotalAmount = getCalculatedSubtotalAmount();
		BigDecimal onCostRate = getRecord().getOnCostRate();
		Money money = Money.ZERO;
		if (calculatedSubtotalAmount != null && onCostRate != null) {
			money = calculatedSubtotalAmount;
			if (onCostRate != null) {
				// For example, a subtotal of 300.00 with a rate of 0.15 gives 45.00.
				money = money.multiply(onCostRate);
			}
		}
		return money;
	}

	/**
	 * Return a <code>String</code> that describes the on cost charge, and its
	 * rate: "onCosts", followed by " @ " and the formatted onCost rate when
	 * that is not blank.
	 * 
	 * @return the onCosts description
	 */
	private String getCalculatedOncostsSummaryDescription() {
		StringBuilder builder = new StringBuilder();
		builder.append("onCosts");
		DefaultFormatter formatterForKey = getFormatterForKey("onCostRate");
		try {
			String formatted = formatterForKey
					.valueToString(getValueForKey("onCostRate"));
			if (StringUtils.isNotBlank(formatted)) {
				builder.append(" @ ").append(formatted);
			}
		} catch (ParseException e) {
			builder.append("<unknown>");
		}
		return builder.toString();
	}

	/**
	 * Determine the calculated subtotal amount, based on the record's
	 * per-unit-amountExTax value and its recalculated unit count. If the
	 * per-unit amount ex tax is null, determine it based on the defined pay
	 * rate amount, if assigned. Return zero if no per-unit amount can be
	 * determined or if the recalculated unit count is null.
	 * 
	 * @return a Money value representing the calculated subtotal amount, or
	 *         zero.
	 */
	private Money getCalculatedSubtotalAmount() {
		Money perUnitAmount = getRecord().getPerUnitAmountExTax();
		// If the ClassCost record's attached to a definedTutorRole and
		// perUnitAmount is null, pull the rate from the PayRate for the role
		// applied from the course class.
		if (perUnitAmount == null && getRecord().getDefinedTutorRole() != null) {
			PayRate pr = getRecord().getDefinedTutorRole()
					.getPayRateForCourseClass(getRecord().getCourseClass());
			if (pr != null) {
				perUnitAmount = pr.getRate();
			}
		}
		BigDecimal unitCount = getRecord().recalculateUnitCount();
		Money money = Money.ZERO;
		if (perUnitAmount != null && unitCount != null) {
			// For example, 40.00 per unit and a recalculated count of 7.5 give 300.00. The role's
			// pay rate is used only when the record has no per-unit amount of its own.
			money = perUnitAmount.multiply(unitCount);
		}
		return money;
	}

	/**
	 * Per-unit amount followed by the repetition type name for the per-unit
	 * repetition types.
	 */
	private String getCalculatedSubtotalAmountDescription() {
		StringBuilder builder = new StringBuilder();
		ClassCostRepetitionType repetitionType = getRecord()
				.getRepetitionType();
		Money perUnitAmount = getRecord().getPerUnitAmountExTax();
		if (perUnitAmount != null) {
			builder.append(perUnitAmount.toString()).append(' ');
			if (ClassCostRepetitionType.PER_ENROLMENT.equals(repetitionType)
					|| ClassCostRepetitionType.PER_HOUR.equals(repetitionType)
					|| ClassCostRepetitionType.PER_SESSION.equals(repetitionType)
					|| ClassCostRepetitionType.PER_TIMETABLED_HOUR
							.equals(repetitionType)
					|| ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(repetitionType)) {
				builder.append(repetitionType.getDisplayName());
			}
		}
		return builder.toString();
	}

	/**
	 * Amount description and type description joined by a space.
	 */
	private String getCalculatedSubtotalAmountWithTypeDescription() {
		StringBuilder builder = new StringBuilder();
		String description = getCalculatedSubtotalAmountDescription();
		if (StringUtils.isNotBlank(description)) {
			builder.append(description);
		}
		String typeDesciption = getCalculatedSubtotalTypeDescription();
		if (StringUtils.isNotBlank(typeDesciption)) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(typeDesciption);
		}
		return builder.toString();
	}

	/**
	 * "@ count unit(s)" for the per-unit repetition types.
	 */
	private String getCalculatedSubtotalTypeDescription() {
		StringBuilder builder = new StringBuilder();
		ClassCostRepetitionType repetitionType = getRecord()
				.getRepetitionType();
		BigDecimal unitCount = getRecord().recalculateUnitCount();
		if (unitCount != null
				&& (ClassCostRepetitionType.PER_ENROLMENT.equals(repetitionType)
						|| ClassCostRepetitionType.PER_HOUR
								.equals(repetitionType)
						|| ClassCostRepetitionType.PER_SESSION
								.equals(repetitionType)
						|| ClassCostRepetitionType.PER_TIMETABLED_HOUR
								.equals(repetitionType) || ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR
								.equals(repetitionType))) {
			// longValue truncates, so the difference is zero only for whole counts: 3.00 is shown
			// as 3, while 2.50 stays 2.50. Dropping the scale also lets 1.00 become 1 and match
			// BigDecimal.ONE below, whose equals compares scale too.
			BigDecimal rounded = BigDecimal.valueOf(unitCount.longValue());
			BigDecimal difference = rounded.subtract(unitCount);
			if (BigDecimal.ZERO.compareTo(difference) == 0) {
				// use the rounded value because the difference was zero
				unitCount = rounded;
			}

			builder.append("@ ").append(unitCount).append(' ');
			
			if ( BigDecimal.ONE.equals(unitCount) ) {
				builder.append(repetitionType.getSingularUnitName());
			} else {
				builder.append(repetitionType.getMultipleUnitsName());
			}
			
		}
		return builder.toString();
	}

	/**
	 * With the numbers above, the total is 300.00 + 45.00 = 345.00.
	 */
	private Money getCalculatedTotalAmount() {
		Money oncosts = getCalculatedOncostsAmount();
		Money subtotal = getCalculatedSubtotalAmount();
		Money money = Money.ZERO;
		if (oncosts != null) {
			money = money.add(oncosts);
		}
		if (subtotal != null) {
			money = money.add(subtotal);
		}
		return money;
	}

	/**
	 * Overridden to provide a <code>Map</code> of pre-filled choices for a
	 * var-char list of values for the given <code>key</code>.
	 * 
	 * @param key
	 *            key for which to return a Map representing choice values to
	 *            text labels
	 * @return a <code>Map</code> of <code>Strings</code> with some of the
	 *         instance's values for the given <code>key</code> set as keys in
	 *         the map, and their corresponding Strings as labels.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		Map choices = super.getChoicesForKey(key);
		if ("definedTutorRole".equals(key)) {
			choices = definedTutorRolesAsMap();
		} else if ("repetitionType".equals(key)) {
			ClassCostFlowType flowType = (ClassCostFlowType) getValueForKey("flowType");
			// Only expense items keep DISCOUNT; the filtered copy is returned unmodifiable.
			if (!ClassCostFlowType.EXPENSE.equals(flowType)) {
				// we need to strip out the Discount item because we only allow
				// it if the flowtype is expense
				Map newChoices = new TreeMap();
				newChoices.putAll(choices);
				newChoices.remove(ClassCostRepetitionType.DISCOUNT.toString());
				choices = Collections.unmodifiableMap(newChoices);
			}
			if (getRecord().getContact() != null
					&& ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				// repetition types already used by other wage costs of the
				// same contact in this class are removed from the choices
				List<ClassCostRepetitionType> usedTypes = Arrays.asList(
						ClassCostRepetitionType.PER_ENROLMENT,
						ClassCostRepetitionType.PER_SESSION,
						ClassCostRepetitionType.PER_TIMETABLED_HOUR);
				// The course class must be set here. Only PER_ENROLMENT, PER_SESSION and
				// PER_TIMETABLED_HOUR are withheld, so this list never offers a second wage cost
				// of one of those types for the same contact in a class, while other types may
				// repeat.
				List<ClassCost> costs = getRecord().getCourseClass().getCosts();
				Set<String> types = new HashSet<String>();
				for (ClassCost cost : costs) {
					if (!getRecord().equals(cost)
							&& ClassCostFlowType.WAGES.equals(cost
									.getFlowType())
							&& getRecord().getContact().equals(
									cost.getContact())
							&& usedTypes.contains(cost.getRepetitionType())) {
						types.add(cost.getRepetitionType().getDisplayName());
					}
				}
				if (types.size() > 0) {
					Map newChoices = new TreeMap();
					newChoices.putAll(choices);
					for (String choice : types) {
						newChoices.remove(choice);
					}
					choices = Collections.unmodifiableMap(newChoices);
				}
			}
		} else if ("displayed_account".equals(key)) {
			// Returns straight away, so the account choices ignore whatever super provides for
			// this key.
			if (ClassCostFlowType.INCOME
					.equals(getRecord().getFlowType())) {
				return Account.getAccountsForType(AccountType.INCOME);
			} else {
				return Account.getAccountsForType(AccountType.EXPENSE);
			}
		}
		return choices;
	}

	private ClassCost getClassCost() {
		return getRecord();
	}

	/**
	 * Look for the CourseClassTutor object of this object's course class whose
	 * tutor is this object's contact's tutor. If found, return the 'defined
	 * tutor role' associated with that CourseClassTutor object. Return null in
	 * all other cases.
	 * 
	 * @return the DefinedTutorRole associated with the CourseClassTutor object
	 *         associated with this object's course class and contact, if both
	 *         exist; null otherwise.
	 */
	private DefinedTutorRole getCorrespondingDefinedTutorRole() {
		DefinedTutorRole definedTutorRole = null;
		Contact contact = getRecord().getContact();
		if (contact != null && contact.getTutor() != null
				&& getRecord().getCourseClass() != null) {
			// look for the associated CourseClassTutor using this record's
			// contact and the assigned course class.
			for (CourseClassTutor classTutor : getRecord().getCourseClass()
					.getTutorRoles()) {
				// The first course class tutor with this contact's tutor wins.
				if (contact.getTutor().equals(classTutor.getTutor())) {
					definedTutorRole = classTutor.getDefinedTutorRole();
					break;
				}
			}
		}
		return definedTutorRole;
	}

	/**
	 * Return a <code>String</code> describing this object, to be used in places
	 * like the window's titlebar.
	 * 
	 * @return "Budget item", followed by the flow type if one is set
	 */
	@Override
	public String getEntityName() {
		StringBuilder builder = new StringBuilder();
		builder.append("Budget item");
		if (getRecord() != null && getRecord().getFlowType() != null) {
			builder.append(": ");
			builder.append(getRecord().getFlowType().getDisplayName());
		}
		return builder.toString();
	}

	/**
	 * Override to return a custom formatter for the properties 'onCostRate'
	 * (percentage with two digits after the decimal point)
	 * 
	 * @param key
	 *            the name of the property for which to return a formatter
	 * @return a <code>DefaultFormatter</code>-derived object configured for the
	 *         given <code>key</code>
	 */
	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if ("onCostRate".equals(key)) {
			// A new formatter with two decimal places is created on every call.
			return new PercentFormatter(2);
		} else {
			return super.getFormatterForKey(key);
		}
	}

	/**
	 * Return the main label for this object's editor.
	 * 
	 * @return the main label for this object's editor, which describes the type
	 *         of object, and for wage-type budget items, the contact's name.
	 */
	public String getMainLabel() {
		StringBuilder builder = new StringBuilder();
		ClassCostFlowType flowType = (ClassCostFlowType) getValueForKey("flowType");
		// Wage items must have a contact here.
		if (ClassCostFlowType.WAGES.equals(flowType)) {
			builder.append("Wages for ");
			builder.append(getRecord().getContact().getFullName());
			if (getRecord().getContact().getTutor() != null) {
				builder.append(" (Tutor)");
			}
		} else if (ClassCostFlowType.EXPENSE.equals(flowType)) {
			builder.append("Expense");
		} else if (ClassCostFlowType.INCOME.equals(flowType)) {
			builder.append("Income");
		}

		return builder.toString();
	}

	/**
	 * A getter for the boolean value, "overridesDefaultPayrate". Defaults to
	 * false only for wage items with a contact.
	 */
	public boolean getOverridesDefaultPayrate() {
		// Computed once and then cached: later changes to the contact or flow type do not change
		// it; only setOverridesDefaultPayrate does.
		if (overridesDefaultPayrate == null) {
			overridesDefaultPayrate = (getRecord() == null
					|| getRecord().getContact() == null
					|| !ClassCostFlowType.WAGES.equals(getRecord()
							.getFlowType()));
		}
		return overridesDefaultPayrate;
	}

	/**
	 * Returns the value of 'description' property.
	 * 
	 * @return the value of 'description' property.
	 */
	@Override
	public String getRecordDescription() {
		return getClassCost().getDescription();
	}

	/**
	 * Overridden to provide the values of the virtual and calculated keys of
	 * this editor.
	 * 
	 * @param key
	 *            the name of the property for which to return the value
	 * @return an object
	 */
	@Override
	public Object getValueForKey(String key) {
		if (OVERRIDES_DEFAULT_PAYRATE_KEY.equals(key)) {
			// special virtual key for "overrides default pay rate?" choice,
			// used for selecting from views in this editor.
			return this.getOverridesDefaultPayrate();
		} else if (MAIN_LABEL_KEY.equals(key)) {
			return getMainLabel();
		} else if (TOTAL_AMOUNT_LABEL_KEY.equals(key)) {
			return "Total amount for this class";
		} else if ("unitCount".equals(key)) {
			// unitCount is always the recalculated count, never a stored one.
			return getRecord().recalculateUnitCount();
		} else if (CALCULATED_SUBTOTAL_AMOUNT_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalAmountDescription();
		} else if (CALCULATED_SUBTOTAL_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalTypeDescription();
		} else if (CALCULATED_SUBTOTAL_AMOUNT_KEY.equals(key)) {
			return getCalculatedSubtotalAmount();
		} else if (CALCULATED_SUBTOTAL_AMOUNT_WITH_TYPE_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedSubtotalAmountWithTypeDescription();
		} else if (CALCULATED_ONCOSTS_SUMMARY_DESCRIPTION_KEY.equals(key)) {
			return getCalculatedOncostsSummaryDescription();
		} else if (CALCULATED_ONCOSTS_AMOUNT_KEY.equals(key)) {
			return getCalculatedOncostsAmount();
		} else if (CALCULATED_TOTAL_AMOUNT_KEY.equals(key)) {
			return getCalculatedTotalAmount();
		} else {
			return super.getValueForKey(key);
		}
	}

	/** overridden to handle setting the view before super.init() is called. */
	@Override
	public void init() {
		// The first call, made from the constructor unless init is delayed, only creates
		// ignorableEventKeys; the view, the course class link and super.init() wait for a second
		// call. Until that first call, setValueForKey throws for every key except
		// invoiceToStudent, because it reads ignorableEventKeys.
		if (!isInitialised) {
			isInitialised = true;
			ignorableEventKeys = new HashSet<String>();
		} else {
			// The course class is linked before the view is built, so the code below and the views
			// can read it for a new record.
			if (isNewRecord() && isModal() && getOwnerController() != null
					&& getOwnerController() instanceof ClassEditController) {
				getClassCost().setCourseClass(
						((ClassEditController) getOwnerController())
								.getRecord());
			}
			if (ClassCostFlowType.INCOME.equals(getRecord().getFlowType())) {
				setViewPanel(new ClassCostIncomeEditView(this),
						"CONTROL_PANEL_EDIT");
			} else if (ClassCostFlowType.EXPENSE.equals(getRecord()
					.getFlowType())) {
				setViewPanel(new ClassCostExpenseEditView(this),
						"CONTROL_PANEL_EDIT");
				// New expense items default to the expenses account when none is set, with any
				// failure to find it ignored, and start with a zero amount.
				if (isNewRecord()) {
					try {
						if (getRecord().getAccount() == null) {
							getRecord().setAccount(
									Account.getDefaultExpensesAccount(getContext()));
						}
					} catch (Exception e) {
						// ignored, the account stays unset
					}
					if (getRecord().getPerUnitAmountExTax() == null) {
						getRecord().setPerUnitAmountExTax(Money.ZERO);
					}
				}
			} else {
				setViewPanel(new ClassCostEditView(this),
						"CONTROL_PANEL_EDIT");
			}
			// Set before super.init() so that updateFields and the fire helpers, which do nothing
			// until this flag is true, already act on anything super.init() triggers.
			isViewInitialised = true;
			super.init();
			fireEvent(new CustomPropertyChangeEvent(this,
					"displayed_amount", "label_changed",
					ClassCostRepetitionType.FIXED.equals(getClassCost()
							.getRepetitionType()) ? "Cost" : "Cost each"));
			updateFields();
			processValidation();
		}
	}

	/**
	 * Validation for this Dialog, which includes the rules for the definedRole
	 * property and the pay rate and pay rate type propreties.
	 * 
	 * @return the validation result with any warnings added
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();
		// compare the record's role, rate, type and oncosts with those of the
		// chosen role and of the tutor's role in this class, and add warnings
		// for the differences found.
		DefinedTutorRole definedTutorRole = getRecord().getDefinedTutorRole();
		ClassCostRepetitionType repetitionType = getRecord()
				.getRepetitionType();
		DefinedTutorRole associatedRole = getCorrespondingDefinedTutorRole();
		boolean rateUndefined = false;
		boolean typeUndefined = false;
		boolean typeMismatch = false;
		if (definedTutorRole != null) {
			typeMismatch = true;
			if (associatedRole != null
					&& !definedTutorRole.equals(associatedRole)) {
				// the selected role is not the one assigned to the tutor in
				// this class
				validationResult
						.addWarning(ValidationWarning
								.validationWarning(
										this,
										"definedTutorRole",
										"The selected role differs from the role assigned to the tutor for this class."));
			}
			PayRate relevantPayRate = getRecord().getRelevantPayRate();
			Money amountExTax = getRecord().getPerUnitAmountExTax();
			rateUndefined = relevantPayRate == null || relevantPayRate.getRate() == null;
			if (relevantPayRate != null && relevantPayRate.getRate() != null) {
				// we have a rate defined
				rateUndefined = false;
				if (amountExTax != null && !amountExTax.equals(relevantPayRate.getRate())) {
					// the entered amount doesn't equal the defined rate
					if (amountExTax.compareTo(relevantPayRate.getRate()) != 0) {
						// they're not equal, even when applying the comparison
						validationResult.addWarning(ValidationWarning
										.validationWarning(
												this,
												"displayed_amount",
												"The rate/amount entered differs from, and will override, what is defined for the chosen role."));
					} else {
						// the two differ only by scale
						validationResult
								.addWarning(ValidationWarning
										.validationWarning(
												this,
												"displayed_amount",
												"The rate/amount entered happens to equal what is defined for the role, but will override any automatic updating from defined pay rates for the role."));
					}
				}
			} else if (amountExTax != null) {
				// an amount was entered but the role defines no rate
				rateUndefined = false;
				validationResult
						.addWarning(ValidationWarning
								.validationWarning(
										this,
										"displayed_amount",
										"The rate/amount entered differs from, and will override, what is defined for the chosen role, which is undefined."));
			}
			// determine whether the defined repetition type and the entered one
			// are the same.
			ClassCostRepetitionType definedType = relevantPayRate == null
					|| relevantPayRate.getType() == null ? null
					: relevantPayRate.getType();
			typeUndefined = definedType == null;
			// -1 stands for an unset type, so two unset types also count as a match and clear both
			// typeUndefined and typeMismatch. The "Custom value selected" warning therefore
			// appears only when the role's pay rate defines no type but one is selected, and
			// typeMismatch, set whenever a role is chosen, survives only when the two types
			// differ.
			int definedTypeInt = definedType == null ? -1 : definedType
					.getDatabaseValue().intValue();
			int selectedTypeInt = repetitionType == null ? -1 : repetitionType
					.getDatabaseValue().intValue();
			if ( definedTypeInt == selectedTypeInt ) {
				// the types match (or are both undefined)
				typeUndefined = false;
				typeMismatch = false;
			}
			if (getRecord().getOnCostRate() != null) {
				// is the rate the same as that of the relevant pay rate?
				PayRate onCostsPayRate = getRecord().getRelevantPayRate();
				// compareTo ignores scale, so 0.15 and 0.150 count as the same oncost rate. Any
				// oncost rate entered when the role has no pay rate, or no oncost rate, gives the
				// warning.
				if (onCostsPayRate == null || onCostsPayRate.getOncostRate() == null || onCostsPayRate.getOncostRate().compareTo(getRecord().getOnCostRate()) != 0) {
					validationResult.addWarning(ValidationWarning.validationWarning(this, "onCostRate", "The oncosts amount entered differs from and overrides the chosen role's oncosts value."));
				}
			}
		}
		if (rateUndefined) {
			validationResult.addWarning(ValidationWarning.validationWarning(
					this, "displayed_amount",
					"The selected role does not defined a wage rate."));
		}
		if (typeUndefined) {
			validationResult
					.addWarning(ValidationWarning
							.validationWarning(
									this,
									"repetitionType",
									"Custom value selected. The selected role does not define a wage type."));
		} else if (typeMismatch) {
			// the entered type doesn't match the defined role's type
			validationResult.addWarning(ValidationWarning.validationWarning(
							this, "repetitionType",
							"The selected type does not match the defined role's type."));
		}
		logger.debug("result:" + validationResult);
		return validationResult;
	}

	private void resetMaskNoneValues(Map<String, Integer> mask, Set<String> ignorables) {
		if (mask != null) {
			// key is the binding key, value is the access mask value for
			// the binding key
			logger.debug("ignored:" + ignorables);
			for (String key : mask.keySet()) {
				if (ignorables == null
						|| !ignorables.contains(key)) {
					Integer value = mask.get(key);
					if (value != null && value.equals(0)) {
						// we're disabling or hiding this control: so blank out
						// the old value
						try {
							// While the key is in ignorableEventKeys, setValueForKey stores the
							// null but returns before its dependent handling, so clearing a masked
							// field does not call updateFields again from inside updateFields. The
							// finally removes the key even if the assignment throws.
							ignorableEventKeys.add(key);
							logger.debug("setting null for key:" + key);
							setValueForKey(key, null);
						} finally {
							ignorableEventKeys.remove(key);
						}
						fireEvent(new CustomValueChangeEvent(this, key));
					}
				}
			}
		}
	}

	public void setOverridesDefaultPayrate(boolean value) {
		overridesDefaultPayrate = Boolean.valueOf(value);
	}

	/**
	 * Sets the record, refreshes the label of the displayed amount and
	 * updates the fields (which does nothing until the view is initialised).
	 * 
	 * @param object
	 */
	@Override
	public void setRecord(final PersistentObjectI object) {
		super.setRecord(object);
		// Fired directly rather than through firePropertyChangedEvent, so the label event goes out
		// even before the view exists; updateFields still does nothing until then.
		fireEvent(new CustomPropertyChangeEvent(this,
				"displayed_amount", "label_changed",
				ClassCostRepetitionType.FIXED.equals(getClassCost()
						.getRepetitionType()) ? "Cost" : "Cost each"));
		updateFields();
	}

	/**
	 * Overridden to update dependent values, events and access masks.
	 * 
	 * @param key
	 *            the name of the property for which to assign the value
	 * @param value
	 *            the value to assign
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		if ("invoiceToStudent".equals(key)) {
			// special handling for the 'invoiceToStudent' property: the
			// value stored is false when invoiced to the contact, true
			// otherwise.
			if (value.equals(ClassCost.INVOICE_TO_CONTACT)) {
				super.setValueForKey("invoiceToStudent", false);
			} else {
				super.setValueForKey("invoiceToStudent", true);
			}
			// here we update the access mask settings
			updateFields();
			return;
		} else {
			super.setValueForKey(key, value);
			// Keys being blanked by resetMaskNoneValues stop here, after the value is stored, so
			// no dependent updates or calculated-value events follow.
			if (ignorableEventKeys.contains(key)) {
				// skip this processing if we've assigned null for the purpose
				// of remove a value from the GUI.
				return;
			}
			if (OVERRIDES_DEFAULT_PAYRATE_KEY.equals(key)) {
				// update the view, as well as access masks.
				setOverridesDefaultPayrate(Boolean.valueOf(value == null ? "false" : value
						.toString()));
				updateFields();
			}
			if ("contact".equals(key) || "flowType".equals(key)) {
				// for wage items of a tutor contact, assign the role of the
				// corresponding course class tutor and the repetition type
				// of its pay rate.
				updateTutorRole(getRecord().getContact(), getRecord()
						.getFlowType());
				if ("flowType".equals(key)) {
					fireValueChangedEvent("repetitionType");
				}
				updateFields();
			}
			if ("repetitionType".equals(key)) {
				// update the display amount label (Cost or Cost each) and
				// the access masks, some of which depend on the repetition
				// type.
				firePropertyChangedEvent("displayed_amount",
						"label_changed", ClassCostRepetitionType.FIXED
								.equals(getClassCost()
										.getRepetitionType()) ? "Cost"
								: "Cost each");
				updateFields();
			}
			if ("definedTutorRole".equals(key)) {
				// copy the payRate
				DefinedTutorRole role = (DefinedTutorRole) getValueForKey("definedTutorRole");
				if (role != null) {
					PayRate payRate = role
							.getPayRateForCourseClass(getRecord()
									.getCourseClass());
					if (payRate != null) {
						Money rate = payRate.getRate();
						if (rate != null) {
							// assign a copy of the rate, not the same Money object
							Money money = new Money(rate.toBigDecimal());
							getRecord().setPerUnitAmountExTax(money);
							fireValueChangedEvent("displayed_amount");
							ClassCostRepetitionType repetitionType = payRate
									.getType();
							if (repetitionType != null) {
								// Set on the record directly, bypassing this controller's
								// setValueForKey, so the Cost/Cost each label is not refreshed
								// here; updateFields below still reapplies the masks for the new
								// type.
								getRecord()
										.setValueForKey(
												"repetitionType",
												repetitionType);
								fireValueChangedEvent("repetitionType");
							}
						}
					}
				}
				updateFields();
			}
			// for a number of keys, we have to fire events to indicate that
			// the values of certain virtual properties that are derived from
			// these key values must be refreshed.
			if (CALCULATING_FIELD_KEYS.contains(key)) {
				for (String calculatedKey : CALCULATED_KEYS) {
					fireValueChangedEvent(calculatedKey);
				}
			}
		}
	}

	/**
	 * This is where we do the work of enabling and disabling the several
	 * controls in this view, based on various property values in this object.
	 * Access masks are computed per key and fired as AccessRightsChangeEvents;
	 * keys masked to 0 and not ignorable have their values reset to null.
	 */
	private void updateFields() {

		if (!isViewInitialised) {
			// do not do anything if the view hasn't been initialized yet!
			return;
		}
		// Every key in this set starts at mask 0, so a key that no branch below raises is reset to
		// null unless it is in ignorables. Tax is never raised for wage items, and onCostRate is 0
		// whenever the default pay rate is not overridden, so both are cleared on every update of
		// such items.
		Map<String, Integer> mask = new HashMap<String, Integer>();
		Set<String> keys = new HashSet<String>(Arrays.asList(
				OVERRIDES_DEFAULT_PAYRATE_KEY, TOTAL_AMOUNT_LABEL_KEY,
				"definedTutorRole",
				"description", "contact",
				"flowType", "isSunk",
				"repetitionType",
				"unitCount", "displayed_amount",
				"tax", "maximumCost",
				"minimumCost", "onCostRate"));
		Set<String> ignorables = new HashSet<String>();
		// keys whose values are never reset to null
		ignorables.addAll(Arrays.asList(OVERRIDES_DEFAULT_PAYRATE_KEY,
				TOTAL_AMOUNT_LABEL_KEY, "unitCount",
				"isSunk"));

		ignorables.add("flowType");
		for (String key : keys) {
			mask.put(key, 0);
		}
		int rateDrivenMask = getOverridesDefaultPayrate() ? 4
				: 0;
		logger.debug("rateDrivenMask:" + rateDrivenMask);

		// Without an override, the rate-driven fields are masked but keep their values, so a rate
		// and type copied from the role survive.
		if (0 == rateDrivenMask) {
			ignorables.add("contact");
			ignorables.add("definedTutorRole");
			ignorables.add("repetitionType");
			ignorables.add("unitCount");
			ignorables.add("displayed_amount");
			ignorables.add("maximumCost");
			ignorables.add("minimumCost");
			ignorables.add(OVERRIDES_DEFAULT_PAYRATE_KEY);
		}

		mask.put("contact", 4);
		mask.put("description", 4);
		mask.put("onCostRate", rateDrivenMask); // follows the override setting

		if (ClassCostFlowType.EXPENSE.equals(getRecord().getFlowType())) {
			mask.put("displayed_account", 4);
			mask.put("repetitionType", 4);
		} else if (ClassCostFlowType.INCOME.equals(getRecord().getFlowType())) {
			// set the contact and payableOnEnrolment masks based on the
			// value of 'invoiceToStudent'
			ignorables.add("invoiceToStudent");
			// For income items, the contact gets mask 1 when invoiced to the student and
			// payableOnEnrolment gets 4; otherwise the two are swapped.
			if (ClassCost.INVOICE_TO_STUDENT.equals(getValueForKey("invoiceToStudent"))) {
				mask.put("contact", 1);
				mask.put("payableOnEnrolment", 4);
			} else {
				mask.put("contact", 4);
				mask.put("payableOnEnrolment", 1);
			}
		} else if (ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
			// the definedTutorRole mask depends on whether the user
			// overrides the default assignments
			if (getOverridesDefaultPayrate()) {
				mask.put("definedTutorRole", rateDrivenMask);
			} else {
				mask.put("definedTutorRole", 1);
			}
			// displayed_account is not in ignorables, so a wage item that does not override the
			// default pay rate has its account reset to null on each update.
			mask.put("displayed_account", rateDrivenMask);
			mask.put("contact", 0);
			ignorables.add("contact");
			if (getOverridesDefaultPayrate()) {
				// When overriding, the override choice gets mask 0 but keeps its value, because it
				// is always in ignorables.
				mask.put(OVERRIDES_DEFAULT_PAYRATE_KEY, 0);
			} else {
				// depends on the user's right to override tutor pay rates
				if (!LoginController.getCurrentUser().can(
						KeyCode.SPECIAL_OVERRIDE_TUTOR_PAYRATE, 4)) {
					mask.put(OVERRIDES_DEFAULT_PAYRATE_KEY,
							1);
				} else {
					mask.put(OVERRIDES_DEFAULT_PAYRATE_KEY,
							4);
				}
			}
		}
		// masks depending on the repetition type
		if (ClassCostRepetitionType.DISCOUNT.equals(getClassCost()
				.getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("unitCount", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
			mask.put("maximumCost", rateDrivenMask);
			mask.put("minimumCost", rateDrivenMask);
			mask.put(TOTAL_AMOUNT_LABEL_KEY, 4);
		} else if (ClassCostRepetitionType.FIXED.equals(getClassCost()
				.getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
		} else if (ClassCostRepetitionType.PER_ENROLMENT
				.equals(getClassCost().getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				// tax mask is only set if the flowType is NOT wages
				mask.put("tax", 4);
			}
			mask.put("maximumCost", rateDrivenMask);
			mask.put("minimumCost", rateDrivenMask);
			mask.put(TOTAL_AMOUNT_LABEL_KEY, 4);
		} else if (ClassCostRepetitionType.PER_HOUR.equals(getClassCost()
				.getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("unitCount", 4);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getClassCost()
				.getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
			mask.put("maximumCost", rateDrivenMask);
			mask.put("minimumCost", rateDrivenMask);
			mask.put(TOTAL_AMOUNT_LABEL_KEY, 4);
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR
				.equals(getClassCost().getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR
				.equals(getClassCost().getRepetitionType())) {
			mask.put("isSunk", 4);
			mask.put("repetitionType", rateDrivenMask);
			mask.put("displayed_amount", rateDrivenMask);
			if (!ClassCostFlowType.WAGES.equals(getRecord().getFlowType())) {
				mask.put("tax", 4);
			}
		}

		// Finally, reset the values of keys with a mask of 0 that are not
		// found in 'ignorables'.
		resetMaskNoneValues(mask, ignorables);

		// Validation runs after the reset so its warnings see the cleared values, and the new
		// masks are sent to the view only after both.
		processValidation();

		// now we fire the new mask settings for each key
		for (String key : mask.keySet()) {
			fireEvent(new AccessRightsChangeEvent(this, key, mask.get(key)
					.intValue()));
		}
	}

	/**
	 * For wage items of a tutor contact, assign the role of the corresponding
	 * course class tutor, and the repetition type of that role's pay rate if
	 * it defines one.
	 * 
	 * @param contact
	 * @param flowType
	 */
	private void updateTutorRole(Contact contact, ClassCostFlowType flowType) {
		DefinedTutorRole role = null;
		if (contact != null && ClassCostFlowType.WAGES.equals(flowType)
				&& getRecord().getCourseClass() != null
				&& contact.getTutor() != null) {
			role = getCorrespondingDefinedTutorRole();
			if (role != null) {
				PayRate rate = role.getPayRateForCourseClass(getRecord()
						.getCourseClass());
				// This assignment copies the role's pay rate and type into the record. The type is
				// then set again through setValueForKey so that the label and masks follow it, and
				// the explicit events refresh the view's combo boxes.
				setValueForKey("definedTutorRole", role);
				// assigning the definedTutorRole needs an event to update the
				// view's definedTutorRole combobox.
				fireEvent(new CustomValueChangeEvent(this, "definedTutorRole"));
				if (rate != null && rate.getType() != null) {
					setValueForKey("repetitionType", rate.getType());
					fireEvent(new CustomValueChangeEvent(this,
							"repetitionType"));
				}
			}
		}
	}
	
}
