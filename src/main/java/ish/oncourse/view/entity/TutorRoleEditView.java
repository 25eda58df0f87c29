/*
 * Lays out the tutor-role form on a four-column MigLayout grid: a tutor picker across the top,
 * then role, confirmation date and the publicity flag on one row. If the controller's record is
 * new when the view is built, two more rows appear. One offers adding the tutor to class sessions,
 * and the other holds a wage line of amount, count, type and account.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.entity.TutorRoleEditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.exp.ExpressionFactory;

/**
 * Tutor properties dialog.
 */
public class TutorRoleEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	public TutorRoleEditView(TutorRoleEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Offers only contacts whose isTutor is true and lists them by lastName. The user cannot
		// create a new contact from this field.
		ClairvoyanceField tutorField = new ClairvoyanceField<Contact>(Contact.class);
		tutorField.setPropertyKey("tutor");
		tutorField.setLabelText("Tutor");
		tutorField.setExpression(ExpressionFactory.matchExp("isTutor",true));
		tutorField.setAllowsRecordCreation(false);
		tutorField.setShowLinkIcon(false);
		tutorField.setDisplayFieldPropertyKey("lastName");
		ComboBox roleBox = new ComboBox();
		roleBox.setPropertyKey("definedTutorRole");
		roleBox.setLabelText("Tutor role");
		TextFieldWithLabel confirmedOnField = new TextFieldWithLabel();
		confirmedOnField.setPropertyKey("confirmedOn");
		confirmedOnField.setLabelText("Confirmed on");
		CheckBox publicityCheckBox = new CheckBox();
		publicityCheckBox.setPropertyKey("inPublicity");
		publicityCheckBox.setLabelText("Show this tutor in class information");

		// Four equal fill-and-grow columns; the first four rows size to their content, and the
		// push after the fourth row sends spare height below it.
		setLayout(new MigLayout("wrap 4", "fill, grow", "[][][][]push"));
		add(tutorField, "span 4");
		add(roleBox);
		add(confirmedOnField);
		// Here wrap ends the row after three cells, so the fourth column stays empty on this row.
		add(publicityCheckBox, "wrap, top");

		// add components for new role controller
		if (((TutorRoleEditController) getViewController()).getRecord().isNewRecord()) {

			CheckBox addToSessionsCheckBox = new CheckBox();
			addToSessionsCheckBox.setPropertyKey("add_tutor_to_sessions");
			addToSessionsCheckBox.setLabelText("Add the selected new tutor to class sessions");
			CheckBox addToPayrollCheckBox = new CheckBox();
			addToPayrollCheckBox.setPropertyKey("add_tutor_to_payroll");
			addToPayrollCheckBox.setLabelText("Add wage for");
			TextFieldWithLabel wageAmountField = new TextFieldWithLabel();
			wageAmountField.setPropertyKey("wage_amount");
			wageAmountField.setLabelText(null);
			TextFieldWithLabel countField = new TextFieldWithLabel();
			countField.setPropertyKey("count");
			countField.setLabelText(null);
			ComboBox wageTypeBox = new ComboBox();
			wageTypeBox.setPropertyKey("wage_type");
			wageTypeBox.setLabelText(null);
			ComboBox wageAccountBox = new ComboBox();
			wageAccountBox.setPropertyKey("wage_account");
			wageAccountBox.setLabelText(null);
			add(addToSessionsCheckBox, "span 4");
			add(addToPayrollCheckBox);
			add(wageAmountField);
			// split 2 puts count and wage type in one cell, so the wage row's four columns are
			// checkbox, amount, count plus type, and account. hidemode 3 lets a hidden count field
			// give up its space.
			add(countField, "split 2, hidemode 3");
			add(wageTypeBox);
			add(wageAccountBox, "wrap");
		}
	}
}
