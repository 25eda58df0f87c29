/*
 * Edits one defined wage role in its own view under the TUTOR_ROLE key code. Key-value lookups are
 * answered by the controller itself first, then by the inherited lookup.
 */
package ish.oncourse.controller.entity;

import ish.foundation.KeyValueCoding;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.DefinedTutorRole;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.DefinedTutorRoleEditView;

import org.apache.log4j.Logger;

public class DefinedTutorRoleEditController extends EditController<DefinedTutorRole> implements KeyValueCoding {
	
	@SuppressWarnings("unused")
    private static final Logger logger =  Logger.getLogger(DefinedTutorRoleEditController.class);
	
	public DefinedTutorRoleEditController(ViewController parentController, CayenneContext context,
			ViewController previousController, DefinedTutorRole record, Boolean newRecord)
			throws IllegalStateException, NullPointerException {
		super(parentController, context, previousController, record, newRecord);
	}

	@Override
	public String getEntityName() {
		return "Defined wage role";
	}

	@Override
	public String getRecordDescription() {
		return getRecord().getName();
	}

	@Override
	public Object getValueForKey(String key) {
		// Keys that KeyValueCoding.Utility can resolve on this controller are read from it; any
		// other key goes to the inherited lookup.
		if (KeyValueCoding.Utility.hasKey(this, key)) {
			return KeyValueCoding.Utility.getValueForKey(this, key);
		} else {
			return super.getValueForKey(key);
		}
	}

	protected void init() {
		this.keyCode = KeyCode.TUTOR_ROLE;
		this.setViewPanel(new DefinedTutorRoleEditView(this), "CONTROL_PANEL_EDIT");

		super.init();
	}
	
	/**
	 * Both argument orders end in the inherited setter. This overload swaps the arguments, and the
	 * one below calls super, so neither loops back into this class.
	 */
	public void setValueForKey(String key, Object value) {
		this.setValueForKey(value, key);
	}

	public void setValueForKey(Object value, String key) {
		super.setValueForKey(key, value);
	}
}
