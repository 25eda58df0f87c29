/*
 * Runs the dialog that cancels, and optionally refunds, the enrolments highlighted in the owning
 * list. On construction it scans the selection once to count active, cancelled and refunded
 * records and to find the smallest fee paid among invoiced ones. If nothing is active, it shows a
 * message and disposes instead of building the view. The counts drive the summary message, the
 * smallest fee drives the fee warning in validation, and the refund value switches the fee and tax
 * fields between two access levels. Pressing Proceed disposes the dialog and hands the refund
 * flag, fee and tax to an EnrolmentListController owner, which does the actual cancelling.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.math.Money;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.EnrolmentCancellationView;
import ish.util.MoneyFormatter;
import ish.validation.ValidationResult;
import ish.validation.ValidationWarning;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

/**
 * Allows to cancel enrolments.
 */
public class EnrolmentCancellationController extends ViewController {

    private static Logger logger = Logger.getLogger(EnrolmentCancellationController.class);

    /**
     * Keys of the values the view reads and writes through setValueForKey and getValueForKey; the
     * two fee keys are also the property keys that the access events and the validation warning
     * target.
     */
    public static final String REFUND = "refund";
    public static final String MESSAGE = "message";
    public static final String EMAIL_NOTICE = "email_notice";
    public static final String SMS_NOTICE = "sms_notice";
    public static final String NOTICE_TEXT = "notice_text";
    public static final String CANCELLATION_FEE = " cancellation_fee";
    public static final String CANCELLATION_FEE_TAX = " cancellation_fee_tax";

    /**
     * Filled by initialiseWithData during construction and afterwards read only to build the
     * MESSAGE text; a null status, or any status other than CANCELLED or REFUNDED, counts as
     * active.
     */
    private int cancelledEnrolmentsCount = 0;
    private int refundedEnrolmentsCount = 0;
    private int activeEnrolmentsCount = 0;

    /**
     * Smallest total including tax over the selected enrolments that have an invoice line,
     * cancelled and refunded ones included; it stays null when none has an invoice line, and the
     * fee warning is then never raised.
     */
    private Money minimumFeePaidForSelectedEnrolments = null;
    private boolean refund;

    /**
     * True unless some invoiced enrolment in the selection has a non-zero total, so a selection
     * with no invoice lines leaves it true; it is passed to the view when the view is built.
     */
    private boolean refundForFreeClasses;

    /**
     * Creates controller and reads the highlighted enrolments from ownerController
     *
     * @param ownerController list controller holding the selected enrolments
     */
    public EnrolmentCancellationController(ViewController ownerController) {
        // The scan runs after super so the owner controller is available; when it returns false,
        // init is skipped, no view is built and the dialog is disposed at once.
        super(null, ownerController, true, ownerController.getContext());
        if (initialiseWithData()) {
            init();
        } else {
            dispose();
        }
    }

    /**
     * It ensures, if we can work with selected items
     *
     * @return true if ongoing operation can be proceded, show error message and return false if it is impossible...
     */
    private boolean initialiseWithData() {
        refundForFreeClasses = true;
        // The owner must be a ListController or this cast fails; the selection is read only once,
        // here.
        List enrolments = ((ListController) getOwnerController()).highlightedRecords();

        for (Iterator ii = enrolments.iterator(); ii.hasNext(); ) {
            Enrolment enrolment = (Enrolment) ii.next();

            if (enrolment.getStatus() != null && enrolment.getStatus().equals(EnrolmentStatus.CANCELLED)) {
                cancelledEnrolmentsCount++;
            } else if (enrolment.getStatus() != null && enrolment.getStatus() == EnrolmentStatus.REFUNDED) {
                refundedEnrolmentsCount++;
            } else {
                activeEnrolmentsCount++;
            }

            if (enrolment.getInvoiceLine() != null) {
                // Example: totals of 120, 0 and 80 give a minimum of 0, and the 120 and 80 set
                // refundForFreeClasses to false.
                if (minimumFeePaidForSelectedEnrolments == null
                        || enrolment.getInvoiceLine().getPriceTotalIncTax().compareTo(minimumFeePaidForSelectedEnrolments) < 0) {
                    minimumFeePaidForSelectedEnrolments = enrolment.getInvoiceLine().getPriceTotalIncTax();
                }
                if (enrolment.getInvoiceLine().getPriceTotalIncTax().compareTo(Money.ZERO) != 0) {
                    refundForFreeClasses = false;
                }
            }

        }
        // With only cancelled or refunded records selected there is nothing to cancel, so the user
        // is told, and false stops the constructor from calling init.
        if (activeEnrolmentsCount == 0) {
            String selectionText = "The selected " + (enrolments.size() == 1 ? "enrolment" : "enrolments");
            String message = selectionText + " are already cancelled or refunded";
            getOwnerController().getFrame().createModalDialog(message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * sets the main view for components
     */
    @Override
    protected void init() {
        // Defaults are refund on, a zero fee and the context's default tax; MESSAGE is stored from
        // its computed text like any other value. All of them are set before the view is created
        // and super.init runs.
        setValueForKey(REFUND, true);
        setValueForKey(MESSAGE, getValueForKey(MESSAGE));
        setValueForKey(CANCELLATION_FEE, Money.ZERO);
        setValueForKey(CANCELLATION_FEE_TAX, Tax.getDefaultTax(getContext()));
        EnrolmentCancellationView view = new EnrolmentCancellationView(this, refundForFreeClasses);
        setViewPanel(view, "CONTROL_PANEL_EDIT");
        super.init();

        //disable navigation components
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
        // Level 0 is the level the note above uses to disable navigation; the save button is
        // relabelled Proceed because actionPerformed turns it into the cancel action.
        fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
        fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY",
                "label_changed", "Proceed"));
    }

    /**
     * statement for setting default button
     */
    @Override
    public void setDefaultButton() {
        fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY",
                "default_button_changed", getFrame()));
    }

    /**
     * key-value method implementation
     */
    public Object getValueForKey(String key) {
        // MESSAGE is computed on every read instead of being stored. Example: 3 active and 1
        // cancelled give You are about to cancel 3 enrolments. followed by the note about
        // cancelled or refunded enrolments.
        if (MESSAGE.equals(key)) {
            String message;
            if (activeEnrolmentsCount == 1) {
                message = "You are about to cancel one enrolment.";
            } else {
                message = "You are about to cancel " + activeEnrolmentsCount + " enrolments.";
            }

            if (cancelledEnrolmentsCount > 0 || refundedEnrolmentsCount > 0) {
                String addition = " <BR>There are cancelled or refunded enrolments in the selection you made, they wont be affected by this action.";
                message = message + addition;
            }
            return message;
        } else {
            return super.getValueForKey(key);
        }
    }

    /**
     * Keeps the frame title unchanged.
     */
    public void setFrameTitle(ViewController viewController) {

    }

    public String getPreferenceIdentifier() {
        return "cancelEnrolments";
    }

    /**
     * Notification Event for some property changed in Panel.
     */
    public void valueChanged(CustomComponentInterface component, Object newValue) {
        super.valueChanged(component, newValue);
        // Only a change of the refund value is handled here; the fee and tax fields get access
        // level 4 while REFUND is true and level 0, the level init uses to disable controls,
        // otherwise.
        if ((REFUND.equals(component.getPropertyKey()))) {

            if (((Boolean) getValueForKey(REFUND)).booleanValue()) {
                fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, 4));
                fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, 4));
            } else {
                fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE, 0));
                fireEvent(new AccessRightsChangeEvent(this, CANCELLATION_FEE_TAX, 0));
            }
        }
    }

    /**
     * Returns a Formatter (@see Formatters) for specified display property.
     *
     * @param displayPropertyKey
     * @return formatter for property
     */
    public DefaultFormatter getFormatterForKey(String displayPropertyKey) {
        // Only the fee field uses the shared money formatter; every other key falls back to the
        // superclass.
        if (CANCELLATION_FEE.equals(displayPropertyKey)) {
            return MoneyFormatter.getSharedInstance();
        } else {
            return super.getFormatterForKey(displayPropertyKey);
        }
    }

    /**
     * Listens and handles user actions.
     */
    public void actionPerformed(ActionEvent e) {
        // Only the Proceed button of a dialog owned by an EnrolmentListController is handled here.
        // The dialog is disposed, the chosen refund flag, fee and tax go to cancelEnrolments, and
        // the return skips the superclass handling of that button.
        if (e.getSource() instanceof CustomComponent
                && ((CustomComponent) e.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")
                && getOwnerController() instanceof EnrolmentListController) {
            dispose();
            ((EnrolmentListController) getOwnerController()).cancelEnrolments(
                    ((Boolean) getValueForKey(REFUND)).booleanValue(),
                    (Money) getValueForKey(CANCELLATION_FEE),
                    (Tax) getValueForKey(CANCELLATION_FEE_TAX));
            return;
        }
        super.actionPerformed(e);

    }

    /**
     * Get Map for DropdownList.
     */

    public Map<String, ?> getChoicesForKey(String key) {
        // The tax dropdown lists every tax from Tax.getTaxes; init preselects the context's
        // default tax.
        if (CANCELLATION_FEE_TAX.equals(key)) {
            return Tax.getTaxes();
        } else {
            return super.getChoicesForKey(key);
        }
    }

    /**
     * local validation. Warns when the cancellation fee is greater than the fee paid.
     */
    public ValidationResult performLocalValidation() {
        ValidationResult result = super.performLocalValidation();
        Money cancellationFee = (Money) getValueForKey(CANCELLATION_FEE);

        // Example: selected fees of 100 and 50 with a cancellation fee of 60 give a warning,
        // because 60 exceeds the smallest fee paid, 50.
        if (minimumFeePaidForSelectedEnrolments != null && cancellationFee != null) {
            if (minimumFeePaidForSelectedEnrolments.compareTo(cancellationFee) < 0) {
                result.addWarning(ValidationWarning.validationWarning(this, CANCELLATION_FEE,
                        "The cancellation fee is greater than the fee paid"));
            }
        }

        return result;
    }
}
