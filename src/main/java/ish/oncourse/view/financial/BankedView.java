/*
 * Builds the banking screen, which has an account selector, four collapsible sections for cheque,
 * cash, credit card and EFT payments, a Print report check box, and Cancel and Bank buttons. Every
 * widget is bound only by a property key, so the BankedViewController passed to the constructor
 * supplies all values. The Bank and Cancel handlers hand control back to that controller through
 * confirm() and cancel(). The constructor passes the controller to the superclass before building
 * widgets, and the handlers later fetch it back with getViewController() and cast it to
 * BankedViewController.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.financial.BankedViewController;
import ish.oncourse.view.PaymentTableColumnModel;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class BankedView extends ViewPanel {
	private static final long serialVersionUID = 1L;

    /**
     * Bound to the "account" key and labelled Account; it is the only editable input besides the
     * print check box.
     */
    private ish.view.components.ComboBox comboBox1;
    private ish.view.components.LabelComponent labelComponent1;
    private ish.view.components.LabelComponent labelComponent2;
    /**
     * First of four payment tables that are configured identically, differing only in property
     * key. The fully qualified generic type is the same PersistentObject type that the other three
     * use through the import.
     */
    private ish.view.components.SubrecordList<ish.oncourse.cayenne.glue.PersistentObject> chequePaymentsList;
    private ish.view.components.LabelComponent labelComponent3;
    private ish.view.components.LabelComponent labelComponent4;
    private ish.view.components.SubrecordList<PersistentObject> cashPaymentsList;
    private ish.view.components.LabelComponent labelComponent5;
    private ish.view.components.LabelComponent labelComponent6;
    private ish.view.components.SubrecordList<PersistentObject> ccPaymentsList;
    private ish.view.components.LabelComponent labelComponent7;
    private ish.view.components.LabelComponent labelComponent8;
    private ish.view.components.SubrecordList<PersistentObject> eftPaymentsList;
    /**
     * Bound to "printReport", so the controller reads the check box state under that key rather
     * than through this field.
     */
    private ish.view.components.CheckBox checkBox1;

    private javax.swing.JButton bBank;
    private javax.swing.JButton bCancel;
    /**
     * Each toggle is bound to a key of the form toggle_<section> (cheque, cash, cc, eft), one per
     * payment section, and sits at the left of that section's header row.
     */
    private ish.view.components.ToggleButton toggleButton1;
    private ish.view.components.ToggleButton toggleButton2;
    private ish.view.components.ToggleButton toggleButton3;
    private ish.view.components.ToggleButton toggleButton4;


    public BankedView(BankedViewController controller) {
        super(controller);
        initComponents();
    }


    /**
     * Returns a new column model on every call, so each of the four tables gets its own column
     * objects instead of sharing one model between tables. Columns are added in order, so index 0
     * is Payment, 1 is Date, 2 is Contact name and 3 is Amount. Each header is paired with a
     * property path, and "contact.contactName" reads through the payment's related contact.
     */
    public static PersistentObjectTableColumnModel createTableColumnModel() {

        PersistentObjectTableColumnModel columnModel = new PaymentTableColumnModel(PersistentObject.class);

        columnModel.addColumn(new PersistentObjectTableColumn("paymentType","Payment"));
        columnModel.addColumn(new PersistentObjectTableColumn("createdOn","Date"));
        columnModel.addColumn(new PersistentObjectTableColumn("contact.contactName","Contact name"));
        columnModel.addColumn(new PersistentObjectTableColumn("amount","Amount"));
         
        return columnModel;
    }


    /**
     * Runs in three phases: it creates every widget, then configures keys, fonts and actions, then
     * adds them to the layout. The add order in the last phase decides row order, because the
     * layout wraps after each cell.
     */
    private void initComponents() {

        comboBox1 = new ish.view.components.ComboBox();
        labelComponent1 = new ish.view.components.LabelComponent();
        labelComponent2 = new ish.view.components.LabelComponent();
        chequePaymentsList = new ish.view.components.SubrecordList<>();
        labelComponent3 = new ish.view.components.LabelComponent();
        labelComponent4 = new ish.view.components.LabelComponent();
        cashPaymentsList = new ish.view.components.SubrecordList<>();
        labelComponent5 = new ish.view.components.LabelComponent();
        labelComponent6 = new ish.view.components.LabelComponent();
        ccPaymentsList = new ish.view.components.SubrecordList<>();
        labelComponent7 = new ish.view.components.LabelComponent();
        labelComponent8 = new ish.view.components.LabelComponent();
        eftPaymentsList = new ish.view.components.SubrecordList<>();
        checkBox1 = new ish.view.components.CheckBox();

        bBank = new javax.swing.JButton();
        bCancel = new javax.swing.JButton();
        toggleButton1 = new ish.view.components.ToggleButton();
        toggleButton2 = new ish.view.components.ToggleButton();
        toggleButton3 = new ish.view.components.ToggleButton();
        toggleButton4 = new ish.view.components.ToggleButton();

        comboBox1.setLabelText("Account");
        comboBox1.setPropertyKey("account");

        // Each section's header uses a pair of labels, a "...Desc" key for the description and a
        // "...Total" key for the sum, both in the sub-heading font.
        labelComponent1.setPropertyKey("chequePaymentsDesc");
        labelComponent1.setVerticalAlignment(SwingConstants.CENTER);
        
        labelComponent1.setFont(StyleManager.SubHeadFont);

        labelComponent2.setPropertyKey("chequePaymentsTotal");
        labelComponent2.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent2.setFont(StyleManager.SubHeadFont);
        
        // Clearing the add, load, remove and select actions and turning editing off leaves the
        // table as a display of whatever the "chequePayments" key holds. The label is nulled
        // because the header row above it already carries the description and total.
        chequePaymentsList.setAddButtonAction(null);
        chequePaymentsList.setEditable(false);
        chequePaymentsList.setLabelText(null);
        chequePaymentsList.setLoadRecordAction(null);
        chequePaymentsList.setObjectClass(PersistentObject.class);
        chequePaymentsList.setPropertyKey("chequePayments");
        // A fresh table model wraps a fresh column model, so sorting or column changes in one
        // section do not affect the others.
        chequePaymentsList.setTableModel(new PersistentObjectTableModel<PersistentObject>(createTableColumnModel()));

        chequePaymentsList.setRemoveButtonAction(null);
        chequePaymentsList.setSelectRecordAction(null);
       
        labelComponent3.setPropertyKey("cashPaymentsDesc");
        labelComponent3.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent3.setFont(StyleManager.SubHeadFont);
        labelComponent4.setPropertyKey("cashPaymentsTotal");
        labelComponent4.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent4.setFont(StyleManager.SubHeadFont);
        
        cashPaymentsList.setAddButtonAction(null);
        cashPaymentsList.setEditable(false);
        cashPaymentsList.setLabelText(null);
        cashPaymentsList.setLoadRecordAction(null);
        cashPaymentsList.setObjectClass(PersistentObject.class);
        cashPaymentsList.setPropertyKey("cashPayments");
        cashPaymentsList.setTableModel(new PersistentObjectTableModel<PersistentObject>(createTableColumnModel()));


        cashPaymentsList.setRemoveButtonAction(null);
        cashPaymentsList.setSelectRecordAction(null);
        
        
        labelComponent5.setPropertyKey("ccPaymentsDesc");
        labelComponent5.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent5.setFont(StyleManager.SubHeadFont);
        labelComponent6.setPropertyKey("ccPaymentsTotal");
        labelComponent6.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent6.setFont(StyleManager.SubHeadFont);

        ccPaymentsList.setAddButtonAction(null);
        ccPaymentsList.setEditable(false);
        ccPaymentsList.setLabelText(null);
        ccPaymentsList.setLoadRecordAction(null);
        ccPaymentsList.setObjectClass(PersistentObject.class);
        ccPaymentsList.setPropertyKey("ccPayments");
        ccPaymentsList.setTableModel(new PersistentObjectTableModel<PersistentObject>(createTableColumnModel()));
        ccPaymentsList.setRemoveButtonAction(null);
        ccPaymentsList.setSelectRecordAction(null);
        
        
        labelComponent7.setPropertyKey("eftPaymentsDesc");
        labelComponent7.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent7.setFont(StyleManager.SubHeadFont);
        labelComponent8.setPropertyKey("eftPaymentsTotal");
        labelComponent8.setVerticalAlignment(SwingConstants.CENTER);
        labelComponent8.setFont(StyleManager.SubHeadFont);

        eftPaymentsList.setAddButtonAction(null);
        eftPaymentsList.setEditable(false);
        eftPaymentsList.setLabelText(null);
        eftPaymentsList.setLoadRecordAction(null);
        eftPaymentsList.setObjectClass(PersistentObject.class);
        eftPaymentsList.setPropertyKey("eftPayments");
        eftPaymentsList.setTableModel(new PersistentObjectTableModel<PersistentObject>(createTableColumnModel()));
        eftPaymentsList.setRemoveButtonAction(null);
        eftPaymentsList.setSelectRecordAction(null);

        checkBox1.setLabelText("Print report");
        checkBox1.setPropertyKey("printReport");

        bBank.setText("Bank");
        // The anonymous listener only forwards to bBankActionPerformed, which calls confirm() on
        // the controller.
        bBank.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bBankActionPerformed(evt);
            }
        });

        bCancel.setText("Cancel");
        bCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bCancelActionPerformed(evt);
            }
        });
        
       
		// The right arrow shows while the toggle is unselected and the down arrow while it is
		// selected. The empty label text leaves the button icon-only so it fits the fixed 20 pixel
		// width set in the layout.
		toggleButton1.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		toggleButton1.setLabelText("");
		toggleButton1.setPropertyKey("toggle_cheque");
		toggleButton1.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		
		toggleButton2.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		toggleButton2.setLabelText("");
		toggleButton2.setPropertyKey("toggle_cash");
		toggleButton2.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		
		
		toggleButton3.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		toggleButton3.setLabelText("");
		toggleButton3.setPropertyKey("toggle_cc");
		toggleButton3.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		
		
		toggleButton4.setIcon(ResourcesUtil.imageIcon("/resources/images/arrow_right.png"));
		toggleButton4.setLabelText("");
		toggleButton4.setPropertyKey("toggle_eft");
		toggleButton4.setSelectedIcon(ResourcesUtil.imageIcon("/resources/images/arrow_down.png"));
		

        
        // With "wrap 1", every add starts a new row unless it is split. "hidemode 1" shrinks
        // hidden components to zero size but keeps their gaps. The single column fills and grows.
        // Rows are 1 for the account, then a header and a table for each of 4 sections, giving 1 +
        // 4*2 = 9 plain rows; the "push" before the tenth row sends the button panel to the
        // bottom.
        setLayout(new MigLayout("wrap 1, hidemode 1","[fill, grow]","[][][][][][][][][]push[]"));
        
        add(comboBox1,"w 200::300");
        // "split 3" puts the toggle, description label and total label in one cell, and the toggle
        // is fixed at exactly 20 pixels. The growx on the description label takes the spare width,
        // which pushes the total label to the right end.
        add(toggleButton1,"split 3, w 20!");
        add(labelComponent1,"growx");
        add(labelComponent2);
        // Each table is at least 80 pixels tall and grows vertically to share any extra height.
        add(chequePaymentsList,"growy, h 80::");
        add(toggleButton2,"split 3, w 20!");
        add(labelComponent3,"growx");
        add(labelComponent4);
        add(cashPaymentsList,"growy, h 80::");
        add(toggleButton3,"split 3, w 20!");
        add(labelComponent5,"growx");
        add(labelComponent6);
        add(ccPaymentsList,"growy, h 80::");
        add(toggleButton4,"split 3, w 20!");
        add(labelComponent7,"growx");
        add(labelComponent8);
        add(eftPaymentsList,"growy, h 80::");

        
        // In this nested panel, the first column grows and fills, so the check box takes the spare
        // width. Cancel and Bank stay at their natural widths on the right, in that order.
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(new MigLayout("wrap 3","[grow, fill][fill][fill]"));

        buttonsPanel.add(checkBox1);
        buttonsPanel.add(bCancel);
        buttonsPanel.add(bBank);
        add(buttonsPanel);

    }



    /**
     * Only delegates; any closing or discarding is left to the controller's cancel().
     */
    private void bCancelActionPerformed(java.awt.event.ActionEvent evt) {                                        
        ((BankedViewController) getViewController()).cancel();
    }                                       

    /**
     * Only delegates; the banking work is done by the controller's confirm().
     */
    private void bBankActionPerformed(java.awt.event.ActionEvent evt) {                                      
        ((BankedViewController) getViewController()).confirm();
    }                                     
    
 

}
