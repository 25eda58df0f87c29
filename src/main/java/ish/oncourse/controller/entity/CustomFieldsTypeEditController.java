/*
 * Edits one custom field type in a CustomFieldTypeView, and adds a computed message value that
 * says where the field is available.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.CustomFieldType;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.CustomFieldTypeView;

public class CustomFieldsTypeEditController extends EditController<CustomFieldType>
{
	public static final String MESSAGE = "message";

	public CustomFieldsTypeEditController(ViewController parentController, CayenneContext context, ViewController previousController, CustomFieldType record,
		Boolean newRecord) throws IllegalStateException, NullPointerException
	{
		super(parentController, context, previousController, record, newRecord);
	}

	protected void init()
	{
		// The view panel is set before the inherited init runs.
		this.setViewPanel(new CustomFieldTypeView(this), "CONTROL_PANEL_EDIT");
		super.init();
	}

	public String getEntityName()
	{
		return "Custom Field";
	}

	public String getRecordDescription()
	{
		return getRecord().getName();
	}
	
	@Override
	public CustomFieldType getRecord() {
		return super.getRecord();
	}
	
	@Override
	public Object getValueForKey(String key) {
		// The wording depends on whether the record is new. For example, a new field whose entity
		// is Contact gives "This custom field will be available in Contact record", and a saved
		// one uses "is". Other keys go to the inherited lookup.
		if (MESSAGE.equals(key))
		    return "This custom field "+(isNewRecord()?"will be":"is")+" available in "+getRecord().getValueForKey("entity")+" record";
		return super.getValueForKey(key);
	}

}
