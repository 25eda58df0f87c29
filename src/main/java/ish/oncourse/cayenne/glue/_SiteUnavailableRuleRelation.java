/*
 * Adds a to-one Site link to the UnavailableRuleRelation entity, named by SITE_PROPERTY. The link
 * can be reached through getSite and setSite or through the generic KeyCoding methods. Those
 * methods handle the site key here and hand every other key to the parent class. Each accessor
 * lets the object context prepare the property before the value holder is used. setValueForKey
 * avoids a write when the incoming value equals what getValueForKey already returns.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.UnavailableRuleRelation;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SiteUnavailableRuleRelation extends UnavailableRuleRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /* Relationship name */
    public static final String SITE_PROPERTY = "site";

    /**
     * Built once at class load: the parent keys are copied first, then site is appended, and the
     * result is exposed read-only.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> tmp = new LinkedHashSet<String>();
        tmp.addAll(UnavailableRuleRelation._PropertyKeys);
        tmp.add(SITE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(tmp);
    }

    private ValueHolder site;

    public Site getSite()  {        
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }
        return (Site)site.getValue();
    }

    public void setSite(Site value) {
        if(value != null) {
            // Moves the incoming Site into this object's context before it is stored, so both
            // sides of the link share a context.
            value = (Site)getObjectContext().localObject(value.getObjectId(), null);
        }      
        if(objectContext != null) {
            objectContext.prepareForAccess(this, SITE_PROPERTY, true);
        }
        this.site.setValue(value);      
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Resolves the declared type of a key: site maps to Site.class and anything else is answered
     * by UnavailableRuleRelation.
     */
    public static Class<?> getDataTypeForKey(String propertyName) {
        if(SITE_PROPERTY.equals(propertyName)){
            return Site.class;
        }
        return UnavailableRuleRelation.getDataTypeForKey(propertyName);
    }

    public void setValueForKey(String key, Object value){        
        if(key==null){
            return;
        }
        // Returns only when both the new and the current value are null; a change from null or to
        // null continues to the write.
        if(value == null || getValueForKey(key)==null){
            if(value == null && getValueForKey(key)==null){
                return;
            }
        }else{
            // Non-null values are checked per type: Date values are equal when compareTo is 0,
            // Strings when equals holds, and unlisted types skip the check and are always written.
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
        
        if(SITE_PROPERTY.equals(key)){
            setSite((Site)value);
            return;
        }

        super.setValueForKey(key, value);
    }

    public Object getValueForKey(String key){
        if(SITE_PROPERTY.equals(key)){
            return getSite();
        }
        return super.getValueForKey(key);
    }
    
    public void addValueForKey(String key, Object value){
        if(key==null){
            return;
        }
        // Fetches the key's current value as a List and stops if an equal element is already
        // present, so repeated adds of one value leave a single entry.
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
