/*
 * Lays out a payslip generation dialog: a title, a description label, an until-date field, two
 * adjustment check boxes, and an image and description label pair for each key in
 * PayslipGenerationDialogController.Z_SUMMARY_IMAGE_KEYS. Each row appends its own constraint to
 * rowDef as it is added. The finished string is applied to the MigLayout at the end, so rows and
 * constraints stay in step however many keys there are. The description labels use each key plus
 * Z_SUMMARY_DESCRIPTION_SUFFIX as their property key.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.PayslipGenerationDialogController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class PayslipGenerationDialog extends ViewPanel {

	private static final Logger logger = Logger.getLogger(PayslipGenerationDialog.class);

	/**
	 * Default constructor.
	 */
	public PayslipGenerationDialog() {
		// Passes a null controller on to the other constructor.
		this(null);
	}

	/**
	 * Contructor.
	 * @param viewController
	 */
	public PayslipGenerationDialog(ViewController viewController) {
		super(viewController);

		initComponents();

	}

	private void initComponents() {
		// set intitial layout for the panel
	    MigLayout ml = new MigLayout("aligny top, gap rel", "grow", "");
        setLayout(ml);
        
        StringBuilder rowDef = new StringBuilder();
        
        // row 0
        rowDef.append("[]");
        JLabel jLabel0 = new JLabel();
        jLabel0.setText("Generate tutor pay");
        // The title font is the subhead font enlarged by a tenth; for example, 12 points becomes
        // 13.2.
        jLabel0.setFont(StyleManager.SubHeadFont.deriveFont(StyleManager.SubHeadFont.getSize2D() * 1.1f));
        jLabel0.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel0.setHorizontalAlignment(SwingConstants.CENTER);
        add(jLabel0, "newline, growx, gapbottom unrel");

        // row 1
        rowDef.append("[]");
        LabelComponent descriptionLabelComponent = new LabelComponent();
        descriptionLabelComponent.setPropertyKey("descriptionLabel");
        descriptionLabelComponent.setFont(StyleManager.EntryFieldFont);
        // w pref! fixes the description at its preferred width, so a long text does not stretch
        // the dialog to the grow constraint.
        add(descriptionLabelComponent, "newline, grow, w pref!, gaptop unrel");
        
        // row 2
        rowDef.append("[]");
        TextFieldWithLabel untilDateField = new TextFieldWithLabel();
        untilDateField.setLabelText("");
        untilDateField.setPropertyKey("untilDate");
        add(untilDateField, "newline, grow");
		
        // row 3
        rowDef.append("[]");
        JLabel jLabel1 = new JLabel();
        jLabel1.setText("<html><b>Adjustments:</b></html>");
        add(jLabel1, "newline, gaptop unrel*2");
                        
        // row 4
        rowDef.append("0[]");
        CheckBox includeUnmarkedBox = new CheckBox();
        includeUnmarkedBox.setBorder(null);
        includeUnmarkedBox.setLabelText("Include unmarked attendance");
        includeUnmarkedBox.setPropertyKey("includeUnmarkedTimesheetAttendance");
        // The null border together with zero padding keeps the box flush with the heading's left
        // edge.
        add(includeUnmarkedBox, "newline, pad 0 0 0 0");

        // row 5
        rowDef.append("0[]");
        CheckBox includeUnapprovedBox = new CheckBox();
        includeUnapprovedBox.setBorder(null);
        includeUnapprovedBox.setLabelText("Include unapproved attendance");
        includeUnapprovedBox.setPropertyKey("includeUnapprovedTimesheetAttendance");
        add(includeUnapprovedBox, "newline, pad 0 0 0 0");
        
        // row 6
        rowDef.append("[]");
        JLabel jLabel2 = new JLabel();
        jLabel2.setText("<html><b>Inclusions:</b></html>");
        add(jLabel2, "newline, gaptop unrel*2");
        
        // rows 7+: one image and description per summary key
        for (String key : PayslipGenerationDialogController.Z_SUMMARY_IMAGE_KEYS) {
            rowDef.append("[]");
            LabelComponent zeroCheckBox = new LabelComponent();
            zeroCheckBox.setPropertyKey(key);
            // split 2 puts the image label and its description in one cell; w min! pins the image
            // at its minimum width.
            add(zeroCheckBox, "newline, w min!, split 2");
            LabelComponent zeroDescriptionLabel = new LabelComponent();
            zeroDescriptionLabel.setPropertyKey(key + PayslipGenerationDialogController.Z_SUMMARY_DESCRIPTION_SUFFIX);
            add(zeroDescriptionLabel, "w pref!, align left");
        }
        
        // With n keys the string is "[][][][]0[]0[][]" followed by n "[]"; for example, 3 keys
        // give ten rows.
        ml.setRowConstraints(rowDef.toString());
	}

}
