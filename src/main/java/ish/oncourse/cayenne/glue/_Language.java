/*
 * Describes a language entity with two string attributes and a to-many list of students. Attribute
 * setters let the object context prepare the property, swap the field and then report the old and
 * new values to the context. The students list is changed only through addToStudents and
 * removeFromStudents, because getStudents hands out a read-only copy. The key-value methods route
 * absCode, name and students to these members and pass any other key to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Student;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Persisted attributes and relationships of a language (reference data).
 */
public abstract class _Language extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String ABS_CODE_PROPERTY = "absCode";
    public static final String NAME_PROPERTY = "name";

    public static final String STUDENTS_PROPERTY = "students";

    public static final Set<String> _PropertyKeys;

    static {
        // Insertion order fixes the reported order: absCode, name, then students; wrapping makes
        // the set read-only.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(ABS_CODE_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(STUDENTS_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Plain fields for the attributes; each accessor brings the object up to date through its
     * context before reading or writing them.
     */
    private String absCode;
    private String name;

    /**
     * Backing list of the to-many relationship, changed only through addToStudents and
     * removeFromStudents.
     */
    private List<Student> students;

    public String getAbsCode() {
        // False means no relationship faulting is requested, since this is a simple attribute.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ABS_CODE_PROPERTY, false);
        }
        return this.absCode;
    }

    public void setAbsCode(String absCode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ABS_CODE_PROPERTY, false);
        }
        // The old value is taken only after prepareForAccess, so propertyChanged receives the
        // stored value rather than whatever an unprepared object holds; with no context the field
        // changes silently.
        String old = this.absCode;
        this.absCode = absCode;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, ABS_CODE_PROPERTY, old, absCode);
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
        // Same order as setAbsCode: prepare, remember old, assign, then tell the context, which
        // receives old and new names for change tracking.
        String old = this.name;
        this.name = name;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, NAME_PROPERTY, old, name);
        }
    }

    public List<Student> getStudents() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        // Returns a read-only snapshot. Students added later do not appear in a list obtained
        // earlier, and callers cannot modify the relationship through it.
        return Collections.unmodifiableList(new ArrayList<Student>(this.students));
    }

    public void addToStudents(Student obj) {
        Student toMany = obj;
        if (this.objectContext != null) {
            if (obj != null) {
                // Only a non-null student is looked up by ObjectId in this object's context;
                // without a context the argument is added as passed.
                toMany = (Student) this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        this.students.add(toMany);
    }

    public void removeFromStudents(Student obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STUDENTS_PROPERTY, true);
        }
        // Uses List.remove, which matches by equals, drops only the first match and leaves the
        // list unchanged when the student is absent.
        this.students.remove(obj);
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    public static Class<?> getDataTypeForKey(String key) {
        if (ABS_CODE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        // For the to-many key the element type Student is returned, not a List type.
        if (STUDENTS_PROPERTY.equals(key)) {
            return Student.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Skips writes equal to the current value. For the two string keys this is String.equals,
        // which is case-sensitive, so replacing "French" with "french" is still written and
        // reported to the context.
        if (value != null && getValueForKey(key) != null) {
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
        } else if (value == null && getValueForKey(key) == null) {
            return;
        }
        // Only the attribute keys have setters here; a students key falls through to
        // PersistentObject because the list is changed by add and remove, not replaced.
        if (ABS_CODE_PROPERTY.equals(key)) {
            setAbsCode((String) value);
            return;
        }
        if (NAME_PROPERTY.equals(key)) {
            setName((String) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        if (ABS_CODE_PROPERTY.equals(key)) {
            return getAbsCode();
        }
        if (NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if (STUDENTS_PROPERTY.equals(key)) {
            return getStudents();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The scan runs over the copy returned by getStudents, so a student already in the
        // relationship is not added a second time.
        List<?> values = (List<?>) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
            }
        }
        if (STUDENTS_PROPERTY.equals(key)) {
            addToStudents((Student) value);
            return;
        }
        super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Removal goes straight to removeFromStudents with no membership check; an absent student
        // leaves the list as it was.
        if (STUDENTS_PROPERTY.equals(key)) {
            removeFromStudents((Student) value);
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        super.validateForSave(result);
    }

}
