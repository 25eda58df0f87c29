package ish.oncourse.controller.entity;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.MailingListEditView;
import ish.view.components.CustomComponentInterface;

import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Controller for editing a mailing list. It prevents changing the mailing list
 * type once people are on the list and shows the number of subscribed users.
 */
public class MailingListEditController extends EditController<Tag> {
	/**
	 * Identifier used for the field that counts the currently subscribed users
	 */
	public final static String USER_COUNT = "user_count";

	private static Logger logger = Logger
			.getLogger(MailingListEditController.class);

	/**
	 * Instantiates the controller with the passed in root controller, cayenne
	 * data context, record to be edited, and an parent edit controller if one
	 * is applicable.
	 * 
	 * @param parentController
	 *            the root controller from where the editing process was
	 *            started, may be null if there is no root controller.
	 * @param context
	 *            the cayenne data context in which the record will temporarily
	 *            be editted.
	 * @param ownerController
	 *            a apssed in edit controller that opened this edit process,
	 *            wouuld be null if this controller was opened from a list view
	 *            or some other non edit view.
	 * @param record
	 *            the cayenne object to be edited.
	 * @param isDeletable
	 *            whether this record is part of a list edit process or a
	 *            temporary addition.
	 * 
	 * @see EditController
	 */
	public MailingListEditController(ViewController parentController,
			CayenneContext context, ViewController ownerController,
			Tag record, Boolean isDeletable) throws IllegalStateException,
			NullPointerException {
		// pass thru arguments
		super(parentController, context, ownerController, record, isDeletable);
	}

	/**
	 * Initialization method used to put the view corresponding to the
	 * controller onto the view panel. Initialises all local properties of the
	 * controller based on the passed in root controller and passed in record.
	 */
	public void init() {

		// Set the key code
		keyCode = KeyCode.MAILING_LIST;

		// register count as a permanent property
		setValueForKey(USER_COUNT, null);

		// Set ViewPanel
		setViewPanel(new MailingListEditView(this),
				"CONTROL_PANEL_EDIT");

		// initialize the controller
		super.init();

		// if the list has already been used then prevent changing the type of
		// the mailing list
		if (getRecord().getTagRelations().size() > 0) {
			// Once any tag relation exists, the "tutors_only" rights are changed. valueChanged
			// enforces the same rule.
			this.fireEvent(new AccessRightsChangeEvent(this,
					"tutors_only",
					1));
		}
		// fetch the current number of subscribed users for the mailing list.
		updateUsersCount(false);
	}

	public Tag getRecord() {
		return super.getRecord();
	}

	/**
	 * Called when the user changes the record associated with this controller.
	 */
	public void recordChanged() {
		super.recordChanged();

		// update the number of subscribed users for the new mailing list
		updateUsersCount(false);
	}

	/**
	 * Get a user friendly name of the MailingList entity.
	 * 
	 * @return The Mailing List name string.
	 */
	public String getEntityName() {
		return "Mailing List";
	}

	/**
	 * Get a user friendly description of this edit view.
	 * 
	 * @return The name the MailingList.
	 */
	public String getRecordDescription() {
		return getRecord().getName();
	}

	/**
	 * Communicaiton method sent from a subcomponent as the user changes the
	 * value. This overriden method is used to notify the user that the list
	 * type cannot be changed if there are already people on the list.
	 */
	public void valueChanged(CustomComponentInterface source, Object newValue) {
		// The dialog is shown and the change event pushes the stored value back to the component.
		// super.valueChanged is skipped, so the record keeps its type.
		if ("tutors_only".equals(source.getPropertyKey())
				&& getRecord().getTagRelations().size() > 0) {
			getFrame()
					.createModalDialog(
							"The mailing list type cannot be changed as there are people on the mailing list.");
			// revert the change
			this.fireEvent(new CustomValueChangeEvent(this,
					"tutors_only"));
			return;
		}

		super.valueChanged(source, newValue);
	}

	/**
	 * Counts the users subscribed to this mailing list in a background task.
	 * 
	 * @param blank
	 *            whether to clear the existing user count instead of counting.
	 */
	private void updateUsersCount(boolean blank) {
		// only for saved records
		if (this.isNewRecord()) {
			// New records have nothing to count, so any existing count display is left as it is.
			return;
		}

		if (blank) {
			setValueForKey(USER_COUNT, null);
			// update any display component
			fireEvent(new CustomValueChangeEvent(this, USER_COUNT,
					getValueForKey(USER_COUNT), true));
		} else {
			// get the count async to keep the UI interactive
			AsyncWorker.post(new AsyncTask() {
				// This runs off the event thread, so setValueForKey and fireEvent are called from
				// the worker.
				public Object run() {
					try {
						// find the tag relations to this tag
						Expression criteria = ExpressionFactory
								.matchExp("tag", getRecord());
						if (criteria == null) {
							setValueForKey(USER_COUNT, null);
						} else {
							SelectQuery query = new SelectQuery(
									TagRelation.class, criteria);
							// page the results, as only the count is needed
							query.setPageSize(1);
							// With a page size of 1, the list's size is still the full match
							// count, while objects are fetched lazily. For example, 250 relations
							// gives "There are 250 users subscribed to this mailing list." Every
							// tag relation counts as one user.
							List userList = getContext().performQuery(query);

							String userCount = "There are "
									+ userList.size()
									+ " users subscribed to this mailing list.";
							setValueForKey(USER_COUNT, userCount);
						}
						// update any bound display components
						fireEvent(new CustomValueChangeEvent(this, USER_COUNT,
								getValueForKey(USER_COUNT), true));
					} catch (Exception e) {
						// On any error the count keeps its previous value and no event fires. All
						// errors are handled here, so failure() has nothing to do.
						logger.error("data could not be saved", e);
					}
					return null;
				}

				public void failure(Throwable e) {
				}

				public void success(Object obj) {
				}
			});
		}
	}
}
