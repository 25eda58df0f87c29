// Stands in for the program's server, which can't be had: sets creation and modification dates and discriminators.
package ish.oncourse.server;

import java.util.Date;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.map.EntityResolver;
import org.apache.cayenne.map.ObjEntity;

/**
 * Default listener of the server's objects: before insert it sets createdOn, modifiedOn and the
 * discriminator that the entity's qualifier (e.g. "type = 2") asks for; before update modifiedOn.
 */
public class ServerLifecycleListener {

	private final EntityResolver resolver;

	public ServerLifecycleListener(EntityResolver resolver) {
		this.resolver = resolver;
	}

	public void prePersist(Object object) {
		DataObject dataObject = (DataObject) object;
		ObjEntity entity = resolver.getObjEntity(dataObject.getObjectId().getEntityName());
		Date now = new Date();
		if (entity.getAttribute("createdOn") != null && dataObject.readProperty("createdOn") == null) {
			dataObject.writeProperty("createdOn", now);
		}
		if (entity.getAttribute("modifiedOn") != null) {
			dataObject.writeProperty("modifiedOn", now);
		}
		for (ObjEntity e = entity; e != null; e = e.getSuperEntity()) {
			Expression qualifier = e.getDeclaredQualifier();
			if (qualifier != null && qualifier.getType() == Expression.EQUAL_TO) {
				Expression path = (Expression) qualifier.getOperand(0);
				dataObject.writeProperty((String) path.getOperand(0), qualifier.getOperand(1));
			}
		}
	}

	public void preUpdate(Object object) {
		DataObject dataObject = (DataObject) object;
		ObjEntity entity = resolver.getObjEntity(dataObject.getObjectId().getEntityName());
		if (entity.getAttribute("modifiedOn") != null) {
			dataObject.writeProperty("modifiedOn", new Date());
		}
	}
}
