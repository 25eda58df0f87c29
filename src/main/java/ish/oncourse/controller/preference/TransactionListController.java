/*
 * Read-only list of account transactions, with columns and find fields for date, account, amount
 * and source table. Rows cannot be opened: loading one shows a dialog instead. Account data is
 * prefetched for the account-based columns. Quick search matches the start of the account code.
 * Reports are limited to the AccountTransaction entity, and one report, identified by its keyCode,
 * is excluded.
 */
package ish.oncourse.controller.preference;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.persistence.CommonExpressionFactory;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.util.Arrays;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;

public class TransactionListController extends ListController<AccountTransaction> {

	/**
	 * Uses the shared context and no saved find.
	 */
	public TransactionListController() {
		this(ContextManager.getSharedContext(), null);
	}

	public TransactionListController(CayenneContext context, SavedFind find) {
		super(AccountTransaction.class, context, false, true, false, find);
	}

	@Override
	public String getPluralEntityName() {
		return "Transactions";
	}

	@Override
	protected String[] getPrefetches() {
		// The account relation is prefetched because three columns read account.* paths, which
		// avoids fetching each row's account separately.
		return new String[] { "account" };
	}

	/**
	 * Replaces the inherited record loading, so selecting a row only shows this message and no
	 * editor opens.
	 */
	@Override
	public void loadRecord(PersistentObjectI object, int index) {
		getFrame().createModalDialog("Transactions cannot be edited");
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(
				getObjectClass());
		model.addColumn(new PersistentObjectTableColumn("createdOn", "Date"));
		model.addColumn(new PersistentObjectTableColumn("account.accountCode", "Account Code"));
		model.addColumn(new PersistentObjectTableColumn("account.description", "Account Description"));
		model.addColumn(new PersistentObjectTableColumn("account.type", "Account Type"));
		model.addColumn(new PersistentObjectTableColumn("amount", "Amount"));
		model.addColumn(new PersistentObjectTableColumn("tableName", "Source"));
		return model;
	}

	@Override
	public FindProperties getFindProperties() {
		FindProperties fp = null;
		// On an exception the trace is printed and fp may be null or only partly filled.
		try {
			fp = new FindProperties(getObjectClass());
			fp.add("account.accountCode",
					"Account Code");
			fp.add("createdOn", "Date");
			fp.add("amount", "Amount");
			fp.add("tableName", "Source");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fp;
	}

	@Override
	public List<String> getReportableEntities() {
		// Resolves the entity name from the context's mapping rather than hard-coding it, and
		// returns it as the only reportable entity.
		String name = getContext().getEntityResolver()
				.lookupObjEntity(AccountTransaction.class).getName();
		return Arrays.asList(name);
	}

	@Override
	public Expression getReportsQualifier() {
		// Narrows the inherited qualifier, so only reports whose keyCode differs from the given
		// value are offered.
		return super.getReportsQualifier().andExp(
				ExpressionFactory.noMatchExp("keyCode",
						"ish.onCourse.prifitLossStatement"));
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.TRANSACTION);
	}

	@Override
	public void setQuickSearchText(String text) {
		// Filters on the account code prefix only; for example "4" matches transactions on
		// accounts whose code starts with 4.
		setFindFilter(CommonExpressionFactory.createExpression(AccountTransaction.class, "account.accountCode",
				"STRING_BEGINS", text));
	}

}
