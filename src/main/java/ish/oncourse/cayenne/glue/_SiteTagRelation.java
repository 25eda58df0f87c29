/*
 * Adds a to-one link from a tag relation to a Site on top of the TagRelation entity. The link can
 * be reached through typed accessors or through string-keyed KeyCoding calls. Any key equal to
 * TAGGED_SITE_PROPERTY is handled here through getTaggedSite or setTaggedSite, and every other key
 * is delegated to TagRelation. Before the value holder is read or written, the object context, if
 * present, is asked to prepare the taggedSite property for access. Writes by key are skipped when
 * the new value matches the current one.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.TagRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SiteTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /* Relationship name */
    public static final String TAGGED_SITE_PROPERTY = "taggedSite";

    /**
     * Parent keys keep their order and taggedSite is appended last; a duplicate would be absorbed
     * by the set, and the unmodifiable wrapper blocks later edits.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> tmp = new LinkedHashSet<String>();
        tmp.addAll(TagRelation._PropertyKeys);
        tmp.add(TAGGED_SITE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(tmp);
    }

    private ValueHolder taggedSite;

    public Site getTaggedSite()  {        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_SITE_PROPERTY, true);
        }
        return (Site)taggedSite.getValue();
    }

    public void setTaggedSite(Site value) {
        if(value != null) {
            // Replaces the passed Site with its counterpart in this object's context, so the
            // relationship never points at an object from another context.
            value = (Site)getObjectContext().localObject(value.getObjectId(), null);
        }      
        if(objectContext != null) {
            objectContext.prepareForAccess(this, TAGGED_SITE_PROPERTY, true);
        }
        this.taggedSite.setValue(value);      
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Static lookup that answers Site.class for taggedSite and otherwise asks TagRelation's own
     * static lookup.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if(TAGGED_SITE_PROPERTY.equals(propertyName)){
            return Site.class;
        }
        return TagRelation.getDataTypeForKey(propertyName);
    }

    public void setValueForKey(String key, Object value){        
        if(key==null){
            return;
        }
        // A null new value and a null current value count as equal and end the call; a mix of null
        // and non-null always proceeds to the write.
        if(value == null || getValueForKey(key)==null){
            if(value == null && getValueForKey(key)==null){
                return;
            }
        }else{
            // Equality depends on the runtime type: an Integer 5 against a stored 5 returns early,
            // and a Site or any other type is never compared and always reaches the setter.
            if(value instanceof BigDecimal){
                if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key))==0){
                    return;
                }
            }else if(value instanceof Integer){
                if(((Integer)value).compareTo((Integer)getValueForKey(key))==0){
                    return;
                }
            }else if(value instanceof String){
                if(((String)value).equals((String)getValueForKey(key))){
                    return;
                }
            }else if(value instanceof Date){
                if(((Date)value).compareTo((Date)getValueForKey(key))==0){
                    return;
                }
            }
        }
        
        if(TAGGED_SITE_PROPERTY.equals(key)){
            setTaggedSite((Site)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key){
        if(TAGGED_SITE_PROPERTY.equals(key)){
            return getTaggedSite();
        }
        return super.getValueForKey(key);
    }
    
    public void addValueForKey(String key, Object value){
        if(key==null){
            return;
        }
        // Treats the key's current value as a List and leaves it unchanged if any element equals
        // the value, so adding x to [x] does nothing.
        java.util.List toBeSavedValue = (java.util.List)getValueForKey(key);
        if(toBeSavedValue!=null){
            for(int i=0;i<toBeSavedValue.size();i++){
                if(toBeSavedValue.get(i).equals(value)){
                    return;
                }
            }
        }
        super.addValueForKey(key, value);
    }

    public void removeValueForKey(String key, Object value){
        if(key==null){
            return;
        }
        super.removeValueForKey(key, value);
    }
    
	public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}

}
