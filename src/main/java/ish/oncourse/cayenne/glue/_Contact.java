/*
 * Holds a contact's stored state, a person or a company, and routes each read and write through
 * the object context the contact is attached to. Scalar getters and setters first ask that
 * context, when one is present, to prepare the property, and setters then report the old and new
 * values to it. To-one links sit in ValueHolder fields. To-many links sit in lists whose getters
 * return read-only copies and whose add methods first move the argument into this context.
 * Key-coding methods map property names onto these accessors and pass unknown keys to the
 * superclass, and validateForSave checks string widths.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ContactAttachmentRelation;
import ish.oncourse.cayenne.ContactDuplicate;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactTagRelation;
import ish.oncourse.cayenne.ContactUnavailableRuleRelation;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.CustomField;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Payslip;
import ish.oncourse.cayenne.Student;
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

/**
 * A class that represents any individual who has an interaction with an organization.
 * While contacts almost all own a gender, the isCompany option allows them to represent a company.
 */
public abstract class _Contact extends TaggableAttachablePersistentObject implements KeyCoding {

    /**
     * Fixes the serialization version, so that a change to the class's members does not by itself
     * change the stream identifier computed for it.
     */
    private static final long serialVersionUID = 1L; 

    /**
     * Each property name string here must match the literal passed to prepareForAccess and
     * propertyChanged and the literal tested in the key-coding methods below. Renaming a constant
     * alone leaves those paths on the old name.
     */
    public static final String ABN_PROPERTY = "abn";
    public static final String ALLOW_EMAIL_PROPERTY = "allowEmail";
    public static final String ALLOW_POST_PROPERTY = "allowPost";
    public static final String ALLOW_SMS_PROPERTY = "allowSms";
    public static final String BIRTH_DATE_PROPERTY = "birthDate";
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DELIVERY_STATUS_EMAIL_PROPERTY = "deliveryStatusEmail";
    public static final String DELIVERY_STATUS_POST_PROPERTY = "deliveryStatusPost";
    public static final String DELIVERY_STATUS_SMS_PROPERTY = "deliveryStatusSms";
    public static final String EMAIL_PROPERTY = "email";
    public static final String FAX_PROPERTY = "fax";
    public static final String FIRST_NAME_PROPERTY = "firstName";
    public static final String HOME_PHONE_PROPERTY = "homePhone";
    public static final String ID_PROPERTY = "id";
    public static final String IS_COMPANY_PROPERTY = "isCompany";
    public static final String IS_MALE_PROPERTY = "isMale";
    public static final String IS_STUDENT_PROPERTY = "isStudent";
    public static final String IS_TUTOR_PROPERTY = "isTutor";
    public static final String LAST_NAME_PROPERTY = "lastName";
    public static final String MESSAGE_PROPERTY = "message";
    public static final String MOBILE_PHONE_PROPERTY = "mobilePhone";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NOTES_PROPERTY = "notes";
    public static final String POSTCODE_PROPERTY = "postcode";
    public static final String STATE_PROPERTY = "state";
    public static final String STREET_PROPERTY = "street";
    public static final String SUBURB_PROPERTY = "suburb";
    public static final String TFN_PROPERTY = "tfn";
    public static final String UNIQUE_CODE_PROPERTY = "uniqueCode";
    public static final String WEB_PASSWORD_PROPERTY = "webPassword";
    public static final String WILLOW_ID_PROPERTY = "willowId";
    public static final String WORK_PHONE_PROPERTY = "workPhone";
    /**
     * Relationship names start here. All but country, student and tutor are lists and are handled
     * by the add and remove key methods. Those three single links are written through
     * setValueForKey.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String CLASS_COSTS_PROPERTY = "classCosts";
    public static final String CONTACT_DUPLICATE1_PROPERTY = "contactDuplicate1";
    public static final String CONTACT_DUPLICATE2_PROPERTY = "contactDuplicate2";
    public static final String COUNTRY_PROPERTY = "country";
    public static final String CUSTOM_FIELDS_PROPERTY = "customFields";
    public static final String FROM_CONTACTS_PROPERTY = "fromContacts";
    public static final String INVOICES_PROPERTY = "invoices";
    public static final String MEMBERSHIPS_PROPERTY = "memberships";
    public static final String MESSAGES_PROPERTY = "messages";
    public static final String PAYMENTS_IN_PROPERTY = "paymentsIn";
    public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
    public static final String PAYSLIPS_PROPERTY = "payslips";
    public static final String STUDENT_PROPERTY = "student";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String TO_CONTACTS_PROPERTY = "toContacts";
    public static final String TUTOR_PROPERTY = "tutor";
    public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";

    /**
     * A read-only set of every attribute and relationship name of this class: 32 attributes plus
     * 18 relationships, 50 names in all. It is built once when the class loads.
     */
    public static final Set<String> _PropertyKeys;

    static {
    // LinkedHashSet keeps insertion order, so iterating the keys yields the attribute names first,
    // alphabetically, and then the relationship names, in the same order as the constants above.
    Set<String> set = new LinkedHashSet<String>();
    set.add("abn");
    set.add("allowEmail");
    set.add("allowPost");
    set.add("allowSms");
    set.add("birthDate");
    set.add("createdOn");
    set.add("deliveryStatusEmail");
    set.add("deliveryStatusPost");
    set.add("deliveryStatusSms");
    set.add("email");
    set.add("fax");
    set.add("firstName");
    set.add("homePhone");
    set.add("id");
    set.add("isCompany");
    set.add("isMale");
    set.add("isStudent");
    set.add("isTutor");
    set.add("lastName");
    set.add("message");
    set.add("mobilePhone");
    set.add("modifiedOn");
    set.add("notes");
    set.add("postcode");
    set.add("state");
    set.add("street");
    set.add("suburb");
    set.add("tfn");
    set.add("uniqueCode");
    set.add("webPassword");
    set.add("willowId");
    set.add("workPhone");
    set.add("attachmentRelations");
    set.add("classCosts");
    set.add("contactDuplicate1");
    set.add("contactDuplicate2");
    set.add("country");
    set.add("customFields");
    set.add("fromContacts");
    set.add("invoices");
    set.add("memberships");
    set.add("messages");
    set.add("paymentsIn");
    set.add("paymentsOut");
    set.add("payslips");
    set.add("student");
    set.add("taggingRelations");
    set.add("toContacts");
    set.add("tutor");
    set.add("unavailableRuleRelations");
    // The only reference to the local set is wrapped in an unmodifiable view. Every caller can
    // share it without copying, and a call to add or remove on it throws
    // UnsupportedOperationException.
    _PropertyKeys = Collections.unmodifiableSet(set);
    }

    /**
     * The Australian Business Number of a payee.
     *     
     */
    private String abn;

    /**
     * Can be contacted by email.
     *     
     */
    private Boolean allowEmail;
    /**
     * A Boolean wrapper like allowEmail, so null is a third state apart from true and false. Code
     * that reads it must test for null before unboxing.
     */
    private Boolean allowPost;
    /**
     * A Boolean wrapper that may be null. setValueForKey forwards Boolean values to the setter
     * without first comparing them to the current value.
     */
    private Boolean allowSms;
    /**
     * Stored as java.util.Date. setValueForKey compares Dates with compareTo, so a write of the
     * same instant to the millisecond is skipped before it reaches the setter.
     */
    private Date birthDate;

    /**
     * When this record was created in the database.
     *     
     */
    private Date createdOn;

    /**
     * Whether the last email was delivered, undeliverable, or deferred. A null value indicates no email delivery information is available.
     *     
     */
    private Integer deliveryStatusEmail;

    /**
     * Whether the last post was delivered, undeliverable, or deferred. A null value indicates no post delivery information is available.
     *     
     */
    private Integer deliveryStatusPost;
    /**
     * An Integer like the email and post statuses. A key-based write of an Integer that compares
     * equal to the current one returns before the setter runs.
     */
    private Integer deliveryStatusSms;
    /**
     * validateForSave limits this to 512 characters. The setter itself accepts any length.
     */
    private String email;
    /**
     * validateForSave limits this to 20 characters.
     */
    private String fax;
    /**
     * validateForSave limits this to 256 characters, the same as lastName.
     */
    private String firstName;
    /**
     * validateForSave limits this to 20 characters, like the other phone fields.
     */
    private String homePhone;
    /**
     * A Long with no equality shortcut in setValueForKey, so a key-based write of the same number
     * still calls setId and notifies the context.
     */
    private Long id;
    /**
     * May be null as well as true or false. Callers unbox it only after a null test.
     */
    private Boolean isCompany;
    /**
     * A Boolean wrapper that may be null, and validateForSave puts no constraint on it.
     */
    private Boolean isMale;

    /**
     * If this contact represents a student at this or any other organization these will be set to true as appropriate.
     *     
     */
    private Boolean isStudent;

    /**
     *  If this contact represents a tutor at this or any other organization these will be set to true as appropriate.
     *     
     */
    private Boolean isTutor;
    /**
     * validateForSave limits this to 256 characters.
     */
    private String lastName;
    /**
     * validateForSave limits this to 500 characters.
     */
    private String message;
    /**
     * validateForSave limits this to 20 characters.
     */
    private String mobilePhone;

    /**
     * When this record was last updated.
     *     
     */
    private Date modifiedOn;
    /**
     * Has the widest limit in validateForSave, 32000 characters.
     */
    private String notes;
    /**
     * Held as a String and not a number, so leading zeros survive. validateForSave limits it to 20
     * characters.
     */
    private String postcode;
    /**
     * validateForSave limits this to 20 characters.
     */
    private String state;
    /**
     * validateForSave limits this to 1000 characters, wide enough for several address lines in one
     * value.
     */
    private String street;
    /**
     * validateForSave limits this to 128 characters.
     */
    private String suburb;

    /**
     * Tax File Number
     *     
     */
    private String tfn;
    /**
     * validateForSave limits this to 16 characters. Nothing in this class checks that the value is
     * unique.
     */
    private String uniqueCode;

    /**
     * Password for the web portal.
     *     
     */
    private String webPassword;
    /**
     * A Long that validateForSave does not check. Key-based writes reach setWillowId without
     * comparing values.
     */
    private Long willowId;
    /**
     * validateForSave limits this to 20 characters.
     */
    private String workPhone;

    /**
     * The backing list for attachment links. Its getter overrides an inherited method and returns
     * a copy, so only the add and remove methods change the list itself.
     */
    private List<ContactAttachmentRelation> attachmentRelations;

    /**
     * A rate used to calculate payments for a session.
     *     
     */
    private List<ClassCost> classCosts;

    /**
     * Possible duplication between contact records
     */
    private List<ContactDuplicate> contactDuplicate1;

    /**
     * Possible duplication between contact records
     */
    private List<ContactDuplicate> contactDuplicate2;

    /**
     * The payee is resident in this country.
     *     
     */
    private ValueHolder country;

    /**
     * A set of extra values which the end user can add to describe the Contact.
     *     
     */
    private List<CustomField> customFields;

    /**
     * Joins contacts with other contacts.
     */
    private List<ContactRelation> fromContacts;

    /**
     * An Contact may have many invoices.
     *     
     */
    private List<Invoice> invoices;
    /**
     * The backing list for memberships. addValueForKey and removeValueForKey reach it through the
     * key memberships.
     */
    private List<Membership> memberships;

    /**
     * Contacts can have messages sent to them.
     *     
     */
    private List<MessagePerson> messages;

    /**
     * An Contact may have many payments.
     *     
     */
    private List<PaymentIn> paymentsIn;

    /**
     * A contact may have many outgoing payments made in their name.
     *     
     */
    private List<PaymentOut> paymentsOut;

    /**
     * A contact may have many payslips made to them.
     *     
     */
    private List<Payslip> payslips;

    /**
     * Contacts with data relevant to a student.
     *     
     */
    private ValueHolder student;
    /**
     * The backing list for tag links. Its getter overrides an inherited method, and the key
     * taggingRelations reaches it in all three key-coding list paths.
     */
    private List<ContactTagRelation> taggingRelations;

    /**
     * Joins contacts with other contacts.
     */
    private List<ContactRelation> toContacts;

    /**
     * Contacts with data relevant to an tutor.
     *     
     */
    private ValueHolder tutor;
    /**
     * The backing list of unavailable-rule links, reached by the key unavailableRuleRelations.
     */
    private List<ContactUnavailableRuleRelation> unavailableRuleRelations;

    /**
     * With a context attached, prepareForAccess runs before the read so the context can supply the
     * stored values first. With no context the field is returned as it stands. Plain attributes
     * pass false as the last argument, and the relationship accessors below pass true.
     */
    public String getAbn() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "abn", false);
        }
        return this.abn;
    }

    /**
     * A string longer than 50 characters is stored here without complaint, and only
     * validateForSave reports it. Setting the same value twice still notifies the context, because
     * this method makes no equality test.
     */
    public void setAbn(String abn) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "abn", false);
        }
        // oldValue is read after prepareForAccess and before the assignment. Read earlier, it
        // could capture a field not yet filled in. Read later, it would capture the new value.
        // Either way the context would receive a wrong old value.
        Object oldValue = this.abn;
        this.abn = abn;
        // Without a context the field simply changes, and nothing records the change.
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "abn", oldValue, abn);
        }
    }

    /**
     * Returns the Boolean wrapper, which may be null. Unboxing it straight into a boolean throws
     * NullPointerException when no value is stored.
     */
    public Boolean getAllowEmail() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowEmail", false);
        }
        return this.allowEmail;
    }

    /**
     * Accepts null as well as true and false. Because setValueForKey has no Boolean shortcut, a
     * key-based write of the current value still arrives here and notifies the context.
     */
    public void setAllowEmail(Boolean allowEmail) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowEmail", false);
        }
        Object oldValue = this.allowEmail;
        this.allowEmail = allowEmail;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "allowEmail", oldValue, allowEmail);
        }
    }

    /**
     * The same null-able contract as getAllowEmail. No default is supplied when the field is null.
     */
    public Boolean getAllowPost() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowPost", false);
        }
        return this.allowPost;
    }

    /**
     * The name passed to the context is the literal allowPost, the same string as
     * ALLOW_POST_PROPERTY, so both must change together if the property is renamed.
     */
    public void setAllowPost(Boolean allowPost) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowPost", false);
        }
        Object oldValue = this.allowPost;
        this.allowPost = allowPost;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "allowPost", oldValue, allowPost);
        }
    }

    /**
     * May return null, like the other two allow flags.
     */
    public Boolean getAllowSms() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowSms", false);
        }
        return this.allowSms;
    }

    /**
     * Passing null clears the flag rather than setting it to false, so readers must treat the
     * three states separately.
     */
    public void setAllowSms(Boolean allowSms) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "allowSms", false);
        }
        Object oldValue = this.allowSms;
        this.allowSms = allowSms;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "allowSms", oldValue, allowSms);
        }
    }

    /**
     * Returns the field's own Date object. To change the birth date, pass a new Date to
     * setBirthDate so that the context is told.
     */
    public Date getBirthDate() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "birthDate", false);
        }
        return this.birthDate;
    }

    /**
     * The given Date is stored as passed. setValueForKey skips a Date that compares equal to the
     * current one before this method is reached.
     */
    public void setBirthDate(Date birthDate) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "birthDate", false);
        }
        Object oldValue = this.birthDate;
        this.birthDate = birthDate;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "birthDate", oldValue, birthDate);
        }
    }

    /**
     * Read through the context like every other attribute. Nothing in this class fills it in
     * automatically.
     */
    public Date getCreatedOn() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        return this.createdOn;
    }

    /**
     * Any Date or null is accepted. No check ties it to modifiedOn or to the current time.
     */
    public void setCreatedOn(Date createdOn) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "createdOn", false);
        }
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "createdOn", oldValue, createdOn);
        }
    }

    /**
     * A null-able Integer. Null stays distinct from every number, so callers test for it before
     * comparing.
     */
    public Integer getDeliveryStatusEmail() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusEmail", false);
        }
        return this.deliveryStatusEmail;
    }

    /**
     * Stores the Integer as given. Neither this method nor validateForSave enforces a range.
     */
    public void setDeliveryStatusEmail(Integer deliveryStatusEmail) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusEmail", false);
        }
        Object oldValue = this.deliveryStatusEmail;
        this.deliveryStatusEmail = deliveryStatusEmail;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "deliveryStatusEmail", oldValue, deliveryStatusEmail);
        }
    }

    /**
     * Follows the same null-able Integer contract as the email status.
     */
    public Integer getDeliveryStatusPost() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusPost", false);
        }
        return this.deliveryStatusPost;
    }

    /**
     * A key-based write of an Integer equal to the current one returns early. For example, writing
     * 2 over a stored 2 never calls this method.
     */
    public void setDeliveryStatusPost(Integer deliveryStatusPost) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusPost", false);
        }
        Object oldValue = this.deliveryStatusPost;
        this.deliveryStatusPost = deliveryStatusPost;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "deliveryStatusPost", oldValue, deliveryStatusPost);
        }
    }

    /**
     * Returns null when no value is stored, like the other two delivery statuses.
     */
    public Integer getDeliveryStatusSms() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusSms", false);
        }
        return this.deliveryStatusSms;
    }

    /**
     * No range or set of allowed numbers is enforced, so any Integer or null is kept.
     */
    public void setDeliveryStatusSms(Integer deliveryStatusSms) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "deliveryStatusSms", false);
        }
        Object oldValue = this.deliveryStatusSms;
        this.deliveryStatusSms = deliveryStatusSms;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "deliveryStatusSms", oldValue, deliveryStatusSms);
        }
    }

    /**
     * Returns the stored string untouched. No trimming or case folding happens on read.
     */
    public String getEmail() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "email", false);
        }
        return this.email;
    }

    /**
     * Stores the string as given. Widths over 512 are flagged only by validateForSave, and this
     * class makes no format check.
     */
    public void setEmail(String email) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "email", false);
        }
        Object oldValue = this.email;
        this.email = email;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "email", oldValue, email);
        }
    }

    /**
     * Returns the raw stored text, which may be null.
     */
    public String getFax() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "fax", false);
        }
        return this.fax;
    }

    /**
     * Accepts any length. validateForSave reports a fax longer than 20 characters.
     */
    public void setFax(String fax) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "fax", false);
        }
        Object oldValue = this.fax;
        this.fax = fax;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "fax", oldValue, fax);
        }
    }

    /**
     * Returns the name exactly as stored, with no trimming.
     */
    public String getFirstName() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "firstName", false);
        }
        return this.firstName;
    }

    /**
     * Longer than 256 characters fails only at validateForSave. A key-based write of an equal
     * string returns before reaching here.
     */
    public void setFirstName(String firstName) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "firstName", false);
        }
        Object oldValue = this.firstName;
        this.firstName = firstName;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "firstName", oldValue, firstName);
        }
    }

    /**
     * Returns the raw stored text, which may be null.
     */
    public String getHomePhone() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "homePhone", false);
        }
        return this.homePhone;
    }

    /**
     * validateForSave flags values over 20 characters. No digit or format check is made here.
     */
    public void setHomePhone(String homePhone) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "homePhone", false);
        }
        Object oldValue = this.homePhone;
        this.homePhone = homePhone;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "homePhone", oldValue, homePhone);
        }
    }

    /**
     * Overrides the inherited id accessor so that this read also goes through prepareForAccess,
     * like every other attribute in this class.
     */
    @Override
    public Long getId() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        return this.id;
    }

    /**
     * Changing the id notifies the context like any other attribute change. setValueForKey passes
     * a Long here without comparing it to the current value.
     */
    public void setId(Long id) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "id", false);
        }
        Object oldValue = this.id;
        this.id = id;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "id", oldValue, id);
        }
    }

    /**
     * May return null. Only an explicit true from this getter marks the record as a company.
     */
    public Boolean getIsCompany() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isCompany", false);
        }
        return this.isCompany;
    }

    /**
     * Accepts null. Nothing here adjusts isMale or the name fields when the flag changes.
     */
    public void setIsCompany(Boolean isCompany) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isCompany", false);
        }
        Object oldValue = this.isCompany;
        this.isCompany = isCompany;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "isCompany", oldValue, isCompany);
        }
    }

    /**
     * May return null, as for a company record where the value is not set.
     */
    public Boolean getIsMale() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isMale", false);
        }
        return this.isMale;
    }

    /**
     * Stores the wrapper as given. No other field is checked against it.
     */
    public void setIsMale(Boolean isMale) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isMale", false);
        }
        Object oldValue = this.isMale;
        this.isMale = isMale;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "isMale", oldValue, isMale);
        }
    }

    /**
     * Returns the stored flag. Reading it does not consult the student link.
     */
    public Boolean getIsStudent() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isStudent", false);
        }
        return this.isStudent;
    }

    /**
     * Changes only this flag. The student link set through setStudent is left as it is.
     */
    public void setIsStudent(Boolean isStudent) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isStudent", false);
        }
        Object oldValue = this.isStudent;
        this.isStudent = isStudent;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "isStudent", oldValue, isStudent);
        }
    }

    /**
     * Returns the stored flag, independent of the tutor link.
     */
    public Boolean getIsTutor() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isTutor", false);
        }
        return this.isTutor;
    }

    /**
     * Changes only this flag. The tutor link set through setTutor is left as it is.
     */
    public void setIsTutor(Boolean isTutor) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "isTutor", false);
        }
        Object oldValue = this.isTutor;
        this.isTutor = isTutor;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "isTutor", oldValue, isTutor);
        }
    }

    /**
     * Returns the stored text, which may be null.
     */
    public String getLastName() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "lastName", false);
        }
        return this.lastName;
    }

    /**
     * Widths over 256 are reported only by validateForSave.
     */
    public void setLastName(String lastName) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "lastName", false);
        }
        Object oldValue = this.lastName;
        this.lastName = lastName;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "lastName", oldValue, lastName);
        }
    }

    /**
     * Returns the stored text, which may be null.
     */
    public String getMessage() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "message", false);
        }
        return this.message;
    }

    /**
     * Widths over 500 are reported only by validateForSave.
     */
    public void setMessage(String message) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "message", false);
        }
        Object oldValue = this.message;
        this.message = message;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "message", oldValue, message);
        }
    }

    /**
     * Returns the raw stored text, which may be null.
     */
    public String getMobilePhone() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "mobilePhone", false);
        }
        return this.mobilePhone;
    }

    /**
     * Widths over 20 are reported by validateForSave. No format check is made.
     */
    public void setMobilePhone(String mobilePhone) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "mobilePhone", false);
        }
        Object oldValue = this.mobilePhone;
        this.mobilePhone = mobilePhone;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "mobilePhone", oldValue, mobilePhone);
        }
    }

    /**
     * Read through the context like every other attribute. Nothing here updates it on a write.
     */
    public Date getModifiedOn() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        return this.modifiedOn;
    }

    /**
     * Any Date or null is accepted. Other setters do not call this, so a change elsewhere does not
     * move this date.
     */
    public void setModifiedOn(Date modifiedOn) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "modifiedOn", false);
        }
        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "modifiedOn", oldValue, modifiedOn);
        }
    }

    /**
     * Can return up to 32000 characters of free text once the record passes validation.
     */
    public String getNotes() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        return this.notes;
    }

    /**
     * Accepts text of any length. validateForSave reports anything past 32000 characters.
     */
    public void setNotes(String notes) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "notes", false);
        }
        Object oldValue = this.notes;
        this.notes = notes;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "notes", oldValue, notes);
        }
    }

    /**
     * Returns the code as text, so leading zeros are preserved.
     */
    public String getPostcode() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "postcode", false);
        }
        return this.postcode;
    }

    /**
     * validateForSave flags values over 20 characters.
     */
    public void setPostcode(String postcode) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "postcode", false);
        }
        Object oldValue = this.postcode;
        this.postcode = postcode;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "postcode", oldValue, postcode);
        }
    }

    /**
     * Returns the stored text, which may be null.
     */
    public String getState() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "state", false);
        }
        return this.state;
    }

    /**
     * validateForSave flags values over 20 characters.
     */
    public void setState(String state) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "state", false);
        }
        Object oldValue = this.state;
        this.state = state;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "state", oldValue, state);
        }
    }

    /**
     * Returns the stored text, which may contain several lines.
     */
    public String getStreet() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "street", false);
        }
        return this.street;
    }

    /**
     * validateForSave flags values over 1000 characters.
     */
    public void setStreet(String street) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "street", false);
        }
        Object oldValue = this.street;
        this.street = street;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "street", oldValue, street);
        }
    }

    /**
     * Returns the stored text, which may be null.
     */
    public String getSuburb() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "suburb", false);
        }
        return this.suburb;
    }

    /**
     * validateForSave flags values over 128 characters.
     */
    public void setSuburb(String suburb) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "suburb", false);
        }
        Object oldValue = this.suburb;
        this.suburb = suburb;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "suburb", oldValue, suburb);
        }
    }

    /**
     * Returns the stored text, which may be null.
     */
    public String getTfn() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "tfn", false);
        }
        return this.tfn;
    }

    /**
     * validateForSave flags values over 64 characters. No digit check is made.
     */
    public void setTfn(String tfn) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "tfn", false);
        }
        Object oldValue = this.tfn;
        this.tfn = tfn;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "tfn", oldValue, tfn);
        }
    }

    /**
     * Returns the stored code, which may be null.
     */
    public String getUniqueCode() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "uniqueCode", false);
        }
        return this.uniqueCode;
    }

    /**
     * validateForSave flags values over 16 characters. Nothing here tests the code against other
     * records.
     */
    public void setUniqueCode(String uniqueCode) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "uniqueCode", false);
        }
        Object oldValue = this.uniqueCode;
        this.uniqueCode = uniqueCode;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "uniqueCode", oldValue, uniqueCode);
        }
    }

    /**
     * Returns the stored value exactly as it was set.
     */
    public String getWebPassword() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "webPassword", false);
        }
        return this.webPassword;
    }

    /**
     * Stores exactly the string given, with no transformation. validateForSave flags more than 16
     * characters.
     */
    public void setWebPassword(String webPassword) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "webPassword", false);
        }
        Object oldValue = this.webPassword;
        this.webPassword = webPassword;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "webPassword", oldValue, webPassword);
        }
    }

    /**
     * Returns the stored Long, which may be null.
     */
    public Long getWillowId() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        return this.willowId;
    }

    /**
     * No width or range check applies. A key-based write of the same Long still calls this method.
     */
    public void setWillowId(Long willowId) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "willowId", false);
        }
        Object oldValue = this.willowId;
        this.willowId = willowId;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "willowId", oldValue, willowId);
        }
    }

    /**
     * Returns the raw stored text, which may be null.
     */
    public String getWorkPhone() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "workPhone", false);
        }
        return this.workPhone;
    }

    /**
     * validateForSave flags values over 20 characters.
     */
    public void setWorkPhone(String workPhone) {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "workPhone", false);
        }
        Object oldValue = this.workPhone;
        this.workPhone = workPhone;
        if(this.objectContext != null) {
            objectContext.propertyChanged(this, "workPhone", oldValue, workPhone);
        }
    }

    /**
     * Passes true to prepareForAccess, then copies the backing list into a new ArrayList wrapped
     * read-only. Callers get a snapshot: later adds and removes do not appear in it, and calling
     * add on it throws UnsupportedOperationException.
     */
    @Override
    public List<ContactAttachmentRelation> getAttachmentRelations() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactAttachmentRelation>(this.attachmentRelations));
    }

    /**
     * With a context attached, the argument is replaced by the instance with the same ObjectId in
     * this contact's context, so the list holds that instance and not the caller's reference. A
     * null argument skips the lookup. No duplicate test is made here; only addValueForKey skips an
     * element that is already present.
     */
    public void addToAttachmentRelations(ContactAttachmentRelation obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactAttachmentRelation)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        this.attachmentRelations.add(obj);
    }

    /**
     * Removes the first element equal to the argument, using List.remove. The argument is not
     * moved into this context first. An element that is not in the list leaves the list unchanged.
     */
    public void removeFromAttachmentRelations(ContactAttachmentRelation obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "attachmentRelations", true);
        }
        ContactAttachmentRelation obj2 = obj;
        this.attachmentRelations.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the class costs. Changing it means calling addToClassCosts
     * or removeFromClassCosts, not editing the returned list.
     */
    public List<ClassCost> getClassCosts() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "classCosts", true);
        }
        return Collections.unmodifiableList(new ArrayList<ClassCost>(this.classCosts));
    }

    /**
     * The argument is swapped for its counterpart in this contact's context before it is added.
     * Without a context it is added as passed.
     */
    public void addToClassCosts(ClassCost obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ClassCost)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "classCosts", true);
        }
        this.classCosts.add(obj);
    }

    /**
     * The key classCosts in removeValueForKey leads here. The removal needs an element equal to
     * the argument to be present to have any effect.
     */
    public void removeFromClassCosts(ClassCost obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "classCosts", true);
        }
        ClassCost obj2 = obj;
        this.classCosts.remove(obj2);
    }

    /**
     * One of two separate lists of duplicate records. This one is read by the key
     * contactDuplicate1 and is never merged with contactDuplicate2.
     */
    public List<ContactDuplicate> getContactDuplicate1() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contactDuplicate1", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactDuplicate>(this.contactDuplicate1));
    }

    /**
     * Adds to the first duplicate list only. A ContactDuplicate added here does not appear in
     * getContactDuplicate2.
     */
    public void addToContactDuplicate1(ContactDuplicate obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactDuplicate)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "contactDuplicate1", true);
        }
        this.contactDuplicate1.add(obj);
    }

    /**
     * Removes from the first duplicate list only.
     */
    public void removeFromContactDuplicate1(ContactDuplicate obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contactDuplicate1", true);
        }
        ContactDuplicate obj2 = obj;
        this.contactDuplicate1.remove(obj2);
    }

    /**
     * The second duplicate list, read by the key contactDuplicate2. It is kept apart from
     * contactDuplicate1.
     */
    public List<ContactDuplicate> getContactDuplicate2() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contactDuplicate2", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactDuplicate>(this.contactDuplicate2));
    }

    /**
     * Adds to the second duplicate list after moving the argument into this contact's context when
     * one is attached.
     */
    public void addToContactDuplicate2(ContactDuplicate obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactDuplicate)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "contactDuplicate2", true);
        }
        this.contactDuplicate2.add(obj);
    }

    /**
     * Removes from the second duplicate list only. The first list is untouched.
     */
    public void removeFromContactDuplicate2(ContactDuplicate obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "contactDuplicate2", true);
        }
        ContactDuplicate obj2 = obj;
        this.contactDuplicate2.remove(obj2);
    }

    /**
     * A to-one link read through its ValueHolder after prepareForAccess with true. The holder
     * supplies the related Country, which may be null.
     */
    public Country getCountry() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "country", true);
        }
        return (Country)this.country.getValue();
    }

    /**
     * A non-null country is first replaced by its counterpart in this contact's context, obtained
     * through getObjectContext(), before the property is prepared. Passing null skips that lookup
     * and clears the link.
     */
    public void setCountry(Country country) {
        if(country != null) {
            country = (Country)getObjectContext().localObject(country.getObjectId(), null);
        }
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "country", true);
        }
        // The holder stores the new target. setValueForKey routes the key country here after
        // checking that the value differs.
        this.country.setValue(country);
    }

    /**
     * Returns a read-only snapshot of the custom fields, taken after the context has prepared the
     * relationship.
     */
    public List<CustomField> getCustomFields() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "customFields", true);
        }
        return Collections.unmodifiableList(new ArrayList<CustomField>(this.customFields));
    }

    /**
     * Adds the context-local counterpart of the field. The same field added twice through this
     * method appears twice in the list.
     */
    public void addToCustomFields(CustomField obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (CustomField)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "customFields", true);
        }
        this.customFields.add(obj);
    }

    /**
     * Removes the first matching custom field, if present.
     */
    public void removeFromCustomFields(CustomField obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "customFields", true);
        }
        CustomField obj2 = obj;
        this.customFields.remove(obj2);
    }

    /**
     * Links in the fromContacts role. A relation in this list is separate from any in toContacts,
     * even when the same ContactRelation class is used for both.
     */
    public List<ContactRelation> getFromContacts() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "fromContacts", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactRelation>(this.fromContacts));
    }

    /**
     * Adds to fromContacts only. Linking two contacts in both directions takes separate calls for
     * each role.
     */
    public void addToFromContacts(ContactRelation obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactRelation)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "fromContacts", true);
        }
        this.fromContacts.add(obj);
    }

    /**
     * Removes from fromContacts only.
     */
    public void removeFromFromContacts(ContactRelation obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "fromContacts", true);
        }
        ContactRelation obj2 = obj;
        this.fromContacts.remove(obj2);
    }

    /**
     * Returns a snapshot of the invoices. Later changes to the list are not reflected in the
     * returned copy.
     */
    public List<Invoice> getInvoices() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "invoices", true);
        }
        return Collections.unmodifiableList(new ArrayList<Invoice>(this.invoices));
    }

    /**
     * Adds the context-local counterpart of the invoice. addValueForKey with key invoices calls
     * this only when no equal invoice is already listed.
     */
    public void addToInvoices(Invoice obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (Invoice)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "invoices", true);
        }
        this.invoices.add(obj);
    }

    /**
     * Removes the first equal invoice from the backing list, if there is one.
     */
    public void removeFromInvoices(Invoice obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "invoices", true);
        }
        Invoice obj2 = obj;
        this.invoices.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the memberships.
     */
    public List<Membership> getMemberships() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "memberships", true);
        }
        return Collections.unmodifiableList(new ArrayList<Membership>(this.memberships));
    }

    /**
     * Adds the context-local counterpart of the membership when a context is attached.
     */
    public void addToMemberships(Membership obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (Membership)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "memberships", true);
        }
        this.memberships.add(obj);
    }

    /**
     * Removes the first equal membership, if present.
     */
    public void removeFromMemberships(Membership obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "memberships", true);
        }
        Membership obj2 = obj;
        this.memberships.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the MessagePerson entries linked to this contact.
     */
    public List<MessagePerson> getMessages() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "messages", true);
        }
        return Collections.unmodifiableList(new ArrayList<MessagePerson>(this.messages));
    }

    /**
     * Adds the context-local counterpart of the entry. No duplicate test is made here.
     */
    public void addToMessages(MessagePerson obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (MessagePerson)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "messages", true);
        }
        this.messages.add(obj);
    }

    /**
     * Removes the first equal entry, if present.
     */
    public void removeFromMessages(MessagePerson obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "messages", true);
        }
        MessagePerson obj2 = obj;
        this.messages.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the incoming payments.
     */
    public List<PaymentIn> getPaymentsIn() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentIn>(this.paymentsIn));
    }

    /**
     * Adds the context-local counterpart of the payment when a context is attached.
     */
    public void addToPaymentsIn(PaymentIn obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (PaymentIn)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        this.paymentsIn.add(obj);
    }

    /**
     * Removes the first equal incoming payment, if present.
     */
    public void removeFromPaymentsIn(PaymentIn obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "paymentsIn", true);
        }
        PaymentIn obj2 = obj;
        this.paymentsIn.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the outgoing payments.
     */
    public List<PaymentOut> getPaymentsOut() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        return Collections.unmodifiableList(new ArrayList<PaymentOut>(this.paymentsOut));
    }

    /**
     * Adds the context-local counterpart of the outgoing payment.
     */
    public void addToPaymentsOut(PaymentOut obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (PaymentOut)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        this.paymentsOut.add(obj);
    }

    /**
     * Removes the first equal outgoing payment, if present.
     */
    public void removeFromPaymentsOut(PaymentOut obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "paymentsOut", true);
        }
        PaymentOut obj2 = obj;
        this.paymentsOut.remove(obj2);
    }

    /**
     * Returns a read-only snapshot of the payslips.
     */
    public List<Payslip> getPayslips() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "payslips", true);
        }
        return Collections.unmodifiableList(new ArrayList<Payslip>(this.payslips));
    }

    /**
     * Adds the context-local counterpart of the payslip.
     */
    public void addToPayslips(Payslip obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (Payslip)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "payslips", true);
        }
        this.payslips.add(obj);
    }

    /**
     * Removes the first equal payslip, if present.
     */
    public void removeFromPayslips(Payslip obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "payslips", true);
        }
        Payslip obj2 = obj;
        this.payslips.remove(obj2);
    }

    /**
     * Read through the holder after preparing the link. It returns null when no Student is linked,
     * whatever isStudent holds.
     */
    public Student getStudent() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "student", true);
        }
        return (Student)this.student.getValue();
    }

    /**
     * A non-null student is first replaced by its counterpart in this contact's context. The
     * isStudent flag is not changed here.
     */
    public void setStudent(Student student) {
        if(student != null) {
            student = (Student)getObjectContext().localObject(student.getObjectId(), null);
        }
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "student", true);
        }
        this.student.setValue(student);
    }

    /**
     * Overrides the inherited accessor and returns a read-only snapshot of the tag links.
     */
    @Override
    public List<ContactTagRelation> getTaggingRelations() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactTagRelation>(this.taggingRelations));
    }

    /**
     * Adds the context-local counterpart of the tag link. Through addValueForKey, a link already
     * present is skipped.
     */
    public void addToTaggingRelations(ContactTagRelation obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactTagRelation)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        this.taggingRelations.add(obj);
    }

    /**
     * Removes the first equal tag link, if present.
     */
    public void removeFromTaggingRelations(ContactTagRelation obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "taggingRelations", true);
        }
        ContactTagRelation obj2 = obj;
        this.taggingRelations.remove(obj2);
    }

    /**
     * Links in the toContacts role, kept apart from fromContacts.
     */
    public List<ContactRelation> getToContacts() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "toContacts", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactRelation>(this.toContacts));
    }

    /**
     * Adds to toContacts only, after moving the argument into this contact's context.
     */
    public void addToToContacts(ContactRelation obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactRelation)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "toContacts", true);
        }
        this.toContacts.add(obj);
    }

    /**
     * Removes from toContacts only.
     */
    public void removeFromToContacts(ContactRelation obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "toContacts", true);
        }
        ContactRelation obj2 = obj;
        this.toContacts.remove(obj2);
    }

    /**
     * Read through the holder after preparing the link. It returns null when no Tutor is linked,
     * whatever isTutor holds.
     */
    public Tutor getTutor() {
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "tutor", true);
        }
        return (Tutor)this.tutor.getValue();
    }

    /**
     * A non-null tutor is first replaced by its counterpart in this contact's context. The isTutor
     * flag is not changed here.
     */
    public void setTutor(Tutor tutor) {
        if(tutor != null) {
            tutor = (Tutor)getObjectContext().localObject(tutor.getObjectId(), null);
        }
        if(this.objectContext != null) {
            objectContext.prepareForAccess(this, "tutor", true);
        }
        this.tutor.setValue(tutor);
    }

    /**
     * Returns a read-only snapshot of the unavailable-rule links.
     */
    public List<ContactUnavailableRuleRelation> getUnavailableRuleRelations() {

        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        return Collections.unmodifiableList(new ArrayList<ContactUnavailableRuleRelation>(this.unavailableRuleRelations));
    }

    /**
     * Adds the context-local counterpart of the rule link.
     */
    public void addToUnavailableRuleRelations(ContactUnavailableRuleRelation obj) {
        if(this.objectContext != null) {
            if(obj != null) {
                obj = (ContactUnavailableRuleRelation)this.objectContext.localObject(obj.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        this.unavailableRuleRelations.add(obj);
    }

    /**
     * Removes the first equal rule link, if present.
     */
    public void removeFromUnavailableRuleRelations(ContactUnavailableRuleRelation obj) {
        if(this.objectContext != null) {
            this.objectContext.prepareForAccess(this, "unavailableRuleRelations", true);
        }
        ContactUnavailableRuleRelation obj2 = obj;
        this.unavailableRuleRelations.remove(obj2);
    }

    /**
     * Returns the shared read-only set itself, not a copy. Its 50 names match the keys tested in
     * getValueForKey below.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * A chain of string tests that maps a key to its value class. To-many keys give the element
     * class; for example, invoices gives Invoice, not List. A null key matches no test, because
     * each test calls equals on the literal, so it falls through to PersistentObject's lookup, as
     * does any unknown key.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if("abn".equals(key)) { return String.class; }
        if("allowEmail".equals(key)) { return Boolean.class; }
        if("allowPost".equals(key)) { return Boolean.class; }
        if("allowSms".equals(key)) { return Boolean.class; }
        if("birthDate".equals(key)) { return Date.class; }
        if("createdOn".equals(key)) { return Date.class; }
        if("deliveryStatusEmail".equals(key)) { return Integer.class; }
        if("deliveryStatusPost".equals(key)) { return Integer.class; }
        if("deliveryStatusSms".equals(key)) { return Integer.class; }
        if("email".equals(key)) { return String.class; }
        if("fax".equals(key)) { return String.class; }
        if("firstName".equals(key)) { return String.class; }
        if("homePhone".equals(key)) { return String.class; }
        if("id".equals(key)) { return Long.class; }
        if("isCompany".equals(key)) { return Boolean.class; }
        if("isMale".equals(key)) { return Boolean.class; }
        if("isStudent".equals(key)) { return Boolean.class; }
        if("isTutor".equals(key)) { return Boolean.class; }
        if("lastName".equals(key)) { return String.class; }
        if("message".equals(key)) { return String.class; }
        if("mobilePhone".equals(key)) { return String.class; }
        if("modifiedOn".equals(key)) { return Date.class; }
        if("notes".equals(key)) { return String.class; }
        if("postcode".equals(key)) { return String.class; }
        if("state".equals(key)) { return String.class; }
        if("street".equals(key)) { return String.class; }
        if("suburb".equals(key)) { return String.class; }
        if("tfn".equals(key)) { return String.class; }
        if("uniqueCode".equals(key)) { return String.class; }
        if("webPassword".equals(key)) { return String.class; }
        if("willowId".equals(key)) { return Long.class; }
        if("workPhone".equals(key)) { return String.class; }
        if("attachmentRelations".equals(key)) { return ContactAttachmentRelation.class; }
        if("classCosts".equals(key)) { return ClassCost.class; }
        if("contactDuplicate1".equals(key)) { return ContactDuplicate.class; }
        if("contactDuplicate2".equals(key)) { return ContactDuplicate.class; }
        if("country".equals(key)) { return Country.class; }
        if("customFields".equals(key)) { return CustomField.class; }
        if("fromContacts".equals(key)) { return ContactRelation.class; }
        if("invoices".equals(key)) { return Invoice.class; }
        if("memberships".equals(key)) { return Membership.class; }
        if("messages".equals(key)) { return MessagePerson.class; }
        if("paymentsIn".equals(key)) { return PaymentIn.class; }
        if("paymentsOut".equals(key)) { return PaymentOut.class; }
        if("payslips".equals(key)) { return Payslip.class; }
        if("student".equals(key)) { return Student.class; }
        if("taggingRelations".equals(key)) { return ContactTagRelation.class; }
        if("toContacts".equals(key)) { return ContactRelation.class; }
        if("tutor".equals(key)) { return Tutor.class; }
        if("unavailableRuleRelations".equals(key)) { return ContactUnavailableRuleRelation.class; }
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Returns early when the new value equals the current one, otherwise dispatches by key to the
     * matching setter. Only BigDecimal, Integer, String and Date values are compared; a Boolean or
     * Long goes to its setter even when unchanged. Example: with email x@y, writing x@y returns at
     * the String test, while writing null falls through and calls setEmail(null). To-many keys
     * have no branch here and reach the superclass.
     */
    @Override
    public void setValueForKey(String key, Object val) {
        // A null key changes nothing and raises no error.
        if(key == null) { return; }
        // The current value is read through getValueForKey, so this test also runs
        // prepareForAccess. For a to-many key it builds a copied list only to compare against.
        if(val != null && this.getValueForKey(key) != null) {
            if(val instanceof BigDecimal) {
                // compareTo is used for BigDecimal, so 1.0 over 1.00 compares as 0 and counts as
                // unchanged, although equals would say the two differ.
                int result = (((BigDecimal)val).compareTo((BigDecimal)this.getValueForKey(key)));
                if(result == 0) { return; }
            } else if(val instanceof Integer) {
                // Compares numerically. For example, 3 over a stored 3 returns here and the setter
                // never runs.
                int result = (((Integer)val).compareTo((Integer)this.getValueForKey(key)));
                if(result == 0) { return; }
            } else if(val instanceof String) {
                // An exact, case-sensitive match. Writing Smith over smith still reaches the
                // setter.
                boolean result = (((String)val).equals(this.getValueForKey(key)));
                if(result) { return; }
            } else if(val instanceof Date) {
                // Equal means the same millisecond. A Date one millisecond later is treated as a
                // change.
                int result = (((Date)val).compareTo((Date)this.getValueForKey(key)));
                if(result == 0) { return; }
            }
        } else if (val == null && this.getValueForKey(key) == null) {
            return;
        }
        // Each cast follows the type given by getDataTypeForKey. A value of another class raises
        // ClassCastException at the cast, before the setter runs.
        if("abn".equals(key)) {
            this.setAbn((String)val);
            return;
        }
        if("allowEmail".equals(key)) {
            this.setAllowEmail((Boolean)val);
            return;
        }
        if("allowPost".equals(key)) {
            this.setAllowPost((Boolean)val);
            return;
        }
        if("allowSms".equals(key)) {
            this.setAllowSms((Boolean)val);
            return;
        }
        if("birthDate".equals(key)) {
            this.setBirthDate((Date)val);
            return;
        }
        if("createdOn".equals(key)) {
            this.setCreatedOn((Date)val);
            return;
        }
        if("deliveryStatusEmail".equals(key)) {
            this.setDeliveryStatusEmail((Integer)val);
            return;
        }
        if("deliveryStatusPost".equals(key)) {
            this.setDeliveryStatusPost((Integer)val);
            return;
        }
        if("deliveryStatusSms".equals(key)) {
            this.setDeliveryStatusSms((Integer)val);
            return;
        }
        if("email".equals(key)) {
            this.setEmail((String)val);
            return;
        }
        if("fax".equals(key)) {
            this.setFax((String)val);
            return;
        }
        if("firstName".equals(key)) {
            this.setFirstName((String)val);
            return;
        }
        if("homePhone".equals(key)) {
            this.setHomePhone((String)val);
            return;
        }
        if("id".equals(key)) {
            this.setId((Long)val);
            return;
        }
        if("isCompany".equals(key)) {
            this.setIsCompany((Boolean)val);
            return;
        }
        if("isMale".equals(key)) {
            this.setIsMale((Boolean)val);
            return;
        }
        if("isStudent".equals(key)) {
            this.setIsStudent((Boolean)val);
            return;
        }
        if("isTutor".equals(key)) {
            this.setIsTutor((Boolean)val);
            return;
        }
        if("lastName".equals(key)) {
            this.setLastName((String)val);
            return;
        }
        if("message".equals(key)) {
            this.setMessage((String)val);
            return;
        }
        if("mobilePhone".equals(key)) {
            this.setMobilePhone((String)val);
            return;
        }
        if("modifiedOn".equals(key)) {
            this.setModifiedOn((Date)val);
            return;
        }
        if("notes".equals(key)) {
            this.setNotes((String)val);
            return;
        }
        if("postcode".equals(key)) {
            this.setPostcode((String)val);
            return;
        }
        if("state".equals(key)) {
            this.setState((String)val);
            return;
        }
        if("street".equals(key)) {
            this.setStreet((String)val);
            return;
        }
        if("suburb".equals(key)) {
            this.setSuburb((String)val);
            return;
        }
        if("tfn".equals(key)) {
            this.setTfn((String)val);
            return;
        }
        if("uniqueCode".equals(key)) {
            this.setUniqueCode((String)val);
            return;
        }
        if("webPassword".equals(key)) {
            this.setWebPassword((String)val);
            return;
        }
        if("willowId".equals(key)) {
            this.setWillowId((Long)val);
            return;
        }
        if("workPhone".equals(key)) {
            this.setWorkPhone((String)val);
            return;
        }
        // The three to-one keys go to setters that move the target into this contact's context.
        if("country".equals(key)) {
            this.setCountry((Country)val);
            return;
        }
        if("student".equals(key)) {
            this.setStudent((Student)val);
            return;
        }
        if("tutor".equals(key)) {
            this.setTutor((Tutor)val);
            return;
        }
        // Any other key, including every to-many name, is passed to the superclass.
        super.setValueForKey(key, val);
    }

    /**
     * Dispatches by key to the matching getter, so every keyed read also goes through
     * prepareForAccess. To-many keys yield the read-only copies, and to-one keys yield the related
     * object or null. A null key matches no literal and goes to the superclass.
     */
    @Override
    public Object getValueForKey(String key) {
        if("abn".equals(key)) {
            return this.getAbn();
        }
        if("allowEmail".equals(key)) {
            return this.getAllowEmail();
        }
        if("allowPost".equals(key)) {
            return this.getAllowPost();
        }
        if("allowSms".equals(key)) {
            return this.getAllowSms();
        }
        if("birthDate".equals(key)) {
            return this.getBirthDate();
        }
        if("createdOn".equals(key)) {
            return this.getCreatedOn();
        }
        if("deliveryStatusEmail".equals(key)) {
            return this.getDeliveryStatusEmail();
        }
        if("deliveryStatusPost".equals(key)) {
            return this.getDeliveryStatusPost();
        }
        if("deliveryStatusSms".equals(key)) {
            return this.getDeliveryStatusSms();
        }
        if("email".equals(key)) {
            return this.getEmail();
        }
        if("fax".equals(key)) {
            return this.getFax();
        }
        if("firstName".equals(key)) {
            return this.getFirstName();
        }
        if("homePhone".equals(key)) {
            return this.getHomePhone();
        }
        if("id".equals(key)) {
            return this.getId();
        }
        if("isCompany".equals(key)) {
            return this.getIsCompany();
        }
        if("isMale".equals(key)) {
            return this.getIsMale();
        }
        if("isStudent".equals(key)) {
            return this.getIsStudent();
        }
        if("isTutor".equals(key)) {
            return this.getIsTutor();
        }
        if("lastName".equals(key)) {
            return this.getLastName();
        }
        if("message".equals(key)) {
            return this.getMessage();
        }
        if("mobilePhone".equals(key)) {
            return this.getMobilePhone();
        }
        if("modifiedOn".equals(key)) {
            return this.getModifiedOn();
        }
        if("notes".equals(key)) {
            return this.getNotes();
        }
        if("postcode".equals(key)) {
            return this.getPostcode();
        }
        if("state".equals(key)) {
            return this.getState();
        }
        if("street".equals(key)) {
            return this.getStreet();
        }
        if("suburb".equals(key)) {
            return this.getSuburb();
        }
        if("tfn".equals(key)) {
            return this.getTfn();
        }
        if("uniqueCode".equals(key)) {
            return this.getUniqueCode();
        }
        if("webPassword".equals(key)) {
            return this.getWebPassword();
        }
        if("willowId".equals(key)) {
            return this.getWillowId();
        }
        if("workPhone".equals(key)) {
            return this.getWorkPhone();
        }
        if("attachmentRelations".equals(key)) {
            return this.getAttachmentRelations();
        }
        if("classCosts".equals(key)) {
            return this.getClassCosts();
        }
        if("contactDuplicate1".equals(key)) {
            return this.getContactDuplicate1();
        }
        if("contactDuplicate2".equals(key)) {
            return this.getContactDuplicate2();
        }
        if("country".equals(key)) {
            return this.getCountry();
        }
        if("customFields".equals(key)) {
            return this.getCustomFields();
        }
        if("fromContacts".equals(key)) {
            return this.getFromContacts();
        }
        if("invoices".equals(key)) {
            return this.getInvoices();
        }
        if("memberships".equals(key)) {
            return this.getMemberships();
        }
        if("messages".equals(key)) {
            return this.getMessages();
        }
        if("paymentsIn".equals(key)) {
            return this.getPaymentsIn();
        }
        if("paymentsOut".equals(key)) {
            return this.getPaymentsOut();
        }
        if("payslips".equals(key)) {
            return this.getPayslips();
        }
        if("student".equals(key)) {
            return this.getStudent();
        }
        if("taggingRelations".equals(key)) {
            return this.getTaggingRelations();
        }
        if("toContacts".equals(key)) {
            return this.getToContacts();
        }
        if("tutor".equals(key)) {
            return this.getTutor();
        }
        if("unavailableRuleRelations".equals(key)) {
            return this.getUnavailableRuleRelations();
        }
        // Keys not handled by this class are answered by the superclass.
        return super.getValueForKey(key);
    }

    /**
     * Adds val to a to-many property unless an equal element is already there. Example: invoices
     * holds [A, B]; adding B returns at i = 1 with no change, while adding C reaches
     * addToInvoices. A null key returns at once.
     */
    @Override
    public void addValueForKey(String key, Object val) {
        if(key == null) { return; }
        // The current value comes through getValueForKey, which returns a copy, so the scan never
        // changes the backing list. The cast to List fails with ClassCastException for a key whose
        // value is not a list.
        List list = (List)this.getValueForKey(key);
        // A null list skips the scan, so the value goes straight to dispatch.
        if(list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Equality is decided by the stored element's own equals method.
                if(list.get(i).equals(val)) {
                    return;
                }
            }
        }
        if("attachmentRelations".equals(key)) {
            this.addToAttachmentRelations((ContactAttachmentRelation)val);
            return;
        }
        if("classCosts".equals(key)) {
            this.addToClassCosts((ClassCost)val);
            return;
        }
        if("contactDuplicate1".equals(key)) {
            this.addToContactDuplicate1((ContactDuplicate)val);
            return;
        }
        if("contactDuplicate2".equals(key)) {
            this.addToContactDuplicate2((ContactDuplicate)val);
            return;
        }
        if("customFields".equals(key)) {
            this.addToCustomFields((CustomField)val);
            return;
        }
        if("fromContacts".equals(key)) {
            this.addToFromContacts((ContactRelation)val);
            return;
        }
        if("invoices".equals(key)) {
            this.addToInvoices((Invoice)val);
            return;
        }
        if("memberships".equals(key)) {
            this.addToMemberships((Membership)val);
            return;
        }
        if("messages".equals(key)) {
            this.addToMessages((MessagePerson)val);
            return;
        }
        if("paymentsIn".equals(key)) {
            this.addToPaymentsIn((PaymentIn)val);
            return;
        }
        if("paymentsOut".equals(key)) {
            this.addToPaymentsOut((PaymentOut)val);
            return;
        }
        if("payslips".equals(key)) {
            this.addToPayslips((Payslip)val);
            return;
        }
        if("taggingRelations".equals(key)) {
            this.addToTaggingRelations((ContactTagRelation)val);
            return;
        }
        if("toContacts".equals(key)) {
            this.addToToContacts((ContactRelation)val);
            return;
        }
        if("unavailableRuleRelations".equals(key)) {
            this.addToUnavailableRuleRelations((ContactUnavailableRuleRelation)val);
            return;
        }
        // Keys with no to-many branch here are passed to the superclass.
        super.addValueForKey(key, val);
    }

    /**
     * Dispatches to the matching removeFrom method without first checking that the value is
     * present. Removing a value that is not there leaves the list as it was. A null key returns at
     * once, and unknown keys go to the superclass.
     */
    @Override
    public void removeValueForKey(String key, Object val) {
        if(key == null) { return; }
        if("attachmentRelations".equals(key)) {
            this.removeFromAttachmentRelations((ContactAttachmentRelation)val);
            return;
        }
        if("classCosts".equals(key)) {
            this.removeFromClassCosts((ClassCost)val);
            return;
        }
        if("contactDuplicate1".equals(key)) {
            this.removeFromContactDuplicate1((ContactDuplicate)val);
            return;
        }
        if("contactDuplicate2".equals(key)) {
            this.removeFromContactDuplicate2((ContactDuplicate)val);
            return;
        }
        if("customFields".equals(key)) {
            this.removeFromCustomFields((CustomField)val);
            return;
        }
        if("fromContacts".equals(key)) {
            this.removeFromFromContacts((ContactRelation)val);
            return;
        }
        if("invoices".equals(key)) {
            this.removeFromInvoices((Invoice)val);
            return;
        }
        if("memberships".equals(key)) {
            this.removeFromMemberships((Membership)val);
            return;
        }
        if("messages".equals(key)) {
            this.removeFromMessages((MessagePerson)val);
            return;
        }
        if("paymentsIn".equals(key)) {
            this.removeFromPaymentsIn((PaymentIn)val);
            return;
        }
        if("paymentsOut".equals(key)) {
            this.removeFromPaymentsOut((PaymentOut)val);
            return;
        }
        if("payslips".equals(key)) {
            this.removeFromPayslips((Payslip)val);
            return;
        }
        if("taggingRelations".equals(key)) {
            this.removeFromTaggingRelations((ContactTagRelation)val);
            return;
        }
        if("toContacts".equals(key)) {
            this.removeFromToContacts((ContactRelation)val);
            return;
        }
        if("unavailableRuleRelations".equals(key)) {
            this.removeFromUnavailableRuleRelations((ContactUnavailableRuleRelation)val);
            return;
        }
        super.removeValueForKey(key, val);
    }

    /**
     * Adds one failure for each string attribute longer than its limit and does not stop at the
     * first. A 60-character abn and a 30-character fax give two failures, after which the
     * superclass adds its own. Null values pass every check. Lengths count Java chars, so a
     * character outside the Basic Multilingual Plane counts as two.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // Each check calls the getter twice, and each call goes through prepareForAccess on the
        // attached context.
        if (getAbn() != null
        && getAbn().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, "abn", "The maximum width for this field is 50."));
        }
        if (getEmail() != null
        && getEmail().length() > 512) {
            result.addFailure(ValidationFailure.validationFailure(this, "email", "The maximum width for this field is 512."));
        }
        if (getFax() != null
        && getFax().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "fax", "The maximum width for this field is 20."));
        }
        if (getFirstName() != null
        && getFirstName().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, "firstName", "The maximum width for this field is 256."));
        }
        if (getHomePhone() != null
        && getHomePhone().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "homePhone", "The maximum width for this field is 20."));
        }
        if (getLastName() != null
        && getLastName().length() > 256) {
            result.addFailure(ValidationFailure.validationFailure(this, "lastName", "The maximum width for this field is 256."));
        }
        if (getMessage() != null
        && getMessage().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, "message", "The maximum width for this field is 500."));
        }
        if (getMobilePhone() != null
        && getMobilePhone().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "mobilePhone", "The maximum width for this field is 20."));
        }
        // The widest limit in this method. For example, a 32000-character note passes and a
        // 32001-character note fails.
        if (getNotes() != null
        && getNotes().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, "notes", "The maximum width for this field is 32000."));
        }
        if (getPostcode() != null
        && getPostcode().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "postcode", "The maximum width for this field is 20."));
        }
        if (getState() != null
        && getState().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "state", "The maximum width for this field is 20."));
        }
        if (getStreet() != null
        && getStreet().length() > 1000) {
            result.addFailure(ValidationFailure.validationFailure(this, "street", "The maximum width for this field is 1000."));
        }
        if (getSuburb() != null
        && getSuburb().length() > 128) {
            result.addFailure(ValidationFailure.validationFailure(this, "suburb", "The maximum width for this field is 128."));
        }
        if (getTfn() != null
        && getTfn().length() > 64) {
            result.addFailure(ValidationFailure.validationFailure(this, "tfn", "The maximum width for this field is 64."));
        }
        // uniqueCode and webPassword share the narrowest limit here, 16 characters.
        if (getUniqueCode() != null
        && getUniqueCode().length() > 16) {
            result.addFailure(ValidationFailure.validationFailure(this, "uniqueCode", "The maximum width for this field is 16."));
        }
        // Checks the stored string as it is. A value of exactly 16 characters passes.
        if (getWebPassword() != null
        && getWebPassword().length() > 16) {
            result.addFailure(ValidationFailure.validationFailure(this, "webPassword", "The maximum width for this field is 16."));
        }
        if (getWorkPhone() != null
        && getWorkPhone().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "workPhone", "The maximum width for this field is 20."));
        }
        // Superclass validation runs after the local checks, so its failures are added to the
        // result after these.
        super.validateForSave(result);
    }

}
