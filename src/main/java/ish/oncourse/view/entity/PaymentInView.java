/*
 * Builds the editor panel for an incoming payment: a payer picker, a payment-type area, status and
 * amount fields, account, source, card transaction and date fields, and a list of invoices. The
 * constructor first calls initComponents to create and lay out every component. It then drops a
 * PaymentTypeComponent into the general panel and configures the invoice list according to whether
 * the controller's record is new. A new payment lists Invoice rows with a selection column. A
 * saved one lists its PaymentInLine rows and reaches invoice data through "invoice." property
 * paths.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.PaymentTypeComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PaymentInView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	private ComboBox accountCombo;
	private TextFieldWithLabel totalOwing;
    private TextFieldWithLabel dateBankedField;
    private TextFieldWithLabel dateCreated;
    private TextFieldWithLabel ccTransaction;
    private TextFieldWithLabel source;
    private SubrecordList invoicesList;
    private ClairvoyanceField<Contact> lastNameField;
    private JPanel paymentGeneralPanel;
    private CustomComponent tablePanel;
    private TextFieldWithLabel amountField;
    private TextFieldWithLabel statusField;
    
    private PaymentTypeComponent mainView;

    private static Logger logger = Logger.getLogger(PaymentInView.class);
    
	public PaymentInView(EditController<?> viewController) {
		super(viewController);

		// initComponents must run first because it creates invoicesList, paymentGeneralPanel and
		// totalOwing, which the rest of the constructor configures; moving this call down would
		// leave those fields null.
		initComponents();
		logger.debug("registering as listener");
		
        	
        mainView = new PaymentTypeComponent(0);
        // The general panel uses BorderLayout, so adding without a constraint puts the payment
        // type component in the centre, where it fills the panel.
        paymentGeneralPanel.add(mainView);

		PersistentObjectTableColumnModel model = null;
		Object selectInvoiceConstraint = null;

		// A new record is choosing what to pay, so the list shows Invoice objects from "invoices"
		// with an "is_selected" column; a saved record shows its PaymentInLine objects, reading
		// due date, number and owing through each line's invoice.
		if (viewController.isNewRecord()) {
			model = new PersistentObjectTableColumnModel(Invoice.class);
			
			invoicesList.setLabelText("Items to pay");
			invoicesList.setObjectClass(Invoice.class);
			invoicesList.setPropertyKey("invoices");

			model.addColumn(new PersistentObjectTableColumn("is_selected", ""));
			model.addColumn(new PersistentObjectTableColumn("dateDue", "Due date"));
			model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice #"));
			model.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));
		} else {
			model = new PersistentObjectTableColumnModel(PaymentInLine.class);
			invoicesList.setLabelText("Invoices");
			invoicesList.setObjectClass(PaymentInLine.class);
			invoicesList.setPropertyKey("paymentInLines");

			model.addColumn(new PersistentObjectTableColumn("invoice.dateDue", "Due date"));
			model.addColumn(new PersistentObjectTableColumn("invoice.invoiceNumber", "Invoice #"));
			model.addColumn(new PersistentObjectTableColumn("invoice.amountOwing", "Owing"));
			model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		}

		invoicesList
				.setTableModel(new PersistentObjectTableModel<>(model));

		// With the layout's hidemode 3 a hidden component takes no grid cell, so ccTransaction
		// fills the third column beside source and the invoice list lands in the fifth row, the
		// one set to grow; shown, totalOwing would take that cell and push ccTransaction onto a
		// row of its own.
		totalOwing.setVisible(false);
		setMinimumSize(new Dimension(550, 500));
	}

	/**
	 * Creates each component, gives it a label and property key, and places it in a three-column
	 * MigLayout; it reads no controller state, so it can run before the record-dependent setup.
	 */
	private void initComponents() {

		// create new components
		lastNameField = new ClairvoyanceField<Contact>(Contact.class);
		paymentGeneralPanel = new JPanel();
		accountCombo = new ComboBox();
        dateBankedField = new TextFieldWithLabel();
        dateCreated = new TextFieldWithLabel();
        ccTransaction = new TextFieldWithLabel();
        source = new TextFieldWithLabel();
        tablePanel = new CustomComponent();
        invoicesList = new SubrecordList<Invoice>();
        totalOwing = new TextFieldWithLabel();              

        // set component properties
        lastNameField.setLabelText("Payment from");
        // The picker is keyed to the payment's "payer" and displays each Contact by its lastName
        // property.
        lastNameField.setDisplayFieldPropertyKey("lastName");
        lastNameField.setPropertyKey("payer");
        lastNameField.setBorder( new EmptyBorder( 0, 10, 0, 0 ) );

        paymentGeneralPanel.setLayout(new BorderLayout());

        accountCombo.setLabelText("Account");
        accountCombo.setPropertyKey("accountIn");

		CheckBox emailConfirmationBox = new CheckBox();
		emailConfirmationBox.setPropertyKey("email_confirmation");
		emailConfirmationBox.setLabelText("Email confirmation");

        dateBankedField.setLabelText("Date banked");
        dateBankedField.setPropertyKey("dateBanked");
        dateBankedField.setBorder( new EmptyBorder( 0, 8, 0, 0 ) );
        
        dateCreated.setLabelText("Date created");
        dateCreated.setPropertyKey("createdOn");
        dateCreated.setBorder( new EmptyBorder( 0, 8, 0, 0 ) );
        dateCreated.setEditable(false);
        
        ccTransaction.setLabelText("CC transaction");
        ccTransaction.setPropertyKey("cc_trans");
        ccTransaction.setEditable(false);
        ccTransaction.setBorder( new EmptyBorder( 0, 8, 0, 0 ) );
               
        source.setLabelText("Source");
        source.setPropertyKey("source");        
        source.setEditable(false);
        source.setBorder( new EmptyBorder( 0, 8, 0, 0 ) );
        source.setUseChoicesKeyForDisplay(true);

        // Add and remove get empty action names; only row selection is given an action.
        invoicesList.setAddButtonAction("");
        invoicesList.setLoadRecordAction("ROW_SELECTED_ACTION");
        invoicesList.setRemoveButtonAction("");
        
        totalOwing.setEditable(false);
        totalOwing.setLabelHorizontalAlignment(SwingConstants.TRAILING);
        totalOwing.setLabelText("Total Owing");
        // The dotted key reads total_owing from the payment's payer, not from the payment itself.
        totalOwing.setPropertyKey("payer.total_owing");
        
        statusField = new TextFieldWithLabel();
        amountField = new TextFieldWithLabel();
        
        statusField.setEditable(false);
        statusField.setLabelText("Status");
        statusField.setPropertyKey("status");
        statusField.setUseChoicesKeyForDisplay(true);
        statusField.setBorder(new EmptyBorder(2, 0, 0, 0));
        
        amountField.setLabelText("Amount");
        amountField.setPropertyKey("amount");
        
        tablePanel.setIsContainer(true);

        // set the layout
        setLayout(new MigLayout("wrap 3, hidemode 3", "grow", "[][][][][grow, fill]"));

        add(lastNameField, "span, growx");

		add(paymentGeneralPanel, "newline, grow, span 2");

		JPanel panel = new JPanel();
		panel.setLayout(new MigLayout("top", "grow", "[][]"));
		panel.add(statusField, "growx");
		panel.add(amountField, "newline, growx");
		
		this.add(panel, "grow, span");
		add(accountCombo, "newline, growx");
        add(source, "growx");
        add(totalOwing, "growx, gapbefore 8");      
        add(ccTransaction, "growx");
		// newline closes the row begun by accountCombo, so this box opens row four together with
		// the two date fields.
		add(emailConfirmationBox, "newline, growx, top");
        add(dateCreated, "growx");
        add(dateBankedField, "growx");
        add(invoicesList, "newline, span, grow");
	}

}
