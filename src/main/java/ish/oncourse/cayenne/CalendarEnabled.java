package ish.oncourse.cayenne;

import java.util.List;

/**
 * A record with a timetable: its sessions and the rules when it is unavailable.
 */
public interface CalendarEnabled extends PersistentObjectI {

	List<Session> getSessions();

	List<UnavailableRule> getUnavailableRules();
}
