/*
 * Edits one contact relation as seen from a parent contact, taken from the owning
 * ContactEditController or QEContactController. The form keeps two proxy keys: CONTACT2 holds the
 * other contact, and RELATION_TYPE_PROXY holds a string of the form to:hash or from:hash that
 * names both the relation type and the side the parent stands on. setValueForKey and commitChanges
 * decode the proxy into the record's relation type and its from and to contacts, and validation
 * requires both keys to be set.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.qe.QEContactController;
import ish.oncourse.view.contact.ContactRelationView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ContactRelationController extends EditController<ContactRelation>{
	private static final Logger logger = Logger.getLogger(ContactRelationController.class);
	
	public static final String CONTACT1_LABEL = "contact1_label";
	public static final String CONTACT2 = "contact2";
	public static final String RELATION_TYPE_PROXY = "relationship_type_proxy";

	class ContatRelationProxy {
		String fromName, toName;
	}

	public ContactRelationController(ViewController owner, CayenneContext context,
			 ViewController ownerController, ContactRelation recordObject, Boolean asDialog) throws IllegalStateException, NullPointerException
	{
		super(owner, context, ownerController, recordObject, true);
	}
	
	/**
	 * Returns null when there is no owner or when the owner is neither contact controller type.
	 */
	private Contact getParentContact() {
		Contact contact = null;
		if (this.getOwnerController() != null) {
			if (this.getOwnerController() instanceof ContactEditController) {
				contact = ((ContactEditController)this.getOwnerController()).getContact();
			} else if (this.getOwnerController() instanceof QEContactController) {
				contact = ((QEContactController)this.getOwnerController()).getContact();
			}
		}
		return contact;
	}
	
	@Override
	protected void init(){
		
		// label the parent contact by its name
		if( getParentContact() != null ){
			// Companies are labelled by last name alone, and persons by first and last name.
			if(getParentContact().getIsCompany())
				setValueForKey(CONTACT1_LABEL, getParentContact().getLastName());
			else
				setValueForKey(CONTACT1_LABEL, getParentContact().getFirstName() + " " + getParentContact().getLastName());
		}
		
		if (isNewRecord()) {
        	
        	//default the drop down menu with the first relationship type
         	ContactRelationType relationType = (ContactRelationType) getChoicesForKey("relationType").values().iterator().next();
        	
    		if (isNewAndEdited()) {
    			// try to recover from edited record.
    			initFieldValues();
    		} else {

    			setValueForKey(CONTACT2,null);
    			// The default direction is to:, so the parent becomes the from contact.
    			setValueForKey(RELATION_TYPE_PROXY, "to:" + relationType.hash());
    		}
    	} else {
    		initFieldValues();
    	}
	    
	    setViewPanel(new ContactRelationView(this), "CONTROL_PANEL_EDIT");
	    super.init();
	    // These events are fired after the view panel is set and super.init has run; the two value
	    // change events announce the initial CONTACT2 and proxy values.
	    fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
	    fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));

	    fireEvent(new CustomValueChangeEvent(this, CONTACT2));
	    fireEvent(new CustomValueChangeEvent(this, RELATION_TYPE_PROXY));
	}

	private void initFieldValues() {
		// If the parent is the record's from contact, the other side is the to contact and the
		// prefix is to:, otherwise the reverse; e.g. from = parent, to = X, type T gives CONTACT2
		// = X and to: followed by T's hash.
		if (getRecord().getFromContact().equalsIgnoreContext(getParentContact())){
			
			setValueForKey(CONTACT2, getRecord().getToContact());
			setValueForKey(RELATION_TYPE_PROXY, "to:" + getRecord().getRelationType().hash());
		} else {
			setValueForKey(CONTACT2, getRecord().getFromContact());
			setValueForKey(RELATION_TYPE_PROXY, "from:" + getRecord().getRelationType().hash());
		}
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key){
		if (RELATION_TYPE_PROXY.equals(key)) {
			Map<String, String> list = new LinkedHashMap<String, String>();
			// Each type yields two entries, its to-name and its from-name, mapped to to: and from:
			// plus its hash; LinkedHashMap keeps the type order, and a repeated name keeps only
			// the last value put.
			for (ContactRelationType relationType : ContactRelationType.getRelationshipTypes()) {
				list.put(relationType.getToContactName(), "to:" + relationType.hash());
				list.put(relationType.getFromContactName(), "from:" + relationType.hash());
			}
			return list;
	   	} else
	         return super.getChoicesForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (CONTACT2.equals(key)) {
			// the picker finds the contact in its own context
			value = localObject((Contact) value);
		}
		if(RELATION_TYPE_PROXY.equals(key) && value != null) {
			String proxyStr = (String)value;
			// The hash is everything after the first colon.
			String hash = proxyStr.substring( proxyStr.indexOf(":") + 1);
			
			for (ContactRelationType relationType : ContactRelationType.getRelationshipTypes()) {
				if(relationType.hash().equals(hash)) {
					getRecord().setRelationType(localObject(relationType));
					
					// The record takes the CONTACT2 value already stored, so a later CONTACT2
					// change reaches the record only when the proxy is set again or on commit.
					if(proxyStr.startsWith("to:")) {
						getRecord().setFromContact(getParentContact());
						getRecord().setToContact((Contact)getValueForKey(CONTACT2));									
					} else {
						getRecord().setToContact(getParentContact());
						getRecord().setFromContact((Contact)getValueForKey(CONTACT2));		
					}
				}
			}
		}
		super.setValueForKey(key, value);
	}
	
	@Override
	public boolean commitChanges(boolean enableValidation, ProgressComponent monitor)
	{
		// Re-applies the proxy so the record matches the latest CONTACT2 before the base commit.
		String proxyStr = (String)getValueForKey(RELATION_TYPE_PROXY);

		String hash = proxyStr.substring( proxyStr.indexOf(":") + 1);
		
		for (ContactRelationType relationType : ContactRelationType.getRelationshipTypes()) {
			if(relationType.hash().equals(hash)) {
				getRecord().setRelationType(localObject(relationType));
				
				if(proxyStr.startsWith("to:")) {
					getRecord().setFromContact(getParentContact());
					getRecord().setToContact((Contact)getValueForKey(CONTACT2));
				} else {
					getRecord().setToContact(getParentContact());
					getRecord().setFromContact((Contact)getValueForKey(CONTACT2));		
				}
			}
		}

	    return super.commitChanges(enableValidation, monitor);
	}
	
	

	@Override
    public ValidationResult performLocalValidation()
    {
    	ValidationResult lvr = super.performLocalValidation();

    	// Failures are added to the base result, so base validation failures are kept too.
    	if (getValueForKey(CONTACT2) == null) {
            lvr.addFailure(ValidationFailure.validationFailure(this, CONTACT2, "Please select a contact"));
    	}
    	
    	if(getValueForKey(RELATION_TYPE_PROXY) == null) {
            lvr.addFailure(ValidationFailure.validationFailure(this, RELATION_TYPE_PROXY, "Please select a contact relation"));
    	}
    	
        return lvr;
    }
	
	@Override
	public String getEntityName() {
		return "Contact relation";
	}

	@Override
	public String getRecordDescription()
	{
		return "";
	}
}
