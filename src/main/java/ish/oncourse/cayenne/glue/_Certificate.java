/*
 * Persistent base for a certificate record. It holds scalar columns, two to-many lists (attachment
 * relations and certificate outcomes) and two to-one links (qualification and student). Each typed
 * accessor first calls prepareForAccess on the bound object context so a hollow object is resolved
 * before the field is touched, and each scalar setter then reports the old and new value through
 * propertyChanged. The KeyCoding overrides map the string property constants onto those typed
 * accessors, so generic code can get, set, add and remove by name. setValueForKey skips writes
 * that would leave the value unchanged, and validateForSave checks text lengths before deferring
 * to the superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.CertificateAttachmentRelation;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.Qualification;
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

/**
 * Declared abstract, so instances come from a subclass; the KeyCoding contract is met by the
 * get/set/add/removeValueForKey overrides further down, which route each key to the matching typed
 * accessor.
 */
public abstract class _Certificate extends AttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * These names are passed to prepareForAccess and propertyChanged and matched in the key-coding
     * dispatch, so each must equal the mapped attribute name; renaming one changes the key under
     * which reads and changes are reported.
     */
    public static final String CERTIFICATE_NUMBER_PROPERTY = "certificateNumber";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String ID_PROPERTY = "id";
    public static final String IS_QUALIFICATION_PROPERTY = "isQualification";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PRINTED_ON_PROPERTY = "printedOn";
    public static final String PRIVATE_NOTES_PROPERTY = "privateNotes";
    public static final String PUBLIC_NOTES_PROPERTY = "publicNotes";
    public static final String REVOKED_ON_PROPERTY = "revokedOn";
    public static final String STUDENT_FIRST_NAME_PROPERTY = "studentFirstName";
    public static final String STUDENT_LAST_NAME_PROPERTY = "studentLastName";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names, kept apart from the column names above; the two list keys are the only
     * ones addValueForKey and removeValueForKey handle in this class.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CERTIFICATE_OUTCOMES_PROPERTY = "certificateOutcomes";
    public static final String QUALIFICATION_PROPERTY = "qualification";
    public static final String STUDENT_PROPERTY = "student";

    /**
     * Shared, read-only set of every property name this entity exposes, returned as is by
     * getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // LinkedHashSet keeps insertion order, so iteration yields the twelve attributes first and
        // then the four relationships, in the order added here; the unmodifiable wrapper stops
        // callers from changing the shared static set.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(CERTIFICATE_NUMBER_PROPERTY);
        keys.add(CREATED_ON_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(IS_QUALIFICATION_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(PRINTED_ON_PROPERTY);
        keys.add(PRIVATE_NOTES_PROPERTY);
        keys.add(PUBLIC_NOTES_PROPERTY);
        keys.add(REVOKED_ON_PROPERTY);
        keys.add(STUDENT_FIRST_NAME_PROPERTY);
        keys.add(STUDENT_LAST_NAME_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);
        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(CERTIFICATE_OUTCOMES_PROPERTY);
        keys.add(QUALIFICATION_PROPERTY);
        keys.add(STUDENT_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    private Long certificateNumber;

    private Date createdOn;

    private Long id;

    private Boolean isQualification;

    private Date modifiedOn;

    private Date printedOn;

    private String privateNotes;

    private String publicNotes;

    private Date revokedOn;

    private String studentFirstName;

    private String studentLastName;

    private Long willowId;

    /**
     * Backing list for the to-many relation; readers only ever get a copy of it from
     * getAttachmentRelations, so changes must go through addToAttachmentRelations and
     * removeFromAttachmentRelations.
     */
    private List<CertificateAttachmentRelation> attachmentRelations;

    private List<CertificateOutcome> certificateOutcomes;

    /**
     * To-one links are held in a ValueHolder and reached through getValue and setValue rather than
     * by a direct reference.
     */
    private ValueHolder qualification;

    private ValueHolder student;

    /**
     * Getter pattern used by every scalar property: with a context present, prepareForAccess is
     * called with false (attribute, not relationship) so the field is loaded before it is
     * returned; without a context the raw field is returned.
     */
    public Long getCertificateNumber() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATE_NUMBER_PROPERTY, false);
        }
        return certificateNumber;
    }

    /**
     * Setter pattern used by every scalar property: prepare, keep the old value, assign, then
     * report old and new values to the context. The prepare step must come first, or the saved old
     * value could come from an unresolved object.
     */
    public void setCertificateNumber(Long certificateNumber) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATE_NUMBER_PROPERTY, false);
        }
        Long oldCertificateNumber = this.certificateNumber;
        this.certificateNumber = certificateNumber;
        if (objectContext != null) {
            objectContext.propertyChanged(this, CERTIFICATE_NUMBER_PROPERTY, oldCertificateNumber,
                    certificateNumber);
        }
    }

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

    public Long getId() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return id;
    }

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

    public Boolean getIsQualification() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_QUALIFICATION_PROPERTY, false);
        }
        return isQualification;
    }

    public void setIsQualification(Boolean isQualification) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, IS_QUALIFICATION_PROPERTY, false);
        }
        Boolean oldIsQualification = this.isQualification;
        this.isQualification = isQualification;
        if (objectContext != null) {
            objectContext.propertyChanged(this, IS_QUALIFICATION_PROPERTY, oldIsQualification,
                    isQualification);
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
            objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn,
                    modifiedOn);
        }
    }

    public Date getPrintedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRINTED_ON_PROPERTY, false);
        }
        return printedOn;
    }

    public void setPrintedOn(Date printedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRINTED_ON_PROPERTY, false);
        }
        Date oldPrintedOn = this.printedOn;
        this.printedOn = printedOn;
        if (objectContext != null) {
            objectContext
                    .propertyChanged(this, PRINTED_ON_PROPERTY, oldPrintedOn, printedOn);
        }
    }

    public String getPrivateNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        return privateNotes;
    }

    public void setPrivateNotes(String privateNotes) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PRIVATE_NOTES_PROPERTY, false);
        }
        String oldPrivateNotes = this.privateNotes;
        this.privateNotes = privateNotes;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PRIVATE_NOTES_PROPERTY, oldPrivateNotes,
                    privateNotes);
        }
    }

    public String getPublicNotes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
        }
        return publicNotes;
    }

    public void setPublicNotes(String publicNotes) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, PUBLIC_NOTES_PROPERTY, false);
        }
        String oldPublicNotes = this.publicNotes;
        this.publicNotes = publicNotes;
        if (objectContext != null) {
            objectContext.propertyChanged(this, PUBLIC_NOTES_PROPERTY, oldPublicNotes,
                    publicNotes);
        }
    }

    public Date getRevokedOn() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, REVOKED_ON_PROPERTY, false);
        }
        return revokedOn;
    }

    public void setRevokedOn(Date revokedOn) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, REVOKED_ON_PROPERTY, false);
        }
        Date oldRevokedOn = this.revokedOn;
        this.revokedOn = revokedOn;
        if (objectContext != null) {
            objectContext
                    .propertyChanged(this, REVOKED_ON_PROPERTY, oldRevokedOn, revokedOn);
        }
    }

    public String getStudentFirstName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_FIRST_NAME_PROPERTY, false);
        }
        return studentFirstName;
    }

    public void setStudentFirstName(String studentFirstName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_FIRST_NAME_PROPERTY, false);
        }
        String oldStudentFirstName = this.studentFirstName;
        this.studentFirstName = studentFirstName;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_FIRST_NAME_PROPERTY,
                    oldStudentFirstName, studentFirstName);
        }
    }

    public String getStudentLastName() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_LAST_NAME_PROPERTY, false);
        }
        return studentLastName;
    }

    public void setStudentLastName(String studentLastName) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_LAST_NAME_PROPERTY, false);
        }
        String oldStudentLastName = this.studentLastName;
        this.studentLastName = studentLastName;
        if (objectContext != null) {
            objectContext.propertyChanged(this, STUDENT_LAST_NAME_PROPERTY,
                    oldStudentLastName, studentLastName);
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
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (objectContext != null) {
            objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId,
                    willowId);
        }
    }

    /**
     * Returns an unmodifiable snapshot; adding or removing through the returned list throws, and
     * later changes to the relation do not show up in a list already handed out.
     */
    public List<CertificateAttachmentRelation> getAttachmentRelations() {
        if (objectContext != null) {
            // Relationship accessors pass true to prepareForAccess, where attribute accessors pass
            // false.
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        return Collections
                .unmodifiableList(new ArrayList<CertificateAttachmentRelation>(attachmentRelations));
    }

    /**
     * When a context is bound, the object is swapped for its instance in this certificate's
     * context (looked up by object id) so the list never mixes objects from two contexts; a null
     * argument skips the lookup and is appended as is.
     */
    public void addToAttachmentRelations(CertificateAttachmentRelation object) {
        if (objectContext != null) {
            if (object != null) {
                object = (CertificateAttachmentRelation) objectContext.localObject(
                        object.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        attachmentRelations.add(object);
    }

    public void removeFromAttachmentRelations(CertificateAttachmentRelation object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // List.remove matches by equals and drops only the first match; removing an object that is
        // not present leaves the list unchanged.
        attachmentRelations.remove(object);
    }

    /**
     * Same snapshot behaviour as getAttachmentRelations: an unmodifiable copy of the current
     * outcomes.
     */
    public List<CertificateOutcome> getCertificateOutcomes() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<CertificateOutcome>(
                certificateOutcomes));
    }

    /**
     * Mirrors addToAttachmentRelations: a non-null outcome is first replaced by its instance in
     * this context, then appended.
     */
    public void addToCertificateOutcomes(CertificateOutcome object) {
        if (objectContext != null) {
            if (object != null) {
                object = (CertificateOutcome) objectContext.localObject(object.getObjectId(),
                        null);
            }
            objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        certificateOutcomes.add(object);
    }

    public void removeFromCertificateOutcomes(CertificateOutcome object) {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        certificateOutcomes.remove(object);
    }

    /**
     * Casts whatever the ValueHolder holds; null when no qualification is linked.
     */
    public Qualification getQualification() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        return (Qualification) qualification.getValue();
    }

    /**
     * A non-null qualification is replaced by this entity's local copy through getObjectContext()
     * before the context null check that follows; passing null stores null and so clears the link.
     */
    public void setQualification(Qualification qualification) {
        if (qualification != null) {
            qualification = (Qualification) getObjectContext().localObject(
                    qualification.getObjectId(), null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, QUALIFICATION_PROPERTY, true);
        }
        this.qualification.setValue(qualification);
    }

    public Student getStudent() {
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        return (Student) student.getValue();
    }

    /**
     * Same order of steps as setQualification: localize a non-null student through
     * getObjectContext(), prepare the relation, then store it (or null) in the holder.
     */
    public void setStudent(Student student) {
        if (student != null) {
            student = (Student) getObjectContext().localObject(student.getObjectId(),
                    null);
        }
        if (objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_PROPERTY, true);
        }
        this.student.setValue(student);
    }

    /**
     * Static lookup returning the shared unmodifiable key set built in the static block.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a property name to its Java type by testing each constant in turn. For the two to-many
     * keys it returns the element class, not List (for example "certificateOutcomes" gives
     * CertificateOutcome.class). Any other key falls through to PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (IS_QUALIFICATION_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (PRINTED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (REVOKED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return CertificateAttachmentRelation.class;
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            return CertificateOutcome.class;
        }
        if (QUALIFICATION_PROPERTY.equals(key)) {
            return Qualification.class;
        }
        if (STUDENT_PROPERTY.equals(key)) {
            return Student.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Generic setter. A null key is ignored, and a value equal to the current one returns early
     * without calling any setter, so no change is reported to the context.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        // Equality is tested per type: BigDecimal and Date by compareTo, Integer by compareTo,
        // String by equals. BigDecimal 1.0 and 1.00 therefore count as equal and skip the write.
        // Long, Boolean and related objects match none of these branches and always reach the
        // setter when non-null.
        if ((value != null) && (getValueForKey(key) != null)) {
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof java.lang.String) {
                if (((String) value).equals(getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                if (((Date) value).compareTo((Date) getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if ((value == null) && (getValueForKey(key) == null)) {
            return;
        }

        // Dispatch to the typed setter so the context still sees prepareForAccess and
        // propertyChanged. The to-many keys are not listed here and go on to super.setValueForKey.
        if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
            this.setCertificateNumber((Long) value);
            return;
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) value);
            return;
        }
        if (ID_PROPERTY.equals(key)) {
            this.setId((Long) value);
            return;
        }
        if (IS_QUALIFICATION_PROPERTY.equals(key)) {
            this.setIsQualification((Boolean) value);
            return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) value);
            return;
        }
        if (PRINTED_ON_PROPERTY.equals(key)) {
            this.setPrintedOn((Date) value);
            return;
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            this.setPrivateNotes((String) value);
            return;
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            this.setPublicNotes((String) value);
            return;
        }
        if (REVOKED_ON_PROPERTY.equals(key)) {
            this.setRevokedOn((Date) value);
            return;
        }
        if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
            this.setStudentFirstName((String) value);
            return;
        }
        if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
            this.setStudentLastName((String) value);
            return;
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) value);
            return;
        }
        if (QUALIFICATION_PROPERTY.equals(key)) {
            this.setQualification((Qualification) value);
            return;
        }
        if (STUDENT_PROPERTY.equals(key)) {
            this.setStudent((Student) value);
            return;
        }
        // Keys this class does not own, including the two list relations, are left to the
        // superclass.
        super.setValueForKey(key, value);
    }

    /**
     * Generic getter routed through the typed getters, so context preparation still runs; the two
     * to-many keys return the unmodifiable snapshots, and unknown keys go to super.getValueForKey.
     */
    @Override
    public Object getValueForKey(String key) {
        if (CERTIFICATE_NUMBER_PROPERTY.equals(key)) {
            return this.getCertificateNumber();
        }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if (ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if (IS_QUALIFICATION_PROPERTY.equals(key)) {
            return this.getIsQualification();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if (PRINTED_ON_PROPERTY.equals(key)) {
            return this.getPrintedOn();
        }
        if (PRIVATE_NOTES_PROPERTY.equals(key)) {
            return this.getPrivateNotes();
        }
        if (PUBLIC_NOTES_PROPERTY.equals(key)) {
            return this.getPublicNotes();
        }
        if (REVOKED_ON_PROPERTY.equals(key)) {
            return this.getRevokedOn();
        }
        if (STUDENT_FIRST_NAME_PROPERTY.equals(key)) {
            return this.getStudentFirstName();
        }
        if (STUDENT_LAST_NAME_PROPERTY.equals(key)) {
            return this.getStudentLastName();
        }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return this.getAttachmentRelations();
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            return this.getCertificateOutcomes();
        }
        if (QUALIFICATION_PROPERTY.equals(key)) {
            return this.getQualification();
        }
        if (STUDENT_PROPERTY.equals(key)) {
            return this.getStudent();
        }
        return super.getValueForKey(key);
    }

    /**
     * Appends one value to a to-many property by name. A null key is ignored, and a value already
     * in the list is not added again.
     */
    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The current value for the key is cast to List and scanned with equals. For example,
        // adding an outcome already in certificateOutcomes returns at the first match without
        // touching the relation.
        List array = (List) getValueForKey(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).equals(value)) {
                    return;
                }
            }
        }

        // Only the two list relations are handled here, through the addTo methods so the value is
        // localized to this context; every other key goes to the superclass.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            this.addToAttachmentRelations((CertificateAttachmentRelation) value);
            return;
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            this.addToCertificateOutcomes((CertificateOutcome) value);
            return;
        }
        super.addValueForKey(key, value);
    }

    /**
     * Removes by name. Unlike addValueForKey there is no presence check here; a missing value
     * simply leaves the list unchanged in the removeFrom methods.
     */
    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }

        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            this.removeFromAttachmentRelations((CertificateAttachmentRelation) value);
            return;
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            this.removeFromCertificateOutcomes((CertificateOutcome) value);
            return;
        }
        super.removeValueForKey(key, value);
    }

    /**
     * Adds one failure per over-long text field instead of stopping at the first, so a record with
     * 1001-character private notes and a 101-character first name reports two failures. Null
     * fields pass.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        if (getPrivateNotes() != null && getPrivateNotes().length() > 1000) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    PRIVATE_NOTES_PROPERTY, "The maximum width for this field is 1000."));
        }
        if (getPublicNotes() != null && getPublicNotes().length() > 1000) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    PUBLIC_NOTES_PROPERTY, "The maximum width for this field is 1000."));
        }
        if (getStudentFirstName() != null && getStudentFirstName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    STUDENT_FIRST_NAME_PROPERTY, "The maximum width for this field is 100."));
        }
        if (getStudentLastName() != null && getStudentLastName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this,
                    STUDENT_LAST_NAME_PROPERTY, "The maximum width for this field is 100."));
        }
        // Superclass checks run after this class's own, adding to the same result.
        super.validateForSave(result);
    }

}
