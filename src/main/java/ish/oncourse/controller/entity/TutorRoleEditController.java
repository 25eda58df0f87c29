/*
 * Edits one tutor's role on a course class (a CourseClassTutor record) and can create a matching
 * wage cost. For a new record, init finds the course class from the owner or parent controller and
 * fills in default wage values. It then builds the view and calls enableElements, which fires
 * access-rights events based on the current user's permissions and the tutor's existing costs. The
 * wage values live under string keys and are read back by performLocalValidation and
 * commitChanges. When a new record is committed, the tutor is added to the class sessions and a
 * ClassCost wage may be created; cancelling deletes unsaved wage costs for the same contact and
 * class.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassCostFlowType;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.TutorRoleEditView;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * The wage keys below are not read from the CourseClassTutor; commitChanges reads them back to
 * build a ClassCost.
 */
public class TutorRoleEditController extends EditController<CourseClassTutor> {
	public final static String ADD_TUTOR_TO_SESSIONS = "add_tutor_to_sessions";
	public final static String ADD_TUTOR_TO_PAYROLL = "add_tutor_to_payroll";
	/**
	 * Holds a Money per-unit amount, checked by isValidMoneyAmount and copied to the new cost.
	 */
	public final static String AMOUNT = "wage_amount";
	// used for hourly rate counting...
	public final static String WAGE_PER_UNIT_COUNT = "count";
	/**
	 * Holds a ClassCostRepetitionType; only PER_HOUR makes the unit count apply.
	 */
	public final static String WAGETYPE = "wage_type";
	public final static String WAGE_ACCOUNT = "wage_account";
	public final static String LABEL = "label";

	/**
	 * Used only for debug messages while a cost is created in commitChanges.
	 */
	private static Logger logger = Logger.getLogger(TutorRoleEditController.class);

	/**
	 * Creates the controller as a simple edit controller.
	 * 
	 * @param ownerController
	 * @param context
	 * @param parentController
	 * @param recordEditing
	 * @param newRecord
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public TutorRoleEditController(ViewController ownerController, CayenneContext context, ViewController parentController,
			CourseClassTutor recordEditing, Boolean newRecord) throws IllegalStateException, NullPointerException {
		// Sets no default for ADD_TUTOR_TO_SESSIONS; init sets it to true for new records.
		super(ownerController, context, parentController, recordEditing, newRecord);
	}

	/**
	 * Creates the controller with a default for adding the tutor to the class sessions
	 * (true when null).
	 * 
	 * @param ownerController
	 * @param context
	 * @param parentController
	 * @param recordEditing
	 * @param newRecord
	 * @param addTutorToSessionsByDefault
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public TutorRoleEditController(ViewController ownerController, CayenneContext context, ViewController parentController,
			CourseClassTutor recordEditing, Boolean newRecord, Boolean addTutorToSessionsByDefault) throws IllegalStateException,
			NullPointerException {
		super(ownerController, context, parentController, recordEditing, newRecord);
		// A null argument becomes true; the event lets listeners pick up the value.
		setValueForKey(ADD_TUTOR_TO_SESSIONS, (addTutorToSessionsByDefault != null) ? addTutorToSessionsByDefault : true);
		fireEvent(new CustomValueChangeEvent(this, ADD_TUTOR_TO_SESSIONS));
	}

	@Override
	public void init() {
		// Ties this editor's permission checks to the class key code.
		keyCode = KeyCode.CLASS;
		// Defaults apply only to new records, so an existing role keeps its stored values.
		if (getRecord().isNewRecord()) {
			setValueForKey(ADD_TUTOR_TO_SESSIONS, true);
			setValueForKey(WAGE_ACCOUNT, null);
			// The owner controller is checked first; the parent is used only when there is no
			// owner. An owner that is neither kind of controller leaves cc null.
			CourseClass cc = null;
			if (getOwnerController() != null) {
				if (getOwnerController() instanceof EditController) {
					cc = (CourseClass) ((EditController) getOwnerController()).getRecord();
				} else if (getOwnerController() instanceof TimetableViewController) {
					cc = ((TimetableViewController) getOwnerController()).getTimetabledCourseClass();
				}
			} else if (getParentController() != null) {
				if (getParentController() instanceof EditController) {
					cc = (CourseClass) ((EditController) getParentController()).getRecord();
				}
			}
			if (cc != null) {
				// The class is brought into this controller's context before it is linked to the
				// record.
				getRecord().setCourseClass(this.localObject(cc));
			}
			if (getRecord().isNewAndEdited()) {
				// check to see if tutor cost has already been added to class
				for (ClassCost wage : getRecord().getTutor().getContact().getClassCosts()) {
					if (wage.getCourseClass().equals(cc) && wage.isNewRecord()) {
						break;
					}
				}
			}
			// user should have permissions to add to payroll
			setValueForKey(ADD_TUTOR_TO_PAYROLL, LoginController.getCurrentUser().can(KeyCode.PAYSLIP, 2));
			// With this default type the unit count, which only PER_HOUR uses, starts unused.
			setValueForKey(WAGETYPE, ClassCostRepetitionType.PER_TIMETABLED_HOUR);
			// should set the check box to checked by default
			setValueForKey("inPublicity", true);
			setValueForKey(AMOUNT, Money.ZERO);
			// qty defaults to 1
			setValueForKey(WAGE_PER_UNIT_COUNT, BigDecimal.ONE);
		}

		// The view is created and set before super.init, and enableElements runs last, so its
		// events are fired after the view exists.
		TutorRoleEditView view = new TutorRoleEditView(this);
		this.setViewPanel(view, "CONTROL_PANEL_EDIT");
		super.init();
		enableElements();
	}

	/**
	 * Returns null instead of failing when there is no record.
	 */
	private CourseClass getCourseClass() {
		return ((getRecord() != null) ? getRecord().getCourseClass() : null);
	}

	private Tutor getTutor() {
		return (getRecord() != null) ? getRecord().getTutor() : null;
	}

	/**
	 * All items are locked when editing an existing tutor role; for a new role
	 * the access rights depend on the current user's permissions.
	 */
	private void enableElements() {
		// user should have permissions to add to payroll
		if (getRecord().isNewRecord()) {
			// Either the tutor-role or the payslip permission at level 4 allows adding to payroll.
			boolean canAddToPayroll = LoginController.getCurrentUser().can(KeyCode.TUTOR_ROLE, 4)
					|| LoginController.getCurrentUser().can(KeyCode.PAYSLIP, 4);
			// Payroll is turned off if the tutor's contact already has an unsaved cost for this
			// class. For example, if a cost was added before the tutor was reselected, a second
			// wage cannot be queued.
			if (getRecord().isNewAndEdited() && canAddToPayroll && getRecord().getTutor() != null) {
				// check to see if tutor cost has already been added to class
				for (ClassCost wage : getRecord().getTutor().getContact().getClassCosts()) {
					if (wage.getCourseClass().equals(getRecord().getCourseClass()) && wage.isNewRecord()) {
						canAddToPayroll = false;
						break;
					}
				}
			}

			// One level is shared by the payroll box and, when the user may see costs, by the cost
			// fields.
			int tutorPayrollPermissions = (canAddToPayroll) ? 4 : 0;
			boolean canSeeCosts = LoginController.getCurrentUser().can(KeyCode.BUDGET, 4);
			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_PAYROLL, tutorPayrollPermissions));
			// Without budget level 4 the cost fields get level 1 whatever the payroll right is.
			// With it they follow the payroll level, for example 0 when payroll is not allowed.
			fireEvent(new AccessRightsChangeEvent(this, AMOUNT, (canSeeCosts) ? tutorPayrollPermissions : 1));
			fireEvent(new AccessRightsChangeEvent(this, WAGETYPE, (canSeeCosts) ? tutorPayrollPermissions : 1));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_ACCOUNT, (canSeeCosts) ? tutorPayrollPermissions : 1));
			// The count gets 4 only when costs are visible and the type is PER_HOUR.
			// setValueForKey recomputes this whenever the type changes.
			fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, (canSeeCosts)
					&& ClassCostRepetitionType.PER_HOUR.equals(getValueForKey(WAGETYPE)) ? 4 : 0));
			// The key becomes "tutor", which matches the key handled in valueChanged,
			// setValueForKey and getValueForKey.
			fireEvent(new AccessRightsChangeEvent(this, Tutor.class.getSimpleName().toLowerCase(), 4));
			fireEvent(new AccessRightsChangeEvent(this, "definedTutorRole", 4));

			// The sessions box gets 4 when the class has at least one session and 1 otherwise.
			// Without the payroll right it gets 0.
			if (canAddToPayroll) {
				fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS,
						getCourseClass() != null && getCourseClass().getSessions().size() > 0 ? 4 : 1));
			} else
				fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS, 0));
		} else {
			// set everything off
			fireEvent(new AccessRightsChangeEvent(this, Tutor.class.getSimpleName().toLowerCase(), 1));
			fireEvent(new AccessRightsChangeEvent(this, "definedTutorRole", 1));

			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_SESSIONS, 0));
			fireEvent(new AccessRightsChangeEvent(this, ADD_TUTOR_TO_PAYROLL, 0));
			fireEvent(new AccessRightsChangeEvent(this, AMOUNT, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGETYPE, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_ACCOUNT, 0));
			fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, 0));
		}
	}

	/**
	 * Uses the entered amount, or today's pay rate of the role when no amount is entered, and
	 * requires it to be strictly above zero. For example, a null amount with a role rate of 30.00
	 * passes, but an entered 0.00 fails because the fallback applies only to null.
	 */
	private boolean isValidMoneyAmount() {
		Money selectedMoney = (Money) getValueForKey(AMOUNT);
		// may be based on the selected role...
		if (selectedMoney == null && getRecord().getDefinedTutorRole() != null) {
			PayRate itsPayRate = getRecord().getDefinedTutorRole().getPayRateForDate(new Date());
			selectedMoney = (itsPayRate != null) ? itsPayRate.getRate() : null;
		}
		return selectedMoney != null && selectedMoney.isGreaterThan(Money.ZERO);
	}

	@Override
	public String getEntityName() {
		return "Tutor";
	}

	@Override
	public String getRecordDescription() {
		// Gives the contact's name for display, or a generic label before a tutor is chosen.
		if (getRecord().getTutor() != null) {
			return getRecord().getTutor().getContact().getName();
		} else {
			return "Tutor role";
		}
	}

	private boolean isAddingToTutorPayroll() {
		// Only an explicit TRUE counts; null means no cost is added.
		return Boolean.TRUE.equals(getValueForKey(ADD_TUTOR_TO_PAYROLL));
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
	}

	@Override
	public void valueChanged(CustomComponentInterface source, Object value) {
		super.valueChanged(source, value);
		// Choosing another tutor reruns enableElements, because the payroll right depends on that
		// tutor's unsaved costs.
		if ("tutor".equals(source.getPropertyKey())) {
			enableElements();
		} else if ("definedTutorRole".equals(source.getPropertyKey())) {
			// The role's pay rate for this class fills in the amount, type and the role's expense
			// account. Each value gets its own event so the view refreshes, and then validation
			// runs again. If the role has no rate for the class, the fields are left as they are.
			DefinedTutorRole dtr = (DefinedTutorRole) getValueForKey("definedTutorRole");
			if (dtr != null) {
				// "inherit" any costs for the associated tutor role
				PayRate pr = dtr.getPayRateForCourseClass(getRecord().getCourseClass());
				if (pr != null) {
					setValueForKey(TutorRoleEditController.AMOUNT, pr.getRate());
					fireEvent(new CustomValueChangeEvent(this, TutorRoleEditController.AMOUNT));

					setValueForKey(WAGETYPE, pr.getType());
					fireEvent(new CustomValueChangeEvent(this, WAGETYPE));

					setValueForKey(WAGE_ACCOUNT, (dtr.getExpenseAccount()));
					fireEvent(new CustomValueChangeEvent(this, WAGE_ACCOUNT));
					// let's do another validation here too
					this.processValidation();
				}
			}
			// Fired whenever the role changes, even when no role or rate was found.
			fireEvent(new CustomValueChangeEvent(this, "tutors_displayed"));
		}
	}

	@Override
	public void setValueForKey(String key, Object value) {
		// The UI passes a Contact. It is brought into this context and mapped to its Tutor, a null
		// result clears the tutor, and the value never reaches super.
		if ("tutor".equals(key)) {
			Contact t = getContext().localObject((Contact) value);
			getRecord().setTutor((t == null) ? null : t.getTutor());
		} else {
			if (WAGETYPE.equals(key)) {
				// Access for the unit count is recomputed before the new type is stored, with the
				// same rule as in enableElements.
				this.fireEvent(new AccessRightsChangeEvent(this, WAGE_PER_UNIT_COUNT, LoginController.getCurrentUser().can(KeyCode.BUDGET, 4)
						&& ClassCostRepetitionType.PER_HOUR.equals(value) ? 4 : 0));
			}
			super.setValueForKey(key, value);
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Mirrors setValueForKey by returning the tutor's Contact. With no tutor it falls through
		// to super.
		if ("tutor".equals(key)) {
			if (getRecord().getTutor() != null) {
				return getRecord().getTutor().getContact();
			}
		}
		return super.getValueForKey(key);
	}

	@Override
	public ValidationResult performLocalValidation() {
		// Failures added here block saving; the warnings below only inform.
		ValidationResult result = super.performLocalValidation();
		// A tutor is required whether or not a cost is added.
		if (getRecord().getTutor() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, "tutor", "The tutor name is required"));
		}
		// The wage checks run only when a cost is to be added.
		if (isAddingToTutorPayroll()) {
			if (!isValidMoneyAmount()) {
				result.addFailure(ValidationFailure.validationFailure(this, AMOUNT, "Please enter a non-zero cost when adding to payroll"));
			}
			if (getRecord().getDefinedTutorRole() == null) {
				result.addFailure(ValidationFailure.validationFailure(this, "definedTutorRole", "Please select a role."));
			} else {
				// so long as we have a defined role, we have validated it...
				PayRate pr = getRecord().getDefinedTutorRole().getPayRateForCourseClass(getRecord().getCourseClass());
				Money roleRate = null;
				ClassCostRepetitionType type = null;
				if (pr != null) {
					roleRate = pr.getRate();
					type = pr.getType();
				}
				// The role's rate is compared only with an amount that passes the positive check, and an
				// empty amount takes the role's rate; the messages here are warnings and do not block
				// saving.
				if (isValidMoneyAmount()) {
					Money selectedMoney = (Money) getValueForKey(AMOUNT);
					// For example, an amount of 25.00 against a role rate of 30.00 warns that they
					// differ. An equal amount, or a null amount with a positive role rate, gets
					// the automatic-assignment note.
					if (roleRate == null) {
						result.addWarning(ValidationWarning.validationWarning(this, AMOUNT, "The selected role does not define a wage rate."));
					} else if (selectedMoney != null && roleRate.compareTo(selectedMoney) != 0) {
						result.addWarning(ValidationWarning.validationWarning(this, AMOUNT,
								"The amount entered differs from the rate defined for the chosen role."));
					} else {
						result.addWarning(ValidationWarning.validationWarning(this, AMOUNT,
								"The amount is automatically assigned and updated via the chosen role."));
					}
				}
				ClassCostRepetitionType selectedType = (ClassCostRepetitionType) getValueForKey(WAGETYPE);
				// For example, a role defined per timetabled hour and a selected PER_HOUR type
				// gives the mismatch warning.
				if (type == null) {
					// no effect on validation
					result.addWarning(ValidationWarning.validationWarning(this, WAGETYPE, "The selected role does not define a wage type."));
				} else if (!type.equals(selectedType)) {
					result.addWarning(ValidationWarning.validationWarning(this, WAGETYPE,
							"The selected type differs from the type defined for the chosen role."));
				}
				BigDecimal unitCount = (BigDecimal) getValueForKey(WAGE_PER_UNIT_COUNT);
				// compareTo returns 1 only for a positive count, so a null, zero or negative count
				// fails, but only for PER_HOUR.
				if ((unitCount == null || unitCount.compareTo(BigDecimal.ZERO) != 1)
						&& ClassCostRepetitionType.PER_HOUR.equals(selectedType)) {
					result.addFailure(ValidationFailure.validationFailure(this, WAGE_PER_UNIT_COUNT,
							"You must enter a positive unit count for this cost type."));
				}
			}
		}
		return result;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		DefaultFormatter myFormatter = null;
		// These literals equal AMOUNT and WAGE_PER_UNIT_COUNT; the count is formatted like a
		// ClassCost unit count.
		if ("wage_amount".equals(key)) {
			myFormatter = MoneyFormatter.getSharedInstance();
		} else if ("count".equals(key)) {
			myFormatter = ClassCost.getDefaultFormatterForKey(ClassCost.class, "unitCount");
		} else {
			myFormatter = super.getFormatterForKey(key);
		}
		return myFormatter;
	}

	@Override
	public Map<String, ?> getChoicesForKey(final String key) {
		Map<String, ?> choices = null;
		// The role list comes from this context, and the wage account list offers only expense
		// accounts.
		if ("definedTutorRole".equals(key)) {
			choices = definedTutorRolesAsMap();
		} else if ("wage_type".equals(key)) {
			choices = ClassCostRepetitionType.getValuesAsMap();
		} else if ("wage_account".equals(key)) {
			choices = Account.getAccountsForType(AccountType.EXPENSE);
		} else {
			choices = super.getChoicesForKey(key);
		}
		return choices;
	}

	private Map<String, ?> definedTutorRolesAsMap() {
		// Maps every defined role in the context, keyed by its name.
		return DefinedTutorRole.mapALLRecordsToKey(this.getContext(), "name");
	}

	@Override
	public boolean commitChanges(boolean editNext, ProgressComponent progressComponent) {
		// Sessions and costs are added only for new records; edits of an existing role go straight
		// to the commit.
		if (getRecord() != null && getRecord().isNewRecord()) {
			// check if we need to add any sessions to this tutor
			if (getRecord().getCourseClass() != null && getRecord().getCourseClass().getSessions() != null
					&& getRecord().getCourseClass().getSessions().size() > 0) {
				// Any value except an explicit FALSE, including null, adds the tutor to every
				// session of the class.
				if (!Boolean.FALSE.equals(getValueForKey(ADD_TUTOR_TO_SESSIONS))) {
					for (Session session : getRecord().getCourseClass().getSessions()) {
						session.addToTutorRoles(getRecord());
					}
				}
			}
			// if amount accrued is zero, it is not added to payroll
			if (Boolean.TRUE.equals(getValueForKey(ADD_TUTOR_TO_PAYROLL)) && isValidMoneyAmount()) {
				logger.debug("adding cost...");
				// first add a cost to payroll
				DefinedTutorRole tmpRole = (DefinedTutorRole) getValueForKey("definedTutorRole");
				// The cost is created in this controller's context, so the commit below saves it
				// with the tutor role.
				ClassCost tmpCost = ((org.apache.cayenne.CayenneContext) getContext()).newObject(ClassCost.class);
				logger.debug("adding cost for role:" + tmpRole.getName());
				tmpCost.setCourseClass(getRecord().getCourseClass());
				tmpCost.setContact(getTutor().getContact());
				tmpCost.setCreatedBy(LoginController.getCurrentUser());
				tmpCost.setDefinedTutorRole(tmpRole);
				tmpCost.setFlowType(ClassCostFlowType.WAGES);
				tmpCost.setIsSunk(false);
				tmpCost.setAccount((Account) getValueForKey(WAGE_ACCOUNT));
				// No tax is set on the wage cost.
				tmpCost.setTax(null);

				// only set the per unit amount if different to the defined tutor
				// role
				// else just use the rate from the role
				Money tmpMoney = (Money) getValueForKey(AMOUNT);
				// The per-unit amount is stored unless the role has a rate for this class equal to it;
				// then it is left unset. An empty amount stores nothing either way.
				if (getRecord().getDefinedTutorRole() == null
						|| getRecord().getDefinedTutorRole().getPayRateForCourseClass(getRecord().getCourseClass()) == null
						|| !getRecord().getDefinedTutorRole().getPayRateForCourseClass(getRecord().getCourseClass()).getRate().equals(tmpMoney)) {
					// For example, with a role rate of 30.00 an amount of 30.00 is left unset and
					// an amount of 35.00 is stored.
					tmpCost.setPerUnitAmountExTax(tmpMoney);
				}
				tmpCost.setRepetitionType((ClassCostRepetitionType) getValueForKey(WAGETYPE));
				// unit count is only taken from the user for per hour costs
				if (ClassCostRepetitionType.PER_HOUR.equals(tmpCost.getRepetitionType())) {
					tmpCost.setUnitCount((BigDecimal) getValueForKey(WAGE_PER_UNIT_COUNT));
				} else {
					// Other types take their count from recalculateUnitCount, which is called
					// after the class and repetition type are set on the cost.
					tmpCost.setUnitCount(tmpCost.recalculateUnitCount());
				}
				// The description uses the tutor contact's full name.
				tmpCost.setDescription("Wage for " + getRecord().getTutor().getContact().getFullName());
			}
		}
		// this will call commit to the cayenne context
		boolean success = super.commitChanges(editNext, progressComponent);

		// after actually committing changes, update the timetable controller
		if (getOwnerController() != null) {
			// After the commit, whether or not it succeeded, only the first timetable child
			// controller gets a synthetic sessions-editor change so it can reload.
			for (ViewController controller : getOwnerController().getChildControllers()) {
				if (controller instanceof TimetableViewController) {
					((TimetableViewController) controller).propertyChange(new PropertyChangeEvent(getOwnerController(),
							"timetable-sessions-editor", null, null));
					break;
				}
			}
		}
		return success;
	}
	@Override
	public boolean cancelEditRecord(boolean editNext) {
		// remove any costs just created associated with this contact!
		if (getRecord().isNewAndEdited() && getRecord().getTutor() != null) {
			// Before the normal cancel, every unsaved WAGES cost of this contact for this class is
			// deleted from the context.
			for (ClassCost wage : getRecord().getTutor().getContact().getClassCosts()) {
				if (wage.getCourseClass().equals(getRecord().getCourseClass()) && wage.isNewRecord()
						&& wage.getFlowType().equals(ClassCostFlowType.WAGES)) {
					this.getContext().deleteObject(wage);
				}
			}
		}
		// The cancel result from super is returned unchanged.
		return super.cancelEditRecord(editNext);
	}
}
