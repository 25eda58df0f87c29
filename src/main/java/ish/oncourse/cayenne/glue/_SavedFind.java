/*
 * Represents a saved search record holding a name, an expression string, a table name, creation
 * and modification dates, and a link to a system user. When the object is in a context, each
 * attribute accessor calls prepareForAccess on it, and each attribute setter also reports old and
 * new values through propertyChanged; the system user goes through a ValueHolder instead. The
 * string-keyed methods map the six keys onto these accessors and defer unknown keys to
 * PersistentObject. validateForSave enforces width limits on three string fields before the
 * superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.SystemUser;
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
 * A record of a search expression created and saved by a system user.
 */
public abstract class _SavedFind extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EXPRESSION_STRING_PROPERTY = "expressionString";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String TABLE_NAME_PROPERTY = "tableName";
    public static final String SYSTEM_USER_PROPERTY = "systemUser";

    /**
     * Lists only the six keys declared here, in declaration order; no PersistentObject keys are
     * copied in, although getDataTypeForKey and the value methods still fall back to the
     * superclass for other keys.
     */
    public static final Set<String> _PropertyKeys;


    private Date createdOn;
    private String expressionString;
    private Date modifiedOn;
    private String name;
    private String tableName;
    /**
     * The system user is held in a ValueHolder and is reached only through its getValue and
     * setValue.
     */
    private ValueHolder systemUser;

    static {
        Set<String> s = new LinkedHashSet<String>();
        	s.add(CREATED_ON_PROPERTY);
		s.add(EXPRESSION_STRING_PROPERTY);
		s.add(MODIFIED_ON_PROPERTY);
		s.add(NAME_PROPERTY);
		s.add(TABLE_NAME_PROPERTY);
		s.add(SYSTEM_USER_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(s);
    }

    public Date getCreatedOn() {
        if (this.objectContext != null) {
              // False is the lazy-faulting flag used by every attribute accessor here; only the
              // system user accessors pass true.
              this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // Capturing the old date before the assignment lets propertyChanged hand the context both
        // values; every attribute setter in this class repeats the same pattern.
        Date old = this.createdOn;
        this.createdOn = createdOn;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
        }
    }

    public String getExpressionString() {
        if (this.objectContext != null) {
              this.objectContext.prepareForAccess(this, EXPRESSION_STRING_PROPERTY, false);
        }
        return this.expressionString;
    }

    public void setExpressionString(String expressionString) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, EXPRESSION_STRING_PROPERTY, false);
        }
        String old = this.expressionString;
        this.expressionString = expressionString;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, EXPRESSION_STRING_PROPERTY, old, expressionString);
        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
              this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date old = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
        }
    }

    public String getName() {
        if (this.objectContext != null) {
              this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String old = this.name;
        this.name = name;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, NAME_PROPERTY, old, name);
        }
    }

    public String getTableName() {
        if (this.objectContext != null) {
              this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        return this.tableName;
    }

    public void setTableName(String tableName) {
        if (this.objectContext != null) {
           this.objectContext.prepareForAccess(this, TABLE_NAME_PROPERTY, false);
        }
        String old = this.tableName;
        this.tableName = tableName;
        if (this.objectContext != null) {
           this.objectContext.propertyChanged(this, TABLE_NAME_PROPERTY, old, tableName);
        }
    }

    /**
     * The systemUser who created this saved filter.
     */
    public  SystemUser getSystemUser() {
        if (this.objectContext != null) {
                this.objectContext.prepareForAccess(this, SYSTEM_USER_PROPERTY, true);
        }
        // The holder's value is cast to SystemUser after the context has been prepared for a
        // relationship read.
        return (SystemUser)this.systemUser.getValue();
    }

    /**
     * The systemUser who created this saved filter.
     */
    public void setSystemUser( SystemUser systemUser) {
        	// A non-null user is replaced by the object with the same ObjectId in this saved
        	// find's context, so the holder keeps that context's instance; null clears the link.
        	SystemUser tempObj = (systemUser == null) ? null : (SystemUser)this.getObjectContext().localObject(systemUser.getObjectId(), null);
        if (this.objectContext != null) {
               this.objectContext.prepareForAccess(this, SYSTEM_USER_PROPERTY, true);
        }
        this.systemUser.setValue(tempObj);
    }

    public static Set<String> getEntityPropertyKeys () {
        return _PropertyKeys;
    }

    /**
     * Maps each declared key to its Java type: two Dates, three Strings and SystemUser. Any other
     * key, including null, goes to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey (String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (EXPRESSION_STRING_PROPERTY.equals(key)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (TABLE_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (SYSTEM_USER_PROPERTY.equals(key)) {
            return SystemUser.class;
        }


        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // Skips redundant writes. For createdOn, a new Date(t) over a stored Date with the same
        // millisecond value t compares as 0 and returns early, so no propertyChanged is raised. A
        // new value over null, or null over a value, always continues to the setter.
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
        // Each declared key reaches its typed setter through a cast, so a value of the wrong type
        // throws ClassCastException; unmatched keys fall through to the superclass.
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
            return;
        }
        if (EXPRESSION_STRING_PROPERTY.equals(key)) {
            this.setExpressionString((String)value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            this.setName((String)value);
            return;
        }
        if (TABLE_NAME_PROPERTY.equals(key)) {
            this.setTableName((String)value);
            return;
        }
        if (SYSTEM_USER_PROPERTY.equals(key)) {
            this.setSystemUser((SystemUser)value);
            return;
        }


        super.setValueForKey(key, value);
    }

    /**
     * Every lookup goes through the typed getter, so reading by key triggers the same
     * prepareForAccess call as a direct read.
     */
    @Override
    public Object getValueForKey (String key) {
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (EXPRESSION_STRING_PROPERTY.equals(key)) {
            return this.getExpressionString();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (NAME_PROPERTY.equals(key)) {
            return this.getName();
        }
        if (TABLE_NAME_PROPERTY.equals(key)) {
            return this.getTableName();
        }
        if (SYSTEM_USER_PROPERTY.equals(key)) {
            return this.getSystemUser();
        }


        return super.getValueForKey(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addValueForKey (String key, Object value) {
        if (key == null) {
            return;
        }
        // The key's current value is cast to List. If it is null, the scan is skipped; otherwise
        // the add is dropped when an element equal to the value is already present.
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
        // A null key is ignored here rather than passed to the superclass.
        if (key == null) {
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // Each limit is checked separately, so one save can collect several failures. A
        // 5001-character expression and a 501-character name give two failures, while a
        // 100-character table name passes; null fields are not checked.
        if (this.getExpressionString() != null && this.getExpressionString().length() > 5000) {
            result.addFailure(ValidationFailure.validationFailure(this, EXPRESSION_STRING_PROPERTY, "The maximum width for this field is 5000."));
        }
        if (this.getName() != null && this.getName().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 500."));
        }
        if (this.getTableName() != null && this.getTableName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, TABLE_NAME_PROPERTY, "The maximum width for this field is 100."));
        }
        // Superclass failures are added to the same result after this class's own.
        super.validateForSave(result);
    }
}
