/*
 * Each test builds courses, contacts and membership products in a fresh context and commits them.
 * It then drives a quick enrolment controller on the Swing event thread, calling its methods and
 * its view listeners directly, and reads the outcome back through another new context. Every test
 * disposes the controller in a finally block, so a failed assertion does not leave its window
 * open. The field helper walks the view tree by property key, which lets tests call valueChanged
 * with the same component the view would pass. One test waits off the event thread on a latch that
 * a table model listener releases.
 */
package ish.oncourse.controller.qe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.ContactRelation;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Membership;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.entity.CoursesMenuTest;
import ish.oncourse.view.qe.QEEnrolment;
import ish.util.DateFormatter;
import ish.view.components.CustomComponent;
import ish.view.components.LabelComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.clairvoyance.ClairvoyanceField;
import ish.view.components.clairvoyance.ClairvoyanceNewObjectPlaceholder;
import ish.view.components.clairvoyance.ClairvoyanceTextField;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A quick enrolment as the window makes it: two students enrolled in one class, paid in cash by
 * the first; a lifetime membership sold with no expiry, its start shown as a date; a yearly
 * membership's start cleared; a course code that finds one course fills the class table on the
 * event thread; removing the new payer's line hands the payment and the invoice to the line left;
 * a relation to the payer chosen again for contacts already related is not saved twice; a class
 * dropped on the enrolment panel is chosen.
 * Runs under xvfb-run.
 */
public class QEControllerTest {

	@BeforeClass
	public static void login() throws Exception {
		// Starts the client once for the whole class; every test below depends on it.
		ClientTestSupport.start();
	}

	/**
	 * Builds an uncommitted person who is a student and not a company. Callers commit the context
	 * themselves before the quick enrolment uses the contact.
	 */
	private static Contact contact(CayenneContext context, String first, String last) {
		Contact contact = context.newObject(Contact.class);
		contact.setFirstName(first);
		contact.setLastName(last);
		contact.setIsCompany(Boolean.FALSE);
		contact.setIsStudent(Boolean.TRUE);
		return contact;
	}

	/**
	 * @return an active class of a new course, 100.00 ex tax for up to 10, starting in a week,
	 *         uncommitted
	 */
	private static CourseClass enrollableClass(CayenneContext context, String courseName, String courseCode) throws Exception {
		Course course = context.newObject(Course.class);
		course.setName(courseName);
		course.setCode(courseCode);
		CourseClass courseClass = CoursesMenuTest.courseClass(context, course, "1");
		// Marks the class active on top of the shared builder's settings. The tests then choose
		// this class just by setting its course on an enrolment line.
		courseClass.setIsActive(Boolean.TRUE);
		return courseClass;
	}

	/**
	 * Builds a membership product at 100.00 ex tax with the context's default tax and the default
	 * student enrolments income account. The tests expect 110.00 inc tax, which holds only while
	 * the default tax adds 10%.
	 */
	private static MembershipProduct product(CayenneContext context, String sku, ExpiryType expiryType) throws Exception {
		MembershipProduct product = context.newObject(MembershipProduct.class);
		product.setName(sku + " member");
		product.setSku(sku);
		product.setPriceExTax(new Money("100.00"));
		product.setTax(Tax.getDefaultTax(context));
		product.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
		product.setExpiryType(expiryType);
		return product;
	}

	/**
	 * Searches the component tree depth first for a CustomComponent whose property key matches. A
	 * matching component is returned before its own children are searched. Null comes back when
	 * nothing matches, and callers pass or cast the result without a null check.
	 */
	private static CustomComponent field(Container root, String key) {
		for (Component child : root.getComponents()) {
			if (child instanceof CustomComponent && key.equals(((CustomComponent) child).getPropertyKey())) {
				return (CustomComponent) child;
			}
			// Recurses into every container, custom or not, so fields nested inside panels are
			// still found.
			CustomComponent found = child instanceof Container ? field((Container) child, key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void twoStudentsPaidInCashMakeTwoEnrolmentsOneInvoiceAndThePayment() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Course course = enrollableClass(context, "Pottery", "QEPOT").getCourse();
				Contact payer = contact(context, "Ann", "Quick");
				Contact other = contact(context, "Bob", "Quick");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					// Ann is added first and becomes the payer; the assert after the payment type
					// is set checks that the invoice's contact is her.
					for (Contact contact : new Contact[] { payer, other }) {
						QEEnrolmentController enrolment = qe.addContact(contact).addEnrolment();
						// Setting only the course is enough here, because the controller picks the
						// course's class itself, as the next line asserts.
						enrolment.setValueForKey(QEEnrolmentController.COURSE, course);
						assertNotNull("the course's class is chosen", enrolment.getRecord().getCourseClass());
					}
					// Choosing cash fills the payment amount from the invoice total, so the amount
					// equals getTotalIncTax without being typed.
					qe.setValueForKey("type", PaymentType.CASH);
					assertEquals(payer.getObjectId(), qe.getInvoice().getContact().getObjectId());
					Money total = qe.getInvoice().getTotalIncTax();
					assertTrue(total.isGreaterThan(Money.ZERO));
					assertEquals(total, qe.getPayment().getAmount());

					// The validation text serves only as the failure message; what the test
					// requires is that commitChanges(false, null) returns true.
					assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				} finally {
					qe.dispose();
				}

				CayenneContext check = ClientTestSupport.newContext();
				// Reads back through a new context, so the asserts see what was stored rather than
				// the objects edited inside the controller.
				List<Enrolment> enrolments = check.performQuery(new SelectQuery(Enrolment.class, ExpressionFactory.matchExp(
						"courseClass.course.code", "QEPOT")));
				assertEquals(2, enrolments.size());
				for (Enrolment enrolment : enrolments) {
					assertEquals(EnrolmentStatus.SUCCESS, enrolment.getStatus());
					assertNotNull(enrolment.getInvoiceLine());
				}
				// Both students share the last name Quick but only Ann is the invoice contact.
				// Finding one invoice with two lines shows that both enrolments went onto the
				// payer's single invoice.
				List<Invoice> invoices = check.performQuery(new SelectQuery(Invoice.class, ExpressionFactory.matchExp("contact.lastName",
						"Quick")));
				assertEquals("one invoice", 1, invoices.size());
				Invoice invoice = invoices.get(0);
				assertEquals("Ann", invoice.getContact().getFirstName());
				assertNotNull("the server numbers the invoice", invoice.getInvoiceNumber());
				assertEquals(2, invoice.getInvoiceLines().size());
				// Nothing is left owing, so the cash payment was applied to the invoice in full.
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

	@Test
	public void aLifetimeMembershipIsSoldWithNoExpiry() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				MembershipProduct life = product(context, "QELIFE", ExpiryType.LIFETIME);
				Contact member = contact(context, "Lee", "Lifelong");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					qe.addContact(member);
					QEOtherChargeController line = qe.addMembership();
					// Passes the product field itself to valueChanged, as the view would when a
					// product is picked. localObject gives the line's own context a copy of the
					// product committed from the other context.
					line.valueChanged(field(line.getEditView(), QEOtherChargeController.PRODUCT), line.getContext().localObject(life.getObjectId(), null));
					// Works out as 100.00 ex tax from the product plus the default tax, giving
					// 110.00.
					assertEquals(new Money("110.00"), line.getValueForKey(QEOtherChargeController.FEE_APPLIED));
					// The start day field must show the membership's start date exactly as
					// DateFormatter.formatDate renders it.
					assertEquals("the start date shows as a date", DateFormatter.formatDate(((Membership) line.getRecord().getProductItem()).getStartDate()),
							((TextFieldWithLabel) field(line.getEditView(), "productItem.start_day")).getText());
					qe.setValueForKey("type", PaymentType.CASH);
					assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				} finally {
					qe.dispose();
				}

				List<Membership> memberships = ClientTestSupport.newContext().performQuery(new SelectQuery(Membership.class,
						ExpressionFactory.matchExp("contact.lastName", "Lifelong")));
				assertEquals(1, memberships.size());
				// A lifetime membership stores no expiry date, while its invoice still carries the
				// full 110.00.
				assertNull("a lifetime membership has no expiry", memberships.get(0).getExpiryDate());
				assertEquals(new Money("110.00"), memberships.get(0).getInvoiceLine().getInvoice().getTotalIncTax());
				return null;
			}
		});
	}

	@Test
	public void aMembershipsValidFromIsClearedWithNoError() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				MembershipProduct year = product(context, "QEYEAR", ExpiryType.DAYS);
				// Uses a 365-day expiry, so this product has an expiry that depends on a start
				// date, unlike the lifetime one.
				year.setExpiryDays(365);
				Contact member = contact(context, "Yan", "Yearly");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					qe.addContact(member);
					QEOtherChargeController line = qe.addMembership();
					line.valueChanged(field(line.getEditView(), QEOtherChargeController.PRODUCT), line.getContext().localObject(year.getObjectId(), null));
					((TextFieldWithLabel) field(line.getEditView(), "productItem.start_day")).getEntryTextField().setText("");
					assertNull(((Membership) line.getRecord().getProductItem()).getStartDate());
				} finally {
					qe.dispose();
				}
				return null;
			}
		});
	}

	@Test
	public void aCourseCodeThatFindsOneCourseFillsTheClassTableOnTheEventThread() throws Exception {
		// The table listener counts down the latch and sets the flag recording whether it ran on
		// the event dispatch thread. Both are read on the test thread after onEdt returns.
		final CountDownLatch filled = new CountDownLatch(1);
		final AtomicBoolean onEventThread = new AtomicBoolean();
		// The block returns the controller so the finally below can dispose of it, again on the
		// event thread.
		final QEController qe = ClientTestSupport.onEdt(new Callable<QEController>() {
			public QEController call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				CourseClass courseClass = ClientTestSupport.newClass(context, "Solo pottery", "QEONE");
				// Marks the course as currently offered and gives the class 10 places. Together
				// with the end date below, these are the settings this test makes so the class
				// table can list the class.
				courseClass.getCourse().setCurrentlyOffered(Boolean.TRUE);
				courseClass.setMaximumPlaces(10);
				// the class table lists classes that have not ended
				courseClass.setEndDateTime(new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
				Contact student = contact(context, "Sol", "Single");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				QEEnrolmentController enrolment = qe.addContact(student).addEnrolment();
				final SubrecordList<?> classes = (SubrecordList<?>) ClientTestSupport.component(enrolment.getEditView(),
						QEEnrolmentController.COURSE_CLASSES);
				// Counts down only once the model has at least one row, so events that leave the
				// table empty are ignored.
				classes.getTableModel().addTableModelListener(e -> {
					if (classes.getTableModel().getRowCount() > 0) {
						onEventThread.set(SwingUtilities.isEventDispatchThread());
						filled.countDown();
					}
				});
				// the course code field comes first, its text field first in it; the user types the last letter
				ClairvoyanceField<?> code = (ClairvoyanceField<?>) field(enrolment.getEditView(), QEEnrolmentController.COURSE);
				ClairvoyanceTextField text = (ClairvoyanceTextField) code.getComponent(0);
				text.setText("QEONE");
				// setText sends no key event, so keyTyped is called with the final 'E' to run the
				// field's typing handler on the full code.
				code.keyTyped(new KeyEvent(text, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'E'));
				return qe;
			}
		});
		try {
			// Waits up to 20 seconds here, outside the event thread. If the table is filled by
			// work queued on the event thread, that thread is free to run it, whereas awaiting
			// inside onEdt would block it.
			assertTrue("the one course's class fills the class table", filled.await(20, TimeUnit.SECONDS));
			assertTrue("the class table is filled on the event thread", onEventThread.get());
		} finally {
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					qe.dispose();
					return null;
				}
			});
		}
	}

	@Test
	public void removingTheNewPayersLineHandsThePaymentAndTheInvoiceToTheLineLeft() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				CourseClass courseClass = enrollableClass(context, "Glazing", "QEGLAZE");
				MembershipProduct life = product(context, "QEGUS", ExpiryType.LIFETIME);
				Contact other = contact(context, "Ida", "Left");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					// Gus is a new line with no contact yet. valueChanged on its this_object field
					// with a placeholder holding the text Gus Gray gives the line an unsaved
					// contact built from that typed name.
					QEContactController gus = qe.addContact();
					ClairvoyanceNewObjectPlaceholder typed = new ClairvoyanceNewObjectPlaceholder();
					typed.setEnteredValue("Gus Gray");
					gus.valueChanged(field(gus.getEditView(), "this_object"), typed);
					gus.addEnrolment().setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
					QEOtherChargeController membership = qe.addMembership();
					membership.valueChanged(field(membership.getEditView(), QEOtherChargeController.PRODUCT), membership.getContext().localObject(life.getObjectId(), null));
					QEContactController ida = qe.addContact(other);
					ida.addEnrolment().setValueForKey(QEEnrolmentController.COURSE, courseClass.getCourse());
					// Gus was added first, so the invoice is his until his line goes.
					assertEquals("Gus", qe.getInvoice().getContact().getFirstName());

					// the cross on Gus's line
					gus.actionPerformed(new ActionEvent(ClientTestSupport.component(gus.getLineView(), "add_button"), ActionEvent.ACTION_PERFORMED, ""));
					assertEquals("Ida", qe.getPayment().getPayer().getFirstName());
					// The payer label on Ida's edit view wraps her full name in brackets inside
					// HTML.
					assertEquals("<html><p>(Ida Left)</p></html>", ((LabelComponent) ClientTestSupport.component(ida.getEditView(), QEContactController.PAYER_NAME_PROP)).getLabelText());
					qe.setValueForKey("type", PaymentType.CASH);
					assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
				} finally {
					qe.dispose();
				}

				CayenneContext check = ClientTestSupport.newContext();
				List<Invoice> invoices = check.performQuery(new SelectQuery(Invoice.class, ExpressionFactory.matchExp("contact.lastName", "Left")));
				assertEquals(1, invoices.size());
				// A single invoice line is expected, so nothing from Gus's removed line reaches
				// Ida's invoice.
				assertEquals(1, invoices.get(0).getInvoiceLines().size());
				assertEquals(Money.ZERO, invoices.get(0).getAmountOwing());
				List<PaymentIn> payments = check.performQuery(new SelectQuery(PaymentIn.class, ExpressionFactory.matchExp("payer.lastName", "Left")));
				assertEquals(invoices.get(0).getTotalIncTax(), payments.get(0).getAmount());
				// The contact typed for Gus was never committed, so no contact named Gray exists.
				assertTrue("Gus is not saved", check.performQuery(new SelectQuery(Contact.class, ExpressionFactory.matchExp("lastName", "Gray"))).isEmpty());
				return null;
			}
		});
	}

	@Test
	public void aRelationChosenAgainForContactsAlreadyRelatedIsNotSavedTwice() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				Course[] courses = { enrollableClass(context, "Throwing", "QEREL").getCourse(),
						enrollableClass(context, "Trimming", "QETRIM").getCourse() };
				// A relation type named Guardian on one side and Ward on the other. Zoe's choice
				// list below is looked up by the Guardian name.
				ContactRelationType type = context.newObject(ContactRelationType.class);
				type.setFromContactName("Guardian");
				type.setToContactName("Ward");
				Contact payer = contact(context, "Yan", "Payrel");
				Contact other = contact(context, "Zoe", "Guardrel");
				context.commitChanges();

				// Runs two quick enrolments in a row with the same two contacts. After each one
				// there must be exactly one relation pointing to Yan, so choosing Guardian a
				// second time must not add a copy.
				for (Course course : courses) {
					QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
					try {
						qe.addContact(payer).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, course);
						QEContactController zoe = qe.addContact(other);
						zoe.addEnrolment().setValueForKey(QEEnrolmentController.COURSE, course);
						// Picks the Guardian choice on Zoe's relation field. The assert below
						// expects Zoe as the from contact and Yan, the payer, as the to contact.
						zoe.valueChanged(field(zoe.getEditView(), QEContactController.CONTACT_RELATION_PROXY),
								zoe.getChoicesForKey(QEContactController.CONTACT_RELATION_PROXY).get("Guardian"));
						qe.setValueForKey("type", PaymentType.CASH);
						assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
					} finally {
						qe.dispose();
					}
					List<ContactRelation> relations = ClientTestSupport.newContext().performQuery(new SelectQuery(ContactRelation.class,
							ExpressionFactory.matchExp("toContact.lastName", "Payrel")));
					assertEquals("relations after enrolling in " + course.getName(), 1, relations.size());
					assertEquals("Zoe", relations.get(0).getFromContact().getFirstName());
				}
				return null;
			}
		});
	}

	@Test
	public void aClassDroppedOnTheEnrolmentPanelIsChosen() throws Exception {
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				final CourseClass courseClass = enrollableClass(context, "Raku", "QEDROP");
				Contact student = contact(context, "Dee", "Dropped");
				context.commitChanges();

				QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
				try {
					QEEnrolmentController enrolment = qe.addContact(student).addEnrolment();
					QEEnrolment panel = (QEEnrolment) enrolment.getEditView();
					// the class dragged from a class list carries itself
					panel.drop(new DropTargetDropEvent(panel.getDropTarget().getDropTargetContext(), new Point(),
							DnDConstants.ACTION_LINK, DnDConstants.ACTION_LINK) {
						public Transferable getTransferable() {
							return courseClass;
						}

						public void acceptDrop(int action) {
						}

						public void rejectDrop() {
						}

						public void dropComplete(boolean success) {
						}
					});
					assertNotNull("the dropped class is chosen", enrolment.getRecord().getCourseClass());
					// Compares object ids, which does not depend on which context holds the chosen
					// class.
					assertEquals(courseClass.getObjectId(), enrolment.getRecord().getCourseClass().getObjectId());
				} finally {
					qe.dispose();
				}
				return null;
			}
		});
	}
}
