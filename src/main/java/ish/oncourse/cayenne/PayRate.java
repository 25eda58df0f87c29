/*
 * Persistent pay rate entity exposing only the shared property keys of its base.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PayRate;

import java.util.Set;

public class PayRate extends _PayRate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PayRate._PropertyKeys;

}
