/*
 * Builds the form for an outcome record using MigLayout in nogrid mode. All components are local
 * variables tied to the record only by property keys, so the panel holds no references to them.
 * Each row appends "[]" to a StringBuilder of row constraints, which is applied once all
 * components are added. The six rows are: module code and name, dates with reportable hours,
 * delivery mode, funding source, status with hours attended, and the purchasing contract and
 * funding state identifiers.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Module;
import ish.oncourse.controller.EditController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import net.miginfocom.swing.MigLayout;

/**
 * This class is view that contains all elements which user can edit for current object.
 * 
 *
 */
@SuppressWarnings("all")
public class OutcomeEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for OutcomeEditView
	 */
	public OutcomeEditView(EditController<?> dataEntryController) {
		super(dataEntryController);
		initComponents();
	}

	private void initComponents() {
		// In nogrid mode components flow along rows, and "newline" starts the next one. The single
		// column constraint is "grow", with cells aligned to the top.
		MigLayout layout = new MigLayout("nogrid, aligny top", "grow", "");
		setLayout(layout);
		StringBuilder rc = new StringBuilder();
		
		// Each "[]" here pairs with a row started below, so add one whenever a row is added.
		rc.append("[]");
		ClairvoyanceField<Module> moduleCodeField = new ClairvoyanceField<Module> (Module.class);
		moduleCodeField.setLabelText("Module code");
		moduleCodeField.setPropertyKey("module");
		moduleCodeField.setDisplayFieldPropertyKey("nationalCode");
		// Both module lookups are bound to "module", one showing the national code and one the
		// title. Each row's grow weights add up to 12 here: 6 + 6, then 4 + 4 + 4, then 12.
		add (moduleCodeField, "grow 6");
		
		ClairvoyanceField<Module> moduleNameField = new ClairvoyanceField<Module> (Module.class);
		moduleNameField.setLabelText("Module name");
		moduleNameField.setPropertyKey("module");
		moduleNameField.setDisplayFieldPropertyKey("title");
		add (moduleNameField, "grow 6");
		
		
		rc.append("[]");
		TextFieldWithLabel startDate = new TextFieldWithLabel();
		startDate.setLabelText("Start date");
		startDate.setPropertyKey("startDate");
		add (startDate, "newline, grow 4");
		
		TextFieldWithLabel endDate = new TextFieldWithLabel();
		endDate.setLabelText("End Date");
		endDate.setPropertyKey("endDate");
		add (endDate, "grow 4");
		
		TextFieldWithLabel reportableHours = new TextFieldWithLabel();
		reportableHours.setLabelText("Reportable hours");
		reportableHours.setPropertyKey("reportableHours");
		add (reportableHours, "grow 4");
	
		rc.append("[]");
		ComboBox deliveryMode = new ComboBox();
		deliveryMode.setLabelText("Delivery mode");
		deliveryMode.setPropertyKey("deliveryMode");
		add (deliveryMode, "newline, grow 12");
		
		rc.append("[]");
		ComboBox fundingSource = new ComboBox();
		fundingSource.setLabelText("Funding source");
		fundingSource.setPropertyKey("fundingSource");
		add (fundingSource, "newline, grow 12");
		
		rc.append("[]");
		ComboBox status = new ComboBox();
		status.setLabelText("Status");
		// Status is bound to "status_choice", not "status".
		status.setPropertyKey("status_choice");
		add (status, "newline, grow 12");
		
		TextFieldWithLabel hoursAttended = new TextFieldWithLabel();
		hoursAttended.setLabelText("Hours attended");
		hoursAttended.setPropertyKey("hoursAttended");
		// "w 100!" fixes hours attended at exactly 100 pixels beside the status box, which has
		// grow weight 12.
		add (hoursAttended, "w 100!");		
	
		rc.append("[]");
		TextFieldWithLabel purchasingContractIdentifier = new TextFieldWithLabel();
		purchasingContractIdentifier.setLabelText("Purchasing contract identifier");
		// The two identifier fields read the vetPurchasingContractID and vetFundingSourceStateID
		// properties.
		purchasingContractIdentifier.setPropertyKey("vetPurchasingContractID");
		add (purchasingContractIdentifier, "newline, grow 6");
		
		TextFieldWithLabel fundingSourceState = new TextFieldWithLabel();
		fundingSourceState.setLabelText("Funding source state");
		fundingSourceState.setPropertyKey("vetFundingSourceStateID");
		add (fundingSourceState, "grow 6");
		
		// Six appends give "[][][][][][]", one default row constraint per row.
		layout.setRowConstraints(rc.toString());		
	}	
}
