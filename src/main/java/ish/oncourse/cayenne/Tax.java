package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Tax;

import java.util.Set;

public class Tax extends _Tax {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Tax._PropertyKeys;

}
