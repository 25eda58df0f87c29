/*
 * Drives the desktop client end to end. It sets AVETMISS preferences, creates a VET course with
 * three classes that each have one enrolled, passed student, opens the Classes list, and waits
 * until the quick search shows all three. It then highlights the two classes not coded "3" and
 * clicks the cog menu's export item. Next it finds the export sheet inside the list's window,
 * checks that its path matches the preference, triggers its save control, and waits for the result
 * message. Finally it reads the NAT files in the one new folder, which must hold rows for the two
 * highlighted classes' students. Swing work runs through ClientTestSupport.onEdt, while the test
 * thread polls with deadlines.
 */
package ish.oncourse.util.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Student;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.entity.ClassListController;
import ish.persistence.CommonPreferenceController;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Three VET classes with a student each; two are highlighted in the Classes list and exported
 * through its cog menu.
 */
public class AvetmissClassExportTest {

	@Test
	public void highlightedClassesAreExportedFromTheClassListCog() throws Exception {
		ClientTestSupport.start();
		// A five-digit suffix from the clock makes the course, module and qualification codes
		// differ between runs, so the quick search picks up this run's classes.
		final String code = "HX" + (System.nanoTime() / 1000 % 100000L);
		// Absolute, because the dialog's path is later compared with this file's getPath.
		File destination = new File("target/avetmiss-classes-" + System.nanoTime()).getAbsoluteFile();
		destination.mkdirs();
		// Preferences and data are written on the event thread; the export path set here is the
		// one the dialog is expected to show.
		final Long[] numbers = ClientTestSupport.onEdt(() -> {
			CommonPreferenceController pref = PreferenceController.getController();
			pref.setValueForKey("avetmiss.identifier", "90002");
			pref.setValueForKey("avetmiss.collegename", "Class College");
			pref.setValueForKey("avetmiss.type", "91");
			pref.setValueForKey("avetmiss.address.line1", "2 Main Street");
			pref.setValueForKey("avetmiss.address.line2", "Level 1");
			pref.setValueForKey("avetmiss.address.suburb", "Sydney");
			pref.setValueForKey("avetmiss.address.postcode", "2000");
			pref.setValueForKey("avetmiss.address.state", "01");
			pref.setAvetmissExportPath(destination);
			return createClasses(code);
		});

		ClientTestSupport.onEdt(() -> {
			// Opens the Classes list through the shared action; the controller appears
			// asynchronously, so the test waits for it below.
			ActionsHub.OPEN_COURSE_CLASSES_ACTION.actionPerformed(null);
			return null;
		});
		final ClassListController list = ClientTestSupport.waitForController(ClassListController.class, 30000);
		assertNotNull(list);
		// Filters the list by the course name shared by the three classes.
		list.setQuickSearchText("Course " + code);
		long end = System.currentTimeMillis() + 30000;
		// Polls until selectedRecords reports three classes or 30 seconds pass, refreshing the
		// list and reading the count on the event thread each round.
		while (ClientTestSupport.onEdt(() -> list.selectedRecords().size()) != 3 && System.currentTimeMillis() < end) {
			list.updateList();
			Thread.sleep(700);
		}
		ClientTestSupport.onEdt(() -> {
			JTable table = list.getListView().getRecordScreenTable();
			// Clears any selection, then highlights every row whose class code is not "3". The
			// indexes taken from selectedRecords are used as table row indexes, so the two orders
			// must agree.
			table.clearSelection();
			List<CourseClass> rows = list.selectedRecords();
			for (int i = 0; i < rows.size(); i++) {
				if (!"3".equals(rows.get(i).getCode())) {
					table.addRowSelectionInterval(i, i);
				}
			}
			JMenuItem export = null;
			for (JMenuItem item : list.getCogMenuItems()) {
				// The label carries the number of highlighted classes, so finding this exact text
				// also shows that two are highlighted; null entries are skipped and the last match
				// wins.
				if (item != null && "Export AVETMISS for 2 classes...".equals(item.getText())) {
					export = item;
				}
			}
			assertNotNull("the cog offers the export", export);
			assertTrue(export.isEnabled());
			export.doClick();
			return null;
		});
		// the dialog is a sheet that shows on the list's window
		ExportView view = null;
		end = System.currentTimeMillis() + 10000;
		// Searches the list window's component tree for the ExportView every 100 ms, for up to 10
		// seconds.
		while ((view = ClientTestSupport.onEdt(() -> find(list.getFrame(), ExportView.class))) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotNull("the export dialog opens", view);
		final ViewController dialog = view.getViewController();
		// Compared as strings, so a missing value reads as "null" and fails.
		assertEquals(destination.getPath(), ClientTestSupport.onEdt(() -> String.valueOf(dialog.getValueForKey(AvetmissController.EXPORT_PATH))));
		ClientTestSupport.onEdt(() -> {
			// Finds the save control in the dialog's control panel and sends the dialog the action
			// event that control would fire, which starts the export.
			Component proceed = ClientTestSupport.component(dialog.getControlPanel(), ViewController.CONTROL_PANEL_SAVE_PROPERTY);
			dialog.actionPerformed(new ActionEvent(proceed, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
		JDialog message = null;
		end = System.currentTimeMillis() + 60000;
		// Reuses ExportRunnerTest's lookup of the visible result dialog and allows the export up
		// to a minute.
		while ((message = ExportRunnerTest.resultMessage()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertNotNull("no export result message", message);
		final JDialog shown = message;
		ClientTestSupport.onEdt(() -> {
			// Closing the message and the list keeps these windows out of the tests that run
			// afterwards.
			shown.dispose();
			list.dispose();
			return null;
		});

		// The export writes into one new subfolder of the destination, and exactly one is
		// expected.
		File[] folders = destination.listFiles();
		assertEquals(1, folders.length);
		File folder = folders[0];
		List<String> students = new ArrayList<String>();
		// Each 164-character client row starts with a ten-character client id, which here is the
		// student number, padded with spaces.
		for (String client : ExportRunnerTest.assertRows(folder, "NAT00080.txt", 2, 164)) {
			students.add(client.substring(0, 10).trim());
		}
		List<String> exported = Arrays.asList(String.valueOf(numbers[0]), String.valueOf(numbers[1]));
		assertTrue(students.containsAll(exported));
		ExportRunnerTest.assertRows(folder, "NAT00085.txt", 2, 390);
		for (String outcome : ExportRunnerTest.assertRows(folder, "NAT00120.txt", 2, 92)) {
			// Characters 10 to 20 of each 92-character outcome row hold the client id, which must
			// belong to one of the two exported students.
			assertTrue(outcome, exported.contains(outcome.substring(10, 20).trim()));
		}
	}

	/**
	 * @return the student numbers of the three classes' students, as the server gave them
	 */
	private static Long[] createClasses(String code) {
		// All three classes share these dates and one course, so they differ only by class code
		// and student.
		Date start = new GregorianCalendar(2100, Calendar.MARCH, 1).getTime();
		Date end = new GregorianCalendar(2100, Calendar.JUNE, 30).getTime();
		CayenneContext context = ClientTestSupport.newContext();
		Module module = context.newObject(Module.class);
		module.setNationalCode(code);
		module.setTitle("Unit " + code);
		module.setIsModule(false);
		module.setIsOffered(true);
		module.setNominalHours(new BigDecimal("10"));
		Course course = context.newObject(Course.class);
		course.setCode(code);
		course.setName("Course " + code);
		course.setIsVET(true);
		Qualification qualification = context.newObject(Qualification.class);
		qualification.setNationalCode("Q" + code);
		qualification.setTitle("Certificate in " + code);
		qualification.setIsOffered(true);
		course.setQualification(qualification);
		course.addToModules(module);
		Student[] students = new Student[3];
		// Each pass creates the class coded i + 1 together with its own student, enrolled with
		// status SUCCESS, so numbers[0] and numbers[1] belong to the two highlighted classes.
		for (int i = 0; i < 3; i++) {
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCode(String.valueOf(i + 1));
			courseClass.setCourse(course);
			courseClass.setStartDateTime(start);
			courseClass.setEndDateTime(end);
			courseClass.setMaximumPlaces(10);
			courseClass.setFeeExGst(new Money("100"));
			Contact contact = context.newObject(Contact.class);
			contact.setFirstName("Student" + i);
			contact.setLastName(code);
			contact.setIsStudent(true);
			// Relies on setIsStudent(true) having given the contact a Student to return here.
			students[i] = contact.getStudent();
			Enrolment enrolment = context.newObject(Enrolment.class);
			enrolment.setStudent(students[i]);
			enrolment.setCourseClass(courseClass);
			enrolment.setStatus(EnrolmentStatus.SUCCESS);
			// Relies on the new enrolment already holding at least one outcome, which is marked as
			// passed.
			enrolment.getOutcomes().get(0).setStatus(OutcomeStatus.STATUS_ASSESSABLE_PASS);
		}
		context.commitChanges();
		// Student numbers are read from a fresh context after the commit, since the server assigns
		// them.
		CayenneContext check = ClientTestSupport.newContext();
		Long[] numbers = new Long[3];
		for (int i = 0; i < 3; i++) {
			numbers[i] = ((Student) check.localObject(students[i].getObjectId(), null)).getStudentNumber();
		}
		return numbers;
	}

	/**
	 * Depth-first search that returns the first component of the type in the order of
	 * getComponents. Each child is tested before its own children are searched, and null is
	 * returned when nothing matches.
	 */
	private static <T> T find(Container root, Class<T> type) {
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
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
