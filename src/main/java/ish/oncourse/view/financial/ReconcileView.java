/*
 * Builds the reconciliation screen for incoming payments: an account selector, a table of
 * PaymentIn records, two read-only amount fields, and Print, Cancel and Save buttons. Each data
 * component gets a property key (account, payments, unreconciledAmount, reconciledAmount) instead
 * of a value, and the table's columns come from createTableColumnModel. The constructor passes the
 * ReconcileViewController to the superclass before initComponents runs. The buttons later fetch
 * the controller through getViewController and call print, cancel or confirm on it.
 */
package ish.oncourse.view.financial;

import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.oncourse.view.PaymentTableColumnModel;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ReconcileView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	private JButton bCancel;
	private JButton bPrint;
	private JButton bSave;

	private ComboBox accountComboBox;
	private Label unreconciledLabel;
	private Label reconciledLabel;
	private SubrecordList<PaymentIn> paymentList;
	private TextFieldWithLabel unreconciledAmountField;
	private TextFieldWithLabel reconciledAmountField;

	public ReconcileView(ReconcileViewController model) {
		super(model);
		initComponents();
	}

	/**
	 * Returns a new five-column model in display order: reconciled flag, banked date, payment
	 * type, contact name and amount. Each column names a PaymentIn property path, so
	 * contact.contactName reads through the payment's contact. Because the method is static, no
	 * view instance is needed to build it.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PaymentTableColumnModel(
				PaymentIn.class);

		columnModel.addColumn(new PersistentObjectTableColumn("reconciled",
				"Reconciled"));
		columnModel.addColumn(new PersistentObjectTableColumn("dateBanked",
				"Banked"));
		columnModel.addColumn(new PersistentObjectTableColumn("paymentType",
				"Payment"));
		columnModel.addColumn(new PersistentObjectTableColumn(
				"contact.contactName", "Contact name"));
		columnModel.addColumn(new PersistentObjectTableColumn("amount", "Amount"));

		return columnModel;
	}

	/**
	 * Creates every child before the layout code below, because the GroupLayout groups take the
	 * component instances and need them to exist.
	 */
	private void initComponents() {
		accountComboBox = new ComboBox();
		paymentList = new SubrecordList<PaymentIn>();
		unreconciledAmountField = new TextFieldWithLabel();
		reconciledAmountField = new TextFieldWithLabel();
		bSave = new JButton();
		bCancel = new JButton();
		unreconciledLabel = new Label();
		reconciledLabel = new Label();
		bPrint = new JButton();

		accountComboBox.setLabelText("Account");
		accountComboBox.setPropertyKey("account");

		paymentList.setAddButtonAction("");
		paymentList.setLabelText("");
		paymentList.setLoadRecordAction("");
		paymentList.setObjectClass(PaymentIn.class);
		paymentList.setPropertyKey("payments");
		// A fresh column model is built for this table, so no column objects are shared with other
		// callers of createTableColumnModel.
		paymentList.setTableModel(new PersistentObjectTableModel<PaymentIn>(
				createTableColumnModel()));
		paymentList.setRemoveButtonAction("");

		// Both amount fields are display-only and have no label of their own; the separate Label
		// components placed beside them name them.
		unreconciledAmountField.setEditable(false);
		unreconciledAmountField.setPropertyKey("unreconciledAmount");
		unreconciledAmountField.setLabelText(null);

		reconciledAmountField.setEditable(false);
		reconciledAmountField.setPropertyKey("reconciledAmount");
		reconciledAmountField.setLabelText(null);

		bSave.setText("Save");
		bSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bSaveActionPerformed(e);
			}
		});

		bCancel.setText("Cancel");
		bCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				bCancelActionPerformed(e);
			}
		});

		unreconciledLabel.setText("Payments unreconciled");
		reconciledLabel.setText("Payments reconciled");

		bPrint.setText("Print");
		bPrint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The Print button goes through bCancel1ActionPerformed, which calls print on the
				// controller.
				bCancel1ActionPerformed(e);
			}
		});

		GroupLayout viewLayout = new GroupLayout(this);
		this.setLayout(viewLayout);
		// Horizontally the payment list prefers 494 pixels and widens with the view. The labels
		// form a right-aligned column beside the amount fields. That fields group is
		// non-resizable, so both fields take the wider preferred width (the unreconciled field
		// prefers 88). In the button row, a growable gap that prefers 263 pushes Cancel and Save
		// right, leaving Print at the left edge. The account combo box stays fixed at 206.
		viewLayout
				.setHorizontalGroup(viewLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(viewLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(viewLayout
										.createParallelGroup(GroupLayout.LEADING)
										.add(GroupLayout.TRAILING, paymentList, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
										.add(GroupLayout.TRAILING, viewLayout
												.createSequentialGroup()
												.add(viewLayout
														.createParallelGroup(
																GroupLayout.TRAILING)
														.add(unreconciledLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.add(reconciledLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(viewLayout
														.createParallelGroup(
																GroupLayout.LEADING,
																false)
														.add(GroupLayout.TRAILING, reconciledAmountField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.add(GroupLayout.TRAILING, unreconciledAmountField, GroupLayout.DEFAULT_SIZE, 88, Short.MAX_VALUE)
												)
										)
										.add(GroupLayout.TRAILING, viewLayout
												.createSequentialGroup()
												.add(bPrint)
												.addPreferredGap(LayoutStyle.RELATED, 263, Short.MAX_VALUE)
												.add(bCancel)
												.addPreferredGap(LayoutStyle.RELATED)
												.add(bSave)
										)
										.add(accountComboBox, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
								)
								.addContainerGap()
						));
		// Vertically the payment list (preferred 134, unbounded maximum) takes the extra height.
		// Fixed 8, 9 and 28 pixel gaps separate the amount rows and the buttons. Each label and
		// its field share a bottom edge, and the buttons align on their text baseline.
		viewLayout
				.setVerticalGroup(viewLayout
						.createParallelGroup(GroupLayout.LEADING)
						.add(viewLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(accountComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(paymentList, GroupLayout.DEFAULT_SIZE, 134, Short.MAX_VALUE)
								.add(8, 8, 8)
								.add(viewLayout
										.createParallelGroup(GroupLayout.TRAILING)
										.add(unreconciledAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(unreconciledLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								)
								.add(9, 9, 9)
								.add(viewLayout
										.createParallelGroup(GroupLayout.TRAILING)
										.add(reconciledAmountField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.add(reconciledLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								)
								.add(28, 28, 28)
								.add(viewLayout
										.createParallelGroup(GroupLayout.BASELINE)
										.add(bSave)
										.add(bCancel)
										.add(bPrint)
								)
								.addContainerGap()
						));
	}

	/**
	 * The cast assumes getViewController returns the ReconcileViewController that was given to the
	 * constructor; the same holds for the two handlers below.
	 */
	private void bCancel1ActionPerformed(ActionEvent e) {
		((ReconcileViewController) this.getViewController()).print();
	}


	private void bCancelActionPerformed(ActionEvent e) {
		((ReconcileViewController) this.getViewController()).cancel();
	}


	private void bSaveActionPerformed(ActionEvent e) {
		((ReconcileViewController)getViewController()).confirm();
	}
}
