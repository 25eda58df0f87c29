/*
 * Builds the report edit form: five text fields, an "Active" check box, a large report text area
 * and a warning label, each given a property key, stacked in a single MigLayout column. Everything
 * is created and placed in the constructor, and no widget is kept in a field.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ReportEditController;
import ish.view.StyleManager;
import ish.view.components.CheckBox;
import ish.view.components.LabelComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Color;

import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class ReportEditView extends ViewPanel {
	
	private static final Logger logger = Logger.getLogger( ReportEditView.class );
	private static final long serialVersionUID = 1L;

    /** Creates new form ReportEditView */
    public ReportEditView(ReportEditController controller) {
    	super(controller);
        
        TextFieldWithLabel nameField = new TextFieldWithLabel();
        TextFieldWithLabel versionField = new TextFieldWithLabel();
        TextFieldWithLabel keyCodeField = new TextFieldWithLabel();
        TextFieldWithLabel sortOnField = new TextFieldWithLabel();
        TextFieldWithLabel entityField = new TextFieldWithLabel();

        TextAreaWithLabel reportField = new TextAreaWithLabel();

        LabelComponent warningLabel = new LabelComponent();
        warningLabel.setPropertyKey("warning");
        warningLabel.setFont(StyleManager.EntryFieldFont);
        // The warning label is drawn in a darker shade of Color.RED, in the entry-field font, and
        // is keyed to the "warning" property instead of being given fixed text.
        warningLabel.setForeground(Color.RED.darker());
        
        entityField.setLabelText("Entity");
        entityField.setPropertyKey("entity");

        reportField.setLabelText("Report");
        reportField.setPropertyKey("report");

        nameField.setLabelText("Name");
        nameField.setPropertyKey("name");

        sortOnField.setLabelText("Sort on");
        sortOnField.setPropertyKey("sortOn");

        versionField.setLabelText("Version");
        versionField.setPropertyKey("versionNumber");

        keyCodeField.setLabelText("Key code");
        keyCodeField.setPropertyKey("keyCode");

    	// Insets of 10 pixels at the top, 20 on each side and none at the bottom.
    	setBorder(new EmptyBorder(10, 20, 0, 20));
    	CheckBox activeCheckBox = new CheckBox();
		activeCheckBox.setPropertyKey("isVisible");
	    activeCheckBox.setLabelText("Active");
	    // One column, at least 800 pixels wide, that fills the width; seven rows, of which only
	    // the sixth grows, with a 400-pixel minimum. Tracing the adds: name, key code, entity and
	    // version sharing a row via split 2, sort on, then Active; the report area lands in the
	    // sixth row and the warning label in the last.
	    setLayout(new MigLayout("wrap 1","[grow, fill, 800::]","[][][][][][grow, fill, 400::][]"));
    	
    	add(nameField);
    	add(keyCodeField);
    	add(entityField, "split 2, growx");
    	add(versionField);
    	add(sortOnField);
    	add(activeCheckBox);
    	add(reportField);
        add(warningLabel);
    }
}
