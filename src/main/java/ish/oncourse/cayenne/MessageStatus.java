package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Delivery status of a message to one person.
 */
public enum MessageStatus implements DisplayableExtendedEnumeration {
	QUEUED(1, "Queued"),
	SENT(2, "Sent"),
	FAILED(3, "Failed");

	private final Integer value;
	private final String displayName;

	private MessageStatus(int value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public Integer getDatabaseValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * @return the constant stored as the given value, or null if none is
	 */
	public static MessageStatus getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (MessageStatus e : values()) {
				if (e.value.intValue() == ((Number) value).intValue()) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * @return a new modifiable map of display names to constants, in declaration order
	 */
	public static Map<String, MessageStatus> getValuesAsMap() {
		Map<String, MessageStatus> map = new LinkedHashMap<String, MessageStatus>();
		for (MessageStatus e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
