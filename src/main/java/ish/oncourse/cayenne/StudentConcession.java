/*
 * Student concession entity that supplies the selectable values for its concession type property
 * from the shared context.
 */
package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._StudentConcession;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

public class StudentConcession extends _StudentConcession {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _StudentConcession._PropertyKeys;

	/**
	 * For the concession type key, returns every ConcessionType keyed by name in case-insensitive
	 * name order; a later type with an equal name replaces the earlier one's value but keeps its
	 * position, and any other key gives null.
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (CONCESSION_TYPE_PROPERTY.equals(key)) {
			SelectQuery query = new SelectQuery(ConcessionType.class);
			query.addOrdering(new Ordering(ConcessionType.NAME_PROPERTY, SortOrder.ASCENDING_INSENSITIVE));
			Map<String, ConcessionType> types = new LinkedHashMap<String, ConcessionType>();
			for (ConcessionType type : (List<ConcessionType>) ContextManager.getSharedContext().performQuery(query)) {
				types.put(type.getName(), type);
			}
			return types;
		}
		return null;
	}

}
