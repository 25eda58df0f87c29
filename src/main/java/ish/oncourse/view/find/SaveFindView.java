/*
 * Builds the form for saving a search: a name field keyed find_name, a check box keyed
 * find_private, and Cancel and Save buttons keyed cancel_action and save_action. The components
 * live inside an inner panel laid out with GroupLayout. A second GroupLayout stretches that panel
 * over the whole view.
 */
package ish.oncourse.view.find;

import ish.oncourse.controller.find.SaveFindController;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SaveFindView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	private Button saveButton;
	private Button cancelButton;
	private CheckBox privateCheckBox;
	private JPanel panel;
	private TextFieldWithLabel nameField;
	
	public SaveFindView(SaveFindController controller) {
		super(controller);
		initComponents();
	}

	/**
	 * Components are created and configured before the layout code, because the GroupLayout groups
	 * below take these exact instances.
	 */
	private void initComponents() {
		
        panel = new JPanel();
        nameField = new TextFieldWithLabel();
        saveButton = new Button();
        cancelButton = new Button();
        privateCheckBox = new CheckBox();

        nameField.setLabelText("Search name");
        nameField.setPropertyKey("find_name");

        saveButton.setLabelText("Save");
        saveButton.setPropertyKey("save_action");

        cancelButton.setLabelText("Cancel");
        cancelButton.setPropertyKey("cancel_action");

        privateCheckBox.setLabelText("Only visible to me");
        privateCheckBox.setPropertyKey("find_private");

        // Horizontally the name field prefers 263 pixels and widens with the panel, and the check
        // box stays fixed at 263. The two buttons form a trailing group against the right edge,
        // with Save last.
        GroupLayout panelLayout = new GroupLayout(panel);
        panel.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(nameField, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, panelLayout.createSequentialGroup()
                        .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(privateCheckBox, GroupLayout.PREFERRED_SIZE, 263, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Vertically the name field and check box keep their preferred heights. The gap before the
        // buttons prefers 34 and grows, so extra height collects above the buttons, which share a
        // bottom edge.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLayout.createSequentialGroup()
                .addContainerGap()
                .add(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(privateCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 34, Short.MAX_VALUE)
                .add(panelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(saveButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Gives the inner panel the view's full size in both directions, so margins come only from
        // the panel's container gaps.
        GroupLayout viewLayout = new GroupLayout(this);
        this.setLayout(viewLayout);
        viewLayout.setHorizontalGroup(
            viewLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        viewLayout.setVerticalGroup(
            viewLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );		
		
	}
}
