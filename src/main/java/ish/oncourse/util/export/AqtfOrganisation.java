package ish.oncourse.util.export;

import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.cayenne.Student;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Writes the AQTF competency completion file of the training organisation, AQTF_Organisation.txt:
 * one CRLF-ended row of 128 characters with the RTO identifier and name, the number of students,
 * and the number of unit outcomes enrolled and completed.
 */
public class AqtfOrganisation extends AqtfExport {
	public AqtfOrganisation(String path) throws FileNotFoundException {
		super(path, "AQTF_Organisation.txt");
	}

	@Override
	protected void export() throws FileNotFoundException, IOException {
		Set<Student> students = new HashSet<Student>();
		int enrolled = 0;
		int completed = 0;
		for (Outcome outcome : outcomes) {
			if (outcome.getEnrolment() != null) {
				students.add(outcome.getEnrolment().getStudent());
			}
			if (outcome.getModule() != null) {
				enrolled++;
				if (AqtfUnits.COMPLETED.contains(outcome.getStatus())) {
					completed++;
				}
			}
		}
		out.write(upperPadField(10, PreferenceController.getController().getAvetmissID()));
		out.write(padField(100, PreferenceController.getController().getAvetmissCollegeName()));
		out.write(padField(6, students.size()));
		out.write(padField(6, enrolled));
		out.write(padField(6, completed));
		out.write("\r\n".getBytes());
		out.flush();
		out.close();
	}
}
