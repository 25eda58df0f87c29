package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._DefinedTutorRole;

import java.util.Set;

public class DefinedTutorRole extends _DefinedTutorRole {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _DefinedTutorRole._PropertyKeys;

}
