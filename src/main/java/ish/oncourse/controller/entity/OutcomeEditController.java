package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.OutcomeEditView;
import ish.view.components.CustomComponentInterface;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.log4j.Logger;

public class OutcomeEditController extends EditController<Outcome> {
	private static final Logger logger = Logger.getLogger(OutcomeEditController.class);

	/**
	 * A proxy key, not an Outcome property. getChoicesForKey, setValueForKey and getValueForKey
	 * map it onto the record's status.
	 */
	public static final String STATUS_CHOICE_PROXY_PROP = "status_choice";

	private OutcomeStatus status;

	/**
	 * @param ownerController
	 *            editController that initiates new edit.
	 * @param viewController
	 *            current ViewController, for example ListController.
	 * @param record
	 *            Outcome instance or null.
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public OutcomeEditController(ViewController ownerController,
    		CayenneContext context,
			ViewController viewController, Outcome record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, viewController, record, isModal);
	}

	public void init() {
		keyCode = KeyCode.OUTCOMES;
		// A new outcome opened modally from an enrolment editor is attached to that enrolment
		// before the view panel is built.
		if (isNewRecord() && isModal() && getOwnerController() != null
				&& getOwnerController() instanceof EnrolmentEditController) {
			getRecord()
					.setEnrolment(((EnrolmentEditController) getOwnerController())
							.getRecord());
		}
		
		setViewPanel(new OutcomeEditView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// lock module and status controls if there are printed certificates for
		// the outcome.
		if (getRecord().getCertificates() != null) {
			// One printed certificate is enough to lock both the module and status controls, hence
			// the break after the first match.
			for (Object element2 : getRecord().getCertificates()) {
				Certificate element = (Certificate) element2;
				if (element.getPrintedOn() != null) {
					fireEvent(new AccessRightsChangeEvent(this, "module", 1));
					fireEvent(new AccessRightsChangeEvent(this, STATUS_CHOICE_PROXY_PROP, 1));
					break;
				}
			}
		}
	}
	
	/**
	 * @see ish.oncourse.controller.AbstractController#getEntityName()
	 */
	public String getEntityName() {
		return "Outcome";
	}

	/**
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	public String getRecordDescription() {
		// Assumes the enrolment, its student and the student's contact are all set.
		return getRecord().getEnrolment().getStudent().getContact()
				.getFullName();
	}

	/**
	 * @see ish.oncourse.controller.EditController#getChoicesForKey(java.lang.String)
	 */
	public Map<String /* displayString */, ?> getChoicesForKey(
			String propertyKey) {
		if (STATUS_CHOICE_PROXY_PROP.equals(propertyKey)) {
			// The status choices depend on the module. With no module the non-VET statuses apply;
			// with a module, the VET statuses.
			if (getRecord().getModule() == null) {
				return OutcomeStatus.getNonVetStatuses();
			} else {
				return OutcomeStatus.getVETStatuses();
			}
		}
		return super.getChoicesForKey(propertyKey);
	}

	/**
	 * Sets the outcome status for the status choice key, otherwise delegates
	 * to the superclass.
	 * 
	 * @see ish.oncourse.controller.EditController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setValueForKey(String propertyKey, Object value) {
		if (STATUS_CHOICE_PROXY_PROP.equals(propertyKey)) {
			// Null or any non-OutcomeStatus value becomes STATUS_NOT_SET, so this key never leaves
			// the status null.
			if (value instanceof OutcomeStatus) {
				getRecord().setStatus((OutcomeStatus) value);
			} else {
				getRecord().setStatus(OutcomeStatus.STATUS_NOT_SET);
			}
		} else {
			super.setValueForKey(propertyKey, value);
		}
	}

	/**
	 * Returns the outcome status for the status choice key, otherwise
	 * delegates to the superclass.
	 * 
	 * @see ish.oncourse.controller.EditController#getValueForKey(java.lang.String)
	 */
	public Object getValueForKey(String propertyKey) {
		if (STATUS_CHOICE_PROXY_PROP.equals(propertyKey)) {
			return getRecord().getStatus();
		} else {
			return super.getValueForKey(propertyKey);
		}
	}

	/**
	 * @see ish.oncourse.controller.EditController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	public void valueChanged(CustomComponentInterface component, Object value) {
		super.valueChanged(component, value);
		if ("module".equals(component.getPropertyKey())) {
			//reset outcome status
			getRecord().setStatus(OutcomeStatus.STATUS_NOT_SET);
			fireEvent(new CustomValueChangeEvent(this, STATUS_CHOICE_PROXY_PROP));
			//copy module nominal hours to reportable hours
			if (getRecord().getModule() != null
					&& getRecord().getModule().getNominalHours() != null
					&& getRecord().getModule().getNominalHours().compareTo(new BigDecimal("0")) > 0) {
				getRecord().setReportableHours(getRecord().getModule().getNominalHours());
				fireEvent(new CustomValueChangeEvent(this, "reportableHours"));
			}
		} else if ("status_choice".equals(component.getPropertyKey())) {
			
		}
	}

	
	/**
	 * update validation in parent object when outcome modifications are finished.
	 * @see ish.oncourse.controller.ViewController#dispose()
	 */
	 @Override
	public boolean dispose() {
		 // Owner validation is skipped when the connection is lost. Disposal itself always
		 // proceeds through super.dispose().
		 if (getOwnerController() != null && !controllerManager().isConnectionLost())
			 getOwnerController().processValidation();
		 return super.dispose();
	 }

}
