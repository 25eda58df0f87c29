/*
 * Abstract product item entity whose allPropertyKeys reuses its superclass's property key set
 * unchanged.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ProductItem;

import java.util.Set;

public abstract class ProductItem extends _ProductItem {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ProductItem._PropertyKeys;

}
