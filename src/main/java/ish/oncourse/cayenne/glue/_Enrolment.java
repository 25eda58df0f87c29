/*
 * Persists and tracks one enrolment record: a set of scalar attributes plus to-one links (course
 * class, invoice line, student) and to-many lists (attachment relations, outcomes). Each typed
 * getter and setter first asks the Cayenne object context, when one is attached, to prepare the
 * property for access, and each scalar setter then reports the old and new value to that context.
 * The string-keyed methods (getValueForKey, setValueForKey, addValueForKey, removeValueForKey,
 * getDataTypeForKey) map property names onto those same accessors, and anything they don't match
 * goes to the superclass. validateForSave enforces column widths before the superclass's own
 * validation runs.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ClassFundingSource;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.EnrolmentAttachmentRelation;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.VETFeeExemptionType;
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
 * Holds the stored state for an enrolment; every field is read and written through the accessors
 * below so the object context can fault data in and record changes.
 */
public abstract class _Enrolment extends AttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * These names must match the string literals used in getDataTypeForKey, setValueForKey,
     * getValueForKey, addValueForKey and removeValueForKey, which compare against literals rather
     * than these constants, so a rename has to be made in every place.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY = "eligibilityExemptionIndicator";
    public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
    public static final String ID_PROPERTY = "id";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String SOURCE_PROPERTY = "source";
    public static final String STATUS_PROPERTY = "status";
    public static final String STUDENT_INDUSTRY_ANZSICCODE_PROPERTY = "studentIndustryANZSICCode";
    public static final String STUDY_REASON_PROPERTY = "studyReason";
    public static final String VET_CLIENT_ID_PROPERTY = "vetClientID";
    public static final String VET_FEE_EXEMPTION_TYPE_PROPERTY = "vetFeeExemptionType";
    public static final String VET_FEE_INDICATOR_PROPERTY = "vetFeeIndicator";
    public static final String VET_IS_FULL_TIME_PROPERTY = "vetIsFullTime";
    public static final String VET_TRAINING_CONTRACT_ID_PROPERTY = "vetTrainingContractID";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship property names; the first three constant groups are attributes, these are links
     * to other persistent objects.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COURSE_CLASS_PROPERTY = "courseClass";
    public static final String INVOICE_LINE_PROPERTY = "invoiceLine";
    public static final String OUTCOMES_PROPERTY = "outcomes";
    public static final String STUDENT_PROPERTY = "student";

    static {
        // A LinkedHashSet keeps insertion order, so _PropertyKeys lists the fifteen attribute keys
        // first and then the five relationship keys, in the order added here.
        Set<String> keySet = new LinkedHashSet<String>();
        keySet.add(CREATED_ON_PROPERTY);
        keySet.add(ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY);
        keySet.add(FUNDING_SOURCE_PROPERTY);
        keySet.add(ID_PROPERTY);
        keySet.add(MODIFIED_ON_PROPERTY);
        keySet.add(SOURCE_PROPERTY);
        keySet.add(STATUS_PROPERTY);
        keySet.add(STUDENT_INDUSTRY_ANZSICCODE_PROPERTY);
        keySet.add(STUDY_REASON_PROPERTY);
        keySet.add(VET_CLIENT_ID_PROPERTY);
        keySet.add(VET_FEE_EXEMPTION_TYPE_PROPERTY);
        keySet.add(VET_FEE_INDICATOR_PROPERTY);
        keySet.add(VET_IS_FULL_TIME_PROPERTY);
        keySet.add(VET_TRAINING_CONTRACT_ID_PROPERTY);
        keySet.add(WILLOW_ID_PROPERTY);
        keySet.add(ATTACHMENT_RELATIONS_PROPERTY);
        keySet.add(COURSE_CLASS_PROPERTY);
        keySet.add(INVOICE_LINE_PROPERTY);
        keySet.add(OUTCOMES_PROPERTY);
        keySet.add(STUDENT_PROPERTY);
        // Wrapped as unmodifiable so callers of getEntityPropertyKeys cannot alter the shared
        // static key set.
        _PropertyKeys = Collections.unmodifiableSet(keySet);
    }

    /**
     * Scalar attribute values; they are only valid after prepareForAccess has run, so code in this
     * class reads them through the getters rather than directly.
     */
    private Date createdOn;
    private Boolean eligibilityExemptionIndicator;
    private ClassFundingSource fundingSource;
    private Long id;
    private Date modifiedOn;
    private String source;
    private EnrolmentStatus status;
    private Integer studentIndustryANZSICCode;
    private Integer studyReason;
    private String vetClientID;
    private VETFeeExemptionType vetFeeExemptionType;
    private Boolean vetFeeIndicator;
    private Boolean vetIsFullTime;
    private String vetTrainingContractID;
    private Long willowId;

    /**
     * The to-many relationships are held as plain lists that the context fills in; getters hand
     * out copies, and changes go through the addTo and removeFrom methods.
     */
    private List<EnrolmentAttachmentRelation> attachmentRelations;
    /**
     * To-one relationships are wrapped in Cayenne ValueHolders, so the related object is read with
     * getValue and replaced with setValue, which lets the holder resolve a fault lazily.
     */
    private ValueHolder courseClass;
    private ValueHolder invoiceLine;
    private List<Outcome> outcomes;
    private ValueHolder student;

    /**
     * Assigned once, in the static block above, with every property name this class handles.
     */
    public static final Set<String> _PropertyKeys;

    /**
     * The same pattern repeats for every attribute getter: when attached to a context,
     * prepareForAccess is called with false (attributes use false, relationships true) so an
     * unfetched object is resolved before the field is read; when detached, the field is returned
     * as it stands.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    /**
     * The same pattern repeats for every attribute setter; prepareForAccess runs first so the old
     * value captured below is the resolved value and not an unfetched placeholder.
     */
    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        // The previous value is kept so the context can be told both sides of the change.
        Date old = this.createdOn;
        this.createdOn = createdOn;
        // Reporting the change lets the context mark this object modified so the new value is
        // included in the next commit; a detached object just stores the value.
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, old, createdOn);
        }
    }

    public Boolean getEligibilityExemptionIndicator() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, false);
        }
        return eligibilityExemptionIndicator;
    }

    public void setEligibilityExemptionIndicator(Boolean eligibilityExemptionIndicator) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, false);
        }
        Boolean old = this.eligibilityExemptionIndicator;
        this.eligibilityExemptionIndicator = eligibilityExemptionIndicator;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ELIGIBILITY_EXEMPTION_INDICATOR_PROPERTY, old, eligibilityExemptionIndicator);
        }
    }

    public ClassFundingSource getFundingSource() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
        }
        return fundingSource;
    }

    public void setFundingSource(ClassFundingSource fundingSource) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
        }
        ClassFundingSource old = this.fundingSource;
        this.fundingSource = fundingSource;
        if (objectContext != null) {
            objectContext.propertyChanged(this, FUNDING_SOURCE_PROPERTY, old, fundingSource);
        }
    }

    /**
     * Overrides the supertype's id accessor, so generic code that asks for the id of any
     * persistent object gets this stored Long.
     */
    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    /**
     * A plain setter like the others: the change is reported to the context and nothing here stops
     * the id from being replaced.
     */
    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long old = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, old, id);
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
        Date old = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, old, modifiedOn);
        }
    }

    public String getSource() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
        }
        return source;
    }

    public void setSource(String source) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SOURCE_PROPERTY, false);
        }
        String old = this.source;
        this.source = source;
        if (objectContext != null) {
            objectContext.propertyChanged(this, SOURCE_PROPERTY, old, source);
        }
    }

    /**
     * Returns the status as an EnrolmentStatus value object, not a raw code; setValueForKey never
     * skips a status assignment as equal, because only BigDecimal, Integer, String and Date values
     * are compared there.
     */
    public EnrolmentStatus getStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        return status;
    }

    public void setStatus(EnrolmentStatus status) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        EnrolmentStatus old = this.status;
        this.status = status;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STATUS_PROPERTY, old, status);
        }
    }

    public Integer getStudentIndustryANZSICCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, false);
        }
        return studentIndustryANZSICCode;
    }

    public void setStudentIndustryANZSICCode(Integer studentIndustryANZSICCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, false);
        }
        Integer old = this.studentIndustryANZSICCode;
        this.studentIndustryANZSICCode = studentIndustryANZSICCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_INDUSTRY_ANZSICCODE_PROPERTY, old, studentIndustryANZSICCode);
        }
    }

    public Integer getStudyReason() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDY_REASON_PROPERTY, false);
        }
        return studyReason;
    }

    public void setStudyReason(Integer studyReason) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDY_REASON_PROPERTY, false);
        }
        Integer old = this.studyReason;
        this.studyReason = studyReason;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDY_REASON_PROPERTY, old, studyReason);
        }
    }

    public String getVetClientID() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_CLIENT_ID_PROPERTY, false);
        }
        return vetClientID;
    }

    public void setVetClientID(String vetClientID) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_CLIENT_ID_PROPERTY, false);
        }
        String old = this.vetClientID;
        this.vetClientID = vetClientID;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VET_CLIENT_ID_PROPERTY, old, vetClientID);
        }
    }

    public VETFeeExemptionType getVetFeeExemptionType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, false);
        }
        return vetFeeExemptionType;
    }

    public void setVetFeeExemptionType(VETFeeExemptionType vetFeeExemptionType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, false);
        }
        VETFeeExemptionType old = this.vetFeeExemptionType;
        this.vetFeeExemptionType = vetFeeExemptionType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VET_FEE_EXEMPTION_TYPE_PROPERTY, old, vetFeeExemptionType);
        }
    }

    public Boolean getVetFeeIndicator() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_FEE_INDICATOR_PROPERTY, false);
        }
        return vetFeeIndicator;
    }

    public void setVetFeeIndicator(Boolean vetFeeIndicator) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_FEE_INDICATOR_PROPERTY, false);
        }
        Boolean old = this.vetFeeIndicator;
        this.vetFeeIndicator = vetFeeIndicator;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VET_FEE_INDICATOR_PROPERTY, old, vetFeeIndicator);
        }
    }

    public Boolean getVetIsFullTime() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_IS_FULL_TIME_PROPERTY, false);
        }
        return vetIsFullTime;
    }

    public void setVetIsFullTime(Boolean vetIsFullTime) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_IS_FULL_TIME_PROPERTY, false);
        }
        Boolean old = this.vetIsFullTime;
        this.vetIsFullTime = vetIsFullTime;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VET_IS_FULL_TIME_PROPERTY, old, vetIsFullTime);
        }
    }

    public String getVetTrainingContractID() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_TRAINING_CONTRACT_ID_PROPERTY, false);
        }
        return vetTrainingContractID;
    }

    public void setVetTrainingContractID(String vetTrainingContractID) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VET_TRAINING_CONTRACT_ID_PROPERTY, false);
        }
        String old = this.vetTrainingContractID;
        this.vetTrainingContractID = vetTrainingContractID;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VET_TRAINING_CONTRACT_ID_PROPERTY, old, vetTrainingContractID);
        }
    }

    public Long getWillowId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return willowId;
    }

    public void setWillowId(Long willowId) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long old = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, old, willowId);
        }
    }

    /**
     * Returns a snapshot: the live list is copied into a new ArrayList and wrapped unmodifiable,
     * so adding to or removing from the result fails and later changes to the relationship are not
     * reflected in it.
     */
    @Override
    public List<EnrolmentAttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return Collections.<EnrolmentAttachmentRelation>unmodifiableList(new ArrayList<EnrolmentAttachmentRelation>(attachmentRelations));
    }

    /**
     * Adds to the live list; when attached, the argument is first swapped for the instance
     * registered in this enrolment's own context, so the list never holds an object owned by
     * another context.
     */
    public void addToAttachmentRelations(EnrolmentAttachmentRelation obj) {
        if (objectContext != null) {
            if (obj != null) {
                // localObject looks the object up by its ObjectId in this context, so a relation
                // fetched through a different context is replaced by this context's copy of the
                // same record.
                obj = (EnrolmentAttachmentRelation)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.add(obj);
    }

    /**
     * Removes by equals from the live list; removing an object that is not in the list leaves it
     * unchanged.
     */
    public void removeFromAttachmentRelations(EnrolmentAttachmentRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(obj);
    }

    /**
     * Relationship getters pass true to prepareForAccess, then read the related object out of the
     * ValueHolder, which can resolve it on demand.
     */
    public CourseClass getCourseClass() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        return (CourseClass) this.courseClass.getValue();
    }

    /**
     * The related class is first swapped for its instance in this enrolment's context, then stored
     * in the holder; passing null stores null and skips the lookup.
     */
    public void setCourseClass(CourseClass courseClass) {
        if (courseClass != null) {
            courseClass = (CourseClass) getObjectContext().localObject(
                    courseClass.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COURSE_CLASS_PROPERTY, true);
        }
        this.courseClass.setValue(courseClass);
    }

    /**
     * Same lookup as getCourseClass, for the linked invoice line.
     */
    public InvoiceLine getInvoiceLine() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
        return (InvoiceLine) this.invoiceLine.getValue();
    }

    /**
     * As with setCourseClass, a non-null invoice line is replaced by the copy registered in this
     * object's context before it is stored.
     */
    public void setInvoiceLine(InvoiceLine invoiceLine) {
        if (invoiceLine != null) {
            invoiceLine = (InvoiceLine) getObjectContext().localObject(
                    invoiceLine.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_PROPERTY, true);
        }
        this.invoiceLine.setValue(invoiceLine);
    }

    /**
     * Like getAttachmentRelations, this returns an unmodifiable copy; use addToOutcomes and
     * removeFromOutcomes to change the relationship.
     */
    public List<Outcome> getOutcomes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        return Collections.<Outcome>unmodifiableList(new ArrayList<Outcome>(outcomes));
    }

    /**
     * Converts a non-null outcome to this context's instance before adding it; when detached, the
     * object is added as given.
     */
    public void addToOutcomes(Outcome obj) {
        if (objectContext != null) {
            if (obj != null) {
                obj = (Outcome)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        this.outcomes.add(obj);
    }

    /**
     * Removal uses the list's equals check, so only a matching instance is taken out.
     */
    public void removeFromOutcomes(Outcome obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, OUTCOMES_PROPERTY, true);
        }
        this.outcomes.remove(obj);
    }

    /**
     * Returns the linked student, resolved through the ValueHolder after the context has prepared
     * the relationship.
     */
    public Student getStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        return (Student) this.student.getValue();
    }

    /**
     * Moves a non-null student into this enrolment's context through localObject before storing
     * it, the same way the other to-one setters do.
     */
    public void setStudent(Student student) {
        if (student != null) {
            student = (Student) getObjectContext().localObject(
                    student.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        this.student.setValue(student);
    }

    /**
     * Exposes the shared unmodifiable key set built in the static block.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type by comparing against string literals; for example
     * "vetIsFullTime" yields Boolean.class and "studyReason" yields Integer.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if ("createdOn".equals(key)) {
            return Date.class;
        } else if ("eligibilityExemptionIndicator".equals(key)) {
            return Boolean.class;
        } else if ("fundingSource".equals(key)) {
            return ClassFundingSource.class;
        } else if ("id".equals(key)) {
            return Long.class;
        } else if ("modifiedOn".equals(key)) {
            return Date.class;
        } else if ("source".equals(key)) {
            return String.class;
        } else if ("status".equals(key)) {
            return EnrolmentStatus.class;
        } else if ("studentIndustryANZSICCode".equals(key)) {
            return Integer.class;
        } else if ("studyReason".equals(key)) {
            return Integer.class;
        } else if ("vetClientID".equals(key)) {
            return String.class;
        } else if ("vetFeeExemptionType".equals(key)) {
            return VETFeeExemptionType.class;
        } else if ("vetFeeIndicator".equals(key)) {
            return Boolean.class;
        } else if ("vetIsFullTime".equals(key)) {
            return Boolean.class;
        } else if ("vetTrainingContractID".equals(key)) {
            return String.class;
        } else if ("willowId".equals(key)) {
            return Long.class;
        } else if ("attachmentRelations".equals(key)) {
            // For to-many keys the element type is returned, not List, so "attachmentRelations"
            // gives EnrolmentAttachmentRelation.class.
            return EnrolmentAttachmentRelation.class;
        } else if ("courseClass".equals(key)) {
            return CourseClass.class;
        } else if ("invoiceLine".equals(key)) {
            return InvoiceLine.class;
        } else if ("outcomes".equals(key)) {
            return Outcome.class;
        } else if ("student".equals(key)) {
            return Student.class;
        }
        // Any key not listed above, including null, is handed to
        // PersistentObject.getDataTypeForKey.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Generic setter: it first skips writes whose value equals the current one so no change is
     * reported, then dispatches by name to the typed setter.
     */
    @Override
    public void setValueForKey(String propName, Object val) {
        // A null property name is ignored, with nothing written and nothing reported.
        if (propName == null) {
            return;
        }
        // Both values are read through getValueForKey, which runs prepareForAccess, so the
        // comparison sees resolved data.
        if (val != null && getValueForKey(propName) != null) {
            if (val instanceof BigDecimal) {
                // compareTo ignores scale, so a new value of 1.50 against a stored 1.5 compares as
                // 0 and the write is skipped.
                if (((BigDecimal)val).compareTo((BigDecimal)getValueForKey(propName)) == 0) {
                    return;
                }
            } else if (val instanceof Integer) {
                if (((Integer)val).compareTo((Integer)getValueForKey(propName)) == 0) {
                    return;
                }
            } else if (val instanceof String) {
                // Strings use equals, so "A" over a stored "A" returns early, while "a" over "A"
                // goes on to the setter.
                if ( ((String)val).equals(getValueForKey(propName)) ) {
                    return;
                }
            } else if (val instanceof Date) {
                if (((Date)val).compareTo((Date)getValueForKey(propName)) == 0) {
                    return;
                }
            }
        } else if (val == null && getValueForKey(propName) == null) {
            // Writing null over a null value is also skipped; other types, such as Boolean, Long
            // or the relationship objects, are always passed to their setter even when equal.
            return;
        }
        // Each branch casts val to the property's type, so a value of the wrong type fails with a
        // ClassCastException here.
        if ("createdOn".equals(propName)) {
            setCreatedOn((Date)val);
            return;
        } else if ("eligibilityExemptionIndicator".equals(propName)) {
            setEligibilityExemptionIndicator((Boolean)val);
            return;
        } else if ("fundingSource".equals(propName)) {
            setFundingSource((ClassFundingSource)val);
            return;
        } else if ("id".equals(propName)) {
            setId((Long)val);
            return;
        } else if ("modifiedOn".equals(propName)) {
            setModifiedOn((Date)val);
            return;
        } else if ("source".equals(propName)) {
            setSource((String)val);
            return;
        } else if ("status".equals(propName)) {
            setStatus((EnrolmentStatus)val);
            return;
        } else if ("studentIndustryANZSICCode".equals(propName)) {
            setStudentIndustryANZSICCode((Integer)val);
            return;
        } else if ("studyReason".equals(propName)) {
            setStudyReason((Integer)val);
            return;
        } else if ("vetClientID".equals(propName)) {
            setVetClientID((String)val);
            return;
        } else if ("vetFeeExemptionType".equals(propName)) {
            setVetFeeExemptionType((VETFeeExemptionType)val);
            return;
        } else if ("vetFeeIndicator".equals(propName)) {
            setVetFeeIndicator((Boolean)val);
            return;
        } else if ("vetIsFullTime".equals(propName)) {
            setVetIsFullTime((Boolean)val);
            return;
        } else if ("vetTrainingContractID".equals(propName)) {
            setVetTrainingContractID((String)val);
            return;
        } else if ("willowId".equals(propName)) {
            setWillowId((Long)val);
            return;
        } else if ("courseClass".equals(propName)) {
            setCourseClass((CourseClass)val);
            return;
        } else if ("invoiceLine".equals(propName)) {
            setInvoiceLine((InvoiceLine)val);
            return;
        } else if ("student".equals(propName)) {
            setStudent((Student)val);
            return;
        }
        else {
            // Names this class does not recognise are handed to the superclass setter.
            super.setValueForKey(propName, val);
        }
    }

    /**
     * Generic getter: each known name calls the matching typed getter, so a keyed read gets the
     * same context preparation and the same copied lists as a direct call.
     */
    @Override
    public Object getValueForKey(String propName) {
        if ("createdOn".equals(propName)) {
            return getCreatedOn();
        } else if ("eligibilityExemptionIndicator".equals(propName)) {
            return getEligibilityExemptionIndicator();
        } else if ("fundingSource".equals(propName)) {
            return getFundingSource();
        } else if ("id".equals(propName)) {
            return getId();
        } else if ("modifiedOn".equals(propName)) {
            return getModifiedOn();
        } else if ("source".equals(propName)) {
            return getSource();
        } else if ("status".equals(propName)) {
            return getStatus();
        } else if ("studentIndustryANZSICCode".equals(propName)) {
            return getStudentIndustryANZSICCode();
        } else if ("studyReason".equals(propName)) {
            return getStudyReason();
        } else if ("vetClientID".equals(propName)) {
            return getVetClientID();
        } else if ("vetFeeExemptionType".equals(propName)) {
            return getVetFeeExemptionType();
        } else if ("vetFeeIndicator".equals(propName)) {
            return getVetFeeIndicator();
        } else if ("vetIsFullTime".equals(propName)) {
            return getVetIsFullTime();
        } else if ("vetTrainingContractID".equals(propName)) {
            return getVetTrainingContractID();
        } else if ("willowId".equals(propName)) {
            return getWillowId();
        } else if ("attachmentRelations".equals(propName)) {
            // For to-many keys the unmodifiable snapshot list is returned, not the live list.
            return getAttachmentRelations();
        } else if ("courseClass".equals(propName)) {
            return getCourseClass();
        } else if ("invoiceLine".equals(propName)) {
            return getInvoiceLine();
        } else if ("outcomes".equals(propName)) {
            return getOutcomes();
        } else if ("student".equals(propName)) {
            return getStudent();
        }

        // Unknown names, including null, are resolved by the superclass.
        return super.getValueForKey(propName);
    }

    /**
     * Generic add for to-many relationships: a value already present, by equals, is not added
     * twice, and otherwise the call goes to the matching addTo method.
     */
    @Override
    public void addValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // The current contents come from getValueForKey, so for "outcomes" this is the snapshot
        // copy; a null list means no duplicate check is made.
        List tempList = (List)getValueForKey(key);
        if (tempList != null) {
            // A linear scan, so adding to a relationship with n members costs n equals calls; for
            // example a second add of an outcome already in the list returns here without a
            // change.
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i).equals(val)) {
                    return;
                }
            }
        }
        // Only the two to-many keys are handled here; a to-one key such as "student" is passed to
        // the superclass after the check above.
        if ("attachmentRelations".equals(key)) {
            addToAttachmentRelations((EnrolmentAttachmentRelation)val);
            return;
        } else if ("outcomes".equals(key)) {
            addToOutcomes((Outcome)val);
            return;
        }
        else {
            // Keys not belonging to this class's to-many relationships are handled by the
            // superclass.
            super.addValueForKey(key, val);
        }
    }

    /**
     * Generic remove; unlike addValueForKey there is no membership check first, because removing
     * an absent value already leaves the list unchanged.
     */
    @Override
    public void removeValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // Dispatches to the typed remove method, casting val to the element type of the named
        // relationship.
        if ("attachmentRelations".equals(key)) {
            removeFromAttachmentRelations((EnrolmentAttachmentRelation)val);
            return;
        } else if ("outcomes".equals(key)) {
            removeFromOutcomes((Outcome)val);
            return;
        }
        else {
            super.removeValueForKey(key, val);
        }
    }

    /**
     * Adds a failure for each text value longer than its column allows; checks run independently,
     * so one save can report up to three failures from here.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // The source value may be at most one character, so "A" passes and "AB" adds a failure;
        // null is allowed.
        if (this.getSource() != null && this.getSource().length() > 1) {
            result.addFailure(ValidationFailure.validationFailure(this, SOURCE_PROPERTY, "The maximum width for this field is 1."));
        }
        // A client ID of 11 characters adds a failure, while 10 or fewer, or null, passes.
        if (this.getVetClientID() != null && this.getVetClientID().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, VET_CLIENT_ID_PROPERTY, "The maximum width for this field is 10."));
        }
        // The training contract ID has the same 10-character cap as the client ID.
        if (this.getVetTrainingContractID() != null && this.getVetTrainingContractID().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, VET_TRAINING_CONTRACT_ID_PROPERTY, "The maximum width for this field is 10."));
        }
        // Superclass validation runs after these checks, adding its own failures to the same
        // result.
        super.validateForSave(result);
    }
}
