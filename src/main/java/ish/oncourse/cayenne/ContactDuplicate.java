/*
 * Adds to _ContactDuplicate only allPropertyKeys, which refers to the same set as
 * _ContactDuplicate._PropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactDuplicate;

import java.util.Set;

public class ContactDuplicate extends _ContactDuplicate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactDuplicate._PropertyKeys;

}
