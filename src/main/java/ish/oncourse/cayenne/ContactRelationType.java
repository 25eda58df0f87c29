package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactRelationType;

import java.util.Set;

public class ContactRelationType extends _ContactRelationType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelationType._PropertyKeys;

}
