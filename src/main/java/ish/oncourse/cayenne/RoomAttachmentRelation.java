/*
 * Links an attachment to a Room. It maps the generic attached-object accessors to the room, so the
 * setter accepts only a Room, and it reports "Room" as the entity name.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._RoomAttachmentRelation;

import java.util.Set;

public class RoomAttachmentRelation extends _RoomAttachmentRelation {
	
    private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _RoomAttachmentRelation._PropertyKeys;

	public Attachable getAttachedRelation() {
		return getAttachedRoom();
	}

	public void setAttachedRelation(Attachable attachedRoom) {
		setAttachedRoom((Room)attachedRoom);
	}

	public String getEntityIdentifier() {
		return Room.class.getSimpleName();
	}

}
