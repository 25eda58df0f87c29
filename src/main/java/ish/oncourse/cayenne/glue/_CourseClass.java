/*
 * Holds the persisted state of a course class: scalar attributes (places, fees, dates, flags and
 * identifiers), to-one links held in ValueHolders, and to-many lists of sessions, enrolments,
 * costs, tutors, discounts, tags and attachments. When an ObjectContext is attached, each typed
 * accessor first asks it to prepare the property. Attribute setters then report the old and new
 * value through propertyChanged so the edit is tracked. The string-keyed methods getValueForKey,
 * setValueForKey, addValueForKey and removeValueForKey route constant property names to those
 * typed accessors and pass unknown keys to the superclass. validateForSave checks string widths
 * before running the superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ClassFundingSource;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClassAttachmentRelation;
import ish.oncourse.cayenne.CourseClassTagRelation;
import ish.oncourse.cayenne.CourseClassTutor;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Session;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.Tutor;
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

public abstract class _CourseClass extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;

    /**
     * Each constant is the key that callers pass to the string-keyed methods and also the property
     * name handed to prepareForAccess and propertyChanged. Changing a value changes both the
     * strings callers must use and the name the context records for edits.
     */
    public static final String BUDGETED_PLACES_PROPERTY = "budgetedPlaces";
    public static final String CODE_PROPERTY = "code";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DELIVERY_MODE_PROPERTY = "deliveryMode";
    public static final String DEPOSIT_PROPERTY = "deposit";
    public static final String DET_BOOKING_ID_PROPERTY = "detBookingId";
    public static final String END_DATE_TIME_PROPERTY = "endDateTime";
    public static final String FEE_EX_GST_PROPERTY = "feeExGst";
    public static final String FINAL_DETEXPORT_PROPERTY = "finalDETexport";
    public static final String FUNDING_SOURCE_PROPERTY = "fundingSource";
    public static final String ID_PROPERTY = "id";
    public static final String INITIAL_DETEXPORT_PROPERTY = "initialDETexport";
    public static final String IS_ACTIVE_PROPERTY = "isActive";
    public static final String IS_CANCELLED_PROPERTY = "isCancelled";
    public static final String IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY = "isClassFeeApplicationOnly";
    public static final String IS_DISTANT_LEARNING_COURSE_PROPERTY = "isDistantLearningCourse";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String MATERIALS_PROPERTY = "materials";
    public static final String MAXIMUM_PLACES_PROPERTY = "maximumPlaces";
    public static final String MESSAGE_PROPERTY = "message";
    public static final String MIDWAY_DETEXPORT_PROPERTY = "midwayDETexport";
    public static final String MINIMUM_PLACES_PROPERTY = "minimumPlaces";
    public static final String MINUTES_PER_SESSION_PROPERTY = "minutesPerSession";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String REPORTABLE_HOURS_PROPERTY = "reportableHours";
    public static final String SESSION_REPEAT_INTERVAL_PROPERTY = "sessionRepeatInterval";
    public static final String SESSION_REPEAT_TYPE_PROPERTY = "sessionRepeatType";
    public static final String SESSIONS_COUNT_PROPERTY = "sessionsCount";
    public static final String SESSIONS_SKIP_WEEKENDS_PROPERTY = "sessionsSkipWeekends";
    public static final String START_DATE_TIME_PROPERTY = "startDateTime";
    public static final String TAX_ADJUSTMENT_PROPERTY = "taxAdjustment";
    public static final String TUTOR_CONFIRMED_DATE_PROPERTY = "tutorConfirmedDate";
    public static final String VET_COURSE_SITE_ID_PROPERTY = "vetCourseSiteID";
    public static final String VET_FUNDING_SOURCE_STATE_ID_PROPERTY = "vetFundingSourceStateID";
    public static final String VET_PURCHASING_CONTRACT_ID_PROPERTY = "vetPurchasingContractID";
    public static final String VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY = "vetPurchasingContractScheduleID";
    public static final String WEB_DESCRIPTION_PROPERTY = "webDescription";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    /**
     * From here the names refer to relationships. Most are to-many lists, while course,
     * incomeAccount, oldTutor, room and tax are to-one links held in ValueHolders.
     * getDataTypeForKey reports the element class for the to-many ones, not List.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COSTS_PROPERTY = "costs";
    public static final String COURSE_PROPERTY = "course";
    public static final String DISCOUNT_COURSE_CLASSES_PROPERTY = "discountCourseClasses";
    public static final String ENROLMENTS_PROPERTY = "enrolments";
    public static final String INCOME_ACCOUNT_PROPERTY = "incomeAccount";
    public static final String OLD_TUTOR_PROPERTY = "oldTutor";
    public static final String ROOM_PROPERTY = "room";
    public static final String SESSIONS_PROPERTY = "sessions";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String TAX_PROPERTY = "tax";
    public static final String TUTOR_ROLES_PROPERTY = "tutorRoles";
    public static final String TUTORS_PROPERTY = "tutors";

	/**
	 * Every key declared above, in declaration order, shared by all instances and returned as is
	 * by getEntityPropertyKeys.
	 */
	public static final Set<String> _PropertyKeys;

	static
    {
		// A LinkedHashSet preserves insertion order, so iteration yields the attributes in the
		// order listed here followed by the relationships. A plain HashSet would give an order
		// that callers could not rely on.
		Set<String> keys = new LinkedHashSet<String>();
		keys.add(BUDGETED_PLACES_PROPERTY);
		keys.add(CODE_PROPERTY);
		keys.add(CREATED_ON_PROPERTY);
		keys.add(DELIVERY_MODE_PROPERTY);
		keys.add(DEPOSIT_PROPERTY);
		keys.add(DET_BOOKING_ID_PROPERTY);
		keys.add(END_DATE_TIME_PROPERTY);
		keys.add(FEE_EX_GST_PROPERTY);
		keys.add(FINAL_DETEXPORT_PROPERTY);
		keys.add(FUNDING_SOURCE_PROPERTY);
		keys.add(ID_PROPERTY);
		keys.add(INITIAL_DETEXPORT_PROPERTY);
		keys.add(IS_ACTIVE_PROPERTY);
		keys.add(IS_CANCELLED_PROPERTY);
		keys.add(IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY);
		keys.add(IS_DISTANT_LEARNING_COURSE_PROPERTY);
		keys.add(IS_SHOWN_ON_WEB_PROPERTY);
		keys.add(MATERIALS_PROPERTY);
		keys.add(MAXIMUM_PLACES_PROPERTY);
		keys.add(MESSAGE_PROPERTY);
		keys.add(MIDWAY_DETEXPORT_PROPERTY);
		keys.add(MINIMUM_PLACES_PROPERTY);
		keys.add(MINUTES_PER_SESSION_PROPERTY);
		keys.add(MODIFIED_ON_PROPERTY);
		keys.add(NOTES_PROPERTY);
		keys.add(REPORTABLE_HOURS_PROPERTY);
		keys.add(SESSION_REPEAT_INTERVAL_PROPERTY);
		keys.add(SESSION_REPEAT_TYPE_PROPERTY);
		keys.add(SESSIONS_COUNT_PROPERTY);
		keys.add(SESSIONS_SKIP_WEEKENDS_PROPERTY);
		keys.add(START_DATE_TIME_PROPERTY);
		keys.add(TAX_ADJUSTMENT_PROPERTY);
		keys.add(TUTOR_CONFIRMED_DATE_PROPERTY);
		keys.add(VET_COURSE_SITE_ID_PROPERTY);
		keys.add(VET_FUNDING_SOURCE_STATE_ID_PROPERTY);
		keys.add(VET_PURCHASING_CONTRACT_ID_PROPERTY);
		keys.add(VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY);
		keys.add(WEB_DESCRIPTION_PROPERTY);
		keys.add(WILLOW_ID_PROPERTY);
		keys.add(ATTACHMENT_RELATIONS_PROPERTY);
		keys.add(COSTS_PROPERTY);
		keys.add(COURSE_PROPERTY);
		keys.add(DISCOUNT_COURSE_CLASSES_PROPERTY);
		keys.add(ENROLMENTS_PROPERTY);
		keys.add(INCOME_ACCOUNT_PROPERTY);
		keys.add(OLD_TUTOR_PROPERTY);
		keys.add(ROOM_PROPERTY);
		keys.add(SESSIONS_PROPERTY);
		keys.add(TAGGING_RELATIONS_PROPERTY);
		keys.add(TAX_PROPERTY);
		keys.add(TUTOR_ROLES_PROPERTY);
		keys.add(TUTORS_PROPERTY);
		// Only the unmodifiable wrapper escapes this block, so no caller can add or remove keys
		// from the shared set; add or remove calls on it throw UnsupportedOperationException.
		_PropertyKeys = Collections.unmodifiableSet(keys);
    }

    /**
     * Raw storage for the scalar attributes. Only the accessors below touch these fields. Code
     * that wrote them directly would bypass prepareForAccess and propertyChanged, so an attached
     * context would neither resolve the object first nor record the edit.
     */
    private Integer budgetedPlaces;

    private String code;

    private Date createdOn;

    private Integer deliveryMode;

    /**
     * Money values get no equality shortcut in setValueForKey. Setting an amount equal to the
     * stored one through that method still reaches setDeposit, and the change is reported to the
     * context.
     */
    private Money deposit;

    private String detBookingId;

    private Date endDateTime;

    private Money feeExGst;

    private String finalDETexport;

    /**
     * fundingSource is handled as an attribute, not a relationship: it has no ValueHolder, uses
     * lazyFaulting false, and its setter reports through propertyChanged like any scalar.
     */
    private ClassFundingSource fundingSource;

    private Long id;

    private String initialDETexport;

    /**
     * The flags are boxed Booleans, so null is a third state distinct from false. setValueForKey
     * has no Boolean branch, so passing the stored value again still calls the setter.
     */
    private Boolean isActive;

    private Boolean isCancelled;

    private Boolean isClassFeeApplicationOnly;

    private Boolean isDistantLearningCourse;

    private Boolean isShownOnWeb;

    private String materials;

    private Integer maximumPlaces;

    private String message;

    private String midwayDETexport;

    private Integer minimumPlaces;

    private Integer minutesPerSession;

    private Date modifiedOn;

    private String notes;

    /**
     * In setValueForKey this value is compared with compareTo, which ignores scale. Storing 1.50
     * when 1.5 is held is therefore skipped as unchanged, although BigDecimal.equals would call
     * them different.
     */
    private BigDecimal reportableHours;

    private Integer sessionRepeatInterval;

    private Integer sessionRepeatType;

    private Integer sessionsCount;

    private Boolean sessionsSkipWeekends;

    private Date startDateTime;

    private Money taxAdjustment;

    private Date tutorConfirmedDate;

    private Integer vetCourseSiteID;

    private String vetFundingSourceStateID;

    private String vetPurchasingContractID;

    private String vetPurchasingContractScheduleID;

    private String webDescription;

    /**
     * A Long, like id: setValueForKey has no Long comparison, so an equal value still reaches the
     * setter and is reported.
     */
    private Long willowId;

    /**
     * To-many storage. Callers get only unmodifiable snapshots of these lists and change them
     * through the addTo and removeFrom methods. When a context is attached, those methods swap in
     * the context's own instance of each added element.
     */
    private List<CourseClassAttachmentRelation> attachmentRelations;

    private List<ClassCost> costs;

    /**
     * To-one links are kept in Cayenne ValueHolders rather than as direct references. Getters cast
     * the result of getValue() and setters call setValue(), so the holder stores the target
     * object.
     */
    private ValueHolder course;

    private List<DiscountCourseClass> discountCourseClasses;

    private List<Enrolment> enrolments;

    private ValueHolder incomeAccount;

    private ValueHolder oldTutor;

    private ValueHolder room;

    private List<Session> sessions;

    private List<CourseClassTagRelation> taggingRelations;

    private ValueHolder tax;

    private List<CourseClassTutor> tutorRoles;

    private List<Tutor> tutors;

    /**
     * Attribute getter pattern, repeated for every scalar below. When attached, prepareForAccess
     * is called with lazyFaulting false so the context can resolve a hollow object before the
     * field is read. A detached object just returns the field, which may be null.
     */
    public Integer getBudgetedPlaces() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, BUDGETED_PLACES_PROPERTY, false); 
        }
        return this.budgetedPlaces;
    }

    /**
     * Attribute setter pattern: prepare the property, keep the previous value, assign, then report
     * both values. Preparing first makes the saved old value the resolved one rather than an
     * unloaded field. Reporting after the assignment lets the context see the state it will
     * commit.
     */
    public void setBudgetedPlaces(Integer budgetedPlaces) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, BUDGETED_PLACES_PROPERTY, false); 
        }
        Integer oldBudgetedPlaces = this.budgetedPlaces;
        this.budgetedPlaces = budgetedPlaces;
        if(this.objectContext != null){
        	// The setter does no equality check of its own, so propertyChanged runs even when old
        	// and new are equal. setValueForKey is the only place here that skips equal values.
        	this.objectContext.propertyChanged(this, BUDGETED_PLACES_PROPERTY, oldBudgetedPlaces, budgetedPlaces);
        }
    }

    public String getCode() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, CODE_PROPERTY, false); 
        }
        return this.code;
    }

    public void setCode(String code) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, CODE_PROPERTY, false); 
        }
        String oldCode = this.code;
        this.code = code;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, CODE_PROPERTY, oldCode, code);
        }
    }

    /**
     * Nothing in this class fills createdOn or modifiedOn. Both change only when a caller sets
     * them, through this setter or setValueForKey.
     */
    public Date getCreatedOn() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false); 
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false); 
        }
        Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public Integer getDeliveryMode() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false); 
        }
        return this.deliveryMode;
    }

    public void setDeliveryMode(Integer deliveryMode) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, DELIVERY_MODE_PROPERTY, false); 
        }
        Integer oldDeliveryMode = this.deliveryMode;
        this.deliveryMode = deliveryMode;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, DELIVERY_MODE_PROPERTY, oldDeliveryMode, deliveryMode);
        }
    }

    public Money getDeposit() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, DEPOSIT_PROPERTY, false); 
        }
        return this.deposit;
    }

    public void setDeposit(Money deposit) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, DEPOSIT_PROPERTY, false); 
        }
        Money oldDeposit = this.deposit;
        this.deposit = deposit;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, DEPOSIT_PROPERTY, oldDeposit, deposit);
        }
    }

    /**
     * validateForSave rejects a detBookingId longer than 10 characters. The setter itself accepts
     * any length, so an oversized value stays in memory until validation runs.
     */
    public String getDetBookingId() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, DET_BOOKING_ID_PROPERTY, false); 
        }
        return this.detBookingId;
    }

    public void setDetBookingId(String detBookingId) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, DET_BOOKING_ID_PROPERTY, false); 
        }
        String oldDetBookingId = this.detBookingId;
        this.detBookingId = detBookingId;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, DET_BOOKING_ID_PROPERTY, oldDetBookingId, detBookingId);
        }
    }

    /**
     * For dates, setValueForKey compares with compareTo, which works on milliseconds. A different
     * Date object for the same instant is treated as unchanged and never reaches this setter.
     */
    public Date getEndDateTime() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, END_DATE_TIME_PROPERTY, false); 
        }
        return this.endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, END_DATE_TIME_PROPERTY, false); 
        }
        Date oldEndDateTime = this.endDateTime;
        this.endDateTime = endDateTime;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, END_DATE_TIME_PROPERTY, oldEndDateTime, endDateTime);
        }
    }

    /**
     * feeExGst, deposit and taxAdjustment are independent Money fields. Nothing here derives one
     * from another or checks a relation between them.
     */
    public Money getFeeExGst() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, FEE_EX_GST_PROPERTY, false); 
        }
        return this.feeExGst;
    }

    public void setFeeExGst(Money feeExGst) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, FEE_EX_GST_PROPERTY, false); 
        }
        Money oldFeeExGst = this.feeExGst;
        this.feeExGst = feeExGst;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, FEE_EX_GST_PROPERTY, oldFeeExGst, feeExGst);
        }
    }

    /**
     * finalDETexport, initialDETexport and midwayDETexport are three separate strings, each
     * limited to 20 characters by validateForSave. Setting one does not affect the others.
     */
    public String getFinalDETexport() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, FINAL_DETEXPORT_PROPERTY, false); 
        }
        return this.finalDETexport;
    }

    public void setFinalDETexport(String finalDETexport) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, FINAL_DETEXPORT_PROPERTY, false); 
        }
        String oldFinalDETexport = this.finalDETexport;
        this.finalDETexport = finalDETexport;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, FINAL_DETEXPORT_PROPERTY, oldFinalDETexport, finalDETexport);
        }
    }

    public ClassFundingSource getFundingSource() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false); 
        }
        return this.fundingSource;
    }

    public void setFundingSource(ClassFundingSource fundingSource) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, FUNDING_SOURCE_PROPERTY, false); 
        }
        ClassFundingSource oldFundingSource = this.fundingSource;
        this.fundingSource = fundingSource;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, FUNDING_SOURCE_PROPERTY, oldFundingSource, fundingSource);
        }
    }

    /**
     * Overrides the superclass accessor, so code holding the base type reads this field, after
     * prepareForAccess has run when attached.
     */
    @Override
    public Long getId() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, ID_PROPERTY, false); 
        }
        return this.id;
    }

    /**
     * The id goes through the same tracked setter path as every other attribute, so the context
     * records a change of id like any other edit.
     */
    public void setId(Long id) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, ID_PROPERTY, false); 
        }
        Long oldId = this.id;
        this.id = id;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, ID_PROPERTY, oldId, id);
        }
    }

    public String getInitialDETexport() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, INITIAL_DETEXPORT_PROPERTY, false); 
        }
        return this.initialDETexport;
    }

    public void setInitialDETexport(String initialDETexport) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, INITIAL_DETEXPORT_PROPERTY, false); 
        }
        String oldInitialDETexport = this.initialDETexport;
        this.initialDETexport = initialDETexport;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, INITIAL_DETEXPORT_PROPERTY, oldInitialDETexport, initialDETexport);
        }
    }

    public Boolean getIsActive() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false); 
        }
        return this.isActive;
    }

    public void setIsActive(Boolean isActive) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false); 
        }
        Boolean oldIsActive = this.isActive;
        this.isActive = isActive;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, IS_ACTIVE_PROPERTY, oldIsActive, isActive);
        }
    }

    public Boolean getIsCancelled() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, IS_CANCELLED_PROPERTY, false); 
        }
        return this.isCancelled;
    }

    public void setIsCancelled(Boolean isCancelled) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, IS_CANCELLED_PROPERTY, false); 
        }
        Boolean oldIsCancelled = this.isCancelled;
        this.isCancelled = isCancelled;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, IS_CANCELLED_PROPERTY, oldIsCancelled, isCancelled);
        }
    }

    public Boolean getIsClassFeeApplicationOnly() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY, false); 
        }
        return this.isClassFeeApplicationOnly;
    }

    public void setIsClassFeeApplicationOnly(Boolean isClassFeeApplicationOnly) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY, false); 
        }
        Boolean oldIsClassFeeApplicationOnly = this.isClassFeeApplicationOnly;
        this.isClassFeeApplicationOnly = isClassFeeApplicationOnly;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY, oldIsClassFeeApplicationOnly, isClassFeeApplicationOnly);
        }
    }

    public Boolean getIsDistantLearningCourse() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, IS_DISTANT_LEARNING_COURSE_PROPERTY, false); 
        }
        return this.isDistantLearningCourse;
    }

    public void setIsDistantLearningCourse(Boolean isDistantLearningCourse) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, IS_DISTANT_LEARNING_COURSE_PROPERTY, false); 
        }
        Boolean oldIsDistantLearningCourse = this.isDistantLearningCourse;
        this.isDistantLearningCourse = isDistantLearningCourse;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, IS_DISTANT_LEARNING_COURSE_PROPERTY, oldIsDistantLearningCourse, isDistantLearningCourse);
        }
    }

    public Boolean getIsShownOnWeb() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false); 
        }
        return this.isShownOnWeb;
    }

    public void setIsShownOnWeb(Boolean isShownOnWeb) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, IS_SHOWN_ON_WEB_PROPERTY, false); 
        }
        Boolean oldIsShownOnWeb = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, IS_SHOWN_ON_WEB_PROPERTY, oldIsShownOnWeb, isShownOnWeb);
        }
    }

    public String getMaterials() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MATERIALS_PROPERTY, false); 
        }
        return this.materials;
    }

    public void setMaterials(String materials) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MATERIALS_PROPERTY, false); 
        }
        String oldMaterials = this.materials;
        this.materials = materials;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MATERIALS_PROPERTY, oldMaterials, materials);
        }
    }

    /**
     * No rule linking minimum, maximum and budgeted places is enforced in this class. Any Integer,
     * including null or a negative number, is accepted, and validateForSave checks only string
     * widths.
     */
    public Integer getMaximumPlaces() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MAXIMUM_PLACES_PROPERTY, false); 
        }
        return this.maximumPlaces;
    }

    public void setMaximumPlaces(Integer maximumPlaces) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MAXIMUM_PLACES_PROPERTY, false); 
        }
        Integer oldMaximumPlaces = this.maximumPlaces;
        this.maximumPlaces = maximumPlaces;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MAXIMUM_PLACES_PROPERTY, oldMaximumPlaces, maximumPlaces);
        }
    }

    /**
     * validateForSave limits message to 500 characters. An empty string passes, and null also
     * passes because each check requires a non-null value.
     */
    public String getMessage() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false); 
        }
        return this.message;
    }

    public void setMessage(String message) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MESSAGE_PROPERTY, false); 
        }
        String oldMessage = this.message;
        this.message = message;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MESSAGE_PROPERTY, oldMessage, message);
        }
    }

    public String getMidwayDETexport() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MIDWAY_DETEXPORT_PROPERTY, false); 
        }
        return this.midwayDETexport;
    }

    public void setMidwayDETexport(String midwayDETexport) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MIDWAY_DETEXPORT_PROPERTY, false); 
        }
        String oldMidwayDETexport = this.midwayDETexport;
        this.midwayDETexport = midwayDETexport;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MIDWAY_DETEXPORT_PROPERTY, oldMidwayDETexport, midwayDETexport);
        }
    }

    public Integer getMinimumPlaces() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MINIMUM_PLACES_PROPERTY, false); 
        }
        return this.minimumPlaces;
    }

    public void setMinimumPlaces(Integer minimumPlaces) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MINIMUM_PLACES_PROPERTY, false); 
        }
        Integer oldMinimumPlaces = this.minimumPlaces;
        this.minimumPlaces = minimumPlaces;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MINIMUM_PLACES_PROPERTY, oldMinimumPlaces, minimumPlaces);
        }
    }

    public Integer getMinutesPerSession() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MINUTES_PER_SESSION_PROPERTY, false); 
        }
        return this.minutesPerSession;
    }

    public void setMinutesPerSession(Integer minutesPerSession) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MINUTES_PER_SESSION_PROPERTY, false); 
        }
        Integer oldMinutesPerSession = this.minutesPerSession;
        this.minutesPerSession = minutesPerSession;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MINUTES_PER_SESSION_PROPERTY, oldMinutesPerSession, minutesPerSession);
        }
    }

    public Date getModifiedOn() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false); 
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false); 
        }
        Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public String getNotes() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false); 
        }
        return this.notes;
    }

    public void setNotes(String notes) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, NOTES_PROPERTY, false); 
        }
        String oldNotes = this.notes;
        this.notes = notes;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, NOTES_PROPERTY, oldNotes, notes);
        }
    }

    public BigDecimal getReportableHours() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false); 
        }
        return this.reportableHours;
    }

    public void setReportableHours(BigDecimal reportableHours) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, REPORTABLE_HOURS_PROPERTY, false); 
        }
        BigDecimal oldReportableHours = this.reportableHours;
        this.reportableHours = reportableHours;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, REPORTABLE_HOURS_PROPERTY, oldReportableHours, reportableHours);
        }
    }

    /**
     * sessionRepeatInterval, sessionRepeatType, sessionsCount and sessionsSkipWeekends are plain
     * stored values. Changing them does not add or remove anything in the sessions list.
     */
    public Integer getSessionRepeatInterval() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, SESSION_REPEAT_INTERVAL_PROPERTY, false); 
        }
        return this.sessionRepeatInterval;
    }

    public void setSessionRepeatInterval(Integer sessionRepeatInterval) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, SESSION_REPEAT_INTERVAL_PROPERTY, false); 
        }
        Integer oldSessionRepeatInterval = this.sessionRepeatInterval;
        this.sessionRepeatInterval = sessionRepeatInterval;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, SESSION_REPEAT_INTERVAL_PROPERTY, oldSessionRepeatInterval, sessionRepeatInterval);
        }
    }

    public Integer getSessionRepeatType() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, SESSION_REPEAT_TYPE_PROPERTY, false); 
        }
        return this.sessionRepeatType;
    }

    public void setSessionRepeatType(Integer sessionRepeatType) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, SESSION_REPEAT_TYPE_PROPERTY, false); 
        }
        Integer oldSessionRepeatType = this.sessionRepeatType;
        this.sessionRepeatType = sessionRepeatType;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, SESSION_REPEAT_TYPE_PROPERTY, oldSessionRepeatType, sessionRepeatType);
        }
    }

    public Integer getSessionsCount() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, SESSIONS_COUNT_PROPERTY, false); 
        }
        return this.sessionsCount;
    }

    public void setSessionsCount(Integer sessionsCount) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, SESSIONS_COUNT_PROPERTY, false); 
        }
        Integer oldSessionsCount = this.sessionsCount;
        this.sessionsCount = sessionsCount;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, SESSIONS_COUNT_PROPERTY, oldSessionsCount, sessionsCount);
        }
    }

    public Boolean getSessionsSkipWeekends() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, SESSIONS_SKIP_WEEKENDS_PROPERTY, false); 
        }
        return this.sessionsSkipWeekends;
    }

    public void setSessionsSkipWeekends(Boolean sessionsSkipWeekends) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, SESSIONS_SKIP_WEEKENDS_PROPERTY, false); 
        }
        Boolean oldSessionsSkipWeekends = this.sessionsSkipWeekends;
        this.sessionsSkipWeekends = sessionsSkipWeekends;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, SESSIONS_SKIP_WEEKENDS_PROPERTY, oldSessionsSkipWeekends, sessionsSkipWeekends);
        }
    }

    /**
     * Start and end are stored independently. Nothing here checks that start precedes end, or
     * adjusts sessions or minutesPerSession when either date changes.
     */
    public Date getStartDateTime() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, START_DATE_TIME_PROPERTY, false); 
        }
        return this.startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, START_DATE_TIME_PROPERTY, false); 
        }
        Date oldStartDateTime = this.startDateTime;
        this.startDateTime = startDateTime;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, START_DATE_TIME_PROPERTY, oldStartDateTime, startDateTime);
        }
    }

    public Money getTaxAdjustment() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false); 
        }
        return this.taxAdjustment;
    }

    public void setTaxAdjustment(Money taxAdjustment) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, TAX_ADJUSTMENT_PROPERTY, false); 
        }
        Money oldTaxAdjustment = this.taxAdjustment;
        this.taxAdjustment = taxAdjustment;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, TAX_ADJUSTMENT_PROPERTY, oldTaxAdjustment, taxAdjustment);
        }
    }

    public Date getTutorConfirmedDate() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TUTOR_CONFIRMED_DATE_PROPERTY, false); 
        }
        return this.tutorConfirmedDate;
    }

    public void setTutorConfirmedDate(Date tutorConfirmedDate) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, TUTOR_CONFIRMED_DATE_PROPERTY, false); 
        }
        Date oldTutorConfirmedDate = this.tutorConfirmedDate;
        this.tutorConfirmedDate = tutorConfirmedDate;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, TUTOR_CONFIRMED_DATE_PROPERTY, oldTutorConfirmedDate, tutorConfirmedDate);
        }
    }

    /**
     * vetCourseSiteID is an Integer, so it has no width check in validateForSave, unlike the
     * string identifiers beside it.
     */
    public Integer getVetCourseSiteID() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, VET_COURSE_SITE_ID_PROPERTY, false); 
        }
        return this.vetCourseSiteID;
    }

    public void setVetCourseSiteID(Integer vetCourseSiteID) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, VET_COURSE_SITE_ID_PROPERTY, false); 
        }
        Integer oldVetCourseSiteID = this.vetCourseSiteID;
        this.vetCourseSiteID = vetCourseSiteID;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, VET_COURSE_SITE_ID_PROPERTY, oldVetCourseSiteID, vetCourseSiteID);
        }
    }

    public String getVetFundingSourceStateID() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false); 
        }
        return this.vetFundingSourceStateID;
    }

    public void setVetFundingSourceStateID(String vetFundingSourceStateID) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, false); 
        }
        String oldVetFundingSourceStateID = this.vetFundingSourceStateID;
        this.vetFundingSourceStateID = vetFundingSourceStateID;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, VET_FUNDING_SOURCE_STATE_ID_PROPERTY, oldVetFundingSourceStateID, vetFundingSourceStateID);
        }
    }

    public String getVetPurchasingContractID() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false); 
        }
        return this.vetPurchasingContractID;
    }

    public void setVetPurchasingContractID(String vetPurchasingContractID) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, false); 
        }
        String oldVetPurchasingContractID = this.vetPurchasingContractID;
        this.vetPurchasingContractID = vetPurchasingContractID;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_ID_PROPERTY, oldVetPurchasingContractID, vetPurchasingContractID);
        }
    }

    public String getVetPurchasingContractScheduleID() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false); 
        }
        return this.vetPurchasingContractScheduleID;
    }

    public void setVetPurchasingContractScheduleID(String vetPurchasingContractScheduleID) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, false); 
        }
        String oldVetPurchasingContractScheduleID = this.vetPurchasingContractScheduleID;
        this.vetPurchasingContractScheduleID = vetPurchasingContractScheduleID;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY, oldVetPurchasingContractScheduleID, vetPurchasingContractScheduleID);
        }
    }

    public String getWebDescription() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY, false); 
        }
        return this.webDescription;
    }

    public void setWebDescription(String webDescription) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, WEB_DESCRIPTION_PROPERTY, false); 
        }
        String oldWebDescription = this.webDescription;
        this.webDescription = webDescription;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, WEB_DESCRIPTION_PROPERTY, oldWebDescription, webDescription);
        }
    }

    public Long getWillowId() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false); 
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false); 
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null){
        	this.objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    /**
     * lazyFaulting true lets the context resolve the relationship before the list is read.
     */
    @Override
    public List<CourseClassAttachmentRelation> getAttachmentRelations() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, ATTACHMENT_RELATIONS_PROPERTY, true); 
        }
        // Returns a snapshot, an ArrayList copy wrapped unmodifiable. Later addTo or removeFrom
        // calls do not show in a list already returned, and calling add on the result throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<CourseClassAttachmentRelation>(this.attachmentRelations));
    }

    /**
     * When attached, a non-null argument is replaced by the instance this object's context holds
     * under the same ObjectId, so the list does not mix objects from two contexts. Without a
     * context, the argument is appended as given.
     */
    public void addToAttachmentRelations(CourseClassAttachmentRelation relation) {
        if(this.objectContext != null){
            if (relation != null) {
                CourseClassAttachmentRelation localCopy = (CourseClassAttachmentRelation) this.objectContext.localObject(relation.getObjectId(), null);
                relation = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.ATTACHMENT_RELATIONS_PROPERTY, true); 
        }
        // No duplicate check here, so the same element added twice appears twice. addValueForKey
        // scans for an equal element before calling this method.
        this.attachmentRelations.add(relation); 
    }

    /**
     * Uses List.remove(Object), which removes only the first equal element and leaves the list
     * unchanged when there is none. Unlike addTo, the argument is not localised first, so it must
     * equal an element already in the list.
     */
    public void removeFromAttachmentRelations(CourseClassAttachmentRelation relation) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.ATTACHMENT_RELATIONS_PROPERTY, true); 
         }
         this.attachmentRelations.remove(relation);
    }

    public List<ClassCost> getCosts() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, COSTS_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<ClassCost>(this.costs));
    }

    public void addToCosts(ClassCost cost) {
        if(this.objectContext != null){
            if (cost != null) {
                ClassCost localCopy = (ClassCost) this.objectContext.localObject(cost.getObjectId(), null);
                cost = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.COSTS_PROPERTY, true); 
        }
        this.costs.add(cost); 
    }

    public void removeFromCosts(ClassCost cost) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.COSTS_PROPERTY, true); 
         }
         this.costs.remove(cost);
    }

    /**
     * getValue on the holder may resolve the related object. The cast assumes the holder contains
     * a Course or null.
     */
    public Course getCourse() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, COURSE_PROPERTY, true); 
        }
        return (Course) this.course.getValue();
    }

    /**
     * A non-null course is first converted to the instance this object's context holds for the
     * same ObjectId, so the stored link belongs to the same context. A null argument skips the
     * conversion and clears the link.
     */
    public void setCourse(Course course) {
        if(course != null) {
        	course = (Course) this.getObjectContext().localObject(course.getObjectId(), null);
        }
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, COURSE_PROPERTY, true); 
        }
         // The holder carries the update. This method makes no propertyChanged call of its own,
         // unlike the attribute setters.
         this.course.setValue(course);
    }

    public List<DiscountCourseClass> getDiscountCourseClasses() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<DiscountCourseClass>(this.discountCourseClasses));
    }

    public void addToDiscountCourseClasses(DiscountCourseClass dcc) {
        if(this.objectContext != null){
            if (dcc != null) {
                DiscountCourseClass localCopy = (DiscountCourseClass) this.objectContext.localObject(dcc.getObjectId(), null);
                dcc = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.DISCOUNT_COURSE_CLASSES_PROPERTY, true); 
        }
        this.discountCourseClasses.add(dcc); 
    }

    public void removeFromDiscountCourseClasses(DiscountCourseClass dcc) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.DISCOUNT_COURSE_CLASSES_PROPERTY, true); 
         }
         this.discountCourseClasses.remove(dcc);
    }

    /**
     * Enrolments come back as an unmodifiable snapshot like the other to-many getters. The count
     * of this list is not compared with maximumPlaces or minimumPlaces anywhere in this class.
     */
    public List<Enrolment> getEnrolments() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, ENROLMENTS_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<Enrolment>(this.enrolments));
    }

    public void addToEnrolments(Enrolment enrolment) {
        if(this.objectContext != null){
            if (enrolment != null) {
                Enrolment localCopy = (Enrolment) this.objectContext.localObject(enrolment.getObjectId(), null);
                enrolment = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.ENROLMENTS_PROPERTY, true); 
        }
        this.enrolments.add(enrolment); 
    }

    public void removeFromEnrolments(Enrolment enrolment) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.ENROLMENTS_PROPERTY, true); 
         }
         this.enrolments.remove(enrolment);
    }

    public Account getIncomeAccount() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true); 
        }
        return (Account) this.incomeAccount.getValue();
    }

    public void setIncomeAccount(Account incomeAccount) {
        if(incomeAccount != null) {
        	incomeAccount = (Account) this.getObjectContext().localObject(incomeAccount.getObjectId(), null);
        }
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, INCOME_ACCOUNT_PROPERTY, true); 
        }
         this.incomeAccount.setValue(incomeAccount);
    }

    /**
     * oldTutor is a single Tutor link, separate from both the tutors list and tutorRoles. Setting
     * or clearing it changes neither list.
     */
    public Tutor getOldTutor() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, OLD_TUTOR_PROPERTY, true); 
        }
        return (Tutor) this.oldTutor.getValue();
    }

    /**
     * Same localise-then-store path as setCourse: a non-null tutor is swapped for this context's
     * instance before setValue, and null clears the link.
     */
    public void setOldTutor(Tutor oldTutor) {
        if(oldTutor != null) {
        	oldTutor = (Tutor) this.getObjectContext().localObject(oldTutor.getObjectId(), null);
        }
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, OLD_TUTOR_PROPERTY, true); 
        }
         this.oldTutor.setValue(oldTutor);
    }

    public Room getRoom() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, ROOM_PROPERTY, true); 
        }
        return (Room) this.room.getValue();
    }

    public void setRoom(Room room) {
        if(room != null) {
        	room = (Room) this.getObjectContext().localObject(room.getObjectId(), null);
        }
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, ROOM_PROPERTY, true); 
        }
         this.room.setValue(room);
    }

    /**
     * The sessions list does not depend on sessionsCount or the repeat settings. Adding or
     * removing a Session here leaves those attributes as they were.
     */
    public List<Session> getSessions() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, SESSIONS_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<Session>(this.sessions));
    }

    public void addToSessions(Session session) {
        if(this.objectContext != null){
            if (session != null) {
                Session localCopy = (Session) this.objectContext.localObject(session.getObjectId(), null);
                session = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.SESSIONS_PROPERTY, true); 
        }
        this.sessions.add(session); 
    }

    public void removeFromSessions(Session session) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.SESSIONS_PROPERTY, true); 
         }
         this.sessions.remove(session);
    }

    /**
     * Overrides the taggable base's accessor. It returns a snapshot copy, so tagging changes must
     * go through addToTaggingRelations or removeFromTaggingRelations.
     */
    @Override
    public List<CourseClassTagRelation> getTaggingRelations() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TAGGING_RELATIONS_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<CourseClassTagRelation>(this.taggingRelations));
    }

    public void addToTaggingRelations(CourseClassTagRelation relation) {
        if(this.objectContext != null){
            if (relation != null) {
                CourseClassTagRelation localCopy = (CourseClassTagRelation) this.objectContext.localObject(relation.getObjectId(), null);
                relation = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.TAGGING_RELATIONS_PROPERTY, true); 
        }
        this.taggingRelations.add(relation); 
    }

    public void removeFromTaggingRelations(CourseClassTagRelation relation) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.TAGGING_RELATIONS_PROPERTY, true); 
         }
         this.taggingRelations.remove(relation);
    }

    /**
     * Unwraps the tax link. taxAdjustment is a separate Money attribute and is not recomputed when
     * the tax changes.
     */
    public Tax getTax() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TAX_PROPERTY, true); 
        }
        return (Tax) this.tax.getValue();
    }

    public void setTax(Tax tax) {
        if(tax != null) {
        	tax = (Tax) this.getObjectContext().localObject(tax.getObjectId(), null);
        }
        if(this.objectContext != null){ 
        	this.objectContext.prepareForAccess(this, TAX_PROPERTY, true); 
        }
         this.tax.setValue(tax);
    }

    /**
     * tutorRoles holds CourseClassTutor links and tutors holds Tutor objects directly. The two
     * lists are kept separately, so adding to one does not add to the other.
     */
    public List<CourseClassTutor> getTutorRoles() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TUTOR_ROLES_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<CourseClassTutor>(this.tutorRoles));
    }

    public void addToTutorRoles(CourseClassTutor tutor) {
        if(this.objectContext != null){
            if (tutor != null) {
                CourseClassTutor localCopy = (CourseClassTutor) this.objectContext.localObject(tutor.getObjectId(), null);
                tutor = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.TUTOR_ROLES_PROPERTY, true); 
        }
        this.tutorRoles.add(tutor); 
    }

    public void removeFromTutorRoles(CourseClassTutor tutor) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.TUTOR_ROLES_PROPERTY, true); 
         }
         this.tutorRoles.remove(tutor);
    }

    public List<Tutor> getTutors() {
        if(this.objectContext != null) {
        	this.objectContext.prepareForAccess(this, TUTORS_PROPERTY, true); 
        }
        return Collections.unmodifiableList(new ArrayList<Tutor>(this.tutors));
    }

    public void addToTutors(Tutor tutor) {
        if(this.objectContext != null){
            if (tutor != null) {
                Tutor localCopy = (Tutor) this.objectContext.localObject(tutor.getObjectId(), null);
                tutor = localCopy;
            }
            this.objectContext.prepareForAccess(this, _CourseClass.TUTORS_PROPERTY, true); 
        }
        this.tutors.add(tutor); 
    }

    public void removeFromTutors(Tutor tutor) {
         if(this.objectContext != null){
             this.objectContext.prepareForAccess(this, _CourseClass.TUTORS_PROPERTY, true); 
         }
         this.tutors.remove(tutor);
    }

    /**
     * Returns the shared unmodifiable set itself rather than a copy; its iteration order is the
     * insertion order of the static block.
     */
    public static Set<String> getEntityPropertyKeys(){
        return _PropertyKeys;
    }

    /**
     * Tests the key against each constant in declaration order with constant.equals(key), so a
     * null key matches nothing and falls through to the superclass. Example: "reportableHours"
     * returns BigDecimal.class and "deposit" returns Money.class.
     */
    public static Class<?> getDataTypeForKey(String key)
    {
        if (BUDGETED_PLACES_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (CODE_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (CREATED_ON_PROPERTY.equals(key))
        {
            return Date.class;
        }
        if (DELIVERY_MODE_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (DEPOSIT_PROPERTY.equals(key))
        {
            return Money.class;
        }
        if (DET_BOOKING_ID_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (END_DATE_TIME_PROPERTY.equals(key))
        {
            return Date.class;
        }
        if (FEE_EX_GST_PROPERTY.equals(key))
        {
            return Money.class;
        }
        if (FINAL_DETEXPORT_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (FUNDING_SOURCE_PROPERTY.equals(key))
        {
            return ClassFundingSource.class;
        }
        if (ID_PROPERTY.equals(key))
        {
            return Long.class;
        }
        if (INITIAL_DETEXPORT_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (IS_ACTIVE_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (IS_CANCELLED_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (IS_DISTANT_LEARNING_COURSE_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (IS_SHOWN_ON_WEB_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (MATERIALS_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (MAXIMUM_PLACES_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (MESSAGE_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (MIDWAY_DETEXPORT_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (MINIMUM_PLACES_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (MINUTES_PER_SESSION_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (MODIFIED_ON_PROPERTY.equals(key))
        {
            return Date.class;
        }
        if (NOTES_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (REPORTABLE_HOURS_PROPERTY.equals(key))
        {
            return BigDecimal.class;
        }
        if (SESSION_REPEAT_INTERVAL_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (SESSION_REPEAT_TYPE_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (SESSIONS_COUNT_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (SESSIONS_SKIP_WEEKENDS_PROPERTY.equals(key))
        {
            return Boolean.class;
        }
        if (START_DATE_TIME_PROPERTY.equals(key))
        {
            return Date.class;
        }
        if (TAX_ADJUSTMENT_PROPERTY.equals(key))
        {
            return Money.class;
        }
        if (TUTOR_CONFIRMED_DATE_PROPERTY.equals(key))
        {
            return Date.class;
        }
        if (VET_COURSE_SITE_ID_PROPERTY.equals(key))
        {
            return Integer.class;
        }
        if (VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (WEB_DESCRIPTION_PROPERTY.equals(key))
        {
            return String.class;
        }
        if (WILLOW_ID_PROPERTY.equals(key))
        {
            return Long.class;
        }
        // For to-many keys the result is the element class, e.g. "enrolments" gives
        // Enrolment.class, even though getValueForKey returns a List for that key.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key))
        {
            return CourseClassAttachmentRelation.class;
        }
        if (COSTS_PROPERTY.equals(key))
        {
            return ClassCost.class;
        }
        if (COURSE_PROPERTY.equals(key))
        {
            return Course.class;
        }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key))
        {
            return DiscountCourseClass.class;
        }
        if (ENROLMENTS_PROPERTY.equals(key))
        {
            return Enrolment.class;
        }
        if (INCOME_ACCOUNT_PROPERTY.equals(key))
        {
            return Account.class;
        }
        // "oldTutor" and "tutors" both map to Tutor.class, so the returned type alone cannot tell
        // a to-one key from a to-many key.
        if (OLD_TUTOR_PROPERTY.equals(key))
        {
            return Tutor.class;
        }
        if (ROOM_PROPERTY.equals(key))
        {
            return Room.class;
        }
        if (SESSIONS_PROPERTY.equals(key))
        {
            return Session.class;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key))
        {
            return CourseClassTagRelation.class;
        }
        if (TAX_PROPERTY.equals(key))
        {
            return Tax.class;
        }
        if (TUTOR_ROLES_PROPERTY.equals(key))
        {
            return CourseClassTutor.class;
        }
        if (TUTORS_PROPERTY.equals(key))
        {
            return Tutor.class;
        }
        
        // Any key not declared in this class, including null, is answered by
        // PersistentObject.getDataTypeForKey.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Handles attribute and to-one keys only. To-many keys match none of the branches below and go
     * to super.setValueForKey; lists are changed through addValueForKey and removeValueForKey.
     */
    @Override
    public void setValueForKey(String key, Object val) {
        //Skip the change when the new value equals the current one
        if (key == null) {
            // A null key is ignored silently, with no exception and no change.
            return;
        }
        // The equality shortcut applies only when both values are non-null. Each comparison reads
        // the current value through getValueForKey, which prepares the property when attached. The
        // casts assume val has the property's type: passing an Integer for "code" casts the stored
        // String to Integer and throws ClassCastException.
        if (val != null && getValueForKey(key) != null) {
            // compareTo ignores scale, so setting 2.50 when 2.5 is stored returns here and no
            // change is recorded.
            if (val instanceof BigDecimal) {
                if (((BigDecimal)val).compareTo((BigDecimal)getValueForKey(key)) == 0)
                    return;
            } else if (val instanceof Integer) {
                // For Integer, compareTo agrees with equals: setting 7 when 7 is stored returns
                // here without calling the setter.
                if (((Integer)val).compareTo((Integer)getValueForKey(key)) == 0)
                    return;
            } else if (val instanceof String) {
                // String comparison is exact and case-sensitive: "ABC" against a stored "abc" goes
                // on to the setter.
                if (((String)val).equals(getValueForKey(key)))
                	return;
            } else if (val instanceof Date) {
            	// Two Date objects for the same millisecond compare as 0, so a new object with an
            	// unchanged instant is skipped.
            	if (((Date) val).compareTo((Date) getValueForKey(key)) == 0)
            		return;
            }
        } else if (val == null && getValueForKey(key) == null) {
        	// Both values are null, so there is nothing to change. A null val with a non-null
        	// stored value passes this test and reaches the setter, which clears the property.
        	return;
        }
        // Money, Boolean, Long and to-one objects have no branch in the shortcut above, so for
        // them an equal value still reaches the setter and is reported as a change.
        if(BUDGETED_PLACES_PROPERTY.equals(key)) {
            this.setBudgetedPlaces((Integer) val);
            return;
        }
        if(CODE_PROPERTY.equals(key)) {
            this.setCode((String) val);
            return;
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date) val);
            return;
        }
        if(DELIVERY_MODE_PROPERTY.equals(key)) {
            this.setDeliveryMode((Integer) val);
            return;
        }
        if(DEPOSIT_PROPERTY.equals(key)) {
            this.setDeposit((Money) val);
            return;
        }
        if(DET_BOOKING_ID_PROPERTY.equals(key)) {
            this.setDetBookingId((String) val);
            return;
        }
        if(END_DATE_TIME_PROPERTY.equals(key)) {
            this.setEndDateTime((Date) val);
            return;
        }
        if(FEE_EX_GST_PROPERTY.equals(key)) {
            this.setFeeExGst((Money) val);
            return;
        }
        if(FINAL_DETEXPORT_PROPERTY.equals(key)) {
            this.setFinalDETexport((String) val);
            return;
        }
        if(FUNDING_SOURCE_PROPERTY.equals(key)) {
            this.setFundingSource((ClassFundingSource) val);
            return;
        }
        if(ID_PROPERTY.equals(key)) {
            this.setId((Long) val);
            return;
        }
        if(INITIAL_DETEXPORT_PROPERTY.equals(key)) {
            this.setInitialDETexport((String) val);
            return;
        }
        if(IS_ACTIVE_PROPERTY.equals(key)) {
            this.setIsActive((Boolean) val);
            return;
        }
        if(IS_CANCELLED_PROPERTY.equals(key)) {
            this.setIsCancelled((Boolean) val);
            return;
        }
        if(IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY.equals(key)) {
            this.setIsClassFeeApplicationOnly((Boolean) val);
            return;
        }
        if(IS_DISTANT_LEARNING_COURSE_PROPERTY.equals(key)) {
            this.setIsDistantLearningCourse((Boolean) val);
            return;
        }
        if(IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            this.setIsShownOnWeb((Boolean) val);
            return;
        }
        if(MATERIALS_PROPERTY.equals(key)) {
            this.setMaterials((String) val);
            return;
        }
        if(MAXIMUM_PLACES_PROPERTY.equals(key)) {
            this.setMaximumPlaces((Integer) val);
            return;
        }
        if(MESSAGE_PROPERTY.equals(key)) {
            this.setMessage((String) val);
            return;
        }
        if(MIDWAY_DETEXPORT_PROPERTY.equals(key)) {
            this.setMidwayDETexport((String) val);
            return;
        }
        if(MINIMUM_PLACES_PROPERTY.equals(key)) {
            this.setMinimumPlaces((Integer) val);
            return;
        }
        if(MINUTES_PER_SESSION_PROPERTY.equals(key)) {
            this.setMinutesPerSession((Integer) val);
            return;
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date) val);
            return;
        }
        if(NOTES_PROPERTY.equals(key)) {
            this.setNotes((String) val);
            return;
        }
        if(REPORTABLE_HOURS_PROPERTY.equals(key)) {
            this.setReportableHours((BigDecimal) val);
            return;
        }
        if(SESSION_REPEAT_INTERVAL_PROPERTY.equals(key)) {
            this.setSessionRepeatInterval((Integer) val);
            return;
        }
        if(SESSION_REPEAT_TYPE_PROPERTY.equals(key)) {
            this.setSessionRepeatType((Integer) val);
            return;
        }
        if(SESSIONS_COUNT_PROPERTY.equals(key)) {
            this.setSessionsCount((Integer) val);
            return;
        }
        if(SESSIONS_SKIP_WEEKENDS_PROPERTY.equals(key)) {
            this.setSessionsSkipWeekends((Boolean) val);
            return;
        }
        if(START_DATE_TIME_PROPERTY.equals(key)) {
            this.setStartDateTime((Date) val);
            return;
        }
        if(TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            this.setTaxAdjustment((Money) val);
            return;
        }
        if(TUTOR_CONFIRMED_DATE_PROPERTY.equals(key)) {
            this.setTutorConfirmedDate((Date) val);
            return;
        }
        if(VET_COURSE_SITE_ID_PROPERTY.equals(key)) {
            this.setVetCourseSiteID((Integer) val);
            return;
        }
        if(VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key)) {
            this.setVetFundingSourceStateID((String) val);
            return;
        }
        if(VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key)) {
            this.setVetPurchasingContractID((String) val);
            return;
        }
        if(VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key)) {
            this.setVetPurchasingContractScheduleID((String) val);
            return;
        }
        if(WEB_DESCRIPTION_PROPERTY.equals(key)) {
            this.setWebDescription((String) val);
            return;
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long) val);
            return;
        }
        // To-one keys go to the localising setters, so a Course passed from another context is
        // converted to this context's instance before it is stored.
        if(COURSE_PROPERTY.equals(key)) {
            this.setCourse((Course) val);
            return;
        }
        if(INCOME_ACCOUNT_PROPERTY.equals(key)) {
            this.setIncomeAccount((Account) val);
            return;
        }
        if(OLD_TUTOR_PROPERTY.equals(key)) {
            this.setOldTutor((Tutor) val);
            return;
        }
        if(ROOM_PROPERTY.equals(key)) {
            this.setRoom((Room) val);
            return;
        }
        if(TAX_PROPERTY.equals(key)) {
            this.setTax((Tax) val);
            return;
        }
        // Keys not matched above, including every to-many key, are handed to the superclass.
        super.setValueForKey(key, val);
    }

    /**
     * The counterpart of setValueForKey, reading through the typed getters so each read runs
     * prepareForAccess when attached. Keys not declared here, and null, go to
     * super.getValueForKey.
     */
    @Override
    public Object getValueForKey(String key) {
        if(BUDGETED_PLACES_PROPERTY.equals(key)) {
            return this.getBudgetedPlaces();
        }
        if(CODE_PROPERTY.equals(key)) {
            return this.getCode();
        }
        if(CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
        }
        if(DELIVERY_MODE_PROPERTY.equals(key)) {
            return this.getDeliveryMode();
        }
        if(DEPOSIT_PROPERTY.equals(key)) {
            return this.getDeposit();
        }
        if(DET_BOOKING_ID_PROPERTY.equals(key)) {
            return this.getDetBookingId();
        }
        if(END_DATE_TIME_PROPERTY.equals(key)) {
            return this.getEndDateTime();
        }
        if(FEE_EX_GST_PROPERTY.equals(key)) {
            return this.getFeeExGst();
        }
        if(FINAL_DETEXPORT_PROPERTY.equals(key)) {
            return this.getFinalDETexport();
        }
        if(FUNDING_SOURCE_PROPERTY.equals(key)) {
            return this.getFundingSource();
        }
        if(ID_PROPERTY.equals(key)) {
            return this.getId();
        }
        if(INITIAL_DETEXPORT_PROPERTY.equals(key)) {
            return this.getInitialDETexport();
        }
        if(IS_ACTIVE_PROPERTY.equals(key)) {
            return this.getIsActive();
        }
        if(IS_CANCELLED_PROPERTY.equals(key)) {
            return this.getIsCancelled();
        }
        if(IS_CLASS_FEE_APPLICATION_ONLY_PROPERTY.equals(key)) {
            return this.getIsClassFeeApplicationOnly();
        }
        if(IS_DISTANT_LEARNING_COURSE_PROPERTY.equals(key)) {
            return this.getIsDistantLearningCourse();
        }
        if(IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            return this.getIsShownOnWeb();
        }
        if(MATERIALS_PROPERTY.equals(key)) {
            return this.getMaterials();
        }
        if(MAXIMUM_PLACES_PROPERTY.equals(key)) {
            return this.getMaximumPlaces();
        }
        if(MESSAGE_PROPERTY.equals(key)) {
            return this.getMessage();
        }
        if(MIDWAY_DETEXPORT_PROPERTY.equals(key)) {
            return this.getMidwayDETexport();
        }
        if(MINIMUM_PLACES_PROPERTY.equals(key)) {
            return this.getMinimumPlaces();
        }
        if(MINUTES_PER_SESSION_PROPERTY.equals(key)) {
            return this.getMinutesPerSession();
        }
        if(MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
        }
        if(NOTES_PROPERTY.equals(key)) {
            return this.getNotes();
        }
        if(REPORTABLE_HOURS_PROPERTY.equals(key)) {
            return this.getReportableHours();
        }
        if(SESSION_REPEAT_INTERVAL_PROPERTY.equals(key)) {
            return this.getSessionRepeatInterval();
        }
        if(SESSION_REPEAT_TYPE_PROPERTY.equals(key)) {
            return this.getSessionRepeatType();
        }
        if(SESSIONS_COUNT_PROPERTY.equals(key)) {
            return this.getSessionsCount();
        }
        if(SESSIONS_SKIP_WEEKENDS_PROPERTY.equals(key)) {
            return this.getSessionsSkipWeekends();
        }
        if(START_DATE_TIME_PROPERTY.equals(key)) {
            return this.getStartDateTime();
        }
        if(TAX_ADJUSTMENT_PROPERTY.equals(key)) {
            return this.getTaxAdjustment();
        }
        if(TUTOR_CONFIRMED_DATE_PROPERTY.equals(key)) {
            return this.getTutorConfirmedDate();
        }
        if(VET_COURSE_SITE_ID_PROPERTY.equals(key)) {
            return this.getVetCourseSiteID();
        }
        if(VET_FUNDING_SOURCE_STATE_ID_PROPERTY.equals(key)) {
            return this.getVetFundingSourceStateID();
        }
        if(VET_PURCHASING_CONTRACT_ID_PROPERTY.equals(key)) {
            return this.getVetPurchasingContractID();
        }
        if(VET_PURCHASING_CONTRACT_SCHEDULE_ID_PROPERTY.equals(key)) {
            return this.getVetPurchasingContractScheduleID();
        }
        if(WEB_DESCRIPTION_PROPERTY.equals(key)) {
            return this.getWebDescription();
        }
        if(WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
        }
        // For to-many keys this returns the getter's unmodifiable snapshot. addValueForKey depends
        // on getting a List back for these keys.
        if(ATTACHMENT_RELATIONS_PROPERTY.equals(key)) { 
        	return this.getAttachmentRelations();
        }
        if(COSTS_PROPERTY.equals(key)) { 
        	return this.getCosts();
        }
        if(COURSE_PROPERTY.equals(key)) {
            return this.getCourse();
        }
        if(DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) { 
        	return this.getDiscountCourseClasses();
        }
        if(ENROLMENTS_PROPERTY.equals(key)) { 
        	return this.getEnrolments();
        }
        if(INCOME_ACCOUNT_PROPERTY.equals(key)) {
            return this.getIncomeAccount();
        }
        if(OLD_TUTOR_PROPERTY.equals(key)) {
            return this.getOldTutor();
        }
        if(ROOM_PROPERTY.equals(key)) {
            return this.getRoom();
        }
        if(SESSIONS_PROPERTY.equals(key)) { 
        	return this.getSessions();
        }
        if(TAGGING_RELATIONS_PROPERTY.equals(key)) { 
        	return this.getTaggingRelations();
        }
        if(TAX_PROPERTY.equals(key)) {
            return this.getTax();
        }
        if(TUTOR_ROLES_PROPERTY.equals(key)) { 
        	return this.getTutorRoles();
        }
        if(TUTORS_PROPERTY.equals(key)) { 
        	return this.getTutors();
        }
        return super.getValueForKey(key);
    }

    @Override
    public void addValueForKey(String key, Object val) {
        // A null key is ignored, as in the other key-based methods.
        if (key == null) {
            return;
        }
        // The current value is cast to List, so the key must name a to-many property or one the
        // superclass answers with a List. A scalar key such as "code" with a non-null value throws
        // ClassCastException here. If the value is null, the scan is skipped.
        List list = (List)getValueForKey(key);
        // Duplicate guard: a linear scan with equals over the snapshot. If any element equals val,
        // the method returns without adding, so adding the same enrolment twice leaves one entry.
        // The cost is one full pass per add.
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).equals(val))
                    return;
        // Dispatches to the addTo methods, which localise val into this object's context before
        // appending. The cast throws ClassCastException if val is not of the list's element type.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) { 
        	this.addToAttachmentRelations((CourseClassAttachmentRelation) val);
            return;
        }
        if (COSTS_PROPERTY.equals(key)) { 
        	this.addToCosts((ClassCost) val);
            return;
        }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) { 
        	this.addToDiscountCourseClasses((DiscountCourseClass) val);
            return;
        }
        if (ENROLMENTS_PROPERTY.equals(key)) { 
        	this.addToEnrolments((Enrolment) val);
            return;
        }
        if (SESSIONS_PROPERTY.equals(key)) { 
        	this.addToSessions((Session) val);
            return;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) { 
        	this.addToTaggingRelations((CourseClassTagRelation) val);
            return;
        }
        if (TUTOR_ROLES_PROPERTY.equals(key)) { 
        	this.addToTutorRoles((CourseClassTutor) val);
            return;
        }
        if (TUTORS_PROPERTY.equals(key)) { 
        	this.addToTutors((Tutor) val);
            return;
        }
        // Keys that are not to-many relationships of this class are passed to the superclass.
        super.addValueForKey(key, val);
    }

    /**
     * There is no presence check: each removeFrom method leaves the list unchanged when val is
     * absent. A null key returns at once, and unknown keys go to super.removeValueForKey.
     */
    @Override
    public void removeValueForKey(String key, Object val) {
        if (key == null) {
            return;
        }
        // The cast must match the key's element type; for example, passing a Tutor with the
        // "sessions" key throws ClassCastException before anything is removed.
        if (ATTACHMENT_RELATIONS_PROPERTY.equals(key)) { 
        	this.removeFromAttachmentRelations((CourseClassAttachmentRelation) val);
            return;
        }
        if (COSTS_PROPERTY.equals(key)) { 
        	this.removeFromCosts((ClassCost) val);
            return;
        }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) { 
        	this.removeFromDiscountCourseClasses((DiscountCourseClass) val);
            return;
        }
        if (ENROLMENTS_PROPERTY.equals(key)) { 
        	this.removeFromEnrolments((Enrolment) val);
            return;
        }
        if (SESSIONS_PROPERTY.equals(key)) { 
        	this.removeFromSessions((Session) val);
            return;
        }
        if (TAGGING_RELATIONS_PROPERTY.equals(key)) { 
        	this.removeFromTaggingRelations((CourseClassTagRelation) val);
            return;
        }
        if (TUTOR_ROLES_PROPERTY.equals(key)) { 
        	this.removeFromTutorRoles((CourseClassTutor) val);
            return;
        }
        if (TUTORS_PROPERTY.equals(key)) { 
        	this.removeFromTutors((Tutor) val);
            return;
        }
        super.removeValueForKey(key, val);
    }

    /**
     * Adds one failure for each string attribute longer than its limit; null values pass every
     * check. Failures are collected in validationResult rather than thrown, so one call can report
     * several fields at once.
     */
    @Override
    public void validateForSave(ValidationResult validationResult) {
        // The test is strictly greater than: a 50-character code passes and a 51-character code
        // adds a failure naming "code".
        if (this.getCode() != null && this.getCode().length() > 50) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "code", "The maximum width for this field is 50."));
        if (this.getDetBookingId() != null && this.getDetBookingId().length() > 10) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "detBookingId", "The maximum width for this field is 10."));
        if (this.getFinalDETexport() != null && this.getFinalDETexport().length() > 20) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "finalDETexport", "The maximum width for this field is 20."));
        if (this.getInitialDETexport() != null && this.getInitialDETexport().length() > 20) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "initialDETexport", "The maximum width for this field is 20."));
        // Length is String.length(), counted in UTF-16 units, so a character outside the Basic
        // Multilingual Plane counts as two toward the 32000 limit.
        if (this.getMaterials() != null && this.getMaterials().length() > 32000) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "materials", "The maximum width for this field is 32000."));
        if (this.getMessage() != null && this.getMessage().length() > 500) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "message", "The maximum width for this field is 500."));
        if (this.getMidwayDETexport() != null && this.getMidwayDETexport().length() > 20) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "midwayDETexport", "The maximum width for this field is 20."));
        if (this.getNotes() != null && this.getNotes().length() > 32000) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 32000."));
        // vetFundingSourceStateID and vetPurchasingContractScheduleID allow at most 3 characters,
        // and vetPurchasingContractID allows 12. An empty string passes all of these checks.
        if (this.getVetFundingSourceStateID() != null && this.getVetFundingSourceStateID().length() > 3) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "vetFundingSourceStateID", "The maximum width for this field is 3."));
        if (this.getVetPurchasingContractID() != null && this.getVetPurchasingContractID().length() > 12) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "vetPurchasingContractID", "The maximum width for this field is 12."));
        if (this.getVetPurchasingContractScheduleID() != null && this.getVetPurchasingContractScheduleID().length() > 3) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "vetPurchasingContractScheduleID", "The maximum width for this field is 3."));
        if (this.getWebDescription() != null && this.getWebDescription().length() > 32000) 
            validationResult.addFailure(ValidationFailure.validationFailure(this, "webDescription", "The maximum width for this field is 32000."));
        // Runs after this class's checks, so the superclass's failures are added to the same
        // result after any width failures found above.
        super.validateForSave(validationResult);
    }

}
