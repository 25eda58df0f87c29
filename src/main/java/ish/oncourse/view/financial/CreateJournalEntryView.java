/*
 * Lays out a journal entry form with a from-account and a to-account combo box and an amount
 * field, all bound by property key to the CreateJournalEntryController given to the constructor.
 */
package ish.oncourse.view.financial;

import ish.oncourse.controller.financial.CreateJournalEntryController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class CreateJournalEntryView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public CreateJournalEntryView(CreateJournalEntryController controller) {
		super(controller);
		initComponents();
	}


	private void initComponents() {
		ComboBox fromAccount = new ComboBox();
		fromAccount.setPropertyKey("from_account");
		fromAccount.setLabelText("From account");

		ComboBox toAccount = new ComboBox();
		toAccount.setPropertyKey("to_account");
		toAccount.setLabelText("To account");


		TextFieldWithLabel amount = new TextFieldWithLabel();
		amount.setPropertyKey("amount");
		amount.setLabelText("Amount");
		

		// "wrap 1" stacks the three inputs one per row. The combo boxes are at least 250 pixels
		// wide and the amount field at least 100.
		setLayout(new MigLayout("wrap 1"));
		add(fromAccount,"w 250::");
		add(toAccount,"w 250::");
		add(amount,"w 100::");


	}

}
