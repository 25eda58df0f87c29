package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.oncourse.cayenne.Certificate;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ClassCertificateCreationView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.components.CustomComponent;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Dialog controller for creating certificates for the highlighted classes.
 * 
 */
public class ClassCertificateCreationController extends ViewController {
	// logger
	private static Logger logger = Logger.getLogger(EnrolmentCancellationController.class);
	
	// variables
	public static final String PRINT_NON_VET = "print_non_vet";
	public static final String CREATE_VET_CERTIFICATES = "create_vet_certificates";
	public static final String PRINT_PRE_PRINTED = "print_pre_printed";
	public static final String REPORTS = "reports";
	public static final String MESSAGE = "message";
	
	private int vetClassesCount = 0;
	private int nonVetClassesCount = 0;
	private LinkedHashMap<String, Report> reports = null;
	
	/**
	 * Constructor.
	 * 
	 * @param parent the parent controller.
	 */
	public ClassCertificateCreationController(ViewController parent) {
		super(null, parent, true, parent.getContext());
		
		// initialise with data
		if (initialiseWithData()) {
			// initialise main ui
			init();
		} else {
			dispose();
		}
	}
	
	/**
	 * Counts the VET and non VET classes among the highlighted records.
	 * 
	 * @return true if initialisation succeeded
	 */
	private boolean initialiseWithData() {
		
		// check which classes are VET and non VET
		for (CourseClass cc : (List<CourseClass>)((ListController) getOwnerController()).highlightedRecords()) {
			// Each class lands in exactly one count, so the two counts always add up to the number
			// of highlighted records.
			if (cc.getCourse().getIsVET()) {
				vetClassesCount++;
			} else
				nonVetClassesCount++;
		}
	
		return true;
	}
	
	/**
	 * Initializes the view and is called in the init method of the superclass.
	 */
	protected void init() {
		
		// set values
		setValueForKey(CREATE_VET_CERTIFICATES, vetClassesCount > 0);
		setValueForKey(PRINT_NON_VET, nonVetClassesCount > 0);
		setValueForKey(PRINT_PRE_PRINTED, Boolean.FALSE);
		if (getReportMap() != null && getReportMap().values() != null && getReportMap().size() > 0) {
			// The first report in query order is preselected, because the map keeps insertion
			// order.
			setValueForKey(REPORTS,  getReportMap().values().iterator().next());
		}
		
		// configure and add the view
		setViewPanel(new ClassCertificateCreationView(this), "CONTROL_PANEL_EDIT");
		super.init();
		
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_PREV_PROPERTY", 0));
		fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_NEXT_PROPERTY", 0));
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "label_changed", 
				"Proceed"));
		
		// An option with no matching classes is set to access 0; with no classes at all the save
		// button gets access 1.
		if (vetClassesCount == 0) {
			fireEvent(new AccessRightsChangeEvent(this, CREATE_VET_CERTIFICATES, 0));
		}
		if (nonVetClassesCount == 0) {
			fireEvent(new AccessRightsChangeEvent(this, PRINT_NON_VET, 0));
		}
		if (vetClassesCount == 0 && nonVetClassesCount == 0) {
			fireEvent(new AccessRightsChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", 1));
		}
	}
	
    /**
     * Builds the choices for the reports dropdown.
     * 
     * @param key the property key.
     * @return collection with all available reports for the REPORTS key.
     */
	public Map<String, ?> getChoicesForKey(String key) {
		
		if (REPORTS.equals(key)) {
			return getReportMap();
		}
		return super.getChoicesForKey(key);
	}
	
	/**
	 * Store the used reports.
	 * 
	 * @return the visible certificate reports keyed by name
	 */
	public Map<String, Report> getReportMap() {
		// The map is cached per instance, so the query runs only on the first call, and later
		// calls reuse the Reports loaded through this controller's context.
		if (reports == null) {
			reports = new LinkedHashMap<String, Report>();
			SelectQuery query = new SelectQuery(Report.class, getReportsQualifier());
			
			for (Report report : (List<Report>)getContext().performQuery(query)) {
				// Reports are keyed by name; a later report with the same name replaces the
				// earlier one but keeps its position in the order.
				reports.put(report.getName(), report);
			}
		}
		return reports;
	}
	
	/**
	 * Qualifier for all the required reports.
	 * 
	 * @return expression matching visible certificate reports
	 */
	public Expression getReportsQualifier() {
		// Matches reports whose entity is the Certificate ObjEntity name and whose isVisible
		// equals 1.
		return ExpressionFactory.matchExp("entity", getContext().getEntityResolver().lookupObjEntity(
				Certificate.class).getName()).andExp(ExpressionFactory.matchExp("isVisible",
						new Integer(1)));
	}
	
	/**
	 * Makes the save button the default button of the frame.
	 */
	public void setDefaultButton() {
		
		fireEvent(new CustomPropertyChangeEvent(this, "CONTROL_PANEL_SAVE_PROPERTY", "default_button_changed", getFrame()));
	}
	
	private boolean displayOptions() {
		return vetClassesCount > 0 && nonVetClassesCount > 0;
	}
	
	/**
	 * Key value coding implementation returning the generated message for the
	 * MESSAGE key or the data stored in the controller.
	 */
	public Object getValueForKey(String key) {
		
		if (MESSAGE.equals(key)) {
			String s = null;
			
			// Both counts above 0 is the only case that asks the user to choose between options.
			if (vetClassesCount > 0 && nonVetClassesCount > 0) {
				s = "You have selected " + vetClassesCount + " VET classes and "
						+ nonVetClassesCount + " non VET classes. " 
						+ "Please choose from options below:";
			} else if (vetClassesCount == 0 && nonVetClassesCount > 0) {
				s = "You have selected " + nonVetClassesCount + " non VET classes.";
			} else if (vetClassesCount > 0 && nonVetClassesCount == 0) {
				s = "You have selected " + vetClassesCount + " VET classes.";
			} else {
				s = "You have selected no classes.";
			} 

			return s;
		} else {
			return super.getValueForKey(key);
		}
	}
	
	/**
	 * Overriden to avoid titles like "New Course Class" and "View Course
	 * Class" to appear.
	 */
	public void setFrameTitle(ViewController caller) {
	}
	
	/**
	 * The preferences key for this controller.
	 */
	public String getPreferenceIdentifier() {
		return "createCertificates";
	}
	
	/**
	 * Save button action creating the certificates through the owner controller.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Only the save button of a dialog owned by a ClassListController creates certificates;
		// the owner is passed this controller and reads the chosen options from it.
		if ((e.getSource() instanceof CustomComponent)
			  && ((CustomComponent) e.getSource()).getPropertyKey().equals("CONTROL_PANEL_SAVE_PROPERTY")
			  && getOwnerController() instanceof ClassListController) {
			
			// dispose current controller
			dispose();
			((ClassListController) getOwnerController()).createCertificates(this);
		} else {
			super.actionPerformed(e);
		}
	}
	           
	/**
	 * Checks that atleast one of the options have been selected.
	 */
	public ValidationResult performLocalValidation() {
		ValidationResult vr = super.performLocalValidation();
		// When both options are off, all three fields are flagged. This is also what happens when
		// nothing is selected, since init then leaves both options false.
		if (!(Boolean)getValueForKey(CREATE_VET_CERTIFICATES) &&
			!(Boolean)getValueForKey(PRINT_NON_VET)) {
			vr.addFailure(ValidationFailure.validationFailure(this, PRINT_NON_VET, 
					"At least one option must be selected"));
			vr.addFailure(ValidationFailure.validationFailure(this, CREATE_VET_CERTIFICATES, 
					"At least one option must be selected"));
			vr.addFailure(ValidationFailure.validationFailure(this, REPORTS, 
					"Please select the report"));
		}
		return vr;
	}
}
