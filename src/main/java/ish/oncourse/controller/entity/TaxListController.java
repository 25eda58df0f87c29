package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

/**
 * List controller for the {@link Tax} entity.
 * 
 */
public class TaxListController extends ListController<Tax> {

	public TaxListController(CayenneContext context, SavedFind find) {
		super(Tax.class, context, true, true, true, find);
	}

	public TaxListController() {
		
		super(Tax.class,  true, true, true);
	}

	/**
	 * Creates and returns the PersistentObjectTableColumnModel used by the
	 * PersistentObjectTableView.
	 * 
	 * @return A PersistentObjectTableColumnModel instance encapsulating the
	 *         data for the columns in the table.
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		// Columns appear in the order they are added.
		model.addColumn(new PersistentObjectTableColumn("isGSTTaxType", "GST applicable"));
		model.addColumn(new PersistentObjectTableColumn("rate", "Rate"));
		model.addColumn(new PersistentObjectTableColumn("description", "Description"));
		return model;
	}

	/**
	 * Defines the properties that can be used to find a tax.
	 * 
	 * @return FindProperties
	 */
	public static FindProperties findProperties() {

		FindProperties properties = new FindProperties(Tax.class);
		properties.add("createdOn");
		properties.add("isDefault","Default");
		properties.add("description");
		properties.add("isGSTTaxType", "GST applicable");
		properties.add("modifiedOn");
		properties.add("rate");
		properties.add("taxCode");
		return properties;
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#canDeleteHighlightedRecords()
	 */
	@Override
	public boolean canDeleteHighlightedRecords() {
		// A default tax can never be deleted. One default tax anywhere in the selection blocks
		// deleting the whole selection, not just that row.
		if (!super.canDeleteHighlightedRecords()){
			return false;
		}else {
			for (Tax tax : highlightedRecords()) {
				if (Boolean.TRUE.equals(tax.getIsDefault())) 
					return false;
			}
			return true;
		}
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#getFindProperties()
	 */
	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#getPluralEntityName()
	 */
	@Override
	public String getPluralEntityName() {
		return "Taxes";
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	@Override
	protected void initActions() {
		// The list actions are keyed to FINANCIAL_PREFERENCES.
		super.initActions(KeyCode.FINANCIAL_PREFERENCES);
	}

	/* 
	 * (non-Javadoc)
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	@Override
	public void setQuickSearchText(String searchText) {
	}
	

}
