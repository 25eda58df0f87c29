/*
 * Adds to _Category only allPropertyKeys, which refers to the same set as _Category._PropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Category;

import java.util.Set;

public class Category extends _Category {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Category._PropertyKeys;

}
