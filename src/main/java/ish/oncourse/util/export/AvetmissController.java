/*
 * Drives the AVETMISS export dialog: it holds the export path, date range, VET flag,
 * default-outcome flag and jurisdiction as keyed values edited by ExportView, validates them, and
 * on Proceed hands them to an ExportRunner. Opened without an owner, it exports a date range.
 * Opened from a course class list, it exports that list's highlighted classes instead, and closes
 * at once if none are highlighted. The export path is kept in the preferences, which both
 * validation and the directory chooser use.
 */
package ish.oncourse.util.export;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.PreferenceController;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.common.ExportJurisdiction;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.frame.CommonFrame;
import ish.util.DateTimeFormatter;
import ish.util.SwingUtil;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.text.DefaultFormatter;

import org.apache.log4j.Logger;

public class AvetmissController extends ViewController {

	public static final String EXPORT_PATH = "export_path";
	public static final String EXPORT_PATH_CHANGE = "export_path_change";
	public static final String EXPORT_VET = "export_vet";
	public static final String EXPORT_FROM = "export_from";
	public static final String EXPORT_TO = "export_to";
	public static final String SET_DEFAULT_OUTCOME= "default_outcome";
	public static String EXPORT_JURISDICTION ="export_jurisdiction";
	
	private static final Logger logger = Logger.getLogger(AvetmissController.class);

	/**
	 * Classes highlighted in the owning list; null when opened without an owner, which is how init
	 * and validation tell the two modes apart.
	 */
	private List<CourseClass> highlightedRecords;

	public AvetmissController() {
		super();
		init();
	}

	public AvetmissController(ListController<CourseClass> controller) {
		super(null, true, controller.getContext());
		this.setOwnerController(controller);
		highlightedRecords = ((ListController<CourseClass>) getOwnerController()).highlightedRecords();
		// With nothing selected the dialog is disposed without init, so no view panel is built.
		if (highlightedRecords == null || highlightedRecords.size() == 0) {
			dispose();
		} else {
			init();
		}
	}

	@Override
	protected void init() {
		// With no saved path the field shows "Not selected", but validation still fails because it
		// checks the preference, not this value.
		if (PreferenceController.getController().getAvetmissExportPath() == null) {
			setValueForKey(EXPORT_PATH, "Not selected");
		} else {
			setValueForKey(EXPORT_PATH, PreferenceController.getController().getAvetmissExportPath());
		}
		setValueForKey(EXPORT_JURISDICTION, PreferenceController.getController().getAvetmissJurisdiction());
		GregorianCalendar cal = new GregorianCalendar();
		// The default range covers the whole current calendar year, from midnight on the first of
		// January to 23:59:59 on the last of December.
		GregorianCalendar start = new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
		GregorianCalendar finish = new GregorianCalendar(cal.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 59, 59);
		setValueForKey(EXPORT_FROM, start.getTime());
		setValueForKey(EXPORT_TO, finish.getTime());
		setValueForKey(EXPORT_VET, false);
		setViewPanel(new ExportView(this), "CONTROL_PANEL_EDIT");
		super.init();

		// With a highlighted selection the date and VET fields get access-rights level 0, and the
		// dates are neither validated nor passed to the runner.
		if (highlightedRecords != null) {
			fireEvent(new AccessRightsChangeEvent(this, EXPORT_FROM, 0));
			fireEvent(new AccessRightsChangeEvent(this, EXPORT_TO, 0));
			fireEvent(new AccessRightsChangeEvent(this, EXPORT_VET, 0));
		}
		// The previous and next buttons also get level 0, and the save button is relabelled
		// "Proceed".
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", "Proceed"));
	}

	@Override
	public void valueChanged(CustomComponentInterface c, Object newValue) {
		super.valueChanged(c, newValue);
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (EXPORT_FROM.equals(key) || EXPORT_TO.equals(key)) {
			return new DateTimeFormatter();
		} else {
			return super.getFormatterForKey(key);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		// Proceed returns without the superclass handling and closes the dialog only when proceed
		// succeeds, so missing preferences leave it open.
		if (((CustomComponent) event.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")) {
			if (proceed()) {
				dispose();
			}
			return;
		} else if (((CustomComponent) event.getSource()).getPropertyKey().equals(EXPORT_PATH_CHANGE)) {
			File file = SwingUtil.selectDirDialog(getFrame(), PreferenceController.getController().getAvetmissExportPath(),
					"Please select the export destination.");
			// A null file means the chooser was cancelled, and the stored path stays unchanged.
			if (file == null) {
				return;
			}
			if (file.getAbsolutePath() != null && !"".equals(file.getAbsolutePath())) {
				PreferenceController.getController().setAvetmissExportPath(file);
				setValueForKey(EXPORT_PATH, file.getAbsolutePath());
				fireEvent(new CustomValueChangeEvent(this, EXPORT_PATH));
				// the path was what validation missed, so Proceed can be enabled now
				processValidation();
			}
			
		}
		// Path changes and all other actions still reach the superclass handler.
		super.actionPerformed(event);
	}

	@Override
	protected ValidationResult performLocalValidation()
	{
		ValidationResult res = super.performLocalValidation();
		if (highlightedRecords == null) {
			if (getValueForKey(EXPORT_FROM) == null) {
				res.addFailure(ValidationFailure.validationFailure(this, EXPORT_FROM, "Please select date from."));
			}
			if (getValueForKey(EXPORT_TO) == null) {
				res.addFailure(ValidationFailure.validationFailure(this, EXPORT_TO, "Please select date to."));
			}
		}
		// This reads the preference rather than EXPORT_PATH, so the "Not selected" placeholder
		// never passes.
		if (PreferenceController.getController().getAvetmissExportPath() == null) {
			res.addFailure(ValidationFailure.validationFailure(this, EXPORT_PATH, "Please set export path."));
		}
    	return res;
	}

	/**
	 * Returns preference key by which info about this controllers state is
	 * persisted.
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "avetmiss_export";
	}

	@Override
	public void setFrameTitle(ViewController controller) {
		this.getFrame().setTitle("AVETMISS data export");
	}

	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if(EXPORT_JURISDICTION.equals(key)) {
			return ExportJurisdiction.getValuesAsMap();
		}		
		return super.getChoicesForKey(key);
	}
	
	public boolean proceed() {

		try {
			// any preference that is not set makes one of these calls fail
			PreferenceController.getController().getAvetmissID();
			PreferenceController.getController().getAvetmissCollegeName();
			PreferenceController.getController().getAvetmissType();
			PreferenceController.getController().getAvetmissAddress1();
			PreferenceController.getController().getAvetmissAddress2();
			PreferenceController.getController().getAvetmissSuburb();
			PreferenceController.getController().getAvetmissPostcode();
			PreferenceController.getController().getAvetmissState();

		} catch (Exception x) {

			// Sends the user to the preferences view; returning false keeps this dialog open.
			CommonFrame.createGlobalModalDialog("There are AVETMISS preferences for your colleges which you have not yet set. Please do that first.",
					"AVETMISS export error.", JOptionPane.ERROR_MESSAGE);

			AngelApp.application().controllerManager().viewPreferences();

			return false;
		}

		Date from = (Date) getValueForKey(EXPORT_FROM);
		Date to = (Date) getValueForKey(EXPORT_TO);
		// The path value may be a File or a String; any other type leaves the path empty.
		Object pathobj = getValueForKey(EXPORT_PATH);
		String path = "";
		if(pathobj instanceof File)
		{
			path = ((File)pathobj).getAbsolutePath();
		}else if(pathobj instanceof String)
		{
			path = (String) pathobj;
		}
		// Unset check boxes come back as null and count as unchecked.
		Boolean exportVet = (Boolean) getValueForKey(EXPORT_VET);
		if (exportVet == null) {
			exportVet = false;
		}
		Boolean setDefaultOutcome = (Boolean) getValueForKey(SET_DEFAULT_OUTCOME);
		if (setDefaultOutcome == null) {
			setDefaultOutcome = false;
		}
		ExportJurisdiction jurisdiction = (ExportJurisdiction)getValueForKey(EXPORT_JURISDICTION); 
		ExportRunner runner;
		// Without an owner the runner gets the date range; from a list it gets the highlighted
		// classes and no dates.
		if (getOwnerController() == null) {
			runner = new ExportRunner(path, from, to, exportVet, setDefaultOutcome, jurisdiction);
		} else {
			runner = new ExportRunner(path, exportVet, setDefaultOutcome, jurisdiction, highlightedRecords);
		}
		
		// Returning true after start tells actionPerformed to dispose the dialog.
		runner.start();

		return true;
	}

}
