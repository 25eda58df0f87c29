/*
 * Maps a tag record's attributes and relationships onto fields managed by an Apache Cayenne
 * ObjectContext, and adds a string-keyed access layer on top. When a context is attached, every
 * getter and setter first asks it to prepare the property, and every attribute setter then reports
 * the old and new values so the context can track the change. To-many relationships are read as
 * unmodifiable copies and changed only through the addTo/removeFrom methods, which first swap the
 * argument for its instance in this context. The key-based methods route property names to these
 * typed accessors and pass unknown names to the superclass. validateForSave checks string lengths
 * before running the superclass's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagAttachmentRelation;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.TagTagRelation;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _Tag extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CONTENTS_PROPERTY = "contents";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String IS_VOCABULARY_PROPERTY = "isVocabulary";
    public static final String IS_WEB_VISIBLE_PROPERTY = "isWebVisible";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String NODE_TYPE_PROPERTY = "nodeType";
    public static final String SHORT_NAME_PROPERTY = "shortName";
    public static final String SPECIAL_TYPE_PROPERTY = "specialType";
    public static final String WEIGHT_PROPERTY = "weight";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CHILD_TAGS_PROPERTY = "childTags";
    public static final String PARENT_TAG_PROPERTY = "parentTag";
    public static final String TAG_RELATIONS_PROPERTY = "tagRelations";
    public static final String TAG_REQUIREMENTS_PROPERTY = "tagRequirements";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";

    /**
     * Names of this entity's own attributes and relationships, listed in declaration order.
     * Inherited keys are not added here.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps the insertion order, so anyone iterating the keys sees them in the
        // order they are added below.
        Set<String> set = new LinkedHashSet<String>();
        set.add(CONTENTS_PROPERTY);
        set.add(CREATED_ON_PROPERTY);
        set.add(ID_PROPERTY);
        set.add(IS_VOCABULARY_PROPERTY);
        set.add(IS_WEB_VISIBLE_PROPERTY);
        set.add(MODIFIED_ON_PROPERTY);
        set.add(NAME_PROPERTY);
        set.add(NODE_TYPE_PROPERTY);
        set.add(SHORT_NAME_PROPERTY);
        set.add(SPECIAL_TYPE_PROPERTY);
        set.add(WEIGHT_PROPERTY);
        set.add(WILLOW_ID_PROPERTY);
        set.add(ATTACHMENT_RELATIONS_PROPERTY);
        set.add(CHILD_TAGS_PROPERTY);
        set.add(PARENT_TAG_PROPERTY);
        set.add(TAG_RELATIONS_PROPERTY);
        set.add(TAG_REQUIREMENTS_PROPERTY);
        set.add(TAGGING_RELATIONS_PROPERTY);
        // Wrapping the set makes the public constant read-only. Callers get an exception if they
        // try to add or remove a key.
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

    private String contents;
    private java.util.Date createdOn;
    private Long id;
    private Boolean isVocabulary;
    private Boolean isWebVisible;
    private java.util.Date modifiedOn;
    private String name;
    private Integer nodeType;
    private String shortName;
    private Integer specialType;
    private Integer weight;
    private Long willowId;
    private List<TagAttachmentRelation> attachmentRelations;
    private List<Tag> childTags;
    /**
     * A single-valued relationship is held in a Cayenne ValueHolder rather than as a direct Tag
     * reference, so the related object can be resolved on demand through getValue.
     */
    private ValueHolder parentTag;
    private List<TagRelation> tagRelations;
    private List<TagRequirement> tagRequirements;
    private List<TagTagRelation> taggingRelations;

    public String getContents() {
        // Every accessor follows this guard. Without a context the field is read or written
        // directly. With one, prepareForAccess runs first so a hollow object is filled in before
        // the field is read. Attributes pass false as the last argument, and relationships pass
        // true.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CONTENTS_PROPERTY,
                false);
        }
        return contents;
    }

    public void setContents(String contents) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CONTENTS_PROPERTY,
                false);
        }
        // The previous value is captured before the field is overwritten, because propertyChanged
        // needs both values to record the change.
        Object oldContents = this.contents;
        this.contents = contents;
        if(objectContext != null) {
            // Reporting the change lets the context include this property in its uncommitted
            // changes. Writing the field directly would bypass this tracking.
            objectContext.propertyChanged(this, CONTENTS_PROPERTY, oldContents, contents);
        }
    }

    public java.util.Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,
                false);
        }
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY,
                false);
        }
        Object oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    @Override
    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY,
                false);
        }
        return id;
    }

    public void setId(Long id) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY,
                false);
        }
        Object oldId = this.id;
        this.id = id;
        if(objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }

    public Boolean getIsVocabulary() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_VOCABULARY_PROPERTY,
                false);
        }
        return isVocabulary;
    }

    public void setIsVocabulary(Boolean isVocabulary) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_VOCABULARY_PROPERTY,
                false);
        }
        Object oldIsVocabulary = this.isVocabulary;
        this.isVocabulary = isVocabulary;
        if(objectContext != null) {
            objectContext.propertyChanged(this, IS_VOCABULARY_PROPERTY, oldIsVocabulary, isVocabulary);
        }
    }

    public Boolean getIsWebVisible() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY,
                false);
        }
        return isWebVisible;
    }

    public void setIsWebVisible(Boolean isWebVisible) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_WEB_VISIBLE_PROPERTY,
                false);
        }
        Object oldIsWebVisible = this.isWebVisible;
        this.isWebVisible = isWebVisible;
        if(objectContext != null) {
            objectContext.propertyChanged(this, IS_WEB_VISIBLE_PROPERTY, oldIsWebVisible, isWebVisible);
        }
    }

    public java.util.Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,
                false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY,
                false);
        }
        Object oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public String getName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY,
                false);
        }
        return name;
    }

    public void setName(String name) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY,
                false);
        }
        Object oldName = this.name;
        this.name = name;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldName, name);
        }
    }

    public Integer getNodeType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NODE_TYPE_PROPERTY,
                false);
        }
        return nodeType;
    }

    public void setNodeType(Integer nodeType) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NODE_TYPE_PROPERTY,
                false);
        }
        Object oldNodeType = this.nodeType;
        this.nodeType = nodeType;
        if(objectContext != null) {
            objectContext.propertyChanged(this, NODE_TYPE_PROPERTY, oldNodeType, nodeType);
        }
    }

    public String getShortName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SHORT_NAME_PROPERTY,
                false);
        }
        return shortName;
    }

    public void setShortName(String shortName) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SHORT_NAME_PROPERTY,
                false);
        }
        Object oldShortName = this.shortName;
        this.shortName = shortName;
        if(objectContext != null) {
            objectContext.propertyChanged(this, SHORT_NAME_PROPERTY, oldShortName, shortName);
        }
    }

    public Integer getSpecialType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_TYPE_PROPERTY,
                false);
        }
        return specialType;
    }

    public void setSpecialType(Integer specialType) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_TYPE_PROPERTY,
                false);
        }
        Object oldSpecialType = this.specialType;
        this.specialType = specialType;
        if(objectContext != null) {
            objectContext.propertyChanged(this, SPECIAL_TYPE_PROPERTY, oldSpecialType, specialType);
        }
    }

    public Integer getWeight() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WEIGHT_PROPERTY,
                false);
        }
        return weight;
    }

    public void setWeight(Integer weight) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WEIGHT_PROPERTY,
                false);
        }
        Object oldWeight = this.weight;
        this.weight = weight;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WEIGHT_PROPERTY, oldWeight, weight);
        }
    }

    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,
                false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY,
                false);
        }
        Object oldWillowId = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    @Override
    public List<TagAttachmentRelation> getAttachmentRelations() {
        // Passing true lets the context resolve the relationship if it is still a fault, before it
        // is copied.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY,
                true);
        }
        // The list is copied and then wrapped. The caller cannot change this tag's list through
        // the result, and later adds or removes do not show up in a list that was already
        // returned.
        return Collections.unmodifiableList(new ArrayList<TagAttachmentRelation>(attachmentRelations));
    }

    public void addToAttachmentRelations(TagAttachmentRelation obj) {
        if(objectContext != null) {
            // try to convert argument to the local DataObject...
            if (obj != null) {
                // The argument is replaced by the object with the same ObjectId registered in this
                // tag's context, so the list never holds an instance from another context. A null
                // argument skips the lookup and is added as null.
                obj = (TagAttachmentRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY,
                true);
        }
        // Without a context the argument is added exactly as given. Duplicates are not checked
        // here; only addValueForKey checks for them.
        this.attachmentRelations.add(obj);
        // todo: handle the inverse...
    }

    public void removeFromAttachmentRelations(TagAttachmentRelation obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY,
                true);
        }
        // Removal relies on the list's equals-based remove, so only the first matching entry is
        // dropped. A missing object leaves the list unchanged.
        this.attachmentRelations.remove(obj);
        // todo: handle the inverse...
    }
        
    public List<Tag> getChildTags() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY,
                true);
        }
        return Collections.unmodifiableList(new ArrayList<Tag>(childTags));
    }

    public void addToChildTags(Tag obj) {
        if(objectContext != null) {
            // try to convert argument to the local DataObject...
            if (obj != null) {
                obj = (Tag)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY,
                true);
        }
        this.childTags.add(obj);
        // todo: handle the inverse...
    }

    public void removeFromChildTags(Tag obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CHILD_TAGS_PROPERTY,
                true);
        }
        this.childTags.remove(obj);
        // todo: handle the inverse...
    }
        
    public Tag getParentTag() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PARENT_TAG_PROPERTY,
                true);
        }
        // getValue on the holder returns the related tag, or null when there is no parent.
        return (Tag)this.parentTag.getValue();
    }

    public void setParentTag(Tag parentTag) {
        if (parentTag != null) {
            // Convert the persistent object argument to local ObjectContext
            parentTag = (Tag)getObjectContext().localObject(parentTag.getObjectId(), null);
        }
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PARENT_TAG_PROPERTY,
                true);
        }
        // Setting null through the holder clears the parent link.
        this.parentTag.setValue(parentTag);
    }
    

    public List<TagRelation> getTagRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY,
                true);
        }
        return Collections.unmodifiableList(new ArrayList<TagRelation>(tagRelations));
    }

    public void addToTagRelations(TagRelation obj) {
        if(objectContext != null) {
            // try to convert argument to the local DataObject...
            if (obj != null) {
                obj = (TagRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY,
                true);
        }
        this.tagRelations.add(obj);
        // todo: handle the inverse...
    }

    public void removeFromTagRelations(TagRelation obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAG_RELATIONS_PROPERTY,
                true);
        }
        this.tagRelations.remove(obj);
        // todo: handle the inverse...
    }
        
    public List<TagRequirement> getTagRequirements() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY,
                true);
        }
        return Collections.unmodifiableList(new ArrayList<TagRequirement>(tagRequirements));
    }

    public void addToTagRequirements(TagRequirement obj) {
        if(objectContext != null) {
            // try to convert argument to the local DataObject...
            if (obj != null) {
                obj = (TagRequirement)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY,
                true);
        }
        this.tagRequirements.add(obj);
        // todo: handle the inverse...
    }

    public void removeFromTagRequirements(TagRequirement obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAG_REQUIREMENTS_PROPERTY,
                true);
        }
        this.tagRequirements.remove(obj);
        // todo: handle the inverse...
    }
        
    @Override
    public List<TagTagRelation> getTaggingRelations() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY,
                true);
        }
        return Collections.unmodifiableList(new ArrayList<TagTagRelation>(taggingRelations));
    }

    public void addToTaggingRelations(TagTagRelation obj) {
        if(objectContext != null) {
            // try to convert argument to the local DataObject...
            if (obj != null) {
                obj = (TagTagRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY,
                true);
        }
        this.taggingRelations.add(obj);
        // todo: handle the inverse...
    }

    public void removeFromTaggingRelations(TagTagRelation obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY,
                true);
        }
        this.taggingRelations.remove(obj);
        // todo: handle the inverse...
    }
        

    /**
     * Returns an unmodifiable set of the property names of this entity, attributes and relationships.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Gives the Java type behind each property name. For a to-many relationship it returns the
     * element type, not List. For example, "childTags" yields Tag.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("contents".equals(key)) {
            return String.class;
        } else if ("createdOn".equals(key)) {
            return java.util.Date.class;
        } else if ("id".equals(key)) {
            return Long.class;
        } else if ("isVocabulary".equals(key)) {
            return Boolean.class;
        } else if ("isWebVisible".equals(key)) {
            return Boolean.class;
        } else if ("modifiedOn".equals(key)) {
            return java.util.Date.class;
        } else if ("name".equals(key)) {
            return String.class;
        } else if ("nodeType".equals(key)) {
            return Integer.class;
        } else if ("shortName".equals(key)) {
            return String.class;
        } else if ("specialType".equals(key)) {
            return Integer.class;
        } else if ("weight".equals(key)) {
            return Integer.class;
        } else if ("willowId".equals(key)) {
            return Long.class;
        } else if ("attachmentRelations".equals(key)) {
            return TagAttachmentRelation.class;
        } else if ("childTags".equals(key)) {
            return Tag.class;
        } else if ("parentTag".equals(key)) {
            return Tag.class;
        } else if ("tagRelations".equals(key)) {
            return TagRelation.class;
        } else if ("tagRequirements".equals(key)) {
            return TagRequirement.class;
        } else if ("taggingRelations".equals(key)) {
            return TagTagRelation.class;
        } else {
            // Any name not matched above is resolved by PersistentObject's static lookup.
            return PersistentObject.getDataTypeForKey(key);
        }
    }

    @Override
    public void setValueForKey(String key, Object obj) {
        // A null key is ignored silently, with no exception.
        if(key == null)
        {
          return;
        }
        // Compares the new value with the current one and returns early when they match, so no
        // setter runs and no change is reported. Only BigDecimal, Integer, String and Date values
        // get this check. Boolean, Long and Tag values always reach the setter when both sides are
        // non-null.
        if (obj != null && getValueForKey(key) != null)
        {
          if (obj instanceof BigDecimal)
          {
            // compareTo ignores scale, so setting 1.00 over a stored 1.0 counts as unchanged even
            // though equals would treat them as different.
            if (((BigDecimal)obj).compareTo((BigDecimal)getValueForKey(key)) == 0)
            {
              return;
            }
          }
          else if (obj instanceof Integer)
          {
            if (((Integer)obj).compareTo((Integer)getValueForKey(key)) == 0)
            {
              return;
            }
          }
          else if (obj instanceof String)
          {
            if (((String)obj).equals(getValueForKey(key)))
            {
              return;
            }
          }
          else if (obj instanceof java.util.Date)
          {
            // Dates are compared by instant. A different Date object holding the same time is
            // treated as no change.
            if (((java.util.Date)obj).compareTo((java.util.Date)getValueForKey(key)) == 0)
            {
              return;
            }
          }
        }
        else if (obj == null && getValueForKey(key) == null)
        {
          return;
        }
        // Each name casts obj to that property's type, so the value passed must already have the
        // right type.
        if ("contents".equals(key)) {
            this.setContents((String)obj);
        } else if ("createdOn".equals(key)) {
            this.setCreatedOn((java.util.Date)obj);
        } else if ("id".equals(key)) {
            this.setId((Long)obj);
        } else if ("isVocabulary".equals(key)) {
            this.setIsVocabulary((Boolean)obj);
        } else if ("isWebVisible".equals(key)) {
            this.setIsWebVisible((Boolean)obj);
        } else if ("modifiedOn".equals(key)) {
            this.setModifiedOn((java.util.Date)obj);
        } else if ("name".equals(key)) {
            this.setName((String)obj);
        } else if ("nodeType".equals(key)) {
            this.setNodeType((Integer)obj);
        } else if ("shortName".equals(key)) {
            this.setShortName((String)obj);
        } else if ("specialType".equals(key)) {
            this.setSpecialType((Integer)obj);
        } else if ("weight".equals(key)) {
            this.setWeight((Integer)obj);
        } else if ("willowId".equals(key)) {
            this.setWillowId((Long)obj);
        } else if ("parentTag".equals(key)) {
            this.setParentTag((Tag)obj);
        } else {
            super.setValueForKey(key, obj);
        }
    }

    @Override
    public Object getValueForKey(String key) {
        // For to-many names the value returned is the unmodifiable copy made by the matching
        // getter.
        if ("contents".equals(key)) {
            return this.getContents();
        } else if ("createdOn".equals(key)) {
            return this.getCreatedOn();
        } else if ("id".equals(key)) {
            return this.getId();
        } else if ("isVocabulary".equals(key)) {
            return this.getIsVocabulary();
        } else if ("isWebVisible".equals(key)) {
            return this.getIsWebVisible();
        } else if ("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        } else if ("name".equals(key)) {
            return this.getName();
        } else if ("nodeType".equals(key)) {
            return this.getNodeType();
        } else if ("shortName".equals(key)) {
            return this.getShortName();
        } else if ("specialType".equals(key)) {
            return this.getSpecialType();
        } else if ("weight".equals(key)) {
            return this.getWeight();
        } else if ("willowId".equals(key)) {
            return this.getWillowId();
        } else if ("attachmentRelations".equals(key)) {
            return this.getAttachmentRelations();
        } else if ("childTags".equals(key)) {
            return this.getChildTags();
        } else if ("parentTag".equals(key)) {
            return this.getParentTag();
        } else if ("tagRelations".equals(key)) {
            return this.getTagRelations();
        } else if ("tagRequirements".equals(key)) {
            return this.getTagRequirements();
        } else if ("taggingRelations".equals(key)) {
            return this.getTaggingRelations();
        } else {
            return super.getValueForKey(key);
        }
    }

    @Override
    public void addValueForKey(String key, Object obj) {
        if(key == null)
        {
          return;
        }
        // The key is assumed to name a list-valued property, so its current value is read as a
        // List to check for duplicates.
        List propertyValue = (List)getValueForKey(key);
        if(propertyValue != null)
        {
          for(int i = 0; i < propertyValue.size(); i++)
          {
            // If an existing element equals obj, the add is skipped, so repeating an add leaves
            // the list unchanged. For example, adding the same child tag twice stores it only
            // once.
            if(propertyValue.get(i).equals(obj))
            {
              return;
            }
          }
        }
        if ("attachmentRelations".equals(key)) {
            this.addToAttachmentRelations((TagAttachmentRelation)obj);
        } else if ("childTags".equals(key)) {
            this.addToChildTags((Tag)obj);
        } else if ("tagRelations".equals(key)) {
            this.addToTagRelations((TagRelation)obj);
        } else if ("tagRequirements".equals(key)) {
            this.addToTagRequirements((TagRequirement)obj);
        } else if ("taggingRelations".equals(key)) {
            this.addToTaggingRelations((TagTagRelation)obj);
        } else {
            // Names not handled here, including attribute names, are passed to the superclass's
            // addValueForKey.
            super.addValueForKey(key, obj);
        }
    }

    @Override
    public void removeValueForKey(String key, Object obj) {
        if(key == null)
        {
          return;
        }
        // Unlike addValueForKey, removal has no up-front check and goes straight to the typed
        // remove method.
        if ("attachmentRelations".equals(key)) {
            this.removeFromAttachmentRelations((TagAttachmentRelation)obj);
        } else if ("childTags".equals(key)) {
            this.removeFromChildTags((Tag)obj);
        } else if ("tagRelations".equals(key)) {
            this.removeFromTagRelations((TagRelation)obj);
        } else if ("tagRequirements".equals(key)) {
            this.removeFromTagRequirements((TagRequirement)obj);
        } else if ("taggingRelations".equals(key)) {
            this.removeFromTaggingRelations((TagTagRelation)obj);
        } else {
            super.removeValueForKey(key, obj);
        }
    }

    @Override
    public void validateForSave(ValidationResult validationResult) {

        // validate attribute length
        if (this.getContents() != null && this.getContents().length() > 32000) {
            validationResult.addFailure(ValidationFailure.validationFailure(this,
            "contents",
            "The maximum width for this field is 32000."));
        }

        // validate attribute length
        if (this.getName() != null && this.getName().length() > 512) {
            validationResult.addFailure(ValidationFailure.validationFailure(this,
            "name",
            "The maximum width for this field is 512."));
        }

        // validate attribute length
        if (this.getShortName() != null && this.getShortName().length() > 128) {
            validationResult.addFailure(ValidationFailure.validationFailure(this,
            "shortName",
            "The maximum width for this field is 128."));
        }

        // The superclass's validation runs after this entity's field checks and adds its failures
        // to the same result.
        super.validateForSave(validationResult);
    }

}
