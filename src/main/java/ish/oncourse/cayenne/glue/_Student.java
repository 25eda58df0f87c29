/*
 * Holds a student's stored fields and relationships. Reads and writes go through the object
 * context in the inherited objectContext field whenever one is attached. Attribute getters ask the
 * context to prepare the property before reading, and attribute setters also capture the old value
 * and report old and new values through propertyChanged. To-many relationships are lists that
 * callers see only as unmodifiable copies and change through the addTo and removeFrom methods;
 * to-one relationships sit in ValueHolder fields. A string-keyed layer maps the property-name
 * constants onto these typed accessors, passes unmatched keys to the superclass, and
 * validateForSave checks maximum lengths on seven string fields before the superclass checks run.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Attendance;
import ish.oncourse.cayenne.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.AvetmissStudentEnglishProficiency;
import ish.oncourse.cayenne.AvetmissStudentIndigenousStatus;
import ish.oncourse.cayenne.AvetmissStudentLabourStatus;
import ish.oncourse.cayenne.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Language;
import ish.oncourse.cayenne.PriorLearning;
import ish.oncourse.cayenne.StudentAttachmentRelation;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.StudentTagRelation;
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
 * A class representing a student.
 */
public abstract class _Student extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Attribute property names. The same string is passed to prepareForAccess and propertyChanged
     * and is matched literally in the key-based methods below, so it must agree with the accessor
     * that uses it. Spellings such as countryOfOrgin and uniqueLearnerIndentifier must therefore
     * be kept exactly as they are.
     */
    public static final String CONCESSION_NUMBER_OBSOLETE_PROPERTY = "concessionNumberObsolete";
    public static final String CONCESSION_TYPE_OBSOLETE_PROPERTY = "concessionTypeObsolete";
    public static final String COUNTRY_OF_ORGIN_PROPERTY = "countryOfOrgin";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DISABILITY_TYPE_PROPERTY = "disabilityType";
    public static final String ENGLISH_PROFICIENCY_PROPERTY = "englishProficiency";
    public static final String HIGHEST_SCHOOL_LEVEL_PROPERTY = "highestSchoolLevel";
    public static final String ID_PROPERTY = "id";
    public static final String INDIGENOUS_STATUS_PROPERTY = "indigenousStatus";
    public static final String IS_OVERSEAS_CLIENT_PROPERTY = "isOverseasClient";
    public static final String IS_STILL_AT_SCHOOL_PROPERTY = "isStillAtSchool";
    public static final String LABOUR_FORCE_STATUS_PROPERTY = "labourForceStatus";
    public static final String MEDICAL_INSURANCE_PROPERTY = "medicalInsurance";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PASSPORT_NUMBER_PROPERTY = "passportNumber";
    public static final String PRIOR_EDUCATION_CODE_PROPERTY = "priorEducationCode";
    public static final String SPECIAL_NEEDS_PROPERTY = "specialNeeds";
    public static final String STUDENT_NUMBER_PROPERTY = "studentNumber";
    public static final String UNIQUE_LEARNER_INDENTIFIER_PROPERTY = "uniqueLearnerIndentifier";
    public static final String VISA_EXPIRY_DATE_PROPERTY = "visaExpiryDate";
    public static final String VISA_NUMBER_PROPERTY = "visaNumber";
    public static final String VISA_TYPE_PROPERTY = "visaType";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String YEAR_SCHOOL_COMPLETED_PROPERTY = "yearSchoolCompleted";

    /**
     * Relationship property names. addValueForKey and removeValueForKey handle the eight
     * list-valued names (attachmentRelations, attendances, certificates, concessions, enrolments,
     * priorLearnings, taggingRelations, waitingLists). setValueForKey handles the four to-one
     * names (contact, countryOfBirth, countryOfResidency, language).
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String ATTENDANCES_PROPERTY = "attendances";
    public static final String CERTIFICATES_PROPERTY = "certificates";
    public static final String CONCESSIONS_PROPERTY = "concessions";
    public static final String CONTACT_PROPERTY = "contact";
    public static final String COUNTRY_OF_BIRTH_PROPERTY = "countryOfBirth";
    public static final String COUNTRY_OF_RESIDENCY_PROPERTY = "countryOfResidency";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String LANGUAGE_PROPERTY = "language";
    public static final String PRIOR_LEARNINGS_PROPERTY = "priorLearnings";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String WAITING_LISTS_PROPERTY = "waitingLists";

    /**
     * Every property name of this entity, 24 attributes followed by 12 relationships, in the order
     * they are added below; it is filled once in the static block and never changed afterwards.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps insertion order, so iterating the published keys yields exactly
        // the order of the add calls below, attributes first.
        Set<String> temp = new LinkedHashSet<String>();
        temp.add(CONCESSION_NUMBER_OBSOLETE_PROPERTY);
        temp.add(CONCESSION_TYPE_OBSOLETE_PROPERTY);
        temp.add(COUNTRY_OF_ORGIN_PROPERTY);
        temp.add(CREATED_ON_PROPERTY);
        temp.add(DISABILITY_TYPE_PROPERTY);
        temp.add(ENGLISH_PROFICIENCY_PROPERTY);
        temp.add(HIGHEST_SCHOOL_LEVEL_PROPERTY);
        temp.add(ID_PROPERTY);
        temp.add(INDIGENOUS_STATUS_PROPERTY);
        temp.add(IS_OVERSEAS_CLIENT_PROPERTY);
        temp.add(IS_STILL_AT_SCHOOL_PROPERTY);
        temp.add(LABOUR_FORCE_STATUS_PROPERTY);
        temp.add(MEDICAL_INSURANCE_PROPERTY);
        temp.add(MODIFIED_ON_PROPERTY);
        temp.add(PASSPORT_NUMBER_PROPERTY);
        temp.add(PRIOR_EDUCATION_CODE_PROPERTY);
        temp.add(SPECIAL_NEEDS_PROPERTY);
        temp.add(STUDENT_NUMBER_PROPERTY);
        temp.add(UNIQUE_LEARNER_INDENTIFIER_PROPERTY);
        temp.add(VISA_EXPIRY_DATE_PROPERTY);
        temp.add(VISA_NUMBER_PROPERTY);
        temp.add(VISA_TYPE_PROPERTY);
        temp.add(WILLOW_ID_PROPERTY);
        temp.add(YEAR_SCHOOL_COMPLETED_PROPERTY);
        temp.add(ATTACHMENT_RELATIONS_PROPERTY);
        temp.add(ATTENDANCES_PROPERTY);
        temp.add(CERTIFICATES_PROPERTY);
        temp.add(CONCESSIONS_PROPERTY);
        temp.add(CONTACT_PROPERTY);
        temp.add(COUNTRY_OF_BIRTH_PROPERTY);
        temp.add(COUNTRY_OF_RESIDENCY_PROPERTY);
        temp.add(ENROLMENTS_PROPERTY);
        temp.add(LANGUAGE_PROPERTY);
        temp.add(PRIOR_LEARNINGS_PROPERTY);
        temp.add(TAGGING_RELATIONS_PROPERTY);
        temp.add(WAITING_LISTS_PROPERTY);
        // temp is not referenced anywhere else, and the wrapper makes add or remove on the
        // published set throw UnsupportedOperationException, so the key set is fixed once class
        // initialisation finishes.
        _PropertyKeys = Collections.unmodifiableSet(temp);
    }

    /**
     * Backing fields for the attributes. Within this class they are read and written only through
     * the accessors below, so the context sees each access. All are object types, so null means
     * the value is unset rather than zero or false.
     */
    private String concessionNumberObsolete;
    private Integer concessionTypeObsolete;
    private Long countryOfOrgin;
    private Date createdOn;
    private AvetmissStudentDisabilityType disabilityType;
    private AvetmissStudentEnglishProficiency englishProficiency;
    private AvetmissStudentSchoolLevel highestSchoolLevel;
    private Long id;
    private AvetmissStudentIndigenousStatus indigenousStatus;
    private Boolean isOverseasClient;
    private Boolean isStillAtSchool;
    private AvetmissStudentLabourStatus labourForceStatus;
    private String medicalInsurance;
    private Date modifiedOn;
    private String passportNumber;
    private AvetmissStudentPriorEducation priorEducationCode;
    private String specialNeeds;
    private Long studentNumber;
    private String uniqueLearnerIndentifier;
    private Date visaExpiryDate;
    private String visaNumber;
    private String visaType;
    private Long willowId;
    private Integer yearSchoolCompleted;

    /**
     * To-many relationships. The getters hand out copies, so within this class these lists change
     * only through the addTo and removeFrom methods.
     */
    private List<StudentAttachmentRelation> attachmentRelations;
    private List<Attendance> attendances;
    private List<Certificate> certificates;
    private List<StudentConcession> concessions;
    /**
     * To-one relationships are kept in ValueHolder objects: the getters cast getValue() to the
     * target type and the setters call setValue().
     */
    private ValueHolder contact;
    private ValueHolder countryOfBirth;
    private ValueHolder countryOfResidency;
    private List<Enrolment> enrolments;
    private ValueHolder language;
    private List<PriorLearning> priorLearnings;
    private List<StudentTagRelation> taggingRelations;
    private List<WaitingList> waitingLists;

    /**
     * Every attribute getter has this shape. When attached, prepareForAccess is called with the
     * property name and false as its third argument; the relationship accessors pass true. This
     * lets the context act on this object before the field is read. With no context, the field is
     * returned directly.
     */
    public String getConcessionNumberObsolete() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, false);
        }
        return concessionNumberObsolete;
    }

    /**
     * Every attribute setter has this shape: prepare the property, capture the old value, assign,
     * then report the change to the context if there is one.
     */
    public void setConcessionNumberObsolete(String concessionNumberObsolete) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, false);
        }
        // The old value is captured after prepareForAccess, so the previous state reported to
        // propertyChanged is read only once the context has had its chance to prepare the
        // property.
        String oldConcessionNumberObsolete = this.concessionNumberObsolete;
        this.concessionNumberObsolete = concessionNumberObsolete;
        // The setter does not compare old and new values. propertyChanged is called even when they
        // are equal or both null; only setValueForKey filters out unchanged writes, and only for
        // some value types.
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONCESSION_NUMBER_OBSOLETE_PROPERTY, oldConcessionNumberObsolete, concessionNumberObsolete);
        }
    }
    public Integer getConcessionTypeObsolete() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, false);
        }
        return concessionTypeObsolete;
    }

    public void setConcessionTypeObsolete(Integer concessionTypeObsolete) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, false);
        }
        Integer oldConcessionTypeObsolete = this.concessionTypeObsolete;
        this.concessionTypeObsolete = concessionTypeObsolete;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CONCESSION_TYPE_OBSOLETE_PROPERTY, oldConcessionTypeObsolete, concessionTypeObsolete);
        }
    }
    /**
     * countryOfOrgin is a plain Long attribute, separate from the countryOfBirth and
     * countryOfResidency relationships to Country further down.
     */
    public Long getCountryOfOrgin() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_ORGIN_PROPERTY, false);
        }
        return countryOfOrgin;
    }

    public void setCountryOfOrgin(Long countryOfOrgin) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_ORGIN_PROPERTY, false);
        }
        Long oldCountryOfOrgin = this.countryOfOrgin;
        this.countryOfOrgin = countryOfOrgin;
        if (objectContext != null) {
            objectContext.propertyChanged(this, COUNTRY_OF_ORGIN_PROPERTY, oldCountryOfOrgin, countryOfOrgin);
        }
    }
    /**
     * The returned Date is the same object held in the field, so changes made to it do not pass
     * through propertyChanged.
     */
    public Date getCreatedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }
    public AvetmissStudentDisabilityType getDisabilityType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISABILITY_TYPE_PROPERTY, false);
        }
        return disabilityType;
    }

    public void setDisabilityType(AvetmissStudentDisabilityType disabilityType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, DISABILITY_TYPE_PROPERTY, false);
        }
        AvetmissStudentDisabilityType oldDisabilityType = this.disabilityType;
        this.disabilityType = disabilityType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, DISABILITY_TYPE_PROPERTY, oldDisabilityType, disabilityType);
        }
    }
    public AvetmissStudentEnglishProficiency getEnglishProficiency() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENGLISH_PROFICIENCY_PROPERTY, false);
        }
        return englishProficiency;
    }

    public void setEnglishProficiency(AvetmissStudentEnglishProficiency englishProficiency) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENGLISH_PROFICIENCY_PROPERTY, false);
        }
        AvetmissStudentEnglishProficiency oldEnglishProficiency = this.englishProficiency;
        this.englishProficiency = englishProficiency;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ENGLISH_PROFICIENCY_PROPERTY, oldEnglishProficiency, englishProficiency);
        }
    }
    public AvetmissStudentSchoolLevel getHighestSchoolLevel() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, false);
        }
        return highestSchoolLevel;
    }

    public void setHighestSchoolLevel(AvetmissStudentSchoolLevel highestSchoolLevel) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, false);
        }
        AvetmissStudentSchoolLevel oldHighestSchoolLevel = this.highestSchoolLevel;
        this.highestSchoolLevel = highestSchoolLevel;
        if (objectContext != null) {
            objectContext.propertyChanged(this, HIGHEST_SCHOOL_LEVEL_PROPERTY, oldHighestSchoolLevel, highestSchoolLevel);
        }
    }
    /**
     * Overrides an inherited declaration but still calls prepareForAccess like the other attribute
     * getters.
     */
    @Override
    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

    /**
     * A change of id is reported to the context exactly like any other attribute change.
     */
    public void setId(Long id) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldId = this.id;
        this.id = id;
        if (objectContext != null) {
            objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }
    public AvetmissStudentIndigenousStatus getIndigenousStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INDIGENOUS_STATUS_PROPERTY, false);
        }
        return indigenousStatus;
    }

    public void setIndigenousStatus(AvetmissStudentIndigenousStatus indigenousStatus) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, INDIGENOUS_STATUS_PROPERTY, false);
        }
        AvetmissStudentIndigenousStatus oldIndigenousStatus = this.indigenousStatus;
        this.indigenousStatus = indigenousStatus;
        if (objectContext != null) {
            objectContext.propertyChanged(this, INDIGENOUS_STATUS_PROPERTY, oldIndigenousStatus, indigenousStatus);
        }
    }
    /**
     * A Boolean object is returned, so callers that unbox it must handle null, which means the
     * flag was never set; unboxing null throws NullPointerException.
     */
    public Boolean getIsOverseasClient() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OVERSEAS_CLIENT_PROPERTY, false);
        }
        return isOverseasClient;
    }

    public void setIsOverseasClient(Boolean isOverseasClient) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_OVERSEAS_CLIENT_PROPERTY, false);
        }
        Boolean oldIsOverseasClient = this.isOverseasClient;
        this.isOverseasClient = isOverseasClient;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_OVERSEAS_CLIENT_PROPERTY, oldIsOverseasClient, isOverseasClient);
        }
    }
    public Boolean getIsStillAtSchool() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_STILL_AT_SCHOOL_PROPERTY, false);
        }
        return isStillAtSchool;
    }

    public void setIsStillAtSchool(Boolean isStillAtSchool) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_STILL_AT_SCHOOL_PROPERTY, false);
        }
        Boolean oldIsStillAtSchool = this.isStillAtSchool;
        this.isStillAtSchool = isStillAtSchool;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_STILL_AT_SCHOOL_PROPERTY, oldIsStillAtSchool, isStillAtSchool);
        }
    }
    public AvetmissStudentLabourStatus getLabourForceStatus() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LABOUR_FORCE_STATUS_PROPERTY, false);
        }
        return labourForceStatus;
    }

    public void setLabourForceStatus(AvetmissStudentLabourStatus labourForceStatus) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LABOUR_FORCE_STATUS_PROPERTY, false);
        }
        AvetmissStudentLabourStatus oldLabourForceStatus = this.labourForceStatus;
        this.labourForceStatus = labourForceStatus;
        if (objectContext != null) {
            objectContext.propertyChanged(this, LABOUR_FORCE_STATUS_PROPERTY, oldLabourForceStatus, labourForceStatus);
        }
    }
    public String getMedicalInsurance() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MEDICAL_INSURANCE_PROPERTY, false);
        }
        return medicalInsurance;
    }

    public void setMedicalInsurance(String medicalInsurance) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, MEDICAL_INSURANCE_PROPERTY, false);
        }
        String oldMedicalInsurance = this.medicalInsurance;
        this.medicalInsurance = medicalInsurance;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MEDICAL_INSURANCE_PROPERTY, oldMedicalInsurance, medicalInsurance);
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
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (objectContext != null) {
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }
    public String getPassportNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSPORT_NUMBER_PROPERTY, false);
        }
        return passportNumber;
    }

    public void setPassportNumber(String passportNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PASSPORT_NUMBER_PROPERTY, false);
        }
        String oldPassportNumber = this.passportNumber;
        this.passportNumber = passportNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PASSPORT_NUMBER_PROPERTY, oldPassportNumber, passportNumber);
        }
    }
    /**
     * A value of this type is not among the types setValueForKey compares, so setting the current
     * value again through that path still reaches this setter and propertyChanged.
     */
    public AvetmissStudentPriorEducation getPriorEducationCode() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_EDUCATION_CODE_PROPERTY, false);
        }
        return priorEducationCode;
    }

    public void setPriorEducationCode(AvetmissStudentPriorEducation priorEducationCode) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_EDUCATION_CODE_PROPERTY, false);
        }
        AvetmissStudentPriorEducation oldPriorEducationCode = this.priorEducationCode;
        this.priorEducationCode = priorEducationCode;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PRIOR_EDUCATION_CODE_PROPERTY, oldPriorEducationCode, priorEducationCode);
        }
    }
    public String getSpecialNeeds() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_NEEDS_PROPERTY, false);
        }
        return specialNeeds;
    }

    public void setSpecialNeeds(String specialNeeds) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, SPECIAL_NEEDS_PROPERTY, false);
        }
        String oldSpecialNeeds = this.specialNeeds;
        this.specialNeeds = specialNeeds;
        if (objectContext != null) {
            objectContext.propertyChanged(this, SPECIAL_NEEDS_PROPERTY, oldSpecialNeeds, specialNeeds);
        }
    }
    public Long getStudentNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NUMBER_PROPERTY, false);
        }
        return studentNumber;
    }

    public void setStudentNumber(Long studentNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_NUMBER_PROPERTY, false);
        }
        Long oldStudentNumber = this.studentNumber;
        this.studentNumber = studentNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_NUMBER_PROPERTY, oldStudentNumber, studentNumber);
        }
    }
    public String getUniqueLearnerIndentifier() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, false);
        }
        return uniqueLearnerIndentifier;
    }

    public void setUniqueLearnerIndentifier(String uniqueLearnerIndentifier) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, false);
        }
        String oldUniqueLearnerIndentifier = this.uniqueLearnerIndentifier;
        this.uniqueLearnerIndentifier = uniqueLearnerIndentifier;
        if (objectContext != null) {
            objectContext.propertyChanged(this, UNIQUE_LEARNER_INDENTIFIER_PROPERTY, oldUniqueLearnerIndentifier, uniqueLearnerIndentifier);
        }
    }
    /**
     * setValueForKey compares Dates by instant, so setting the same moment again from a different
     * Date instance is skipped there, though a direct call here still reports it.
     */
    public Date getVisaExpiryDate() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_EXPIRY_DATE_PROPERTY, false);
        }
        return visaExpiryDate;
    }

    public void setVisaExpiryDate(Date visaExpiryDate) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_EXPIRY_DATE_PROPERTY, false);
        }
        Date oldVisaExpiryDate = this.visaExpiryDate;
        this.visaExpiryDate = visaExpiryDate;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_EXPIRY_DATE_PROPERTY, oldVisaExpiryDate, visaExpiryDate);
        }
    }
    public String getVisaNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_NUMBER_PROPERTY, false);
        }
        return visaNumber;
    }

    public void setVisaNumber(String visaNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_NUMBER_PROPERTY, false);
        }
        String oldVisaNumber = this.visaNumber;
        this.visaNumber = visaNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_NUMBER_PROPERTY, oldVisaNumber, visaNumber);
        }
    }
    public String getVisaType() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_TYPE_PROPERTY, false);
        }
        return visaType;
    }

    public void setVisaType(String visaType) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, VISA_TYPE_PROPERTY, false);
        }
        String oldVisaType = this.visaType;
        this.visaType = visaType;
        if (objectContext != null) {
            objectContext.propertyChanged(this, VISA_TYPE_PROPERTY, oldVisaType, visaType);
        }
    }
    /**
     * Long values are not in setValueForKey's equality shortcut, so setting the same willowId
     * through that path still calls this setter and propertyChanged.
     */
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
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }
    /**
     * Integer values are compared by value in setValueForKey. Setting the year already stored, say
     * 2010, through that path returns before reaching this setter.
     */
    public Integer getYearSchoolCompleted() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, YEAR_SCHOOL_COMPLETED_PROPERTY, false);
        }
        return yearSchoolCompleted;
    }

    public void setYearSchoolCompleted(Integer yearSchoolCompleted) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, YEAR_SCHOOL_COMPLETED_PROPERTY, false);
        }
        Integer oldYearSchoolCompleted = this.yearSchoolCompleted;
        this.yearSchoolCompleted = yearSchoolCompleted;
        if (objectContext != null) {
            objectContext.propertyChanged(this, YEAR_SCHOOL_COMPLETED_PROPERTY, oldYearSchoolCompleted, yearSchoolCompleted);
        }
    }
    /**
     * Every collection getter has this shape: prepareForAccess with true, then a fresh ArrayList
     * copy wrapped as unmodifiable. The result is a snapshot. Later addTo or removeFrom calls do
     * not show up in it, and modifying it throws UnsupportedOperationException.
     */
    @Override
    public List<StudentAttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // Copying before wrapping keeps the live list out of callers' hands; each call allocates a
        // new list the size of the relationship.
        return Collections.unmodifiableList(new ArrayList<StudentAttachmentRelation>(attachmentRelations));
    }

    /**
     * Appends the relation after mapping it into this object's context. There is no duplicate
     * check, so adding the same relation twice stores it twice; addValueForKey is the path that
     * skips values already present.
     */
    public void addToAttachmentRelations(StudentAttachmentRelation obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		// localObject is given the argument's ObjectId, so the list receives the instance
        		// this context returns for that id rather than the caller's object. Null is
        		// appended unmapped, and with no context the caller's instance is stored
        		// unchanged.
        		obj = (StudentAttachmentRelation)objectContext.localObject(obj.getObjectId(), null);
        	}
            // prepareForAccess runs after the argument is mapped and before add, so the list is
            // prepared by the context before it is modified.
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        attachmentRelations.add(obj);
    }

    /**
     * Removes the first element equal to obj via List.remove(Object). obj is not mapped through
     * localObject, so it matches only when equals holds against the stored instance. An absent
     * element leaves the list unchanged.
     */
    public void removeFromAttachmentRelations(StudentAttachmentRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        attachmentRelations.remove(obj);
    }
    public List<Attendance> getAttendances() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Attendance>(attendances));
    }

    public void addToAttendances(Attendance obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (Attendance)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        attendances.add(obj);
    }

    public void removeFromAttendances(Attendance obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTENDANCES_PROPERTY, true);
        }
        attendances.remove(obj);
    }
    public List<Certificate> getCertificates() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Certificate>(certificates));
    }

    public void addToCertificates(Certificate obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (Certificate)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        certificates.add(obj);
    }

    public void removeFromCertificates(Certificate obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        certificates.remove(obj);
    }
    public List<StudentConcession> getConcessions() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<StudentConcession>(concessions));
    }

    public void addToConcessions(StudentConcession obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (StudentConcession)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        concessions.add(obj);
    }

    public void removeFromConcessions(StudentConcession obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONCESSIONS_PROPERTY, true);
        }
        concessions.remove(obj);
    }
    /**
     * The to-one getter calls prepareForAccess with true, then casts the holder's value to
     * Contact. An empty holder yields null.
     */
    public Contact getContact() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        return (Contact)contact.getValue();
    }

    /**
     * A non-null obj is mapped to its instance in this object's context before it is stored.
     * Passing null clears the relationship.
     */
    public void setContact(Contact obj) {
        if (obj != null) {
          // This lookup uses getObjectContext() and runs before the objectContext check below, so
          // setting a non-null value requires this object to have a context.
          obj = (Contact)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CONTACT_PROPERTY, true);
        }
        // setValue replaces the holder's value directly. Unlike the attribute setters, this method
        // itself makes no propertyChanged call.
        contact.setValue(obj);
    }
    public Country getCountryOfBirth() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_BIRTH_PROPERTY, true);
        }
        return (Country)countryOfBirth.getValue();
    }

    /**
     * countryOfBirth and countryOfResidency are separate holders, so the same Country may be set
     * in both without affecting the other.
     */
    public void setCountryOfBirth(Country obj) {
        if (obj != null) {
          obj = (Country)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_BIRTH_PROPERTY, true);
        }
        countryOfBirth.setValue(obj);
    }
    public Country getCountryOfResidency() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_RESIDENCY_PROPERTY, true);
        }
        return (Country)countryOfResidency.getValue();
    }

    public void setCountryOfResidency(Country obj) {
        if (obj != null) {
          obj = (Country)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, COUNTRY_OF_RESIDENCY_PROPERTY, true);
        }
        countryOfResidency.setValue(obj);
    }
    public List<Enrolment> getEnrolments() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<Enrolment>(enrolments));
    }

    /**
     * As with the other list adders, an enrolment already in the list is appended again if passed
     * here directly.
     */
    public void addToEnrolments(Enrolment obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (Enrolment)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        enrolments.add(obj);
    }

    public void removeFromEnrolments(Enrolment obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true);
        }
        enrolments.remove(obj);
    }
    public Language getLanguage() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LANGUAGE_PROPERTY, true);
        }
        return (Language)language.getValue();
    }

    public void setLanguage(Language obj) {
        if (obj != null) {
          obj = (Language)getObjectContext().localObject(obj.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, LANGUAGE_PROPERTY, true);
        }
        language.setValue(obj);
    }
    public List<PriorLearning> getPriorLearnings() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<PriorLearning>(priorLearnings));
    }

    public void addToPriorLearnings(PriorLearning obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (PriorLearning)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        priorLearnings.add(obj);
    }

    public void removeFromPriorLearnings(PriorLearning obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIOR_LEARNINGS_PROPERTY, true);
        }
        priorLearnings.remove(obj);
    }
    /**
     * Overrides an inherited declaration. As with attachmentRelations, callers receive a snapshot
     * and must use addToTaggingRelations or removeFromTaggingRelations to change the relation
     * list.
     */
    @Override
    public List<StudentTagRelation> getTaggingRelations() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<StudentTagRelation>(taggingRelations));
    }

    public void addToTaggingRelations(StudentTagRelation obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (StudentTagRelation)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.add(obj);
    }

    public void removeFromTaggingRelations(StudentTagRelation obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true);
        }
        taggingRelations.remove(obj);
    }
    public List<WaitingList> getWaitingLists() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<WaitingList>(waitingLists));
    }

    public void addToWaitingLists(WaitingList obj) {
        if (objectContext != null) {
        	if (obj != null) {
        		obj = (WaitingList)objectContext.localObject(obj.getObjectId(), null);
        	}
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        waitingLists.add(obj);
    }

    public void removeFromWaitingLists(WaitingList obj) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, WAITING_LISTS_PROPERTY, true);
        }
        waitingLists.remove(obj);
    }

    /**
     * Returns the same unmodifiable set on every call; no copy is made.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to the Java class of its value. For list-valued relationships the
     * result is the element class, not List; ENROLMENTS_PROPERTY, for example, yields
     * Enrolment.class. Keys are tested with equals in declaration order, so a null key matches
     * none of them and reaches the fallback.
     */
    public static Class<?> getDataTypeForKey(String propertyKey) {
        if (CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(propertyKey)) {
            return Integer.class;
        }
        if (COUNTRY_OF_ORGIN_PROPERTY.equals(propertyKey)) {
            return Long.class;
        }
        if (CREATED_ON_PROPERTY.equals(propertyKey)) {
            return Date.class;
        }
        if (DISABILITY_TYPE_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentDisabilityType.class;
        }
        if (ENGLISH_PROFICIENCY_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentEnglishProficiency.class;
        }
        if (HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentSchoolLevel.class;
        }
        if (ID_PROPERTY.equals(propertyKey)) {
            return Long.class;
        }
        if (INDIGENOUS_STATUS_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentIndigenousStatus.class;
        }
        if (IS_OVERSEAS_CLIENT_PROPERTY.equals(propertyKey)) {
            return Boolean.class;
        }
        if (IS_STILL_AT_SCHOOL_PROPERTY.equals(propertyKey)) {
            return Boolean.class;
        }
        if (LABOUR_FORCE_STATUS_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentLabourStatus.class;
        }
        if (MEDICAL_INSURANCE_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(propertyKey)) {
            return Date.class;
        }
        if (PASSPORT_NUMBER_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (PRIOR_EDUCATION_CODE_PROPERTY.equals(propertyKey)) {
            return AvetmissStudentPriorEducation.class;
        }
        if (SPECIAL_NEEDS_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (STUDENT_NUMBER_PROPERTY.equals(propertyKey)) {
            return Long.class;
        }
        if (UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (VISA_EXPIRY_DATE_PROPERTY.equals(propertyKey)) {
            return Date.class;
        }
        if (VISA_NUMBER_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (VISA_TYPE_PROPERTY.equals(propertyKey)) {
            return String.class;
        }
        if (WILLOW_ID_PROPERTY.equals(propertyKey)) {
            return Long.class;
        }
        if (YEAR_SCHOOL_COMPLETED_PROPERTY.equals(propertyKey)) {
            return Integer.class;
        }
        // From here on the keys are relationships, and list-valued ones report their element type.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(propertyKey)) {
            return StudentAttachmentRelation.class;
        }
        if (ATTENDANCES_PROPERTY.equals(propertyKey)) {
            return Attendance.class;
        }
        if (CERTIFICATES_PROPERTY.equals(propertyKey)) {
            return Certificate.class;
        }
        if (CONCESSIONS_PROPERTY.equals(propertyKey)) {
            return StudentConcession.class;
        }
        if (CONTACT_PROPERTY.equals(propertyKey)) {
            return Contact.class;
        }
        if (COUNTRY_OF_BIRTH_PROPERTY.equals(propertyKey)) {
            return Country.class;
        }
        if (COUNTRY_OF_RESIDENCY_PROPERTY.equals(propertyKey)) {
            return Country.class;
        }
        if (ENROLMENTS_PROPERTY.equals(propertyKey)) {
            return Enrolment.class;
        }
        if (LANGUAGE_PROPERTY.equals(propertyKey)) {
            return Language.class;
        }
        if (PRIOR_LEARNINGS_PROPERTY.equals(propertyKey)) {
            return PriorLearning.class;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(propertyKey)) {
            return StudentTagRelation.class;
        }
        if (WAITING_LISTS_PROPERTY.equals(propertyKey)) {
            return WaitingList.class;
        }
        // Names not declared in this class, including inherited ones, are resolved by the static
        // lookup on PersistentObject.
        return PersistentObject.getDataTypeForKey(propertyKey);
    }

    /**
     * Generic setter for key-based callers. It returns without writing when the new value equals
     * the current one for BigDecimal, Integer, String and Date values, or when both are null, so
     * such writes produce no propertyChanged. Otherwise it dispatches attribute and to-one keys to
     * their typed setters and passes every other key to the superclass.
     */
    @Override
    public void setValueForKey(String propertyKey, Object value) {
		// A null key is ignored outright, before any value is read.
		if(propertyKey == null) return;
		// Comparison happens only when both the new and the current value are non-null. Each
		// branch calls getValueForKey again, so every read here also goes through
		// prepareForAccess.
		if(value != null && getValueForKey(propertyKey) != null)
		{
			// The current value is cast to the new value's type. If they differ, say a BigDecimal
			// passed for an Integer property, the cast throws ClassCastException before any setter
			// runs.
			if(value instanceof BigDecimal)
			{
				// compareTo ignores scale, so replacing 1.00 with 1.0 counts as unchanged and
				// returns early, whereas equals would call them different.
				if(((BigDecimal)value).compareTo((BigDecimal)getValueForKey(propertyKey)) == 0) return;
			}
			else if(value instanceof Integer)
			{
				if(((Integer)value).compareTo((Integer)getValueForKey(propertyKey)) == 0) return;
			}
			else if(value instanceof String)
			{
				// Strings are compared with equals, so a change of case such as from "abc" to
				// "ABC" still goes on to the setter.
				if(((String)value).equals(getValueForKey(propertyKey))) return;
			}
			else if(value instanceof Date)
			{
				// Two Dates compare equal when they denote the same millisecond, in which case the
				// setter is skipped.
				if(((Date)value).compareTo((Date)getValueForKey(propertyKey)) == 0) return;
			}
		}
		else if(value == null && getValueForKey(propertyKey) == null) return;

        // Long, Boolean, entity and the other typed values have no shortcut above, so an unchanged
        // value of those types still reaches its setter. The chain tests the key against each
        // constant in turn, and only the first match runs.
        if (CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(propertyKey)) {
            setConcessionNumberObsolete((String)value);
        } else
        if (CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(propertyKey)) {
            setConcessionTypeObsolete((Integer)value);
        } else
        if (COUNTRY_OF_ORGIN_PROPERTY.equals(propertyKey)) {
            setCountryOfOrgin((Long)value);
        } else
        if (CREATED_ON_PROPERTY.equals(propertyKey)) {
            setCreatedOn((Date)value);
        } else
        if (DISABILITY_TYPE_PROPERTY.equals(propertyKey)) {
            setDisabilityType((AvetmissStudentDisabilityType)value);
        } else
        if (ENGLISH_PROFICIENCY_PROPERTY.equals(propertyKey)) {
            setEnglishProficiency((AvetmissStudentEnglishProficiency)value);
        } else
        if (HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(propertyKey)) {
            setHighestSchoolLevel((AvetmissStudentSchoolLevel)value);
        } else
        if (ID_PROPERTY.equals(propertyKey)) {
            setId((Long)value);
        } else
        if (INDIGENOUS_STATUS_PROPERTY.equals(propertyKey)) {
            setIndigenousStatus((AvetmissStudentIndigenousStatus)value);
        } else
        if (IS_OVERSEAS_CLIENT_PROPERTY.equals(propertyKey)) {
            setIsOverseasClient((Boolean)value);
        } else
        if (IS_STILL_AT_SCHOOL_PROPERTY.equals(propertyKey)) {
            setIsStillAtSchool((Boolean)value);
        } else
        if (LABOUR_FORCE_STATUS_PROPERTY.equals(propertyKey)) {
            setLabourForceStatus((AvetmissStudentLabourStatus)value);
        } else
        if (MEDICAL_INSURANCE_PROPERTY.equals(propertyKey)) {
            setMedicalInsurance((String)value);
        } else
        if (MODIFIED_ON_PROPERTY.equals(propertyKey)) {
            setModifiedOn((Date)value);
        } else
        if (PASSPORT_NUMBER_PROPERTY.equals(propertyKey)) {
            setPassportNumber((String)value);
        } else
        if (PRIOR_EDUCATION_CODE_PROPERTY.equals(propertyKey)) {
            setPriorEducationCode((AvetmissStudentPriorEducation)value);
        } else
        if (SPECIAL_NEEDS_PROPERTY.equals(propertyKey)) {
            setSpecialNeeds((String)value);
        } else
        if (STUDENT_NUMBER_PROPERTY.equals(propertyKey)) {
            setStudentNumber((Long)value);
        } else
        if (UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(propertyKey)) {
            setUniqueLearnerIndentifier((String)value);
        } else
        if (VISA_EXPIRY_DATE_PROPERTY.equals(propertyKey)) {
            setVisaExpiryDate((Date)value);
        } else
        if (VISA_NUMBER_PROPERTY.equals(propertyKey)) {
            setVisaNumber((String)value);
        } else
        if (VISA_TYPE_PROPERTY.equals(propertyKey)) {
            setVisaType((String)value);
        } else
        if (WILLOW_ID_PROPERTY.equals(propertyKey)) {
            setWillowId((Long)value);
        } else
        if (YEAR_SCHOOL_COMPLETED_PROPERTY.equals(propertyKey)) {
            setYearSchoolCompleted((Integer)value);
        } else
        if (CONTACT_PROPERTY.equals(propertyKey)) {
            // To-one keys go through the typed setters, which map a non-null entity into this
            // object's context before storing it.
            setContact((Contact)value);
        } else
        if (COUNTRY_OF_BIRTH_PROPERTY.equals(propertyKey)) {
            setCountryOfBirth((Country)value);
        } else
        if (COUNTRY_OF_RESIDENCY_PROPERTY.equals(propertyKey)) {
            setCountryOfResidency((Country)value);
        } else
        if (LANGUAGE_PROPERTY.equals(propertyKey)) {
            setLanguage((Language)value);
        } else
        {
            // Unmatched keys go to the superclass implementation; this includes every to-many key,
            // since there is no branch for them here.
            super.setValueForKey(propertyKey, value);
        }
    }

    /**
     * Generic getter that returns whatever the typed getter for the key returns, so
     * prepareForAccess runs as with a direct call. A null key matches no constant and is passed to
     * the superclass.
     */
    @Override
    public Object getValueForKey(String propertyKey) {
        if (CONCESSION_NUMBER_OBSOLETE_PROPERTY.equals(propertyKey)) {
            return getConcessionNumberObsolete();
        }
        if (CONCESSION_TYPE_OBSOLETE_PROPERTY.equals(propertyKey)) {
            return getConcessionTypeObsolete();
        }
        if (COUNTRY_OF_ORGIN_PROPERTY.equals(propertyKey)) {
            return getCountryOfOrgin();
        }
        if (CREATED_ON_PROPERTY.equals(propertyKey)) {
            return getCreatedOn();
        }
        if (DISABILITY_TYPE_PROPERTY.equals(propertyKey)) {
            return getDisabilityType();
        }
        if (ENGLISH_PROFICIENCY_PROPERTY.equals(propertyKey)) {
            return getEnglishProficiency();
        }
        if (HIGHEST_SCHOOL_LEVEL_PROPERTY.equals(propertyKey)) {
            return getHighestSchoolLevel();
        }
        if (ID_PROPERTY.equals(propertyKey)) {
            return getId();
        }
        if (INDIGENOUS_STATUS_PROPERTY.equals(propertyKey)) {
            return getIndigenousStatus();
        }
        if (IS_OVERSEAS_CLIENT_PROPERTY.equals(propertyKey)) {
            return getIsOverseasClient();
        }
        if (IS_STILL_AT_SCHOOL_PROPERTY.equals(propertyKey)) {
            return getIsStillAtSchool();
        }
        if (LABOUR_FORCE_STATUS_PROPERTY.equals(propertyKey)) {
            return getLabourForceStatus();
        }
        if (MEDICAL_INSURANCE_PROPERTY.equals(propertyKey)) {
            return getMedicalInsurance();
        }
        if (MODIFIED_ON_PROPERTY.equals(propertyKey)) {
            return getModifiedOn();
        }
        if (PASSPORT_NUMBER_PROPERTY.equals(propertyKey)) {
            return getPassportNumber();
        }
        if (PRIOR_EDUCATION_CODE_PROPERTY.equals(propertyKey)) {
            return getPriorEducationCode();
        }
        if (SPECIAL_NEEDS_PROPERTY.equals(propertyKey)) {
            return getSpecialNeeds();
        }
        if (STUDENT_NUMBER_PROPERTY.equals(propertyKey)) {
            return getStudentNumber();
        }
        if (UNIQUE_LEARNER_INDENTIFIER_PROPERTY.equals(propertyKey)) {
            return getUniqueLearnerIndentifier();
        }
        if (VISA_EXPIRY_DATE_PROPERTY.equals(propertyKey)) {
            return getVisaExpiryDate();
        }
        if (VISA_NUMBER_PROPERTY.equals(propertyKey)) {
            return getVisaNumber();
        }
        if (VISA_TYPE_PROPERTY.equals(propertyKey)) {
            return getVisaType();
        }
        if (WILLOW_ID_PROPERTY.equals(propertyKey)) {
            return getWillowId();
        }
        if (YEAR_SCHOOL_COMPLETED_PROPERTY.equals(propertyKey)) {
            return getYearSchoolCompleted();
        }
        // List-valued keys produce a new copy on every call, so two results compared with == are
        // different objects even when their contents match.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(propertyKey)) {
            return getAttachmentRelations();
        }
        if (ATTENDANCES_PROPERTY.equals(propertyKey)) {
            return getAttendances();
        }
        if (CERTIFICATES_PROPERTY.equals(propertyKey)) {
            return getCertificates();
        }
        if (CONCESSIONS_PROPERTY.equals(propertyKey)) {
            return getConcessions();
        }
        if (CONTACT_PROPERTY.equals(propertyKey)) {
            return getContact();
        }
        if (COUNTRY_OF_BIRTH_PROPERTY.equals(propertyKey)) {
            return getCountryOfBirth();
        }
        if (COUNTRY_OF_RESIDENCY_PROPERTY.equals(propertyKey)) {
            return getCountryOfResidency();
        }
        if (ENROLMENTS_PROPERTY.equals(propertyKey)) {
            return getEnrolments();
        }
        if (LANGUAGE_PROPERTY.equals(propertyKey)) {
            return getLanguage();
        }
        if (PRIOR_LEARNINGS_PROPERTY.equals(propertyKey)) {
            return getPriorLearnings();
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(propertyKey)) {
            return getTaggingRelations();
        }
        if (WAITING_LISTS_PROPERTY.equals(propertyKey)) {
            return getWaitingLists();
        }
        return super.getValueForKey(propertyKey);
    }
    /**
     * Adds value to a list-valued relationship by key unless it is already present. With
     * enrolments [e1, e2], adding e2 finds a match at index 1 and returns; adding e3 reaches
     * addToEnrolments.
     */
    @Override
    public void addValueForKey(String propertyKey,Object value) {
		// A null key is ignored before any lookup.
		if(propertyKey == null) return;

//		check if this is already in list
        List listForKey = (List)getValueForKey(propertyKey);
        // The cast just above requires the key to name a list-valued property or one whose value
        // is null; an attribute key holding a String throws ClassCastException there. A null list
        // skips the duplicate check.
        if (listForKey != null) {
        	for (int i = 0; i < listForKey.size(); i++) {
        		// Duplicates are found with equals against the value as passed, before addTo maps
        		// it into this object's context. The scan is linear in the list length.
        		if (listForKey.get(i).equals(value)) {
        			return;
        		}
        	}
        }

        // Only the eight list-valued keys are dispatched here; any other key, including the to-one
        // names, goes to the superclass.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(propertyKey)) {
            addToAttachmentRelations((StudentAttachmentRelation)value);
        } else
        if (ATTENDANCES_PROPERTY.equals(propertyKey)) {
            addToAttendances((Attendance)value);
        } else
        if (CERTIFICATES_PROPERTY.equals(propertyKey)) {
            addToCertificates((Certificate)value);
        } else
        if (CONCESSIONS_PROPERTY.equals(propertyKey)) {
            addToConcessions((StudentConcession)value);
        } else
        if (ENROLMENTS_PROPERTY.equals(propertyKey)) {
            addToEnrolments((Enrolment)value);
        } else
        if (PRIOR_LEARNINGS_PROPERTY.equals(propertyKey)) {
            addToPriorLearnings((PriorLearning)value);
        } else
        if (TAGGING_RELATIONS_PROPERTY.equals(propertyKey)) {
            addToTaggingRelations((StudentTagRelation)value);
        } else
        if (WAITING_LISTS_PROPERTY.equals(propertyKey)) {
            addToWaitingLists((WaitingList)value);
        } else {
            super.addValueForKey(propertyKey, value);
        }
    }

    /**
     * Removes value from a list-valued relationship by key. There is no membership check; the
     * typed removeFrom methods leave the list unchanged when the value is absent and remove only
     * the first equal occurrence when it appears more than once.
     */
    @Override
    public void removeValueForKey(String propertyKey,Object value) {
		if(propertyKey == null) return;

        if (ATTACHMENT_RELATIONS_PROPERTY.equals(propertyKey)) {
            removeFromAttachmentRelations((StudentAttachmentRelation)value);
        } else
        if (ATTENDANCES_PROPERTY.equals(propertyKey)) {
            removeFromAttendances((Attendance)value);
        } else
        if (CERTIFICATES_PROPERTY.equals(propertyKey)) {
            removeFromCertificates((Certificate)value);
        } else
        if (CONCESSIONS_PROPERTY.equals(propertyKey)) {
            removeFromConcessions((StudentConcession)value);
        } else
        if (ENROLMENTS_PROPERTY.equals(propertyKey)) {
            removeFromEnrolments((Enrolment)value);
        } else
        if (PRIOR_LEARNINGS_PROPERTY.equals(propertyKey)) {
            removeFromPriorLearnings((PriorLearning)value);
        } else
        if (TAGGING_RELATIONS_PROPERTY.equals(propertyKey)) {
            removeFromTaggingRelations((StudentTagRelation)value);
        } else
        if (WAITING_LISTS_PROPERTY.equals(propertyKey)) {
            removeFromWaitingLists((WaitingList)value);
        } else {
            // Keys without a branch above, to-one and attribute names among them, are passed to
            // the superclass.
            super.removeValueForKey(propertyKey, value);
        }
    }

    /**
     * Adds a failure for each string field longer than its limit, then lets the superclass add its
     * own. Nothing is thrown, so all length failures for one save are gathered in a single pass.
     * Null fields are not measured and so never fail here.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        // Length is String.length(), counted in UTF-16 chars: a 32-character value passes and a
        // 33-character one adds a failure. Each getter is called twice, and each call runs
        // prepareForAccess.
        if (getConcessionNumberObsolete() != null && getConcessionNumberObsolete().length() > 32) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "concessionNumberObsolete", "The maximum width for this field is 32."));
        }
        if (getMedicalInsurance() != null && getMedicalInsurance().length() > 500) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "medicalInsurance", "The maximum width for this field is 500."));
        }
        if (getPassportNumber() != null && getPassportNumber().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "passportNumber", "The maximum width for this field is 100."));
        }
        if (getSpecialNeeds() != null && getSpecialNeeds().length() > 32000) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "specialNeeds", "The maximum width for this field is 32000."));
        }
        // With a limit of 10, a ten-character identifier is accepted and an eleven-character one
        // adds a failure. The field name passed is a literal that must keep matching the property
        // constant.
        if (getUniqueLearnerIndentifier() != null && getUniqueLearnerIndentifier().length() > 10) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "uniqueLearnerIndentifier", "The maximum width for this field is 10."));
        }
        if (getVisaNumber() != null && getVisaNumber().length() > 100) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "visaNumber", "The maximum width for this field is 100."));
        }
        if (getVisaType() != null && getVisaType().length() > 500) {
            validationResult.addFailure(ValidationFailure.validationFailure(this, "visaType", "The maximum width for this field is 500."));
        }

        // The superclass checks run after the local ones whether or not any failure was added
        // above.
        super.validateForSave(validationResult);
    }

}
