/*
 * Builds the general class-cost editor. It holds a contact, a pay-rate override, and a tutor
 * sub-panel with role, account, repetition type, count, amount and tax. Below those come cost
 * limits, description, sunk-cost and oncost fields, then a stack of calculated subtotal, oncost
 * and total labels. Every component is a local created and placed in one pass of initComponents.
 * Each carries a property key and, after construction, can be reached only through the Swing
 * component tree. The panel-wide hidemode 2 means hidden components leave no empty space.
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
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Class Cost View for ClassCosts
 */
public class ClassCostEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ClassCostEditView.class);
	public static final int MIN_PREFERRED_WIDTH  = 375;

	/**
	 * Constructor with parameter
	 * 
	 * @param controller The controller of View.
	 */
	public ClassCostEditView(final EditController<?> controller) {
		super(controller);
		logger.debug("init");
		this.initComponents();
	}

	/**
	 * Initialize components and arrange layout
	 */
	private void initComponents() {

		// hidemode 2 gives hidden components zero size and zero gaps. The single column grows with
		// the panel. The 20px gap in the row spec separates the heading row from the fields
		// beneath it.
		setLayout(new MigLayout("aligny top, hidemode 2", "[grow]", "[]20[][][][]"));

		LabelComponent mainLabel = new LabelComponent();
		mainLabel.setPropertyKey("mainLabel");
		mainLabel.setFont(StyleManager.SubHeadFont);
		mainLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		
		// Contacts are shown by their lastName property, and the field is keyed to contact.
		ClairvoyanceField<Contact> supplierField = new ClairvoyanceField<>(Contact.class);
		supplierField.setLabelText("Contact");
		supplierField.setDisplayFieldPropertyKey("lastName");
		supplierField.setPropertyKey("contact");
		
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

		TextFieldWithLabel hoursField = new TextFieldWithLabel();
		hoursField.setLabelText("Hours");
		// This field shares the unitCount key with unitCountField above: it is labelled Count
		// there and Hours here.
		hoursField.setPropertyKey("unitCount");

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
		
		// These four calculated labels make two rows, each a description followed by an amount:
		// first the subtotal line, then the oncost line.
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
		// Only a one-pixel black top border is drawn, giving a rule above the grand total like a
		// sum line.
		totalCalculatedAmountLabel2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
		totalCalculatedAmountLabel2.setPropertyKey("calculatedTotalAmount");

		// span makes the heading fill the whole first row.
		add(mainLabel, "newline, span");
		
		add(supplierField, "newline, span, grow 8");
		add(payRateCheckbox, "newline, span, grow 6");
		
		JPanel tutorSubPanel = new JPanel();
		// The sub-panel has four columns. The third grows, so spare width inside the sub-panel
		// goes there.
		tutorSubPanel.setLayout(new MigLayout("hidemode 2", "[left][][grow][]", ""));
		// "split 2" with span puts roleCombo and accountCombo together in one cell that runs
		// across the row. The role combo is fixed at 200px (min:pref:max all 200).
		tutorSubPanel.add(roleCombo, "newline, split 2, span, growx, w 200:200:200");
		
		
		tutorSubPanel.add(accountCombo, "align left, growx");
		// The type combo is also fixed at 200px, so it lines up under the role combo. Count,
		// amount and tax follow in the next cells of this row.
		tutorSubPanel.add(typeCombo, "newline, growx, w 200:200:200");
		
		// "w 40::" sets only a 40px minimum width and leaves preferred and maximum free.
		tutorSubPanel.add(unitCountField, " align left, w 40::, hidemode 2");
		tutorSubPanel.add(perUnitAmountExTax, "growx, align left");
		tutorSubPanel.add(taxCombo, "growx, align left");
			
		// The sub-panel spans two cells of the outer grid and has a grow weight of 8.
		add(tutorSubPanel, "newline, grow 8, span 2");
		add(totalAmountLabel, "newline, grow 4");
		// "split 2" pairs the minimum and maximum cost in one cell, and the hours field takes the
		// next cell. Each has a 70px minimum width.
		add(minimumCostField, "split 2, grow 2, align right, w 70::");
		add(maximumCostField, "grow 2, align right, w 70::");
		add(hoursField, "grow 2, align right, w 70::");

		
		add(descriptionField, "newline, span, grow 8, height 80::");
		hoursField.setBorder(new LineBorder(Color.RED));
		add(isSunkCheckBox, "newline, span, grow 6");
		// "width min!" pins the oncost field to its minimum width, and span runs its cell to the
		// end of the row, with the field right-aligned.
		add(oncostRate, "width min!, align right, span");
		add(oncostPanel, "newline, grow 4");
		// The separator spans the row but is sized to 80% of it.
		add(separator, "newline, span, width 80%, grow 4");
		// "width pref!" fixes each total label at its preferred width, so it neither stretches nor
		// shrinks. "align right" pushes it to the right edge of its cell.
		add(totalCalculatedAmountWithDescriptionLabel, "newline, width pref!, align right");
		add(totalCalculatedAmountLabel, "width pref!, align right");
		add(oncostsDescription, "newline, width pref!, align right");
		add(oncostsLabel, "width pref!, align right");

		// The grand total sits on its own row at its minimum width, under the rule drawn by its
		// top border.
		add(totalCalculatedAmountLabel2, "newline, width min!, align right");
		
	}

}
