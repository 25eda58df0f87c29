/*
 * Exercises traineeship class booking, the discount editor and a membership's add discount sheet
 * through the running client's windows. traineeship builds an unsaved traineeship course tied to
 * the qualification with national code BSB40207, which must already be in the database. Both
 * booking tests open the Traineeships list and start a new record, which brings up a quick enrol
 * controller, then drive its private booking child. The first commits and checks the enrolments
 * made; the second only reads the class code offered. The discount tests save through their
 * windows and fetch the records back to check what was stored.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.ExpiryType;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEPrivateBookingController;
import ish.oncourse.view.entity.ClassAddDiscountView;
import ish.view.components.CheckBox;

import java.math.BigDecimal;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The first and a second booking of a traineeship course, and a discount saved without a
 * promotional code; a discount picked in the add discount sheet of a membership is added to it.
 * Runs under xvfb-run.
 */
public class TraineeshipBookingAndDiscountTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * The course is left uncommitted in the caller's context, so the caller commits it with
	 * whatever else it adds; get(0) throws if no qualification with code BSB40207 exists.
	 */
	private static Course traineeship(CayenneContext context, String code) {
		Course traineeship = EntityWindowsTest.course(context, code);
		traineeship.setIsTraineeship(Boolean.TRUE);
		traineeship.setQualification((Qualification) context.performQuery(new SelectQuery(Qualification.class,
				ExpressionFactory.matchExp("nationalCode", "BSB40207"))).get(0));
		traineeship.setReportableHours(new BigDecimal("500"));
		return traineeship;
	}

	@Test
	public void firstBookingOfACourseEnrolsTheContactsAddedBeforeAndAfterItsCourse() throws Exception {
		// The array lets the lambda below hand both contacts back to the test, since a local
		// captured by a lambda must be effectively final.
		final Contact[] trainees = new Contact[2];
		final Course course = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course traineeship = traineeship(context, "TRB");
			for (int i = 0; i < trainees.length; i++) {
				trainees[i] = context.newObject(Contact.class);
				trainees[i].setFirstName("Tina" + i);
				trainees[i].setLastName("Booked");
				trainees[i].setIsStudent(Boolean.TRUE);
			}
			context.commitChanges();
			return traineeship;
		});

		final TraineeshipClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_TRAINEESHIPS_ACTION, TraineeshipClassListController.class);
		// A new record on the Traineeships list brings up a quick enrol controller, which the test
		// waits up to 20 seconds for.
		ClientTestSupport.onEdt(() -> list.newRecord());
		final QEController qe = ClientTestSupport.waitForController(QEController.class, 20000);
		final QEPrivateBookingController booking = ClassJobsTest.child(qe, QEPrivateBookingController.class);
		// The first trainee is added before any course is chosen; choosing the course must turn
		// that contact into one enrolment line.
		ClientTestSupport.onEdt(() -> qe.addContact(trainees[0]));
		ClassJobsTest.setByView(booking, "course", course);
		assertEquals("the contact entered first is booked once the course is chosen", 1, qe.getEnrolmentControllers().size());
		ClassJobsTest.setByView(booking, "code", "T1");
		// The line's unique code joins course code and class code with a hyphen: TRB and T1 give
		// TRB-T1.
		assertEquals("the booked line shows the class code", "TRB-T1", ClientTestSupport.onEdt(() -> EntityWindowsTest.find(
				qe.getEnrolmentControllers().get(0).getLineView(), "courseClass.uniqueCode").getCurrentValue()));
		ClassJobsTest.setByView(booking, "incomeAccount", Account.getDefaultStudentEnrolmentsAccount(qe.getContext()));
		ClassJobsTest.setByView(booking, "feeExGst", new Money("1000.00"));
		// Sessions are created before the second trainee is added, so that trainee joins a class
		// whose course is already chosen; cash is set as the payment type before the commit.
		ClientTestSupport.onEdt(() -> {
			ClientTestSupport.button(booking.getEditView(), "Create Sessions").doClick();
			qe.addContact(trainees[1]);
			qe.setValueForKey("type", PaymentType.CASH);
			return null;
		});
		ClassJobsTest.commit(qe, false);
		EntityWindowsTest.close(qe);

		@SuppressWarnings("unchecked")
		List<Enrolment> enrolments = ClientTestSupport.newContext().performQuery(new SelectQuery(Enrolment.class,
				ExpressionFactory.matchExp("student.contact.lastName", "Booked")));
		// Both trainees, added before and after the course was chosen, are enrolled in the one
		// class at 1000.00 ex tax each, with status SUCCESS.
		assertEquals(2, enrolments.size());
		for (Enrolment enrolment : enrolments) {
			assertEquals("TRB-T1", enrolment.getCourseClass().getUniqueCode());
			assertEquals(EnrolmentStatus.SUCCESS, enrolment.getStatus());
			assertEquals(new Money("1000.00"), enrolment.getInvoiceLine().getPriceEachExTax());
		}
		// A null search text just waits for a listed class coded T1.
		assertTrue("listed under Traineeships", EntityWindowsTest.waitForRow(list, null, (CourseClass cc) -> "T1".equals(cc.getCode())) >= 0);
		EntityWindowsTest.close(list);
	}

	@Test
	public void secondBookingOfACourseIsOfferedTheNextClassCode() throws Exception {
		final Course course = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			// A class T1 is committed for the course first, so the booking has an existing code to
			// count on from.
			Course traineeship = traineeship(context, "TRN");
			CourseClass booked = context.newObject(CourseClass.class);
			booked.setCourse(traineeship);
			booked.setCode("T1");
			context.commitChanges();
			return traineeship;
		});
		final TraineeshipClassListController list = EntityWindowsTest.open(ActionsHub.OPEN_TRAINEESHIPS_ACTION, TraineeshipClassListController.class);
		ClientTestSupport.onEdt(() -> list.newRecord());
		final QEController qe = ClientTestSupport.waitForController(QEController.class, 20000);
		final QEPrivateBookingController booking = ClassJobsTest.child(qe, QEPrivateBookingController.class);
		ClassJobsTest.setByView(booking, "course", course);
		// With T1 taken, choosing the course gives the new class the next code, T2.
		assertEquals("T2", booking.getRecord().getCode());
		EntityWindowsTest.close(qe);
		EntityWindowsTest.close(list);
	}

	@Test
	public void discountWithThePromotionalCodeBoxLeftUntickedIsSaved() throws Exception {
		DiscountListController list = EntityWindowsTest.open(ActionsHub.OPEN_DISCOUNTS_ACTION, DiscountListController.class);
		final EditController<?> editor = EntityWindowsTest.newRecord(list);
		ChoicesAndDefaultsTest.type(editor, "name", "Member 15");
		ChoicesAndDefaultsTest.click(editor, "discountType", DiscountType.DOLLAR);
		ChoicesAndDefaultsTest.type(editor, DiscountEditController.DISCOUNT_VALUE, new Money("15.00"));
		// The box named isConcession is unticked when the discount is saved.
		assertFalse(ClientTestSupport.onEdt(() -> ((CheckBox) EntityWindowsTest.find(editor.getEditView(), "isConcession")).isSelected()));
		EntityWindowsTest.save(editor);
		EntityWindowsTest.close(list);

		// Read back, the stored discount has isConcession TRUE and a null code, with the 15.00
		// dollar amount as typed.
		Discount discount = ChoicesAndDefaultsTest.fetch(Discount.class, "name", "Member 15");
		assertEquals(Boolean.TRUE, discount.getIsConcession());
		assertEquals(null, discount.getCode());
		assertEquals(new Money("15.00"), discount.getDiscountDollar());
	}

	@Test
	public void aDiscountPickedInTheAddDiscountSheetOfAMembershipIsAdded() throws Exception {
		// The discount is committed in its own context before the product window opens, so the
		// sheet below has to bring it into the editor's context.
		final Discount discount = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Discount members = context.newObject(Discount.class);
			members.setName("Members 5");
			members.setDiscountType(DiscountType.DOLLAR);
			members.setDiscountDollar(new Money("5.00"));
			context.commitChanges();
			return members;
		});
		ProductListController products = EntityWindowsTest.open(ActionsHub.OPEN_PRODUCTS_ACTION, ProductListController.class);
		final EditController<?> editor = EntityWindowsTest.newRecord(products);
		EntityWindowsTest.set(editor, "name", "Bronze membership");
		EntityWindowsTest.set(editor, "sku", "BRONZE");
		EntityWindowsTest.set(editor, "priceExTax", new Money("20.00"));
		EntityWindowsTest.set(editor, "tax", Tax.getDefaultTax(editor.getContext()));
		EntityWindowsTest.set(editor, "incomeAccount", Account.getDefaultStudentEnrolmentsAccount(editor.getContext()));
		EntityWindowsTest.set(editor, "expiryType", ExpiryType.LIFETIME);
		// The add discount sheet is built for the membership editor and shown on the editor's
		// frame before prepare is called.
		final ClassAddDiscountView sheet = ClientTestSupport.onEdt(() -> new ClassAddDiscountView(editor));
		ClientTestSupport.onEdt(() -> {
			editor.getFrame().createSheet(sheet);
			sheet.prepare();
			return null;
		});
		ClientTestSupport.onEdt(() -> {
			// The discount field is set through valueChanged with the discount looked up in the
			// editor's context by its ObjectId; OK then adds it.
			sheet.valueChanged(EntityWindowsTest.find(sheet, "discount"), editor.getContext().localObject(discount.getObjectId(), null));
			ClientTestSupport.button(sheet, "OK").doClick();
			return null;
		});
		// Before saving, the discountMemberships subrecord list must already show one row.
		assertEquals("the membership's discount list shows it", 1, ClientTestSupport.onEdt(() ->
				CoursesMenuTest.subrecordList(editor.getEditView(), "discountMemberships").getTableModel().getRowCount()).intValue());
		EntityWindowsTest.save(editor);
		EntityWindowsTest.close(products);

		// After saving, the fetched membership has exactly one available discount, the one picked
		// in the sheet.
		MembershipProduct bronze = ChoicesAndDefaultsTest.fetch(MembershipProduct.class, "sku", "BRONZE");
		assertEquals(1, bronze.getDiscountsAvailable().size());
		assertEquals("Members 5", bronze.getDiscountsAvailable().get(0).getName());
	}
}
