package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Module;

import java.util.Set;

public class Module extends _Module {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Module._PropertyKeys;

}
