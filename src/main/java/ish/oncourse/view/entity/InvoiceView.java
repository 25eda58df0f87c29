/*
 * Builds the Swing edit form for one invoice. initComponents creates and configures every field,
 * the invoice-line table and a tabbed panel of notes, addresses and payments, then places them
 * with MigLayout. The constructor must run initComponents first, because the fields stay null
 * until then; only afterwards does it lock fields when the controller reports an existing record.
 * The two column-model builders feed the invoice-line and payment tables, and each column pairs a
 * property path, sometimes dotted through a related record, with its header text.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentLineInterface;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.SubrecordList;
import ish.view.components.TabbedPanel;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Form panel whose controller, passed to ViewPanel, supplies the record and decides whether the
 * form is for a new or an existing invoice.
 */
public class InvoiceView extends ViewPanel {

	private static final long			serialVersionUID	= 1L;
	private TextFieldWithLabel			invoiceTotal;
	private TextFieldWithLabel			amountOwing1;
	private TextFieldWithLabel			createdBy;
	private TextFieldWithLabel			source;
	private TextFieldWithLabel			dateDue;
	private TextFieldWithLabel			customerReference;
	private TextFieldWithLabel			invoiceDate;
	/**
	 * Table of the invoice's lines; its columns come from createTableColumnModel and its rows from
	 * the "invoiceLines" key.
	 */
	private SubrecordList<InvoiceLine>	invoiceLines;
	private TextFieldWithLabel			invoiceNumber;
	private TabbedPanel					jTabbedPane1;
	/**
	 * Contact picker for the payer; it is labelled "Invoice to" and shows each contact by last
	 * name.
	 */
	private ClairvoyanceField<Contact>	payersLastName;
	private TextAreaWithLabel			publicNotes;
	private TextAreaWithLabel			privateNotes;
	private TextAreaWithLabel			shippingAddress;
	private TextAreaWithLabel			billingAddress;

	public InvoiceView(EditController<?> viewController) {
		super(viewController);

		initComponents();
		// Only existing invoices are restricted: payer, number, dates, total and creator become
		// read-only, and the line list's add and remove actions are set to empty strings. A new
		// record keeps the edit state set up in initComponents.
		if (false == viewController.isNewRecord()) {
			this.invoiceTotal.setEditable(false);
			this.createdBy.setEditable(false);
			this.dateDue.setEditable(false);
			this.invoiceDate.setEditable(false);
			this.invoiceNumber.setEditable(false);
			this.payersLastName.setEditable(false);
			invoiceLines.setAddButtonAction("");
			invoiceLines.setRemoveButtonAction("");

		}

	}

	/**
	 * Builds the eight invoice-line columns in display order. "tax.description" and
	 * "account.description" are dotted paths read through the line's related tax and account
	 * rather than from the line itself.
	 */
	private PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(InvoiceLine.class);
		model.addColumn(new PersistentObjectTableColumn("title", "Title"));
		model.addColumn(new PersistentObjectTableColumn("priceEachExTax", "Price each ex tax"));
		model.addColumn(new PersistentObjectTableColumn("discountEachExTax", "Discount each ex tax"));
		model.addColumn(new PersistentObjectTableColumn("taxEach", "Tax each"));
		model.addColumn(new PersistentObjectTableColumn("tax.description", "Tax"));
		model.addColumn(new PersistentObjectTableColumn("quantity", "Quantity"));
		model.addColumn(new PersistentObjectTableColumn("unit", "Unit"));
		model.addColumn(new PersistentObjectTableColumn("account.description", "Account"));
		return model;
	}

	/**
	 * Builds the payment columns against PaymentLineInterface rather than a concrete class. The
	 * first column shows "payment.paymentType" under an empty header, and the remaining paths
	 * reach through the line's payment.
	 */
	private PersistentObjectTableColumnModel createTableColumnModelForPayments() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(PaymentLineInterface.class);
		model.addColumn(new PersistentObjectTableColumn("payment.paymentType", ""));
		model.addColumn(new PersistentObjectTableColumn("payment.createdOn", "Created"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		model.addColumn(new PersistentObjectTableColumn("payment.type", "Type"));
		model.addColumn(new PersistentObjectTableColumn("payment.status", "Status"));
		return model;
	}

	/**
	 * Creates every component before configuring any of them, then sets labels and property keys,
	 * and adds the components to the layout last.
	 */
	private void initComponents() {
		jTabbedPane1 = new TabbedPanel();
		publicNotes = new TextAreaWithLabel();
		privateNotes = new TextAreaWithLabel();
		payersLastName = new ClairvoyanceField<Contact>(Contact.class);
		invoiceNumber = new TextFieldWithLabel();
		invoiceDate = new TextFieldWithLabel();
		dateDue = new TextFieldWithLabel();
		customerReference = new TextFieldWithLabel();
		invoiceTotal = new TextFieldWithLabel();
		createdBy = new TextFieldWithLabel();
		source = new TextFieldWithLabel();
		invoiceLines = new SubrecordList<InvoiceLine>();
		amountOwing1 = new TextFieldWithLabel();
		shippingAddress = new TextAreaWithLabel();
		billingAddress = new TextAreaWithLabel();

		// The notes and address areas get empty labels because their tab titles already name them;
		// each has a minimum size of 250 by 60.
		publicNotes.setLabelText(""); //$NON-NLS-1$
		publicNotes.setMinimumSize(new Dimension(250, 60));
		publicNotes.setPropertyKey("publicNotes"); //$NON-NLS-1$

		privateNotes.setLabelText(""); //$NON-NLS-1$
		privateNotes.setMinimumSize(new Dimension(250, 60));
		privateNotes.setPropertyKey("privateNotes"); //$NON-NLS-1$

		shippingAddress.setLabelText(""); //$NON-NLS-1$
		shippingAddress.setMinimumSize(new java.awt.Dimension(250, 60));
		shippingAddress.setPropertyKey("shippingAddress"); //$NON-NLS-1$

		billingAddress.setLabelText(""); //$NON-NLS-1$
		billingAddress.setMinimumSize(new Dimension(250, 60));
		// The billing address is bound to "billToAddress", not to a key matching the field name.
		billingAddress.setPropertyKey("billToAddress"); //$NON-NLS-1$

		// The payment list is kept only in a local variable, so after this method it can be
		// reached only through the tabbed panel. Its add, remove and load-record actions are all
		// set to null.
		SubrecordList<ish.oncourse.cayenne.PaymentLineInterface> payLines = new SubrecordList<ish.oncourse.cayenne.PaymentLineInterface>();
		payLines.setObjectClass(PaymentLineInterface.class);
		payLines.setPropertyKey("paymentLines"); //$NON-NLS-1$
		payLines.setAddButtonAction(null);
		payLines.setRemoveButtonAction(null);
		payLines.setTableModel(new PersistentObjectTableModel<PaymentLineInterface>(createTableColumnModelForPayments()));
		payLines.setLoadRecordAction(null);

		// Tab order: Notes, Billing address, Shipping address, Private notes, Payments.
		jTabbedPane1.addTab("Notes", publicNotes);
		jTabbedPane1.addTab("Billing address", billingAddress);
		jTabbedPane1.addTab("Shipping address", shippingAddress);
		jTabbedPane1.addTab("Private notes", privateNotes);
		jTabbedPane1.addTab("Payments", payLines);

		payersLastName.setLabelText("Invoice to"); //$NON-NLS-1$
		payersLastName.setDisplayFieldPropertyKey("lastName"); //$NON-NLS-1$
		// The property key "contact" selects the related record, and the display key "lastName" is
		// the part of that contact shown in the field.
		payersLastName.setPropertyKey("contact"); //$NON-NLS-1$

		invoiceNumber.setEditable(false);
		invoiceNumber.setLabelText("Invoice number"); //$NON-NLS-1$
		invoiceNumber.setPropertyKey("invoiceNumber"); //$NON-NLS-1$
		invoiceNumber.setBorder(new EmptyBorder(0, 8, 0, 0));

		invoiceDate.setLabelText("Invoice date"); //$NON-NLS-1$
		invoiceDate.setPropertyKey("invoiceDate"); //$NON-NLS-1$

		dateDue.setLabelText("Date due"); //$NON-NLS-1$
		dateDue.setPropertyKey("dateDue"); //$NON-NLS-1$

		invoiceTotal.setEditable(false);
		invoiceTotal.setLabelText("Total"); //$NON-NLS-1$
		// The total reads "invoice_total_inc_property" instead of a plain column name.
		invoiceTotal.setPropertyKey("invoice_total_inc_property"); //$NON-NLS-1$

		createdBy.setEditable(false);
		createdBy.setLabelText("Created by"); //$NON-NLS-1$
		createdBy.setPropertyKey("createdByUser.login"); //$NON-NLS-1$

		source.setEditable(false);
		source.setLabelText("Source"); //$NON-NLS-1$
		source.setPropertyKey("source"); //$NON-NLS-1$
		// Source is read-only and shows the choice's key rather than its value.
		source.setUseChoicesKeyForDisplay(true);

		invoiceLines.setLabelText("Invoice Lines"); //$NON-NLS-1$
		invoiceLines.setObjectClass(ish.oncourse.cayenne.InvoiceLine.class);
		invoiceLines.setPropertyKey("invoiceLines"); //$NON-NLS-1$
		invoiceLines.setTableModel(new PersistentObjectTableModel<InvoiceLine>(createTableColumnModel()));

		amountOwing1.setEditable(false);
		amountOwing1.setLabelText("Amount owing"); //$NON-NLS-1$
		amountOwing1.setPropertyKey("amountOwing"); //$NON-NLS-1$

		customerReference.setPropertyKey("customerReference"); //$NON-NLS-1$
		customerReference.setLabelText("Customer reference"); //$NON-NLS-1$

		// Five columns with automatic wrap; "hidemode 3" lets hidden components take no space.
		// Tracing the adds: row 1 is the payer spanning 4 cells plus the number; row 2 is the
		// date, due date and reference; row 3 is the line table; row 4 is owing, total, source and
		// creator; row 5 is the tabs. Only rows 3 and 5 grow, so extra height goes to the two
		// tables.
		setLayout(new MigLayout("wrap 5, hidemode 3","grow","[][][grow, fill][][grow, fill]"));
		add(payersLastName, "growx, span 4");
		add(invoiceNumber, "growx");
		add(invoiceDate, "newline, growx");
		add(dateDue, "growx");
		add(customerReference, "growx, span");
		// "h 178::" sets only a minimum height of 178 pixels for the line table; the preferred and
		// maximum sizes are left unset.
		add(invoiceLines, "newline, span, grow, h 178::");
		add(amountOwing1, "newline, growx");
		add(invoiceTotal, "growx");
		add(source, "growx");
		add(createdBy, "growx, span");
		// The tab panel keeps a minimum of 177 pixels high and 526 wide.
		add(jTabbedPane1, "newline, span, grow, h 177::, w 526::");
	}
}
