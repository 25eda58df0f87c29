/*
 * Qualification entity that adds nothing to its superclass beyond republishing the superclass's
 * property key set.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Qualification;

import java.util.Set;

public class Qualification extends _Qualification {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Qualification._PropertyKeys;

}
