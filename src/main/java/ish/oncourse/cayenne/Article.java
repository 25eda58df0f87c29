/*
 * Client persistent class for articles; it adds only the property key set taken from its
 * superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Article;

import java.util.Set;

public class Article extends _Article {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Article._PropertyKeys;

}
