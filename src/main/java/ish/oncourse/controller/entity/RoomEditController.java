/*
 * Edits a room and embeds its timetable. A new room opened from a site editor is linked to that
 * site before the base initialisation. A modal room editor opened from a site editor gives its
 * site, timetable and session fields new access levels. After that, a timetable controller for
 * this room is added as a child, and its edit view is placed in the room view.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Room;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.controller.timetable.TimetableViewController;
import ish.oncourse.view.entity.RoomEditView;
import ish.oncourse.view.timetable.TimetableEditView;

import org.apache.log4j.Logger;

/**
 * Room editing and viewing.
 * 
 */
public class RoomEditController extends EditController<Room> {

	private static Logger logger = Logger.getLogger(RoomEditController.class);

	/**
	 * to access timetable view
	 */
	public static final String TIMETABLE = "timetable";
	public static final String TAB_PANEL = "tabPanel";

	/**
	 * Kept so the timetable view can be attached after the timetable controller is built at the
	 * end of init.
	 */
	private RoomEditView main;
	/**
	 * Room controller constructor.
	 * 
	 */
	public RoomEditController(ViewController ownerController, CayenneContext context, ViewController parentController, Room record, Boolean modal) throws IllegalStateException, NullPointerException {
		super(ownerController, context, parentController, record, modal);
	}



	/**
	 * Sets up room edit panel.
	 * 
	 */
	@Override
	public void init() {

		keyCode = KeyCode.ROOM;
		
		main = new RoomEditView(this);
		setViewPanel(main, "CONTROL_PANEL_EDIT");
		
		//link the new room to the owner site immidiately.
		if (isNewRecord() && getOwnerController() instanceof SiteEditController) {
			// Happens before super.init, so the site is already set when the base initialisation
			// runs.
			getRoom().setSite(((SiteEditController) getOwnerController()).getSite());
		}

		super.init();
		
		if (isModal() && getOwnerController() instanceof SiteEditController) {
			logger.debug("init turning off editing of room");
			fireEvent(new AccessRightsChangeEvent(this, "site", 1));
			fireEvent(new AccessRightsChangeEvent(this, TIMETABLE, 0));
			fireEvent(new AccessRightsChangeEvent(this, "sessions", 0));
		}

		logger.warn("creating timetableController with parent controller = " + this);
		
		// The timetable shares this editor's context and is registered as its child. Its edit view
		// is expected to be a TimetableEditView.
		TimetableViewController timetableController = new TimetableViewController(this,false, getContext(), getRoom(), null);
		addChild(timetableController);
		main.setTimetableView((TimetableEditView) timetableController.getEditView());
	}

	
	/**
	 * Gets room itself
	 * 
	 */
	public Room getRoom() {
		return getRecord();
	}

	/**
	 * Gets entity name
	 * 
	 */
	@Override
	public String getEntityName() {
		return "Room";
	}

	/**
	 * Gets edited record description
	 * 
	 */
	@Override
	public String getRecordDescription() {
		return getRoom().getName();
	}

}
