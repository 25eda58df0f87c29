/*
 * Builds one compact row that summarises a payment in the quick-entry list. It shows a validation
 * icon, a coins icon, a description and the negated amount, each read by property key. Unlike the
 * other lines, its delete button is hidden, though it is still docked in the layout. Validation is
 * narrowed in two ways: a failure counts for this row when its source is a PaymentIn or of the
 * record's exact class, and the failure tied to "contact" is removed before display.
 */
package ish.oncourse.view.qe;

import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.TwoViewController;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.Label;
import ish.view.components.LabelComponent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.validation.ValidationFailure;
import org.apache.log4j.Logger;

/**
 * A line representing a payment.
 */
public class QEPaymentLine extends QEViewLine {

    private static final long serialVersionUID = 1L;
    private static ImageIcon PAYMENT_ICON =
        ResourcesUtil.imageIcon("/resources/images/coins_small.png");

    private static final Logger logger = Logger.getLogger(QEPaymentLine.class);
    
    public QEPaymentLine(TwoViewController<Invoice> controller) {
        super(controller);

        LabelComponent descriptionLabel = new LabelComponent();
        descriptionLabel.setPropertyKey("payment_description");
        descriptionLabel.setFont(StyleManager.EntryFieldFont);
        descriptionLabel.addMouseListener(this);
        descriptionLabel.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(descriptionLabel.getComponent(0));

        LabelComponent amountLabel = new LabelComponent();
        // The amount is read from "amount_negated" and right-aligned so figures line up at the
        // row's right edge.
        amountLabel.setPropertyKey("amount_negated");
        amountLabel.setFont(StyleManager.EntryFieldFont);
        amountLabel.addMouseListener(this);
        amountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        amountLabel.setVerticalAlignment(SwingConstants.CENTER);
        amountLabel.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(amountLabel);
        
        Label paymentIcon = new Label();
        paymentIcon.setIcon(PAYMENT_ICON);
        paymentIcon.setText(null);
        paymentIcon.addMouseListener(this);
        paymentIcon.setFocusable(false); // To pass focus for dragging.
        controller.registerAsDragSource(paymentIcon);

        // The inherited button is hidden rather than left out: it still exists and is still added
        // below, but it cannot be seen to delete the payment.
        deleteButton.setVisible(false);
        controller.registerAsDragSource(getMyPanel());

        getMyPanel().setLayout(new MigLayout("insets 0, align left center", "1[8!]3[15!]3[]0[]0[10]push",
                "3[]3"));
        getMyPanel().add(validationIcon);
        getMyPanel().add(paymentIcon);
        getMyPanel().add(descriptionLabel);
        JPanel filler = new JPanel();
        filler.setOpaque(false);
        getMyPanel().add(amountLabel, "align right");
        getMyPanel().add(deleteButton, "width 15!, dock east");
        this.add(getMyPanel());
    }

    @Override
    protected boolean recordMatchValidation(ValidationFailure failure) {
        
        // A failure belongs to this row if its source is any PaymentIn, or if its source's runtime
        // class equals the record's class exactly. Because the comparison uses getClass() ==, a
        // subclass of the record's class does not match.
        return (failure.getSource() instanceof PaymentIn || failure.getSource().getClass() == ((EditController<?>) getViewController()).getRecord().getClass());
    }
    
    @Override
    public void setValidationMessage(ValidationResult validationResult) {
        
        // Drops the record's "contact" failure from the passed-in result before the inherited
        // display runs. The result object is changed in place, so the caller sees the removal too.
        validationResult.removeFailure(((EditController<?>) getViewController()).getRecord(), "contact");
        
        super.setValidationMessage(validationResult);
    }
}
