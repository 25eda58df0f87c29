/*
 * Shows a course class heading row. The class description is bold and enlarged on the left, and
 * the class dates follow on the same row. Child view lines are stacked on full-width rows below.
 * Each label pulls its text from the controller through its property key.
 */
package ish.oncourse.view.payslip;

import ish.oncourse.controller.payslip.PayslipCourseClassController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.ViewLine;

import java.awt.Font;

import net.miginfocom.swing.MigLayout;

public class PayslipCourseClassLine extends ViewLine {
	private static final long serialVersionUID = 1L;

	public PayslipCourseClassLine(PayslipCourseClassController controller) {
		super(controller);
		initComponents();
	}

	private Font derivedFont() {
		// Builds a new bold font 1.2 times the entry-field size on each call, so a 10pt entry font
		// gives a 12pt bold heading.
		return StyleManager.EntryFieldFont.deriveFont(Font.BOLD, StyleManager.EntryFieldFont.getSize2D() * 1.2f);
	}

	private void initComponents() {
		// The empty row constraint is only a placeholder; it is replaced by the rows set at the
		// end of initComponents.
		MigLayout layout = new MigLayout("aligny top, alignx left, fill, ins 0", "grow", "");
		setLayout(layout);
		StringBuilder rowConstraints = new StringBuilder();

		rowConstraints.append("[]");
		LabelComponent classDescriptionLabel = new LabelComponent();

		classDescriptionLabel.setPropertyKey("classDescription");
		classDescriptionLabel.setFont(derivedFont());
		add(classDescriptionLabel, "newline, pad 0, alignx left");

		LabelComponent classDatesLabel = new LabelComponent();
		classDatesLabel.setPropertyKey("classDates");
		classDatesLabel.setFont(StyleManager.EntryFieldFont);
		// There is no newline, so the dates share the description's row, kept 2 pixels away from
		// it.
		add(classDatesLabel, "alignx right, gapleft 2");

		layout.setRowConstraints(rowConstraints.toString());
	}

	@Override
	public void addChildLine(ViewLine line) {
		// Null children are skipped; "span, grow" gives each child the full row width.
		if (line != null) {
			add(line, "newline, span, grow");
		}
	}
}
