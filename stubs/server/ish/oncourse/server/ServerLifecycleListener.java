// Stands in for the program's server, which can't be had: sets creation and modification dates and discriminators.
package ish.oncourse.server;

import java.util.Date;
import java.util.List;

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
 * discriminator that the entity's qualifier (e.g. "type = 2") asks for, and a new invoice's number;
 * before update modifiedOn.
 */
public class ServerLifecycleListener {

	private final DataDomain domain;
	private final EntityResolver resolver;
	private Long lastInvoiceNumber;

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
			dataObject.writeProperty("invoiceNumber", nextInvoiceNumber());
		}
	}

	/**
	 * @return one more than the highest invoice number given so far
	 */
	private synchronized Long nextInvoiceNumber() {
		if (lastInvoiceNumber == null) {
			SelectQuery query = new SelectQuery("Invoice", ExpressionFactory.noMatchExp("invoiceNumber", null));
			query.addOrdering("invoiceNumber", SortOrder.DESCENDING);
			query.setFetchLimit(1);
			List<?> last = domain.createDataContext().performQuery(query);
			Object number = last.isEmpty() ? null : ((DataObject) last.get(0)).readProperty("invoiceNumber");
			lastInvoiceNumber = number == null ? 0L : (Long) number;
		}
		lastInvoiceNumber++;
		return lastInvoiceNumber;
	}

	public void preUpdate(Object object) {
		DataObject dataObject = (DataObject) object;
		ObjEntity entity = resolver.getObjEntity(dataObject.getObjectId().getEntityName());
		if (entity.getAttribute("modifiedOn") != null) {
			dataObject.writeProperty("modifiedOn", new Date());
		}
	}
}
