/*
 * Edits a MessageTemplate and adds a tag chooser whose choices come from MessageTranslator for the
 * template's name. The chosen tag is not stored on the record. setValueForKey copies it as text
 * into currentTag, and getValueForKey returns it under a second key so that the view can show it.
 */
package ish.oncourse.controller.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.messaging.MessageTranslator;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.MessageTemplate;
import ish.oncourse.controller.EditController;
import ish.oncourse.controller.ViewController;
import ish.oncourse.view.entity.EmailTemplateEditView;

import java.util.Map;

public class EmailTemplateEditController extends EditController<MessageTemplate> {
	
	/**
	 * stores the selected tag to display in the lower Combo.
	 */
	protected volatile String currentTag;
	
	protected static final Object lock = new Object();

	/**
	 * Property key of the list of tags available for the template
	 */
	@SuppressWarnings("hiding")
	public static final String MESSAGE_TEMPLATES_TAGS_PROPERTY = "message_tags";
	public static final String MESSAGE_TEMPLATES_TAGS_VALUE_PROPERTY = "message_tagvalue";
	
	public EmailTemplateEditController(ViewController ownerController, CayenneContext context,
			ViewController mainController, MessageTemplate record, Boolean isNew)
			throws IllegalStateException, NullPointerException {
		super(ownerController, context, mainController, record, isNew);
	}

	public void init() {
		setViewPanel(new EmailTemplateEditView(this), "CONTROL_PANEL_EDIT");

		super.init();	
		// Fired after super.init so that the access code 1 applies to the tag chooser once the
		// view exists.
		fireEvent(new AccessRightsChangeEvent(this, MESSAGE_TEMPLATES_TAGS_PROPERTY, 1));
	}

	public String getEntityName() {
		return "MessageTemplate";
	}

	public String getRecordDescription() {
		return getRecord().getName();
	}
	
	@Override
	public Map<String, ?> getChoicesForKey(String key) {
		if (MESSAGE_TEMPLATES_TAGS_PROPERTY.equals(key)) {
			// The choices are built from the template's current name, so templates with different
			// names can offer different tag sets.
			return MessageTranslator.displayTagsForTemplate(getRecord().getName());
		} else {
			return super.getChoicesForKey(key);
		}
	}
	
	@Override
	public Object getValueForKey(String key) {
		if (MESSAGE_TEMPLATES_TAGS_PROPERTY.equals(key)) {
			// The tag list key always reads back as null, so the chooser never reports a stored
			// selection.
			return null;
		} else if (MESSAGE_TEMPLATES_TAGS_VALUE_PROPERTY.equals(key)) {
			// Returns the text of the last tag chosen, or null before any choice.
			return currentTag;
		} else {
			return super.getValueForKey(key);
		}
	}
	
	@Override
	public void setValueForKey(String key, Object value) {
		super.setValueForKey(key, value);
		if (MESSAGE_TEMPLATES_TAGS_PROPERTY.equals(key)) {
			// The value is stored as its toString text. The display is refreshed only for a
			// non-null tag, so clearing the chooser leaves the shown value unchanged.
			currentTag = value == null ? null :value.toString();
			if (currentTag != null) {
				fireEvent(new CustomValueChangeEvent(this, MESSAGE_TEMPLATES_TAGS_VALUE_PROPERTY));
			}
		} 
	}
}
