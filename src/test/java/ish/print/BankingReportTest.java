/*
 * Checks that confirming a deposit with printing turned on shows the print sheet and produces a
 * PDF of the banking report. The test first creates a cheque payment and an administration centre
 * for the user if one is missing. It then opens Deposit banking and confirms with printing on.
 * Finally it exports through the print sheet and reads the PDF's first page. Every Swing step runs
 * on the event dispatch thread via onEdt. The deployed flag is switched off for the print steps
 * and restored afterwards, whatever the outcome.
 */
package ish.print;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ish.math.Money;
import ish.oncourse.AngelApp;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.PaymentIn;
import ish.oncourse.cayenne.PaymentStatus;
import ish.oncourse.cayenne.PaymentType;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.financial.BankedViewController;
import ish.view.frame.PrintDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Deposit banking with "print" ticked prints the banking report the server's first start stored
 * (key code ish.onCourse.banking2). Runs under xvfb-run.
 */
public class BankingReportTest {

	@BeforeClass
	public static void login() throws Exception {
		ClientTestSupport.start();
	}

	/**
	 * Depth-first search for the first PrintDialog under component; returns null when none is
	 * attached.
	 */
	private static PrintDialog findPrintDialog(Component component) {
		if (component instanceof PrintDialog) {
			return (PrintDialog) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				PrintDialog found = findPrintDialog(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void bankingPrintsTheShippedReport() throws Exception {
		File dir = new File("target/print-test").getAbsoluteFile();
		dir.mkdirs();
		// The expected file name is the "test-" prefix followed by the report title. Deleting it
		// first stops a PDF from an earlier run from passing the check at the end.
		File pdf = new File(dir, "test-Deposit banking.pdf");
		pdf.delete();

		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				// the window is titled after the user's administration centre, which the fresh
				// database leaves unset
				SystemUser user = LoginController.getCurrentUser();
				// Only created when missing, so repeated runs reuse the centre already committed.
				if (user.getDefaultAdministrationCentre() == null) {
					Site centre = user.getObjectContext().newObject(Site.class);
					centre.setName("Head office");
					centre.setIsAdministrationCentre(Boolean.TRUE);
					user.setDefaultAdministrationCentre(centre);
					user.getObjectContext().commitChanges();
				}
				CayenneContext context = ClientTestSupport.newContext();
				Contact payer = context.newObject(Contact.class);
				payer.setFirstName("Bea");
				payer.setLastName("Banker");
				payer.setIsCompany(Boolean.FALSE);
				payer.setIsStudent(Boolean.TRUE);
				// A successful cheque payment into the default bank account supplies the bank,
				// payer and amount that the report text is later checked for.
				PaymentIn payment = context.newObject(PaymentIn.class);
				payment.setPayer(payer);
				payment.setAmount(new Money("45.00"));
				payment.setType(PaymentType.CHEQUE);
				payment.setStatus(PaymentStatus.SUCCESS);
				payment.setChequeBank("Riverside Bank");
				payment.setChequeBranch("Main Street");
				payment.setChequeDrawer("Bea Banker");
				payment.setAccountIn(Account.getDefaultBankAccount(context));
				context.commitChanges();
				// Sends exported PDFs to the same folder that pdf points at.
				PreferenceController.getController().setExportPdfDestination(new File("target/print-test").getAbsoluteFile());
				ActionsHub.OPEN_BANKING_ACTION.actionPerformed(new ActionEvent(ClientTestSupport.controllerManager(),
						ActionEvent.ACTION_PERFORMED, "banking"));
				return null;
			}
		});
		final BankedViewController banking = ClientTestSupport.waitForController(BankedViewController.class, 10000);
		assertNotNull("Deposit banking opens", banking);

		// APPLICATION_DEPLOYED is static and shared, so its value is saved here and put back in
		// the finally block for the tests that follow.
		boolean deployed = AngelApp.APPLICATION_DEPLOYED;
		// outside a deployed program the PDF goes to the PDF folder without a save dialog
		AngelApp.APPLICATION_DEPLOYED = false;
		try {
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					// The report is printed only if this flag is set before confirm.
					banking.setValueForKey(BankedViewController.PRINT_REPORT, Boolean.TRUE);
					banking.confirm();
					return null;
				}
			});
			// This is a separate task from confirm, so the print sheet is looked up only after
			// confirm's task has finished.
			ClientTestSupport.onEdt(new Callable<Object>() {
				public Object call() {
					PrintDialog dialog = findPrintDialog(banking.getFrame().getRootPane());
					assertNotNull("the print sheet shows, so the banking report is installed", dialog);
					PrintController print = (PrintController) dialog.getViewController();
					// Choosing PDF export means the print action writes a file instead of sending
					// the report to a printer.
					print.setValueForKey(PrintController.PRINT_EXPORT, PrintController.PRINT_EXPORT_TO_PDF);
					print.actionPerformed(new ActionEvent(print, ActionEvent.ACTION_PERFORMED, PrintController.ACTION_PRINT));
					return null;
				}
			});
		} finally {
			AngelApp.APPLICATION_DEPLOYED = deployed;
		}

		assertTrue("the PDF is written: " + pdf, pdf.isFile());
		// The payer is checked in "last, first" form, as the report lays it out, together with the
		// title, bank name and amount.
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
		assertTrue(text, text.contains("Deposit banking") && text.contains("Banker, Bea") && text.contains("Riverside Bank")
				&& text.contains("45.00"));
	}
}
