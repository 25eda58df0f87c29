/*
 * Defines the persisted fields of a site record: address text, directions, notes, map coordinates,
 * two flags, timestamps, ids, a to-one country and eight to-many lists. Every getter first calls
 * the object context's prepareForAccess so the record can be loaded before its field is read.
 * Every setter does the same, then reports the old and new values through propertyChanged so the
 * change can be recorded. A second layer addresses the same properties by string key, checking for
 * equal values or duplicate list members before it calls the typed accessors. validateForSave caps
 * the length of nine text fields and collects every breach before handing the result to the
 * superclass.
 */
package ish.oncourse.cayenne.glue;

import ish.foundation.KeyCoding;
import ish.oncourse.cayenne.Country;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.SiteAttachmentRelation;
import ish.oncourse.cayenne.SiteTagRelation;
import ish.oncourse.cayenne.SiteUnavailableRuleRelation;
import ish.oncourse.cayenne.SystemUser;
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
 * Abstract base that holds the state and key dispatch, with each accessor checking objectContext
 * for null so it also works on a record with no context.
 */
public abstract class _Site extends TaggableAttachablePersistentObject implements KeyCoding {

    private static final long serialVersionUID = 1L;
    /**
     * Attribute names used both as context property names and as KeyCoding keys, so renaming one
     * changes what the context and the key-based callers see.
     */
    public static final String CREATED_ON_PROPERTY = "createdOn";
    public static final String DRIVING_DIRECTIONS_PROPERTY = "drivingDirections";
    public static final String ID_PROPERTY = "id";
    public static final String IS_ADMINISTRATION_CENTRE_PROPERTY = "isAdministrationCentre";
    public static final String IS_SHOWN_ON_WEB_PROPERTY = "isShownOnWeb";
    public static final String LATITUDE_PROPERTY = "latitude";
    public static final String LONGITUDE_PROPERTY = "longitude";
    public static final String MODIFIED_ON_PROPERTY = "modifiedOn";
    public static final String NAME_PROPERTY = "name";
    public static final String NOTES_PROPERTY = "notes";
    public static final String POSTCODE_PROPERTY = "postcode";
    public static final String PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY = "publicTransportDirections";
    public static final String SPECIAL_INSTRUCTIONS_PROPERTY = "specialInstructions";
    public static final String STATE_PROPERTY = "state";
    public static final String STREET_PROPERTY = "street";
    public static final String SUBURB_PROPERTY = "suburb";
    public static final String WILLOW_ID_PROPERTY = "willowId";

    /**
     * Relationship names, passed to prepareForAccess with true and dispatched by the key methods;
     * country is the only to-one among them.
     */
    public static final String ATTACHMENT_RELATIONS_PROPERTY = "attachmentRelations";
    public static final String COUNTRY_PROPERTY = "country";
    public static final String PAYMENTS_IN_PROPERTY = "paymentsIn";
    public static final String PAYMENTS_OUT_PROPERTY = "paymentsOut";
    public static final String ROOMS_PROPERTY = "rooms";
    public static final String TAGGING_RELATIONS_PROPERTY = "taggingRelations";
    public static final String UNAVAILABLE_RULE_RELATIONS_PROPERTY = "unavailableRuleRelations";
    public static final String USERS_PROPERTY = "users";
    public static final String WAITING_LISTS_PROPERTY = "waitingLists";

    /**
     * Set of all 26 key names, 17 attributes followed by 9 relationships, in the order they are
     * added below.
     */
    public static final Set<String> _PropertyKeys;

    static {
        // A LinkedHashSet keeps insertion order, so callers that iterate the keys get attributes
        // before relationships.
        Set keys =  new LinkedHashSet();
        keys.add(CREATED_ON_PROPERTY);
        keys.add(DRIVING_DIRECTIONS_PROPERTY);
        keys.add(ID_PROPERTY);
        keys.add(IS_ADMINISTRATION_CENTRE_PROPERTY);
        keys.add(IS_SHOWN_ON_WEB_PROPERTY);
        keys.add(LATITUDE_PROPERTY);
        keys.add(LONGITUDE_PROPERTY);
        keys.add(MODIFIED_ON_PROPERTY);
        keys.add(NAME_PROPERTY);
        keys.add(NOTES_PROPERTY);
        keys.add(POSTCODE_PROPERTY);
        keys.add(PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY);
        keys.add(SPECIAL_INSTRUCTIONS_PROPERTY);
        keys.add(STATE_PROPERTY);
        keys.add(STREET_PROPERTY);
        keys.add(SUBURB_PROPERTY);
        keys.add(WILLOW_ID_PROPERTY);

        keys.add(ATTACHMENT_RELATIONS_PROPERTY);
        keys.add(COUNTRY_PROPERTY);
        keys.add(PAYMENTS_IN_PROPERTY);
        keys.add(PAYMENTS_OUT_PROPERTY);
        keys.add(ROOMS_PROPERTY);
        keys.add(TAGGING_RELATIONS_PROPERTY);
        keys.add(UNAVAILABLE_RULE_RELATIONS_PROPERTY);
        keys.add(USERS_PROPERTY);
        keys.add(WAITING_LISTS_PROPERTY);

        // Only this unmodifiable view is published and the local set is not kept anywhere else, so
        // the key set cannot change after class loading.
        _PropertyKeys = Collections.unmodifiableSet(keys);
    }


    /**
     * Backing fields for the attributes; code outside the typed accessors should not touch them
     * directly, or the context calls are skipped.
     */
    private java.util.Date createdOn;
    private String drivingDirections;
    private Long id;
    private Boolean isAdministrationCentre;
    private Boolean isShownOnWeb;
    private java.math.BigDecimal latitude;
    private java.math.BigDecimal longitude;
    private java.util.Date modifiedOn;
    private String name;
    private String notes;
    private String postcode;
    private String publicTransportDirections;
    private String specialInstructions;
    private String state;
    private String street;
    private String suburb;
    private Long willowId;

    /**
     * Backing lists for the to-many relationships; the getters hand out copies, so changes must go
     * through the addTo and removeFrom methods.
     */
    private List<SiteAttachmentRelation> attachmentRelations;
    /**
     * The to-one country is kept in a ValueHolder and read and written only through getValue and
     * setValue.
     */
    private ValueHolder country;
    private List<PaymentIn> paymentsIn;
    private List<PaymentOut> paymentsOut;
    private List<Room> rooms;
    private List<SiteTagRelation> taggingRelations;
    private List<SiteUnavailableRuleRelation> unavailableRuleRelations;
    private List<SystemUser> users;
    private List<WaitingList> waitingLists;


    /**
     * Each attribute getter passes false as the last argument, unlike the relationship getters,
     * then returns the field as it stands after the context has prepared the record.
     */
    public java.util.Date getCreatedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.CREATED_ON_PROPERTY, false);
        }
        return this.createdOn;
    }

    /**
     * Each setter calls prepareForAccess before reading the field, so the old value it captures is
     * the loaded one and not an unset placeholder.
     */
    public void setCreatedOn(java.util.Date createdOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.CREATED_ON_PROPERTY, false);
        }
        // The previous value is saved before the assignment because propertyChanged needs both
        // values, and after the assignment only the new one is left.
        java.util.Date oldCreatedOn = this.createdOn;
        this.createdOn = createdOn;
        // The change is reported only when a context exists; a record with no context just keeps
        // the new value.
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.CREATED_ON_PROPERTY, oldCreatedOn, createdOn);
        }
    }

    public String getDrivingDirections() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.DRIVING_DIRECTIONS_PROPERTY, false);
        }
        return this.drivingDirections;
    }

    public void setDrivingDirections(String drivingDirections) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.DRIVING_DIRECTIONS_PROPERTY, false);
        }
        String oldDrivingDirections = this.drivingDirections;
        this.drivingDirections = drivingDirections;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.DRIVING_DIRECTIONS_PROPERTY, oldDrivingDirections, drivingDirections);
        }
    }

    /**
     * Overrides an inherited getId but follows the same prepare-then-read steps as the other
     * attribute getters.
     */
    @Override
    public Long getId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ID_PROPERTY, false);
        }
        return this.id;
    }

    /**
     * No check is made on the new id; null or a repeat of the current value is still stored and
     * reported.
     */
    public void setId(Long id) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ID_PROPERTY, false);
        }
        Long oldId = this.id;
        this.id = id;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.ID_PROPERTY, oldId, id);
        }
    }

    /**
     * A Boolean object, not a primitive, so null is a possible third state besides true and false.
     */
    public Boolean getIsAdministrationCentre() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.IS_ADMINISTRATION_CENTRE_PROPERTY, false);
        }
        return this.isAdministrationCentre;
    }

    public void setIsAdministrationCentre(Boolean isAdministrationCentre) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.IS_ADMINISTRATION_CENTRE_PROPERTY, false);
        }
        Boolean oldIsAdministrationCentre = this.isAdministrationCentre;
        this.isAdministrationCentre = isAdministrationCentre;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.IS_ADMINISTRATION_CENTRE_PROPERTY, oldIsAdministrationCentre, isAdministrationCentre);
        }
    }

    /**
     * Also a Boolean object that may be null; code that unboxes it must allow for a record where
     * it was never set.
     */
    public Boolean getIsShownOnWeb() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        return this.isShownOnWeb;
    }

    public void setIsShownOnWeb(Boolean isShownOnWeb) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.IS_SHOWN_ON_WEB_PROPERTY, false);
        }
        Boolean oldIsShownOnWeb = this.isShownOnWeb;
        this.isShownOnWeb = isShownOnWeb;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.IS_SHOWN_ON_WEB_PROPERTY, oldIsShownOnWeb, isShownOnWeb);
        }
    }

    /**
     * BigDecimal keeps its scale, so 1.5 and 1.50 are different objects here even though
     * setValueForKey treats them as equal.
     */
    public java.math.BigDecimal getLatitude() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.LATITUDE_PROPERTY, false);
        }
        return this.latitude;
    }

    /**
     * Stores the value with whatever scale the caller gave; no rounding or range check is applied
     * to the latitude.
     */
    public void setLatitude(java.math.BigDecimal latitude) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.LATITUDE_PROPERTY, false);
        }
        java.math.BigDecimal oldLatitude = this.latitude;
        this.latitude = latitude;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.LATITUDE_PROPERTY, oldLatitude, latitude);
        }
    }

    public java.math.BigDecimal getLongitude() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.LONGITUDE_PROPERTY, false);
        }
        return this.longitude;
    }

    /**
     * Same steps as setLatitude; neither coordinate is limited to a range in the shown code.
     */
    public void setLongitude(java.math.BigDecimal longitude) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.LONGITUDE_PROPERTY, false);
        }
        java.math.BigDecimal oldLongitude = this.longitude;
        this.longitude = longitude;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.LONGITUDE_PROPERTY, oldLongitude, longitude);
        }
    }

    public java.util.Date getModifiedOn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.MODIFIED_ON_PROPERTY, false);
        }
        return this.modifiedOn;
    }

    /**
     * Stored as given; nothing in this class fills in createdOn or modifiedOn by itself.
     */
    public void setModifiedOn(java.util.Date modifiedOn) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.MODIFIED_ON_PROPERTY, false);
        }
        java.util.Date oldModifiedOn = this.modifiedOn;
        this.modifiedOn = modifiedOn;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.MODIFIED_ON_PROPERTY, oldModifiedOn, modifiedOn);
        }
    }

    public String getName() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.NAME_PROPERTY, false);
        }
        return this.name;
    }

    /**
     * Name length is only checked at save time, so a name longer than 150 characters is accepted
     * here and fails later in validateForSave.
     */
    public void setName(String name) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.NAME_PROPERTY, false);
        }
        String oldName = this.name;
        this.name = name;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.NAME_PROPERTY, oldName, name);
        }
    }

    public String getNotes() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.NOTES_PROPERTY, false);
        }
        return this.notes;
    }

    public void setNotes(String notes) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.NOTES_PROPERTY, false);
        }
        String oldNotes = this.notes;
        this.notes = notes;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.NOTES_PROPERTY, oldNotes, notes);
        }
    }

    public String getPostcode() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.POSTCODE_PROPERTY, false);
        }
        return this.postcode;
    }

    /**
     * Postcodes longer than 10 characters are accepted by this setter and only reported during
     * validateForSave.
     */
    public void setPostcode(String postcode) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.POSTCODE_PROPERTY, false);
        }
        String oldPostcode = this.postcode;
        this.postcode = postcode;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.POSTCODE_PROPERTY, oldPostcode, postcode);
        }
    }

    public String getPublicTransportDirections() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, false);
        }
        return this.publicTransportDirections;
    }

    public void setPublicTransportDirections(String publicTransportDirections) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, false);
        }
        String oldPublicTransportDirections = this.publicTransportDirections;
        this.publicTransportDirections = publicTransportDirections;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, oldPublicTransportDirections, publicTransportDirections);
        }
    }

    public String getSpecialInstructions() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.SPECIAL_INSTRUCTIONS_PROPERTY, false);
        }
        return this.specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.SPECIAL_INSTRUCTIONS_PROPERTY, false);
        }
        String oldSpecialInstructions = this.specialInstructions;
        this.specialInstructions = specialInstructions;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.SPECIAL_INSTRUCTIONS_PROPERTY, oldSpecialInstructions, specialInstructions);
        }
    }

    public String getState() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.STATE_PROPERTY, false);
        }
        return this.state;
    }

    public void setState(String state) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.STATE_PROPERTY, false);
        }
        String oldState = this.state;
        this.state = state;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.STATE_PROPERTY, oldState, state);
        }
    }

    public String getStreet() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.STREET_PROPERTY, false);
        }
        return this.street;
    }

    public void setStreet(String street) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.STREET_PROPERTY, false);
        }
        String oldStreet = this.street;
        this.street = street;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.STREET_PROPERTY, oldStreet, street);
        }
    }

    public String getSuburb() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.SUBURB_PROPERTY, false);
        }
        return this.suburb;
    }

    public void setSuburb(String suburb) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.SUBURB_PROPERTY, false);
        }
        String oldSuburb = this.suburb;
        this.suburb = suburb;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.SUBURB_PROPERTY, oldSuburb, suburb);
        }
    }

    /**
     * A second Long identifier beside id; setValueForKey does not compare Long values, so setting
     * the same willowId again still calls this setter.
     */
    public Long getWillowId() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.WILLOW_ID_PROPERTY, false);
        }
        return this.willowId;
    }

    public void setWillowId(Long willowId) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.WILLOW_ID_PROPERTY, false);
        }
        Long oldWillowId = this.willowId;
        this.willowId = willowId;
        if (this.objectContext != null) {
            this.objectContext.propertyChanged(this, _Site.WILLOW_ID_PROPERTY, oldWillowId, willowId);
        }
    }

    /**
     * Relationship getters pass true as the last argument, so the context is allowed to resolve
     * the relationship before the list is copied.
     */
    @Override
    public List<SiteAttachmentRelation> getAttachmentRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // A fresh ArrayList is copied and wrapped as unmodifiable, so callers can neither change
        // the relation through it nor see later changes in it.
        return Collections.unmodifiableList(new ArrayList(this.attachmentRelations));
    }

    /**
     * Adds one attachment relation to this site's list; nothing is changed on the related object
     * by this method.
     */
    public void addToAttachmentRelations(SiteAttachmentRelation object) {
        if (this.objectContext != null) {
            if (object != null) {
                // The object is replaced by the instance registered under the same ObjectId in
                // this site's context, so the list never mixes objects from two contexts.
                object = (SiteAttachmentRelation) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        // The list takes the object without a duplicate check, and a null argument is added as
        // null; only addValueForKey guards against repeats.
        this.attachmentRelations.add(object);
    }

    /**
     * The argument is not swapped for a local instance, so removal depends on List.remove finding
     * an element equal to it; if none matches, the list is unchanged.
     */
    public void removeFromAttachmentRelations(SiteAttachmentRelation object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ATTACHMENT_RELATIONS_PROPERTY, true);
        }
        this.attachmentRelations.remove(object);
    }

    /**
     * Prepares the to-one relation, then unwraps the holder; a site with no country returns null.
     */
    public Country getCountry() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.COUNTRY_PROPERTY, true);
        }
        return (Country) this.country.getValue();
    }

    /**
     * A non-null country is swapped for the instance held by this site's context before it is
     * stored; null is stored as is and clears the relation.
     */
    public void setCountry(Country object) {
        if (object != null) {
            object = (Country) this.getObjectContext().localObject(object.getObjectId(), null);
        }
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.COUNTRY_PROPERTY, true);
        }
        // Setting goes through the holder instead of propertyChanged, unlike the attribute
        // setters.
        this.country.setValue(object);
    }

    /**
     * Returns a read-only snapshot; a payment added afterwards will not appear in a list obtained
     * earlier.
     */
    public List<PaymentIn> getPaymentsIn() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_IN_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.paymentsIn));
    }

    /**
     * Localises the incoming payment to this context before appending it, like the other list
     * adders.
     */
    public void addToPaymentsIn(PaymentIn object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (PaymentIn) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_IN_PROPERTY, true);
        }
        this.paymentsIn.add(object);
    }

    /**
     * Removes the first element equal to the argument, leaving any later duplicates in place.
     */
    public void removeFromPaymentsIn(PaymentIn object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_IN_PROPERTY, true);
        }
        this.paymentsIn.remove(object);
    }

    /**
     * Same snapshot behaviour as getPaymentsIn, for outgoing payments.
     */
    public List<PaymentOut> getPaymentsOut() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_OUT_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.paymentsOut));
    }

    /**
     * Appends after localising; calling it twice with the same payment stores it twice.
     */
    public void addToPaymentsOut(PaymentOut object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (PaymentOut) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_OUT_PROPERTY, true);
        }
        this.paymentsOut.add(object);
    }

    public void removeFromPaymentsOut(PaymentOut object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.PAYMENTS_OUT_PROPERTY, true);
        }
        this.paymentsOut.remove(object);
    }

    /**
     * The rooms list is copied on every call, so code that loops over it repeatedly should keep
     * one copy.
     */
    public List<Room> getRooms() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ROOMS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.rooms));
    }

    /**
     * The room is localised only when this site has a context; without one the caller's instance
     * is added directly.
     */
    public void addToRooms(Room object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (Room) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.ROOMS_PROPERTY, true);
        }
        this.rooms.add(object);
    }

    public void removeFromRooms(Room object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.ROOMS_PROPERTY, true);
        }
        this.rooms.remove(object);
    }

    /**
     * Overrides an inherited getter, so inherited code that reads tag relations receives this
     * read-only copy.
     */
    @Override
    public List<SiteTagRelation> getTaggingRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.TAGGING_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.taggingRelations));
    }

    /**
     * Adds one tag relation after swapping it for this context's instance.
     */
    public void addToTaggingRelations(SiteTagRelation object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (SiteTagRelation) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.add(object);
    }

    public void removeFromTaggingRelations(SiteTagRelation object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.TAGGING_RELATIONS_PROPERTY, true);
        }
        this.taggingRelations.remove(object);
    }

    /**
     * Read-only copy of the site's unavailable-rule links.
     */
    public List<SiteUnavailableRuleRelation> getUnavailableRuleRelations() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.unavailableRuleRelations));
    }

    /**
     * Localises and appends the rule relation; no check is made against rules already present.
     */
    public void addToUnavailableRuleRelations(SiteUnavailableRuleRelation object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (SiteUnavailableRuleRelation) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        this.unavailableRuleRelations.add(object);
    }

    public void removeFromUnavailableRuleRelations(SiteUnavailableRuleRelation object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY, true);
        }
        this.unavailableRuleRelations.remove(object);
    }

    /**
     * Read-only copy of the linked system users.
     */
    public List<SystemUser> getUsers() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.USERS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.users));
    }

    /**
     * Localises and appends the user; a null user is added as a null element.
     */
    public void addToUsers(SystemUser object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (SystemUser) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.USERS_PROPERTY, true);
        }
        this.users.add(object);
    }

    public void removeFromUsers(SystemUser object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.USERS_PROPERTY, true);
        }
        this.users.remove(object);
    }

    /**
     * Read-only copy of the waiting lists attached to the site.
     */
    public List<WaitingList> getWaitingLists() {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.WAITING_LISTS_PROPERTY, true);
        }
        return Collections.unmodifiableList(new ArrayList(this.waitingLists));
    }

    /**
     * Localises and appends the waiting list; duplicates are filtered only when it is added
     * through addValueForKey.
     */
    public void addToWaitingLists(WaitingList object) {
        if (this.objectContext != null) {
            if (object != null) {
                object = (WaitingList) this.objectContext.localObject(object.getObjectId(), null);
            }
            this.objectContext.prepareForAccess(this, _Site.WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.add(object);
    }

    public void removeFromWaitingLists(WaitingList object) {
        if (this.objectContext != null) {
            this.objectContext.prepareForAccess(this, _Site.WAITING_LISTS_PROPERTY, true);
        }
        this.waitingLists.remove(object);
    }

    /**
     * Returns the shared unmodifiable set, so callers get the same instance every time and cannot
     * add keys to it.
     */
    public static Set<String> getEntityPropertyKeys() {
        return _PropertyKeys;
    }

    /**
     * Maps a key to the Java type of its value, for example "latitude" gives BigDecimal.class and
     * "rooms" gives Room.class.
     */
    public static Class<?> getDataTypeForKey(String key) {
        if (_Site.CREATED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Site.DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.ID_PROPERTY.equals(key)) {
            return Long.class;
        }
        if (_Site.IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if (_Site.IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            return Boolean.class;
        }
        if (_Site.LATITUDE_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }
        if (_Site.LONGITUDE_PROPERTY.equals(key)) {
            return BigDecimal.class;
        }
        if (_Site.MODIFIED_ON_PROPERTY.equals(key)) {
            return Date.class;
        }
        if (_Site.NAME_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.NOTES_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.POSTCODE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.STATE_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.STREET_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.SUBURB_PROPERTY.equals(key)) {
            return String.class;
        }
        if (_Site.WILLOW_ID_PROPERTY.equals(key)) {
            return Long.class;
        }

        // For to-many keys the element class is returned, not List, so a caller cannot tell from
        // this result alone whether a key holds one value or many.
        if (_Site.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return SiteAttachmentRelation.class;
        }
        if (_Site.COUNTRY_PROPERTY.equals(key)) {
            return Country.class;
        }
        if (_Site.PAYMENTS_IN_PROPERTY.equals(key)) {
            return PaymentIn.class;
        }
        if (_Site.PAYMENTS_OUT_PROPERTY.equals(key)) {
            return PaymentOut.class;
        }
        if (_Site.ROOMS_PROPERTY.equals(key)) {
            return Room.class;
        }
        if (_Site.TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return SiteTagRelation.class;
        }
        if (_Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            return SiteUnavailableRuleRelation.class;
        }
        if (_Site.USERS_PROPERTY.equals(key)) {
            return SystemUser.class;
        }
        if (_Site.WAITING_LISTS_PROPERTY.equals(key)) {
            return WaitingList.class;
        }
        // Keys not defined on the site, including null, are passed to PersistentObject's static
        // lookup.
        return PersistentObject.getDataTypeForKey(key);
    }

    /**
     * Sets one attribute or the country by name, skipping the setter when the new value equals the
     * current one so no needless change is reported.
     */
    @Override
    public void setValueForKey(String key, Object value) {
        // A null key is ignored instead of being passed on.
        if (key == null) {
            return;
        }
        // leave the property untouched when the new value equals the current one
        if (value != null && getValueForKey(key) != null) {
            // BigDecimal is compared with compareTo, which ignores scale: current latitude 1.50
            // and new value 1.5 give 0, so the method returns without calling setLatitude.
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

        // Each key below casts the value to the type its setter takes, so a value of the wrong
        // type for its key throws ClassCastException at the cast.
        if (_Site.CREATED_ON_PROPERTY.equals(key)) {
            setCreatedOn((Date) value);
            return;
        }
        if (_Site.DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
            setDrivingDirections((String) value);
            return;
        }
        if (_Site.ID_PROPERTY.equals(key)) {
            setId((Long) value);
            return;
        }
        if (_Site.IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            setIsAdministrationCentre((Boolean) value);
            return;
        }
        if (_Site.IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            setIsShownOnWeb((Boolean) value);
            return;
        }
        if (_Site.LATITUDE_PROPERTY.equals(key)) {
            setLatitude((BigDecimal) value);
            return;
        }
        if (_Site.LONGITUDE_PROPERTY.equals(key)) {
            setLongitude((BigDecimal) value);
            return;
        }
        if (_Site.MODIFIED_ON_PROPERTY.equals(key)) {
            setModifiedOn((Date) value);
            return;
        }
        if (_Site.NAME_PROPERTY.equals(key)) {
            setName((String) value);
            return;
        }
        if (_Site.NOTES_PROPERTY.equals(key)) {
            setNotes((String) value);
            return;
        }
        if (_Site.POSTCODE_PROPERTY.equals(key)) {
            setPostcode((String) value);
            return;
        }
        if (_Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
            setPublicTransportDirections((String) value);
            return;
        }
        if (_Site.SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
            setSpecialInstructions((String) value);
            return;
        }
        if (_Site.STATE_PROPERTY.equals(key)) {
            setState((String) value);
            return;
        }
        if (_Site.STREET_PROPERTY.equals(key)) {
            setStreet((String) value);
            return;
        }
        if (_Site.SUBURB_PROPERTY.equals(key)) {
            setSuburb((String) value);
            return;
        }
        if (_Site.WILLOW_ID_PROPERTY.equals(key)) {
            setWillowId((Long) value);
            return;
        }
        // Country is the only relationship set here; the to-many keys fall through to the
        // superclass.
        if (_Site.COUNTRY_PROPERTY.equals(key)) {
            setCountry((Country) value);
            return;
        }

        // Keys not matched above, including the list relationships, are handed to the superclass
        // unchanged.
        super.setValueForKey(key, value);
    }

    /**
     * Reads any site key through its typed getter, so a key-based read goes through the same
     * context preparation as a direct call.
     */
    @Override
    public Object getValueForKey(String key) {
        if (_Site.CREATED_ON_PROPERTY.equals(key)) {
            return getCreatedOn();
        }
        if (_Site.DRIVING_DIRECTIONS_PROPERTY.equals(key)) {
            return getDrivingDirections();
        }
        if (_Site.ID_PROPERTY.equals(key)) {
            return getId();
        }
        if (_Site.IS_ADMINISTRATION_CENTRE_PROPERTY.equals(key)) {
            return getIsAdministrationCentre();
        }
        if (_Site.IS_SHOWN_ON_WEB_PROPERTY.equals(key)) {
            return getIsShownOnWeb();
        }
        if (_Site.LATITUDE_PROPERTY.equals(key)) {
            return getLatitude();
        }
        if (_Site.LONGITUDE_PROPERTY.equals(key)) {
            return getLongitude();
        }
        if (_Site.MODIFIED_ON_PROPERTY.equals(key)) {
            return getModifiedOn();
        }
        if (_Site.NAME_PROPERTY.equals(key)) {
            return getName();
        }
        if (_Site.NOTES_PROPERTY.equals(key)) {
            return getNotes();
        }
        if (_Site.POSTCODE_PROPERTY.equals(key)) {
            return getPostcode();
        }
        if (_Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY.equals(key)) {
            return getPublicTransportDirections();
        }
        if (_Site.SPECIAL_INSTRUCTIONS_PROPERTY.equals(key)) {
            return getSpecialInstructions();
        }
        if (_Site.STATE_PROPERTY.equals(key)) {
            return getState();
        }
        if (_Site.STREET_PROPERTY.equals(key)) {
            return getStreet();
        }
        if (_Site.SUBURB_PROPERTY.equals(key)) {
            return getSuburb();
        }
        if (_Site.WILLOW_ID_PROPERTY.equals(key)) {
            return getWillowId();
        }
        // List keys return the same read-only copies as their getters, so the result cannot be
        // used to change the relation.
        if (_Site.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            return getAttachmentRelations();
        }
        if (_Site.COUNTRY_PROPERTY.equals(key)) {
            return getCountry();
        }
        if (_Site.PAYMENTS_IN_PROPERTY.equals(key)) {
            return getPaymentsIn();
        }
        if (_Site.PAYMENTS_OUT_PROPERTY.equals(key)) {
            return getPaymentsOut();
        }
        if (_Site.ROOMS_PROPERTY.equals(key)) {
            return getRooms();
        }
        if (_Site.TAGGING_RELATIONS_PROPERTY.equals(key)) {
            return getTaggingRelations();
        }
        if (_Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            return getUnavailableRuleRelations();
        }
        if (_Site.USERS_PROPERTY.equals(key)) {
            return getUsers();
        }
        if (_Site.WAITING_LISTS_PROPERTY.equals(key)) {
            return getWaitingLists();
        }

        // Unknown keys, including null, are resolved by the superclass.
        return super.getValueForKey(key);
    }

    /**
     * Adds a value to a to-many relationship by name, skipping it when the list already holds an
     * equal element.
     */
    @Override
    public void addValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        // do not add a value the relationship already holds
        Object currentValue = getValueForKey(key);
        // For non-list keys such as country or an attribute, entityValues is null and the
        // duplicate check is skipped before dispatch.
        List entityValues = currentValue instanceof List ? (List) currentValue : null;
        if (entityValues != null) {
            for (int i = 0; i < entityValues.size(); i++) {
                // Membership uses each element's equals: if rooms already holds room A and A is
                // added again, the loop returns at that element and addToRooms is not called.
                if (entityValues.get(i).equals(value)) {
                    return;
                }
            }
        }
        // Dispatch happens only after the duplicate scan, so the typed adders below always receive
        // a value not already in the list.
        if (_Site.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            addToAttachmentRelations((SiteAttachmentRelation) value);
            return;
        }
        if (_Site.PAYMENTS_IN_PROPERTY.equals(key)) {
            addToPaymentsIn((PaymentIn) value);
            return;
        }
        if (_Site.PAYMENTS_OUT_PROPERTY.equals(key)) {
            addToPaymentsOut((PaymentOut) value);
            return;
        }
        if (_Site.ROOMS_PROPERTY.equals(key)) {
            addToRooms((Room) value);
            return;
        }
        if (_Site.TAGGING_RELATIONS_PROPERTY.equals(key)) {
            addToTaggingRelations((SiteTagRelation) value);
            return;
        }
        if (_Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            addToUnavailableRuleRelations((SiteUnavailableRuleRelation) value);
            return;
        }
        if (_Site.USERS_PROPERTY.equals(key)) {
            addToUsers((SystemUser) value);
            return;
        }
        if (_Site.WAITING_LISTS_PROPERTY.equals(key)) {
            addToWaitingLists((WaitingList) value);
            return;
        }

        // Country, the attributes and unknown keys go to the superclass.
        super.addValueForKey(key, value);
    }

    /**
     * Removes a value from a to-many relationship by name; no membership check is made first, so
     * removing an absent value leaves the list as it was.
     */
    @Override
    public void removeValueForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        if (_Site.ATTACHMENT_RELATIONS_PROPERTY.equals(key)) {
            removeFromAttachmentRelations((SiteAttachmentRelation) value);
            return;
        }
        if (_Site.PAYMENTS_IN_PROPERTY.equals(key)) {
            removeFromPaymentsIn((PaymentIn) value);
            return;
        }
        if (_Site.PAYMENTS_OUT_PROPERTY.equals(key)) {
            removeFromPaymentsOut((PaymentOut) value);
            return;
        }
        if (_Site.ROOMS_PROPERTY.equals(key)) {
            removeFromRooms((Room) value);
            return;
        }
        if (_Site.TAGGING_RELATIONS_PROPERTY.equals(key)) {
            removeFromTaggingRelations((SiteTagRelation) value);
            return;
        }
        if (_Site.UNAVAILABLE_RULE_RELATIONS_PROPERTY.equals(key)) {
            removeFromUnavailableRuleRelations((SiteUnavailableRuleRelation) value);
            return;
        }
        if (_Site.USERS_PROPERTY.equals(key)) {
            removeFromUsers((SystemUser) value);
            return;
        }
        if (_Site.WAITING_LISTS_PROPERTY.equals(key)) {
            removeFromWaitingLists((WaitingList) value);
            return;
        }

        // Keys that are not site lists, country included, are passed to the superclass.
        super.removeValueForKey(key, value);
    }

    /**
     * Adds one failure for each text field over its limit, so a record with two oversized fields
     * gets two failures in the same result.
     */
    @Override
    public void validateForSave(ValidationResult result) {
        // Null values are skipped and an empty string passes, so these checks limit length only
        // and never make a field required.
        if (getDrivingDirections() != null && getDrivingDirections().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.DRIVING_DIRECTIONS_PROPERTY, "The maximum width for this field is 32000."));
        }
        // Name allows at most 150 characters: 150 passes and 151 adds a failure against the name
        // property.
        if (getName() != null && getName().length() > 150) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.NAME_PROPERTY, "The maximum width for this field is 150."));
        }
        if (getNotes() != null && getNotes().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.NOTES_PROPERTY, "The maximum width for this field is 32000."));
        }
        // Postcode allows 10 characters, so an 11-character value adds one failure while the other
        // fields are still checked.
        if (getPostcode() != null && getPostcode().length() > 10) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.POSTCODE_PROPERTY, "The maximum width for this field is 10."));
        }
        if (getPublicTransportDirections() != null && getPublicTransportDirections().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.PUBLIC_TRANSPORT_DIRECTIONS_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (getSpecialInstructions() != null && getSpecialInstructions().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.SPECIAL_INSTRUCTIONS_PROPERTY, "The maximum width for this field is 32000."));
        }
        // State and suburb share a 50-character limit; String.length counts UTF-16 units, not
        // visible characters.
        if (getState() != null && getState().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.STATE_PROPERTY, "The maximum width for this field is 50."));
        }
        // Street has the same 32000 limit as the free-text fields, not the shorter limits used for
        // other address parts.
        if (getStreet() != null && getStreet().length() > 32000) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.STREET_PROPERTY, "The maximum width for this field is 32000."));
        }
        if (getSuburb() != null && getSuburb().length() > 50) {
            result.addFailure(ValidationFailure.validationFailure(this, _Site.SUBURB_PROPERTY, "The maximum width for this field is 50."));
        }
        // The superclass check runs after the site's own checks, so its failures follow these in
        // the result.
        super.validateForSave(result);
    }

}
