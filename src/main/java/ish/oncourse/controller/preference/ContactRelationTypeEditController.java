/*
 * Edit screen for one ContactRelationType, built on the generic EditController with the relation
 * and validation flag passed straight through. Initialisation binds the general-preferences key
 * code and the edit view before the inherited init runs.
 */
package ish.oncourse.controller.preference;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.preference.ContactRelationTypeEditView;

import org.apache.log4j.Logger;

public class ContactRelationTypeEditController extends EditController<ContactRelationType>
{
	private static final Logger logger = Logger.getLogger(ContactRelationTypeEditController.class);
	
	public ContactRelationTypeEditController(ViewController parentController,
											 CayenneContext context,
											 ViewController previousController,
											 ContactRelationType relation,
											 Boolean validationEnabled) throws IllegalStateException, NullPointerException
	{
		super(parentController, context, previousController, relation, validationEnabled);
	}

    @Override
    public void init() {
        // Both the key code and the view panel are assigned before super.init(), so the inherited
        // initialisation runs with this screen's access key and view already in place.
        this.keyCode = KeyCode.GENERAL_PREFERENCES;
        setViewPanel(new ContactRelationTypeEditView (this), "CONTROL_PANEL_EDIT");
        super.init();
    }
	
	@Override
	public String getEntityName() 
	{
        // Uses the simple class name, "ContactRelationType", as the entity name, while the record
        // description is a separate readable phrase.
        return ContactRelationType.class.getSimpleName();
	}

    @Override
    public String getRecordDescription() {
        return "Contact relatioship type";
    }

}
