package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PaymentOut;

import java.util.Set;

public class PaymentOut extends _PaymentOut {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PaymentOut._PropertyKeys;

}
