/*
 * Edits a Certificate. CONTACT_PROPERTY maps a picked Contact to the record's student and copies
 * the student's names onto the certificate, and OUTCOMES exposes the outcomes behind the record's
 * CertificateOutcome links. Property-change events from the view add outcomes from the student's
 * enrolments, remove one outcome, or open the editor for a selected outcome. After each change,
 * value events are fired for the dependent fields and validation runs again;
 * performLocalValidation adds the rule that a student is required.
 */
package ish.oncourse.controller.entity;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.CertificateEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Edit controller for a certificate: the student (picked by contact), the qualification and the
 * outcomes it certifies.
 */
public class CertificateEditController extends EditController<Certificate> {

	private static final Logger logger = Logger.getLogger(CertificateEditController.class);

	public static final String CONTACT_PROPERTY = "contact_prop";
	public static final String OUTCOMES = "outcomes";
	public static final String ADD_OUTCOME_ACTION = "add_outcome_action";
	public static final String REMOVE_OUTCOME_ACTION = "remove_outcome_action";
	public static final String ROW_SELECTED_ACTION = "ROW_SELECTED_ACTION";

	public CertificateEditController(ViewController parentController, CayenneContext context, ViewController ownerController,
			Certificate record, Boolean newRecord) throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, newRecord);
	}

	@Override
	public void init() {
		// The key code is assigned before the view is set and before super.init runs.
		this.keyCode = KeyCode.CERTIFICATE;
		setViewPanel(new CertificateEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	@Override
	public Object getValueForKey(String key) {
		if (CONTACT_PROPERTY.equals(key)) {
			// The answer is null when there is no record or no student. Otherwise it is the
			// student's contact.
			return hasRecord() && getRecord().getStudent() != null ? getRecord().getStudent().getContact() : null;
		} else if (OUTCOMES.equals(key)) {
			return hasRecord() ? getOutcomes() : null;
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (CONTACT_PROPERTY.equals(key)) {
			// localObject brings the picked contact into this editor's context, so its student can
			// be related to the record.
			Contact contact = value == null ? null : localObject((Contact) value);
			// A contact that is not a student clears the student and both copied names, which then
			// fails the student check in validation.
			if (contact == null || contact.getStudent() == null) {
				getRecord().setStudent(null);
				getRecord().setStudentFirstName(null);
				getRecord().setStudentLastName(null);
			} else {
				getRecord().setStudent(contact.getStudent());
				// The names are copied onto the certificate, so getRecordDescription and the list
				// columns read them from the certificate itself.
				getRecord().setStudentFirstName(contact.getFirstName());
				getRecord().setStudentLastName(contact.getLastName());
			}
			// Suburb and birth date are shown through the student's contact, so they are announced
			// again after the student changes.
			fireEvent(new CustomValueChangeEvent(this, "student.contact.suburb"));
			fireEvent(new CustomValueChangeEvent(this, "student.contact.birthDate"));
			processValidation();
		} else {
			super.setValueForKey(key, value);
			// The qualification level shown depends on the qualification, so it is refreshed after
			// that key is set.
			if ("qualification".equals(key)) {
				fireEvent(new CustomValueChangeEvent(this, "qualification.level"));
			}
		}
	}

	/**
	 * Links with no outcome are skipped, so the list holds only real outcomes.
	 */
	private List<Outcome> getOutcomes() {
		List<Outcome> outcomes = new ArrayList<Outcome>();
		for (CertificateOutcome co : getRecord().getCertificateOutcomes()) {
			if (co.getOutcome() != null) {
				outcomes.add(co.getOutcome());
			}
		}
		return outcomes;
	}

	/**
	 * Adds every outcome of the student's enrolments that no certificate holds yet.
	 */
	private void addOutcomes() {
		if (getRecord().getStudent() == null) {
			getFrame().createModalDialog("Please choose the student first.");
			return;
		}
		int added = 0;
		List<Outcome> current = getOutcomes();
		for (Enrolment enrolment : getRecord().getStudent().getEnrolments()) {
			for (Outcome outcome : enrolment.getOutcomes()) {
				// An outcome is added only when this certificate does not hold it yet and it has
				// no CertificateOutcome link at all. An outcome already on another certificate is
				// therefore skipped.
				if (!current.contains(outcome) && outcome.getCertificateOutcomes().size() == 0) {
					CertificateOutcome co = getContext().newObject(CertificateOutcome.class);
					co.setCertificate(getRecord());
					co.setOutcome(outcome);
					added++;
				}
			}
		}
		if (added == 0) {
			// The dialog is shown when nothing was added, but the outcomes event and validation
			// still run.
			getFrame().createModalDialog("The student has no outcomes that are not on a certificate already.");
		}
		fireEvent(new CustomValueChangeEvent(this, OUTCOMES));
		processValidation();
	}

	private void removeOutcome(Outcome outcome) {
		// The loop walks a copy because removeFromCertificateOutcomes changes the record's list.
		// Outcomes are matched by identity.
		for (CertificateOutcome co : new ArrayList<CertificateOutcome>(getRecord().getCertificateOutcomes())) {
			if (co.getOutcome() == outcome) {
				getRecord().removeFromCertificateOutcomes(co);
				// The link is also deleted from the context, so it is removed on commit as well as
				// from the relationship.
				getContext().deleteObject(co);
			}
		}
		fireEvent(new CustomValueChangeEvent(this, OUTCOMES));
		processValidation();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (ADD_OUTCOME_ACTION.equals(evt.getPropertyName())) {
			addOutcomes();
		} else if (REMOVE_OUTCOME_ACTION.equals(evt.getPropertyName())) {
			if (evt.getNewValue() instanceof Outcome) {
				removeOutcome((Outcome) evt.getNewValue());
			}
		} else if (ROW_SELECTED_ACTION.equals(evt.getPropertyName())) {
			if (evt.getNewValue() instanceof Outcome) {
				// The outcome's editor shares this editor's context, so its changes are saved with
				// the certificate.
				EditController<?> controller = ControllerFactory.createEditController((Outcome) evt.getNewValue(), this, true, getContext(),
						!isNewRecord());
				controllerManager().addController(controller);
			}
		} else {
			super.propertyChange(evt);
		}
	}

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		// With no record this check is skipped, and so is the failure.
		if (hasRecord() && getRecord().getStudent() == null) {
			result.addFailure(ValidationFailure.validationFailure(this, CONTACT_PROPERTY, "Please choose a student"));
		}
		return result;
	}

	@Override
	public String getEntityName() {
		return "Certificate";
	}

	@Override
	public String getRecordDescription() {
		// The description uses the first and last names copied onto the certificate, not the
		// student record.
		return getRecord().getStudentFirstName() + " " + getRecord().getStudentLastName();
	}
}
