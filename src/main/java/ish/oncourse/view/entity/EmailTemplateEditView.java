package ish.oncourse.view.entity;

import ish.event.AccessRightsChangeEvent;
import ish.event.CustomValueChangeEvent;
import ish.oncourse.controller.entity.EmailTemplateEditController;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * View for EmailTemplate edit controller.
 * 
 */
@SuppressWarnings("all")
public class EmailTemplateEditView extends ViewPanel implements FocusListener {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(EmailTemplateEditView.class);

	/**
	 * Caret position in the last focused text component. This value is
	 * cached in focusLost notification and used to determine where to insert
	 * the message tag.
	 */
	private int caretPosition;

	/**
	 * the component whose textComponent is being edited (either body or subject)
	 */
	private CustomComponent lastFocusedComponent;

	/** Creates new form EmailTemplateEditView */
	@SuppressWarnings("all")
	public EmailTemplateEditView(EmailTemplateEditController controller) {
		super(controller);
		// initComponents must run first, because the fields used below are only created there.
		initComponents();
		// Both entry fields report focus to this view so it knows which one a chosen tag goes into
		// and where its caret was.
		messageBody.addFocusListener(this);
		messageSubject.addFocusListener(this);
		availableTags.setSnapsToUnselectedKey(true);
		this.setPreferredSize(new Dimension(500,400));
	}

	private void initComponents() {

		messageTemplate = new TextFieldWithLabel();
		messageSubject = new TextFieldWithLabel();
		messageBody = new TextAreaWithLabel();
		availableTags = new ComboBox();

		messageTemplate.setLabelText("Email template");
		messageTemplate.setPropertyKey("name");

		messageSubject.setLabelText("Subject");
		messageSubject.setPropertyKey("subject");

		messageBody.setLabelText("Body");
		messageBody.setPropertyKey("message");

		availableTags.setLabelText("Available tags");
		availableTags.setPropertyKey("message_tags");
		availableTags.setSnapsToUnselectedKey(true);
		availableTags.setUnselectedKey("Insert...");

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.TRAILING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(
										layout.createSequentialGroup()
										.add(messageTemplate, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(availableTags, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(messageSubject, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE)
								.add(messageBody, GroupLayout.DEFAULT_SIZE, 129, Short.MAX_VALUE))
						.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.addContainerGap()
						.add(layout.createParallelGroup(GroupLayout.LEADING)
								.add(messageTemplate, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(availableTags, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(messageSubject, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(messageBody, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE))
				);
	}

	/**
	 * Sets access rights for the "message_tags" property.
	 */
	@SuppressWarnings("all")
	public void focusGained(FocusEvent e) {
		// event or its component can be null
		if (e != null && e.getComponent() != null) {

			Component c = e.getComponent();

			// focus of the combo box is ignored
			if (!c.equals(availableTags.getComboComponent()))
			{

				// Only the body and subject fields are insert targets. Focus on the template name
				// or anything else leaves lastFocusedComponent as it was.
				if (c.equals(messageBody.getEntryTextField()) || c.equals(messageSubject.getEntryTextField())) {
					if (c.equals(messageBody.getEntryTextField())) {
						lastFocusedComponent = messageBody;
					} else {
						lastFocusedComponent = messageSubject;
					}
					// Sends access value 4 for the message_tags property each time the body or
					// subject gains focus.
					AccessRightsChangeEvent changeEvent = new AccessRightsChangeEvent(this, "message_tags", 4);
					getViewController().fireEvent(changeEvent);
				}
			}

		}
	}

	/**
	 * Caches the caret position into a class variable. This value is used when
	 * inserting the selected message tag when focus moves away for the text
	 * component.
	 */
	public void focusLost(FocusEvent e) {
		// The opposite component can be null, for example when focus moves to another window. The
		// check below then fires no event.
		Component oppComponent = e.getOppositeComponent();

		// cache the cursor position for later use by insert
		Component comp = e.getComponent();

		// The caret is cached on focus loss, so a tag picked from the combo afterwards still lands
		// where the user was typing.
		if (messageBody.getEntryTextField().equals(comp) || messageSubject.getEntryTextField().equals(comp) ) {

			if (messageBody.getEntryTextField().equals(comp)) {
				lastFocusedComponent = messageBody;
				caretPosition = messageBody.getCaretPosition();
			} else {
				lastFocusedComponent = messageSubject;
				caretPosition = messageSubject.getCaretPosition();
			}
		}

		if (oppComponent != null) {
			AccessRightsChangeEvent changeEvent;
			if (oppComponent.equals(messageBody.getEntryTextField()) || oppComponent.equals(messageSubject.getEntryTextField())) {
				changeEvent = new AccessRightsChangeEvent(this, "message_tags", 4);
			} else {
				changeEvent = new AccessRightsChangeEvent(this, "message_tags", 1);
			}
			getViewController().fireEvent(changeEvent);
		}
	}

	@Override
	@SuppressWarnings("all")
	public void dispatchEvent(CustomValueChangeEvent e) {
		// Ignore change events that this view fired itself.
		if (e.getSource() != this) {
			logger.debug("valueChange: " + e.getPropertyKey());

			if ("message_tagvalue".equals(e.getPropertyKey())) {
				insertSelectedTag();
			}
		}
	}

	/**
	 * Inserts the selected tag from the combo box into the text component
	 * lastFocused.
	 */
	@SuppressWarnings("all")
	private void insertSelectedTag() {
		// We're going to insert text in the message body or subject depending
		// on the component that was focused last.
		// Keep aligned with code in focusLost
		if (lastFocusedComponent != null) {
			// The tag text is read from the controller, not from the combo box.
			String selectedTag = (String) getViewController().getValueForKey(
					"message_tagvalue");

			// A null tag inserts nothing and leaves caretPosition unchanged.
			if (selectedTag != null) {
				// With the caret at 5 and a tag of length 8, the tag goes in at 5 and the caret
				// moves to 13. A second insert then follows the first tag.
				int pos = caretPosition;
				caretPosition += selectedTag.length();

				if (lastFocusedComponent.equals(messageBody)) {
					messageBody.insertTextAtPosition(selectedTag, pos);
					messageBody.setCaretPosition(caretPosition);
					// Moving focus back to the field fires focusGained, which sends the access
					// event again.
					messageBody.requestFocusInWindow();
				} else if (lastFocusedComponent.equals(messageSubject)) {

					messageSubject.insertTextAtPosition(selectedTag, pos);
					messageSubject.setCaretPosition(caretPosition);
					messageSubject.requestFocusInWindow();
				}
			}
		}
	}

	// Variables declaration - do not modify
	private TextFieldWithLabel messageTemplate;
	private TextAreaWithLabel messageBody;
	private TextFieldWithLabel messageSubject;
	private ComboBox availableTags;
	// End of variables declaration
}
