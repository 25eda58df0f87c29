/*
 * Holds the persisted state of a user record (timestamps, names, email, login, password, active
 * and admin flags) and its links to roles, class costs, contact duplicates, messages, invoices,
 * preferences, saved finds and one site. Each accessor first asks the attached object context to
 * prepare the property for access. Each column setter then reports the old and new value through
 * propertyChanged so the context records the edit. To-many links are read as read-only copies and
 * changed only through the addTo and removeFrom methods, which first move the incoming object into
 * this object's context. The string-keyed methods route by property name to these typed methods
 * and pass unknown keys to the superclass; validateForSave adds column width checks before the
 * superclass checks.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.ClassCost;
import ish.oncourse.cayenne.ContactDuplicate;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Site;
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
 * Abstract, so it is only used through a concrete subclass. KeyCoding is met by the four
 * string-keyed methods near the end, which map property names onto the typed accessors below.
 */
public abstract class _SystemUser extends PersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L; 

    /**
     * Each constant is the exact name given to the object context and accepted by the string-keyed
     * methods. The static block below repeats the same literals, so renaming a property means
     * changing the constant, its literal there and its branch in each dispatch method.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String EMAIL_PROPERTY = "email";
    public static final String FIRST_NAME_PROPERTY = "firstName";
    public static final String ID_PROPERTY = "id";
    public static final String IS_ACTIVE_PROPERTY = "isActive";
    public static final String IS_ADMIN_PROPERTY = "isAdmin";
    public static final String LAST_LOGIN_ON_PROPERTY = "lastLoginOn";
    public static final String LAST_NAME_PROPERTY = "lastName";
    public static final String LOGIN_PROPERTY = "login";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String PASSWORD_PROPERTY = "password";
    public static final String ACL_ROLES_PROPERTY = "aclRoles";
    public static final String CLASS_COSTS_PROPERTY = "classCosts";
    public static final String CONTACT_DUPLICATES_PROPERTY = "contactDuplicates";
    public static final String CREATED_MESSAGES_PROPERTY = "createdMessages";
    public static final String DEFAULT_ADMINISTRATION_CENTRE_PROPERTY = "defaultAdministrationCentre";
    public static final String INVOICES_CREATED_PROPERTY = "invoicesCreated";
    public static final String PREFERENCES_PROPERTY = "preferences";
    public static final String SAVED_FINDS_PROPERTY = "savedFinds";

    /**
     * Filled once in the static block and never replaced. It lists plain columns first and
     * relationships after, each group in alphabetical order.
     */
    public static final Set<String> _PropertyKeys;
	    /**
	     * Returns the shared unmodifiable set itself, not a copy, so every caller sees the same
	     * order and none can alter it.
	     */
	    public static Set<String> getEntityPropertyKeys() { return _PropertyKeys; }

    static {
        // Create a set with ordering guaranteed.
        Set<String> PROPERTY_KEYS = new LinkedHashSet<String>();

	        // LinkedHashSet keeps insertion order, so iteration yields these names in the order
	        // added here. For example, "createdOn" comes first and "savedFinds" comes last.
	        PROPERTY_KEYS.add("createdOn");
	        PROPERTY_KEYS.add("email");
	        PROPERTY_KEYS.add("firstName");
	        PROPERTY_KEYS.add("id");
	        PROPERTY_KEYS.add("isActive");
	        PROPERTY_KEYS.add("isAdmin");
	        PROPERTY_KEYS.add("lastLoginOn");
	        PROPERTY_KEYS.add("lastName");
	        PROPERTY_KEYS.add("login");
	        PROPERTY_KEYS.add("modifiedOn");
	        PROPERTY_KEYS.add("password");
	        PROPERTY_KEYS.add("aclRoles");
	        PROPERTY_KEYS.add("classCosts");
	        PROPERTY_KEYS.add("contactDuplicates");
	        PROPERTY_KEYS.add("createdMessages");
	        PROPERTY_KEYS.add("defaultAdministrationCentre");
	        PROPERTY_KEYS.add("invoicesCreated");
	        PROPERTY_KEYS.add("preferences");
	        PROPERTY_KEYS.add("savedFinds");

        // Make immutable.
        _PropertyKeys = Collections.unmodifiableSet(PROPERTY_KEYS);
    }

    /**
     * Plain column values, read and written only through the accessors below so the object context
     * is told about every access and change.
     */
    private Date createdOn;
    private String email;
    private String firstName;
    private Long id;
    private Boolean isActive;
    private Boolean isAdmin;
    private Date lastLoginOn;
    private String lastName;
    private String login;
    private Date modifiedOn;
    private String password;
    /**
     * To-many relationship lists. The getters never hand these lists out; they return copies, so
     * any change has to go through the matching addTo or removeFrom method.
     */
    private List<ACLRole> aclRoles;
    private List<ClassCost> classCosts;
    private List<ContactDuplicate> contactDuplicates;
    private List<Message> createdMessages;
    /**
     * Holds the single linked site as a Cayenne ValueHolder rather than a direct reference, so the
     * value is read and written through getValue and setValue.
     */
    private ValueHolder defaultAdministrationCentre;
    private List<Invoice> invoicesCreated;
    private List<Preference> preferences;
    private List<SavedFind> savedFinds;

    /**
     * The column getters all follow this shape; the value is stored in the field, and the context
     * call only runs when the object is attached to a context.
     */
    public Date getCreatedOn() {
        if (this.objectContext != null) {
            // Gives the context a chance to resolve a hollow object before the field is read. The
            // false flag is passed for every plain column, and true is passed for every
            // relationship.
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        return this.createdOn;
    }

    /**
     * The column setters all follow this shape: prepare, swap the field, then notify the context.
     * A detached object (null context) just has its field replaced, and no change is recorded.
     */
    public void setCreatedOn(Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_ON_PROPERTY, false);
        }

        // Captured before the assignment so the context receives both the previous and the new
        // value. The setter itself does no equality check, so setting the same value still reports
        // a change.
        Object oldValue = this.createdOn;
        this.createdOn = createdOn;

        if (this.objectContext != null) {

            // Lets the context register this object as modified so the new value is included in
            // the next commit.
            this.objectContext.propertyChanged(this, CREATED_ON_PROPERTY, oldValue, createdOn);

        }
    }

    public String getEmail() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EMAIL_PROPERTY, false);
        }

        return this.email;
    }

    public void setEmail(String email) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, EMAIL_PROPERTY, false);
        }

        Object oldValue = this.email;
        this.email = email;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, EMAIL_PROPERTY, oldValue, email);

        }
    }

    public String getFirstName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FIRST_NAME_PROPERTY, false);
        }

        return this.firstName;
    }

    public void setFirstName(String firstName) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, FIRST_NAME_PROPERTY, false);
        }

        Object oldValue = this.firstName;
        this.firstName = firstName;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, FIRST_NAME_PROPERTY, oldValue, firstName);

        }
    }

    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }

        return this.id;
    }

    public void setId(Long id) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ID_PROPERTY, false);
        }

        Object oldValue = this.id;
        this.id = id;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, ID_PROPERTY, oldValue, id);

        }
    }

    public Boolean getIsActive() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false);
        }

        return this.isActive;
    }

    public void setIsActive(Boolean isActive) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ACTIVE_PROPERTY, false);
        }

        Object oldValue = this.isActive;
        this.isActive = isActive;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, IS_ACTIVE_PROPERTY, oldValue, isActive);

        }
    }

    public Boolean getIsAdmin() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ADMIN_PROPERTY, false);
        }

        return this.isAdmin;
    }

    public void setIsAdmin(Boolean isAdmin) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, IS_ADMIN_PROPERTY, false);
        }

        Object oldValue = this.isAdmin;
        this.isAdmin = isAdmin;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, IS_ADMIN_PROPERTY, oldValue, isAdmin);

        }
    }

    public Date getLastLoginOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LAST_LOGIN_ON_PROPERTY, false);
        }

        return this.lastLoginOn;
    }

    public void setLastLoginOn(Date lastLoginOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LAST_LOGIN_ON_PROPERTY, false);
        }

        Object oldValue = this.lastLoginOn;
        this.lastLoginOn = lastLoginOn;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, LAST_LOGIN_ON_PROPERTY, oldValue, lastLoginOn);

        }
    }

    public String getLastName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LAST_NAME_PROPERTY, false);
        }

        return this.lastName;
    }

    public void setLastName(String lastName) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LAST_NAME_PROPERTY, false);
        }

        Object oldValue = this.lastName;
        this.lastName = lastName;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, LAST_NAME_PROPERTY, oldValue, lastName);

        }
    }

    public String getLogin() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LOGIN_PROPERTY, false);
        }

        return this.login;
    }

    public void setLogin(String login) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, LOGIN_PROPERTY, false);
        }

        Object oldValue = this.login;
        this.login = login;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, LOGIN_PROPERTY, oldValue, login);

        }
    }

    public Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        return this.modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, MODIFIED_ON_PROPERTY, false);
        }

        Object oldValue = this.modifiedOn;
        this.modifiedOn = modifiedOn;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, MODIFIED_ON_PROPERTY, oldValue, modifiedOn);

        }
    }

    public String getPassword() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PASSWORD_PROPERTY, false);
        }

        return this.password;
    }

    public void setPassword(String password) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PASSWORD_PROPERTY, false);
        }

        Object oldValue = this.password;
        this.password = password;

        if (this.objectContext != null) {

            this.objectContext.propertyChanged(this, PASSWORD_PROPERTY, oldValue, password);

        }
    }

    /**
     * Relationship getters pass true for the access flag so the context can resolve the lazily
     * loaded relationship before the list is copied.
     */
    public List<ACLRole> getAclRoles() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACL_ROLES_PROPERTY, true);
        }

        // Copies the list and wraps the copy as unmodifiable. Later adds or removes on this user
        // don't show up in a list already returned, and calling add on the result throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<>(this.aclRoles));
    }

    /**
     * Adds one role to the user's role list; addValueForKey calls this only after it finds no
     * equal element already present.
     */
    public void addToAclRoles(ACLRole obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                // Looks up the instance with the same object id inside this user's context, so the
                // list only holds objects registered in that context. A detached user skips this
                // and stores the argument as given.
                obj = (ACLRole) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, ACL_ROLES_PROPERTY, true);
        }

        // Plain List.add, so calling this method directly with an object already in the list adds
        // it a second time; only addValueForKey screens out duplicates.
        this.aclRoles.add(obj);
    }

    /**
     * The argument is not moved into this user's context first, so removal relies on List.remove
     * finding an element equal to it. If none matches, the list is left unchanged.
     */
    public void removeFromAclRoles(ACLRole obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, ACL_ROLES_PROPERTY, true);
        }

        // Only the first equal element is removed.
        this.aclRoles.remove(obj);
    }

    public List<ClassCost> getClassCosts() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.classCosts));
    }

    public void addToClassCosts(ClassCost obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (ClassCost) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }

        this.classCosts.add(obj);
    }

    public void removeFromClassCosts(ClassCost obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CLASS_COSTS_PROPERTY, true);
        }

        this.classCosts.remove(obj);
    }

    public List<ContactDuplicate> getContactDuplicates() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_DUPLICATES_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.contactDuplicates));
    }

    public void addToContactDuplicates(ContactDuplicate obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (ContactDuplicate) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, CONTACT_DUPLICATES_PROPERTY, true);
        }

        this.contactDuplicates.add(obj);
    }

    public void removeFromContactDuplicates(ContactDuplicate obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CONTACT_DUPLICATES_PROPERTY, true);
        }

        this.contactDuplicates.remove(obj);
    }

    public List<Message> getCreatedMessages() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_MESSAGES_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.createdMessages));
    }

    public void addToCreatedMessages(Message obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (Message) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, CREATED_MESSAGES_PROPERTY, true);
        }

        this.createdMessages.add(obj);
    }

    public void removeFromCreatedMessages(Message obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, CREATED_MESSAGES_PROPERTY, true);
        }

        this.createdMessages.remove(obj);
    }

    /**
     * Returns the site held in the value holder, cast to Site, after the context has had a chance
     * to resolve the to-one relationship.
     */
    public Site getDefaultAdministrationCentre() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, DEFAULT_ADMINISTRATION_CENTRE_PROPERTY, true);
        }

        return (Site)this.defaultAdministrationCentre.getValue();
    }

    /**
     * Unlike the list add methods, the site is localized before the object context check. The
     * local copy comes from getObjectContext rather than the objectContext field.
     */
    public void setDefaultAdministrationCentre(Site obj) {
        if (obj != null) {
            // Replaces the given site with the instance that has the same object id in this user's
            // context. A null argument skips the lookup and clears the link.
            obj = (Site)this.getObjectContext().localObject(obj.getObjectId(), null);
        }

        if (this.objectContext != null) {

            this.objectContext.prepareForAccess(this, DEFAULT_ADMINISTRATION_CENTRE_PROPERTY, true);

        }

        // The value holder receives the site, or null.
        this.defaultAdministrationCentre.setValue(obj);
    }

    public List<Invoice> getInvoicesCreated() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICES_CREATED_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.invoicesCreated));
    }

    public void addToInvoicesCreated(Invoice obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (Invoice) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, INVOICES_CREATED_PROPERTY, true);
        }

        this.invoicesCreated.add(obj);
    }

    public void removeFromInvoicesCreated(Invoice obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, INVOICES_CREATED_PROPERTY, true);
        }

        this.invoicesCreated.remove(obj);
    }

    public List<Preference> getPreferences() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PREFERENCES_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.preferences));
    }

    public void addToPreferences(Preference obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (Preference) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, PREFERENCES_PROPERTY, true);
        }

        this.preferences.add(obj);
    }

    public void removeFromPreferences(Preference obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, PREFERENCES_PROPERTY, true);
        }

        this.preferences.remove(obj);
    }

    public List<SavedFind> getSavedFinds() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SAVED_FINDS_PROPERTY, true);
        }

        return Collections.unmodifiableList(new ArrayList<>(this.savedFinds));
    }

    public void addToSavedFinds(SavedFind obj) {
        if (this.objectContext != null) {

            if (obj != null) {

                obj = (SavedFind) objectContext.localObject(obj.getObjectId(), null);

            }

            this.objectContext.prepareForAccess(this, SAVED_FINDS_PROPERTY, true);
        }

        this.savedFinds.add(obj);
    }

    public void removeFromSavedFinds(SavedFind obj) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, SAVED_FINDS_PROPERTY, true);
        }

        this.savedFinds.remove(obj);
    }

	/**
	 * Static lookup from property name to Java type. For to-many keys it returns the element type,
	 * not List; for example, "aclRoles" gives ACLRole.class and "email" gives String.class.
	 */
	public static Class<?> getDataTypeForKey(String key) {
		if (CREATED_ON_PROPERTY.equals(key)) {		return java.util.Date.class;	}
		if (EMAIL_PROPERTY.equals(key)) {		return java.lang.String.class;	}
		if (FIRST_NAME_PROPERTY.equals(key)) {		return java.lang.String.class;	}
		if (ID_PROPERTY.equals(key)) {		return java.lang.Long.class;	}
		if (IS_ACTIVE_PROPERTY.equals(key)) {		return java.lang.Boolean.class;	}
		if (IS_ADMIN_PROPERTY.equals(key)) {		return java.lang.Boolean.class;	}
		if (LAST_LOGIN_ON_PROPERTY.equals(key)) {		return java.util.Date.class;	}
		if (LAST_NAME_PROPERTY.equals(key)) {		return java.lang.String.class;	}
		if (LOGIN_PROPERTY.equals(key)) {		return java.lang.String.class;	}
		if (MODIFIED_ON_PROPERTY.equals(key)) {		return java.util.Date.class;	}
		if (PASSWORD_PROPERTY.equals(key)) {		return java.lang.String.class;	}
		if (ACL_ROLES_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.ACLRole.class;	}
		if (CLASS_COSTS_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.ClassCost.class;	}
		if (CONTACT_DUPLICATES_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.ContactDuplicate.class;	}
		if (CREATED_MESSAGES_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.Message.class;	}
		if (DEFAULT_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.Site.class;	}
		if (INVOICES_CREATED_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.Invoice.class;	}
		if (PREFERENCES_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.Preference.class;	}
		if (SAVED_FINDS_PROPERTY.equals(key)) {		return ish.oncourse.cayenne.SavedFind.class;	}

		   // Any name not matched above, including null, is resolved by the superclass.
		   return PersistentObject.getDataTypeForKey(key);
	}


    /**
     * Generic setter used through KeyCoding. It ignores a null key, skips writes that would not
     * change the value, and routes to the typed setter for the key.
     */
    @Override
    public void setValueForKey(String key, Object value) {

        if(null == key) {
            return;
        }

        // The new value is compared with the current one read through getValueForKey. The
        // comparison is only made for BigDecimal, Integer, String and Date values. Long and
        // Boolean values, such as id or isAdmin, always fall through to the setter.
        if ((null != value && null != this.getValueForKey(key))) {
            // BigDecimal uses compareTo, so scale is ignored. For example, 1.0 against a stored
            // 1.00 compares as 0 and the write is skipped.
            if (value instanceof BigDecimal) {
                if (((BigDecimal) value).compareTo((BigDecimal) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof Integer) {
                if (((Integer) value).compareTo((Integer) this.getValueForKey(key)) == 0) {
                    return;
                }
            } else if (value instanceof String) {
                // A string equal to the stored one, for example "jo" against "jo", returns here,
                // so setLogin is not called and the context sees no change.
                if (((String) value).equals(this.getValueForKey(key))) {
                    return;
                }
            } else if (value instanceof Date) {
                // Dates are compared by instant through compareTo, so two Date objects for the
                // same millisecond count as unchanged.
                if (((Date) value).compareTo((Date) this.getValueForKey(key)) == 0) {
                    return;
                }
            }
        } else if(null == value && null == this.getValueForKey(key)) {
            return;
        }

        // Only the plain columns and the single site link are settable here. To-many keys reach
        // the superclass and need addValueForKey or removeValueForKey instead.
        if (CREATED_ON_PROPERTY.equals(key)) {
                this.setCreatedOn((Date) value);
                return;
        }
        if (EMAIL_PROPERTY.equals(key)) {
                this.setEmail((String) value);
                return;
        }
        if (FIRST_NAME_PROPERTY.equals(key)) {
                this.setFirstName((String) value);
                return;
        }
        if (ID_PROPERTY.equals(key)) {
                // The cast follows the declared type of each property. A value of another class,
                // for example an Integer for id, fails with ClassCastException at the cast.
                this.setId((Long) value);
                return;
        }
        if (IS_ACTIVE_PROPERTY.equals(key)) {
                this.setIsActive((Boolean) value);
                return;
        }
        if (IS_ADMIN_PROPERTY.equals(key)) {
                this.setIsAdmin((Boolean) value);
                return;
        }
        if (LAST_LOGIN_ON_PROPERTY.equals(key)) {
                this.setLastLoginOn((Date) value);
                return;
        }
        if (LAST_NAME_PROPERTY.equals(key)) {
                this.setLastName((String) value);
                return;
        }
        if (LOGIN_PROPERTY.equals(key)) {
                this.setLogin((String) value);
                return;
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
                this.setModifiedOn((Date) value);
                return;
        }
        if (PASSWORD_PROPERTY.equals(key)) {
                this.setPassword((String) value);
                return;
        }
        if (DEFAULT_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
                // Routes through setDefaultAdministrationCentre, so the site is moved into this
                // user's context before it is stored.
                this.setDefaultAdministrationCentre((Site) value);
                return;
        }

        // Keys not defined on this class are handled by the superclass.
        super.setValueForKey(key,value);
    }


    /**
     * Generic getter that routes by name to the typed getters, so each read goes through the same
     * context preparation as a direct call.
     */
    @Override
    public Object getValueForKey(String key) {

        if (CREATED_ON_PROPERTY.equals(key)) {
          return this.getCreatedOn();
        }
        if (EMAIL_PROPERTY.equals(key)) {
          return this.getEmail();
        }
        if (FIRST_NAME_PROPERTY.equals(key)) {
          return this.getFirstName();
        }
        if (ID_PROPERTY.equals(key)) {
          return this.getId();
        }
        if (IS_ACTIVE_PROPERTY.equals(key)) {
          return this.getIsActive();
        }
        if (IS_ADMIN_PROPERTY.equals(key)) {
          return this.getIsAdmin();
        }
        if (LAST_LOGIN_ON_PROPERTY.equals(key)) {
          return this.getLastLoginOn();
        }
        if (LAST_NAME_PROPERTY.equals(key)) {
          return this.getLastName();
        }
        if (LOGIN_PROPERTY.equals(key)) {
          return this.getLogin();
        }
        if (MODIFIED_ON_PROPERTY.equals(key)) {
          return this.getModifiedOn();
        }
        if (PASSWORD_PROPERTY.equals(key)) {
          return this.getPassword();
        }
        if (ACL_ROLES_PROPERTY.equals(key)) {
          // To-many keys return the unmodifiable copies built by the list getters. A caller can
          // read them, but writing to them throws.
          return this.getAclRoles();
        }
        if (CLASS_COSTS_PROPERTY.equals(key)) {
          return this.getClassCosts();
        }
        if (CONTACT_DUPLICATES_PROPERTY.equals(key)) {
          return this.getContactDuplicates();
        }
        if (CREATED_MESSAGES_PROPERTY.equals(key)) {
          return this.getCreatedMessages();
        }
        if (DEFAULT_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
          return this.getDefaultAdministrationCentre();
        }
        if (INVOICES_CREATED_PROPERTY.equals(key)) {
          return this.getInvoicesCreated();
        }
        if (PREFERENCES_PROPERTY.equals(key)) {
          return this.getPreferences();
        }
        if (SAVED_FINDS_PROPERTY.equals(key)) {
          return this.getSavedFinds();
        }

        // Names not defined here, including null, are passed to the superclass.
        return super.getValueForKey(key);
    }


    /**
     * Generic add for to-many links. It ignores a null key, refuses a value already present in the
     * list, and routes the rest to the matching addTo method.
     */
    @Override
    public void addValueForKey(String key, Object value) {

        if(null == key) {
            return;
        }

        // Reads the current list through getValueForKey, which gives a copy. The duplicate scan
        // below therefore looks at a snapshot taken at this moment.
        final List l = (List)this.getValueForKey(key);
        if(null != l) {
            for(int i = 0; i < l.size(); i++) {
                // Matching uses equals on each list element in turn. For example, adding a
                // preference already in preferences returns here and leaves the list as it was.
                if(l.get(i).equals(value)) {
                    return;    // element already in list
                }
            }
        }

        // Only the to-many keys are handled; defaultAdministrationCentre has no branch here and is
        // set through setValueForKey.
        if (ACL_ROLES_PROPERTY.equals(key)) {
                this.addToAclRoles((ACLRole) value);
                return;
        }
        if (CLASS_COSTS_PROPERTY.equals(key)) {
                this.addToClassCosts((ClassCost) value);
                return;
        }
        if (CONTACT_DUPLICATES_PROPERTY.equals(key)) {
                this.addToContactDuplicates((ContactDuplicate) value);
                return;
        }
        if (CREATED_MESSAGES_PROPERTY.equals(key)) {
                this.addToCreatedMessages((Message) value);
                return;
        }
        if (INVOICES_CREATED_PROPERTY.equals(key)) {
                this.addToInvoicesCreated((Invoice) value);
                return;
        }
        if (PREFERENCES_PROPERTY.equals(key)) {
                this.addToPreferences((Preference) value);
                return;
        }
        if (SAVED_FINDS_PROPERTY.equals(key)) {
                this.addToSavedFinds((SavedFind) value);
                return;
        }

        // Keys not defined on this class are passed to the superclass.
        super.addValueForKey(key,value);
    }


    /**
     * Generic remove for to-many links. It ignores a null key and routes each relationship name to
     * its removeFrom method. No membership check is made, because List.remove already does nothing
     * when no equal element exists.
     */
    @Override
    public void removeValueForKey(String key, Object value) {

	    if(null == key) {
		    return;
	    }

	    if (ACL_ROLES_PROPERTY.equals(key)) {
                this.removeFromAclRoles((ACLRole) value);
				return;
	    }
	    if (CLASS_COSTS_PROPERTY.equals(key)) {
                this.removeFromClassCosts((ClassCost) value);
				return;
	    }
	    if (CONTACT_DUPLICATES_PROPERTY.equals(key)) {
                this.removeFromContactDuplicates((ContactDuplicate) value);
				return;
	    }
	    if (CREATED_MESSAGES_PROPERTY.equals(key)) {
                this.removeFromCreatedMessages((Message) value);
				return;
	    }
	    if (INVOICES_CREATED_PROPERTY.equals(key)) {
                this.removeFromInvoicesCreated((Invoice) value);
				return;
	    }
	    if (PREFERENCES_PROPERTY.equals(key)) {
                this.removeFromPreferences((Preference) value);
				return;
	    }
	    if (SAVED_FINDS_PROPERTY.equals(key)) {
                this.removeFromSavedFinds((SavedFind) value);
				return;
	    }

	    // Keys not defined on this class are passed to the superclass.
	    super.removeValueForKey(key,value);
    }


    /**
     * Adds a failure for each string column longer than its width. Every check runs, so several
     * failures can be reported from one call, and null values pass.
     */
    @Override
    public void validateForSave(ValidationResult result) {

        // Width is counted in Java chars through length(). An email of 501 chars adds one failure
        // for "email", while one of exactly 500 passes.
        if (this.getEmail() != null && this.getEmail().length() > 500) {
            result.addFailure(ValidationFailure.validationFailure(this, "email", "The maximum width for this field is 500."));
        }
        if (this.getFirstName() != null && this.getFirstName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, "firstName", "The maximum width for this field is 100."));
        }
        if (this.getLastName() != null && this.getLastName().length() > 100) {
            result.addFailure(ValidationFailure.validationFailure(this, "lastName", "The maximum width for this field is 100."));
        }
        // Login is capped at 20 chars. A 21 char login adds a failure naming "login", and the
        // checks after it still run.
        if (this.getLogin() != null && this.getLogin().length() > 20) {
            result.addFailure(ValidationFailure.validationFailure(this, "login", "The maximum width for this field is 20."));
        }
        if (this.getPassword() != null && this.getPassword().length() > 128) {
            result.addFailure(ValidationFailure.validationFailure(this, "password", "The maximum width for this field is 128."));
        }
        // The superclass validation runs after the width checks and adds its failures to the same
        // result.
        super.validateForSave(result);

    }
    

}
