/*
 * Gives a tag relation a to-one link to a report and exposes that link both through a typed getter
 * and setter and through string-keyed access. The key-coding methods check for the report key
 * first and hand every other key to the tag relation superclass. The report property therefore
 * sits on top of the inherited properties. A write by key returns early when the new value equals
 * the current one, before the typed setter is reached.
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

public abstract class _ReportTagRelation extends ish.oncourse.cayenne.TagRelation implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final String TAGGED_REPORT_PROPERTY = "taggedReport";

    public static final Set<String> _PropertyKeys;

    static {
        // Parent keys are added first and the LinkedHashSet keeps insertion order, so the report
        // key always comes last; the set is then wrapped read-only.
        Set<String> pk = new LinkedHashSet<>();
        pk.addAll(ish.oncourse.cayenne.TagRelation._PropertyKeys);
        pk.add(TAGGED_REPORT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(pk);
    }

	private ValueHolder taggedReport;

    public ish.oncourse.cayenne.Report getTaggedReport() {
        // Asks the object context to resolve this object and its report relationship before the
        // holder is read; with no context the holder is read as it stands.
        if(objectContext != null) {
            objectContext.prepareForAccess(this, "taggedReport", true);
        }
        return (ish.oncourse.cayenne.Report)taggedReport.getValue();
    }

    public void setTaggedReport(ish.oncourse.cayenne.Report taggedReport) {
        // Swaps the given report for the instance with the same ObjectId in this object's own
        // context, so the link does not point into another context; null clears the link.
        if(taggedReport != null) {
            taggedReport = (ish.oncourse.cayenne.Report)getObjectContext().localObject(taggedReport.getObjectId(),null);
        }
        

        if(objectContext != null) {
            objectContext.prepareForAccess(this, "taggedReport", true);
        }
        this.taggedReport.setValue(taggedReport);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if(TAGGED_REPORT_PROPERTY.equals(key)) {
            return ish.oncourse.cayenne.Report.class;
        }
        return ish.oncourse.cayenne.TagRelation.getDataTypeForKey(key);
    }

        
    public void setValueForKey(String key, Object val) {

        if(key == null) {
            return;
        }

        // Returns early when nothing would change. BigDecimal and Date are compared with
        // compareTo, so 1.0 and 1.00 count as equal, Integer and String by value, and two nulls
        // count as unchanged. Other types, such as a Report, are not compared and always reach the
        // setter.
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
        
        if(TAGGED_REPORT_PROPERTY.equals(key)) {
            setTaggedReport((ish.oncourse.cayenne.Report)val);
            return;
        }
        super.setValueForKey(key, val);
    }

    
    public Object getValueForKey(String key) {
        
         if(TAGGED_REPORT_PROPERTY.equals(key)) {
            return getTaggedReport();
        }
        return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // An element equal to val already in the current list ends the call, so repeated adds do
        // not create duplicates.
        List<Object> list = (List) getValueForKey(key);
        
        if(list != null) {
            for(int i=0; i < list.size(); i++) {
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }
        
        super.addValueForKey(key, val);
    }

    public void removeValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        super.removeValueForKey(key, val);
    }

    public void validateForSave(org.apache.cayenne.validation.ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }
 
}
