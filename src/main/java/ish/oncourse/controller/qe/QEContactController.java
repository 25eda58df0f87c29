/*
 * Runs one contact row of a quick enrolment screen: it holds a Contact record and child
 * controllers for that contact's enrolments and other charges (memberships among them), and it can
 * also nest the parent's payment line under its own line. A contact picked or typed in the
 * clairvoyance field goes through valueChanged to setRecord, which hands the new contact to every
 * child, has the parent recompute invoice and payment lines, and then refreshes the GUI. The view
 * is driven only by fired events: access-rights events with numeric levels, label changes and
 * value refreshes. The confirmation flags are stored before init builds the view, and their events
 * are fired after it.
 */
package ish.oncourse.controller.qe;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.ProductType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.StudentConcession;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ContactEditController;
import ish.oncourse.controller.entity.MessageEditController;
import ish.oncourse.view.qe.QEContact;
import ish.oncourse.view.qe.QEContactLine;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;
import ish.view.components.SubrecordList;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceNewObjectPlaceholder;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * Both an edit view and a line view are attached to this controller; every child it adds gets its
 * own line nested under this controller's line.
 */
public class QEContactController extends TwoViewController<Contact>
{
	private static final Logger logger = Logger.getLogger(QEContactController.class);

	/**
	 * Written only by getExpressionForKey when the last-name field is searched; it holds the first
	 * name read at that moment.
	 */
	private String stringFirstName;
	/**
	 * Set to true by setRecord whenever a record is present and false when it is cleared;
	 * updateGUI reads it to choose which name and clairvoyance inputs get which access level.
	 */
	boolean clairDisabled = false;

	public final static String EMAIL_CONFIRMATION = "email_confirmation";
	public final static String PRINT_CONFIRMATION = "print_confirmation";

	public final static String EMAIL_CONFIRMATION_ICON = "email_confirmation_icon";
	public final static String PRINT_CONFIRMATION_ICON = "print_confirmation_icon";
	public final static String CONTACT_RELATION_PROXY = "contact_relation_proxy";
	public final static String PAYER_NAME_PROP = "payer";
	public final static String QUICK_RELATIONSHIP_PANEL = "quick_relation_panel";

	/**
	 * Toggled by addPayment and removePayment, and passed to the parent in contactSelected when a
	 * contact is chosen.
	 */
	private boolean hasPayment = false;

	public QEContactController(ViewController parent, CayenneContext context, ViewController editParent, Contact contact)
			throws IllegalStateException, NullPointerException
	{
		super(parent, context, editParent, contact, false);

		// Email confirmation starts on and print starts off; the values are stored before
		// super.init creates the view, so the events below are what push them into the new
		// components.
		setValueForKey(EMAIL_CONFIRMATION, true);
		setValueForKey(PRINT_CONFIRMATION, false);

		// call super.init here to create view
		super.init();

		// reset action map
		fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP",
				""));
		// Refreshes both confirmation components from the stored values now that the view exists.
		fireEvent(new CustomValueChangeEvent(this, EMAIL_CONFIRMATION));
		fireEvent(new CustomValueChangeEvent(this, PRINT_CONFIRMATION));

		// With no contact yet, updateEmailIcon passes 1 for the email option and 0 for its icon,
		// and updatePrintIcon does the same for print.
		updateEmailIcon();
		updatePrintIcon();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getParentController()
	 */
	@Override
	public QEController getParentController()
	{
		// The parent must be a QEController; any other parent makes this cast throw
		// ClassCastException.
		return (QEController) super.getParentController();
	}

	/**
	 * @return hasPayment
	 */
	public boolean hasPayment()
	{
		return hasPayment;
	}

	/**
	 * Add a payment to the stack
	 * 
	 * @param payment
	 */
	public void addPayment(PaymentIn payment)
	{
		// The contact can be null here, for example when a payment is dropped on an empty row; the
		// payment is then not attached to any contact, but the line nesting and label changes
		// still happen.
		if (getContact() != null)
		{
			getContact().addToPaymentsIn(payment);
		}
		// The parent's own line view becomes a child of this contact's line, which shows the
		// payment under its payer.
		getLineView().addChildLine(getParentController().getLineView());
		hasPayment = true;
		fireEvent(new CustomPropertyChangeEvent(this, EMAIL_CONFIRMATION, "label_changed", "Email enrolment confirmation and tax invoice"));
		fireEvent(new CustomPropertyChangeEvent(this, PRINT_CONFIRMATION, "label_changed",
				"Print enrolment confirmation and tax invoice"));
		// With a payment, the confirmation labels add "tax invoice" and the quick relationship
		// panel gets level 0; removePayment reverses all three events and sends level 4.
		fireEvent(new AccessRightsChangeEvent(this, QUICK_RELATIONSHIP_PANEL, 0));
	}

	/**
	 * Remove a payment from the stack
	 * 
	 */
	public void removePayment()
	{

		// Undoes addPayment's line nesting; the contact's link to the payment, if one was made, is
		// left as it is.
		getLineView().removeChildLine(getParentController().getLineView());
		hasPayment = false;
		fireEvent(new CustomPropertyChangeEvent(this, EMAIL_CONFIRMATION, "label_changed", "Email enrolment confirmation"));
		fireEvent(new CustomPropertyChangeEvent(this, PRINT_CONFIRMATION, "label_changed", "Print enrolment confirmation"));
		fireEvent(new AccessRightsChangeEvent(this, QUICK_RELATIONSHIP_PANEL, 4));
	}

	/**
	 * Runs validation on the children only, not on this controller itself.
	 */
	public void refreshValidation()
	{
		if (getChildControllers() != null)
		{
			for (ViewController controller : getChildControllers())
			{
				controller.processValidation();
			}
		}
	}
	/**
	 * Add an enrolment sub-controller.
	 */

	public QEEnrolmentController addEnrolment()
	{
		// The enrolment and its invoice line are created in this controller's context, so they are
		// committed or discarded together with the contact.
		Enrolment enrolment = ((org.apache.cayenne.CayenneContext)getContext()).newObject(Enrolment.class);
		enrolment.setInvoiceLine(((org.apache.cayenne.CayenneContext)getContext()).newObject(InvoiceLine.class));
		// A person contact is given the student role if needed and becomes the enrolment's
		// student; for a company or an empty row the student stays unset until setRecord assigns
		// one.
		if (getContact() != null && !getContact().getIsCompany())
		{
			if (!getContact().getIsStudent())
			{
				getContact().setIsStudent(true);
			}
			enrolment.setStudent(getContact().getStudent());
		}
		QEEnrolmentController ec = new QEEnrolmentController(this, getContext(), null, enrolment);
		addEnrolment(ec);

		return ec;
	}

	/**
	 * Shared by the public addEnrolment and by drop, which re-parents an existing enrolment
	 * controller instead of creating one.
	 */
	private void addEnrolment(QEEnrolmentController ec)
	{
		addChild(ec);
		getLineView().addChildLine(ec.getLineView());
		// The discounts are updated only after the controller is attached to this parent and its
		// line is nested.
		ec.updateDiscounts();
	}

	public QEOtherChargeController addOtherCharge()
	{
		// A plain other charge is given no product type; addMembership below differs only by
		// passing ProductType.MEMBERSHIP.
		InvoiceLine invoiceLine = ((org.apache.cayenne.CayenneContext)getContext())
				.newObject(InvoiceLine.class);
		QEOtherChargeController otherChargeController = new QEOtherChargeController(this, getContext(), null, invoiceLine, null);
		addOtherCharge(otherChargeController);
		return otherChargeController;
	}

	public QEOtherChargeController addMembership()
	{
		InvoiceLine invoiceLine = ((org.apache.cayenne.CayenneContext)getContext()).newObject(InvoiceLine.class);
		QEOtherChargeController otherChargeController = new QEOtherChargeController(this, getContext(), null, invoiceLine,
				ProductType.MEMBERSHIP);
		addOtherCharge(otherChargeController);
		return otherChargeController;
	}

	/**
	 * Attaches the controller and nests its line without touching the contact; setRecord and drop
	 * link memberships to the contact separately.
	 */
	public void addOtherCharge(QEOtherChargeController otherChargeController)
	{
		addChild(otherChargeController);
		getLineView().addChildLine(otherChargeController.getLineView());
	}

	/**
	 * @see ish.oncourse.controller.ViewController#removeChild(ish.oncourse.controller.ViewController)
	 */
	public void removeChild(ViewController child)
	{
		// Every child is assumed to be a TwoViewController; its line is removed before the child
		// is detached, and the parent then recomputes the invoice from the remaining lines.
		getLineView().removeChildLine(((TwoViewController) child).getLineView());
		super.removeChild(child);
		getParentController().propagateInvoiceLineChange();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#init()
	 */
	public void init()
	{
		// Called from the constructor through super.init; the edit panel and line view must exist
		// before any of the constructor's later events are fired.
		setViewPanel(new QEContact(this), "CONTROL_PANEL_NONE");
		// set the line for this controller
		setLineView(new QEContactLine(this));

		fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));
		fireEvent(new AccessRightsChangeEvent(this, "lastName", 0));
	}

	/**
	 * @see ish.oncourse.controller.ViewController#select()
	 */
	public void select()
	{
		// Shows this contact's edit view inside the parent's edit area.
		getParentController().getEditView().setEditView(getEditView());
	}

	protected void updateGUI()
	{
		try
		{
			// Each role flag is false when there is no contact, so an empty row hides every
			// role-specific entry.
			boolean enableCompany = (getContact() != null && getContact().getIsCompany());
			boolean enableStudent = (getContact() != null && getContact().getIsStudent());
			boolean enableTutor = (getContact() != null && getContact().getIsTutor());

			enableStudentEntry(enableStudent);
			enableCompanyEntry(enableCompany);
			enableTutorEntry(enableTutor);

			// Once a record is set, firstName gets level 0 for a company and 4 otherwise, lastName
			// gets 4 and this_object gets 0; with no record, both names get 0 and this_object gets
			// 4.
			if (clairDisabled)
			{
				fireEvent(new AccessRightsChangeEvent(this, "firstName", enableCompany ? 0
						: 4));
				fireEvent(new AccessRightsChangeEvent(this, "lastName", 4));
				fireEvent(new AccessRightsChangeEvent(this, "this_object", 0));
			}
			else
			{
				fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));
				fireEvent(new AccessRightsChangeEvent(this, "lastName", 0));
				fireEvent(new AccessRightsChangeEvent(this, "this_object", 4));
			}

			// A role that the contact cannot give up gets level 1 on its checkbox; nothing here
			// resets the level when the role becomes removable again.
			if (getContact() != null && !getContact().canRemoveStudentRole())
			{
				fireEvent(new AccessRightsChangeEvent(this, "isStudent", 1));
			}

			if (getContact() != null && !getContact().canRemoveTutorRole())
			{
				fireEvent(new AccessRightsChangeEvent(this, "isTutor", 1));
			}

			// Each enrolment's discount combo is rebuilt from the contact as it is now.
			if (getEnrolmentControllers() != null)
			{
				for (QEEnrolmentController ec : getEnrolmentControllers())
				{
					ec.updateDiscountCombo();
				}
			}

			// Validation runs last so it sees the updated state; any exception is logged and
			// swallowed, so callers such as setRecord and valueChanged carry on.
			processValidation();
		}
		catch (Exception e)
		{
			logger.warn("updating contact gui failed", e);
		}
	}

	/**
	 * @return contact
	 */
	public Contact getContact()
	{
		// The contact is this controller's record; it is null while the row is empty.
		return super.getRecord();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getEntityName()
	 */
	public String getEntityName()
	{
		// The entity name is "Student", even though the record is a Contact.
		return "Student";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getValueForKey(java.lang.String)
	 */
	public Object getValueForKey(String key)
	{
		// An empty row shows the prompt text in place of a name.
		if ("contactName".equals(key))
		{
			return (getContact() == null) ? "Enter contact..." : super.getValueForKey(key);
		}
		else if (PAYER_NAME_PROP.equals(key))
		{
			// Returns the payer's full name in parentheses, for example "(X)" for a payer named X,
			// or an empty string when there is no parent, parent record or payer contact.
			return (this.getParentController() == null || this.getParentController().getRecord() == null
					|| this.getParentController().getRecord().getContact() == null) ? "" : "("
					+ this.getParentController().getRecord().getContact().getFullName() + ")";
		}
		else
		{
			return super.getValueForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getExpressionForKey(java.lang.String)
	 */
	public Expression getExpressionForKey(String key)
	{
		// Builds the clairvoyance search filter: searching on one name field narrows the results
		// by what is already typed in the other.
		Expression expression = null;
		String value = null;

		// Typing in firstName with a last name present filters on likeIgnoreCase("lastName", that
		// value); with no last name the default expression is used.
		if ("firstName".equals(key))
		{
			value = (String) getValueForKey("lastName");
			if (value != null && value.length() > 0)
			{
				expression = ExpressionFactory.likeIgnoreCaseExp("lastName", value);
			}
			else
			{
				expression = super.getExpressionForKey(key);
			}
		}
		else if ("lastName".equals(key))
		{
			// Typing in lastName gives no filter at all, rather than the default one, unless a
			// first name has been entered.
			stringFirstName = (String) getValueForKey("firstName");
			if (stringFirstName == null || stringFirstName.length() == 0)
			{
				return null;
			}

			value = (String) getValueForKey("firstName");
			if (value != null && value.length() > 0)
			{
				expression = ExpressionFactory.likeIgnoreCaseExp("firstName", value);
			}
		}
		else
		{
			expression = super.getExpressionForKey(key);
		}
		return expression;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getRecordDescription()
	 */
	public String getRecordDescription()
	{
		// Uses the contact's full name, so a contact must be set when this is called.
		return getContact().getFullName();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setRecord(ish.oncourse.cayenne.PersistentObjectI,
	 *      boolean)
	 */
	public void setRecord(PersistentObjectI record, boolean clearUndoManager)
	{
		// Order matters here: swap the record, clean up what the old contact left, relink the
		// children, have the parent recompute, then refresh the GUI and icons.
		logger.info("setting record : " + record);

		// The old contact is captured before super.setRecord replaces it, so the student it left
		// behind can be cleaned up afterwards.
		Contact oldContact = getContact();

		super.setRecord(record, clearUndoManager);

		// updating highlight while selecting contact from clairvoyance
		enableCompanyEntry(getContact() != null && getContact().getIsCompany());
		enableStudentEntry(getContact() != null && getContact().getIsStudent());
		enableTutorEntry(getContact() != null && getContact().getIsTutor());

		if (oldContact != null)
		{
			Student oldStudent = oldContact.getStudent();

			logger.debug("oldContact:" + oldContact);
			logger.debug("oldStudent:" + oldStudent);
			// Cleanup happens only when the contact really changed and its student is still
			// unsaved; relationships are cut first, then the student is deleted if the contact is
			// also new, otherwise only the contact's student flag is cleared.
			if (oldContact != getContact() && oldStudent != null && oldStudent.isNewRecord())
			{
				oldStudent.nullifyRelationships();

				// delete student if it was just created, or just set its
				// relationship to null
				if (oldContact.isNewRecord())
				{
					getContext().deleteObject(oldStudent);
				}
				else
				{
					oldContact.setIsStudent(false);
				}
			}
		}

		// A present contact gets the create-message action on its messages list; no contact resets
		// the action to empty.
		if (record == null)
			// reset action map
			fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP", ""));
		else
		{
			// offer the create message action for the selected contact
			fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP",
					ContactEditController.CREATE_MESSAGE_ACTION));
		}

		// apply the new contact to the enrolment controllers
		logger.info("applying enrolments to new contact");
		// The loop runs over a new list from getEnrolmentControllers, so children changed during
		// the loop don't disturb it. An empty row skips all, a company cancels each enrolment's
		// edit, and a person gets the student role and becomes each enrolment's student.
		for (QEEnrolmentController ec : getEnrolmentControllers())
		{
			if (getContact() == null)
			{
				continue;
			}
			else if (getContact().getIsCompany())
			{
				ec.cancelEditRecord(false);
			}
			else
			{
				if (getContact() != null && !getContact().getIsStudent() && !getContact().getIsCompany())
				{
					getContact().setIsStudent(true);
				}
				ec.getRecord().setStudent(getRecord().getStudent());
			}
		}

		// Every membership line among the other charges is moved to the new contact.
		for (QEOtherChargeController ecc : getOtherChargeControllers())
		{
			if (getContact() != null && ecc.getRecord().getProductItem() != null
					&& ecc.getRecord().getProductItem() instanceof Membership)
			{
				((Membership) ecc.getRecord().getProductItem()).setContact(getContact());
			}
		}

		logger.info("applying changes to invoise/payment");
		// The parent recomputes the invoice and payment only after all children point at the new
		// contact.
		getParentController().propagateInvoiceLineChange();

		// Must be set before updateGUI, which reads it to choose the name access levels.
		clairDisabled = (record != null ? true : false);

		// update user interface fields
		logger.info("updating gui");
		updateGUI();

		// change icons
		updateEmailIcon();
		updatePrintIcon();

		logger.info("setRecord completed : " + getRecord());
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	public Map<String, ?> getChoicesForKey(String key)
	{
		// Each relationship type gives two choices, one per end; a type with end names A and B and
		// hash h yields "A" mapped to "A+h" and "B" mapped to "B+h". A repeated name overwrites
		// the earlier value but keeps its first position.
		if (CONTACT_RELATION_PROXY.equals(key))
		{
			List<ContactRelationType> types = ContactRelationType.getRelationshipTypes();
			Map<String, String> out = new LinkedHashMap<String, String>();
			for (ContactRelationType element : types)
			{
				out.put(element.getToContactName(), element.getToContactName() + "+" + element.hash());
				out.put(element.getFromContactName(), element.getFromContactName() + "+" + element.hash());
			}
			return out;
		}
		else
		{
			return super.getChoicesForKey(key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setValueForKey(java.lang.String,
	 *      java.lang.Object)
	 */
	public void setValueForKey(String value, Object key)
	{
		// Here the first parameter is the key and the second the value; a Contact stored under
		// "this_object" first becomes the record, then the value is stored as usual.
		if ("this_object".equals(value) && key instanceof Contact)
		{
			setRecord((Contact) key);
		}

		super.setValueForKey(value, key);
	}

	/**
	 * @see ish.oncourse.controller.ViewController#cancelEditRecord(boolean)
	 */
	public boolean cancelEditRecord(boolean undo)
	{
		// A new contact is removed from the context with its student, after being detached from
		// the student's enrolments; an existing contact is made HOLLOW so its values are fetched
		// again on next access.
		if (getRecord() != null)
		{
			if (getRecord().isNewRecord())
			{
				// remove association to the enrolments
				Student student = getContact().getStudent();
				if (getContact().getIsStudent())
				{
					for (Enrolment e : student.getEnrolments())
					{
						student.removeFromEnrolments(e);
					}
				}
				if (student != null)
				{
					getContext().deleteObject(student);
				}
				getContext().deleteObject(getContact());
			}
			else
			{
				getRecord().setPersistenceState(PersistenceState.HOLLOW);
			}
		}

		if (getChildControllers() != null)
		{
			// Iterates over a copy of the children, so a child that detaches itself while
			// cancelling doesn't disturb the loop.
			for (ViewController child : new ArrayList<ViewController>(getChildControllers()))
			{
				if (child instanceof EditController)
				{
					((EditController) child).cancelEditRecord(undo);
				}
			}
		}

		// The controller is disposed only after the record and all children have been cancelled.
		dispose();

		return true;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getFormatterForKey(java.lang.String)
	 */
	public DefaultFormatter getFormatterForKey(String Key)
	{
		// The school-completion year uses a plain DefaultFormatter; every other key takes the
		// Contact class default.
		if ("student.yearSchoolCompleted".equals(Key))
		{
			return new DefaultFormatter();
		}
		else
		{
			return PersistentObject.getDefaultFormatterForKey(Contact.class, Key);
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The create-message action opens a message editor for this contact in a new dedicated
		// context; every other event goes to the superclass.
		if (evt != null && getRecord() != null &&
				ContactEditController.CREATE_MESSAGE_ACTION.equals(evt.getPropertyName()))
		{
			//open message dialog and send message to contact
			new MessageEditController(null, ContextManager.getNewDedicatedContext(), Arrays.asList(getRecord()));
		} else
		{
			super.propertyChange(evt);
		}

		// Removing student concessions can change which discounts apply, so every enrolment's
		// discount combo is rebuilt.
		if (evt.getSource() instanceof SubrecordList
				&& ((SubrecordList) evt.getSource()).getObjectClass() == StudentConcession.class
				&& "REMOVE_RECORDS_ACTION".equals(evt.getPropertyName()))
		{
			for (QEEnrolmentController ec : getEnrolmentControllers())
			{
				ec.updateDiscountCombo();
			}
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#valueChanged(ish.view.components.CustomComponentInterface,
	 *      java.lang.Object)
	 */
	public void valueChanged(CustomComponentInterface source, Object value)
	{
		// update the clairvoyance reference variable
		if (source instanceof ClairvoyanceField && "this_object".equals(source.getPropertyKey()))
		{
			// Choosing the clairvoyance new-object entry creates a fresh contact in this context
			// and makes it the record; the typed text is then split into first and last name.
			if (value instanceof ClairvoyanceNewObjectPlaceholder)
			{
				// create a new contact which will become the current contact
				Contact contact = ((org.apache.cayenne.CayenneContext)getContext()).newObject(Contact.class);
				setRecord(contact, false);

				// set the default name from clairvoyance
				String[] names = Contact.splitName(((ClairvoyanceNewObjectPlaceholder) value).getEnteredValue());

				// The names are set after setRecord has already refreshed the GUI; the calls
				// further down refresh it again with the names in place.
				getContact().setFirstName(names[0]);
				getContact().setLastName(names[1]);
			}
			else
				// set the retrieved contact as the new contact
				setRecord((Contact) value, false);

			// The parent learns of the selection together with whether this row carries the
			// payment.
			getParentController().contactSelected(getContact(), hasPayment);

			((QEContact) getEditView()).updateIcon();
			// Both icons are refreshed, then the GUI, then the components, and validation runs
			// last so it sees the new contact.
			getLineView().updateIcon();
			updateGUI();
			refreshCustomComponents(source);
			processValidation();
		}
		else
		{
			// Any other component goes through the superclass handling first; the key-specific
			// follow-ups below then run on top of it.
			super.valueChanged(source, value);

			// synchronize either name component of clairvoyance
			if ("firstName".equals(source.getPropertyKey())
					|| "lastName".equals(source.getPropertyKey()))
			{
				// A name edit refires contactName so the clairvoyance text shows the changed name.
				fireEvent(new CustomValueChangeEvent(this, "contactName"));
			}
			else if (EMAIL_CONFIRMATION.equals(source.getPropertyKey()))
			{
				updateEmailIcon();
			}
			else if (PRINT_CONFIRMATION.equals(source.getPropertyKey()))
			{
				updatePrintIcon();
			}
			else if ("email".equals(source.getPropertyKey()))
			{
				updateEmailIcon();
			}
			else if ("isStudent".equals(source.getPropertyKey()))
			{
				// For the role keys a null value is ignored; isStudent and isTutor read the flag
				// from the record, while isCompany uses the event value itself.
				if (value != null)
				{
					enableStudentEntry(getContact().getIsStudent());
				}
			}
			else if ("isTutor".equals(source.getPropertyKey()))
			{
				if (value != null)
				{
					enableTutorEntry(getContact().getIsTutor());
					processValidation();
				}
			}
			else if ("isCompany".equals(source.getPropertyKey()))
			{
				if (value != null)
				{
					enableCompanyEntry((Boolean) value);
					processValidation();
				}
			}
		}
	}

	private void updateEmailIcon()
	{
		// An email counts only when it is non-null and non-empty.
		boolean hasEmail = (getContact() != null && getContact().getEmail() != null && getContact().getEmail().length() > 0);

		// The email option gets level 4 with an email and 1 without; its icon gets 4 only when
		// there is an email and the flag is on. For example, an email with the flag off gives 4
		// and 0.
		fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION, hasEmail ? 4
				: 1));
		fireEvent(new AccessRightsChangeEvent(this, EMAIL_CONFIRMATION_ICON, hasEmail && getConfirmationEmail() ? 4
				: 0));
	}

	private void updatePrintIcon()
	{
		// Print needs only a contact: the option gets 4 with one and 1 without, and the icon gets
		// 4 when a contact exists and the print flag is on.
		fireEvent(new AccessRightsChangeEvent(this, PRINT_CONFIRMATION, (getContact() != null ? 4
				: 1)));
		fireEvent(new AccessRightsChangeEvent(this, PRINT_CONFIRMATION_ICON, (getContact() != null && getConfirmationPrint() ? 4
				: 0)));
	}

	public List<QEEnrolmentController> getEnrolmentControllers()
	{
		// Builds a new list on every call by filtering the children by type, so callers may change
		// the children while iterating; getChildControllers must not be null here.
		List<QEEnrolmentController> enrolmentControllers = new ArrayList<QEEnrolmentController>();

		for (ViewController controller : getChildControllers())
		{
			if (controller instanceof QEEnrolmentController)
			{
				enrolmentControllers.add((QEEnrolmentController) controller);
			}
		}
		return enrolmentControllers;
	}

	public List<QEOtherChargeController> getOtherChargeControllers()
	{

		List<QEOtherChargeController> otherChargeControllers = new ArrayList<QEOtherChargeController>();
		for (ViewController controller : getChildControllers())
		{
			if (controller instanceof QEOtherChargeController)
			{
				otherChargeControllers.add((QEOtherChargeController) controller);
			}
		}
		return otherChargeControllers;
	}

	/**
	 * @see ish.oncourse.controller.ViewController#performLocalValidation()
	 */
	@SuppressWarnings("unchecked")
	public ValidationResult performLocalValidation()
	{
		// The duplicate check is delegated to the parent; the failure is reported on contactName
		// and attached to the contact, or to this controller when the row is empty.
		ValidationResult failures = super.performLocalValidation();

		// check whether this contact has been entered more than once
		if (this.getParentController().contactEnteredTwice(this))
		{
			failures.addFailure(new ValidationFailure(getContact() == null ? this
					: getContact(), "contactName", "Contact listed twice"));
		}

		return failures;
	}

	public QEContactLine getLineView()
	{
		return (QEContactLine) super.getLineView();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Buttons are handled here only when a record exists; anything unhandled falls through to
		// the superclass.
		boolean eventProcessed = false;

		// handle the clear and student/company buttons in this controller
		if (e.getSource() instanceof CustomComponent)
		{
			CustomComponent source = (CustomComponent) e.getSource();
			if (getRecord() != null)
			{

				if ("add_button".equals(source.getPropertyKey()))
				{
					// The add_button key removes this whole contact row from the parent.
					getParentController().removeContact(this);
				}
				else if ("isStudent".equals(source.getPropertyKey()))
				{
					// A company cannot take the student role; the dialog is shown and the checkbox
					// is refreshed from the unchanged record. A null company flag counts as not a
					// company.
					if (getRecord().getIsCompany() != null && getRecord().getIsCompany())
					{
						getFrame().createModalDialog("A company contact cannot be a student");
						// revert changes by reapplying value from model
						fireEvent(new CustomValueChangeEvent(this, "isStudent"));
					}
					else
					{
						getRecord().setIsStudent(!getRecord().getIsStudent());
						enableStudentEntry(getRecord().getIsStudent());
					}

					processValidation();
					eventProcessed = true;
				}
				else if ("isCompany".equals(source.getPropertyKey()))
				{
					// This mirrors the student check: a student cannot become a company, and the
					// checkbox is refreshed from the record.
					if (getRecord().getIsStudent() != null && getRecord().getIsStudent())
					{
						getFrame().createModalDialog("A student cannot be a company");
						// revert changes by reapplying value from model
						fireEvent(new CustomValueChangeEvent(this, "isCompany"));
					}
					else
					{
						getRecord().setIsCompany(!getRecord().getIsCompany());
						enableCompanyEntry(getRecord().getIsCompany());
					}

					processValidation();
					eventProcessed = true;
				}
				else if ("isTutor".equals(source.getPropertyKey()))
				{
					// The tutor role toggles with no cross-role check.
					getRecord().setIsTutor(!getRecord().getIsTutor());
					enableTutorEntry(getRecord().getIsTutor());

					processValidation();
					eventProcessed = true;
				}

			}
		}

		if (!eventProcessed)
		{
			super.actionPerformed(e);
		}
	}

	public boolean getConfirmationEmail()
	{
		// A missing value counts as false; getConfirmationPrint below works the same way.
		Boolean returnValue = (Boolean) getValueForKey(EMAIL_CONFIRMATION);
		return returnValue == null ? false : returnValue;
	}

	public boolean getConfirmationPrint()
	{
		Boolean returnValue = (Boolean) getValueForKey(PRINT_CONFIRMATION);
		return returnValue == null ? false : returnValue;
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		// Marks drops already rejected, so the finally block doesn't also complete them.
		boolean rejected = false;
		try
		{
			Transferable t = dtde.getTransferable();
			// The transfer data must be a TwoViewController; any other data throws a
			// ClassCastException inside the try, and the drop is rejected.
			TwoViewController controller = (TwoViewController) t.getTransferData(DATA_FLAVOUR);

			// handle the data by deleting it from one list and moving it to
			// another
			if (controller instanceof QEEnrolmentController
					&& (getContact() == null || !getContact().getIsCompany()))
			{
				((QEEnrolmentController) controller).getParentController().removeChild(controller);
				// An enrolment is accepted on an empty row or a person row; it is detached from
				// its old parent, nested here, and then pointed at this contact's student.
				addEnrolment((QEEnrolmentController) controller);

				// set parent student for any enrolments dragged around
				if (getContact() != null)
				{
					((QEEnrolmentController) controller).getEnrolment().setStudent(getContact().getStudent());
				}
			}
			else if (controller instanceof QEOtherChargeController && getContact() == null)
			{
				((QEOtherChargeController) controller).getParentController().removeChild(controller);
				// Other charges are accepted only on an empty row; a membership among them is
				// given this row's record as its contact.
				addOtherCharge((QEOtherChargeController) controller);

				// set contact for any membership dragged around
				InvoiceLine line = ((QEOtherChargeController) controller).getRecord();
				if (line.getProductItem() != null && line.getProductItem() instanceof Membership)
				{
					((Membership) line.getProductItem()).setContact(getRecord());
				}
			}
			else if (controller instanceof QEPrivateBookingController)
			{
				// A private booking without a class is ignored, and so is one whose class already
				// has an enrolment in this row; otherwise a new enrolment for that class is
				// created.
				if (((QEPrivateBookingController) controller).getRecord() == null) return;

				// check if this booking has already been added
				if (getChildControllers() != null)
				{
					for (ViewController ctr : getChildControllers())
					{
						if (ctr instanceof QEEnrolmentController
								&& ((QEEnrolmentController) ctr).getRecord() != null
								&& ((QEPrivateBookingController) controller).getRecord().equals(
										((QEEnrolmentController) ctr).getRecord().getCourseClass()))
						{
							return;
						}
					}
				}
				// Creating the enrolment through addEnrolment links it to this contact's student
				// before the class is set.
				QEEnrolmentController ec = addEnrolment();
				ec.getRecord().setCourseClass(((QEPrivateBookingController) controller).getRecord());
				ec.refreshCustomComponents();
			}
			else if (controller instanceof QEController && getContact() == null)
			{
				((QEController) controller).getPayerContactController().removeChild(controller);
				// A whole payment controller is accepted only on an empty row; it is detached from
				// its current payer's row and its payment is attached here.
				addPayment(((QEController) controller).getPayment());

				// set contact for any payments dragged around
				if (getContact() != null)
				{
					((QEController) controller).getPayment().setPayer(
							getContact());
					((QEController) controller).getInvoice().setContact(
							getContact());
				}
			}
			else
			{
				// Any other combination, such as an enrolment dropped on a company, is rejected.
				dtde.rejectDrop();
				rejected = true;
				return;
			}

		}
		catch (Exception e)
		{
			// an error during the drag/drop is treated as cancelling it
			e.printStackTrace();
			dtde.rejectDrop();
			rejected = true;
		}
		finally
		{
			// This runs on every path, including the early returns above; rejectDrop() has
			// already completed a rejected drop.
			if (!rejected) dtde.dropComplete(true);
		}
	}

	/**
	 * @see java.awt.dnd.DragGestureListener#dragGestureRecognized(java.awt.dnd.DragGestureEvent)
	 */
	public void dragGestureRecognized(DragGestureEvent dge)
	{
		// dragging a contact is not supported
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde)
	{
		// Highlights the line while a drag is over it; dragExit turns the highlight off.
		getLineView().setDropHighlight(true);
	}

	/**
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte)
	{
		getLineView().setDropHighlight(false);
	}

	/**
	 * Applies or removes the company layout; when en is true a contact must be set, because its
	 * names are read and rewritten.
	 */
	private void enableCompanyEntry(boolean en)
	{
		if (!en)
		{
			// A person gets level 4 for birth date, gender and first name, and the labels "Tax
			// file number" and "Last name".
			fireEvent(new AccessRightsChangeEvent(this, "birthDate", 4));
			fireEvent(new AccessRightsChangeEvent(this, "isMale", 4));
			fireEvent(new AccessRightsChangeEvent(this, "firstName", 4));

			fireEvent(new CustomPropertyChangeEvent(this, "tfn", "label_changed", "Tax file number"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName", "label_changed", "Last name"));
		}
		else
		{
			// move the first name into the company name field
			String name = null;
			// A company keeps its whole name in lastName: first "Acme" and last "Pty" become last
			// "Acme Pty" with first null. A repeat call finds first name null and leaves last name
			// unchanged.
			if (getContact().getFirstName() != null)
			{
				name = getContact().getFirstName();
				getContact().setFirstName(null);
			}

			if (getContact().getLastName() != null)
			{
				if (name == null)
				{
					name = getContact().getLastName();
				}
				else
				{
					name += " " + getContact().getLastName();
				}
			}

			getContact().setLastName(name);

			// Both name components are refreshed, because the model has changed under them.
			fireEvent(new CustomValueChangeEvent(this, "lastName"));
			fireEvent(new CustomValueChangeEvent(this, "firstName"));

			// update field access and labels for companies
			fireEvent(new AccessRightsChangeEvent(this, "birthDate", 0));
			fireEvent(new AccessRightsChangeEvent(this, "isMale", 0));
			fireEvent(new AccessRightsChangeEvent(this, "firstName", 0));

			fireEvent(new CustomPropertyChangeEvent(this, "tfn", "label_changed", "ABN"));
			fireEvent(new CustomPropertyChangeEvent(this, "lastName", "label_changed", "Company name"));
		}
	}

	private void enableStudentEntry(boolean enableStudent)
	{
		if (enableStudent)
		{
			// A student gets level 4 for concessions and a refresh of the concession number; a
			// non-student gets level 1 for concessions.
			fireEvent(new AccessRightsChangeEvent(this, "student.concessions", 4));
			fireEvent(new CustomValueChangeEvent(this, "student.concessionNumberObsolete"));
		}
		else
		{
			fireEvent(new AccessRightsChangeEvent(this, "student.concessions", 1));
		}

		// The tabs are skipped while no edit view exists yet; the same check guards the tutor
		// tabs.
		if(getView() != null)
		{
			getView().showEnrolmentTab(enableStudent);
			getView().showAvetmissTab(enableStudent);
		}
	}

	private void enableTutorEntry(boolean enableTutor)
	{
		if(getView() != null)
		{
			getView().showResumeTab(enableTutor);
			getView().showClassesTab(enableTutor);
		}
	}

	/**
	 * The edit view is assumed to be the QEContact panel that init creates.
	 */
	private QEContact getView()
	{
		return (QEContact)getEditView();
	}

	/**
	 * Creates a contact relation between this contact and the payer, if a
	 * relation type has been chosen.
	 */
	public void setupTheContactRelationship()
	{
		// the payer is linked if it stands at the other end of one of this contact's relations
		Contact payer = this.getParentController().getRecord().getContact();
		// The payer counts as linked when it is found at the checked end of any existing relation;
		// an already linked payer gets no second relation.
		boolean linked = false;
		for (ContactRelation relation : getContact().getFromContacts())
		{
			linked |= relation.getFromContact() == payer;
		}
		for (ContactRelation relation : getContact().getToContacts())
		{
			linked |= relation.getToContact() == payer;
		}
		// if a contact relationship is being created
		if (getValueForKey(CONTACT_RELATION_PROXY) != null && !linked)
		{
			// grab the proxy from the screen: "<relation name>+<type hash>"
			String proxy = (String) getValueForKey(CONTACT_RELATION_PROXY);
			// The proxy is split at its first "+": for "A+h" the name is "A" and the hash is "h".
			String toContactRelation = proxy.substring(0, proxy.indexOf("+"));
			String hash = proxy.substring(proxy.indexOf("+") + 1);

			ContactRelation relationship = ((org.apache.cayenne.CayenneContext)getContext())
					.newObject(ContactRelation.class);

			Iterator<ContactRelationType> iter = ContactRelationType.getRelationshipTypes().iterator();
			while (iter.hasNext())
			{
				ContactRelationType type = iter.next();
				String fhash = type.hash();
				// The relationship type is found by its hash; the chosen name then sets the
				// direction.
				if (fhash.equals(hash))
				{
					relationship.setRelationType(type);

					// If the chosen name is the type's to-name, this contact becomes the
					// to-contact and the payer the from-contact; otherwise the two are swapped.
					if (type.getToContactName().equals(toContactRelation))
					{
						relationship.setToContact(getRecord());
						relationship.setFromContact(getParentController().getRecord()
								.getContact());
					}
					else
					{
						relationship.setFromContact(getRecord());
						relationship.setToContact(getParentController().getRecord()
								.getContact());
					}
				}
			}
		}
	}
}
