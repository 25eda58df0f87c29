/*
 * Represents a persistent link from an unavailable rule to a room, adding one room relationship to
 * the keys inherited from UnavailableRuleRelation. The room is stored in a ValueHolder, and when a
 * context is present its getter and setter call prepareForAccess with the relationship flag set.
 * The setter first swaps the given room for this context's own instance. The string-keyed methods
 * send the room key to those accessors and pass other keys to the superclass, whose validation is
 * the only check applied on save.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A UnavailableRuleRelation, used to attach UnavailableRules to a Room.
 */
public abstract class _RoomUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 
    public static final String ROOM_PROPERTY = "room";

    public static final Set<String> _PropertyKeys;


    private ValueHolder room;

    static {
        Set<String> s = new LinkedHashSet<String>();
        	// Inherited keys are added first, so they lead the iteration order of the read-only
        	// set.
        	s.addAll(UnavailableRuleRelation._PropertyKeys);
		s.add(ROOM_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(s);
    }

    /**
     * The room to which this unavailable rule refers.
     */
    public  Room getRoom() {
        if (this.objectContext != null) {
                this.objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        return (Room)this.room.getValue();
    }

    /**
     * The room to which this unavailable rule refers.
     */
    public void setRoom( Room room) {
        	// Looking the room up by ObjectId in this object's context means the holder stores
        	// that context's instance, not the caller's; a null room clears the relationship.
        	Room tempObj = (room == null) ? null : (Room)this.getObjectContext().localObject(room.getObjectId(), null);
        if (this.objectContext != null) {
               this.objectContext.prepareForAccess(this, ROOM_PROPERTY, true);
        }
        this.room.setValue(tempObj);
    }

    public static Set<String> getEntityPropertyKeys () {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey (String key) {
        if (ROOM_PROPERTY.equals(key)) {
            return Room.class;
        }


        return UnavailableRuleRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // Equal BigDecimal, Integer, String or Date values, or null over null, return without a
        // write. A Room is never compared, so assigning the same room again still reaches setRoom.
        if (value != null &&  this.getValueForKey(key) != null) {
            if (value instanceof BigDecimal) { 
                if (((BigDecimal)value).compareTo((BigDecimal)this.getValueForKey(key)) == 0) return; 
            } else if (value instanceof Integer) { 
                if (((Integer)value).compareTo((Integer)this.getValueForKey(key)) == 0) return; 
            } else if (value instanceof String) { 
                if (((String)value).equals(this.getValueForKey(key))) return; 
            } else if (value instanceof java.util.Date) { 
                if (((java.util.Date)value).compareTo((java.util.Date)this.getValueForKey(key)) == 0) return; 
            } 
        } else if (value == null && this.getValueForKey(key) == null) {
            // no change only if value was null before and is (still) null
            return;
        }
        if (ROOM_PROPERTY.equals(key)) {
            this.setRoom((Room)value);
            return;
		}


        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey (String key) {
        if (ROOM_PROPERTY.equals(key)) {
            return this.getRoom();
        }


        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // Duplicate adds are ignored: the key's current List value is scanned with equals before
        // the add is delegated.
        List list = (List)this.getValueForKey(key);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(value)) return;
            }
        }
        super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }
}
