/*
 * Seeds a course, a class ending thirty days ahead, a student contact and a successful enrolment
 * with no invoice, then opens the Enrolments list, waits for that student's row and sends a
 * two-click mouse event to its first cell, expecting the enrolment's edit window to appear.
 * Seeding and every Swing call run through ClientTestSupport.onEdt, while the waits for the row
 * and for the window run on the test thread between them.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.ClientTestSupport;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.controller.ActionsHub;

import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A double-click on an enrolment in the Enrolments list opens its window, also for an enrolment
 * that has no invoice, as the XML import makes them.
 */
public class EnrolmentOpensByDoubleClickTest {

	@Test
	public void aDoubleClickOnAnEnrolmentOpensIt() throws Exception {
		ClientTestSupport.start();
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			Course course = EntityWindowsTest.course(context, "DBL");
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(course);
			courseClass.setCode("1");
			courseClass.setMaximumPlaces(10);
			// a current enrolment, which the list shows first
			courseClass.setEndDateTime(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
			Contact student = context.newObject(Contact.class);
			student.setFirstName("Dora");
			student.setLastName("Doubleclick");
			student.setIsStudent(Boolean.TRUE);
			Enrolment enrolment = context.newObject(Enrolment.class);
			// The enrolment takes the contact's student record, which is read only after the
			// contact is flagged as a student a line above.
			enrolment.setStudent(student.getStudent());
			enrolment.setCourseClass(courseClass);
			enrolment.setStatus(EnrolmentStatus.SUCCESS);
			// Nothing here makes an invoice, so the committed enrolment has none, which is the
			// case the test guards.
			context.commitChanges();
			return null;
		});
		final EnrolmentListController list = EntityWindowsTest.open(ActionsHub.OPEN_ENROLMENTS_ACTION, EnrolmentListController.class);
		final int row = EntityWindowsTest.waitForRow(list, "Doubleclick", (Enrolment e) -> "Dora".equals(e.getStudent().getContact().getFirstName()));
		assertTrue("the enrolment is listed", row >= 0);
		ClientTestSupport.onEdt(() -> {
			JTable table = list.getListView().getRecordScreenTable();
			// The row is selected before the click, as the first click of a real double-click
			// would leave it.
			table.setRowSelectionInterval(row, row);
			java.awt.Rectangle cell = table.getCellRect(row, 0, true);
			// Only a MOUSE_CLICKED event is dispatched, with a click count of 2 and the left
			// button, two pixels inside the top-left corner of the first cell.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
			return null;
		});
		EnrolmentEditController editor = ClientTestSupport.waitForController(EnrolmentEditController.class, 10000);
		assertNotNull("the enrolment window opens", editor);
		EntityWindowsTest.close(editor);
		EntityWindowsTest.close(list);
	}
}
