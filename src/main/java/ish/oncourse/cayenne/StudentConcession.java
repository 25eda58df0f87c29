package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._StudentConcession;

import java.util.Set;

public class StudentConcession extends _StudentConcession {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _StudentConcession._PropertyKeys;

}
