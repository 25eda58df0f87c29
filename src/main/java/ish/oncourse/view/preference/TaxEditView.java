/*
 * Edit form for a tax record. Tax code, rate, and the GST and default flags share the first row;
 * payable account, receivable account and description follow. The components are held in fields
 * but are created, labelled, keyed and laid out in one pass by initComponents during construction.
 * Placement uses the swing-layout GroupLayout, where each add takes a (minimum, preferred,
 * maximum) size triple.
 */
package ish.oncourse.view.preference;

import ish.oncourse.controller.entity.TaxEditController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TaxEditView extends ViewPanel {
	
	private final static long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(TaxEditView.class);
	
	private CheckBox gstCheckBox;
	private CheckBox defaultCheckBox;
	private ComboBox payableAccountCombo;
	private ComboBox receivableAccountCombo;
	private TextFieldWithLabel taxCodeField;
	private TextFieldWithLabel rateField;
	private TextFieldWithLabel descriptionField;

	public TaxEditView(TaxEditController aController) {
		super(aController);
		
		initComponents();
	}

	/**
	 * Builds every component and sets its label and key before the layout is created, because the
	 * layout groups below refer to these fields directly.
	 */
	private void initComponents() {
		this.taxCodeField = new TextFieldWithLabel();
		this.rateField = new TextFieldWithLabel();
		this.gstCheckBox = new CheckBox();
		this.receivableAccountCombo = new ComboBox();
		this.payableAccountCombo = new ComboBox();
		this.descriptionField = new TextFieldWithLabel();
		this.defaultCheckBox = new CheckBox();
		
		this.taxCodeField.setLabelText("Tax code");
		this.taxCodeField.setPropertyKey("taxCode");
		this.rateField.setLabelText("Rate");
	    this.rateField.setPropertyKey("rate");
	    this.gstCheckBox.setLabelText("GST");
	    this.gstCheckBox.setPropertyKey("isGSTTaxType");
	    this.receivableAccountCombo.setLabelText("Receivable account");
		this.receivableAccountCombo.setPropertyKey("receivableFromAccount");
		this.payableAccountCombo.setLabelText("Payable account");
	    this.payableAccountCombo.setPropertyKey("payableToAccount");
	    this.descriptionField.setLabelText("Description");
	    this.descriptionField.setPropertyKey("description");
	    this.defaultCheckBox.setLabelText("Default");
	    this.defaultCheckBox.setPropertyKey("isDefault");
	    
	    GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Horizontally, all rows share one column between container gaps. Putting PREFERRED_SIZE
		// on both bounds pins a component at its middle value. So the tax code is exactly 97 px
		// and the rate exactly 72 px, each followed by an 8 px gap, then the GST box at its
		// preferred width and another 8 px gap. The default box prefers 76 px and absorbs extra
		// width. The first row is therefore at least 97+8+72+8+8 = 193 px plus both check box
		// widths. The combos and description prefer 315 px and stretch.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(GroupLayout.TRAILING, descriptionField, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
						.add(layout.createSequentialGroup()
							.add(taxCodeField, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
							.add(8, 8, 8)
							.add(rateField, GroupLayout.PREFERRED_SIZE, 72, GroupLayout.PREFERRED_SIZE)
							.add(8, 8, 8)
							.add(gstCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(8, 8, 8)
							.add(defaultCheckBox, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE))
						.add(payableAccountCombo, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
						.add(receivableAccountCombo, GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE))
					.addContainerGap())
		);
		// Vertically, the top gap prefers 20 px but has no upper limit, and every component below
		// is held at its preferred height. Any extra height therefore goes into that top gap, and
		// the form settles toward the bottom edge. Below the first row come payable, receivable
		// and description, separated by the layout style's related-component spacing.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
					.addContainerGap(20, Short.MAX_VALUE)
					.add(layout.createParallelGroup(GroupLayout.LEADING)
						.add(taxCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(rateField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(gstCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.add(defaultCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(payableAccountCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(receivableAccountCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED)
					.add(descriptionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
	}
}
