/*
 * Drives the list of invoices and credit notes. Records are loaded with their contact, lines and
 * line taxes as prefetch paths, shown in a fixed column set, and split by two tree filters on
 * amount owing. The cog menu offers resending invoice emails for the highlighted records and
 * opening the payments linked to one invoice, and quick search filters by contact name. Resending
 * runs inside a foxtrot Worker job with a progress overlay.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.math.Money;
import ish.messaging.MessageHandler;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.view.cell.ListViewTreeNode;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.components.ProgressComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

/**
 * The controller for controlling the InvoiceList view.
 * 
 * @pattern Strategy
 * 
 */
public class InvoiceListController extends ListController<Invoice> {
	/**
	 * Constructor for the controller.
	 * 
	 * @param context
	 *            Data context to create the controller in
	 */
	public InvoiceListController(CayenneContext context, SavedFind find) {
		super(Invoice.class, context, true, true, false, find);

	}
	
	@Override
	protected String[] getPrefetches() {
		// These relationship paths are fetched together with the invoices.
		return new String[]{
				"contact",
				"invoiceLines",
				"invoiceLines.tax"
			};
	}

	/**
	 * Constructor for the controller without a data context.
	 */
	public InvoiceListController() {
		super(Invoice.class);
	}

	/**
	 * Static so the find properties can be built without a controller instance; getFindProperties
	 * returns a fresh copy on each call.
	 */
	static public FindProperties findProperties() {
		FindProperties props = new FindProperties(Invoice.class);

		props.add("amountOwing");
		props.add("billToAddress", "Billing address");
		props.add("createdByUser.login", "Created by user");
		props.add("createdOn");
		props.add("customerPO");
		props.add("dateDue");
		props.add("debtorsAccount");
		props.add("description");
		props.add("invoiceDate");
		props.add("invoiceNumber");
		props.add("modifiedOn");
		props.add("contact.firstName");
		props.add("contact.lastName");
		props.add("privateNotes");
		props.add("publicNotes");
		props.add("shippingAddress");
		props.add("source");
		props.add("customerReference");

		return props;
	}
	
	private List<ListViewTreeNode.ListFilterDisplayNode> customSearchNodeKeys;

	@Override
	public List<ListViewTreeNode.ListFilterDisplayNode> getCustomSearchNodeKeys()
	{
		// The two filter nodes are built on first call and kept as an unmodifiable list, so later
		// calls return the same nodes.
		if(customSearchNodeKeys==null)
		{
			List<ListViewTreeNode.ListFilterDisplayNode> keys = new ArrayList<ListViewTreeNode.ListFilterDisplayNode>();
			keys.add(new ListViewTreeNode.ListFilterDisplayNode()
			{
				@Override
				public String getDisplayLabel() {
					return "Unbalanced";

				}

				@Override
				public boolean getIsInitiallySelected() {
					return true;
				}

				public Expression getListQualifier() {
					// "Unbalanced" keeps invoices whose amountOwing is neither null nor zero, so a
					// line owing 50 or a credit of -20 both match; this node starts selected.
					return ExpressionFactory.noMatchExp(
							"amountOwing", null)
							.andExp(ExpressionFactory.noMatchExp("amountOwing", Money.ZERO));
				}


			});
			
			keys.add(new ListViewTreeNode.ListFilterDisplayNode()
			{
				@Override
				public String getDisplayLabel() {
					return "Other";
				}

				@Override
				public boolean getIsInitiallySelected() {
					return false;
				}
				
				public Expression getListQualifier() {
					// "Other" is the exact complement of "Unbalanced": amountOwing null or zero.
					return ExpressionFactory.matchExp(
							"amountOwing", null)
							.orExp(ExpressionFactory.matchExp("amountOwing", Money.ZERO));
				}
			});
			
			customSearchNodeKeys = Collections.unmodifiableList(keys);
		}
		
		return customSearchNodeKeys;
	}

	@SuppressWarnings("unchecked")
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(
				getObjectClass());

		// invoiceNumber is shown twice, once as "No" and again as "Invoice number".
		columnModel
				.addColumn(new PersistentObjectTableColumn("invoiceNumber", "No"));
		columnModel.addColumn(new PersistentObjectTableColumn("source",
				"Source"));
		columnModel.addColumn(new PersistentObjectTableColumn("dateDue",
				"Date due"));
		columnModel.addColumn(new PersistentObjectTableColumn("invoiceNumber",
				"Invoice number"));
		columnModel.addColumn(new PersistentObjectTableColumn(
				"contact.contactName", "Contact name"));
		columnModel.addColumn(new PersistentObjectTableColumn("amountOwing",
				"Owing"));
		columnModel.addColumn(new PersistentObjectTableColumn("invoice_total_inc_property",
				"Total"));
		return columnModel;
	}

	/**
	 * Get the entity name for this entity as a singular term.
	 * 
	 * @return The Invoice name string.
	 */
	public String getEntityName() {
		return "Invoice / Credit Note";
	}

	/**
	 * Get the pluralized entity name for this entity.
	 * 
	 * @return The pluralized entity name string (i.e. Invoices / Credit Notes).
	 */
	public String getPluralEntityName() {
		return "Invoices / Credit Notes";
	}

	/**
	 * Returns a FindProperties object that can be searched using.
	 * 
	 * @return FindProperties
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		// The entity name is resolved through Cayenne's entity resolver, so the returned list
		// holds exactly that one name.
		String entityName = getContext()
				.getEntityResolver().lookupObjEntity(getObjectClass())
				.getName();
		return Arrays.asList(entityName);
	}

	/**
	 * Initializes list controller toolbar with list actions, plus new, edit,
	 * delete and copy actions for Invoice.
	 * 
	 * @see ListController
	 */
	protected void initActions() {
		super.initActions(KeyCode.INVOICE);
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> menuItems = new ArrayList<JMenuItem>();

		// The highlighted count is read once when the menu is built, so the enabled states and
		// labels reflect the selection at that moment.
		final int selectedRows = highlightedRecordsCount();

		CogItem resendEmailAction = new CogItem(new IActionStrategy() {
			public void execute(EventObject event) {
				resendInvoiceConfirmations();
			}
		}, KeyCode.SPECIAL_EMAIL_50);

		// With 3 rows highlighted the item reads "Resend invoices" and is enabled; with 1 it reads
		// "Resend invoice"; with 0 it is disabled.
		resendEmailAction.setEnabled(selectedRows > 0);
		resendEmailAction.setText("Resend invoice"
				+ (selectedRows > 1 ? "s" : ""));
		menuItems.add(resendEmailAction);

		CogItem studentsPayments = new CogItem(new IActionStrategy() {
			public void execute(EventObject event) {
				showRelatedPayments();
			}
		}, KeyCode.PAYMENT_IN);

		// Enabled only for exactly one row, because showRelatedPayments reads the first
		// highlighted record.
		studentsPayments.setEnabled(selectedRows == 1);
		studentsPayments.setText("Show payments related to this invoice");
		menuItems.add(studentsPayments);

		// Each item's action is named after its menu text, and this controller is added as its
		// action listener.
		for (JMenuItem listener : menuItems) {
			if (listener != null) {
				((PermissibleAction) listener.getAction()).setName(listener
						.getText());
				listener.addActionListener(this);
			}
		}

		return menuItems;
	}

    /**
     * Get list of payments for this record. Will open a list view with all of them shown.
     */
    private void showRelatedPayments() {
		// Opens a payment-in list filtered to payments that have a line pointing at the
		// highlighted invoice's id.
		PaymentInListController payments = new PaymentInListController();
		payments.setFindFilter(ExpressionFactory.matchExp(
				"paymentInLines.invoice.id", highlightedRecords().get(0).getId()));
		payments.resetTreeFilter();
		controllerManager().addControllerInThread(payments);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// The quick search text replaces the find filter with a contact-name match on the
		// "contact" relationship.
		setFindFilter(Contact.createNameExpressionToSearchContacts(
				quickSearchText, "contact"));
	}
	
	public void resendInvoiceConfirmations() {
		// The selection is captured before the job starts, so the job works on the records
		// highlighted when the action ran.
		final List<Invoice> invoices = highlightedRecords();
		final ProgressComponent progressBar = ProgressComponent.createProgressOverlay(getFrame(),false);
		// run the job in a worker thread while the UI stays responsive
		Worker.post(new Job() {
			public Object run() {
				progressBar.setProgress(0, "Creating confirmations");
				try {
					// Each invoice gets its own MessageHandler built on a new dedicated context
					// and is queued for its payer.
					for (Invoice invoice : invoices) {
						// queue the invoice email for the payer
						new MessageHandler<Invoice>(
								ContextManager.getNewDedicatedContext(),
								PreferenceController
										.getController(), ContextManager
										.getObjectTypes(),
								LoginController
										.getCurrentUser()).queueInvoiceForPayer(invoice);
					}
					progressBar.setText(" Refreshing lists ...");
					progressBar.setText("Saving changes ...");
					getFrame().createModalDialog("Invoices sent.");
				} catch (IllegalStateException ex) {
					// Only IllegalStateException is caught here; its message is shown to the user.
					getFrame().createModalDialog(
							"Error during the sending of invoices: "
									+ ex.getMessage());
				} finally {
					// The progress overlay is disposed whether the sends succeed or fail.
					progressBar.dispose();
				}
				return null;
			}
		});
	}
}
