/*
 * Taggable list of contact relation types, showing both direction names as two columns, "Name" and
 * "Name 2". The same two properties drive the find panel and the quick search, so a relation can
 * be found by either side's name. Actions are gated by the general-preferences key code, the same
 * one the matching edit screen uses.
 */
package ish.oncourse.controller.preference;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.entity.TaggableListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.log4j.Logger;

public class ContactRelationTypeListController extends TaggableListController<ContactRelationType>
{
    private static final Logger logger = Logger.getLogger(ContactRelationTypeListController.class);

    public ContactRelationTypeListController(CayenneContext context, SavedFind find)
    {
        super(ContactRelationType.class,  context,  true,  true,  true, find);
    }

    /**
     * Unlike the context-taking constructor, this one passes only the entity class and leaves
     * every other setting to the superclass.
     */
    public ContactRelationTypeListController()
    {
        super(ContactRelationType.class);
    }

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() 
	{
		PersistentObjectTableColumnModel model = 
			new PersistentObjectTableColumnModel(getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("fromContactName", "Name"));
		model.addColumn(new PersistentObjectTableColumn("toContactName", "Name 2"));
		return model;
	}
	
    /**
     * No exception handling is needed here, so this always returns a populated FindProperties with
     * both name properties, in column order.
     */
    public static FindProperties findProperties() 
    {
        FindProperties fp = null;

        fp = new FindProperties(ContactRelationType.class);
        fp.add("fromContactName");
        fp.add("toContactName");
        
        return fp;
    }	

	public FindProperties getFindProperties() 
	{
		return ContactRelationTypeListController.findProperties();
	}
	
    protected void initActions()
    {
        super.initActions(KeyCode.GENERAL_PREFERENCES);
    }

	@Override
	public void setQuickSearchText(String text)
	{
        // Matches a record when either name starts with the text; for example "Par" finds a
        // relation whose fromContactName is "Parent" or whose toContactName is "Parent".
        setFindFilter(CommonExpressionFactory.createExpression(ContactRelationType.class, "fromContactName", "STRING_BEGINS", text)
                .orExp(CommonExpressionFactory.createExpression(ContactRelationType.class, "toContactName", "STRING_BEGINS", text)));
	}

}
