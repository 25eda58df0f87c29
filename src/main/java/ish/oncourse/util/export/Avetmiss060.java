package ish.oncourse.util.export;

import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.Outcome;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Writes the subject file NAT00060.txt, one CRLF-ended row of 124 characters per module of the
 * outcomes. An outcome without a module is reported by export 120 under its course code, so that
 * course is written as a subject too. Each subject identifier is written once.
 */
public class Avetmiss060 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss060.class);
	private Collection<Outcome> outcomes;

	public Avetmiss060(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00060.txt");
		setOutcomes(null);
	}

	public void setOutcomes(Collection<Outcome> outcomes) {
		this.outcomes = outcomes;
	}

	@Override
	public boolean runExport() {
		if (outcomes == null) {
			logger.error("Outcomes not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	/**
	 * Exports Subject information as required for AVETMISS Validation and Statistical Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		Set<String> written = new HashSet<String>();
		for (Outcome outcome : outcomes) {
			Module module = outcome.getModule();
			if (module != null) {
				if (written.add(upper(module.getNationalCode()))) {
					writeSubject(Boolean.TRUE.equals(module.getIsModule()) ? "M" : "C", module.getNationalCode(), module.getTitle(),
							module.getFieldOfEducation(), true, module.getNominalHours());
				}
			} else {
				try {
					Course course = outcome.getEnrolment().getCourseClass().getCourse();
					if (written.add(upper(course.getCode()))) {
						writeSubject("M", course.getCode(), course.getName(), course.getFieldOfEducation(),
								Boolean.TRUE.equals(course.getIsVET()), course.getReportableHours());
					}
				} catch (NullPointerException e) {
					logger.error("An outcome found without a related course", e);
				}
			}
		}
		out.close();
	}

	private void writeSubject(String flag, String code, String name, String fieldOfEducation, boolean isVet, BigDecimal hours)
			throws IOException {
		out.write(padField(1, flag));
		out.write(upperPadField(12, code));
		out.write(padField(100, name));
		out.write(padField(6, fieldOfEducation));
		out.write(padField(1, isVet ? "Y" : "N"));
		if (hours == null) {
			out.write(padField(4, 0));
		} else {
			out.write(padField(4, Math.round(hours.floatValue())));
		}
		out.write("\r\n".getBytes());
		out.flush();
	}

	private static String upper(String code) {
		return code == null ? "" : code.toUpperCase();
	}
}
