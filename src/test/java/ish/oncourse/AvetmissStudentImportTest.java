/*
 * Writes fixed-width client and postal text files into a new folder under target/, runs
 * AvetmissStudentImport over that folder against the in-JVM server that ClientTestSupport starts,
 * and reads the saved students back through a second context to check each field. The pad, write,
 * clientLine and postalLine helpers build each record column by column, so the tests pass only if
 * the importer reads the same column positions. One test joins a client to its postal record by
 * id. One checks that a bad birth date fails only its own client. One checks that a folder without
 * either file is refused with an IOException.
 */
package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.cayenne.AvetmissStudentEnglishProficiency;
import ish.oncourse.cayenne.AvetmissStudentIndigenousStatus;
import ish.oncourse.cayenne.AvetmissStudentLabourStatus;
import ish.oncourse.cayenne.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Students from AVETMISS client (NAT00080) and postal (NAT00085) files.
 */
public class AvetmissStudentImportTest {

	/**
	 * Runs once, before any test of this class builds a context: it starts the shared server and
	 * logs the admin in.
	 */
	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Right-pads with spaces up to the width and never cuts: pad("2000", 4) stays "2000" and
	 * pad("Sydney", 50) gains 44 spaces. A value longer than the width is returned whole, and
	 * every later column moves along by the excess.
	 */
	private static String pad(String value, int width) {
		StringBuilder b = new StringBuilder(value);
		while (b.length() < width) {
			b.append(' ');
		}
		return b.toString();
	}

	/**
	 * Each line ends in CR LF and is encoded as ISO-8859-1, one byte per character, so a width
	 * counted in characters is also a width in bytes.
	 */
	private static void write(File file, String... lines) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		for (String line : lines) {
			out.write((line + "\r\n").getBytes("ISO-8859-1"));
		}
		out.close();
	}

	/**
	 * Short form for tests that check none of the coded fields. School level, indigenous status,
	 * language, labour status, country and English proficiency get fixed "@" strings of widths 2,
	 * 1, 4, 2, 4 and 1.
	 */
	private static String clientLine(String id, String nameForEncryption, String sex, String birthDate, String postcode, String suburb) {
		return clientLine(id, nameForEncryption, "@@", sex, birthDate, postcode, "@", "@@@@", "@@", "@@@@", "@", suburb);
	}

	private static String clientLine(String id, String nameForEncryption, String schoolLevel, String sex, String birthDate, String postcode,
			String indigenous, String language, String labour, String country, String english, String suburb) {
		// The order is id (10), name for encryption (60), school level (2), four "@", sex (1),
		// birth date ddMMyyyy (8), postcode (4), indigenous (1), language (4), labour (2), country
		// (4), "@", "@", "N", English (1) and suburb (50), 154 characters in all. Only id, name,
		// postcode and suburb are padded, so the coded arguments must already have their exact
		// widths.
		return pad(id, 10) + pad(nameForEncryption, 60) + schoolLevel + "@@@@" + sex + birthDate + pad(postcode, 4) + indigenous + language
				+ labour + country + "@" + "@" + "N" + english + pad(suburb, 50);
	}

	private static String postalLine(String id, String first, String last, String number, String street, String suburb, String postcode,
			String state, String email) {
		// The fields are id (10), 4 blanks, first name (40), last name (40), 50 and 30 blanks,
		// street number (15), street (70), 22 blanks, suburb (50), postcode (4), state (2), three
		// runs of 20 blanks and email (80), which makes 477 characters.
		return pad(id, 10) + pad("", 4) + pad(first, 40) + pad(last, 40) + pad("", 50) + pad("", 30) + pad(number, 15) + pad(street, 70)
				+ pad("", 22) + pad(suburb, 50) + pad(postcode, 4) + pad(state, 2) + pad("", 20) + pad("", 20) + pad("", 20) + pad(email, 80);
	}

	@Test
	public void importsJoinedClientsAndClientsOfOneFile() throws Exception {
		// The nanoTime in the folder name keeps the files of each test apart from the files of
		// other tests and earlier runs.
		File dir = new File("target/avetmiss-import-" + System.nanoTime());
		dir.mkdirs();
		// Student numbers come from the clock so that they differ from run to run. With nanoTime %
		// 1000000 = 123456, the first number is 900000000 + 1234560 = 901234560 and the second is
		// 901234561. Because of the factor 10, every first number ends in 0 and its +1 partner in
		// 1, so no pair overlaps another.
		long first = 900000000L + (System.nanoTime() % 1000000L) * 10;
		String joined = String.valueOf(first);
		String clientOnly = String.valueOf(first + 1);
		// Both clients go into NAT00080, but only the first gets a NAT00085 postal line under the
		// same id.
		write(new File(dir, "NAT00080.txt"), clientLine(joined, "Citizen, Jane", "12", "F", "17031985", "2000", "4", "1201", "01", "1101", "1",
				"Sydney"), clientLine(clientOnly, "Bloggs, Joe", "08", "M", "01011990", "3000", "1", "7104", "06", "6101", "3", "Melbourne"));
		write(new File(dir, "NAT00085.txt"), postalLine(joined, "Jane", "Citizen", "12", "George Street", "Sydney", "2000", "01", "jane@example.com"));

		CayenneContext context = ClientTestSupport.newContext();
		AvetmissStudentImport studentImport = new AvetmissStudentImport(context);
		// Both clients count as imported, with or without a postal record, and no failures or log
		// text are expected.
		assertEquals(2, studentImport.importFolder(dir));
		assertEquals(0, studentImport.getFailed());
		assertEquals("", studentImport.getLog());

		// A fresh context reads what the import committed, not objects already held by the
		// import's own context.
		CayenneContext check = ClientTestSupport.newContext();
		Contact jane = student(check, first).getContact();
		assertEquals("Jane", jane.getFirstName());
		assertEquals("Citizen", jane.getLastName());
		// The street number and the street from the postal line are joined with one space.
		assertEquals("12 George Street", jane.getStreet());
		assertEquals("Sydney", jane.getSuburb());
		assertEquals("2000", jane.getPostcode());
		assertEquals("NSW", jane.getState());
		assertEquals("jane@example.com", jane.getEmail());
		assertEquals(Boolean.FALSE, jane.getIsMale());
		// The date is formatted back with the same ddMMyyyy pattern, so only day, month and year
		// are compared.
		assertEquals("17031985", new SimpleDateFormat("ddMMyyyy").format(jane.getBirthDate()));
		assertEquals(Boolean.FALSE, jane.getStudent().getIsStillAtSchool());
		assertNull(jane.getStudent().getYearSchoolCompleted());
		// The coded fields of the first client line map to values here: school level "12",
		// indigenous "4", labour "01" and English "1" give enums, and language "1201" and country
		// "1101" are resolved to named records.
		assertEquals(AvetmissStudentSchoolLevel.COMPLETED_YEAR_12, jane.getStudent().getHighestSchoolLevel());
		assertEquals(AvetmissStudentIndigenousStatus.NEITHER, jane.getStudent().getIndigenousStatus());
		assertEquals(AvetmissStudentLabourStatus.FULL_TIME, jane.getStudent().getLabourForceStatus());
		assertEquals(AvetmissStudentEnglishProficiency.VERY_WELL, jane.getStudent().getEnglishProficiency());
		assertEquals("English", jane.getStudent().getLanguage().getName());
		assertEquals("Australia", jane.getStudent().getCountryOfBirth().getName());

		// only in the client file: the name comes from the name for encryption
		Contact joe = student(check, first + 1).getContact();
		// The name for encryption has the form last name, comma, first name, and it is split into
		// the two fields.
		assertEquals("Joe", joe.getFirstName());
		assertEquals("Bloggs", joe.getLastName());
		assertEquals(Boolean.TRUE, joe.getIsMale());
		assertEquals("Melbourne", joe.getSuburb());
		assertEquals(AvetmissStudentSchoolLevel.COMPLETED_YEAR_8_OR_BELOW, joe.getStudent().getHighestSchoolLevel());
		assertEquals(AvetmissStudentIndigenousStatus.ABORIGINAL, joe.getStudent().getIndigenousStatus());
		assertEquals(AvetmissStudentLabourStatus.UNEMPLOYED_SEEKING_FULL_TIME, joe.getStudent().getLabourForceStatus());
		assertEquals(AvetmissStudentEnglishProficiency.NOT_WELL, joe.getStudent().getEnglishProficiency());
		assertEquals("Mandarin", joe.getStudent().getLanguage().getName());
		assertEquals("China", joe.getStudent().getCountryOfBirth().getName());
	}

	@Test
	public void badDateFailsOnlyThatClient() throws Exception {
		File dir = new File("target/avetmiss-import-" + System.nanoTime());
		dir.mkdirs();
		long first = 800000000L + (System.nanoTime() % 1000000L) * 10;
		// The first birth date, 31021985, is the 31st of February, which is not a real date;
		// 28021985 is a real one.
		write(new File(dir, "NAT00080.txt"), clientLine(String.valueOf(first), "Bad, Date", "F", "31021985", "2000", "Sydney"),
				clientLine(String.valueOf(first + 1), "Good, Date", "F", "28021985", "2000", "Sydney"));

		AvetmissStudentImport studentImport = new AvetmissStudentImport(ClientTestSupport.newContext());
		// Only the good client counts as imported and the bad one as failed, so one failing line
		// does not stop the rest of the file.
		assertEquals(1, studentImport.importFolder(dir));
		assertEquals(1, studentImport.getFailed());
		// The log must name the failed client's id; if the check fails, the whole log is the
		// assertion message.
		assertTrue(studentImport.getLog(), studentImport.getLog().contains(String.valueOf(first)));
		assertEquals("Good", student(ClientTestSupport.newContext(), first + 1).getContact().getLastName());
	}

	@Test(expected = IOException.class)
	public void folderWithoutFilesIsRefused() throws Exception {
		File dir = new File("target/avetmiss-import-" + System.nanoTime());
		dir.mkdirs();
		// With neither file in the folder, importFolder must throw the IOException that the
		// annotation expects.
		new AvetmissStudentImport(ClientTestSupport.newContext()).importFolder(dir);
	}

	private static Student student(CayenneContext context, long number) {
		// Looks the student up by studentNumber and asserts exactly one match, so a missing import
		// or a duplicate fails here and not in a later assertion.
		List<?> students = context.performQuery(new SelectQuery(Student.class, ExpressionFactory.matchExp("studentNumber", number)));
		assertEquals(1, students.size());
		return (Student) students.get(0);
	}
}
