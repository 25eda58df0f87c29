/*
 * Room is a persisted room that belongs to a site. validateForSave and validateForDelete add
 * failures to a ValidationResult rather than throwing, and validateForSave returns early once the
 * result has already validated this room. getRooms and getChoicesForKey build name-keyed maps for
 * choosing rooms and sites. The calendar methods and getHelpfulName supply the room's display
 * title, and getUnavailableRules flattens the rule links.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._Room;
import ish.validation.ValidationFailure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class Room extends _Room implements RoomInterface<Site>, CalendarEnabled {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(Room.class);

	public static final Set<String> allPropertyKeys = Collections.unmodifiableSet(_Room._PropertyKeys);

	
	
	public void onEntityCreation() {
		super.onEntityCreation();
	}

	public void onEntityModification() {
		super.onEntityModification();	
	}
	
			
	/**
	 * @return Map of all Rooms
	 */
	public static Map<String, Room> getRooms() {
    			
		// Reads through the shared context. Each key is the room name with the site name in
		// brackets, such as "Lab 3 (North)". The LinkedHashMap keeps query order, and a later room
		// with an identical key replaces the earlier one.
		List<Room> rooms = (List<Room>) ContextManager.getSharedContext().performQuery(new SelectQuery(Room.class));
		Map<String, Room> map = new LinkedHashMap<String, Room>(); 
		
		for ( int i = 0; i < rooms.size(); i++) {
			Room r = rooms.get(i);
			String code = r.getName();
			if ( r.getSite() != null ) {
				code += " (" + r.getSite().getName() + ")";
			}
			map.put(code, r);
		}		
				
		return map;

	} 
	
	public void validateForSave(ValidationResult result) {
		
		// don't do validation several times
		if (result instanceof ish.validation.ValidationResult
				&& ((ish.validation.ValidationResult) result).isValidated(this,
						Room.class)) {
			return;
		}
		
		super.validateForSave(result); 
		
		if ( getName() == null || getName().equals("") ) {
			result.addFailure( ValidationFailure.validationFailure(this, "name", "A room must have a name or identifying number."));
		}
		else {
			if (getSite() != null) {
				// Compares against every room of the same site, skipping this instance by
				// identity, and adds one failure for each other room with an equal name.
				for (Room r : getSite().getRooms()) {
					if (getName().equals(r.getName()) && r != this) {
						result.addFailure( ValidationFailure.validationFailure(
								this,
								"name",
								"The room name must be unique within the site.") );
					}
				}
			}			
		}

		// Only negative values fail, so a capacity of zero passes, and a null capacity is not
		// checked.
		if ( getSeatedCapacity() != null && getSeatedCapacity().intValue() < 0 ) {
			result.addFailure( ValidationFailure.validationFailure(this, "seatedCapacity", "A room seated capacity must be positive."));
		}

		if ( getSite() == null ) {
			result.addFailure( ValidationFailure.validationFailure(this, "site", "A room must be attached to a site."));
		}
		
	}
		
	
	public void validateForDelete(ValidationResult result)
	{
		
		// Deletion is refused by failure entries while any session or class still points at this
		// room; both failures can be reported together.
		if (getSessions() != null && getSessions().size() > 0)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "sessions", "This room is linked to a session."));
		}
		
		if (getCourseClasses() != null && getCourseClasses().size() > 0)
		{
			result.addFailure(ValidationFailure.validationFailure(this, "courseClasses", "This room is linked to a class."));
		}
	}


	public static Map<String, Site> getChoicesForKey(String key) {

		logger.debug("getChoicesForKey:" + key);

		// Only the "site" key has choices; any other key gives null.
		if  ("site".equals(key )) {
			return Site.getSites();
		}

		return null;
	}

	@Override
	public String getShortRecordDescription() {
		// Expects a site to be set, since the site name is read without a null check.
		return "room " + getSite().getName() + ":" + getName();
	}
	

	
	public String calendarTitle() {
		return getHelpfulName();
	}

	public List<Session> getSessionsForCurrentClasses() {
		return Session.getSessionsForCurrentClasses(getSessions());
	}

	public void addToAttachmentRelations(AttachmentRelation relation) {
		addToAttachmentRelations((RoomAttachmentRelation)relation);
		
	}

	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((RoomAttachmentRelation)relation);
	}


	public String getHelpfulName() {
		// Names under ten characters get a "Room " prefix, so "12" becomes "Room 12", while
		// "Conference Hall" is returned unchanged.
		if (getName() == null) {
			return "Room";
		} else if (getName().length() < 10) {
			// we need to do something about really short names
			return "Room " + getName();
		} else {
			return getName();
		}
	}

	public List<UnavailableRule> getUnavailableRules() {
		List<UnavailableRule> rules = new ArrayList<UnavailableRule>();
		// Builds a new list of the rule at the end of each link, so changing the list does not
		// change the relations.
		for (RoomUnavailableRuleRelation r : getUnavailableRuleRelations()) {
			rules.add(r.getRule());
		}
		return rules;
	}
}
