/*
 * Persistent-entity base for a qualification record with fourteen plain attributes and five
 * relationships: four to-many lists and one to-one holder. Each is reached through a typed getter
 * or setter that first asks the attached Cayenne ObjectContext to prepare the property; the
 * attribute setters then report the old and new value to it. The string-keyed KeyCoding methods
 * dispatch on property names to those typed accessors and pass unmatched keys to PersistentObject.
 * setValueForKey reads the current value first and skips the write when the new value compares
 * equal, so a no-op is never reported. The static key set and type lookup describe the same
 * properties, and validateForSave records a failure for each string attribute longer than its
 * maximum width before deferring to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PriorLearning;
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
 * Abstract, so instances come from a concrete subclass; the KeyCoding methods below let generic
 * code read and write any property by its string name instead of through the typed accessors.
 */
@SuppressWarnings("all")
public abstract class _Qualification extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant holds the exact string used as the property name for the ObjectContext, but
     * the key-based methods below compare against their own string literals, so renaming a
     * property means changing both the constant and every matching literal.
     */
    public static final String ANZSCO_PROPERTY = "anzsco";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
    public static final String ID_PROPERTY = "id";
    public static final String IS_ACCREDITED_COURSE_PROPERTY = "isAccreditedCourse";
    public static final String IS_OFFERED_PROPERTY = "isOffered";
    public static final String LEVEL_PROPERTY = "level";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NATIONAL_CODE_PROPERTY = "nationalCode";
    public static final String NEW_APPRENTICESHIP_PROPERTY = "newApprenticeship";
    public static final String NOMINAL_HOURS_PROPERTY = "nominalHours";
    public static final String REVIEW_DATE_PROPERTY = "reviewDate";
    public static final String TITLE_PROPERTY = "title";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String CERTIFICATES_PROPERTY = "certificates";
    public static final String COURSES_PROPERTY = "courses";
    public static final String DEFAULT_MODULES_PROPERTY = "defaultModules";
    public static final String PRIOR_LEARNINGS_PROPERTY = "priorLearnings";
    public static final String TRAINING_PACKAGE_PROPERTY = "trainingPackage";

    /**
     * Holds every property name, attributes first and relationships after; LinkedHashSet keeps
     * insertion order, so iteration follows the order of the adds below, and the unmodifiable
     * wrapper stops callers of getEntityPropertyKeys from changing it.
     */
    public static final Set<String> _PropertyKeys;

    static {
        Set<String> set = new LinkedHashSet<String>();
        set.add(ANZSCO_PROPERTY);
        set.add(CREATED_ON_PROPERTY);
        set.add(FIELD_OF_EDUCATION_PROPERTY);
        set.add(ID_PROPERTY);
        set.add(IS_ACCREDITED_COURSE_PROPERTY);
        set.add(IS_OFFERED_PROPERTY);
        set.add(LEVEL_PROPERTY);
        set.add(MODIFIED_ON_PROPERTY);
        set.add(NATIONAL_CODE_PROPERTY);
        set.add(NEW_APPRENTICESHIP_PROPERTY);
        set.add(NOMINAL_HOURS_PROPERTY);
        set.add(REVIEW_DATE_PROPERTY);
        set.add(TITLE_PROPERTY);
        set.add(WILLOW_ID_PROPERTY);
        set.add(CERTIFICATES_PROPERTY);
        set.add(COURSES_PROPERTY);
        set.add(DEFAULT_MODULES_PROPERTY);
        set.add(PRIOR_LEARNINGS_PROPERTY);
        set.add(TRAINING_PACKAGE_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(set);
    }

    /**
     * Attribute values as last loaded or set; read them through the getters so that the context
     * can prepare the object before the value is used.
     */
    private String anzsco;
    private Date createdOn;
    private String fieldOfEducation;
    private Long id;
    private Boolean isAccreditedCourse;
    private Boolean isOffered;
    private String level;
    private Date modifiedOn;
    private String nationalCode;
    private String newApprenticeship;
    private BigDecimal nominalHours;
    private Date reviewDate;
    private String title;
    private Long willowId;

    /**
     * To-many relationship lists. The getters hand out copies, so changes go through the addTo and
     * removeFrom methods, which modify these lists directly.
     */
    private List<Certificate> certificates;
    private List<Course> courses;
    private List<Module> defaultModules;
    private List<PriorLearning> priorLearnings;
    /**
     * The to-one relationship is kept in a ValueHolder rather than as a direct reference, and the
     * getter and setter go through getValue and setValue on it, so the holder must exist before
     * either is called.
     */
    private ValueHolder trainingPackage;

    /**
     * Pattern shared by every attribute getter here: when the object belongs to a context,
     * prepareForAccess runs with a false flag before the field is returned; with no context the
     * field is returned as is.
     */
    public String getAnzsco() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "anzsco", false);
        }
        return anzsco;
    }

    /**
     * Pattern shared by every attribute setter here: prepare the property, keep the old value,
     * assign, then pass both values to propertyChanged so the context can track the change. The
     * old value must be read before the assignment or both arguments would be the new value. With
     * no context only the field changes and nothing is recorded.
     */
    public void setAnzsco(String anzsco) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "anzsco", false);
        }
        String oldAnzsco = this.anzsco;
        this.anzsco = anzsco;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "anzsco", oldAnzsco, anzsco);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldCreatedOn, createdOn);
        }
    }

    public String getFieldOfEducation() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "fieldOfEducation", false);
        }
        return fieldOfEducation;
    }

    public void setFieldOfEducation(String fieldOfEducation) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "fieldOfEducation", false);
        }
        String oldFieldOfEducation = this.fieldOfEducation;
        this.fieldOfEducation = fieldOfEducation;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "fieldOfEducation", oldFieldOfEducation, fieldOfEducation);
        }
    }

    /**
     * Boxed Long, null until set or loaded, so code that unboxes it to long needs a null check
     * first.
     */
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return id;
    }

    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Long oldId = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "id", oldId, id);
        }
    }

    /**
     * Boxed Boolean that starts as null; unboxing it to boolean before it is set or loaded throws
     * NullPointerException, and the same holds for isOffered.
     */
    public Boolean getIsAccreditedCourse() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isAccreditedCourse", false);
        }
        return isAccreditedCourse;
    }

    public void setIsAccreditedCourse(Boolean isAccreditedCourse) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isAccreditedCourse", false);
        }
        Boolean oldIsAccreditedCourse = this.isAccreditedCourse;
        this.isAccreditedCourse = isAccreditedCourse;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isAccreditedCourse", oldIsAccreditedCourse, isAccreditedCourse);
        }
    }

    public Boolean getIsOffered() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isOffered", false);
        }
        return isOffered;
    }

    public void setIsOffered(Boolean isOffered) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "isOffered", false);
        }
        Boolean oldIsOffered = this.isOffered;
        this.isOffered = isOffered;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "isOffered", oldIsOffered, isOffered);
        }
    }

    public String getLevel() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "level", false);
        }
        return level;
    }

    public void setLevel(String level) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "level", false);
        }
        String oldLevel = this.level;
        this.level = level;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "level", oldLevel, level);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldModifiedOn, modifiedOn);
        }
    }

    public String getNationalCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "nationalCode", false);
        }
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "nationalCode", false);
        }
        String oldNationalCode = this.nationalCode;
        this.nationalCode = nationalCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "nationalCode", oldNationalCode, nationalCode);
        }
    }

    public String getNewApprenticeship() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "newApprenticeship", false);
        }
        return newApprenticeship;
    }

    public void setNewApprenticeship(String newApprenticeship) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "newApprenticeship", false);
        }
        String oldNewApprenticeship = this.newApprenticeship;
        this.newApprenticeship = newApprenticeship;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "newApprenticeship", oldNewApprenticeship, newApprenticeship);
        }
    }

    /**
     * Returned with the scale it was stored with. setValueForKey compares by value, so 2.50 and
     * 2.5 count as the same amount there.
     */
    public BigDecimal getNominalHours() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "nominalHours", false);
        }
        return nominalHours;
    }

    public void setNominalHours(BigDecimal nominalHours) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "nominalHours", false);
        }
        BigDecimal oldNominalHours = this.nominalHours;
        this.nominalHours = nominalHours;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "nominalHours", oldNominalHours, nominalHours);
        }
    }

    public Date getReviewDate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "reviewDate", false);
        }
        return reviewDate;
    }

    public void setReviewDate(Date reviewDate) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "reviewDate", false);
        }
        Date oldReviewDate = this.reviewDate;
        this.reviewDate = reviewDate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "reviewDate", oldReviewDate, reviewDate);
        }
    }

    public String getTitle() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "title", false);
        }
        return title;
    }

    public void setTitle(String title) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "title", false);
        }
        String oldTitle = this.title;
        this.title = title;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "title", oldTitle, title);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldWillowId, willowId);
        }
    }

    /**
     * The true flag asks the context for lazy faulting of the relationship. The result is an
     * unmodifiable snapshot copy, so it does not reflect later additions, and callers cannot
     * change the relationship through it.
     */
    public List<Certificate> getCertificates() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "certificates", true);
        }
        return Collections.unmodifiableList(new ArrayList<Certificate>(certificates));
    }

    /**
     * With a context attached, a non-null argument is swapped for the instance registered in this
     * object's own context under the same ObjectId, and that instance is what gets added. A null
     * argument skips the lookup and is added as null. No duplicate check is made here;
     * addValueForKey performs it before calling this.
     */
    public void addToCertificates(Certificate obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Certificate) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "certificates", true);
        }
        certificates.add(obj);
    }

    /**
     * List.remove drops only the first equal element and does nothing when the object is absent,
     * so removing a certificate that is not linked is a no-op.
     */
    public void removeFromCertificates(Certificate obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "certificates", true);
        }
        certificates.remove(obj);
    }

    /**
     * Same snapshot rule as getCertificates: an unmodifiable copy taken after prepareForAccess.
     */
    public List<Course> getCourses() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "courses", true);
        }
        return Collections.unmodifiableList(new ArrayList<Course>(courses));
    }

    /**
     * Same localising step as addToCertificates, so a course from another context is replaced by
     * this context's instance with the same ObjectId.
     */
    public void addToCourses(Course obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Course) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "courses", true);
        }
        courses.add(obj);
    }

    public void removeFromCourses(Course obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "courses", true);
        }
        courses.remove(obj);
    }

    /**
     * Unmodifiable copy of the default modules, taken after the relationship has been prepared.
     */
    public List<Module> getDefaultModules() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "defaultModules", true);
        }
        return Collections.unmodifiableList(new ArrayList<Module>(defaultModules));
    }

    /**
     * Same localising step as the other adders before the module is appended.
     */
    public void addToDefaultModules(Module obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Module) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "defaultModules", true);
        }
        defaultModules.add(obj);
    }

    public void removeFromDefaultModules(Module obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "defaultModules", true);
        }
        defaultModules.remove(obj);
    }

    /**
     * Unmodifiable copy of the prior learnings list, prepared first like the other to-many
     * getters.
     */
    public List<PriorLearning> getPriorLearnings() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "priorLearnings", true);
        }
        return Collections.unmodifiableList(new ArrayList<PriorLearning>(priorLearnings));
    }

    /**
     * Same localising step as the other adders before the record is appended.
     */
    public void addToPriorLearnings(PriorLearning obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (PriorLearning) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, "priorLearnings", true);
        }
        priorLearnings.add(obj);
    }

    public void removeFromPriorLearnings(PriorLearning obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "priorLearnings", true);
        }
        priorLearnings.remove(obj);
    }

    /**
     * Returns whatever the holder contains, or null when no package is linked. The cast relies on
     * only TrainingPackage values being put into the holder, and both setTrainingPackage and
     * setValueForKey pass that type.
     */
    public TrainingPackage getTrainingPackage() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "trainingPackage", true);
        }
        return (TrainingPackage)trainingPackage.getValue();
    }

    /**
     * A non-null package is first replaced by the instance with the same ObjectId in this object's
     * context, and the holder then receives it through setValue. Passing null clears the link
     * without any lookup.
     */
    public void setTrainingPackage(TrainingPackage trainingPackage) {
        if(trainingPackage != null) {
            trainingPackage = (TrainingPackage)getObjectContext().localObject(trainingPackage.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, "trainingPackage", true);
        }
        this.trainingPackage.setValue(trainingPackage);
    }

    /**
     * Returns the shared unmodifiable set built in the static block, the same instance on every
     * call.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its value class by checking each constant in turn. For to-many
     * relationships it gives the element class, so "courses" yields Course.class rather than List.
     * Any unmatched name, including null, goes to PersistentObject.getDataTypeForKey.
     */
    public static Class<?> getDataTypeForKey(String property) {
        if (ANZSCO_PROPERTY.equals(property)) {
            return String.class;
        }
        if (CREATED_ON_PROPERTY.equals(property)) {
            return Date.class;
        }
        if (FIELD_OF_EDUCATION_PROPERTY.equals(property)) {
            return String.class;
        }
        if (ID_PROPERTY.equals(property)) {
            return Long.class;
        }
        if (IS_ACCREDITED_COURSE_PROPERTY.equals(property)) {
            return Boolean.class;
        }
        if (IS_OFFERED_PROPERTY.equals(property)) {
            return Boolean.class;
        }
        if (LEVEL_PROPERTY.equals(property)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(property)) {
            return Date.class;
        }
        if (NATIONAL_CODE_PROPERTY.equals(property)) {
            return String.class;
        }
        if (NEW_APPRENTICESHIP_PROPERTY.equals(property)) {
            return String.class;
        }
        if (NOMINAL_HOURS_PROPERTY.equals(property)) {
            return BigDecimal.class;
        }
        if (REVIEW_DATE_PROPERTY.equals(property)) {
            return Date.class;
        }
        if (TITLE_PROPERTY.equals(property)) {
            return String.class;
        }
        if (WILLOW_ID_PROPERTY.equals(property)) {
            return Long.class;
        }
        if (CERTIFICATES_PROPERTY.equals(property)) {
            return Certificate.class;
        }
        if (COURSES_PROPERTY.equals(property)) {
            return Course.class;
        }
        if (DEFAULT_MODULES_PROPERTY.equals(property)) {
            return Module.class;
        }
        if (PRIOR_LEARNINGS_PROPERTY.equals(property)) {
            return PriorLearning.class;
        }
        if (TRAINING_PACKAGE_PROPERTY.equals(property)) {
            return TrainingPackage.class;
        }
        return PersistentObject.getDataTypeForKey(property);
    }

    /**
     * A null key is ignored. Otherwise the current value is compared with the new one so that an
     * unchanged value causes no setter call and no change notification. The key is then dispatched
     * to a typed setter, and names not listed below, including the to-many ones, go to the
     * superclass.
     */
    public void setValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // Equality shortcut by type. BigDecimal and Date use compareTo, so new BigDecimal("2.50")
        // against a stored 2.5 gives 0 and returns early, even though equals would say false
        // because the scales differ. String uses equals. Long, Boolean and TrainingPackage values
        // match none of these branches and always reach the setter.
        if (val != null && getValueForKey(key) != null) {
            if (val instanceof BigDecimal) {
                if (((BigDecimal) val).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof Integer) {
                if (((Integer) val).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (val instanceof String) {
                if (((String) val).equals(getValueForKey(key))) {
                    return;
                }
            } else if (val instanceof Date) {
                if (((Date) val).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if (val == null && getValueForKey(key) == null) {
            // Both values are null, so clearing an already empty property is a no-op and is not
            // reported.
            return;
        }
        // Each branch casts to the property's declared type, so a value of the wrong class fails
        // here with ClassCastException instead of being stored.
        if ("anzsco".equals(key)) {
            setAnzsco((String)val);
            return;
        }
        if ("createdOn".equals(key)) {
            setCreatedOn((Date)val);
            return;
        }
        if ("fieldOfEducation".equals(key)) {
            setFieldOfEducation((String)val);
            return;
        }
        if ("id".equals(key)) {
            setId((Long)val);
            return;
        }
        if ("isAccreditedCourse".equals(key)) {
            setIsAccreditedCourse((Boolean)val);
            return;
        }
        if ("isOffered".equals(key)) {
            setIsOffered((Boolean)val);
            return;
        }
        if ("level".equals(key)) {
            setLevel((String)val);
            return;
        }
        if ("modifiedOn".equals(key)) {
            setModifiedOn((Date)val);
            return;
        }
        if ("nationalCode".equals(key)) {
            setNationalCode((String)val);
            return;
        }
        if ("newApprenticeship".equals(key)) {
            setNewApprenticeship((String)val);
            return;
        }
        if ("nominalHours".equals(key)) {
            setNominalHours((BigDecimal)val);
            return;
        }
        if ("reviewDate".equals(key)) {
            setReviewDate((Date)val);
            return;
        }
        if ("title".equals(key)) {
            setTitle((String)val);
            return;
        }
        if ("willowId".equals(key)) {
            setWillowId((Long)val);
            return;
        }
        // The to-one relationship can be set by key. To-many names fall through to
        // super.setValueForKey; their lists change through addValueForKey and removeValueForKey.
        if ("trainingPackage".equals(key)) {
            setTrainingPackage((TrainingPackage)val);
            return;
        }
        super.setValueForKey(key, val);
    }

    /**
     * Dispatches to the typed getters, so reads by key also trigger prepareForAccess. To-many keys
     * return the same unmodifiable copies the getters produce, and unknown keys go to the
     * superclass.
     */
    public Object getValueForKey(String key) {
        if ("anzsco".equals(key)) {
            return getAnzsco();
        }
        if ("createdOn".equals(key)) {
            return getCreatedOn();
        }
        if ("fieldOfEducation".equals(key)) {
            return getFieldOfEducation();
        }
        if ("id".equals(key)) {
            return getId();
        }
        if ("isAccreditedCourse".equals(key)) {
            return getIsAccreditedCourse();
        }
        if ("isOffered".equals(key)) {
            return getIsOffered();
        }
        if ("level".equals(key)) {
            return getLevel();
        }
        if ("modifiedOn".equals(key)) {
            return getModifiedOn();
        }
        if ("nationalCode".equals(key)) {
            return getNationalCode();
        }
        if ("newApprenticeship".equals(key)) {
            return getNewApprenticeship();
        }
        if ("nominalHours".equals(key)) {
            return getNominalHours();
        }
        if ("reviewDate".equals(key)) {
            return getReviewDate();
        }
        if ("title".equals(key)) {
            return getTitle();
        }
        if ("willowId".equals(key)) {
            return getWillowId();
        }
        if ("certificates".equals(key)) {
            return getCertificates();
        }
        if ("courses".equals(key)) {
            return getCourses();
        }
        if ("defaultModules".equals(key)) {
            return getDefaultModules();
        }
        if ("priorLearnings".equals(key)) {
            return getPriorLearnings();
        }
        if ("trainingPackage".equals(key)) {
            return getTrainingPackage();
        }
        return super.getValueForKey(key);
    }


    /**
     * Adds one element to a to-many relationship named by key. The current list is fetched through
     * getValueForKey, and the method returns unchanged if an equal element is already present, so
     * adding an already linked course leaves a single copy. Otherwise it dispatches to the
     * matching addTo method, and remaining keys whose current value is a list or null go to the
     * superclass.
     */
    @SuppressWarnings("unchecked")
    public void addValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        Object object = getValueForKey(key);
        List<Object> list = (List<Object>) object;
        int i;
        // A null current value skips the scan entirely. Otherwise the scan runs over the snapshot
        // copy from the getter, and an element counts as present whenever equals says so, not only
        // when it is the same instance.
        if(list != null) {
            for (i = 0; i < list.size(); i++) {
                if (list.get(i).equals(val)) {
                    return;
                }
            }
        }
        if ("certificates".equals(key)) {
            addToCertificates((Certificate)val);
            return;
        }
        if ("courses".equals(key)) {
            addToCourses((Course)val);
            return;
        }
        if ("defaultModules".equals(key)) {
            addToDefaultModules((Module)val);
            return;
        }
        if ("priorLearnings".equals(key)) {
            addToPriorLearnings((PriorLearning)val);
            return;
        }
        super.addValueForKey(key, val);
    }

    /**
     * No presence check is made before dispatch, because the removeFrom methods already do nothing
     * for an absent element. A null key is ignored, and unmatched keys go to the superclass.
     */
    @SuppressWarnings("unchecked")
    public void removeValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        if ("certificates".equals(key)) {
            removeFromCertificates((Certificate)val);
            return;
        }
        if ("courses".equals(key)) {
            removeFromCourses((Course)val);
            return;
        }
        if ("defaultModules".equals(key)) {
            removeFromDefaultModules((Module)val);
            return;
        }
        if ("priorLearnings".equals(key)) {
            removeFromPriorLearnings((PriorLearning)val);
            return;
        }
        super.removeValueForKey(key, val);
    }

    /**
     * Checks each bounded string attribute against its maximum length and adds one failure per
     * offending field to the shared result without stopping. A 300-character title together with a
     * 7-character anzsco therefore yields two failures. Null values pass, and the superclass
     * checks run last.
     */
    public void validateForSave(ValidationResult result) {
        // Length counts Java chars: an anzsco of "1234567" has length 7 and fails the limit of 6,
        // while "123456" passes.
        if (getAnzsco() != null && getAnzsco().length() > 6) {
            result.addFailure(ValidationFailure.validationFailure(this, ANZSCO_PROPERTY, "The maximum width for this field is 6."));
        }
        if (getFieldOfEducation() != null && getFieldOfEducation().length() > 6) {
            result.addFailure(ValidationFailure.validationFailure(this, FIELD_OF_EDUCATION_PROPERTY, "The maximum width for this field is 6."));
        }
        if (getLevel() != null && getLevel().length() > 255) {
            result.addFailure(ValidationFailure.validationFailure(this, LEVEL_PROPERTY, "The maximum width for this field is 255."));
        }
        if (getNationalCode() != null && getNationalCode().length() > 12) {
            result.addFailure(ValidationFailure.validationFailure(this, NATIONAL_CODE_PROPERTY, "The maximum width for this field is 12."));
        }
        if (getNewApprenticeship() != null && getNewApprenticeship().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, NEW_APPRENTICESHIP_PROPERTY, "The maximum width for this field is 50."));
        }
        if (getTitle() != null && getTitle().length() > 255) {
            result.addFailure(ValidationFailure.validationFailure(this, TITLE_PROPERTY, "The maximum width for this field is 255."));
        }
        super.validateForSave(result);
    }

}
