/*
 * Builds the form for a single message-to-person record: message type, status, message text,
 * destination and send time. Each field is tied to a record property by its property key through
 * the ViewPanel base, which is given the supplied controller. The constructor sets up the five
 * fields and then arranges them with GroupLayout in three rows: type beside status, the message
 * area, then destination beside sent-on. Type, destination and message are made read-only, while
 * sent-on and status keep the components' default editability.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ComboBox;
import ish.view.components.TextAreaWithLabel;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;

/**
 * This class is view that contains all elements which user can edit for current object.
 * 
 *
 */
public class MessagePersonEditView extends ViewPanel {
    private static final long serialVersionUID = 1L;

    /**
	 * Logging
	 */
	private static final Logger logger = Logger.getLogger(MessagePersonEditView.class);

	/**
	 * Message Person editable Java-bean properties.
	 */

    TextFieldWithLabel  type = new TextFieldWithLabel();
    TextFieldWithLabel  sentOn = new TextFieldWithLabel();
    TextFieldWithLabel  sentTo = new TextFieldWithLabel();
    ComboBox            status = new ComboBox();
    TextAreaWithLabel   message = new TextAreaWithLabel();

	/**
	 * Constructor for MessagePersonEditView
	 */
	public MessagePersonEditView(ViewController dataEntryController) {
		super(dataEntryController);

        type.setPropertyKey("type");
        type.setLabelText("Message type");
        type.setEditable(false);
        type.setUseChoicesKeyForDisplay(true);

        sentOn.setPropertyKey("sentOn");
        sentOn.setLabelText("Sent on");

        // The "Sent to" field reads the destinationAddress property, so its property key differs
        // from the field name.
        sentTo.setPropertyKey("destinationAddress");
        sentTo.setLabelText("Sent to");
        sentTo.setEditable(false);

        status.setPropertyKey("status");
        status.setLabelText("Status");

        // The message area is bound to the key "message_prop", not "message".
        message.setPropertyKey("message_prop");
        message.setLabelText("Message");
        message.setEditable(false);

		// Any failure while building the layout is caught and printed, so the constructor still
		// returns a panel with its fields configured but possibly without a working layout.
		try {
			// create layout
			GroupLayout groupLayout = new GroupLayout(this);
			setLayout(groupLayout);

            // Horizontally, the message area starts at 400 pixels (minimum and preferred) and may
            // grow without limit, sentTo is capped at 250 pixels, and paired fields sit 8 pixels
            // apart.
            groupLayout.setHorizontalGroup(groupLayout.createSequentialGroup()
                .addContainerGap()
                .add(
                    groupLayout.createParallelGroup()
                        .add(
                            groupLayout.createSequentialGroup()
                                .add(type)
                                .add(8, 8, 8)
                                .add(status)
                        )
                        .add(message,400,400,Short.MAX_VALUE)
                        .add(
                            groupLayout.createSequentialGroup()
                                .add(sentTo,GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 250)
                                .add(8, 8, 8)
                                .add(sentOn)
                        )
                )
            .addContainerGap());

            // Vertically, type and status share the top row, the message area takes 250 pixels
            // minimum and absorbs extra height, and sentTo and sentOn share the bottom row.
            groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                .addContainerGap()
                .add(
                    groupLayout.createParallelGroup()
                        .add(this.type)
                        .add(this.status)
                )
                .add(message, 250,250, Short.MAX_VALUE)
                .add(
                        groupLayout.createParallelGroup()
                            .add(sentTo)
                            .add(sentOn)
                )
                .addContainerGap());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
