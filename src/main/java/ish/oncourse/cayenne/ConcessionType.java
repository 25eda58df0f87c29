/*
 * Adds to _ConcessionType only allPropertyKeys, the same set as _ConcessionType._PropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ConcessionType;

import java.util.Set;

public class ConcessionType extends _ConcessionType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ConcessionType._PropertyKeys;

}
