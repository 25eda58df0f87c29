/*
 * QueuedRecord entity that adds nothing to its superclass beyond republishing the superclass's
 * property key set.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._QueuedRecord;

import java.util.Set;

public class QueuedRecord extends _QueuedRecord {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _QueuedRecord._PropertyKeys;

}
