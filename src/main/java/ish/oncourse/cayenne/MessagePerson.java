package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MessagePerson;

import java.util.Set;

public class MessagePerson extends _MessagePerson {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _MessagePerson._PropertyKeys;

}
