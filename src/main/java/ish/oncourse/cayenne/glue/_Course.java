/*
 * Holds a course record for Apache Cayenne persistence: sixteen scalar attributes, nine to-many
 * lists and a to-one qualification, each guarded by the inherited objectContext. Every property
 * getter first calls prepareForAccess so the context can resolve the object or relationship before
 * the field is read, and every attribute setter then reports the old and new value through
 * propertyChanged. A string-keyed layer (get, set, add, remove and type lookup by name) maps
 * property names onto these typed accessors and passes unknown names to the superclass.
 * validateForSave adds length failures for five text attributes before the parent's own checks
 * run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CourseAttachmentRelation;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CourseTagRelation;
import ish.oncourse.cayenne.CourseUnavailableRuleRelation;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.SubCategory;
import ish.oncourse.cayenne.WaitingList;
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
 * A course represents a generic offering from the college. It does not imply any schedule for the
 * course (see CourseClass for a scheduled run of a course). The name and code attributes are not
 * inherently unique.
 */
public abstract class _Course extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Each string is passed to the context in prepareForAccess and propertyChanged and matched
     * with equals in the key-based methods, so renaming one changes both what the context is told
     * and which key selects the accessor.
     */
    public static final String ALLOW_WAITING_LISTS_PROPERTY = "allowWaitingLists";
    public static final String CODE_PROPERTY = "code";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String CURRENTLY_OFFERED_PROPERTY = "currentlyOffered";
    public static final String FIELD_OF_EDUCATION_PROPERTY = "fieldOfEducation";
    public static final String ID_PROPERTY = "id";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY = "isSufficientForQualification";
    public static final String IS_TRAINEESHIP_PROPERTY = "isTraineeship";
    public static final String IS_VET_PROPERTY = "isVET";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String PRINTED_BROCHURE_DESCRIPTION_PROPERTY = "printedBrochureDescription";
    public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
    public static final String WEB_DESCRIPTION_PROPERTY = "webDescription";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names: getValueForKey answers all ten, but only seven have add and remove
     * methods here, and setValueForKey handles only qualification among them.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COURSE_CLASSES_PROPERTY = "courseClasses";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String MODULES_PROPERTY = "modules";
    public static final String QUALIFICATION_PROPERTY = "qualification";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String SUBCATEGORIES_PROPERTY = "subcategories";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";
    public static final String WAITING_LISTS_PROPERTY = "waitingLists";

    /**
     * Read-only, insertion-ordered set of all 26 property names, built once when the class loads
     * and returned by getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps the order of the add calls below, so iteration yields the
        // attributes first and then the relationships, in the order listed.
        Set<String> keys = new LinkedHashSet<>();
        keys.add(ALLOW_WAITING_LISTS_PROPERTY);
        keys.add(CODE_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(CURRENTLY_OFFERED_PROPERTY);
        keys.add(FIELD_OF_EDUCATION_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(IS_SHOWN_ON_WEB_PROPERTY);
        keys.add(IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY);
        keys.add(IS_TRAINEESHIP_PROPERTY);
        keys.add(IS_VET_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(PRINTED_BROCHURE_DESCRIPTION_PROPERTY);
        keys.add(REPORTABLE_HOURS_PROPERTY);
        keys.add(WEB_DESCRIPTION_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(COURSE_CLASSES_PROPERTY);
        keys.add(ENROLMENTS_PROPERTY);
        keys.add(MODULES_PROPERTY);
        keys.add(QUALIFICATION_PROPERTY);
        keys.add(SESSIONS_PROPERTY);
        keys.add(SUBCATEGORIES_PROPERTY);
        keys.add(TAGGING_RELATIONS_PROPERTY);
        keys.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
        keys.add(WAITING_LISTS_PROPERTY);
        // Because the set is wrapped in an unmodifiable view, callers of getEntityPropertyKeys get
        // an exception if they try to add or remove keys.
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Attribute storage. When the object belongs to a context, the accessors touch these fields
     * only after prepareForAccess, which is why the methods in this class read them through the
     * getters.
     */
    private Boolean allowWaitingLists;
    private String code;
    private Date createdOn;
    private Boolean currentlyOffered;
    private String fieldOfEducation;
    private Long id;
    private Boolean isShownOnWeb;
    private Boolean isSufficientForQualification;
    private Boolean isTraineeship;
    private Boolean isVET;
    private Date modifiedOn;
    private String name;
    private String printedBrochureDescription;
    /**
     * Held as a BigDecimal, so setValueForKey compares it with compareTo and treats values that
     * differ only in scale as equal.
     */
    private BigDecimal reportableHours;
    private String webDescription;
    private Long willowId;

    /**
     * To-many storage. Each getter, adder and remover dereferences its list directly, so the list
     * must be non-null before any of those calls run.
     */
    private List<CourseAttachmentRelation> attachmentRelations;
    private List<CourseClass> courseClasses;
    private List<Enrolment> enrolments;
    private List<Module> modules;
    /**
     * The to-one relationship is held in a Cayenne ValueHolder, so getQualification and
     * setQualification go through getValue and setValue instead of a plain field.
     */
    private ValueHolder qualification;
    private List<Session> sessions;
    private List<SubCategory> subcategories;
    private List<CourseTagRelation> taggingRelations;
    private List<CourseUnavailableRuleRelation> unavailableRuleRelations;
    private List<WaitingList> waitingLists;

    /**
     * With no context, the field is returned as is; every attribute uses a wrapper type, so any
     * getter may return null.
     */
    public Boolean getAllowWaitingLists() {
        if (objectContext != null) {
            // The false flag marks a plain attribute; the relationship accessors below pass true.
            objectContext.prepareForAccess(this, ALLOW_WAITING_LISTS_PROPERTY, false);
        }
        return allowWaitingLists;
    }

    /**
     * All sixteen attribute setters follow the same order: prepare, capture the old value, assign,
     * then notify the context.
     */
    public void setAllowWaitingLists(Boolean allowWaitingLists) {
        if (objectContext != null) {
            // Preparing before oldValue is read means the value reported to propertyChanged is the
            // resolved one rather than an unloaded field.
            objectContext.prepareForAccess(this, ALLOW_WAITING_LISTS_PROPERTY, false);
        }
        Boolean oldValue = this.allowWaitingLists;
        this.allowWaitingLists = allowWaitingLists;

        if (objectContext != null) {
            // propertyChanged receives both values so the context can record the change. When
            // objectContext is null, the assignment happens and nothing is recorded.
            objectContext.propertyChanged(this, ALLOW_WAITING_LISTS_PROPERTY, oldValue, allowWaitingLists);
        }
    }

    /**
     * User-visible code for the course.
     */
    public String getCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        return code;
    }

    /**
     * There is no length check here. A code longer than 50 characters is accepted and only
     * reported later by validateForSave.
     */
    public void setCode(String code) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        String oldValue = this.code;
        this.code = code;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CODE_PROPERTY, oldValue, code);
        }
    }

    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * Nothing in this class fills createdOn or modifiedOn on its own; they change only through
     * these setters or setValueForKey.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }

    /**
     * Indicates whether this course is currently offered.
     */
    public Boolean getCurrentlyOffered() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CURRENTLY_OFFERED_PROPERTY, false);
        }
        return currentlyOffered;
    }

    public void setCurrentlyOffered(Boolean currentlyOffered) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CURRENTLY_OFFERED_PROPERTY, false);
        }
        Boolean oldValue = this.currentlyOffered;
        this.currentlyOffered = currentlyOffered;

        if (objectContext != null) {
            objectContext.propertyChanged(this, CURRENTLY_OFFERED_PROPERTY, oldValue, currentlyOffered);
        }
    }

    public String getFieldOfEducation() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
        }
        return fieldOfEducation;
    }

    /**
     * Any length is accepted here; the 6-character limit is enforced only in validateForSave.
     */
    public void setFieldOfEducation(String fieldOfEducation) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FIELD_OF_EDUCATION_PROPERTY, false);
        }
        String oldValue = this.fieldOfEducation;
        this.fieldOfEducation = fieldOfEducation;

        if (objectContext != null) {
            objectContext.propertyChanged(this, FIELD_OF_EDUCATION_PROPERTY, oldValue, fieldOfEducation);
        }
    }

    /**
     * Overrides the parent's id accessor, so code reading the id through the parent type also goes
     * through prepareForAccess.
     */
    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    /**
     * setId goes through propertyChanged like any other attribute, so an id change is recorded by
     * the context as an ordinary property change.
     */
    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldValue = this.id;
        this.id = id;

        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }

    /**
     * Whether this course is shown on the web.
     */
    public Boolean getIsShownOnWeb() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        return isShownOnWeb;
    }

    public void setIsShownOnWeb(Boolean isShownOnWeb) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        Boolean oldValue = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;

        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_SHOWN_ON_WEB_PROPERTY, oldValue, isShownOnWeb);
        }
    }

    /**
     * Whether completing this course alone is sufficient to obtain the attached
     * Qualification, as opposed to being one component of it.
     */
    public Boolean getIsSufficientForQualification() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY, false);
        }
        return isSufficientForQualification;
    }

    public void setIsSufficientForQualification(Boolean isSufficientForQualification) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY, false);
        }
        Boolean oldValue = this.isSufficientForQualification;
        this.isSufficientForQualification = isSufficientForQualification;

        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY, oldValue, isSufficientForQualification);
        }
    }

    /**
     * Whether the course is a traineeship.
     */
    public Boolean getIsTraineeship() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_TRAINEESHIP_PROPERTY, false);
        }
        return isTraineeship;
    }

    public void setIsTraineeship(Boolean isTraineeship) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_TRAINEESHIP_PROPERTY, false);
        }
        Boolean oldValue = this.isTraineeship;
        this.isTraineeship = isTraineeship;

        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_TRAINEESHIP_PROPERTY, oldValue, isTraineeship);
        }
    }

    /**
     * True if this is a VET course
     */
    public Boolean getIsVET() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_VET_PROPERTY, false);
        }
        return isVET;
    }

    public void setIsVET(Boolean isVET) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_VET_PROPERTY, false);
        }
        Boolean oldValue = this.isVET;
        this.isVET = isVET;

        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_VET_PROPERTY, oldValue, isVET);
        }
    }

    public Date getModifiedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }

    /**
     * User-visible name of the course.
     */
    public String getName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return name;
    }

    /**
     * The 500-character limit for name is checked only in validateForSave, not here.
     */
    public void setName(String name) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldValue = this.name;
        this.name = name;

        if (objectContext != null) {
            objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }

    /**
     * Description of the course for the printed brochure.
     */
    public String getPrintedBrochureDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY, false);
        }
        return printedBrochureDescription;
    }

    public void setPrintedBrochureDescription(String printedBrochureDescription) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY, false);
        }
        String oldValue = this.printedBrochureDescription;
        this.printedBrochureDescription = printedBrochureDescription;

        if (objectContext != null) {
            objectContext.propertyChanged(this, PRINTED_BROCHURE_DESCRIPTION_PROPERTY, oldValue, printedBrochureDescription);
        }
    }

    /**
     * Number of hours which are reportable to government.
     */
    public BigDecimal getReportableHours() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
        }
        return reportableHours;
    }

    /**
     * Any scale is stored as given. If 2.50 is already set, setting 2.5 through setValueForKey
     * returns early because compareTo reports equality.
     */
    public void setReportableHours(BigDecimal reportableHours) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
        }
        BigDecimal oldValue = this.reportableHours;
        this.reportableHours = reportableHours;

        if (objectContext != null) {
            objectContext.propertyChanged(this, REPORTABLE_HOURS_PROPERTY, oldValue, reportableHours);
        }
    }

    /**
     * An HTML fragment describing this course on the public website
     */
    public String getWebDescription() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY, false);
        }
        return webDescription;
    }

    public void setWebDescription(String webDescription) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY, false);
        }
        String oldValue = this.webDescription;
        this.webDescription = webDescription;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WEB_DESCRIPTION_PROPERTY, oldValue, webDescription);
        }
    }

    /**
     * An ID which can be used to represent this course on another system.
     */
    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    /**
     * A Long value. setValueForKey has no branch comparing Longs, so setting the same willowId by
     * key still reaches this setter.
     */
    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = willowId;

        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }

    /**
     * Overrides the parent's attachment accessor. The true flag tells the context this is a
     * relationship, so it can fault the list in before the copy below.
     */
    @Override
    public List<CourseAttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // Copies into a new ArrayList and wraps it read-only. Callers cannot change the
        // relationship through the result, and later adds or removes do not show in it; changes go
        // through the addTo and removeFrom methods.
        return Collections.unmodifiableList(new ArrayList<>(this.attachmentRelations));
    }

    /**
     * All seven to-many adders share this pattern: swap the argument for this context's own
     * instance, prepare the relationship, then append.
     */
    @SuppressWarnings("unchecked")
    public void addToAttachmentRelations(CourseAttachmentRelation obj) {
        if (objectContext != null) {
            // A null argument skips the lookup and is passed to add as null. With no context at
            // all, the argument is appended unchanged.
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (CourseAttachmentRelation) objectContext.localObject(obj.getObjectId(), null);
            }
            // Unlike the attribute setters, nothing calls propertyChanged here; the method only
            // prepares the list and appends to it.
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }

        // There is no duplicate check, so calling this twice with the same object leaves two
        // entries. Only addValueForKey filters duplicates.
        this.attachmentRelations.add(obj);
    }

    /**
     * List.remove drops the first entry equal to obj; an absent object leaves the list unchanged.
     */
    @SuppressWarnings("unchecked")
    public void removeFromAttachmentRelations(CourseAttachmentRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(obj);
    }

    /**
     * Each call builds a fresh copy, so calling this repeatedly inside a loop copies the whole
     * relationship each time.
     */
    public List<CourseClass> getCourseClasses() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.courseClasses));
    }

    @SuppressWarnings("unchecked")
    public void addToCourseClasses(CourseClass obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (CourseClass) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }

        this.courseClasses.add(obj);
    }

    @SuppressWarnings("unchecked")
    public void removeFromCourseClasses(CourseClass obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASSES_PROPERTY, true);
        }
        this.courseClasses.remove(obj);
    }

    /**
     * Enrolments can only be read here. No add or remove methods exist for them, so addValueForKey
     * and removeValueForKey pass this key to the superclass.
     */
    public List<Enrolment> getEnrolments() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.enrolments));
    }

    /**
     * Additions go through addToModules, which resolves the module in this course's context before
     * appending it.
     */
    public List<Module> getModules() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.modules));
    }

    @SuppressWarnings("unchecked")
    public void addToModules(Module obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (Module) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }

        this.modules.add(obj);
    }

    @SuppressWarnings("unchecked")
    public void removeFromModules(Module obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MODULES_PROPERTY, true);
        }
        this.modules.remove(obj);
    }

    /**
     * Passes true so the context can resolve the to-one relationship before the holder is read.
     * The cast expects the holder to contain a Qualification or null.
     */
    public Qualification getQualification() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        return (Qualification) this.qualification.getValue();
    }

    public void setQualification(Qualification obj) {
        // Null skips the context lookup and is stored as is, which clears the qualification.
        if (obj != null) {
            // make sure object is added to the correct context
            obj = (Qualification) this.getObjectContext().localObject(obj.getObjectId(), null);
        }

        if (objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }

        // Sets the holder's value directly; no propertyChanged call is made in this method.
        this.qualification.setValue(obj);
    }

    /**
     * Like enrolments, sessions have only this read accessor in the class.
     */
    public List<Session> getSessions() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.sessions));
    }

    /**
     * Subcategories follow the same read, add and remove pattern as the other editable to-many
     * lists.
     */
    public List<SubCategory> getSubcategories() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.subcategories));
    }

    @SuppressWarnings("unchecked")
    public void addToSubcategories(SubCategory obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (SubCategory) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
        }

        this.subcategories.add(obj);
    }

    @SuppressWarnings("unchecked")
    public void removeFromSubcategories(SubCategory obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SUBCATEGORIES_PROPERTY, true);
        }
        this.subcategories.remove(obj);
    }

    /**
     * Overrides the parent's tagging accessor with the same copy-and-wrap result as the other
     * lists.
     */
    @Override
    public List<CourseTagRelation> getTaggingRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.taggingRelations));
    }

    /**
     * Resolves the tag relation in this context before appending it. As with every adder,
     * duplicates are not filtered.
     */
    @SuppressWarnings("unchecked")
    public void addToTaggingRelations(CourseTagRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (CourseTagRelation) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }

        this.taggingRelations.add(obj);
    }

    @SuppressWarnings("unchecked")
    public void removeFromTaggingRelations(CourseTagRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.remove(obj);
    }

    /**
     * Times in which new enrolments in this course should not be allowed
     */
    public List<CourseUnavailableRuleRelation> getUnavailableRuleRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.unavailableRuleRelations));
    }

    /**
     * Adds a rule relation after resolving it in this context; a null argument is appended without
     * lookup.
     */
    @SuppressWarnings("unchecked")
    public void addToUnavailableRuleRelations(CourseUnavailableRuleRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (CourseUnavailableRuleRelation) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }

        this.unavailableRuleRelations.add(obj);
    }

    /**
     * Removing a rule relation that is not present does nothing.
     */
    @SuppressWarnings("unchecked")
    public void removeFromUnavailableRuleRelations(CourseUnavailableRuleRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        this.unavailableRuleRelations.remove(obj);
    }

    public List<WaitingList> getWaitingLists() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<>(this.waitingLists));
    }

    /**
     * Resolves the waiting list in this context, prepares the relationship and appends with no
     * duplicate check.
     */
    @SuppressWarnings("unchecked")
    public void addToWaitingLists(WaitingList obj) {
        if (objectContext != null) {
            if (obj != null) {
                // make sure object is added to the correct context
                obj = (WaitingList) objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }

        this.waitingLists.add(obj);
    }

    @SuppressWarnings("unchecked")
    public void removeFromWaitingLists(WaitingList obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.remove(obj);
    }

    /**
     * Returns the shared unmodifiable set itself, not a copy.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type. For to-many names it returns the element class rather
     * than List: "modules" yields Module.class. A null key matches none of the equals calls and
     * falls through to the parent.
     */
    public static Class<?> getDataTypeForKey(String _key) {
        if (ALLOW_WAITING_LISTS_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (CODE_PROPERTY.equals(_key)) {
            return String.class;
        } else if (CREATED_ON_PROPERTY.equals(_key)) {
            return Date.class;
        } else if (CURRENTLY_OFFERED_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (FIELD_OF_EDUCATION_PROPERTY.equals(_key)) {
            return String.class;
        } else if (ID_PROPERTY.equals(_key)) {
            return Long.class;
        } else if (IS_SHOWN_ON_WEB_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (IS_TRAINEESHIP_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (IS_VET_PROPERTY.equals(_key)) {
            return Boolean.class;
        } else if (MODIFIED_ON_PROPERTY.equals(_key)) {
            return Date.class;
        } else if (NAME_PROPERTY.equals(_key)) {
            return String.class;
        } else if (PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(_key)) {
            return String.class;
        } else if (REPORTABLE_HOURS_PROPERTY.equals(_key)) {
            return BigDecimal.class;
        } else if (WEB_DESCRIPTION_PROPERTY.equals(_key)) {
            return String.class;
        } else if (WILLOW_ID_PROPERTY.equals(_key)) {
            return Long.class;
        } else if (ATTACHMENT_RELATIONS_PROPERTY.equals(_key)) {
            return CourseAttachmentRelation.class;
        } else if (COURSE_CLASSES_PROPERTY.equals(_key)) {
            return CourseClass.class;
        } else if (ENROLMENTS_PROPERTY.equals(_key)) {
            return Enrolment.class;
        } else if (MODULES_PROPERTY.equals(_key)) {
            return Module.class;
        } else if (QUALIFICATION_PROPERTY.equals(_key)) {
            return Qualification.class;
        } else if (SESSIONS_PROPERTY.equals(_key)) {
            return Session.class;
        } else if (SUBCATEGORIES_PROPERTY.equals(_key)) {
            return SubCategory.class;
        } else if (TAGGING_RELATIONS_PROPERTY.equals(_key)) {
            return CourseTagRelation.class;
        } else if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(_key)) {
            return CourseUnavailableRuleRelation.class;
        } else if (WAITING_LISTS_PROPERTY.equals(_key)) {
            return WaitingList.class;
        } else {
            // Unknown keys, including the parent's own properties, are resolved by
            // PersistentObject.
            return PersistentObject.getDataTypeForKey(_key);
        }
    }

    /**
     * Sets an attribute or the qualification by name, but first returns early when the new value
     * matches the current one, so the setter never runs for such no-op writes.
     */
    @Override
    public void setValueForKey(String _key, Object _value) {
        // A null key is ignored silently.
        if (null == _key) {
            return;
        }
// equality check to prevent change events be sent over with nothing changed
        if (_value != null && getValueForKey(_key) != null) {
            // compareTo ignores scale, unlike equals: new BigDecimal("1.0") against a current 1.00
            // gives 0, so the method returns without touching reportableHours.
            if (_value instanceof BigDecimal) {
                if (((BigDecimal) _value).compareTo((BigDecimal) getValueForKey(_key)) == 0) {
                    return;
                }
            } else if (_value instanceof Integer) {
                if (((Integer) _value).compareTo((Integer) getValueForKey(_key)) == 0) {
                    return;
                }
            } else if (_value instanceof String) {
                if (((String) _value).equals(getValueForKey(_key))) {
                    return;
                }
            } else if (_value instanceof Date) {
                if (((Date) _value).compareTo((Date) getValueForKey(_key)) == 0) {
                    return;
                }
            }
        } else if (_value == null && getValueForKey(_key) == null) {
            return;
        }

        // Boolean and Long values and the qualification pass the check above even when equal,
        // because no branch compares them, so their setters run regardless.
        if (ALLOW_WAITING_LISTS_PROPERTY.equals(_key)) {
            setAllowWaitingLists((Boolean) _value);
        } else if (CODE_PROPERTY.equals(_key)) {
            setCode((String) _value);
        } else if (CREATED_ON_PROPERTY.equals(_key)) {
            setCreatedOn((Date) _value);
        } else if (CURRENTLY_OFFERED_PROPERTY.equals(_key)) {
            setCurrentlyOffered((Boolean) _value);
        } else if (FIELD_OF_EDUCATION_PROPERTY.equals(_key)) {
            setFieldOfEducation((String) _value);
        } else if (ID_PROPERTY.equals(_key)) {
            setId((Long) _value);
        } else if (IS_SHOWN_ON_WEB_PROPERTY.equals(_key)) {
            setIsShownOnWeb((Boolean) _value);
        } else if (IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(_key)) {
            setIsSufficientForQualification((Boolean) _value);
        } else if (IS_TRAINEESHIP_PROPERTY.equals(_key)) {
            setIsTraineeship((Boolean) _value);
        } else if (IS_VET_PROPERTY.equals(_key)) {
            setIsVET((Boolean) _value);
        } else if (MODIFIED_ON_PROPERTY.equals(_key)) {
            setModifiedOn((Date) _value);
        } else if (NAME_PROPERTY.equals(_key)) {
            setName((String) _value);
        } else if (PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(_key)) {
            setPrintedBrochureDescription((String) _value);
        } else if (REPORTABLE_HOURS_PROPERTY.equals(_key)) {
            setReportableHours((BigDecimal) _value);
        } else if (WEB_DESCRIPTION_PROPERTY.equals(_key)) {
            setWebDescription((String) _value);
        } else if (WILLOW_ID_PROPERTY.equals(_key)) {
            setWillowId((Long) _value);
        } else if (QUALIFICATION_PROPERTY.equals(_key)) {
            // Qualification is the only relationship settable by key; to-many names reach the
            // superclass instead.
            setQualification((Qualification) _value);
        } else {
            // Any key not listed, such as a to-many name, goes to the parent after the equality
            // check above has already run for it.
            super.setValueForKey(_key, _value);
        }
    }

    /**
     * Reads any of the 26 properties by name through its getter, so each read includes the
     * prepareForAccess step; to-many keys return the read-only copies.
     */
    @Override
    public Object getValueForKey(String _key) {
        if (ALLOW_WAITING_LISTS_PROPERTY.equals(_key)) {
            return getAllowWaitingLists();
        } else if (CODE_PROPERTY.equals(_key)) {
            return getCode();
        } else if (CREATED_ON_PROPERTY.equals(_key)) {
            return getCreatedOn();
        } else if (CURRENTLY_OFFERED_PROPERTY.equals(_key)) {
            return getCurrentlyOffered();
        } else if (FIELD_OF_EDUCATION_PROPERTY.equals(_key)) {
            return getFieldOfEducation();
        } else if (ID_PROPERTY.equals(_key)) {
            return getId();
        } else if (IS_SHOWN_ON_WEB_PROPERTY.equals(_key)) {
            return getIsShownOnWeb();
        } else if (IS_SUFFICIENT_FOR_QUALIFICATION_PROPERTY.equals(_key)) {
            return getIsSufficientForQualification();
        } else if (IS_TRAINEESHIP_PROPERTY.equals(_key)) {
            return getIsTraineeship();
        } else if (IS_VET_PROPERTY.equals(_key)) {
            return getIsVET();
        } else if (MODIFIED_ON_PROPERTY.equals(_key)) {
            return getModifiedOn();
        } else if (NAME_PROPERTY.equals(_key)) {
            return getName();
        } else if (PRINTED_BROCHURE_DESCRIPTION_PROPERTY.equals(_key)) {
            return getPrintedBrochureDescription();
        } else if (REPORTABLE_HOURS_PROPERTY.equals(_key)) {
            return getReportableHours();
        } else if (WEB_DESCRIPTION_PROPERTY.equals(_key)) {
            return getWebDescription();
        } else if (WILLOW_ID_PROPERTY.equals(_key)) {
            return getWillowId();
        } else if (ATTACHMENT_RELATIONS_PROPERTY.equals(_key)) {
            return getAttachmentRelations();
        } else if (COURSE_CLASSES_PROPERTY.equals(_key)) {
            return getCourseClasses();
        } else if (ENROLMENTS_PROPERTY.equals(_key)) {
            return getEnrolments();
        } else if (MODULES_PROPERTY.equals(_key)) {
            return getModules();
        } else if (QUALIFICATION_PROPERTY.equals(_key)) {
            return getQualification();
        } else if (SESSIONS_PROPERTY.equals(_key)) {
            return getSessions();
        } else if (SUBCATEGORIES_PROPERTY.equals(_key)) {
            return getSubcategories();
        } else if (TAGGING_RELATIONS_PROPERTY.equals(_key)) {
            return getTaggingRelations();
        } else if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(_key)) {
            return getUnavailableRuleRelations();
        } else if (WAITING_LISTS_PROPERTY.equals(_key)) {
            return getWaitingLists();
        } else {
            // Keys this class does not declare are resolved by the parent.
            return super.getValueForKey(_key);
        }
    }

    /**
     * Adds to a to-many relationship by name, skipping values that are already present.
     */
    @Override
    public void addValueForKey(String _key, Object _value) {
        if (null == _key) {
            return;
        }
// do not add same value twice to a many list
        List list = (List) getValueForKey(_key);
        if (list != null) {
            // Linear scan with equals: adding a course class already in courseClasses returns
            // before addToCourseClasses runs, while an absent one is appended.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).equals(_value)) {
                    return;
                }
            }
        }

        // The duplicate check also runs for enrolments and sessions, but those keys fall through
        // to the superclass below.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(_key)) {
            addToAttachmentRelations((CourseAttachmentRelation) _value);
        } else if (COURSE_CLASSES_PROPERTY.equals(_key)) {
            addToCourseClasses((CourseClass) _value);
        } else if (MODULES_PROPERTY.equals(_key)) {
            addToModules((Module) _value);
        } else if (SUBCATEGORIES_PROPERTY.equals(_key)) {
            addToSubcategories((SubCategory) _value);
        } else if (TAGGING_RELATIONS_PROPERTY.equals(_key)) {
            addToTaggingRelations((CourseTagRelation) _value);
        } else if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(_key)) {
            addToUnavailableRuleRelations((CourseUnavailableRuleRelation) _value);
        } else if (WAITING_LISTS_PROPERTY.equals(_key)) {
            addToWaitingLists((WaitingList) _value);
        } else {
            super.addValueForKey(_key, _value);
        }
    }

    /**
     * Removes by name with no presence check; an absent value leaves the list unchanged, since
     * each removeFrom method uses List.remove.
     */
    @Override
    public void removeValueForKey(String _key, Object _value) {
        if (null == _key) {
            return;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(_key)) {
            removeFromAttachmentRelations((CourseAttachmentRelation) _value);
        } else if (COURSE_CLASSES_PROPERTY.equals(_key)) {
            removeFromCourseClasses((CourseClass) _value);
        } else if (MODULES_PROPERTY.equals(_key)) {
            removeFromModules((Module) _value);
        } else if (SUBCATEGORIES_PROPERTY.equals(_key)) {
            removeFromSubcategories((SubCategory) _value);
        } else if (TAGGING_RELATIONS_PROPERTY.equals(_key)) {
            removeFromTaggingRelations((CourseTagRelation) _value);
        } else if (UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(_key)) {
            removeFromUnavailableRuleRelations((CourseUnavailableRuleRelation) _value);
        } else if (WAITING_LISTS_PROPERTY.equals(_key)) {
            removeFromWaitingLists((WaitingList) _value);
        } else {
            // Enrolments, sessions, qualification and any unknown key go to the parent.
            super.removeValueForKey(_key, _value);
        }
    }

    /**
     * Checks string widths only. Each check adds its own failure, so one save can collect several,
     * and all five run before the parent's validation.
     */
    @Override
    public void validateForSave(ValidationResult _resultParam) {
        // Length counts Java chars. A 51-character code adds one failure naming "code", while a
        // null code skips the check.
        if (this.getCode() != null && this.getCode().length() > 50) {
            _resultParam.addFailure(ValidationFailure.validationFailure(
                    this,
                    "code",
                    "The maximum width for this field is 50."
            ));
        }
        // With a limit of 6, a 7-character fieldOfEducation adds a failure and a 6-character one
        // passes.
        if (this.getFieldOfEducation() != null && this.getFieldOfEducation().length() > 6) {
            _resultParam.addFailure(ValidationFailure.validationFailure(
                    this,
                    "fieldOfEducation",
                    "The maximum width for this field is 6."
            ));
        }
        // Name allows up to 500 characters; 501 adds a failure.
        if (this.getName() != null && this.getName().length() > 500) {
            _resultParam.addFailure(ValidationFailure.validationFailure(
                    this,
                    "name",
                    "The maximum width for this field is 500."
            ));
        }
        // Both descriptions share the 32000-character limit, so a 32001-character text adds a
        // failure for that field.
        if (this.getPrintedBrochureDescription() != null && this.getPrintedBrochureDescription().length() > 32000) {
            _resultParam.addFailure(ValidationFailure.validationFailure(
                    this,
                    "printedBrochureDescription",
                    "The maximum width for this field is 32000."
            ));
        }
        if (this.getWebDescription() != null && this.getWebDescription().length() > 32000) {
            _resultParam.addFailure(ValidationFailure.validationFailure(
                    this,
                    "webDescription",
                    "The maximum width for this field is 32000."
            ));
        }
        // Parent validation runs last, adding to the same result after this class's width
        // failures.
        super.validateForSave(_resultParam);
    }

}
