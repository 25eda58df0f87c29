package ish.oncourse.cayenne;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entities tags can be applied to; a tag relation stores it as its entity identifier.
 */
public enum TaggableClasses implements DisplayableExtendedEnumeration {
	CONTACT(1, "Contact"),
	COURSE(2, "Course"),
	COURSE_CLASS(3, "Class"),
	REPORT(4, "Report"),
	SITE(5, "Site"),
	STUDENT(6, "Student"),
	TAG(7, "Tag"),
	TUTOR(8, "Tutor"),
	ATTACHMENT_INFO(9, "Attachment");

	private final Integer value;
	private final String displayName;

	private TaggableClasses(int value, String displayName) {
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
	public static TaggableClasses getEnumForDatabaseValue(Object value) {
		if (value instanceof Number) {
			for (TaggableClasses e : values()) {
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
	public static Map<String, TaggableClasses> getValuesAsMap() {
		Map<String, TaggableClasses> map = new LinkedHashMap<String, TaggableClasses>();
		for (TaggableClasses e : values()) {
			map.put(e.displayName, e);
		}
		return map;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
