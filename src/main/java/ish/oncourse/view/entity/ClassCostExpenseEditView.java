/*
 * Builds the expense-cost editor from the same kinds of fields as the general cost view, arranged
 * in another order. It starts with a heading and description, then a row of type, count, amount
 * and tax. After that come a row of account and contact, the cost limits, the sunk-cost and oncost
 * fields, and the calculated subtotal, oncost and total lines. All components are locals of
 * initComponents, each identified by a property key. Instead of one panel-wide setting, each
 * component that may be hidden carries its own hidemode.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Class Cost View for Expense ClassCosts
 */
public class ClassCostExpenseEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ClassCostExpenseEditView.class);
	public static final int MIN_PREFERRED_WIDTH  = 375;

	/**
	 * Constructor with parameter
	 * 
	 * @param controller The controller of View.
	 */
	public ClassCostExpenseEditView(final EditController<?> controller) {
		super(controller);
		logger.debug("init");
		this.initComponents();
	}

	/**
	 * Initialize components and arrange layout
	 */
	private void initComponents() {

		// The single column grows. The 20px gap falls after the second row, between the
		// description and the type row.
		setLayout(new MigLayout("aligny top", "[grow]", "[][]20[][][]"));

		LabelComponent mainLabel = new LabelComponent();
		mainLabel.setPropertyKey("mainLabel");
		mainLabel.setFont(StyleManager.SubHeadFont);
		mainLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		
		ClairvoyanceField<Contact> supplierField = new ClairvoyanceField<>(Contact.class);
		supplierField.setLabelText("Contact");
		supplierField.setDisplayFieldPropertyKey("lastName");
		supplierField.setPropertyKey("contact");
		
		// This checkbox is built with a KeyCode argument, unlike the other checkboxes in this
		// view.
		CheckBox payRateCheckbox = new CheckBox(KeyCode.SPECIAL_OVERRIDE_TUTOR_PAYRATE);
		payRateCheckbox.setLabelText("Override assigned role's pay rate");
		payRateCheckbox.setPropertyKey("overridesDefaultPayrate");

		ComboBox roleCombo = new ComboBox();
		roleCombo.setPropertyKey("definedTutorRole");
		roleCombo.setLabelText("Tutor role");
		
		ComboBox typeCombo = new ComboBox();
		typeCombo.setLabelText("Type");
		typeCombo.setPropertyKey("repetitionType");

		TextFieldWithLabel unitCountField = new TextFieldWithLabel();
		unitCountField.setLabelText("Count");
		unitCountField.setPropertyKey("unitCount");
		
		TextFieldWithLabel perUnitAmountExTax = new TextFieldWithLabel();
		perUnitAmountExTax.setLabelText("Amount");
		perUnitAmountExTax.setPropertyKey("displayed_amount");

		ComboBox taxCombo = new ComboBox();
		taxCombo.setLabelText("Tax");
		taxCombo.setPropertyKey("tax");

		ComboBox accountCombo = new ComboBox();
		accountCombo.setLabelText("Account");
		accountCombo.setPropertyKey("displayed_account");

		LabelComponent totalAmountLabel = new LabelComponent();
		totalAmountLabel.setFont(StyleManager.EntryFieldFont);
		totalAmountLabel.setBorder(new EmptyBorder(8, 0, 0, 0));
		totalAmountLabel.setPropertyKey("totalAmountLabel");

		TextFieldWithLabel minimumCostField = new TextFieldWithLabel();
		minimumCostField.setLabelText("at least");
		minimumCostField.setPropertyKey("minimumCost");

		TextFieldWithLabel maximumCostField = new TextFieldWithLabel();
		maximumCostField.setLabelText("limited to");
		maximumCostField.setPropertyKey("maximumCost");

		TextAreaWithLabel descriptionField = new TextAreaWithLabel();
		descriptionField.setLabelText("Description");
		descriptionField.setPropertyKey("description");

		CheckBox isSunkCheckBox = new CheckBox();
		isSunkCheckBox.setLabelText("Sunk cost, not recoverable if class cancelled");
		isSunkCheckBox.setPropertyKey("isSunk");

		TextFieldWithLabel oncostRate = new TextFieldWithLabel();
		oncostRate.setLabelText("Oncost rate");
		oncostRate.setPropertyKey("onCostRate");
		
		JPanel oncostPanel = new JPanel();
		
		JSeparator separator = new JSeparator();
		
		LabelComponent totalCalculatedAmountWithDescriptionLabel = new LabelComponent();
		totalCalculatedAmountWithDescriptionLabel.setFont(StyleManager.EntryFieldFont);
		totalCalculatedAmountWithDescriptionLabel.setBorder(new EmptyBorder(8, 0, 0, 0));
		totalCalculatedAmountWithDescriptionLabel.setPropertyKey("calculatedSubtotalAmountWithDescription");
		
		LabelComponent totalCalculatedAmountLabel = new LabelComponent();
		totalCalculatedAmountLabel.setFont(StyleManager.EntryFieldFont);
		totalCalculatedAmountLabel.setBorder(new EmptyBorder(8, 0, 0, 0));
		totalCalculatedAmountLabel.setPropertyKey("calculatedSubtotalAmount");

		LabelComponent oncostsDescription = new LabelComponent();
		oncostsDescription.setFont(StyleManager.EntryFieldFont);
		oncostsDescription.setBorder(new EmptyBorder(8, 0, 0, 0));
		oncostsDescription.setPropertyKey("calculatedOncostsSummaryDescription");
		
		LabelComponent oncostsLabel = new LabelComponent();
		oncostsLabel.setFont(StyleManager.EntryFieldFont);
		oncostsLabel.setBorder(new EmptyBorder(8, 0, 0, 0));
		oncostsLabel.setPropertyKey("calculatedOncostsAmount");

		LabelComponent totalCalculatedAmountLabel2 = new LabelComponent();
		totalCalculatedAmountLabel2.setFont(StyleManager.EntryFieldFont);
		// Only a one-pixel black top border is drawn, giving a rule above the grand total.
		totalCalculatedAmountLabel2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
		totalCalculatedAmountLabel2.setPropertyKey("calculatedTotalAmount");

		// span makes the heading fill the whole first row.
		add(mainLabel, "newline, span");
		
		
		// "grow 8" gives the description a high grow weight, and "height 80::" sets an 80px
		// minimum height.
		add(descriptionField, "newline, span, grow 8, height 80::");
		// hidemode 2 keeps the type cell in the grid at zero size and zero gaps when the combo is
		// hidden.
		add(typeCombo, "newline, growx, hidemode 2");
		// hidemode 3 removes a hidden count field from the grid entirely. The amount and tax
		// fields then shift left into its cell instead of leaving an empty slot.
		add(unitCountField, "growx, align left, w 40::, hidemode 3");
		add(perUnitAmountExTax, "growx, align left, w 70::, hidemode 2");
		add(taxCombo, "growx, align left, w 70::");
		// The account combo starts a new row with a 150px minimum width. The contact field takes
		// the rest of that row, also with a 150px minimum.
		add(accountCombo, "newline, growx, w 150::");	
		add(supplierField, "growx, span, align left, w 150::");
		add(totalAmountLabel, "newline, grow 4, hidemode 2");
		// "split 2" keeps the minimum and maximum cost in a single cell. Both collapse to zero
		// size when hidden.
		add(minimumCostField, "split 2, grow 2, align right, w 70::, hidemode 2");
		add(maximumCostField, "grow 2, align right, w 70::, hidemode 2");
		add(isSunkCheckBox, "newline, span, grow 6, hidemode 2");
		// "width min!" pins the oncost field at its minimum width, right-aligned at the end of the
		// sunk-cost row.
		add(oncostRate, "width min!, align right, span, hidemode 2");
		add(oncostPanel, "newline, grow 5");
		add(separator, "newline, span, width 80%, grow 6");
		
		// Each total row begins with an empty JLabel that fills the first cell. This pushes the
		// description and amount labels into the following cells, where they sit right-aligned.
		add(new JLabel(), "newline, width pref!, align right");
		add(totalCalculatedAmountWithDescriptionLabel, "width pref!, align right");
		add(totalCalculatedAmountLabel, "width pref!, align right");
		
		add(new JLabel(), "newline, width pref!, align right");
		add(oncostsDescription, "width pref!, align right");
		add(oncostsLabel, "width pref!, align right");
		add(new JLabel(), "newline, width pref!, align right");
		// The grand total keeps its minimum width, under the rule drawn by its top border.
		add(totalCalculatedAmountLabel2, "width min!, align right");
		
	}

}
