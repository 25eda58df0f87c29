// Stands in for the program's server, which can't be had: the session channel that rolls back a failed commit and posts a good one.
package ish.oncourse.server;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.QueryResponse;
import org.apache.cayenne.access.ClientServerChannel;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.graph.GraphDiff;
import org.apache.cayenne.query.Query;
import org.apache.cayenne.query.RelationshipQuery;

/**
 * A ClientServerChannel whose server context drops the changes of a sync that failed, so that the
 * client's next commit starts from the stored state. After a commit the lines it saved are posted to
 * the general ledger (see TransactionPoster). A relationship the client faults is read from the
 * database: a query whose prefetches reach one object by two paths can leave a to-one of it null in
 * the server context (the second path refreshes it after the first linked it).
 */
public class RollbackChannel extends ClientServerChannel {

	private final TransactionPoster poster;

	public RollbackChannel(DataDomain domain) {
		super(domain);
		this.poster = new TransactionPoster(domain);
	}

	Object getObjectStore() {
		return serverContext.getObjectStore();
	}

	@Override
	public QueryResponse onQuery(ObjectContext originatingContext, Query query) {
		if (query instanceof RelationshipQuery) {
			RelationshipQuery relationship = (RelationshipQuery) query;
			query = new RelationshipQuery(relationship.getObjectId(), relationship.getRelationshipName(), true);
		}
		return super.onQuery(originatingContext, query);
	}

	@Override
	public GraphDiff onSync(ObjectContext originatingContext, GraphDiff changes, int syncType) {
		GraphDiff result;
		try {
			result = super.onSync(originatingContext, changes, syncType);
		} catch (RuntimeException e) {
			serverContext.rollbackChanges();
			throw e;
		}
		if (syncType == DataChannel.FLUSH_CASCADE_SYNC) {
			poster.post();
		}
		return result;
	}
}
