package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Membership;

import java.util.Set;

public class Membership extends _Membership {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Membership._PropertyKeys;

}
