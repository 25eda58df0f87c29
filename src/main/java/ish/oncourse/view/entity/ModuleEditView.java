/*
 * Builds the panel for one module record: title, national code, field of education, nominal hours,
 * the is-module flag and its text, and the offered flag, each tied to the record by property key.
 * The constructor passes the controller to ViewPanel, then initComponents creates and configures
 * the components and arranges them in two headed sections with GroupLayout: "AVETMISS data" at the
 * top and "Internal options" below. Nominal hours is the only field not explicitly made read-only.
 * The text fields and the is-module check box are set non-editable, and the offered check box is
 * disabled.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.Label;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * This class is view that contains all elements which user can edit for current object.
 * 
 *
 */
@SuppressWarnings("all")
public class ModuleEditView extends ViewPanel {
    private static final long serialVersionUID = 1L;

    /**
	 * Logging
	 */
	private static final Logger logger = Logger.getLogger(ModuleEditView.class);
	
	/**
	 * Constructor for ModuleEditView
	 */
	public ModuleEditView(EditController<?> dataEntryController) {
		super(dataEntryController);
		// The debug line records each construction before the components are built.
		logger.debug("init");
        initComponents();
    }

    private void initComponents() {
        isModuleCheckBox = new CheckBox();
        titleTextField = new TextFieldWithLabel();
        nationalCodeTextField = new TextFieldWithLabel();
        fieldOfEducationTextField = new TextFieldWithLabel();
        isModuleStringTextField = new TextFieldWithLabel();
        isOfferedCheckBox = new CheckBox();
        label4 = new Label();
        label5 = new Label();
        nominalHoursTextField = new TextFieldWithLabel();

        // Minimum and preferred size are both 440 by 286 pixels.
        setMinimumSize(new Dimension(440, 286));
        setPreferredSize(new Dimension(440, 286));

        // A zero-width empty border replaces the check box's default border.
        isModuleCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        isModuleCheckBox.setEditable(false);
        isModuleCheckBox.setLabelText("Is module");
        isModuleCheckBox.setPropertyKey("isModule");
        // Standard Swing behaviour: the check box does not take focus when clicked.
        isModuleCheckBox.setRequestFocusEnabled(false);

        titleTextField.setEditable(false);
        titleTextField.setLabelText("Title");
        titleTextField.setPropertyKey("title");

        nationalCodeTextField.setEditable(false);
        nationalCodeTextField.setLabelText("National code");
        // National code is the only component here that is also given a component name.
        nationalCodeTextField.setName("nationalCode");
        nationalCodeTextField.setPropertyKey("nationalCode");

        fieldOfEducationTextField.setEditable(false);
        fieldOfEducationTextField.setLabelText("Field of education");
        fieldOfEducationTextField.setPropertyKey("fieldOfEducation");

        isModuleStringTextField.setEditable(false);
        isModuleStringTextField.setLabelText("");
        // This field has an empty label and reads the key "IS_MODULE_STRING_PROPERTY".
        isModuleStringTextField.setPropertyKey("IS_MODULE_STRING_PROPERTY");

        // Grey background (153, 153, 153). The check box is made read-only with setEnabled(false),
        // not setEditable as with the is-module check box.
        isOfferedCheckBox.setBackground(new Color(153, 153, 153));
        isOfferedCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        isOfferedCheckBox.setEnabled(false);
        isOfferedCheckBox.setLabelText("Is offered");
        isOfferedCheckBox.setPropertyKey("isOffered");

        label4.setText("Internal options");
        // Both section headings use the style manager's sub-heading font.
        label4.setFont(StyleManager.SubHeadFont);
        
        label5.setText("AVETMISS data");
        label5.setFont(StyleManager.SubHeadFont);

        nominalHoursTextField.setLabelText("Nominal hours");
        nominalHoursTextField.setPropertyKey("nominalHours");

        GroupLayout layout = new GroupLayout(this);
        // The left column is non-resizable and holds national code (119 pixels), field of
        // education (120) and the is-module check box (120). After an 8-pixel gap, the right
        // column holds the title, which grows from 273 pixels, and nominal hours, fixed at 100.
        // The headings and the is-module text span the full width from 400 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.TRAILING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(label4, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(isModuleStringTextField, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(nationalCodeTextField, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                            .add(fieldOfEducationTextField, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .add(isModuleCheckBox, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                        .add(8, 8, 8)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(titleTextField, GroupLayout.DEFAULT_SIZE, 273, Short.MAX_VALUE)
                            .add(layout.createSequentialGroup()
                                .add(nominalHoursTextField, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                    .add(label5, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                    .add(isOfferedCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Top to bottom: the AVETMISS heading, then code and title, then field of education and
        // nominal hours. A 15-pixel gap comes before the is-module check box and a 10-pixel gap
        // before its text. The Internal options heading and the offered check box follow, and the
        // bottom gap is at least 57 pixels and grows.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(label5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(nationalCodeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(titleTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(nominalHoursTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(fieldOfEducationTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(15, 15, 15)
                .add(isModuleCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(10, 10, 10)
                .add(isModuleStringTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(label4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(isOfferedCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(57, Short.MAX_VALUE))
        );
        // The layout is installed only after both groups are defined.
        setLayout(layout);
    }

    // Variables declaration
    private TextFieldWithLabel fieldOfEducationTextField;
    /**
     * Fields filled by initComponents; the constructor calls it, so they are set before the panel
     * is used.
     */
    private CheckBox isModuleCheckBox;
    private TextFieldWithLabel isModuleStringTextField;
    private CheckBox isOfferedCheckBox;
    private Label label4;
    private Label label5;
    private TextFieldWithLabel nationalCodeTextField;
    private TextFieldWithLabel nominalHoursTextField;
    private TextFieldWithLabel titleTextField;
    // End of variables declaration
}
