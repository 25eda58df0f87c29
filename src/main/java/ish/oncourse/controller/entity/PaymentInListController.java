/*
 * Lists incoming payments with the payer prefetched, and defines the table columns and the fields
 * offered in searches. A cog menu adds two actions on the highlighted payment: refunding a credit
 * card payment through a new PaymentOut editor, and opening the invoices it paid. Quick search
 * filters the list by payer name.
 */
package ish.oncourse.controller.entity;

import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class PaymentInListController extends ListController<PaymentIn> {
	private static final Logger logger = Logger.getLogger(PaymentInListController.class);

	public PaymentInListController(CayenneContext newContext, SavedFind selectedSavedFind) {
		super(PaymentIn.class, newContext, true, true, false, selectedSavedFind);
	}

	public PaymentInListController() {
		super(PaymentIn.class);
	}

	@Override
	protected String[] getPrefetches() {
		// Prefetching the payer lets the "Payer name" column and payer-based filters be served
		// without a separate fetch per row.
		return new String[] { "payer" };
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {

		PersistentObjectTableColumnModel cm = new PersistentObjectTableColumnModel(getObjectClass());

		cm.addColumn(new PersistentObjectTableColumn("source", "Source"));
		cm.addColumn(new PersistentObjectTableColumn("type", "Type"));
		cm.addColumn(new PersistentObjectTableColumn("status", "Status"));
		cm.addColumn(new PersistentObjectTableColumn("payer.contactName",
				"Payer name"));
		cm.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		cm.addColumn(new PersistentObjectTableColumn("accountIn.description", "Account"));
		cm.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		cm.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));
		cm.addColumn(new PersistentObjectTableColumn("cc_trans", "CC transaction"));
		cm.addColumn(new PersistentObjectTableColumn("administrationCentre.name", "Site"));

		return cm;
	}

	/**
	 * Static, so the find fields can be obtained without a list instance; getFindProperties simply
	 * delegates here.
	 */
	public static FindProperties findProperties() {
		FindProperties findProperties = new FindProperties(PaymentIn.class);

		findProperties.add("accountIn.accountCode", "Account code");
		findProperties.add("amount");
		findProperties.add("paymentInLines.invoice.invoiceNumber", "Paid for invoice number");
		findProperties.add("chequeBank", "Cheque bank");
		findProperties.add("chequeBranch", "Cheque branch");
		findProperties.add("chequeDrawer", "Cheque drawer");
		findProperties.add("createdOn");
		findProperties.add("creditCardExpiry");
		findProperties.add("creditCardType");
		findProperties.add("dateBanked");
		findProperties.add("modifiedOn");
		findProperties.add("payer.firstName");
		findProperties.add("payer.lastName");
		findProperties.add("privateNotes");
		findProperties.add("reconciled");
		findProperties.add("source");
		findProperties.add("status");
		findProperties.add("type");
		// The "willowId" field is offered under the same "CC transaction" label as the table
		// column.
		findProperties.add("willowId", "CC transaction");

		return findProperties;
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public String getPluralEntityName() {
		return "Payments In ";
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.PAYMENT_IN);
	}

	@Override
	public List<String> getReportableEntities() {
		// Reports can be run on the Cayenne entity name mapped to PaymentIn as well as on
		// "Payments".
		String mainEntityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		return Arrays.asList(mainEntityName, "Payments");
	}

	/**
	 * @see ish.oncourse.controller.ListController#getCogMenuItems()
	 */
	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> result = new ArrayList<JMenuItem>();

		// Refund credit card payment menu item
		CogItem refundCreditCard = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				refundCreditCardPayment();
			}
		}, null);
		// Enabled only for exactly one highlighted credit card payment. refundCreditCardPayment
		// checks the type again and also requires a gateway reference.
		refundCreditCard.setEnabled(highlightedRecords().size() == 1
				&& highlightedRecords().get(0).getType().equals(PaymentType.CREDIT_CARD));
		refundCreditCard.setText("Refund credit card payment");
		result.add(refundCreditCard);

		// Null entries stand for separators; the loop below skips them when wiring actions.
		result.add(null); // separator

		// Show all invoices paid from the selected payments menu item
		CogItem showRelatedInvoices = new CogItem(new IActionStrategy() {
			public void execute(EventObject e) {
				showRelatedInvoices();
			}
		}, KeyCode.INVOICE);
		showRelatedInvoices.setEnabled(highlightedRecords().size() == 1);
		showRelatedInvoices.setText("Show invoices paid from selected payment");
		result.add(showRelatedInvoices);

		// Each action is named after its menu text, and this controller is registered to receive
		// the item's action events.
		for (JMenuItem item : result) {
			if (item != null) {
				((PermissibleAction) item.getAction()).setName(item.getText());
				item.addActionListener(this);
			}
		}

		return result;
	}

	/**
	 * Opens a new payment out refunding the selected payment
	 */
	private void refundCreditCardPayment() {

		// Nothing happens when no payment is highlighted; otherwise only the first highlighted
		// payment is used.
		if (highlightedRecords() == null || highlightedRecords().size() == 0) {
			return;
		}

		PaymentIn paymentIn = highlightedRecords().get(0);
		// Credit card payments without a gateway reference are refused with an explanation.
		if (!PaymentType.CREDIT_CARD.equals(paymentIn.getType()) || paymentIn.getGatewayReference() == null) {

			getFrame().createModalDialog("You can only refund credit card payments which were done against ish web");
			return;
		}

		// A payer whose total owing is not below zero (who holds no credit) is refused. Otherwise a new PaymentOut editor
		// opens in its own context with the payee and credit card type set, and the amount is left
		// to the user.
		if (paymentIn.getPayer().getTotalOwing().compareTo(Money.ZERO) >= 0) {
			getFrame().createModalDialog("This contact cannot be refunded. Please create a credit note first.");
			return;
		} else {
			// The refund editor gets a new dedicated context, so its edits stay separate from this
			// list's context until saved.
			PaymentOutEditController c = (PaymentOutEditController) ControllerFactory.createEditController(
					PaymentOut.class, null, false, ContextManager.getNewDedicatedContext());

			c.setValueForKey("payee", paymentIn.getPayer());
			c.setValueForKey("type", PaymentType.CREDIT_CARD);

			// These events make the editor's view show the preset payee and type. Validation then
			// runs before the controller is added to the manager.
			c.fireEvent(new CustomValueChangeEvent(c, "payee"));
			c.fireEvent(new CustomValueChangeEvent(c, "type"));

			c.processValidation();
			controllerManager().addController(c);
		}
	}

	/**
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(String)
	 */
	@Override
	public void setQuickSearchText(String filter) {
		// The quick search text is matched against the contact name fields reached through
		// "payer".
		setFindFilter(Contact.createNameExpressionToSearchContacts(filter, "payer"));
	}

	/**
	 * Shows the invoices paid from the selected payment
	 */
	private void showRelatedInvoices() {
		InvoiceListController controller = new InvoiceListController();
		// Matches invoices that have a payment line belonging to the first highlighted payment's
		// id. The list is opened on a separate thread.
		controller.setFindFilter(ExpressionFactory.matchExp("paymentInLines.paymentIn.id",
				highlightedRecords().get(0).getId()));
		controller.resetTreeFilter();
		controllerManager().addControllerInThread(controller);
	}
}
