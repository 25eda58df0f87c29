/*
 * Persistent pay period entity whose property keys are copied in order into an unmodifiable set,
 * so callers cannot change them.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PayPeriod;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class PayPeriod extends _PayPeriod {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(new LinkedHashSet<String>(_PayPeriod._PropertyKeys));

}
