/*
 * Builds one VET data set for the whole class, in a year of its own. It has a site with a room, a
 * qualification and a unit, a course with one active class, and two students with passed outcomes,
 * of whom only the first has a disability and prior education recorded. Each test runs
 * ExportRunner into a new folder for that year, waits for the "Export result" dialog, closes it,
 * and checks the single folder that was created. resultMessage, assertRows and read are
 * package-visible and are also used by AvetmissClassExportTest. The files are checked as
 * fixed-width rows ended by CRLF.
 */
package ish.oncourse.util.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.OutcomeStatus;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Room;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;
import ish.persistence.CommonPreferenceController;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exports one VET class with two enrolled students through ExportRunner, as the AVETMISS export
 * dialog starts it, and checks the files written.
 */
public class ExportRunnerTest {

	/**
	 * Student numbers assigned by the server, filled in by createData and used to build the
	 * expected client ids.
	 */
	private static Long[] numbers = new Long[2];
	/**
	 * From and to span the whole chosen year and are passed to every ExportRunner as its date
	 * range.
	 */
	private static Date from;
	private static Date to;
	/**
	 * Unique per run; the qualification and course codes are derived from it, and the subject and
	 * outcome rows must contain it.
	 */
	private static String unitCode;

	@BeforeClass
	public static void createData() throws Exception {
		ClientTestSupport.start();
		// The NAT00010 and AQTF organisation rows are expected to start with the identifier and
		// college name set here.
		CommonPreferenceController pref = PreferenceController.getController();
		pref.setValueForKey("avetmiss.identifier", "90001");
		pref.setValueForKey("avetmiss.collegename", "Test College");
		pref.setValueForKey("avetmiss.type", "91");
		pref.setValueForKey("avetmiss.address.line1", "1 Main Street");
		pref.setValueForKey("avetmiss.address.line2", "Level 2");
		pref.setValueForKey("avetmiss.address.suburb", "Sydney");
		pref.setValueForKey("avetmiss.address.postcode", "2000");
		pref.setValueForKey("avetmiss.address.state", "01");

		// a year of its own, so no other test's classes fall into the range
		long unique = System.nanoTime();
		// Picks a year from 1950 to 1989 using the nanoTime remainder modulo 40; for example, a
		// remainder of 7 gives 1957.
		int year = 1950 + (int) (unique % 40);
		from = new GregorianCalendar(year, Calendar.JANUARY, 1).getTime();
		// Ends at the last second of the year, so a class ending on the final day still falls
		// within the range.
		to = new GregorianCalendar(year, Calendar.DECEMBER, 31, 23, 59, 59).getTime();
		Date start = new GregorianCalendar(year, Calendar.MARCH, 1).getTime();
		Date end = new GregorianCalendar(year, Calendar.JUNE, 30).getTime();
		// For example, unique = 123456789012 gives 123456789 after the division, 56789 after the
		// modulo, and so the code "TST56789".
		unitCode = "TST" + (unique / 1000 % 100000L);

		CayenneContext context = ClientTestSupport.newContext();
		Site site = context.newObject(Site.class);
		site.setName("Export site " + unique);
		site.setIsAdministrationCentre(true);
		site.setSuburb("Sydney");
		site.setPostcode("2000");
		site.setState("NSW");
		Room room = context.newObject(Room.class);
		room.setName("Room 1");
		room.setSite(site);

		Qualification qualification = context.newObject(Qualification.class);
		qualification.setNationalCode("Q" + unitCode);
		qualification.setTitle("Certificate III in Testing");
		qualification.setLevel("Certificate III");
		qualification.setFieldOfEducation("0803");
		qualification.setIsOffered(true);
		Module module = context.newObject(Module.class);
		module.setNationalCode(unitCode);
		module.setTitle("Test a unit");
		module.setIsModule(false);
		module.setIsOffered(true);
		module.setFieldOfEducation("080301");
		module.setNominalHours(new BigDecimal("20"));

		Course course = context.newObject(Course.class);
		course.setCode("C" + unitCode);
		course.setName("Testing course");
		course.setQualification(qualification);
		course.setIsVET(true);
		course.setIsSufficientForQualification(true);
		course.addToModules(module);
		CourseClass courseClass = context.newObject(CourseClass.class);
		courseClass.setCode("1");
		courseClass.setCourse(course);
		courseClass.setRoom(room);
		courseClass.setStartDateTime(start);
		courseClass.setEndDateTime(end);
		courseClass.setMaximumPlaces(10);
		courseClass.setIsActive(true);
		courseClass.setIsCancelled(false);
		courseClass.setFeeExGst(new Money("100"));

		Student[] students = new Student[2];
		// The two students differ in sex, birth day and street, and in the disability and prior
		// education recorded below.
		for (int i = 0; i < 2; i++) {
			Contact contact = context.newObject(Contact.class);
			contact.setIsCompany(false);
			contact.setFirstName("Student" + i);
			contact.setLastName("Export");
			contact.setIsMale(i == 0);
			contact.setBirthDate(new GregorianCalendar(1930, Calendar.JANUARY, 1 + i).getTime());
			contact.setStreet("1" + i + " George Street");
			contact.setSuburb("Sydney");
			contact.setPostcode("2000");
			contact.setState("NSW");
			contact.setIsStudent(true);
			Student student = contact.getStudent();
			students[i] = student;
			// the first student has a disability and prior education, the second neither
			if (i == 0) {
				student.setDisabilityType(AvetmissStudentDisabilityType.HEARING);
				student.setPriorEducationCode(AvetmissStudentPriorEducation.CERTIFICATE_III);
			} else {
				student.setDisabilityType(AvetmissStudentDisabilityType.NONE);
				student.setPriorEducationCode(AvetmissStudentPriorEducation.NONE);
			}

			Enrolment enrolment = context.newObject(Enrolment.class);
			enrolment.setStudent(student);
			enrolment.setCourseClass(courseClass);
			enrolment.setStatus(EnrolmentStatus.SUCCESS);
			// Relies on the new enrolment already holding an outcome, which is marked as passed.
			enrolment.getOutcomes().get(0).setStatus(OutcomeStatus.STATUS_ASSESSABLE_PASS);
		}
		context.commitChanges();
		// the server numbers the new students
		CayenneContext check = ClientTestSupport.newContext();
		for (int i = 0; i < 2; i++) {
			// Read through a fresh context after the commit, because the numbers come from the
			// server; a missing number stops the class here.
			numbers[i] = ((Student) check.localObject(students[i].getObjectId(), null)).getStudentNumber();
			assertNotNull("student number", numbers[i]);
		}
	}

	@Test
	public void dateRangeExportWritesEveryNatFile() throws Exception {
		// The PLAIN jurisdiction writes the full NAT set; each assertRows checks the row count and
		// the fixed width of every row.
		File folder = export(ExportJurisdiction.PLAIN);

		assertRows(folder, "NAT00010.txt", 1, 448);
		assertRows(folder, "NAT00020.txt", 1, 180);
		assertRows(folder, "NAT00030.txt", 1, 130);
		assertRows(folder, "NAT00060.txt", 1, 124);
		List<String> clients = assertRows(folder, "NAT00080.txt", 2, 164);
		assertRows(folder, "NAT00085.txt", 2, 390);
		// only the student with a disability and only the one with prior education get a row
		assertEquals(pad(numbers[0], 10) + "11", assertRows(folder, "NAT00090.txt", 1, 12).get(0));
		// The student number padded to ten characters is followed by the row's code, which makes
		// up the 13-character width.
		assertEquals(pad(numbers[0], 10) + "514", assertRows(folder, "NAT00100.txt", 1, 13).get(0));
		List<String> outcomes = assertRows(folder, "NAT00120.txt", 2, 92);
		assertRows(folder, "NAT00130.txt", 2, 35);

		// The organisation row starts with the identifier padded to 10, the college name padded to
		// 100, and then the type preference.
		assertTrue(read(folder, "NAT00010.txt").startsWith(pad("90001", 10) + pad("Test College", 100) + "91"));
		// the delivery location of every outcome is in 020, the subject in 060
		String locationId = read(folder, "NAT00020.txt").substring(10, 20);
		String subjects = read(folder, "NAT00060.txt");
		for (String outcome : outcomes) {
			assertEquals(locationId, outcome.substring(0, 10));
			assertEquals(pad(unitCode, 12), outcome.substring(20, 32));
			// The subject row holds the unit code, padded to 12, after one leading character.
			assertEquals(pad(unitCode, 12), subjects.substring(1, 13));
			// outcome 20, rounded hours, the class's funding source: domestic full fee
			assertEquals("20" + "0020" + "20", outcome.substring(60, 62) + outcome.substring(62, 66) + outcome.substring(66, 68));
		}
		List<String> clientIds = new ArrayList<String>();
		for (String client : clients) {
			// Client ids are the first ten characters of each client row, padded as pad produces
			// them.
			clientIds.add(client.substring(0, 10));
		}
		assertTrue(clientIds.contains(pad(numbers[0], 10)));
		assertTrue(clientIds.contains(pad(numbers[1], 10)));
	}

	@Test
	public void aqtfExportWritesItsThreeFiles() throws Exception {
		File folder = export(ExportJurisdiction.AQTF);

		// The AQTF jurisdiction writes only its three files into the folder.
		assertEquals(3, folder.list().length);
		// The whole 128-character row is compared: 10 + 100 + 3 × 6 = 128.
		assertEquals(pad("90001", 10) + pad("Test College", 100) + "000002" + "000002" + "000002",
				assertRows(folder, "AQTF_Organisation.txt", 1, 128).get(0));
		// Only the last 18 characters of the qualification row are checked.
		assertTrue(assertRows(folder, "AQTF_Qualifications.txt", 1, 128).get(0).endsWith("000002" + "000002" + "000002"));
		// 12 + 100 + 4 × 6 = 136 characters, the width asserted for the units row.
		assertEquals(pad(unitCode, 12) + pad("Test a unit", 100) + "000002" + "000002" + "000000" + "000000",
				assertRows(folder, "AQTF_Units.txt", 1, 136).get(0));
	}

	/**
	 * Runs the export into a new folder, closes its result message and returns the folder it made.
	 */
	private static File export(ExportJurisdiction jurisdiction) throws Exception {
		File destination = new File("target/avetmiss-export-" + System.nanoTime());
		destination.mkdirs();
		ExportRunner runner = new ExportRunner(destination.getAbsolutePath(), from, to, true, false, jurisdiction);
		// The runner works on its own thread. The loop below checks for the result dialog every
		// 100 ms until it appears, the thread ends, or a minute passes.
		runner.start();
		JDialog message = null;
		long end = System.currentTimeMillis() + 60000;
		// If the thread ends before the dialog is seen, the loop exits with message still null and
		// the assertion below fails.
		while (message == null && runner.isAlive() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			message = resultMessage();
		}
		assertNotNull("no export result message", message);
		final JDialog shown = message;
		// Disposed on the event thread, as Swing requires for window changes.
		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				shown.dispose();
				return null;
			}
		});
		// Waits up to 10 seconds for the runner thread to end before the folder is listed.
		runner.join(10000);
		File[] folders = destination.listFiles();
		// The export makes one subfolder under the fresh destination, and that subfolder holds the
		// files.
		assertEquals(1, folders.length);
		return folders[0];
	}

	/**
	 * Scans every window in the JVM and returns the first visible JDialog titled "Export result",
	 * or null.
	 */
	static JDialog resultMessage() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isVisible() && "Export result".equals(((JDialog) window).getTitle())) {
				return (JDialog) window;
			}
		}
		return null;
	}

	/**
	 * Checks the file has the number of rows, each of the width and ended by CRLF.
	 * 
	 * @return the rows
	 */
	static List<String> assertRows(File folder, String name, int rows, int width) throws IOException {
		String text = read(folder, name);
		assertTrue(name + " does not end with CRLF", text.endsWith("\r\n"));
		// Strips the final CRLF and splits on CRLF with limit -1, so empty rows still count. For
		// example, "AB\r\nCD\r\n" becomes "AB\r\nCD", which gives two rows.
		String[] lines = text.substring(0, text.length() - 2).split("\r\n", -1);
		assertEquals(name + " rows", rows, lines.length);
		List<String> result = new ArrayList<String>();
		for (String line : lines) {
			assertEquals(name + " width of '" + line + "'", width, line.length());
			// A lone CR or LF inside a row is not caught by the split, so it is checked here.
			assertTrue(name + " has a bare line feed", line.indexOf('\n') < 0 && line.indexOf('\r') < 0);
			result.add(line);
		}
		return result;
	}

	static String read(File folder, String name) throws IOException {
		File file = new File(folder, name);
		// The array is sized to the whole file; the loop keeps reading because a single read call
		// may return fewer bytes than asked.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
		} finally {
			in.close();
		}
		// ISO-8859-1 maps each byte to one character, so row lengths equal byte counts in the
		// width checks.
		return new String(data, "ISO-8859-1");
	}

	/**
	 * Right-pads with spaces up to width and returns longer values unchanged; for example,
	 * pad("90001", 10) gives "90001" followed by five spaces, and a null value becomes "null".
	 */
	static String pad(Object value, int width) {
		StringBuilder b = new StringBuilder(String.valueOf(value));
		while (b.length() < width) {
			b.append(' ');
		}
		return b.toString();
	}
}
