/*
 * Heading line for the pay lines. The bold heading sits at the left and the bold subheadings are
 * docked to the right edge. Both labels take their text from the controller through their property
 * keys.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;

import net.miginfocom.swing.MigLayout;

/**
 * Heading line for the pay lines, with the heading on the left and the subheadings docked on the right.
 */
public class PayslipPaylinesTotalView extends ViewLine {

	public PayslipPaylinesTotalView(ViewController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// The width 570 layout constraint fixes the container's width, and fill lets the single
		// cell use that space.
		MigLayout layout = new MigLayout("fill, hidemode 3, width 570", "fill", "fill");
		setLayout(layout);
		StringBuilder rowConstraints = new StringBuilder();

		rowConstraints.append("[]");
		LabelComponent heading = new LabelComponent();
		heading.setPropertyKey("headingDescription");
		heading.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));
		add(heading, "newline, aligny top, gapleft 0");

		LabelComponent sub = new LabelComponent();
		sub.setPropertyKey("subheadingsDescription");
		sub.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));
		// "dock east" places the subheadings outside the grid along the right edge, with no gap on
		// the right.
		add(sub, "dock east, gap right 0");

		layout.setRowConstraints(rowConstraints.toString());
	}

}
