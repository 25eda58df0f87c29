/*
 * Cayenne entity class for custom fields, adding only the public property key set of its generated
 * superclass.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CustomField;

import java.util.Set;

public class CustomField extends _CustomField {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CustomField._PropertyKeys;

}
