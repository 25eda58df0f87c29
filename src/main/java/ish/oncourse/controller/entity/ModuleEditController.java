/*
 * Edits a Module, which is shown as "Module / Unit Of Competency". init sets the NTIS_DATA key
 * code and the edit view before calling the superclass init. getModule returns the record typed as
 * Module, and getRecordDescription uses it to describe the record by its title.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Module;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.ModuleEditView;

import org.apache.log4j.Logger;

public class ModuleEditController extends EditController<Module> {
	
	private static final Logger logger = Logger.getLogger(ModuleEditController.class);
	
	public ModuleEditController(ViewController ownerController,
    		CayenneContext context,
                                ViewController viewController,
                                Module record, Boolean isModal)
            throws IllegalStateException, NullPointerException {
        super(ownerController, context, viewController, record, isModal);
		// Logged at debug level once the superclass constructor has finished.
		logger.debug("init");
	}

    public void init() {
		// The key code is assigned before super.init(), so it is in place when the superclass
		// initialises. It matches the key code used by ModuleListController.
		keyCode = KeyCode.NTIS_DATA;
        setViewPanel(new ModuleEditView(this), "CONTROL_PANEL_EDIT");
        super.init();

    }

    /**
     * Returns the same object as getRecord(), under a Module-specific name.
     */
    public Module getModule() {
        return getRecord();
    }
    
    /**
     * @see ish.oncourse.controller.AbstractController#getEntityName()
     */
    public String getEntityName() {
        return "Module / Unit Of Competency";
    }

    /**
     * @see ish.oncourse.controller.EditController#getRecordDescription()
     */
    public String getRecordDescription() {
        // Throws if getModule() returns null.
        return getModule().getTitle();
    }

}
