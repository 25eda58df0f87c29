package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._MessagePerson;

import java.util.Set;

public class MessagePerson extends _MessagePerson {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _MessagePerson._PropertyKeys;

	/**
	 * Keys of the contact's messages list and the message window: the subject and the text this
	 * person was sent, by the type of the message.
	 */
	public static final String SHORT_DESC_PROP = Message.SHORT_DESC_PROP;
	public static final String MESSAGE_PROP = "message_prop";

	@Override
	public Object getValueForKey(String key) {
		if (SHORT_DESC_PROP.equals(key) || MESSAGE_PROP.equals(key)) {
			Message message = getMessage();
			if (message == null) {
				return null;
			} else if (MessageType.EMAIL == getType()) {
				if (SHORT_DESC_PROP.equals(key)) {
					return message.getEmailSubject();
				}
				// the plain body, or the HTML body when the message was written as HTML
				return message.getEmailBody() != null ? message.getEmailBody() : message.getEmailHtmlBody();
			}
			return MessageType.SMS == getType() ? message.getSmsText() : message.getPostDescription();
		}
		return super.getValueForKey(key);
	}
}
