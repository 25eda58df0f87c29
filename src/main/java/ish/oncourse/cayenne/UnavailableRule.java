package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._UnavailableRule;

import java.util.Set;

public class UnavailableRule extends _UnavailableRule {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _UnavailableRule._PropertyKeys;

}
