/*
 * Lists a contact's invoices above their incoming payments, each as a sublist with a fixed column
 * model and no add or remove action. Both column models are built once in the constructor. The
 * layout adds the shared edit-screen insets as outer gaps.
 */
package ish.oncourse.view.contact.tab;

import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentInterface;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.SubrecordList;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ContactStudentFinancialTab extends JPanel {

	private static final long serialVersionUID = 1L;

	private final PersistentObjectTableColumnModel invoiceListModel;
	/**
	 * Payment columns are typed against PaymentInterface, and the list's object class is set to
	 * the same type, so any implementer can appear as a row.
	 */
	private final PersistentObjectTableColumnModel paymentInListModel;

	public ContactStudentFinancialTab() {
		super();

		setOpaque(false);

		invoiceListModel = new PersistentObjectTableColumnModel(Invoice.class);
		invoiceListModel.addColumn(new PersistentObjectTableColumn("source", "Source"));
		invoiceListModel.addColumn(new PersistentObjectTableColumn("dateDue", "Date due"));
		invoiceListModel.addColumn(new PersistentObjectTableColumn("invoiceNumber", "Invoice number"));
		invoiceListModel.addColumn(new PersistentObjectTableColumn("amountOwing", "Owing"));
		invoiceListModel.addColumn(new PersistentObjectTableColumn("invoice_total_inc_property", "Total"));

		paymentInListModel = new PersistentObjectTableColumnModel(PaymentInterface.class);
		// This column has an empty header, so only its cell values identify it.
		paymentInListModel.addColumn(new PersistentObjectTableColumn("paymentType", ""));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("source", "Source"));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("type", "Type"));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("status", "Status"));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));
		paymentInListModel.addColumn(new PersistentObjectTableColumn("cc_trans", "CC transaction"));

		SubrecordList invoicesList = new SubrecordList<Invoice>(KeyCode.INVOICE);
		invoicesList.setTableModel(new PersistentObjectTableModel<Invoice>(invoiceListModel));
		invoicesList.setPropertyKey("invoices");
		invoicesList.setAddButtonAction(null);
		invoicesList.setRemoveButtonAction(null);
		invoicesList.setLabelText("Invoices");

		SubrecordList paymentsList = new SubrecordList<PaymentInterface>(KeyCode.PAYMENT_IN);
		paymentsList.setTableModel(new PersistentObjectTableModel<PaymentInterface>(paymentInListModel));
		paymentsList.setLabelText("Payments");
		paymentsList.setAddButtonAction(null);
		paymentsList.setRemoveButtonAction(null);
		paymentsList.setPropertyKey("payments");
		paymentsList.setObjectClass(PaymentInterface.class);

		// The insets are ints joined into the constraint strings. With insets of 10 on every side,
		// the column spec reads "10[grow, fill]10" and the row spec reads "10[grow,
		// fill]10[grow,fill]10". Both rows grow, so invoices and payments share the height, with a
		// 10-pixel gap between them.
		setLayout(new MigLayout("wrap 1", StyleManager.editScreenInsets.left + "[grow, fill]" + StyleManager.editScreenInsets.right, StyleManager.editScreenInsets.top + "[grow, fill]10" + "[grow,fill]"
				+ StyleManager.editScreenInsets.bottom));
		// With "wrap 1", each add goes to the next row, so invoices stay on top only because they
		// are added first.
		add(invoicesList);
		add(paymentsList);

	}
}
