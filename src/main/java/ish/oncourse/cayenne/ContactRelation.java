package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactRelation;

import java.util.Set;

public class ContactRelation extends _ContactRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelation._PropertyKeys;

}
