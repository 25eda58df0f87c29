package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._PayLine;

import java.util.Set;

public class PayLine extends _PayLine {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _PayLine._PropertyKeys;

}
