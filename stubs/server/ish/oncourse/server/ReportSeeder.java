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
 * sortOn read from its properties. Each line of reports/lists.txt (entity|title|path:label|...)
 * makes a plain list report from reports/list.jrxml: the title and one column per path.
 */
public class ReportSeeder {

	private static final Logger logger = Logger.getLogger(ReportSeeder.class);

	private static final String[] REPORTS = { "banking", "reconcile", "invoice", "enrolmentConfirmation", "schedule", "certificate" };

	public static void seed(DataContext context) throws IOException {
		for (String file : REPORTS) {
			store(context, read("reports/" + file + ".jrxml"));
		}
		String template = read("reports/list.jrxml");
		int count = REPORTS.length;
		for (String line : read("reports/lists.txt").split(System.getProperty("line.separator"))) {
			store(context, listReport(template, line.split("\\|")));
			count++;
		}
		context.commitChanges();
		logger.info("seeded " + count + " reports");
	}

	/**
	 * @param list the entity, the title, then path:label of each column
	 */
	private static String listReport(String template, String[] list) {
		StringBuilder fields = new StringBuilder();
		StringBuilder headers = new StringBuilder();
		StringBuilder cells = new StringBuilder();
		int width = 802 / (list.length - 2);
		for (int i = 2; i < list.length; i++) {
			String path = list[i].substring(0, list[i].indexOf(':'));
			String at = "<reportElement x=\"" + (i - 2) * width + "\" y=\"0\" width=\"" + width + "\" height=\"20\"/>";
			fields.append("\t<field name=\"" + path + "\" class=\"java.lang.Object\"/>\n");
			headers.append("\t\t\t<staticText>" + at + "<textElement><font isBold=\"true\"/></textElement><text><![CDATA["
					+ list[i].substring(path.length() + 1) + "]]></text></staticText>\n");
			String value = "$F{" + path + "}";
			cells.append("\t\t\t<textField isStretchWithOverflow=\"true\" isBlankWhenNull=\"true\">" + at + "<textElement/><textFieldExpression class=\"java.lang.String\"><![CDATA["
					+ value + " instanceof java.util.Date ? java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, $P{REPORT_LOCALE}).format("
					+ value + ") : " + value + " == null ? null : " + value + ".toString()]]></textFieldExpression></textField>\n");
		}
		return template.replace("${entity}", list[0]).replace("${title}", list[1]).replace("${fields}", fields).replace("${headers}", headers)
				.replace("${cells}", cells);
	}

	private static void store(DataContext context, String xml) {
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
