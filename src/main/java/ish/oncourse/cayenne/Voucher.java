/*
 * Persistent voucher; its attributes and property keys come from its superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Voucher;

import java.util.Set;

public class Voucher extends _Voucher {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Voucher._PropertyKeys;

}
