/*
 * Formats dates as XSD-style date-times, writing the numeric zone offset with a colon between its
 * hours and minutes.
 */
package ish.export;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class XSDDateTimeFormat extends SimpleDateFormat {
	private static final long serialVersionUID = -2883912415316689110L;

	public XSDDateTimeFormat() {
		super("yyyy-MM-dd'T'HH:mm:ssZ");
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		super.format(date, toAppendTo, pos);
		if (toAppendTo != null) {
			// turn the +hhmm zone offset into +hh:mm
			if (toPattern() != null && toPattern().indexOf('Z') >= 0) {
				// The position is counted back from the end of the whole buffer, so text already
				// in it is left alone, and -0530 becomes -05:30.
				toAppendTo.insert(toAppendTo.length() - 2, ':');
			}
		}
		return toAppendTo;
	}
}
