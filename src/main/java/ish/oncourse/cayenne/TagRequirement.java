package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TagRequirement;

import java.util.Set;

public class TagRequirement extends _TagRequirement {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TagRequirement._PropertyKeys;

}
