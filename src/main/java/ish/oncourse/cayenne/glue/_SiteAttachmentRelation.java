/*
 * Adds a to-one link from an attachment relation to a Site on top of the AttachmentRelation
 * entity. The link can be reached through typed accessors or through string-keyed KeyCoding calls.
 * The key-based methods compare the key with ATTACHED_SITE_PROPERTY and send a match to
 * getAttachedSite or setAttachedSite. Every other key goes up to AttachmentRelation. Both
 * accessors first ask the object context, when one is set, to prepare the property for access
 * before they touch the value holder. setValueForKey reads the current value first and returns
 * early when the write would change nothing.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Site;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SiteAttachmentRelation extends AttachmentRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /* Relationship name */
    public static final String ATTACHED_SITE_PROPERTY = "attachedSite";

    /**
     * Holds the parent's keys in their insertion order, followed by attachedSite; the wrapped set
     * rejects changes from callers.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> tmp = new LinkedHashSet<String>();
        tmp.addAll(AttachmentRelation._PropertyKeys);
        tmp.add(ATTACHED_SITE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(tmp);
    }

    private ValueHolder attachedSite;

    public Site getAttachedSite()  {        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_SITE_PROPERTY, true);
        }
        return (Site)attachedSite.getValue();
    }

    public void setAttachedSite(Site value) {
        if(value != null) {
            // Swaps the caller's Site for the instance registered in this object's own context, so
            // the stored value belongs to the same context as this relation.
            value = (Site)getObjectContext().localObject(value.getObjectId(), null);
        }      
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_SITE_PROPERTY, true);
        }
        this.attachedSite.setValue(value);      
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String propertyName) {
        if(ATTACHED_SITE_PROPERTY.equals(propertyName)){
            return Site.class;
        }
        return AttachmentRelation.getDataTypeForKey(propertyName);
    }

    public void setValueForKey(String key, Object value){        
        if(key==null){
            return;
        }
        // When both values are null there is no change and the call ends here; when exactly one is
        // null the call falls through to the write.
        if(value == null || getValueForKey(key)==null){
            if(value == null && getValueForKey(key)==null){
                return;
            }
        }else{
            // Non-null values are compared by type: a BigDecimal 1.0 against a stored 1.00 gives
            // compareTo 0 and skips the write, while values of any other type are always written.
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
        
        if(ATTACHED_SITE_PROPERTY.equals(key)){
            setAttachedSite((Site)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key){
        if(ATTACHED_SITE_PROPERTY.equals(key)){
            return getAttachedSite();
        }
        return super.getValueForKey(key);
    }
    
    public void addValueForKey(String key, Object value){
        if(key==null){
            return;
        }
        // Reads the key's current value as a List and returns without adding if an element already
        // equals the new value, so a list [a, b] given b stays unchanged.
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
