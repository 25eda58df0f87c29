// Stands in for the program's server, which can't be had: the session channel that rolls back a failed commit.
package ish.oncourse.server;

import org.apache.cayenne.ObjectContext;
import org.apache.cayenne.access.ClientServerChannel;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.graph.GraphDiff;

/**
 * A ClientServerChannel whose server context drops the changes of a sync that failed, so that the
 * client's next commit starts from the stored state.
 */
public class RollbackChannel extends ClientServerChannel {

	public RollbackChannel(DataDomain domain) {
		super(domain);
	}

	@Override
	public GraphDiff onSync(ObjectContext originatingContext, GraphDiff changes, int syncType) {
		try {
			return super.onSync(originatingContext, changes, syncType);
		} catch (RuntimeException e) {
			serverContext.rollbackChanges();
			throw e;
		}
	}
}
