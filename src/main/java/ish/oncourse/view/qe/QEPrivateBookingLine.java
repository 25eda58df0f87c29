/*
 * Builds one compact row for a private booking in the quick-entry list. It shows a validation
 * icon, a 32x32 icon and a short description read from "short_desc", with a delete button docked
 * right. The icon, the description and the row panel are registered with the controller as drag
 * sources. While the line has no class record, the validation display is replaced by a fixed
 * prompt.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;

import java.awt.Dimension;

import javax.swing.ImageIcon;

import net.miginfocom.swing.MigLayout;

public class QEPrivateBookingLine extends QEViewLine {

    private static final long serialVersionUID = 1L;
    private static ImageIcon PRIVATE_BOOKING_ICON = ResourcesUtil
            .imageIcon("/resources/images/otherCharge_small.png");

    public QEPrivateBookingLine(TwoViewController<CourseClass> controller) {
        super(controller);

        LabelComponent description = new LabelComponent();
        description.setPropertyKey("short_desc");
        description.setFont(StyleManager.EntryFieldFont);
        description.addMouseListener(this);
        description.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(description.getComponent(0));

        Label classIcon = new Label();
        classIcon.setIcon(PRIVATE_BOOKING_ICON);
        classIcon.setText(null);
        // Minimum, preferred and maximum sizes are all set to 32x32, which pins the icon to that
        // size.
        classIcon.setMinimumSize(new Dimension(32, 32));
        classIcon.setPreferredSize(new Dimension(32, 32));
        classIcon.setMaximumSize(new Dimension(32, 32));
        classIcon.addMouseListener(this);
        classIcon.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(classIcon);

        controller.registerAsDragSource(getMyPanel());

        // This layout has only four grid columns, because the row has no separate fee label.
        getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]5[15!]5[]0[10]push",
                "3[]3"));
        getMyPanel().add(validationIcon);
        getMyPanel().add(classIcon);
        getMyPanel().add(description);
        getMyPanel().add(deleteButton, "width 15!, dock east");
        this.add(getMyPanel());
    }

    @Override
    public void setValidationMessage(ValidationResult validationResult) {
        // With no record yet, the icon is forced visible with the prompt "Enter a class." and the
        // passed result is ignored entirely. Once a record exists, the inherited handling takes
        // over. The check requires getViewController() to return an EditController.
        if (((EditController<?>) getViewController()).getRecord() == null) {
            // Show a validation message
            validationIcon.setVisible(true);
            validationIcon.setToolTipText("Enter a class.");
        } else {
            super.setValidationMessage(validationResult);
        }
    }
}
