package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.InvoiceView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.ProgressComponent;

import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

/**
 * Controller for the Invoice edit view.
 * 
 * @pattern Strategy
 * @pattern Observer
 * 
 */
public class InvoiceEditController extends EditController<Invoice> {
	private static final Logger logger = Logger
			.getLogger(InvoiceEditController.class);

	/**
	 * Instantiates the controller with the passed in root controller, cayenne
	 * data context, record to be edited, and an parent edit controller if one
	 * is applicable.
	 * 
	 * @param parentController
	 *            the root controller from where the editing process was
	 *            started, may be null if there is no root controller.
	 * @param context
	 *            the cayenne data context in which the record will temporarily
	 *            be editted.
	 * @param ownerController
	 *            a apssed in edit controller that opened this edit process,
	 *            wouuld be null if this controller was opened from a list view
	 *            or some other non edit view.
	 * @param record
	 *            the cayenne object to be edited.
	 * @param isDeletable
	 *            whether this record is part of a list edit process or a
	 *            temporary addition.
	 * 
	 * @see EditController
	 */
	public InvoiceEditController(ViewController parentController,
			CayenneContext context, ViewController ownerController,
			Invoice record, Boolean isDeletable) throws IllegalStateException,
			NullPointerException {
		super(parentController, context, ownerController, record, isDeletable);
	}

	/**
	 * Initialization method used to put the view corresponding to the
	 * controller onto the view panel. Initializes all local properties of the
	 * controller based on the passed in root controller and passed in record.
	 */
	public void init() {
		// Any exception during setup is printed to standard error and not rethrown, so init always
		// returns normally.
		try {
			// Set the key code
			keyCode = (KeyCode.INVOICE);

			// Set ViewPanel
			setViewPanel(new InvoiceView(this),
					"CONTROL_PANEL_EDIT");

			// The view panel is set before super.init(), the same order used by the other edit
			// controllers.
			super.init();

			// Only new invoices get the invoiceNumber rights change. Existing invoices keep
			// whatever super.init() set.
			if (this.isNewRecord()) {
				this.fireEvent(new AccessRightsChangeEvent(this, "invoiceNumber",
						0));
			} 
		}
		// catch everything that went wrong
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the cayenne record as a Invoice object.
	 */
	public Invoice getRecord() {
		return super.getRecord();
	}

	/**
	 * Get the user-friendly name of a Invoice.
	 * 
	 * @return The Invoice name string.
	 */
	public String getEntityName() {
		return "Invoice";
	}

	/**
	 * Get an user-friendly description of the record to be edited (eg. Invoice
	 * name).
	 * 
	 * @see EditController
	 */
	public String getRecordDescription() {
		// Example: invoice 1234 with description "Fees" gives "#1234 Fees". With no description it
		// gives "#1234".
		if (getRecord().getDescription() == null) {
			return "#" + getRecord().getInvoiceNumber();
		} else {
			return "#" + getRecord().getInvoiceNumber() + " "
					+ getRecord().getDescription();
		}
	}

	/**
	 * Used to identify the controller in preference lists and so on.
	 * 
	 * @return The string "invoice.edit".
	 */
	public String getPreferenceIdentifier() {
		return "invoice.edit";
	}

	/**
	 * Opens an edit controller for an invoice line (or its enrolment, if it
	 * has one) when a load record event arrives; other events are passed on.
	 * 
	 * @param event
	 *            The event to be filtered.
	 * 
	 * @see EditController
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// A load request for an invoice line opens its enrolment's editor if it has an enrolment,
		// otherwise the line's own editor. Both share this controller's context.
		if ("LOAD_RECORD_ACTION".equals(event.getPropertyName())
				&& event.getNewValue() instanceof InvoiceLine) {
			InvoiceLine invoiceLine = (InvoiceLine) event.getNewValue();
			if (invoiceLine.getEnrolment() != null) {
				controllerManager()
						.addController(
								ControllerFactory.createEditController(
										invoiceLine.getEnrolment(), this, true, this.getContext()));
			} else {
				controllerManager()
						.addController(
								ControllerFactory.createEditController(
										invoiceLine, this, true, this.getContext()));
			}
		} else {
			super.propertyChange(event);
		}
	}

	/**
	 * Validation override local method. Updates known local validation issues
	 * manually on some controller.
	 * 
	 * @see EditController
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// Invoice lines
		if (getRecord().getInvoiceLines() == null
				|| getRecord().getInvoiceLines().size() == 0) {
			// A null or empty line list is added as a failure. The total checks below add only
			// warnings.
			result.addFailure(ValidationFailure.validationFailure(this,
					"invoiceLines", "Please enter some invoice lines."));
		}
		
		// compareTo is used, so any value numerically equal to zero counts, whatever its scale.
		if (getRecord().getTotalIncTax() == null
				|| getRecord().getTotalIncTax().compareTo(Money.ZERO) == 0) {

			result.addFailure(ValidationWarning.validationWarning(getRecord(),
					"invoice_total_inc_property", "The invoice is "
							+ Money.ZERO.toString()));
		}
		
		// A new invoice with a negative total (ex tax) is a credit note. Creating one needs level
		// 2 of INVOICE_CREDIT; without it a warning is added.
		if(isNewRecord() && getRecord().getTotal().compareTo(Money.ZERO)<0 && !LoginController.getCurrentUser().can(KeyCode.INVOICE_CREDIT, 2)) {
				result.addFailure(ValidationWarning.validationWarning(getRecord(),"invoice_total_inc_property", "No permission to create credit note"));
			}
		
		return result;
	}

	@Override
	public boolean commitChanges(boolean checkForEntity, ProgressComponent worker) {
		// use the contact's address as the billing address
		getRecord().setBillToAddress(getRecord().getContact().getAddress());
		// The bill-to address is overwritten from the contact on every commit, replacing any
		// edited value. getContact() is dereferenced unchecked, so a contact must be set by now.
		return super.commitChanges(checkForEntity, worker);
	}
}
