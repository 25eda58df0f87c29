/*
 * Lays out an edit form of name, public label, expense account and a pay-rate table under
 * MigLayout, giving each component a property key. The constructor passes the controller to
 * ViewPanel and then calls initComponents, which builds the row constraints alongside the
 * components and applies them only after every component is added.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.PayRate;
import ish.oncourse.controller.EditController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.components.ComboBox;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

public class DefinedTutorRoleEditView extends ViewPanel {
	
	private static final long serialVersionUID = -7184045115458770818L;
	

	private TextFieldWithLabel descriptionField;
	private TextFieldWithLabel nameField;
	private SubrecordList<PayRate> payRatesList;
	
	/**
	 * Constructor.
	 *
	 * @param controller this view's controller
	 */
	public DefinedTutorRoleEditView(EditController<?> controller) {
		super(controller);
		
		initComponents();
	}
	
	/**
	 * @return the TableColumnModel for the payRates subrecordlist
	 */
	private PersistentObjectTableColumnModel createPayRateTableColumnModel() {
		// Columns appear in the order added: valid from, hourly rate, type, oncosts, description.
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(PayRate.class);
		
		PersistentObjectTableColumn column = new PersistentObjectTableColumn("validFrom", "Valid from");
		columnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("rate", "Hourly rate");
		columnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("type", "Type");
		columnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("oncostRate", "Oncosts");
		columnModel.addColumn(column);
		
		column = new PersistentObjectTableColumn("description", "Description");
		columnModel.addColumn(column);

		return columnModel;
	}
	
	private void initComponents() {

		MigLayout migLayout = new MigLayout("nogrid, aligny top", "grow", "");
		setLayout(migLayout);
		
		// Collects one bracket group per row; it ends as "[][][grow 7]", so only the third row,
		// the pay-rate list, is given growth.
		StringBuilder rowConstraints = new StringBuilder();
		
		descriptionField = new TextFieldWithLabel();
		nameField = new TextFieldWithLabel();
		ComboBox expenseAccountComboBox = new ComboBox();
		
		// hardcode the first row as required
		rowConstraints.append("[]");
		nameField.setLabelText("Name");
		nameField.setPropertyKey("name");
		// Grow weight 9 here against 1 on the description field weights the name field far more
		// when the first row has spare width.
		add(nameField, "grow 9");
				
		descriptionField.setLabelText("Public label");
		descriptionField.setPropertyKey("description");
		add(descriptionField, "grow 1, align right, wrap");
		
		expenseAccountComboBox.setPropertyKey("expenseAccount");
		expenseAccountComboBox.setLabelText("Expense account");
		rowConstraints.append("[]");
		
		// The "w 300!" constraint fixes the combo box at exactly 300 pixels wide.
		add(expenseAccountComboBox, "w 300!");
		
		rowConstraints.append("[grow 7]");
		
		payRatesList = new SubrecordList<PayRate>();
		payRatesList.setObjectClass(PayRate.class);
		payRatesList.setPropertyKey("payRates");
		payRatesList.setTableModel(new PersistentObjectTableModel<PayRate>(createPayRateTableColumnModel()));
				
		// The combo box has no wrap, so newline is what starts the third row; the list needs at
		// least 100 pixels of height.
		add(payRatesList, "grow, height 100:, newline");
		
		migLayout.setRowConstraints(rowConstraints.toString());
				
		this.setMinimumSize(new Dimension(470, 350  ));
		
	}
	
}
