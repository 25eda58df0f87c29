/*
 * List controller for Account records. It defines the searchable properties, the
 * code/type/description columns, quick search by account-code prefix and the report entities.
 * Reports can target either accounts or account transactions. For a transaction report,
 * traverseRecords swaps the chosen accounts for a query of every AccountTransaction whose account
 * is among them; any other report uses the inherited traversal.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.print.PrintableObject;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;

public class AccountListController extends ListController<Account> {

	public AccountListController(CayenneContext context, SavedFind savedFind) {
		super(Account.class, context, true, true, true, savedFind);
	}

	public AccountListController() {
		super(Account.class, true, true, true);
	}



	/**
	 * Static so that it works without an instance. If building the properties throws, the stack
	 * trace is printed and null is returned, so callers get no find properties in that case.
	 */
	public static FindProperties findProperties()  {

		FindProperties findProps = null;
		try {
			findProps = new FindProperties(Account.class);
			findProps.add("accountCode");
			findProps.add("createdOn");
			// The second argument gives the property its display label, shown as "Enabled" instead
			// of the raw key.
			findProps.add("isEnabled", "Enabled");
			findProps.add("modifiedOn");
			findProps.add("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return findProps;
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel columns = new PersistentObjectTableColumnModel(getObjectClass());

		columns.addColumn(new PersistentObjectTableColumn("accountCode", "Code"));
		columns.addColumn(new PersistentObjectTableColumn("type", "Type"));
		columns.addColumn(new PersistentObjectTableColumn("description", "Description"));
		
		return columns;

	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	public List<String> getReportableEntities() {
		// reports of the same entity as the list, plus account transactions
		String entityName = getContext().getEntityResolver().lookupObjEntity(getObjectClass()).getName();
		// Entity names come from the context's resolver, so they match the entity names stored on
		// Report records.
		String transactionEntityName = getContext().getEntityResolver().lookupObjEntity(AccountTransaction.class).getName();
		
		return Arrays.asList(entityName, transactionEntityName);
	}
	
	/**
	 * Transaction reports get the transactions of the given accounts.
	 * @see ListController#traverseRecords(List, Report)
	 */
	@Override
	public List<? extends PrintableObject> traverseRecords(List<? extends PrintableObject> currentRecords, Report report) { 
		
		// Reports are told apart by comparing the report's entity name with the resolved
		// AccountTransaction entity name.
		if ( report.getEntity().equals(getContext().getEntityResolver().lookupObjEntity(AccountTransaction.class).getName()) ) {
			
			// An IN match on the relationship: with accounts A and B selected, the query returns
			// every transaction whose account is A or B.
			Expression expt = ExpressionFactory.inExp("account", currentRecords);
			SelectQuery query = new SelectQuery(AccountTransaction.class, expt);
			
			return getContext().performQuery(query);
		}

		return super.traverseRecords(currentRecords, report);
		
	}
	
	@Override
	protected void initActions() {
		super.initActions(KeyCode.ACCOUNT);
	}
	
	@Override
    public void setQuickSearchText(String text) {
		// A prefix match on the account code, so typing "11" finds codes such as "1100" and
		// "1150". The filter replaces any previous find filter.
		Expression exp = CommonExpressionFactory.createExpression(Account.class, 
				"accountCode", "STRING_BEGINS", text);
		setFindFilter(exp);
    }
}
