/*
 * Ledger account entity plus static lookups. The lookups build label-to-account maps from queries
 * on the shared context, or find one account by code, and the default-account helpers resolve
 * their codes from preferences through getAccountWithCode. For display, getValueForKey adds
 * pseudo-keys for the type name and for a debit or credit figure taken from the summed transaction
 * amounts. Saving checks code presence, uniqueness and length, description and required fields.
 * Deleting fails while any related record exists or while the account's code is a preferred
 * default.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue._Account;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/*
 * Account class
 */
public class Account extends _Account
{
	@SuppressWarnings("unused")
	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(Account.class);
	
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
	public static final String ACCOUNT_TYPE_AS_STRING = "typeAsString";
	public static final String ACCOUNT_DEBIT = "debit";
	public static final String ACCOUNT_CREDIT = "credit";
	
	public static final String BANK_ACCOUNT_CODE = "account.default.bank.code";
	public static final String DEBTORS_ACCOUNT_CODE = "account.default.debtors.code";
	public static final String TAX_ACCOUNT_CODE = "account.default.tax.code";
	public static final String STUDENT_ENROLMENTS_ACCOUNT_CODE = "account.default.studentEnrolments.code";
	
	/**
	 * Retrieves the <code>Account</code> objects for the given
	 * account type, keyed by code and description
	 * 
	 * @param accountType account type, or null for all accounts
	 * @return map of <code>Account</code> objects
	 */
	public static Map<String, Account> getAccountsForType(AccountType accountType)
	{
		// The key is code plus a space plus description; a later account with the same code and
		// description replaces an earlier one.
		Map<String, Account> accounts = new LinkedHashMap<String, Account>();		
		try {
			List<?> results = null;
			if(accountType != null){
				Expression exp = ExpressionFactory.matchExp(Account.TYPE_PROPERTY, accountType);
				SelectQuery q = new SelectQuery(Account.class, exp);
				results = ContextManager.getSharedContext().performQuery(q);			
			}else{
				results = ContextManager.getSharedContext().performQuery(new SelectQuery(Account.class));
			}
			
			for (int i = 0; i < results.size(); i++) {
				Account account = (Account) results.get(i);
				accounts.put(account.getAccountCode() + " " + account.getDescription(), account);
			}			
		} catch (Exception ex) {
			logger.error("Failed to retrieve accounts for type " + accountType, ex);
		}		
		return accounts;
	}
	
	/**
	 * Retrieves the <code>Account</code> codes for the given
	 * account type, keyed by code and description
	 * 
	 * @param accountType account type, or null for all accounts
	 * @return map of <code>Account</code> codes
	 */
	public static Map<String, String> getAccountCodesForType(AccountType accountType)
	{
		Map<String, String> accounts = new LinkedHashMap<String, String>();
		try {
			List<?> results = null;
			if(accountType != null){
				Expression exp = ExpressionFactory.matchExp(Account.TYPE_PROPERTY, accountType);
				SelectQuery q = new SelectQuery(Account.class, exp);
				results = ContextManager.getSharedContext().performQuery(q);
			}else{
				results = ContextManager.getSharedContext().performQuery(new SelectQuery(Account.class));	
			}
			
			for (int i = 0; i < results.size(); i++) {
				Account account = (Account) results.get(i);
				// Same keys as getAccountsForType, but the values are account codes.
				accounts.put(account.getAccountCode() + " " + account.getDescription(), account.getAccountCode());
			}			
		} catch (Exception ex) {
			logger.error("Failed to retrieve account codes for type " + accountType, ex);
		}		
		return accounts;
	}

	
	/**
	 * Retrieves the <code>Account</code> with given 
	 * account code
	 * 
	 * @param accountCode account code
	 * @param objCtx ctx to perform query with
	 * @return the <code>Account</code>
	 * @throws Exception unless exactly one such Account exists
	 */
	@SuppressWarnings("unchecked")
	public static Account getAccountWithCode(String accountCode, ObjectContext objCtx) throws Exception {
		ObjectContext ctx = objCtx;
		if (ctx == null) {
			// Without a caller context, a fresh dedicated context is used, so the returned account
			// does not belong to any caller's context.
			ctx = ContextManager.getNewDedicatedContext();
		}
		
		Expression exp = ExpressionFactory.matchExp(ACCOUNT_CODE_PROPERTY, accountCode);
		SelectQuery q = new SelectQuery(Account.class, exp);
		
		List<Account> as = (List<Account>) ctx.performQuery(q);
		
		// Zero matches and several matches both throw, with the count in the message.
		if (as.size() != 1) {
			throw new Exception("Found " + as.size() + " accounts with code " + accountCode + ".");
		}
		
		return as.get(0);
	}
	
	public static Map<String, ?> getChoicesForKey(String key) {
		if (IS_ENABLED_PROPERTY.equals(key)) {
			return YesNoOptions;
		}
		return null;
	}
	
	/**
	 * Returns default bank account.
	 * @param ctx <code>CayenneContext</code> to map to
	 * @return default bank account
	 * @throws Exception if there's no such Account
	 */
	public static Account getDefaultBankAccount(CayenneContext ctx) throws Exception {
		// Each default helper reads a code from preferences and passes it to getAccountWithCode,
		// so an unset or unmatched code throws.
		return getAccountWithCode(PreferenceController.getController().getBankCode(), ctx);
	}
	
	/**
	 * Returns default debtors account.
	 * @param ctx <code>CayenneContext</code> to map to
	 * @return default debtors account
	 * @throws Exception if there's no such Account
	 */
	public static Account getDefaultDebtorsAccount(CayenneContext ctx) throws Exception {
		return getAccountWithCode(PreferenceController.getController().getAccountDebtors(), ctx);
	}
	
	/**
	 * Returns default tax account.
	 * @param ctx <code>CayenneContext</code> to map to
	 * @return default tax account
	 * @throws Exception if there's no such Account
	 */
	public static Account getDefaultTaxAccount(CayenneContext ctx) throws Exception {
		return getAccountWithCode(PreferenceController.getController().getTaxCode(), ctx);
	}
	
	/**
	 * Returns default enrolments accounts.
	 * @param ctx <code>CayenneContext</code> to map to
	 * @return default student enrolments account
	 * @throws Exception if there's no such Account
	 */
	public static Account getDefaultStudentEnrolmentsAccount(CayenneContext ctx) throws Exception {
		return getAccountWithCode(PreferenceController.getController().getStudentEnrolmentCode(), ctx);
	}
	
	public static Account getDefaultWagesAccount(CayenneContext ctx) throws Exception {
		return getAccountWithCode(PreferenceController.getController().getWagesAccountCode(), ctx);
	}
	
	public static Account getDefaultExpensesAccount(CayenneContext ctx) throws Exception {
		return getAccountWithCode(PreferenceController.getController().getExpensesAccountCode(), ctx);
	}

	@Override
	public boolean canBeDeletedFromDatabase() {
		return true;
	}
	
	/**
	 * @return transaction count
	 */
	public Integer getTransactionsCount()
	{
		// A null relationship counts as zero transactions.
		return getTransactions() == null ? 0 : getTransactions().size();
	}

	
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		// New accounts start enabled unless already set.
		if (getIsEnabled() == null) {
			setIsEnabled(Boolean.TRUE);
		}
	}
	
	@Override
	public void onEntityModification() {
		super.onEntityModification();
	}
	
	@Override
	public void setValueForKey(String name, Object value)
	{
		super.setValueForKey(name, value);
	}
	
	@Override
	public Object getValueForKey(String name) {
		if (ACCOUNT_TYPE_AS_STRING.equals(name)) {
			return getType().getDisplayName();
		} else if (ACCOUNT_DEBIT.equals(name)) {
			// Debit shows the balance only for type database values 1 and 5; every other type
			// shows zero.
			int type = getType().getDatabaseValue();
			if ( type == 1 || type == 5) {
				return getBalance();
			} else {
				return new BigDecimal("0.0");
			}
		} else if (ACCOUNT_CREDIT.equals(name)) {
			// Credit shows the balance for database values 2, 3, 4 and 6, so no type shows the
			// balance in both columns.
			int type = getType().getDatabaseValue();
			if ( type == 2 || type == 3 ||
				type == 4 || type == 6) {
				return getBalance();
			} else {
				return new BigDecimal("0.0");
			}
		} else {
			return super.getValueForKey(name);
		}
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		if (validationResult instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) validationResult).isValidated(this, Account.class)) {
			return;
		}
		logger.debug("Account validateForSave");
		
		super.validateForSave(validationResult);
		
		if (getAccountCode() == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_CODE_PROPERTY, 
					"The account code must be set."));
		} else {
			// Queries a fresh dedicated context so the check sees saved accounts and not unsaved
			// edits in this object's context.
			CayenneContext ctx = ContextManager.getNewDedicatedContext();
			
			Expression accountExp = ExpressionFactory.matchExp(ACCOUNT_CODE_PROPERTY, getAccountCode());
			SelectQuery accountQuery = new SelectQuery(Account.class, accountExp);
			List<?> accounts = ctx.performQuery(accountQuery); 
			// A match fails a new record outright. A saved record fails unless the first match is
			// this same account moved into the query's context.
			if (accounts.size() > 0 && (isNewRecord() || accounts.get(0) != ctx.localObject(this))) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_CODE_PROPERTY, 
					"The account code must be unique."));
			}
		}
		// Codes over 40 characters fail even when the uniqueness check has already failed.
		if (getAccountCode() != null && getAccountCode().length() > 40) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, ACCOUNT_CODE_PROPERTY, 
				"The account code must be shorter."));
		}
		// Blank or whitespace-only descriptions fail; over 500 characters fails.
		if (getDescription() == null || getDescription().trim().equals("")) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, 
				"The description must be set."));
		} else if (getDescription().length() > 500) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, DESCRIPTION_PROPERTY, 
				"The description must be shorter."));
		}
		if (getIsEnabled() == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, IS_ENABLED_PROPERTY, 
				"The 'isEnabled' field must be set."));
		}
		if (getType() == null) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, TYPE_PROPERTY, 
				"The account type must be set."));
		}
	}
	
	@Override
	public void validateForDelete(ValidationResult validationResult) {
		// do some verification, i.e. checking occurences..
		super.validateForDelete(validationResult);
		
		// Each non-empty relationship adds its own failure, so one delete attempt can report
		// several reasons.
		if (getChildAccounts() != null && getChildAccounts().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "childAccounts", 
					"This account is related to other accounts."));
		}
		if (getCourseClasses() != null && getCourseClasses().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "courseClasses", 
					"This account is used by a course."));
		}
		if (getInvoiceLines() != null && getInvoiceLines().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "invoiceLines", 
					"This account is used by an invoice."));
		}
		if (getInvoices() != null && getInvoices().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "invoices", 
					"This account is used by an invoice."));
		}
		if (getPayableTaxes() != null && getPayableTaxes().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "payableTaxes", 
					"This account is used by a tax."));
		}
		if (getPaymentInLines() != null && getPaymentInLines().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "paymentInLines", 
					"This account is used by a payment."));
		}
		if (getPayments() != null && getPayments().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "payments", 
					"This account is used by a payment."));
		}
		if (getReceivableTaxes() != null && getReceivableTaxes().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "receivableTaxes", 
					"This account is used by a tax."));
		}
		if (getTransactions() != null && getTransactions().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "transactions", 
					"This account is used by a transaction."));
		}

		try {
		// Failures in reading preferences are ignored, so a missing preference does not block the
		// delete.
		if (PreferenceController.getController().getAccountDebtors().equals(getAccountCode())) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "transactions", 
					"This account is used as the default debtors account."));
		}} catch (Exception e) {}
		
		try {
			if (PreferenceController.getController().getTaxCode().equals(getAccountCode())) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "transactions", 
						"This account is used as the default tax account."));
			}} catch (Exception e) {}
		
		try {
			if (PreferenceController.getController().getStudentEnrolmentCode().equals(getAccountCode())) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "transactions", 
						"This account is used bas the default student income account."));
			}} catch (Exception e) {}		
	}
	
	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if (TYPE_PROPERTY.equals(key)) {
			return new TableCellRendererChoices(AccountType.getValuesAsMap());
		}
		return null;
	}
	
	public boolean isAsset() {
		return AccountType.ASSET.equals(this.getType());
	}
	
	public boolean isIncome() {
		return AccountType.INCOME.equals(this.getType());
	}
	
	public boolean isExpense() {
		return AccountType.EXPENSE.equals(this.getType());
	}
	
	public boolean isLiability() {
		return AccountType.LIABILITY.equals(this.getType());
	}
	
	public boolean isCOS() {
		return AccountType.COS.equals(this.getType());
	}
	
	public boolean isEquity() {
		return AccountType.EQUITY.equals(this.getType());
	}
	
	@SuppressWarnings("unchecked")
	private BigDecimal getBalance() {
		// Sums every transaction amount, starting from zero; with no transactions the balance is
		// 0.0.
		BigDecimal balance = new BigDecimal("0.0");
		List<AccountTransaction> ats = getTransactions();
		for (AccountTransaction at : ats) {
			balance = balance.add(at.getAmount().toBigDecimal());
		}
		return balance;
	}
}
