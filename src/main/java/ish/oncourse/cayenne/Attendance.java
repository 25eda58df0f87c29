package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Attendance;

import java.util.Set;

public class Attendance extends _Attendance {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Attendance._PropertyKeys;

}
