package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Outcome;

import java.util.Set;

public class Outcome extends _Outcome {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Outcome._PropertyKeys;

}
