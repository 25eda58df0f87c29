/*
 * Extends the list controller so that, during pre-initialisation, it registers which taggable
 * classes the list works with. preInit runs the parent's preInit and then initTaggableTypes, whose
 * default registers the list's own object class with a null label when that class implements
 * Taggable, and otherwise only logs a warning. Subclasses can override initTaggableTypes and call
 * addTaggableType for each class they need.
 */
package ish.oncourse.controller.entity;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.controller.ListController;

import org.apache.log4j.Logger;

public abstract class TaggableListController<T extends PersistentObject> extends ListController<T> {
	private static final Logger logger = Logger.getLogger(TaggableListController.class);
	
	public TaggableListController(Class<T> objectClass, boolean createOnEnter, boolean multiSelect, boolean usesViewInterface) {
		super(objectClass, createOnEnter, multiSelect, usesViewInterface);
	}

	public TaggableListController(Class<T> objectClass) {
		super(objectClass);
	}

	public TaggableListController(Class<T> objectClass, CayenneContext context) {
		super(objectClass, context);
	}
	
	public TaggableListController(Class<T> objectClass, SavedFind savedFind) {
		super(objectClass, savedFind);
	}

	public TaggableListController(Class<T> objectClass, CayenneContext context, boolean createOnEnter, boolean multiSelect,
			boolean usesViewInterface, SavedFind savedFind) {
		super(objectClass, context, createOnEnter, multiSelect, usesViewInterface, savedFind);
	}

	@Override
	public void preInit() {
		// The parent's pre-initialisation runs before any taggable type is registered.
		super.preInit();
		
		initTaggableTypes();
	}

	/**
	 * Simple method will init the taggable types for default behavior.
	 * Override this method for more complex list views.
	 */
	protected void initTaggableTypes() {
		if (Taggable.class.isAssignableFrom(getObjectClass())) {
			// The unchecked cast holds because isAssignableFrom has just confirmed the class
			// implements Taggable.
			addTaggableType((Class<? extends Taggable>) getObjectClass(), null);
		} else {
			logger.warn(getClass().getName() + " not taggable");
		}
	}
	
	/**
	 * @param taggableClass
	 * @param taggableLabel
	 */
	protected final void addTaggableType(Class<? extends Taggable> taggableClass, String taggableLabel) {
		// The label is stored as given, so it may be null, as in the default registration.
		getTaggableTypes().put(taggableClass, taggableLabel);
	}
}
