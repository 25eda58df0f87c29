/*
 * Ledger transaction entity that cannot be changed on the client. Every setter is overridden to do
 * nothing, and save and delete validation add a failure and log it with a stack trace. Display
 * adds two pseudo-keys: a label for the table-name code taken from the type map, and the invoice
 * number when the row comes from an invoice line. The same type map drives the table-name
 * renderer.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._AccountTransaction;
import ish.oncourse.view.cell.TableCellRendererChoices;
import ish.oncourse.view.cell.TableCellRendererDateTime;
import ish.validation.ValidationFailure;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class AccountTransaction extends _AccountTransaction {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(AccountTransaction.class);
	
	public static final String TABLE_NAME_FOR_PRINT = "tableNameForPrint";
	public static final String INVOICE_NUMBER_IF_INVOICE_FOR_PRINT = "invoiceNumberIfInvoice";
	
	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_PropertyKeys);
	
	public static final String TRANSACTION_INVOICE_LINE = "I";
	public static final String TRANSACTION_PAYMENT_IN_LINE = "P";
	public static final String TRANSACTION_PAYMENT_OUT_LINE = "O";
	public static final String TRANSACTION_PURCHASE_LINE = "U";
	public static final String TRANSACTION_DEPRECIATION = "D";
	
	/**
	 * Display labels mapped to the single-letter table-name codes, kept in insertion order.
	 */
	private static final Map<String, String> TransactionTypes;
	
	static {
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put("Invoice", TRANSACTION_INVOICE_LINE);
		types.put("Payment In", TRANSACTION_PAYMENT_IN_LINE);
		types.put("Payment Out", TRANSACTION_PAYMENT_OUT_LINE);
		types.put("Purchase", TRANSACTION_PURCHASE_LINE);
		types.put("Depreciation", TRANSACTION_DEPRECIATION);		
		TransactionTypes = Collections.unmodifiableMap(types);
	}
	
	public static Map<String, String> getTransactionTypes() {
		return TransactionTypes;
	}

	@Override
	public Object getValueForKey(String key) {
		if (TABLE_NAME_FOR_PRINT.equals(key)) {
			// Turns the stored code back into its label through the type map.
			return getChoiceForValue(getTableName(), getTransactionTypes());
		} else if (INVOICE_NUMBER_IF_INVOICE_FOR_PRINT.equals(key)) {
			return getInvoiceNameIfInvoice();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Only an earlier pass on the same result avoids the failure; otherwise every save attempt
		// is rejected.
		if (validationResult instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) validationResult).isValidated(this, AccountTransaction.class)) {
			return;
		}
		
		super.validateForSave(validationResult);
		validationResult.addFailure(ValidationFailure.validationFailure(this, FOREIGN_RECORD_ID_PROPERTY, "The transaction is not to be modified on client."));
		// A new Exception is logged only to record the calling stack trace; it is never thrown.
		logger.error("The transaction is not to be modified on client.", new Exception());
	}
	
	@Override
	public void validateForDelete(ValidationResult validationResult) {
		super.validateForDelete(validationResult);
		validationResult.addFailure(ValidationFailure.validationFailure(this, FOREIGN_RECORD_ID_PROPERTY, "The transaction is not to be deleted on client."));
		logger.error("The transaction is not to be deleted on client.", new Exception());
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		// can't be modified
	}
	
	@Override
	public void setAmount(Money amount) {
		// can't be modified
	}
	
	@Override
	public void setCreatedOn(Date createdOn) {
		// can't be modified
	}
	
	@Override
	public void setForeignRecordId(Long foreignRecordId) {
		// can't be modified
	}
	
	@Override
	public void setModifiedOn(Date modifiedOn) {
		// can't be modified
	}
	
	@Override
	public void setTableName(String tableName) {
		// can't be modified
	}
	
	@Override
	public void setAccount(Account account) {
		// can't be modified
	}

	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
	}
	
	@Override
	public void onEntityModification() {
		super.onEntityModification();
	}
	
	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {
			return new TableCellRendererDateTime();
		} else if ("account.type".equals(key)) {
			return new TableCellRendererChoices(AccountType.getValuesAsMap());
		} else if (TABLE_NAME_PROPERTY.equals(key)) {
			return new TableCellRendererChoices(getTransactionTypes());
		}
		return null;
	}
	
	public String getInvoiceNameIfInvoice() {
		if (getTableName().equals(TRANSACTION_INVOICE_LINE)) {
			// Finds the invoice line whose primary key is the foreign record id, using the shared
			// context.
			InvoiceLine il = DataObjectUtils.objectForPK(ContextManager.getSharedContext(), InvoiceLine.class, getValueForKey(FOREIGN_RECORD_ID_PROPERTY));
			if (il != null) {
				return il.getInvoice().getInvoiceNumber().toString();
			}
		}
		// An empty string also covers an invoice line that is not found.
		return "";
	}
}
