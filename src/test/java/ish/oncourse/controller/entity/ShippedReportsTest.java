/*
 * Drives the running client to print list reports to PDF and checks the text read back from each
 * file. The first printToPdf opens a list's print sheet and picks a report by name and a record
 * option. The second points the PDF export folder at DIR, clears the deployed flag while the Print
 * action runs, and reads every page back with PdfReader and PdfTextExtractor. The contacts test
 * prints all, selected and highlighted records of three committed contacts. The certificate test
 * enrols a student in a VET class, makes sure an outcome exists, creates a certificate and prints
 * it.
 */
package ish.oncourse.controller.entity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import ish.math.Money;
import ish.oncourse.AngelApp;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.Module;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.cayenne.Tax;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.ControllerFactory;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.qe.QEController;
import ish.oncourse.controller.qe.QEEnrolmentController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.AbstractButton;

import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * File > Print to PDF with the reports the server's first start stores: a list window's plain list
 * report, and the certificate report. Runs under xvfb-run.
 */
public class ShippedReportsTest {

	/**
	 * Absolute path, so the folder handed to the export preference and the file checked afterwards
	 * are the same; each report is written here as test-<report>.pdf.
	 */
	private static final File DIR = new File("target/print-test").getAbsoluteFile();

	@BeforeClass
	public static void login() throws Exception {
		// Brings up the client once before any test; every test below works through its windows
		// and controllers.
		ClientTestSupport.start();
	}

	/**
	 * Chooses the report of that name and the records the option names on the list's print sheet,
	 * and returns the text of the PDF its Print button writes.
	 */
	static String printToPdf(final ListController<?> list, final String report, final String records) throws Exception {
		// The print sheet is opened and filled inside ClientTestSupport.onEdt, which hands back
		// the controller so printing can continue from this thread.
		final PrintController print = ClientTestSupport.onEdt(() -> {
			list.print();
			PrintController controller = list.getPrintController();
			// The report is looked up by its name as a key of the PRINT_FORM choices, so the name
			// given must match a stored report, such as "Contacts" or "Certificate".
			controller.setValueForKey(PrintController.PRINT_FORM, controller.getChoicesForKey(PrintController.PRINT_FORM).get(report));
			controller.setValueForKey(PrintController.PRINT_RECORDS, records);
			return controller;
		});
		// Printing and reading back are shared with callers that already hold a filled
		// PrintController.
		return printToPdf(print, report);
	}

	static String printToPdf(final PrintController print, String report) throws Exception {
		DIR.mkdirs();
		// The same report name always gives the same path, so the three Contacts prints each
		// replace the last file.
		File pdf = new File(DIR, "test-" + report + ".pdf");
		// Deleting any earlier file keeps the isFile check from passing on a PDF left by an
		// earlier print.
		pdf.delete();
		// The flag is saved so the finally block can put it back even when printing throws,
		// leaving it unchanged for the tests that follow.
		boolean deployed = AngelApp.APPLICATION_DEPLOYED;
		// outside a deployed program the PDF goes to the PDF folder without a save dialog
		AngelApp.APPLICATION_DEPLOYED = false;
		try {
			ClientTestSupport.onEdt(() -> {
				PreferenceController.getController().setExportPdfDestination(DIR);
				print.setValueForKey(PrintController.PRINT_EXPORT, PrintController.PRINT_EXPORT_TO_PDF);
				// The Print action is fired directly, as the Print button would fire it; the check
				// below runs straight after with no wait, so the PDF must exist once this block
				// returns.
				print.actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, PrintController.ACTION_PRINT));
				return null;
			});
		} finally {
			AngelApp.APPLICATION_DEPLOYED = deployed;
		}
		assertTrue("the PDF is written: " + pdf, pdf.isFile());
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1, hence the bounds; page texts are joined with no
		// separator, so a contains check can also match across a page break.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		return text.toString();
	}

	@Test
	public void contactsPrintAllListedAndHighlightedWithTheContactList() throws Exception {
		ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			// too long for its column: the row grows to print it whole
			PeopleMenuTest.contact(context, "Ada", "Printlistone").setStreet("Level 3, The Old Printing Works Building, Wrapton");
			PeopleMenuTest.contact(context, "Ben", "Printlisttwo");
			PeopleMenuTest.contact(context, "Cy", "Unlisted");
			context.commitChanges();
			return null;
		});
		final ContactListController list = EntityWindowsTest.open(ActionsHub.OPEN_CONTACTS_ACTION, ContactListController.class);
		// Searches for "Printlist" and waits for a row holding Printlisttwo while the listed
		// records number exactly two, so Cy Unlisted has been filtered out; that row is then
		// highlighted.
		final int row = EntityWindowsTest.waitForRow(list, "Printlist",
				(Contact c) -> "Printlisttwo".equals(c.getLastName()) && list.selectedRecords().size() == 2);
		assertTrue("both are listed", row >= 0);
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return null;
		});

		// All records takes in Unlisted, which the search left out; Wrapton ends Ada's long
		// street, so finding it shows the grown row was printed whole.
		String all = printToPdf(list, "Contacts", PrintController.PRINT_ALL_RECORDS);
		assertTrue(all, all.contains("Contacts") && all.contains("Printlistone") && all.contains("Printlisttwo") && all.contains("Unlisted"));
		assertTrue(all, all.contains("Wrapton"));
		// Selected records are the two the search listed.
		String listed = printToPdf(list, "Contacts", PrintController.PRINT_SELECTED_RECORDS);
		assertTrue(listed, listed.contains("Printlistone") && listed.contains("Printlisttwo") && !listed.contains("Unlisted"));
		// Highlighted records are only the Printlisttwo row selected above.
		String highlighted = printToPdf(list, "Contacts", PrintController.PRINT_HIGHLIGHTED_RECORDS);
		assertTrue(highlighted, highlighted.contains("Printlisttwo") && !highlighted.contains("Printlistone"));
		EntityWindowsTest.close(list);
	}

	@Test
	public void aCertificateWithAnOutcomePrintsTheStudentAndTheModule() throws Exception {
		final Enrolment enrolment = ClientTestSupport.onEdt(() -> {
			CayenneContext context = ClientTestSupport.newContext();
			// modules and qualifications come with the training packages the server holds
			Module module = context.newObject(Module.class);
			// CRTP01 and this title are what the printed certificate is checked for at the end.
			module.setNationalCode("CRTP01");
			module.setTitle("Printing certified work");
			Qualification qualification = context.newObject(Qualification.class);
			qualification.setNationalCode("CRTP30111");
			qualification.setTitle("Certificate III in Printing");
			Course course = EntityWindowsTest.course(context, "CRTP");
			course.setIsVET(Boolean.TRUE);
			course.setQualification(qualification);
			course.addToModules(module);
			CourseClass courseClass = context.newObject(CourseClass.class);
			courseClass.setCourse(course);
			courseClass.setCode("1");
			courseClass.setMaximumPlaces(10);
			courseClass.setIsActive(Boolean.TRUE);
			courseClass.setIsCancelled(Boolean.FALSE);
			// The class starts 7 days from now (604,800,000 ms) and ends 8 days from now
			// (691,200,000 ms).
			courseClass.setStartDateTime(new Date(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L));
			courseClass.setEndDateTime(new Date(System.currentTimeMillis() + 8 * 24 * 3600 * 1000L));
			courseClass.setFeeExGst(new Money("100.00"));
			courseClass.setTax(Tax.getDefaultTax(context));
			courseClass.setIncomeAccount(Account.getDefaultStudentEnrolmentsAccount(context));
			Contact student = PeopleMenuTest.contact(context, "Cora", "Certprint");
			context.commitChanges();

			// Enrols the student through the quick enrol controller with cash payment;
			// commitChanges(false, null) must return true, with the validation result as the
			// failure message, and the controller is disposed whether or not the commit succeeds.
			QEController qe = ClientTestSupport.controllerManager().createQuickEnrolController();
			try {
				qe.addContact(student).addEnrolment().setValueForKey(QEEnrolmentController.COURSE, course);
				qe.setValueForKey("type", PaymentType.CASH);
				assertTrue(qe.processValidation().toString(), qe.commitChanges(false, null));
			} finally {
				qe.dispose();
			}
			// Reads the enrolment back through a new context by the student's last name and takes
			// the first match.
			return (Enrolment) ClientTestSupport.newContext().performQuery(
					new SelectQuery(Enrolment.class, ExpressionFactory.matchExp("student.contact.lastName", "Certprint"))).get(0);
		});
		if (enrolment.getOutcomes().isEmpty()) {
			// the enrolment window adds the outcome of the module where saving made none
			final EditController<?> editor = ClientTestSupport.onEdt(() -> ControllerFactory.createEditController(enrolment, null, false));
			OutcomeEditController outcome = ContactAndResourceJobsTest.add(editor, "outcomes", OutcomeEditController.class);
			// The outcome's module is the course's first module, brought into the sheet's context
			// with localObject before it is set.
			EntityWindowsTest.set(outcome, "module", outcome.getContext().localObject(enrolment.getCourseClass().getCourse().getModules().get(0)));
			ClassJobsTest.saveSheet(outcome);
			ClassJobsTest.commit(editor);
		}

		final CertificateListController list = EntityWindowsTest.open(ActionsHub.OPEN_CERTIFICATES_ACTION, CertificateListController.class);
		final EditController<?> certificate = EntityWindowsTest.newRecord(list);
		EntityWindowsTest.set(certificate, CertificateEditController.CONTACT_PROPERTY, enrolment.getStudent().getContact());
		// Clicks each button named ADD_BUTTON inside the certificate's outcomes subrecord list, on
		// the event thread.
		ClientTestSupport.onEdt(() -> {
			for (AbstractButton button : ContactAndResourceJobsTest.findAll(ClassJobsTest.subrecordList(certificate.getEditView(), "outcomes"),
					AbstractButton.class, new ArrayList<AbstractButton>())) {
				if ("ADD_BUTTON".equals(button.getName())) {
					button.doClick();
				}
			}
			return null;
		});
		EntityWindowsTest.save(certificate);

		// Any certificate row found by searching "Certprint" is accepted.
		final int row = EntityWindowsTest.waitForRow(list, "Certprint", (Certificate c) -> true);
		assertTrue("the certificate is listed", row >= 0);
		ClientTestSupport.onEdt(() -> {
			list.getListView().getRecordScreenTable().setRowSelectionInterval(row, row);
			return null;
		});
		String text = printToPdf(list, "Certificate", PrintController.PRINT_HIGHLIGHTED_RECORDS);
		assertTrue(text, text.contains("Cora Certprint") && text.contains("CRTP01") && text.contains("Printing certified work"));
		// Printing is expected to set printedOn on the highlighted certificate; the value is read
		// on the event thread.
		assertFalse("stamped as printed", ClientTestSupport.onEdt(() -> list.highlightedRecords().get(0).getPrintedOn() == null));
		EntityWindowsTest.close(list);
	}
}
