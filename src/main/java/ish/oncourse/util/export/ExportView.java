/*
 * Builds the export settings form: the date-range fields, the destination folder and its change
 * button, the VET and default-outcome check boxes, the jurisdiction chooser and a note on
 * defaults. Each control is tied to the controller through its property key.
 */
package ish.oncourse.util.export;

import ish.oncourse.controller.ViewController;
import ish.view.StyleManager;
import ish.view.components.Button;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class ExportView extends ViewPanel {
	private static final long serialVersionUID = 1L;
	
	public ExportView(ViewController controller) {
		super(controller);
		// With "nogrid", components flow left to right and "newline" starts a new row. With
		// "hidemode 3", a hidden component takes no space.
		setLayout(new MigLayout("nogrid, hidemode 3"));
		
		TextFieldWithLabel f1 = new TextFieldWithLabel();
        f1.setLabelText("Classes starting after");
        f1.setPropertyKey("export_from");
        // The field's width is at least 100 and preferably 200 pixels.
        add(f1, "width 100:200");
        
		f1 = new TextFieldWithLabel();
        f1.setLabelText("Classes starting before");
        f1.setPropertyKey("export_to");
        // "gap unrelated" puts the wider gap used between unrelated components before this field.
        add(f1, "gap unrelated, width 100:200");

        Label l = new Label();
        l.setFont(StyleManager.ButtonFont);
        l.setText("Export to folder: ");
        add(l, "newline");
        
        LabelComponent pl = new LabelComponent();
        pl.setFont(StyleManager.ButtonFont);
        pl.setPropertyKey("export_path");
        add(pl);
        
        Button b = new Button();
        b.setLabelText("Change...");
        b.setPropertyKey("export_path_change");
        add(b);
        
        CheckBox cb = new CheckBox();
        cb.setLabelText("Export only VET courses");
        cb.setPropertyKey("export_vet");
        add(cb, "newline");
        
        cb = new CheckBox();
        cb.setLabelText("Export 'Non-assessable satisfactory (81)' for VET outcomes which are not set");
        cb.setPropertyKey("default_outcome");
        add(cb, "newline");

        
        ComboBox jurisdictionChooser = new ComboBox();
        jurisdictionChooser.setLabelText("AVETMISS flavour");
        // The key comes from AvetmissController, so the form and the controller refer to the same
        // property.
        jurisdictionChooser.setPropertyKey(AvetmissController.EXPORT_JURISDICTION);
        add(jurisdictionChooser, "newline");
        
        l = new Label();
        l.setFont(StyleManager.ButtonFont);
        l.setText("Non-VET outcomes which are not set will always be exported as 'Non-assessable satisfactory (81)'.\nDelivery modes which are not set will be exported as 'Classroom based (10)'.");
        // Wrapping lets the long note and its embedded line break fit within the 500-pixel width
        // set below.
        l.setWrap(true);
        add(l, "width 500, newline");
	}
}
