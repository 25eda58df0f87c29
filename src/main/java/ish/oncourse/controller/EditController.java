/*
 * Binds one persistent record to an edit window and routes the view's reads and writes to it.
 * Value writes go to the record when the key names one of its properties, with numbers converted
 * to the property's declared type; all other keys go to the controller. The constructor sets the
 * record without refresh, then runs init and validation, and only then marks initialisation
 * complete; commit and cancel do nothing before that. Control-panel buttons (save, cancel, next,
 * previous) are driven by fired events, and access-rights events are filtered by the current
 * user's permission for keyCode. Sub-record list and tag events open child editors, delete or
 * unlink related records or show a tag menu, while next and previous ask the owning ListController
 * for neighbours after offering to save or discard changes.
 */
package ish.oncourse.controller;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.AngelApp;
import ish.oncourse.actions.PermissibleAction;
import ish.oncourse.actions.SaveRecordAction;
import ish.oncourse.cayenne.CalendarEnabled;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRelation;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.cayenne.glue.TaggablePersistentObject;
import ish.oncourse.view.cell.NodeMenu;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.StyleManager;
import ish.view.components.CustomComponent;
import ish.view.components.ProgressComponent;
import ish.view.components.SubrecordList;
import ish.view.components.TagsComponent;
import ish.view.frame.IshFrame;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.FaultFailureException;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.validation.ValidationException;
import org.apache.log4j.Logger;

/**
 * keyCode is read during construction, because setRecord calls setupSaveAction, so a value
 * assigned in a subclass constructor body only affects later calls. Subclasses supply the entity
 * name and record description used for the title, save label and preference identifier.
 */
public abstract class EditController<T extends PersistentObjectI> extends ViewController implements PersistentObjectController{
	private static final Logger logger = Logger
			.getLogger(EditController.class);

	// important - this object is in the controller context, which may
	// not be the same as the view context.
	private T record;

	/**
	 * Permission key handed to the save action and checked by canSaveRecord and by fireEvent for
	 * access-rights events; a null value is only logged at debug level in setupSaveAction.
	 */
	protected KeyCode keyCode = null;

	/**
	 * An owner that is already blocked by another controller is refused before anything is set up.
	 */
	public EditController(
			ViewController parentController, 
			CayenneContext context,
			ViewController ownerController,			
			T newRecord,
			boolean modal
	) throws IllegalStateException, NullPointerException {
		super(parentController,
				ownerController,				
				modal,
				context);

		logger.debug("creating new edit controller");
		
		// An owner controller must not itself be blocked by another controller.
		if (ownerController != null && ownerController.getBlockerController() != null) {
			IllegalStateException e = new IllegalStateException("Tried to create an edit controller by an owner controller that itself has an owner.");
			logger.error("This edit window could not be created.", e);
			throw e;
		}

		// With refresh false, custom components are not refreshed and validation is skipped here;
		// processValidation runs once below, after init.
		setRecord(newRecord, false);
		init();
		processValidation();
		
		// Set last; until then commitChanges and cancelEditRecord return false at once.
		initialisationComplete = true;
	}
	
	/**
	 * When true, no warning is logged in debug mode for records that are
	 * already modified at the time they are loaded.
	 */
	protected boolean allowsLoadingModifiedRecords(){
		// Consulted only in setRecord, and only when AngelApp.DEBUG_MODE is on.
		return false;
	}
		

	/**
	 * Null and objects already in this controller's context are returned unchanged; a committed
	 * object from another context is fetched again through getContext().localObject, while a new,
	 * uncommitted one cannot be and raises IllegalStateException.
	 */
	@SuppressWarnings("unchecked")
	public <R extends PersistentObjectI> R localObject(R object) {
		if (object == null || object.getObjectContext() == getContext()) {
			return object;
		} else {
			// we can't localise new objects from different contexts
			if (object.isNewRecord()&& object.getObjectContext() != getContext()) {
				throw new IllegalStateException("Cannot localise new objects from a different context");
			}
			return getContext().localObject(object);
		}
	}

	
	/** Creates the save action for the current record and publishes it to the control panel. */
	protected void setupSaveAction() {
		// A null keyCode is allowed; it is only logged, then passed to the action and the
		// permission checks.
		if (keyCode == null) {
			logger.debug("no keycode provided in " + this.getClass().getSimpleName());
		}
		
		// Rebuilt on every call, so each record switch gets an action that matches the new
		// record's state.
		saveRecordAction = new SaveRecordAction("Save " + getEntityName(), keyCode, this);
		
		// The mask follows canSaveRecord: 2 for a new record, 4 for an existing one.
		if (isNewRecord()) {
			saveRecordAction.setMask(2);
		} else {
			saveRecordAction.setMask(4);
		}

		fireEvent(new CustomPropertyChangeEvent(this,
				"CONTROL_PANEL_SAVE_PROPERTY", "action_changed",
				saveRecordAction));
		
        // When the action reports disabled, the whole edit view is disabled so its fields cannot
        // be edited.
        if(saveRecordAction != null && ! saveRecordAction.isEnabled()) {
            getEditView().disableAll();
        }
}

	@Override
	public void setDefaultButton() {
		// Builds the save action lazily when setRecord has not yet created it; save becomes the
		// frame's default button if enabled, otherwise cancel does.
		if (saveRecordAction == null) {
			setupSaveAction();
		}
		
		if (saveRecordAction != null && saveRecordAction.isEnabled()) {
			fireEvent(new CustomPropertyChangeEvent(this,
					"CONTROL_PANEL_SAVE_PROPERTY",
					"default_button_changed", getFrame()));
		} else {
			fireEvent(new CustomPropertyChangeEvent(this,
					"CONTROL_PANEL_CANCEL_PROPERTY",
					"default_button_changed", getFrame()));
		}
	}

	public boolean hasRecord() {
		return getRecord() != null;
		
	}
	public boolean isValidRecord() {
		return hasRecord() && getRecord().isValidRecord();
	}

	protected void init(){
		try {
			// Shows the wait cursor while the view loads. Any failure during loading is logged,
			// the cursor is restored and the failure is rethrown.
			if(hasFrame()){
				getFrame().setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
			}
			// Exceptions from super.init or from enabling the buttons reach the catch below and
			// are rethrown wrapped in RuntimeException.
			super.init();
			enableNextPreviousButtons();
			enableSave();

			if (isModal()) {
				fireEvent(new CustomPropertyChangeEvent(this,
						"CONTROL_PANEL_SAVE_PROPERTY",
						"label_changed", "Ok"));
			}

			if(hasFrame()){
				getFrame().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}

		} catch (Throwable th) {
			logger.error("Unsuccessfull record load attempt",th);
			if(hasFrame()){
				getFrame().setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			}
			throw new RuntimeException("Unsuccessfull record load attempt", th);
		}
	}

	/**
	 * The record's expression takes priority; the superclass answers only when no record is set.
	 */
	public Expression getExpressionForKey(String key) {
		if (hasRecord()) {
			return getRecord().getExpressionForKey(key);
		} else {
			return super.getExpressionForKey(key);
		}
	}

	@SuppressWarnings("unchecked")
	public Object getValueForKey(String key) {
		// The controller's own value wins: the record is consulted only when the superclass
		// returns null, and null comes back when neither has a value. Example: if both hold
		// "name", the controller's value is returned.
		if (super.getValueForKey(key) != null) {
			return super.getValueForKey(key);
		} else {
			if (hasRecord()) {
				return getRecord().getValueForKey(key);
			}
		}
		return null;
	}

	/**
	 * If key matches a property on the record (or is a custom field), the
	 * value is set on the record instead of this controller.
	 */
	@SuppressWarnings("unchecked")
	public void setValueForKey(String key, Object value) {
		// Null keys are ignored silently.
		if (key == null) return;
		
		if (logger.isDebugEnabled()) {
			logger.debug("Setting value ('" + value + "') for key ('" + key
					+ ")");
		}
		logger.debug("setValueForKey:" + key);

		// check if key is looking into a related object...
		int dotIndex;

			
		// Only the part before the first dot picks the target: "contact.name" is checked as
		// "contact"; a key starting with a dot (index 0) is kept whole.
		String subKey = (key != null && (dotIndex = key.indexOf(".")) > 0) ? key
				.substring(0, dotIndex)
				: key;
				logger.debug("setValueForKey subKey:" + key);
		
			// Goes to the record when the subKey is one of the record class's property keys or the
			// full key starts with custom_field_; every other key, and every key while no record
			// is set, goes to the superclass.
			if ((hasRecord() && PersistentObject.getAllPropertyKeys(getRecord().getClass()).contains(subKey))
					|| 
					// With a record, anything starting with "custom_field_" is assumed to belong to it.
					(hasRecord() && key.startsWith("custom_field_"))
				) {

			if (logger.isDebugEnabled()) {
				logger.debug("Setting value ('" + value + "') for key ('"
						+ key + ") in a record.");
			}

			try {
					
				// Writes only on an actual change by equals, so setting the same value again, or
				// null over null, leaves the record unmodified.
				if ( (getRecord().getValueForKey(key) != null && !getRecord().getValueForKey(key).equals(value) )  
										|| 
					 (getRecord().getValueForKey(key) == null && value != null )
				){

					// Persistent values are localised into the record's context before being set,
					// since a relationship links objects of one context; both context checks
					// throw, and the catch below turns the throw into a log entry.
					if (value instanceof PersistentObject) {
						// localise value...
						if (getRecord().getContext() != getContext()) {
							throw new IllegalStateException(
							"Controller record is not in the same context as the controller!");
						}

						PersistentObjectI localValue = (PersistentObjectI) getRecord()
								.getContext().localObject(
										(PersistentObject) value);
						
						if (getRecord().getContext() != localValue
								.getContext()) {
							throw new IllegalStateException(
							"Failed to localise relationship record prior to calling setValueForKey on the source entity!");
						}

						getRecord().setValueForKey(key, localValue);
					} else {

						// Numbers whose class differs from the property's declared type are
						// converted; non-numbers, values already of that type and keys with no
						// known type are passed through unchanged.
						Class dataType = PersistentObject
								.getDataTypeForKey(getRecord().getClass(), key);

						if (value == null) {
							getRecord().setValueForKey(key, null);
						} else {
							// Only don't translate if same class, or no
							// data type or not a number...
							if (dataType == null
									|| dataType.isInstance(value)
									|| !Number.class.isInstance(value)) {
								getRecord().setValueForKey(key, value);
							} else {
								// Convert the value instance to match the
								// data type.
								if (Long.class == dataType) {
									// Example: an Integer 5 for a Long property is stored as Long
									// 5; a Double 2.9 for an Integer property becomes 2, because
									// intValue truncates.
									getRecord().setValueForKey(
											key,
											new Long(((Number) value)
													.longValue()));
								} else if (Integer.class == dataType) {
									getRecord().setValueForKey(key,
											new Integer(((Number) value)
													.intValue()));
								} else if (Short.class == dataType) {
									getRecord().setValueForKey(key,
											new Short(((Number) value)
													.shortValue()));
								} else if (Float.class == dataType) {
									getRecord().setValueForKey(
											key,
											new Float(((Number) value)
													.floatValue()));
								} else if (Double.class == dataType) {
									getRecord().setValueForKey(
											key,
											new Double(((Number) value)
													.doubleValue()));
								} else if (BigDecimal.class == dataType) {
									// BigDecimal is built from the double's string form: an
									// Integer 3 becomes 3.0 and a Double 1.25 becomes 1.25.
									getRecord().setValueForKey(
											key,
											new BigDecimal(""
													+ ((Number) value)
															.doubleValue()));
								} else {
									// Any other numeric type has no conversion and throws, which
									// the catch below only logs, leaving the record unchanged.
									logger
									.error("Cannot convert data type for key:"
											+ key
											+ " dataType:"
											+ dataType
											+ " class:"
											+ getRecord()
													.getClass());
									throw new RuntimeException(
											"Cannot convert data type for key:"
													+ key
													+ " dataType:"
													+ dataType
													+ " class:"
													+ getRecord()
															.getClass());
								}
								
							}
						}
						
					}
					
				}

			} catch (Exception e) {
				// Failures are logged and swallowed, so callers get no signal that the value was
				// not stored.
				logger.error("Error setting value ('" + value + "') for key ('"
						+ key + "') in a record.", e);
			}
		} else {
			logger.debug("Setting value ('" + value + "') for key ('" + key
					+ ") in a controller.");
			try {
				super.setValueForKey(key, value);
			} catch (Exception e) {
				logger.error("Error setting value ('" + value + "') for key ('"
						+ key + "') in a controller.", e);
			}
		}
	}

	/**
	 * Null without a record; otherwise the formatter is looked up by the record's class.
	 */
	public DefaultFormatter getFormatterForKey(String key) {
		if (getRecord() == null)
			return null;

		return PersistentObject.getDefaultFormatterForKey(getRecord()
				.getClass(), key);
	}

	@SuppressWarnings("unchecked")
	public Map<String, ?> getChoicesForKey(String key) {
		logger.debug("getChoicesForKey(" + key + ") ");
		// Both a missing record and a null key yield the immutable empty map rather than null, so
		// callers can iterate the result directly.
		if (!hasRecord()) {
			logger.debug("getChoicesForKey(" + key
					+ ") called prior to record being set");
			return Collections.EMPTY_MAP;
		}
		if (key == null) {
			logger.debug("getChoicesForKey(NULL) called");
			return Collections.EMPTY_MAP;
		}
		
		return PersistentObject.getChoicesForKey(getRecord().getClass(), key);
	}

	/**
	 * @return Returns the record.
	 */
	public T getRecord() {
		return record;
	}
	
	public void setRecord(PersistentObjectI newRecord) {
		// The public form always refreshes custom components and revalidates.
		setRecord(newRecord, true);
	}

	/**
	 * @param newRecord
	 *            The record to set.
	 */
	public void setRecord(PersistentObjectI newRecord, boolean refresh) {
		// The previous record is held here so that deleteOldRecord can drop it once the field
		// points at the new one.
		PersistentObjectI currentRecord = getRecord();

		// The same instance, including null over null, is a no-op: no refresh, no event and no
		// rebuild of the save action.
		if (currentRecord == newRecord) {
			return;
		}

		// A new record from another context cannot be localised, so it is rejected before the
		// field changes.
		if( newRecord != null && newRecord.isNewRecord()
				&& newRecord.getObjectContext() != getContext()) {
			throw new IllegalStateException("Cannot set a new record from a different editing context");
		}
		
		this.record = localObject((T) newRecord);
		
		// A non-null record that localises to null is treated as a failed fetch and thrown as
		// FaultFailureException.
		if(newRecord != null && getRecord() == null) {
			FaultFailureException e = new FaultFailureException();
			logger.error("This edit window could not be created.", e);
			throw e;
		}
		
		// Ensure that any new objects that were never saved, are deleted.
		deleteOldRecord(currentRecord);

		// With refresh false, as in the constructor, custom components keep their state and
		// validation is left to the caller.
		if (refresh) {
			refreshCustomComponents();
			processValidation();
		}
		
		// The hooks and controls are then rebuilt for the new record: the recordChanged hook, the
		// navigation buttons and a fresh save action whose mask follows whether the record is new.
		recordChanged();
		enableNextPreviousButtons();
		setupSaveAction();
		
		
		// Debug-only warning for a record that is already modified on arrival; the fresh Exception
		// captures the caller's stack.
		if (AngelApp.DEBUG_MODE && ! allowsLoadingModifiedRecords() && getRecord() !=null && getRecord().isModifiedRecord()) {
			logger.warn("the record with state["+getRecord()+"] was just loaded into "+this.getClass().getSimpleName()+", but it is modified already without user input, this is not a good behaviour.", new Exception());
		}
		
		// Calendar-enabled records are also published as a timetabledObject value change.
		if (getRecord() instanceof CalendarEnabled){
			fireEvent(new CustomValueChangeEvent(this,"timetabledObject",getRecord()),true);
		}
	}
	
	/**
	 * A NEW object that was never committed is deleted from the context; a committed one is
	 * unregistered from the graph manager so it is no longer counted there. Null, or the record
	 * now current, is left alone.
	 */
	protected void deleteOldRecord(PersistentObjectI oldRecord) {
		if (oldRecord != record && oldRecord != null) {
			if (oldRecord.getPersistenceState() == PersistenceState.NEW) {
				getContext().deleteObject(oldRecord);
			} else {
				// Make sure that this record is not counted when counting the previous objects.
				getContext().getGraphManager().unregisterNode(oldRecord);
			}
		}
	}
	
	/**
	 * Empty hook that setRecord calls after each record switch; subclasses override it.
	 */
	public void recordChanged() {
		return;
	}

	/**
	 * Handles the cancel, next and previous control panel buttons; any other
	 * action is passed on to the superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		logger.debug("actionPerformed executed event: " + event);

		// Only CustomComponent sources are handled; events from any other source are ignored and
		// never reach the superclass.
		if (event.getSource() instanceof CustomComponent) {
			CustomComponent source = (CustomComponent) event.getSource();

			if ("CONTROL_PANEL_CANCEL_PROPERTY".equals(source
					.getPropertyKey())) {
				// Cancel passes checkSave true, so unsaved changes can bring up the save or
				// discard dialog.
				cancelEditRecord(true);
				return;
			} else if ("CONTROL_PANEL_NEXT_PROPERTY".equals(source
					.getPropertyKey())) {
				nextRecord();
				return;
			} else if ("CONTROL_PANEL_PREV_PROPERTY".equals(source
					.getPropertyKey())) {
				previousRecord();
				return;
			} else {
				super.actionPerformed(event);
			}
		}

	}

	@Override
	protected void setControlPanel(String newControlPanel) {
		super.setControlPanel(newControlPanel);
	}
	
	/**
	 * Hides the frame, notifies the owner controller and disposes this controller.
	 */
	public boolean dispose(){
		logger.debug("dispose: ....");
		// The owner's frame is moved to this frame's location before this one is hidden; this is
		// skipped while a sheet is shown on this frame.
		if (hasFrame() && ! getFrame().hasSheet() && getOwnerController() != null) {
			logger.debug("dispose: set frame invisible");
			getOwnerController().getFrame().setLocation(getFrame().getLocation());
			getFrame().setVisible(false);
		}

		if(getOwnerController() != null){
			// The flag tells the owner whether its list needs updating; commitChanges sets it when
			// called for a new or modified record.
			getOwnerController().childEditControllerDisposed(updateParentListOnDispose);
		}

		logger.debug("dispose: super.dispose()....");
		return super.dispose();
	}
	

	/**
	 * Runs when a child editor closes and undoes the listener removal made when LOAD_RECORD_ACTION
	 * opened that child. It scans the toolkit's listener array for this instance and registers for
	 * KEY_EVENT_MASK only when not found.
	 */
	public void childEditControllerDisposed(boolean updateList) {
		boolean assigned = false;
		for(int index = 0 ; index < Toolkit.getDefaultToolkit().getAWTEventListeners().length ; index++){
			if(this == Toolkit.getDefaultToolkit().getAWTEventListeners()[index]){
				assigned = true;
			}
		}
		if(assigned == false){
			Toolkit.getDefaultToolkit().addAWTEventListener(this,AWTEvent.KEY_EVENT_MASK);
		}
	}
	
	@Override
	public boolean saveFramePosition() {
		// Edit windows do not persist their frame position.
		return false;
	}

	public void windowClosing(WindowEvent event) {
		// Goes through cancelEditRecord(true), the same path as the cancel button.
		cancelEditRecord(true);
	}
	
	/**
	 * Save is enabled only if the save action exists and is enabled.
	 */
	protected void enableSave() {
		if (saveRecordAction != null && saveRecordAction.isEnabled()) {
			super.enableSave();
		} else {
			// Otherwise an access-rights event with mask 1 is fired for the save button; it passes
			// through this class's fireEvent filter, so it is dropped when the user lacks that
			// mask for keyCode.
			fireEvent(new AccessRightsChangeEvent(this,
					"CONTROL_PANEL_SAVE_PROPERTY",
			1));
		}
	}
	
	/**
	 * Required to avoid type problems in subclasses.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public EditController<T> thisController() {
		return (EditController<T>) super.thisController();
	}
	
	@Override
	public void rollbackChanges(boolean resetState) {
		super.rollbackChanges(resetState);
	}
	
	/**
	 * Dispatches by source: SubrecordList events manage related records, TagsComponent events open
	 * a tag-group menu, and all other sources go to the superclass. recordSaved, which is true
	 * when there is no record or it is committed, is passed to child controllers.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		
		// True unless the record is new.
		boolean recordSaved = (getRecord() == null || !getRecord()
				.isNewRecord());

		// Events fired by sub-record lists.
		if (event.getSource() instanceof SubrecordList) {
			final SubrecordList sourceList = (SubrecordList) event.getSource();

			if ("ADD_RECORD_ACTION".equals(event.getPropertyName())) {
				logger.debug("Creating an edit controller..."
						+ sourceList.getObjectClass());
				// A child editor for the list's object class is created in this controller's
				// context and registered with the controller manager.
				EditController<?> controller = ControllerFactory
						.createEditController(sourceList.getObjectClass(), this,
								true, getContext(), recordSaved);
				
				  controllerManager().addController(controller);
			} else if ("REMOVE_RECORDS_ACTION".equals(event
					.getPropertyName())) {
				String propertyKey = sourceList.getPropertyKey();
				final PersistentObject newValue = (PersistentObject) event.getNewValue();

				// No selected record means nothing to remove.
				if (newValue == null) {
					return;
				}

				// Objects that are already deleted skip straight to the deferred refresh.
				if (newValue.getPersistenceState() != PersistenceState.DELETED) {
					// The object is deleted when the list is set to delete from the database or
					// the parent record is itself new; validateForDelete runs first, and its first
					// failure is shown instead of deleting. Otherwise only the link from the
					// parent is removed.
					if (sourceList.getRemoveButtonDeletesFromDb() || record.isNewRecord()) {
						ValidationResult result = new ValidationResult();
						newValue.validateForDelete(result);
						if (result.hasFailures(newValue)) {
							getFrame().createModalDialog("You cannot delete this record<br>"+((ValidationFailure) result.getFailures().get(0)).getError());
						} else {
							getContext().deleteObject(newValue);
						}
					} else {
						// Unlinking fires the change immediately and returns, skipping the
						// deferred refresh below.
						getRecord().removeValueForKey(propertyKey, newValue);
						fireEvent(new CustomValueChangeEvent(this,
								sourceList.getPropertyKey(), null, true));
						return;
					}
				}
								
				// Deferred to a later event-dispatch cycle, so the list refresh and revalidation
				// run after the current event has been handled.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						fireEvent(new CustomValueChangeEvent(EditController.this, sourceList
								.getPropertyKey(), null, true));

						refreshCustomComponents(sourceList);
						processValidation();
					}	
				});
				
			} else if ("LOAD_RECORD_ACTION".equals(event
					.getPropertyName())) {
				// Key events stop reaching eventDispatched while the child editor is open, so this
				// editor's Escape handling is off; childEditControllerDisposed registers it again.
				Toolkit.getDefaultToolkit().removeAWTEventListener(this);
				
				PersistentObject newValue = (PersistentObject) event
						.getNewValue();

				// The child counts as saved only if both the parent and the loaded object are
				// committed: a saved parent with a new child gives false.
				recordSaved = (recordSaved && !newValue.isNewRecord());
				
				EditController<?> controller = ControllerFactory
						.createEditController(newValue, this, true,
								getContext(), recordSaved);
				controllerManager().addController(controller);
			} else if ("SELECT_RECORD_ACTION".equals(event
					.getPropertyName())) {
			} else if ("remove_node_action".equals(event.getPropertyName())){
				// Removes the tag of the given tag relation from the record and fires a
				// taggingRelations change; records that cannot be tagged are ignored.
				if (getRecord() instanceof TaggablePersistentObject) {
					((TaggablePersistentObject) getRecord()).removeFromTags(((TagRelation) event.getNewValue()).getTag());
					fireEvent(new CustomValueChangeEvent(this, "taggingRelations"));
				}
			}
		} else if (event.getSource() instanceof TagsComponent) {
			// Shows a popup with one NodeMenu per tag group, placed under the component passed as
			// the event's new value; when there are no tag groups a dialog is shown instead.
			if ("term_add_action".equals(event.getPropertyName()) && getRecord() instanceof TaggablePersistentObject) {
					 Set<Tag> tagGroups = ((TaggablePersistentObject) getRecord()).getTagGroups();
					 if (tagGroups.size() == 0) {
						 getFrame().createModalDialog("There are no defined tag groups for "+ this.getEntityName());
						 return;
					 }
					final JPopupMenu menu = new JPopupMenu();
					menu.setFont(StyleManager.PopupMenuFont);
					menu.setLightWeightPopupEnabled(true);
					
					for (Tag tag : tagGroups) {
						menu.add(new NodeMenu(tag,this,menu));
					}
					
					JComponent source = ((JComponent)event.getNewValue());
					menu.show(source, 0, source.getHeight());
			}
		} else {
			super.propertyChange(event);
		}
	}

	public ProgressComponent getCommitProgressComponent(IshFrame frame) {
		return ProgressComponent.createProgressOverlay(frame, true);
	}

	public boolean commitChanges(boolean disposeAftragoSave, ProgressComponent comp) {
		// Before initialisation completes, nothing is committed and false is returned.
		if(!initialisationComplete){
			return false;
		}
		
		
		// A new record is flagged isNewAndEdited, and updateParentListOnDispose is set for a new
		// or modified record, both before super.commitChanges runs and regardless of its result.
		if(isNewRecord()){
			getRecord().setIsNewAndEdited(true);
		}

		if(this.isModifiedRecord() || this.isNewRecord()){
			this.updateParentListOnDispose = true;
		}			
		
		return super.commitChanges(disposeAftragoSave, comp);
	}
	
	public void processValidationExceptionThrownOnServer(
			ValidationException exception) {
		super.processValidationExceptionThrownOnServer(exception);
	}

	/**
	 * A new record is deleted from the context and its relationships nulled; a committed one is
	 * made HOLLOW, so Cayenne fetches its values again on next access.
	 */
	public void unregisterRecord() {
		if (isNewRecord()) {
			getContext().deleteObject(getRecord());
			getRecord().nullifyRelationships();
		} else {
			getRecord().setPersistenceState(PersistenceState.HOLLOW);
		}
	}

	/**
	 * @return false if the user cancelled or the controller is not yet initialised.
	 */
	public boolean cancelEditRecord(boolean checkSave) {
		if(!initialisationComplete){
			return false;
		}

		logger.debug("cancelEditRecord showDialog:" + checkSave);

		// The save prompt is offered only when the user may save this record, and never for modal
		// editors.
		checkSave = checkSave && canSaveRecord();

		boolean modal = this.isModal();

		if (modal) {
			checkSave = false;
		}

		// The dialog buttons are Save, Cancel and the discard label, and the switch maps responses
		// 1, 2 and 3 to them in that order; any other response falls through to the rollback
		// below.
		if (checkSave && (isModifiedRecord() || isNewRecord())) {
			String question;
			String answer;

			int response = -1;

			if (isNewRecord()) {
				question = "This record has not been saved.";
				answer = "Discard";
				response = getFrame().createModalDialog(question,
						JOptionPane.WARNING_MESSAGE,
						new String[] { "Save", "Cancel", answer });
			} else {
				question = "This record has been changed.";
				answer = "Discard changes";
				response = getFrame().createModalDialog(question,
						JOptionPane.WARNING_MESSAGE,
						new String[] { "Save", "Cancel", answer });
			}

			switch (response) {
			case 1: {
				logger.debug("\"Save\" pressed...");
				commitChanges(true);
			}
				return true;

			case 2: {
				logger.debug("\"Cancel\" pressed...");
			}
				return false;

			case 3: {
				logger.debug("\"Discard changes\" pressed...");
				// Discard calls the superclass rollback directly, bypassing this class's
				// rollbackChanges override.
				super.rollbackChanges(true);
			}
				return true;
			}
		}

		// A modal editor deletes a new record or rolls back the context's local changes, then
		// disposes itself; a non-modal editor only rolls back.
		if (modal) {
			if (getRecord() != null && getRecord().isNewRecord()) {
				getContext().deleteObject(this.record);
			} else {
				getContext().rollbackChangesLocally();
			}
			dispose();
		} else {
			logger.debug("cancelEditRecord rollingBack changes:true");

			rollbackChanges(true);
		}

		return true;
	}

	public boolean canSaveRecord() {
		// Checks mask 2 for a new record and 4 for an existing one against keyCode, matching the
		// save action's mask.
		if (isNewRecord()) {
			return LoginController.getCurrentUser().can(keyCode, 2);
		} else {
			return LoginController.getCurrentUser().can(keyCode, 4);
		}
	}
	

	/**
	 * Custom validations can be made here.
	 */
	public ValidationResult performLocalValidation() {
		// Adds the record's save validation to the superclass result, skipping deleted records;
		// with no record, a failure on "id" is added unless allowNullRecord returns true.
		ValidationResult result = super.performLocalValidation();		
		
		if(getRecord() != null){
			if(getRecord().getPersistenceState() != PersistenceState.DELETED){
			    getRecord().validateForSave(result);
			}		    
		}
		else{
			if(!allowNullRecord()){
				result
					.addFailure(ValidationFailure
							.validationFailure(
									this,
									"id",
									"The record cannot be null"));
			}
		}
	
	  return result;
	}
	
	/**
	 * Whether or not a null record is allowed to be saved. 
	 * This is different to when the record is cancelled.
	 * It defines whether or not the save button is enabled when the
	 * record is null.
	 */
	public boolean allowNullRecord() {
		return false;
	}
	
	
	/**
	 * This can be used to print debugging information to help determine
	 * what validation errors are occurring. Just call it as the last instruction
	 * in the performLocalValidation method RIGHT BEFORE the return result; statement.
	 */
	public void debugValidation() {
		// Failures are numbered from 1 and logged with their property and description.
		logger.debug("There are "+getValidationResult().getFailures().size()+"validation exceptions");
		for (int i = 0; i < getValidationResult().getFailures().size(); i++) {
			ValidationFailure f = (ValidationFailure) getValidationResult().getFailures().get(i);
			logger.debug((i+1)+" "+f.getProperty() + " "+ f.getDescription() );
		}
	}
	
	public void addValidationFailure(ValidationFailure failure){
		// Adds to the stored result directly, without running processValidation again.
		getValidationResult().addFailure(failure); 
	}

	public boolean isNewRecord() {
		// These state checks all return false when no record is set.
		return getRecord() != null && getRecord().isNewRecord();
	}
	
	public boolean isNewAndEdited() {
		return isNewRecord() && getRecord().isNewAndEdited();
	}
	
	public boolean isModifiedRecord() {
		return getRecord() != null && getRecord().isModifiedRecord();
	}
	
	
	public abstract String getEntityName();

	public abstract String getRecordDescription();

	/**
	 * we are using a frame (do not interfere with query views...)
	 */
	public void setFrameTitle(ViewController myself){
		// For entity name E the title is "E (new)" or "E: description (edit)".
		if (this.hasFrame() || this.getParentController() == null) {
			String title = "";
			// Prepare to set a title for the window...
			if (isNewRecord()) {
				title = title + getEntityName() + " (new)";
			} else {
				title = title + getEntityName() + ": "
						+ getRecordDescription() + " (edit)";
			}

			// A modal editor with an owner titles the owner's frame rather than its own.
			if ( getOwnerController() != null && isModal() ) {
				getOwnerController().getFrame().setTitle(title);
			} else {
				getFrame().setTitle(title);
			}
		}
	}
	
	@Override
	public String getPreferenceIdentifier() {
		// Example: entity name "Room" gives "Room.edit".
		return getEntityName() + ".edit";
	}
	


	/*
	 * Debugging
	 */

	public void debugPrintAllUncommitedObjectsInContext(boolean printDiff) {
		// printDiff is forwarded; the second flag is always false.
		getContext().debugPrintObjectsInContext(printDiff, false);
	}

	public void enableNextPreviousButtons() {
		// Navigation needs a committed record opened from a ListController: previous is enabled
		// unless the record is first in that list, next unless it is last. Any other owner, no
		// owner or a new record disables both.
		if (getOwnerController() != null && !isNewRecord()) {		
			if (getOwnerController() instanceof ListController) {
				enablePrevious(!((ListController)getOwnerController()).isFirstRecordInCurrentList());
				enableNext(!((ListController)getOwnerController()).isLastRecordInCurrentList());
			} else {
				enablePrevious(false);
				enableNext(false);
			}
		} else {
			// Cannot traverse if the record is new!
			enablePrevious(false);
			enableNext(false);
		}
	}

	public void nextRecord() {
		this.traverseRecords(true);
	}
	

	public void previousRecord() {
		this.traverseRecords(false);
	}

	private void traverseRecords(boolean traverseToLast) {
		
		// The buttons are disabled for new records, so reaching here with one is logged with a
		// stack trace and ignored.
		if (isNewRecord()) {
			logger.error("Previous record button pressed, but should be disabled since this is a new record.", new Exception());
			return;
		}
		
		// Only a ListController owner can supply neighbours; with any other owner nothing happens.
		if (getOwnerController() instanceof ListController) {
			String which = traverseToLast ? "next" : "before";
			// The change prompt appears only when the user may save; otherwise changes are rolled
			// back and the record made HOLLOW.
			if (isModifiedRecord() && canSaveRecord()) {
				String question = "";
				
				
				// Invalid changes cannot be saved, so only Cancel (1) and Discard (2) are offered;
				// valid changes get Save, Cancel and Discard as 1, 2 and 3. Any other response
				// moves on without rolling back.
				if (processValidation().hasFailures()) {
					question = "The current record has been changed, but cannot be saved, and you have chosen to view the "+which+" record.";
					switch (getFrame().createModalDialog(question, JOptionPane.WARNING_MESSAGE, new String[] {"Cancel", "Discard changes"})) {
						case 1: return;
						case 2: 
							getContext().rollbackChanges(); break;
					}
				} else {
					question = "The current record has been changed, and you have chosen to view the "+which+" record.";
					switch (getFrame().createModalDialog(question, JOptionPane.WARNING_MESSAGE, new String[] {"Save", "Cancel", "Discard changes"})) {
						case 1: commitChanges(false,false); break;
						case 2: return;
						case 3: getContext().rollbackChanges(); break;
					}
				}
			} else {
				getContext().rollbackChanges();
				getRecord().setPersistenceState(PersistenceState.HOLLOW);
			}
			
			PersistentObjectI next = null;
			if (traverseToLast) {
				 next = ((ListController) getOwnerController()).nextRecord();
			} else {
			next = ((ListController)getOwnerController()).previousRecord();
			}

			// A null neighbour leaves the current record displayed.
			if (next != null) {
				setRecord(next);
				enableNextPreviousButtons();
			}
		}
		
	}
	
	private void enableNext(boolean enabled) {
		if (getControlPanel() != null) {
			// Enabled maps to access mask 4 and disabled to 0; the event goes through fireEvent's
			// permission filter, and nothing is fired without a control panel.
			int newAccessRights = enabled ? 4 : 0;
			fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_NEXT_PROPERTY",newAccessRights));				
		}
	}

	private void enablePrevious(boolean enabled) {
		if (getControlPanel() != null) {
			int newAccessRights = enabled ? 4 : 0;
			fireEvent(new AccessRightsChangeEvent(this,"CONTROL_PANEL_PREV_PROPERTY",newAccessRights));				
		}
	}
	

	/**
	 * The implementation ensures that the cache name of the associated record is used.
	 */
	protected String defaultCacheKeyForEntity() {
		// Null without a record.
		if (getRecord()!=null) {
			return getRecord().defaultCacheKeyForEntity();
		} else {
			return null;
		}
	}
	
	/**
	 * Picks up the Escape key and cancels editing of the record.
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		if ( event instanceof KeyEvent) {
			KeyEvent kEvent = (KeyEvent) event;

			// Escape cancels with the save prompt only when this frame is active, visible and has
			// no sheet, then passes the event on; a frameless modal editor cancels without a
			// prompt. Other key events are not forwarded to the superclass.
			if(kEvent.getID() == KeyEvent.KEY_PRESSED && kEvent.getKeyCode() == KeyEvent.VK_ESCAPE){
				if(hasFrame() && getFrame().isActive() && getFrame().isVisible() && ! getFrame().hasSheet()){
					cancelEditRecord(true);
					super.eventDispatched(event);
				} else if (getFrame() == null && this.isModal()) {
					cancelEditRecord(false);
				} 
			}
			else if(kEvent.getID() == KeyEvent.KEY_PRESSED && kEvent.getKeyCode() == KeyEvent.VK_ENTER && kEvent.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD && kEvent.getModifiers() == java.awt.event.KeyEvent.ALT_MASK ){	
	
			}
		}
	}
	
	/**
	 * The event is only fired if the current user has the permission it carries.
	 */
	public void fireEvent(AccessRightsChangeEvent event ) { 
		// Access-rights events are dropped when no user is logged in or the user lacks the event's
		// mask for keyCode.
		if (LoginController.getCurrentUser() != null && LoginController.getCurrentUser().can(keyCode, event.maskValue())) {
			super.fireEvent(event);
		}
	}
	
	/**
	 * Set at the end of the constructor; commitChanges and cancelEditRecord return false while it
	 * is false.
	 */
	private boolean initialisationComplete = false;
	/**
	 * Package-visible and null until setupSaveAction first runs; setDefaultButton and enableSave
	 * check for null.
	 */
	PermissibleAction saveRecordAction;
	/**
	 * Set by commitChanges and passed to the owner by dispose.
	 */
	private boolean updateParentListOnDispose = false;
	
	/**
	 * @see ish.oncourse.controller.PersistentObjectController#getKeyCode()
	 */
	@Override
	public KeyCode getKeyCode() {
		return keyCode;
	}
	

}
