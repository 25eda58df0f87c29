package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The way a message reaches a person.
 */
public enum MessageType implements DisplayableExtendedEnumeration {
	EMAIL(1, "Email"),
	SMS(2, "SMS"),
	POST(3, "Post");

	private final Integer value;
	private final String displayName;

	private MessageType(int value, String displayName) {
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
	public static MessageType getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (MessageType e : values()) {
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
	public static Map<String, MessageType> getValuesAsMap() {
		Map<String, MessageType> map = new LinkedHashMap<String, MessageType>();
		for (MessageType e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
