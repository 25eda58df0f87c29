/*
 * Lays out one row for a single access key: its readable name, followed by View, Edit, Create,
 * Delete and Print check boxes. Each box carries its own property key, so every permission is a
 * separate value. The row is a ViewPanel taking an ACLAccessKey controller, and
 * ACLRoleEditView.addKeyLine accepts it as a line of the role's list.
 */
package ish.oncourse.view.preference;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.ViewPanel;

import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class ACLRoleKeyLineView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	public ACLRoleKeyLineView(EditController<ACLAccessKey> aController) {
		super(aController);

		LabelComponent keyName = new LabelComponent();
		keyName.setFont(StyleManager.ListCellFont);
		keyName.setPropertyKey("human_readable_name");
		keyName.setHorizontalAlignment(SwingConstants.LEFT);
		keyName.setHorizontalTextPosition(SwingConstants.LEFT);

		CheckBox viewCheckBox = new CheckBox();
		viewCheckBox.setFont(StyleManager.LabelFont);
		viewCheckBox.setPropertyKey("cb_view");
		viewCheckBox.setLabelText("View");

		CheckBox editCheckBox = new CheckBox();
		editCheckBox.setFont(StyleManager.LabelFont);
		editCheckBox.setPropertyKey("cb_edit");
		editCheckBox.setLabelText("Edit");

		CheckBox createCheckBox = new CheckBox();
		createCheckBox.setFont(StyleManager.LabelFont);
		createCheckBox.setPropertyKey("cb_create");
		createCheckBox.setLabelText("Create");

		CheckBox deleteCheckBox = new CheckBox();
		deleteCheckBox.setFont(StyleManager.LabelFont);
		deleteCheckBox.setPropertyKey("cb_delete");
		deleteCheckBox.setLabelText("Delete");

		CheckBox printCheckBox = new CheckBox();
		printCheckBox.setFont(StyleManager.LabelFont);
		printCheckBox.setPropertyKey("cb_print");
		printCheckBox.setLabelText("Print");

		// Six columns with zero gaps. The name column is left aligned, at least 80 px and
		// preferably 300 px wide. The trailing push gap takes spare width so the boxes stay packed
		// to the left. The single row is fixed at 20 px with no gap above or below, and hidemode 3
		// lets a hidden component give up its cell space entirely.
		setLayout(new MigLayout("wrap 6, hidemode 3", "0[left, 80:300]0[]0[]0[]0[]0[]push", "0[20!]0"));

		add(keyName, "al left, cell 0 0");
		// Each check box is pinned to exactly 80 px, so stacked rows line their boxes up in
		// columns.
		add(viewCheckBox, "cell 1 0, w 80!");
		add(editCheckBox, "cell 2 0, w 80!"); 
		add(createCheckBox, "cell 3 0, w 80!"); 
		add(deleteCheckBox, "cell 4 0, w 80!");
		add(printCheckBox, "cell 5 0, w 80!");
	}
}
