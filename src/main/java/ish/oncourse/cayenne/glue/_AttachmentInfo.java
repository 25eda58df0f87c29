/*
 * Holds the stored metadata of one attachment: eleven plain attributes, a to-one link to its
 * AttachmentData, and two to-many lists of AttachmentRelation and AttachmentInfoTagRelation
 * objects. Every typed getter and setter first calls objectContext.prepareForAccess when the
 * object belongs to a context, and attribute setters then report the old and new values through
 * propertyChanged so the context can track the edit. The string-keyed methods (getValueForKey,
 * setValueForKey, addValueForKey, removeValueForKey, getDataTypeForKey) match the key against the
 * property-name constants, route to the typed accessor, and pass unmatched keys to the superclass.
 * validateForSave adds length failures for three text fields and then runs the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentData;
import ish.oncourse.cayenne.AttachmentInfoTagRelation;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

/**
 * A _AttachmentInfo class that holds attachment metadata.  All fields are stored in and retrieved from the database automatically
 */
public abstract class _AttachmentInfo extends TaggablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;
    /**
     * The same string constants are passed to prepareForAccess and propertyChanged, matched in the
     * key-based methods and collected in _PropertyKeys, so renaming one changes the key that every
     * caller of those methods must use.
     */
    public static final String BYTE_SIZE_PROPERTY = "byteSize";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String HASH_PROPERTY = "hash";
    public static final String ID_PROPERTY = "id";
    public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
    public static final String MIME_TYPE_PROPERTY = "mimeType";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String PIXEL_HEIGHT_PROPERTY = "pixelHeight";
    public static final String PIXEL_WIDTH_PROPERTY = "pixelWidth";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_DATA_PROPERTY = "attachmentData";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    /**
     * Fourteen keys: the eleven attributes followed by the three relationships, in the order they
     * are added below.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so iterating the key set yields the properties in
        // declaration order rather than hash order.
        Set<String> set = new LinkedHashSet<String>();
        set.add(BYTE_SIZE_PROPERTY);
        set.add(CREATED_ON_PROPERTY);
        set.add(HASH_PROPERTY);
        set.add(ID_PROPERTY);
        set.add(IS_WEB_VISIBLE_PROPERTY);
        set.add(MIME_TYPE_PROPERTY);
        set.add(MODIFIED_ON_PROPERTY);
        set.add(NAME_PROPERTY);
        set.add(PIXEL_HEIGHT_PROPERTY);
        set.add(PIXEL_WIDTH_PROPERTY);
        set.add(WILLOW_ID_PROPERTY);
        set.add(ATTACHMENT_DATA_PROPERTY);
        set.add(ATTACHMENT_RELATIONS_PROPERTY);
        set.add(TAGGING_RELATIONS_PROPERTY);
        // Wrapped only after filling, so later attempts to add or remove a key throw
        // UnsupportedOperationException.
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

    private Long byteSize;
    private Date createdOn;
    private String hash;
    private Long id;
    private Boolean isWebVisible;
    private String mimeType;
    private Date modifiedOn;
    private String name;
    private Integer pixelHeight;
    private Integer pixelWidth;
    private Long willowId;
    /**
     * The to-one link is kept inside a ValueHolder and read and written only through getValue and
     * setValue; this class never assigns the holder itself, so it must already be filled in before
     * either accessor runs.
     */
    private ValueHolder attachmentData;
    /**
     * Neither list is assigned in this class; the relationship methods below read and change them
     * directly.
     */
    private List<AttachmentRelation> attachmentRelations;
    private List<AttachmentInfoTagRelation> taggingRelations;

    /**
     * Each attribute getter passes false to prepareForAccess, marking a plain attribute rather
     * than a relationship, so the context can load the object's data before the field is read;
     * with no context the field is returned as it is.
     */
    public Long getByteSize() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, BYTE_SIZE_PROPERTY, false);
        }
        return byteSize;
    }

    /**
     * prepareForAccess runs before the old value is captured, so the old value handed to
     * propertyChanged is the loaded one rather than an empty placeholder; the same order is used
     * by every attribute setter below.
     */
    public void setByteSize(Long byteSize) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, BYTE_SIZE_PROPERTY, false);
        }
        Long oldByteSize = this.byteSize;
        this.byteSize = byteSize;
        if (objectContext != null) {
            objectContext.propertyChanged(this, BYTE_SIZE_PROPERTY, oldByteSize, byteSize);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public String getHash() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HASH_PROPERTY, false);
        }
        return hash;
    }

    public void setHash(String hash) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HASH_PROPERTY, false);
        }
        String oldHash = this.hash;
        this.hash = hash;
        if (objectContext != null) {
            objectContext.propertyChanged(this, HASH_PROPERTY, oldHash, hash);
        }
    }

    /**
     * Overrides the superclass accessor, so superclass code that reads the id gets this prepared
     * read.
     */
    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldId = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }

    public Boolean getIsWebVisible() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
        return isWebVisible;
    }

    public void setIsWebVisible(Boolean isWebVisible) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY, false);
        }
        Boolean oldIsWebVisible = this.isWebVisible;
        this.isWebVisible = isWebVisible;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldIsWebVisible, isWebVisible);
        }
    }

    public String getMimeType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MIME_TYPE_PROPERTY, false);
        }
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MIME_TYPE_PROPERTY, false);
        }
        String oldMimeType = this.mimeType;
        this.mimeType = mimeType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MIME_TYPE_PROPERTY, oldMimeType, mimeType);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    public void setName(String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldName = this.name;
        this.name = name;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
        }
    }

    public Integer getPixelHeight() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PIXEL_HEIGHT_PROPERTY, false);
        }
        return pixelHeight;
    }

    public void setPixelHeight(Integer pixelHeight) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PIXEL_HEIGHT_PROPERTY, false);
        }
        Integer oldPixelHeight = this.pixelHeight;
        this.pixelHeight = pixelHeight;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PIXEL_HEIGHT_PROPERTY, oldPixelHeight, pixelHeight);
        }
    }

    public Integer getPixelWidth() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PIXEL_WIDTH_PROPERTY, false);
        }
        return pixelWidth;
    }

    public void setPixelWidth(Integer pixelWidth) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PIXEL_WIDTH_PROPERTY, false);
        }
        Integer oldPixelWidth = this.pixelWidth;
        this.pixelWidth = pixelWidth;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PIXEL_WIDTH_PROPERTY, oldPixelWidth, pixelWidth);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    /**
     * Passes true to mark a relationship before reading the holder, and casts whatever the holder
     * returns to AttachmentData.
     */
    public AttachmentData getAttachmentData() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_DATA_PROPERTY, true);
        }
        return (AttachmentData) attachmentData.getValue();
    }

    /**
     * A non-null argument is replaced by the copy held in this object's own context, looked up by
     * its ObjectId, so the link never points into a different context. Unlike the attribute
     * setters, the change goes through the holder's setValue and no propertyChanged call is made
     * here.
     */
    public void setAttachmentData(AttachmentData attachmentData) {
        if (attachmentData != null) {
            attachmentData = (AttachmentData) getObjectContext().localObject(attachmentData.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_DATA_PROPERTY, true);
        }
        this.attachmentData.setValue(attachmentData);
    }

    /**
     * Returns an unmodifiable snapshot copy, so later adds or removes are not reflected in a list
     * already handed out; callers change the relationship through addToAttachmentRelations and
     * removeFromAttachmentRelations.
     */
    public List<AttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<AttachmentRelation>(this.attachmentRelations));
    }

    /**
     * Only when a context is attached is a non-null argument swapped for this context's copy; a
     * null argument is appended to the list as it is.
     */
    public void addToAttachmentRelations(AttachmentRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (AttachmentRelation) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.add(obj);
    }

    /**
     * Removes the first element equal to the argument and does nothing when none matches.
     */
    public void removeFromAttachmentRelations(AttachmentRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(obj);
    }

    /**
     * Overrides the superclass accessor and returns an unmodifiable snapshot copy in the same way
     * as getAttachmentRelations.
     */
    @Override
    public List<AttachmentInfoTagRelation> getTaggingRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<AttachmentInfoTagRelation>(this.taggingRelations));
    }

    public void addToTaggingRelations(AttachmentInfoTagRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (AttachmentInfoTagRelation) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.add(obj);
    }

    public void removeFromTaggingRelations(AttachmentInfoTagRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.remove(obj);
    }

    /**
     * Returns the shared unmodifiable set built in the static block, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Returns object class for properties on this object (and possibly any of its related objects)
     * relative to this object.
     */
    public static Class<?> getDataTypeForKey(String property) {
        // For the to-many keys this returns the element class rather than List; for example
        // "attachmentRelations" gives AttachmentRelation.class. A key that matches none of the
        // fourteen falls through to PersistentObject's static lookup.
        if (BYTE_SIZE_PROPERTY.equals(property)) {
            return Long.class;
        }
        if (CREATED_ON_PROPERTY.equals(property)) {
            return Date.class;
        }
        if (HASH_PROPERTY.equals(property)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(property)) {
            return Long.class;
        }
        if (IS_WEB_VISIBLE_PROPERTY.equals(property)) {
            return Boolean.class;
        }
        if (MIME_TYPE_PROPERTY.equals(property)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(property)) {
            return Date.class;
        }
        if (NAME_PROPERTY.equals(property)) {
            return String.class;
        }
        if (PIXEL_HEIGHT_PROPERTY.equals(property)) {
            return Integer.class;
        }
        if (PIXEL_WIDTH_PROPERTY.equals(property)) {
            return Integer.class;
        }
        if (WILLOW_ID_PROPERTY.equals(property)) {
            return Long.class;
        }
        if (ATTACHMENT_DATA_PROPERTY.equals(property)) {
            return AttachmentData.class;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(property)) {
            return AttachmentRelation.class;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(property)) {
            return AttachmentInfoTagRelation.class;
        }
        return PersistentObject.getDataTypeForKey(property);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored without any change or error.
        if (key == null)
            return;
        // Change value only if different.
        if (value != null && (this.getValueForKey(key) != null)) {
            // The change is skipped when the new value equals the current one. BigDecimal, Integer
            // and Date are compared with compareTo, so new BigDecimal("1.0") and new
            // BigDecimal("1.00") count as equal even though equals would say they differ. Long and
            // Boolean values are not compared here, so setting byteSize to 5L when it is already
            // 5L still calls the setter.
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (value == null && this.getValueForKey(key) == null) {
            return;
        }
        // Only the attribute keys and the to-one attachmentData key are handled here; the two
        // to-many keys fall through to the superclass, and their lists change only through
        // addValueForKey and removeValueForKey.
        if (BYTE_SIZE_PROPERTY.equals(key)) {
            setByteSize((Long) value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (HASH_PROPERTY.equals(key)) {
            setHash((String) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            setIsWebVisible((Boolean) value);
            return;
        }
        if (MIME_TYPE_PROPERTY.equals(key)) {
            setMimeType((String) value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            setName((String) value);
            return;
        }
        if (PIXEL_HEIGHT_PROPERTY.equals(key)) {
            setPixelHeight((Integer) value);
            return;
        }
        if (PIXEL_WIDTH_PROPERTY.equals(key)) {
            setPixelWidth((Integer) value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }
        if (ATTACHMENT_DATA_PROPERTY.equals(key)) {
            setAttachmentData((AttachmentData) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        // The to-many keys return the unmodifiable snapshots described above, not the live lists.
        if (BYTE_SIZE_PROPERTY.equals(key)) {
            return getByteSize();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if (HASH_PROPERTY.equals(key)) {
            return getHash();
        }
        if (ID_PROPERTY.equals(key)) {
            return getId();
        }
        if (IS_WEB_VISIBLE_PROPERTY.equals(key)) {
            return getIsWebVisible();
        }
        if (MIME_TYPE_PROPERTY.equals(key)) {
            return getMimeType();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if (NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if (PIXEL_HEIGHT_PROPERTY.equals(key)) {
            return getPixelHeight();
        }
        if (PIXEL_WIDTH_PROPERTY.equals(key)) {
            return getPixelWidth();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        if (ATTACHMENT_DATA_PROPERTY.equals(key)) {
            return getAttachmentData();
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return getTaggingRelations();
        }
        return super.getValueForKey(key);
    }

    /**
     * Adds data to a toMany relationship.  Additional cases must be added for any toMany rels added to this object
     */
    @Override
    public void addValueForKey(String key, Object value) {
        // A null key is ignored. The current value for the key is read as a List, and the loop
        // calls equals on each existing element, so adding an element that is already present
        // leaves the list unchanged.
        if (key == null)
            return;
        @SuppressWarnings("unchecked")
        List valueList = (List) this.getValueForKey(key);
        if (valueList != null) {
            for (int i = 0; i < valueList.size(); i++) {
                if (((valueList.get(i)).equals(value))) {
                    return;
                }
            }
        }
        // Only the two to-many keys of this class are routed here; any other key goes to the
        // superclass after the duplicate check.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            addToAttachmentRelations((AttachmentRelation) value);
            return;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            addToTaggingRelations((AttachmentInfoTagRelation) value);
            return;
        }
        super.addValueForKey(key,value);
    }


    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null)
            return;
        // No duplicate check is needed because removing an absent element leaves the list
        // unchanged.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            removeFromAttachmentRelations((AttachmentRelation) value);
            return;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) {
            removeFromTaggingRelations((AttachmentInfoTagRelation) value);
            return;
        }
        super.removeValueForKey(key, value);
    }

    /**
     * Each text check counts characters and adds a failure instead of stopping, so one save can
     * report all three fields at once. A 512-character name passes and a 513-character name fails;
     * a null value is not checked. Each do/while(false) block runs exactly once.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        do {
            if (getHash() != null && getHash().length() > 512) {
                validationResult.addFailure(ValidationFailure.validationFailure(this, HASH_PROPERTY, "The maximum width for this field is 512."));
            }
        } while (false);
        do {
            if (getMimeType() != null && getMimeType().length() > 512) {
                validationResult.addFailure(ValidationFailure.validationFailure(this, MIME_TYPE_PROPERTY, "The maximum width for this field is 512."));
            }
        } while (false);
        do {
            if (getName() != null && getName().length() > 512) {
                validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 512."));
            }
        } while (false);
        // The superclass checks run after this class's own checks, so its failures are appended
        // after these in the same result.
        super.validateForSave(validationResult);
    }

}
