package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ExportTemplate;

import java.util.Set;

public class ExportTemplate extends _ExportTemplate {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ExportTemplate._PropertyKeys;

}
