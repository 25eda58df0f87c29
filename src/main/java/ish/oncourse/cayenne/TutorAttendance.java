package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._TutorAttendance;

import java.util.Set;

public class TutorAttendance extends _TutorAttendance {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _TutorAttendance._PropertyKeys;

}
