/*
 * Client persistent class for article products, exposing its superclass's property key set under
 * its own name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ArticleProduct;

import java.util.Set;

public class ArticleProduct extends _ArticleProduct {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ArticleProduct._PropertyKeys;

}
