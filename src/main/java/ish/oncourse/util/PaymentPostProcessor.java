package ish.oncourse.util;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.glue.Payment;
import ish.oncourse.controller.EditController;
import ish.oncourse.view.financial.PaymentFailedDialog;

import org.apache.log4j.Logger;

/**
 * Completes a saved payment in or a card refund out. A payment taken by hand (cash, cheque, EFT,
 * or a card when card processing is not licensed) succeeds. A card payment to be processed online
 * needs the payment gateway, which this client cannot reach, so it is declined.
 */
public class PaymentPostProcessor {
	private static final Logger logger = Logger.getLogger(PaymentPostProcessor.class);

	private final EditController<?> controller;
	private final Payment payment;
	private final EditController<Invoice> invoiceController;

	/**
	 * @param controller the editor whose context holds the saved payment
	 * @param payment the payment in or out
	 * @param invoiceController the editor of the invoice the payment pays, offered the choices of a
	 *            PaymentFailedDialog when the payment fails; may be null
	 */
	public PaymentPostProcessor(EditController<?> controller, Payment payment, EditController<Invoice> invoiceController) {
		this.controller = controller;
		this.payment = payment;
		this.invoiceController = invoiceController;
	}

	/**
	 * @return true when the payment succeeded
	 */
	public Boolean process() {
		if (isProcessedOnline()) {
			logger.warn("no payment gateway, the card payment is declined");
			setStatus(PaymentStatus.FAILED);
			payment.getObjectContext().commitChanges();
			paymentFailed("The credit card payment could not be processed: no payment gateway is available.");
			return Boolean.FALSE;
		}

		setStatus(PaymentStatus.SUCCESS);
		updateInvoices();
		payment.getObjectContext().commitChanges();
		return Boolean.TRUE;
	}

	/**
	 * The lines are saved now, so the invoices they pay owe that much less.
	 */
	private void updateInvoices() {
		if (payment instanceof PaymentIn) {
			for (PaymentInLine line : ((PaymentIn) payment).getPaymentInLines()) {
				line.getInvoice().updateAmountOwing();
			}
		} else if (payment instanceof PaymentOut) {
			for (PaymentOutLine line : ((PaymentOut) payment).getPaymentOutLines()) {
				line.getInvoice().updateAmountOwing();
			}
		}
	}

	private boolean isProcessedOnline() {
		return PaymentType.CREDIT_CARD.equals(payment.getType()) && PreferenceController.getController().getLicenseCCProcessing()
				&& PreferenceController.getController().getServicesCCEnabled();
	}

	private void setStatus(PaymentStatus status) {
		if (payment instanceof PaymentIn) {
			((PaymentIn) payment).setStatus(status);
		} else if (payment instanceof PaymentOut) {
			((PaymentOut) payment).setStatus(status);
		}
	}

	private void paymentFailed(String message) {
		if (invoiceController != null && invoiceController.getFrame() != null) {
			invoiceController.getFrame().createSheet(new PaymentFailedDialog(invoiceController, message));
		} else if (controller.getFrame() != null) {
			controller.getFrame().createModalDialog(message);
		}
	}
}
