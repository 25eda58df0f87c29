// Stands in for the program's server, which can't be had: posts the general-ledger transactions of saved lines.
package ish.oncourse.server;

import ish.math.Money;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.PaymentStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.DataObjectUtils;
import org.apache.cayenne.access.DataContext;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.query.SQLTemplate;
import org.apache.log4j.Logger;

/**
 * Posts the AccountTransactions of invoice and payment lines that have none yet, in double entry:
 * debits are positive and credits negative, so the amounts of one source sum to zero. tableName
 * holds the source's code (AccountTransaction.TRANSACTION_*) and foreignRecordId its id.
 * <ul>
 * <li>an invoice line debits its invoice's debtors account with its total inc tax, and credits its
 * income account with its total ex tax and its tax's payable account with its tax, if any;</li>
 * <li>a payment in line, once its payment succeeded, debits the payment's bank account (accountIn)
 * and credits the line's debtors account (accountOut);</li>
 * <li>a payment out line, once its payment succeeded, debits the line's debtors account
 * (accountIn) and credits the payment's bank account (accountOut).</li>
 * </ul>
 */
public class TransactionPoster {

	private static final Logger logger = Logger.getLogger(TransactionPoster.class);

	private final DataDomain domain;

	public TransactionPoster(DataDomain domain) {
		this.domain = domain;
	}

	/**
	 * Posts every line not posted yet and commits. A failure is logged: the lines stay unposted and
	 * are posted by a later call.
	 */
	public void post() {
		DataContext context = domain.createDataContext();
		try {
			for (DataObject line : unposted(context, "InvoiceLine", AccountTransaction.TRANSACTION_INVOICE_LINE, null)) {
				Money taxEach = (Money) line.readProperty("taxEach");
				BigDecimal quantity = (BigDecimal) line.readProperty("quantity");
				quantity = quantity == null ? BigDecimal.ONE : quantity;
				Money exTax = nz((Money) line.readProperty("priceEachExTax")).subtract(nz((Money) line.readProperty("discountEachExTax")))
						.multiply(quantity);
				Money tax = nz(taxEach).multiply(quantity);
				DataObject invoice = (DataObject) line.readProperty("invoice");
				DataObject taxRecord = (DataObject) line.readProperty("tax");
				post(context, line, AccountTransaction.TRANSACTION_INVOICE_LINE, invoice == null ? null : invoice.readProperty("debtorsAccount"),
						exTax.add(tax));
				post(context, line, AccountTransaction.TRANSACTION_INVOICE_LINE, line.readProperty("account"), exTax.negate());
				if (!tax.isZero()) {
					post(context, line, AccountTransaction.TRANSACTION_INVOICE_LINE,
							taxRecord == null ? null : taxRecord.readProperty("payableToAccount"), tax.negate());
				}
			}
			for (DataObject line : unposted(context, "PaymentInLine", AccountTransaction.TRANSACTION_PAYMENT_IN_LINE, "PaymentIn p WHERE p.id = l.paymentInId")) {
				Money amount = nz((Money) line.readProperty("amount"));
				DataObject payment = (DataObject) line.readProperty("paymentIn");
				post(context, line, AccountTransaction.TRANSACTION_PAYMENT_IN_LINE, payment.readProperty("accountIn"), amount);
				post(context, line, AccountTransaction.TRANSACTION_PAYMENT_IN_LINE, line.readProperty("accountOut"), amount.negate());
			}
			for (DataObject line : unposted(context, "PaymentOutLine", AccountTransaction.TRANSACTION_PAYMENT_OUT_LINE, "PaymentOut p WHERE p.id = l.paymentOutId")) {
				Money amount = nz((Money) line.readProperty("amount"));
				DataObject payment = (DataObject) line.readProperty("paymentOut");
				post(context, line, AccountTransaction.TRANSACTION_PAYMENT_OUT_LINE, line.readProperty("accountIn"), amount);
				post(context, line, AccountTransaction.TRANSACTION_PAYMENT_OUT_LINE, payment.readProperty("accountOut"), amount.negate());
			}
			context.commitChanges();
		} catch (RuntimeException e) {
			logger.error("the transactions could not be posted", e);
		}
	}

	/**
	 * Posts the journal entry of the amount from one account to another and commits.
	 */
	public void postJournalEntry(Long fromAccountId, Long toAccountId, Money amount) {
		DataContext context = domain.createDataContext();
		post(context, null, null, DataObjectUtils.objectForPK(context, "Account", toAccountId), amount);
		post(context, null, null, DataObjectUtils.objectForPK(context, "Account", fromAccountId), amount.negate());
		context.commitChanges();
	}

	/**
	 * @param payment the payment table and the join to it, for lines posted only once their
	 *            payment succeeded; null for lines posted at once
	 * @return the lines of the entity with no transaction of the code
	 */
	private static List<DataObject> unposted(DataContext context, String entity, String code, String payment) {
		String sql = "SELECT #result('l.id' 'java.lang.Long' 'id') FROM " + entity + " l WHERE NOT EXISTS (SELECT t.id FROM AccountTransaction t"
				+ " WHERE t.tableName = #bind($code) AND t.foreignRecordId = l.id)";
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("code", code);
		if (payment != null) {
			sql += " AND EXISTS (SELECT p.id FROM " + payment + " AND p.status = #bind($status))";
			parameters.put("status", PaymentStatus.SUCCESS.getDatabaseValue());
		}
		SQLTemplate query = new SQLTemplate(entity, sql);
		query.setParameters(parameters);
		query.setFetchingDataRows(true);
		List<DataObject> lines = new ArrayList<DataObject>();
		for (Object row : context.performQuery(query)) {
			lines.add((DataObject) DataObjectUtils.objectForPK(context, entity, ((Map<?, ?>) row).get("id")));
		}
		return lines;
	}

	private static void post(DataContext context, DataObject source, String code, Object account, Money amount) {
		if (account == null) {
			logger.warn("no account to post " + amount + " of " + (source == null ? "a journal entry" : source.getObjectId()) + " to");
			return;
		}
		DataObject transaction = (DataObject) context.newObject("AccountTransaction");
		transaction.writeProperty("tableName", code);
		transaction.writeProperty("foreignRecordId", source == null ? null : DataObjectUtils.longPKForObject(source));
		transaction.writeProperty("amount", amount);
		transaction.setToOneTarget("account", (DataObject) account, true);
	}

	private static Money nz(Money money) {
		return money == null ? Money.ZERO : money;
	}
}
