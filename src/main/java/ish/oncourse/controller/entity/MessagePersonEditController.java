/*
 * Edits a MessagePerson record. init installs the edit view, lets the superclass initialise, and
 * then sends access-rights events for sentOn and status. The level in those events depends on
 * whether the message type is POST. The record description joins the type's display name with the
 * contact's name.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.MessagePerson;
import ish.oncourse.cayenne.MessageType;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.MessagePersonEditView;

import org.apache.log4j.Logger;

public class MessagePersonEditController extends EditController<MessagePerson> {
	
	private static final Logger logger = Logger.getLogger(MessagePersonEditController.class);

	public MessagePersonEditController(ViewController ownerController,
    		CayenneContext context,
			ViewController viewController,
			MessagePerson record, Boolean isModal)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, viewController, record, isModal);
	}

	@Override
	protected void init() {
		// The view panel is set before super.init() runs.
		setViewPanel(new MessagePersonEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		// Only the POST type counts as read-only; every other type takes the non-POST branch.
		boolean readOnly = MessageType.POST == getRecord().getType();
		// Sends level 1 for non-POST messages and level 4 for POST. These events are fired after
		// super.init(), so they reach a view that has already been initialised.
		fireEvent(new AccessRightsChangeEvent(
				this, "sentOn", !readOnly ? 1 : 4));
		fireEvent(new AccessRightsChangeEvent(
				this, "status", !readOnly ? 1 : 4));
	}
	

	public String getEntityName() {
		return "MessagePerson";
	}
	
	public String getRecordDescription() {
		// Produces text of the form "<type display name> message to <contact name>". A record with
		// no type or no contact would throw here.
		return getRecord().getType().getDisplayName() + " message to " + getRecord().getContact().getName();
	}
}
