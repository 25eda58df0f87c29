// Stands in for the program's server, which can't be had: the reports a fresh database starts with.
package ish.oncourse.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.log4j.Logger;

/**
 * Stores the report definitions that ship with the client (resources reports/*.jrxml) as Report
 * records, filled the way Preferences > Reports imports a .jrxml file: the file's text with a line
 * separator after each line, and name, entity, keyCode, versionNumber, isVisible, isSubreport and
 * sortOn read from its properties.
 */
public class ReportSeeder {

	private static final Logger logger = Logger.getLogger(ReportSeeder.class);

	private static final String[] REPORTS = { "banking", "reconcile", "invoice", "enrolmentConfirmation", "schedule" };

	public static void seed(DataContext context) throws IOException {
		for (String file : REPORTS) {
			String xml = read("reports/" + file + ".jrxml");
			DataObject report = (DataObject) context.newObject("Report");
			report.writeProperty("data", xml.getBytes());
			report.writeProperty("name", property(xml, "name"));
			report.writeProperty("entity", property(xml, "entity"));
			report.writeProperty("keyCode", property(xml, "keyCode"));
			report.writeProperty("versionNumber", Integer.valueOf(property(xml, "versionNumber")));
			String isVisible = property(xml, "isVisible");
			report.writeProperty("isVisible", isVisible == null || Boolean.valueOf(isVisible));
			report.writeProperty("isHidden", Boolean.valueOf(property(xml, "isSubreport")));
			report.writeProperty("sortOn", property(xml, "sortOn"));
		}
		context.commitChanges();
		logger.info("seeded " + REPORTS.length + " reports");
	}

	private static String read(String resource) throws IOException {
		InputStream in = ReportSeeder.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("missing resource " + resource);
		}
		StringBuilder xml = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				xml.append(line).append(System.getProperty("line.separator"));
			}
		} finally {
			reader.close();
		}
		return xml.toString();
	}

	/**
	 * @return the value of <property name="name" value="..."/>, or null when it is absent or empty
	 */
	private static String property(String xml, String name) {
		String pattern = "<property name=\"" + name + "\" value=\"";
		int start = xml.indexOf(pattern);
		int end = xml.indexOf("\"/>", start);
		if (start > 0 && end > start + pattern.length()) {
			return xml.substring(start + pattern.length(), end);
		}
		return null;
	}
}
