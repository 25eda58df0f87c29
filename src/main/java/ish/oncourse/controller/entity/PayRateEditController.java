package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ClassCostRepetitionType;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.PayRate;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.PayRateDialog;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.time.DateUtils;

public class PayRateEditController extends EditController<PayRate> {

	/**
	 * 
	 * @param ownerController
	 *            editController that initiates new edit.
	 * @param viewController
	 *            current ViewController, for example ListController.
	 * @param record
	 *            PayRate instance or null.
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public PayRateEditController(ViewController ownerController,
    		CayenneContext context,
			ViewController viewController, PayRate record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, viewController, record, isModal);
	}

	public String getEntityName() {
		return "Pay rate";
	}

	/**
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	public String getRecordDescription() {
		return getRecord().getDescription();
	}

	protected void init() {

		// if the pay rate is brand new then add it to the owner's defined
		// tutor role right away
		if (getRecord().isNewRecord() && !getRecord().isNewAndEdited()) {
			// Assumes the owner is a DefinedTutorRoleEditController; any other owner throws
			// ClassCastException.
			DefinedTutorRole role = ((DefinedTutorRoleEditController) getOwnerController())
					.getRecord();
			getRecord().setDefinedTutorRole(role);
			
			// set the valid from date of the rate to five years ago
			// if this is the first pay rate of the role
			int payRateCount = role.getPayRates().size();
			if (payRateCount == 1 && role.isNewRecord() || 
					payRateCount == 0 && !role.isNewRecord()) {
				// Example: created on 15 Mar 2024 14:30, the valid-from date becomes 15 Mar 2019
				// 00:00.
				Date royaltyFreeDate = DateUtils.truncate(DateUtils.addYears(new Date(), -5), Calendar.DAY_OF_MONTH);
				getRecord().setValidFrom(royaltyFreeDate);

			}
		}

		setViewPanel(new PayRateDialog(this),
                "CONTROL_PANEL_EDIT");
		super.init();
		
		// The next and previous property controls are given access level 0 in this dialog.
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
	}

	/**
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	public ValidationResult performLocalValidation() {
		ValidationResult failures = super.performLocalValidation();

		if (getValueForKey("rate") == null) {
			failures.addFailure(ValidationFailure.validationFailure(this, "rate",
					"A rate is required."));
		}

		if (getValueForKey("type") == null) {
			failures.addFailure(ValidationFailure.validationFailure(this, "type",
					"A type is required."));
		}

		// check that no other pay rate of the tutor role has the same valid
		// from date
		if (getValueForKey("validFrom") == null) {
			failures.addFailure(ValidationFailure.validationFailure(this, "validFrom",
					"A valid date is required."));
		} else {
			DefinedTutorRole definedTutorRole = getRecord()
					.getDefinedTutorRole();
			
			// A role that is not yet saved cannot be queried, so the uniqueness check is skipped.
			// Any failures found so far are returned.
			if (definedTutorRole.isNewRecord()) {
				return failures;
			}
			
			Date validFrom = (Date) getValueForKey("validFrom");
			CayenneContext context = getContext();
			Expression qual = ExpressionFactory.matchExp("definedTutorRole",
					definedTutorRole).andExp(
					ExpressionFactory.matchExp("validFrom", validFrom));
			SelectQuery q = new SelectQuery(PayRate.class, qual);

			// The record being edited is excluded. The first other rate found with the same role
			// and date adds a single failure.
			for (Object element : context.performQuery(q)) {
				if (getRecord().equals(element)) {
					continue;
				}

				failures.addFailure(ValidationFailure.validationFailure(this, "validFrom",
						"The valid from date must be unique for this role."));
				break;
			}
		}

		return failures;
	}

	/**
	 * @see ish.oncourse.controller.EditController#getChoicesForKey(java.lang.String)
	 */
	public Map<String /* displayString */, ?> getChoicesForKey(String key) {
		if ("type".equals(key)) {
			// Removing PER_HOUR relies on getValuesAsMap returning a map that can be modified.
			Map<String, ClassCostRepetitionType> values = ClassCostRepetitionType
					.getValuesAsMap();
			// remove the per hour repetition type
			values.remove(ClassCostRepetitionType.PER_HOUR.getDisplayName());

			return values;
		} else {
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setValueForKey(String key, Object value) {
		// Every set, even one with an unchanged value, records the current user as the editor.
		getRecord().setEditedByUser(LoginController.getCurrentUser());
		super.setValueForKey(key, value);

	}
}
