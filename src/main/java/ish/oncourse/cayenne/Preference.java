/*
 * Persistent preference entity exposing only the shared property keys of its base class.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Preference;

import java.util.Set;

public class Preference extends _Preference {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Preference._PropertyKeys;

}
