package ish.oncourse.util.export;

import ish.oncourse.cayenne.Qualification;
import ish.oncourse.common.ExportJurisdiction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Writes the qualification file NAT00030.txt, one CRLF-ended row of 130 characters per
 * qualification.
 */
public class Avetmiss030 extends AvetmissExport {
	private static final Logger logger = Logger.getLogger(Avetmiss030.class);

	/**
	 * AVETMISS level of education identifiers by the level names a qualification may hold, longer
	 * names first so "Certificate IV" is not taken for "Certificate I".
	 */
	private static final Map<String, String> LEVELS = new LinkedHashMap<String, String>();

	static {
		LEVELS.put("GRADUATE DIPLOMA", "211");
		LEVELS.put("GRADUATE CERTIFICATE", "221");
		LEVELS.put("ADVANCED DIPLOMA", "411");
		LEVELS.put("ASSOCIATE DEGREE", "413");
		LEVELS.put("DIPLOMA", "421");
		LEVELS.put("CERTIFICATE IV", "511");
		LEVELS.put("CERTIFICATE III", "514");
		LEVELS.put("CERTIFICATE II", "521");
		LEVELS.put("CERTIFICATE I", "524");
		LEVELS.put("STATEMENT OF ATTAINMENT", "991");
	}

	private Collection<Qualification> qualifications;

	public Avetmiss030(String path, ExportJurisdiction jurisdiction) throws FileNotFoundException {
		super(path, jurisdiction, "NAT00030.txt");
		setQualifications(null);
	}

	public void setQualifications(Collection<Qualification> qualifications) {
		this.qualifications = qualifications;
	}

	@Override
	public boolean runExport() {
		if (qualifications == null) {
			logger.error("Qualifications not set.", new Exception());
			return false;
		}
		return super.runExport();
	}

	/**
	 * Exports Qualification information as required for AVETMISS Validation and Statistical
	 * Reporting.
	 */
	@Override
	protected void export() throws FileNotFoundException, IOException {
		for (Qualification qualification : qualifications) {
			if (qualification == null) {
				continue;
			}
			out.write(upperPadField(10, qualification.getNationalCode()));
			out.write(padField(100, qualification.getTitle()));
			if (qualification.getNominalHours() == null) {
				out.write(padField(4, 0));
			} else {
				out.write(padField(4, Math.round(qualification.getNominalHours().floatValue())));
			}
			// 12: nationally accredited course, 11: training package qualification
			out.write(padField(2, Boolean.TRUE.equals(qualification.getIsAccreditedCourse()) ? "12" : "11"));
			out.write(padField(3, levelIdentifier(qualification.getLevel())));
			out.write(padField(4, qualification.getFieldOfEducation()));
			out.write(padField(6, qualification.getAnzsco()));
			out.write(padField(1, "Y"));
			out.write("\r\n".getBytes());
			out.flush();
		}
		out.close();
	}

	/**
	 * @return the identifier of the level, a level already given as its three digit identifier, or
	 *         999 (not elsewhere classified)
	 */
	static String levelIdentifier(String level) {
		if (level == null) {
			return "999";
		}
		String name = level.trim().toUpperCase();
		if (name.matches("\\d{3}")) {
			return name;
		}
		for (Map.Entry<String, String> entry : LEVELS.entrySet()) {
			if (name.startsWith(entry.getKey())) {
				return entry.getValue();
			}
		}
		return "999";
	}
}
