/*
 * Builds one row of a search form: a property combo, a condition combo, a value text field and an
 * icon-only remove button. Each is tagged with a property key and held only in a local variable,
 * so no field references them after initComponents.
 */
package ish.oncourse.view.find;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.find.FindLineController;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import net.miginfocom.swing.MigLayout;

public class FindLineView extends ViewPanel {
    private static final long serialVersionUID = 1L;

    public FindLineView(FindLineController controller) {
        super(controller);
        initComponents();
    }

    private void initComponents() {
        ComboBox fb = new ComboBox();
        ComboBox f = new ComboBox();
        TextFieldWithLabel vf = new TextFieldWithLabel();
        Button removeButton = new Button();

        fb.setLabelText(null);
        fb.setPropertyKey("property");

        f.setLabelText(null);
        f.setPropertyKey("condition");

        vf.setPropertyKey("value");
        vf.setLabelText(null);

        removeButton.setBorderPainted(false);
        removeButton.setContentAreaFilled(false);
        removeButton.setDisabledIcon(ResourcesUtil
                .imageIcon("/resources/images/minus-separate-disabled.png"));
        removeButton.setIcon(ResourcesUtil
                .imageIcon("/resources/images/minus-separate.png"));
        removeButton.setLabelText(null);
        removeButton.setPropertyKey("remove_action");

        setOpaque(false);
        // Sets up four columns. The two combos grow and fill, the value field keeps its own width,
        // and the button column is pinned to 15 pixels. Ten-pixel side insets and zero top and
        // bottom insets let rows stack tightly, and hidemode 2 gives hidden components zero size
        // and zero gaps.
        setLayout(new MigLayout("wrap 4, hidemode 2",
                "10[grow, fill][grow, fill][][15:15:15]10", "0[]0"));
        add(fb, "w 270:320");
        add(f, "w 255:300");
        add(vf, "w 60:150");
        add(removeButton);
    }
}
