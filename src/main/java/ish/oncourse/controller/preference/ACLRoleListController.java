/*
 * Lists access-control roles by name in a one-column table, and searches them on the "name"
 * property only. A rejected delete is reported through the ValidationResult with a fixed message
 * saying users are assigned to the role. Actions are bound to KeyCode.ACL_ROLE, and the list is
 * titled "Access rights".
 */
package ish.oncourse.controller.preference;

import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

public class ACLRoleListController extends ListController<ACLRole>
{
	
	/**
	 * Adds one failure, keyed to "this_object" on the given object, to the caller's result rather
	 * than throwing, so the message travels with any other validation failures.
	 */
	public void handleDeleteDenyException(ValidationResult result,
    		PersistentObject object) 
	{
		
		result.addFailure(ValidationFailure.validationFailure(object, "this_object", "This role cannot be deleted because users have been assigned to this role" ));
	}

	public ACLRoleListController(CayenneContext context, SavedFind find)
	{
		super(ACLRole.class,  context,  true,  true,  true, find);
	}

	public ACLRoleListController()
	{
		super(ACLRole.class,  true,  true,  true);
	}

	/**
	 * On any exception the trace is printed and the result is returned anyway: null if
	 * construction failed, or a FindProperties without "name" if only the add failed.
	 */
	public static FindProperties findProperties() {
        FindProperties fp = null;
        try {
            fp = new FindProperties(ACLRole.class);
            fp.add("name");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fp;
    }	
	
	protected PersistentObjectTableColumnModel createTableColumnModel()
	{
		PersistentObjectTableColumnModel model = 
			new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		return model;
	}

	public FindProperties getFindProperties()
	{
		return ACLRoleListController.findProperties();
	}

	protected void initActions()
	{
		super.initActions(KeyCode.ACL_ROLE);
	}

	@Override
	public void setQuickSearchText(String text) 
	{
		
	}
	
	public String getPluralEntityName()
	{
		return "Access rights";
	}
}
