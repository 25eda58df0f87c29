/*
 * Edits a single training package record by attaching a TrainingPackageEditView to the base edit
 * controller. Its title and type are read straight from the record, and the title also serves as
 * the record's description.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.TrainingPackage;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.TrainingPackageEditView;

import org.apache.log4j.Logger;

public class TrainingPackageEditController extends EditController<TrainingPackage> {
	private static Logger logger = Logger.getLogger(TrainingPackageEditController.class);
	
	public TrainingPackageEditController(ViewController parentController, CayenneContext context, ViewController initiatingController, 
			TrainingPackage record, Boolean isNew) throws IllegalStateException, NullPointerException {
		super(parentController, context, initiatingController, record, isNew);
	}

	/**
	 * The view panel is set before super.init() runs, the same order TaxEditController uses.
	 */
	@Override
	public void init() {
		setViewPanel(new TrainingPackageEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	public TrainingPackage getTrainingPackage() {
		return getRecord();
	}
	
	@Override
	public String getEntityName() {
		return "Training package";
	}
	
	/**
	 * Delegates to getRecordTitle(), so the description is exactly the package title.
	 */
	@Override
	public String getRecordDescription() {
		return getRecordTitle();
	}

	public String getRecordTitle() {
		return getTrainingPackage().getTitle();
	}
	
	public String getRecordType() {
		return getTrainingPackage().getType();
	}	
}
