/*
 * Lists report records and manages their files. New records are imported from jrxml files instead
 * of being created in an editor, and a menu entry writes one report's stored data back to disk.
 * Each import runs in its own dedicated context and produces an HTML fragment; the fragments are
 * joined and shown in one dialog. The chosen location then becomes the next default import source.
 * Reports whose key code begins with "ish" are refused on delete.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.ContextManager;
import ish.oncourse.PreferenceController;
import ish.oncourse.actions.IActionStrategy;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Report;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.persistence.CommonExpressionFactory;
import ish.util.SwingUtil;
import ish.view.FindProperties;
import ish.view.PersistentObjectTableColumn;
import ish.view.PersistentObjectTableColumnModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JMenuItem;

import org.apache.cayenne.exp.Expression;
import org.apache.log4j.Logger;

/**
 * Controller for a list of {@link Report} instances
 */
public class ReportListController extends ListController<Report> {

	private static final Logger logger = Logger.getLogger(ReportListController.class);	

	public ReportListController(CayenneContext context, SavedFind savedFind) {
		super(Report.class, context,false,true,false,savedFind);
	}

	public ReportListController() {
		super(Report.class,true,true,true);
	}

	@Override
	protected PersistentObjectTableColumnModel createTableColumnModel() {
		PersistentObjectTableColumnModel model = new PersistentObjectTableColumnModel(getObjectClass());

		model.addColumn(new PersistentObjectTableColumn("name", "name"));
		model.addColumn(new PersistentObjectTableColumn("entity", "entity"));
		model.addColumn(new PersistentObjectTableColumn("keyCode", "Code"));
		model.addColumn(new PersistentObjectTableColumn("isVisible", "visible"));
		model.addColumn(new PersistentObjectTableColumn("versionNumber", "version"));

		return model;
	}

	/**
	 * 
	 * @return FindProperties
	 */
	public static FindProperties findProperties() {
		// Static find fields covering raw data, name and key code; getFindProperties delegates
		// here.
		FindProperties findProperties = null;
		findProperties = new FindProperties(Report.class);
		findProperties.add("data", "data");
		findProperties.add("name", "name");
		findProperties.add("keyCode", "key");
		return findProperties;
	}


	@Override
	public String getEntityName() {
		return "Report form";
	}

	@Override
	public FindProperties getFindProperties() {
		return findProperties();
	}

	@Override
	protected void initActions() {
		super.initActions(KeyCode.REPORT);
	}

	@Override
	public void setQuickSearchText(String quickSearchText) {
		// Quick search matches report names that begin with the typed text.
		Expression qual = CommonExpressionFactory.createExpression(Report.class, "name", "STRING_BEGINS", quickSearchText);
		setFindFilter(qual);
	}


	@Override
	public boolean deleteRecord(PersistentObjectI record) {
		// Only Report records can be deleted; any other record returns false without a dialog.
		// Built-in ish reports are refused with a message before the base delete is reached.
		if (record instanceof Report) {
			if (((Report) record).getKeyCode().startsWith("ish")) {
				getFrame().createModalDialog("Reports provided by ish cannot be deleted.");
				return false;
			}
			return super.deleteRecord(record);
		} else {
			return false;
		}
	}

	/**
	 * imports a single jrxml report file, 
	 * creates an appropriate Report record
	 * in the database 
	 * 
	 * @param file
	 * @return importlog
	 */

	private String importOneReport(File file) {

		// Each file gets its own dedicated context, so a commit here holds only this report. The
		// result is an HTML fragment, or null when the file cannot be imported as a report.
		String importLog = "";

		// Try importing the report file.
		try {

			CayenneContext context = ContextManager.getNewDedicatedContext();
			// A Report result is committed and logged as saved. Any other result is shown in the
			// "Update ignored" message instead.
			Object result = Report.importReport(file, context, false, false);					
			
			if (result instanceof Report)
			{
				Report importedReport = (Report) result;

				context.commitChanges();
				importLog = "<p><b>Import Successful</b></p><br/>Report " + importedReport.getName() + 
						" (ver." + ((Report) result).getVersionNumber() + 
						") saved";
			}
			else
			{
				importLog = "<p><b>Update ignored:</b></p><br/>The version number of the report '" + result + "' is not greater than the version number of the existing one";
			}	
			
		} catch (IllegalStateException e) {
			// An IllegalStateException is treated as an unusable report file. The dialog is shown
			// here, and null tells the caller to add nothing to the log.
			getFrame().createModalDialog("The file " + file.getName() + " you chosen could not be imported as a report." +
					" Perhaps this is because it is corrupted or not actually a correct ish onCourse report file.");
			return null;
			
		} catch (IOException e) {
			logger.error("file was not found", e);
			// A read failure comes back as a failure fragment rather than an exception, so a
			// folder import carries on with the remaining files.
			return "<p><b>Import failed:</b></p><br/>The file " + file.getName() + " could not be read";
		}
		
		return importLog;
	}

	/**
	 * Imports single_jrxml report file(s) as a new records / records to be updated.
	 */
	

	@Override
	public ViewController newRecord() 
	{
		// The code reads 1 as Single report, 2 as Folder and 3 as Cancel. Cancel returns before
		// any chooser opens, and any other value leaves importSource null, so only the list
		// refresh runs.
		int choice = getFrame().createModalDialog("Would you like to import one report or folder of reports?",
				1, new String[] {"Single report", "Folder", "Cancel" });
		
		// Last stored import location, used as the starting directory of the chooser.
		File defaultDir = PreferenceController.getController().getReportImportSource();
		File importSource = null;
		String importLog = "";
		
		if (choice == 3)  
			return null;
		
		
		/**
		 * If user wants to upload a single previously exported .jrxml file 
		 * 
		 */
		if (choice == 1)
		{
			importSource = SwingUtil.selectFileDialog(getFrame(), defaultDir, "Choose file to import", "jrxml");
			
			if (importSource != null) 
			{
				String result = importOneReport(importSource);
				if (result != null)
					importLog += result;
			}			
		}
		
		/**
		 * If user wants to import a folder with multiple reports
		 * 
		 */
		else if (choice == 2)
		{
			 importSource = SwingUtil.selectDirDialog(getFrame(), defaultDir, "Choose file to import");
			
			if (importSource != null)
			{
				// Only names ending in jrxml are imported. Each non-null fragment is followed by a
				// paragraph break in the combined log.
				List<File> reports = new ArrayList(Arrays.asList(importSource.listFiles() ));
	
				for (File report : reports)
				{
					if (report.getName().endsWith("jrxml"))
					{
						String result = importOneReport(report);
						if (result != null)
							importLog += result + "<p/>";
					}
				}	
				
			}
		}

		
		// Runs only when a file or folder was chosen. The combined log is shown even if it is
		// empty, and the folder itself, or the file's parent folder, is stored as the next
		// default.
		if (importSource != null)
		{
			getFrame().createModalDialog(importLog);	

			if (importSource.isDirectory()) {
				PreferenceController.getController().setReportImportSource(importSource);
			} else if (importSource.getParentFile() != null) {
				PreferenceController.getController().setReportImportSource(importSource.getParentFile());
			}
		}

		// The list refreshes on every path except Cancel. Null is returned because imports never
		// open an edit controller.
		updateList();
		return null;
	}



	private void exportReportFile() {
		// Uses the first highlighted record; the cog menu enables this action only when exactly
		// one record is selected.
		Report report = highlightedRecords().get(0);
		if (report != null && report.getData() != null) {

			// Suggests the report name as the file name, with the jrxml extension.
			File file = SwingUtil.saveFileDialog(getFrame(), null, "Save to disk: choose location", report.getName(), "jrxml", false);

			if (file != null) {

				try {
					file.createNewFile();

					FileOutputStream out = null;

					// The stream is closed in the finally block even when writing fails. An
					// IOException from writing or closing reaches the outer handler, which logs
					// it, tells the user and returns.
					try {
						out = new FileOutputStream(file);
						out.write(report.getData());
					} catch (FileNotFoundException e) {
						// reported below if the file does not exist
					}
					finally {
						if (out != null)
							out.close();
					}

				} catch (IOException e) {
					logger.error("report file could not be written", e);
					getFrame().createModalDialog("The file was not saved");
					return;
				}
			}

			// A null file, or a file that is missing on disk after the write, shows the same
			// not-saved message.
			if (file == null || !file.exists())
				getFrame().createModalDialog("The file was not saved");
		}
	}

	@Override
	public List<JMenuItem> getCogMenuItems() {
		List<JMenuItem> cogMenuItems = new ArrayList<JMenuItem>();

		// Counted once when the menu is built; the export item is enabled only when a single
		// record is highlighted.
		int iSelectedRecords = highlightedRecordsCount();
		CogItem exportFile = new CogItem(new IActionStrategy() {
			public void execute(EventObject __) {
				exportReportFile();
			}
		}, null);
		exportFile.setEnabled(iSelectedRecords == 1);
		exportFile.setText("Save report file on disk");

		cogMenuItems.add(exportFile);
		// Each item's action is named after its text, and this controller is added as its action
		// listener.
		for (JMenuItem item : cogMenuItems) {
			if (item != null) {
				((PermissibleAction)item.getAction()).setName(item.getText());
				item.addActionListener(this);
			}
		}

		return cogMenuItems;
	}
}
