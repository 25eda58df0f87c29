/*
 * Lists memberships, read from the ProductItem database entity and limited by a base filter to
 * rows whose type is 2. The table shows expiry date and product name. Quick search matches contact
 * last names by prefix. findProperties builds a new FindProperties on each call rather than
 * sharing a static one, and it offers contact and product fields for searching.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

public class MembershipListController extends ListController<Membership> {

	private static final Logger logger = Logger.getLogger(MembershipListController.class);

	public MembershipListController(CayenneContext context, SavedFind savedFind) {
		// Used when the list is opened with a given context and saved find; the no-argument
		// constructor below passes neither.
		super(Membership.class, context, false, false, false, savedFind);
	}

	public MembershipListController() {
		super(Membership.class, false, false, false);
	}

	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columnModel = new PersistentObjectTableColumnModel(getObjectClass());
        columnModel.addColumn(new PersistentObjectTableColumn("expiryDate", "Expires"));
        // The dotted key follows the product relation to read its name.
        columnModel.addColumn(new PersistentObjectTableColumn("product.name", "Name"));
		return columnModel;
	}

	public static FindProperties findProperties() {
		// A fresh instance per call, so a caller's changes to it do not reach other lists.
		FindProperties findProperties = new FindProperties(Membership.class);
		findProperties.add("expiryDate");
		findProperties.add("createdOn");
		findProperties.add("contact.lastName", "Contact last name");
		findProperties.add("contact.firstName", "Contact first name");
		findProperties.add("product.name", "Membership name");
		return findProperties;
	}

	/**
	 * Restricts the list to product items of the membership type.
	 * 
	 * @see ish.oncourse.controller.ListController#getBaseQueryFilter()
	 */
	public Expression getBaseQueryFilter() {
		// Because the entity below is the general ProductItem, this match on type is the only
		// thing here that keeps other kinds of product items out of the list.
		return ExpressionFactory.matchExp("type", 2);
	}

	/**
	 * @see ish.oncourse.controller.ListController#getFindProperties()
	 */
	public FindProperties getFindProperties() {
		return findProperties();
	}

	/**
	 * @see ish.oncourse.controller.ListController#getNameOfDbEntity()
	 */
	protected String getNameOfDbEntity() {
		// Names the database entity queried for this list, which differs from the Membership class
		// name.
		return "ProductItem";
	}

	/**
	 * @see ish.oncourse.controller.ListController#initActions()
	 */
	protected void initActions() {
		// Uses the product key code rather than one specific to memberships.
		super.initActions(KeyCode.PRODUCT);
	}

	/**
	 * @see ish.oncourse.controller.ListController#setQuickSearchText(java.lang.String)
	 */
	public void setQuickSearchText(String text) {
		// Prefix match on the contact's last name, so "Sm" finds a contact named Smith.
		super.setFindFilter(CommonExpressionFactory.createExpression(Membership.class, "contact.lastName",
			"STRING_BEGINS", text));
	}

}
