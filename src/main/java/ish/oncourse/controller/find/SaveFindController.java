package ish.oncourse.controller.find;

import foxtrot.AsyncTask;
import foxtrot.AsyncWorker;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.controller.ListController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.find.SaveFindView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponent;
import ish.view.components.CustomComponentInterface;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.cayenne.CayenneContext;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Sheet that stores the find expression passed to the constructor under a name typed by the user,
 * for the entity currently listed.
 */
public class SaveFindController extends ViewController {

	private static final Logger logger = Logger
			.getLogger(SaveFindController.class);
	
	public static final String FIND_NAME = "find_name";
	public static final String PRIVATE_FIND ="find_private";
	
	final public static String ACTION_SAVE = "save_action";
	final public static String ACTION_CANCEL = "cancel_action";
	
	private String findString;
	
	public SaveFindController(ViewController parent, String expression) {
		super(parent);

		logger.debug("SavedFindController <init>");
		
		findString = expression;
		
		init();
	}
	
	protected void init() {
		// Private is the default, so a new find is tied to the current user unless the user clears
		// this option.
		setValueForKey(PRIVATE_FIND, Boolean.TRUE);

		setViewPanel(new SaveFindView(this), ViewController.CONTROL_PANEL_NONE);

		ViewUtils.registerCustomListeners(getEditView(), this);
		
		fireEvent(new CustomValueChangeEvent(this, PRIVATE_FIND));
		// Validation runs once before the sheet is shown. The save action's access rights
		// therefore already reflect the empty name.
		processValidation();

		getFrame().createSheet(getEditView());
	}

	/**
	 * react to user actions
	 * 
	 * @param e
	 *            action event sent by a CustomComponent
	 * 
	 */
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() instanceof CustomComponent) {

			CustomComponent comp = ((CustomComponent) e.getSource());

			// return to previous view
			if (ACTION_SAVE.equals(comp.getPropertyKey())) {
				// FIXME this is for CayenneContext - do proper adaption if using with DataContext
				SavedFind newFind = ((CayenneContext)getContext()).newObject(SavedFind.class);
				newFind.setExpressionString(findString);

				newFind.setName((String)this.getValueForKey(FIND_NAME));
				// createdOn and modifiedOn come from two separate new Date() calls, so they can
				// differ by a millisecond.
				newFind.setCreatedOn(new Date());
				newFind.setModifiedOn(new Date());
				
				// The table name is resolved the same way as in ManageSavedFindController, and it
				// is subject to the same ClassCastException rule.
				if( getParentController() instanceof FindController ) {
					newFind.setTableName(((ListController)(((FindController)getParentController()).getParentController())).getEntityName());
				}
				else {
					newFind.setTableName(((ListController)(getParentController())).getEntityName());
				}

				// if saved find is set to private it becomes connected to a
				// user otherwise not
				
				if((Boolean)this.getValueForKey(PRIVATE_FIND)) {
					// The current user is brought into this context with localObject first,
					// because a Cayenne relationship may only link objects of the same context.
					newFind.setSystemUser(this.getContext().localObject(LoginController.getCurrentUser()));
				}

				// The commit happens before the find is added to the filter tree, so the tree
				// receives a persisted object.
				this.getContext().commitChanges();
				// The list windows read private finds from the current user, so the user's finds
				// are read afresh, leaving no uncommitted change in the user's context.
				if (newFind.getSystemUser() != null) {
					LoginController.getCurrentUser().getObjectContext().invalidateObjects(Collections.singletonList(LoginController.getCurrentUser()));
				}
				
				((ListController)(getParentController() instanceof FindController ? getParentController().getParentController() : getParentController())).getEditView().addCustomFilterToTree(newFind);
				// This controller is detached before the sheet swap is posted. The same holds for
				// the cancel branch.
				getParentController().removeChild(this);
				
				AsyncWorker.post(new AsyncTask() {
					public Object run() {
						return null;
					}
					public void success(Object ret) {
						getFrame().removeSheet();
						
						if( getParentController() instanceof FindController ) {
							((FindController)getParentController()).getFrame().createSheet(getParentController().getEditView());
						}
					}
					public void failure(Throwable t) {}
				});
				
			} 
			else if (ACTION_CANCEL.equals(comp.getPropertyKey())) {
				getParentController().removeChild(this);

				AsyncWorker.post(new AsyncTask() {
					public Object run() {
						return null;
					}
					public void success(Object ret) {
						getFrame().removeSheet();
						
						if( getParentController() instanceof FindController ) {
							((FindController)getParentController()).getFrame().createSheet(getParentController().getEditView());
						}
					}
					public void failure(Throwable t) {}
				});
			} 
			else {
				super.actionPerformed(e);
			}
		}
	}
	
	protected ValidationResult performLocalValidation() {
		
		ValidationResult result = super.performLocalValidation();
		
		// find name must not be empty
		if( (this.getValueForKey(FIND_NAME) == null) || StringUtils.isBlank(this.getValueForKey(FIND_NAME).toString())) {
			// Null names and names made only of whitespace both fail here.
			result.addFailure(new ValidationFailure(this, FIND_NAME, "No name entered"));
		}
		else {
			// there must be no other find for that user with the same name
			Expression sameNameQuery = ExpressionFactory.matchExp("name", this.getValueForKey(FIND_NAME).toString());
			// There is no tableName filter here, so names must be unique across all entities. For
			// example, a private find named "Active" for one entity blocks the name "Active" for
			// every other entity.
			sameNameQuery = sameNameQuery.andExp((ExpressionFactory.matchExp("systemUser", null).orExp(ExpressionFactory.matchExp("systemUser", LoginController.getCurrentUser()))));
			SelectQuery query = new SelectQuery(SavedFind.class, sameNameQuery);

			List result2 = getContext().performQuery(query);
			
			if(result2 != null && result2.size() > 0) {
				result.addFailure(new ValidationFailure(this, FIND_NAME, "Entered name is already in use"));
			}
		}
		
		// The save action's access rights are reset after every validation, following whether any
		// failure was recorded.
		if (result.hasFailures()) {
			// fire access rights change event for the save action
			fireEvent(new AccessRightsChangeEvent(this, ACTION_SAVE,
					1));
		} else {
			// fire access rights change event for the save action
			fireEvent(new AccessRightsChangeEvent(this, ACTION_SAVE,
					4));

		}

		return result;

	}

	/**
	 * Do nothing.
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
		return "save_find";
	}
	
	@Override
	public void valueChanged(CustomComponentInterface src, Object newValue) {
				
		super.valueChanged(src, newValue);

	}
}
