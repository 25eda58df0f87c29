/*
 * Drives a print sheet attached to a parent view controller: it picks a report and a set of
 * records, checks that the pair makes sense, builds JasperReports prints inside a foxtrot worker
 * job, and sends them to a PDF file, an Excel file or a printer. The constructor seeds the
 * defaults through setValueForKey, then init creates the PrintDialog, and printFormChanged adds
 * the chosen report's extra filter controls. The dialog's visibility and values are driven by
 * fired AccessRightsChangeEvent and CustomValueChangeEvent objects keyed by the constants below.
 * The print job shares progressBar, pagesToPrint and pagesPrinted with afterPageExport, which the
 * printer exporter calls back as its progress monitor, and printCompleted finally either disposes
 * the parent or re-enables its frame.
 */
package ish.oncourse.controller;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomComponentListener;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.entity.CertificateListController;
import ish.oncourse.controller.entity.ContactListController;
import ish.oncourse.controller.financial.ReconcileViewController;
import ish.print.PrintableObject;
import ish.print.Report;
import ish.print.ReportDataSource;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponentInterface;
import ish.view.components.ProgressComponent;
import ish.view.frame.IshFrame;
import ish.view.frame.PrintDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRExportProgressMonitor;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SortOrder;
import org.apache.log4j.Logger;

public class PrintController extends ViewController implements CustomComponentListener, JRExportProgressMonitor {
	private static final Logger logger = Logger.getLogger(PrintController.class);

	public static final String RECORDS_FOR_PRINT_DESC = "printedrecord.desc";

	public static final String PRINT_ALL_RECORDS = "print_all_records";
	public static final String PRINT_SELECTED_RECORDS = "print_selected_records";
	public static final String PRINT_HIGHLIGHTED_RECORDS = "print_highlighted_records";

	public static final String PRINT_ALL_RECORDS_COUNT = "print_all_records_count";
	public static final String PRINT_SELECTED_RECORDS_COUNT = "print_selected_records_count";
	public static final String PRINT_HIGHLIGHTED_RECORDS_COUNT = "print_highlighted_records_count";

	public static final String PRINT_FORM = "print_forms";

	public static final String PRINT_RECORDS = "print_records";

	public static final String PRINT_EXPORT = "print_export";

	public static final String PRINT_PRE_PRINTED = "print_pre_printed";
	
	public static final String PRINT_REPORT_TITLE = "reportTitle";

	public static final String PRINT_EXPORT_TO_PRINTER = "print_to_printer";
	public static final String PRINT_EXPORT_TO_PDF = "print_to_pdf";
	public static final String PRINT_EXPORT_TO_EXCEL = "print_to_excel";

	public static final String TIMETABLE_TYPE = "timetable_type";
	public static final String TIMETABLE_FROM = "timetable_from";
	public static final String TIMETABLE_TO = "timetable_to";
	public static final String TIMETABLE_SESSIONS = "timetable_sessions";
	public static final String DATERANGE_FROM = "dateRange_from";
	public static final String DATERANGE_TO = "dateRange_to";
	
	public static final String ACTION_PRINT = "print_action";
	public static final String ACTION_CANCEL = "cancel_action";
	
	public static final String USER_NAME = "userName";

	/**
	 * Reports keyed by name; TreeMap ordering makes the alphabetically first name the default
	 * form, and a later report with a duplicate name replaces the earlier one.
	 */
	private TreeMap<String, Report> printForms;

	private PrintDialog view;

	/**
	 * Chooses how a finished or aborted print ends: true disposes the parent controller, false
	 * only re-enables the parent's frame.
	 */
	private boolean disposeParentOnExit;

	/**
	 * True from showPrintScreen until dispose, cancelPrint or print removes the sheet.
	 */
	private boolean isDisplayed;

	/**
	 * When false the job never creates progressBar, which is why every progress update checks it
	 * for null.
	 */
	private boolean showProgress = true;

	private ProgressComponent progressBar;

	/**
	 * When non-null it replaces the records option; that branch also skips the additional query
	 * filter and traverseRecords that list parents get.
	 */
	private List<? extends PrintableObject> recordsToPrint;
	
	/**
	 * Rebuilt by printFormChanged on each form change; null when the chosen report has no extra
	 * query.
	 */
	ReportAdditionalQuery additionalQuery = null;

	/**
	 * Stays -1 until exportToPrinter stores the merged page count; both counters are reset in the
	 * job's finally block.
	 */
	private int pagesToPrint = -1;
	private int pagesPrinted = 0;

	/**
	 * Set parent and parent context.
	 * 
	 * @param parent
	 *            the parent ViewController.
	 */
	public PrintController(ViewController parent) {
		// The print controller works in the parent's context, and getParentController is usable
		// after this call, which defaultForm relies on.
		super(parent, false, parent.getContext());

		printForms = new TreeMap<String, Report>();

		// defaultForm reads the parent's report list, so this value may be null when the parent
		// offers no reports; performLocalValidation then reports a failure.
		setValueForKey(PRINT_FORM, defaultForm());
		setValueForKey(PRINT_EXPORT, PRINT_EXPORT_TO_PRINTER);

		// By default assume that the report doesn't require pre-printed sheet
		setValueForKey(PRINT_PRE_PRINTED, Boolean.FALSE);

		// select Highlighted type of records only if there is any highlighted records
		if (parent instanceof ListController && ((ListController) parent).highlightedRecordsCount() > 0) {
			setValueForKey(PRINT_RECORDS, PRINT_HIGHLIGHTED_RECORDS);

		} else {
			// Reached for non-list parents too, and for list parents with zero highlighted
			// records.
			setValueForKey(PRINT_RECORDS, PRINT_SELECTED_RECORDS);
		}

		// init after the defaults.
		init();
		
		// Must follow init because it reaches the dialog's additional panel through getDialog,
		// which only exists once init has set the view panel.
		printFormChanged();
	}

	/**
	 * Create the PrintDialog view and set it as the view panel.
	 */
	@Override
	public void init() {
		logger.debug("init");
		this.view = new PrintDialog(this);
		// The view must be set before super.init runs, since the base initialisation works on this
		// panel.
		super.setViewPanel(this.view, "CONTROL_PANEL_EDIT");

		super.init();
	}

	/**
	 * Show/hide the Print/Records options according to <code>boolean</code>.
	 * 
	 * @param setVisible
	 *            true sets visible.
	 */
	public void showPrintRecordsOptions(boolean setVisible) {
		if (setVisible) {
			// Fires an access level for the PRINT_RECORDS key: 1 when shown, 0 when hidden.
			fireEvent(new AccessRightsChangeEvent(this, PRINT_RECORDS,
					1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_RECORDS,
					0));
		}
	}

	/**
	 * Show/hide the Print/Export Option.
	 * 
	 * @param setPrinterExportVisible
	 *            true sets PrinterExport visible (hidden otherwise).
	 * @param setPDFExportVisible
	 *            true sets PDFExport visible (hidden otherwise).
	 * @param setExcelExportVisible
	 *            true sets ExcelExport visible (hidden otherwise).
	 */
	public void showPrintExportOptions(boolean setPrinterExportVisible,
			boolean setPDFExportVisible, boolean setExcelExportVisible) {
		if (setPrinterExportVisible) {
			// Keys are built as "print_export-" plus the target constant, for example
			// "print_export-print_to_pdf", so each export option can be switched separately.
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_PRINTER,
					4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_PRINTER,
					0));
		}
		if (setPDFExportVisible) {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_PDF,
					4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_PDF,
					0));
		}
		if (setExcelExportVisible) {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_EXCEL,
					4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_EXPORT
					+ "-" + PRINT_EXPORT_TO_EXCEL,
					0));
		}
	}

	/**
	 * Show/hide the Print Report Option.
	 * 
	 * @param setVisible
	 *            true sets Report visible.
	 */
	public void showPrintReportOptions(boolean setVisible) {
		if (setVisible) {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_FORM,
					4));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_FORM,
					0));
		}
	}

	/**
	 * Allow setting of records to print (so user may override print from selection/highlighted)
	 * @param recordsToPrint
	 *            the records to print.
	 */
	public void setRecordsToPrint(List<? extends PrintableObject> recordsToPrint) {
		this.recordsToPrint = recordsToPrint;
	}
	
	/**
	 * Set first entry in map as default form.
	 * 
	 * @return instance of Report, or null if Reports not found.
	 */
	private Report defaultForm() {
		// Example: reports named "Attendance" and "Student Details" give "Attendance", because the
		// TreeMap iterates in key order.
		Map reports = availableForms();

		if (reports != null && reports.size() > 0)
			return (Report)reports.values().iterator().next();

		return null;
	}

	/**
	 * Show the print screen, updating the record counts and the record options first.
	 */
	public void showPrintScreen() {
		setFrameTitle(this);
		// Record counts and record options are only pushed for list parents; any other parent just
		// gets the sheet.
		if (getParentController() instanceof ListController) {
			int allRecords = ((ListController) getParentController()).allRecordsCount();
			int selectedRecords = ((ListController) getParentController()).selectedRecordsCount();
			int highlightedRecords = ((ListController) getParentController()).highlightedRecordsCount();

			setValueForKey(PRINT_ALL_RECORDS_COUNT, new Integer(allRecords));
			setValueForKey(PRINT_SELECTED_RECORDS_COUNT,
					new Integer(selectedRecords));
			setValueForKey(PRINT_HIGHLIGHTED_RECORDS_COUNT, new Integer(
					highlightedRecords));

			fireEvent(new CustomValueChangeEvent(this,
					PRINT_ALL_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this,
					PRINT_SELECTED_RECORDS_COUNT));
			fireEvent(new CustomValueChangeEvent(this,
					PRINT_HIGHLIGHTED_RECORDS_COUNT));

			// Both the highlighted count and the "print_records-highlighted" option get level 1
			// when nothing is highlighted and level 4 otherwise.
			int accRights = -1;
			if (highlightedRecords == 0)
				accRights = 1;
			else {
				accRights = 4;
			}
			fireEvent(new AccessRightsChangeEvent(this,
					PRINT_HIGHLIGHTED_RECORDS_COUNT, accRights));
			fireEvent(new AccessRightsChangeEvent(this, "print_records-highlighted",
					accRights));

			// Example: 20 records with all 20 selected gives level 0 for the "all records" count
			// and option; 20 records with 3 selected gives 4.
			if (allRecords == selectedRecords) {
				// everything is already selected, so hide the "all records" option
				accRights = 0;
			}
			else {
				// otherwise offer printing all records
				accRights = 4;
			}
			fireEvent(new AccessRightsChangeEvent(this,
					PRINT_ALL_RECORDS_COUNT, accRights));
			fireEvent(new AccessRightsChangeEvent(this, "print_records-all", accRights));
		}

		// The sheet is added to the controller's frame, and isDisplayed is set only after that.
		getFrame().createSheet(this.view);

		this.isDisplayed = true;
	}

	/**
	 * Dispose this controller.
	 * 
	 * @return the result of disposing the controller.
	 */
	@Override
	public boolean dispose() {
		// Besides removing the sheet, this clears the frame's default button before the base class
		// disposes the controller.
		getFrame().removeSheet();
		this.isDisplayed = false;
		getFrame().getRootPane().setDefaultButton(null);

		return super.dispose();
	}

	/**
	 * Dispose this controllers view.
	 */
	public void cancelPrint() {
		getFrame().removeSheet();

		this.isDisplayed = false;
		// Calls the base dispose directly, so this class's dispose steps are not repeated; focus
		// then returns to the first component of the parent's edit view.
		super.dispose();
		getParentController().getEditView().getComponent(0).requestFocusInWindow();
	}

	/**
	 * Prepare the chosen report for the chosen records, then print or export it.
	 */
	public void print() {

		// The sheet is closed and focus handed back before any checks, so every error dialog below
		// appears with the print sheet already gone.
		getFrame().removeSheet();
		this.isDisplayed = false;
		getParentController().getEditView().getComponent(0).requestFocusInWindow();

		/*
		 * check to see if this print attempt would be sensible and give an error back if it wouldn't. Check for non-student
		 * records to avoid student reports, non-tutors to avoid tutor report etc
		 */
		if (ContactListController.class.isAssignableFrom(getParentController().getClass())) {
			ReportDataSource reportSelected = (ReportDataSource) getValueForKey(PRINT_FORM);
			String errorString = null;

			// Every record is checked; one that is not a Contact, or is a Contact without the
			// student flag, sets the error, and later failures overwrite it with the same text.
			if (reportSelected.getReportName().startsWith("Student")) {
				for (PrintableObject p : getListToPrint()) {
					if (p instanceof Contact && ((Contact) p).getIsStudent()) {
						// no action
					} else {
						errorString = "You have choosen to print " + reportSelected.getReportName()
								+ " but within the records you selected to print there is a non-student.";
					}
				}
			}

			// Same rule for report names starting with "Tutor", using the tutor flag instead.
			if (reportSelected.getReportName().startsWith("Tutor")) {
				for (PrintableObject p : getListToPrint()) {
					if (p instanceof Contact && ((Contact) p).getIsTutor()) {
						// no action
					} else {
						errorString = "You have choosen to print " + reportSelected.getReportName()
								+ " but within the records you selected to print there is a non-tutor.";
					}
				}
			}

			// On error no report is built; the parent is ended the same way printCompleted would,
			// but there is no progress bar yet.
			if (errorString != null) {
				getFrame().createModalDialog(errorString);
				if (this.disposeParentOnExit)
					getParentController().dispose();
				else
					getParentController().getFrame().setEnabled(true);
				return;
			}

		} else if (getParentController() instanceof CertificateListController) {
			// prepareCertificatesToPrint returns a message describing the problem, or null when
			// the certificates can be printed.
			String problemsWithCertificatesOutcome = CertificateListController.prepareCertificatesToPrint(getListToPrint());
			if (problemsWithCertificatesOutcome != null) {
				getFrame().createModalDialog(problemsWithCertificatesOutcome);
				if (this.disposeParentOnExit)
					getParentController().dispose();
				else
					getParentController().getFrame().setEnabled(true);
				return;
			}
		}

		// Prepare and export the report in a worker job.
		Worker.post(new Job() {

			@Override
			public Object run() {

				// Set only when data preparation finishes without an exception; it gates all three
				// export targets, not just the printer.
				boolean exportToPrinter = false;
				List<JasperPrint> prints = new Vector<JasperPrint>();
				// Starts empty so that a parent matching none of the branches below ends at the
				// "no records" check.
				List<? extends PrintableObject> list = new Vector<PrintableObject>();

				if (showProgress) {
					progressBar = ProgressComponent.createProgressSheet(getFrame(), false);
					progressBar.display();

					progressBar.setProgress(0, "Initialising print");
				}

				ReportDataSource report = (ReportDataSource) getValueForKey(PrintController.PRINT_FORM);
				// Passes the controller itself, as `this` inside the job is the Job.
				report.setController(getController());

				try {

					if (recordsToPrint != null) {
						try {
							// applyPathTranform converts the records to the report's entity; an
							// empty result or a RuntimeException ends the job with a dialog before
							// the export try block.
							list = PersistentObject.applyPathTranform((List<PersistentObject>) recordsToPrint, report.getReport().getEntity());
							if (list.size() == 0) {
								disposeProgressBarAndShowDialog("There are no records to be printed based on the selection.");
								return null;
							}
							
						} catch (RuntimeException e) {
							disposeProgressBarAndShowDialog(e.getMessage());
							return null;
						}
					} else if (getParentController() instanceof ListController) {

						try {

							list = PersistentObject.applyPathTranform((List<PersistentObject>) getListToPrint(), report.getReport().getEntity());
							logger.debug(" printing " + list.size());
							if (list.size() == 0) {
								disposeProgressBarAndShowDialog("There are no records to be printed based on the selection.");
								return null;
							}

						} catch (RuntimeException e) {
							disposeProgressBarAndShowDialog(e.getMessage());
							return null;
						}

						report.setExpressions(new HashMap<>());
						// The expressions map is reset first so the filter starts from empty.
						// getExecuteBeforeCreatingProxy decides whether the extra filter sees the
						// records before or after traverseRecords converts them; NONE (null) applies
						// it at neither point.
						if (additionalQuery != null && Boolean.TRUE.equals(additionalQuery.getExecuteBeforeCreatingProxy()))
							list = additionalQuery.filterRecords(list, report);
						
						// traverseRecords turns the list into what the report needs; the
						// additional query can filter before or after this step as described
						// above.
						list = ((ListController) getParentController()).traverseRecords(list, report.getReport());
						
						if (additionalQuery != null && Boolean.FALSE.equals(additionalQuery.getExecuteBeforeCreatingProxy()))
							list = additionalQuery.filterRecords(list, report);

					} else if (getParentController() instanceof ReconcileViewController) {

						// A reconcile report prints the Report object itself as its single record.
						list = Collections.singletonList(report.getReport());

					} else if (getParentController() instanceof EditController) {
						// An edit screen prints only the record being edited.
						list = Collections.singletonList(((EditController) getParentController()).getRecord());
					}

					// sortOn holds semicolon-separated paths with an optional leading "-" for
					// descending, compared case-insensitively; example "lastName;-startDate" sorts
					// by lastName ascending, then startDate descending.
					if (report.getReport().getSortOn() != null) {
						if (PrintController.this.progressBar != null)
							PrintController.this.progressBar.setProgress(4, "Pre-sorting records...");

						// Sorting a copy leaves the list that came from the parent or the filter
						// in its original order.
						list = new ArrayList<PersistentObject>((List<PersistentObject>) list); // sort a copy of the list
						String[] sort = Pattern.compile(";").split(report.getReport().getSortOn());

						List<Ordering> orderings = new ArrayList<Ordering>();
						for (String s : sort) {
							if (s.startsWith("-")) {
								// Removes only the first hyphen, which is the leading marker, so
								// the rest of the path is kept.
								s = s.replaceFirst("-", "");
								Ordering o = new Ordering(s, SortOrder.DESCENDING_INSENSITIVE);
								// Suppressing path exceptions lets a path that some records cannot
								// resolve sort without failing.
								o.setPathExceptionSupressed(true);
								orderings.add(o);
							} else {
								Ordering o = new Ordering(s, SortOrder.ASCENDING_INSENSITIVE);
								o.setPathExceptionSupressed(true);
								orderings.add(o);
							}
						}
						Ordering.orderList((List) list, orderings);
					}

					if (PrintController.this.progressBar != null)
						PrintController.this.progressBar.setProgress(5, "Preparing report...");

					// Checked again because the filter and traverseRecords can empty a list that
					// was non-empty earlier.
					if (list.size() == 0) {
						disposeProgressBarAndShowDialog("There are no records to be printed based on the selection.");
						return null;
					}
					else {
						report.compiledReport();
						// With subreports each record gets its own JasperPrint, and progress runs
						// from 11 to 100; example: 4 records at count 2 gives 11 + 89*2/4 = 55
						// (integer division) and the text "50%".
						if (report.getIsAnySubReport()) {

							int count = 0;
							for (PrintableObject r : list) {

								if (PrintController.this.progressBar != null)
									PrintController.this.progressBar.setProgress(11 + 89 * count / list.size(), "Preparing data ( "
											+ 100 * count / list.size() + "% )");
								count++;
								report.setRecord(r);
								prints.add(report.getJPrint());

							}

						} else {
							// Without subreports one JasperPrint covers all records at once.
							report.setRecords(list);
							prints.add(report.getJPrint());
						}
					}
					exportToPrinter = true;
					
					if (PrintController.this.progressBar != null)
						PrintController.this.progressBar.setProgress(100, "Data prepared.");

				} catch (JRException ex) {
					// After either catch exportToPrinter is still false, so nothing is exported,
					// but the finally block below still runs printCompleted.
					if (progressBar != null) {
						progressBar.dispose();
					}
					progressBar = null;
					// Only messages starting with "ish" are shown to the user; others are only
					// logged.
					if (ex.getMessage().startsWith("ish"))
						getParentController().getFrame().createModalDialog(ex.getMessage());
					
					logger.warn("Error while populating reports. report:" + report.getReportName(), ex);
					getParentController().getFrame().setEnabled(true);
				} catch (Exception e) {
					
					logger.error("Error while populating reports. report:" + report.getReportName(), e);
					getParentController().getFrame().setEnabled(true);
					disposeProgressBarAndShowDialog("An error occurred while printing report.");
				}

				try {
					// An export type that matches none of the three constants exports nothing.
					Object exportType = getValueForKey(PRINT_EXPORT);

					if (exportToPrinter && prints.size() > 0) {
						if (PRINT_EXPORT_TO_PDF.equals(exportType)) {
							exportToPdf(report, list, prints);
						} else if (PRINT_EXPORT_TO_EXCEL.equals(exportType)) {
							exportToExcel(report, list, prints);
						} else if (PRINT_EXPORT_TO_PRINTER.equals(exportType)) {
							exportToPrinter(report, list, prints);
						}
					}

				} catch (Exception e) {

					logger.error("Error while creating reports", e);
					getParentController().getFrame().createModalDialog("An error occurred while printing report.");
					
				} finally {
					// Early returns in the preparation stage never reach this block; on those
					// paths disposeProgressBarAndShowDialog re-enables the parent frame and the
					// parent is never disposed.
					pagesPrinted = 0;
					pagesToPrint = -1;

					// release intermediate data
					report.clearCaches();

					// Runs on every path through the export try, whether or not anything was
					// exported.
					printCompleted();
				}

				return null;
			}
		});

	}

	/**
	 * Ends a print run: drops the progress sheet if one was shown and applies the
	 * disposeParentOnExit choice.
	 */
	public void printCompleted() {

		if (progressBar != null)
			progressBar.dispose();

		if (this.disposeParentOnExit)
			getParentController().dispose();
		else
			getParentController().getFrame().setEnabled(true);
	}

	private void exportToPdf(Report report, List<? extends PrintableObject> list, List<JasperPrint> prints) throws Exception {

		exportToPdf(report, list, prints, getFrame());
	}
	/**
	 * Writes every JasperPrint into one compressed PDF; a cancelled save dialog or a missing
	 * parent folder returns silently.
	 */
	public static void exportToPdf(Report report, List<? extends PrintableObject> list, List<JasperPrint> prints, IshFrame frame) throws Exception {
		File fileExport = getExportPdfDestination(report.getReportFilePrefix(list), frame);
		if (fileExport == null || fileExport.getParentFile() == null || !fileExport.getParentFile().exists()) {
			return;
		}

		final JRPdfExporter pdfExporter = new JRPdfExporter();
		pdfExporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST,
				prints);
		pdfExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,
				fileExport.getPath());
		pdfExporter.setParameter(JRPdfExporterParameter.IS_COMPRESSED,
				Boolean.TRUE);
		try {
			pdfExporter.exportReport();
		} catch (Exception e) {
			// If the file already exists the failure is shown here and swallowed; otherwise a
			// plain Exception goes up to the job, which logs it and shows a generic error.
			if (fileExport.exists()) {
				JOptionPane
						.showMessageDialog(
								frame,
								"Could not not override file, probably used by another program.",
								"Error saving file", JOptionPane.ERROR_MESSAGE);
			} else {
				throw new Exception();
			}
		}
	}

	private void exportToExcel(Report report, List<? extends PrintableObject> list, List<JasperPrint> prints) throws Exception {
		exportToExcel(report, list, prints, getFrame());
		
	}
	
	/**
	 * Same pattern as the PDF export: one workbook built from all prints, with the chosen folder
	 * remembered; the frame is used only for the error dialog.
	 */
	private void exportToExcel(Report report, List<? extends PrintableObject> list, List<JasperPrint> prints, IshFrame frame) throws Exception {
		File fileExport = getExportExcelDestination(report.getReportFilePrefix(list));
		if (fileExport == null || fileExport.getParentFile() == null || !fileExport.getParentFile().exists()) {
			return;
		}

		final JRXlsExporter excelExporter = new JRXlsExporter();
		excelExporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST,
				prints);
		excelExporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME,
				fileExport.getPath());
		// With IS_ONE_PAGE_PER_SHEET false, pages are not split one per worksheet.
		excelExporter.setParameter(
				JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
		try {
			excelExporter.exportReport();
		} catch (Exception e) {
			if (fileExport.exists()) {
				JOptionPane
						.showMessageDialog(
								frame,
								"Could not not override file, probably used by another program.",
								"Error saving file", JOptionPane.ERROR_MESSAGE);
			} else {
				throw new Exception();
			}
		}
	}

	private void exportToPrinter(Report report, List<? extends PrintableObject> records, List<JasperPrint> prints) throws Exception {
		final JRPrintServiceExporter exporter = new JRPrintServiceExporter();
		
		if (prints.size() == 0) {
			return; // no prints to print
		}	

		// combine the printed documents into one
		JasperPrint alreadyPrinted = null;
		// Pages of the later prints are appended to the first JasperPrint, so that object is
		// changed; example: prints of 2 and 3 pages leave the first holding 5.
		for (JasperPrint jp : prints) {
			if (alreadyPrinted == null)
				alreadyPrinted = jp;
			else {
				for (JRPrintPage pg : (List<JRPrintPage>) jp.getPages())
					alreadyPrinted.addPage(pg);
			}
		}
		if (alreadyPrinted == null)
			return;

		// pick the print service matching the default printer
		PrintService[] printServices = PrintServiceLookup.lookupPrintServices(
				null, null);
		// Picks the last service whose name contains the default printer's name; with no default
		// printer or no match it stays at index 0.
		int chosenOne = 0;
		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
		String defaultPrinterName = defaultService != null ? defaultService.getName() : null;
		for (int i = 0; i < printServices.length; i++)
			if (defaultPrinterName != null && printServices[i].getName().contains(defaultPrinterName))
				chosenOne = i;

		// added up all reports into 1 report to achieve 1 print dialog
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, alreadyPrinted);
		// afterPageExport divides by this count to show the printing percentage.
		this.pagesToPrint = alreadyPrinted.getPages().size();
		// The page setup dialog is skipped but the print dialog is shown, once, for the merged
		// document.
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
		exporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.TRUE);

		exporter.setParameter(JRPrintServiceExporterParameter.PROGRESS_MONITOR, this);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, printServices[chosenOne]);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET,
				printServices[chosenOne].getAttributes());
		// A4 is always requested, whatever the printer's own attributes say.
		PrintRequestAttributeSet attSet = new HashPrintRequestAttributeSet();
		attSet.add(MediaSizeName.ISO_A4);
		exporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, attSet);
		
		try {
			exporter.exportReport();
		} catch (JRException e) {
			// Only JRException is caught here; any other exception goes up to the job's export
			// catch.
			getFrame().createModalDialog("<HTML>" + "Printing has terminated unsuccessfully.<BR/>"
					+ "The possible reasons are:<BR/>" + "<UL>" + "<LI>Printer is offline.</LI>"
					+ "<LI>Out of paper.</LI>" + "<LI>Out of ink.</LI>"
					+ "</UL></HTML>");
		}

	}

	private File getExportPdfDestination(String fileName) {
		return getExportPdfDestination(fileName,  getFrame());
	}
	
	/**
	 * In an undeployed application no dialog is shown, and the file is "test-" plus the name with
	 * ".pdf" in the saved folder; otherwise the chosen folder is stored for next time.
	 */
	private static File getExportPdfDestination(String fileName,  IshFrame frame) {
		File fdir = PreferenceController.getController()
				.getExportPdfDestination();

		if (!AngelApp.APPLICATION_DEPLOYED)
			return new File(fdir + "/test-" + fileName + ".pdf");

		File f = SwingUtil.saveFileDialog(frame, fdir,
						"Save the PDF report.", fileName, "pdf", true);
		if (f == null || f.getParent() == null)
			return null;
		PreferenceController.getController().setExportPdfDestination(
				f.getParentFile());
		return f;
	}

	private File getExportExcelDestination(String fileName) {

		File fdir = PreferenceController.getController()
				.getExportExcelDestination();

		// A cancelled dialog returns null, so the caller skips the export without an error.
		File f = SwingUtil.saveFileDialog(getFrame(), fdir,
						"Save the Excel report.", fileName, "xls", true);
		if (f == null || f.getParent() == null)
			return null;
		PreferenceController.getController().setExportExcelDestination(
				f.getParentFile());
		return f;
	}

	/**
	 * Filled once from the parent's report list; later calls return the same map, so reports the
	 * parent adds afterwards are not seen.
	 */
	private Map<String, Report> availableForms() {
		if (this.printForms.isEmpty()) {
			int reportListLength = getParentController().getReportList().length;
			for (int i = 0; i < reportListLength; i++) {
				Report report = getParentController().getReportList()[i];
				logger.debug("Report Name ..= " + report.getReportName());
				this.printForms.put(report.getReportName(), report);
			}
		}
		return this.printForms;
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// The form choices are the name-to-report map; timetable choices map labels to values,
		// with LinkedHashMap keeping the listed order in the chooser.
		if (PRINT_FORM.equals(key)) {
			return availableForms();
		}
		if (TIMETABLE_TYPE.equals(key)) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			map.put("Month view", "monthView");
			map.put("Week view", "weekView");
			map.put("8 Week View", "VIEW_8_WEEKS"); 
			return map;
		}
		return null;
	}

	@Override
	public void setFrameTitle(ViewController controller) {
	}

	@Override
	public String getPreferenceIdentifier() {
		return "print";
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}
	
	public PrintDialog getDialog() {
		return (PrintDialog)getEditView();
	}
	

	public void printFormChanged() {
		
		// Clearing first removes the previous form's controls; when parseAdditionalQuery returns
		// null the panel simply stays empty.
		getDialog().getAdditionalPanel().removeAll();
		this.additionalQuery = ReportAdditionalQuery.parseAdditionalQuery(this, (ReportDataSource)getValueForKey(PRINT_FORM));
		if (additionalQuery != null) { 
			Component comp = additionalQuery.createComponents();
			getDialog().getAdditionalPanel().add(comp);
			comp.setVisible(true);
			// Value events for all five date and timetable keys refresh the new controls before
			// the visibility events below.
			fireEvent(new CustomValueChangeEvent(this, DATERANGE_FROM));
			fireEvent(new CustomValueChangeEvent(this, DATERANGE_TO));
			fireEvent(new CustomValueChangeEvent(this, TIMETABLE_FROM));
			fireEvent(new CustomValueChangeEvent(this, TIMETABLE_TO));
			fireEvent(new CustomValueChangeEvent(this, TIMETABLE_TYPE));
			// A date range shows the two date keys, a timetable shows its three keys, and any
			// other element shows whichever of the two named properties are non-null.
			if (ReportAdditionalQuery.VISUAL_ELEMENT_DATERANGE.equals(additionalQuery.getVisualElement())) {
				fireEvent(new AccessRightsChangeEvent(this, DATERANGE_FROM, 4));
				fireEvent(new AccessRightsChangeEvent(this, DATERANGE_TO, 4));
			} else 	if (ReportAdditionalQuery.VISUAL_ELEMENT_TIMETABLE.equals(additionalQuery.getVisualElement())) {
				fireEvent(new AccessRightsChangeEvent(this, TIMETABLE_FROM, 4));
				fireEvent(new AccessRightsChangeEvent(this, TIMETABLE_TO, 4));
				fireEvent(new AccessRightsChangeEvent(this, TIMETABLE_TYPE, 4));
			} else {
				if (additionalQuery.getProperty1() != null) {
					fireEvent(new AccessRightsChangeEvent(this, additionalQuery.getProperty1(), 4));
					fireEvent(new CustomValueChangeEvent(this, additionalQuery.getProperty1()));
				} 

				if (additionalQuery.getProperty2() != null) {
					fireEvent(new AccessRightsChangeEvent(this, additionalQuery.getProperty2(), 4));
					fireEvent(new CustomValueChangeEvent(this, additionalQuery.getProperty2()));
				}
			}
			
		}
	}

	@Override
	public void valueChanged(CustomComponentInterface component, Object newValue) {
		super.valueChanged(component, newValue);
		
		// Only a change of report rebuilds the extra panel, and revalidate lays out the new
		// components.
		if (PRINT_FORM.equals(component.getPropertyKey())) {
			printFormChanged();
			getDialog().revalidate();
		}
	}

	/**
	 * Lets the anonymous Job pass the controller, where `this` would mean the Job.
	 */
	private PrintController getController() {
		return this;
	}

	/**
	 * Returns the records chosen by the print records option, or null if no option is chosen.
	 */
	public List<? extends PrintableObject> getListToPrint() {

		// Casts the parent to ListController for each option; returns null when no records option
		// is set.
		Object printRecords = getValueForKey(PrintController.PRINT_RECORDS);
		if (PrintController.PRINT_HIGHLIGHTED_RECORDS.equals(printRecords)) {
			return ((ListController) getParentController()).highlightedRecords();
		}

		if (PrintController.PRINT_ALL_RECORDS.equals(printRecords)) {
			return ((ListController) getParentController()).allRecords();
		}

		if (PrintController.PRINT_SELECTED_RECORDS.equals(printRecords)) {
			return ((ListController) getParentController()).selectedRecords();
		}

		return null;
	}

	/**
	 * @param key
	 *            the String key.
	 * @return the value for key.
	 */
	@Override
	public Object getValueForKey(String key) {
		// Describes the chosen records: "no records" for 0, "multiple records" for more than 1,
		// and the record's own short description for exactly 1.
		if (RECORDS_FOR_PRINT_DESC.equals(key)) {

			// try to determine the number of records selected
			List<? extends PrintableObject> list = getListToPrint();
			if (list.size() == 0)
				return "no records";
			if (list.size() > 1)
				return "multiple records";
			return list.get(0).getShortRecordDescription();

		}
		
		if (PRINT_REPORT_TITLE.equals(key)) {
				// The report title comes from the list parent, which is given this controller.
				return ((ListController) getParentController()).getReportTitleForReport(this);
		}
		
		if (USER_NAME.equals(key)) {
			// The current user's first and last name, joined by one space.
			return LoginController.getCurrentUser().getFirstName() + " "  +LoginController.getCurrentUser().getLastName();
		}

		return super.getValueForKey(key);

	}

	public boolean isViewVisible() {
		return this.view.isVisible();
	}

	public void setDisposeParentOnExit(boolean value) {
		this.disposeParentOnExit = value;
	}

	/**
	 * Called by the printer exporter after each page; example: 5 pages with pagesPrinted at 6
	 * shows 100*3/5 = 60 and "Printed 3 of 5 pages", and integer division makes 5 also show 2.
	 */
	public void afterPageExport() {
		pagesPrinted++;
		// the reported count is halved before showing progress
		if (this.progressBar != null)
			this.progressBar.setProgress(100 * (pagesPrinted / 2) / pagesToPrint, "Printed " + pagesPrinted / 2 + " of "
					+ pagesToPrint + " pages");
	}

	public boolean getIsDisplayed() {
		return this.isDisplayed;
	}

	public void setShowProgress(boolean show) {
		this.showProgress = show;
	}

	/**
	 * Validation: a print form must be chosen.
	 */
	@Override
	protected ValidationResult performLocalValidation() {

		// Adds one failure when no print form is chosen, on top of the base class checks.
		ValidationResult vr = super.performLocalValidation();

		if (getValueForKey(PRINT_FORM) == null) {
			vr.addFailure(ValidationFailure.validationFailure(this, PRINT_FORM,
					"Please select print form to print"));
		}

		return vr;
	}

	@Override
	public void postValidationDelegate() {
		logger.debug("post validation delegate");

		super.postValidationDelegate();

		// The print action gets level 1 while validation has failures and level 4 otherwise.
		if (this.getValidationResult().hasFailures()) {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_PRINT,
					1));
		} else {
			fireEvent(new AccessRightsChangeEvent(this, ACTION_PRINT,
					4));
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Print and cancel commands are handled here; any other command goes to the base class.
		if (ACTION_PRINT.equals(e.getActionCommand())) {
			print();
		} else if (ACTION_CANCEL.equals(e.getActionCommand())) {
			cancelPrint();
		} else {
			super.actionPerformed(e);
		}
	}

	@Override
	public void setDefaultButton() {
		// Names the print action as the frame's default button through a property change event.
		fireEvent(new CustomPropertyChangeEvent(this, ACTION_PRINT,
				"default_button_changed", getFrame()));
	}

	public ReportAdditionalQuery getAdditionalQuery() {
		return additionalQuery;
	}
	
	/**
	 * Nulls the field after disposing it so later progress updates and printCompleted skip it; the
	 * parent frame is enabled before the message dialog is created.
	 */
	public void disposeProgressBarAndShowDialog(String message) {
		if (PrintController.this.progressBar != null) {
			PrintController.this.progressBar.dispose();
		}
		PrintController.this.progressBar = null;				
		getParentController().getFrame().setEnabled(true);
		getParentController().getFrame().createModalDialog(message);
	}
}
