/*
 * Runs the confirmation dialog shown after a quick enrolment is saved. It adds one line for the
 * invoice's contact and one line for each distinct student contact that has an enrolment with a
 * final status, and it groups those enrolments by contact in enrolmentMap. When OK is pressed, it
 * queues the chosen invoice and confirmation emails through a MessageHandler. It then either
 * disposes this dialog and its owner, or opens a print screen whose PrintController subclass
 * prints the invoice report and/or the enrolment confirmation report. enrolmentMap, filled once in
 * init, is read by both the email step and the print step.
 */
package ish.oncourse.controller.qe;

import ish.messaging.MessageHandler;
import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Enrolment;
import ish.oncourse.cayenne.EnrolmentStatus;
import ish.oncourse.cayenne.Invoice;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.PrintController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.qe.QEConfirmation;
import ish.print.ReportDataSource;
import ish.view.components.ProgressComponent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * View controller for confirmation dialog of quick enrolment.
 */
public class QEConfirmationController extends ViewController {
	private static final Logger logger = Logger
			.getLogger(QEConfirmationController.class);

	public static final String RESULT = "result";
	public static final String OK_BUTTON = "ok_button";

	// confirmation lines of the enrolled students
	private Vector<QEConfirmationLineController> lines = new Vector<QEConfirmationLineController>();

	/**
	 * Line for the invoice's contact, kept apart from the student lines; its choice controls only
	 * the invoice email and invoice printing.
	 */
	private QEConfirmationLineController invoiceeLine;

	/**
	 * Enrolments as passed in; they may have any status, and init keeps only those with a final
	 * status.
	 */
	private List<Enrolment> enrolments;
	private Invoice invoice;

	// contacts that can be confirmed
	private HashMap<Contact, List<Enrolment>> enrolmentMap = new HashMap<Contact, List<Enrolment>>();

	/**
	 * ViewController constructor.
	 * 
	 * @param controller
	 *            is parent controller.
	 */
	public QEConfirmationController(ViewController controller, Invoice invoice, List<Enrolment> enrolments) {
		// Shares the parent controller's context.
		super(null, controller, true, controller.getContext());
		this.enrolments = enrolments;
		this.invoice = invoice;
		// init reads invoice and enrolments, so it must run after both fields are assigned.
		init();
	}

	@Override
	protected void init() {
		// populate the result text
		setValueForKey(RESULT, "Enrolment was saved. Please select type of confirmation to be sent to invoiced and enrolled students.");

		// now that the member variables are set we can assign the view
		setViewPanel(new QEConfirmation(this), "CONTROL_PANEL_OK");

		super.init();

		getViewPanel().addLine("Invoice");
		invoiceeLine = addContact(invoice.getContact());

		// The heading counts every passed enrolment, including ones the status filter below drops:
		// one enrolment gives "Enrolment confirmation", two give "Enrolment confirmations".
		if (enrolments.size() > 0) {
			getViewPanel().addLine("Enrolment confirmation" + (enrolments.size() > 1 ? "s" : ""));
		}


		// Records contacts that already have a line. A student in two classes gets one line, while
		// both enrolments go into that contact's list in enrolmentMap.
		Vector<Contact> previousContactEnrolments = new Vector<Contact>();

		for (Enrolment enrolment : enrolments) {
			// Enrolments without a final status get neither a map entry nor a line.
			if (EnrolmentStatus.STATUSES_FINAL.contains(enrolment.getStatus())) {
				List<Enrolment> list = enrolmentMap.get(enrolment.getStudent().getContact());
				if (list == null) {
					list = new ArrayList<Enrolment>();
					enrolmentMap.put(enrolment.getStudent().getContact(), list);
				}
				list.add(enrolment);

				if (!previousContactEnrolments.contains(enrolment.getStudent()
						.getContact())) {
					lines.add(addContact(enrolment.getStudent().getContact()));
					previousContactEnrolments.add(enrolment.getStudent().getContact());
				}
			}
		}
	}

	/**
	 * Appends a contact line item to the details box.
	 * 
	 * @param contact
	 */
	private QEConfirmationLineController addContact(Contact contact) {
		// Each line controller has this dialog as its parent, and its edit view is appended to the
		// panel.
		QEConfirmationLineController controller = new QEConfirmationLineController(this,
				contact);
		getViewPanel().addLine(controller.getEditView());
		return controller;
	}

	/**
	 * Returns our typed editView property.
	 * 
	 * @return our typed editView property.
	 */
	private QEConfirmation getViewPanel() {
		// The cast holds because init sets a QEConfirmation as the view panel.
		return (QEConfirmation) getEditView();
	}

	/**
	 * An override of {@link ViewController#getParentController()} for type
	 * support specific to the quick enrolment.
	 * 
	 * @return the quick enrolment controller
	 */
	public QEController getParentController() {
		return (QEController) super.getParentController();
	}

	/**
	 * @see ish.oncourse.controller.ViewController#getPreferenceIdentifier()
	 */
	public String getPreferenceIdentifier() {
		return "qeMessageSendDialog";
	}

	/**
	 * @see ish.oncourse.controller.ViewController#setFrameTitle(ish.oncourse.controller.ViewController)
	 */
	public void setFrameTitle(ViewController controller) {
	}

	/**
	 * @see ish.oncourse.controller.ViewController#commitChanges(boolean,
	 *      ish.view.components.ProgressComponent)
	 */
	public boolean commitChanges(boolean destructive, ProgressComponent progress) {
		return super.commitChanges(destructive, progress);
	}

	/**
	 * An override of {@link ViewController#getOwnerController()} for type
	 * support specific to the quick enrolment.
	 * 
	 * @return the owner quick enrolment controller
	 */
	protected QEController getOwnerController() {
		return (QEController) super.getOwnerController();
	}

	/**
	 * Handler for the OK button. Queues the chosen emails and, if the user
	 * wants to print, opens the print screen.
	 * 
	 * @see ish.oncourse.controller.ViewController#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// Any other action command is ignored entirely, including the super call at the end.
		if (OK_BUTTON.equals(event.getActionCommand())) {
			// The handler works in a new dedicated context rather than this controller's context.
			MessageHandler handler = new MessageHandler<>(
					ContextManager.getNewDedicatedContext(), PreferenceController
							.getController(), ContextManager.getObjectTypes(), LoginController
							.getCurrentUser());

			boolean printInvoice = false;
			boolean errorMessagePosted = false;
			try {
				// The invoice is queued only when the invoice line asks for email. A false result
				// is turned into an exception, so both kinds of failure reach the same log entry
				// and dialog.
				if (invoiceeLine.sendEmail()
						&& !handler.queueInvoiceForPayer(getOwnerController().getInvoice())) {
					throw new Exception("sending message failed");
				}
			} catch (Exception x) {
				logger.warn("message sending failed: " + x.getMessage());
				getFrame().createModalDialog(
						"Sending the invoice failed, please check logs for the details.");
				// This flag stops the enrolment confirmation emails below from being queued.
				errorMessagePosted = true;
			}

			if (invoiceeLine.print()) {
				printInvoice = true;
			}

			// Contacts are collected once each, even if several lines share a contact.
			ArrayList<Contact> confirmations = new ArrayList<Contact>();
			ArrayList<Contact> printEnrolments = new ArrayList<Contact>();
			for (QEConfirmationLineController line : lines) {
				if (line.sendEmail()) {
					if (!confirmations.contains(line.getContact())) {
						confirmations.add(line.getContact());
					}
				}

				if (line.print()) {
					if (!printEnrolments.contains(line.getContact())) {
						printEnrolments.add(line.getContact());
					}
				}
			}

			// No confirmations are sent when none were chosen or when the invoice email already
			// failed.
			if (confirmations.size() > 0 && !errorMessagePosted) {
				try {
					// The same invoice number goes into every contact's confirmation.
					String invoiceNumber = invoice.getInvoiceNumber().toString();
					for (Contact contact : confirmations) {
						ArrayList<CourseClass> classesForContact = new ArrayList<CourseClass>();
						if (enrolmentMap.get(contact) != null) {
							for (Enrolment enrolment : enrolmentMap
									.get(contact)) {
								classesForContact.add(enrolment.getCourseClass());
							}
						}

						// The first contact whose confirmation fails stops the loop, so later
						// contacts get no email, and a single dialog is shown.
						if (!handler
								.queueEnrolmentConfirmation(contact
										.getStudent(), classesForContact, invoiceNumber)) {
							throw new Exception("Sending email failed.");
						}
					}
				} catch (Exception e) {
					logger.warn("Sending the enrolment confirmations failed.", e);
					getFrame()
							.createModalDialog(
									"Sending the enrolment confirmations failed, please check logs for the details.");
				}
			}

			// These values are copied into final locals so the anonymous PrintController can read
			// them.
			final boolean willPrintInvoice = printInvoice;
			final boolean willPrintEnrolments = printEnrolments.size() > 0;

			// With nothing to print, the work is done, so both this dialog and the owning quick
			// enrolment controller are closed.
			if (!willPrintInvoice && !willPrintEnrolments) {
				// dispose all windows as we are done with the invoice as well
				// as the enrolment recievers and do not want to see them again
				dispose();
				getOwnerController().dispose();
			} else {
				PrintController printController = new PrintController(
						getOwnerController()) {
					// Each flag is set when print() handles its report, even if the report is not
					// found. printCompleted reads the flags to decide when to close.
					private boolean invoicePrinted = false;
					private boolean enrolmentsPrinted = false;


					public void printCompleted() {
						// The frame closes only once every requested report has been handled. For
						// example, if only the invoice was requested, the enrolment condition is
						// true from the start, and closing waits only on invoicePrinted.
						if ((!willPrintInvoice || invoicePrinted)
								&& (!willPrintEnrolments || enrolmentsPrinted)) {
							this.getParentController().getFrame()
									.removeSheet();

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									thisController().getFrame()
											.setVisible(false);
									thisController().dispose();
								}

							});
						}
					}

					/**
					 * @see ish.oncourse.controller.PrintController#cancelPrint()
					 */
					public void cancelPrint() {
						// Cancelling removes the sheet and closes at once, without checking the
						// flags.
						this.getParentController().getFrame().removeSheet();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								thisController().getFrame().setVisible(false);
								thisController().dispose();
							}

						});
					}

					/**
					 * @see ish.oncourse.controller.PrintController#print()
					 */
					public void print() {
						// print the invoice
						if (willPrintInvoice) {
							invoicePrinted = true;

							ReportDataSource confirmationSource;
							// Looks up the invoice report by its keyCode in the print controller's
							// own context.
							Expression qualifier = ExpressionFactory
									.matchExp(
											"keyCode",
											"ish.onCourse.invoiceReport");
							SelectQuery reportQuery = new SelectQuery(
									Report.class, qualifier);
							List records = this.getContext().performQuery(
									reportQuery);
							// Printing needs exactly one report with that keyCode; zero or several
							// matches show an error dialog instead.
							if (records.size() == 1) {

								confirmationSource = new ReportDataSource(
										(Report) records.get(0));
								confirmationSource.setController(this);
								this.setValueForKey(
										"print_forms",
										confirmationSource);

								// no need to expand as the invoice is only
								// record printed
								ArrayList<Invoice> invoiceRecords = new ArrayList<Invoice>();
								// The outer class's invoice field is printed, not the owner
								// controller's invoice used for the email.
								invoiceRecords.add(QEConfirmationController.this.invoice);
								this.setRecordsToPrint(invoiceRecords);

								// super.print is called once for each report, so choosing both
								// reports gives two print runs with different print_forms and
								// records.
								super.print();
							} else {
								getFrame()
										.createModalDialog(
												"The invoice report cannot be printed, make sure that the report is installed.");
							}
						}

						// print student enrolment confirmations
						if (willPrintEnrolments) {
							enrolmentsPrinted = true;

							ReportDataSource confirmationSource;
							Expression qualifier = ExpressionFactory
									.matchExp(
											"keyCode",
											"ish.onCourse.enrolmentConfirmation");
							SelectQuery reportQuery = new SelectQuery(
									Report.class, qualifier);
							List records = this.getContext().performQuery(
									reportQuery);
							// The same single-match rule applies to the enrolment confirmation
							// report.
							if (records.size() == 1) {

								confirmationSource = new ReportDataSource(
										(Report) records.get(0));
								confirmationSource.setController(this);
								this.setValueForKey(
										"print_forms",
										confirmationSource);

								Iterator<Contact> iterator = printEnrolments
										.iterator();

								// print confirmations for enrolments
								List<Enrolment> list = new ArrayList<Enrolment>();

								// Builds one record list by appending each chosen contact's
								// enrolments in the order the contacts were collected. Each
								// contact here came from a line, so init gave it a map entry.
								while (iterator.hasNext()) {
									list.addAll(QEConfirmationController.this.enrolmentMap
											.get(iterator.next()));
								}

								ArrayList<Enrolment> enrolmentRecords = new ArrayList<Enrolment>(
										list);
								this.setRecordsToPrint(enrolmentRecords);

								super.print();
							} else {
								getFrame()
										.createModalDialog(
												"The enrolment confirmation report cannot be printed, make sure that the report is installed.");
							}
						}
					}
				};

				// close this dialog before showing the print screen
				dispose();
				// The print screen offers only export options, with printing to a printer
				// preselected and the record and report choices hidden.
				printController.showPrintRecordsOptions(false);
				printController.showPrintExportOptions(true, true, false);
				printController.showPrintReportOptions(false);
				printController.setShowProgress(false);
				printController.setValueForKey("print_export",
						"print_to_printer");

				// print_forms holds a plain Object until print() puts the matching
				// ReportDataSource there.
				printController.setValueForKey("print_forms",
						new Object());
				printController.processValidation();
				printController.showPrintScreen();

				// Set after the screen is shown, so that leaving the print screen also disposes
				// the owning quick enrolment controller.
				printController.setDisposeParentOnExit(true);
			}

			// The base handler runs only after emailing, and after either disposal or the print
			// setup, is complete.
			super.actionPerformed(event);
		}
	}

}
