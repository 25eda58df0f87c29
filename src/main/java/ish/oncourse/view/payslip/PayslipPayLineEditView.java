/*
 * Edit form for a single pay line. The first row holds an enable checkbox and a description field
 * spanning three columns. The second row has an empty spacer under the checkbox, then date,
 * quantity and rate fields, and a right-aligned total label. Each component is bound to the
 * controller through its property key.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipPayLineController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PayslipPayLineEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public PayslipPayLineEditView(PayslipPayLineController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Columns: a minimum-width checkbox column, a 110 pixel column, two growing columns, a 30
		// pixel gap, then a 100 pixel total column with a 5 pixel trailing gap.
		setLayout(new MigLayout("insets 0 0 0 0, align left center, fill","[min!][110][grow][grow]30[100]5", "[fill]"));

		CheckBox checkBox = new CheckBox();
		checkBox.setPropertyKey("isEnabled");
		checkBox.setLabelText("");
		checkBox.setToolTipText("Enable/disable toggle");
		add(checkBox, "newline, width min!");

		TextFieldWithLabel description = new TextFieldWithLabel();
		description.setLabelText("Description");
		description.setPropertyKey("description");
		// "span 3" covers columns two to four, so the description lines up with the date, quantity
		// and rate fields below it.
		add(description, "span 3, grow");

		// The empty spacer fills the checkbox column on the second row, so the date field starts
		// in the second column.
		JLabel spacer = new JLabel();
		spacer.setText("");
		add(spacer, "newline, width min!");
		
		TextFieldWithLabel date = new TextFieldWithLabel();
		date.setLabelText("Date");
		date.setPropertyKey("dateFor");
		// The widths 115, 185 and 180 are only minimums; grow lets the fields widen further.
		add(date, "w 115::, gapright 5, grow");
		
		
		
		TextFieldWithLabel quantity = new TextFieldWithLabel();
		quantity.setLabelText("Hours/Quantity");
		quantity.setPropertyKey("quantity");
		add(quantity, "w 185::, gapright 5, grow");

		TextFieldWithLabel value = new TextFieldWithLabel();
		value.setLabelText("Rate");
		value.setPropertyKey("value");
		add(value, "w 180::, grow");

		LabelComponent totalID = new LabelComponent();
		totalID.setPropertyKey("total");
		totalID.setFont(StyleManager.EntryFieldFont);
		totalID.setHorizontalAlignment(SwingConstants.RIGHT);
		totalID.setHorizontalTextPosition(SwingConstants.RIGHT);
		totalID.setVerticalAlignment(SwingConstants.CENTER);
		// The total lands in the fixed 100 pixel last column, aligned to its right edge.
		add(totalID, "alignx right");
	}


}
