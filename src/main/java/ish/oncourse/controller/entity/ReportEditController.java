/*
 * Edits a report record and, after the base initialisation, locks built-in reports. When the key
 * code starts with "ish" and the application is not in debug mode, six fields get an access-rights
 * change with level 1, and a warning text is set under the WARN_MESSAGE key. The name field is
 * refreshed right after the base initialisation.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Report;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ReportEditView;

import org.apache.log4j.Logger;

/**
 * Controller class for {@link Report} entity
 * 
 * 
 */
public class ReportEditController extends EditController<Report> {
	private static final Logger logger = Logger.getLogger(ReportEditController.class);
	/**
	 * Public key names; WARN_MESSAGE is the key that the lock warning is written under.
	 */
	public static final String REPORT_DATA = "report_data";
	public static final String WARN_MESSAGE = "warning";

	/**
	 * Report editing controller
	 * 
	 * @param ownerController
	 * @param objectContext
	 * @param parentController
	 * @param record
	 * @param modal
	 * @throws IllegalStateException
	 * @throws NullPointerException
	 */
	public ReportEditController(ViewController ownerController, CayenneContext objectContext, ViewController parentController, Report record, Boolean modal) throws IllegalStateException, NullPointerException {
		super(ownerController, objectContext, parentController, record, modal);
	}

	@Override
	public void init() {
		setViewPanel(new ReportEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		fireEvent(new CustomValueChangeEvent(this, "name"));
		// Assumes the record has a key code. In debug mode, even ish reports stay editable.
		if (getRecord().getKeyCode().startsWith("ish") && !AngelApp.DEBUG_MODE) {
			fireEvent(new AccessRightsChangeEvent(this, "name", 1));
			fireEvent(new AccessRightsChangeEvent(this, "keyCode", 1));
			fireEvent(new AccessRightsChangeEvent(this, "entity", 1));
			fireEvent(new AccessRightsChangeEvent(this, "versionNumber", 1));
			fireEvent(new AccessRightsChangeEvent(this, "report", 1));
			fireEvent(new AccessRightsChangeEvent(this, "sortOn", 1));
			setValueForKey(WARN_MESSAGE, "This is a internal report which cannot be edited. It can only be made inactive.");
		}
	
    }
	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	@Override
	public String getEntityName() {
		return "Report";
	}
}
