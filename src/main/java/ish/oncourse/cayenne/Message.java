package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Message;

import java.util.Set;

public class Message extends _Message {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Message._PropertyKeys;

}
