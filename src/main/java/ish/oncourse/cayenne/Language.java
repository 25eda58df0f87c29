/*
 * Language entity exposing its generated superclass's property keys as allPropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Language;

import java.util.Set;

public class Language extends _Language {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Language._PropertyKeys;

}
