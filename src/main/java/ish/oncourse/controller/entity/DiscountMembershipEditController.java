/*
 * Edits a DiscountMembership, the link between a discount and a membership product, opened from
 * either a DiscountEditController or a ProductEditController. A new record is tied to the owner's
 * record, and the owner's side gets different field access codes from the other side. The contact
 * relation types are loaded from the shared context and kept as a list under CONTACT_RELATIONS.
 * Their selection flags act as the working selection: they are set in init, toggled by
 * propertyChange, and cleared by valueChanged. On commit, commitChanges deletes all existing
 * relation-type rows, creates one row for each flagged type, sets applyToMemberOnly, and resets
 * the flags.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.DiscountMembershipRelationType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.DiscountMembershipEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class DiscountMembershipEditController extends EditController<DiscountMembership> {
    private static Logger logger = Logger.getLogger(DiscountMembershipEditController.class);
        
    public static final String TIMETABLE = "timetable";

    public static final String TAB_PANEL = "tabPanel";
    
    public static final String CONTACT_RELATIONS = "contact_relations";

    public DiscountMembershipEditController(ViewController ownerController, CayenneContext context, ViewController mainController, DiscountMembership record, Boolean isNew)
            throws IllegalStateException, NullPointerException {
        super(ownerController, context, mainController, record, isNew);
    }

    public void init() {
        // The product key code governs the actions of this editor.
        keyCode = KeyCode.PRODUCT;

        // Only a new record is linked to the owner's record. An existing record keeps the links it
        // already has.
        if (isNewRecord()) {
            if(getOwnerController() instanceof DiscountEditController) {
                getRecord().setDiscount(((DiscountEditController) getOwnerController()).getRecord());
            } else if(getOwnerController() instanceof ProductEditController) {
                getRecord().setMembershipProduct((MembershipProduct) ((ProductEditController) getOwnerController()).getRecord());
            }
        }
        
        // preselection for the contact relation types
        List<ContactRelationType> selectedContactRelTypes = ContextManager.getSharedContext().performQuery(new SelectQuery(ContactRelationType.class));

        // The relation types belong to the shared context, so their flags may still be set from an
        // earlier use. They are all cleared before the record's own types are marked.
        for (ContactRelationType crt : selectedContactRelTypes) {
            crt.setIsSelected(false);
        }
        for (DiscountMembershipRelationType dcrt : getRecord().getDiscountMembershipRelationTypes()) {

            for (ContactRelationType crt : selectedContactRelTypes) {
                // Types are matched by hash() rather than by object equality, because the record's
                // types come from this editor's context and the list comes from the shared
                // context, so they are different instances.
                if (crt.hash().equals(dcrt.getContactRelationType().hash()))
                    crt.setIsSelected(true);
            }
        }

        setValueForKey(CONTACT_RELATIONS, selectedContactRelTypes);
        
        setViewPanel(new DiscountMembershipEditView(this), "CONTROL_PANEL_EDIT");

        super.init();

        // The codes are swapped by owner type: the owner's own field gets code 0 and the other
        // field gets code 4.
        if(getOwnerController() instanceof DiscountEditController) {
            fireEvent(new AccessRightsChangeEvent(this, "membershipProduct", 4));
            fireEvent(new AccessRightsChangeEvent(this, "discount", 0));
            
        } else if(getOwnerController() instanceof ProductEditController) {
            fireEvent(new AccessRightsChangeEvent(this, "membershipProduct", 0));
            fireEvent(new AccessRightsChangeEvent(this, "discount", 4));
        }
        
        // Uses code 1 when the record applies to the member only and code 4 otherwise, the same
        // rule valueChanged applies when that flag changes.
        fireEvent(new AccessRightsChangeEvent(this, CONTACT_RELATIONS, getRecord().getApplyToMemberOnly() ? 1 : 4));
    }

    public ValidationResult performLocalValidation() {
        ValidationResult valResults = super.performLocalValidation();

        DiscountMembership result = null;

        // Membership product cannot be added twice
        if (getRecord().getDiscount() != null) {
            // Compares the record with the discount's other memberships, skipping itself. Every
            // duplicate product found adds its own failure, so two duplicates give two failures.
            for (DiscountMembership currItem : getRecord().getDiscount().getDiscountMemberships()) {
                // skip the record itself
                if (!currItem.equals(getRecord())) {
                    // Both products must be set before they are compared. A membership with no
                    // product never counts as a duplicate.
                    if (currItem.getMembershipProduct() != null && getRecord().getMembershipProduct() != null && currItem.getMembershipProduct().equals(getRecord().getMembershipProduct())) {
                        valResults.addFailure(ValidationFailure.validationFailure(this, "membershipProduct", "Membership item can't be added twice. Please select other membership"));
                    }
                }
            }
        }

        // Discount cannot be added twice
        if (getRecord().getMembershipProduct() != null) {
            // Runs the same duplicate check from the product's side, flagging another membership
            // that links the same product to the same discount.
            for (DiscountMembership currItem : getRecord().getMembershipProduct().getDiscountMemberships()) {
                // skip the record itself
                if (!currItem.equals(getRecord())) {
                    if (currItem.getDiscount() != null && getRecord().getDiscount() != null && currItem.getDiscount().equals(getRecord().getDiscount())) {
                        valResults.addFailure(ValidationFailure.validationFailure(this, "discount", "Discount item can't be added twice. Please select other discount"));
                    }
                }
            }
        }

        return valResults;
    }

    public String getEntityName() {
        return "DiscountMembership";
    }

    public String getRecordDescription() {
        return "";
    }

    public void propertyChange(PropertyChangeEvent event) {
        // Only a new record toggles a type on SELECT_RECORD_ACTION. For an existing record the
        // event goes to the superclass instead. After a toggle, the list is refreshed and
        // validation runs again.
        if (isNewRecord() && event.getPropertyName().equals("SELECT_RECORD_ACTION")) {
            ContactRelationType crt = (ContactRelationType) event.getNewValue();
            crt.setValueForKey("is_selected", !(Boolean) crt.getValueForKey("is_selected"));
            fireEvent(new CustomValueChangeEvent(this, CONTACT_RELATIONS));
            processValidation();
        } else {
            super.propertyChange(event);
        }
    }

    /**
     * Create and copy selected Contact Relationship types into discount
     * @return <code>boolean</code> depending on success
     */
    public boolean commitChanges(boolean force, ProgressComponent progressComponent) {
    	// Remove all existing relation types
        for (DiscountMembershipRelationType con : new ArrayList<DiscountMembershipRelationType>(getRecord().getDiscountMembershipRelationTypes())) {
            // All existing relation rows are removed and deleted, and then rebuilt from the flags.
            // The loop iterates over a copy because removing entries changes the live relationship
            // list.
            getRecord().removeFromDiscountMembershipRelationTypes(con);
            ((org.apache.cayenne.CayenneContext) getContext()).deleteObject(con);
        }
        
        // Transform List of type ContactRelationType to DiscountMembershipRelationType
        List<ContactRelationType> selectedContactRelTypes = (List<ContactRelationType>)getValueForKey(CONTACT_RELATIONS);
        
        // Each flagged type gets one new row in this editor's context, linked to both the type and
        // the record.
        for (ContactRelationType crt : selectedContactRelTypes) {
            if (crt.getIsSelected()) {
                DiscountMembershipRelationType dcrt = ((org.apache.cayenne.CayenneContext) getContext())
                        .newObject(DiscountMembershipRelationType.class);
                dcrt.setContactRelationType(crt);
                dcrt.setDiscountMembership(getRecord());
            } 
        }

        // If user has chosen 0 contact relations then set the flags applyToMemberOnly to true
        getRecord().setApplyToMemberOnly(getRecord().getDiscountMembershipRelationTypes().size() == 0);

        // Reset the selection of the contact relation types
        for (ContactRelationType crt : selectedContactRelTypes) {
            // The flags are cleared before the superclass commit, whether it succeeds or not, so
            // that the shared objects do not carry this selection into the next editor. For
            // example, if none were flagged, applyToMemberOnly has just been set to true.
            crt.setIsSelected(false);
        }
        
        return super.commitChanges(force, progressComponent);
    }

    /**
     * Dispatch ESC keyboard stroke to quit modal dialog
     */
    public void eventDispatched(AWTEvent event) {
        if (event instanceof KeyEvent && (((KeyEvent) event).getKeyCode() == KeyEvent.VK_ESCAPE)) {
            // Escape cancels the edit. The event is still passed to the superclass afterwards.
            cancelEditRecord(true);
        }
        super.eventDispatched(event);
    }

    public void valueChanged(CustomComponentInterface component, Object newValue) {
        // The superclass stores the new value first, so getApplyToMemberOnly below reads the
        // updated flag.
        super.valueChanged(component, newValue);

        if ("applyToMemberOnly".equals(component.getPropertyKey())) {
        	
            // UnCheck all Contact Relation types
        	if (getRecord().getApplyToMemberOnly()) {
        		for (ContactRelationType crt : (List<ContactRelationType>) getValueForKey(CONTACT_RELATIONS)) {
        			// Turning on member-only clears every selected relation type. Turning it off
        			// leaves the flags as they are.
        			crt.setIsSelected(false);            	
        		}
            }
        	
            // Updates the access code of the relation list so that it matches the new flag.
            fireEvent(new AccessRightsChangeEvent(this, CONTACT_RELATIONS, getRecord().getApplyToMemberOnly() ? 1 : 4));
        }

    }
}
