package ish.oncourse.controller.find;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.AccountTransaction;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentOut;
import ish.oncourse.cayenne.PaymentOutLine;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ClassListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.entity.EnrolmentListController;
import ish.oncourse.controller.entity.InvoiceListController;
import ish.oncourse.controller.entity.MailingListListController;
import ish.oncourse.controller.entity.MembershipListController;
import ish.oncourse.controller.entity.WaitingListListController;
import ish.oncourse.controller.preference.TransactionListController;
import ish.oncourse.view.find.FindRelatedRecordsView;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Find related records panel displays a series of preset buttons provide access
 * to the most commonly used relationships within the enrol application. The
 * related records panel is available from the find menu or by selecting the
 * related records option from the context menu.
 * 
 */
public class FindRelatedRecordsController extends ViewController {
	private static Logger logger = Logger
			.getLogger(FindRelatedRecordsController.class);
	// values of the choice property for each option:
	public final static Integer INVOICES = new Integer(1);
	/**
	 * These values must stay equal to the case labels in actionPerformed, which switches on the
	 * literal numbers 1 to 10.
	 */
	public final static Integer ENROLMENTS = new Integer(2);
	public final static Integer CLASSES_ENROLLED = new Integer(3);
	public final static Integer CLASSES_TAUGHT = new Integer(4);
	public final static Integer WAITING_LISTS = new Integer(5);
	public final static Integer MEMBERSHIP = new Integer(6);
	public final static Integer TRANSACTIONS = new Integer(7);
	public final static Integer CERTIFICATES = new Integer(8);
	public final static Integer MAILING_LISTS = new Integer(9);
	public final static Integer RELATED = new Integer(10);

	// Component property keys used for accessing the values set to the model.
	public static final String RELATION_TYPE = "relation_type";
	public static final String CHOICE_PROP = "choice";
	public static final String LABEL_PROP = "label";

	// Controller specific attributes
	private Date earliestDate;

	// store reference to contact for proper display in the Frame title
	private int contactCount;
	// Store the highlighted records.
	private List<Contact> contacts;

	/**
	 * Constructor.<br>
	 * Stores highlighted records from provided ListController, so we can find
	 * related records for them.
	 */
	public FindRelatedRecordsController(ViewController lc) {
		// Shares the owner's context, so the transaction queries below run in it.
		super(null, lc, true, lc.getContext());
		// Contacts must be loaded before init builds the view, since the label value reads them.
		initialiseWithData();
		init();
	}

	/**
	 * Get all highlighted records from the passed in list controller. We need
	 * these records to find related records.
	 */
	private void initialiseWithData() {
		// The owner must be a ListController. The highlighted records are read once here and not
		// refreshed afterwards.
		ListController controller = (ListController) getOwnerController();
		contacts = controller.highlightedRecords();
		contactCount = contacts.size();
	}

	/**
	 * Provides logic for building unique label values.
	 */
	@Override
	public Object getValueForKey(String key) {
		if (LABEL_PROP.equals(key)) {
			// Exactly one contact gives a name. Any other count, zero included, gives the count
			// wording, e.g. "For the 3 highlighted contacts, show:".
			if (contactCount == 1) {
				return "Show records related to "
						+ contacts.get(0).getFirstName()
						+ " "
						+ contacts.get(0).getLastName() + ":";
			} else {
				return "For the " + contactCount
						+ " highlighted contacts, show:";
			}
		} else {
			return super.getValueForKey(key);
		}
	}

	/**
	 * Overridden to choose invoices as a default selection and construct the
	 * view component for this controller.
	 */
	@Override
	protected void init() {
		// Invoices are preselected before the view is built, so it starts with a choice.
		setValueForKey(CHOICE_PROP, INVOICES);

		setViewPanel(new FindRelatedRecordsView(this), "CONTROL_PANEL_EDIT");

		super.init();

		// turn off next and previous navigation and set the save button
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_PREV_PROPERTY",
				0));
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_NEXT_PROPERTY",
				0));
		// The save button is relabelled to act as the Find button.
		fireEvent(new CustomPropertyChangeEvent(this,
				"CONTROL_PANEL_SAVE_PROPERTY",
				"label_changed", "Find"));
	}

	@Override
	public String getPreferenceIdentifier() {
		return "findRelated";
	}

	@Override
	public void setFrameTitle(ViewController parentController) {
		getFrame().setTitle("Find related records");
	}

	/**
	 * Handles the action(s) requested by the user based on the choices made.
	 */
	@SuppressWarnings("serial")
	public void actionPerformed(ActionEvent e) {
		// Stays null when a search finds nothing, which selects the message branch below.
		ListController controller = null;

		// react to a save command
		if (e.getSource() instanceof CustomComponent
				&& ((CustomComponent) e.getSource()).getPropertyKey().equals(
						"CONTROL_PANEL_SAVE_PROPERTY")) {
			// only respond if opened from a contact list and save button clicked.
			if (getOwnerController() instanceof ContactListController) {
				// we know this is a contact controller so get the highlighted contacts.
				// get the value for the button selected by the user from the model
				Integer type = (Integer) getValueForKey(CHOICE_PROP);

				// Use a HashSet to keep unique values
				Set<PersistentObject> recordsToReturn = new HashSet<PersistentObject>();

				// determine the choice made and make a call accordingly
				switch (type.intValue()) {
					// Case labels are the values of the INVOICES to RELATED constants. The HashSet
					// collapses records shared by several contacts, so one invoice linked to two
					// highlighted contacts is listed once.
					case 1: // invoices
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							recordsToReturn.addAll(c.getInvoices());
						}
						if (recordsToReturn.size() > 0) {
							// Each list controller skips its own initial query, so it shows only
							// the records found here, which are loaded after it opens.
							controller = new InvoiceListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 2: // enrolments
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							// Contacts that are not students contribute no enrolments.
							if (c.getIsStudent()) {
								recordsToReturn.addAll(c.getStudent().getEnrolments());
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new EnrolmentListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 3: // classes enrolled
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							if (c.getIsStudent()) {
								for(Enrolment enrolment : c.getStudent().getEnrolments())
								{
									// Each enrolment contributes its class, so a class taken by
									// several contacts appears once.
									recordsToReturn.add(enrolment.getCourseClass());
								}
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new ClassListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 4: // classes taught
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							// Only tutor contacts contribute classes.
							if (c.getIsTutor()) {
								recordsToReturn.addAll(c.getTutor().getCourseClasses());
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new ClassListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 5: // waiting lists
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							if (c.getIsStudent()) {
								recordsToReturn.addAll(c.getStudent().getWaitingLists());
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new WaitingListListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 6: // membership
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							recordsToReturn.addAll(c.getMemberships());
						}
						if (recordsToReturn.size() > 0) {
							controller = new MembershipListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 7: // transactions
					{
						addRelatedTransactions(recordsToReturn);
						if (recordsToReturn.size() > 0) {
							controller = new TransactionListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 8: // certificates
					{
						// search all associated contacts and add the results
						for (Contact c : contacts) {
							if (c.getIsStudent()) {
								recordsToReturn.addAll(c.getStudent().getCertificates());
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new CertificateListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 9:// mailing lists.
					{
						// looking for tag groups which are mailing lists.
						for (Contact c : contacts) {
							for (Tag tag : c.getTags()) {
								// Only the contact's tags that are mailing-list tag groups count.
								if (tag.isMailingListTagGroup()) {
									recordsToReturn.add(tag);
								}
							}
						}
						if (recordsToReturn.size() > 0) {
							controller = new MailingListListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
					case 10: // related
					{
						addRelatedContacts(recordsToReturn);
						if (recordsToReturn.size() > 0) {
							controller = new ContactListController() {
								protected void initialListUpdate() {
									// Prevent query from being run
								}
							};
						}
						break;
					}
				}

				// open the ListController corresponding to the search type.
				if (controller != null) {
					// The controller is registered before its table is filled.
					this.controllerManager().addControllerInThread(controller);
					// Copied into a list for the table model. HashSet order gives no defined row
					// order.
					List<PersistentObject> tmp = new ArrayList<PersistentObject>();
					tmp.addAll(recordsToReturn);
					controller.getTableModel().updateWithList(tmp, false);
					controller.refreshCustomComponents();
					dispose();
				} else {
					// Items not found. Show message
					getFrame().removeSheet();
					getFrame().createModalDialog("No related records were found");
					dispose();
				}
			}
		}
		// Every action, the save included, also reaches the superclass handler.
		super.actionPerformed(e);

	}

	/**
	 * Adds the related transactions for the set of selected contacts to the
	 * specified set
	 * 
	 * @param set
	 *            the set to which related transactions will be added
	 */
	private void addRelatedTransactions(Set<PersistentObject> set) {
		for (Contact c : contacts) {
			Iterator iter = c.getInvoices().iterator();
			while (iter.hasNext()) {
				Invoice invoice = (Invoice) iter.next();
				Iterator iter2 = invoice.getInvoiceLines().iterator();
				while (iter2.hasNext()) {
					InvoiceLine invoiceLine = (InvoiceLine) iter2.next();
					// One query per invoice line, matched by the table code and the line's record
					// id. Payment-in and payment-out lines follow the same pattern, so the number
					// of queries grows with the number of lines.
					SelectQuery query = new SelectQuery(
							AccountTransaction.class, ExpressionFactory
									.matchExp("tableName", "I").andExp(
											ExpressionFactory.matchExp(
													"foreignRecordId",
													invoiceLine.getRecordId())));
					// Results from every contact go into one set, so shared transactions appear
					// once.
					set.addAll(getContext().performQuery(query));
				}
			}

			Iterator iter3 = c.getPaymentsIn().iterator();
			while (iter3.hasNext()) {
				PaymentIn paymentIn = (PaymentIn) iter3.next();
				Iterator iter2 = paymentIn.getPaymentInLines().iterator();
				while (iter2.hasNext()) {
					PaymentInLine paymentInLine = (PaymentInLine) iter2.next();
					SelectQuery query = new SelectQuery(
							AccountTransaction.class, ExpressionFactory
									.matchExp("tableName", "P").andExp(
											ExpressionFactory.matchExp(
													"foreignRecordId",
													paymentInLine.getRecordId())));
					set.addAll(getContext().performQuery(query));
				}
			}

			Iterator iter4 = c.getPaymentsOut().iterator();
			while (iter4.hasNext()) {
				PaymentOut paymentOut = (PaymentOut) iter4.next();
				Iterator iter2 = paymentOut.getPaymentOutLines().iterator();
				while (iter2.hasNext()) {
					PaymentOutLine paymentOutLine = (PaymentOutLine) iter2
							.next();
					SelectQuery query = new SelectQuery(
							AccountTransaction.class, ExpressionFactory
									.matchExp("tableName", "O").andExp(
											ExpressionFactory.matchExp(
													"foreignRecordId",
													paymentOutLine
															.getRecordId())));

					set.addAll(getContext().performQuery(query));
				}
			}
		}
	}

	/**
	 * Adds the related contacts for the set of selected contacts to the
	 * specified set
	 * 
	 * @param set
	 *            the set to which related contacts will be added
	 */
	private void addRelatedContacts(Set<PersistentObject> set) {
		String relationshipType = (String) getValueForKey(RELATION_TYPE);
		// The choice has the form "to:<hash>" or "from:<hash>", as built by getChoicesForKey. The
		// hash is everything after the first ":", e.g. "to:3-7" gives "3-7".
		String relationshipHash = relationshipType == null ? null
				: relationshipType.substring(relationshipType.indexOf(":") + 1);

		// This is the actual relationship type that will be used to find
		// related contacts
		ContactRelationType correctRelationshipType = null;

		// See which direction, to or from the relationship type exists:
		boolean toOrFrom = relationshipType == null ? false : relationshipType
				.startsWith("to:");

		// Find the proper relationship type or leave as null and find all
		// related contacts.
		if (relationshipType != null) {
			List<ContactRelationType> types = ContactRelationType
					.getRelationshipTypes();

			for (ContactRelationType type : types) {
				// If several types share a hash, the last one in the list wins.
				if (type.hash().equals(relationshipHash)) {
					correctRelationshipType = type;
				}
			}

			// A hash matching no type adds nothing to the set.
			if (correctRelationshipType != null) {

				boolean symmetricType = false;
				// A hash whose first two parts around "-" are equal, e.g. "4-4", is treated as
				// symmetric. A hash with no "-" makes parts[1] throw.
				String[] parts = relationshipHash.split("-");
				if (parts[0].equals(parts[1])) {
					symmetricType = true;
				}

				// Case 1: Simple to or from relationship selected.
				// The fact that either the to or the from is selected
				// simply moves the processing to one small section of the if
				// statement
				if (!symmetricType) {
					for (Contact c : contacts) {
						// "to:" follows the to-contacts side and "from:" the from-contacts side;
						// only relations of the chosen type count.
						if (toOrFrom) {
							Iterator iter = c.getToContacts().iterator();
							while (iter.hasNext()) {
								ContactRelation contactRelation = (ContactRelation) iter
										.next();

								if (correctRelationshipType
										.equals(contactRelation
												.getRelationType())) {
									set.add(contactRelation.getToContact());
								}
							}
						} else {
							Iterator iter = c.getFromContacts().iterator();
							while (iter.hasNext()) {
								ContactRelation contactRelation = (ContactRelation) iter
										.next();

								if (correctRelationshipType
										.equals(contactRelation
												.getRelationType())) {
									set.add(contactRelation.getFromContact());
								}
							}
						}
					}
				} else
				// Case 2: The symmetrical relation is selected: find all
				// related contacts.
				{
					// A symmetric type has no direction, so both sides are searched.
					for (Contact c : contacts) {
						Iterator iter = c.getToContacts().iterator();
						while (iter.hasNext()) {
							ContactRelation contactRelation = (ContactRelation) iter
									.next();

							if (correctRelationshipType
									.equals(contactRelation.getRelationType())) {
								set.add(contactRelation.getToContact());
							}
						}
						iter = c.getFromContacts().iterator();
						while (iter.hasNext()) {
							ContactRelation contactRelation = (ContactRelation) iter
									.next();

							if (correctRelationshipType
									.equals(contactRelation.getRelationType())) {
								set.add(contactRelation.getFromContact());
							}
						}
					}
				}
			}
		} else {
			// Case 3: The relationship is null, find all related records.
			for (Contact c : contacts) {
				// With no type chosen, every relation in both directions is followed, whatever its
				// type.
				for (ContactRelation contactRelation : c.getFromContacts()) {
					set.add(contactRelation.getFromContact());
				}
				for (ContactRelation contactRelation : c.getToContacts()) {
					set.add(contactRelation.getToContact());
				}
			}
		}
	}

	/**
	 * Implementation of the getChoicesForKey function which produces a map
	 * where the key is the name of a particular contact relationship and the
	 * value is either from or to: the corresponding ContactRelationType hash
	 * value.
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		if (RELATION_TYPE.equals(key)) {
			Map<String, String> nameTypeMap = new LinkedHashMap<String, String>();
			List<ContactRelationType> types = ContactRelationType
					.getRelationshipTypes();
			for (ContactRelationType type : types) {
				// The value is prefixed with the direction that addRelatedContacts reads back.
				// When a type's to and from names are equal, the second put keeps the first
				// position but stores the "from:" form.
				nameTypeMap.put(type.getToContactName(), "to:" + type.hash());
				nameTypeMap.put(type.getFromContactName(), "from:"
						+ type.hash());
			}
			return nameTypeMap;
		}
		return super.getChoicesForKey(key);
	}
}
