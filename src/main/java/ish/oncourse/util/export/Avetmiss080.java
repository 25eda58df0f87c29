/*
 * Writes each student as one fixed-width client row, field by field, through the padding helpers
 * of AvetmissExport. setStudents must be called before runExport, which otherwise refuses and logs
 * a stack trace. setInternationalStudents and setExportDate are optional and default to no
 * students and the current time. The export date's year caps the school completion year that can
 * be written.
 */
package ish.oncourse.util.export;

import ish.oncourse.cayenne.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.AvetmissStudentEnglishProficiency;
import ish.oncourse.cayenne.AvetmissStudentIndigenousStatus;
import ish.oncourse.cayenne.AvetmissStudentLabourStatus;
import ish.oncourse.cayenne.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.AvetmissStudentSchoolLevel;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Writes the client file NAT00080.txt, one CRLF-ended row of 164 characters per student. Values
 * that are not stated are written as '@' characters; international students get the overseas
 * postcode OSPC.
 */
public class Avetmiss080 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss080.class);
	private Collection<Student> students;
	/**
	 * An empty default lets the postcode check call contains without the setter having been
	 * called; the setter may still store null, which that check tests for.
	 */
	private Collection<Student> internationalStudents = Collections.emptySet();
	/**
	 * Only its year is read, to bound the year school was completed.
	 */
	private Calendar exportDate = Calendar.getInstance();

	public Avetmiss080(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00080.txt");
		// Null marks the students as not set, so runExport refuses until the caller supplies them.
		setStudents(null);
	}

	public void setStudents(Collection<Student> students) {
		this.students = students;
	}

	public void setInternationalStudents(Collection<Student> internationalStudents) {
		this.internationalStudents = internationalStudents;
	}

	public void setExportDate(Calendar exportDate) {
		this.exportDate = exportDate;
	}

	@Override
	public boolean runExport() {
		if (students == null) {
			logger.error("Students not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	/**
	 * Exports Client information as required for AVETMISS Validation and Statistical Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		for (Student student : students) {
			if (student == null) {
				continue;
			}
			Contact contact = student.getContact();
			// The string overload of padField pads on the right with spaces, so number 42 becomes
			// "42" and eight spaces rather than zero-filled.
			out.write(padField(10, student.getStudentNumber().toString()));
			// defaultString turns a null name part into "", so a contact with only first name Ann
			// gives ", Ann"; the result is cut to 60.
			out.write(padField(60, StringUtils.defaultString(contact.getLastName()) + ", " + StringUtils.defaultString(contact.getFirstName())));

			AvetmissStudentSchoolLevel schoolLevel = student.getHighestSchoolLevel();
			if (schoolLevel == null || AvetmissStudentSchoolLevel.NOT_STATED.equals(schoolLevel)) {
				out.write(padField(2, "@@"));
			} else {
				out.write(padField(2, schoolLevel.getDatabaseValue()));
			}
			// a year after the year of the export cannot have been completed
			Integer year = student.getYearSchoolCompleted();
			// Zero, negative and future years, and students who did not go to school, get "@@@@";
			// a null schoolLevel only fails the last test.
			if (year == null || year.intValue() <= 0 || year.intValue() > exportDate.get(Calendar.YEAR)
					|| AvetmissStudentSchoolLevel.DID_NOT_GO_TO_SCHOOL.equals(schoolLevel)) {
				out.write(padField(4, "@@@@"));
			} else {
				// The int overload zero-fills, so 998 becomes "0998".
				out.write(padField(4, year.intValue()));
			}

			if (contact.getIsMale() == null) {
				out.write(padField(1, "@"));
			} else {
				out.write(padField(1, contact.getIsMale() ? "M" : "F"));
			}
			if (contact.getBirthDate() == null) {
				out.write(padField(8, "@@@@@@@@"));
			} else {
				// The inherited ddMMyyyy format always yields exactly eight characters.
				out.write(padField(8, dateFormatter.format(contact.getBirthDate())));
			}
			// Tested first, so OSPC replaces even a filled-in postcode.
			if (internationalStudents != null && internationalStudents.contains(student)) {
				out.write(padField(4, "OSPC"));
			} else if (StringUtils.isBlank(contact.getPostcode())) {
				out.write(padField(4, "@@@@"));
			} else {
				// Trimmed so " 2000 " fits the four characters as "2000".
				out.write(padField(4, contact.getPostcode().trim()));
			}

			AvetmissStudentIndigenousStatus indigenous = student.getIndigenousStatus();
			if (indigenous == null || AvetmissStudentIndigenousStatus.NOT_STATED.equals(indigenous)) {
				out.write(padField(1, "@"));
			} else {
				out.write(padField(1, indigenous.getDatabaseValue()));
			}
			if (student.getLanguage() == null || StringUtils.isBlank(student.getLanguage().getAbsCode())) {
				out.write(padField(4, "@@@@"));
			} else {
				out.write(padField(4, student.getLanguage().getAbsCode().trim()));
			}
			AvetmissStudentLabourStatus labour = student.getLabourForceStatus();
			if (labour == null || AvetmissStudentLabourStatus.NOT_STATED.equals(labour)) {
				out.write(padField(2, "@@"));
			} else {
				out.write(padField(2, labour.getDatabaseValue()));
			}
			if (student.getCountryOfBirth() == null || student.getCountryOfBirth().getSaccCode() == null) {
				out.write(padField(4, "@@@@"));
			} else {
				out.write(padField(4, student.getCountryOfBirth().getSaccCode()));
			}

			AvetmissStudentDisabilityType disability = student.getDisabilityType();
			if (disability == null || AvetmissStudentDisabilityType.NOT_STATED.equals(disability)) {
				out.write(padField(1, "@"));
			} else {
				// Any type other than NONE becomes Y; the type itself is written by the disability
				// file.
				out.write(padField(1, AvetmissStudentDisabilityType.NONE.equals(disability) ? "N" : "Y"));
			}
			AvetmissStudentPriorEducation priorEducation = student.getPriorEducationCode();
			// Unlike the other coded fields, only null gives "@" here.
			if (priorEducation == null) {
				out.write(padField(1, "@"));
			} else {
				out.write(padField(1, AvetmissStudentPriorEducation.NONE.equals(priorEducation) ? "N" : "Y"));
			}
			if (student.getIsStillAtSchool() == null) {
				out.write(padField(1, "@"));
			} else {
				out.write(padField(1, student.getIsStillAtSchool() ? "Y" : "N"));
			}
			AvetmissStudentEnglishProficiency english = student.getEnglishProficiency();
			if (english == null || AvetmissStudentEnglishProficiency.NOT_STATED.equals(english)) {
				out.write(padField(1, "@"));
			} else {
				out.write(padField(1, english.getDatabaseValue()));
			}

			// Suburb keeps its case; the identifier below is upper-cased, and null gives spaces.
			out.write(padField(50, contact.getSuburb()));
			out.write(upperPadField(10, student.getUniqueLearnerIndentifier()));
			// The widths add to 164 and padField cuts or pads each value to its width, one byte a
			// character, so every row is 164 bytes before its CRLF.
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}
}
