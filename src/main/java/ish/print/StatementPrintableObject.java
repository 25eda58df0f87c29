/*
 * Builds account statements for printing. getPrintableObjects turns each selected contact into one
 * StatementPrintableObject holding a bill-to address, a display name, an end date and statement
 * lines taken from the contact's invoices, payments in and payments out, sorted by date.
 * getValueForKey exposes the five properties by their key constants so a report can read them by
 * name. getPrintableObjects never sets startDate, so it stays null unless a caller calls
 * setStartDate.
 */
package ish.print;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.controller.PrintController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

public class StatementPrintableObject implements PrintableObject, PrintObjectProxyFactory {
	private static Logger logger = Logger.getLogger(StatementPrintableObject.class);

	private String billToAddress;
	private Date startDate;
	private Date endDate;
	private String name;

	/**
	 * Starts as an empty list so getPrintableObjects can append lines through getStatementLines
	 * without any setup; the getter returns this same list, so additions through it change the
	 * statement.
	 */
	private List<StatementLinePrintableObject> statementLines = new ArrayList<StatementLinePrintableObject>();

	/**
	 * Keys matched by getValueForKey; any other key, including null, returns null.
	 */
	public static final String BILLTOADDRESS_PROP = "billToAddress";
	public static final String NAME_PROP = "name";
	public static final String STARTDATE_PROP = "startDate";
	public static final String ENDDATE_PROP = "endDate";
	public static final String STATEMENTLINES_PROP = "statementLines";

	/**
	 * @see ish.print.PrintableObject#getShortRecordDescription()
	 */
	public String getShortRecordDescription() {
		return null;
	}

	/**
	 * @see ish.print.PrintableObject#getValueForKey(java.lang.String)
	 */
	public Object getValueForKey(String key) {
		if (BILLTOADDRESS_PROP.equals(key)) {
			return getBillToAddress();
		} else if (NAME_PROP.equals(key)) {
			return getName();
		} else if (STARTDATE_PROP.equals(key)) {
			return getStartDate();
		} else if (ENDDATE_PROP.equals(key)) {
			return getEndDate();
		} else if (STATEMENTLINES_PROP.equals(key)) {
			return getStatementLines();
		}
		return null;
	}

	/**
	 * builds one statement per selected contact; startDate carries a Boolean flag for current records only,
	 * statementDate the end date used otherwise
	 */
	@SuppressWarnings("unchecked")
	public List<? extends PrintableObject> getPrintableObjects(List<? extends PrintableObject> selectedObjects, Object startDate, Object statementDate, PrintController controller) {

		List<StatementPrintableObject> statements = new Vector<StatementPrintableObject>();

		Iterator<? extends PrintableObject> selItr = selectedObjects.iterator();
        // The startDate argument must be a Boolean: a value of another type fails the cast, and
        // null fails when unboxed. The flag picks both the end date and whether lines come from
        // the contact's relationships or from dated queries.
        boolean currentOnly = (Boolean) startDate;

		// create an anonymous java object once

		final Comparator<StatementLinePrintableObject> comp = new Comparator<StatementLinePrintableObject>() {
			public int compare(StatementLinePrintableObject slpo1, StatementLinePrintableObject slpo2) {
				return slpo1.getDate().compareTo(slpo2.getDate());
			}
		};

		while (selItr.hasNext()) {

			// Each selected object must be a Contact, or this cast fails.
			Contact contact = (Contact) selItr.next();
			StatementPrintableObject spo = new StatementPrintableObject();
			// set the bill to address
			spo.setBillToAddress(
					(contact.getStreet() != null ? contact.getStreet() : "") + "\n" +
					(contact.getSuburb() != null ? contact.getSuburb() : "") + " " +
					(contact.getState() != null ? contact.getState() : "") + " " +
					(contact.getPostcode() != null ? contact.getPostcode() : ""));
			// end date is today when only current records are wanted
			if(currentOnly) {
				spo.setEndDate(new Date());
			}else{
				spo.setEndDate((Date)statementDate);
			}
			// Companies show the last name alone; people show "first last".
			spo.setName(contact.getIsCompany() ? contact.getLastName() : contact.getFirstName() + " " + contact.getLastName());


			Iterator itror = null;

			// Invoices
			if (currentOnly) {
				// Current-only statements take every related invoice with no date limit; otherwise
				// a query selects this contact's invoices dated on or before the end date.
				itror = contact.getInvoices().iterator();
			} else {
				// do it manually
				Expression invoiceLq = ExpressionFactory.lessOrEqualExp("invoiceDate", spo.getEndDate());
				Expression invoiceRq = ExpressionFactory.matchExp("contact", contact);
				Expression invoiceQ = invoiceLq.andExp(invoiceRq);
				SelectQuery invoiceQuery = new SelectQuery(Invoice.class, invoiceQ);
				itror = controller.getContext().performQuery(invoiceQuery).iterator();
			}
			while (itror.hasNext()) {
				StatementLinePrintableObject slpo = new StatementLinePrintableObject();
				Invoice invoice = (Invoice) itror.next();

				slpo.setAmount(invoice.getTotalIncTax().toBigDecimal());
				slpo.setDate(invoice.getInvoiceDate());
				// Only a negative total is labelled a credit note; zero counts as an invoice. A
				// total of -50.00 on invoice 12 gives "Credit note 12".
				if (slpo.getAmount().compareTo(new BigDecimal("0.00")) < 0) {
					slpo.setItem("Credit note " + invoice.getInvoiceNumber());
				} else {
					slpo.setItem("Invoice " + invoice.getInvoiceNumber());
				}
				spo.getStatementLines().add(slpo);
			}

			itror = null;

			// PaymentIn
			if (currentOnly) {
				// The same split as for invoices: all related payments in, or those created on or
				// before the end date.
				itror = contact.getPaymentsIn().iterator();
			} else {
				// do it manually
				Expression paymentInLq = ExpressionFactory.lessOrEqualExp("createdOn", spo.getEndDate());
				Expression paymentInRq = ExpressionFactory.matchExp("payer", contact);
				Expression paymentInQ = paymentInLq.andExp(paymentInRq);
				SelectQuery paymentInQuery = new SelectQuery(PaymentIn.class, paymentInQ);
				itror = controller.getContext().performQuery(paymentInQuery).iterator();
			}
			while (itror.hasNext()) {
				StatementLinePrintableObject slpo = new StatementLinePrintableObject();
				PaymentIn pin = (PaymentIn) itror.next();
				// Payments in are negated so they carry the opposite sign to invoices; a payment
				// of 100.00 becomes -100.00.
				slpo.setAmount(pin.getAmount().toBigDecimal().negate());
				slpo.setDate(pin.getCreatedOn());
				slpo.setItem("PaymentIn " + pin.getRecordId());
				spo.getStatementLines().add(slpo);
			}

			itror = null;
			// PaymentOuts
			if (currentOnly) {
				// The dated branch matches on datePaid and payee, so it leaves out unpaid payments
				// out as the null check below does for the relationship branch.
				itror = contact.getPaymentsOut().iterator();
			} else {
				// do it manually
				Expression paymentOutLq = ExpressionFactory.lessOrEqualExp("datePaid", spo.getEndDate());
				Expression paymentOutRq = ExpressionFactory.matchExp("payee", contact);
				Expression paymentOutQ = paymentOutLq.andExp(paymentOutRq);
				SelectQuery paymentOutQuery = new SelectQuery(PaymentOut.class, paymentOutQ);
				itror = controller.getContext().performQuery(paymentOutQuery).iterator();
			}
			while (itror.hasNext()) {
				StatementLinePrintableObject slpo = new StatementLinePrintableObject();
				PaymentOut pout = (PaymentOut) itror.next();
				// Unpaid payments out have no date paid and are left off, as in the dated query above.
				if (pout.getDatePaid() == null) {
					continue;
				}
				// Payments out keep their positive sign, the same sign as invoices.
				slpo.setAmount(pout.getAmount().toBigDecimal());
				slpo.setDate(pout.getDatePaid());
				slpo.setItem("PaymentOut " + pout.getRecordId());
				spo.getStatementLines().add(slpo);
			}

			// sort the List
			Collections.sort(spo.getStatementLines(), comp);

			statements.add(spo);
		}
		// Statements come back in the same order as selectedObjects, one per contact.
		return statements;
	}

	/**
	 * @return Returns the billToAddress.
	 */
	public String getBillToAddress() {
		return this.billToAddress;
	}

	/**
	 * @param billToAddress
	 *            The billToAddress to set.
	 */
	public void setBillToAddress(String billToAddress) {
		this.billToAddress = billToAddress;
	}

	/**
	 * @return Returns the startDate.
	 */
	public Date getStartDate() {
		return this.startDate;
	}

	/**
	 * @param startDate
	 *            The startDate to set.
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * @return Returns the endDate.
	 */
	public Date getEndDate() {
		return this.endDate;
	}

	/**
	 * @param endDate
	 *            The endDate to set.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * @return Returns the statementLines.
	 */
	public List<StatementLinePrintableObject> getStatementLines() {
		return this.statementLines;
	}

	/**
	 * @param statementLines
	 *            The statementLines to set.
	 */
	public void setStatementLines(List<StatementLinePrintableObject> statementLines) {
		this.statementLines = statementLines;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

}
