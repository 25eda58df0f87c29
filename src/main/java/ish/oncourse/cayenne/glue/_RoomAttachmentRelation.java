/*
 * Represents a persistent link from an attachment to a room, adding an entity identifier attribute
 * and an attached-room relationship to what AttachmentRelation already carries. When the object is
 * registered in an object context, each typed accessor first calls prepareForAccess, and the
 * attribute setter then reports old and new values through propertyChanged. The string-keyed
 * methods send the two keys added here to those typed accessors and hand every other key to the
 * superclass. validateForSave adds a width check on the identifier before the superclass checks
 * run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Room;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * An AttachmentRelation, used to attach Documents to a Room.
 */
public abstract class _RoomAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 
    public static final String ENTITY_IDENTIFIER_PROPERTY = "entityIdentifier";
    public static final String ATTACHED_ROOM_PROPERTY = "attachedRoom";

    /**
     * Read-only, insertion-ordered set of every key this class answers to: the inherited
     * AttachmentRelation keys come first, then the two added here. The static block below builds
     * it once.
     */
    public static final Set<String> _PropertyKeys;


    private String entityIdentifier;
    private ValueHolder attachedRoom;

    static {
        Set<String> s = new LinkedHashSet<String>();
        	s.addAll(AttachmentRelation._PropertyKeys);
		s.add(ENTITY_IDENTIFIER_PROPERTY);
		s.add(ATTACHED_ROOM_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(s);
    }

    @Override
    public String getEntityIdentifier() {
        if (this.objectContext != null) {
              // The flag is Cayenne's lazy-faulting switch; attribute accessors pass false, while
              // the room accessors pass true.
              this.objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
        }
        return this.entityIdentifier;
    }

    @Override
    public void setEntityIdentifier(String entityIdentifier) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, ENTITY_IDENTIFIER_PROPERTY, false);
        }
        // The old value is captured before the assignment so that propertyChanged can report both
        // the previous and the new value to the context.
        String old = this.entityIdentifier;
        this.entityIdentifier = entityIdentifier;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, ENTITY_IDENTIFIER_PROPERTY, old, entityIdentifier);
        }
    }

    /**
     * The room that this attachment refers to.
     */
    public  Room getAttachedRoom() {
        if (this.objectContext != null) {
                this.objectContext.prepareForAccess(this, ATTACHED_ROOM_PROPERTY, true);
        }
        return (Room)this.attachedRoom.getValue();
    }

    /**
     * The room that this attachment refers to.
     */
    public void setAttachedRoom( Room attachedRoom) {
        	// A non-null room is exchanged for the object with the same ObjectId in this object's
        	// own context, so the holder stores only an instance local to that context; null
        	// clears the relationship.
        	Room tempObj = (attachedRoom == null) ? null : (Room)this.getObjectContext().localObject(attachedRoom.getObjectId(), null);
        if (this.objectContext != null) {
               this.objectContext.prepareForAccess(this, ATTACHED_ROOM_PROPERTY, true);
        }
        this.attachedRoom.setValue(tempObj);
    }

    public static Set<String> getEntityPropertyKeys () {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey (String key) {
        if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ATTACHED_ROOM_PROPERTY.equals(key)) {
            return Room.class;
        }


        return AttachmentRelation.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // Skips the write when nothing changes. BigDecimal, Integer and Date are compared with
        // compareTo and String with equals, so new BigDecimal("1.0") over a stored 1.00 returns
        // early even though equals would differ. A Room matches no branch and always reaches the
        // setter.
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
        // The value must already have the type getDataTypeForKey reports for the key, or the cast
        // throws ClassCastException.
        if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            this.setEntityIdentifier((String)value);
            return;
        }
        if (ATTACHED_ROOM_PROPERTY.equals(key)) {
            this.setAttachedRoom((Room)value);
            return;
        }


        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey (String key) {
        if (ENTITY_IDENTIFIER_PROPERTY.equals(key)) {
            return this.getEntityIdentifier();
        }
        if (ATTACHED_ROOM_PROPERTY.equals(key)) {
            return this.getAttachedRoom();
        }


        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // The key's current value is treated as a List, and the add is dropped if an equal element
        // is already present; a null list passes straight to the superclass.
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
        // A null identifier is not checked; one of 257 characters adds a failure while 256 passes,
        // and the superclass failures are then collected into the same result.
        if (this.getEntityIdentifier() != null && this.getEntityIdentifier().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, ENTITY_IDENTIFIER_PROPERTY, "The maximum width for this field is 256."));
        }
        super.validateForSave(result);
    }
}
