/*
 * Builds one compact row for an other-charge invoice line in the quick-entry list. It shows a
 * validation icon, a charge icon, the charge title and its applied fee, with a delete button
 * docked right. The icon, both labels and the row panel are registered with the controller as drag
 * sources, and each of them also passes its mouse events to this row.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.qe.TwoViewController;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;

import javax.swing.ImageIcon;

import net.miginfocom.swing.MigLayout;

/**
 * A line representing a single other charge.
 */
public class QEOtherChargeLine extends QEViewLine {

    private static final long serialVersionUID = 1L;
    private static ImageIcon CHARGE_ICON = ResourcesUtil
            .imageIcon("/resources/images/otherCharge_small.png");

    public QEOtherChargeLine(TwoViewController<InvoiceLine> controller) {
        super(controller);

        LabelComponent title = new LabelComponent();
        title.setPropertyKey("title");
        title.setFont(StyleManager.EntryFieldFont);
        title.addMouseListener(this);
        title.setFocusable(false); // To pass focus for dragging.
        // Registers the first child inside the title wrapper as the drag source; the fee label
        // below is registered as a whole.
        controller.registerAsDragSource(title.getComponent(0));

        LabelComponent feeApplied = new LabelComponent();
        feeApplied.setPropertyKey("fee_aplied");
        feeApplied.setFont(StyleManager.EntryFieldFont);
        feeApplied.addMouseListener(this);
        feeApplied.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(feeApplied);

        Label chargeIcon = new Label();
        chargeIcon.setIcon(CHARGE_ICON);
        // With its text set to null, the label shows only the small charge icon.
        chargeIcon.setText(null);
        chargeIcon.addMouseListener(this);
        chargeIcon.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(chargeIcon);
        
        controller.registerAsDragSource(getMyPanel());

        // The icon columns are fixed at 8 and 15 pixels with 5px spacing. Text columns size to
        // their content, and the trailing push keeps the row packed to the left. The delete button
        // sits outside the grid, docked east.
        getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]5[15!]5[]0[]0[10]push",
                "3[]3"));
        getMyPanel().add(validationIcon);
        getMyPanel().add(chargeIcon);
        getMyPanel().add(title);
        getMyPanel().add(feeApplied, "align right");
        getMyPanel().add(deleteButton, "width 15!, dock east");
        this.add(getMyPanel());
    }
}
