/*
 * Builds the editor panel for an outgoing payment: payee picker, status and date fields, payment
 * type component, account and amount, an invoice list, two read-only totals and private notes.
 * initComponents creates and places everything and calls createTableColumnModel for an initial
 * invoice table. The constructor then relabels and rekeys the list and builds a fresh model
 * according to whether the controller's record is new. createTableColumnModel makes the same
 * new-or-saved decision itself, so both calls agree. getInvoices gives callers the list's current
 * records, never null.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.entity.PaymentOutEditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.PaymentTypeComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Dimension;
import java.util.List;
import java.util.Vector;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PaymentOutView extends ViewPanel {
	private static final Logger logger = Logger.getLogger(PaymentOutView.class);
    
    private static final long serialVersionUID = 1L;

	private ClairvoyanceField<Contact> lastNameField;

    private ComboBox accountCombo;
    private TextFieldWithLabel amountField;
    private TextFieldWithLabel dateBanked;
    private TextFieldWithLabel datePaid;
    private SubrecordList invoicesList;
    private PaymentTypeComponent paymentTypeComponentView;

    private TextFieldWithLabel totalOwingField;
    private TextFieldWithLabel statusField;
    private TextFieldWithLabel pendingBalanceField;
    private TextAreaWithLabel privateNotesField;

    public PaymentOutView(EditController<?> viewController) {
        super(viewController);

        initComponents();

        // New records list Invoice objects from "invoices" to pick from; saved records list their
        // PaymentOutLine objects from "paymentOutLines", replacing the setup initComponents made.
        if (viewController.isNewRecord()) {
            invoicesList.setLabelText("Items to pay");
            invoicesList.setObjectClass(Invoice.class);
            invoicesList.setPropertyKey("invoices");
            invoicesList.setTableModel(new PersistentObjectTableModel<>(this
                    .createTableColumnModel()));
        } else {
            invoicesList.setLabelText("Invoices");
            invoicesList.setObjectClass(PaymentOutLine.class);
            invoicesList.setPropertyKey("paymentOutLines");
            invoicesList.setTableModel(new PersistentObjectTableModel<>(this
                    .createTableColumnModel()));
        }

        setMinimumSize(new Dimension(500, 500));
    }


	/**
	 * Asks the view controller on each call whether the record is new; the cast assumes an
	 * EditController, which is the type the constructor receives.
	 */
	private PersistentObjectTableColumnModel createTableColumnModel() {
		if (((EditController<?>) getViewController()).isNewRecord()) {
			PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(Invoice.class);

			// New payments show two money columns, amountCurrentlyOwing as "Owing" and amountOwing
			// as "Outstanding", beside a "Payable" selection column.
			model.addColumn(new PersistentObjectTableColumn("is_selected", "Payable"));
			model.addColumn(new PersistentObjectTableColumn("dateDue", "Due date"));
			model.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice #"));
			model.addColumn(new PersistentObjectTableColumn("amountCurrentlyOwing", "Owing"));
			model.addColumn(new PersistentObjectTableColumn("amountOwing", "Outstanding"));
			
			return model;
		} else {
			// Saved payments show each line's own amount next to invoice fields reached through
			// the "invoice." path.
			PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(PaymentOutLine.class);

			model.addColumn(new PersistentObjectTableColumn("invoice.dateDue", "Due date"));
			model.addColumn(new PersistentObjectTableColumn("invoice.invoiceNumber", "Invoice #"));
			model.addColumn(new PersistentObjectTableColumn("invoice.amountOwing", "Owing"));
			model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
			
			return model;
		}
	}

	private void initComponents() {
		
        // set intitial layout for the panel
	    MigLayout ml = new MigLayout("nogrid, aligny top, hidemode 3", "grow", "");
        setLayout(ml);
        
        StringBuilder rowDef = new StringBuilder();
        
        // row 1
        rowDef.append("[]");
        lastNameField = new ClairvoyanceField<Contact>(Contact.class);
        lastNameField.setLabelText("Payment to");
        lastNameField
				.setDisplayFieldPropertyKey("lastName");
        lastNameField.setPropertyKey("payee");
        lastNameField.setAllowsRecordCreation(false);

        // The name field has grow weight 9 and the three fields after it 1 each, so spare width
        // splits 9:1:1:1; for example, 120 spare pixels give the name 90 and each of the others
        // 10.
        add(lastNameField, "grow 9");

        statusField = new TextFieldWithLabel();
        
        statusField.setEditable(false);
        statusField.setLabelText("Status");
        statusField.setPropertyKey("status");
        statusField.setUseChoicesKeyForDisplay(true);
        
        
        add(statusField, "grow 1, align right");
        
        datePaid = new TextFieldWithLabel();
        datePaid.setPropertyKey("datePaid");
        datePaid.setLabelText("Date paid");
        
        add(datePaid, "grow 1, align right");

        dateBanked = new TextFieldWithLabel();
        dateBanked.setPropertyKey("dateBanked");
        dateBanked.setLabelText("Date banked");
        add(dateBanked, "grow 1, align right");

        // row 2
        rowDef.append("[]");
        paymentTypeComponentView = new PaymentTypeComponent(0);
        // gapafter 100:: keeps at least 100 pixels free to the right of the payment type
        // component.
        add(paymentTypeComponentView, "newline, grow 9, gapafter 100::, top" );
        
        // row 3
        rowDef.append("[]");
        accountCombo = new ComboBox();
		accountCombo.setLabelText("Account");
		accountCombo.setPropertyKey("accountOut");

        add(accountCombo, "newline, grow 9");
        
        amountField = new TextFieldWithLabel();
        amountField.setLabelText("Amount paid");
        amountField.setPropertyKey("amount");
        
        add(amountField, "align right, grow 1");
        
        // row 4
        rowDef.append("[grow 7]");
        // Set up here as a new-record list; the constructor overwrites its label, class, key and
        // table model once initComponents returns.
        invoicesList = new SubrecordList<Invoice>();
        
		invoicesList.setAddButtonAction("");
		invoicesList.setLoadRecordAction("ROW_SELECTED_ACTION");
		invoicesList.setObjectClass(Invoice.class);
		invoicesList.setPropertyKey("invoices");
		invoicesList.setTableModel(new PersistentObjectTableModel<>(this
						.createTableColumnModel()));

		invoicesList.setRemoveButtonAction("");
		
        add(invoicesList, "grow, height 100:, newline");
        
        // row 5
        rowDef.append("[]");
        totalOwingField = new TextFieldWithLabel();
        totalOwingField.setLabelText("Total owing");
        // Both totals take their keys from PaymentOutEditController constants, so view and
        // controller use the same property names.
        totalOwingField.setPropertyKey(PaymentOutEditController.TOTAL_OWING_PROPERTY);
        totalOwingField.setEditable(false);

        add(totalOwingField, "align right, newline");
        
        pendingBalanceField = new TextFieldWithLabel();
        pendingBalanceField.setLabelText("Total outstanding");
        pendingBalanceField.setEditable(false);
        pendingBalanceField.setPropertyKey(PaymentOutEditController.PENDING_BALANCE_PROPERTY);
        
        add(pendingBalanceField, "align right");
        
        // row 6
        rowDef.append("[grow 3]");
        privateNotesField = new TextAreaWithLabel();
        privateNotesField.setLabelText("Private notes");
        privateNotesField.setPropertyKey("privateNotes");

        add(privateNotesField, "grow, height 50:, newline");
        
        // The finished string is "[][][][grow 7][][grow 3]": the invoice row gets 7 shares of
        // spare height and the notes row 3, so 100 spare pixels split about 70 and 30.
        ml.setRowConstraints(rowDef.toString());
	}

    
    /**
     * Returns the list's current records, or an empty Vector when the list returns null, so
     * callers can iterate without a null check.
     */
    public List<Invoice> getInvoices() {
    	List<Invoice> invoices = invoicesList.getRecordList();
    	
    	if (invoices == null) {
    		invoices = new Vector<Invoice>();
    	}
    	
    	return invoices;
    }
}
