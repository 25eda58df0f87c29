package ish.oncourse.controller.qe;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEConfirmationLine;

import java.util.HashMap;
import java.util.Map;

/**
 * View controller for a single contact line of the quick enrolment confirmation dialog, holding the chosen confirmation type.
 * 
 *
 */
public class QEConfirmationLineController extends ViewController {

	/**
	 * Both (3) is email (1) plus print (2). sendEmail() and print() compare the values explicitly
	 * rather than testing bits.
	 */
	public static Integer NO_CONFIRMATION = 0;
	public static Integer EMAIL_CONFIRMATION = 1;
	public static Integer PRINT_CONFIRMATION = 2;
	public static Integer BOTH_CONFIRMATION = 3;

	public static String CONFIRMATION_PROP = "confirmation";
	public static String NAME_PROP = "name";

	private Contact contact;
	
	private HashMap<String, Integer> confirmationChoicesForContact = new HashMap<String, Integer>();
	
	/**
	 * ViewController constructor.
	 * 
	 * @param parentController is parent controller.
	 */
	public QEConfirmationLineController(QEConfirmationController parentController, Contact contact) {
		super(parentController, false);
		this.contact = contact;
		init();
	}
	
	protected void init() {
		setValueForKey(NAME_PROP, contact.getName());
		// Defaults to Email when the contact has an address, otherwise to None.
		setValueForKey(CONFIRMATION_PROP, contact.getEmail() != null ? EMAIL_CONFIRMATION : NO_CONFIRMATION);

		confirmationChoicesForContact.put("None", NO_CONFIRMATION);
		// The email-based choices are only offered when the contact has an email address, so a
		// contact without one can only pick None or Print.
		if (contact.getEmail() != null) {
			confirmationChoicesForContact.put("Email", EMAIL_CONFIRMATION);
		}
		confirmationChoicesForContact.put("Print", PRINT_CONFIRMATION);
		if (contact.getEmail() != null) {
			confirmationChoicesForContact.put("Email and print", BOTH_CONFIRMATION);	
		}
		

		// Built after the name, the default and the choices are set, so the view can read them.
		setViewPanel(new QEConfirmationLine(this), "CONTROL_PANEL_NONE");
		super.init();
		
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#getChoicesForKey(java.lang.String)
	 */
	public Map<String, ?> getChoicesForKey(String key) {
		// Only the confirmation key uses this contact's own choices. Every other key falls back to
		// the superclass.
		if (CONFIRMATION_PROP.equals(key)) {
			return confirmationChoicesForContact;
		}	else {
			return super.getChoicesForKey(key);	
		}
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	public String getPreferenceIdentifier() {
		// Shares the preference identifier of the parent dialog.
		return "qeMessageSendDialog";
	}
	
	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	public void setFrameTitle(ViewController controller) {
		// none.
	}


	/**
	 * @return cast edit view as typed component view
	 */
	private QEConfirmationLine getViewPanel() {
		return (QEConfirmationLine) getEditView();
	}
	
	/**
	 * @return whether an email should be sent for this contact
	 */
	public boolean sendEmail() {
		// True for both Email and Email and print.
		return EMAIL_CONFIRMATION.equals(getValueForKey(CONFIRMATION_PROP)) || BOTH_CONFIRMATION.equals(getValueForKey(CONFIRMATION_PROP));
	}
	
	/**
	 * @return whether a confirmation should be printed for this contact
	 */
	public boolean print() {
		return PRINT_CONFIRMATION.equals(getValueForKey(CONFIRMATION_PROP)) || BOTH_CONFIRMATION.equals(getValueForKey(CONFIRMATION_PROP));
	}
	
	/**
	 * @return contact represented by this line controller.
	 */
	public Contact getContact() {
		return contact;
	}

}
