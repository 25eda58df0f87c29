/*
 * Builds one message and turns it into per-contact delivery rows for email, SMS and post, or shows
 * an existing message read-only. When the controller is built for a new message, it marks every
 * supplied contact as a recipient of all three types. sortContacts then runs performSort on a
 * Foxtrot worker to split the contacts into email, SMS, post and "neither" lists, which are stored
 * as controller values under the *_LIST keys. Each toggle of a type or of the suppression option
 * goes through valueChanged, which sorts the contacts again, recomputes field access in
 * disableComponents and validates again. commitChanges narrows each list by the per-contact
 * will_receive flags, may load the HTML body from a URL, saves the message, and creates one
 * MessagePerson per recipient. For post it also writes a CSV mailing list.
 */
package ish.oncourse.controller.entity;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageStatus;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.cell.TableCellEditorCheckbox;
import ish.oncourse.view.entity.MessageEditView;
import ish.util.RuntimeUtil;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.frame.IshFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.log4j.Logger;

/**
 * A controller class for mass email/smses/post labels
 */
public class MessageEditController extends EditController<Message> implements
		ChangeListener {
	private static final Logger logger = Logger
			.getLogger(MessageEditController.class);

	/**
	 * Keys under which performSort stores the recipient lists as controller values, read back by
	 * the getListFor methods and the view; NEITHER_LIST holds the contacts that fall in none of
	 * the selected lists.
	 */
	public static final String EMAIL_LIST = "email_list";
	public static final String SMS_LIST = "sms_list";
	public static final String POST_LIST = "post_list";
	public static final String NEITHER_LIST = "neither_list";
	/**
	 * Value key for letting a contact appear in both the email and the SMS list; while it is
	 * false, performSort removes email recipients from the SMS list.
	 */
	public static final String SEND_EMAIL_PLUS_SMS = "email&sms";
	/**
	 * Value key for also sending to contacts whose allowEmail, allowSms or allowPost is false: it
	 * drops those match filters in performSort and is passed to Contact.allowMessage.
	 */
	public static final String SEND_TO_SUPPRESSED = "forceSend";

	/**
	 * Both gateway flags are overwritten in init from the preferences before they are read.
	 */
	private boolean smsGatewayConfigured = true;
	private boolean emailGatewayConfigured = true;
	/**
	 * Contacts supplied for a new message; performSort sorts them and init flags each one. It
	 * stays null with the copy constructor, where performSort uses the record's own contacts
	 * instead.
	 */
	private List<Contact> rawContactList = null;

	/**
	 * Creates a fresh Message through Cayenne's newObject, which needs the cast to the Cayenne
	 * context type, and passes false for useExisting.
	 */
	public MessageEditController(ViewController parentController,
			CayenneContext context, List<Contact> contactList) {
		super(parentController, context, null,
				((org.apache.cayenne.CayenneContext) context).newObject(Message.class),
				false);
		
		// The current user is brought into this controller's context with localObject so the
		// relationship joins objects of one context.
		getRecord().setCreatedBy(getContext().localObject(LoginController.getCurrentUser()));

		// The list must be stored before sortContacts, because performSort reads rawContactList
		// for a new record.
		this.rawContactList = contactList;
		sortContacts();
	}

	public MessageEditController(ViewController parentController,
			CayenneContext context, ViewController copyController,
			Message transientRecord, Boolean useExisting)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, copyController, transientRecord,
				useExisting);
	}

	/**
	 * Only disposes the controller; nothing in this class rolls back the new Message.
	 */
	public void cancel() {
		this.dispose();
	}

	public List<Contact> getListForEmail() {
		return getListForEmail(null);
	}

	/**
	 * Keeps contacts from EMAIL_LIST whose will_receive_email is Boolean.TRUE (matched by
	 * identity, which autoboxed true values satisfy) and that Contact.allowMessage accepts for
	 * EMAIL with the current suppression flag. A null stored list yields an empty list, never
	 * null. With a context, each contact is localised into it; with null, contacts are returned as
	 * stored.
	 */
	public List<Contact> getListForEmail(CayenneContext context) {
		List contacts = (List) getValueForKey(EMAIL_LIST);
		List list = new ArrayList();
		if (contacts != null) {
			for (Contact contact : (List<Contact>) contacts) {
				if (contact.getValueForKey("will_receive_email") == Boolean.TRUE
						&& contact.allowMessage(MessageType.EMAIL,
								getSendToSuppressed())) {
					if (context == null) {
						list.add(contact);
					} else {
						list.add(context.localObject(contact));
					}
				}
			}
		}
		return list;
	}

	public List<Contact> getListForSms() {
		return getListForSms(null);
	}

	/**
	 * Same as the email variant, but also requires the contact to be a student or a tutor.
	 */
	public List<Contact> getListForSms(CayenneContext context) {
		List contacts = (List) getValueForKey(SMS_LIST);
		List list = new ArrayList();
		if (contacts != null) {
			for (Contact contact : (List<Contact>) contacts) {
				if (contact.getValueForKey("will_receive_sms") == Boolean.TRUE
						&& (contact.getIsStudent() || contact.getIsTutor())
						&& contact.allowMessage(MessageType.SMS,
								getSendToSuppressed())) {
					if (context == null) {
						list.add(contact);
					} else {
						list.add(context.localObject(contact));
					}
				}
			}
		}
		return list;
	}

	public List<Contact> getListForPost() {
		return getListForPost(null);
	}

	/**
	 * Same as the email variant, using will_receive_post and MessageType.POST.
	 */
	public List<Contact> getListForPost(CayenneContext context) {
		List contacts = (List) getValueForKey(POST_LIST);
		List list = new ArrayList();
		if (contacts != null) {
			for (Contact contact : (List<Contact>) contacts) {
				if (contact.getValueForKey("will_receive_post") == Boolean.TRUE
						&& contact.allowMessage(MessageType.POST,
								getSendToSuppressed())) {
					if (context == null) {
						list.add(contact);
					} else {
						list.add(context.localObject(contact));
					}
				}
			}
		}
		return list;
	}

	@Override
	public ProgressComponent getCommitProgressComponent(IshFrame frame) {
		return ProgressComponent.createProgressSheet(frame, false);
	}

	/**
	 * Commit the message information to the database. The message may contain
	 * information about email, sms and post. These information objects will be
	 * created only if there any contacts with that option and if that option
	 * has been selected. Every field in these objects are optional. The
	 * information will not be saved if there is no proper information in these
	 * objects.
	 */
	@Override
	public boolean commitChanges(boolean disposeWhenDone,
			ProgressComponent progress) {
		progress.setText("Initialising email creation process");

		// obtain email, sms and post address lists before starting the discard
		// option.
		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSms = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");
		List listForEmail = getListForEmail(getContext());
		List listForSms = getListForSms(getContext());
		List listForPost = getListForPost(getContext());

		progress.setProgress(10);

		// If no contact or the entities that receive this email has no email
		// address
		if (sendEmail && (listForEmail == null || listForEmail.size() == 0)) {
			// Clear all the emailBody, emailHtmlBody and emailSubject fields.
			getRecord().setEmailBody(null);
			getRecord()
					.setEmailHtmlBody(null);
			getRecord().setEmailSubject(null);

			// Only the local flag is dropped; the sendEmail controller value keeps the user's
			// choice. For example, ticking email for three contacts who all have
			// will_receive_email false clears the subject and both bodies and skips email
			// entirely.
			sendEmail = false;
		}

		progress.setProgress(20);

		// load html content for message body from url
		if ((getRecord().getEmailHtmlBody() == null || getRecord()
				.getEmailHtmlBody().length() == 0)
				&& getRecord().getEmailWeburl() != null
				&& getRecord().getEmailWeburl().length() > 0) {
			// Runs only when no HTML body was entered but a web URL was. The page is read line by
			// line and joined without line breaks, and the result becomes the HTML body.
			String url = getRecord().getEmailWeburl();
			StringBuffer urlContent = new StringBuffer();
			try {
				URL uiURL = new URL(url);
				// The reader is closed in the finally block even when a read fails.
				BufferedReader in = new BufferedReader(new InputStreamReader(
					uiURL.openStream()));
				try {
					String inputLine;
					while ((inputLine = in.readLine()) != null)
						urlContent.append(inputLine);
				} finally {
					in.close();
				}

				// Captures the first opening HEAD tag, with its attributes, so a base tag can be
				// placed right after it; the regex flags are passed as a raw int.
				Matcher mat = Pattern.compile("(<\\s*HEAD\\b.*?>)", 10)
						.matcher(urlContent);
				String head = null;
				if (mat.find()) {
					head = mat.group(1);
				}
				// One trailing slash is removed before the URL goes into the base href.
				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
				// Once loaded, the URL is cleared so that the record keeps only the HTML body.
				getRecord().setValueForKey("emailWeburl", null);

				// add a base href after the head tag so relative links resolve
				// against the loaded page
				String html = urlContent.toString();
				if (head != null) {
					// Pattern.quote and quoteReplacement treat the head text and the URL
					// literally, so characters such as $ or a backslash in them are not read as
					// regex syntax. Without a head tag, the page is used unchanged.
					html = html.replaceFirst(Pattern.quote(head),
							Matcher.quoteReplacement(head + "<base href=\"" + url + "\"/>"));
				}
				getRecord().setEmailHtmlBody(html);
			} catch (Exception e) {
				// Any failure while loading or rewriting the page is logged and reported, and the
				// commit does not go ahead.
				logger.error("Error loading " + url, e);
				getFrame().createModalDialog("Error loading " + url);
				// Refreshes the HTML body field in the view after the failed load.
				fireEvent(new CustomValueChangeEvent(this, "emailHtmlBody"));
				return false;
			}
		}

		progress.setProgress(50);

		// If no receipient for sms, clear the sms message field
		if (sendSms && (listForSms == null || listForSms.size() == 0)) {
			// Same rule as for email: SMS selected with no remaining recipients clears the text
			// and skips SMS.
			getRecord().setSmsText(null);

			sendSms = false;
		}

		progress.setProgress(80);

		// If no receipient has been set for sending posts, clear the associated
		// fields
		if (sendPost && (listForPost == null || listForPost.size() == 0)) {
			// Post selected with no remaining recipients clears the description and skips post.
			getRecord().setPostDescription(null);

			sendPost = false;
		}

		progress.setProgress(100);

		progress.setText("Saving message template");
		progress.setProgress(10);

		// discard the message depending on whether a recipient has been assigned
		// or not
		if (!sendEmail && !sendSms && !sendPost) {
			// No type is left to send, so the method returns false without saving anything and
			// without disposing the controller.
			logger.error("No recipients available for message",
					new IllegalStateException("Recipients zero"));
			return false;
		}

		// Calls the inherited three-argument commit under the "Saving message template" text,
		// before any recipient rows are created.
		commitChanges(false, progress, false);
		progress.setProgress(90);

		progress.setProgress(100);
		// The progress bar is reset to 0 because each send loop below reports its own percentage.
		progress.setProgress(0);

		// Process email
		if (sendEmail) {
			progress.setText("Creating emails");
			sendEmails(listForEmail, progress);
			progress.setText("Creating emails complete");
		}

		// Process sms
		if (sendSms) {
			progress.setText("Sending smses");
			sendSMSes(listForSms, progress);
			progress.setText("Sending smses complete");
		}

		// Process post
		if (sendPost) {
			progress.setText("Saving postal information");
			sendPost(listForPost, progress);
			progress.setText("Saving postal information complete");
		}

		progress.setProgress(0);
		progress.setText("Saving all changes, this might take a while...");
		progress.setProgress(20);

		// The final commit writes the rows left after the last batch of 100 and any other pending
		// changes; its result decides the success dialog and the return value.
		boolean committed = super.commitChanges(false, progress);

		progress.setProgress(100);

		if (committed) {
			getFrame().createModalDialog("Messages created successfully");
		}

		// Disposal depends only on the flag, not on whether the commit succeeded.
		if (disposeWhenDone) {
			dispose();
		}

		return committed;
	}

	/**
	 * Creates queued email messages for the list of contacts stored in
	 * <tt>receipients</tt>
	 * 
	 * @param progress
	 */
	private void sendEmails(List<Contact> receipients,
			ProgressComponent progress) {
		// Makes one queued email row per contact and commits the context after every 100. For 250
		// recipients it commits at 100 (40%) and 200 (80%); the last 50 are saved by the final
		// commit in commitChanges. Multiplying before dividing keeps integer division from giving
		// 0.
		int i = 0;
		for (Contact recipient : receipients) {
			sendEmail(recipient);
			i++;

			// commit after 100 iterations and adjust the progress component.
			if (i % 100 == 0) {
				getContext().commitChanges();
				progress.setProgress(100 * i / receipients.size());
			}
		}
	}

	/**
	 * Create a message person object for the receipient.
	 * 
	 * @param recipient
	 */
	private void sendEmail(Contact recipient) {
		// The contact must belong to getContext(), which the localised lists passed by
		// commitChanges ensure. The row starts with zero attempts and is addressed to the
		// contact's email.
		MessagePerson messagePerson = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(MessagePerson.class);

		messagePerson.setAttemptCount(new Integer(0));
		messagePerson.setMessage(getRecord());
		messagePerson.setStatus(MessageStatus.QUEUED);
		messagePerson.setType(MessageType.EMAIL);
		messagePerson.setDestinationAddress(recipient.getEmail());
		messagePerson.setContact(recipient);
	}

	/**
	 * Creates queued sms messages for the list of contacts stored in
	 * <tt>receipients</tt>
	 * 
	 * @param progress
	 */
	private void sendSMSes(List<Contact> receipients,
			ProgressComponent progress) {
		// Same batching as sendEmails: commits after every 100 rows and reports the percentage
		// done.
		int i = 0;
		for (Contact recipient : receipients) {
			sendSms(recipient);
			i++;

			// commit after 100 iterations and adjust the progress component.
			if (i % 100 == 0) {
				getContext().commitChanges();
				progress.setProgress(100 * i / receipients.size());
			}
		}
	}

	/**
	 * Create a message person object for the receipient.
	 * 
	 * @param recipient
	 */
	private void sendSms(Contact recipient) {
		// Queued SMS row addressed to the contact's mobile phone number.
		MessagePerson messagePerson = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(MessagePerson.class);

		messagePerson.setAttemptCount(new Integer(0));
		messagePerson.setMessage(getRecord());
		messagePerson.setStatus(MessageStatus.QUEUED);
		messagePerson.setType(MessageType.SMS);
		messagePerson.setDestinationAddress(recipient.getMobilePhone());
		messagePerson.setContact(recipient);
	}

	/**
	 * Records post messages for the list of contacts stored in
	 * <tt>receipients</tt> and exports them as a mailing list
	 * 
	 * @param progress
	 */
	private void sendPost(List<Contact> receipients,
			ProgressComponent progress) {
		// The CSV header fixes the column order that sendPost(Contact, StringBuilder) follows for
		// each row.
		StringBuilder list = new StringBuilder(
				"LastName,FirstName,Street address,Suburb,Postcode,State");
		list.append(RuntimeUtil.LINE_SEPARATOR);

		int i = 0;
		for (Contact recipient : receipients) {
			sendPost(recipient, list);
			i++;

			// commit after 100 iterations and adjust the progress component.
			if (i % 100 == 0) {
				getContext().commitChanges();
				progress.setProgress(100 * i / receipients.size());
			}
		}

		// The file is asked for only after every row exists; if the user cancels, the post rows
		// are still committed but no file is written.
		File file = getExportDestination("MailingList "
				+ getRecord().getPostDescription());
		if (file != null) {
			FileWriter fw = null;
			try {
				// A write failure is only logged and the commit goes on. Closing the
				// BufferedWriter also closes fw, and the second close in finally only logs a
				// warning if it fails.
				fw = new FileWriter(file);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(list.toString());
				bw.close();
			} catch (Exception ex) {
				logger.error("failed to export the list of contacts to post", ex);
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (Exception e) {
						logger.warn("failed to close the mailing list file", e);
					}
				}
			}
		}
	}

	/**
	 * Opens the save dialog in the last used mailing-list directory with a csv extension. It
	 * returns null when the user cancels or the file has no parent directory; otherwise it stores
	 * the chosen directory as the new default.
	 */
	private File getExportDestination(String defName) {
		File exportDir = PreferenceController.getController()
				.getExportMailingListDestination();

		// Prompt the user to save the mailing list
		File file = SwingUtil.saveFileDialog(getFrame(), exportDir,
				"Save the mailing list report.", defName, "csv", true);

		// return null if the user cancelled the dialog or does not input a
		// filename.
		if (file == null || file.getParent() == null) {
			return null;
		}

		// maintain the last dir
		PreferenceController.getController().setExportMailingListDestination(
				file.getParentFile());

		return file;
	}

	/**
	 * Creates a message person for the contact and appends a line to the
	 * mailing list.
	 * 
	 * @param contact
	 * @param list
	 *            the csv file for the mailing list.
	 */
	private void sendPost(Contact contact, StringBuilder list) {
		// Post rows are marked SENT at once, unlike email and SMS rows, which start QUEUED; the
		// destination is the contact's full address.
		MessagePerson messagePerson = ((org.apache.cayenne.CayenneContext) getContext())
				.newObject(MessagePerson.class);

		messagePerson.setAttemptCount(new Integer(0));
		messagePerson.setMessage(getRecord());
		messagePerson.setStatus(MessageStatus.SENT);
		messagePerson.setType(MessageType.POST);
		messagePerson.setDestinationAddress(contact.getAddress());
		messagePerson.setContact(contact);

		// populate the list for export.
		list.append(escape(contact.getLastName()));
		list.append(",");
		list.append(escape(contact.getFirstName()));
		list.append(",");
		list.append(escape(contact.getStreet()));
		list.append(",");
		list.append(escape(contact.getSuburb()));
		list.append(",");
		list.append(escape(contact.getPostcode()));
		list.append(",");
		list.append(escape(contact.getState()));
		list.append(RuntimeUtil.LINE_SEPARATOR);
	}

	private String escape(String input) {
		if (input == null) {
			return "";
		}

		// Fields are trimmed and wrapped in double quotes, and inner quotes are doubled. For
		// example, ` O"Brien ` becomes `"O""Brien"`. A null field becomes an empty, unquoted
		// value.
		input = input.trim().replaceAll("\"",
				Matcher.quoteReplacement("\"\""));
		return "\"" + input + "\"";
	}

	@Override
	public String getPreferenceIdentifier() {
		return "mass.message";
	}

	/**
	 * Treats a missing (null) or false value as false, so callers can use it before the value is
	 * set.
	 */
	private boolean getSendToSuppressed() {
		Boolean forceSend = (Boolean) getValueForKey(SEND_TO_SUPPRESSED);
		return forceSend == null || !forceSend ? false : true;
	}

	/**
	 * Recomputes which fields are editable from the SMS licence and the three send flags. Access
	 * value 1 means read only and 4 means read/write.
	 */
	private void disableComponents() {
		Boolean licenseSMS = Boolean.FALSE;

		// An exception that CayenneContext marks as ignorable is rethrown; any other is logged and
		// leaves the SMS licence false.
		try {
			licenseSMS = PreferenceController.getController().getLicenseSms();
		} catch (Exception ex) {
			if (CayenneContext.ignoreableException(ex)) {
				throw (RuntimeException) ex;
			}
			logger.error("Failed to read sms delivery preference", ex);
		}

		Collection<Contact> emailList = getListForEmail();
		Collection<Contact> smsList = getListForSms();
		Collection<Contact> postList = getListForPost();

		String emailBody = getRecord().getEmailBody();
		String smsBody = getRecord().getSmsText();
		String emailSubject = getRecord().getEmailSubject();
		String postBody = getRecord().getPostDescription();

		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSms = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");

		// flags to indicate whether the components should be enabled.
		boolean enableSms = false;
		boolean enableAll = false;
		boolean enableForceSend = false;

		// access rights: 1 is read only, 4 is read/write
		if (licenseSMS) {
			if (sendSms) {
				enableSms = true;
			}

			if (sendSms && sendEmail) {
				enableAll = true;
			}

			// Without an SMS licence, the sendSms checkbox itself becomes read only.
			fireEvent(new AccessRightsChangeEvent(this, "sendSms", 4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, "sendSms", 1));
		}

		// Sending to suppressed contacts can be chosen only once at least one type is selected.
		if (sendEmail || sendSms || sendPost) {
			enableForceSend = true;
		}

		/*
		 * Fire notifications if they need to be set to disabled.
		 */
		fireEvent(new AccessRightsChangeEvent(
				this,
				"emailFrom",
				!sendEmail ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(
				this,
				"emailSubject",
				!sendEmail ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(
				this,
				"emailBody",
				!sendEmail ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(
				this,
				"emailHtmlBody",
				!sendEmail ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(this, "smsText",
				!enableSms ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(
				this,
				"postDescription",
				!sendPost ? 1 : 4));

		// With no type selected, the force-send value is reset to false, shown as such and locked,
		// so no later sort uses a hidden true value.
		if (!enableForceSend) {
			setValueForKey(SEND_TO_SUPPRESSED, false);
			fireEvent(new CustomValueChangeEvent(this, SEND_TO_SUPPRESSED));
			fireEvent(new AccessRightsChangeEvent(this, SEND_TO_SUPPRESSED, 1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, SEND_TO_SUPPRESSED, 4));
		}

		fireEvent(new AccessRightsChangeEvent(this, SEND_EMAIL_PLUS_SMS,
				!enableAll ? 1 : 4));
	}

	@Override
	protected void init() {
		if (getRecord().isNewRecord()) {
			// New message defaults: email on, the other types and options off, the sender from
			// preferences, and empty lists until the first sort.
			setValueForKey("emailFrom", PreferenceController.getController()
					.getEmailFromAddress());
			setValueForKey("sendEmail", Boolean.TRUE);
			setValueForKey(SEND_TO_SUPPRESSED, Boolean.FALSE);
			setValueForKey("sendSms", Boolean.FALSE);
			setValueForKey("email&sms", Boolean.FALSE);
			setValueForKey("sendPost", Boolean.FALSE);
			setValueForKey(EMAIL_LIST, null);
			setValueForKey(SMS_LIST, null);
			setValueForKey(POST_LIST, null);
			setValueForKey(NEITHER_LIST, null);

			// Add a flags for all receipient types.
			if (rawContactList != null) {
				for (Contact contact : rawContactList) {
					contact.setValueForKey("will_receive_email", true);
					contact.setValueForKey("will_receive_sms", true);
					contact.setValueForKey("will_receive_post", true);
				}
			}
		} else {
			// An existing message takes its send flags from the record's isEmail, isSms and
			// isPost; the list values are reset to null.
			setValueForKey("sendEmail", getRecord().isEmail());
			setValueForKey("sendSms", getRecord().isSms());
			setValueForKey("sendPost", getRecord().isPost());
			setValueForKey(EMAIL_LIST, null);
			setValueForKey(SMS_LIST, null);
			setValueForKey(POST_LIST, null);
			setValueForKey(NEITHER_LIST, null);
		}

		setViewPanel(new MessageEditView(this),
				"CONTROL_PANEL_EDIT");

		// check if the email gateway has been configured.
		emailGatewayConfigured = PreferenceController.getController()
				.hasEmailBeenConfigured();

		// disable email sending capability if there is no email configurations
		// set.
		if (!emailGatewayConfigured) {
			// Without a configured email gateway, email is switched off and the change is shown in
			// the view; SMS gets the same treatment below.
			sendEmail(false);
		}

		// check if smsgateway has been configured and disable the ability to
		// send sms if otherwise.
		smsGatewayConfigured = PreferenceController.getController()
				.hasSMSBeenConfigured();

		if (!smsGatewayConfigured) {
			sendSMS(false);
		}

		// init the view.
		super.init();

		// if this is an existing message, hide the send options and show it
		// read only.
		if (!getRecord().isNewRecord()) {
			// For an existing message, access level 0 is applied to the send-option controls, and
			// the list views are refreshed before the whole view is disabled.
			fireEvent(new AccessRightsChangeEvent(this,
					SEND_EMAIL_PLUS_SMS, 0));
			fireEvent(new AccessRightsChangeEvent(this,
					SEND_TO_SUPPRESSED, 0));

			// refresh the recipient lists
			fireEvent(new CustomValueChangeEvent(this, EMAIL_LIST));
			fireEvent(new CustomValueChangeEvent(this, SMS_LIST));
			fireEvent(new CustomValueChangeEvent(this, POST_LIST));
			fireEvent(new CustomValueChangeEvent(this, NEITHER_LIST));

			// disable all the editable components
			getEditView().disableAll();
		}

		// Access 0 is applied to the previous and next controls, and the save button is relabelled
		// "Send".
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_PREV_PROPERTY",
				0));
		fireEvent(new AccessRightsChangeEvent(this,
				"CONTROL_PANEL_NEXT_PROPERTY",
				0));
		fireEvent(new CustomPropertyChangeEvent(this,
				"CONTROL_PANEL_SAVE_PROPERTY",
				"label_changed", "Send"));

		// Access rights and validation run last so they reflect the flags and gateway checks set
		// above.
		disableComponents();

		// validate
		processValidation();
	}

	/**
	 * Public setters update one value or record field and fire a change event so the view shows
	 * it.
	 */
	public void sendToSuppressed(boolean flag) {
		setValueForKey(SEND_TO_SUPPRESSED, flag);
		fireEvent(new CustomValueChangeEvent(this, SEND_TO_SUPPRESSED));
	}

	public void sendEmail(boolean flag) {
		setValueForKey("sendEmail", flag);
		fireEvent(new CustomValueChangeEvent(this, "sendEmail"));
	}

	public void sendEmailMessage(String txt) {
		getRecord().setEmailBody(txt);
		fireEvent(new CustomValueChangeEvent(this, "emailBody"));
	}

	public void sendEmailSubject(String txt) {
		getRecord().setEmailSubject(txt);
		fireEvent(new CustomValueChangeEvent(this, "emailSubject"));
	}

	public void sendSMS(boolean flag) {
		setValueForKey("sendSms", flag);
		fireEvent(new CustomValueChangeEvent(this, "sendSms"));
	}

	public void sendSMSMessage(String txt) {
		getRecord().setSmsText(txt);
		fireEvent(new CustomValueChangeEvent(this, "smsText"));
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		getFrame().setTitle("Send message");
	}

	/**
	 * Unboxes the stored flag directly, so it needs SEND_TO_SUPPRESSED to have been set, as init
	 * does for new records; getSendToSuppressed is the null-tolerant form.
	 */
	private boolean sendToSuppressed() {
		return (Boolean) getValueForKey(SEND_TO_SUPPRESSED);
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object value) {
		// After the base handling, choosing SMS or email without the matching gateway shows a
		// dialog, sets the choice back to false and updates access rights.
		if (component != null) {
			super.valueChanged(component, value);

			if ("sendSms".equals(component.getPropertyKey())
					&& !PreferenceController.getController()
							.hasSMSBeenConfigured()) {
				getFrame()
						.createModalDialog(
								"SMS feature has not been enabled or the preferences have not been configured."
										+ "<br>These can be set in the preferences window.");
				setValueForKey("sendSms", false);
				fireEvent(new CustomValueChangeEvent(this, "sendSms"));
				disableComponents();
			} else if ("sendEmail".equals(component.getPropertyKey())
					&& !PreferenceController.getController()
							.hasEmailBeenConfigured()) {
				getFrame().createModalDialog(
						"Email preferences have not been configured."
								+ "<br>These can be set in the preferences window.");
				setValueForKey("sendEmail", false);
				fireEvent(new CustomValueChangeEvent(this, "sendEmail"));
				disableComponents();
			}

			// A change to any type flag, the email-plus-SMS option or the suppression option
			// changes list membership, so the contacts are sorted again before access and
			// validation are refreshed.
			if ("sendEmail".equals(component.getPropertyKey()) || "sendSms".equals(component.getPropertyKey()) || SEND_EMAIL_PLUS_SMS
					.equals(component.getPropertyKey()) || SEND_TO_SUPPRESSED.equals(component.getPropertyKey()) || "sendPost".equals(
					component.getPropertyKey())) {
				sortContacts();
				disableComponents();
			}

			processValidation();
		}
	}

	/**
	 * The overlay is shown only when a frame exists, since the constructor may run before one
	 * does. Foxtrot's Worker.post runs the job off the event thread and returns only when it
	 * finishes, keeping the UI responsive, and the overlay is disposed afterwards.
	 */
	public void sortContacts() {
		ProgressComponent progress = null;
		if (getFrame() != null) {
			progress = ProgressComponent.createProgressOverlay(getFrame(), false);
			progress.display();
			progress.setProgress(5, "Forming the list of recipients");
		}
		final ProgressComponent progressBuff = progress;
		Worker.post(new Job() {
			public Object run() {
				performSort(progressBuff);
				return null;
			}
		});

		if (progress != null) {
			progress.dispose();
		}
	}

	/**
	 * Sort out the contacts into
	 * <ul>
	 * <li>No recipient for any message type for which the message has been
	 * specified
	 * <li>email recipients for which email specification has been put in.
	 * <li>sms recipients for which sms specification has been put in.
	 * <li>post recipients for which message has been put in.
	 * </ul>
	 * The above information is maintained as values in this controller
	 */
	private void performSort(ProgressComponent progress) {
		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSms = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");
		Boolean sendEmailAndSms = (Boolean) getValueForKey(SEND_EMAIL_PLUS_SMS);

		List emailList = null;
		List smsList = null;
		List postList = null;

		List<Contact> contacts;

		// A new message sorts the supplied list; an existing one sorts the contacts already
		// related to the record.
		if (getRecord().isNewRecord()) {
			contacts = rawContactList;
		} else {
			contacts = getRecord().getContacts();
		}

		if (progress != null) progress.setProgress(20);

		// combination of the filters of all selected message types
		Expression filter = null;

		if (sendEmail) {
			// Email recipients need a non-null, non-empty email and a deliveryStatusEmail below
			// DELIVERY_IMPOSSIBLE, and allowEmail true unless sending to suppressed contacts.
			// filterObjects returns the matching contacts in a new list.
			Expression typeFilter = ExpressionFactory
					.noMatchExp("email", null)
					.andExp(
							ExpressionFactory.noMatchExp("email", ""))
					.andExp(
							ExpressionFactory.lessExp(
									"deliveryStatusEmail",
									Contact.DELIVERY_IMPOSSIBLE));

			if (!sendToSuppressed()) {
				typeFilter = typeFilter.andExp(ExpressionFactory.matchExp("allowEmail",
						true));
			}

			filter = typeFilter;
			emailList = typeFilter.filterObjects(contacts);
		}

		if (sendSms) {
			// SMS uses the same rule on mobilePhone, deliveryStatusSms and allowSms.
			Expression typeFilter = ExpressionFactory
					.noMatchExp("mobilePhone", null)
					.andExp(
							ExpressionFactory.noMatchExp("mobilePhone", ""))
					.andExp(
							ExpressionFactory.lessExp("deliveryStatusSms",
									Contact.DELIVERY_IMPOSSIBLE));

			if (!sendToSuppressed()) {
				typeFilter = typeFilter.andExp(ExpressionFactory.matchExp("allowSms",
						true));
			}

			filter = (filter == null) ? typeFilter
					: filter.andExp(typeFilter);

			smsList = typeFilter.filterObjects(contacts);

			// Unless email-plus-SMS is on, anyone already in the email list is removed from the
			// SMS list, so a contact with both an email and a mobile number is placed only in the
			// email list.
			if (!sendEmailAndSms && emailList != null) {
				smsList.removeAll(emailList);
			}
		}

		if (sendPost) {
			// Post checks only the delivery status and allowPost; no address field is tested here.
			Expression typeFilter = ExpressionFactory.lessExp("deliveryStatusPost",
					Contact.DELIVERY_IMPOSSIBLE);

			if (!sendToSuppressed()) {
				typeFilter = typeFilter.andExp(ExpressionFactory.matchExp("allowPost",
						true));
			}

			Expression expForGeneralBase = (filter == null) ? typeFilter
					: filter.andExp(typeFilter);

			postList = typeFilter.filterObjects(contacts);
		}

		/*
		 * Populate the neitherList if one or both of the above lists is
		 * populated.
		 */
		if (progress != null) progress.setProgress(50);

		// The list is copied so removing matches does not change the source contacts. The result
		// is every contact found in none of the selected lists.
		List neitherList = new ArrayList(contacts);

		if (emailList != null) {
			neitherList.removeAll(emailList);
		}
		if (smsList != null) {
			neitherList.removeAll(smsList);
		}
		if (postList != null) {
			neitherList.removeAll(postList);
		}

		if (progress != null) progress.setProgress(80);

		// set the filtered lists back into the object
		setValueForKey(EMAIL_LIST, emailList);
		setValueForKey(SMS_LIST, smsList);
		setValueForKey(POST_LIST, postList);
		setValueForKey(NEITHER_LIST, neitherList);

		if (progress != null) progress.setProgress(90);

		/*
		 * Fire event for the destination list editors.
		 */
		fireEvent(new CustomValueChangeEvent(this, EMAIL_LIST));
		fireEvent(new CustomValueChangeEvent(this, SMS_LIST));
		fireEvent(new CustomValueChangeEvent(this, POST_LIST));
		fireEvent(new CustomValueChangeEvent(this, NEITHER_LIST));

		if (progress != null) progress.setProgress(100);
	}

	/**
	 * @see ish.oncourse.controller.EditController#getRecord()
	 */
	@Override
	public Message getRecord() {
		return super.getRecord();
	}

	/**
	 * @see ish.oncourse.controller.EditController#getEntityName()
	 */
	@Override
	public String getEntityName() {
		return "Message";
	}

	/**
	 * @see ish.oncourse.controller.EditController#getRecordDescription()
	 */
	@Override
	public String getRecordDescription() {
		// Uses the email subject when present, otherwise the SMS text, which may be null too.
		return (getRecord().getEmailSubject() != null) ? getRecord()
				.getEmailSubject() : getRecord().getSmsText();
	}

	/**
	 * Checks to ensure at least one contact information type is specified.
	 * 
	 * @see ish.oncourse.controller.EditController#performLocalValidation()
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult validationResult = super.performLocalValidation();

		Boolean sendEmail = (Boolean) getValueForKey("sendEmail");
		Boolean sendSms = (Boolean) getValueForKey("sendSms");
		Boolean sendPost = (Boolean) getValueForKey("sendPost");

		// With no type selected, the same failure is attached to the OK control and every content
		// field so each one shows it.
		if (!sendEmail && !sendSms && !sendPost) {
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "CONTROL_PANEL_OK",
					"Please select message type."));
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "emailSubject", "Please select message type."));
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "emailBody", "Please select message type."));
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "emailHtmlBody", "Please select message type."));
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "smsText", "Please select message type."));
			validationResult.addFailure(ValidationFailure.validationFailure(
					this, "postDescription", "Please select message type."));
		}

		// These counts are taken after the will_receive flags and allowMessage checks, so unticked
		// contacts do not count toward the limits below.
		Collection<Contact> receipientsEmail = getListForEmail();
		Collection<Contact> receipientsSms = getListForSms();
		Collection<Contact> receipientsPost = getListForPost();

		if (receipientsPost == null || receipientsPost.size() == 0) {
			if (sendPost) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "postDescription",
								"There are no receipients for the post."));
			}
		}

		if (receipientsSms == null || receipientsSms.size() == 0) {
			if (sendSms) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "smsText",
								"There are no receipients for the SMS."));
			}
		}

		if (receipientsEmail == null || receipientsEmail.size() == 0) {
			if (sendEmail) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "emailSubject",
								"There are no receipients for the email."));
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "emailBody",
								"There are no receipients for the email."));
			}
		}

		// Up to 50 email recipients, including none, needs SPECIAL_EMAIL_50; more needs
		// SPECIAL_EMAIL_MASS. For example, 50 recipients checks the first right and 51 the second.
		// The SMS check below follows the same split.
		if (sendEmail) {
			String failure = null;
			if (receipientsEmail != null
					&& receipientsEmail.size() <= 50) {
				if (!LoginController.getCurrentUser().can(
						KeyCode.SPECIAL_EMAIL_50, 1)) {
					failure = "You dont have sufficient privilegdes to send an email message";
				}
			} else {
				if (!LoginController.getCurrentUser().can(
						KeyCode.SPECIAL_EMAIL_MASS, 1)) {
					failure = "You dont have sufficient privilegdes to send an email message to more than 50 contacts";
				}
			}

			if (failure != null) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "emailSubject", failure));
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "emailBody", failure));
			}
		}

		if (sendSms) {
			String failure = null;

			if (receipientsSms != null
					&& receipientsSms.size() <= 50) {
				if (!LoginController.getCurrentUser().can(
						KeyCode.SPECIAL_SMS_50, 1)) {
					failure = "You dont have sufficient privilegdes to send a sms message";
				}
			} else {
				if (!LoginController.getCurrentUser().can(
						KeyCode.SPECIAL_SMS_MASS, 1)) {
					failure = "You dont have sufficient privilegdes to send a sms message to more than 50 contacts";
				}
			}

			if (failure != null) {
				validationResult.addFailure(ValidationFailure
						.validationFailure(this, "smsText", failure));
			}
		}

		return validationResult;
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		// The web URL field gets a plain DefaultFormatter instead of the inherited choice.
		if ("emailWeburl".equals(key)) {
			return new DefaultFormatter();
		}

		return super.getFormatterForKey(key);
	}

	/*
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// Tab 0 keeps the plain body and clears the HTML body and web URL; any other tab clears
		// the plain body, so only one form of body is kept at a time.
		boolean flag = ((JTabbedPane) e.getSource()).getSelectedIndex() == 0;
		
		if (flag) {
			getRecord().setValueForKey("emailHtmlBody", null);
			getRecord().setValueForKey("emailWeburl", null);
			fireEvent(new CustomValueChangeEvent(this, "emailHtmlBody"));
			fireEvent(new CustomValueChangeEvent(this, "emailWeburl"));
		} else {
			getRecord().setValueForKey("emailBody", null);
			fireEvent(new CustomValueChangeEvent(this, "emailBody"));
		}
		
		// Validation runs again because clearing a body can change which failures apply.
		processValidation();
	}

	@Override
	public TableCellEditor getEditorForKey(
			Class<? extends PersistentObjectI> clazz, String key) {
		// return checkbox cell editor for the 3 checkboxes in the contact edit
		// table.
		if ("will_receive_email".equals(key)) {
			return new TableCellEditorCheckbox("will_receive_email", this, true, false);
		}

		if ("will_receive_post".equals(key)) {
			return new TableCellEditorCheckbox("will_receive_post", this, true, false);
		}

		if ("will_receive_sms".equals(key)) {
			return new TableCellEditorCheckbox("will_receive_sms", this, true, false);
		}

		return super.getEditorForKey(clazz, key);
	}
}
