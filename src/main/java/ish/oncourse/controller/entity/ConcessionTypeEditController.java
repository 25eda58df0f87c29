/*
 * Edits one concession type in its own view panel, and refuses to save it while its name is blank.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ConcessionTypeEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

/**
 * Edit controller for a concession type.
 */
public class ConcessionTypeEditController extends EditController<ConcessionType> {

	public ConcessionTypeEditController(ViewController parentController, CayenneContext context, ViewController ownerController,
			ConcessionType record, Boolean newRecord) throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, newRecord);
	}

	@Override
	public void init() {
		this.keyCode = KeyCode.CONCESSION_TYPE;
		setViewPanel(new ConcessionTypeEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// A null, empty or whitespace-only name adds a failure on the name field to the inherited
		// result. Without a record, nothing is checked.
		if (hasRecord() && (getRecord().getName() == null || getRecord().getName().trim().length() == 0)) {
			result.addFailure(ValidationFailure.validationFailure(getRecord(), "name", "Please enter the name"));
		}
		return result;
	}

	@Override
	public String getEntityName() {
		return "Concession type";
	}

	@Override
	public String getRecordDescription() {
		// Describes the record by its name.
		return getRecord().getName();
	}
}
