/*
 * Lays out one pay line of a payslip in a seven-column grid: enable checkbox, date, budgeted
 * quantity, editable actual quantity, budgeted rate, editable rate and total. When the
 * controller's showSubheadings returns true, a row of grey subheading labels is placed above the
 * data row, one label per column. Those labels are CollapsableLabelComponent instances. When an
 * access rights change hides one, it keeps its width but drops to zero height. Each component
 * takes its value from the controller through its property key.
 */
package ish.oncourse.view.payslip;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.controller.payslip.PayslipPayLineController;
import ish.view.StyleManager;
import ish.view.components.DynamicCheckbox;
import ish.view.components.DynamicLabel;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Pay lines view line. Describes a single pay line for a payslip.
 */
public class PayslipPayLineLine extends ViewLine {

	private static final long serialVersionUID = 1L;

	/**
	 * Grey small-font subheading label that reacts to access rights changes through DynamicLabel.
	 */
	private static class CollapsableLabelComponent extends DynamicLabel {

		private static final long serialVersionUID = -7958376011186429132L;

		public CollapsableLabelComponent() {
			setIconTextGap(4);
			setBorder(null);
			setForeground(Color.GRAY);
			setFont(StyleManager.SublistCellFont);
		}

		@Override
		public void dispatchEvent(AccessRightsChangeEvent arce) {
			// The width is read before the superclass call, because that call may change the
			// label's visibility.
			int oldWidth = getWidth();
			super.dispatchEvent(arce);
			// keep the column width but collapse the height when hidden
			if (!isVisible()) {
				setSize(new Dimension(oldWidth, 0));
			}
		}

	}

	public PayslipPayLineLine(PayslipPayLineController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// The choice is made once, at construction. The cast holds because the constructor only
		// accepts a PayslipPayLineController.
		boolean hasSubheadings = ((PayslipPayLineController) getViewController()).showSubheadings();
		// "wrap 7" starts a new row after every seven components. The seven subheadings fill the
		// first row and the seven data components fill the next. push before the last column moves
		// the total to the right edge. With subheadings there are two rows, a non-growing
		// subheading row 0 pixels above the data row; without them there is a single row.
		setLayout(new MigLayout("wrap 7", "[min!]5[150!]5[100!]5[100!]5[100!]5[100!]push[100!]",
				hasSubheadings ? "3[grow 0]0[]5" : "3[]5"));
		
		if (hasSubheadings) {
			CollapsableLabelComponent enabledSubheading = new CollapsableLabelComponent();
			enabledSubheading.setPropertyKey("subheadingEnabledDescription");

			CollapsableLabelComponent dateSubheading = new CollapsableLabelComponent();
			dateSubheading.setPropertyKey("subheadingDateForDescription");
			
			CollapsableLabelComponent budgetedQuantitySubheading = new CollapsableLabelComponent();
			budgetedQuantitySubheading.setPropertyKey("subheadingBudgetedUnitsDescription");

			CollapsableLabelComponent quantitySubheading = new CollapsableLabelComponent();
			quantitySubheading.setPropertyKey("subheadingActualUnitsDescription");
	
			CollapsableLabelComponent valueSubheading = new CollapsableLabelComponent();
			valueSubheading.setPropertyKey("subheadingBudgetedRateDescription");
			valueSubheading.setHorizontalAlignment(SwingConstants.RIGHT);
			valueSubheading.setHorizontalTextPosition(SwingConstants.RIGHT);
			
			CollapsableLabelComponent rateSubheading = new CollapsableLabelComponent();
			rateSubheading.setPropertyKey("subheadingActualRateDescription");
			rateSubheading.setHorizontalAlignment(SwingConstants.RIGHT);
			rateSubheading.setHorizontalTextPosition(SwingConstants.RIGHT);
			
			CollapsableLabelComponent totalSubheading = new CollapsableLabelComponent();
			totalSubheading.setPropertyKey("subheadingTotalDescription");
			totalSubheading.setHorizontalAlignment(SwingConstants.RIGHT);
			totalSubheading.setHorizontalTextPosition(SwingConstants.RIGHT);
			
			// The adds follow the column order of the data components below. Exactly seven are
			// needed, or the wrap would shift every later cell.
			add(enabledSubheading, "alignx left, h min!");
			add(dateSubheading, "alignx left, h min!");
			add(budgetedQuantitySubheading, "alignx left, h min!");
			add(quantitySubheading, "alignx left, h min!");
			add(valueSubheading, "alignx right, h min!");
			add(rateSubheading, "alignx right, h min!");
			add(totalSubheading, "alignx right, h min!");
		}
		
		DynamicCheckbox enabledCheck = new DynamicCheckbox();
		enabledCheck.setPropertyKey("isEnabled");
		enabledCheck.setToolTipText("Include/defer toggle");

		
		LabelComponent dateFor = new LabelComponent();
		dateFor.setPropertyKey("dateFor");
		dateFor.setFont(StyleManager.EntryFieldFont);
		dateFor.setVerticalAlignment(SwingConstants.CENTER);

		LabelComponent budgetedQuantity = new LabelComponent();
		budgetedQuantity.setPropertyKey("budgetedQuantity");
		budgetedQuantity.setFont(StyleManager.EntryFieldFont);
		budgetedQuantity.setVerticalAlignment(SwingConstants.CENTER);

		TextFieldWithLabel actualQuantity = new TextFieldWithLabel();
		actualQuantity.setLabelText("");
		actualQuantity.setPropertyKey("quantity");

		LabelComponent budgetedRate = new LabelComponent();
		budgetedRate.setPropertyKey("budgetedValue");
		budgetedRate.setFont(StyleManager.EntryFieldFont);
		budgetedRate.setHorizontalAlignment(SwingConstants.RIGHT);
		budgetedRate.setHorizontalTextPosition(SwingConstants.RIGHT);
		budgetedRate.setVerticalAlignment(SwingConstants.CENTER);

		TextFieldWithLabel rate = new TextFieldWithLabel();
		rate.setPropertyKey("value");
		rate.setLabelText("");

		LabelComponent total = new LabelComponent();
		total.setPropertyKey("total");
		total.setFont(StyleManager.EntryFieldFont);
		total.setHorizontalAlignment(SwingConstants.RIGHT);
		total.setHorizontalTextPosition(SwingConstants.RIGHT);
		total.setVerticalAlignment(SwingConstants.CENTER);

			
		// There are seven adds in column order, one per column, so the row wraps cleanly.
		add(enabledCheck, "w min!");
		add(dateFor, "id lb1");
		add(budgetedQuantity, "");
		// The editable fields need at least 65 pixels inside their fixed 100 pixel columns.
		add(actualQuantity, "w 65::");
		add(budgetedRate, "alignx right");
		add(rate, "w 65::, alignx right");
		add(total, "alignx right");
	}

}
