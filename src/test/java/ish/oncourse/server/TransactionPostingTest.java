/*
 * Checks the ledger rows the server writes after a commit that creates a contact, an invoice with
 * one line and a cash payment allocated to that line. AccountTransaction rows are looked up by a
 * table code and the record id of their source, and each group must sum to zero. The payment is
 * committed twice: first with no status set, when only the invoice line's three entries may exist,
 * then with status SUCCESS, when the payment line's two entries must appear and the invoice line's
 * entries must not be repeated. All work runs through ClientTestSupport.onEdt.
 */
package ish.oncourse.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.cayenne.ObjectId;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server posts the ledger transactions of a quick-enrolment-like commit: an invoice line at
 * once, a payment line when its payment succeeded. Runs under xvfb-run.
 */
public class TransactionPostingTest {

	@BeforeClass
	public static void login() throws Exception {
		// Started once for the class; newContext and onEdt below depend on it.
		ClientTestSupport.start();
	}

	/**
	 * @return the amounts of the source's transactions by account, checking that they balance
	 */
	private static Map<ObjectId, Money> transactions(String code, PersistentObject source) {
		// A fresh context on each call, so the rows reflect what the server holds now and not
		// objects cached in the test's own context.
		List<?> transactions = ClientTestSupport.newContext().performQuery(new SelectQuery(AccountTransaction.class, ExpressionFactory.matchExp(
				"tableName", code).andExp(ExpressionFactory.matchExp("foreignRecordId", source.getRecordId()))));
		Map<ObjectId, Money> amounts = new HashMap<ObjectId, Money>();
		Money sum = Money.ZERO;
		for (Object o : transactions) {
			AccountTransaction transaction = (AccountTransaction) o;
			// The map is keyed by account, so two rows on one account would keep only the last
			// amount; the size asserts therefore count distinct accounts, while the sum covers
			// every row.
			amounts.put(transaction.getAccount().getObjectId(), transaction.getAmount());
			sum = sum.add(transaction.getAmount());
		}
		// Debits and credits must net to zero; an empty result also passes, since its sum stays
		// zero.
		assertEquals("the transactions balance", Money.ZERO, sum);
		return amounts;
	}

	@Test
	public void invoiceLineIsPostedAtOnceAndThePaymentWhenItSucceeded() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Contact contact = context.newObject(Contact.class);
				contact.setFirstName("Ann");
				contact.setLastName("Ledger");
				contact.setIsCompany(Boolean.FALSE);
				contact.setIsStudent(Boolean.TRUE);
				Invoice invoice = context.newObject(Invoice.class);
				invoice.setContact(contact);
				invoice.setInvoiceDate(new Date());
				invoice.setDateDue(new Date());
				InvoiceLine line = context.newObject(InvoiceLine.class);
				line.setInvoice(invoice);
				line.setTitle("Pottery");
				line.setQuantity(BigDecimal.ONE);
				line.setAccount(Account.getDefaultStudentEnrolmentsAccount(context));
				line.setTax(Tax.getDefaultTax(context));
				line.setPriceEachExTax(new Money("100.00"));
				// Recomputes the invoice totals from its line, so the amount set on the payment
				// from getTotalIncTax includes tax; the asserts expect 100.00 plus 10.00 of
				// default tax, which gives 110.00.
				invoice.updateAmountOwing();
				PaymentIn payment = context.newObject(PaymentIn.class);
				payment.setPayer(contact);
				payment.setType(PaymentType.CASH);
				payment.setAmount(invoice.getTotalIncTax());
				List<PaymentInLine> lines = new ArrayList<PaymentInLine>();
				// Allocates the whole payment to the invoice and adds the created PaymentInLine
				// objects to lines; the test then uses the first one.
				PaymentIn.invoiceAllocate(invoice, payment.getAmount(), payment, lines, true);
				context.commitChanges();

				Map<ObjectId, Money> posted = transactions(AccountTransaction.TRANSACTION_INVOICE_LINE, line);
				assertEquals(3, posted.size());
				// The debtors account is debited with the total and income and tax payable are
				// credited, so 110.00 - 100.00 - 10.00 = 0.
				assertEquals(new Money("110.00"), posted.get(invoice.getDebtorsAccount().getObjectId()));
				assertEquals(new Money("-100.00"), posted.get(line.getAccount().getObjectId()));
				assertEquals(new Money("-10.00"), posted.get(line.getTax().getPayableToAccount().getObjectId()));
				PaymentInLine paymentLine = lines.get(0);
				// The payment's status has not been set yet, so the first commit must leave no
				// payment-line entries.
				assertTrue("a payment not yet processed is not posted", transactions(AccountTransaction.TRANSACTION_PAYMENT_IN_LINE, paymentLine)
						.isEmpty());

				payment.setStatus(PaymentStatus.SUCCESS);
				context.commitChanges();
				posted = transactions(AccountTransaction.TRANSACTION_PAYMENT_IN_LINE, paymentLine);
				assertEquals(2, posted.size());
				// The payment's account in is debited and the line's account out is credited with
				// the same 110.00.
				assertEquals(new Money("110.00"), posted.get(payment.getAccountIn().getObjectId()));
				assertEquals(new Money("-110.00"), posted.get(paymentLine.getAccountOut().getObjectId()));
				// Still three after the second commit, so changing the payment did not post the
				// invoice line again.
				assertEquals("posted once", 3, transactions(AccountTransaction.TRANSACTION_INVOICE_LINE, line).size());
				return null;
			}
		});
	}
}
