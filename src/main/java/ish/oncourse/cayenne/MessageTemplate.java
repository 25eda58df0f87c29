/*
 * Persistent message template entity that adds only the shared set of property keys to its base
 * class.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MessageTemplate;

import java.util.Set;

public class MessageTemplate extends _MessageTemplate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _MessageTemplate._PropertyKeys;

}
