/*
 * Holds the custom pay lines of a payslip in a stack of rows: a bold heading, a grey right-aligned
 * subheading row, an inner panel for pay-line panels, and then the ViewLine children panel. addTo
 * and removeFrom let callers put pay-line panels into the inner panel or take them out.
 * removeAllLines and repaintLines also act only on that inner panel, not on the ViewLine children.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * view line for entering custom payline
 * 
 */
public class PayslipCustomPaylines extends ViewLine {
	/**
	 * Inner container for the custom pay-line panels, kept apart from the ViewLine children panel.
	 */
	private JPanel panel;

	public PayslipCustomPaylines(ViewController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		MigLayout layout = new MigLayout("align right top, insets 0 0 0 0, fill", "fill", "[fill]");
		setLayout(layout);
		StringBuilder rowConstraints = new StringBuilder();

		rowConstraints.append("[]");
		LabelComponent heading = new LabelComponent();
		heading.setPropertyKey("headingDescription");

		heading.setFont(StyleManager.EntryFieldFont.deriveFont(Font.BOLD));
		add(heading, "newline, alignx left");

		rowConstraints.append("[]");
		LabelComponent sub = new LabelComponent();
		sub.setPropertyKey("subheadingsDescription");
		sub.setFont(StyleManager.SublistCellFont);
		sub.setHorizontalAlignment(SwingConstants.RIGHT);
		sub.setHorizontalTextPosition(SwingConstants.RIGHT);
		sub.setForeground(Color.GRAY);
		sub.setFont(StyleManager.SublistCellFont);

		add(sub, "newline, alignx right, gapright 15");

		rowConstraints.append("[fill]");
		panel = new JPanel();
		// Rows in the inner panel are 5 pixels apart after the first row and 10 pixels apart after
		// the second.
		panel.setLayout(new MigLayout("insets 0 0 0 0, fill", "fill", "[fill]5[fill]10[fill]"));
		panel.setBorder(null);
		add(panel, "newline, align right, gapright 0");

		rowConstraints.append("[]");
		// The children panel is added last, so child view lines always appear below the custom pay
		// lines.
		add(getChildrenPanel(), "newline");

		layout.setRowConstraints(rowConstraints.toString());
		this.setBorder(null);
	}

	public void addTo(JPanel panel) {
		// The parameter hides the field of the same name, so "this.panel" is the inner container
		// and "panel" is the line being added. revalidate then triggers a new layout pass.
		this.panel.add(panel, "newline, align right, gapright 0, grow");
		this.invalidate();
		this.revalidate();
	}

	public void removeFrom(JPanel panel) {
		this.panel.remove(panel);
		this.revalidate();
		this.repaint();
	}

	public void removeAllLines() {
		// Unlike removeFrom, this does not revalidate or repaint.
		this.panel.removeAll();
	}

	public void repaintLines() {

		// This only marks the inner panel invalid; it is laid out again on the next validation
		// pass.
		this.panel.invalidate();
	}

}
