/*
 * Edits one invoice line from within an invoice edit window. On init, a new line opened from an
 * InvoiceEditController is attached to that controller's invoice and given a default tax and
 * account before the view is built, while a saved line has its whole view disabled. Changes to
 * price, discount, quantity or tax fire a "total_price" refresh, and on dispose the owning invoice
 * controller is told to refresh its total and amount owing. Validation adds a warning when the
 * price is missing or zero.
 */
package ish.oncourse.controller.entity;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountType;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.InvoiceLineView;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Map;

import javax.swing.text.DefaultFormatter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * The controller for the InvoiceLine Edit Window.
 * 
 * @pattern Strategy
 * 
 */
public class InvoiceLineEditController extends EditController<InvoiceLine> {
	private static final Logger logger = Logger
			.getLogger(InvoiceLineEditController.class);

	public InvoiceLineEditController(ViewController parentController,
			CayenneContext context, ViewController ownerController,
			InvoiceLine record, Boolean isDeletable)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, isDeletable);

	}

	/**
	 * Tax choices come from Tax.getTaxes(), account choices are limited to income accounts, and
	 * any other key is handled by the superclass.
	 */
	public Map<String, ?> getChoicesForKey(String property) {
		if ("tax".equals(property)) {
			return Tax.getTaxes();
		} else if ("account".equals(property)) {
			return Account
					.getAccountsForType(AccountType.INCOME);
		}
		return super.getChoicesForKey(property);
	}
	
	public String getEntityName() {
		return "Invoice line";
	}

	public DefaultFormatter getFormatterForKey(String key) {
		if ("quantity".equals(key)) {
			// Quantity is shown with at most two decimals and parsed as a BigDecimal; with
			// overwrite mode off, typed characters are inserted rather than replacing existing
			// ones.
			NumberFormat nf = NumberFormat.getNumberInstance();
			nf.setMaximumFractionDigits(2);

			NumberFormatter formatter = new NumberFormatter(nf);
			formatter.setOverwriteMode(false);
			formatter.setValueClass(BigDecimal.class);

			return formatter;
		} else {
			return super.getFormatterForKey(key);
		}
	}

	public InvoiceLine getInvoiceLine() {
		return getRecord();
	}

	public String getPreferenceIdentifier() {
		return "invoiceLine.edit";
	}

	public String getRecordDescription() {
		return getInvoiceLine().getTitle();
	}

	public void init() {

		// Only new lines whose owner is an InvoiceEditController are linked here; the instanceof
		// test guards the cast on the next line.
		if (this.isNewRecord() && this.getOwnerController() != null && getOwnerController() instanceof InvoiceEditController ) {
			InvoiceEditController invoiceEditController = (InvoiceEditController) getOwnerController();
			Invoice prevInvoice = invoiceEditController.getRecord();
			

			// The line is relinked when it has no invoice or its invoice has a different object id
			// from the owner's record; a line already on that invoice keeps its current tax and
			// account.
			if (getInvoiceLine().getInvoice() == null || !getInvoiceLine().getInvoice().getObjectId().equals(
								prevInvoice.getObjectId())) {
						// link this invoiceLine with the current invoice
						logger.info("Linking with category :" + prevInvoice);
						getInvoiceLine().setInvoice(prevInvoice);
						// A failure while looking up either default is logged and init carries on,
						// so any default not yet assigned stays unset.
						try
						{
							
							getInvoiceLine().setTax(Tax.getDefaultTax(getContext()));
							getInvoiceLine().setAccount(Account.getDefaultStudentEnrolmentsAccount(getContext()));					
						
						}catch(Exception ex)
						{
							logger.error("No defaults set !",ex);
						}
			}
		}
		
		setViewPanel(new InvoiceLineView(this),
				"CONTROL_PANEL_EDIT");

		// initialize the controller
		super.init();

		// A line that is already saved opens read-only.
		if (!this.isNewRecord()) {
			getEditView()
					.disableAll();
		}
	}
	
	public void setValueForKey(String property, Object value) {
    	// The value is stored by the superclass before the event fires, so anything recomputing
    	// the total reads the new value.
    	super.setValueForKey(property, value);

		if ("discountEachExTax".equals(property)
				|| "priceEachExTax".equals(property)
				|| "quantity".equals(property) || "tax".equals(property)) {
			fireEvent(new CustomValueChangeEvent(this, "total_price"));
		}

	}
	
	/**
	 * The owner is cast to InvoiceEditController, so this refresh path expects the line to have
	 * been opened from an invoice; it is skipped when there is no owner or the connection is lost.
	 */
	public boolean dispose() {
		boolean returnValue;

		// get corresponding owner controller
		if (this.getOwnerController() != null && !this.controllerManager().isConnectionLost()) {
			((InvoiceEditController) this.getOwnerController()).fireEvent(new CustomValueChangeEvent(
					this, "invoice_total_property"));
			((InvoiceEditController) this.getOwnerController()).fireEvent(new CustomValueChangeEvent(
					this, "amountOwing"));
		}
		returnValue = super.dispose();

		return returnValue;
	}
	

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();

		// A missing price, or one equal to Money.ZERO, gives a warning on "total_price", not a
		// failure.
		if (getInvoiceLine().getPriceEachExTax() == null
				|| getInvoiceLine().getPriceEachExTax().equals(Money.ZERO)) {
			result.addFailure(ValidationWarning.validationWarning(
					getInvoiceLine(), "total_price", "The invoice line is "
							+ Money.ZERO.toString()));
		}

		return result;
	}
}
