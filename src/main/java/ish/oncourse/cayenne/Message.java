package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Message;

import java.util.Set;

public class Message extends _Message {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Message._PropertyKeys;

	/**
	 * The subject shown in lists of messages: the email subject, else the SMS text, else the post
	 * description.
	 */
	public static final String SHORT_DESC_PROP = "short_desc";

	/**
	 * Address of a web page whose content becomes the HTML body; not stored.
	 */
	private transient String emailWeburl;

	public String getEmailWeburl() {
		return emailWeburl;
	}

	public void setEmailWeburl(String emailWeburl) {
		this.emailWeburl = emailWeburl;
	}

	private boolean hasType(MessageType type) {
		for (MessagePerson person : getMessagePersons()) {
			if (type.equals(person.getType())) {
				return true;
			}
		}
		return false;
	}

	public boolean isEmail() {
		return hasType(MessageType.EMAIL);
	}

	public boolean isSms() {
		return hasType(MessageType.SMS);
	}

	public boolean isPost() {
		return hasType(MessageType.POST);
	}

	@Override
	public Object getValueForKey(String key) {
		if (SHORT_DESC_PROP.equals(key)) {
			if (getEmailSubject() != null) {
				return getEmailSubject();
			}
			return getSmsText() != null ? getSmsText() : getPostDescription();
		}
		return super.getValueForKey(key);
	}
}
