package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._ContactRelation;
import ish.oncourse.view.cell.TableCellRendererContactRelationType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

public class ContactRelation extends _ContactRelation {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _ContactRelation._PropertyKeys;

	/**
	 * The relation itself, as a contact's related contacts list shows it.
	 */
	public static final String RELATION_PROP = "relation_prop";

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

	public static TableCellRenderer getDefaultRendererForKey(String key) {
		return RELATION_PROP.equals(key) ? new TableCellRendererContactRelationType() : null;
	}

	@Override
	public Object getValueForKey(String key) {
		return RELATION_PROP.equals(key) ? this : super.getValueForKey(key);
	}
}
