/*
 * Extends TagRelation with one to-one link to a Tutor and adds that property to the parent's
 * string-keyed access. The key set, type lookup, reads and writes handle the tagged tutor key
 * first and pass every other key to TagRelation. Writes that would not change the current value
 * return early, and validation adds nothing beyond the parent's.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.Tutor;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.ValueHolder;
import org.apache.cayenne.validation.ValidationResult;

public abstract class _TutorTagRelation extends TagRelation implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String TAGGED_TUTOR_PROPERTY = "taggedTutor";

    public static final Set<String> _PropertyKeys;
    static {
        // Parent keys come first and taggedTutor last, since LinkedHashSet keeps insertion order;
        // the result is unmodifiable.
        Set<String> keys = new LinkedHashSet<String>();
        keys.addAll(TagRelation._PropertyKeys);
        keys.add(TAGGED_TUTOR_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private ValueHolder taggedTutor;

    public Tutor getTaggedTutor() {
        if (objectContext != null) objectContext.prepareForAccess(this, TAGGED_TUTOR_PROPERTY, true);
        return (Tutor)taggedTutor.getValue();
    }

    public void setTaggedTutor(Tutor taggedTutor) {
        // A non-null tutor is replaced by the instance with the same ObjectId in this object's
        // context, which requires a context to be set; null skips the lookup and clears the link.
        if (taggedTutor != null) {
            taggedTutor = (Tutor)getObjectContext().localObject(taggedTutor
                .getObjectId(), null);
        }
        if (objectContext != null) objectContext.prepareForAccess(this, TAGGED_TUTOR_PROPERTY, true);
        this.taggedTutor.setValue(taggedTutor);
    }



    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (TAGGED_TUTOR_PROPERTY.equals(key)) {
            return Tutor.class;
        }

        return TagRelation.getDataTypeForKey(key);
    }

    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }

        // Unchanged values return early: String is compared with equals, and BigDecimal, Integer
        // and Date with compareTo. For the taggedTutor key a Tutor value is not compared and
        // always reaches setTaggedTutor.
        if(val != null && getValueForKey(key) != null){
            if(val instanceof BigDecimal){
                if(((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0){
                    return;
                }
            }else if(val instanceof Integer){
                if(((Integer)val).compareTo((Integer)getValueForKey(key)) == 0){
                    return;
                }
            }else if(val instanceof String){
                if(((String)val).equals(getValueForKey(key))){
                    return;
                }
            }else if(val instanceof Date){
                if(((Date)val).compareTo((Date)getValueForKey(key)) == 0){
                    return;
                }
            }
        }else if(val == null && getValueForKey(key) == null){
            return;
        }

        // Only the tutor key is handled here; every other key, including the parent's tag keys,
        // goes to TagRelation.setValueForKey.
        if (TAGGED_TUTOR_PROPERTY.equals(key)) {
            this.setTaggedTutor((Tutor)val);
            return;
        }

        super.setValueForKey(key, val);
    }

    public Object getValueForKey(String key) {
        if (TAGGED_TUTOR_PROPERTY.equals(key)) {
            return this.getTaggedTutor();
        }

        return super.getValueForKey(key);
    }

    /**
     * If the list already holds an element equal to val, the add does nothing; a null list goes
     * straight to the parent.
     */
    public void addValueForKey(String key, Object val){
        if (key == null) {
            return;
        }

        List list = (List)getValueForKey(key);
        if(list != null){
            for(int i = 0; i < list.size(); i++){
                if(list.get(i).equals(val)){
                    return;
                }
            }
        }

        super.addValueForKey(key, val);
    }

    public void removeValueForKey(String key, Object val){
        if (key == null) {
            return;
        }

        super.removeValueForKey(key, val);
    }

    /**
     * Only delegates, so the save rules are those of TagRelation.
     */
    public void validateForSave(ValidationResult validationResult) {
        super.validateForSave(validationResult);
    }

}
