package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue._ContactRelationType;

import java.util.List;
import java.util.Set;

import org.apache.cayenne.query.SelectQuery;

public class ContactRelationType extends _ContactRelationType {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelationType._PropertyKeys;

	/**
	 * Client-side selection in the editor lists; not stored.
	 */
	private transient boolean isSelected;

	public Boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(Boolean isSelected) {
		this.isSelected = Boolean.TRUE.equals(isSelected);
	}

	@Override
	public Object getValueForKey(String key) {
		if ("is_selected".equals(key)) {
			return getIsSelected();
		}
		return super.getValueForKey(key);
	}

	@Override
	public void setValueForKey(String key, Object value) {
		if ("is_selected".equals(key)) {
			setIsSelected((Boolean) value);
		} else {
			super.setValueForKey(key, value);
		}
	}

	/**
	 * @return every relation type, from the shared context
	 */
	@SuppressWarnings("unchecked")
	public static List<ContactRelationType> getRelationshipTypes() {
		return ContextManager.getSharedContext().performQuery(new SelectQuery(ContactRelationType.class));
	}

	/**
	 * Identifies the type by its two names, the same in every context: "&lt;from&gt;-&lt;to&gt;",
	 * each part a non-negative number, the two parts equal for a type whose names are equal.
	 */
	public String hash() {
		return partHash(getFromContactName()) + "-" + partHash(getToContactName());
	}

	private static int partHash(String name) {
		return name == null ? 0 : name.hashCode() & Integer.MAX_VALUE;
	}
}
