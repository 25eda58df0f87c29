package ish.oncourse.view;

import javax.swing.text.DefaultFormatter;

/**
 * This one guys is for the transaction id field. It allows input an integer
 * with a word w before the number, say W1743
 * 
 */
public class PaymentTransactionFormatter extends DefaultFormatter {
	private static final long serialVersionUID = 1L;

	boolean wPresent;

	public PaymentTransactionFormatter() {
		super();
		setOverwriteMode(false);
		wPresent = false;
	}

	@Override
	public Object stringToValue(String text) {
		if (text == null)
			return null;
		// The flag is shared state: valueToString adds the W back only if the last parsed text had
		// one.
		wPresent = text.contains("W") || text.contains("w");

		// Every W or w anywhere is dropped. For example, "w17W43" parses to 1743 and shows as
		// "W1743".
		String ss = text.replace("W", "");
		ss = ss.replace("w", "");

		if (ss.length() == 0)
			return null;

		try {
			return Integer.parseInt(ss);
		} catch (NumberFormatException nfe) {
			// invalid
		}
		return null;
	}

	@Override
	public String valueToString(Object value) {
		if (value == null)
			return "";
		if (wPresent)
			return "W" + value;
		return value + "";
	}

}
