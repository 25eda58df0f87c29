/*
 * Drives the quick enrolment window, in which one invoice and one payment, starting as cash, are
 * created in a context of its own. Child controllers for contact lines and private bookings add
 * enrolments, other charges and memberships. Each change to them runs propagateInvoiceLineChange,
 * which rebuilds the invoice lines from the children. It also sets the payment amount to the
 * invoice total unless the amount was typed, and fires events so the view redraws its totals. The
 * payment sits on at most one contact line, the payer's, and moves when lines are removed or the
 * payer changes. commitChanges validates, fills in invoice defaults, allocates or deletes the
 * payment, commits, processes the payment and opens the confirmation.
 */
package ish.oncourse.controller.qe;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.math.Money;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.CreditCardType;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentInLine;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.licence.LicencingPaymentUtil;
import ish.oncourse.util.PaymentPostProcessor;
import ish.oncourse.view.financial.ChequeDetails;
import ish.oncourse.view.financial.CreditCardDetails;
import ish.oncourse.view.qe.QEPayment;
import ish.oncourse.view.qe.QEPaymentLine;
import ish.oncourse.view.qe.QEView;
import ish.util.MoneyFormatter;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * The quick enrolment window. Its record is the one invoice of the entry; its children are the
 * contact lines (with their enrolments, other charges and memberships) and the private bookings.
 * The controller is also the payment line, shown under the payer's contact line, and saves the
 * invoice, the payment and everything entered in one commit of its own context.
 */
public class QEController extends TwoViewController<Invoice> {
	private static final Logger logger = Logger.getLogger(QEController.class);

	public static final String PROMO_CODE = "promo_code";
	public static final String QE_TOTAL = "qe_total";
	public static final String PREVIOUS_OWING = "previous_owing";
	/**
	 * Handled here before the superclass: reading returns the invoice's contact, and writing a
	 * Contact moves the payment line to that contact.
	 */
	public static final String PAYER = "contact";
	public static final String PAYMENT_DESCRIPTION = "payment_description";

	/**
	 * Keys of the payment view that read and write the payment rather than the invoice.
	 */
	private static final Set<String> PAYMENT_KEYS = new HashSet<String>(Arrays.asList(PaymentIn.AMOUNT_PROPERTY,
			PaymentIn.TYPE_PROPERTY, PaymentIn.AMOUNT_NEGATED_PROPERTY, "creditCardName", "creditCardType", "creditCardNumber",
			"creditCardExpiry", "creditCardCVV", "chequeBank", "chequeBranch", "chequeDrawer"));

	/**
	 * Null until init creates it. Until then every key goes to the superclass, and propagation
	 * does nothing.
	 */
	private PaymentIn payment;
	private QEPayment paymentView;
	/**
	 * Discounts whose code equals the entered promo code; null while the code is blank.
	 */
	private List<Discount> promoCodes;
	/**
	 * Set once the user edits the amount field; from then on propagation no longer replaces the
	 * amount with the invoice total. Nothing here resets it.
	 */
	private boolean amountEdited;
	/**
	 * Re-entry guard: a call to propagateInvoiceLineChange made while one is running returns at
	 * once.
	 */
	private boolean propagating;
	/**
	 * Set by dispose so that propagation stops while the window is being torn down.
	 */
	private boolean disposing;

	public QEController() {
		// Each window gets a dedicated context, so its rollback or commit covers only what was
		// entered here.
		this(ContextManager.getNewDedicatedContext());
	}

	private QEController(CayenneContext context) {
		// The new invoice is created in the same context and becomes the record of this
		// controller.
		super(null, context, null, ((org.apache.cayenne.CayenneContext) context).newObject(Invoice.class), false);
	}

	@Override
	protected void init() {
		keyCode = KeyCode.ENROLMENT;

		// Created before the views and super.init, since key routing and propagation treat a null
		// payment as not yet initialised.
		payment = ((org.apache.cayenne.CayenneContext) getContext()).newObject(PaymentIn.class);
		payment.setType(PaymentType.CASH);

		setViewPanel(new QEView(this), CONTROL_PANEL_NONE);
		setLineView(new QEPaymentLine(this));
		paymentView = new QEPayment(this);
		// Registered by hand because the payment view is not the main view; it appears only when
		// select puts it on the right.
		ViewUtils.registerCustomListeners(paymentView, this);

		super.init();

		// The right side starts empty; updatePaymentDetails then applies the starting cash type to
		// the card and cheque details.
		getEditView().setEditView(null);
		updatePaymentDetails();
	}

	@Override
	public QEView getEditView() {
		return (QEView) super.getEditView();
	}

	@Override
	public QEPaymentLine getLineView() {
		return (QEPaymentLine) super.getLineView();
	}

	/**
	 * Shows the payment in the right side of the window.
	 */
	@Override
	public void select() {
		getEditView().setEditView(paymentView);
	}

	public Invoice getInvoice() {
		return getRecord();
	}

	public PaymentIn getPayment() {
		return payment;
	}

	public List<Discount> getPromoCodes() {
		return promoCodes;
	}

	@Override
	public String getEntityName() {
		return "Quick enrolment";
	}

	@Override
	public String getRecordDescription() {
		return "";
	}

	@Override
	public String getPreferenceIdentifier() {
		return "qe";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		if (hasFrame()) {
			getFrame().setTitle("Quick enrolment");
		}
	}

	// contacts

	public List<QEContactController> getContactControllers() {
		List<QEContactController> result = new ArrayList<QEContactController>();
		for (ViewController child : getChildControllers()) {
			if (child instanceof QEContactController) {
				result.add((QEContactController) child);
			}
		}
		return result;
	}

	public List<QEPrivateBookingController> getPrivateBookingControllers() {
		List<QEPrivateBookingController> result = new ArrayList<QEPrivateBookingController>();
		for (ViewController child : getChildControllers()) {
			if (child instanceof QEPrivateBookingController) {
				result.add((QEPrivateBookingController) child);
			}
		}
		return result;
	}

	/**
	 * Flattened in contact-line order, each line's enrolments in that line's own order.
	 */
	public List<QEEnrolmentController> getEnrolmentControllers() {
		List<QEEnrolmentController> result = new ArrayList<QEEnrolmentController>();
		for (QEContactController contactController : getContactControllers()) {
			result.addAll(contactController.getEnrolmentControllers());
		}
		return result;
	}

	/**
	 * @return the contacts chosen on the contact lines
	 */
	public List<Contact> getEnteredContacts() {
		List<Contact> result = new ArrayList<Contact>();
		for (QEContactController contactController : getContactControllers()) {
			// A contact chosen on two lines is listed once, at its first line.
			if (contactController.getContact() != null && !result.contains(contactController.getContact())) {
				result.add(contactController.getContact());
			}
		}
		return result;
	}

	public boolean hasContacts() {
		return getEnteredContacts().size() > 0;
	}

	/**
	 * @return the contact line that carries the payment, or null
	 */
	public QEContactController getPayerContactController() {
		// The first line reporting a payment is returned.
		for (QEContactController contactController : getContactControllers()) {
			if (contactController.hasPayment()) {
				return contactController;
			}
		}
		return null;
	}

	private QEContactController getContactController(Contact contact) {
		for (QEContactController contactController : getContactControllers()) {
			if (contactController.getContact() != null && contactController.getContact().equals(contact)) {
				return contactController;
			}
		}
		return null;
	}

	/**
	 * Compared by equals against every other line; a line with no contact never counts as entered
	 * twice.
	 */
	public boolean contactEnteredTwice(QEContactController controller) {
		if (controller.getContact() == null) {
			return false;
		}
		for (QEContactController contactController : getContactControllers()) {
			if (contactController != controller && controller.getContact().equals(contactController.getContact())) {
				return true;
			}
		}
		return false;
	}

	public QEContactController addContact() {
		return addContact(null);
	}

	/**
	 * Adds a contact line; the first line carries the payment.
	 */
	public QEContactController addContact(Contact contact) {
		QEContactController contactController = new QEContactController(this, getContext(), null, localObject(contact));
		getEditView().addToLeftPanel(contactController.getLineView());
		// A line gets the payment only while no line holds it, which keeps it on one line at a
		// time.
		if (getPayerContactController() == null) {
			contactController.addPayment(payment);
		}
		// A preselected contact is handled as if just chosen, so it may become payer and join
		// private bookings.
		if (contactController.getContact() != null) {
			contactSelected(contactController.getContact(), contactController.hasPayment());
		}
		contactController.select();
		getEditView().revalidate();
		return contactController;
	}

	/**
	 * Called by a contact line when its contact has been chosen. The contact of the line carrying
	 * the payment, or the first contact chosen, pays; a person is enrolled in each private booking
	 * whose course is chosen.
	 */
	public void contactSelected(Contact contact, boolean hasPayment) {
		// The first contact chosen pays even on a line without the payment; later choices replace
		// the payer only from the payment line. Example: A chosen on the payment line, then B on a
		// second line, leaves A paying.
		if (contact != null && (hasPayment || getInvoice().getContact() == null)) {
			setPayer(contact);
		}
		// Every booking with a course is offered the new contact; contacts already enrolled there
		// are skipped.
		for (QEPrivateBookingController bookingController : getPrivateBookingControllers()) {
			if (bookingController.getRecord().getCourse() != null) {
				addEnrolmentsForPrivateBooking(bookingController.getRecord());
			}
		}
		propagateInvoiceLineChange();
		fireEvent(new CustomValueChangeEvent(this, PAYER), true);
		fireEvent(new CustomValueChangeEvent(this, QEContactController.PAYER_NAME_PROP), true);
	}

	/**
	 * Keeps the invoice contact and the payment's payer the same; null clears both.
	 */
	private void setPayer(Contact contact) {
		getInvoice().setContact(contact);
		payment.setPayer(contact);
	}

	/**
	 * Moves the payment line to the contact line of the given contact, which becomes the payer.
	 */
	private void changePayer(Contact contact) {
		QEContactController from = getPayerContactController();
		QEContactController to = getContactController(contact);
		// The line moves only when the contact has a line that is not already the payer's; the
		// payer is set either way.
		if (to != null && from != to) {
			if (from != null) {
				from.removePayment();
			}
			to.addPayment(payment);
		}
		setPayer(contact);
		propagateInvoiceLineChange();
		fireEvent(new CustomValueChangeEvent(this, QEContactController.PAYER_NAME_PROP), true);
	}

	/**
	 * Removes a contact line with everything entered for it; its payment and the invoice move to
	 * the first line left, and every line left names the new payer. The line's contact stops paying,
	 * and its charges are cancelled, before a new contact is deleted.
	 */
	public void removeContact(QEContactController controller) {
		// Read first, because the line no longer has the payment once it is removed.
		boolean hadPayment = controller.hasPayment();
		if (hadPayment) {
			controller.removePayment();
		}
		// The payer is cleared when this line held the payment, and also when its contact paid
		// without it.
		if (hadPayment || (controller.getContact() != null && controller.getContact().equals(getInvoice().getContact()))) {
			setPayer(null);
		}
		// a contact with memberships is not deleted, so the line's charges go first
		for (QEOtherChargeController charge : controller.getOtherChargeControllers()) {
			charge.cancelEditRecord(false);
		}
		controller.cancelEditRecord(false);
		getEditView().removeFromLeftPanel(controller.getLineView());

		// Example: with lines A (paying), B and C, removing A moves the payment to B, and B's
		// contact, possibly null, becomes payer.
		if (hadPayment) {
			List<QEContactController> left = getContactControllers();
			if (left.size() > 0) {
				left.get(0).addPayment(payment);
				setPayer(left.get(0).getContact());
			}
		}
		fireEvent(new CustomValueChangeEvent(this, QEContactController.PAYER_NAME_PROP), true);
		getEditView().setEditView(null);
		propagateInvoiceLineChange();
		// Validated again so failures such as the missing-contact one reflect the lines that are
		// left.
		processValidation();
	}

	/**
	 * @return the contact line new items are added to: the last one with a contact, else the last
	 */
	private QEContactController getCurrentContactController() {
		List<QEContactController> contactControllers = getContactControllers();
		// Searches from the end, so new items go to the latest line that has a contact.
		for (int i = contactControllers.size() - 1; i >= 0; i--) {
			if (contactControllers.get(i).getContact() != null) {
				return contactControllers.get(i);
			}
		}
		// With no lines at all a new empty line is added, and since none holds the payment it
		// takes it.
		return contactControllers.isEmpty() ? addContact() : contactControllers.get(contactControllers.size() - 1);
	}

	// items

	public QEEnrolmentController addEnrolment() {
		QEEnrolmentController enrolmentController = getCurrentContactController().addEnrolment();
		enrolmentController.select();
		propagateInvoiceLineChange();
		return enrolmentController;
	}

	public QEOtherChargeController addOtherCharge() {
		QEOtherChargeController otherChargeController = getCurrentContactController().addOtherCharge();
		otherChargeController.select();
		propagateInvoiceLineChange();
		return otherChargeController;
	}

	public QEOtherChargeController addMembership() {
		QEOtherChargeController otherChargeController = getCurrentContactController().addMembership();
		otherChargeController.select();
		propagateInvoiceLineChange();
		return otherChargeController;
	}

	/**
	 * Adds a new private class; the contacts entered are enrolled in it once its course is chosen.
	 */
	public QEPrivateBookingController addPrivateBooking() {
		// The private class is a new object in this window's context, so a rollback discards it
		// with everything else.
		CourseClass courseClass = ((org.apache.cayenne.CayenneContext) getContext()).newObject(CourseClass.class);
		QEPrivateBookingController bookingController = new QEPrivateBookingController(this, getContext(), null, courseClass);
		getEditView().addToLeftPanel(bookingController.getLineView());
		bookingController.select();
		getEditView().revalidate();
		return bookingController;
	}

	/**
	 * Enrols every person entered (not companies) in the private class, once each; the class has a
	 * place for each of them, and each of its enrolments shows the class as it now stands.
	 */
	public void addEnrolmentsForPrivateBooking(CourseClass courseClass) {
		for (QEContactController contactController : getContactControllers()) {
			// Lines without a contact and company contacts get no enrolment.
			if (contactController.getContact() == null || Boolean.TRUE.equals(contactController.getContact().getIsCompany())) {
				continue;
			}
			boolean enrolled = false;
			for (QEEnrolmentController enrolmentController : contactController.getEnrolmentControllers()) {
				// Every enrolment of the line is checked so a contact already in this class is not
				// enrolled twice.
				enrolled = enrolled || courseClass.equals(enrolmentController.getRecord().getCourseClass());
			}
			if (!enrolled) {
				QEEnrolmentController enrolmentController = contactController.addEnrolment();
				enrolmentController.setValueForKey(QEEnrolmentController.COURSE, courseClass);
			}
		}
		// The places equal the class's enrolment count after adding; e.g. three people entered
		// give three places.
		courseClass.setMaximumPlaces(courseClass.getEnrolments().size());
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			if (courseClass.equals(enrolmentController.getRecord().getCourseClass())) {
				// Refreshed after the place count changes, so each enrolment line shows the class
				// as it now is.
				enrolmentController.refreshCustomComponents();
				enrolmentController.update();
			}
		}
		propagateInvoiceLineChange();
	}

	public void removeEnrolmentsAfterClassDeleted(CourseClass courseClass) {
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			if (courseClass.equals(enrolmentController.getRecord().getCourseClass())) {
				// Detached from its contact line first, then its record is discarded.
				enrolmentController.getParentController().removeChild(enrolmentController);
				enrolmentController.cancelEditRecord(false);
			}
		}
		propagateInvoiceLineChange();
	}

	public void updateInvoiceLinesAfterClassPriceChange(CourseClass courseClass) {
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			Enrolment enrolment = enrolmentController.getRecord();
			if (courseClass.equals(enrolment.getCourseClass())) {
				// The line is recomputed from the new price before its discount; an enrolment
				// without a line skips the discount.
				enrolment.updateInvoiceLine();
				if (enrolment.getInvoiceLine() != null) {
					enrolment.getInvoiceLine().updateDiscount();
				}
				enrolmentController.fireEvent(new CustomValueChangeEvent(enrolmentController, QEEnrolmentController.FEE_APPLIED));
			}
		}
	}

	/**
	 * Puts the lines of the enrolments with a class and of the other charges on the invoice and
	 * takes off the others, then updates the totals and, unless it was entered by hand, the payment
	 * amount.
	 */
	public void propagateInvoiceLineChange() {
		// Skipped while already running, while disposing, and before init has created the payment.
		if (propagating || disposing || getInvoice() == null || payment == null) {
			return;
		}
		propagating = true;
		try {
			Invoice invoice = getInvoice();
			List<InvoiceLine> lines = new ArrayList<InvoiceLine>();
			for (QEContactController contactController : getContactControllers()) {
				for (QEEnrolmentController enrolmentController : contactController.getEnrolmentControllers()) {
					Enrolment enrolment = enrolmentController.getRecord();
					// Enrolments without a class or without an invoice line stay off the invoice.
					if (enrolment.getInvoiceLine() != null && enrolment.getCourseClass() != null) {
						enrolment.updateInvoiceLineDescriptionData();
						lines.add(enrolment.getInvoiceLine());
					}
				}
				for (QEOtherChargeController otherChargeController : contactController.getOtherChargeControllers()) {
					lines.add(otherChargeController.getRecord());
				}
			}
			// Iterates over a copy because removing a line changes the invoice's own list.
			for (InvoiceLine line : new ArrayList<InvoiceLine>(invoice.getInvoiceLines())) {
				if (!lines.contains(line)) {
					invoice.removeFromInvoiceLines(line);
				}
			}
			for (InvoiceLine line : lines) {
				// Only lines not yet on this invoice are reassigned.
				if (line.getInvoice() != invoice) {
					line.setInvoice(invoice);
				}
			}

			// Example: lines of 100 and 50 give an invoice total of 150, which becomes the amount
			// unless the field was edited.
			if (!amountEdited) {
				payment.setAmount(invoice.getTotalIncTax());
			}
		} finally {
			// Reset in finally so an exception cannot leave propagation switched off.
			propagating = false;
		}

		// Fired after the guard is released, once the lines have settled, so listeners read the
		// final totals.
		fireEvent(new CustomValueChangeEvent(this, QE_TOTAL));
		fireEvent(new CustomValueChangeEvent(this, PREVIOUS_OWING));
		fireEvent(new CustomValueChangeEvent(this, PaymentIn.AMOUNT_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, PaymentIn.AMOUNT_NEGATED_PROPERTY));
		fireEvent(new CustomValueChangeEvent(this, PAYMENT_DESCRIPTION));
	}

	/**
	 * @return what the payer owes on earlier invoices
	 */
	private Money getPreviousOwing() {
		Money owing = Money.ZERO;
		if (getInvoice().getContact() != null) {
			for (Invoice invoice : getInvoice().getContact().getInvoices()) {
				// This invoice is left out because getBalance adds its total separately; invoices
				// with no owing amount add nothing.
				if (invoice != getInvoice() && invoice.getAmountOwing() != null) {
					owing = owing.add(invoice.getAmountOwing());
				}
			}
		}
		return owing;
	}

	/**
	 * @return previous owing plus this invoice less this payment
	 */
	private Money getBalance() {
		// Example: 20 owing before, an invoice of 150 and a payment of 100 give a balance of 70.
		return getPreviousOwing().add(getInvoice().getTotalIncTax()).subtract(payment.getAmount());
	}

	// keys

	@Override
	public Object getValueForKey(String key) {
		if (payment == null) {
			return super.getValueForKey(key);
		} else if (QE_TOTAL.equals(key)) {
			return getBalance();
		} else if (PREVIOUS_OWING.equals(key)) {
			return getPreviousOwing();
		} else if (PAYMENT_DESCRIPTION.equals(key)) {
			// With no type it reads just "Payment"; otherwise the type's display name followed by
			// " payment".
			return payment.getType() == null ? "Payment" : payment.getType().getDisplayName() + " payment";
		} else if (PAYER.equals(key)) {
			return getInvoice().getContact();
		} else if (PAYMENT_KEYS.contains(key)) {
			return payment.getValueForKey(key);
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if (payment == null) {
			super.setValueForKey(key, value);
		} else if (PaymentIn.AMOUNT_PROPERTY.equals(key)) {
			// Converted by toMoney, so null becomes zero and text becomes Money.
			payment.setAmount(toMoney(value));
		} else if (PAYMENT_KEYS.contains(key)) {
			payment.setValueForKey(key, value);
		} else if (PAYER.equals(key)) {
			if (value instanceof Contact) {
				changePayer((Contact) value);
			}
		} else if (PROMO_CODE.equals(key)) {
			// Stored through the superclass first, then applied to the enrolments.
			super.setValueForKey(key, value);
			setPromoCode((String) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	private static Money toMoney(Object value) {
		if (value == null) {
			return Money.ZERO;
		} else if (value instanceof Money) {
			return (Money) value;
		}
		// Other values pass through their trimmed text, so " 12.50 " becomes 12.50; text that is
		// not a number throws NumberFormatException.
		return new Money(new BigDecimal(value.toString().trim()));
	}

	/**
	 * Applies the discount of the given code to every enrolment it is valid for.
	 */
	private void setPromoCode(String code) {
		// A blank code clears the discounts; otherwise every discount whose code equals the
		// trimmed text is loaded.
		if (code == null || code.trim().length() == 0) {
			promoCodes = null;
		} else {
			SelectQuery query = new SelectQuery(Discount.class, ExpressionFactory.matchExp("code", code.trim()));
			promoCodes = new ArrayList<Discount>(getContext().performQuery(query));
		}
		// All enrolments recompute their discounts, whether or not the code matched anything.
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			enrolmentController.updateDiscounts();
		}
		propagateInvoiceLineChange();
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		if (PaymentIn.AMOUNT_PROPERTY.equals(component.getPropertyKey())) {
			// Flagged before the value is stored, so any later propagation keeps the typed amount.
			amountEdited = true;
		}
		super.valueChanged(component, value);
		if (PaymentIn.AMOUNT_PROPERTY.equals(component.getPropertyKey())) {
			fireEvent(new CustomValueChangeEvent(this, QE_TOTAL));
			fireEvent(new CustomValueChangeEvent(this, PaymentIn.AMOUNT_NEGATED_PROPERTY));
		} else if (PaymentIn.TYPE_PROPERTY.equals(component.getPropertyKey())) {
			updatePaymentDetails();
		}
	}

	/**
	 * Shows the card details for a card payment and the cheque details for a cheque.
	 */
	private void updatePaymentDetails() {
		// Each details panel gets 4 when its type is the chosen payment type and 0 otherwise.
		fireEvent(new AccessRightsChangeEvent(this, CreditCardDetails.CC_DETAILS_PROP, PaymentType.CREDIT_CARD.equals(payment.getType()) ? 4 : 0));
		fireEvent(new AccessRightsChangeEvent(this, ChequeDetails.CHEQUE_DETAILS_PROP, PaymentType.CHEQUE.equals(payment.getType()) ? 4 : 0));
		fireEvent(new CustomValueChangeEvent(this, PAYMENT_DESCRIPTION));
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (PaymentIn.TYPE_PROPERTY.equals(key)) {
			return new LicencingPaymentUtil(PreferenceController.getController()).filtered(PaymentIn.getPaymentInTypes());
		} else if ("creditCardType".equals(key)) {
			return CreditCardType.getAvailableTypes(PreferenceController.getController());
		} else if (PAYER.equals(key)) {
			// Payers are keyed by full name in line order; two contacts with the same full name
			// leave only the later one.
			Map<String, Contact> payers = new LinkedHashMap<String, Contact>();
			for (Contact contact : getEnteredContacts()) {
				payers.put(contact.getFullName(), contact);
			}
			return payers;
		}
		return super.getChoicesForKey(key);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (QE_TOTAL.equals(key) || PREVIOUS_OWING.equals(key) || PaymentIn.AMOUNT_PROPERTY.equals(key)
				|| PaymentIn.AMOUNT_NEGATED_PROPERTY.equals(key)) {
			return MoneyFormatter.getSharedInstance();
		} else if (PROMO_CODE.equals(key) || PAYMENT_DESCRIPTION.equals(key) || PAYMENT_KEYS.contains(key)) {
			return new DefaultFormatter();
		}
		return super.getFormatterForKey(key);
	}

	// validation and saving

	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		if (getContactControllers().isEmpty()) {
			result.addFailure(ValidationFailure.validationFailure(this, PAYER, "Add a contact."));
		}
		// Only a non-zero payment is validated; a zero payment is deleted on save.
		if (!Money.ZERO.equals(payment.getAmount())) {
			payment.validateForSave(result);
		}
		return result;
	}

	/**
	 * Saves the invoice with its lines, the enrolments, contacts and the payment allocated to the
	 * invoice, processes the payment and asks which confirmations to send.
	 */
	@Override
	public boolean commitChanges(boolean disposeAfter, ProgressComponent progress) {
		// Lines are rebuilt before validating, so the invoice saved matches the lines shown.
		propagateInvoiceLineChange();
		if (processValidation().hasFailures()) {
			return false;
		}

		Invoice invoice = getInvoice();
		for (QEContactController contactController : getContactControllers()) {
			// The payer's line is skipped; every other line with a contact sets up its contact
			// relationship.
			if (!contactController.hasPayment() && contactController.getContact() != null) {
				contactController.setupTheContactRelationship();
			}
		}
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			enrolmentController.getRecord().setStatus(EnrolmentStatus.SUCCESS);
		}

		Date now = new Date();
		// Only unset dates default to now, so dates already on the invoice are kept.
		if (invoice.getInvoiceDate() == null) {
			invoice.setInvoiceDate(now);
		}
		if (invoice.getDateDue() == null) {
			invoice.setDateDue(now);
		}
		if (invoice.getDebtorsAccount() == null) {
			// A missing default debtors account is logged and the save carries on.
			try {
				invoice.setDebtorsAccount(Account.getDefaultDebtorsAccount(getContext()));
			} catch (Exception e) {
				logger.error("no default debtors account", e);
			}
		}
		if (invoice.getCreatedByUser() == null && LoginController.getCurrentUser() != null) {
			// The current user is fetched into this context before it is set on the invoice.
			invoice.setCreatedByUser((SystemUser) getContext().localObject(LoginController.getCurrentUser().getObjectId(), null));
		}
		invoice.updateAmountOwing();

		// A zero amount means no payment: it is deleted from the context rather than allocated.
		boolean hasPayment = !Money.ZERO.equals(payment.getAmount());
		if (hasPayment) {
			payment.setPayer(invoice.getContact());
			PaymentIn.invoiceAllocate(invoice, payment.getAmount(), payment, new ArrayList<PaymentInLine>(), true);
		} else {
			getContext().deleteObject(payment);
		}

		if (progress != null) {
			progress.setText("Saving the enrolment");
		}
		// Committed without disposing, since the payment processing and confirmation still use the
		// window.
		if (!super.commitChanges(false, progress)) {
			return false;
		}

		if (hasPayment) {
			if (progress != null) {
				progress.setText("Processing the payment");
			}
			// If processing throws, paid stays false, so the method returns true after the dialog
			// without the confirmation.
			Boolean paid = Boolean.FALSE;
			try {
				paid = new PaymentPostProcessor(this, payment, this).process();
			} catch (Exception e) {
				logger.error("The postprocessing of the payment failed", e);
				getFrame().createModalDialog("The enrolment was saved, but the payment could not be processed.");
			}
			if (!Boolean.TRUE.equals(paid)) {
				// the PaymentFailedDialog shown by the processor decides what happens next
				return true;
			}
		}

		showConfirmation();
		return true;
	}

	/**
	 * Saves the failed payment as queued, to be processed later, and goes on to the confirmation.
	 */
	public void savePaymentQueued() {
		// Marked queued and committed on its own; a failed commit shows a dialog and skips the
		// confirmation.
		payment.setStatus(PaymentStatus.QUEUED);
		try {
			getContext().commitChanges();
		} catch (Exception e) {
			logger.error("the queued payment could not be saved", e);
			getFrame().createModalDialog("The payment could not be saved.");
			return;
		}
		showConfirmation();
	}

	private void showConfirmation() {
		List<Enrolment> enrolments = new ArrayList<Enrolment>();
		for (QEEnrolmentController enrolmentController : getEnrolmentControllers()) {
			enrolments.add(enrolmentController.getRecord());
		}
		// The confirmation receives every enrolment entered, in line order.
		new QEConfirmationController(this, getInvoice(), enrolments);
	}

	/**
	 * Everything entered is discarded and the window closed.
	 */
	@Override
	public boolean cancelEditRecord(boolean checkSave) {
		// Rollback is skipped when the connection is lost; the window is disposed in either case.
		if (!controllerManager().isConnectionLost()) {
			getContext().rollbackChanges();
		}
		dispose();
		return true;
	}

	@Override
	public synchronized boolean dispose() {
		// Set before the superclass disposes, so propagation ignores calls made while the children
		// are torn down.
		disposing = true;
		return super.dispose();
	}
}
