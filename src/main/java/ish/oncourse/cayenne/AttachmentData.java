package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._AttachmentData;

import java.util.Set;

public class AttachmentData extends _AttachmentData {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _AttachmentData._PropertyKeys;

}
