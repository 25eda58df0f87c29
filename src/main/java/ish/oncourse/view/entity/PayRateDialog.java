/*
 * Builds the edit form for a pay rate, with type, rate, oncost rate, valid-from date and notes
 * tied to the record by property keys through the ViewPanel base. MigLayout wraps after every two
 * components in two columns that both grow and fill.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.PayRateEditController;
import ish.view.components.ComboBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class PayRateDialog extends ViewPanel {

    public PayRateDialog(PayRateEditController controller) {
        super(controller);
        initComponents();
    }

    private void initComponents() {
        ComboBox type = new ComboBox();
        type.setLabelText("Type");
        type.setPropertyKey("type");

        TextFieldWithLabel rate = new TextFieldWithLabel();
        rate.setLabelText("Rate");
        rate.setPropertyKey("rate");

        TextFieldWithLabel oncostRate = new TextFieldWithLabel();
        oncostRate.setLabelText("Oncosts rate");
        oncostRate.setPropertyKey("oncostRate");

        TextFieldWithLabel validFrom = new TextFieldWithLabel();
        validFrom.setPropertyKey("validFrom");
        validFrom.setLabelText("Valid from");

        TextAreaWithLabel notes = new TextAreaWithLabel();
        notes.setLabelText("Notes");
        // The notes area is bound to the description property.
        notes.setPropertyKey("description");

        // Components are added in a different order from their creation: the rows are type and
        // rate, then valid-from and oncost rate. Notes then spans both columns at a minimum height
        // of 50 pixels and can grow.
        setLayout(new MigLayout("aligny top, wrap 2", "[grow, fill][grow, fill]", ""));
        add(type, "align right");
        add(rate);
        add(validFrom, "align right");
        add(oncostRate);
        add(notes, "span 2, grow, height 50:, newline");
    }
}
