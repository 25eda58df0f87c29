/*
 * Drives the editor for a contact, which also serves when a student or tutor is opened, since
 * those constructors pass on the record's contact. init builds the details view with a header and
 * sets defaults. After the inherited setup, it wires the messages list's add action and attaches a
 * timetable child. The contact's student, tutor and company flags steer the editor: refreshRoles
 * shows tabs, sets access levels and labels, and filters the tutor's classes. It runs after init,
 * after record changes and after every role toggle. Role toggles arrive through actionPerformed,
 * and the message and waiting-list actions arrive through propertyChange.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.contact.ContactDetailsView;
import ish.oncourse.view.contact.ContactHeaderSimple;
import ish.oncourse.view.timetable.TimetableEditView;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Edit controller for contacts, students and tutors. A student or tutor record is edited through
 * its contact. The student and tutor tabs follow the contact's roles.
 */
public class ContactEditController extends EditController<Contact> {

	private static final Logger logger = Logger.getLogger(ContactEditController.class);

	/**
	 * Property name fired by the messages list's add action; propertyChange answers it by opening
	 * a message editor.
	 */
	public static final String CREATE_MESSAGE_ACTION = "create_message_action";
	/**
	 * Key whose value getValueForKey computes from the student instead of reading it from the
	 * record.
	 */
	public static final String STUDENT_NUMBER = "studentNumber";
	/**
	 * When true, the tutor's class list is limited to classes not yet ended or without an end
	 * date; init sets it to true.
	 */
	public static final String DISPLAY_CURRENT_CLASSES_FOR_TUTOR = "display_current_classes_for_tutor";
	/**
	 * True when the contact has no student or the student has no waiting lists.
	 */
	public static final String SUPPRESS_WAITINGLIST_ACTION = "suppress_waitinglist_course_action";
	/**
	 * Property name handled in propertyChange to open the student's waiting lists.
	 */
	public static final String WAITINGLIST_ACTION = "waitinglist_course_action";

	public ContactEditController(ViewController parentController, CayenneContext context, ViewController ownerController, Contact record,
			Boolean newRecord) throws IllegalStateException, NullPointerException {
		super(parentController, context, ownerController, record, newRecord);
	}

	public ContactEditController(ViewController parentController, CayenneContext context, ViewController ownerController, Student record,
			Boolean newRecord) throws IllegalStateException, NullPointerException {
		// Student and tutor records are edited through their contact; a null record throws
		// NullPointerException here.
		this(parentController, context, ownerController, record.getContact(), newRecord);
	}

	public ContactEditController(ViewController parentController, CayenneContext context, ViewController ownerController, Tutor record,
			Boolean newRecord) throws IllegalStateException, NullPointerException {
		this(parentController, context, ownerController, record.getContact(), newRecord);
	}

	public Contact getContact() {
		return getRecord();
	}

	@Override
	protected void init() {
		this.keyCode = KeyCode.CONTACT;

		ContactDetailsView view = new ContactDetailsView(this);
		// The header sits in the first row and stretches across the view's width.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		view.add(new ContactHeaderSimple(this), constraints);
		setViewPanel(view, "CONTROL_PANEL_EDIT");

		// These values are in place before the inherited setup runs.
		setValueForKey(DISPLAY_CURRENT_CLASSES_FOR_TUTOR, Boolean.TRUE);
		setLinkToWaitingList();

		super.init();

		// Points the messages list's add action at CREATE_MESSAGE_ACTION, which propertyChange
		// handles.
		fireEvent(new CustomPropertyChangeEvent(this, "messages", "ADD_RECORD_ACTION_PROP", CREATE_MESSAGE_ACTION));
		// Runs after super.init, once the view's tabs and fields exist.
		refreshRoles();

		// The timetable is built for this contact in the same context and added as a child; its
		// edit view is placed inside the details view.
		TimetableViewController timetableController = new TimetableViewController(this, false, getContext(), getRecord(), null);
		addChild(timetableController);
		view.setTimetableView((TimetableEditView) timetableController.getEditView());
	}

	@Override
	public void recordChanged() {
		// Skipped until init has built the view, because refreshRoles writes to it.
		if (getEditView() != null) {
			setLinkToWaitingList();
			refreshRoles();
		}
	}

	private ContactDetailsView getView() {
		return (ContactDetailsView) getEditView();
	}

	/**
	 * Shows the tabs and fields that belong to the contact's roles.
	 */
	private void refreshRoles() {
		// A null role flag counts as false.
		boolean isStudent = Boolean.TRUE.equals(getRecord().getIsStudent());
		boolean isTutor = Boolean.TRUE.equals(getRecord().getIsTutor());
		boolean isCompany = Boolean.TRUE.equals(getRecord().getIsCompany());

		// The enrolment and AVETMISS tabs follow the student flag; the resume and classes tabs
		// follow the tutor flag.
		getView().showEnrolmentTab(isStudent);
		getView().showAvetmissTab(isStudent);
		getView().showResumeTab(isTutor);
		getView().showClassesTab(isTutor);

		// Access levels are passed to the field components as numbers. Concessions and special
		// needs get 4 for a student and 1 otherwise. Birth date, gender and first name get 0 for a
		// company and 4 otherwise.
		fireEvent(new AccessRightsChangeEvent(this, "student.concessions", isStudent ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, "student.specialNeeds", isStudent ? 4 : 1));
		fireEvent(new AccessRightsChangeEvent(this, "birthDate", isCompany ? 0 : 4));
		fireEvent(new AccessRightsChangeEvent(this, "isMale", isCompany ? 0 : 4));
		fireEvent(new AccessRightsChangeEvent(this, "firstName", isCompany ? 0 : 4));
		// A company keeps its name in the last name and its ABN in the tax file number field, so
		// the labels change to match.
		fireEvent(new CustomPropertyChangeEvent(this, "lastName", "label_changed", isCompany ? "Company name" : "Last name"));
		fireEvent(new CustomPropertyChangeEvent(this, "tfn", "label_changed", isCompany ? "ABN" : "Tax file number"));
		// Makes the student number label read its value again through getValueForKey.
		fireEvent(new CustomValueChangeEvent(this, STUDENT_NUMBER));
		filterTutorClasses();
	}

	private void setLinkToWaitingList() {
		Student student = getRecord().getStudent();
		// Hides the waiting-list link when there is nothing to open.
		setValueForKey(SUPPRESS_WAITINGLIST_ACTION, student == null || student.getWaitingLists().size() == 0);
	}

	private void filterTutorClasses() {
		// Sends the not-ended qualifier to the tutor's class list, or null to show all of the
		// tutor's classes.
		if (Boolean.TRUE.equals(getValueForKey(DISPLAY_CURRENT_CLASSES_FOR_TUTOR))) {
			fireEvent(new CustomPropertyChangeEvent(this, "tutor.courseClasses", "expressionChanged", CourseClass
					.getExpressionForClassesWhichNotEndedOrHaveNoEndDate()));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this, "tutor.courseClasses", "expressionChanged", null));
		}
	}

	@Override
	public Object getValueForKey(String key) {
		if (STUDENT_NUMBER.equals(key)) {
			Student student = hasRecord() ? getRecord().getStudent() : null;
			// Example: student number 1234 gives "Student #1234". No record, no student or no
			// number gives an empty string.
			return student == null || student.getStudentNumber() == null ? "" : "Student #" + student.getStudentNumber();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		if (Arrays.asList("isStudent", "isTutor", "isCompany").contains(component.getPropertyKey())) {
			// a role toggle stores nothing itself: actionPerformed switches the role
			return;
		}
		super.valueChanged(component, value);
		// After the inherited handler has stored the checkbox value, the tutor class filter is
		// refreshed from it.
		if (DISPLAY_CURRENT_CLASSES_FOR_TUTOR.equals(component.getPropertyKey())) {
			filterTutorClasses();
		}
	}

	/**
	 * The role toggles in the header switch the contact's student, tutor and company roles.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only header toggles with a loaded record are handled here; every other event goes to the
		// inherited handler.
		if (e.getSource() instanceof CustomComponent && hasRecord()) {
			String key = ((CustomComponent) e.getSource()).getPropertyKey();
			Contact contact = getRecord();
			if ("isStudent".equals(key)) {
				// Student and company roles exclude each other, and a role is not dropped while
				// canRemoveStudentRole or canRemoveTutorRole says no.
				if (Boolean.TRUE.equals(contact.getIsCompany())) {
					getFrame().createModalDialog("A company contact cannot be a student");
				} else if (Boolean.TRUE.equals(contact.getIsStudent()) && !contact.canRemoveStudentRole()) {
					getFrame().createModalDialog("This student has enrolments and cannot stop being a student");
				} else {
					contact.setIsStudent(!Boolean.TRUE.equals(contact.getIsStudent()));
				}
				// roleChanged runs even when a change is refused, so the toggle is redrawn from
				// the unchanged flag.
				roleChanged("isStudent");
				return;
			} else if ("isTutor".equals(key)) {
				if (Boolean.TRUE.equals(contact.getIsTutor()) && !contact.canRemoveTutorRole()) {
					getFrame().createModalDialog("This tutor has classes and cannot stop being a tutor");
				} else {
					contact.setIsTutor(!Boolean.TRUE.equals(contact.getIsTutor()));
				}
				roleChanged("isTutor");
				return;
			} else if ("isCompany".equals(key)) {
				if (Boolean.TRUE.equals(contact.getIsStudent())) {
					getFrame().createModalDialog("A student cannot be a company");
				} else {
					boolean company = !Boolean.TRUE.equals(contact.getIsCompany());
					contact.setIsCompany(company);
					if (company) {
						// the company name is kept in the last name
						String name = contact.getFirstName() == null ? contact.getLastName() : contact.getLastName() == null ? contact
								.getFirstName() : contact.getFirstName() + " " + contact.getLastName();
						// Example: first "Jane" and last "Smith" become first null and last "Jane
						// Smith"; if either name is null, the other is used alone.
						contact.setFirstName(null);
						contact.setLastName(name);
						// Both name fields are told to redraw from the merged values.
						fireEvent(new CustomValueChangeEvent(this, "firstName"));
						fireEvent(new CustomValueChangeEvent(this, "lastName"));
					}
				}
				roleChanged("isCompany");
				return;
			}
		}
		super.actionPerformed(e);
	}

	/**
	 * Redraws the toggle, refreshes the role-dependent tabs and fields, and then runs validation
	 * again for the changed contact.
	 */
	private void roleChanged(String key) {
		fireEvent(new CustomValueChangeEvent(this, key));
		refreshRoles();
		processValidation();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (CREATE_MESSAGE_ACTION.equals(evt.getPropertyName())) {
			// A new contact must be saved first. Otherwise a message editor opens in its own
			// dedicated context, addressed to this contact.
			if (isNewRecord()) {
				getFrame().createModalDialog("Please save the contact before sending a message.");
			} else {
				new MessageEditController(null, ContextManager.getNewDedicatedContext(), Arrays.asList(getRecord()));
			}
		} else if (WAITINGLIST_ACTION.equals(evt.getPropertyName())) {
			Student student = getRecord().getStudent();
			// One waiting list opens its editor directly, several open the waiting lists window,
			// and none does nothing.
			if (student != null && student.getWaitingLists().size() == 1) {
				EditController<?> controller = ControllerFactory.createEditController(student.getWaitingLists().get(0), null, false);
				controllerManager().addController(controller);
			} else if (student != null && student.getWaitingLists().size() > 1) {
				ActionsHub.OPEN_WAITING_LISTS_ACTION.actionPerformed(null);
			}
		} else {
			super.propertyChange(evt);
		}
	}

	@Override
	public String getEntityName() {
		// Student takes precedence over tutor, so a contact with both roles is called Student.
		if (hasRecord() && Boolean.TRUE.equals(getRecord().getIsStudent())) {
			return "Student";
		} else if (hasRecord() && Boolean.TRUE.equals(getRecord().getIsTutor())) {
			return "Tutor";
		}
		return "Contact";
	}

	@Override
	public String getPreferenceIdentifier() {
		return "Contact.edit";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}
}
