/*
 * Configures the generic list controller for payments out: it names the payee relationship to
 * prefetch, builds the table columns, lists the properties offered in the find view, and turns
 * quick search text into a payee-name filter. The inherited list machinery calls these overrides,
 * and both getFindProperties and the static findProperties build a fresh property set on each
 * call.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import org.apache.log4j.Logger;

/**
 * This is a list controller for the Payment Out list.
 * 
 */
public class PaymentOutListController extends ListController<PaymentOut>
{
	private static final Logger logger = Logger.getLogger(PaymentOutListController.class);

	/**
	 * Constructor with <CODE>find</CODE>.
	 * 
	 * @param serverContext server CayenneContext
	 * @param find model for find view
	 */
	public PaymentOutListController(CayenneContext serverContext, SavedFind find)
	{
		super(PaymentOut.class, serverContext, true, true, false, find);
	}

	public PaymentOutListController()
	{
		super(PaymentOut.class);
	}

	@Override
	protected String[] getPrefetches()
	{
		// Prefetching payee lets the Payee name column, which reads through that relationship,
		// show each row without a separate fetch.
		return new String[] { "payee" };
	}

	/**
	 * Creates a table column model for payments out table.
	 * (invoked by init())
	 */
	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel()
	{
		PersistentObjectTableColumnModel tcm = new PersistentObjectTableColumnModel(getObjectClass());
		tcm.addColumn(new PersistentObjectTableColumn("type", "Type"));
		// The dotted key path reads through the payee relationship to the contact's name.
		tcm.addColumn(new PersistentObjectTableColumn("payee.contactName", "Payee name"));
		tcm.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		tcm.addColumn(new PersistentObjectTableColumn("createdOn", "Created"));
		tcm.addColumn(new PersistentObjectTableColumn("dateBanked", "Banked"));

		tcm.addColumn(new PersistentObjectTableColumn("status", "Status"));

		return tcm;
	}

	public static FindProperties findProperties()
	{
		FindProperties findProperties = null;

		findProperties = new FindProperties(PaymentOut.class);

		// The account code is reached through the accountOut relationship and gets an explicit
		// label; the other entries pass only a key.
		findProperties.add("accountOut.accountCode", "Account code");
		findProperties.add("amount");
		findProperties.add("chequeBank");
		findProperties.add("chequeBranch");
		findProperties.add("chequeDrawer");
		findProperties.add("createdOn");
		findProperties.add("creditCardType");
		findProperties.add("dateBanked");
		findProperties.add("datePaid");
		findProperties.add("modifiedOn");
		findProperties.add("privateNotes");
		findProperties.add("payee.firstName");
		findProperties.add("payee.lastName");
		findProperties.add("reconciled");
		findProperties.add("status");
		findProperties.add("type");

		return findProperties;
	}

	/**
	 * Returns the find properties.
	 * 
	 */
	@Override
	public FindProperties getFindProperties()
	{
		return findProperties();
	}

	/**
	 * Always returns <B>Payments Out</B>.
	 * 
	 */
	@Override
	public String getPluralEntityName()
	{
		return "Payments Out";
	}

	/**
	 * Initializes type dependent actions.
	 */
	@Override
	protected void initActions()
	{
		super.initActions(KeyCode.PAYMENT_OUT);
	}

	/**
	 * Sets the find filter from the quick search text.
	 */
	@Override
	public void setQuickSearchText(String value)
	{
		// Quick search replaces the find filter with a contact-name expression rooted at the payee
		// relationship, so the text matches the payee's name rather than any field of the payment
		// itself.
		setFindFilter(Contact.createNameExpressionToSearchContacts(value, "payee"));
	}
}
