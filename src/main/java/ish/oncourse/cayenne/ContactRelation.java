package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactRelation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ContactRelation extends _ContactRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelation._PropertyKeys;

	/**
	 * The contact whose related contacts list holds this relation, and whether that contact is the
	 * relation's from-contact (so the other end is the to-contact); set for display, not stored.
	 */
	public transient Contact orginatingContact;
	public transient boolean orginatingContactTo;

	/**
	 * @return the relation types by their two names for the relationType key, else null
	 */
	public static Map<String, ?> getChoicesForKey(String key) {
		if (RELATION_TYPE_PROPERTY.equals(key)) {
			Map<String, ContactRelationType> types = new LinkedHashMap<String, ContactRelationType>();
			for (ContactRelationType type : ContactRelationType.getRelationshipTypes()) {
				types.put(type.getFromContactName() + " - " + type.getToContactName(), type);
			}
			return types;
		}
		return null;
	}
}
