/*
 * Builds a read-only panel that shows a training package's national ISC and title beneath an
 * "AVETMISS data" subheading, stacked top to bottom with SwingLayout's GroupLayout. Neither text
 * field accepts typing, and each carries a property key naming the value it shows, so the panel
 * holds layout only and no logic of its own.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.TrainingPackageEditController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Dimension;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class TrainingPackageEditView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private TextFieldWithLabel titleField;
	private TextFieldWithLabel nationalIscField;
	private Label avetmissLabel;

	public TrainingPackageEditView(TrainingPackageEditController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		nationalIscField = new TextFieldWithLabel();
		titleField = new TextFieldWithLabel();
		avetmissLabel = new Label();

		// Minimum and preferred heights are both 135, so the two size hints differ only in width
		// (492 against 500).
		setMinimumSize(new java.awt.Dimension(492, 135));
		setPreferredSize(new java.awt.Dimension(500, 135));

		nationalIscField.setEditable(false);
		nationalIscField.setLabelText("National ISC");
		nationalIscField.setPropertyKey("nationalISC");

		titleField.setEditable(false);
		titleField.setLabelText("Title");
		titleField.setPropertyKey("title");

		avetmissLabel.setText("AVETMISS data"); // NOI18N
		avetmissLabel.setFont(StyleManager.SubHeadFont);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// All three components share one leading-aligned column between container gaps. The title
		// field starts at 460 and stretches without limit, while the ISC field (166) and the
		// subheading (281) stay at their preferred widths whatever the panel width.
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING).add(
						layout.createSequentialGroup().addContainerGap().add(
								layout.createParallelGroup(GroupLayout.LEADING)
										.add(titleField, GroupLayout.DEFAULT_SIZE, 460,
												Short.MAX_VALUE).add(nationalIscField,
												GroupLayout.PREFERRED_SIZE, 166,
												GroupLayout.PREFERRED_SIZE).add(avetmissLabel,
												GroupLayout.PREFERRED_SIZE, 281,
												GroupLayout.PREFERRED_SIZE)).addContainerGap()));
		// Order from the top is subheading, ISC, then title, each at its preferred height with
		// related spacing between them. The closing gap is at least 20 and can grow to
		// Short.MAX_VALUE, so any extra height collects below the title instead of stretching the
		// fields.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap().add(avetmissLabel,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
						.add(nationalIscField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.RELATED).add(titleField, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(
								20, Short.MAX_VALUE)));
	}

}
