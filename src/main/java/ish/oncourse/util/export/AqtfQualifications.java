package ish.oncourse.util.export;

import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Student;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Writes the AQTF competency completion file of qualifications, AQTF_Qualifications.txt: one
 * CRLF-ended row of 128 characters per qualification reached by a unit outcome, with its national
 * code, title, the number of its students, and the number of its unit outcomes enrolled and
 * completed.
 */
public class AqtfQualifications extends AqtfExport {
	private static final Logger logger = Logger.getLogger(AqtfQualifications.class);

	public AqtfQualifications(String path) throws FileNotFoundException {
		super(path, "AQTF_Qualifications.txt");
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {
		Map<Qualification, Set<Student>> students = new LinkedHashMap<Qualification, Set<Student>>();
		// counts by qualification: enrolled, completed
		Map<Qualification, int[]> counts = new LinkedHashMap<Qualification, int[]>();
		for (Outcome outcome : outcomes) {
			Qualification qualification = null;
			try {
				qualification = outcome.getEnrolment().getCourseClass().getCourse().getQualification();
			} catch (NullPointerException e) {
				logger.error("An outcome found without a related course", e);
			}
			// as for AVETMISS, a qualification counts only through an outcome with a module
			if (qualification == null || outcome.getModule() == null) {
				continue;
			}
			if (!counts.containsKey(qualification)) {
				counts.put(qualification, new int[2]);
				students.put(qualification, new HashSet<Student>());
			}
			students.get(qualification).add(outcome.getEnrolment().getStudent());
			counts.get(qualification)[0]++;
			if (AqtfUnits.COMPLETED.contains(outcome.getStatus())) {
				counts.get(qualification)[1]++;
			}
		}
		for (Qualification qualification : counts.keySet()) {
			out.write(upperPadField(10, qualification.getNationalCode()));
			out.write(padField(100, qualification.getTitle()));
			out.write(padField(6, students.get(qualification).size()));
			out.write(padField(6, counts.get(qualification)[0]));
			out.write(padField(6, counts.get(qualification)[1]));
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}
}
