/*
 * Recomputes what a payable object still owes using only key-value coding, so any entity with the
 * matching property names works. Payment lines whose payment has one of the listed failed statuses
 * are left out of both sums.
 */
package ish.util;

import ish.foundation.KeyValueCoding;
import ish.math.Money;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PersistentObjectI;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class InvoiceUtil {

	private static final List<PaymentStatus> FAILED = Arrays.asList(PaymentStatus.FAILED, PaymentStatus.FAILED_CARD_DECLINED,
			PaymentStatus.FAILED_NO_PLACES);

	private InvoiceUtil() {
	}

	/**
	 * Sets amountOwing to totalIncTax, less the payment-in lines, plus the payment-out lines (the
	 * money paid back). Lines of failed payments don't count. An object without an amountOwing
	 * property is left alone.
	 */
	public static void updateAmountOwing(PersistentObjectI payable) {
		if (!KeyValueCoding.Utility.hasKey(payable, "amountOwing")) {
			return;
		}
		// A missing total counts as zero. Example: total 100, payment-in lines of 30 and 20, and
		// one payment-out line of 10 give 100 - 50 + 10 = 60.
		Money owing = (Money) KeyValueCoding.DefaultImplementation.getValueForKey(payable, "totalIncTax");
		if (owing == null) {
			owing = Money.ZERO;
		}
		owing = owing.subtract(sumLines(payable, "paymentInLines")).add(sumLines(payable, "paymentOutLines"));
		KeyValueCoding.DefaultImplementation.setValueForKey(payable, owing, "amountOwing");
	}

	private static Money sumLines(Object payable, String key) {
		Money sum = Money.ZERO;
		// An object without this lines property, or with null lines, adds nothing.
		if (!KeyValueCoding.Utility.hasKey(payable, key)) {
			return sum;
		}
		Collection<?> lines = (Collection<?>) KeyValueCoding.DefaultImplementation.getValueForKey(payable, key);
		if (lines == null) {
			return sum;
		}
		for (Object line : lines) {
			// A line without a payment, or whose payment has no status, is counted; only a status
			// in FAILED skips it.
			Object payment = KeyValueCoding.Utility.hasKey(line, "payment") ? KeyValueCoding.DefaultImplementation.getValueForKey(line, "payment") : null;
			if (payment != null && KeyValueCoding.Utility.hasKey(payment, "status")
					&& FAILED.contains(KeyValueCoding.DefaultImplementation.getValueForKey(payment, "status"))) {
				continue;
			}
			sum = sum.add((Money) KeyValueCoding.DefaultImplementation.getValueForKey(line, "amount"));
		}
		return sum;
	}
}
