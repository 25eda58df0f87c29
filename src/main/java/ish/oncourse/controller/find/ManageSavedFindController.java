/*
 * Shows a sheet listing the saved finds for the entity of the list window behind it, lets the user
 * delete one, and closes when OK is pressed. The parent is either a FindController, whose own
 * parent is the ListController, or the ListController itself, and the entity name is read from
 * that ListController. getValueForKey(LIST) queries the context afresh on every call.
 * propertyChange handles a removal by setting MESSAGE on a validation failure, or by deleting,
 * committing and firing a LIST change so the view asks for the list again.
 */
package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.ManageSavedFindView;
import ish.view.components.CustomComponent;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

public class ManageSavedFindController extends ViewController {

	private static final Logger logger = Logger
			.getLogger(ManageSavedFindController.class);
	
	final public static String LIST = "list";
	final public static String ACTION_OK = "ok_action";
	final public static String MESSAGE = "message";
	
	public ManageSavedFindController(ViewController parent) {
		super(parent);

		logger.debug("instantiating ManageSavedFindController");
		
		// init runs inside the constructor, so building the controller opens the sheet straight
		// away.
		init();
	}
	
	public void init() {
		// The view is set before super.init() and the sheet is created only after it, so
		// getEditView() below returns this view.
		setViewPanel(new ManageSavedFindView(this), ViewController.CONTROL_PANEL_NONE);
		
		super.init();	

		getEditView().setMinimumSize(new Dimension(300, 300));
		getEditView().setVisible(true);

		getFrame().createSheet(getEditView());  

		// MESSAGE starts empty so the view shows no error until a removal fails.
		this.setValueForKey(MESSAGE, "");
	}

	public Object getValueForKey(String key) {
		
		if( LIST.equals(key) ){

			String tableName = "";
			
			// The parent must be a FindController whose parent is a ListController, or a
			// ListController itself; any other parent fails the cast.
			if( getParentController() instanceof FindController ) {
				tableName = ((ListController)(((FindController)getParentController()).getParentController())).getEntityName();
			}
			else {
				tableName = ((ListController)(getParentController())).getEntityName();
			}
			
			// show only saved finds that belong to entity currently listed and that belong to 
			// either all users or current user
			Expression finds = 
				(ExpressionFactory.matchExp("systemUser", null).orExp(ExpressionFactory.matchExp("systemUser", LoginController.getCurrentUser())))
				.andExp(ExpressionFactory.matchExp("tableName", tableName));
			// The query sets no ordering, so the list keeps the order the context returns.
			SelectQuery query = new SelectQuery(SavedFind.class, finds);

			List result = getContext().performQuery(query);
			
			// drop persistent finds whose persistence state is neither 3 nor 4
			Iterator iterator = result.iterator();
			List residue = new ArrayList();
			// Objects to drop are collected first and removed after the loop, because removing
			// through the list while iterating it would break the iterator.
			while (iterator.hasNext()) {
				Object mayBePersistent = iterator.next();
				
				// Results that are not PersistentObject are kept.
				if (mayBePersistent instanceof PersistentObject) {

					int state = ((PersistentObject)mayBePersistent).getPersistenceState();
					if (state != PersistenceState.COMMITTED
							&& state != PersistenceState.MODIFIED) {
						residue.add(mayBePersistent);
					}
				}
			}
			
			// This changes the list returned by performQuery itself, which is then handed to the
			// view.
			result.removeAll(residue);
			
			return result;
		}
		else return super.getValueForKey(key);
		
	}

	/**
	 * Empty, so showing a child leaves the frame title unchanged.
	 */
	@Override
	public void setFrameTitle(ViewController child) {
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * Returns the setting string for the component dimension preferences.
	 * 
	 */
	@Override
	public String getPreferenceIdentifier() {
		return "find_manage";
	}
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() instanceof CustomComponent) {
			
			if (ACTION_OK.equals(((CustomComponent) e.getSource())
					.getPropertyKey())) {
				// run() does no work, so posting only delays the sheet swap until the current
				// event is handled; success then runs on the Swing event thread.
				AsyncWorker.post(new AsyncTask() {
					public Object run() {
						return null;
					}
					public void success(Object ret) {
						getFrame().removeSheet();
						
						// When this sheet was opened from a find, the find's view is put back as a
						// sheet on that find's frame.
						if( getParentController() instanceof FindController ) {
							((FindController)getParentController()).getFrame().createSheet(getParentController().getEditView());
						}
					}
					public void failure(Throwable t) {}
				});
			}

		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent arg0) {
		// For this event the find to delete arrives as the event's new value.
		if("REMOVE_RECORDS_ACTION".equals(arg0.getPropertyName())) {
			// Clearing first means an old error does not stay visible after a later removal
			// succeeds.
			this.setValueForKey(MESSAGE, "");
			PersistentObject removingFind = (PersistentObject)arg0.getNewValue();
			ValidationResult result = new ValidationResult();
			removingFind.validateForDelete(result);
			
			if(result.hasFailures()){
				// Only the first failure's text is shown, and the find is not deleted.
				this.setValueForKey(MESSAGE, result.getFailures().get(0).getError());
				this.fireEvent(new CustomValueChangeEvent(this, MESSAGE));
			}else{
				// The deletion is committed at once, with no further step for the user to confirm.
				this.getContext().deleteObject(removingFind);
				this.getContext().commitChanges();
				
				// The LIST event makes the view call getValueForKey(LIST) again, which re-queries
				// without the deleted find.
				this.fireEvent(new CustomValueChangeEvent(this, LIST));
			}
			
		}
		else {
			super.propertyChange(arg0);
		}
	}
}
