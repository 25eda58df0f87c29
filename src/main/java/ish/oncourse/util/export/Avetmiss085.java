package ish.oncourse.util.export;

import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Writes the client postal details file NAT00085.txt, one CRLF-ended row of 390 characters per
 * student. The first line of the street goes to the first address line, the rest to the second.
 */
public class Avetmiss085 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss085.class);
	private Collection<Student> students;

	public Avetmiss085(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00085.txt");
		setStudents(null);
	}

	public void setStudents(Collection<Student> students) {
		this.students = students;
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
	 * Exports Client Postal Details as required for AVETMISS Validation and Statistical
	 * Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		for (Student student : students) {
			if (student == null) {
				continue;
			}
			Contact contact = student.getContact();
			out.write(padField(10, student.getStudentNumber().toString()));
			// no title is kept
			out.write(padField(4));
			out.write(padField(40, contact.getFirstName()));
			out.write(padField(40, contact.getLastName()));

			String line1 = null;
			String line2 = null;
			if (contact.getStreet() != null) {
				String[] lines = contact.getStreet().trim().split("\\s*[\\r\\n]+\\s*", 2);
				line1 = lines[0];
				if (lines.length > 1) {
					line2 = lines[1];
				}
			}
			out.write(padField(50, line1));
			out.write(padField(50, line2));
			out.write(padField(50, contact.getSuburb()));
			out.write(padField(4, contact.getPostcode() == null ? null : contact.getPostcode().trim()));
			String state = stateIdentifier(contact.getState());
			out.write(padField(2, state == null ? "@@" : state));
			out.write(padField(20, contact.getHomePhone()));
			out.write(padField(20, contact.getWorkPhone()));
			out.write(padField(20, contact.getMobilePhone()));
			out.write(padField(80, contact.getEmail()));
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}
}
