/*
 * Writes one fixed-width line per student with a reportable prior education level into
 * NAT00100.txt. The caller supplies the students through setStudents and then calls runExport.
 * runExport returns false while the collection is null; otherwise it defers to the superclass
 * runExport. export writes the records and closes the output stream when it finishes.
 */
package ish.oncourse.util.export;

import ish.oncourse.cayenne.AvetmissStudentPriorEducation;
import ish.oncourse.cayenne.Student;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

public class Avetmiss100 extends AvetmissExport{
	private static final Logger logger = Logger.getLogger(Avetmiss100.class);
	private Collection<Student> students;
	
	/**
	 * The constructor leaves the students unset, so runExport fails until setStudents is given a
	 * non-null collection.
	 */
	public Avetmiss100(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00100.txt");
		setStudents(null);
	}
	
	public void setStudents(Collection<Student> students) {
		this.students = students;
	}
	
	@Override
	public boolean runExport() {
		if (students==null) {
			// Logging a fresh Exception puts the calling stack trace in the log.
			logger.error("Students not set.",new Exception());
			return false;
		}
		return super.runExport();
	}
	
	/**
	 * Exports Student Prior Education information as required for AVETMISS
	 * Validation and Statistical Reporting.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {

		for (Student student : students) {
			// Null students, students with no prior education code and students whose code is NONE
			// produce no line at all.
			if(student!=null && student.getPriorEducationCode()!=null && !student.getPriorEducationCode().equals(AvetmissStudentPriorEducation.NONE)) {
				// Each record is the 10-wide student number followed by a 3-wide education code.
				out.write(padField(10, student.getStudentNumber().toString()));
				if(AvetmissStudentPriorEducation.BACHELOR.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "008"));
				}else if(AvetmissStudentPriorEducation.ADVANCED_DIPLOMA.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "410"));
				}else if(AvetmissStudentPriorEducation.DIPLOMA.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "420"));
				}else if(AvetmissStudentPriorEducation.CERTIFICATE_IV.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "511"));
				}else if(AvetmissStudentPriorEducation.CERTIFICATE_III.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "514"));
				}else if(AvetmissStudentPriorEducation.CERTIFICATE_II.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "521"));
				}else if(AvetmissStudentPriorEducation.CERTIFICATE_I.equals(student.getPriorEducationCode())) {
					out.write(padField(3, "524"));
				}else if(AvetmissStudentPriorEducation.MISC.equals(student.getPriorEducationCode())) {
					// MISC and any code not matched above both fall back to 990.
					out.write(padField(3, "990"));
				}else {
					out.write(padField(3, "990"));
				}				
				// Each record ends with CRLF and is flushed before the next student is read.
				out.write("\r\n".getBytes());
				out.flush();
			}
		}
		// The stream is closed even when every student was skipped.
		out.close();
	}
}
