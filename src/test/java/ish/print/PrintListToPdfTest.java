/*
 * Prints the Sites list to a PDF using a JasperReports template that the test imports itself, then
 * checks the PDF's text. The test writes the template, creates two sites, imports the template and
 * opens the Sites list. It then sets the form, record scope and PDF export on the list's print
 * controller and triggers printing. The first page of the PDF must hold both sites in name order.
 * The deployed flag is switched off for the print steps and restored afterwards.
 */
package ish.print;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.AngelApp;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Site;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.entity.SiteListController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * File > Print of the Sites list to PDF, with a report imported as Preferences > Reports imports
 * it. Runs under xvfb-run.
 */
public class PrintListToPdfTest {

	/**
	 * The name property "Site list" is the key the form is picked by and the title in the PDF's
	 * file name. entity ties the report to Site records and sortOn orders them by name. Each
	 * detail row prints name and suburb side by side.
	 */
	private static final String SITE_REPORT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"Sites\" pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\" leftMargin=\"20\" rightMargin=\"20\" topMargin=\"20\" bottomMargin=\"20\">\n"
			+ "\t<property name=\"versionNumber\" value=\"1\"/>\n"
			+ "\t<property name=\"name\" value=\"Site list\"/>\n"
			+ "\t<property name=\"entity\" value=\"Site\"/>\n"
			+ "\t<property name=\"keyCode\" value=\"test.siteList\"/>\n"
			+ "\t<property name=\"sortOn\" value=\"name\"/>\n"
			+ "\t<field name=\"name\" class=\"java.lang.String\"/>\n"
			+ "\t<field name=\"suburb\" class=\"java.lang.String\"/>\n"
			+ "\t<detail>\n\t\t<band height=\"20\">\n"
			+ "\t\t\t<textField isBlankWhenNull=\"true\"><reportElement x=\"0\" y=\"0\" width=\"300\" height=\"20\"/><textElement/>"
			+ "<textFieldExpression class=\"java.lang.String\"><![CDATA[$F{name}]]></textFieldExpression></textField>\n"
			+ "\t\t\t<textField isBlankWhenNull=\"true\"><reportElement x=\"300\" y=\"0\" width=\"255\" height=\"20\"/><textElement/>"
			+ "<textFieldExpression class=\"java.lang.String\"><![CDATA[$F{suburb}]]></textFieldExpression></textField>\n"
			+ "\t\t</band>\n\t</detail>\n</jasperReport>\n";

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	@Test
	public void printsAllSitesToPdf() throws Exception {
		File dir = new File("target/print-test").getAbsoluteFile();
		dir.mkdirs();
		final File jrxml = new File(dir, "sites.jrxml");
		Writer out = new OutputStreamWriter(new FileOutputStream(jrxml), "UTF-8");
		out.write(SITE_REPORT);
		out.close();
		// Removed first so that only this run's print can satisfy the check at the end.
		File pdf = new File(dir, "test-Site list.pdf");
		pdf.delete();

		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				CayenneContext context = ClientTestSupport.newContext();
				// The two names differ only after "Printed Site", so the sort check at the end
				// depends on the report's sortOn.
				for (String[] values : new String[][] { { "Printed Site North", "Northcote" }, { "Printed Site South", "Southbank" } }) {
					Site site = context.newObject(Site.class);
					site.setName(values[0]);
					site.setSuburb(values[1]);
					site.setIsAdministrationCentre(Boolean.FALSE);
				}
				context.commitChanges();
				// Uses a context separate from the one the sites were committed in; the test fails
				// unless a Report comes back.
				assertTrue(ish.oncourse.cayenne.Report.importReport(jrxml, ClientTestSupport.newContext(), false, true) instanceof ish.oncourse.cayenne.Report);
				ActionsHub.OPEN_SITES_ACTION.actionPerformed(new ActionEvent(ClientTestSupport.controllerManager(), ActionEvent.ACTION_PERFORMED,
						"sites"));
				return null;
			}
		});
		final SiteListController list = ClientTestSupport.waitForController(SiteListController.class, 10000);
		assertNotNull("Sites opens", list);

		// Saved because APPLICATION_DEPLOYED is static; the finally block restores it even if a
		// print step fails.
		boolean deployed = AngelApp.APPLICATION_DEPLOYED;
		// outside a deployed program the PDF goes to the PDF folder without a save dialog
		AngelApp.APPLICATION_DEPLOYED = false;
		try {
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() throws Exception {
					PreferenceController.getController().setExportPdfDestination(new File("target/print-test").getAbsoluteFile());
					PrintController print = list.getPrintController();
					// The form is looked up by report name in the offered choices. If the import
					// did not register it, get yields null and the assertion below fails.
					print.setValueForKey(PrintController.PRINT_FORM, print.getChoicesForKey(PrintController.PRINT_FORM).get("Site list"));
					assertNotNull("the imported report is offered", print.getValueForKey(PrintController.PRINT_FORM));
					// All records rather than a selection, since nothing is selected in the
					// freshly opened list.
					print.setValueForKey(PrintController.PRINT_RECORDS, PrintController.PRINT_ALL_RECORDS);
					print.setValueForKey(PrintController.PRINT_EXPORT, PrintController.PRINT_EXPORT_TO_PDF);
					list.print();
					return null;
				}
			});
			// The print action is sent in a second task, after list.print() has finished in the
			// one before.
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() throws Exception {
					PrintController print = list.getPrintController();
					print.actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, PrintController.ACTION_PRINT));
					return null;
				}
			});
		} finally {
			AngelApp.APPLICATION_DEPLOYED = deployed;
		}

		assertTrue("the PDF is written: " + pdf, pdf.isFile());
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(text, text.contains("Printed Site North") && text.contains("Southbank"));
		// "North" sorts before "South", so the index order confirms that the rows follow name
		// order.
		assertTrue("sorted on name", text.indexOf("Printed Site North") < text.indexOf("Printed Site South"));
	}
}
