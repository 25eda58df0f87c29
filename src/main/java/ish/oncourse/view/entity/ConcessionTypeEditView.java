/*
 * Binds a name field, a column of check boxes and a day-count field to properties of the
 * concession type being edited, in one column. Each component is tied to its property only by the
 * key string, so a key must match the entity's property name exactly.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.CheckBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit form for a concession type: its name, whether it is enabled and which details a student's
 * concession of this type must carry.
 */
public class ConcessionTypeEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ConcessionTypeEditView(ViewController controller) {
		super(controller);
		initComponents();
	}

	private void initComponents() {
		// One column that grows to the panel's width; each component gets its own row because of
		// wrap 1.
		setLayout(new MigLayout("wrap 1", "[grow, fill]"));

		TextFieldWithLabel name = new TextFieldWithLabel();
		name.setLabelText("Name");
		name.setPropertyKey("name");
		// The name field is at least 300 pixels wide and grows beyond that with the column.
		add(name, "w 300::");

		CheckBox isEnabled = new CheckBox();
		isEnabled.setLabelText("Enabled");
		isEnabled.setPropertyKey("isEnabled");
		add(isEnabled);

		CheckBox isConcession = new CheckBox();
		isConcession.setLabelText("Is a concession");
		isConcession.setPropertyKey("isConcession");
		add(isConcession);

		CheckBox hasConcessionNumber = new CheckBox();
		hasConcessionNumber.setLabelText("Requires a concession number");
		hasConcessionNumber.setPropertyKey("hasConcessionNumber");
		add(hasConcessionNumber);

		CheckBox hasExpiryDate = new CheckBox();
		hasExpiryDate.setLabelText("Requires an expiry date");
		hasExpiryDate.setPropertyKey("hasExpiryDate");
		add(hasExpiryDate);

		CheckBox requiresCredentialCheck = new CheckBox();
		requiresCredentialCheck.setLabelText("Requires a credential check");
		requiresCredentialCheck.setPropertyKey("requiresCredentialCheck");
		add(requiresCredentialCheck);

		TextFieldWithLabel credentialExpiryDays = new TextFieldWithLabel();
		credentialExpiryDays.setLabelText("Credential check valid for (days)");
		credentialExpiryDays.setPropertyKey("credentialExpiryDays");
		// The day count keeps a fixed width of 150 pixels, whatever the column's width.
		add(credentialExpiryDays, "w 150!");
	}
}
