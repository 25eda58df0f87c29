package ish.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageStatus;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.controller.LoginController;

import java.util.Collections;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Queues enrolment confirmations on the server replacement, as the quick enrolment does.
 */
public class MessageHandlerTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	private static Contact newStudent(String lastName, String email) {
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName("Ann");
		contact.setLastName(lastName);
		contact.setEmail(email);
		contact.setIsStudent(true);
		context.commitChanges();
		return contact;
	}

	private static MessageHandler<CourseClass> handler() {
		return new MessageHandler<CourseClass>(ContextManager.getNewDedicatedContext(), PreferenceController.getController(),
				ContextManager.getObjectTypes(), LoginController.getCurrentUser());
	}

	private static List<?> messagesTo(Contact contact) {
		return ContextManager.getNewDedicatedContext().performQuery(
				new SelectQuery(MessagePerson.class, ExpressionFactory.matchExp("contact", contact)));
	}

	@Test
	public void queuesAnEmailForTheStudent() throws Exception {
		Contact contact = newStudent("Queued", "ann@example.org");

		assertTrue(handler().queueEnrolmentConfirmation(contact.getStudent(), Collections.<CourseClass> emptyList(), "4711"));

		List<?> queued = messagesTo(contact);
		assertEquals(1, queued.size());
		MessagePerson person = (MessagePerson) queued.get(0);
		assertEquals(MessageStatus.QUEUED, person.getStatus());
		assertEquals(MessageType.EMAIL, person.getType());
		assertEquals("ann@example.org", person.getDestinationAddress());
		assertTrue(person.getMessage().getEmailBody().contains("Dear Ann"));
		assertTrue(person.getMessage().getEmailBody().contains("4711"));
	}

	@Test
	public void queuesNothingWithoutAnAddress() throws Exception {
		Contact contact = newStudent("Unreachable", null);

		assertFalse(handler().queueEnrolmentConfirmation(contact.getStudent(), Collections.<CourseClass> emptyList(), "4712"));
		assertEquals(0, messagesTo(contact).size());
	}
}
