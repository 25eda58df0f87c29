/*
 * Persistent line of a payment out that exposes its payment through the shared payment interface
 * and forwards keys beginning with payment. to that payment.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PaymentOutLine;

import java.util.Set;

public class PaymentOutLine extends _PaymentOutLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PaymentOutLine._PropertyKeys;

	public PaymentInterface getPayment() {
		return getPaymentOut();
	}

	@Override
	public Object getValueForKey(String key) {
		if (key != null && key.startsWith("payment.")) {
			// Every occurrence of payment. is removed, so payment.contact becomes contact and
			// reads the payment out's payee.
			return getPaymentOut().getValueForKey(key.replace("payment.", ""));
		}
		return super.getValueForKey(key);
	}
}
