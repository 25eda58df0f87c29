/*
 * Shows the certificate revoking step as a description label above a text area for the revoking
 * note, top-aligned in one growing MigLayout column. Row constraints are built in step with the
 * components and applied at the end.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

/**
 * This dialog is intended to show the noteText of a revoking prosess
 * 
 */
public class CertificateRevokingDialog extends ViewPanel {

	private static final long serialVersionUID = 8806471818132583741L;

	private static final Logger logger = Logger.getLogger(CertificateRevokingDialog.class);

	public CertificateRevokingDialog() {
		// Without a controller, null is passed on to ViewPanel.
		this(null);
	}

	public CertificateRevokingDialog(ViewController controller) {
		super(controller);

		initComponents();
	}

	private void initComponents() {

		MigLayout migLayout = new MigLayout("aligny top, gap rel", "grow", "");
		setLayout(migLayout);

		StringBuilder builder = new StringBuilder();

		// first define a variable constraint
		builder.append("[]");

		LabelComponent descriptionLabel = new LabelComponent();
		descriptionLabel.setPropertyKey("descriptionLabel");
		descriptionLabel.setFont(StyleManager.EntryFieldFont);
		// w pref! fixes the label's width at its preferred size, while grow lets it fill the cell.
		add(descriptionLabel, "newline, grow, w pref!, gaptop unrel");

		// now specify a variable row for deductNote
		builder.append("[]");

		TextAreaWithLabel deductNote = new TextAreaWithLabel();
		deductNote.setLabelText("");
		deductNote.setPropertyKey("revokingNote");
		// h 100:: gives the note area a minimum height of 100 pixels.
		add(deductNote, "newline, grow, h 100::");

		// The builder now holds one [] per added row; any new row needs its own append before this
		// call.
		migLayout.setRowConstraints(builder.toString());
	}
}
