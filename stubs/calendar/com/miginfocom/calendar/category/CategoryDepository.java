// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All categories, by ID.
 */
public final class CategoryDepository {

	private static final Map<Object, Category> CATEGORIES = new LinkedHashMap<Object, Category>();

	private CategoryDepository() {
	}

	public static synchronized boolean containsCategory(Object id) {
		return CATEGORIES.containsKey(id);
	}

	/**
	 * @param source who adds it
	 * @param index unused; categories keep the order they were added in
	 */
	public static synchronized void addBrokedCategory(Category category, Object source, int index) {
		CATEGORIES.put(category.getId(), category);
	}

	public static synchronized List<Category> getCategories() {
		return new ArrayList<Category>(CATEGORIES.values());
	}
}
