/*
 * Binds one access key's rights mask to a row of five checkboxes, with view, create, edit, delete
 * and print held in bits 1, 2, 4, 8 and 16. getValueForKey reads a bit as a Boolean, and
 * setValueForKey writes it, adds the rights one box implies within the row, then applies rules
 * across other keys of the same role. Mass email and SMS imply view on the 50 versions, outcome
 * edit implies enrolment and contact rights, enrolment rights imply contact edit and create, and
 * losing contact edit or create clears enrolment and outcome edit. Other rows are refreshed
 * through the parent's propagateEventToKeyLine, so the parent must be an ACLRoleEditController,
 * and every set marks the parent's role MODIFIED.
 */
package ish.oncourse.controller.preference;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ACLRoleKeyLineView;
import ish.view.ViewUtils;

import net.miginfocom.swing.MigLayout;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

public class ACLRoleKeyLineController extends EditController<ACLAccessKey> {
    private static Logger logger = Logger.getLogger(ACLRoleKeyLineController.class);

    /**
     * Value keys shared with the view and with ACLRoleEditController, which passes them to
     * hideCheckbox and renameCheckBox.
     */
    public static final String CHECKBOX_VIEW = "cb_view";
    public static final String CHECKBOX_EDIT = "cb_edit";
    public static final String CHECKBOX_CREATE = "cb_create";
    public static final String CHECKBOX_DELETE = "cb_delete";
    public static final String CHECKBOX_PRINT = "cb_print";


    public ACLRoleKeyLineController(ViewController listController, CayenneContext context,
                                    ViewController editParentController, ACLAccessKey record, boolean isNewRecord) throws IllegalStateException, NullPointerException {
        // isNewRecord is ignored, and false is always passed to the base class.
        super(listController, context, editParentController, record, false);
    }

    /**
     * Fires an access-rights event with value 0 for the box; setEnabled in init fires the same
     * event type with value 1.
     */
    public void hideCheckbox(String valueKey) {
        fireEvent(new AccessRightsChangeEvent(this, valueKey, 0));
    }

    public void removePlaceholders() {
        ((MigLayout) getEditView().getLayout()).setLayoutConstraints("wrap 6, hidemode 0");
        getEditView().doLayout();
    }

    /**
     * Sends the new label as a property change named label_changed on the box's value key.
     */
    public void renameCheckBox(String valueKey, String label) {
        fireEvent(new CustomPropertyChangeEvent(this, valueKey, "label_changed", label));
    }

    @Override
    public void init() {

        setViewPanel(new ACLRoleKeyLineView(this), "CONTROL_PANEL_NONE");
        ViewUtils.registerCustomListeners(getEditView(), this);
        // Any exception from validation is swallowed, so the checkbox setup below always runs.
        try {
            processValidation();
        } catch (Exception e) {
            // validation failures are ignored here
        }

        // Uses the same bits as getValueForKey, so each box is checked against its own right.
        setEnabled(CHECKBOX_VIEW, 1);
        setEnabled(CHECKBOX_EDIT, 4);
        setEnabled(CHECKBOX_CREATE, 2);
        setEnabled(CHECKBOX_DELETE, 8);
        setEnabled(CHECKBOX_PRINT, 16);

        refreshCustomComponents();
    }

    private void setEnabled(String key, int mask) {
        // A box whose bit is in the code's always-allowed or never-allowed mask gets an
        // access-rights event with value 1. Example: with a never-allowed mask of 24, delete (8)
        // and print (16) are flagged.
        if ((getRecord().getKeycode().getAlwaysAllowedMask() & mask) > 0 ||
                (getRecord().getKeycode().getNeverAllowedMask() & mask) > 0) {
            fireEvent(new AccessRightsChangeEvent(this, key, 1));
        }
    }

    @Override
    public Object getValueForKey(String key) {
        // Each checkbox key maps to one bit tested with &, giving a Boolean; any other key goes to
        // the base class.
        if (CHECKBOX_VIEW.equals(key)) {
            return (getRecord().getMask() & 1) > 0;
        } else if (CHECKBOX_EDIT.equals(key)) {
            return (getRecord().getMask() & 4) > 0;
        } else if (CHECKBOX_CREATE.equals(key)) {
            return (getRecord().getMask() & 2) > 0;
        } else if (CHECKBOX_DELETE.equals(key)) {
            return (getRecord().getMask() & 8) > 0;
        } else if (CHECKBOX_PRINT.equals(key)) {
            return (getRecord().getMask() & 16) > 0;
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void setValueForKey(String key, Object value) {
         // Unchecking view clears the whole mask, since no other right is kept here without view,
         // and the four change events make the other boxes reread their now-cleared bits.
         if (CHECKBOX_VIEW.equals(key)) {
            if (Boolean.TRUE.equals(value)) {
                getRecord().setMask(getRecord().getMask() | 1);
            } else {
                getRecord().setMask(0);

                fireEvent(new CustomValueChangeEvent(this, CHECKBOX_EDIT));
                fireEvent(new CustomValueChangeEvent(this, CHECKBOX_CREATE));
                fireEvent(new CustomValueChangeEvent(this, CHECKBOX_DELETE));
                fireEvent(new CustomValueChangeEvent(this, CHECKBOX_PRINT));
            }
        } else if (CHECKBOX_EDIT.equals(key)) {
            // Checking edit also sets view if it was off. Example: mask 0 becomes 4, then 5, and
            // the view box is refreshed.
            if (Boolean.TRUE.equals(value)) {
                getRecord().setMask(getRecord().getMask() | 4);
                if (getValueForKey(CHECKBOX_VIEW) == null || Boolean.FALSE.equals(getValueForKey(CHECKBOX_VIEW))) {
                    getRecord().setMask(getRecord().getMask() | 1);
                    fireEvent(new CustomValueChangeEvent(this, CHECKBOX_VIEW));
                }
            } else {
                // Unchecking edit subtracts 4 and then drops create too, since create requires
                // edit here. Example: mask 7 becomes 3, then 1.
                getRecord().setMask(getRecord().getMask() - 4);
                if (getValueForKey(CHECKBOX_CREATE) != null && Boolean.TRUE.equals(getValueForKey(CHECKBOX_CREATE))) {
                    getRecord().setMask(getRecord().getMask() - 2);
                    fireEvent(new CustomValueChangeEvent(this, CHECKBOX_CREATE));
                }
            }
        } else if (CHECKBOX_CREATE.equals(key)) {
            // Checking create pulls in view and edit. Example: mask 0 becomes 2, then 3, then 7,
            // and both of those boxes are refreshed.
            if (Boolean.TRUE.equals(value)) {
                getRecord().setMask(getRecord().getMask() | 2);
                if (getValueForKey(CHECKBOX_VIEW) == null || Boolean.FALSE.equals(getValueForKey(CHECKBOX_VIEW))) {
                    getRecord().setMask(getRecord().getMask() | 1);
                    fireEvent(new CustomValueChangeEvent(this, CHECKBOX_VIEW));
                }
                if (getValueForKey(CHECKBOX_EDIT) == null || Boolean.FALSE.equals(getValueForKey(CHECKBOX_EDIT))) {
                    getRecord().setMask(getRecord().getMask() | 4);
                    fireEvent(new CustomValueChangeEvent(this, CHECKBOX_EDIT));
                }
            } else {
                getRecord().setMask(getRecord().getMask() - 2);
            }
        } else if (CHECKBOX_DELETE.equals(key)) {
            // Delete and print are independent bits with no implied rights.
            if (Boolean.TRUE.equals(value)) {
                getRecord().setMask(getRecord().getMask() | 8);
            } else {
                getRecord().setMask(getRecord().getMask() - 8);
            }
        } else if (CHECKBOX_PRINT.equals(key)) {
            if (Boolean.TRUE.equals(value)) {
                getRecord().setMask(getRecord().getMask() | 16);
            } else {
                getRecord().setMask(getRecord().getMask() - 16);
            }
        }

        // When mass email is viewable and the 50 key lacks view, the 50 key's mask is set to this
        // key's mask plus view, and the 50 row is refreshed through the parent. Example: a mass
        // mask of 3 sets the 50 mask to 3.
        if (KeyCode.SPECIAL_EMAIL_MASS.equals(getRecord().getKeycode()) && getRecord().canView()) {
            ACLAccessKey acl50 = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_EMAIL_50);
            if ((acl50.getMask() & 1) != 1) {
                acl50.setMask(getRecord().getMask() | 1);

                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.SPECIAL_EMAIL_50,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW)
                );
            }
        }
        // Same rule, applied to mass SMS and the SMS 50 key.
        if (KeyCode.SPECIAL_SMS_MASS.equals(getRecord().getKeycode()) && getRecord().canView()) {
            ACLAccessKey acl50 = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.SPECIAL_SMS_50);
            if ((acl50.getMask() & 1) != 1) {
                acl50.setMask(getRecord().getMask() | 1);

                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.SPECIAL_SMS_50,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW)
                );
            }
        }
        // Runs on every set while outcome edit is on, not only when the edit box changes, so the
        // enrolment and contact rights are reapplied each time.
        if (KeyCode.OUTCOMES.equals(getRecord().getKeycode()) && getRecord().canEdit()) {
            //if user has access right to edit outcome we propagate following actions:
            //1) make sure that this user will be able to view and edit enrolments
            //2) make sure that this user will be able to edit and create contacts
            ACLAccessKey accessKey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
            //View
            accessKey.setMask(accessKey.getMask() | 1);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.ENROLMENT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW)
            );
            //Edit
            accessKey.setMask(accessKey.getMask() | 4);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.ENROLMENT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_EDIT)
            );
            // The same local is reused for the contact key; bits are ORed in, so any rights
            // already held stay.
            accessKey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);

            //Edit
            accessKey.setMask(accessKey.getMask() | 4);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.CONTACT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_EDIT)
            );
            //create
            accessKey.setMask(accessKey.getMask() | 2);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.CONTACT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_CREATE)
            );
        }
        // Any change that leaves canSomething true on the enrolment key ORs contact edit (4) and
        // create (2) into the contact key and refreshes both of those boxes.
        if (KeyCode.ENROLMENT.equals(getRecord().getKeycode()) && getRecord().canSomething()) {
            //if user has any access right to enrolments user should be able to edit and create contacts
            ACLAccessKey accessKey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.CONTACT);

            //Edit
            accessKey.setMask(accessKey.getMask() | 4);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.CONTACT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_EDIT)
            );
            //create
            accessKey.setMask(accessKey.getMask() | 2);
            ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                    KeyCode.CONTACT,
                    new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_CREATE)
            );

        }
        if (KeyCode.CONTACT.equals(getRecord().getKeycode())) {
            //if user has not access right to edit or create contacts we remove all rights on enrolments
            //and the right to edit outcomes
            if (!getRecord().canEdit() || !getRecord().canCreate()) {
                ACLAccessKey accessKey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.ENROLMENT);
                accessKey.setMask(0);
                //View
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.ENROLMENT,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_VIEW)
                );
                //Edit
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.ENROLMENT,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_EDIT)
                );
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.ENROLMENT,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_CREATE)
                );
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.ENROLMENT,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_DELETE)
                );
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.ENROLMENT,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_PRINT)
                );
                // Only the edit bit, 4, is cleared on outcomes.
                accessKey = getRecord().getRole().getAccessKeyForKeyCode(KeyCode.OUTCOMES);
                //keep every other right
                accessKey.setMask(accessKey.getMask() & ~4);
                ((ACLRoleEditController) getParentController()).propagateEventToKeyLine(
                        KeyCode.OUTCOMES,
                        new CustomValueChangeEvent(getParentController(), ACLRoleKeyLineController.CHECKBOX_EDIT)
                );
            }
        }
		((ACLRoleEditController) getParentController()).getRecord().setPersistenceState(PersistenceState.MODIFIED);
    }

    /**
     * Builds the base-2 digits of value, most significant first, by taking the low bit on each
     * pass. Example: 5 gives "1", then "01", then "101". Zero or a negative value gives an empty
     * string.
     */
    public String getBinary(int value) {
        String number = "";
        while (value > 0) {
            if (value % 2 == 0) {
                number = 0 + number;
            } else {
                number = 1 + number;
                value--;
            }
            value /= 2;
        }
        return number;
    }

    @Override
    public String getEntityName() {
        return "ACLkey";
    }

    @Override
    public String getRecordDescription() {
        // Describes the row by its key code's display name rather than by the role it belongs to.
        return getRecord().getKeycode().getDisplayName();
    }

    @Override
    public ACLAccessKey getRecord() {
        return super.getRecord();
    }

}
