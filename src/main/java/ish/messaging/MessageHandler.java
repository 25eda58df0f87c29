package ish.messaging;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.InvoiceLine;
import ish.oncourse.cayenne.Message;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageStatus;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.SystemUser;
import ish.persistence.CommonPreferenceController;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Queues emails for the server to send: one Message with one queued MessagePerson for its recipient, committed in the handler's own context. The
 * text comes from the message template of the same name, or from the default text when there is none.
 * 
 * @param <T>
 *            the kind of record the messages are about
 */
public class MessageHandler<T> {
	private static final Logger logger = Logger.getLogger(MessageHandler.class);

	private final CayenneContext context;
	private final CommonPreferenceController preferences;
	private final Map<String, Class<?>> objectTypes;
	private final SystemUser user;

	/**
	 * @param context
	 *            context the messages are created and committed in
	 * @param preferences
	 *            source of the sender address and the college name
	 * @param objectTypes
	 *            client classes by entity name
	 * @param user
	 *            user recorded as the creator of the messages
	 */
	public MessageHandler(CayenneContext context, CommonPreferenceController preferences, Map<String, Class<?>> objectTypes, SystemUser user) {
		this.context = context;
		this.preferences = preferences;
		this.objectTypes = objectTypes;
		this.user = user;
	}

	/**
	 * Queues the invoice for the contact it is made out to.
	 * 
	 * @return false when nothing was queued
	 */
	public boolean queueInvoiceForPayer(Invoice invoice) {
		if (invoice == null || invoice.getContact() == null) {
			logger.warn("invoice without payer not sent: " + invoice);
			return false;
		}
		Invoice localInvoice = context.localObject(invoice);
		Map<String, Object> values = values(localInvoice.getContact());
		values.put(MessageTranslator.INVOICE, localInvoice);
		return queueEmail(MessageTranslator.INVOICE_TEMPLATE, localInvoice.getContact(), values);
	}

	/**
	 * Queues the confirmation of one enrolment for its student.
	 * 
	 * @return false when nothing was queued
	 */
	public boolean queueEnrolmentConfirmation(IEnrolment<CourseClass, Student, InvoiceLine> enrolment) {
		String invoiceNumber = null;
		InvoiceLine line = enrolment.getInvoiceLine();
		if (line != null && line.getInvoice() != null && line.getInvoice().getInvoiceNumber() != null) {
			invoiceNumber = line.getInvoice().getInvoiceNumber().toString();
		}
		return queueEnrolmentConfirmation(enrolment.getStudent(), Collections.singletonList(enrolment.getCourseClass()), invoiceNumber);
	}

	/**
	 * Queues one confirmation listing the classes the student enrolled in.
	 * 
	 * @return false when nothing was queued
	 */
	public boolean queueEnrolmentConfirmation(Student student, List<CourseClass> classes, String invoiceNumber) {
		if (student == null || student.getContact() == null) {
			logger.warn("enrolment confirmation without student not sent");
			return false;
		}
		Contact contact = context.localObject(student.getContact());
		Map<String, Object> values = values(contact);
		values.put(MessageTranslator.INVOICE_NUMBER, invoiceNumber);
		values.put(MessageTranslator.CLASSES, describe(classes));
		return queueEmail(MessageTranslator.ENROLMENT_CONFIRMATION_TEMPLATE, contact, values);
	}

	private Map<String, Object> values(Contact contact) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(MessageTranslator.CONTACT, contact);
		values.put(MessageTranslator.COLLEGE, preferences.getCollegeName());
		return values;
	}

	/**
	 * one line per class: course name, class code and start
	 */
	private static String describe(List<CourseClass> classes) {
		StringBuilder text = new StringBuilder();
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		for (CourseClass courseClass : classes) {
			if (courseClass == null) {
				continue;
			}
			ICourse course = courseClass.getCourse();
			if (text.length() > 0) {
				text.append('\n');
			}
			if (course != null) {
				text.append(course.getName()).append(' ').append(course.getCode()).append('-');
			}
			text.append(courseClass.getCode());
			if (courseClass.getStartDateTime() != null) {
				text.append(", starting ").append(format.format(courseClass.getStartDateTime()));
			}
		}
		return text.toString();
	}

	private boolean queueEmail(String templateName, Contact recipient, Map<String, Object> values) {
		String address = recipient.getEmail();
		if (address == null || address.trim().length() == 0 || !recipient.allowMessage(MessageType.EMAIL, true)) {
			logger.warn("no email can be sent to " + recipient.getName());
			return false;
		}

		String subject = MessageTranslator.defaultSubject(templateName);
		String body = MessageTranslator.defaultMessage(templateName);
		SelectQuery query = new SelectQuery(objectTypes.get("MessageTemplate"), ExpressionFactory.matchExp("name", templateName));
		List<?> templates = context.performQuery(query);
		if (templates.size() > 0) {
			MessageTemplate template = (MessageTemplate) templates.get(0);
			subject = template.getSubject();
			body = template.getMessage();
		}

		try {
			Message message = (Message) context.newObject(objectTypes.get("Message"));
			if (user != null) {
				message.setCreatedBy(context.localObject(user));
			}
			message.setEmailFrom(preferences.getEmailFromAddress());
			message.setEmailSubject(MessageTranslator.translate(subject, values));
			message.setEmailBody(MessageTranslator.translate(body, values));

			MessagePerson messagePerson = (MessagePerson) context.newObject(objectTypes.get("MessagePerson"));
			messagePerson.setAttemptCount(Integer.valueOf(0));
			messagePerson.setMessage(message);
			messagePerson.setStatus(MessageStatus.QUEUED);
			messagePerson.setType(MessageType.EMAIL);
			messagePerson.setDestinationAddress(address);
			messagePerson.setContact(recipient);

			context.commitChanges();
			return true;
		} catch (RuntimeException e) {
			logger.warn("queueing the message " + templateName + " for " + address + " failed", e);
			context.rollbackChanges();
			return false;
		}
	}
}
