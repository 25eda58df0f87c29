/*
 * Builds the attachment edit form. The form has a name row with two alternative name inputs and
 * import and save buttons, a large preview area for the attachment content, a description label
 * beside a web-visibility check box, and a tags editor. The constructor lays everything out
 * through initComponents and then hides one of the two name inputs according to whether the
 * controller is modal, so only one shows. Components are tied to the record only through their
 * property keys, and no listeners are attached here.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.controller.EditController;
import ish.util.RuntimeUtil;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.CustomComponent;
import ish.view.components.ImageComponent;
import ish.view.components.LabelComponent;
import ish.view.components.TagsComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;
import ish.view.components.clairvoyance.ClairvoyanceField;

import javax.swing.JPanel;

public class AttachmentInfoEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Held as fields. The two name inputs must be fields, since the constructor toggles their
	 * visibility after initComponents returns.
	 */
	private Button bLocate;
	private CheckBox cbIsOnWeb;
	private ClairvoyanceField<AttachmentInfo> nameFieldClair;
	private JPanel namePanel;
	private LabelComponent description;
	private TagsComponent tagsComponent1;
	private TextFieldWithLabel nameField;

	/**
	 * Create new instance of AttachmentInfoEditView
	 * 
	 * @param controller
	 */
	public AttachmentInfoEditView(EditController<?> controller) {
		super(controller);
		// Must come before initComponents, which adds the main panel at BorderLayout.CENTER.
		setLayout(new java.awt.BorderLayout());
		initComponents();
		// Swap the name field chair around so it works with a new record or an
		// existing record
		if (controller.isModal()) {
			nameField.setVisible(false);
		} else {
			nameFieldClair.setVisible(false);
		}
	}

	private void initComponents() {
		JPanel jPanel1 = new JPanel();
		// One variable is reused, but each component gets a fresh GridBagConstraints, so settings
		// such as weightx, fill or insets from one component never carry over to the next.
		java.awt.GridBagConstraints gridBagConstraint;

		// Rows used are 1 (name panel), 2 (content preview), 4 (description and check box) and 5
		// (tags). Rows 0 and 3 hold nothing and so take no height.
		jPanel1.setLayout(new java.awt.GridBagLayout());

		add(jPanel1, java.awt.BorderLayout.CENTER);

		cbIsOnWeb = new CheckBox();
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraint.gridx = 1;
		gridBagConstraint.gridy = 4;
		gridBagConstraint.insets = new java.awt.Insets(0, 8, 0, 20);
		jPanel1.add(cbIsOnWeb, gridBagConstraint);

		namePanel = new JPanel();
		namePanel.setLayout(new java.awt.GridBagLayout());

		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 1;
		gridBagConstraint.gridwidth = 2;
		gridBagConstraint.insets = new java.awt.Insets(20, 20, 0, 20);
		jPanel1.add(namePanel, gridBagConstraint);

		nameFieldClair = new ClairvoyanceField<AttachmentInfo>(AttachmentInfo.class);
		nameFieldClair.setLabelText("Name of existing attachment");
		nameFieldClair.setMinimumSize(new java.awt.Dimension(200, 20));
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.weightx = 1.0;
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// On macOS the lookup gets a 5-pixel top inset, and elsewhere none. The plain name field
		// below gets the same adjustment so both inputs sit identically.
		if (RuntimeUtil.isRunningOnMac()) {
			gridBagConstraint.insets = new java.awt.Insets(5, 0, 0, 0);
		}
		gridBagConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 0;
		namePanel.add(nameFieldClair, gridBagConstraint);

		bLocate = new Button();
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHEAST;
		// gridheight 2 makes the button span both name rows, so it stays beside whichever name
		// input is visible.
		gridBagConstraint.gridheight = 2;
		gridBagConstraint.gridx = 1;
		gridBagConstraint.gridy = 0;
		gridBagConstraint.insets = new java.awt.Insets(0, 8, 0, 0);
		namePanel.add(bLocate, gridBagConstraint);

		description = new LabelComponent();
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.weightx = 1.0;
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 4;
		gridBagConstraint.insets = new java.awt.Insets(0, 20, 0, 0);
		jPanel1.add(description, gridBagConstraint);

		tagsComponent1 = new TagsComponent();
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 5;
		gridBagConstraint.gridwidth = 2;
		gridBagConstraint.insets = new java.awt.Insets(4, 20, 20, 20);
		jPanel1.add(tagsComponent1, gridBagConstraint);

		CustomComponent customComponent2 = new CustomComponent();
		customComponent2.setPropertyKey("attachmentData.content");
		customComponent2.setLayout(new java.awt.BorderLayout());
		// Marked as a container so it can hold the image component added below, and both carry the
		// key attachmentData.content. A 500 by 300 minimum plus weights of 1.0 in both directions
		// make this the area that absorbs extra window space.
		customComponent2.setIsContainer(true);
		customComponent2.setMinimumSize(new java.awt.Dimension(500, 300));
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.weighty = 1.0;
		gridBagConstraint.weightx = 1.0;
		gridBagConstraint.gridy = 2;
		gridBagConstraint.gridx = 0;
		gridBagConstraint.insets = new java.awt.Insets(5, 20, 5, 20);
		gridBagConstraint.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraint.gridwidth = 2;
		jPanel1.add(customComponent2, gridBagConstraint);

		ImageComponent imageComponent1 = new ImageComponent();
		imageComponent1.setPropertyKey("attachmentData.content");
		imageComponent1.setPreferredSize(new java.awt.Dimension(400, 300));

		customComponent2.add(imageComponent1, java.awt.BorderLayout.CENTER);

		cbIsOnWeb.setLabelText("Available on web");
		cbIsOnWeb.setPropertyKey("isWebVisible");

		// Keyed to this_object rather than to a named property, with each choice displayed by its
		// name. Record creation is switched off, so the lookup cannot make a new attachment.
		nameFieldClair.setPropertyKey("this_object");
		nameFieldClair.setDisplayFieldPropertyKey("name");
		nameFieldClair.setAllowsRecordCreation(false);
		nameFieldClair.setShowLinkIcon(false);

		bLocate.setLabelText("Import...");
		// Neither button gets a listener here; each is identified only by its key, file_locate or
		// file_save.
		bLocate.setPropertyKey("file_locate");

		Button button2 = new Button();
		button2.setLabelText("Save to disk...");
		button2.setPropertyKey("file_save");
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.gridheight = 2;
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraint.gridy = 0;
		gridBagConstraint.gridx = 2;
		namePanel.add(button2, gridBagConstraint);

		nameField = new TextFieldWithLabel();
		nameField.setPropertyKey("name");
		nameField.setLabelText("Name");
		gridBagConstraint = new java.awt.GridBagConstraints();
		gridBagConstraint.weightx = 1.0;
		gridBagConstraint.anchor = java.awt.GridBagConstraints.NORTHWEST;
		if (RuntimeUtil.isRunningOnMac()) {
			gridBagConstraint.insets = new java.awt.Insets(5, 0, 0, 0);
		}
		gridBagConstraint.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraint.gridy = 1;
		gridBagConstraint.gridx = 0;
		namePanel.add(nameField, gridBagConstraint);

		description.setPropertyKey("description_prop");

		tagsComponent1.setPropertyKey("taggingRelations");
	}

}
