/*
 * Contact persistent entity built on the generated _Contact superclass. It answers extra string
 * keys that are not stored columns, through getValueForKey and setValueForKey. Static hooks keyed
 * by the same constants give generic UI and search code the data types, popup choices, orderings,
 * renderers, editors and Cayenne search expressions for those keys. The isStudent and isTutor
 * flags are kept in step with the Student and Tutor related objects, which are created or deleted
 * as the flags change. Validation runs before save and delete, and invoices and payments are
 * turned into invoice lists, statement lines and payroll costings. Three transient receive flags
 * and a name snapshot hold per-instance state that is never persisted.
 */
package ish.oncourse.cayenne;

import ish.math.Money;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue._Contact;
import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.view.cell.TableCellEditorCheckbox;
import ish.oncourse.view.cell.TableCellRendererContactName;
import ish.oncourse.view.cell.TableCellRendererIcon;
import ish.oncourse.view.clairvoyance.ClairvoyanceContactListModel;
import ish.oncourse.view.clairvoyance.ClairvoyanceContactListRenderer;
import ish.payroll.IPayrollCosting;
import ish.payroll.IPayrollGenerating;
import ish.persistence.CommonExpressionFactory;
import ish.print.StatementLinePrintableObject;
import ish.util.DateFormatter;
import ish.util.RuntimeUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationUtil;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Unchecked and raw-type warnings are suppressed because in-memory filtering, performQuery results
 * and the mixed payment list are handled as raw Lists and cast to typed lists.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Contact extends _Contact implements ContactInterface, IPayrollGenerating, CalendarEnabled {
	private static final Logger logger = Logger.getLogger(Contact.class);

	private static final long serialVersionUID = 1L;

	// Threshold for the per-channel delivery status counters: a status of 6 or more means the
	// channel is undeliverable. It is compared with >= in getValueForKey, allowMessage and
	// createExpressionForKey, and a Boolean true written through setValueForKey stores exactly
	// this value, while false stores 0.
	public static final Integer DELIVERY_IMPOSSIBLE = 6;
	// Keys that are not stored columns. getValueForKey returns a text label for each channel, and
	// createExpressionForKey turns a chosen label into a search on the matching status and allow
	// columns.
	public static final String DELIVERY_POST = "delivery_post";
	public static final String DELIVERY_SMS = "delivery_sms";
	public static final String DELIVERY_EMAIL = "delivery_email";
	// These three labels are both the keys and the values of marketingMatrialDeliveryChoices. They
	// are also the search values that createExpressionForKey recognises for the delivery and allow
	// keys.
	public static final String DELIVERY_ACCEPTED = "Accepted and can be delivered";
	public static final String DELIVERY_NOT_ACCEPTED = "Not accepted";
	public static final String DELIVERY_CANNOT_BE_DELIVERED = "Cannot be delivered";
	public static final Number DEFAULT_POPUP_OPTION = 0;

	// Keys resolved only by getValueForKey, mostly computed lists and totals used when printing or
	// displaying a contact.
	public static final String UNBALANCED_INVOICES = "unbalanced_invoices";
	public static final String FULL_NAME = "full_name";
	public static final String TOTAL_OWING_PROPERTY = "total_owing";
	public static final String TOTAL_CREDIT_PROPERTY = "total_credit";
	public static final String OUTCOMES = "outcomes";

	// Display key for the "last, first" name. getOrderingsForKey sorts it by last name then first
	// name, and getDefaultRendererForKey gives it the contact name renderer.
	public static final String NAME_PROP = "contactName";
	public static final String STATEMENT_LINES = "statementLines";
	public static final String STATEMENT_ALL_LINES = "statementAllLines";

	public static final String WILL_RECEIVE_EMAIL = "will_receive_email";
	public static final String CALENDAR_URL_PROPERTY = "calendar_url";

	// Held only in memory and not persisted; it starts as true for each instance. It is read and
	// written through the WILL_RECEIVE_EMAIL key and edited with the checkbox editor from
	// getDefaultEditorForKey. The SMS and post flags below work the same way.
	transient private boolean willReceiveEmail = true;
	public static final String WILL_RECEIVE_SMS = "will_receive_sms";
	transient private boolean willReceiveSms = true;
	public static final String WILL_RECEIVE_POST = "will_receive_post";
	transient private boolean willReceivePost = true;
	public static final String RELATED_CONTACTS_PROP = "related_contacts";

	public static final String TYPE_PROP = "type_prop";
	// Loaded once when the class is loaded. getTypeIcon chooses one of these five icons for the
	// TYPE_PROP column.
	public static final ImageIcon TUTOR_ICON = ResourcesUtil.imageIcon("/resources/images/tutor.png");
	public static final ImageIcon STUDENT_ICON = ResourcesUtil.imageIcon("/resources/images/student.png");
	public static final ImageIcon STUDENTTUTOR_ICON = ResourcesUtil.imageIcon("/resources/images/student-tutor.png");
	public static final ImageIcon PERSON_ICON = ResourcesUtil.imageIcon("/resources/images/person.png");

	public static final ImageIcon COMPANY_ICON = ResourcesUtil.imageIcon("/resources/images/company.png");
	public static final String BIRTHDATE_AS_STRING = "birthdate_as_string";

	// Search-only key. The number given is an age in years, and createExpressionForKey turns it
	// into a birthDate range.
	public static final String FIND_PROP_AGE = "find_prop_age";

	// Prefix for custom field search keys. The full key is this prefix, a hyphen and the custom
	// field type name, which createExpressionForKey removes before matching.
	public static final String FIND_CUSTOM_FIELD = "find_custom_field_prop";

	public static final String PHONES_PROP = "phones";

	public static final String WAITINGLIST_COURSE = "waitinglist_course";

	public static final String PROFILE_PICTURE = "profile_picture";

	/**
	 * so we can tell if we've been here before as field values get set
	 */
	private String nameSnapshot = null;

	/**
	 * This Set contains all the keys of the properties which have been overridden by class properties (the attribute of the object) or "fake" properties.
	 */
	public static final Set<String> allPropertyKeys;

	static {
		// Copies the generated keys first, in insertion order, then appends the keys handled by
		// this class, and wraps the result so it cannot be modified.
		Set set = new LinkedHashSet<String>(_PropertyKeys);
		set.add(TYPE_PROP);
		set.add(RELATED_CONTACTS_PROP);
		set.add(NAME_PROP);
		set.add(BIRTHDATE_AS_STRING);
		set.add(WILL_RECEIVE_EMAIL);
		set.add(WILL_RECEIVE_SMS);
		set.add(WILL_RECEIVE_POST);
		set.add(DELIVERY_EMAIL);
		set.add(DELIVERY_SMS);
		set.add(DELIVERY_POST);
		set.add(PHONES_PROP);
		set.add(CALENDAR_URL_PROPERTY);
		set.add(WAITINGLIST_COURSE);
		allPropertyKeys = Collections.unmodifiableSet(set);
	}

	// Tells generic table and search code the Java type of each key handled here, before falling
	// back to the generated mapping. Because the custom field test uses startsWith, every
	// "find_custom_field_prop-<name>" key is typed String. The key must not be null.
	public static Class<?> getDataTypeForKey(String key) {

		// we want to handle this stuff here since it is non-database  property find expression. so it should return its own data types
		if (key.startsWith(FIND_CUSTOM_FIELD) || FULL_NAME.equals(key))
			return String.class;
		if (TOTAL_OWING_PROPERTY.equals(key) || TOTAL_CREDIT_PROPERTY.equals(key))
			return BigDecimal.class;
		if (FIND_PROP_AGE.equals(key))
			return Integer.class;
		if (RELATED_CONTACTS_PROP.equals(key))
			return ContactRelation.class;
		if (TYPE_PROP.equals(key))
			return ImageIcon.class;
		if (WILL_RECEIVE_SMS.equals(key) || WILL_RECEIVE_EMAIL.equals(key) || WILL_RECEIVE_POST.equals(key))
			return Boolean.class;
		if (DELIVERY_EMAIL.equals(key) || DELIVERY_SMS.equals(key) || DELIVERY_POST.equals(key) || WAITINGLIST_COURSE.equals(key))
			return String.class;
		return _Contact.getDataTypeForKey(key);
	}

	// Returns the fixed popup choices for a key, or null when the key has no fixed list. Gender
	// and the yes/no role flags reuse maps from Student.
	public static Map<String, ?> getChoicesForKey(String key) {
		logger.debug("choices for key :" + key);
		if ("isMale".equals(key)) {
			return Student.getGenderChoices();
		}
		if ("isStudent".equals(key) || "isTutor".equals(key) || "isCompany".equals(key)) {
			return Student.YesNoOptionsWithoutNull;
		}
		// The three delivery keys and the three allow flags share one three-label choice list.
		// This matches how createExpressionForKey maps each label to a status and allow condition.
		if (DELIVERY_EMAIL.equals(key) || DELIVERY_SMS.equals(key) || DELIVERY_POST.equals(key) || "allowEmail".equals(key) || "allowPost".equals(key)
				|| "allowSms".equals(key))
			return marketingMatrialDeliveryChoices;
		return null;
	}

	@Override
	protected TaggableClasses getEntityIdentifier() {
		return TaggableClasses.CONTACT;
	}

	// Returning null means contacts supply no extra related-tags expression.
	@Override
	protected Expression getRelatedTagsExpression() {
		return null;
	}

	public String getCalendarUrl() {
		String college = PreferenceController.getController().getCollegeURL();

		// A missing or empty college URL gives null, so the "calendarUrl" key in getValueForKey
		// also yields null.
		if (college == null || college.length() == 0) {
			return null;
		} else {
			// Only these two schemes are removed. Any other text is kept as it is after the webcal
			// prefix.
			if (college.toLowerCase().startsWith("http://"))
				college = college.substring("http://".length(), college.length());
			else if (college.toLowerCase().startsWith("https://"))
				college = college.substring("https://".length(), college.length());

			StringBuffer calendarUrlBuff = new StringBuffer();
			calendarUrlBuff.append("webcal://");
			calendarUrlBuff.append(college);
			calendarUrlBuff.append("/oncourse/calendar/");
			calendarUrlBuff.append(getUniqueCode());
			calendarUrlBuff.append(".ics");

			return calendarUrlBuff.toString();
		}
	}

	// Fills default values on a newly created contact and creates its custom field rows. The role
	// flags and channel defaults are set only when they are still null.
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();

		// for the checkbox editing on the table.
		if (super.getIsCompany() == null)
			setIsCompany(false);
		if (super.getIsStudent() == null)
			setIsStudent(false);
		if (super.getIsTutor() == null)
			setIsTutor(false);
		// New contacts start with status 0 on every channel, which counts as deliverable, and with
		// every allow flag true, so messages are permitted by default.
		if (getDeliveryStatusEmail() == null)
			setDeliveryStatusEmail(0);
		if (getDeliveryStatusSms() == null)
			setDeliveryStatusSms(0);
		if (getDeliveryStatusPost() == null)
			setDeliveryStatusPost(0);
		if (getAllowEmail() == null)
			setAllowEmail(true);
		if (getAllowSms() == null)
			setAllowSms(true);
		if (getAllowPost() == null)
			setAllowPost(true);

		// set default custom field values
		List<CustomFieldType> types = CustomFieldType.getTypes(getObjectContext());
		// Creates one CustomField for each type known to the context, holding that type's default
		// value. A new contact therefore already has a row for each mandatory field when
		// validateForSave checks them.
		for (CustomFieldType type : types) {
			CustomField customField = getObjectContext().newObject(CustomField.class);

			customField.setValue(type.getDefaultValue());
			customField.setRelatedObject(this);
			customField.setCustomFieldType(type);
		}
	}

	// A company returns the last name, where the company name is stored. For a person, the last
	// name is appended only when the buffer already holds text and the last name is not null.
	// First "Ann" and last "Lee" give "Ann Lee"; a null last name gives "Ann".
	public String getFullName() {
		if (this.getIsCompany()) {
			return getCompanyName();
		}
		StringBuffer fullName = new StringBuffer();
		fullName.append(getFirstName());
		if (fullName.length() > 0 && getLastName() != null) {
			fullName.append(" " + getLastName());
		}
		return fullName.toString();
	}

	@Override
	public void validateForSave(ValidationResult validationResult) {

		logger.info("contact - validateForSave");
		// When the ish ValidationResult subclass reports that this contact was already validated
		// in the current pass, the checks are skipped, so failures are not added twice.
		if (validationResult instanceof ish.validation.ValidationResult && ((ish.validation.ValidationResult) validationResult).isValidated(this, Contact.class)) {
			return;
		}
		super.validateForSave(validationResult);
		// The student and tutor role objects are validated together with the contact, so their
		// failures appear in the same result.
		validateRelatedObject("student", validationResult);
		validateRelatedObject("tutor", validationResult);

		// make sure we have all the required data
		if (getIsCompany()) {
			// A company keeps its name in lastName, so the same field is checked with a
			// company-specific message.
			if (getLastName() == null || getLastName().trim().length() == 0) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "lastName", "You need to enter a company name."));
			}
		} else {
			if (getLastName() == null || getLastName().trim().length() == 0) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "lastName", "You need to enter a contact last name."));
			}
			if (getFirstName() == null || getFirstName().trim().length() == 0) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, "firstName", "You need to enter a contact first name."));
			}
		}

		// Only a date strictly after the current moment fails, so a birth date of today is
		// accepted.
		if (this.getBirthDate() != null && getBirthDate().after(new Date())) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "birthDate", "The birth date cannot be in future."));
		}

		// The format is checked first, and the 100-character limit only when the format passes. A
		// malformed address of 120 characters reports only the format failure, and an empty
		// address passes both checks.
		if (getEmail() != null && getEmail().length() > 0 && !ValidationUtil.isValidEmailAddress(getEmail())) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, Contact.EMAIL_PROPERTY, "Please enter an email address in the correct format."));
		} else {
			if (getEmail() != null && getEmail().length() > 100) {
				validationResult.addFailure(ValidationFailure.validationFailure(this, Contact.EMAIL_PROPERTY, "Email addresses are restricted to 100 characters."));
			}

		}

		// Length limits on the street and message text, each reported on its own property.
		if (getStreet() != null && getStreet().length() > 200) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, Contact.STREET_PROPERTY, "Street addresses are restricted to 200 characters."));
		}

		if (getMessage() != null && getMessage().length() > 500) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, Contact.MESSAGE_PROPERTY, "The message cannot be longer than 500 characters."));
		}

		// make sure we have a value for all mandatory custom fields
		List<CustomFieldType> types = CustomFieldType.getTypes(getObjectContext());
		// A mandatory type is satisfied when any custom field whose type has the same name holds a
		// non-empty value. The failure is added only for new records, so an existing contact
		// without the value can still be saved. The failure key "custom_field_" plus the type name
		// matches the prefix that getValueForKey and setValueForKey use.
		for (CustomFieldType type : types) {
			if (type.getIsMandatory() != null && type.getIsMandatory().booleanValue()) {
				boolean foundValue = false;
				for (CustomField customField : getCustomFields()) {
					if (customField.getCustomFieldType() != null && customField.getCustomFieldType().getName().equals(type.getName())) {
						if (customField.getValue() != null && customField.getValue().length() > 0) {
							foundValue = true;
						}
					}
				}
				if (!foundValue && isNewRecord()) {
					validationResult.addFailure(ValidationFailure	.validationFailure(this, "custom_field_" + type.getName(), "The " + type.getName()
							+ " cannot be empty."));
				}
			}

		}

		logger.info("contact validation complete");
	}

	// Blocks deletion while the contact has incoming payments, invoices or sent messages. Each
	// check adds its own failure, so all three can be reported together.
	@Override
	public void validateForDelete(ValidationResult validationResult) {
		// check for referencing payment objects in transaction records
		if (getPaymentsIn() != null && getPaymentsIn().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "paymentsIn", "There are payments for this contact."));
		}

		// check for referencing invoices
		if (getInvoices() != null && getInvoices().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "invoices", "There are invoices for this contact."));
		}

		// check for referencing messages
		if (getMessages() != null && getMessages().size() > 0) {
			validationResult.addFailure(ValidationFailure.validationFailure(this, "messages",
					"Messages have been sent to this contact and to preserve the historical integrity of the data, the contact cannot be removed."));
		}
	}

	/**
	 * @return street, suburb, state, postcode in as appropriate format as a string
	 */
	public String getAddress() {
		// Suburb, state and a trimmed postcode are joined with single spaces, and any that are
		// empty are skipped. A street of "1 Main St", suburb "Town", state "ST" and postcode "
		// 2000 " give "1 Main St", a line break, then "Town ST 2000".
		String address = "";
		if (getSuburb() != null && !getSuburb().equals("")) {
			address += getSuburb();
		}
		if (getState() != null && !getState().equals("")) {
			if (address.length() > 0) {
				address += " ";
			}
			address += getState();
		}
		if (getPostcode() != null && !getPostcode().trim().equals("")) {
			if (address.length() > 0) {
				address += " ";
			}
			address += getPostcode().trim();
		}
		if (getStreet() != null && !getStreet().equals("")) {
			// The street is added last but at the front, so it sits on its own line above the
			// rest. With only a street, the result ends with the line separator.
			address = getStreet() + RuntimeUtil.LINE_SEPARATOR + address;
		}
		return address;
	}

	/**
	 * get negative invoices.
	 * 
	 * @return the list of credit invoices for the current contact, ordered by due date.
	 */
	public List<Invoice> getCreditInvoices() {
		// amount owing < 0 so less than 0
		Expression qualifier = ExpressionFactory.lessExp(Invoice.AMOUNT_OWING_PROPERTY, Money.ZERO);
		// Filters the in-memory invoices relationship rather than running a query, so uncommitted
		// invoices of this contact are included.
		List<Invoice> filteredResults = qualifier.filterObjects(this.getInvoices());
		// order the filtered ones.
		Invoice.INVOICES_DUE_ORDERING.orderList(filteredResults);
		return filteredResults;
	}

	/**
	 * get positive invoices.
	 * 
	 * @return the list of owing invoices for the current contact, ordered by due date.
	 */
	public List<Invoice> getOwingInvoices() {
		// amount > 0 so greater than 0
		Expression qualifier = ExpressionFactory.greaterExp(Invoice.AMOUNT_OWING_PROPERTY, Money.ZERO);
		// Keeps only invoices whose amount owing is strictly above zero. A zero-balance invoice
		// appears neither here nor in getCreditInvoices.
		List<Invoice> filteredResults = qualifier.filterObjects(this.getInvoices());
		// order the filtered ones.
		Invoice.INVOICES_DUE_ORDERING.orderList(filteredResults);
		return filteredResults;
	}

	/**
	 * get invoices with amount owing <> 0 (credit or owing invoices)
	 * 
	 * @return the unbalanced (ie. non zero amount) invoices for the current contact, ordered by due date.
	 */
	public List<Invoice> getUnbalancedInvoices() {
		// Works on a copy, so removing entries below does not change the contact's invoices
		// relationship.
		List<Invoice> newList = new ArrayList<Invoice>();
		newList.addAll(getInvoices());
		// remove objects whose persistence state is neither 3 nor 4 from the copied list.
		if (newList.size() > 0) {
			// cache the size here, so later in the code we won't calculate again.
			int size = newList.size();
			// Keeps only COMMITTED and MODIFIED invoices, which drops new and deleted ones. After
			// a removal, size and i are both reduced so the element that moves into slot i is
			// checked next. For [new A, committed B], step 0 removes A, i goes back to -1 and then
			// to 0, and B is checked.
			for (int i = 0; i < size; i++) {
				PersistentObject cayenneObject = (PersistentObject) newList.get(i);
				if (cayenneObject.getPersistenceState() != PersistenceState.COMMITTED && cayenneObject.getPersistenceState() != PersistenceState.MODIFIED) {
					newList.remove(i);
					size--;// the size has been decreased
					i--;// the next element has moved into this index
				}
			}
		}
		// amount <> 0 so no match
		Expression qualifier = ExpressionFactory.noMatchExp(Invoice.AMOUNT_OWING_PROPERTY, Money.ZERO);
		// noMatchExp against zero keeps both credit and owing invoices and drops only those that
		// balance exactly.
		List<Invoice> filteredResults = qualifier.filterObjects(newList);
		// order
		Invoice.INVOICES_DUE_ORDERING.orderList(filteredResults);
		return filteredResults;

	}

	/**
	 * Returns the last name, first name of the contact.
	 */
	public String getName() {
		// A person gives "Lee, Ann". A null company flag is treated as a person.
		if (getIsCompany() == null || !getIsCompany().booleanValue())
			return getLastName() + ", " + getFirstName();
		else
			return getCompanyName();
	}

	// Resolves every key handled by this class and hands all other keys to the generated
	// superclass. Branches are tested in order, so the custom field prefix is tested before any
	// named key.
	@Override
	public Object getValueForKey(String key) {
		if (key == null) {
			return null;
		} else if (key.startsWith("custom_field_")) {
			key = key.replace("custom_field_", "");
			// The first field whose type name matches wins. A mandatory field with a null value
			// falls back to its type's default value; a non-mandatory field returns null as it is.
			for (CustomField customField : getCustomFields()) {
				if (customField.getCustomFieldType().getName().equals(key)) {
					String value = customField.getValue();
					if (Boolean.TRUE.equals(customField.getCustomFieldType().getIsMandatory()) && value == null) {
						value = customField.getCustomFieldType().getDefaultValue();
					}
					return value;
				}
			}
			// if not found then return the default value of the custom field type.
			List<CustomFieldType> types = CustomFieldType.getTypes(getObjectContext());
			// Reached when the contact has no field of that type yet, in which case the type's
			// default value is returned. A name that matches no type gives null.
			for (CustomFieldType type : types) {
				if (type.getName().equals(key)) {
					return type.getDefaultValue();
				}
			}

			return null;
		} else if ("calendarUrl".equals(key)) {
			return getCalendarUrl();
		} else if ("email".equals(key)) {
			return this.getEmail();
		} else if ("firstName".equals(key)) {
			return this.getFirstName();
		} else if ("fullName".equals(key)) {
			return getFullName();
		} else if ("lastName".equals(key)) {
			return getLastName();
		} else if ("mobilePhone".equals(key)) {
			return this.getMobilePhone();
		} else if ("postcode".equals(key)) {
			return this.getPostcode();
		} else if ("street".equals(key)) {
			return this.getStreet();
		} else if ("suburb".equals(key)) {
			return this.getSuburb();
		} else if ("totalOwing".equals(key)) {
			return getTotalOwing();
		} else if (STATEMENT_LINES.equals(key)) {
			return getStatementLines(true);
		} else if (STATEMENT_ALL_LINES.equals(key)) {
			return getStatementLines(false);
		} else if (FULL_NAME.equals(key)) {
			// Unlike "fullName", this key always joins first and last name with a space, even for
			// a company.
			return this.getFirstName() + " " + this.getLastName();
		} else if (UNBALANCED_INVOICES.equals(key)) {
			return getUnbalancedInvoices();
		} else if (TOTAL_CREDIT_PROPERTY.equals(key)) {
			// Total credit is the negation of total owing, found through a recursive lookup that
			// hits the TOTAL_OWING_PROPERTY branch. Owing 50 gives credit -50.
			return ((Money) getValueForKey(TOTAL_OWING_PROPERTY)).negate();
		} else if (TOTAL_OWING_PROPERTY.equals(key)) {
			return getTotalOwing();
		} else if (NAME_PROP.equals(key)) {
			return getName();
		} else if (TYPE_PROP.equals(key)) {
			return getTypeIcon();
		} else if (RELATED_CONTACTS_PROP.equals(key)) {
			// Merges relations in both directions into one list. Each relation is given this
			// contact and a direction flag before it is filtered, so its text can be shown from
			// this contact's side.
			ArrayList result = new ArrayList();
			for (Iterator it = getToContacts().iterator(); it.hasNext();) {
				ContactRelation o = (ContactRelation) it.next();
				o.orginatingContact = this;// required for transforming the relationship to generic one. string formatting
				o.orginatingContactTo = true;
				// if it has not been discarded
				if (!(o.getPersistenceState() == PersistenceState.TRANSIENT || o.getPersistenceState() == PersistenceState.DELETED)) {
					result.add(o);
				}
			}
			for (Iterator it = getFromContacts().iterator(); it.hasNext();) {
				ContactRelation o = (ContactRelation) it.next();
				o.orginatingContact = this;// required for transforming the relationship to generic one. string formatting
				o.orginatingContactTo = false;
				// if it has not been discarded
				if (!(o.getPersistenceState() == PersistenceState.TRANSIENT || o.getPersistenceState() == PersistenceState.DELETED)) {
					result.add(o);
				}
			}
			return result;
		} else if (BIRTHDATE_AS_STRING.equals(key)) {
			// A missing birth date gives an empty string rather than null, which suits text
			// columns.
			return getBirthDate() == null ? "" : DateFormatter.formatDate(getBirthDate());
		} else if (WILL_RECEIVE_EMAIL.equals(key)) {
			return this.willReceiveEmail;
		} else if (WILL_RECEIVE_SMS.equals(key)) {
			return this.willReceiveSms;

		} else if (WILL_RECEIVE_POST.equals(key)) {
			return this.willReceivePost;
		} else if (DELIVERY_EMAIL.equals(key)) {
			// An undeliverable status takes priority over an opt-out. Status 6 with allowEmail
			// false gives "undeliverable", status 0 with allowEmail null gives the opt-out text,
			// and status 0 with true gives "". The status must be non-null, which onEntityCreation
			// ensures for new contacts.
			return getDeliveryStatusEmail() >= DELIVERY_IMPOSSIBLE ? "undeliverable" : getAllowEmail() != null && getAllowEmail().booleanValue() ? ""
					: "opt out from email marketing material";
		} else if (DELIVERY_SMS.equals(key)) {
			return getDeliveryStatusSms() >= DELIVERY_IMPOSSIBLE ? "undeliverable" : getAllowSms() != null && getAllowSms().booleanValue() ? ""
					: "opt out from sms marketing material";
		} else if (DELIVERY_POST.equals(key)) {
			return getDeliveryStatusPost() >= DELIVERY_IMPOSSIBLE ? "undeliverable" : getAllowPost() != null && getAllowPost().booleanValue() ? ""
					: "opt out from postal marketing material";
		} else if (PHONES_PROP.equals(key)) {
			// Only non-null numbers are joined, each with its prefix and separated by ", ". Home
			// "1" and work "3" give "H:1, W:3", and no numbers give "".
			String phoneConcat = "";
			if (getHomePhone() != null) {
				phoneConcat += "H:" + getHomePhone();
			}
			if (getMobilePhone() != null) {
				phoneConcat += ((phoneConcat.length() > 0) ? ", " : "") + "M:" + getMobilePhone();
			}
			if (getWorkPhone() != null) {
				phoneConcat += ((phoneConcat.length() > 0) ? ", " : "") + "W:" + getWorkPhone();
			}
			return phoneConcat;
		} else if (WAITINGLIST_COURSE.equals(key)) {
			// A contact without a student role gives "". A student on no waiting list gives the
			// fixed "no waiting list" text.
			if (getStudent() == null)
				return "";
			int waitingListCount = getStudent().getWaitingListCount();
			if (waitingListCount < 1)
				return "Student is on no waiting list";
			else {
				// The closing quote is appended here and the opening quote comes from the returned
				// prefix. With a count of 2 and a first course "Art", the text "Art\" and others"
				// is 16 characters, under 33, so no HTML line break is inserted. Longer texts put
				// a "<BR>" after the colon.
				String waitingListCourse = getStudent().getWaitingLists().get(0).getCourse().getName() + "\"";
				if (waitingListCount > 1)
					waitingListCourse += " and others";
				if (waitingListCourse.length() < 33)
					return "Student on waiting list for: \"" + waitingListCourse;
				else
					return "Student on waiting list for: <BR>\"" + waitingListCourse;
			}
		} else if (PROFILE_PICTURE.equals(key)) {
			return getProfilePicture();
		} else if ("payments".equals(key)) {
			return getPayments();
		} else {
			return super.getValueForKey(key);
		}
	}

	// Returns the first attachment named "Profile picture", ignoring case, or null when there is
	// none.
	public AttachmentInfo getProfilePicture() {
		for (AttachmentInfo infoItem : getAttachmentInfos()) {
			if ("Profile picture".equalsIgnoreCase(infoItem.getName())) {
				return infoItem;
			}
		}
		return null;
	}

	// Delegates to Invoice, with this contact as the payer. getValueForKey uses it for both total
	// keys.
	public Money getTotalOwing() {
		return Invoice.amountOwingForPayer(this);
	}

	// The company icon comes first, then student and tutor together, then student, then tutor,
	// then a plain person.
	private Icon getTypeIcon() {
		if (getIsCompany()) {
			return COMPANY_ICON;
		}
		if (getIsTutor() && getIsStudent()) {
			return STUDENTTUTOR_ICON;
		}
		if (getIsStudent())
			return STUDENT_ICON;
		if (getIsTutor())
			return TUTOR_ICON;
		return PERSON_ICON;
	}

	// Turns a null flag into false, so callers can unbox safely. This is why onEntityCreation and
	// setIsTutor read the raw value through super.
	@Override
	public Boolean getIsCompany() {
		Boolean isCompany = super.getIsCompany();
		return isCompany == null ? false : isCompany;
	}

	@Override
	public Boolean getIsStudent() {
		Boolean isStudent = super.getIsStudent();
		return isStudent == null ? false : isStudent;
	}

	@Override
	public Boolean getIsTutor() {
		Boolean isTutor = super.getIsTutor();
		return isTutor == null ? false : isTutor;
	}

	// Adding a role is never refused.
	public boolean canAddStudentRole() {
		return true;
	}

	public boolean canAddTutorRole() {
		return true;
	}

	// Without a student there is nothing to keep. Any enrolment, prior learning or certificate
	// keeps the role in place.
	public boolean canRemoveStudentRole() {
		if (getStudent() == null)
			return true;
		if ((getStudent().getEnrolments() != null && getStudent().getEnrolments().size() != 0)
				|| (getStudent().getPriorLearnings() != null && getStudent().getPriorLearnings().size() != 0)
				|| (getStudent().getCertificates() != null && getStudent().getCertificates().size() != 0)) {
			return false;
		}
		return true;
	}

	// Any session or course class keeps the tutor role in place.
	public boolean canRemoveTutorRole() {
		if (getTutor() == null)
			return true;
		if ((getTutor().getSessions() != null && getTutor().getSessions().size() != 0)
				|| (getTutor().getCourseClasses() != null && getTutor().getCourseClasses().size() != 0)) {
			return false;
		}
		return true;
	}

	// Writes every key handled by this class and hands all other keys to the generated superclass.
	// Each WILL_RECEIVE branch casts the value to Boolean, so those keys require a non-null
	// Boolean.
	@Override
	public void setValueForKey(String key, Object value) {
		if (key.startsWith("custom_field_")) {
			key = key.replace("custom_field_", "");
			boolean customFieldUpdated = false;
			// For an existing field of that type, a null or empty value deletes the CustomField
			// object from the context instead of storing an empty string. Any other value is
			// stored through toString.
			for (CustomField customField : getCustomFields()) {
				if (customField.getCustomFieldType().getName().equals(key)) {
					if (value == null || value.toString().length() == 0) {
						getObjectContext().deleteObject(customField);
					} else {
						customField.setValue(value.toString());
					}
					customFieldUpdated = true;
					break;
				}
			}

			// if this is a new custom field, add it.
			if (!customFieldUpdated) {
				// The type is looked up by name. When no type matches, the write is ignored;
				// otherwise a new field is created, holding null when the value is empty.
				List<CustomFieldType> listOfCustomFields = CustomFieldType.getTypes(getObjectContext(), key);

				if (listOfCustomFields.size() > 0) {
					CustomField customField = getObjectContext().newObject(CustomField.class);

					if (value != null && value.toString().length() > 0) {
						customField.setValue(value.toString());
					} else {
						customField.setValue(null);
					}
					customField.setRelatedObject(this);
					customField.setCustomFieldType(listOfCustomFields.get(0));
				}
			}
		} else if (key.startsWith("student.") && getIsStudent()) {
			// Student keys are forwarded without their prefix only when the student role is
			// active. Otherwise the key goes on through the later branches and reaches the
			// superclass.
			getStudent().setValueForKey(key.replace("student.", ""), value);
		} else if (WILL_RECEIVE_EMAIL.equals(key)) {
			this.willReceiveEmail = ((Boolean) value).booleanValue();
		} else if (WILL_RECEIVE_SMS.equals(key)) {
			this.willReceiveSms = ((Boolean) value).booleanValue();
		} else if (WILL_RECEIVE_POST.equals(key)) {
			this.willReceivePost = ((Boolean) value).booleanValue();
		} else if ("deliveryStatusEmail".equals(key)) {
			// A Boolean, as from a checkbox, stores DELIVERY_IMPOSSIBLE for true and 0 for false.
			// Numeric values go straight to the generated setter.
			if (value instanceof Boolean)
				setDeliveryStatusEmail(((Boolean) value).booleanValue() ? DELIVERY_IMPOSSIBLE : 0);
			else
				super.setValueForKey(key, value);
		} else if ("deliveryStatusSms".equals(key)) {
			if (value instanceof Boolean)
				setDeliveryStatusSms(((Boolean) value).booleanValue() ? DELIVERY_IMPOSSIBLE : 0);
			else
				super.setValueForKey(key, value);
		} else if ("deliveryStatusPost".equals(key)) {
			if (value instanceof Boolean)
				setDeliveryStatusPost(((Boolean) value).booleanValue() ? DELIVERY_IMPOSSIBLE : 0);
			else
				super.setValueForKey(key, value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	// Turns a search key, operator and value into a Cayenne expression. Any key not handled below,
	// and any handled key whose operator matches no branch, falls through to the generic
	// PersistentObject builder at the end.
	public static Expression createExpressionForKey(String key, Object operator, Object value) {
		if ("student.find_prop_last_enrolled".equals(key)) {
			// today
			GregorianCalendar cal = new GregorianCalendar();
			// A null day count searches only for contacts that have, or do not have, enrolments.
			// "NUMBER_=" means having none.
			if (value == null) {
				if (operator.equals("NUMBER_=")) {
					return ExpressionFactory.matchExp("student.enrolments", null);
				}
				return ExpressionFactory.noMatchExp("student.enrolments", null);
			} else {
				// The value is a number of days, so the target day is today minus that many days.
				// With 7 and "NUMBER_<", enrolments must be created on or after the bound that
				// CommonExpressionFactory gives for that day.
				cal.add(Calendar.DAY_OF_MONTH, 0 - ((Integer) value).intValue());
				Date date = cal.getTime();
				if (operator.equals("NUMBER_<")) {
					return ExpressionFactory.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnightMinusOne(date));// today - x
				}
				if (operator.equals("NUMBER_>")) {
					return ExpressionFactory.lessExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date));// today - x
				}
				// Equality matches enrolments created within the target calendar day, from its
				// previous midnight up to its next midnight; "NUMBER_<>" matches outside that day.
				if (operator.equals("NUMBER_=")) {
					// within the day of today - x
					return ExpressionFactory	.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date))
							.andExp(ExpressionFactory.lessExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnight(date)));
				}
				if (operator.equals("NUMBER_<>")) {
					// outside the day of today - x
					return ExpressionFactory	.lessExp("student.enrolments.createdOn", CommonExpressionFactory.previousMidnight(date))
							.orExp(ExpressionFactory.greaterOrEqualExp("student.enrolments.createdOn", CommonExpressionFactory.nextMidnight(date)));
				}
			}
		} else if ("student.find_prop_number_of_enrolments".equals(key)) {
			// These two keys yield null, so no expression is built for them here.
			return null;
		} else if ("student.find_prop_enroled_in_course_with_tag".equals(key)) {
			return null;
		} else if ("student.find_prop_enroled_in_course_name".equals(key)) {
			// Each string operator becomes a LIKE pattern that ignores case. A value of "art" with
			// STRING_CONTAINS gives "%art%", STRING_BEGINS gives "art%" and STRING_ENDS gives
			// "%art". STRING_= and STRING_<> use exact match expressions instead.
			String courseName = "student.enrolments.courseClass.course.name";
			if (operator.equals("STRING_CONTAINS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseName, "%" + value + "%");
			if (operator.equals("STRING_ENDS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseName, "%" + value);
			if (operator.equals("STRING_="))
				return ExpressionFactory.matchExp(courseName, value);
			if (operator.equals("STRING_<>"))
				return ExpressionFactory.noMatchExp(courseName, value);
			if (operator.equals("STRING_BEGINS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseName, value + "%");

		} else if ("student.find_prop_enroled_in_course_code".equals(key)) {
			// Uses the same operator mapping as the course name search, on the course code path.
			String courseCode = "student.enrolments.courseClass.course.code";
			if (operator.equals("STRING_CONTAINS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseCode, "%" + value + "%");
			if (operator.equals("STRING_ENDS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseCode, "%" + value);
			if (operator.equals("STRING_="))
				return ExpressionFactory.matchExp(courseCode, value);
			if (operator.equals("STRING_<>"))
				return ExpressionFactory.noMatchExp(courseCode, value);
			if (operator.equals("STRING_BEGINS"))
				return ExpressionFactory.likeIgnoreCaseExp(courseCode, value + "%");

		} else if ("student.find_prop_enroled_in_class_code".equals(key)) {
			// Uses the same operator mapping, on the class code path.
			String classCode = "student.enrolments.courseClass.code";
			if (operator.equals("STRING_CONTAINS"))
				return ExpressionFactory.likeIgnoreCaseExp(classCode, "%" + value + "%");
			if (operator.equals("STRING_ENDS"))
				return ExpressionFactory.likeIgnoreCaseExp(classCode, "%" + value);
			if (operator.equals("STRING_="))
				return ExpressionFactory.matchExp(classCode, value);
			if (operator.equals("STRING_<>"))
				return ExpressionFactory.noMatchExp(classCode, value);
			if (operator.equals("STRING_BEGINS"))
				return ExpressionFactory.likeIgnoreCaseExp(classCode, value + "%");

		} else if (FIND_PROP_AGE.equals(key)) {
			// today
			GregorianCalendar cal = new GregorianCalendar();
			// note we subtract 1 years from the age because ie. turning 26 is
			// between your 25th and 26th birthdays.
			if (value == null) {
				// A null age searches for contacts with, or without, a birth date. "NUMBER_="
				// means a missing birth date.
				if (operator.equals("NUMBER_=")) {
					return ExpressionFactory.matchExp("birthDate", null);
				}
				return ExpressionFactory.noMatchExp("birthDate", null);
			} else {
				// Moves today back by one year less than the age, as the comment above describes.
				// An age of 26 moves today back 25 years, and "NUMBER_<" then keeps birth dates on
				// or after the bound for that day.
				cal.add(Calendar.YEAR, 1 - ((Integer) value).intValue());
				Date date = cal.getTime();
				if (operator.equals("NUMBER_<")) {
					return ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.nextMidnightMinusOne(date));// today - x
				}
				if (operator.equals("NUMBER_>")) {
					return ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.previousMidnight(date));// today - x
				}
				// Equality covers birth dates from the previous midnight one year before the
				// shifted date up to the next midnight of the shifted date. For age 26 that runs
				// from today minus 26 years to the end of today minus 25 years.
				if (operator.equals("NUMBER_=")) {
					GregorianCalendar dateCal = new GregorianCalendar();
					dateCal.setTime(date);
					dateCal.add(Calendar.YEAR, -1);
					return ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.previousMidnight(dateCal.getTime()))
							.andExp(ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.nextMidnight(date)));
				}
				// Inequality combines, with OR, birth dates on or after the previous midnight of
				// the shifted date and birth dates before the next midnight one year earlier.
				if (operator.equals("NUMBER_<>")) {
					GregorianCalendar dateCal = new GregorianCalendar();
					dateCal.setTime(date);
					dateCal.add(Calendar.YEAR, -1);
					Date dateNow = dateCal.getTime();
					return ExpressionFactory.greaterOrEqualExp("birthDate", CommonExpressionFactory.previousMidnight(date))
							.orExp(ExpressionFactory.lessExp("birthDate", CommonExpressionFactory.nextMidnight(dateNow)));
				}
			}
		} else if (key.startsWith(FIND_CUSTOM_FIELD)) {
			// Removes the prefix and hyphen, so "find_custom_field_prop-Colour" leaves the type
			// name "Colour".
			key = key.replaceAll(FIND_CUSTOM_FIELD + "-", "");
			String value_field = "customFields.value";
			String name_field = "customFields.customFieldType.name";

			// Every operator is combined with AND with a match on the custom field type name, so
			// only values of that named field are tested.
			Expression name = ExpressionFactory.matchExp(name_field, key);
			if (operator.equals("STRING_CONTAINS"))
				return name.andExp(ExpressionFactory.likeIgnoreCaseExp(value_field, "%" + value + "%"));
			if (operator.equals("STRING_ENDS"))
				return name.andExp(ExpressionFactory.likeIgnoreCaseExp(value_field, "%" + value));
			if (operator.equals("STRING_="))
				return name.andExp(ExpressionFactory.matchExp(value_field, value));
			if (operator.equals("STRING_<>"))
				return name.andExp(ExpressionFactory.noMatchExp(value_field, value));
			if (operator.equals("STRING_BEGINS"))
				return name.andExp(ExpressionFactory.likeIgnoreCaseExp(value_field, value + "%"));

		} else if (key.equals(DELIVERY_EMAIL) || key.equals(DELIVERY_SMS) || key.equals(DELIVERY_POST) || key.equals("allowSms") || key.equals("allowEmail")
				|| key.equals("allowPost")) {
			// Maps any of the six keys to a pair of status and allow properties. Email keys are
			// tested first, then SMS, and anything left is post.
			String emailKey = "";
			String allowKey = "";
			if (key.equals(DELIVERY_EMAIL) || "allowEmail".equals(key)) {
				emailKey = "deliveryStatusEmail";
				allowKey = "allowEmail";
			} else {
				if (key.equals(DELIVERY_SMS) || "allowSms".equals(key)) {
					emailKey = "deliveryStatusSms";
					allowKey = "allowSms";
				} else {
					emailKey = "deliveryStatusPost";
					allowKey = "allowPost";
				}
			}
			// "Cannot be delivered" means status 6 or more. "Accepted" means status below 6 and an
			// allow flag that is not false, so a null flag counts as accepted. "Not accepted"
			// means the allow flag is false. Any other value falls through to the generic builder.
			if (DELIVERY_CANNOT_BE_DELIVERED.equals(value))
				return ExpressionFactory.greaterOrEqualExp(emailKey, DELIVERY_IMPOSSIBLE);
			if (DELIVERY_ACCEPTED.equals(value)) {
				return ExpressionFactory.lessExp(emailKey, DELIVERY_IMPOSSIBLE).andExp(ExpressionFactory.noMatchExp(allowKey, false));
			}

			if (DELIVERY_NOT_ACCEPTED.equals(value))
				return ExpressionFactory.matchExp(allowKey, false);

		}

		// The generic builder is given Student.class for every key that reaches this point.
		return PersistentObject.createExpressionForKey(key, operator, value, Student.class);

	}

	// True creates a Student when none exists and attaches it through setStudent. False deletes
	// the Student only when the role is active and canRemoveStudentRole allows it; otherwise the
	// Student stays. Null changes no related object.
	@Override
	public void setIsStudent(Boolean isStudent) {
		if (isStudent != null) {
			if (isStudent.booleanValue()) {
				// if no student exists then create one
				if (getStudent() == null) {
					Student student = getObjectContext().newObject(Student.class);
					setStudent(student);
					logger.debug("created new student in context:" + getObjectContext() + " student:" + student);
				}
			} else {
				// if student exists that should be inactive, then try and remove
				// it
				if (Boolean.TRUE.equals(getIsStudent()) && canRemoveStudentRole()) {
					Student student = getStudent();
					if (student != null) {
						setStudent(null);
						// The Student is deleted through its own context, and only when it is
						// still registered in one.
						if (student.getObjectContext() != null)
							student.getObjectContext().deleteObject(student);
					}
				}
			}
		}
		// Always runs last, so the stored flag matches the argument even when setStudent has just
		// set it or a removal was refused.
		super.setIsStudent(isStudent);
	}

	@Override
	public void setIsTutor(Boolean isTutor) {
		// Mirrors setIsStudent, but reads the raw super value, so a null flag counts as no active
		// tutor role.
		if (isTutor != null) {
			if (isTutor.booleanValue()) {
				// if no tutor exists then create one
				if (getTutor() == null) {
					Tutor tutor = getObjectContext().newObject(Tutor.class);
					setTutor(tutor);
				}
			} else {
				// if tutor exists that should be inactive, then try and remove
				// it
				if (super.getIsTutor() != null && super.getIsTutor().booleanValue() && canRemoveTutorRole()) {
					Tutor tutor = getTutor();
					if (tutor != null) {
						setTutor(null);
						if (tutor.getObjectContext() != null)
							tutor.getObjectContext().deleteObject(tutor);
					}
				}
			}
		}
		super.setIsTutor(isTutor);
	}

	// the company name is stored in the last name
	public String getCompanyName() {
		return getLastName();
	}

	// The name key sorts by last name, then first name, both ignoring case; true means ascending,
	// and order must not be null. The type key gets an empty list, meaning no ordering. Any other
	// key gets null.
	public static List<Ordering> getOrderingsForKey(String key, Boolean order) {
		if (NAME_PROP.equals(key)) {
			// Return last, first ordering if we specify the name.
			return Arrays.asList(new Ordering[] {
					new Ordering(LAST_NAME_PROPERTY, order.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE),
					new Ordering(FIRST_NAME_PROPERTY, order.booleanValue() ? SortOrder.ASCENDING_INSENSITIVE : SortOrder.DESCENDING_INSENSITIVE) });

		} else if (TYPE_PROP.equals(key)) {
			return Collections.emptyList();
		}
		return null;
	}

	// Gives a renderer only for the name and type columns, and null for the rest.
	public static TableCellRenderer getDefaultRendererForKey(String key) {
		if (NAME_PROP.equals(key))
			return new TableCellRendererContactName();
		if (TYPE_PROP.equals(key))
			return new TableCellRendererIcon();
		return null;
	}

	@Override
	protected Set<Class<? extends Taggable>> getClassesForTags() {
		// Copies the inherited set and adds the Tutor and Student classes while those roles are
		// active, so tags for those classes apply to the contact.
		Set<Class<? extends Taggable>> classes = new LinkedHashSet<Class<? extends Taggable>>(super.getClassesForTags());
		if (Boolean.TRUE.equals(getIsTutor()))
			classes.add(Tutor.class);
		if (Boolean.TRUE.equals(getIsStudent()))
			classes.add(Student.class);
		return classes;
	}

	@Override
	public void nullifyRelationships() {
		super.nullifyRelationships();

		// Only a contact that was never saved has its links cleared. The role objects clear their
		// own links, and payments and invoices are detached so none of them still points at the
		// discarded contact.
		if (isNewRecord()) {

			// this method will be called when a context that is currently editing
			// an object rolls back the changes. So we need to nullify all the
			// relationships if the object is in new state

			if (getIsStudent()) {
				getStudent().nullifyRelationships();
			}

			if (getIsTutor()) {
				getTutor().nullifyRelationships();
			}

			if (getPaymentsIn() != null) {
				for (PaymentIn o : getPaymentsIn()) {
					o.setPayer(null);
				}
			}

			if (getPaymentsOut() != null) {
				for (PaymentOut o : getPaymentsOut()) {
					o.setPayee(null);
				}
			}

			if (getInvoices() != null) {
				for (Invoice o : getInvoices()) {
					o.setContact(null);
				}
			}
		}
	}

	@Override
	public void setStudent(Student student) {
		// The flag is set through super to keep it in step with whether a Student is attached.
		// Going through super avoids running the create and delete logic in setIsStudent again.
		super.setStudent(student);
		super.setIsStudent(getStudent() != null);
	}

	@Override
	public void setTutor(Tutor tutor) {
		// Keeps the tutor flag in step with whether a Tutor is attached, without running
		// setIsTutor's create and delete logic again.
		super.setTutor(tutor);
		super.setIsTutor(getTutor() != null);
	}

	// Returns {first, last}. "Lee, Ann" finds the comma at 3 and gives {"Ann", "Lee"}. "Ann Maria
	// Lee" splits at the last space into {"Ann Maria", "Lee"}. "Lee" gives {"", "Lee"}. A comma at
	// index 0 is not greater than 0, so the space rule is tried instead. The input must not be
	// null.
	public static String[] splitName(String fullName) {
		int x = fullName.indexOf(",");
		if (x > 0) {
			String fname = fullName.substring(x).replace(",", "").trim();
			String lname = fullName.substring(0, x).replace(",", "").trim();
			return new String[] { fname, lname };
		} else if ((x = fullName.lastIndexOf(" ")) > 0) {
			String fname = fullName.substring(0, x).trim();
			String lname = fullName.substring(x).trim();
			return new String[] { fname, lname };
		} else
			return new String[] { "", fullName.trim() };
	}

	// Builds a name search on the contact's name paths, with the alias placed in front when the
	// paths start from another entity. "Lee, An" gives last name like "Lee" and first name like
	// "An%". "Ann Lee" gives last name like "Lee%" and first name like "Ann". A single word gives
	// last name like "word%". A null input gives null.
	public static Expression createNameExpressionToSearchContacts(String rawVal, String alias) {
		if (rawVal == null)
			return null;
		String[] splitName = splitName(rawVal);
		Expression tempExp = null;
		String aliasPrefix;
		if (alias != null)
			aliasPrefix = alias + ".";
		else
			aliasPrefix = "";
		if (rawVal.contains(",")) {
			tempExp = ExpressionFactory.likeIgnoreCaseExp(aliasPrefix + LAST_NAME_PROPERTY, splitName[1]).andExp(
					ExpressionFactory.likeIgnoreCaseExp(aliasPrefix + FIRST_NAME_PROPERTY, splitName[0] + "%"));
		} else if (rawVal.contains(" ")) {
			// lastname% and firstname
			tempExp = ExpressionFactory.likeIgnoreCaseExp(aliasPrefix + LAST_NAME_PROPERTY, splitName[1] + "%").andExp(
					ExpressionFactory.likeIgnoreCaseExp(aliasPrefix + FIRST_NAME_PROPERTY, splitName[0]));
		} else {
			// lastname%
			tempExp = ExpressionFactory.likeIgnoreCaseExp(aliasPrefix + LAST_NAME_PROPERTY, splitName[1] + "%");
		}
		return tempExp;
	}

	/**
	 * @return true if we can send a message of 'type' to the contact.
	 */
	public boolean allowMessage(MessageType type) {
		// Honours the opt-out flags by passing false for ignoreCanSend.
		return allowMessage(type, false);
	}

	/**
	 * @return true if we can send a message of 'type' to the contact.
	 */
	public boolean allowMessage(MessageType type, boolean ignoreCanSend) {
		// ignoreCanSend overrides the opt-out flag, but an undeliverable status of 6 or more
		// always blocks the message. A message type that matches none of the three channels gives
		// false.
		if (MessageType.EMAIL.equals(type)) {
			return ((getAllowEmail() || ignoreCanSend) && getDeliveryStatusEmail() < DELIVERY_IMPOSSIBLE);
		}
		if (MessageType.SMS.equals(type)) {
			return ((getAllowSms() || ignoreCanSend) && getDeliveryStatusSms() < DELIVERY_IMPOSSIBLE);
		}
		if (MessageType.POST.equals(type)) {
			return ((getAllowPost() || ignoreCanSend) && getDeliveryStatusPost() < DELIVERY_IMPOSSIBLE);
		}
		return false;
	}

	/**
	 * HashMap for popup selections.
	 */
	private final static LinkedHashMap<String, String> marketingMatrialDeliveryChoices = new LinkedHashMap<String, String>();
	static {
		// The LinkedHashMap keeps insertion order, so the popup lists accepted, then not accepted,
		// then cannot be delivered.
		marketingMatrialDeliveryChoices.put(DELIVERY_ACCEPTED, DELIVERY_ACCEPTED);
		marketingMatrialDeliveryChoices.put(DELIVERY_NOT_ACCEPTED, DELIVERY_NOT_ACCEPTED);
		marketingMatrialDeliveryChoices.put(DELIVERY_CANNOT_BE_DELIVERED, DELIVERY_CANNOT_BE_DELIVERED);
	}

	// The three receive keys get checkbox editors bound to their own key. Other keys use the
	// generic editor.
	public static TableCellEditor getDefaultEditorForKey(String key) {
		if (WILL_RECEIVE_EMAIL.equals(key))
			return new TableCellEditorCheckbox(WILL_RECEIVE_EMAIL);
		if (WILL_RECEIVE_POST.equals(key))
			return new TableCellEditorCheckbox(WILL_RECEIVE_POST);
		if (WILL_RECEIVE_SMS.equals(key))
			return new TableCellEditorCheckbox(WILL_RECEIVE_SMS);
		return PersistentObject.getDefaultEditorForKey(key);
	}

	// Concatenates first name, last name and email into one string used for the snapshot.
	private String getCurrentNameSnapshot() {
		return getFirstName() + getLastName() + getEmail();
	}

	/**
	 * @see _Contact#setFirstName(String)
	 */
	@Override
	public void setFirstName(String firstName) {
		// Records the values as they were before the first change to first name, last name or
		// email. Once set, the snapshot is not overwritten by later calls.
		if (nameSnapshot == null)
			nameSnapshot = getCurrentNameSnapshot();
		// Names are stored trimmed, and null stays null.
		super.setFirstName(firstName == null ? null : firstName.trim());
	}

	/**
	 * @see _Contact#setLastName(String)
	 */
	@Override
	public void setLastName(String lastName) {
		if (nameSnapshot == null)
			nameSnapshot = getCurrentNameSnapshot();
		super.setLastName(lastName == null ? null : lastName.trim());
	}

	/**
	 * @see _Contact#setEmail(String)
	 */
	@Override
	public
	void setEmail(String email) {
		if (nameSnapshot == null)
			nameSnapshot = getCurrentNameSnapshot();
		// The address is trimmed, and the email delivery status is reset to 0 on every write, even
		// when the address does not change. Re-entering an address therefore clears an
		// undeliverable status.
		email = email == null ? null : email.trim();
		setDeliveryStatusEmail(0);
		super.setEmail(email);
	}

	// The same list model and renderer are used for every key.
	public static Class<? extends ClairvoyanceListModel> getDefaultClairvoyanceListModelForKey(String key) {
		return ClairvoyanceContactListModel.class;
	}

	public static Class<? extends ClairvoyanceListRenderer> getDefaultClairvoyanceListRendererForKey(String key) {
		return ClairvoyanceContactListRenderer.class;
	}

	// Returns a new list with incoming payments first, then outgoing payments. The raw list lets
	// both payment types sit together as PaymentInterface.
	public List<PaymentInterface> getPayments() {
		List paymentsIn = new ArrayList(getPaymentsIn());

		paymentsIn.addAll(getPaymentsOut());

		return paymentsIn;
	}

	// <editor-fold desc="IPayrollGenerating implementation">
	/**
	* @return a list of {@link IPayrollCosting} for the contact up to the given date.
	*/
	public List<IPayrollCosting> payslipCostings(Date until) {
		// An empty class list means the costings are not limited to particular classes.
		return payslipCostings(Collections.EMPTY_LIST, until);
	}

	// Only a tutor gets costings, found by a database query for ClassCost rows of this contact
	// whose class starts strictly before the until date. Any other contact gets an empty list. A
	// non-empty class list also limits the costs to those classes.
	public List<IPayrollCosting> payslipCostings(List<CourseClass> courseClasses, Date until) {

		List<IPayrollCosting> result = new ArrayList<IPayrollCosting>();

		// tutor
		if (Boolean.TRUE.equals(getIsTutor())) {
			logger.debug("isTutor... until:" + until);

			String relatedClass_isCancelled = "courseClass.isCancelled";
			String relatedClass_startDate = "courseClass.startDateTime";

			List<Expression> expressions = new ArrayList<Expression>();
			expressions.add(ExpressionFactory.matchExp("contact", this));
			expressions.add(ExpressionFactory.lessExp(relatedClass_startDate, until));
			// A cost is dropped only when it is both sunk and on a cancelled class. A sunk cost on
			// a running class and an unsunk cost on a cancelled class are both kept.
			expressions.add(ExpressionFactory.matchExp("isSunk", false)
					.orExp(ExpressionFactory.noMatchExp(relatedClass_isCancelled, true)));

			if (courseClasses != null && courseClasses.size() > 0) {
				expressions.add(ExpressionFactory.inExp("courseClass", courseClasses));
			}

			// All conditions are combined with AND into one expression.
			Expression exp = ExpressionFactory.joinExp(Expression.AND, expressions);

			List<ClassCost> classCosts = getObjectContext().performQuery(new SelectQuery(ClassCost.class, exp));
			logger.debug("classCosts:" + classCosts.size());
			result.addAll(classCosts);
		}

		return result;
	}
	
	// </editor-fold>
	
	// <editor-fold desc="CalendarEnabled implementation">
	/**
	 * @return the name of the calendar event
	 */
	public String calendarTitle() {
		return getFullName();
	}

	// Tutor sessions come first, then student sessions, with no de-duplication. A contact can
	// therefore list the same session twice.
	public ArrayList<Session> getSessions() {
		ArrayList<Session> sessions = new ArrayList<Session>();

		if (getTutor() != null)
			sessions.addAll(getTutor().getSessions());

		if (getStudent() != null)
			sessions.addAll(getStudent().getSessions());

		return sessions;
	}
	
	public List<Session> getSessionsForCurrentClasses() {
		// Filtering to current classes is delegated to Session, which works on the combined list.
		return Session.getSessionsForCurrentClasses(getSessions());
	}
	
	// </editor-fold>

	// casts to the contact-specific attachment relation
	@Override
	public void addToAttachmentRelations(AttachmentRelation relation) {
		// Casting picks the ContactAttachmentRelation overload. Any other relation type fails with
		// ClassCastException.
		addToAttachmentRelations((ContactAttachmentRelation) relation);
	}

	// casts to the contact-specific attachment relation
	@Override
	public void removeFromAttachmentRelations(AttachmentRelation relation) {
		removeFromAttachmentRelations((ContactAttachmentRelation) relation);
	}

	// Adds the tutor and student role paths and the enrolled course path to the taggable paths for
	// contacts.
	public static List<String> getAdditionalTaggables() {
		List<String> taggables = new ArrayList<String>();
		taggables.add(Contact.TUTOR_PROPERTY);
		taggables.add(Contact.STUDENT_PROPERTY);
		taggables.add("student+.enrolments+.courseClass+.course");
		return taggables;
	}

	// Unwraps each relation row into its rule.
	public List<UnavailableRule> getUnavailableRules() {
		ArrayList<UnavailableRule> rules = new ArrayList<UnavailableRule>();

		for (ContactUnavailableRuleRelation relation : getUnavailableRuleRelations())
			rules.add(relation.getRule());

		return rules;
	}

	// Builds unsorted statement lines: invoices first, then successful incoming payments, then
	// successful outgoing payments. When cached is true, the in-memory relationships are read,
	// including unsaved changes. When it is false, each of the three lists is fetched again by a
	// query.
	public ArrayList<StatementLinePrintableObject> getStatementLines(Boolean cached) {
		ArrayList<StatementLinePrintableObject> lines = new ArrayList<StatementLinePrintableObject>();
		Iterator i = null;

		if (cached)
			i = ((List) getValueForKey(INVOICES_PROPERTY)).iterator();
		else {
			Expression invoicesExpr = ExpressionFactory.matchExp(Invoice.CONTACT_PROPERTY, this);
			SelectQuery contactInvoiceQuery = new SelectQuery(Invoice.class, invoicesExpr);
			i = getContext().performQuery(contactInvoiceQuery).iterator();
		}

		while (i.hasNext()) {
			StatementLinePrintableObject o = new StatementLinePrintableObject();
			Invoice invoice = (Invoice) i.next();
			// this means that the credit note amount will be a negative
			o.setAmount(invoice.getTotalIncTax().toBigDecimal());
			o.setDate(invoice.getInvoiceDate());

			// An invoice total below zero is labelled as a credit note, and any other total as an
			// invoice.
			if (o.getAmount().compareTo(new BigDecimal("0.00")) < 0)
				o.setItem("Credit note " + invoice.getInvoiceNumber());
			else
				o.setItem("Invoice " + invoice.getInvoiceNumber());

			lines.add(o);
		}

		i = null;
		if (cached)
			i = getPaymentsIn().iterator();
		else {
			Expression paymentsExpr = ExpressionFactory.matchExp(PaymentIn.PAYER_PROPERTY, this);
			SelectQuery paymentsInQuery = new SelectQuery(PaymentIn.class, paymentsExpr);
			i = getContext().performQuery(paymentsInQuery).iterator();
		}

		while (i.hasNext()) {
			StatementLinePrintableObject o = new StatementLinePrintableObject();

			PaymentIn p = (PaymentIn) i.next();
			if (p.isSuccess()) {
				// Incoming payments are negated, so a payment of 100 shows as -100 and lowers the
				// statement balance. Payments that did not succeed are skipped.
				o.setAmount(p.getAmount().toBigDecimal().negate());
				o.setDate(p.getCreatedOn());
				o.setItem("PaymentIn " + p.getRecordId());
				lines.add(o);
			}

		}

		i = null;
		if (cached)
			i = getPaymentsOut().iterator();
		else {
			Expression paymentsOutExpr = ExpressionFactory.matchExp(PaymentOut.PAYEE_PROPERTY, this);
			SelectQuery paymentsOutQuery = new SelectQuery(PaymentOut.class, paymentsOutExpr);
			i = getContext().performQuery(paymentsOutQuery).iterator();
		}

		while (i.hasNext()) {
			StatementLinePrintableObject o = new StatementLinePrintableObject();

			PaymentOut p = (PaymentOut) i.next();
			if (p.isSuccess()) {
				// Outgoing payments keep their sign, so a refund of 20 shows as +20, dated by when
				// it was paid.
				o.setAmount(p.getAmount().toBigDecimal());
				o.setDate(p.getDatePaid());
				o.setItem("PaymentOut " + p.getRecordId());
				lines.add(o);
			}
		}

		return lines;
	}
}
