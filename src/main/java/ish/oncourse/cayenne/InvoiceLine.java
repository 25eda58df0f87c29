package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._InvoiceLine;

import java.util.Set;

public class InvoiceLine extends _InvoiceLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _InvoiceLine._PropertyKeys;

}
