/*
 * Builds and runs the editor for one access role, showing one line per key code, where each line
 * is its own edit controller bound to the role's access key for that code. init first gives the
 * role an access key with an empty mask for every key code it lacks, so every code listed later
 * has a key when its line is built. It then adds group headers and lines in a fixed order, and for
 * each line it may hide some of the five checkboxes and relabel the one left. Key lines call back
 * into propagateEventToKeyLine to refresh each other when one right implies another. setRecord
 * rebinds the existing lines to a newly loaded role instead of rebuilding them.
 */
package ish.oncourse.controller.preference;

import ish.event.CustomEvent;
import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ACLRoleEditView;
import ish.oncourse.view.preference.ACLRoleKeyLineView;
import ish.view.components.ProgressComponent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.PersistenceState;
import org.apache.log4j.Logger;

import static ish.oncourse.controller.preference.ACLRoleKeyLineController.CHECKBOX_CREATE;
import static ish.oncourse.controller.preference.ACLRoleKeyLineController.CHECKBOX_DELETE;
import static ish.oncourse.controller.preference.ACLRoleKeyLineController.CHECKBOX_EDIT;
import static ish.oncourse.controller.preference.ACLRoleKeyLineController.CHECKBOX_PRINT;
import static ish.oncourse.controller.preference.ACLRoleKeyLineController.CHECKBOX_VIEW;

public class ACLRoleEditController extends EditController<ACLRole> {
    private static final Logger logger = Logger.getLogger(ACLRoleEditController.class);

    /**
     * Line controllers in the order init added them, one per call of
     * initialiseAccessKeyWithKeyCode; it is only created in init, so propagateEventToKeyLine and
     * setRecord depend on init having run first.
     */
    private List<ACLRoleKeyLineController> keyLines;

    public ACLRoleEditController(ViewController listController, CayenneContext context,
                                 ViewController editParentController, ACLRole record, Boolean isNewRecord)
            throws IllegalStateException, NullPointerException {
        // Does nothing of its own; the view and the key lines are only built when init is called.
        super(listController, context, editParentController, record, isNewRecord);
    }

    @Override
    public void init() {
        // The panel must be set before the header and key lines below are appended to it through
        // getEditView.
        setViewPanel(new ACLRoleEditView(this), "CONTROL_PANEL_EDIT");
        super.init();

        keyLines = new LinkedList<ACLRoleKeyLineController>();

        // Key codes the role already holds; two keys with the same code simply collapse into one
        // entry here.
        Set<KeyCode> existingKeys = new HashSet<KeyCode>();
        for (ACLAccessKey accessKey : getACLRole().getAccessKeys()) {
            existingKeys.add(accessKey.getKeycode());
        }

        // Each code the role lacks gets a new access key with mask 0, meaning no rights, tied to
        // the role. Example: a role with no keys at all gets one key for every KeyCode value.
        for (KeyCode keyCode : KeyCode.values()) {
            if (!existingKeys.contains(keyCode)) {
                // The context is cast to Cayenne's own context class to reach newObject, so each
                // new key becomes one of that context's uncommitted objects.
                ACLAccessKey accessKey = ((org.apache.cayenne.CayenneContext) getContext()).newObject(ACLAccessKey.class);
                accessKey.setKeycode(keyCode);
                accessKey.setMask(0);
                accessKey.setRole(getACLRole());
            }
        }

        ((ACLRoleEditView) getEditView()).addHeaderLine("People and companies");
        // Headers and lines appear in the order of these calls; a code not called here still gets
        // an access key above but has no line.
        initialiseAccessKeyWithKeyCode(KeyCode.CONTACT);
        initialiseAccessKeyWithKeyCode(KeyCode.SYSTEMUSER);

        ((ACLRoleEditView) getEditView()).addHeaderLine("Course management");
        initialiseAccessKeyWithKeyCode(KeyCode.COURSE);
        initialiseAccessKeyWithKeyCode(KeyCode.VET_COURSE);
        initialiseAccessKeyWithKeyCode(KeyCode.CLASS);
        initialiseAccessKeyWithKeyCode(KeyCode.OUTCOMES);
        initialiseAccessKeyWithKeyCode(KeyCode.BUDGET);
        initialiseAccessKeyWithKeyCode(KeyCode.SESSION);
        initialiseAccessKeyWithKeyCode(KeyCode.WAITING_LIST);

        ((ACLRoleEditView) getEditView()).addHeaderLine("VET management");
        initialiseAccessKeyWithKeyCode(KeyCode.NTIS_DATA);
        initialiseAccessKeyWithKeyCode(KeyCode.CERTIFICATE);

        ((ACLRoleEditView) getEditView()).addHeaderLine("Resources");
        initialiseAccessKeyWithKeyCode(KeyCode.SITE);
        initialiseAccessKeyWithKeyCode(KeyCode.ROOM);

        ((ACLRoleEditView) getEditView()).addHeaderLine("Financial");
        initialiseAccessKeyWithKeyCode(KeyCode.ENROLMENT);
        // Hiding four of the five boxes leaves only view, which initialiseAccessKeyWithKeyCode
        // relabels "Allow", turning the line into a single on/off right.
        initialiseAccessKeyWithKeyCode(KeyCode.ENROLMENT_DISCOUNT, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.DISCOUNT);
        initialiseAccessKeyWithKeyCode(KeyCode.TUTOR_ROLE);
        initialiseAccessKeyWithKeyCode(KeyCode.PAYSLIP);
        initialiseAccessKeyWithKeyCode(KeyCode.INVOICE);
        // View, delete, edit and print are hidden, so create is left as the single Allow box; true
        // keeps the line's layout constraints instead of calling removePlaceholders.
        initialiseAccessKeyWithKeyCode(KeyCode.INVOICE_CREDIT, new String[]{CHECKBOX_VIEW, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT}, true);
        // One hidden box is not four, so no box is relabelled and the other four keep their own
        // labels.
        initialiseAccessKeyWithKeyCode(KeyCode.PAYMENT_IN, new String[]{CHECKBOX_EDIT});
        initialiseAccessKeyWithKeyCode(KeyCode.PAYMENT_OUT, new String[]{CHECKBOX_EDIT});
        initialiseAccessKeyWithKeyCode(KeyCode.PURCHASE);
        initialiseAccessKeyWithKeyCode(KeyCode.ACCOUNT);
        initialiseAccessKeyWithKeyCode(KeyCode.TRANSACTION);
        initialiseAccessKeyWithKeyCode(KeyCode.FINANCIAL_PREFERENCES);
        initialiseAccessKeyWithKeyCode(KeyCode.BANKING, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.RECONCILIATION, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});

        ((ACLRoleEditView) getEditView()).addHeaderLine("Special Actions");
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DUPLICATE, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CLASS_CANCEL, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EXPORT_XML, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CERTIFICATE, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DE_DUPE, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CANCEL_ENROLMENTS, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_AVETMISS_EXPORT, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_IMPORT, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_DET_EXPORT, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        // Here edit is the box left visible and relabelled Allow, and true again keeps the line's
        // layout constraints.
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_OVERRIDE_TUTOR_PAYRATE, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_VIEW, CHECKBOX_PRINT}, true);

        ((ACLRoleEditView) getEditView()).addHeaderLine("Messaging");
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EMAIL_50, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_EMAIL_MASS, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_SMS_50, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_SMS_MASS, new String[]{CHECKBOX_CREATE, CHECKBOX_DELETE, CHECKBOX_EDIT, CHECKBOX_PRINT});


        ((ACLRoleEditView) getEditView()).addHeaderLine("Web and Content management");
        initialiseAccessKeyWithKeyCode(KeyCode.ATTACHMENT_INFO);
        initialiseAccessKeyWithKeyCode(KeyCode.TAG);
        initialiseAccessKeyWithKeyCode(KeyCode.WEBPAGE);

        ((ACLRoleEditView) getEditView()).addHeaderLine("Other");
        initialiseAccessKeyWithKeyCode(KeyCode.REPORT);
        initialiseAccessKeyWithKeyCode(KeyCode.GENERAL_PREFERENCES);
        initialiseAccessKeyWithKeyCode(KeyCode.SPECIAL_CHANGE_ADMINISTRATION_CENTRE);
    }

    /**
     * Passes a null array, so none of the hiding, relabelling or removePlaceholders steps run for
     * this line.
     */
    private void initialiseAccessKeyWithKeyCode(KeyCode keycode) {
        initialiseAccessKeyWithKeyCode(keycode, null);
    }

    /**
     * Defaults the layout flag to false, so removePlaceholders is called whenever an array is
     * given.
     */
    private void initialiseAccessKeyWithKeyCode(KeyCode keycode, String[] disableCheckBoxes) {
        initialiseAccessKeyWithKeyCode(keycode, disableCheckBoxes, false);
    }

    /**
     * Builds one line for the role's key with this code, giving it this controller as list
     * controller and no edit parent, then registers it and shows it.
     */
    private void initialiseAccessKeyWithKeyCode(KeyCode keycode, String[] disableCheckBoxes, boolean forceOtherChecksboxesOnVisiblePosition) {
        ACLAccessKey key = getACLRole().getAccessKeyForKeyCode(keycode);
        ACLRoleKeyLineController keyLineController = new ACLRoleKeyLineController(this, getContext(), null, key, false);
        if (disableCheckBoxes != null) {
            for (String disableCheckBox : disableCheckBoxes) {
                keyLineController.hideCheckbox(disableCheckBox);
            }
            // The test is on array length, not on distinct names, so four entries with a repeat
            // would leave two boxes both labelled Allow.
            if (disableCheckBoxes.length == 4) {
                List<String> checkBoxes = Arrays.asList(disableCheckBoxes);
                if (!checkBoxes.contains(CHECKBOX_VIEW)) {
                    keyLineController.renameCheckBox(CHECKBOX_VIEW, "Allow");
                }
                if (!checkBoxes.contains(CHECKBOX_EDIT)) {
                    keyLineController.renameCheckBox(CHECKBOX_EDIT, "Allow");
                }
                if (!checkBoxes.contains(CHECKBOX_PRINT)) {
                    keyLineController.renameCheckBox(CHECKBOX_PRINT, "Allow");
                }
                if (!checkBoxes.contains(CHECKBOX_DELETE)) {
                    keyLineController.renameCheckBox(CHECKBOX_DELETE, "Allow");
                }
                if (!checkBoxes.contains(CHECKBOX_CREATE)) {
                    keyLineController.renameCheckBox(CHECKBOX_CREATE, "Allow");
                }
            }
            // Skipped when the flag is true, so those lines keep their original layout
            // constraints.
            if (!forceOtherChecksboxesOnVisiblePosition) {
                keyLineController.removePlaceholders();
            }
        }
        // Registered for propagateEventToKeyLine and updateAccessKeys; its view is then appended
        // under the last header added.
        keyLines.add(keyLineController);
        ((ACLRoleEditView) getEditView()).addKeyLine(((ACLRoleKeyLineView) keyLineController.getEditView()));
    }

    /**
     * Fires the event on every key line whose access key has the given key code.
     */
    public void propagateEventToKeyLine(KeyCode propagatedTo, CustomEvent event) {
        // Matches against each line's current record, so after setRecord the match uses the new
        // role's keys. A code with no line is skipped without error.
        for (Iterator<ACLRoleKeyLineController> iterator = keyLines.iterator(); iterator.hasNext(); ) {
            ACLRoleKeyLineController keyLineController = iterator.next();

            if (propagatedTo.equals(keyLineController.getRecord().getKeycode())) {
                keyLineController.fireEvent(event);
            }
        }
    }

    @Override
    public String getEntityName() {
        return "Role";
    }

    @Override
    public String getRecordDescription() {
        return getACLRole().getName();
    }

    private ACLRole getACLRole() {
        return getRecord();
    }

    @Override
    public void setRecord(PersistentObjectI record) {
        // The base class swaps the record first, so updateAccessKeys looks the keys up on the new
        // role.
        super.setRecord(record);
        updateAccessKeys();
    }

    /**
     * Rebinds each line to the new role's key with the same code; a line whose code the new role
     * lacks keeps its old key but is still refreshed, so it shows the previous role's rights.
     */
    private void updateAccessKeys() {
        for (ACLRoleKeyLineController keyLineController : keyLines) {
            ACLAccessKey key = getACLRole().getAccessKeyForKeyCode(keyLineController.getRecord().getKeycode());
            if (key != null) {
                keyLineController.setRecord(key, true);
            }
            keyLineController.refreshCustomComponents();
        }
        // The lines' setValueForKey marks the role MODIFIED on every change; after rebinding, that
        // state is set back to COMMITTED. Any other state is left as it is.
        if (PersistenceState.MODIFIED == getRecord().getPersistenceState()) {
            getRecord().setPersistenceState(PersistenceState.COMMITTED);
        }
    }

    @Override
    public boolean commitChanges(boolean validate, ProgressComponent progressComponent) {
        // Logs at warn level how many objects in the shared context are uncommitted, including
        // access keys created in init, then saves through the base class.
        logger.warn("saving : " + getContext().uncommittedObjects().size());
        return super.commitChanges(validate, progressComponent);
    }
}
