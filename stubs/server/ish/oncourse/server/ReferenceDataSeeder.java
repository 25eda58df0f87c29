// Stands in for the program's server, which can't be had: the reference data a fresh database starts with.
package ish.oncourse.server;

import java.math.BigDecimal;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.log4j.Logger;

/**
 * Stores a small set of the national reference data that the client only reads: one training
 * package with two qualifications and four units of competency, and a few countries and languages
 * with the codes the AVETMISS files use (SACC for countries, ASCL for languages).
 */
public class ReferenceDataSeeder {

	private static final Logger logger = Logger.getLogger(ReferenceDataSeeder.class);

	/** national code, title, level, field of education, nominal hours */
	private static final String[][] QUALIFICATIONS = {
			{ "BSB30107", "Certificate III in Business", "Certificate III", "0803", "220" },
			{ "BSB40207", "Certificate IV in Business", "Certificate IV", "0803", "380" } };

	/** national code, title, field of education, nominal hours */
	private static final String[][] MODULES = {
			{ "BSBCMM301A", "Process customer complaints", "080900", "20" },
			{ "BSBCUS301A", "Deliver and monitor a service to customers", "080900", "30" },
			{ "BSBITU301A", "Create and use databases", "020300", "30" },
			{ "BSBWOR301A", "Organise personal work priorities and development", "080300", "20" } };

	/** SACC code, name */
	private static final String[][] COUNTRIES = { { "1101", "Australia" }, { "1201", "New Zealand" }, { "2102", "England" },
			{ "3104", "Italy" }, { "3207", "Greece" }, { "5105", "Vietnam" }, { "6101", "China" }, { "7103", "India" },
			{ "8104", "United States of America" } };

	/** ASCL code, name */
	private static final String[][] LANGUAGES = { { "1201", "English" }, { "2201", "Greek" }, { "2401", "Italian" }, { "4202", "Arabic" },
			{ "6302", "Vietnamese" }, { "7101", "Cantonese" }, { "7104", "Mandarin" } };

	public static void seed(DataContext context) {
		DataObject trainingPackage = (DataObject) context.newObject("TrainingPackage");
		trainingPackage.writeProperty("nationalISC", "BSB07");
		trainingPackage.writeProperty("title", "Business Services");
		for (String[] q : QUALIFICATIONS) {
			DataObject qualification = (DataObject) context.newObject("Qualification");
			qualification.writeProperty("nationalCode", q[0]);
			qualification.writeProperty("title", q[1]);
			qualification.writeProperty("level", q[2]);
			qualification.writeProperty("fieldOfEducation", q[3]);
			qualification.writeProperty("nominalHours", new BigDecimal(q[4]));
			qualification.writeProperty("isOffered", Boolean.TRUE);
			qualification.writeProperty("isAccreditedCourse", Boolean.FALSE);
			qualification.setToOneTarget("trainingPackage", trainingPackage, true);
		}
		for (String[] m : MODULES) {
			DataObject module = (DataObject) context.newObject("Module");
			module.writeProperty("nationalCode", m[0]);
			module.writeProperty("title", m[1]);
			module.writeProperty("fieldOfEducation", m[2]);
			module.writeProperty("nominalHours", new BigDecimal(m[3]));
			module.writeProperty("isModule", Boolean.FALSE);
			module.writeProperty("isOffered", Boolean.TRUE);
			module.setToOneTarget("trainingPackage", trainingPackage, true);
		}
		for (String[] c : COUNTRIES) {
			DataObject country = (DataObject) context.newObject("Country");
			country.writeProperty("saccCode", Integer.valueOf(c[0]));
			country.writeProperty("name", c[1]);
		}
		for (String[] l : LANGUAGES) {
			DataObject language = (DataObject) context.newObject("Language");
			language.writeProperty("absCode", l[0]);
			language.writeProperty("name", l[1]);
		}
		context.commitChanges();
		logger.info("seeded the reference data");
	}
}
