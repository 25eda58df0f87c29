/*
 * Builds a small form for a student concession: a concession type combo box, a number field and an
 * expiry field, each keyed to a property and created in the constructor.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.StudentConcessionEditController;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class StudentConcessionEditView extends ViewPanel {

    public StudentConcessionEditView(StudentConcessionEditController controller) {
        super(controller);

        ComboBox concessionTypeBox = new ComboBox();
        concessionTypeBox.setPropertyKey("concessionType");
        concessionTypeBox.setLabelText("Concession type");

        TextFieldWithLabel concessionNumberField = new TextFieldWithLabel();
        concessionNumberField.setPropertyKey("concessionNumber");
        concessionNumberField.setLabelText("Number");

        TextFieldWithLabel expiresOnField = new TextFieldWithLabel();
        expiresOnField.setPropertyKey("expiresOn");
        expiresOnField.setLabelText("Expires");

        // MigLayout with no constraints does not wrap, so all three widgets sit on one row, each
        // fixed at exactly 200 pixels by "w 200!".
        setLayout(new MigLayout());
        add(concessionTypeBox, "w 200!");
        add(concessionNumberField, "w 200!");
        add(expiresOnField, "w 200!");
    }
}
