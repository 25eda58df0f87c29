/*
 * Defines a persistent discount record: twenty-three single-value attributes (amounts, percent,
 * dates, flags, text) and four to-many lists of linked records, each exposed through typed
 * accessors and through string-keyed access. Every accessor first calls prepareForAccess on the
 * inherited objectContext, when one is attached, before touching its field. Attribute setters then
 * report the old and new value through propertyChanged. The key-coding methods map a property name
 * to the matching typed getter, setter or list method, and fall back to PersistentObject for other
 * names. validateForSave enforces maximum lengths on five text columns before deferring to the
 * parent's checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.DiscountConcessionType;
import ish.oncourse.cayenne.DiscountCourseClass;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.cayenne.InvoiceLineDiscount;
import ish.validation.ValidationFailure;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.cayenne.validation.ValidationResult;

/**
 * Abstract base that keeps the raw state and key dispatch, so a concrete subclass can add
 * behaviour on top. It implements KeyCoding, so callers can read and write any property by its
 * name string as well as through the typed methods.
 */
public abstract class _Discount extends PersistentObject implements KeyCoding {

	private static final long serialVersionUID = 1L; 

    /**
     * Property names used as keys in every prepareForAccess and propertyChanged call and in the
     * string dispatch below. Renaming a constant's value changes the key the context receives, so
     * it must stay in step with the context's own mapping.
     */
    public static final String APPLIES_AUTOMATICALLY_PROPERTY = "appliesAutomatically";
    public static final String CODE_PROPERTY = "code";
    public static final String COMBINATION_TYPE_PROPERTY = "combinationType";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DISCOUNT_DOLLAR_PROPERTY = "discountDollar";
    public static final String DISCOUNT_MAX_PROPERTY = "discountMax";
    public static final String DISCOUNT_MIN_PROPERTY = "discountMin";
    public static final String DISCOUNT_PERCENT_PROPERTY = "discountPercent";
    public static final String DISCOUNT_TYPE_PROPERTY = "discountType";
    public static final String ID_PROPERTY = "id";
    public static final String IS_CODE_REQUIRED_PROPERTY = "isCodeRequired";
    public static final String IS_CONCESSION_PROPERTY = "isConcession";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String PUBLIC_DESCRIPTION_PROPERTY = "publicDescription";
    public static final String ROUNDING_PROPERTY = "rounding";
    public static final String STUDENT_AGE_PROPERTY = "studentAge";
    public static final String STUDENT_CONCESSION_OBSOLETE_PROPERTY = "studentConcessionObsolete";
    public static final String STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY = "studentEnrolledWithinDays";
    public static final String STUDENT_POSTCODE_PROPERTY = "studentPostcode";
    public static final String VALID_FROM_PROPERTY = "validFrom";
    public static final String VALID_TO_PROPERTY = "validTo";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Keys for the four to-many lists. Key coding handles them with add and remove rather than
     * set, and getDataTypeForKey reports the element type for them, not List.
     */
    public static final String DISCOUNT_CONCESSION_TYPES_PROPERTY = "discountConcessionTypes";
    public static final String DISCOUNT_COURSE_CLASSES_PROPERTY = "discountCourseClasses";
    public static final String DISCOUNT_MEMBERSHIPS_PROPERTY = "discountMemberships";
    public static final String INVOICE_LINE_DISCOUNTS_PROPERTY = "invoiceLineDiscounts";

    /**
     * All twenty-seven property names, attributes first and then the four lists, in declaration
     * order. It is built once in the static block and shared by every instance through
     * getEntityPropertyKeys.
     */
    public static final Set<String> _PropertyKeys;
    static {
        // A LinkedHashSet keeps insertion order, so anyone iterating the keys sees them in the
        // same order as the constants above.
        Set<String> temp = new LinkedHashSet<String>();

        temp.add(APPLIES_AUTOMATICALLY_PROPERTY);
        temp.add(CODE_PROPERTY);
        temp.add(COMBINATION_TYPE_PROPERTY);
        temp.add(CREATED_ON_PROPERTY);
        temp.add(DISCOUNT_DOLLAR_PROPERTY);
        temp.add(DISCOUNT_MAX_PROPERTY);
        temp.add(DISCOUNT_MIN_PROPERTY);
        temp.add(DISCOUNT_PERCENT_PROPERTY);
        temp.add(DISCOUNT_TYPE_PROPERTY);
        temp.add(ID_PROPERTY);
        temp.add(IS_CODE_REQUIRED_PROPERTY);
        temp.add(IS_CONCESSION_PROPERTY);
        temp.add(MODIFIED_ON_PROPERTY);
        temp.add(NAME_PROPERTY);
        temp.add(PUBLIC_DESCRIPTION_PROPERTY);
        temp.add(ROUNDING_PROPERTY);
        temp.add(STUDENT_AGE_PROPERTY);
        temp.add(STUDENT_CONCESSION_OBSOLETE_PROPERTY);
        temp.add(STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY);
        temp.add(STUDENT_POSTCODE_PROPERTY);
        temp.add(VALID_FROM_PROPERTY);
        temp.add(VALID_TO_PROPERTY);
        temp.add(WILLOW_ID_PROPERTY);
        temp.add(DISCOUNT_CONCESSION_TYPES_PROPERTY);
        temp.add(DISCOUNT_COURSE_CLASSES_PROPERTY);
        temp.add(DISCOUNT_MEMBERSHIPS_PROPERTY);
        temp.add(INVOICE_LINE_DISCOUNTS_PROPERTY);
        // Wrapped as unmodifiable so callers cannot add or drop keys in the shared static set.
        _PropertyKeys = Collections.unmodifiableSet(temp);
    }

    /**
     * Backing fields for the attributes. While an objectContext is attached, reach them only
     * through the accessors, because bypassing them skips prepareForAccess and the change
     * notification.
     */
    private Boolean appliesAutomatically;
    private String code;
    private Boolean combinationType;
    private Date createdOn;
    /**
     * Monetary amounts held as Money. setValueForKey has no equality check for Money, so writing
     * an equal amount by key still runs the setter and fires propertyChanged.
     */
    private Money discountDollar;
    private Money discountMax;
    private Money discountMin;
    /**
     * Percent held as BigDecimal. setValueForKey compares it with compareTo, so a value that
     * differs only in scale counts as unchanged.
     */
    private BigDecimal discountPercent;
    private DiscountType discountType;
    private Long id;
    private Boolean isCodeRequired;
    private Boolean isConcession;
    private Date modifiedOn;
    private String name;
    private String publicDescription;
    private Integer rounding;
    private String studentAge;
    private Integer studentConcessionObsolete;
    private Integer studentEnrolledWithinDays;
    private String studentPostcode;
    private Date validFrom;
    private Date validTo;
    private Long willowId;

    /**
     * Backing lists for the to-many relationships. The getters copy them with new ArrayList, so
     * each field must already hold a list, not null, before a getter runs.
     */
    private List<DiscountConcessionType> discountConcessionTypes;
    private List<DiscountCourseClass> discountCourseClasses;
    private List<DiscountMembership> discountMemberships;
    private List<InvoiceLineDiscount> invoiceLineDiscounts;

    /**
     * Every attribute getter follows this shape: notify the context with the lazy flag false, then
     * return the field. With no context attached, the field is returned as it stands.
     */
    public Boolean getAppliesAutomatically() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, APPLIES_AUTOMATICALLY_PROPERTY, false);
        }
        return this.appliesAutomatically;
    }

    /**
     * Every attribute setter follows this shape: prepare, capture the old value, assign, then call
     * propertyChanged with both values. propertyChanged only sees the prior value because it is
     * read before the assignment.
     */
    public void setAppliesAutomatically(Boolean appliesAutomatically) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, APPLIES_AUTOMATICALLY_PROPERTY, false);
        }
        // The old value has to be read before the field is overwritten. Reordering these lines
        // would make propertyChanged receive the new value twice.
        Boolean oldValue = this.appliesAutomatically;
        this.appliesAutomatically = appliesAutomatically;
        // The change is reported only when a context is attached. A detached instance is updated
        // silently.
        if(objectContext != null) {
          objectContext.propertyChanged(this, APPLIES_AUTOMATICALLY_PROPERTY, oldValue, appliesAutomatically);
        }
    }
    public String getCode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        return this.code;
    }

    public void setCode(String code) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CODE_PROPERTY, false);
        }
        String oldValue = this.code;
        this.code = code;
        if(objectContext != null) {
          objectContext.propertyChanged(this, CODE_PROPERTY, oldValue, code);
        }
    }
    /**
     * The Boolean flags, including this one, fall outside setValueForKey's equality check. Writing
     * the current value by key therefore still calls this setter and reports a change with equal
     * old and new values.
     */
    public Boolean getCombinationType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COMBINATION_TYPE_PROPERTY, false);
        }
        return this.combinationType;
    }

    public void setCombinationType(Boolean combinationType) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, COMBINATION_TYPE_PROPERTY, false);
        }
        Boolean oldValue = this.combinationType;
        this.combinationType = combinationType;
        if(objectContext != null) {
          objectContext.propertyChanged(this, COMBINATION_TYPE_PROPERTY, oldValue, combinationType);
        }
    }
    public Date getCreatedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }
        Date oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(objectContext != null) {
          objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);
        }
    }
    /**
     * Returns the stored Money reference, not a copy, so any change made through it depends on
     * Money's own design.
     */
    public Money getDiscountDollar() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_DOLLAR_PROPERTY, false);
        }
        return this.discountDollar;
    }

    public void setDiscountDollar(Money discountDollar) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_DOLLAR_PROPERTY, false);
        }
        Money oldValue = this.discountDollar;
        this.discountDollar = discountDollar;
        if(objectContext != null) {
          objectContext.propertyChanged(this, DISCOUNT_DOLLAR_PROPERTY, oldValue, discountDollar);
        }
    }
    public Money getDiscountMax() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MAX_PROPERTY, false);
        }
        return this.discountMax;
    }

    public void setDiscountMax(Money discountMax) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MAX_PROPERTY, false);
        }
        Money oldValue = this.discountMax;
        this.discountMax = discountMax;
        if(objectContext != null) {
          objectContext.propertyChanged(this, DISCOUNT_MAX_PROPERTY, oldValue, discountMax);
        }
    }
    public Money getDiscountMin() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MIN_PROPERTY, false);
        }
        return this.discountMin;
    }

    public void setDiscountMin(Money discountMin) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MIN_PROPERTY, false);
        }
        Money oldValue = this.discountMin;
        this.discountMin = discountMin;
        if(objectContext != null) {
          objectContext.propertyChanged(this, DISCOUNT_MIN_PROPERTY, oldValue, discountMin);
        }
    }
    public BigDecimal getDiscountPercent() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_PERCENT_PROPERTY, false);
        }
        return this.discountPercent;
    }

    public void setDiscountPercent(BigDecimal discountPercent) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_PERCENT_PROPERTY, false);
        }
        BigDecimal oldValue = this.discountPercent;
        this.discountPercent = discountPercent;
        if(objectContext != null) {
          objectContext.propertyChanged(this, DISCOUNT_PERCENT_PROPERTY, oldValue, discountPercent);
        }
    }
    /**
     * DiscountType is a separate type carried as a plain attribute, not as one of the list
     * relationships. setValueForKey has no equality check for it either.
     */
    public DiscountType getDiscountType() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_TYPE_PROPERTY, false);
        }
        return this.discountType;
    }

    public void setDiscountType(DiscountType discountType) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_TYPE_PROPERTY, false);
        }
        DiscountType oldValue = this.discountType;
        this.discountType = discountType;
        if(objectContext != null) {
          objectContext.propertyChanged(this, DISCOUNT_TYPE_PROPERTY, oldValue, discountType);
        }
    }
    /**
     * The id travels through the same key-coding path as any other attribute. A Long value is
     * never short-circuited as unchanged, so re-setting the same id by key still triggers
     * propertyChanged.
     */
    public Long getId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        return this.id;
    }

    public void setId(Long id) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }
        Long oldValue = this.id;
        this.id = id;
        if(objectContext != null) {
          objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);
        }
    }
    public Boolean getIsCodeRequired() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_CODE_REQUIRED_PROPERTY, false);
        }
        return this.isCodeRequired;
    }

    public void setIsCodeRequired(Boolean isCodeRequired) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_CODE_REQUIRED_PROPERTY, false);
        }
        Boolean oldValue = this.isCodeRequired;
        this.isCodeRequired = isCodeRequired;
        if(objectContext != null) {
          objectContext.propertyChanged(this, IS_CODE_REQUIRED_PROPERTY, oldValue, isCodeRequired);
        }
    }
    public Boolean getIsConcession() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
        }
        return this.isConcession;
    }

    public void setIsConcession(Boolean isConcession) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, IS_CONCESSION_PROPERTY, false);
        }
        Boolean oldValue = this.isConcession;
        this.isConcession = isConcession;
        if(objectContext != null) {
          objectContext.propertyChanged(this, IS_CONCESSION_PROPERTY, oldValue, isConcession);
        }
    }
    public Date getModifiedOn() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }
        Date oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(objectContext != null) {
          objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);
        }
    }
    public String getName() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        return this.name;
    }

    public void setName(String name) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, NAME_PROPERTY, false);
        }
        String oldValue = this.name;
        this.name = name;
        if(objectContext != null) {
          objectContext.propertyChanged(this, NAME_PROPERTY, oldValue, name);
        }
    }
    public String getPublicDescription() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PUBLIC_DESCRIPTION_PROPERTY, false);
        }
        return this.publicDescription;
    }

    public void setPublicDescription(String publicDescription) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, PUBLIC_DESCRIPTION_PROPERTY, false);
        }
        String oldValue = this.publicDescription;
        this.publicDescription = publicDescription;
        if(objectContext != null) {
          objectContext.propertyChanged(this, PUBLIC_DESCRIPTION_PROPERTY, oldValue, publicDescription);
        }
    }
    /**
     * Integer attributes such as rounding are compared with compareTo in setValueForKey. For
     * example, setting 2 when 2 is already stored returns early and this setter never runs.
     */
    public Integer getRounding() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ROUNDING_PROPERTY, false);
        }
        return this.rounding;
    }

    public void setRounding(Integer rounding) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, ROUNDING_PROPERTY, false);
        }
        Integer oldValue = this.rounding;
        this.rounding = rounding;
        if(objectContext != null) {
          objectContext.propertyChanged(this, ROUNDING_PROPERTY, oldValue, rounding);
        }
    }
    public String getStudentAge() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_AGE_PROPERTY, false);
        }
        return this.studentAge;
    }

    public void setStudentAge(String studentAge) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_AGE_PROPERTY, false);
        }
        String oldValue = this.studentAge;
        this.studentAge = studentAge;
        if(objectContext != null) {
          objectContext.propertyChanged(this, STUDENT_AGE_PROPERTY, oldValue, studentAge);
        }
    }
    /**
     * An ordinary Integer attribute with the same access and notification pattern. It is also
     * listed in _PropertyKeys and handled by the key-coding dispatch.
     */
    public Integer getStudentConcessionObsolete() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, false);
        }
        return this.studentConcessionObsolete;
    }

    public void setStudentConcessionObsolete(Integer studentConcessionObsolete) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, false);
        }
        Integer oldValue = this.studentConcessionObsolete;
        this.studentConcessionObsolete = studentConcessionObsolete;
        if(objectContext != null) {
          objectContext.propertyChanged(this, STUDENT_CONCESSION_OBSOLETE_PROPERTY, oldValue, studentConcessionObsolete);
        }
    }
    public Integer getStudentEnrolledWithinDays() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, false);
        }
        return this.studentEnrolledWithinDays;
    }

    public void setStudentEnrolledWithinDays(Integer studentEnrolledWithinDays) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, false);
        }
        Integer oldValue = this.studentEnrolledWithinDays;
        this.studentEnrolledWithinDays = studentEnrolledWithinDays;
        if(objectContext != null) {
          objectContext.propertyChanged(this, STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY, oldValue, studentEnrolledWithinDays);
        }
    }
    public String getStudentPostcode() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_POSTCODE_PROPERTY, false);
        }
        return this.studentPostcode;
    }

    public void setStudentPostcode(String studentPostcode) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, STUDENT_POSTCODE_PROPERTY, false);
        }
        String oldValue = this.studentPostcode;
        this.studentPostcode = studentPostcode;
        if(objectContext != null) {
          objectContext.propertyChanged(this, STUDENT_POSTCODE_PROPERTY, oldValue, studentPostcode);
        }
    }
    /**
     * The Date attributes are compared with compareTo in setValueForKey, which compares the
     * millisecond instant. Two Date objects for the same instant count as equal and skip this
     * setter.
     */
    public Date getValidFrom() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        return this.validFrom;
    }

    public void setValidFrom(Date validFrom) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALID_FROM_PROPERTY, false);
        }
        Date oldValue = this.validFrom;
        this.validFrom = validFrom;
        if(objectContext != null) {
          objectContext.propertyChanged(this, VALID_FROM_PROPERTY, oldValue, validFrom);
        }
    }
    public Date getValidTo() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALID_TO_PROPERTY, false);
        }
        return this.validTo;
    }

    public void setValidTo(Date validTo) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, VALID_TO_PROPERTY, false);
        }
        Date oldValue = this.validTo;
        this.validTo = validTo;
        if(objectContext != null) {
          objectContext.propertyChanged(this, VALID_TO_PROPERTY, oldValue, validTo);
        }
    }
    public Long getWillowId() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, WILLOW_ID_PROPERTY, false);
        }
        Long oldValue = this.willowId;
        this.willowId = willowId;
        if(objectContext != null) {
          objectContext.propertyChanged(this, WILLOW_ID_PROPERTY, oldValue, willowId);
        }
    }
    /**
     * Relationship getters pass true as the third prepareForAccess argument, unlike the attribute
     * getters. They return an unmodifiable copy, so changes must go through addTo and removeFrom.
     */
    public List<DiscountConcessionType> getDiscountConcessionTypes() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        // The copy is a snapshot. Items added to or removed from the field later do not show up in
        // a list already returned, and the caller cannot change the field through it.
        return Collections.unmodifiableList(new ArrayList<DiscountConcessionType>(this.discountConcessionTypes));        
    }

    /**
     * Adds a linked record to the list. When a context is attached, the argument is first swapped
     * for the instance that objectContext.localObject returns for its object id.
     */
    public void addToDiscountConcessionTypes(DiscountConcessionType obj) {
        if(objectContext != null) {
            if(obj != null) {
                // The lookup uses obj.getObjectId(), which is why the null check comes first. A
                // null argument skips the lookup and is added to the list as null.
                obj = (DiscountConcessionType)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        // The list is changed directly, with no propertyChanged call. Add does not check for
        // duplicates; that check happens only in addValueForKey.
        this.discountConcessionTypes.add(obj);
    }

    /**
     * Removes a linked record. Unlike add, the argument is not swapped for a context-local
     * instance, so it is matched against list entries as given.
     */
    public void removeFromDiscountConcessionTypes(DiscountConcessionType obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_CONCESSION_TYPES_PROPERTY, true);
        }
        // List.remove(Object) drops only the first element that equals obj and leaves the list
        // untouched if none matches.
        this.discountConcessionTypes.remove(obj);
    }

    /**
     * Course-class links follow the same snapshot, add and remove pattern as the concession-type
     * list above.
     */
    public List<DiscountCourseClass> getDiscountCourseClasses() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<DiscountCourseClass>(this.discountCourseClasses));        
    }

    /**
     * The same context-local swap as addToDiscountConcessionTypes, applied to course-class links.
     */
    public void addToDiscountCourseClasses(DiscountCourseClass obj) {
        if(objectContext != null) {
            if(obj != null) {
                obj = (DiscountCourseClass)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        this.discountCourseClasses.add(obj);
    }

    public void removeFromDiscountCourseClasses(DiscountCourseClass obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_COURSE_CLASSES_PROPERTY, true);
        }
        this.discountCourseClasses.remove(obj);
    }

    /**
     * Membership links use the same snapshot, add and remove pattern as the other relationship
     * lists.
     */
    public List<DiscountMembership> getDiscountMemberships() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<DiscountMembership>(this.discountMemberships));        
    }

    public void addToDiscountMemberships(DiscountMembership obj) {
        if(objectContext != null) {
            if(obj != null) {
                obj = (DiscountMembership)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.add(obj);
    }

    public void removeFromDiscountMemberships(DiscountMembership obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, DISCOUNT_MEMBERSHIPS_PROPERTY, true);
        }
        this.discountMemberships.remove(obj);
    }

    /**
     * Invoice-line discount links also use the same pattern. The list returned here is a detached,
     * unmodifiable copy.
     */
    public List<InvoiceLineDiscount> getInvoiceLineDiscounts() {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList<InvoiceLineDiscount>(this.invoiceLineDiscounts));        
    }

    public void addToInvoiceLineDiscounts(InvoiceLineDiscount obj) {
        if(objectContext != null) {
            if(obj != null) {
                obj = (InvoiceLineDiscount)objectContext.localObject(obj.getObjectId(), null);
            }
            objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        this.invoiceLineDiscounts.add(obj);
    }

    public void removeFromInvoiceLineDiscounts(InvoiceLineDiscount obj) {
        if(objectContext != null) {
            objectContext.prepareForAccess(this, INVOICE_LINE_DISCOUNTS_PROPERTY, true);
        }
        this.invoiceLineDiscounts.remove(obj);
    }



	/**
	 * Exposes the shared immutable key set. Every caller gets the same instance.
	 */
	public static Set<String> getEntityPropertyKeys()
	{
		return _PropertyKeys;
	}

	/**
	 * Maps a property name to its Java type by comparing the key with each constant in turn. For
	 * example, "discountMax" gives Money.class and "validTo" gives Date.class.
	 */
	public static Class<?> getDataTypeForKey(String key)
    {
	        // The constant is the receiver of equals, so a null key matches nothing and falls
	        // through to the parent lookup instead of throwing.
	        if(APPLIES_AUTOMATICALLY_PROPERTY.equals(key)){
	        	return Boolean.class;
	        }
	        if(CODE_PROPERTY.equals(key)){
	        	return String.class;
	        }
	        if(COMBINATION_TYPE_PROPERTY.equals(key)){
	        	return Boolean.class;
	        }
	        if(CREATED_ON_PROPERTY.equals(key)){
	        	return Date.class;
	        }
	        if(DISCOUNT_DOLLAR_PROPERTY.equals(key)){
	        	return Money.class;
	        }
	        if(DISCOUNT_MAX_PROPERTY.equals(key)){
	        	return Money.class;
	        }
	        if(DISCOUNT_MIN_PROPERTY.equals(key)){
	        	return Money.class;
	        }
	        if(DISCOUNT_PERCENT_PROPERTY.equals(key)){
	        	return BigDecimal.class;
	        }
	        if(DISCOUNT_TYPE_PROPERTY.equals(key)){
	        	return DiscountType.class;
	        }
	        if(ID_PROPERTY.equals(key)){
	        	return Long.class;
	        }
	        if(IS_CODE_REQUIRED_PROPERTY.equals(key)){
	        	return Boolean.class;
	        }
	        if(IS_CONCESSION_PROPERTY.equals(key)){
	        	return Boolean.class;
	        }
	        if(MODIFIED_ON_PROPERTY.equals(key)){
	        	return Date.class;
	        }
	        if(NAME_PROPERTY.equals(key)){
	        	return String.class;
	        }
	        if(PUBLIC_DESCRIPTION_PROPERTY.equals(key)){
	        	return String.class;
	        }
	        if(ROUNDING_PROPERTY.equals(key)){
	        	return Integer.class;
	        }
	        if(STUDENT_AGE_PROPERTY.equals(key)){
	        	return String.class;
	        }
	        if(STUDENT_CONCESSION_OBSOLETE_PROPERTY.equals(key)){
	        	return Integer.class;
	        }
	        if(STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY.equals(key)){
	        	return Integer.class;
	        }
	        if(STUDENT_POSTCODE_PROPERTY.equals(key)){
	        	return String.class;
	        }
	        if(VALID_FROM_PROPERTY.equals(key)){
	        	return Date.class;
	        }
	        if(VALID_TO_PROPERTY.equals(key)){
	        	return Date.class;
	        }
	        if(WILLOW_ID_PROPERTY.equals(key)){
	        	return Long.class;
	        }
	        // For a to-many key this returns the element class, not List. Callers can then tell
	        // which type of record the list accepts.
	        if(DISCOUNT_CONCESSION_TYPES_PROPERTY.equals(key)){
	        	return DiscountConcessionType.class;
	        }
	        if(DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)){
	        	return DiscountCourseClass.class;
	        }
	        if(DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)){
	        	return DiscountMembership.class;
	        }
	        if(INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)){
	        	return InvoiceLineDiscount.class;
	        }
		// Names not declared here, null included, are passed to
		// PersistentObject.getDataTypeForKey.
		return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Writes a property by name. The value must be the attribute's exact Java type, because each
     * branch casts directly before calling the typed setter.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        
        // A null key is ignored, so nothing is written and nothing is passed to the parent.
        if(key == null) {
            return;
        }
        
		// only update if new is different from old
        if(value != null && getValueForKey(key) != null)
        {
    		// The early-return checks cover only BigDecimal, Integer, String and Date. Boolean,
    		// Long, Money and DiscountType values always go on to the setter.
    		if (value instanceof BigDecimal)
    		{
    			// compareTo ignores scale. For example, a new 10.0 against a stored 10.00 returns
    			// 0, so the write is skipped, whereas BigDecimal.equals would see them as
    			// different.
    			if (((BigDecimal)value).compareTo((BigDecimal)getValueForKey(key)) == 0)
    			{
    				return;
    			}
    		}
    		else if (value instanceof Integer)
    		{
    			// The stored value is cast to the same class as the new one. Boolean, Long and
    			// Money values never reach this cast, because none of them is an Integer.
    			if (((Integer)value).compareTo((Integer)getValueForKey(key)) == 0)
    			{
    				return;
    			}
    		}
    		else if (value instanceof String)
    		{
    			// String equality is exact and case-sensitive, so "ABC" over a stored "abc" still
    			// reaches setCode.
    			if (((String)value).equals((String)getValueForKey(key)))
    			{
    				return;
    			}
    		}
    		else if (value instanceof Date)
    		{
    			// Dates are compared by instant through compareTo. A new Date object holding the
    			// same time as the stored one is treated as unchanged.
    			if (((Date)value).compareTo((Date)getValueForKey(key)) == 0)
    			{
    				return;
    			}
    		}
        }
        else if (value == null && getValueForKey(key) == null)
        {
        	// Null over null is a no-op. Null over a non-null value, or non-null over null, falls
        	// through to the setter, which records the change.
        	return;
        }

        // Dispatch runs in declaration order, and each branch returns after its setter, so at most
        // one setter runs per call.
        if (APPLIES_AUTOMATICALLY_PROPERTY.equals(key)) {
            this.setAppliesAutomatically((Boolean)value);
            return;
         }
        if (CODE_PROPERTY.equals(key)) {
            this.setCode((String)value);
            return;
         }
        if (COMBINATION_TYPE_PROPERTY.equals(key)) {
            this.setCombinationType((Boolean)value);
            return;
         }
        if (CREATED_ON_PROPERTY.equals(key)) {
            this.setCreatedOn((Date)value);
            return;
         }
        if (DISCOUNT_DOLLAR_PROPERTY.equals(key)) {
            this.setDiscountDollar((Money)value);
            return;
         }
        if (DISCOUNT_MAX_PROPERTY.equals(key)) {
            this.setDiscountMax((Money)value);
            return;
         }
        if (DISCOUNT_MIN_PROPERTY.equals(key)) {
            this.setDiscountMin((Money)value);
            return;
         }
        if (DISCOUNT_PERCENT_PROPERTY.equals(key)) {
            this.setDiscountPercent((BigDecimal)value);
            return;
         }
        if (DISCOUNT_TYPE_PROPERTY.equals(key)) {
            this.setDiscountType((DiscountType)value);
            return;
         }
        if (ID_PROPERTY.equals(key)) {
            this.setId((Long)value);
            return;
         }
        if (IS_CODE_REQUIRED_PROPERTY.equals(key)) {
            this.setIsCodeRequired((Boolean)value);
            return;
         }
        if (IS_CONCESSION_PROPERTY.equals(key)) {
            this.setIsConcession((Boolean)value);
            return;
         }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            this.setModifiedOn((Date)value);
            return;
         }
        if (NAME_PROPERTY.equals(key)) {
            this.setName((String)value);
            return;
         }
        if (PUBLIC_DESCRIPTION_PROPERTY.equals(key)) {
            this.setPublicDescription((String)value);
            return;
         }
        if (ROUNDING_PROPERTY.equals(key)) {
            this.setRounding((Integer)value);
            return;
         }
        if (STUDENT_AGE_PROPERTY.equals(key)) {
            this.setStudentAge((String)value);
            return;
         }
        if (STUDENT_CONCESSION_OBSOLETE_PROPERTY.equals(key)) {
            this.setStudentConcessionObsolete((Integer)value);
            return;
         }
        if (STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY.equals(key)) {
            this.setStudentEnrolledWithinDays((Integer)value);
            return;
         }
        if (STUDENT_POSTCODE_PROPERTY.equals(key)) {
            this.setStudentPostcode((String)value);
            return;
         }
        if (VALID_FROM_PROPERTY.equals(key)) {
            this.setValidFrom((Date)value);
            return;
         }
        if (VALID_TO_PROPERTY.equals(key)) {
            this.setValidTo((Date)value);
            return;
         }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            this.setWillowId((Long)value);
            return;
         }
        // List keys and any unknown name reach the parent here, since only attribute keys have
        // branches above.
        super.setValueForKey(key, value);
	}

	/**
	 * Reads a property by name through the typed getter, so a read by key also triggers
	 * prepareForAccess.
	 */
	@Override
	public Object getValueForKey(String key) {
        if (APPLIES_AUTOMATICALLY_PROPERTY.equals(key)) {
            return this.getAppliesAutomatically();
         }
        if (CODE_PROPERTY.equals(key)) {
            return this.getCode();
         }
        if (COMBINATION_TYPE_PROPERTY.equals(key)) {
            return this.getCombinationType();
         }
        if (CREATED_ON_PROPERTY.equals(key)) {
            return this.getCreatedOn();
         }
        if (DISCOUNT_DOLLAR_PROPERTY.equals(key)) {
            return this.getDiscountDollar();
         }
        if (DISCOUNT_MAX_PROPERTY.equals(key)) {
            return this.getDiscountMax();
         }
        if (DISCOUNT_MIN_PROPERTY.equals(key)) {
            return this.getDiscountMin();
         }
        if (DISCOUNT_PERCENT_PROPERTY.equals(key)) {
            return this.getDiscountPercent();
         }
        if (DISCOUNT_TYPE_PROPERTY.equals(key)) {
            return this.getDiscountType();
         }
        if (ID_PROPERTY.equals(key)) {
            return this.getId();
         }
        if (IS_CODE_REQUIRED_PROPERTY.equals(key)) {
            return this.getIsCodeRequired();
         }
        if (IS_CONCESSION_PROPERTY.equals(key)) {
            return this.getIsConcession();
         }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
            return this.getModifiedOn();
         }
        if (NAME_PROPERTY.equals(key)) {
            return this.getName();
         }
        if (PUBLIC_DESCRIPTION_PROPERTY.equals(key)) {
            return this.getPublicDescription();
         }
        if (ROUNDING_PROPERTY.equals(key)) {
            return this.getRounding();
         }
        if (STUDENT_AGE_PROPERTY.equals(key)) {
            return this.getStudentAge();
         }
        if (STUDENT_CONCESSION_OBSOLETE_PROPERTY.equals(key)) {
            return this.getStudentConcessionObsolete();
         }
        if (STUDENT_ENROLLED_WITHIN_DAYS_PROPERTY.equals(key)) {
            return this.getStudentEnrolledWithinDays();
         }
        if (STUDENT_POSTCODE_PROPERTY.equals(key)) {
            return this.getStudentPostcode();
         }
        if (VALID_FROM_PROPERTY.equals(key)) {
            return this.getValidFrom();
         }
        if (VALID_TO_PROPERTY.equals(key)) {
            return this.getValidTo();
         }
        if (WILLOW_ID_PROPERTY.equals(key)) {
            return this.getWillowId();
         }
        // A list key returns the unmodifiable snapshot from its getter, not the live backing list.
        if (DISCOUNT_CONCESSION_TYPES_PROPERTY.equals(key)) {
            return this.getDiscountConcessionTypes();
         }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) {
            return this.getDiscountCourseClasses();
         }
        if (DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)) {
            return this.getDiscountMemberships();
         }
        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)) {
            return this.getInvoiceLineDiscounts();
         }
	    // Unknown keys are answered by PersistentObject.
	    return super.getValueForKey(key);
	}
	
	/**
	 * Appends a value to a to-many list by name. It is skipped when an equal element is already
	 * present, which gives duplicate protection that the addTo methods lack on their own.
	 */
	@Override
	public void addValueForKey(String key, Object value)
	{
		
		// A null key is ignored before any lookup.
		if(key == null) {
			return;
		}
		
		// The current value is read by key and treated as a list, so the key should name one of
		// the four list properties.
		List<Object> col = (List<Object>) getValueForKey(key);
		if (col != null)
		{
			// A linear scan with equals on each stored element. For example, with three links
			// already present, adding one equal to the second returns after two comparisons and
			// leaves the list unchanged.
			for (int i = 0 ; i < col.size() ; i++)
			{
				if (col.get(i).equals(value))
				{
					return;
				}
			}
		}

        // Each branch casts the value to the relationship's element type and delegates to the
        // typed add method, which also swaps it for the context-local instance.
        if (DISCOUNT_CONCESSION_TYPES_PROPERTY.equals(key)) {
            this.addToDiscountConcessionTypes((DiscountConcessionType)value);
			return;
         }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) {
            this.addToDiscountCourseClasses((DiscountCourseClass)value);
			return;
         }
        if (DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)) {
            this.addToDiscountMemberships((DiscountMembership)value);
			return;
         }
        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)) {
            this.addToInvoiceLineDiscounts((InvoiceLineDiscount)value);
			return;
         }
         // Keys that are not one of the four lists are handed to the parent's addValueForKey.
         super.addValueForKey(key, value);
	}
	
	/**
	 * Removes a value from a to-many list by name. There is no presence check, so removing an
	 * absent value simply leaves the list unchanged.
	 */
	@Override
	public void removeValueForKey(String key, Object value)
	{
		if(key == null) {
			return;
		}
        // Delegates to the typed remove method, which removes at most the first equal element.
        if (DISCOUNT_CONCESSION_TYPES_PROPERTY.equals(key)) {
            this.removeFromDiscountConcessionTypes((DiscountConcessionType)value);
			return;
         }
        if (DISCOUNT_COURSE_CLASSES_PROPERTY.equals(key)) {
            this.removeFromDiscountCourseClasses((DiscountCourseClass)value);
			return;
         }
        if (DISCOUNT_MEMBERSHIPS_PROPERTY.equals(key)) {
            this.removeFromDiscountMemberships((DiscountMembership)value);
			return;
         }
        if (INVOICE_LINE_DISCOUNTS_PROPERTY.equals(key)) {
            this.removeFromInvoiceLineDiscounts((InvoiceLineDiscount)value);
			return;
         }
         // Keys that are not one of the four lists are handed to the parent's removeValueForKey.
         super.removeValueForKey(key, value);
	}

	/**
	 * Checks text columns against maximum lengths and records each breach in validationResult
	 * instead of throwing. All failures are therefore collected in one pass.
	 */
	@Override
	public void validateForSave(ValidationResult validationResult) {
		// Code may be at most 20 characters. For example, a 21-character code adds one failure
		// against CODE_PROPERTY while the later checks still run.
		if (getCode() != null && getCode().length() > 20) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, CODE_PROPERTY, "The maximum width for this field is 20."));
		}
		// Name allows up to 512 characters. A null name passes this check, because only non-null
		// values are measured.
		if (getName() != null && getName().length() > 512) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, NAME_PROPERTY, "The maximum width for this field is 512."));
		}
		if (getPublicDescription() != null && getPublicDescription().length() > 32000) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, PUBLIC_DESCRIPTION_PROPERTY, "The maximum width for this field is 32000."));
		}
		// Student age is stored as text of at most 5 characters, and its length is checked the
		// same way as the other text columns.
		if (getStudentAge() != null && getStudentAge().length() > 5) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, STUDENT_AGE_PROPERTY, "The maximum width for this field is 5."));
		}
		if (getStudentPostcode() != null && getStudentPostcode().length() > 500) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, STUDENT_POSTCODE_PROPERTY, "The maximum width for this field is 500."));
		}
		// The parent's validation runs last, after this class has added its own failures to the
		// same result.
		super.validateForSave(validationResult);
	}

}
