package ish.oncourse.util.export;

import ish.oncourse.cayenne.AvetmissStudentDisabilityType;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Writes the disability file NAT00090.txt, one CRLF-ended row of 12 characters per student with a
 * disability; students with none, not stated or no value get no row.
 */
public class Avetmiss090 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss090.class);
	private Collection<Student> students;

	public Avetmiss090(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00090.txt");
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
	 * Exports Disability information as required for AVETMISS Validation and Statistical
	 * Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		for (Student student : students) {
			if (student == null) {
				continue;
			}
			AvetmissStudentDisabilityType disability = student.getDisabilityType();
			if (disability != null && !AvetmissStudentDisabilityType.NONE.equals(disability)
					&& !AvetmissStudentDisabilityType.NOT_STATED.equals(disability)) {
				out.write(padField(10, student.getStudentNumber().toString()));
				out.write(padField(2, disability.getDatabaseValue()));
				out.write("\r\n".getBytes());
				out.flush();
			}
		}
		out.close();
	}
}
