/*
 * Edits a single enrolment record. init fills the action values shown in the view, including an
 * invoice link label, builds the view, and then sets access level 1 on the status and on fields
 * taken from related records. Validation requires outcomes for enrolments with status NEW, QUEUED
 * or SUCCESS in a class that is not cancelled, and forbids mixing VET and non-VET outcomes. Adding
 * an outcome depends on the user's outcome rights, and the invoice link action opens the linked
 * invoice in its own edit controller.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.EnrolmentView;
import ish.util.Maps;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.SubrecordList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class EnrolmentEditController extends EditController<Enrolment> {

    private static final Logger logger = Logger.getLogger(EnrolmentEditController.class);
    public static final String CANCEL_ENROLMENT = "cancel_enrolment";
    public static final String CANCEL_AND_REFUND_ENROLMENT = "refund_enrolment";
    public static final String INVOICE_LINK_ACTION = "invoice_link_action";

    /**
     * Creates the edit controller for an enrolment.
     *
     * @param parentController parent controller
     * @param context invoking context
     * @param ownerController controller which initiates this one
     * @param enrollment edited enrollment
     * @param disposeOwner flag passed on to the edit controller
     * @throws IllegalStateException
     * @throws NullPointerException
     */
    public EnrolmentEditController(ViewController parentController, CayenneContext context, ViewController ownerController,
            Enrolment enrollment, Boolean disposeOwner) throws IllegalStateException, NullPointerException {
        super(parentController, context, ownerController, enrollment, disposeOwner);
        logger.debug("init");
    }

    /**
     * Sets the initial values and the view.
     */
    @Override
    public void init() {

        // The key code and the two cancel action values are stored first; both actions hold empty
        // strings, so only the invoice link carries text.
        keyCode = KeyCode.ENROLMENT;

        setValueForKey(CANCEL_ENROLMENT, "");
        setValueForKey(CANCEL_AND_REFUND_ENROLMENT, "");
        // An enrolment made without an invoice, such as one imported from XML, shows no invoice link.
        InvoiceLine invoiceLine = getRecord().getInvoiceLine();
        // Example: invoice number 1042 gives the link text Invoice 1042; a missing invoice line or
        // invoice gives an empty label.
        setValueForKey(INVOICE_LINK_ACTION, invoiceLine == null || invoiceLine.getInvoice() == null ? "" : "Invoice "
                + invoiceLine.getInvoice().getInvoiceNumber());
        setViewPanel(new EnrolmentView(this), "CONTROL_PANEL_EDIT");
        super.init();
        // After super.init, the status and the fields read through the student, class and invoice
        // line all get access level 1.
        fireEvent(new AccessRightsChangeEvent(this, "status_string", 1));
        fireEvent(new AccessRightsChangeEvent(this, "student.contact.full_name", 1));

        fireEvent(new AccessRightsChangeEvent(this, "courseClass.uniqueCode", 1));
        fireEvent(new AccessRightsChangeEvent(this, "courseClass.course.name", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.discount_applied", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.price", 1));
        fireEvent(new AccessRightsChangeEvent(this, "invoiceLine.total_price", 1));

    }

    /**
     * All key-value map will appear in ComboBox This method contains Map that appears in vetIsFullTime combobox
     *
     * @param key
     * @return Map
     */

    public Map<String, ?> getChoicesForKey(String key) {

        // The linked map keeps the order Not set, Yes, No, and Not set maps to null, so the flag
        // can be left unset.
        if ("vetIsFullTime".equals(key)) {
            return Maps.asLinkedMap(new String[] { "Not set", "Yes", "No" }, new Boolean[] { null, Boolean.TRUE,
                    Boolean.FALSE });
        } else {
            return super.getChoicesForKey(key);
        }
    }

    /**
     * This method for defining the entityName
     *
     * @return String
     */
    public String getEntityName() {
        return "Enrolment";
    }

    public String getRecordDescription() {
        // Falls back to a fixed text when the enrolment has no student or the student has no
        // contact, so the name is never read through a null.
        if (getEnrolment().getStudent() == null || getEnrolment().getStudent().getContact() == null) {
            return "Student info not available";
        }
        return getEnrolment().getStudent().getContact().getFullName();
    }

    private Enrolment getEnrolment() {
        return getRecord();
    }

    @Override
    public DefaultFormatter getFormatterForKey(String key) {
        DefaultFormatter forrmatter;
        // status_string gets a plain DefaultFormatter instead of whatever the superclass would
        // pick for that key.
        if ("status_string".equals(key)) {
            forrmatter = new DefaultFormatter();
        } else {
            forrmatter = super.getFormatterForKey(key);
        }
        return forrmatter;
    }

    @Override
    public ValidationResult performLocalValidation() {
        ValidationResult result = super.performLocalValidation();
        // The checks apply only while the class is not cancelled and the status is NEW, QUEUED or
        // SUCCESS; enrolments with any other status skip them.
        if (getEnrolment() != null && !getEnrolment().getCourseClass().getIsCancelled()
                && (EnrolmentStatus.NEW.equals(getEnrolment().getStatus())
                || EnrolmentStatus.QUEUED.equals(getEnrolment().getStatus())
                || EnrolmentStatus.SUCCESS.equals(getEnrolment().getStatus()))) {
            // Outcomes marked as deleted are filtered out, so deleting the last remaining outcome
            // still fails the check.
            List outcomes = PersistentObject.NOT_DELETED_OBJECTS_EXPRESSION.filterObjects(getEnrolment().getOutcomes());
            if (outcomes == null || outcomes.size() == 0) {
                result.addFailure(ValidationFailure.validationFailure(getEnrolment(), "outcomes",
                        "At least one outcome must be defined"));
            } else {
                Boolean isVet = null;
                for (Iterator outcomesIt = outcomes.iterator(); outcomesIt.hasNext();) {
                    Outcome outcome = (Outcome) outcomesIt.next();
                    // An outcome linked to a module counts as VET. The first outcome fixes the
                    // kind, and each later outcome of the other kind adds its own failure, so
                    // outcomes with module, none, none give two failures.
                    boolean isCurrentVet = (outcome.getModule() != null);
                    if (isVet == null) {
                        isVet = isCurrentVet;
                    } else if (isVet.booleanValue() !=  isCurrentVet) {
                        result.addFailure(ValidationFailure.validationFailure(getEnrolment(), "outcomes",
                        "VET and non-VET outcomes cannot be mixed"));
                    }
                }
            }
        }
        return result;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Events from any source other than a SubrecordList are not passed on to the superclass.
        if (evt.getSource() instanceof SubrecordList) {
            String key = ((SubrecordList) evt.getSource()).getPropertyKey();
            if ("outcomes".equals(key) && "ADD_RECORD_ACTION".equals(evt.getPropertyName())) {
                // check the access before adding new outcome
                if (!LoginController.getCurrentUser().can(KeyCode.OUTCOMES, 4)) {
                    getFrame().createModalDialog("You have no access to this feature.");
                    // Returning here keeps the add request from reaching super.propertyChange, so
                    // no outcome is added.
                    return;
                }

            }
            super.propertyChange(evt);
        }

    }

    /**
     * Listens and handles user actions.
     */
    public void actionPerformed(ActionEvent e) {
        // Opens the linked invoice only when the enrolment has an invoice line and the user has
        // invoice access at level 1; the event goes on to the superclass in every case.
        if (e.getActionCommand().equals(INVOICE_LINK_ACTION) && getRecord().getInvoiceLine() != null
                && LoginController.getCurrentUser().can(KeyCode.INVOICE, 1)) {
            EditController controller = ControllerFactory.createEditController(getRecord().getInvoiceLine().getInvoice(), null, false);
            AngelApp.application().controllerManager().addController(controller);
        }
        super.actionPerformed(e);
    }
}
