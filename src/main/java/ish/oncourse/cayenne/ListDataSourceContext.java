package ish.oncourse.cayenne;

import java.util.ArrayList;
import java.util.List;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.map.ObjEntity;
import org.apache.cayenne.query.Ordering;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.SelectQuery;

/**
 * A context whose records of one entity are a given list: a select of that entity answers with
 * the records of the list that match its qualifier, in its order, and does not reach the server.
 * Other queries go through the channel.
 */
public class ListDataSourceContext<T> extends CayenneContext {

	private static final long serialVersionUID = 1L;

	private final String entityName;
	private final List<Persistent> records = new ArrayList<Persistent>();

	public ListDataSourceContext(String entityName, List<? extends T> records, DataChannel channel) {
		super(channel);
		this.entityName = entityName;
		for (T record : records) {
			this.records.add(localObject((Persistent) record));
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List performQuery(Query query) {
		if (query instanceof SelectQuery) {
			SelectQuery select = (SelectQuery) query;
			ObjEntity entity = select.getMetaData(getEntityResolver()).getObjEntity();
			if (entity != null && entityName.equals(entity.getName())) {
				List<Persistent> result = new ArrayList<Persistent>(records);
				if (select.getQualifier() != null) {
					result = select.getQualifier().filterObjects(result);
				}
				if (!select.getOrderings().isEmpty()) {
					Ordering.orderList(result, select.getOrderings());
				}
				return result;
			}
		}
		return super.performQuery(query);
	}
}
