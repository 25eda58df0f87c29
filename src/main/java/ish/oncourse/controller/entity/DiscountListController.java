/*
 * Sets up the list screen for Discount records: its table columns, the fields offered in a find,
 * and a quick search that matches discount names by their start. Before a discount is deleted, its
 * links to concession types are removed and deleted, and the context is committed.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.ArrayList;

public class DiscountListController extends ListController<Discount> {

    public DiscountListController(CayenneContext context, SavedFind find) {
        super(Discount.class, context, true, true, true, find);
    }

    public DiscountListController(SavedFind find) {
        super(Discount.class, find);
    }

    public DiscountListController() {
        super(Discount.class, true, true, true);
    }

    protected PersistentObjectTableColumnModel createTableColumnModel() {
        PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
        model.addColumn(new PersistentObjectTableColumn("validFrom", "Valid from"));
        model.addColumn(new PersistentObjectTableColumn("validTo", "Valid to"));
        model.addColumn(new PersistentObjectTableColumn("name", "Name"));
        model.addColumn(new PersistentObjectTableColumn("code", "Promotional code"));
        model.addColumn(new PersistentObjectTableColumn("appliesAutomatically", "Offered automatically"));
        return model;
    }

    public FindProperties findProperties() {
        FindProperties properties = new FindProperties(Discount.class);
        properties.add("validFrom");
        properties.add("validTo");
        properties.add("name");
        properties.add("code");
        return properties;
    }

    /**
     * Delegates so that the same property set serves both callers.
     */
    public FindProperties getFindProperties() {
        return findProperties();
    }

    public String getEntityName() {
        return "Discount";
    }

    protected void initActions() {
        super.initActions(KeyCode.DISCOUNT);
    }

    public void setQuickSearchText(String searchText) {
        // Quick search keeps only discounts whose name begins with the typed text.
        setFindFilter(CommonExpressionFactory.createExpression(Discount.class, "name", "STRING_BEGINS", searchText));
    }
    
	/**
	 * Clean up the relation to the discount concession types
	 * 
	 * @see ish.oncourse.controller.ListController#prepareForDelete(ish.oncourse.cayenne.glue.PersistentObject)
	 */
    @Override
	protected void prepareForDelete(PersistentObject object) {
		Discount d=null;
		// Only Discount objects have concession links to clear. The loop iterates over a copy
		// because removeFromDiscountConcessionTypes changes the live relationship list while it is
		// being walked.
		if (object instanceof Discount) {
			// clean up a possible relation to discount concession types
			for (DiscountConcessionType con : new ArrayList<DiscountConcessionType>(((Discount)object).getDiscountConcessionTypes())) {
				((Discount) object).removeFromDiscountConcessionTypes(con);
				// Each link row is both detached and deleted, so no concession type row is left
				// pointing at the removed discount.
				object.getObjectContext().deleteObject(con);
			}
		}
    	// Commits for any object type, so the link deletions are stored before this method
    	// returns.
    	object.getObjectContext().commitChanges();
	}

}
