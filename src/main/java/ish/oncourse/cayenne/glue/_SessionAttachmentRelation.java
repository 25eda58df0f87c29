/*
 * Links an attachment relation to one session through a single to-one property, attachedSession,
 * added on top of AttachmentRelation. The typed getter and setter go through the Cayenne context
 * in the same way as the session's to-one accessors. The KeyCoding methods handle that one key and
 * pass every other key to the parent class.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.AttachmentRelation;
import ish.oncourse.cayenne.Session;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _SessionAttachmentRelation extends AttachmentRelation implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final String ATTACHED_SESSION_PROPERTY = "attachedSession";

    public static final Set<String> _PropertyKeys;

    static {
        Set<String> keys = new LinkedHashSet<String>();
        // Inherited keys are added first, so iteration lists them before attachedSession.
        keys.addAll(AttachmentRelation._PropertyKeys);
        keys.add(ATTACHED_SESSION_PROPERTY);
        
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    
    
    private ValueHolder attachedSession;
 

    public Session getAttachedSession() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_SESSION_PROPERTY, true);
        }
        return (Session)this.attachedSession.getValue();
    }
    
    public void setAttachedSession(Session aValue) {
        // A non-null session is replaced by the instance this relation's context holds for the
        // same ObjectId before the holder stores it; null unlinks the session.
        if(aValue != null)
            aValue = (Session)getObjectContext().localObject(aValue.getObjectId(), null);
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHED_SESSION_PROPERTY, true);
        }
        this.attachedSession.setValue(aValue);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }
    
    public static Class<?> getDataTypeForKey(String key) {
        if ("attachedSession".equals(key)) {
            return Session.class;
        }
        // Every key other than attachedSession takes its type from AttachmentRelation.
        return AttachmentRelation.getDataTypeForKey(key);
            
    }

	@Override
	public void setValueForKey(String key, Object val) {	
		if(key == null)
			return;

		// Same unchanged-value filter as on the session side. BigDecimal, Integer, String and Date
		// compare by value, and two nulls return early. Anything else, including a Session, goes
		// on to the setter.
		if((val != null) && (getValueForKey(key) != null)) {
			if(val instanceof java.math.BigDecimal) {
				if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0)
					return;
			} else if(val instanceof java.lang.Integer) {
				if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0)
					return;
			} else if(val instanceof java.lang.String) {
				if(((String)val).equals(getValueForKey(key))) {
					return;
				}
			} else if(val instanceof java.util.Date) {
				if(((Date)val).compareTo((Date)getValueForKey(key)) == 0)
					return;
			}
		} else if((val == null) && (getValueForKey(key) == null))
			return;

	    if ("attachedSession".equals(key)) { 
	 		setAttachedSession((Session)val);
	 		return;
	     }
	    super.setValueForKey(key, val);
	 }
		
	
	public Object getValueForKey(String key) {
		if("attachedSession".equals(key)) {
			return getAttachedSession();
		}
		return super.getValueForKey(key);
	}


	public void addValueForKey(String key, Object val) {	
		if(key == null)
			return;
	
		// Duplicate guard only: this class adds no to-many property, so after the check every add
		// goes to the superclass. The key must name a list-valued property, since the current
		// value is cast to List.
		List list = (List)getValueForKey(key);
		if(list != null) {
			for(int i=0; i<list.size(); i++) {
				if(list.get(i).equals(val))
					return;
			}
		}
		super.addValueForKey(key,val);
	}
	
	
		
	public void removeValueForKey(String key, Object val) {
	    if(key == null)
	       return;
		// Only the null-key check is added here; all removal is left to the superclass.
		super.removeValueForKey(key,val);
	}
   
   	   
	public void validateForSave(ValidationResult validationResult) {
		super.validateForSave(validationResult);
	}
	   
}
