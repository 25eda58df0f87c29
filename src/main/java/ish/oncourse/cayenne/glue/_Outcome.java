/*
 * Holds an outcome's recorded attributes (dates, hours, status, delivery mode, funding data and
 * several string identifiers) together with its links to an enrolment, a module, prior learning,
 * certificate outcomes and certificates. Attribute setters prepare the property through the object
 * context, assign the field and report the old and new values. To-one links sit in ValueHolders
 * and are mapped into this object's context when set. Certificate outcomes can be added and
 * removed, while certificates can only be read here. The key-value methods route each declared key
 * to these accessors and pass the rest to PersistentObject.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.CertificateOutcome;
import ish.oncourse.cayenne.ClassFundingSource;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.PriorLearning;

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
 * Persisted attributes and relationships of a student outcome: the result of an enrolment or prior learning for a module.
 */
public abstract class _Outcome extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    public static final String DELIVERY_MODE_PROPERTY = "deliveryMode";
    public static final String END_DATE_PROPERTY = "endDate";
    public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
    public static final String HOURS_ATTENDED_PROPERTY = "hoursAttended";
    public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
    public static final String START_DATE_PROPERTY = "startDate";
    public static final String STATUS_PROPERTY = "status";
    public static final String VET_FUNDING_SOURCE_STATE_ID_PROPERTY = "vetFundingSourceStateID";
    public static final String VET_PURCHASING_CONTRACT_ID_PROPERTY = "vetPurchasingContractID";
    public static final String VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY = "vetPurchasingContractScheduleID";

    public static final String ENROLMENT_PROPERTY = "enrolment";
    public static final String MODULE_PROPERTY = "module";
    public static final String PRIOR_LEARNING_PROPERTY = "priorLearning";
    public static final String CERTIFICATE_OUTCOMES_PROPERTY = "certificateOutcomes";
    public static final String CERTIFICATES_PROPERTY = "certificates";

    public static final Set<String> _PropertyKeys;

    static {
        // Attributes are listed before relationships and keep this order when the set is iterated;
        // the parent's keys are not included, and the set is read-only.
        Set<String> keys = new LinkedHashSet<String>();
        keys.add(DELIVERY_MODE_PROPERTY);
        keys.add(END_DATE_PROPERTY);
        keys.add(FUNDING_SOURCE_PROPERTY);
        keys.add(HOURS_ATTENDED_PROPERTY);
        keys.add(REPORTABLE_HOURS_PROPERTY);
        keys.add(START_DATE_PROPERTY);
        keys.add(STATUS_PROPERTY);
        keys.add(VET_FUNDING_SOURCE_STATE_ID_PROPERTY);
        keys.add(VET_PURCHASING_CONTRACT_ID_PROPERTY);
        keys.add(VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY);
        keys.add(ENROLMENT_PROPERTY);
        keys.add(MODULE_PROPERTY);
        keys.add(PRIOR_LEARNING_PROPERTY);
        keys.add(CERTIFICATE_OUTCOMES_PROPERTY);
        keys.add(CERTIFICATES_PROPERTY);
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Attribute fields. fundingSource and status hold non-primitive types but are still handled
     * like attributes: no relationship faulting and no context lookup on write.
     */
    private Integer deliveryMode;
    private Date endDate;
    private ClassFundingSource fundingSource;
    private Integer hoursAttended;
    private BigDecimal reportableHours;
    private Date startDate;
    private OutcomeStatus status;
    private String vetFundingSourceStateID;
    private String vetPurchasingContractID;
    private String vetPurchasingContractScheduleID;

    /**
     * To-one relationships, each wrapped in a ValueHolder and reached only through its getter and
     * setter.
     */
    private ValueHolder enrolment;
    private ValueHolder module;
    private ValueHolder priorLearning;
    /**
     * To-many relationships; only certificateOutcomes has add and remove methods, so certificates
     * is never changed by this class.
     */
    private List<CertificateOutcome> certificateOutcomes;
    private List<Certificate> certificates;

    public Integer getDeliveryMode() {
        // False means the context prepares this plain attribute without relationship faulting
        // before the field is read.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false);
        }
        return this.deliveryMode;
    }

    public void setDeliveryMode(Integer deliveryMode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false);
        }
        // The old value is read after prepareForAccess so the context receives the stored value as
        // old; a detached object skips both context calls and just swaps the field.
        Integer old = this.deliveryMode;
        this.deliveryMode = deliveryMode;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, DELIVERY_MODE_PROPERTY, old, deliveryMode);
        }
    }

    public Date getEndDate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
        }
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, END_DATE_PROPERTY, false);
        }
        Date old = this.endDate;
        this.endDate = endDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, END_DATE_PROPERTY, old, endDate);
        }
    }

    public ClassFundingSource getFundingSource() {
        // Although ClassFundingSource is its own type, the getter requests no relationship
        // faulting, the same as the other attributes.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
        }
        return this.fundingSource;
    }

    public void setFundingSource(ClassFundingSource fundingSource) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false);
        }
        // Stored and reported to the context like any attribute; unlike setEnrolment there is no
        // localObject step, so the value is kept exactly as passed.
        ClassFundingSource old = this.fundingSource;
        this.fundingSource = fundingSource;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, FUNDING_SOURCE_PROPERTY, old, fundingSource);
        }
    }

    public Integer getHoursAttended() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HOURS_ATTENDED_PROPERTY, false);
        }
        // Whole hours only, as an Integer, whereas reportableHours is a BigDecimal and can carry
        // fractions.
        return this.hoursAttended;
    }

    public void setHoursAttended(Integer hoursAttended) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, HOURS_ATTENDED_PROPERTY, false);
        }
        Integer old = this.hoursAttended;
        this.hoursAttended = hoursAttended;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, HOURS_ATTENDED_PROPERTY, old, hoursAttended);
        }
    }

    public BigDecimal getReportableHours() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
        }
        return this.reportableHours;
    }

    public void setReportableHours(BigDecimal reportableHours) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false);
        }
        // A null argument is accepted and reported to the context as the new value, clearing the
        // figure.
        BigDecimal old = this.reportableHours;
        this.reportableHours = reportableHours;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, REPORTABLE_HOURS_PROPERTY, old, reportableHours);
        }
    }

    public Date getStartDate() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
        }
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, START_DATE_PROPERTY, false);
        }
        // Nothing here checks the start date against endDate; both are assigned independently.
        Date old = this.startDate;
        this.startDate = startDate;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, START_DATE_PROPERTY, old, startDate);
        }
    }

    public OutcomeStatus getStatus() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        return this.status;
    }

    public void setStatus(OutcomeStatus status) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, STATUS_PROPERTY, false);
        }
        // OutcomeStatus is not among the types setValueForKey compares, so a status set by key
        // reaches this setter and is reported even when it is unchanged.
        OutcomeStatus old = this.status;
        this.status = status;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, STATUS_PROPERTY, old, status);
        }
    }

    public String getVetFundingSourceStateID() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false);
        }
        return this.vetFundingSourceStateID;
    }

    public void setVetFundingSourceStateID(String vetFundingSourceStateID) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false);
        }
        // The three string identifiers are stored exactly as given; no trimming or format check
        // happens here.
        String old = this.vetFundingSourceStateID;
        this.vetFundingSourceStateID = vetFundingSourceStateID;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, old, vetFundingSourceStateID);
        }
    }

    public String getVetPurchasingContractID() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false);
        }
        return this.vetPurchasingContractID;
    }

    public void setVetPurchasingContractID(String vetPurchasingContractID) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false);
        }
        String old = this.vetPurchasingContractID;
        this.vetPurchasingContractID = vetPurchasingContractID;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, old, vetPurchasingContractID);
        }
    }

    public String getVetPurchasingContractScheduleID() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false);
        }
        return this.vetPurchasingContractScheduleID;
    }

    public void setVetPurchasingContractScheduleID(String vetPurchasingContractScheduleID) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false);
        }
        String old = this.vetPurchasingContractScheduleID;
        this.vetPurchasingContractScheduleID = vetPurchasingContractScheduleID;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, old, vetPurchasingContractScheduleID);
        }
    }

    public Enrolment getEnrolment() {
        // Lazy faulting is requested so the context can resolve the enrolment before the holder's
        // value is cast and returned.
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
        }
        return (Enrolment) this.enrolment.getValue();
    }

    public void setEnrolment(Enrolment enrolment) {
        if (enrolment != null && this.objectContext != null) {
            // Maps the enrolment by ObjectId to the instance this object's context holds, so the
            // link stays within one context; null skips the lookup and clears the enrolment.
            enrolment = (Enrolment) this.objectContext.localObject(enrolment.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ENROLMENT_PROPERTY, true);
        }
        this.enrolment.setValue(enrolment);
    }

    public Module getModule() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
        }
        return (Module) this.module.getValue();
    }

    public void setModule(Module module) {
        if (module != null && this.objectContext != null) {
            // Uses the same context mapping as setEnrolment; the module stored is the local
            // instance, not necessarily the object passed in.
            module = (Module) this.objectContext.localObject(module.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODULE_PROPERTY, true);
        }
        this.module.setValue(module);
    }

    public PriorLearning getPriorLearning() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRIOR_LEARNING_PROPERTY, true);
        }
        return (PriorLearning) this.priorLearning.getValue();
    }

    public void setPriorLearning(PriorLearning priorLearning) {
        // Prior learning is held independently of enrolment, and this class does not stop both
        // from being set at once.
        if (priorLearning != null && this.objectContext != null) {
            priorLearning = (PriorLearning) this.objectContext.localObject(priorLearning.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PRIOR_LEARNING_PROPERTY, true);
        }
        this.priorLearning.setValue(priorLearning);
    }

    public List<CertificateOutcome> getCertificateOutcomes() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        // Returns a read-only copy, so later additions are not visible in it and callers must use
        // addToCertificateOutcomes to change the relationship.
        return Collections.unmodifiableList(new ArrayList<CertificateOutcome>(this.certificateOutcomes));
    }

    public void addToCertificateOutcomes(CertificateOutcome obj) {
        CertificateOutcome toMany = obj;
        if (this.objectContext != null) {
            if (obj != null) {
                // Only a non-null element is localized, and only when a context is attached;
                // otherwise the argument is appended as passed.
                toMany = (CertificateOutcome) this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        this.certificateOutcomes.add(toMany);
    }

    public void removeFromCertificateOutcomes(CertificateOutcome obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CERTIFICATE_OUTCOMES_PROPERTY, true);
        }
        // Removes the first element equal to the argument and does nothing if none matches; the
        // argument is not mapped into the context first.
        this.certificateOutcomes.remove(obj);
    }

    public List<Certificate> getCertificates() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CERTIFICATES_PROPERTY, true);
        }
        // Read-only copy of the certificates; with no add or remove method and no setter branch,
        // changes for this key can only come through PersistentObject.
        return Collections.unmodifiableList(new ArrayList<Certificate>(this.certificates));
    }

    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Each key returns the Java type its accessor uses, and the two to-many keys return their
     * element types; unknown keys go to PersistentObject's static lookup.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (DELIVERY_MODE_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (END_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (FUNDING_SOURCE_PROPERTY.equals(key)) {
            return ClassFundingSource.class;
        }
        if (HOURS_ATTENDED_PROPERTY.equals(key)) {
            return Integer.class;
        }
        if (REPORTABLE_HOURS_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }
        if (START_DATE_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (STATUS_PROPERTY.equals(key)) {
            return OutcomeStatus.class;
        }
        if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key)) {
            return String.class;
        }
        if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key)) {
            return String.class;
        }
        if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key)) {
            return String.class;
        }
        if (ENROLMENT_PROPERTY.equals(key)) {
            return Enrolment.class;
        }
        if (MODULE_PROPERTY.equals(key)) {
            return Module.class;
        }
        if (PRIOR_LEARNING_PROPERTY.equals(key)) {
            return PriorLearning.class;
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            return CertificateOutcome.class;
        }
        if (CERTIFICATES_PROPERTY.equals(key)) {
            return Certificate.class;
        }
        return PersistentObject.getDataTypeForKey(key);
    }

    @Override
    public void setValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Equal values are not rewritten, which avoids a needless propertyChanged call. For
        // example, reportableHours 7.50 replaced by 7.5 gives compareTo 0 and returns, although
        // BigDecimal.equals would call them different. hoursAttended 5 replaced by 5 also returns.
        // Dates match by instant and strings by equals. Funding source, status and relationships
        // are not compared, so they are rewritten unless both values are null.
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
        // One branch per settable key, each returning after its setter; the two to-many keys have
        // no branch here and fall through to PersistentObject.
        if (DELIVERY_MODE_PROPERTY.equals(key)) {
            setDeliveryMode((Integer) value);
            return;
        }
        if (END_DATE_PROPERTY.equals(key)) {
            setEndDate((Date) value);
            return;
        }
        if (FUNDING_SOURCE_PROPERTY.equals(key)) {
            setFundingSource((ClassFundingSource) value);
            return;
        }
        if (HOURS_ATTENDED_PROPERTY.equals(key)) {
            setHoursAttended((Integer) value);
            return;
        }
        if (REPORTABLE_HOURS_PROPERTY.equals(key)) {
            setReportableHours((BigDecimal) value);
            return;
        }
        if (START_DATE_PROPERTY.equals(key)) {
            setStartDate((Date) value);
            return;
        }
        if (STATUS_PROPERTY.equals(key)) {
            setStatus((OutcomeStatus) value);
            return;
        }
        if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key)) {
            setVetFundingSourceStateID((String) value);
            return;
        }
        if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key)) {
            setVetPurchasingContractID((String) value);
            return;
        }
        if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key)) {
            setVetPurchasingContractScheduleID((String) value);
            return;
        }
        if (ENROLMENT_PROPERTY.equals(key)) {
            setEnrolment((Enrolment) value);
            return;
        }
        if (MODULE_PROPERTY.equals(key)) {
            setModule((Module) value);
            return;
        }
        if (PRIOR_LEARNING_PROPERTY.equals(key)) {
            setPriorLearning((PriorLearning) value);
            return;
        }
        super.setValueForKey(key, value);
    }

    @Override
    public Object getValueForKey(String key) {
        // The checks run in declaration order, and each returns its getter's value; the to-many
        // keys return read-only copies.
        if (DELIVERY_MODE_PROPERTY.equals(key)) {
            return getDeliveryMode();
        }
        if (END_DATE_PROPERTY.equals(key)) {
            return getEndDate();
        }
        if (FUNDING_SOURCE_PROPERTY.equals(key)) {
            return getFundingSource();
        }
        if (HOURS_ATTENDED_PROPERTY.equals(key)) {
            return getHoursAttended();
        }
        if (REPORTABLE_HOURS_PROPERTY.equals(key)) {
            return getReportableHours();
        }
        if (START_DATE_PROPERTY.equals(key)) {
            return getStartDate();
        }
        if (STATUS_PROPERTY.equals(key)) {
            return getStatus();
        }
        if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key)) {
            return getVetFundingSourceStateID();
        }
        if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key)) {
            return getVetPurchasingContractID();
        }
        if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key)) {
            return getVetPurchasingContractScheduleID();
        }
        if (ENROLMENT_PROPERTY.equals(key)) {
            return getEnrolment();
        }
        if (MODULE_PROPERTY.equals(key)) {
            return getModule();
        }
        if (PRIOR_LEARNING_PROPERTY.equals(key)) {
            return getPriorLearning();
        }
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            return getCertificateOutcomes();
        }
        if (CERTIFICATES_PROPERTY.equals(key)) {
            return getCertificates();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // The current list is checked with equals, so a certificate outcome already present is not
        // added again.
        List<?> values = (List<?>) getValueForKey(key);
        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).equals(value)) {
                    return;
                }
            }
        }
        // Only certificateOutcomes is added here; adding by the certificates key goes to
        // PersistentObject.
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            addToCertificateOutcomes((CertificateOutcome) value);
            return;
        }
        super.addValueForKey(key, value);
    }

    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // Only certificateOutcomes is removed here; any other key, including certificates, is
        // passed to PersistentObject.
        if (CERTIFICATE_OUTCOMES_PROPERTY.equals(key)) {
            removeFromCertificateOutcomes((CertificateOutcome) value);
            return;
        }
        super.removeValueForKey(key, value);
    }

    @Override
    public void validateForSave(ValidationResult result) {
        // No outcome-specific rules are checked here; only PersistentObject's validation runs, so
        // none of the attributes, such as dates or status, are required at this level.
        super.validateForSave(result);
    }

}
