/*
 * Edits one qualification record under the NTIS data key code and uses its title as the record
 * description.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Qualification;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.QualificationEditView;

import org.apache.log4j.Logger;

/**
 * Controller class for a {@link Qualification} instance
 */
public class QualificationEditController extends EditController<Qualification> {
	private static final Logger logger = Logger.getLogger(QualificationEditController.class);		

	/**
	 * Qualification controller constructor.
	 */
	public QualificationEditController(ViewController ownerController, CayenneContext context, ViewController parentController, Qualification record, Boolean modal) throws IllegalStateException, NullPointerException {
		super(ownerController, context, parentController, record, modal);		
		logger.debug("init");	
	}
	
	@Override
	public void init() {
		keyCode = KeyCode.NTIS_DATA;
		setViewPanel(new QualificationEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
    }

	/**
	 * Typed alias for getRecord, used by the entity-name and description methods.
	 */
	public Qualification getQualification() {
		return getRecord();
	}
  
	@Override
	public String getEntityName() {
		// The label follows the three-state flag: true gives "Accredited Course", false gives
		// "Qualification", and null gives the combined label.
		Boolean isAccreditedCourse = getQualification().getIsAccreditedCourse();
		if (isAccreditedCourse != null) {
			if (isAccreditedCourse) {
				return "Accredited Course";
			} else {
				return "Qualification";
			}
		} else {
			return "Accredited Course / Qualification";
		}
	}

	@Override
	public String getRecordDescription() {
		return getQualification().getTitle();
	}
}
