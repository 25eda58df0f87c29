package ish.view;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The properties offered by the advanced find of one entity, in the order they were added: each a
 * key path of the persistent class and the name shown for it in the property choice.
 */
public class FindProperties {

	private Class persistentClass;
	private List<String> propertyNames = new ArrayList<String>();
	private List<String> displayNames = new ArrayList<String>();

	public FindProperties(Class persistentClass) {
		this.persistentClass = persistentClass;
	}

	public Class getPersistentClass() {
		return persistentClass;
	}

	/**
	 * Adds a property shown under a name made from its key, e.g. "qualification.nationalCode" shows
	 * as "Qualification national code".
	 */
	public void add(String propertyName) {
		add(propertyName, displayNameForKey(propertyName));
	}

	public void add(String propertyName, String displayName) {
		propertyNames.add(propertyName);
		displayNames.add(displayName);
	}

	public int size() {
		return propertyNames.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public String getDisplayName(int index) {
		return displayNames.get(index);
	}

	static String displayNameForKey(String key) {
		String[] words = StringUtils.splitByCharacterTypeCamelCase(key.replace('.', ' ').replace('_', ' '));
		StringBuilder name = new StringBuilder();
		for (String word : words) {
			if (StringUtils.isBlank(word)) {
				continue;
			}
			if (name.length() > 0) {
				name.append(' ');
			}
			// acronyms such as VET keep their case
			name.append(StringUtils.isAllUpperCase(word) ? word : word.toLowerCase());
		}
		return StringUtils.capitalize(name.toString());
	}
}
