/*
 * SubCategory entity that adds nothing to its superclass beyond republishing the superclass's
 * property key set.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._SubCategory;

import java.util.Set;

public class SubCategory extends _SubCategory {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _SubCategory._PropertyKeys;

}
