/*
 * Holds a room's plain fields and its links to attachment relations, course classes, sessions, a
 * site and unavailable-rule relations, as a persistent object tracked by an object context. Each
 * typed accessor first asks the context to prepare the field, and each plain setter reports the
 * old and new values back to the context so the change is recorded. The string-keyed methods
 * dispatch to these accessors by property key and pass unknown keys to the superclass. List
 * relationships change only through addValueForKey and removeValueForKey, never setValueForKey.
 * validateForSave checks text lengths before the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;

public abstract class _Room extends AttachablePersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DIRECTIONS_PROPERTY = "directions";
    public static final String FACILITIES_PROPERTY = "facilities";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String NOTES_PROPERTY = "notes";
    public static final String SEATED_CAPACITY_PROPERTY = "seatedCapacity";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String SITE_PROPERTY = "site";
    public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";

    public static final Set<String> _PropertyKeys;

    static {
        // The LinkedHashSet keeps the keys in declaration order, plain attributes first and
        // relationships after; the finished set is wrapped read-only and shared by all rooms.
        Set<String> pk = new LinkedHashSet<>();
        pk.add(CREATED_ON_PROPERTY);
        pk.add(DIRECTIONS_PROPERTY);
        pk.add(FACILITIES_PROPERTY);
        pk.add(ID_PROPERTY);
        pk.add(MODIFIED_ON_PROPERTY);
        pk.add(NAME_PROPERTY);
        pk.add(NOTES_PROPERTY);
        pk.add(SEATED_CAPACITY_PROPERTY);
        pk.add(WILLOW_ID_PROPERTY);
        pk.add(ATTACHMENT_RELATIONS_PROPERTY);
        pk.add(COURSE_CLASSES_PROPERTY);
        pk.add(SESSIONS_PROPERTY);
        pk.add(SITE_PROPERTY);
        pk.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(pk);
    }

	/**
	 * Plain attribute fields; each is read and written only through its getter and setter below,
	 * so the context is involved in every access.
	 */
	private java.util.Date createdOn;
	private java.lang.String directions;
	private java.lang.String facilities;
	private java.lang.Long id;
	private java.util.Date modifiedOn;
	private java.lang.String name;
	private java.lang.String notes;
	private java.lang.Integer seatedCapacity;
	private java.lang.Long willowId;

	/**
	 * List fields for the to-many relationships; the getters hand out copies, so a caller can
	 * change them only through the addTo and removeFrom methods.
	 */
	private java.util.List<ish.oncourse.cayenne.RoomAttachmentRelation> attachmentRelations;
	private java.util.List<ish.oncourse.cayenne.CourseClass> courseClasses;
	private java.util.List<ish.oncourse.cayenne.Session> sessions;
	/**
	 * The to-one site link is kept in a ValueHolder and read and written through getValue and
	 * setValue rather than as a plain reference.
	 */
	private ValueHolder site;
	private java.util.List<ish.oncourse.cayenne.RoomUnavailableRuleRelation> unavailableRuleRelations;

    public java.util.Date getCreatedOn() {
        // Passing false lets the context resolve this object if it is hollow without faulting any
        // relationship; every plain attribute getter and setter below follows this same pattern.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        

        // The context prepares the object before the old value is captured, so oldValue reflects
        // the stored state rather than an unresolved field; propertyChanged then records the old
        // and new values so the context knows this room changed.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        java.util.Date oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }
    public java.lang.String getDirections() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "directions", false);
        }
        return directions;
    }

    public void setDirections(java.lang.String directions) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "directions", false);
        }
        java.lang.String oldValue = this.directions;
        this.directions = directions;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "directions", oldValue, directions);
        }
    }
    public java.lang.String getFacilities() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "facilities", false);
        }
        return facilities;
    }

    public void setFacilities(java.lang.String facilities) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "facilities", false);
        }
        java.lang.String oldValue = this.facilities;
        this.facilities = facilities;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "facilities", oldValue, facilities);
        }
    }
    public java.lang.Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return id;
    }

    /**
     * Like the other plain setters, this does not compare old and new values; equal values are
     * still passed to propertyChanged, and only setValueForKey skips unchanged writes.
     */
    public void setId(java.lang.Long id) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        java.lang.Long oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }
    public java.util.Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        java.util.Date oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }
    public java.lang.String getName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "name", false);
        }
        return name;
    }

    public void setName(java.lang.String name) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "name", false);
        }
        java.lang.String oldValue = this.name;
        this.name = name;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "name", oldValue, name);
        }
    }
    public java.lang.String getNotes() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        return notes;
    }

    public void setNotes(java.lang.String notes) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        java.lang.String oldValue = this.notes;
        this.notes = notes;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "notes", oldValue, notes);
        }
    }
    public java.lang.Integer getSeatedCapacity() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "seatedCapacity", false);
        }
        return seatedCapacity;
    }

    public void setSeatedCapacity(java.lang.Integer seatedCapacity) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "seatedCapacity", false);
        }
        java.lang.Integer oldValue = this.seatedCapacity;
        this.seatedCapacity = seatedCapacity;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "seatedCapacity", oldValue, seatedCapacity);
        }
    }
    public java.lang.Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return willowId;
    }

    public void setWillowId(java.lang.Long willowId) {
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        java.lang.Long oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    public java.util.List<ish.oncourse.cayenne.RoomAttachmentRelation> getAttachmentRelations() {
        if(objectContext != null) {
            // Passing true also lets the context resolve the relationship itself, so the list
            // below holds the related objects before it is copied.
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        // Returns a read-only snapshot: later changes to the relationship do not show in it, and
        // calling add or remove on it throws UnsupportedOperationException.
        java.util.ArrayList<ish.oncourse.cayenne.RoomAttachmentRelation> copy = new java.util.ArrayList<ish.oncourse.cayenne.RoomAttachmentRelation>(attachmentRelations);
        return java.util.Collections.unmodifiableList(copy);
    }

    public void addToAttachmentRelations(ish.oncourse.cayenne.RoomAttachmentRelation obj) {
        if(objectContext != null) {
            if(obj != null) {
                // With a context, the object is swapped for the instance with the same ObjectId in
                // this room's context before it is appended; without a context it is appended as
                // given, and null is passed to add unchanged.
                obj = (ish.oncourse.cayenne.RoomAttachmentRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        attachmentRelations.add(obj);
    }

    public void removeFromAttachmentRelations(ish.oncourse.cayenne.RoomAttachmentRelation obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        // Removes the first element equal to obj; unlike the add methods, obj is not moved into
        // this context first, so removal depends on the list finding an equal element.
        attachmentRelations.remove(obj);
    }

    public java.util.List<ish.oncourse.cayenne.CourseClass> getCourseClasses() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "courseClasses", true);
        }
        // Same read-only snapshot as for attachment relations.
        java.util.ArrayList<ish.oncourse.cayenne.CourseClass> copy = new java.util.ArrayList<ish.oncourse.cayenne.CourseClass>(courseClasses);
        return java.util.Collections.unmodifiableList(copy);
    }

    public void addToCourseClasses(ish.oncourse.cayenne.CourseClass obj) {
        if(objectContext != null) {
            if(obj != null) {
                // Same context swap as for attachment relations, applied to a course class.
                obj = (ish.oncourse.cayenne.CourseClass)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "courseClasses", true);
        }
        courseClasses.add(obj);
    }

    public void removeFromCourseClasses(ish.oncourse.cayenne.CourseClass obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "courseClasses", true);
        }
        courseClasses.remove(obj);
    }

    public java.util.List<ish.oncourse.cayenne.Session> getSessions() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessions", true);
        }
        // Same read-only snapshot; later session changes are not reflected in a list already
        // returned.
        java.util.ArrayList<ish.oncourse.cayenne.Session> copy = new java.util.ArrayList<ish.oncourse.cayenne.Session>(sessions);
        return java.util.Collections.unmodifiableList(copy);
    }

    public void addToSessions(ish.oncourse.cayenne.Session obj) {
        if(objectContext != null) {
            if(obj != null) {
                // Same context swap as for attachment relations, applied to a session.
                obj = (ish.oncourse.cayenne.Session)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "sessions", true);
        }
        sessions.add(obj);
    }

    public void removeFromSessions(ish.oncourse.cayenne.Session obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "sessions", true);
        }
        sessions.remove(obj);
    }

    public ish.oncourse.cayenne.Site getSite() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "site", true);
        }
        return (ish.oncourse.cayenne.Site)site.getValue();
    }

    public void setSite(ish.oncourse.cayenne.Site site) {
        if(site != null) {
            // Moves the site into this room's context by its ObjectId before storing it, so the
            // room never links to a site from another context; null clears the link.
            site = (ish.oncourse.cayenne.Site)getObjectContext().localObject(site.getObjectId(),null);
        }
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "site", true);
        }
        this.site.setValue(site);
    }

    public java.util.List<ish.oncourse.cayenne.RoomUnavailableRuleRelation> getUnavailableRuleRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        // Same read-only snapshot as the other list relationships.
        java.util.ArrayList<ish.oncourse.cayenne.RoomUnavailableRuleRelation> copy = new java.util.ArrayList<ish.oncourse.cayenne.RoomUnavailableRuleRelation>(unavailableRuleRelations);
        return java.util.Collections.unmodifiableList(copy);
    }

    public void addToUnavailableRuleRelations(ish.oncourse.cayenne.RoomUnavailableRuleRelation obj) {
        if(objectContext != null) {
            if(obj != null) {
                // Same context swap as for attachment relations, applied to an unavailable-rule
                // relation.
                obj = (ish.oncourse.cayenne.RoomUnavailableRuleRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        unavailableRuleRelations.add(obj);
    }

    public void removeFromUnavailableRuleRelations(ish.oncourse.cayenne.RoomUnavailableRuleRelation obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        unavailableRuleRelations.remove(obj);
    }


    public static Set<String> getEntityPropertyKeys() {
        // Returns the shared read-only key set in declaration order; callers can iterate it but
        // adding to it throws.
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        // List relationships report their element type rather than List, so attachmentRelations
        // maps to RoomAttachmentRelation and courseClasses maps to CourseClass.
        if(CREATED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        }
        if(DIRECTIONS_PROPERTY.equals(key)) {
            return java.lang.String.class;
        }
        if(FACILITIES_PROPERTY.equals(key)) {
            return java.lang.String.class;
        }
        if(ID_PROPERTY.equals(key)) {
            return java.lang.Long.class;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return java.util.Date.class;
        }
        if(NAME_PROPERTY.equals(key)) {
            return java.lang.String.class;
        }
        if(NOTES_PROPERTY.equals(key)) {
            return java.lang.String.class;
        }
        if(SEATED_CAPACITY_PROPERTY.equals(key)) {
            return java.lang.Integer.class;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return java.lang.Long.class;
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.RoomAttachmentRelation.class;
        }
        if(COURSE_CLASSES_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.CourseClass.class;
        }
        if(SESSIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Session.class;
        }
        if(SITE_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Site.class;
        }
        if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.RoomUnavailableRuleRelation.class;
        }
        // Keys not declared on a room fall through to PersistentObject's own type lookup.
        return PersistentObject.getDataTypeForKey(key);
    }

        
    public void setValueForKey(String key, Object val) {

        if(key == null) {
            return;
        }

        // Returns early when the value is unchanged. Integer seatedCapacity 20 against a stored 20
        // ends here, as do equal Strings, Dates equal by compareTo, and two nulls. Long values
        // such as id and willowId are not compared, so setting willowId to its current value still
        // runs setWillowId and notifies the context.
        if(val != null && getValueForKey(key) != null) {
            if(val instanceof BigDecimal) {
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0) {
                     return;
                }
            } else if(val instanceof Integer) {
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0) {
                     return;
                }
            } else if(val instanceof String) {
                if(((String)val).equals(getValueForKey(key))) {
                     return;
                }
            } else if(val instanceof Date) { 
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0) {
                     return;
                }
            } 
        } else if(val == null && getValueForKey(key) == null) {
            return;
        }
        
        // Only plain attributes and the to-one site are dispatched here; the four list
        // relationship keys are not matched and go to super.setValueForKey.
        if(CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((java.util.Date)val);
            return;
        }
        if(DIRECTIONS_PROPERTY.equals(key)) {
            setDirections((java.lang.String)val);
            return;
        }
        if(FACILITIES_PROPERTY.equals(key)) {
            setFacilities((java.lang.String)val);
            return;
        }
        if(ID_PROPERTY.equals(key)) {
            setId((java.lang.Long)val);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((java.util.Date)val);
            return;
        }
        if(NAME_PROPERTY.equals(key)) {
            setName((java.lang.String)val);
            return;
        }
        if(NOTES_PROPERTY.equals(key)) {
            setNotes((java.lang.String)val);
            return;
        }
        if(SEATED_CAPACITY_PROPERTY.equals(key)) {
            setSeatedCapacity((java.lang.Integer)val);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((java.lang.Long)val);
            return;
        }
        if(SITE_PROPERTY.equals(key)) {
            setSite((ish.oncourse.cayenne.Site)val);
            return;
        }
        super.setValueForKey(key, val);
    }

    
    public Object getValueForKey(String key) {
        
         // Each key is answered through its typed getter, so the context is prepared the same way
         // as for a direct call, and list keys yield the read-only copies.
         if(CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if(DIRECTIONS_PROPERTY.equals(key)) {
            return getDirections();
        }
        if(FACILITIES_PROPERTY.equals(key)) {
            return getFacilities();
        }
        if(ID_PROPERTY.equals(key)) {
            return getId();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if(NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if(NOTES_PROPERTY.equals(key)) {
            return getNotes();
        }
        if(SEATED_CAPACITY_PROPERTY.equals(key)) {
            return getSeatedCapacity();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        }
        if(COURSE_CLASSES_PROPERTY.equals(key)) {
            return getCourseClasses();
        }
        if(SESSIONS_PROPERTY.equals(key)) {
            return getSessions();
        }
        if(SITE_PROPERTY.equals(key)) {
            return getSite();
        }
        if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            return getUnavailableRuleRelations();
        }
        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // For a list key the current copy is scanned and any element equal to val ends the call,
        // so adding the same session twice leaves one entry.
        List<Object> list = (List) getValueForKey(key);
        
        if(list != null) {
            for(int i=0; i < list.size(); i++) {
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }
        
        // Only the four list relationships are handled here; site and plain attribute keys go on
        // to super.addValueForKey.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            addToAttachmentRelations((ish.oncourse.cayenne.RoomAttachmentRelation)val);
            return;
        }
        if(COURSE_CLASSES_PROPERTY.equals(key)) {
            addToCourseClasses((ish.oncourse.cayenne.CourseClass)val);
            return;
        }
        if(SESSIONS_PROPERTY.equals(key)) {
            addToSessions((ish.oncourse.cayenne.Session)val);
            return;
        }
        if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            addToUnavailableRuleRelations((ish.oncourse.cayenne.RoomUnavailableRuleRelation)val);
            return;
        }
        super.addValueForKey(key, val);
    }

    public void removeValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // No presence check is made first; removing a value that is not in the list leaves it
        // unchanged.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            removeFromAttachmentRelations((ish.oncourse.cayenne.RoomAttachmentRelation)val);
            return;
        }
        if(COURSE_CLASSES_PROPERTY.equals(key)) {
            removeFromCourseClasses((ish.oncourse.cayenne.CourseClass)val);
            return;
        }
        if(SESSIONS_PROPERTY.equals(key)) {
            removeFromSessions((ish.oncourse.cayenne.Session)val);
            return;
        }
        if(UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            removeFromUnavailableRuleRelations((ish.oncourse.cayenne.RoomUnavailableRuleRelation)val);
            return;
        }
        super.removeValueForKey(key, val);
    }

    public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
        // Each over-long text adds its own failure instead of stopping, so a 501-character name
        // and 32001-character notes give two failures. Null fields pass, as do lengths of exactly
        // 500 or 32000. The superclass checks then add to the same result.
        if((this.getDirections() != null) && (this.getDirections().length() > 32000)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, "directions", "The maximum width for this field is 32000."));
        }
        if((this.getFacilities() != null) && (this.getFacilities().length() > 32000)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, "facilities", "The maximum width for this field is 32000."));
        }
        if((this.getName() != null) && (this.getName().length() > 500)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, "name", "The maximum width for this field is 500."));
        }
        if((this.getNotes() != null) && (this.getNotes().length() > 32000)) {
            validationResult.addFailure(ish.validation.ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 32000."));
        }
        super.validateForSave(validationResult);
    }
 
}
