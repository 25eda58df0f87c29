/*
 * Edits one student concession. When the concession is new, init attaches it to the student of the
 * owner controller's Contact record before the inherited setup runs. Validation asks for a
 * concession number whenever the chosen concession type requires one. After a successful commit
 * from a QEContactController, each of that owner's enrolment controllers refreshes its discount
 * combo.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.controller.qe.QEEnrolmentController;
import ish.oncourse.view.entity.StudentConcessionEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import org.apache.log4j.Logger;

public class StudentConcessionEditController extends EditController<StudentConcession> {
    private static final Logger logger = Logger.getLogger(StudentConcessionEditController.class);

    public StudentConcessionEditController(ViewController parentController, CayenneContext context, ViewController ownerController,
            StudentConcession record, Boolean newRecord) throws IllegalStateException, NullPointerException {
        super(parentController, context, ownerController, record, newRecord);
    }

    protected void init() {
        keyCode = KeyCode.CONTACT;
        setViewPanel(new StudentConcessionEditView(this),
                "CONTROL_PANEL_EDIT");
        // a new concession belongs to the student of the owning contact
        if (isNewRecord()) {
        	// The cast requires the owner to be an EditController whose record is a Contact. Any
        	// other owner raises ClassCastException here.
        	EditController contactController = (EditController) getOwnerController();
            getRecord().setStudent(((Contact)contactController.getRecord()).getStudent());
        }
        super.init();
    }

    public String getEntityName() {
        return "Concession";
    }

    public String getRecordDescription() {
    	// Falls back to the word Concession while no concession type is chosen.
    	if (getRecord().getConcessionType() != null)
    		return getRecord().getConcessionType().getName();
    	else
    		return "Concession";
    }

	@Override
	public boolean commitChanges(boolean ask, ProgressComponent progressComponent) {
		// Discount combos are refreshed only when the commit succeeded and the owner is a
		// QEContactController. In every case the commit's own result is returned.
		boolean r = super.commitChanges(ask, progressComponent);
		if(r && getOwnerController() instanceof QEContactController){
			for (QEEnrolmentController enrolmentController : ((QEContactController) getOwnerController()).getEnrolmentControllers()){
				enrolmentController.updateDiscountCombo();
			}}		
		return r;
	}

	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// Example: if the type's getHasConcessionNumber is TRUE and the number is null or empty, a
		// failure is added on concessionNumber. A null flag counts as not required.
		if (getRecord().getConcessionType()!=null 
		&& Boolean.TRUE.equals(getRecord().getConcessionType().getHasConcessionNumber())
		&& (getRecord().getConcessionNumber()==null || getRecord().getConcessionNumber().length()==0)){
		  result.addFailure(ValidationFailure.validationFailure(this, "concessionNumber", 
				"Please enter the concession number"));
		}
		
		return result;
	}
}
