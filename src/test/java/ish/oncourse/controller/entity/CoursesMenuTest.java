/*
 * Tests that drive the client's Courses-menu windows from end to end. Each test opens a list
 * through an ActionsHub action, makes or opens a record in its edit window, sets properties and
 * saves. It then checks the result by waiting for a matching row in the list or by querying a
 * fresh CayenneContext. Fixture records are built in a separate context and committed on the event
 * thread before the windows that show them are opened. The static helpers commit, openRow,
 * subrecordList, courseClass and find are also called from
 * CustomFieldMembershipAndMailingListTest.
 */
package ish.oncourse.controller.entity;

import static ish.oncourse.controller.entity.EntityWindowsTest.close;
import static ish.oncourse.controller.entity.EntityWindowsTest.newRecord;
import static ish.oncourse.controller.entity.EntityWindowsTest.open;
import static ish.oncourse.controller.entity.EntityWindowsTest.save;
import static ish.oncourse.controller.entity.EntityWindowsTest.set;
import static ish.oncourse.controller.entity.EntityWindowsTest.waitForRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.ConcessionType;
import ish.oncourse.cayenne.ContactRelationType;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Discount;
import ish.oncourse.cayenne.DiscountMembership;
import ish.oncourse.cayenne.DiscountMembershipRelationType;
import ish.oncourse.cayenne.DiscountType;
import ish.oncourse.cayenne.MembershipProduct;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ConcessionTypeDialog;
import ish.view.components.SubrecordList;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lists of the Courses menu, opened from their menu actions: records are made or opened in the
 * window the list opens, saved and found again. Runs under xvfb-run.
 */
public class CoursesMenuTest {

	/**
	 * Runs once before any test of the class, so every test relies on the client already being
	 * started and logged in.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Commits on the event dispatch thread, returning null so the block fits the value-returning
	 * form onEdt takes. Fixtures must be committed this way before a window is opened, because
	 * windows work in their own contexts (see the localObject calls) and can only load what is
	 * already saved.
	 */
	static void commit(final CayenneContext context) throws Exception {
		ClientTestSupport.onEdt(() -> {
			context.commitChanges();
			return null;
		});
	}

	/**
	 * Opens the row's record in its edit window, as a double click does.
	 */
	@SuppressWarnings("unchecked")
	static <T extends PersistentObjectI> EditController<T> openRow(final ListController<T> list, final int row) throws Exception {
		// Row is used as an index into selectedRecords, the same index waitForRow returns in the
		// tests, so it must lie within that list or get throws.
		final T record = ClientTestSupport.onEdt(() -> list.selectedRecords().get(row));
		ClientTestSupport.onEdt(() -> {
			list.loadRecord(record, row);
			return null;
		});
		// The result of loadRecord is not used; the window is found instead by matching ObjectIds
		// among the open EditControllers, and the first match wins, so an edit window already open
		// on the same record would be returned.
		for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(EditController.class)) {
			if (record.getObjectId().equals(((EditController<?>) c).getRecord().getObjectId())) {
				return (EditController<T>) c;
			}
		}
		// Reached when no open edit window holds the row's record.
		throw new AssertionError("no edit window opened for the row");
	}

	/**
	 * Depth-first, pre-order search: each child is tested, then searched into before its next
	 * sibling. The root itself is never tested. The result is null when nothing matches, and key
	 * must be non-null because key.equals is called on it.
	 */
	static SubrecordList subrecordList(Container root, String key) {
		for (Component child : root.getComponents()) {
			if (child instanceof SubrecordList && key.equals(((SubrecordList) child).getPropertyKey())) {
				return (SubrecordList) child;
			}
			if (child instanceof Container) {
				SubrecordList found = subrecordList((Container) child, key);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Builds an uncommitted class that is not cancelled, with 10 places, a fee of 100.00 ex GST,
	 * the default tax and the default income account; the caller must commit it. Example: run at
	 * 09:00 on day D, it starts on D+7 at 09:00 and ends at 11:00.
	 */
	public static CourseClass courseClass(CayenneContext context, Course course, String code) throws Exception {
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCourse(course);
		courseClass.setCode(code);
		courseClass.setIsCancelled(Boolean.FALSE);
		courseClass.setMaximumPlaces(10);
		courseClass.setFeeExGst(new Money("100.00"));
		courseClass.setTax(Tax.getDefaultTax(context));
		courseClass.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
		Calendar start = new GregorianCalendar();
		start.add(Calendar.DATE, 7);
		courseClass.setStartDateTime(start.getTime());
		// One Calendar is reused: the start Date was taken before this add, so moving the calendar
		// on by two hours changes only the end time.
		start.add(Calendar.HOUR, 2);
		courseClass.setEndDateTime(start.getTime());
		return courseClass;
	}

	/**
	 * Creates a course from the course list, then a traineeship course from the traineeship list,
	 * and checks that each appears in its own list.
	 */
	@Test
	public void courseAndTraineeshipCourseAreCreatedFromTheirLists() throws Exception {
		CourseListController courses = open(ActionsHub.OPEN_COURSES_ACTION, CourseListController.class);
		EditController<?> editor = newRecord(courses);
		set(editor, "name", "Watercolour basics");
		set(editor, "code", "WCB");
		save(editor);
		// The filter text "Watercolour" narrows the list and the predicate picks the row; a
		// negative index means no such row turned up.
		assertTrue("the course is listed", waitForRow(courses, "Watercolour", (Course c) -> "WCB".equals(c.getCode())) >= 0);
		// A second course whose code differs only in letter case, to show that codes are compared
		// without regard to case.
		final EditController<?> second = newRecord(courses);
		set(second, "name", "Watercolour again");
		set(second, "code", "wcb");
		// Validation is read before any save, so the duplicate code is never written.
		assertTrue("a code differing only in case is refused",
				ClientTestSupport.onEdt(() -> second.processValidation().toString()).contains("unique course code"));
		set(second, "code", "WC2");
		save(second);
		close(courses);

		// The qualification must exist in the database before the traineeship window opens, so it
		// is committed from a separate context first.
		final CayenneContext context = ClientTestSupport.newContext();
		Qualification qualification = context.newObject(Qualification.class);
		qualification.setNationalCode("ZZP30101");
		qualification.setTitle("Certificate III in Plumbing");
		commit(context);
		TraineeshipListController traineeships = open(ActionsHub.OPEN_TRAINEESHIP_COURSES_ACTION, TraineeshipListController.class);
		editor = newRecord(traineeships);
		set(editor, "name", "Apprentice plumbing");
		set(editor, "code", "APL");
		set(editor, "qualification", editor.getContext().localObject(qualification));
		set(editor, "reportableHours", new java.math.BigDecimal("120"));
		save(editor);
		// The predicate also requires isTraineeship to be TRUE, although the test never sets it,
		// so the traineeship list window must set that flag itself.
		assertTrue("the traineeship course is listed", waitForRow(traineeships, "Apprentice",
				(Course c) -> "APL".equals(c.getCode()) && Boolean.TRUE.equals(c.getIsTraineeship())) >= 0);
		close(traineeships);
	}

	/**
	 * A training package, a qualification and a module are committed, then each is found in its
	 * list, opened, edited and saved in turn.
	 */
	@Test
	public void ntisRecordsAreFoundOpenedAndSavedFromTheirLists() throws Exception {
		// The qualification and the module both belong to the package and are marked as offered,
		// so all three lists can show them.
		final CayenneContext context = ClientTestSupport.newContext();
		TrainingPackage trainingPackage = context.newObject(TrainingPackage.class);
		trainingPackage.setNationalISC("ZZT");
		trainingPackage.setTitle("Test package");
		Qualification qualification = context.newObject(Qualification.class);
		qualification.setNationalCode("ZZT10101");
		qualification.setTitle("Zeta certificate");
		qualification.setTrainingPackage(trainingPackage);
		qualification.setIsOffered(Boolean.TRUE);
		Module module = context.newObject(Module.class);
		module.setNationalCode("ZZTM1");
		module.setTitle("Zeta module");
		module.setTrainingPackage(trainingPackage);
		module.setIsOffered(Boolean.TRUE);
		commit(context);

		TrainingPackageListController packages = open(ActionsHub.OPEN_TRAINING_PACKAGES_ACTION, TrainingPackageListController.class);
		int row = waitForRow(packages, "ZZT", (TrainingPackage t) -> "Test package".equals(t.getTitle()));
		assertTrue(row >= 0);
		EditController<TrainingPackage> packageEditor = openRow(packages, row);
		set(packageEditor, "developer", "Zeta council");
		save(packageEditor);
		close(packages);

		QualificationListController qualifications = open(ActionsHub.OPEN_QUALIFICATIONS_ACTION, QualificationListController.class);
		row = waitForRow(qualifications, "Zeta", (Qualification q) -> "ZZT10101".equals(q.getNationalCode()));
		assertTrue(row >= 0);
		EditController<Qualification> qualificationEditor = openRow(qualifications, row);
		set(qualificationEditor, "fieldOfEducation", "0403");
		save(qualificationEditor);
		close(qualifications);

		ModuleListController modules = open(ActionsHub.OPEN_MODULES_ACTION, ModuleListController.class);
		row = waitForRow(modules, "Zeta", (Module m) -> "ZZTM1".equals(m.getNationalCode()));
		assertTrue(row >= 0);
		EditController<Module> moduleEditor = openRow(modules, row);
		set(moduleEditor, "fieldOfEducation", "0403");
		save(moduleEditor);
		close(modules);

		// Reads the module back through a new context, so the value comes from the database and
		// not from an object the editor still holds; get(0) throws if nothing was saved.
		List<?> saved = ClientTestSupport.newContext().performQuery(
				new SelectQuery(Module.class, ExpressionFactory.matchExp("nationalCode", "ZZTM1")));
		assertEquals("0403", ((Module) saved.get(0)).getFieldOfEducation());
	}

	/**
	 * Gives one new discount a concession type, a membership and the current classes through its
	 * edit window, then checks all three links in the database.
	 */
	@Test
	public void discountGetsAConcessionAMembershipAndAClass() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		ConcessionType concession = context.newObject(ConcessionType.class);
		concession.setName("Senior");
		concession.setIsEnabled(Boolean.TRUE);
		MembershipProduct membership = context.newObject(MembershipProduct.class);
		membership.setName("Gold member");
		membership.setSku("GOLD");
		// Ensures at least one class exists for the add-all-classes step further down.
		courseClass(context, EntityWindowsTest.course(context, "DISC"), "1");
		commit(context);

		DiscountListController list = open(ActionsHub.OPEN_DISCOUNTS_ACTION, DiscountListController.class);
		final DiscountEditController editor = (DiscountEditController) newRecord(list);
		set(editor, "name", "Seniors");
		set(editor, "discountType", DiscountType.PERCENT);
		set(editor, "code", "SEN");
		set(editor, DiscountEditController.DISCOUNT_VALUE, new java.math.BigDecimal("0.10"));
		set(editor, "discountPercent", new java.math.BigDecimal("0.10"));

		// add concession: the sheet's OK links the chosen type
		final SubrecordList concessions = subrecordList(editor.getFrame(), "discountConcessionTypes");
		assertNotNull(concessions);
		ClientTestSupport.onEdt(() -> {
			// Fires the property change the concession subrecord list would send when a user asks
			// to add one; "a" and "b" only fill the old and new value arguments.
			editor.propertyChange(new PropertyChangeEvent(concessions, DiscountEditController.ADD_CONCESSION_TYPE, "a", "b"));
			return null;
		});
		// Gives the sheet time to appear, because find makes one pass and returns null if the
		// sheet is not shown yet.
		Thread.sleep(500);
		final ConcessionTypeDialog dialog = ClientTestSupport.onEdt(() -> find(editor.getFrame(), ConcessionTypeDialog.class));
		assertNotNull("the concession sheet opens", dialog);
		ClientTestSupport.onEdt(() -> {
			// Selects the concession in the sheet before OK is pressed, so OK has a type to link.
			dialog.valueChanged(null, concession);
			ClientTestSupport.button(dialog, "OK").doClick();
			return null;
		});

		// add membership: a new discount membership edit window from the subrecord list
		final SubrecordList memberships = subrecordList(editor.getFrame(), "discountMemberships");
		assertNotNull(memberships);
		ClientTestSupport.onEdt(() -> {
			// The same simulated request, this time with SubrecordList.ADD_RECORD_ACTION, so it
			// opens a new discount membership window.
			editor.propertyChange(new PropertyChangeEvent(memberships, SubrecordList.ADD_RECORD_ACTION, "a", "b"));
			return null;
		});
		EditController<?> membershipEditor = null;
		// The loop keeps the last DiscountMembershipEditController listed, so the new window is
		// the one picked only when it is listed last.
		for (ViewController c : ClientTestSupport.controllerManager().getListControllersOfType(DiscountMembershipEditController.class)) {
			membershipEditor = (EditController<?>) c;
		}
		assertNotNull("the membership window opens", membershipEditor);
		set(membershipEditor, "membershipProduct", membershipEditor.getContext().localObject(membership));
		save(membershipEditor);

		// add all current classes
		DiscountAddClassController addClass = ClientTestSupport.onEdt(() -> new DiscountAddClassController(editor, editor.getContext()));
		ClientTestSupport.onEdt(() -> {
			// Fires the add command straight at the controller, in place of the button a user
			// would press.
			addClass.actionPerformed(new ActionEvent(addClass, ActionEvent.ACTION_PERFORMED, DiscountAddClassController.ACTION_ADD_CLASS_ADD));
			return null;
		});
		// One save writes the discount together with the concession, membership and class links
		// made above.
		save(editor);

		assertTrue("the discount is listed", waitForRow(list, "Senio", (Discount d) -> "Seniors".equals(d.getName())) >= 0);
		Discount discount = (Discount) ClientTestSupport.newContext().performQuery(
				new SelectQuery(Discount.class, ExpressionFactory.matchExp("name", "Seniors"))).get(0);
		assertEquals("Senior", discount.getDiscountConcessionTypes().get(0).getConcessionType().getName());
		assertEquals("GOLD", discount.getDiscountMemberships().get(0).getMembershipProduct().getSku());
		// At least one class is expected rather than exactly one, because classes committed by
		// other tests may also be current.
		assertTrue(discount.getCourseClasses().size() >= 1);
		close(list);
	}

	/**
	 * Commits a discount with one membership link that carries one relation type, opens that link
	 * directly in an edit window and saves it without changes. Exactly one relation-type row for
	 * "Parent" must remain, so saving again neither duplicates it nor drops it.
	 */
	@Test
	public void aDiscountsMembershipSavedAgainKeepsOneRowForItsRelationType() throws Exception {
		final CayenneContext context = ClientTestSupport.newContext();
		ContactRelationType parent = context.newObject(ContactRelationType.class);
		parent.setFromContactName("Parent");
		parent.setToContactName("Child");
		MembershipProduct membership = context.newObject(MembershipProduct.class);
		membership.setName("Family member");
		membership.setSku("FAM");
		Discount discount = context.newObject(Discount.class);
		discount.setName("Family");
		discount.setDiscountType(DiscountType.DOLLAR);
		final DiscountMembership link = context.newObject(DiscountMembership.class);
		link.setDiscount(discount);
		link.setMembershipProduct(membership);
		link.setApplyToMemberOnly(Boolean.FALSE);
		DiscountMembershipRelationType type = context.newObject(DiscountMembershipRelationType.class);
		type.setDiscountMembership(link);
		type.setContactRelationType(parent);
		commit(context);

		EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(link, null, false));
		save(editor);
		assertEquals(1, ClientTestSupport.newContext().performQuery(new SelectQuery(DiscountMembershipRelationType.class,
				ExpressionFactory.matchExp("contactRelationType.fromContactName", "Parent"))).size());
	}

	/**
	 * Depth-first, pre-order search like subrecordList's, returning the first descendant that is
	 * an instance of type, or null; the root itself is not tested.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				return (T) child;
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
