package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomPropertyChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.cayenne.AttachmentInfo;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Contact;
import ish.oncourse.cayenne.Course;
import ish.oncourse.cayenne.CourseClass;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.Student;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.cayenne.TagRequirement;
import ish.oncourse.cayenne.Taggable;
import ish.oncourse.cayenne.TaggableClasses;
import ish.oncourse.cayenne.Tutor;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.TagGroupsEditView;
import ish.validation.ValidationFailure;
import ish.validation.ValidationResult;
import ish.view.ViewUtils;
import ish.view.components.CustomComponentInterface;
import ish.view.components.TreeComponent;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.text.DefaultFormatter;
import javax.swing.tree.DefaultTreeModel;

import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.NamedQuery;
import org.apache.log4j.Logger;

/**
 * Editor for a tag group. The group itself is the record, its child tags form a tree, and its tag
 * requirements decide which taggable types it applies to. Widget keys are routed by prefix:
 * SELECTED_NODE keys go to the tree node in focus, VOCAB keys to whether a requirement exists, and
 * "Class-property" keys to that class's requirement.
 */
public class TagGroupsEditController extends EditController<Tag> {
	private static final Logger logger = Logger.getLogger(TagGroupsEditController.class);
	
	/**
	 * This prefix contains a dash, so key handling must test it before the generic
	 * "Class-property" split. Otherwise "selected_node-name" would be parsed as class
	 * "selected_node".
	 */
	public static final String SELECTED_NODE = "selected_node-";
	/**
	 * Failures on this key flag the group as a whole rather than any one field.
	 */
	public static final String FAKE_KEY = "fake_key";
	
	public static final String TAG_SHORT_NAME_VISIBLE_TOGGLE = "tag_short_name_field_visible";
	public static final String TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE = "tag_group_short_name_field_visible";
	
	public static final String VOCAB = "vocab-";

	private Tag selectedTag = null;

	// this map contains a pair of name to value of taggable entities
	// for example : <Contact.class, "Contacts">, <CourseClass.class, "Classes">
	public static final Map<Class<? extends Taggable>, String> TaggableEntities;
	
	static {
		// linked map keeps the insertion order
		Map<Class<? extends Taggable>, String> treeMap = new LinkedHashMap<Class<? extends Taggable>, String>();
		// The simple names of these classes become widget keys and are turned back into classes by
		// prefixing "ish.oncourse.cayenne.", so each class must live in that package.
		treeMap.put(Contact.class, "Contacts");
		treeMap.put(Student.class, "Students");
		treeMap.put(Tutor.class, "Tutors");
		treeMap.put(Course.class, "Courses");
		treeMap.put(CourseClass.class, "Classes");
		treeMap.put(AttachmentInfo.class, "Attachments");
		treeMap.put(Site.class, "Sites");
		TaggableEntities = Collections.unmodifiableMap(treeMap);
	}
	
	public TagGroupsEditController(ViewController signManager,
			CayenneContext parent, ViewController initalContext, Tag tag, Boolean isNew)
			throws IllegalStateException, NullPointerException {

		super(signManager, parent, initalContext, tag, isNew);
	}

	@Override
	public void init() {
		// Set before super.init so the base class sees the tag key code.
		this.keyCode = KeyCode.TAG;
		
		if (getTag().getShortName() != null) {
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
		}
		else {
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
		}
		
		logger.debug("init");
		// The view panel has to exist before super.init and before the loop below, which walks the
		// components of the edit view.
		setViewPanel(new TagGroupsEditView(this), "CONTROL_PANEL_EDIT");
		super.init();
		
		// Without this right, every component on the view gets access 1. Special-type groups also
		// keep their name, web visibility and short name at access 1.
		if (!LoginController.getCurrentUser().can(KeyCode.TAG, 4)) {
			for (CustomComponentInterface cci : ViewUtils.getCustomComponentsInContainer(getEditView())) {
				fireEvent(new AccessRightsChangeEvent(this, cci.getPropertyKey(), 1));
			}
		}
		else {
			if (getTag().getSpecialType() != null) {
				fireEvent(new AccessRightsChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, 1));
				fireEvent(new AccessRightsChangeEvent(this, "name", 1));
				fireEvent(new AccessRightsChangeEvent(this, "isWebVisible", 1));
				fireEvent(new AccessRightsChangeEvent(this, "shortName", 1));
			}
		}

		// refresh the panes with correct data
		toggleTagGroupShortName(getTag().getShortName() != null);
		// The node pane starts with no tree node selected, so its fields read null.
		refreshVocabs();
		setSelectedTerm(null);
	}

	/**
	 * @see EditController#setRecord(PersistentObjectI)
	 */
	@Override
	public void setRecord(PersistentObjectI record) {
		// After the record is swapped, the short name toggle and the vocab checkboxes are derived
		// again from the new group.
		super.setRecord(record);
		
		if (getTag().getShortName() != null) {
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
		}
		else {
			setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
		}
		
		toggleTagGroupShortName(getTag().getShortName() != null);
		refreshVocabs();
	}
	
	/**
	 * Shows or hides the {@link Tag#getShortName()} for a group depending on the parameter.
	 * @param visible
	 */
	private void toggleTagGroupShortName(boolean visible) {
		// Special-type groups ignore the visible argument and keep these fields at access 1.
		// Otherwise the short name field gets 4 when shown and 0 when hidden.
		if (getTag().getSpecialType() != null) {
			fireEvent(new AccessRightsChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, 1));
			fireEvent(new AccessRightsChangeEvent(this, "name", 1));
			fireEvent(new AccessRightsChangeEvent(this, "isWebVisible", 1));
			fireEvent(new AccessRightsChangeEvent(this, "shortName", 1));
		}
		else {
			if (visible) {
				setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);
				fireEvent(new AccessRightsChangeEvent(this, "shortName", 4));
			}
			else {
				setValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);
				fireEvent(new AccessRightsChangeEvent(this, "shortName", 0));
			}
		}
		
		// Both fields are re-read so the view matches whatever the toggle now holds.
		fireEvent(new CustomValueChangeEvent(this, "shortName"));
		fireEvent(new CustomValueChangeEvent(this, TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE));
		
		processValidation();
	}

	/**
	 * Method iterates through the {@link #TaggableEntities}
	 * and sets their access rights.
	 */
	private void refreshVocabs() {
		for (Class<? extends Taggable> taggableClass : TaggableEntities.keySet()) {
			enableVocabCheckboxes(taggableClass);
		}
	}
	
	/**
	 * This method sets the access rights for specific component. It has to be called every time you
	 * access the {@link TagRequirement} object.
	 * @param taggableClass
	 */
	private void enableVocabCheckboxes(Class<? extends Taggable> taggableClass) {
		// The isRequired and manyTermsAllowed fields of a class get access 4 only while the group
		// has a requirement for that class, else 1. Keys take the form "Contact-isRequired", and
		// the checkbox key is "vocab-Contact".
		int access = (getTag().getTagRequirement(taggableClass) == null) ? 1 : 4;

		fireEvent(new CustomValueChangeEvent(this, taggableClass.getSimpleName() + "-" + "isRequired"));
		fireEvent(new CustomValueChangeEvent(this, taggableClass.getSimpleName() + "-" + "manyTermsAllowed"));
		fireEvent(new CustomValueChangeEvent(this, VOCAB + taggableClass.getSimpleName()));
		
		fireEvent(new AccessRightsChangeEvent(this, taggableClass.getSimpleName() + "-" + "isRequired", access));
		fireEvent(new AccessRightsChangeEvent(this, taggableClass.getSimpleName() + "-" + "manyTermsAllowed", access));
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// The tree sends the node (or null) as the new value and, for add and remove, the JTree as
		// the old value. Handled tree events return here; everything else goes to the base class.
		if (event.getSource() instanceof TreeComponent) {
			if ("select_node".equals(event.getPropertyName())) {
				// user has selected a node on the tree
				if (event.getNewValue() != null) {
					setSelectedTerm((Tag) event.getNewValue());
				}
				else {
					setSelectedTerm(null);
				}
				return;
			}
			else if ("add_node".equals(event.getPropertyName())) {
				// User has clicked the add button
				Object selection = event.getNewValue();
				JTree tree = (JTree) event.getOldValue();
				// The new tag is created in the editing context, named "new tag" and is never a
				// vocabulary node. With nothing selected it is attached directly under the group.
				Tag newChild = ((org.apache.cayenne.CayenneContext) getContext()).newObject(Tag.class);
				newChild.setNodeType(Tag.NODE_TYPE_TAG);
				newChild.setName("new tag");
				
				if (selection == null) {
					// if no existing tag selected add child tag to the top level
					selection = getTag();
				}
				((Tag) selection).addToChildTags(newChild);
				newChild.setIsVocabulary(Boolean.FALSE);

				((DefaultTreeModel) tree.getModel()).nodesWereInserted((Tag) selection, new int [] {((Tag) selection).getIndex(newChild)});
				fireEvent(new CustomPropertyChangeEvent(this, "this_object", "select_node", newChild));
				fireEvent(new CustomValueChangeEvent(this, "this_object"));
				
				processValidation();
				return;
			}
			else if ("remove_node".equals(event.getPropertyName())) {
				// User has clicked the delete button
				
				if (event.getNewValue() == null) {
					// if no tag selected, just exit - nothing left to do
				}
				else {
					Tag selection = (Tag) event.getNewValue();
					
					JTree tree = (JTree) event.getOldValue();

					// An unsaved tag is validated first and only then removed from the tree and
					// the context.
					if (selection.isNewRecord()) {
						// if tag is new delete it right away
						
						// delete only if the validation allows it
						ValidationResult validationResult = new ValidationResult();
						selection.validateForDelete(validationResult);
						
						if (validationResult.hasFailures()) {
							getFrame().createModalDialog("Cannot delete the tag.");
							
							return;
						}
						else {
							((DefaultTreeModel)tree.getModel()).removeNodeFromParent(selection);
							getContext().deleteObject(selection);
						}
						
						// After a delete the group itself becomes the selection, and node fields
						// read null while it is.
						setSelectedTerm(getTag());
					
					} else {
						// tag is already stored, register the delete in the context
						
						// delete only if the validation allows it
						ValidationResult validationResult = new ValidationResult();
						// the delete takes the tag out of its parent's children, so its place is kept first
						Tag parent = selection.getParent();
						int index = parent.getIndex(selection);
						selection.validateForDelete(validationResult);
						
						if (validationResult.hasFailures()) {
							// On failure a dialog is shown and the node stays in the tree, not deleted.
							getFrame().createModalDialog("Cannot delete the tag.");
							
							return;
						} else {
							getContext().deleteObject(selection);
							selection.setPersistenceState(PersistenceState.HOLLOW);
							((DefaultTreeModel)tree.getModel()).nodesWereRemoved(parent, new int[] { index }, new Object[] { selection });
						}
						
						setSelectedTerm(getTag());
					}
				}
				
				processValidation();
				return;
			}	
		}
		
		super.propertyChange(event);
	}
	
	/**
	 * This method is called whenever user selects a new tag on the tree,
	 * or creates a new one. Selected tag is stored for ease of access. 
	 * @param newSelectedTag
	 */
	private void setSelectedTerm(Tag newSelectedTag) {
		this.selectedTag = newSelectedTag;

		int accessRight = 4;
		
		// Node fields get access 1 with no selection or on a vocabulary node, and 4 otherwise.
		if (this.selectedTag == null || this.selectedTag.getIsVocabulary()) {
			accessRight = 1;
		}

		fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "name", accessRight));
		fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "shortName", accessRight));
		fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "contents", accessRight));
		fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "isWebVisible", accessRight));
		fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "weight", accessRight));

		fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "name"));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "shortName"));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "contents"));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "isWebVisible"));
		fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "weight"));
		
		// This shortName access is sent after the general one above and depends only on whether
		// the node has a short name: 4 when set, 0 when not.
		if (this.selectedTag != null && this.selectedTag.getShortName() != null) {
			setValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE, Boolean.TRUE);

			fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "shortName", 4));
		} else {
			setValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE, Boolean.FALSE);

			fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "shortName", 0));
		}

		fireEvent(new CustomValueChangeEvent(this, TAG_SHORT_NAME_VISIBLE_TOGGLE));

		processValidation();
	}
	
	@Override
	public String getPreferenceIdentifier() {
		return "TagGroup";
	}
	
	@Override
	public void valueChanged(CustomComponentInterface cci, Object value) {
		super.valueChanged(cci, value);

		if (cci.getPropertyKey().startsWith(VOCAB)) {
			// user has changed the vocab field.
			String key = cci.getPropertyKey().replace(VOCAB, "");
			Class c = getTaggableClassForString(key);

			// Any value other than Boolean TRUE destroys the requirement. If that throws
			// IllegalStateException, a dialog shows the message and the checkbox is re-read, so it
			// still shows the requirement.
			if (value != null && c != null && value instanceof Boolean && (Boolean) value) {
				// if boolean is set to true, this setting is on
				getTag().createTagRequirement(c);
			} else {
				// else this setting is off, therefore destroy tag requirement
				try {
					getTag().destroyTagRequirement(c);
				} catch (IllegalStateException e) {
					// the tag requirement can't be deleted
					getFrame().createModalDialog(e.getMessage());
					// we need to flip back the component
					fireEvent(new CustomValueChangeEvent(this, VOCAB + key));
				}
			}
			
			enableVocabCheckboxes(c);
			
			fireEvent(new CustomValueChangeEvent(this, c + "-" + "isRequired"));
			fireEvent(new CustomValueChangeEvent(this, c + "-" + "manyTermsAllowed"));
		} else if ((SELECTED_NODE + "name").equals(cci.getPropertyKey())) {
			// always sync the treenode name
			fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "name"));
		} else if (TAG_SHORT_NAME_VISIBLE_TOGGLE.equals(cci.getPropertyKey())) {
			// The toggle does nothing without a selected node. Checking it copies the name into
			// the short name; unchecking clears the short name and hides the field.
			if (selectedTag != null) {
				// user has clicked the checkbox
				if (getValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE) != null && (Boolean) getValueForKey(TAG_SHORT_NAME_VISIBLE_TOGGLE)) {
					// copy the name to short name, and enable the field
					selectedTag.setShortName(selectedTag.getName());

					fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "shortName", 4));
				} else {
					// hide the field and clear it
					selectedTag.setShortName(null);

					fireEvent(new AccessRightsChangeEvent(this, SELECTED_NODE + "shortName", 0));
				}

				fireEvent(new CustomValueChangeEvent(this, SELECTED_NODE + "shortName"));
			}
		} else if (TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE.equals(cci.getPropertyKey())) {
			toggleTagGroupShortName((Boolean) getValueForKey(TAG_GROUP_SHORT_NAME_VISIBLE_TOGGLE));
		}
	}

	@Override
	public Object getValueForKey(String key) {
		// Order matters: VOCAB and SELECTED_NODE keys both contain a dash, so they must be matched
		// before the "Class-property" branch.
		if (key.startsWith(VOCAB)) {
			String className = key.replace(VOCAB, "");
		
			// A vocab checkbox is on exactly when the group has a requirement for that class.
			return getTag().getTagRequirement(getTaggableClassForString(className)) != null;
		}
		
		if (key.startsWith(SELECTED_NODE)) {
			// reading tag property
			String propertyName = key.replace(SELECTED_NODE, "");
			
			// The group itself never shows through the node fields; with it or nothing selected,
			// they read null.
			return (selectedTag != null && !selectedTag.equals(getTag())) ? selectedTag.getValueForKey(propertyName) : null;
		}
		
		// Only a dash after the first character counts. For example, "Course-isRequired" splits
		// into class "Course" and property "isRequired".
		if (key.indexOf("-") > 0) {
			// reading tagRequirement property.
			// extract property name
			String propertyName = key.substring(key.indexOf("-"), key.length()).replace("-", "");
			// extract class name
			String className = key.replace("-" + propertyName, "");
			
			TagRequirement t = getTag().getTagRequirement(getTaggableClassForString(className));
			
			if (t != null) {
				return t.getValueForKey(propertyName);
			} else {
				// Without a requirement, manyTermsAllowed reads TRUE and any other property reads
				// false.
				if (propertyName.equals("manyTermsAllowed")) {
					// if tagRequirement is null, the vocab is not checked on the view
					return Boolean.TRUE;
				}
				return false;
			}
		}
		
		return super.getValueForKey(key);
	}
	
	private Class getTaggableClassForString(String string) {
		try {
			// For example, "Site" resolves to ish.oncourse.cayenne.Site. An unknown name throws
			// IllegalStateException instead of returning null.
			return Class.forName("ish.oncourse.cayenne." + string);
		} catch (ClassNotFoundException e) {
			// the widget key does not name a taggable class
			throw new IllegalStateException("There is a wrong key asigned to the widget on TagGroupsView : " + string, e);
		}
	}

	/**
	 * Main setter for all properties.
	 * @param key
	 * @param value
	 */
	@Override
	public void setValueForKey(String key, Object value) {
		// A null key is ignored.
		if (key == null) {
			return;
		}
		
		if (key.startsWith(SELECTED_NODE)) {
			// setting tag value
			String propertyName = key.replace(SELECTED_NODE, "");
		
			// Without a selection the value is dropped, but the tree refresh event still fires.
			if (selectedTag != null) {
				selectedTag.setValueForKey(propertyName, value);
			}
			
			// fire change event on tree view, to refresh the correct entry
			if ("weight".equals(propertyName)) {
				// A weight change refreshes the parent node; other properties refresh only the
				// node itself.
				fireEvent(new CustomPropertyChangeEvent(this, "this_object", "refresh_node", (selectedTag == null) ? null : selectedTag.getParent()));
			} else {
				fireEvent(new CustomPropertyChangeEvent(this, "this_object", "refresh_node", selectedTag));
			}
		} else if (!key.startsWith(VOCAB) && key.indexOf("-") > 0) {
			// setting tag requirement value

			// extract property name
			String propertyName = key.substring(key.indexOf("-"), key.length()).replace("-", "");
			// extract class name
			String className = key.replace("-" + propertyName, "");
			// Keys starting with VOCAB are excluded from this branch. If the class has no
			// requirement, nothing is written.
			TagRequirement t = getTag().getTagRequirement(getTaggableClassForString(className));
			
			if (t != null) {

				// if user has switched off manyTermsAllowed property
				// we need to make sure they don't have multiple assignments already
				// if there are multiple assignments, don't allow it and ask user to
				// manually fix the problem
				if ("manyTermsAllowed".equals(propertyName) && value == Boolean.FALSE) {
					// Turning off manyTermsAllowed is refused while any object already carries
					// more than one tag of this group, and the value is not written.
					if (getTag().hasRelatedObjectsWhichAreLinkedMultipleTimes()) {
						getFrame().createModalDialog("This action is not allowed, there are already multiple assignments for the tags");

						fireEvent(new CustomValueChangeEvent(this, key));

						return;
					}
				}
				
				// if user has switched on isRequired property 
				// we need to warn if there are objects which do not have a tag assigned
				if ("isRequired".equals(propertyName) && value == Boolean.TRUE) {
					// A group with no child tags cannot be made mandatory. Otherwise the user must
					// confirm when records of the type are untagged; an answer of 2 leaves the
					// flag unchanged and re-reads the field.
					if (getTag().getChildCount() == 0) {
						fireEvent(new CustomValueChangeEvent(this, key));
						getFrame().createModalDialog("You have to add tags to this tag group before changing the mandatory flag");
						return;
					}
					
					// check how many objects this tag requirement effects
					int count = getCountOfNonTaggedRecords(t.getEntityClass(), t.getEntityIdentifier());
					
					if (count > 0) {
						int option = getFrame().createModalDialog(
								"There are " + count + " records linked to this tag. " +
								"Making this tag mandatory can cause those records " + t.getEntityIdentifier() + " to become invalid, " +
								"are you sure you want to proceed?",
								1, new String[] {"Proceed", "Cancel"});
						if(option == 2) {
							fireEvent(new CustomValueChangeEvent(this, key));

							return;
						}
					}
				}
				
				// Only reached when none of the checks above returned.
				t.setValueForKey(propertyName, value);
				fireEvent(new CustomValueChangeEvent(this, key));
			} 
			
			fireEvent(new CustomValueChangeEvent(this, VOCAB + "-" + "manyTermsAllowed"));
		} else {
			super.setValueForKey(key, value);
		}
	}

	private Tag getTag() {
		return getRecord();
	}

	@Override
	public String getEntityName() {
		return "Tag group";
	}
	
	@Override
	public String getRecordDescription() {
		return getTag().getName();
	}

	@Override
	public DefaultFormatter getFormatterForKey(String key) {
		if (key.startsWith(SELECTED_NODE)) {
			// Fully qualified because javax.swing.text.DefaultFormatter is imported under the same
			// simple name.
			return new ish.util.DefaultFormatter();
		}
		
		return super.getFormatterForKey(key);
	}

	/**
	 * Validates the existing tags. Adds failure messages to the result.
	 * @param rq
	 * @param result
	 */
	private void validateTag(Tag rq, ValidationResult result) {
		// A tag with a null or empty name adds a failure on the group key, once per such tag. The
		// name field is flagged only when that tag is the selected node. Children are checked
		// recursively, depth first.
		if (rq != null && (rq.getName() == null || rq.getName().length() == 0)) {
			if (rq == selectedTag) {
				// currently selected node on tree
				result.addFailure(ValidationFailure.validationFailure(this, SELECTED_NODE + "name",
					"Please specify the name"));
			}
			
			// marks the whole tag group as invalid
			result.addFailure(ValidationFailure.validationFailure(this, FAKE_KEY,
					"One of the tags is not valid"));
		}
		
		if (rq == null) {
			return;
		}
		
		for (int i = 0; i < rq.getChildCount(); i++) {
			validateTag(rq.getChildTags().get(i), result);
		}
	} 

	/**
	 * This method validates the information about the vocabs.
	 * Adds user-friendly messages when there are problems on the fly while user edits the tag.
	 */
	@Override
	public ValidationResult performLocalValidation() {
		ValidationResult result = super.performLocalValidation();
		
		validateTag(getTag(), result);
		
		// avail will shrink and in the end we will have
		// collection with items for which there are no tag requirements
		Set<Class<? extends Taggable>> avail = new HashSet<Class<? extends Taggable>>(TagRequirement.TAGGABLE_CLASSES.keySet());
		
		// for all the requirements defined
		for (TagRequirement tr : getTag().getTagRequirements()) {
			// avail starts as every class in TagRequirement.TAGGABLE_CLASSES and loses each class
			// that has a requirement. After the loop it holds the classes this group does not
			// apply to.
			Class c = tr.getEntityClass();
			
			// remove the class from available classes
			avail.remove(c);
			
			// if current setting is isRequired,
			// and there are any non tagged objects
			if (Boolean.TRUE.equals(tr.getIsRequired())
					&& getCountOfNonTaggedRecords(tr.getEntityClass(), tr.getEntityIdentifier()) > 0) {
				
				// don't allow it,
				result.addFailure(ValidationFailure.validationFailure(
						this, c.getSimpleName() + "-" + "isRequired",
						"There are records without a tag which must firstly be fixed"));
			}
			
			// if only one term is allowed
			// and there are any objects which have more than one tag assigned
			if (Boolean.FALSE.equals(tr.getManyTermsAllowed())
					&& getCountOfMultiTaggedRecords(tr.getEntityClass(), tr.getEntityIdentifier()) > 0) {

				// don't allow it,
				result.addFailure(ValidationFailure.validationFailure(
						this, c.getSimpleName() + "-" + "manyTermsAllowed",
						"There are records with more than one tag which must firstly be fixed."));
			}
		}
		
		// all the available classes are the classes for which no tag requirements exist.
		// test if there are any related records which are already tagged
		for (Class c : avail) {
			// A type without a requirement is flagged on its vocab checkbox while any record of
			// that type still has a relation to this group's tags.
			if (getCountOfTaggedRecords(c, TagRequirement.TAGGABLE_CLASSES.get(c)) > 0) {
				result.addFailure(ValidationFailure.validationFailure(
						this, VOCAB + c.getSimpleName(),
						"There are records already tagged for this type. The tags for these must firstly be removed."));
			}
		}
		
		return result;
	}

	/**
	 * Helper method which allows user to obtain count for entities which has more than one
	 * assignments in {@link ish.oncourse.cayenne.NodeRelation} table.
	 * @param taggableClass class object for which the count is wanted,
	 * @param entityTypeId id of the {@link ish.oncourse.cayenne.TaggableClasses} entry.
	 */
	private int getCountOfMultiTaggedRecords(Class<? extends Taggable> taggableClass, TaggableClasses entityTypeId) {
		// Callers only compare this count with zero. The grouping keeps only records with more
		// than one relation of this type, and getCount sums the C column over the returned rows.
		if (getTag().isNewRecord()) {
			// unsaved tag group
			return 0;
		}
		
		String whereClause = " WHERE entityIdentifier = " + entityTypeId.getDatabaseValue();
		
		// only relations to this group or its child tags are counted
		whereClause += " and nodeId in (" + getTag().getId();
		for (Tag t : getTag().getAllChildren().values()) {
			if (t.getId() != null) {
				whereClause += ", " + t.getId();
			}
		}
		whereClause += ")";
		
		// append Having clause.
		// compulsory Group By field
		// we need to use the database name "entityRecordId" because this is a native query.
		whereClause += " GROUP BY entityRecordId HAVING ((count(*)) > 1)";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("entityName", "NodeRelation");
		params.put("whereClause", whereClause );
		return getCount(params);
	}

	/**
	 * Counts the records in which there are no predefined tags. This info can be used
	 * to validate the vocabs.
	 * 
	 * @param taggableClass class for which count is desired
	 * @param entityTypeId id of the {@link ish.oncourse.cayenne.TaggableClasses} entity used for the {@link ish.oncourse.cayenne.NodeRelation#getEntityIdentifier()}
	 * @return count of non tagged records
	 */
	private int getCountOfNonTaggedRecords(Class<? extends Taggable> taggableClass, TaggableClasses entityTypeId) {
		// The count of all records of the type minus the relations of this group to it.
		int taggedRecs = getCountOfTaggedRecords(taggableClass, entityTypeId);
		int allRecs = getCountOfRecords(taggableClass, entityTypeId);

		return allRecs - taggedRecs;
	}

	/**
	 * Returns the count of all records for specific taggable entity id. This method fetches
	 * all records which may be tagged
	 * @param taggableClass
	 * @param entityTypeId note: this field is ignored
	 */
	private int getCountOfRecords(Class<? extends Taggable> taggableClass, TaggableClasses entityTypeId) {
		int result = 0;
		// entityTypeId is unused, and the empty where clause counts every row of the mapped
		// entity. AttachmentInfo is counted through "BinaryInfo".
		ObjEntity objEntity = getContext().getEntityResolver().lookupObjEntity(taggableClass);

		HashMap<String, String> params = new HashMap<String, String>();
		String entityName = objEntity.getName();
		
		// convert the AttachmentInfo to the BinaryInfo
		if (taggableClass.equals(AttachmentInfo.class)) {
			entityName = "BinaryInfo";
		}

		params.put("entityName", entityName);
		params.put("whereClause",  "");
		result = getCount(params);
		
		return result;
	}

	/**
	 * Returns the count of relations between the tag group (or its child tags) and records
	 * of the given taggable type.
	 * @param taggableClass
	 * @param entityTypeId id of the {@link ish.oncourse.cayenne.TaggableClasses} entry
	 */
	private int getCountOfTaggedRecords(Class<? extends Taggable> taggableClass, TaggableClasses entityTypeId) {
		// An unsaved group has no stored relations, so no query is run.
		if (getTag().isNewRecord()) {
			// unsaved tag group
			return 0;
		}
		
		// look for count of all tags related to tag group
		
		String whereClause = " WHERE entityIdentifier = " + entityTypeId.getDatabaseValue();
		
		if (getTag().getId() != null) {
			whereClause += " and nodeId in (" + getTag().getId();
		}
		
		// Child tags without an id are skipped. For example, group 10 with stored children 11 and
		// 12 gives " WHERE entityIdentifier = <type> and nodeId in (10, 11, 12)".
		for (Tag t : getTag().getAllChildren().values()) {
			if (t.getId() != null) {
				whereClause += ", " + t.getId();
			}
		}

		whereClause += ")";
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("entityName", "NodeRelation");
		params.put("whereClause", whereClause );
		
		logger.debug("querying for count of :" + params);
		return getCount(params);
	}

	private int getCount(HashMap<String, String> params) {
		NamedQuery query = new NamedQuery("EntityCount", params);

		int result = 0;

		try {
			// The "EntityCount" query takes entityName and whereClause, and the C value of every
			// returned row is added up.
			for (Map m : (List<Map>) getContext().performQuery(query)) {
				result = result + ((Number) m.get("C")).intValue();
			}
		} catch (Exception e) {
			// On any failure the error is logged and shown, and the sum reached so far is returned
			// as the count.
			logger.warn("failed to get count", e);
			getFrame().createModalDialog("An error occured while fetching records.");
		}

		return result;
	}

	/**
	 * Main method for retrieving the list of choices.
	 * @param key the key for which you want to choices
	 */
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		// Weight choices for the selected node come from Tag.
		if ((TagGroupsEditController.SELECTED_NODE + "weight").equals(key)) {
			return Tag.getChoicesForKey("weight");
		}
		
		return super.getChoicesForKey(key);
	}
	
}
