// Stands in for the program's server, which can't be had: a stored record as the export code sees it.
package ish.oncourse.server;

import ish.export.ExportableKey;
import ish.export.ExportableRelationKey;
import ish.export.IExportableRecord;
import ish.foundation.KeyCoding;
import ish.math.Money;
import ish.oncourse.cayenne.DisplayableExtendedEnumeration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.map.ObjRelationship;

/**
 * A server object exported by XmlExportWorker: one element named after its entity, with an id, a
 * key per attribute and the records of its to-one relationships.
 */
public class ExportRecord implements IExportableRecord, KeyCoding {

	private final DataObject object;
	private final ObjEntity entity;

	public ExportRecord(DataObject object, ObjEntity entity) {
		this.object = object;
		this.entity = entity;
	}

	public String getExportableElementName() {
		return entity.getName();
	}

	public IExportableRecord getExportableParent() {
		return null;
	}

	public List<? extends IExportableRecord> getExportableCategories() {
		return null;
	}

	public Map<String, ?> getPrimaryKeyMap() {
		return object.getObjectId().getIdSnapshot();
	}

	public boolean isExportableIDAttributeRequired() {
		return true;
	}

	public boolean isExportableReferencable() {
		return true;
	}

	public List<ExportableKey> getExportableKeys() {
		List<ExportableKey> keys = new ArrayList<ExportableKey>();
		for (ObjAttribute attribute : entity.getAttributes()) {
			Class<?> type = attribute.getJavaClass();
			if (type == byte[].class) {
				continue;
			} else if (Date.class.isAssignableFrom(type)) {
				keys.add(ExportableKey.newDateTimeKey(attribute.getName()));
			} else if (type == Boolean.class) {
				keys.add(ExportableKey.newBooleanKey(attribute.getName()));
			} else {
				keys.add(ExportableKey.newStringKey(attribute.getName()));
			}
		}
		return keys;
	}

	public List<ExportableRelationKey> getExportableRelationKeys() {
		List<ExportableRelationKey> keys = new ArrayList<ExportableRelationKey>();
		for (ObjRelationship relationship : entity.getRelationships()) {
			if (!relationship.isToMany()) {
				keys.add(ExportableRelationKey.newToOneRelationKey(relationship.getName()));
			}
		}
		return keys;
	}

	public Object getValueForKey(String key) {
		Object value = object.readProperty(key);
		if (value instanceof DataObject) {
			DataObject related = (DataObject) value;
			return new ExportRecord(related, entity.getDataMap().getNamespace().getObjEntity(related.getObjectId().getEntityName()));
		}
		if (value instanceof Money) {
			return ((Money) value).toBigDecimal().toPlainString();
		}
		if (value instanceof DisplayableExtendedEnumeration) {
			return ((DisplayableExtendedEnumeration) value).getDisplayName();
		}
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ExportRecord && ((ExportRecord) o).object.getObjectId().equals(object.getObjectId());
	}

	@Override
	public int hashCode() {
		return object.getObjectId().hashCode();
	}
}
