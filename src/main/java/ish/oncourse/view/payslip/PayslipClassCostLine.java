/*
 * Shows one class-cost row as a single label with the cost type description, and stacks child view
 * lines beneath it. The constructor hands the controller to ViewLine before the layout is built.
 * addChildLine puts each non-null child on its own full-width row under the label.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipClassCostController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import net.miginfocom.swing.MigLayout;

public class PayslipClassCostLine extends ViewLine {
	private static final long serialVersionUID = 1L;

	public PayslipClassCostLine(PayslipClassCostController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// Zero insets and a column with zero gaps on both sides keep the label flush with the left
		// edge. hidemode 3 lets hidden components drop out of the layout.
		MigLayout layout = new MigLayout("fill, insets 0, align left center, hidemode 3", "0[]0");
		setLayout(layout);
		StringBuilder rowConstraints = new StringBuilder();

		rowConstraints.append("[]");
		LabelComponent classCostTypeLabel = new LabelComponent();
		classCostTypeLabel.setPropertyKey("classCostTypeDescription");
		classCostTypeLabel.setFont(StyleManager.EntryFieldFont);

		// "w pref!" fixes the label at its preferred width, so a long description does not stretch
		// the row.
		add(classCostTypeLabel, "newline, alignx left, span, w pref!");

		layout.setRowConstraints(rowConstraints.toString());
	}

	@Override
	public void addChildLine(ViewLine line) {
		// A null child is ignored, so nothing is added.
		if (line != null) {
			add(line, "newline, grow, span");
		}
	}

}
