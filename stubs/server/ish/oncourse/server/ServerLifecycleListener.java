// Stands in for the program's server, which can't be had: sets creation and modification dates and discriminators.
package ish.oncourse.server;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cayenne.DataObject;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.map.EntityResolver;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.query.SortOrder;

/**
 * Default listener of the server's objects: before insert it sets createdOn, modifiedOn and the
 * discriminator that the entity's qualifier (e.g. "type = 2") asks for, and a new invoice's or
 * student's number; before update modifiedOn.
 */
public class ServerLifecycleListener {

	private final DataDomain domain;
	private final EntityResolver resolver;
	private final Map<String, Long> lastNumbers = new HashMap<String, Long>();

	public ServerLifecycleListener(DataDomain domain) {
		this.domain = domain;
		this.resolver = domain.getEntityResolver();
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
		if ("Invoice".equals(entity.getName()) && dataObject.readProperty("invoiceNumber") == null) {
			dataObject.writeProperty("invoiceNumber", nextNumber("Invoice", "invoiceNumber"));
		}
		if ("Student".equals(entity.getName()) && dataObject.readProperty("studentNumber") == null) {
			dataObject.writeProperty("studentNumber", nextNumber("Student", "studentNumber"));
		}
	}

	/**
	 * @return one more than the highest number stored or given so far; a student number that an
	 *         import stored meanwhile is not given again
	 */
	private synchronized Long nextNumber(String entityName, String property) {
		SelectQuery query = new SelectQuery(entityName, ExpressionFactory.noMatchExp(property, null));
		query.addOrdering(property, SortOrder.DESCENDING);
		query.setFetchLimit(1);
		List<?> last = domain.createDataContext().performQuery(query);
		Long number = last.isEmpty() ? 0L : (Long) ((DataObject) last.get(0)).readProperty(property);
		Long given = lastNumbers.get(entityName);
		if (given != null && given > number) {
			number = given;
		}
		lastNumbers.put(entityName, number + 1);
		return number + 1;
	}

	public void preUpdate(Object object) {
		DataObject dataObject = (DataObject) object;
		ObjEntity entity = resolver.getObjEntity(dataObject.getObjectId().getEntityName());
		if (entity.getAttribute("modifiedOn") != null) {
			dataObject.writeProperty("modifiedOn", new Date());
		}
	}
}
