package ish.oncourse.controller.qe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Tax;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A quick enrolment as the window makes it: two students enrolled in one class, paid in cash by
 * the first. Runs under xvfb-run.
 */
public class QEControllerTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	private static Contact contact(CayenneContext context, String first, String last) {
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName(first);
		contact.setLastName(last);
		contact.setIsCompany(Boolean.FALSE);
		contact.setIsStudent(Boolean.TRUE);
		return contact;
	}

	@Test
	public void twoStudentsPaidInCashMakeTwoEnrolmentsOneInvoiceAndThePayment() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Course course = context.newObject(Course.class);
				course.setName("Pottery");
				course.setCode("QEPOT");
				CourseClass courseClass = context.newObject(CourseClass.class);
				courseClass.setCourse(course);
				courseClass.setCode("1");
				courseClass.setIsCancelled(Boolean.FALSE);
				courseClass.setIsActive(Boolean.TRUE);
				courseClass.setMaximumPlaces(10);
				courseClass.setFeeExGst(new Money("100.00"));
				courseClass.setTax(Tax.getDefaultTax(context));
				courseClass.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
				Calendar start = new GregorianCalendar();
				start.add(Calendar.DATE, 7);
				courseClass.setStartDateTime(start.getTime());
				start.add(Calendar.HOUR, 2);
				courseClass.setEndDateTime(start.getTime());
				Contact payer = contact(context, "Ann", "Quick");
				Contact other = contact(context, "Bob", "Quick");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					for (Contact contact : new Contact[] { payer, other }) {
						QEEnrolmentController enrolment = qe.addContact(contact).addEnrolment();
						enrolment.setValueForKey(QEEnrolmentController.COURSE, course);
						assertNotNull("the course's class is chosen", enrolment.getRecord().getCourseClass());
					}
					qe.setValueForKey("type", PaymentType.CASH);
					assertEquals(payer.getObjectId(), qe.getInvoice().getContact().getObjectId());
					Money total = qe.getInvoice().getTotalIncTax();
					assertTrue(total.isGreaterThan(Money.ZERO));
					assertEquals(total, qe.getPayment().getAmount());

					assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				} finally {
					qe.dispose();
				}

				CayenneContext check = ClientTestSupport.newContext();
				List<Enrolment> enrolments = check.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.matchExp(
						"courseClass.course.code", "QEPOT")));
				assertEquals(2, enrolments.size());
				for (Enrolment enrolment : enrolments) {
					assertEquals(EnrolmentStatus.SUCCESS, enrolment.getStatus());
					assertNotNull(enrolment.getInvoiceLine());
				}
				List<Invoice> invoices = check.performQuery(new SelectQuery(Invoice.class, ExpressionFactory.matchExp("contact.lastName",
						"Quick")));
				assertEquals("one invoice", 1, invoices.size());
				Invoice invoice = invoices.get(0);
				assertEquals("Ann", invoice.getContact().getFirstName());
				assertNotNull("the server numbers the invoice", invoice.getInvoiceNumber());
				assertEquals(2, invoice.getInvoiceLines().size());
				assertEquals(Money.ZERO, invoice.getAmountOwing());
				List<PaymentIn> payments = check.performQuery(new SelectQuery(PaymentIn.class, ExpressionFactory.matchExp("payer.lastName",
						"Quick")));
				assertEquals(1, payments.size());
				assertEquals(PaymentType.CASH, payments.get(0).getType());
				assertEquals(PaymentStatus.SUCCESS, payments.get(0).getStatus());
				assertEquals(invoice.getTotalIncTax(), payments.get(0).getAmount());
				return null;
			}
		});
	}
}
