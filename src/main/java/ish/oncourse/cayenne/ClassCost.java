/*
 * Keeps the cost line of a course class: it works out budgeted and actual amounts, checks the
 * record before save, serves computed display keys and creates pay lines for wage costs. Most cost
 * paths choose a branch by repetition type, then multiply the per-unit amount by a unit count
 * taken from sessions, enrolments or hours, and some then apply an on-cost multiplier and clamp to
 * the minimum and maximum cost. When no amount is stored on a wage cost, the per-unit amount and
 * on-cost rate fall back to the defined tutor role's pay rates. The amount and tax setters
 * recompute the stored per-unit tax amount, and setting the repetition type recomputes the stored
 * unit count. updatePayslipLines creates PayLine objects in this object's context only after the
 * class has started, and skips sessions that already have lines.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._ClassCost;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollLine;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * This class extends {@link _ClassCost} adding any required 
 * custom logic to support the business rules surrounding class costs.
 *
 */
public class ClassCost extends _ClassCost implements IPayrollCosting {

	private static final long serialVersionUID = 1L;

	/**
	 * The generated property keys followed by the two display keys, in insertion order; the static
	 * block below fills it and wraps it so it cannot be changed.
	 */
	public static final Set<String> allPropertyKeys;

	private static Logger logger = Logger.getLogger(ClassCost.class);

	/**
	 * Display keys with no stored attribute behind them; getValueForKey and setValueForKey map
	 * them onto the account, the tutor role's expense account and the per-unit amount.
	 */
	public static final String DISPLAYED_AMOUNT_EX_TAX_PROP = "displayed_amount";
	public static final String DISPLAYED_ACCOUNT_PROP = "displayed_account";


	/**
	 * Read-only computed keys: getValueForKey answers them, while setValueForKey has no branch for
	 * them and passes them to the superclass.
	 */
	public static final String TYPE_SUMMARY = "type_summary";
	public static final String INCOME = "income";
	public static final String EXPENSE = "expense";

	/**
	 * Values for the invoiceToStudent flag; onEntityCreation sets false, which is the
	 * INVOICE_TO_CONTACT value.
	 */
	public static final Boolean INVOICE_TO_STUDENT = Boolean.TRUE;
	public static final Boolean INVOICE_TO_CONTACT = Boolean.FALSE;

	static {
		Set<String> propertyKeys = new LinkedHashSet<String>(_ClassCost._PropertyKeys);

		propertyKeys.add(DISPLAYED_AMOUNT_EX_TAX_PROP);
		propertyKeys.add(DISPLAYED_ACCOUNT_PROP);

		allPropertyKeys = Collections.unmodifiableSet(propertyKeys);
	}

	/**
	 * The "tax" key offers every tax from Tax.getTaxes, and every other key uses the generic
	 * choices for this class.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if ("tax".equals(key)) {
			return Tax.getTaxes();
		}
		return PersistentObject.getChoicesForKey(ClassCost.class, key);
	}

	/**
	 * Gives the value types of the computed keys so views can type their columns; any other key is
	 * answered by the generated class.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (DISPLAYED_AMOUNT_EX_TAX_PROP.equals(key) || INCOME.equals(key) || EXPENSE.equals(key)) {
			return Money.class;
		} else if (TYPE_SUMMARY.equals(key)) {
			return String.class;
		} else if (DISPLAYED_ACCOUNT_PROP.equals(key)) {
			return Account.class;
		} else {
			return _ClassCost.getDataTypeForKey(key);
		}

	}

	/**
	 * Each default is set only while its field is still null, so values given before creation are
	 * kept.
	 */
	public void onEntityCreation() {
		super.onEntityCreation();
		if (super.getTax() == null) {
			try {
				// setTax also recomputes the per-unit tax amount. If the default tax lookup
				// throws, the error is logged and tax stays null, which validateForSave later
				// reports for non-wage costs.
				setTax(Tax.getDefaultTax((CayenneContext) getObjectContext()));
			} catch (Exception e) {
				logger.error("No default tax available", e);
			}
		}

		if (super.getRepetitionType() == null) {
			setRepetitionType(ClassCostRepetitionType.FIXED);
		}

		if (super.getFlowType() == null) {
			setFlowType(ClassCostFlowType.EXPENSE);
		}

		// Matters only when setTax was not called above, because updatePerUnitTaxAmount already
		// stores a tax amount whenever it runs.
		if (super.getPerUnitTaxAmount() == null) {
			setPerUnitTaxAmount(Money.ZERO);
		}

		// New costs default to invoicing the contact and to being payable on enrolment.
		if (getInvoiceToStudent() == null) {
			setInvoiceToStudent(false);
		}
		if (getPayableOnEnrolment() == null) {
			setPayableOnEnrolment(true);
		}

		if (super.getIsSunk() == null) {
			setIsSunk(false);
		}

	}

	/**
	 * Failures are added one by one and never stop the checks, so a single save shows every
	 * problem on the form at once.
	 */
	public void validateForSave(ValidationResult fValidationResult) {

		// The project's own ValidationResult records which objects it has already checked;
		// returning early keeps the same failures from being added twice when validation is
		// reached again for this object.
		if (fValidationResult instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) fValidationResult).isValidated(this, ClassCost.class)) {
			return;
		}
		super.validateForSave(fValidationResult);

		if (StringUtils.isBlank(getDescription())) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "description",
					"You must enter a description for this cost."));
		}

		if (getFlowType() == null) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "flowType",
					"You must choose a funding source for this cost."));
		}

		// A negative maximum is reported and the min/max comparison is skipped. For minimum 50 and
		// maximum 20 this block and the next both fire, so maximumCost and minimumCost are each
		// flagged.
		if (getMaximumCost() != null) {
			if (getMaximumCost().isLessThan(Money.ZERO)) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "maximumCost",
						"The maximum cost cannot be less than zero."));
			} else if (getMinimumCost() != null && getMinimumCost().isGreaterThan(getMaximumCost())) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "maximumCost",
						"The maximum cost cannot be less than the minimum cost."));
			}
		}

		if (getMinimumCost() != null) {
			if (getMinimumCost().isLessThan(Money.ZERO)) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "minimumCost",
						"The minimum cost cannot be less than zero."));
			} else if (getMaximumCost() != null && getMaximumCost().isLessThan(getMinimumCost())) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "minimumCost",
						"The minimum cost cannot be greater than the maximum cost."));
			}
		}

		// getPerUnitAmountExTax already falls back to the tutor role's pay rate for wages, so null
		// here means no amount could be found. For wages only a missing tutor role is reported,
		// while other flows need an explicit amount.
		if (getPerUnitAmountExTax() == null) {
			if (ClassCostFlowType.WAGES.equals(getFlowType())) {
				if (getDefinedTutorRole() == null) {
					fValidationResult.addFailure(ValidationFailure.validationFailure(this, "definedTutorRole",
							"You must enter a tutor role."));
				}
			} else {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "perUnitAmountExTax",
						"You must enter an amount greater than or equal to zero."));
				// The display key is flagged as well so the failure attaches to the amount field
				// the form binds to.
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, DISPLAYED_AMOUNT_EX_TAX_PROP,
						"You must enter an amount greater than or equal to zero."));
			}
		} else if (Money.ZERO.isGreaterThan(getPerUnitAmountExTax())) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "perUnitAmountExTax",
					"You must enter an amount greater than or equal to zero."));
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, DISPLAYED_AMOUNT_EX_TAX_PROP,
					"You must enter an amount greater than or equal to zero."));
		}

		if (getRepetitionType() == null) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "repetitionType",
					"You must enter a type for this cost."));
		}

		// A per-hour cost has no derived count, and recalculateUnitCount then just reads back the
		// stored value, so the user has to enter one.
		if (getUnitCount() == null) {
			if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
				if(recalculateUnitCount() == null) {
					fValidationResult.addFailure(ValidationFailure.validationFailure(this, "unitCount",
							"You must enter a unit count for this cost type."));
				}
			}
		} else {
			// These types take their units from the class, and setUnitCount stores null for per
			// session, per timetabled hour and per enrolment, so a stored count here has been set
			// by some other path.
			if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType()) || ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType()) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "unitCount",
						"A unit count is not applicable for this cost type."));
			} else if (getUnitCount().compareTo(BigDecimal.ONE) > 0 && ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "unitCount",
						"A unit count greater than one is not applicable for a fixed cost type."));
			}
		}

		if (getCourseClass() == null) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "courseClass",
					"You must enter a class for this cost."));
		}
		

		// Only wage costs need a contact, because pay lines are generated for that contact.
		if (getContact() == null) {
			if(ClassCostFlowType.WAGES.equals(getFlowType())) {
			fValidationResult.addFailure(ValidationFailure.validationFailure(this, "contact",
					"The contact must be selected for wages."));
			}
		}

		// Tax is required for every non-wage cost and rejected for wages. Since onEntityCreation
		// assigns the default tax, a new cost switched to wages must have its tax cleared before
		// it can be saved.
		if (getTax() == null) {
			if (!ClassCostFlowType.WAGES.equals(getFlowType())) {
			fValidationResult
						.addFailure(ValidationFailure.validationFailure(this, "tax",
								"You must enter a tax for this cost."));
			}
		} else  {
		if (ClassCostFlowType.WAGES.equals(getFlowType())) {
				fValidationResult
						.addFailure(ValidationFailure.validationFailure(this, "tax",
								"Tax is not applicable for wage costs."));
			}
		}

		// A missing account is accepted when the tutor role has an expense account, the same
		// fallback getValueForKey uses for displayed_account.
		if (getAccount() == null) {
			if ((getDefinedTutorRole() == null || (getDefinedTutorRole().getExpenseAccount() == null))) {
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, "account",
						"You must enter an account for this cost."));
				fValidationResult.addFailure(ValidationFailure.validationFailure(this, DISPLAYED_ACCOUNT_PROP,
						"You must enter an account for this cost."));
			}
		}
	}

	/**
	 * Projects the cost for a given number of enrolments. Example: per enrolment at 20.00 with 10
	 * enrolments gives 200.00, an on-cost rate of 0.10 makes it 220.00, and a maximum of 150.00
	 * caps it at 150.00.
	 */
	public Money getActualCost(int enrolments) {
		Money cost = Money.ZERO;
		if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax();
			}
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {

			// The session count needs a course class, so this branch expects one to be set.
			Integer sessionCount = getCourseClass().getSessionsCount();
			if (ClassCostFlowType.WAGES.equals(getFlowType())) {
				// get the number of sessions in all tabs for which this tutor
				// is attending
				sessionCount = getSessionsCountForTutor();

			} else if (sessionCount == null) {
				// Non-wage costs fall back to the size of the session list when the class holds no
				// session count.
				sessionCount = getCourseClass().getSessions().size();
			}
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax().multiply(sessionCount);
			}
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax().multiply(enrolments);
			}
		} else if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
			// getVirtualUnitCount has no derived value for per-hour costs, so without a stored
			// unit count the cost is zero.
			if (getVirtualUnitCount() == null) {
				cost = Money.ZERO;
			} else {
				if (getPerUnitAmountExTax() != null) {
					cost = getPerUnitAmountExTax().multiply(getVirtualUnitCount());
				}
			}
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				// Non-wage costs use the class's classroom hours, and wages sum the payable hours
				// of the contact's sessions ending by the class end.
				cost = getPerUnitAmountExTax().multiply(getSessionPayableHours(getCourseClass().getEndDateTime()));
			}
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				// Amount multiplied by enrolments and then by hours, e.g. 5.00 × 10 × 12 h =
				// 600.00.
				cost = getPerUnitAmountExTax().multiply(enrolments).multiply(getSessionPayableHours(getCourseClass().getEndDateTime()));
			}
		}

		// The rate is applied as a multiplier of one plus the rate, so 0.25 gives ×1.25. The !=
		// compares references; getOnCostRate returns the BigDecimal.ZERO constant when nothing is
		// found, which skips the step, and any other zero multiplies by one.
		if (getOnCostRate() != null && cost != null && BigDecimal.ZERO != getOnCostRate()) {
			cost = cost.multiply(getOnCostRate().add(BigDecimal.ONE));
		}
		// The minimum is checked first and wins, and a maximum of zero counts as no cap.
		if (getMinimumCost() != null && cost.compareTo(getMinimumCost()) < 0) {
			cost = getMinimumCost();
		} else if (getMaximumCost() != null && !getMaximumCost().isZero() && cost.compareTo(getMaximumCost()) > 0) {
			cost = getMaximumCost();
		}
		return cost;
	}

	@Override
	public Money getPerUnitAmountExTax() {

		// Every caller, including validation, the cost methods and the tax-amount update, sees
		// this fallback, so a wage cost with nothing stored follows the tutor role's rate for the
		// class and still returns null when the role has no such rate.
		Money perUnitAmountExTax = super.getPerUnitAmountExTax();
		if (perUnitAmountExTax == null && ClassCostFlowType.WAGES.equals(getFlowType()) && getDefinedTutorRole() != null) {

			PayRate payRate = getDefinedTutorRole().getPayRateForCourseClass(getCourseClass());
			if (payRate != null) {
				perUnitAmountExTax = payRate.getRate();
			}
		}
		return perUnitAmountExTax;
	}

	/**
	 * Zero when there is no contact or the contact is not a tutor, which makes a per-session wage
	 * cost come to zero before clamping.
	 */
	private int getSessionsCountForTutor() {
		if (this.getContact() != null && this.getContact().getIsTutor()) {
			return getCourseClass().getSessionsCountForTutor(getContact().getTutor());
		}
		return 0;
	}

	/**
	 * Get's the budgeted cost for this classCost.
	 * 
	 * @param enrolments
	 * @return
	 * @deprecated
	 */
	public Money getBudgetCost(int enrolments) {
		// Same shape as getActualCost(int), with a few differences: it returns zero without a
		// class, per session uses only the class's session count (0 when null) with no adjustment
		// for the tutor, and the hour types use the class's payable classroom hours.
		Money cost = Money.ZERO;

		if (this.getCourseClass() == null) {
			return cost;
		}

		if (ClassCostRepetitionType.FIXED.equals(this.getRepetitionType())) {
			if (this.getPerUnitAmountExTax() != null) {// FIXED: A fixed cost
				// could possibly have a
				// null amount if first
				// created
				cost = this.getPerUnitAmountExTax();
			}
		} else if (ClassCostRepetitionType.PER_SESSION.equals(this.getRepetitionType())) {

			int sessionCount = this.getCourseClass().getSessionsCount() == null ? 0 : this.getCourseClass().getSessionsCount().intValue();

			if (this.getPerUnitAmountExTax() != null) {
				cost = this.getPerUnitAmountExTax().multiply(sessionCount);
			}
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(this.getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax().multiply(enrolments);
			}
		} else if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
			if (getVirtualUnitCount() == null) {
				cost = Money.ZERO;
			} else {
				if (getPerUnitAmountExTax() != null) {
					cost = getPerUnitAmountExTax().multiply(getVirtualUnitCount());

				}
			}
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax().multiply(getCourseClass().getPayableClassroomHours());
			}
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
			if (getPerUnitAmountExTax() != null) {
				cost = getPerUnitAmountExTax().multiply(enrolments).multiply(getCourseClass().getPayableClassroomHours());
			}
		}
		// On-cost and min/max handling match getActualCost(int).
		if (getOnCostRate() != null && BigDecimal.ZERO != getOnCostRate() && cost != null) {
			cost = cost.multiply(getOnCostRate().add(BigDecimal.ONE));
		}

		if (getMinimumCost() != null && cost.compareTo(getMinimumCost()) < 0) {
			cost = getMinimumCost();
		} else if (getMaximumCost() != null && !getMaximumCost().equals(Money.ZERO) && cost.compareTo(getMaximumCost()) > 0) {
			cost = getMaximumCost();
		}

		return cost;
	}

	@Override
	public BigDecimal getOnCostRate() {
		// A stored rate wins. Otherwise the relevant pay rate's on-cost is used, and failing that
		// the BigDecimal.ZERO constant, whose identity the cost methods check by reference to skip
		// the multiplier.
		if (super.getOnCostRate() == null) {
			PayRate payRate = getRelevantPayRate();
			if (payRate != null && payRate.getOncostRate() != null) {
				return payRate.getOncostRate();
			}
			return BigDecimal.ZERO;
		} else {
			return super.getOnCostRate();
		}
	}

	public PayRate getRelevantPayRate() {
		PayRate payRate = null;

		// All four values must be present, or null is returned without querying. Each call runs a
		// new query on the context.
		if (getDefinedTutorRole() != null && getCourseClass() != null && getCourseClass().getStartDateTime() != null && getCourseClass().getEndDateTime() != null) {
			Date startDate = getCourseClass().getStartDateTime();
			Date endDate = getCourseClass().getEndDateTime();

			Expression expTutor = ExpressionFactory.matchExp("definedTutorRole", getDefinedTutorRole());
			// Both bounds are strict, so a rate whose validFrom equals the class start or end does
			// not count as inside the class dates.
			Expression expBetween = ExpressionFactory.greaterExp("validFrom", startDate).andExp(ExpressionFactory.lessExp("validFrom", endDate));

			SelectQuery select = new SelectQuery(PayRate.class, expTutor);
			// Descending order makes index 0 the latest rate in both lists below, so when a rate
			// begins before the class and another after it ends, the one after the end is
			// returned.
			select.addOrdering(new Ordering("validFrom", SortOrder.DESCENDING));
			// all rates of the tutor role, latest first
			List<PayRate> payRates = (List<PayRate>) getContext().performQuery(select);

			// The date filter runs in memory on the fetched list, so the unfiltered list stays
			// available for the fallback.
			List<PayRate> validPayRates = expBetween.filterObjects(payRates);

			if (validPayRates.size() > 0) {
				// we found a valid rate within the class dates. Selecting first
				// one, but generally that shouldn't be more then one valid
				// rate.
				payRate = validPayRates.get(0);
			} else if (payRates.size() > 0) {
				// there are no rates within the class dates, so fall back
				// to the latest rate.
				payRate = payRates.get(0);
			}
		}
		return payRate;
	}
	
	/**
	 * Check if there is at least one un-finalised {@link PayLine} related to this ClassCost.
	 * 
	 * @param forDate
	 * @return
	 */
	public boolean hasOutstandingPayslipLines(Date forDate) {

		// Lines with no payslip, or with a payslip that is not finalised, count as outstanding.
		List<IPayrollLine> outstandingPaylines = unpaidPayslipLines(forDate);

		return outstandingPaylines.size() > 0;

	}

	@SuppressWarnings("deprecation")
	@Override
	public Object getValueForKey(String attributeToNavigate) {


		// The read goes through recalculateUnitCount, so derived types report their derived count.
		// Its fallback reads the stored value through super.getValueForKey, so this does not call
		// itself again.
		if ("unitCount".equals(attributeToNavigate)) {
			return recalculateUnitCount();
		} else if (DISPLAYED_ACCOUNT_PROP.equals(attributeToNavigate)) {
			// Shows the tutor role's expense account when no account is stored, which matches the
			// account rule in validateForSave.
			if (getAccount() != null) {
				return getAccount();
			} else if (getDefinedTutorRole() != null) {
				return getDefinedTutorRole().getExpenseAccount();
			} else {
				return null;
			}
		} else if (DISPLAYED_AMOUNT_EX_TAX_PROP.equals(attributeToNavigate)) {
			Object immittedPerUnitAmountExTax = null;
			Money amount = null ;
			// Income is shown with the opposite sign, so a stored 100.00 shows as -100.00;
			// setValueForKey negates it back.
			if (ClassCostFlowType.INCOME.equals(getFlowType()) && getPerUnitAmountExTax() != null) {
				// display the money amount as debit
				// for Income ClassCosts
				amount = getPerUnitAmountExTax().negate();
			} else {
				amount = getPerUnitAmountExTax();
				
			}
			
			// Reached only when the course-class pay rate lookup inside getPerUnitAmountExTax
			// found nothing; the role's rate on the class start date is then shown.
			if (ClassCostFlowType.WAGES.equals(getFlowType()) && amount == null && getDefinedTutorRole() != null && getCourseClass() != null && getCourseClass().getStartDateTime() != null
					&& getDefinedTutorRole().getPayRateForDate(getCourseClass().getStartDateTime()) != null) {
				// display default money amount
				// for Wages ClassCosts
				amount = getDefinedTutorRole().getPayRateForDate(getCourseClass().getStartDateTime()).getRate();
			
			}

			if(amount!= null) 
			{
				immittedPerUnitAmountExTax  = amount;
				
			}
			
			return immittedPerUnitAmountExTax;
			
		} else if (TYPE_SUMMARY.equals(attributeToNavigate)) {
			// Builds text such as "Expense fixed", "Income per enrolment (refundable)" when an
			// income cost is not sunk, or "Wages per session (sunk)". isSunk is unboxed here, and
			// onEntityCreation sets it to false on new objects.
			String type = "";
			if (ClassCostFlowType.EXPENSE.equals(getFlowType())) {
				type = "Expense";
			} else if (ClassCostFlowType.INCOME.equals(getFlowType())) {
				type = "Income";
			} else if (ClassCostFlowType.WAGES.equals(getFlowType())) {
				type = "Wages";
			}
			String summary = type + " " + getUnit2();
			if (ClassCostFlowType.INCOME.equals(getFlowType())) {
				if (!getIsSunk()) {
					summary = summary + " (refundable)";
				}
			} else {
				if (getIsSunk()) {
					summary = summary + " (sunk)";
				}
			}
			return summary;
		} else if (EXPENSE.equals(attributeToNavigate)) {
			// Each cost fills only one of the EXPENSE and INCOME columns, and the other returns
			// null. The value is the projected cost at the class's valid enrolment count, so a
			// course class is needed.
			if (ClassCostFlowType.INCOME.equals(getFlowType())) {
				return null;
			}

			return getActualCost(getCourseClass().getValidEnrolmentCount());
		} else if (INCOME.equals(attributeToNavigate)) {
			if (!ClassCostFlowType.INCOME.equals(getFlowType())) {
				return null;
			}
			return getActualCost(getCourseClass().getValidEnrolmentCount());
		}

		return super.getValueForKey(attributeToNavigate);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setValueForKey(String attributeToNavigate, Object value) {
		// A value that is not an Account, null included, leaves the stored account as it is.
		if (DISPLAYED_ACCOUNT_PROP.equals(attributeToNavigate)) {
			if (value instanceof Account) {
				setAccount((Account) value);
			}
		} else if (DISPLAYED_AMOUNT_EX_TAX_PROP.equals(attributeToNavigate)) {
			// Values that are not Money, null included, are ignored, so this key cannot clear the
			// amount.
			if (value instanceof Money) {
				Money amount = (Money) value;

				// Negate the ammount if dealing with income as the form deals
				// with income as a "debit"
				if (ClassCostFlowType.INCOME.equals(getFlowType())) {
					amount = amount.negate();
				}
				// When a wage amount equals the tutor role's rate on the class start date, null is
				// stored instead, which lets getPerUnitAmountExTax keep deriving the amount from
				// the pay rates.
				if (ClassCostFlowType.WAGES.equals(getFlowType()) && amount != null && getDefinedTutorRole() != null && getDefinedTutorRole().getPayRateForCourseClass(getCourseClass()) != null && getDefinedTutorRole().getPayRateForDate(getCourseClass().getStartDateTime()) != null
						&& amount.equals(getDefinedTutorRole().getPayRateForDate(getCourseClass().getStartDateTime()).getRate())) {
					amount = null;
				}
				// This setter also recomputes the per-unit tax amount.
				setPerUnitAmountExTax(amount);
			}
		} else {
			super.setValueForKey(attributeToNavigate, value);
		}
	}

	public Money getActualCost() {
		// Without a class the answer is zero. Otherwise it is the pay-line total up to now, which
		// only wage costs have.
		if (getCourseClass() == null) {
			return Money.ZERO;
		}
		return getActualCost(new Date());
	}

	public Money getActualCost(Date forDate) {

		// For non-wage costs getActualWagesCost returns zero, so this is zero as well.
		return Money.ZERO.add(getActualWagesCost(forDate));

	}

	/**
	 * Return the total of all the {@link PayLine}s for this class cost if the
	 * classcosts flow type is 'WAGES'. For all other flow types return Money.ZERO;
	 * 
	 * @param forDate
	 * @return
	 */
	public Money getActualWagesCost(Date forDate) {
		// Sums pay lines whose dateFor is on or before forDate, or every line when forDate is
		// null; flows other than wages give zero.
		Money totalWage = null;
		if (ClassCostFlowType.WAGES.equals(getFlowType())) {
			totalWage = getPaylinesTotal(getPaylines(forDate));
		}
		return totalWage != null ? totalWage : Money.ZERO;
	}

	private List<TutorAttendance> getAttendedAttendanceRecords() {
		// Uses the current time as the cut-off.
		return getAttendedAttendanceRecords(new Date());
	}

	private List<TutorAttendance> getAttendedAttendanceRecords(Date atDate) {
		// Records count once their session has ended at or before atDate, or now when atDate is
		// null. The list stays empty without a tutor contact or a class. Approval and attendance
		// type are not checked here; shouldGeneratePaylineForAttendance does that.
		Expression filterExp = ExpressionFactory.lessOrEqualExp("session.endDatetime", atDate != null ? atDate : new Date());

		List<TutorAttendance> filteredAttendance = new ArrayList<TutorAttendance>();

		if (getContact() != null && getContact().getIsTutor()) {

			if (getCourseClass() != null) {

				// The tutor match is added to the filter once and then applied to the attendance
				// of every tutor role on the class.
				filterExp = filterExp.andExp(ExpressionFactory.matchExp("courseClassTutor.tutor", getContact().getTutor()));
				for (CourseClassTutor tutor : getCourseClass().getTutorRoles()) {
					List<TutorAttendance> attendances = tutor.getSessionsTutors();
					filteredAttendance.addAll(filterExp.filterObjects(attendances));
				}
			}
		}
		return filteredAttendance;
	}

	private int getAttendedSessionsCount() {
		return getAttendedSessionsCount(new Date());
	}

	private int getAttendedSessionsCount(Date atDate) {
		// Counts the class sessions whose end is at or before atDate, as filtered by getSessions.
		return getSessions(atDate).size();
	}

	private BigDecimal getAttendedTutorHours() {
		// Uses the current time as the cut-off.
		return getAttendedTutorHours(new Date());
	}

	private BigDecimal getAttendedTutorHours(Date atDate) {
		// Adds the full duration of approved attendances whose session ended strictly before
		// atDate, so atDate must not be null once a matching role has attendance.
		BigDecimal hours = BigDecimal.ZERO;

		if (getContact() != null) {
			if (getCourseClass() != null) {
				Tutor tutor = getContact().getTutor();
				if (tutor != null) {
					for (CourseClassTutor courseClassTutor : getCourseClass().getTutorRoles()) {
						if (tutor.equals(courseClassTutor.getTutor())) {
							for (TutorAttendance tutorAttendance : courseClassTutor.getSessionsTutors()) {
								if (Boolean.TRUE.equals(tutorAttendance.getApproved())) {
									Session session = tutorAttendance.getSession();
									if (session != null && session.getStartDatetime() != null && session.getEndDatetime() != null && session.getEndDatetime().before(atDate)) {
										hours = hours.add(session.getDurationInHours());
									}
								}
							}
							// The loop stops at the first role belonging to this tutor, so hours
							// from any later role of the same tutor are not counted.
							break;
						}
					}
				}
			}
		}
		return hours;
	}

	/**
	 * Return the budgetted cost of the classcost as calculated from the
	 * values entered on the classcost.
	 * 
	 * @return
	 */
	public Money getBudgetCost() {
		// Without a class the answer is zero. With one it passes a null date, which counts every
		// session.
		if (this.getCourseClass() == null) {
			return Money.ZERO;
		} else {
			return getBudgetCost(null);
		}
	}

	public Money getBudgetCost(Date atDate) {

		// Unlike getActualCost(int), no on-cost rate is applied, enrolments come from the class
		// itself, and the clamp is used only when a class and an amount are present; otherwise
		// zero is returned.
		Money cost = Money.ZERO;

		if (this.getCourseClass() != null && getPerUnitAmountExTax() != null) {

			if (ClassCostRepetitionType.FIXED.equals(this.getRepetitionType())) {
				// FIXED: A fixed cost could possibly have a null amount if
				// first
				// created
				cost = getPerUnitAmountExTax();

			} else {

				if (ClassCostRepetitionType.PER_SESSION.equals(this.getRepetitionType())) {

					// Counts sessions ended by atDate, so a class with 6 of 10 sessions done at
					// 30.00 each gives 180.00 at that date.
					int sessionCount = getSessions(atDate).size();
					cost = getPerUnitAmountExTax().multiply(sessionCount);

				} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(this.getRepetitionType())) {

					int enrollmentCount = this.getCourseClass().getValidEnrolmentCount();
					cost = getPerUnitAmountExTax().multiply(enrollmentCount);

				} else if (ClassCostRepetitionType.PER_HOUR.equals(this.getRepetitionType())) {

					if (getVirtualUnitCount() == null) {
						cost = Money.ZERO;
					} else {
						cost = getPerUnitAmountExTax().multiply(getVirtualUnitCount());
					}

				} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(this.getRepetitionType())) {

					// For non-wage costs the date is ignored and the class's classroom hours are
					// used.
					BigDecimal hours = getSessionPayableHours(atDate);
					 cost = getPerUnitAmountExTax().multiply(hours);

				} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(this.getRepetitionType()) && null != getCourseClass().getStudentContactHours()) {
					int enrollmentCount = this.getCourseClass().getValidEnrolmentCount();
					cost = getPerUnitAmountExTax().multiply(enrollmentCount).multiply(getSessionPayableHours(atDate));
				}
			}

			if (getMinimumCost() != null && cost.compareTo(getMinimumCost()) < 0) {
				cost = getMinimumCost();
			} else if (getMaximumCost() != null && !getMaximumCost().isZero() && cost.compareTo(getMaximumCost()) > 0) {
				cost = getMaximumCost();
			}
		}
		return cost;
	}

	public BigDecimal getBudgetedUnitCount() {
		// Uses the class's valid enrolment count, so a course class must be set.
		return getBudgetedUnitCount(getCourseClass().getValidEnrolmentCount());
	}

	public Money getBudgetedWagesCost(Date forDate) {
		Money totalWage = null;
		if (ClassCostFlowType.WAGES.equals(getFlowType())) {
			// Flows other than wages give zero, as does a null budget.
			totalWage = getBudgetCost(forDate);
		}
		return totalWage != null ? totalWage : Money.ZERO;
	}

	private List<PayLine> getPaylines(Date forDate) {
		List<PayLine> lines = new ArrayList<PayLine>();
		for (PayLine payLine : getPaylines()) {
			// Lines dated on or after... kept only when dateFor is on or before forDate; a null
			// forDate keeps every line. The result is read-only.
			if (forDate == null || forDate.compareTo(payLine.getDateFor()) >= 0) {
				lines.add(payLine);
			} else {
				continue;
			}
		}
		return Collections.unmodifiableList(lines);
	}

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if (INCOME.equals(key) || EXPENSE.equals(key)) {
			// Uses a currency renderer that accepts null, because getValueForKey returns null in
			// the column that does not match the flow type.
			final TableCellRenderer renderer = new TableCellRendererCurrency.AllowsNullRenderer();
			return renderer;
		} else {
			return _ClassCost.getDefaultRendererForKey(key);
		}
	}

	private List<Session> getSessions(Date atDate) {
		List<Session> sessions = new ArrayList<Session>();
		if (getCourseClass() != null) {
			sessions = getCourseClass().getSessions();
			if (atDate != null) {
				// Sessions without an end time are dropped along with those ending after atDate,
				// so a half-planned session is not counted.
				Expression timeExp = ExpressionFactory.noMatchExp("endDatetime", null).andExp(
						ExpressionFactory.lessOrEqualExp("endDatetime", atDate));
				sessions = timeExp.filterObjects(sessions);
			}
		}
		// The returned list is read-only, and it is empty when there is no class.
		return Collections.unmodifiableList(sessions);
	}

	public BigDecimal recalculateUnitCount() {
		// Reads the type through getValueForKey; "repetitionType" is not one of the computed keys,
		// so it goes to the superclass.
		Object ob = getValueForKey("repetitionType");
		ClassCostRepetitionType currRepType = (ClassCostRepetitionType) ob;
		if (ClassCostRepetitionType.FIXED.equals(currRepType)) {
			return BigDecimal.ONE;
		} else if (ClassCostRepetitionType.PER_SESSION.equals(currRepType) && getCourseClass() != null) {
			Number unit = getCourseClass().getSessionsCount();
			if (ClassCostFlowType.WAGES.equals(getFlowType())) {
				// get the number of sessions in all tabs for which this tutor
				// is attending
				unit = getSessionsCountForTutor();
			}
			// A null count gives 1. Otherwise floatValue goes through BigDecimal.valueOf(double),
			// so 8 sessions become 8.0 rather than 8.
			return BigDecimal.valueOf(unit == null ? 1 : unit.floatValue());
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(currRepType) && getCourseClass() != null) {
			// Hours are counted up to the class end, the same figure getActualCost(int) uses for
			// this type.
			return getSessionPayableHours(getCourseClass().getEndDateTime());
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(currRepType) && getCourseClass() != null) {
			Number unit = getCourseClass().getValidEnrolmentCount();
			return BigDecimal.valueOf(unit == null ? 1 : unit.floatValue());
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(currRepType) && getCourseClass() != null && null != getCourseClass().getStudentContactHours()) {
			// Payable classroom hours times valid enrolments, e.g. 12 h × 5 = 60.
			return getCourseClass().getPayableClassroomHours().multiply(BigDecimal.valueOf(getCourseClass().getValidEnrolmentCount()));
		} else {
			// Per hour, a missing class or missing student contact hours all fall through to the
			// stored value.
			return (BigDecimal) super.getValueForKey("unitCount");
		}
	}

	/**
	 * its forbidden to set unit count directly for PER_SESSION PER_ENROLMENT and
	 * PER_TIMETABLED_HOUR there
	 */
	public void setUnitCount(BigDecimal unitCount) {
		// The three derived types always store null, so their unit count is recomputed whenever it
		// is read; any other type stores what is given.
		Object ob = getValueForKey("repetitionType");
		ClassCostRepetitionType currRepType = (ClassCostRepetitionType) ob;
		if (ClassCostRepetitionType.PER_SESSION.equals(currRepType) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(currRepType) || ClassCostRepetitionType.PER_ENROLMENT.equals(currRepType)) {
			super.setUnitCount(null);
		} else {
			super.setUnitCount(unitCount);
		}
	}

	@Override
	public void setRepetitionType(ClassCostRepetitionType repetitionType) {
		// The type is stored before recalculating so recalculateUnitCount sees the new type,
		// giving 1 for fixed, null for the derived types and the current value again for per hour.
		super.setRepetitionType(repetitionType);
		setUnitCount(recalculateUnitCount());
	}

	private BigDecimal getSessionHours() {
		// Uses the current time as the cut-off.
		return getSessionHours(new Date());
	}

	private BigDecimal getSessionHours(Date atDate) {
		BigDecimal hours = BigDecimal.ZERO;

		// Needs a class and a contact. It sums the full duration of sessions ending strictly
		// before atDate for roles whose tutor's contact equals this cost's contact.
		for (CourseClassTutor tutor : getCourseClass().getTutorRoles()) {
			if (tutor.getTutor() != null) {

				if (getContact().equals(tutor.getTutor().getContact())) {
					for (TutorAttendance sessionTutors : tutor.getSessionsTutors()) {

						if (sessionTutors.getSession().getEndDatetime().before(atDate)) {
							hours = hours.add(sessionTutors.getSession().getDurationInHours());
						}
					}
				}
			}
		}
		return hours;
	}

	private BigDecimal getSessionPayableHours(Date atDate) {
		BigDecimal hours = BigDecimal.ZERO;

		// Non-wage costs return the class's classroom hours whatever the date.
		if (!ClassCostFlowType.WAGES.equals(getFlowType())) {
			return getCourseClass().getClassroomHours();
		}

		for (CourseClassTutor tutor : getCourseClass().getTutorRoles()) {
			if (tutor.getTutor() != null && getContact() != null) {
				if (getContact().equals(tutor.getTutor().getContact())) {
					for (TutorAttendance sessionTutors : tutor.getSessionsTutors()) {

						// Sessions ending at or before atDate count, or all of them when atDate is
						// null. Example: payable 2 h and 3 h sessions with atDate between their
						// ends give 2.
						if (atDate == null || !sessionTutors.getSession().getEndDatetime().after(atDate)) {
							hours = hours.add(sessionTutors.getSession().getPayableDurationInHours());
						}
					}
				}
			}
		}
		return hours;
	}

	/**
	 * @return BugateedWagedUnitCount
	 */
	public BigDecimal getBudgetedUnitCount(int enrolments) {
		// Zero without a class. A per-hour cost returns getVirtualUnitCount, which is the stored
		// count and may be null.
		BigDecimal unitCount = BigDecimal.ZERO;
		if (getCourseClass() != null) {
			if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
				unitCount = BigDecimal.ONE;
			} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {
				unitCount = BigDecimal.valueOf(getCourseClass().getSessionsCount() == null ? 0 : getCourseClass().getSessionsCount().intValue());
			} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
				unitCount = BigDecimal.valueOf(enrolments);
			} else if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
				unitCount = getVirtualUnitCount();
			} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
				unitCount = getCourseClass().getPayableClassroomHours();
			} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
				BigDecimal studentContactHours = getCourseClass().getPayableClassroomHours();
				unitCount = studentContactHours.multiply(new BigDecimal(enrolments));
			}
		}
		return unitCount;
	}

	public String getUnit() {
		// Suffix printed after a quantity: "h" for the hour types, with a leading space for
		// sessions and enrolments, and empty for fixed or unknown types.
		if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType()) || ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType()) || ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
			return "h"; // TODO: think about putting thin-space before "h"
		}
		if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
			return "";
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {
			return " sessions";
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
			return " enrolments";
		}

		return "";

	}

	public String getUnit2() {
		// Phrase used in the TYPE_SUMMARY text; an unknown or null type gives an empty string.
		if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
			return "per hour";
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
			return "per timetabled hour";
		} else if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
			return "fixed";
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {
			return "per session";
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
			return "per enrolment";
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
			return "per student contact hour";
		}

		return "";

	}

	/**
	 * @return unit count.
	 */
	public BigDecimal getUnitCount() {
		// Only the stored value, which is null for the types setUnitCount clears;
		// getVirtualUnitCount and recalculateUnitCount derive the count.
		return super.getUnitCount();
	}
	
	public BigDecimal getVirtualUnitCount() {
		// A stored count wins. Otherwise the count is derived from the class, and per hour has no
		// branch, so it stays null.
		BigDecimal unitCount = getUnitCount();

		if (unitCount == null && getCourseClass() != null) {
			if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
				unitCount = getCourseClass().getPayableClassroomHours();
			} else if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
				unitCount = BigDecimal.ONE;
			} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {
				// Uses the size of the session list here, not the class's session count as
				// recalculateUnitCount does.
				unitCount = BigDecimal.valueOf(getCourseClass().getSessions().size());
			} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
				unitCount = BigDecimal.valueOf(getCourseClass().getValidEnrolmentCount());
			} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
				unitCount = getCourseClass().getPayableClassroomHours().multiply(BigDecimal.valueOf(getCourseClass().getValidEnrolmentCount()));
			}
		}
		return unitCount;
	}

	private boolean hasClassFinished(CourseClass fCourseClass, Date forDate) {
		// True when the class end is at or before forDate, or now when forDate is null; false
		// without a class or end date.
		if (fCourseClass != null) {
			Date endDate = fCourseClass.getEndDateTime();
			if (forDate == null)
				forDate = new Date();

			if (endDate != null && endDate.compareTo(forDate) <= 0) {
				return true;
			}
		}
		return false;
	}

	private boolean hasClassStarted(CourseClass fCourseClass, Date forDate) {
		// True when the class start is at or before forDate, or now when forDate is null; false
		// without a class or start date.
		if (fCourseClass != null) {
			Date startDate = fCourseClass.getStartDateTime();
			if (forDate == null)
				forDate = new Date();

			if (startDate != null && startDate.compareTo(forDate) <= 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void setPerUnitAmountExTax(Money perUnitAmountExTax) {
		// Stores the amount first so the tax update reads the new value.
		super.setPerUnitAmountExTax(perUnitAmountExTax);
		// Update the PerUnitTaxAmount
		updatePerUnitTaxAmount();
	}

	@Override
	public void setTax(Tax tax) {
		// Stores the tax first so the tax update reads the new rate.
		super.setTax(tax);
		// Update the PerUnitTaxAmount.
		updatePerUnitTaxAmount();
	}

	private void updatePerUnitTaxAmount() {
		// Uses the overridden getter, so a wage cost with no stored amount gets its tax computed
		// from the pay rate. Example: 100.00 × 0.10 = 10.00, and a missing amount, tax or rate
		// gives zero.
		Money perUnitAmountExTax = getPerUnitAmountExTax();
		Tax tax = getTax();
		if (perUnitAmountExTax == null || tax == null || tax.getRate() == null) {
			// Use a ZERO Value.
			setPerUnitTaxAmount(Money.ZERO);
		} else {
			// Do the calculation.
			setPerUnitTaxAmount(perUnitAmountExTax.multiply(tax.getRate()));
		}
	}

	/**
	 * 
	 * Fetch unfinalised {@link PayLine} related to this ClassCost as of now. The
	 * result is a {@link List} of {@link IPayrollLine}s.
	 * 
	 * @param referenceDate
	 *            date for which this function were called
	 * @return a {@link List} of {@link IPayrollLine}s.
	 */
	public List<IPayrollLine> unpaidPayslipLines(Date referenceDate) {
		// Null entries are skipped, and each other line counts when it has no payslip or its
		// payslip is not finalised.
		List<PayLine> relatedPaylines = getPaylines();
		logger.debug("related paylines:" + relatedPaylines.size());
		List<IPayrollLine> unpaidPayslipLines = new ArrayList<IPayrollLine>();

		for (PayLine payline : relatedPaylines) {

			if (payline != null && (payline.getPayslip() == null || !PayslipStatus.FINALISED.equals(payline.getPayslip().getStatus()))) {
				unpaidPayslipLines.add(payline);
			}
		}
		logger.debug("filtered paylines:" + unpaidPayslipLines.size());
		return unpaidPayslipLines;
	}

	/**
	 * Creates payslip lines for this wage cost according to its repetition
	 * type, once the class has started. Non wage costs are skipped.
	 * 
	 * @param referenceDate
	 *            For which date this command were made
	 * @param includeCancelledSessions
	 *            Include in consideration cancelled sessions
	 * @param includeDayOff
	 *            Include in consideration partial attendance
	 */
	public void updatePayslipLines(Date referenceDate, boolean includeCancelledSessions, boolean includeDayOff) {

		// The checks run in order: wage flow, then contact and class, then a class start on or
		// before referenceDate (now when null). Only then does it dispatch by repetition type, and
		// an unknown type does nothing.
		CourseClass fClass = getCourseClass();
		// if the cost is a not Wage then skip
		if (!ClassCostFlowType.WAGES.equals(getFlowType())) {
			logger.debug("paylines irrelevant for non wage cost");
			return;
		}
		logger.debug("update for cost:" + getFlowType() + " sunk:" + getIsSunk() + " desc:" + getDescription());
		// If no Wages Related to the "contact" Record Then skip
		if (getContact() == null || fClass == null) {
			logger.debug("paylines not created: no contact or class");
			return;
		}

		if (fClass.getStartDateTime() == null || !hasClassStarted(fClass, referenceDate)) {
			logger.debug("paylines not created: class not started");
			return;
		}

		// A null relation is replaced with an empty list so each strategy can call size.
		List<PayLine> existingPaylines = getPaylines();
		if (existingPaylines == null) {
			existingPaylines = Collections.emptyList();
		}

		logger.debug("creating paylines for " + getContact() + ", repetition type " + getRepetitionType());

		if (ClassCostRepetitionType.FIXED.equals(getRepetitionType())) {
			updatePayslipLines_FIXED(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		} else if (ClassCostRepetitionType.PER_ENROLMENT.equals(getRepetitionType())) {
			updatePayslipLines_PER_ENROLMENT(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		} else if (ClassCostRepetitionType.PER_HOUR.equals(getRepetitionType())) {
			updatePayslipLines_PER_HOUR(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		} else if (ClassCostRepetitionType.PER_SESSION.equals(getRepetitionType())) {
			updatePayslipLines_PER_SESSION(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		} else if (ClassCostRepetitionType.PER_TIMETABLED_HOUR.equals(getRepetitionType())) {
			updatePayslipLines_PER_TIMETABLED_HOUR(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		} else if (ClassCostRepetitionType.PER_STUDENT_CONTACT_HOUR.equals(getRepetitionType())) {
			updatePayslipLines_PER_STUDENT_CONTACT_HOUR(referenceDate, existingPaylines, includeCancelledSessions, includeDayOff);
		}
	}

	/**
	 * Return the actual total of all linked paylines to the ClassCost.
	 */
	private Money getPaylinesTotal(List<PayLine> lines) {
		// A null list gives zero, and each line's total is added.
		Money total = Money.ZERO;
		if (lines != null) {
			for (PayLine line : lines) {
				total = total.add(line.getTotal());
			}
		}

		return total;
	}

	/**
	 * Answers the quantity total
	 * 
	 * @param lines
	 *            null or paylines
	 */
	private BigDecimal getPaylinesQuantityTotal(List<PayLine> lines) {
		// A null list gives zero, and lines with a null quantity are skipped.
		BigDecimal total = BigDecimal.ZERO;
		if (lines != null) {
			for (PayLine line : lines) {
				if (line.getQuantity() != null) {
					total = total.add(line.getQuantity());
				}
			}
		}

		return total;
	}

	private void updatePayslipLines_FIXED(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {
		logger.debug("paylines generate fixed");
		// A line is created only when the cost has no lines yet, so repeated runs make a single
		// fixed line with quantity 1.
		if (existingPaylines.size() == 0) {
			if (getPerUnitAmountExTax(getCourseClass().getStartDateTime()) != null) {
				// newObject registers the line in this object's context, so it is saved only when
				// that context commits.
				PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
				logger.debug("fixed payline " + newLine.hashCode() + " ... " + getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setCreatedOn(new Date());
				newLine.setModifiedOn(new Date());

				newLine.setClassCost(this);
				newLine.setDescription(getDescription());
				newLine.setQuantity(BigDecimal.ONE);
				newLine.setBudgetedQuantity(BigDecimal.ONE);
				// The amount at the class start also falls back to the tutor role's rate for that
				// date.
				newLine.setValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setBudgetedValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setDateFor(getCourseClass().getStartDateTime());

				if (newLine.getDateFor() == null) {
					newLine.setDateFor(getCreatedOn());
				}
			}
		}
	}

	private void updatePayslipLines_PER_ENROLMENT(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {
		logger.debug("paylines generate per enrolment, enrolments:" + getCourseClass().getValidEnrolmentCount());
		// Only one payline is created, and only when
		// there are no other paylines yet
		if (existingPaylines.size() == 0) {
			if (getPerUnitAmountExTax(getCourseClass().getStartDateTime()) != null) {
				PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
				logger.debug("enrolment payline " + newLine.hashCode());
				newLine.setCreatedOn(new Date());
				newLine.setModifiedOn(new Date());

				newLine.setClassCost(this);
				newLine.setDescription(getDescription());
				newLine.setQuantity(BigDecimal.valueOf(getCourseClass().getValidEnrolmentCount()));
				// Actual quantity is the valid enrolment count and the budget is the class minimum
				// places, e.g. 12 enrolled against 8 places at 50.00 each; the minimum places must
				// be set.
				newLine.setBudgetedQuantity(new BigDecimal(getCourseClass().getMinimumPlaces().intValue()));
				newLine.setValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setBudgetedValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setDateFor(getCourseClass().getStartDateTime());

				if (newLine.getDateFor() == null) {
					newLine.setDateFor(getCreatedOn());
				}
			}
		}
	}

	private void updatePayslipLines_PER_HOUR(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {
		logger.debug("paylines generate perHour, hours:" + getVirtualUnitCount());
		// Only one payline is created, and only when
		// there are no other paylines yet
		if (existingPaylines.size() == 0) {

			if (getPerUnitAmountExTax(getCourseClass().getStartDateTime()) != null) {

				PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
				logger.debug("hour payline " + newLine.hashCode());
				newLine.setCreatedOn(new Date());
				newLine.setModifiedOn(new Date());

				newLine.setClassCost(this);
				newLine.setDescription(getDescription());
				// For per hour the virtual count is the stored unit count, and it is null when
				// none was entered.
				newLine.setQuantity(getVirtualUnitCount());
				newLine.setBudgetedQuantity(getVirtualUnitCount());
				newLine.setValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setBudgetedValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setDateFor(getCourseClass().getStartDateTime());

				if (newLine.getDateFor() == null) {
					newLine.setDateFor(getCreatedOn());
				}
			}
		}
	}

	private void updatePayslipLines_PER_STUDENT_CONTACT_HOUR(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {
		logger.debug("paylines generate perHour, hours:" + getVirtualUnitCount());
		// Only one payline is created, and only when
		// there are no other paylines yet
		if (existingPaylines.size() == 0) {

			if (getPerUnitAmountExTax(getCourseClass().getStartDateTime()) != null) {

				PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
				logger.debug("hour payline " + newLine.hashCode());
				newLine.setCreatedOn(new Date());
				newLine.setModifiedOn(new Date());

				newLine.setClassCost(this);
				newLine.setDescription(getDescription());
				// With no stored count the virtual count is payable classroom hours × valid
				// enrolments, e.g. 12 h × 5 = 60.
				newLine.setQuantity(getVirtualUnitCount());
				newLine.setBudgetedQuantity(getVirtualUnitCount());
				newLine.setValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setBudgetedValue(getPerUnitAmountExTax(getCourseClass().getStartDateTime()));
				newLine.setDateFor(getCourseClass().getStartDateTime());

				if (newLine.getDateFor() == null) {
					newLine.setDateFor(getCreatedOn());
				}
			}
		}

	}

	private List<PayLine> findPaylinesForAttendance(TutorAttendance attendance) {
		// The empty default keeps callers free of null checks when there is no attendance, no
		// session or no lines.
		List<PayLine> paylinesForSession = java.util.Collections.emptyList();
		if (attendance != null) {
			if (attendance.getSession() != null) {
				// Collect the PayLines of the session which belong to the attendance's contact
				List<PayLine> allPaylines = attendance.getSession().getPayLines();
				if (allPaylines != null && allPaylines.size() > 0) {
					List<PayLine> filteredPayLines = new ArrayList<PayLine>();
					for (PayLine payLine : allPaylines) {
						// Contacts are compared by identity, and lines of any class cost with that
						// contact on the session are matched, not only this cost's lines.
						if (payLine.getClassCost().getContact() == attendance.getContact()) {
							filteredPayLines.add(payLine);
						}
					}
					paylinesForSession = Collections.unmodifiableList(filteredPayLines);
				}
			}
		}
		return paylinesForSession;
	}

	private boolean shouldGeneratePaylineForAttendance(boolean includeCancelledSessions, boolean includeDayOff, TutorAttendance attendance) {
		if (attendance != null) {
			// Unapproved attendance counts only when cancelled sessions are included.
			// Did-not-attend-without-reason never counts. Unmarked attendance counts only when
			// unmarked attendance is included (includeDayOff), and any other type always counts.
			if (includeCancelledSessions || !Boolean.FALSE.equals(attendance.getApproved())) {
				AttendanceType type = attendance.getAttendanceType();
				if (!AttendanceType.DID_NOT_ATTEND_WITHOUT_REASON.equals(type)) {
					if (includeDayOff || !AttendanceType.UNMARKED.equals(type)) {
						return true;
					}
					
				}
			}
		}
		
		return false;
	}

	private void updatePayslipLines_PER_SESSION(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {

		// Each qualifying attendance up to referenceDate gets one line with quantity 1. Sessions
		// that already have lines for the contact are skipped, so repeated runs add lines only for
		// new sessions.
		List<TutorAttendance> sessionTutors = getAttendedAttendanceRecords(referenceDate);

		logger.debug("paylines generate perSession..." + sessionTutors.size());

		for (TutorAttendance attendedTutor : sessionTutors) {
			List<PayLine> paylinesForSession = findPaylinesForAttendance(attendedTutor);

			if(paylinesForSession.size() > 0 || !shouldGeneratePaylineForAttendance(includeCancelledSessions, includeDayOff, attendedTutor)) {
				logger.debug("paylines exlude per session attendance..." + attendedTutor);
				// Paylines exist or are not wanted, so don't generate more.
				continue;
			}
			
			// The rate is looked up for the session's own start, so a change in pay rate during
			// the class is reflected on each line.
			if(getPerUnitAmountExTax(attendedTutor.getSession().getStartDatetime()) != null) {
				PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
				logger.debug("session payline " + newLine.hashCode());
				newLine.setCreatedOn(new Date());
				newLine.setModifiedOn(new Date());

				newLine.setSession(attendedTutor.getSession());
				newLine.setClassCost(this);
				newLine.setDescription(getDescription());
				newLine.setQuantity(BigDecimal.ONE);
				newLine.setBudgetedQuantity(BigDecimal.ONE);
				newLine.setValue(getPerUnitAmountExTax(attendedTutor.getSession().getStartDatetime()));
				// The budgeted value copies the value that was just set.
				newLine.setBudgetedValue(newLine.getValue());
				newLine.setDateFor(attendedTutor.getSession().getStartDatetime());
			}
		}
	}

	private void updatePayslipLines_PER_TIMETABLED_HOUR(Date referenceDate, List<PayLine> existingPaylines, boolean includeCancelledSessions, boolean includeDayOff) {

		// Creates one line per qualifying attendance, sized in hours from the session's payable
		// minutes.
		List<TutorAttendance> sessionTutors = getAttendedAttendanceRecords(referenceDate);

		logger.debug("paylines generate perTimetabledHour..." + sessionTutors.size());

		for (TutorAttendance attendedTutor : sessionTutors) {
			
			List<PayLine> paylinesForSession = findPaylinesForAttendance(attendedTutor);

			if (paylinesForSession.size() <= 0 && shouldGeneratePaylineForAttendance(includeCancelledSessions, includeDayOff, attendedTutor)) {
				// No Paylines exist for this session so generate one
				if(getPerUnitAmountExTax(attendedTutor.getSession().getStartDatetime()) != null) {
					PayLine newLine = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PayLine.class);
					logger.debug("timetable payline " + newLine.hashCode());
					newLine.setCreatedOn(new Date());
					newLine.setModifiedOn(new Date());

					newLine.setSession(attendedTutor.getSession());
					newLine.setClassCost(this);
					newLine.setDescription(getDescription());

					BigDecimal linesQuantity = null;
					if (AttendanceType.ATTENDED.equals(attendedTutor.getAttendanceType()) || AttendanceType.DID_NOT_ATTEND_WITH_REASON.equals(attendedTutor.getAttendanceType()) || AttendanceType.UNMARKED.equals(attendedTutor.getAttendanceType())) {
						linesQuantity = BigDecimal.valueOf(attendedTutor.getSession().getPayableDurationInMinutes().intValue());
					} else if (AttendanceType.PARTIAL.equals(attendedTutor.getAttendanceType())) {
						// pro-rata the payable time for the duration if partial
						// attendance
						double ratio = (double) attendedTutor.getSession().getPayableDurationInMinutes().intValue() / attendedTutor.getSession().getDurationInMinutes().intValue();
						linesQuantity = BigDecimal.valueOf(attendedTutor.getDurationMinutes().intValue() * ratio);
					}

					// calculate the quantity i.e. hours, from the duration in
					// minutes
					newLine.setQuantity(linesQuantity.setScale(4, RoundingMode.HALF_UP).divide(BigDecimal.valueOf(60), RoundingMode.HALF_UP));

					// The budget always uses the full payable minutes, whatever the attendance
					// type.
					newLine.setBudgetedQuantity(new BigDecimal(attendedTutor.getSession().getPayableDurationInMinutes().intValue()).setScale(4).divide(BigDecimal.valueOf(60), RoundingMode.HALF_UP));
					newLine.setValue(getPerUnitAmountExTax(attendedTutor.getSession().getStartDatetime()));
					newLine.setBudgetedValue(newLine.getValue());
					newLine.setDateFor(attendedTutor.getSession().getStartDatetime());
				}
			} else {
				// Paylines exist or are not wanted, so don't generate more.
				logger.debug("paylines exlude perTimeTabledHour attendance..." + attendedTutor);
			}
		}
	}

	public Money getPerUnitAmountExTax(Date sessionStartDatetime) {

		// The stored value, or for wages the course-class pay rate, wins before any date lookup.
		if (getPerUnitAmountExTax() != null) {
			return getPerUnitAmountExTax();
		}

		// Reached only when the lookup without a date returned null, so a defined tutor role must
		// be set; the role's rate for the given date is used, and null is returned when there is
		// none.
		PayRate payRate = getDefinedTutorRole().getPayRateForDate(sessionStartDatetime);

		if (payRate != null) {
			return payRate.getRate();
		}

		return null;

	}

}
