/*
 * Drives the export sheet for a parent list controller. showExportScreen reads the list's all,
 * selected and highlighted record counts, publishes them with enable flags and shows the dialog,
 * whose choices land in the key store under XSL_TRANSFORM and XSLT_RECORDS. On the export action,
 * export closes the sheet, asks for a file and builds an ExportParameter from those keys. It then
 * calls the server's export through a Hessian proxy and writes the returned bytes to the file.
 * Export casts the parent to ListController, so the parent must be one.
 */
package ish.oncourse.controller;

import com.caucho.hessian.client.HessianProxyFactory;

import foxtrot.Job;
import foxtrot.Worker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.export.ExportParameter;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.ExportTemplate;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.common.AngelServerServices;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.ProgressComponent;
import ish.view.frame.ExportDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class ExportController extends ViewController 
{
	private static final Logger logger = Logger.getLogger(ExportController.class);
	
	public static final String XSLT_RECORDS = "xslt_records";
	public static final String XSL_TRANSFORM = "xsl_transform";
	
	public static final String XSLT_ALL_RECORDS = "xslt_all_records";
	public static final String XSLT_SELECTED_RECORDS = "xslt_selected_records";
	public static final String XSLT_HIGHLIGHTED_RECORDS = "xslt_highlighted_records";
	
	public static final String XSLT_ALL_RECORDS_COUNT = "xslt_all_records_count";
	public static final String XSLT_SELECTED_RECORDS_COUNT = "xslt_selected_records_count";	
	public static final String XSLT_HIGHLIGHTED_RECORDS_COUNT = "xslt_highlighted_records_count";		

	public static final String ACTION_CANCEL = "cancel_action";
	public static final String ACTION_EXPORT = "export_action";
	
	/**
	 * Cache of templates keyed by display name. The TreeMap keeps the names sorted, and two
	 * templates with the same display name leave only the later one. availableXSLs fills it
	 * lazily.
	 */
	private TreeMap<String, ExportTemplate> xslTransformations = new TreeMap<String,ExportTemplate>();
	
	private ExportDialog view;
	
	private ProgressComponent progressBar;

	/**
	 * Indicates whether the export sheet is currently being displayed.
	 */
	private boolean isDisplayed = false;

	/**
	 * Constructor for the controller.
	 * 
	 */
	public ExportController(ViewController viewController) 
	{
		// The parent is used both for its context and, through availableXSLs, for its template
		// list, so it must be ready before this constructor runs.
		super(viewController, false, viewController.getContext());
		setValueForKey(XSL_TRANSFORM, defaultExportTemplate());
		// The scope defaults to the list's current search, so an untouched dialog exports what the
		// user sees.
		setValueForKey(XSLT_RECORDS, XSLT_SELECTED_RECORDS);
		// init runs after the defaults are stored, so the ExportDialog built there can read them.
		init();
	}

	public void init() 
	{
		logger.debug("init");
		view = new ExportDialog(this);
		setViewPanel(view, "CONTROL_PANEL_EDIT");
		super.init();
	}
	
	private ExportTemplate defaultExportTemplate() 
	{
		Map xsls = availableXSLs();
		if( xsls != null && xsls.size() > 0 ) 
		{
            // TreeMap iteration starts at the smallest key, so with "Courses XML" and "Contacts
            // CSV" the default is "Contacts CSV". With no templates the result is null, and
            // validation then fails.
            return(ExportTemplate)xsls.values().iterator().next();
        }
		return null;
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		if(ACTION_EXPORT.equals(e.getActionCommand()))
		{
			export(); 
		}
		else if(ACTION_CANCEL.equals(e.getActionCommand()))
		{	
			cancelExport();
		}
		else
		{
			super.actionPerformed(e);
		}
		
	}

	public void export() 
	{
		
		
		// remove the export dialog sheet
		getFrame().removeSheet();
		// The flag is cleared before the early returns, so it is false even when no template is
		// chosen or the save dialog is cancelled.
		this.isDisplayed = false;
		
		ExportTemplate template = (ExportTemplate) this.getValueForKey(XSL_TRANSFORM);
		
		// bail if we don't have a transformation selected.
		if (template == null)
			return;
		
		String fileEnding = "txt";
		// Only the last three letters decide the extension: a key code ending in "CsvXml" gives
		// "xml", and one ending in "Csv" gives "txt".
		if (template.getKeyCode().endsWith("Xml") || template.getKeyCode().endsWith("xml"))
			fileEnding = "xml";
		
		// get the save dialog
		final File file = SwingUtil.saveFileDialog(
				getFrame(),
				null, /* path */
				"Please enter the file name to save.",
				"" + template.getEntity() + "Export",
				fileEnding,
				true);

		// check if cancel was pressed in the save file dialog
		if (file != null) 
		{
			
			Job job = new Job() 
			{	
				public Object run() 
				{
					progressBar = ProgressComponent.createProgressSheet(getFrame(), false);
					progressBar.display();
					progressBar.setProgress(0, "Initialising export");
					
					ExportParameter export = new ExportParameter();
					export.setXslKeyCode(template.getKeyCode());
					
					if (progressBar != null) {
						progressBar.setProgress(10, "Aggregating records");
					}
					
					// choose the records to export, either as a sequence of object ids
					// or as a query
					Object items = getValueForKey(XSLT_RECORDS);
					
					
					// XSLT_RECORDS holds one of the three scope constants. If it holds none of
					// them, neither ids nor an expression is set on the parameter.
					if (XSLT_HIGHLIGHTED_RECORDS.equals(items))
					{
						List<PersistentObject> records = ((ListController)getParentController()).highlightedRecords();
						LinkedList<Long> stringids = new LinkedList<Long>();
						for (PersistentObject object : records) {
							// Highlighted records are sent as record ids, in the order the list
							// returns them.
							stringids.add(object.getRecordId());
						}
						export.setIds(stringids);
					}
					else if (XSLT_ALL_RECORDS.equals(items)) {
						// we export everything, so don't send in a query
						export.setExpression(null);
					}
					else if( XSLT_SELECTED_RECORDS.equals(items) ) {
						// only export the selected records. 
						export.setExpression(((ListController)getParentController()).getSearchQuery().getQualifier());
					}
					
					// The server is told the entity by the simple class name of the list's
					// objects, for example "Contact".
					export.setEntity(((ListController)getParentController()).getObjectClass().getSimpleName());
					
					String host = (String) LoginController.sharedInstance().getValueForKey("host");
					String port = (String) LoginController.sharedInstance().getValueForKey("port");
					Boolean ssl = (Boolean) LoginController.sharedInstance().getValueForKey("ssl");
					String urlPrefix = "http://";
					if (ssl != null && ssl) {
						urlPrefix = "https://";
					}
					
					String serviceUrl = urlPrefix +  host + ":" + port + "/angel-server";
					HessianProxyFactory factory = LoginController.sharedInstance().getFactory();
					
					if (progressBar != null) {
						progressBar.setProgress(56, "Querying for records and assembling report file");
					}
					try {
						AngelServerServices angelServer = (AngelServerServices) factory.create(AngelServerServices.class, serviceUrl);
						byte[] results = angelServer.export(export).getResult();
						// The file is opened only after the server replies. A null result still
						// creates or truncates the file, leaving it empty.
						OutputStream outStream = new FileOutputStream(file);
						try {
							if( results != null ) {
								outStream.write(results);
							}
							outStream.flush();
						} finally {
							outStream.close();
						}
					}
					catch(Exception e) {
						// Any failure, remote or file-related, is only logged. The progress sheet
						// is still disposed and the list still refreshed afterwards.
						logger.error("Error while XSL Transformation",e);
					}
					
					if (progressBar != null) {
						progressBar.setProgress(99, "Finalising ...");
					}
					
					if (progressBar != null) {
						progressBar.dispose();
					}
					
					// refresh the list after the export
					if (getParentController() instanceof ListController) {
						((ListController) getParentController()).updateList();
					}
					
					return null;	// final result
				}
			};

			// Nothing is posted when the save dialog returns null, so cancelling there leaves no
			// progress sheet behind.
			Worker.post(job);		// runs the job above on a worker thread
			
		}
		
	}

	public void cancelExport() 
	{
		// super.dispose is called directly, so unlike dispose this path leaves the root pane's
		// default button as it is.
		getFrame().removeSheet();
		this.isDisplayed = false;
		super.dispose();
	}

	public String getPreferenceIdentifier() 
	{
		return "xslt";
	}

	public void setFrameTitle(ViewController controller)
	{
	}

	/**
	 * Get whether the export sheet is being displayed via call to
	 * showExportScreen().
	 * 
	 * @return whether the export sheet is currently displayed or not.
	 */
	public boolean getIsDisplayed() 
	{
		return this.isDisplayed;
	}

	public void showExportScreen()
	{
		// setFrameTitle is empty here, so this call has no effect.
		setFrameTitle(this);
		
		if (getParentController() instanceof ListController) 
		{
			// The counts are taken fresh on each showing, so the dialog reflects the list as it is
			// now.
			int allRecs = ((ListController)getParentController()).allRecordsCount();
			int selectedRecs = ((ListController)getParentController()).selectedRecordsCount();
			int highlightedRecs = ((ListController)getParentController()).highlightedRecordsCount();

			setValueForKey(XSLT_ALL_RECORDS_COUNT, new Integer(allRecs));
			setValueForKey(XSLT_SELECTED_RECORDS_COUNT, new Integer(selectedRecs));
			setValueForKey(XSLT_HIGHLIGHTED_RECORDS_COUNT, new Integer(highlightedRecs));
			
			// Each count is stored and then announced with an event so views bound to those keys
			// can redraw.
			this.fireEvent(new CustomValueChangeEvent(this, XSLT_ALL_RECORDS_COUNT));
			this.fireEvent(new CustomValueChangeEvent(this, XSLT_SELECTED_RECORDS_COUNT));
			this.fireEvent(new CustomValueChangeEvent(this, XSLT_HIGHLIGHTED_RECORDS_COUNT));

			// enable/disable the selection button groups
			int hflag = -1;
			int aflag = -1;
			// if we have no highlighted records OR if the number of records that
			// we have selected matches that of the total objects in the query
			// we can disable those entries in the UI. 
			if (highlightedRecs == 0)
				hflag = 1;
			else hflag = 4;
			
			// The same flag goes to both the count key and the "xslt_records-highlighted" option,
			// so the label and its choice change together: 1 when nothing is highlighted,
			// otherwise 4.
			this.fireEvent(new AccessRightsChangeEvent(this, XSLT_HIGHLIGHTED_RECORDS_COUNT, hflag));
			this.fireEvent(new AccessRightsChangeEvent(this, "xslt_records-highlighted", hflag));
			
			// With 120 of 120 records matching the search, all and selected are the same set, so
			// the all option gets flag 0. With 40 of 120 it gets 4.
			if (allRecs == selectedRecs)
				aflag = 0;
			else aflag = 4;
			
			this.fireEvent(new AccessRightsChangeEvent(this, XSLT_ALL_RECORDS_COUNT, aflag));
			this.fireEvent(new AccessRightsChangeEvent(this, "xslt_records-all", aflag));
		}
		
		// isDisplayed is set only after the sheet is created, so getIsDisplayed reports true only
		// once it is on screen.
		getFrame().createSheet(view);
		this.isDisplayed = true;
	}
	
	/**
	 * Dispose the view.
	 * @return success or failure of the dispose operation
	 */
	public boolean dispose() 
	{
		getFrame().removeSheet();
		this.isDisplayed = false;
		// The default button is cleared so Enter no longer triggers this sheet's button after it
		// closes.
		getFrame().getRootPane().setDefaultButton(null);
		return super.dispose();
	}

	private Map<String, ExportTemplate> availableXSLs()
	{
		if (xslTransformations.isEmpty()) 
		{
			// The parent's template list is fetched again on each pass of the loop. The cache is
			// filled only while empty, so a parent with no templates is queried again on every
			// call.
			int count = getParentController().getExportTemplateList().length;
			ExportTemplate template = null;
			
			String exportTemplateName = null;
			for ( int i = 0; i < count; i++ ) 
			{
				template = getParentController().getExportTemplateList()[i];
				logger.debug( "ExportTemplate Name ..= " + template.getName() );

				
				exportTemplateName = template.getName();
				if (AngelApp.DEBUG_MODE) {
					// In debug mode the version is added to the name, for example "Invoices
					// (v.3)". This lets two versions of one template appear as separate entries.
					exportTemplateName = exportTemplateName + " (v." + template.getVersionNumber() + ")";
				}
				xslTransformations.put( exportTemplateName, template );

			}

		}

		return xslTransformations;

	}

	public Map<String, ?> getChoicesForKey(String aKey) 
	{
		if( XSL_TRANSFORM.equals(aKey) ) 
		{
			// Only the template key offers choices. The map keys are the names shown to the user
			// and the values are the templates stored on selection.
			return availableXSLs();
		}
		return null;
	}
	
	public ExportDialog getDialog() 
	{
		return (ExportDialog) getEditView();
	}

	private ExportController getController()
	{
		return this;
	}

	/**
	 * Override of superclass method to perform additional validations.
	 */
	protected ValidationResult performLocalValidation() 
	{
		ValidationResult results = super.performLocalValidation();
		// A null template is the case export would otherwise drop silently, so validation reports
		// it to the user first.
		if (this.getValueForKey("xsl_transform")== null)
			results.addFailure( ValidationFailure.validationFailure( this, "xsl_transform", "Please select a tranformation to export"));
		return results;
	}
}
