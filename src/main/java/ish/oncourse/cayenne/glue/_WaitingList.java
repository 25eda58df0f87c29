/*
 * Persistent waiting-list entry holding creation and modification dates, two free-text note
 * fields, a student count and a numeric id, plus to-one links to a course and a student and a
 * to-many list of sites. Typed accessors consult the attached object context before each access;
 * attribute setters then tell the context the old and new value. The KeyCoding methods route
 * string keys to these accessors, with the sites list changed only through addValueForKey and
 * removeValueForKey, and pass every other key to PersistentObject. Saving caps both note fields at
 * 32000 characters before the inherited checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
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

public abstract class _WaitingList extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";

    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";

    public static final String NOTES_PROPERTY = "notes";

    public static final String STUDENT_COUNT_PROPERTY = "studentCount";

    public static final String STUDENT_NOTES_PROPERTY = "studentNotes";

    public static final String WILLOW_ID_PROPERTY = "willowId";

    public static final String COURSE_PROPERTY = "course";
    public static final String SITES_PROPERTY = "sites";
    public static final String STUDENT_PROPERTY = "student";
    /**
     * Holds only the nine keys declared here, in declaration order; unlike the voucher classes, no
     * inherited key set is merged in.
     */
    public static final Set<String> _PropertyKeys;
    static
    {
        Set<String> keyList = new LinkedHashSet<String>();
        keyList.add(CREATED_ON_PROPERTY);
        keyList.add(MODIFIED_ON_PROPERTY);
        keyList.add(NOTES_PROPERTY);
        keyList.add(STUDENT_COUNT_PROPERTY);
        keyList.add(STUDENT_NOTES_PROPERTY);
        keyList.add(WILLOW_ID_PROPERTY);
        keyList.add(COURSE_PROPERTY);
        keyList.add(SITES_PROPERTY);
        keyList.add(STUDENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keyList);
    }

    private Date createdOn;
    private Date modifiedOn;
    private String notes;
    private Integer studentCount;
    private String studentNotes;
    private Long willowId;
    private ValueHolder course;
    /**
     * The to-many sites relationship is kept as a plain List, while course and student use
     * ValueHolder.
     */
    private List<Site> sites;
    private ValueHolder student;

    public Date getCreatedOn()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);

        return createdOn;
    }

    public void setCreatedOn(Date createdOn)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);

        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
    }

    public Date getModifiedOn()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);

        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);

        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
    }

    public String getNotes()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false);

        return notes;
    }

    public void setNotes(String notes)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false);

        Object oldValue = this.notes;
        this.notes = notes;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, NOTES_PROPERTY, oldValue, notes);
    }

    public Integer getStudentCount()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENT_COUNT_PROPERTY, false);

        return studentCount;
    }

    public void setStudentCount(Integer studentCount)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENT_COUNT_PROPERTY, false);

        // The old count is kept so propertyChanged can report, say, 3 replaced by 4; with no
        // context attached the field is just overwritten.
        Object oldValue = this.studentCount;
        this.studentCount = studentCount;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, STUDENT_COUNT_PROPERTY, oldValue, studentCount);
    }

    public String getStudentNotes()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENT_NOTES_PROPERTY, false);

        return studentNotes;
    }

    public void setStudentNotes(String studentNotes)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENT_NOTES_PROPERTY, false);

        Object oldValue = this.studentNotes;
        this.studentNotes = studentNotes;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, STUDENT_NOTES_PROPERTY, oldValue, studentNotes);
    }

    public Long getWillowId()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);

        return willowId;
    }

    public void setWillowId(Long willowId)
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);

        Object oldValue = this.willowId;
        this.willowId = willowId;

        if (this.objectContext != null)
            this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
    }

    public Course getCourse()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, COURSE_PROPERTY, true);

        return (Course)course.getValue();
    }

    public void setCourse(Course course)
    {
        // A non-null course is replaced by the instance with the same ObjectId in this entry's
        // context before it is stored; null clears the link.
        Course courseLocal
                = course == null ? null : (Course)getObjectContext().localObject(course.getObjectId(),null);
        if (objectContext != null)
            objectContext.prepareForAccess(this, "course",true);

        this.course.setValue(courseLocal);
    }

    public List<Site> getSites()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, SITES_PROPERTY, true);

        // Returns a read-only copy, so callers cannot add or remove sites through it, and later
        // changes to the list do not show in a copy already handed out.
        return Collections.unmodifiableList(new ArrayList<Site>(sites));
    }

    public void addToSites(Site obj)
    {
        // The site is moved into this entry's context only when both the site and the context
        // exist; otherwise the given object, or null, is added as it is.
        Site objLocal
                = (obj == null || objectContext == null) ? obj : (Site)objectContext.localObject(obj.getObjectId(), null);
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, SITES_PROPERTY, true);

        // No duplicate check happens here; addValueForKey is the path that skips a site already in
        // the list.
        this.sites.add(objLocal);
    }

    public void removeFromSites(Site obj)
    {
        if (objectContext != null)
            objectContext.prepareForAccess(this, "sites", true);

        // The site is removed by equals on the object passed, without the context lookup that
        // addToSites performs.
        this.sites.remove(obj);
    }

    public Student getStudent()
    {
        if (this.objectContext != null)
            this.objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);

        return (Student)student.getValue();
    }

    public void setStudent(Student student)
    {
        // Same lookup as setCourse: the student stored is the copy from this entry's context, or
        // null to unlink.
        Student studentLocal
                = student == null ? null : (Student)getObjectContext().localObject(student.getObjectId(),null);
        if (objectContext != null)
            objectContext.prepareForAccess(this, "student",true);

        this.student.setValue(studentLocal);
    }

    public static Set<String> getEntityPropertyKeys()
    {
        return _WaitingList._PropertyKeys;
    }

    /**
     * Date, String, Integer and Long attributes map to their classes; "sites" maps to Site.class,
     * the element type rather than List, and unknown keys go to PersistentObject.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if ( CREATED_ON_PROPERTY.equals(key) )
            return Date.class;
        if ( MODIFIED_ON_PROPERTY.equals(key) )
            return Date.class;
        if ( NOTES_PROPERTY.equals(key) )
            return String.class;
        if ( STUDENT_COUNT_PROPERTY.equals(key) )
            return Integer.class;
        if ( STUDENT_NOTES_PROPERTY.equals(key) )
            return String.class;
        if ( WILLOW_ID_PROPERTY.equals(key) )
            return Long.class;
        if ( COURSE_PROPERTY.equals(key))
            return Course.class;
        if ( SITES_PROPERTY.equals(key))
            return Site.class;
        if ( STUDENT_PROPERTY.equals(key))
            return Student.class;

        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object val)
    {
        if(key == null) {
            return;
        }

        // nothing to do when the new value equals the current one
        if(val != null && getValueForKey(key) != null) {
            // A Long such as willowId matches none of these types, so setting 42 over 42 still
            // runs setWillowId and reports a change, while equal Date, String or Integer values
            // return early.
            if(val instanceof BigDecimal) {
                if(((BigDecimal)val).compareTo(((BigDecimal)getValueForKey(key))) == 0) {
                    return;
                }
            } else if(val instanceof Integer) {
                if(((Integer)val).compareTo(((Integer)getValueForKey(key))) == 0) {
                    return;
                }
            } else if(val instanceof String) {
                if(((String)val).equals(getValueForKey(key))) {
                    return;
                }
            } else if(val instanceof Date) {
                if(((Date)val).compareTo(((Date)getValueForKey(key))) == 0) {
                    return;
                }
            }
        } else if(val == null && getValueForKey(key) == null) {
            // Both values are null, so there is nothing to change.
            return;
        }

        // Each branch casts val before calling the typed setter, so a value of the wrong class
        // throws ClassCastException.
        if ( CREATED_ON_PROPERTY.equals(key) )
        {
            setCreatedOn((Date)val);
            return;
        }
        if ( MODIFIED_ON_PROPERTY.equals(key) )
        {
            setModifiedOn((Date)val);
            return;
        }
        if ( NOTES_PROPERTY.equals(key) )
        {
            setNotes((String)val);
            return;
        }
        if ( STUDENT_COUNT_PROPERTY.equals(key) )
        {
            setStudentCount((Integer)val);
            return;
        }
        if ( STUDENT_NOTES_PROPERTY.equals(key) )
        {
            setStudentNotes((String)val);
            return;
        }
        if ( WILLOW_ID_PROPERTY.equals(key) )
        {
            setWillowId((Long)val);
            return;
        }
        if ( COURSE_PROPERTY.equals(key) )
        {
            setCourse((Course)val);
            return;
        }
        if ( STUDENT_PROPERTY.equals(key) )
        {
            setStudent((Student)val);
            return;
        }

        // The sites key has no branch above, so a whole-list set goes to PersistentObject; the
        // list is changed element by element through addValueForKey and removeValueForKey.
        super.setValueForKey(key, val);
    }

    @Override
    public Object getValueForKey(String key)
    {
        if ( CREATED_ON_PROPERTY.equals(key) )
            return getCreatedOn();
        if ( MODIFIED_ON_PROPERTY.equals(key) )
            return getModifiedOn();
        if ( NOTES_PROPERTY.equals(key) )
            return getNotes();
        if ( STUDENT_COUNT_PROPERTY.equals(key) )
            return getStudentCount();
        if ( STUDENT_NOTES_PROPERTY.equals(key) )
            return getStudentNotes();
        if ( WILLOW_ID_PROPERTY.equals(key) )
            return getWillowId();
        if ( COURSE_PROPERTY.equals(key))
            return getCourse();
        if ( SITES_PROPERTY.equals(key))
            return getSites();
        if ( STUDENT_PROPERTY.equals(key))
            return getStudent();

        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        // For "sites" this scans the copy returned by getSites; a Site equal to one already listed
        // returns without any change.
        List<Object> list = (List<Object>)getValueForKey(key);
        if(list != null) {
            for(int i=0; i<list.size(); i++) {
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }

        if ( SITES_PROPERTY.equals(key) )
        {
            // A new site goes through addToSites, which first looks it up in this entry's context.
            addToSites((Site)val);
            return;
        }

        super.addValueForKey(key, val);
    }

    @Override
    public void removeValueForKey(String key, Object val) {
        if(key == null) {
            return;
        }

        if ( SITES_PROPERTY.equals(key) )
        {
            // Site removal bypasses the superclass and goes through removeFromSites.
            removeFromSites((Site)val);
            return;
        }

        super.removeValueForKey(key, val);
    }

    @Override
    public void validateForSave(ValidationResult validationResult)
    {
        // Each note field is checked on its own, so one call can add two failures; 32001
        // characters fails, 32000 passes, and null is not checked.
        if ((getNotes() != null) && (getNotes().length() > 32000))
            validationResult.addFailure(ValidationFailure.validationFailure(this, NOTES_PROPERTY, "The maximum width for this field is 32000."));
        if ((getStudentNotes() != null) && (getStudentNotes().length() > 32000))
            validationResult.addFailure(ValidationFailure.validationFailure(this, STUDENT_NOTES_PROPERTY, "The maximum width for this field is 32000."));

        // Inherited checks run after these and add to the same result.
        super.validateForSave(validationResult);
    }

}
