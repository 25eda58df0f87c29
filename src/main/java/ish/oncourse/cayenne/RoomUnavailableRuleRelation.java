/*
 * Links an unavailability rule to a Room through the generic CalendarEnabled entity accessors, so
 * the setter accepts only a Room, and it reports "Room" as its entity name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._RoomUnavailableRuleRelation;

import java.util.Set;

public class RoomUnavailableRuleRelation extends _RoomUnavailableRuleRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _RoomUnavailableRuleRelation._PropertyKeys;

	public String getEntityIdentifier() {
		return Room.class.getSimpleName();
	}

	public CalendarEnabled getEntity() {
		return getRoom();
	}

	public void setEntity(CalendarEnabled entity) {
		setRoom((Room)entity);
	}

}
