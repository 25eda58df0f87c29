/*
 * Builds the Swing form for editing a tag group: name and abbreviated-name fields at the top, a
 * grid of checkboxes choosing which entity classes the group applies to, and a split pane with a
 * tree on the left and a detail panel for the selected tree node on the right. Each input reaches
 * the controller only through its property key. Plain keys such as "name" address the group
 * itself, keys prefixed "selected_node-" address the node picked in the tree, and keys built from
 * each entity class's simple name carry that class's flags. The constructor has initComponents
 * fill grid rows 0 to 3 and row 5, then fills row 4 itself with the checkbox panel, so the
 * checkboxes land between the heading label and the split pane.
 */
package ish.oncourse.view.entity;

import ish.oncourse.cayenne.Taggable;
import ish.oncourse.controller.entity.TagGroupsEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.SplitPane;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.TreeComponent;
import ish.view.components.ViewPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import org.apache.log4j.Logger;

/**
 * 
 * Tag Group edit view.
 * 
 */
public class TagGroupsEditView extends ViewPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(TagGroupsEditView.class);

	private JPanel tagPanel;
	private SplitPane jSplitPane1;
	private Label label1;
	
	private TextAreaWithLabel taTagDetail;
	private TextFieldWithLabel tfTagName;
	private TextFieldWithLabel tfTagShortName;

	private TextFieldWithLabel tfTagGroupName;
	private TextFieldWithLabel tfTagGroupShortName;
	private TreeComponent treeComponent1;
	private JPanel checkboxPanel;

	public TagGroupsEditView(TagGroupsEditController controller) {
		super(controller);

		GridBagLayout layout = new GridBagLayout();
		// Sets minimum widths of 0, 0 and 7 pixels for three columns; every component this view
		// adds sits in column 0 or spans columns 0 and 1.
		layout.columnWidths = new int[] { 0, 0, 7 };
		this.setLayout(layout);

		initComponents();
		
		
		// Row 4 is left free by initComponents, so this panel sits between the "Tags can be
		// applied to:" heading in row 3 and the split pane in row 5.
		checkboxPanel = new JPanel();
		GridBagConstraints checkboxPanelContraints = new GridBagConstraints();
		checkboxPanelContraints.gridwidth = 2;
		checkboxPanelContraints.anchor = GridBagConstraints.NORTHWEST;
		checkboxPanelContraints.gridx = 0;
		checkboxPanelContraints.gridy = 4;
		checkboxPanelContraints.insets = new Insets(8, 20, 0, 20);
		add(checkboxPanel, checkboxPanelContraints);
		
		// add checkboxes
		checkboxPanel.setLayout(new GridLayout(0, 3));
		// The three-column GridLayout set just above gives each entity class exactly one row,
		// because addCheckboxesForClass adds three boxes per class; the rows therefore equal the
		// number of map entries.
		checkboxPanel.setSize(395, 137);
		
		// Rows follow the key iteration order of the controller's TaggableEntities map, and each
		// key's value is the display name used as the first checkbox's label.
		for (Class tagableEntity : TagGroupsEditController.TaggableEntities.keySet()) {
			addCheckboxesForClass(tagableEntity, TagGroupsEditController.TaggableEntities.get(tagableEntity));
		}
		
		logger.debug("initialised");
	}
	
	/**
	 * Add checkboxes for this entity class.
	 * 
	 * @param entityClass the taggable entity class
	 * @param displayName the label shown for the entity class
	 */
	private void addCheckboxesForClass(Class <? extends Taggable> entityClass, String displayName) {
		// The key is built from the class's simple name, so a class named CourseClass gives
		// "vocab-CourseClass"; two taggable classes sharing a simple name would share keys.
		CheckBox vocabCheckBox = new CheckBox();
		checkboxPanel.add(vocabCheckBox);
		vocabCheckBox.setLabelText(displayName);
		vocabCheckBox.setPropertyKey("vocab-"+entityClass.getSimpleName());
		
		CheckBox isRequired = new CheckBox();
		checkboxPanel.add(isRequired);
		isRequired.setLabelText("Mandatory");
		// For the same example the key is "CourseClass-isRequired".
		isRequired.setPropertyKey(entityClass.getSimpleName() + "-" + "isRequired");
		
		
		CheckBox limitOneRequired = new CheckBox();
		checkboxPanel.add(limitOneRequired);
		limitOneRequired.setLabelText("Limit to one tag");
		// Negation inverts the bound value, so ticking "Limit to one tag" stores false in
		// "CourseClass-manyTermsAllowed" and clearing it stores true.
		limitOneRequired.setNegate(true);
		limitOneRequired.setPropertyKey(entityClass.getSimpleName() + "-" + "manyTermsAllowed");
	}

	/**
	 * Creates and places every component first, then assigns labels and property keys in later
	 * blocks, so each component must be created above the block that configures it.
	 */
	private void initComponents() {

		jSplitPane1 = new SplitPane();
		jSplitPane1.setPreferredSize(new Dimension(550, 200));
		GridBagConstraints jSplitPane1Constraints = new GridBagConstraints();
		jSplitPane1Constraints.gridwidth = 2;
		// Weight 1 on both axes makes the split pane take all spare width and height when the
		// window is resized; the other rows keep their preferred height.
		jSplitPane1Constraints.weighty = 1.0;
		jSplitPane1Constraints.weightx = 1.0;
		jSplitPane1Constraints.fill = GridBagConstraints.BOTH;
		jSplitPane1Constraints.gridx = 0;
		// Row 5 puts the split pane below the checkbox panel, which the constructor adds at row 4
		// after this method returns.
		jSplitPane1Constraints.gridy = 5;
		jSplitPane1Constraints.insets = new Insets(8, 20, 20, 20);
		this.add(jSplitPane1, jSplitPane1Constraints);
		jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		// Declared outside the block so the later block can still reach it when its property key
		// is set, without keeping it as a field.
		CheckBox tagShortNameCheckBox;
		{
			tagPanel = new JPanel();
			tagPanel.setLayout(new GridBagLayout());
			// The detail panel has its own three-column grid: the name across row 0, the two
			// checkboxes and the weight box in row 1, the abbreviated name in row 2, and the
			// detail text in row 3.
			tagPanel.setSize(336, 153);

			{
				tfTagName = new TextFieldWithLabel();
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.insets = new Insets(0, 0, 0, 0);
				tagPanel.add(tfTagName, gridBagConstraints);
			}
			{
				tagShortNameCheckBox = new CheckBox();
				tagShortNameCheckBox.setLabelText("Show abbreviated name");
				tagShortNameCheckBox.setFont(StyleManager.LabelFont);
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.weightx = 1.0;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
				gridBagConstraints.insets = new Insets(0, 0, 2, 0);
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 0;
				tagPanel.add(tagShortNameCheckBox, gridBagConstraints);
			}
			{
				CheckBox tagWebVisibleBox = new CheckBox();
				tagWebVisibleBox.setLabelText("Show on website");
				// Like the other "selected_node-" keys, this edits the node selected in the tree,
				// not the group.
				tagWebVisibleBox.setPropertyKey("selected_node-isWebVisible");
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(0, 8, 0, 0);
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridy = 1;
				gridBagConstraints.gridx = 1;
				tagPanel.add(tagWebVisibleBox, gridBagConstraints);
			}
			{
				tfTagShortName = new TextFieldWithLabel();
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 2;
				gridBagConstraints.insets = new Insets(0, 0, 0, 0);
				tagPanel.add(tfTagShortName, gridBagConstraints);
			}
			{
				ComboBox weightBox = new ComboBox();
				weightBox.setLabelText("Weight");
				weightBox.setPropertyKey("selected_node-weight");
				GridBagConstraints weightConstraints = new GridBagConstraints();
				weightConstraints.fill = GridBagConstraints.HORIZONTAL;
				weightConstraints.insets = new Insets(0, 4, 0, 0);
				weightConstraints.gridy = 1;
				weightConstraints.gridx = 2;
				tagPanel.add(weightBox, weightConstraints);
			}
			{
				taTagDetail = new TextAreaWithLabel();
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				// Weight 1 here makes the detail text area the only part of the right-hand panel
				// that grows vertically.
				gridBagConstraints.weighty = 1.0;
				gridBagConstraints.gridwidth = 3;
				gridBagConstraints.fill = GridBagConstraints.BOTH;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.gridy = 3;
				gridBagConstraints.insets = new Insets(0, 0, 0, 0);
				tagPanel.add(taTagDetail, gridBagConstraints);
			}

		}
		{
			// Only created here; its key is set and it is placed in the split pane further down.
			treeComponent1 = new TreeComponent();
		}
		{
			tfTagGroupName = new TextFieldWithLabel();
			GridBagConstraints tfTagGroupNameConstraints = new GridBagConstraints();
			tfTagGroupNameConstraints.gridwidth = 2;
			tfTagGroupNameConstraints.fill = GridBagConstraints.HORIZONTAL;
			tfTagGroupNameConstraints.gridx = 0;
			tfTagGroupNameConstraints.gridy = 0;
			tfTagGroupNameConstraints.insets = new Insets(20, 20, 0, 20);
			this.add(tfTagGroupName, tfTagGroupNameConstraints);
		}
		{
			tfTagGroupShortName = new TextFieldWithLabel();
			GridBagConstraints tfTagGroupShortNameConstraints = new GridBagConstraints();
			tfTagGroupShortNameConstraints.fill = GridBagConstraints.HORIZONTAL;
			tfTagGroupShortNameConstraints.gridx = 0;
			tfTagGroupShortNameConstraints.gridy = 2;
			tfTagGroupShortNameConstraints.anchor = GridBagConstraints.SOUTHWEST;
			// Unlike the rows around it, this field spans one column only, so it keeps its
			// preferred width instead of stretching across the form.
			tfTagGroupShortNameConstraints.insets = new Insets(0, 20, 0, 4);
			this.add(tfTagGroupShortName, tfTagGroupShortNameConstraints);
		}
		{
			CheckBox tagGroupShortNameVisibleBox = new CheckBox();
			tagGroupShortNameVisibleBox.setPropertyKey("tag_group_short_name_field_visible");
			tagGroupShortNameVisibleBox.setLabelText("Show abbreviated name");
			tagGroupShortNameVisibleBox.setFont(StyleManager.LabelFont);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(0, 20, 0, 4);
			// Row 1 places this checkbox above the group's abbreviated-name field in row 2.
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 0;
			this.add(tagGroupShortNameVisibleBox, gridBagConstraints);
		}

		{

			label1 = new Label();
			GridBagConstraints label1Constraints = new GridBagConstraints();
			label1Constraints.gridwidth = 2;
			label1Constraints.fill = GridBagConstraints.HORIZONTAL;
			label1Constraints.gridx = 0;
			label1Constraints.gridy = 3;
			label1Constraints.insets = new Insets(0, 20, 0, 20);
			this.add(label1, label1Constraints);
		}
		{
			jSplitPane1.setBorder(null);
			// A 200-pixel divider gives the tree 200 of the split pane's 550 preferred pixels and
			// the detail panel the rest.
			jSplitPane1.setDividerLocation(200);

			// tag group detail panel
			{
				tfTagName.setLabelText("Name");
				tfTagName.setPropertyKey("selected_node-name");
			}

			{
				tfTagShortName.setLabelText("Abbreviated name");
				tfTagShortName.setPropertyKey("selected_node-shortName");
			}

			{
				// This key differs from the one on the group-level checkbox, so the tag's and the
				// group's abbreviated-name settings are bound separately.
				tagShortNameCheckBox.setPropertyKey("tag_short_name_field_visible");
			}

			{
				taTagDetail.setLabelText("Detail");
				taTagDetail.setPropertyKey("selected_node-contents");
				taTagDetail.setTextileEnabled(true);
			}

			// end tag group detail panel

			jSplitPane1.setRightComponent(tagPanel);

			{
				// Unlike the other inputs, the tree is bound with the key "this_object" rather
				// than a named property.
				treeComponent1.setPropertyKey("this_object");
			}
			jSplitPane1.setLeftComponent(treeComponent1);
		}
		{
			// tfTagGroupName

			{
				tfTagGroupName.setLabelText("Name");
				tfTagGroupName.setPropertyKey("name");
			}
			{
				tfTagGroupShortName.setLabelText("Abbreviated name");
				tfTagGroupShortName.setPropertyKey("shortName");
			}
		}
		{

			// Heads the checkbox rows added by the constructor.
			label1.setText("Tags can be applied to:");
			label1.setFont(StyleManager.SubHeadFont);
		}
	}

}
