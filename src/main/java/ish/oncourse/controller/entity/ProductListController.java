/*
 * Lists membership products. The base query keeps only rows whose type holds the MEMBERSHIP
 * database value, and the table, find fields and name-prefix quick search are set up for that
 * view. The entity name is resolved from the Product mapping rather than from the membership
 * subclass. Creating a record opens a single membership edit controller, which is registered as
 * the list's blocker controller.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Product;
import ish.oncourse.cayenne.ProductType;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * The list controller for membership products.
 */


public class ProductListController extends ListController<MembershipProduct> {

	private static final Logger logger = Logger.getLogger(ProductListController.class);
	
	public ProductListController(CayenneContext context, SavedFind savedFind) {
		super(MembershipProduct.class, context, true, true, false, savedFind);
	}
	
	public ProductListController() {
		super(MembershipProduct.class) ; 
	}
	
	
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());
		

		model.addColumn(new PersistentObjectTableColumn("name", "Name"));
		model.addColumn(new PersistentObjectTableColumn("priceExTax", "Price"));
		model.addColumn(new PersistentObjectTableColumn("sku", "SKU"));
			
		return model;
	}
	
	
	@Override
	public String getNameOfEntity() 
	{
		// Looks up the mapped entity for Product, so the name is that of the shared product entity
		// even though the rows are MembershipProduct.
		return getContext().getEntityResolver().lookupObjEntity(Product.class).getName();
	}
	
	
	@Override
	public Expression getBaseQueryFilter() {
		// Restricts the list to membership-type products, so article or voucher rows are not
		// shown.
		return ExpressionFactory.matchExp("type", ProductType.MEMBERSHIP.getDatabaseValue()) ;
	}
	

	@Override
	public FindProperties getFindProperties() {

		FindProperties findProperties = new FindProperties(MembershipProduct.class);
		
		findProperties.add("name");
		findProperties.add("priceExTax", "Price without tax");
		findProperties.add("expiryDays", "Expiry duration");
		findProperties.add("expiryType", "Expires");
		findProperties.add("status_prop", "Status");
		return findProperties;
	}
	

	@Override
	protected void initActions() {
		super.initActions(KeyCode.PRODUCT);
	}
	

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Matches names that begin with the typed text and passes that expression on as the find
		// filter.
		Expression qual = CommonExpressionFactory.createExpression(MembershipProduct.class, "name", "STRING_BEGINS", quickSearchText);
		setFindFilter(qual);
	}

	@Override
	public ViewController newRecord() 
	{
		// An editor opens only when nothing blocks the list and no editor is already open, so a
		// second request while one is open returns null. The open flag, the registration with the
		// controller manager and the blocker are all set before the controller is returned.
		if (getBlockerController() == null && !isEditControllerOpen()) {
			setIsEditControllerOpen(true);
			EditController editingController = ControllerFactory.createEditController(MembershipProduct.class, this, false);
			controllerManager().addController(editingController);
			setBlockerController(editingController);
			return editingController;
		}
		return null;
	}
	
}
