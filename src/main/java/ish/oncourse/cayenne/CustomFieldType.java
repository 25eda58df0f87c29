package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._CustomFieldType;

import java.util.List;
import java.util.Set;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

public class CustomFieldType extends _CustomFieldType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _CustomFieldType._PropertyKeys;

	/**
	 * A new type is not mandatory until it is ticked.
	 */
	@Override
	public void onEntityCreation() {
		super.onEntityCreation();
		setIsMandatory(Boolean.FALSE);
	}

	/**
	 * Custom fields belong to contacts only (CustomField.relatedObject), so "entity" is Contact.
	 */
	@Override
	public Object getValueForKey(String key) {
		if ("entity".equals(key)) {
			return Contact.class.getSimpleName();
		}
		return super.getValueForKey(key);
	}

	/**
	 * @return every custom field type, ordered by name
	 */
	public static List<CustomFieldType> getTypes(ObjectContext context) {
		return getTypes(context, null);
	}

	/**
	 * @return the custom field types with the given name, or all when name is null, ordered by name
	 */
	@SuppressWarnings("unchecked")
	public static List<CustomFieldType> getTypes(ObjectContext context, String name) {
		SelectQuery query = new SelectQuery(CustomFieldType.class, name == null ? null : ExpressionFactory.matchExp(NAME_PROPERTY, name));
		query.addOrdering(NAME_PROPERTY, SortOrder.ASCENDING);
		return context.performQuery(query);
	}
}
