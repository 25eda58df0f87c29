/*
 * Edit form for an account: code, an enabled flag beside the type choice, and description. These
 * are stacked in one column that stretches with the panel.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.Account;
import ish.oncourse.controller.EditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class AccountEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(AccountEditView.class);

	public AccountEditView(EditController<Account> aController) {
		super(aController);
		initComponents();
	}

	private void initComponents() {
		ComboBox typeCombo = new ComboBox();
		CheckBox enabledCheckBox = new CheckBox();
		TextFieldWithLabel accountCodeField = new TextFieldWithLabel();
		TextFieldWithLabel descriptionField = new TextFieldWithLabel();

		typeCombo.setLabelText("Type");
		typeCombo.setPropertyKey("type");
		enabledCheckBox.setLabelText("Enabled");
		enabledCheckBox.setPropertyKey("isEnabled");

		accountCodeField.setLabelText("Code");
		accountCodeField.setPropertyKey("accountCode");
		descriptionField.setLabelText("Description");
		descriptionField.setPropertyKey("description");

		// One column that fills and grows, one component per row, so every field spans the full
		// width.
		setLayout(new MigLayout("wrap 1", "[fill, grow]"));
		add(accountCodeField);
		// split 2 shares this row's cell with the type combo added next. top keeps the check box
		// against the row's top edge when the combo is taller. growx on the combo gives it the
		// remaining width.
		add(enabledCheckBox, "split 2, top");
		add(typeCombo, "growx");
		add(descriptionField);
	}
}
