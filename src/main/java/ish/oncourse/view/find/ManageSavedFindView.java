/*
 * Shows saved searches as a two-column table (name and a private flag), with a message label in
 * dark red and an OK button below. The list is keyed list, the message is keyed message and the
 * button is keyed ok_action. setRemoveButtonDeletesFromDb(true) makes the list's remove button
 * delete rows from the database. An inner panel holds the components, and the outer GroupLayout
 * stretches that panel over the whole view.
 */
package ish.oncourse.view.find;

import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.find.ManageSavedFindController;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;
import ish.view.PersistentObjectTableModel;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ManageSavedFindView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	private Button okButton;
	private JPanel panel;
	private LabelComponent messageLabel;
	private SubrecordList<SavedFind> savedFindList;
	
	public ManageSavedFindView(ManageSavedFindController controller) {
		super(controller);
		initComponents();
	}
	
	/**
	 * Because the method is static, no view is needed to build the columns. Each call returns a
	 * new model whose columns read the SavedFind properties name and isPrivate.
	 */
	public static PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(SavedFind.class);
		columnModel.addColumn(new PersistentObjectTableColumn("name", "Name"));
		columnModel.addColumn(new PersistentObjectTableColumn("isPrivate", "Only visible to me"));
		
		return columnModel;
	}

	private void initComponents() {

        panel = new JPanel();
        savedFindList = new SubrecordList<SavedFind>();
        okButton = new Button();
        messageLabel = new LabelComponent();

        savedFindList.setAddButtonAction("");
        savedFindList.setLabelText("Saved searches");
        savedFindList.setPropertyKey("list");
        savedFindList.setTableModel(new PersistentObjectTableModel<SavedFind>(
            createTableColumnModel()));
        savedFindList.setRemoveButtonDeletesFromDb(true);

        okButton.setLabelText("OK");
        okButton.setPropertyKey("ok_action");

        // RGB 153, 0, 0 is a dark red, which sets the message apart from the default label colour.
        messageLabel.setForeground(new Color(153, 0, 0));
        messageLabel.setFont(StyleManager.LabelFont);
        messageLabel.setPropertyKey("message");

        GroupLayout panelLayout = new GroupLayout(panel);
        panel.setLayout(panelLayout);
        // Horizontally the list prefers 360 pixels and widens with the panel. Beneath it, the
        // message label prefers 285 and takes any spare width, so the OK button keeps its
        // preferred width at the right edge.
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(savedFindList, GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, panelLayout.createSequentialGroup()
                        .add(messageLabel, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the list is fixed at 182 pixels, because its minimum and maximum both equal
        // its preferred size. The gap after it prefers 49 and grows, so extra height opens above
        // the bottom row, where OK and the message share a bottom edge.
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(panelLayout.createSequentialGroup()
                .addContainerGap()
                .add(savedFindList, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, 49, Short.MAX_VALUE)
                .add(panelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(messageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Stretches the inner panel to fill the view in both directions, so the panel's container
        // gaps form the visible margins.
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
