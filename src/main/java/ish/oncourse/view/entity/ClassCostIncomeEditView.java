/*
 * Builds the income-cost editor. It shows a centred heading and description, then a choice between
 * invoicing the student or another contact. Below come account, type, amount and tax, cost limits
 * with hours, a refundable checkbox, the oncost rate, and the calculated subtotal, oncost and
 * total lines. All components are locals made in initComponents and given property keys. The
 * panel-wide hidemode 2 lets hidden parts collapse without leaving gaps. Two radio buttons share
 * one key and differ only in the value each one stands for.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.LabelComponent;
import ish.view.components.RadioButton;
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

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * Class Cost View for Income ClassCosts
 */
public class ClassCostIncomeEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ClassCostIncomeEditView.class);
	public static final int MIN_PREFERRED_WIDTH  = 375;

	/**
	 * Constructor with parameter
	 * 
	 * @param controller The controller of View.
	 */
	public ClassCostIncomeEditView(final EditController<?> controller) {
		super(controller);
		logger.debug("init");
		this.initComponents();
	}

	/**
	 * Initialize components and arrange layout
	 */
	private void initComponents() {

		// The grid has two columns and seven row specs. The 20px gap separates the heading row
		// from the rest.
		setLayout(new MigLayout("aligny top, hidemode 2", "[][]", "[]20[][][][][][]"));

		LabelComponent mainLabel = new LabelComponent();
		mainLabel.setPropertyKey("mainLabel");
		mainLabel.setFont(StyleManager.SubHeadFont);
		// The text is centred, matching the heading's centred placement further down.
		mainLabel.setHorizontalTextPosition(SwingConstants.CENTER);

		ClairvoyanceField<Contact> supplierField = new ClairvoyanceField<>(Contact.class);
		supplierField.setLabelText("Contact");
		supplierField.setDisplayFieldPropertyKey("lastName");
		supplierField.setPropertyKey("contact");

		ComboBox typeCombo = new ComboBox();
		typeCombo.setLabelText("Type");
		typeCombo.setPropertyKey("repetitionType");

		TextFieldWithLabel perUnitAmountExTax = new TextFieldWithLabel();
		perUnitAmountExTax.setLabelText("Amount");
		// This field is keyed to perUnitAmountExTax, where the general and expense views use
		// displayed_amount.
		perUnitAmountExTax.setPropertyKey("perUnitAmountExTax");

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

		CheckBox isRefundable = new CheckBox();
		isRefundable.setLabelText("Refundable");
		// The checkbox uses the isSunk key that the other cost views use for their sunk-cost box,
		// but here it has the Refundable label and setNegate(true).
		isRefundable.setPropertyKey("isSunk");
		isRefundable.setNegate(true);

		TextFieldWithLabel unitCountField = new TextFieldWithLabel();
		// The field is labelled Hours while keyed to unitCount.
		unitCountField.setLabelText("Hours");
		unitCountField.setPropertyKey("unitCount");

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
		totalCalculatedAmountLabel2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.BLACK));
		totalCalculatedAmountLabel2.setPropertyKey("calculatedTotalAmount");

		RadioButton invoiceToStudentRadioButton = new RadioButton();
		invoiceToStudentRadioButton.setPropertyKey("invoiceToStudent");
		invoiceToStudentRadioButton.setLabelText("Student");
		// Both radio buttons use the invoiceToStudent key. Each carries its own selected value:
		// INVOICE_TO_STUDENT here, INVOICE_TO_CONTACT on the next button.
		invoiceToStudentRadioButton.setSelectedValue(ClassCost.INVOICE_TO_STUDENT);
		
		RadioButton invoiceToContactRadioButton = new RadioButton();
		invoiceToContactRadioButton.setPropertyKey("invoiceToStudent");
		// This button has no text of its own. The contact picker placed beside it in the same
		// split cell serves as its caption.
		invoiceToContactRadioButton.setLabelText("");
		invoiceToContactRadioButton.setSelectedValue(ClassCost.INVOICE_TO_CONTACT);
		
		CheckBox payableOnEnrolmentCheckBox = new CheckBox();
		payableOnEnrolmentCheckBox.setPropertyKey("payableOnEnrolment");
		payableOnEnrolmentCheckBox.setLabelText("Payable on enrolment");
		
		// span together with "alignx center" centres the heading across the full row.
		add(mainLabel, "newline, span, alignx center");
		
		// "grow 8" gives the description a high grow weight, and "height 80::" sets an 80px
		// minimum height.
		add(descriptionField, "newline, span, grow 8, height 80::");
		
		// "split 2" puts the student radio button and the payable-on-enrolment checkbox together
		// in the first cell of this row.
		add(invoiceToStudentRadioButton, "newline, split 2");
		add(payableOnEnrolmentCheckBox);
		
		
		// This is a second split cell on the same row. The contact radio button takes one part,
		// and supplierField, added next, takes the other, with span carrying it to the row end.
		add(invoiceToContactRadioButton, "split 2");
		
		
		
		add(supplierField, "span, grow 8");

		// The account combo gets a row to itself. The type combo below it starts the next row.
		add(accountCombo, "newline");
		add(typeCombo, "newline, growx");
		// "split 2" keeps the amount and tax together in one cell, each left-aligned.
		add(perUnitAmountExTax, "split 2, growx, align left, w 70::");
		add(taxCombo, "growx, align left");
				
		add(totalAmountLabel, "newline, grow 4");
		// "split 3" keeps the minimum cost, maximum cost and hours in one cell, each with a 70px
		// minimum width and aligned right.
		add(minimumCostField, "split 3, grow 2, align right, w 70::");
		add(maximumCostField, "grow 2, align right, w 70::");
		add(unitCountField, "grow 2, align right, w 70::");

		add(isRefundable, "newline, span, grow 6");
		// "width min!" pins the oncost field at its minimum width, at the end of the refundable
		// row.
		add(oncostRate, "width min!, align right, span");
		add(oncostPanel, "newline, grow 4");
		add(separator, "newline, span, width 80%, grow 4");
		add(totalCalculatedAmountWithDescriptionLabel, "newline, width pref!, align right");
		add(totalCalculatedAmountLabel, "width pref!, align right");
		add(oncostsDescription, "newline, width pref!, align right");
		add(oncostsLabel, "width pref!, align right");

		// span lets the grand total use the rest of its row, kept at minimum width and
		// right-aligned under the rule drawn by its top border.
		add(totalCalculatedAmountLabel2, "newline, width min!, align right, span");
		
	}

}
