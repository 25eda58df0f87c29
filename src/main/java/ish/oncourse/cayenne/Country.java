/*
 * Adds to _Country only allPropertyKeys, the same set as _Country._PropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Country;

import java.util.Set;

public class Country extends _Country {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Country._PropertyKeys;

}
