// Stands in for the program's server, which can't be had: the session channel that rolls back a failed commit and posts a good one.
package ish.oncourse.server;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.access.ClientServerChannel;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.graph.GraphDiff;

/**
 * A ClientServerChannel whose server context drops the changes of a sync that failed, so that the
 * client's next commit starts from the stored state. After a commit the lines it saved are posted to
 * the general ledger (see TransactionPoster).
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
