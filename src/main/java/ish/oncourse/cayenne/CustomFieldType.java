package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CustomFieldType;

import java.util.Set;

public class CustomFieldType extends _CustomFieldType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CustomFieldType._PropertyKeys;

}
