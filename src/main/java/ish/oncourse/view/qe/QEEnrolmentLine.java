/*
 * Builds one compact row for an enrolment in the quick-entry list. The row shows a validation
 * icon, an enrolment icon, the course name, the class code, an optional discount and the applied
 * fee, with a delete button docked at the right edge. Each label reads its text from the enrolment
 * through its property key. The icon, the labels and the row panel are handed to the controller as
 * drag sources, so the row can be dragged from most of its parts. Before validation output reaches
 * the inherited display, the failure tied to the student property is filtered out.
 */
package ish.oncourse.view.qe;

import ish.math.Money;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * A line representing an individual enrolment.
 */
public class QEEnrolmentLine extends QEViewLine {

    private static final long serialVersionUID = 1L;
    /**
     * Loaded once when the class initialises and shared by every enrolment row.
     */
    private static ImageIcon ENROLMENT_ICON = ResourcesUtil
            .imageIcon("/resources/images/newQE/16x16/enrolment.png");
    public Label productIcon;

    public QEEnrolmentLine(TwoViewController<Enrolment> controller) {
        super(controller);

        LabelComponent courseLabel = new LabelComponent();
        courseLabel.setPropertyKey("courseClass.course.name");
        courseLabel.setFont(StyleManager.EntryFieldFont);
        courseLabel.addMouseListener(this);
        courseLabel.setFocusable(false);
        // Registers the first child component held inside the label wrapper, not the wrapper
        // itself; the fee label below registers the wrapper as a whole.
        controller.registerAsDragSource(courseLabel.getComponent(0));

        LabelComponent classLabel = new LabelComponent();
        classLabel.setPropertyKey("courseClass.uniqueCode");
        classLabel.setFont(StyleManager.LabelFont);
        classLabel.addMouseListener(this);
        classLabel.setFocusable(false);
        controller.registerAsDragSource(classLabel.getComponent(0));

        LabelComponent feeLabel = new LabelComponent();
        feeLabel.setPropertyKey("fee_aplied");
        feeLabel.setFont(StyleManager.EntryFieldFont);
        feeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        feeLabel.setVerticalAlignment(SwingConstants.CENTER);
        feeLabel.addMouseListener(this);
        feeLabel.setFocusable(false);
        controller.registerAsDragSource(feeLabel);

        // Hidden when there is no discount
        LabelComponent discountLabel = new LabelComponent() {
            private static final long serialVersionUID = 1L;
            
            // The check runs on every visibility query instead of being set once. The label
            // therefore appears or disappears as soon as its bound value moves away from or back
            // to Money.ZERO, with no call to setVisible needed.
            @Override
            public boolean isVisible() {
                return super.isVisible() && !Money.ZERO.equals(this.getCurrentValue());
            }
        };
        discountLabel.setPropertyKey("discount_prop");
        discountLabel.setForeground(Color.GRAY);
        discountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        discountLabel.setFocusable(false);

        productIcon = new Label();
        productIcon.setIcon(ENROLMENT_ICON);
        // With its text cleared, the label shows only the enrolment icon.
        productIcon.setText(null);
        productIcon.addMouseListener(this);
        productIcon.setFocusable(false);
        controller.registerAsDragSource(productIcon);
        
        controller.registerAsDragSource(getMyPanel());

        // The first two columns are fixed at 8 and 15 pixels for the two icons. The text columns
        // size to their content, and the trailing push gap keeps the row packed to the left. The
        // delete button sits outside the grid, docked east.
        getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]3[15!]3[]0[]0[10]push",
                "3[]3"));
        getMyPanel().add(validationIcon);
        getMyPanel().add(productIcon);
        getMyPanel().add(courseLabel);
        getMyPanel().add(classLabel);
        getMyPanel().add(discountLabel, "align right");
        getMyPanel().add(feeLabel, "align right");
        getMyPanel().add(deleteButton, "width 15!, dock east");
        this.add(getMyPanel());
    }

    @Override
    public void setValidationMessage(ValidationResult validationResult) {
        
        // Strips the failure keyed on this row's record and the "student" property before the
        // inherited handling runs, so a student error is not flagged on this line. The passed-in
        // result is changed in place, so the caller sees the removal too. The cast requires
        // getViewController() to return an EditController.
        validationResult.removeFailure(((EditController<?>) getViewController()).getRecord(), "student");
        
        super.setValidationMessage(validationResult);
    }
}
