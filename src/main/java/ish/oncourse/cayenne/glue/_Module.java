/*
 * Holds the persistent state of a module record: nine attribute values and four relationships, two
 * of them to-many lists of courses and outcomes and two to-one holders for the default
 * qualification and the training package, all tied to the object context inherited from
 * PersistentObject. Each typed getter and setter first calls prepareForAccess on that context when
 * one is attached, and attribute setters report old and new values through propertyChanged. The
 * string-keyed methods route property names to those typed accessors and hand unknown keys to the
 * superclass. validateForSave adds width checks on three string columns before the superclass's
 * own checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.TrainingPackage;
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

/**
 * Abstract so that a concrete Module subclass supplies entity behaviour, while this class keeps
 * the stored fields and the key-based access that KeyCoding callers use to read and write
 * properties by name.
 */
public abstract  class _Module extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
    public static final String IS_MODULE_PROPERTY = "isModule";
    public static final String IS_OFFERED_PROPERTY = "isOffered";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NATIONAL_CODE_PROPERTY = "nationalCode";
    public static final String NOMINAL_HOURS_PROPERTY = "nominalHours";
    public static final String TITLE_PROPERTY = "title";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String COURSES_PROPERTY = "courses";
    public static final String DEFAULT_QUALIFICATION_PROPERTY = "defaultQualification";
    public static final String OUTCOMES_PROPERTY = "outcomes";
    public static final String TRAINING_PACKAGE_PROPERTY = "trainingPackage";
    
    /**
     * Every property name declared above, in declaration order, so callers can iterate the
     * entity's keys predictably; it cannot be modified once built.
     */
    public static final Set<String> _PropertyKeys;
    
    static {
    	// A LinkedHashSet keeps insertion order, so the nine attributes come before the four
    	// relationships when the set is iterated.
    	Set<String> keys = new LinkedHashSet<String>();
    	keys.add(CREATED_ON_PROPERTY);
    	keys.add(FIELD_OF_EDUCATION_PROPERTY);
    	keys.add(IS_MODULE_PROPERTY);
    	keys.add(IS_OFFERED_PROPERTY);
    	keys.add(MODIFIED_ON_PROPERTY);
    	keys.add(NATIONAL_CODE_PROPERTY);
    	keys.add(NOMINAL_HOURS_PROPERTY);
    	keys.add(TITLE_PROPERTY);
    	keys.add(WILLOW_ID_PROPERTY);
    	keys.add(COURSES_PROPERTY);
    	keys.add(DEFAULT_QUALIFICATION_PROPERTY);
    	keys.add(OUTCOMES_PROPERTY);
    	keys.add(TRAINING_PACKAGE_PROPERTY);
    	_PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Plain attribute values; they are read and written only through the accessors below so that
     * the context sees each access.
     */
    private Date createdOn;
    private String fieldOfEducation;
    private Boolean isModule;
    private Boolean isOffered;
    private Date modifiedOn;
    private String nationalCode;
    private BigDecimal nominalHours;
    private String title;
    private Long willowId;

    /**
     * To-many relationships are kept as lists and to-one relationships as Cayenne ValueHolders,
     * which resolve the related object when getValue is called.
     */
    private List<Course> courses;
    private ValueHolder defaultQualification;
    private List<Outcome> outcomes;
    private ValueHolder trainingPackage;

    
    public Date getCreatedOn() {
        // With no context attached, the object is treated as detached and the field is read
        // directly; the false flag marks an attribute rather than a relationship, unlike the
        // relationship accessors, which pass true.
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is captured before assignment so that propertyChanged can report the
        // old and new pair, which the context uses to track the change.
        Date oldValue = this.createdOn;
        this.createdOn = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, aValue);
        }
    }
    public String getFieldOfEducation() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
        }
        return this.fieldOfEducation;
    }

    public void setFieldOfEducation(String aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
        }
        String oldValue = this.fieldOfEducation;
        this.fieldOfEducation = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, FIELD_OF_EDUCATION_PROPERTY, oldValue, aValue);
        }
    }
    public Boolean getIsModule() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_MODULE_PROPERTY, false);
        }
        return this.isModule;
    }

    public void setIsModule(Boolean aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_MODULE_PROPERTY, false);
        }
        Boolean oldValue = this.isModule;
        this.isModule = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_MODULE_PROPERTY, oldValue, aValue);
        }
    }
    public Boolean getIsOffered() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
        }
        return this.isOffered;
    }

    public void setIsOffered(Boolean aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OFFERED_PROPERTY, false);
        }
        Boolean oldValue = this.isOffered;
        this.isOffered = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_OFFERED_PROPERTY, oldValue, aValue);
        }
    }
    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, aValue);
        }
    }
    public String getNationalCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
        }
        return this.nationalCode;
    }

    public void setNationalCode(String aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NATIONAL_CODE_PROPERTY, false);
        }
        String oldValue = this.nationalCode;
        this.nationalCode = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NATIONAL_CODE_PROPERTY, oldValue, aValue);
        }
    }
    public BigDecimal getNominalHours() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
        }
        return this.nominalHours;
    }

    public void setNominalHours(BigDecimal aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NOMINAL_HOURS_PROPERTY, false);
        }
        BigDecimal oldValue = this.nominalHours;
        this.nominalHours = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, NOMINAL_HOURS_PROPERTY, oldValue, aValue);
        }
    }
    public String getTitle() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        return this.title;
    }

    public void setTitle(String aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TITLE_PROPERTY, false);
        }
        String oldValue = this.title;
        this.title = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, TITLE_PROPERTY, oldValue, aValue);
        }
    }
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long aValue) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = aValue;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, aValue);
        }
    }
    /**
     * Returns a read-only snapshot copy, so edits to the returned list neither reach the stored
     * list nor are tracked; use addToCourses or removeFromCourses to change the relationship.
     */
    public List<Course> getCourses() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Course>(this.courses));
    }

    public void addToCourses(Course obj) {
        if (objectContext != null) {
            if (obj != null) {
                // The course is swapped for the instance registered in this object's context under
                // the same ObjectId, so the list never holds an object from another context; with
                // no context, the argument is added as given.
                obj = (Course)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
        }
        // The list is changed directly with no propertyChanged call, so this method does not
        // report the addition to the context as the attribute setters do.
        this.courses.add(obj);
    }

    public void removeFromCourses(Course obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSES_PROPERTY, true);
        }
        this.courses.remove(obj);
    }

    public Qualification getDefaultQualification () {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DEFAULT_QUALIFICATION_PROPERTY, true);
        }
        // The ValueHolder resolves the related qualification on demand, and prepareForAccess runs
        // first so the holder is ready when the object has not yet been loaded.
        return (Qualification)defaultQualification.getValue();
    }

    public void setDefaultQualification (Qualification obj) {
        if (obj != null) {
            // The qualification is localized into this object's context before being stored;
            // passing null skips this and clears the relationship.
            obj = (Qualification)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DEFAULT_QUALIFICATION_PROPERTY, true);
        }
        defaultQualification.setValue(obj);
    }
    public List<Outcome> getOutcomes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        // Same read-only snapshot behaviour as getCourses: the copy is unmodifiable and separate
        // from the stored outcomes list.
        return Collections.unmodifiableList(new ArrayList<Outcome>(this.outcomes));
    }

    public void addToOutcomes(Outcome obj) {
        if (objectContext != null) {
            if (obj != null) {
                // As with courses, the outcome is replaced by its counterpart in this object's
                // context before it is appended.
                obj = (Outcome)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        this.outcomes.add(obj);
    }

    public void removeFromOutcomes(Outcome obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        this.outcomes.remove(obj);
    }

    public TrainingPackage getTrainingPackage () {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
        }
        return (TrainingPackage)trainingPackage.getValue();
    }

    public void setTrainingPackage (TrainingPackage obj) {
        if (obj != null) {
            // Localizes the training package into this object's context so that the holder refers
            // to an object registered with that context.
            obj = (TrainingPackage)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TRAINING_PACKAGE_PROPERTY, true);
        }
        trainingPackage.setValue(obj);
    }
    public static Set<String> getEntityPropertyKeys() {
	return _PropertyKeys;
    }

    /**
     * For to-many keys this returns the element type, Course or Outcome, rather than List; keys
     * not named here go to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String key) {
	
	if (CREATED_ON_PROPERTY.equals(key)) {
	    return Date.class;
	}

	if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
	    return String.class;
	}

	if (IS_MODULE_PROPERTY.equals(key)) {
	    return Boolean.class;
	}

	if (IS_OFFERED_PROPERTY.equals(key)) {
	    return Boolean.class;
	}

	if (MODIFIED_ON_PROPERTY.equals(key)) {
	    return Date.class;
	}

	if (NATIONAL_CODE_PROPERTY.equals(key)) {
	    return String.class;
	}

	if (NOMINAL_HOURS_PROPERTY.equals(key)) {
	    return BigDecimal.class;
	}

	if (TITLE_PROPERTY.equals(key)) {
	    return String.class;
	}

	if (WILLOW_ID_PROPERTY.equals(key)) {
	    return Long.class;
	}

	if (COURSES_PROPERTY.equals(key)) {
	    return Course.class;
	}

	if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
	    return Qualification.class;
	}

	if (OUTCOMES_PROPERTY.equals(key)) {
	    return Outcome.class;
	}

	if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
	    return TrainingPackage.class;
	}

    return PersistentObject.getDataTypeForKey(key);
}

    public void setValueForKey(String key, Object value) {

        if (key == null) {
            return;
        }

        // Skips the write when the new value equals the current one, so no change is recorded;
        // reading the current value goes through the getter, and so through prepareForAccess.
        if (value != null && getValueForKey(key) != null) {
            // BigDecimal uses compareTo rather than equals, so a scale difference does not count
            // as a change; for example, 1.0 against a stored 1.00 gives 0 and returns early, while
            // equals would treat them as different.
            if (value instanceof java.math.BigDecimal) {
                if (((java.math.BigDecimal)value).compareTo((java.math.BigDecimal)getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (value instanceof Integer) {
                if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0) {
                    return;
                }
            }
            else if (value instanceof String) {
                if (((String)value).equals(getValueForKey(key))) {
                    return;
                }
            }
            else if (value instanceof java.util.Date) {
                if (((java.util.Date)value).compareTo((java.util.Date)getValueForKey(key)) == 0) {
                    return;
                }
            }
        }
        else if (value == null && getValueForKey(key) == null){
            return;
        }
        
    	if (CREATED_ON_PROPERTY.equals(key)) {
    	    setCreatedOn((Date)value);
    	    return;
    	}

    	if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
    	    setFieldOfEducation((String)value);
    	    return;
    	}

    	if (IS_MODULE_PROPERTY.equals(key)) {
    	    setIsModule((Boolean)value);
    	    return;
    	}

    	if (IS_OFFERED_PROPERTY.equals(key)) {
    	    setIsOffered((Boolean)value);
    	    return;
    	}

    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    	    setModifiedOn((Date)value);
    	    return;
    	}

    	if (NATIONAL_CODE_PROPERTY.equals(key)) {
    	    setNationalCode((String)value);
    	    return;
    	}

    	if (NOMINAL_HOURS_PROPERTY.equals(key)) {
    	    setNominalHours((BigDecimal)value);
    	    return;
    	}

    	if (TITLE_PROPERTY.equals(key)) {
    	    setTitle((String)value);
    	    return;
    	}

    	if (WILLOW_ID_PROPERTY.equals(key)) {
    	    setWillowId((Long)value);
    	    return;
    	}

    	// The courses and outcomes keys are not matched here, so they fall through to the
    	// superclass; the to-many relationships are changed through addValueForKey and
    	// removeValueForKey instead.
    	if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
    	    setDefaultQualification((Qualification)value);
    	    return;
    	}

    	if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
    	    setTrainingPackage((TrainingPackage)value);
    	    return;
    	}

        super.setValueForKey(key, value);
    }

	/**
	 * Routes each known key to its typed getter, so reads by key also trigger prepareForAccess;
	 * for the courses and outcomes keys it returns the read-only snapshot lists.
	 */
	public Object getValueForKey(String key) {
	
    	if (CREATED_ON_PROPERTY.equals(key)) {
    	    return getCreatedOn();
    	}

    	if (FIELD_OF_EDUCATION_PROPERTY.equals(key)) {
    	    return getFieldOfEducation();
    	}

    	if (IS_MODULE_PROPERTY.equals(key)) {
    	    return getIsModule();
    	}

    	if (IS_OFFERED_PROPERTY.equals(key)) {
    	    return getIsOffered();
    	}

    	if (MODIFIED_ON_PROPERTY.equals(key)) {
    	    return getModifiedOn();
    	}

    	if (NATIONAL_CODE_PROPERTY.equals(key)) {
    	    return getNationalCode();
    	}

    	if (NOMINAL_HOURS_PROPERTY.equals(key)) {
    	    return getNominalHours();
    	}

    	if (TITLE_PROPERTY.equals(key)) {
    	    return getTitle();
    	}

    	if (WILLOW_ID_PROPERTY.equals(key)) {
    	    return getWillowId();
    	}

    	if (COURSES_PROPERTY.equals(key)) {
    	    return getCourses();
    	}

    	if (DEFAULT_QUALIFICATION_PROPERTY.equals(key)) {
    	    return getDefaultQualification();
    	}

    	if (OUTCOMES_PROPERTY.equals(key)) {
    	    return getOutcomes();
    	}

    	if (TRAINING_PACKAGE_PROPERTY.equals(key)) {
    	    return getTrainingPackage();
    	}

	    return super.getValueForKey(key);
    }

    public void addValueForKey(String key, Object value) {

        if (key == null) {
            return;
        }
	    // The current value is cast to a List so the new value can be checked against existing
	    // entries; this expects the key to name a to-many relationship.
	    List values = (List)getValueForKey(key);

        if (values != null) {
            // An element already present, matched by equals, is not added again, so calling this
            // twice with the same course adds it once.
            for (int i = 0; i < values.size(); ++i) {
                if (values.get(i).equals(value)) return;
            }
        }

    	if (COURSES_PROPERTY.equals(key)) {
    	    addToCourses((Course)value);
    	    return;
    	}

    	if (OUTCOMES_PROPERTY.equals(key)) {
    	    addToOutcomes((Outcome)value);
    	    return;
    	}

	    super.addValueForKey(key, value);
	}	

    public void removeValueForKey(String key, Object value) {

        if (key == null) {
            return;
        }

    	// Removal has no presence check; removing an element that is absent leaves the list
    	// unchanged.
    	if (COURSES_PROPERTY.equals(key)) {
    	    removeFromCourses((Course)value);
    	    return;
    	}

    	if (OUTCOMES_PROPERTY.equals(key)) {
    	    removeFromOutcomes((Outcome)value);
    	    return;
    	}

	super.removeValueForKey(key, value);
    }

    /**
     * Failures are collected into the result rather than thrown, so one call can report several
     * fields at once; null values pass each check.
     */
    public void validateForSave(ValidationResult result) {
        
        // Limits match the stored column widths: a field of education of 7 characters adds a
        // failure, while 6 passes; national codes allow 12 and titles 255 characters.
        if (getFieldOfEducation() != null && getFieldOfEducation().length() > 6) {
            result.addFailure(ValidationFailure.validationFailure(this, FIELD_OF_EDUCATION_PROPERTY, "The maximum width for this field is 6."));
        }

        if (getNationalCode() != null && getNationalCode().length() > 12) {
            result.addFailure(ValidationFailure.validationFailure(this, NATIONAL_CODE_PROPERTY, "The maximum width for this field is 12."));
        }

        if (getTitle() != null && getTitle().length() > 255) {
            result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The maximum width for this field is 255."));
        }

        // The superclass checks run after this class's own checks, so its failures are added to
        // the same result after these.
        super.validateForSave(result);
    }
}
