/*
 * Holds one statement line as a plain bean and lets a report read its amount, date and item by
 * field name.
 */
package ish.print;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One line of a statement: an invoice, credit note or payment with its date and amount.
 */
public class StatementLinePrintableObject implements PrintableObject {

	/**
	 * These are the only field names getValueForKey answers, matched exactly, so letter case
	 * counts.
	 */
	public static final String AMOUNT_PROP = "amount";
	public static final String DATE_PROP = "date";
	public static final String ITEM_PROP = "item";

	private BigDecimal amount;
	private Date date;
	private String item;

	/**
	 * The item text doubles as the description, so it is null until setItem is called.
	 */
	public String getShortRecordDescription() {
		return getItem();
	}

	public Object getValueForKey(String key) {
		if (AMOUNT_PROP.equals(key)) {
			return getAmount();
		} else if (DATE_PROP.equals(key)) {
			return getDate();
		} else if (ITEM_PROP.equals(key)) {
			return getItem();
		}
		// Any other key, null included, gives null, because each comparison is made on the
		// constant.
		return null;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
