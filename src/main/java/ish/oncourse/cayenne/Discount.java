package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Discount;

import java.util.Set;

public class Discount extends _Discount {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Discount._PropertyKeys;

}
