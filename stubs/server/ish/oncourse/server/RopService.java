// Stands in for the program's server, which can't be had: the ROP service, passing validation failures to the client.
package ish.oncourse.server;

import java.util.Date;
import java.util.Map;

import org.apache.cayenne.CayenneRuntimeException;
import org.apache.cayenne.DataChannel;
import org.apache.cayenne.DataObject;
import org.apache.cayenne.access.DataContext;
import org.apache.cayenne.conf.Configuration;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.cayenne.remote.BootstrapMessage;
import org.apache.cayenne.remote.ClientMessage;
import org.apache.cayenne.remote.QueryMessage;
import org.apache.cayenne.remote.RemoteSession;
import org.apache.cayenne.remote.SyncMessage;
import org.apache.cayenne.remote.hessian.service.HessianService;
import org.apache.cayenne.remote.service.MissingSessionException;
import org.apache.cayenne.remote.service.ServerSession;
import org.apache.cayenne.util.Util;
import org.apache.cayenne.validation.SimpleValidationFailure;
import org.apache.cayenne.validation.ValidationException;
import org.apache.cayenne.validation.ValidationFailure;
import org.apache.cayenne.validation.ValidationResult;
import org.apache.log4j.Logger;

/**
 * Cayenne's Hessian remote service on the server's configuration. A ValidationException reaches the
 * client as one, with failures that hold no server objects; a failed commit rolls back the session's
 * server context (see RollbackChannel).
 */
public class RopService extends HessianService {

	private static final Logger logger = Logger.getLogger(RopService.class);

	private final Configuration serverConfiguration;

	public RopService(Configuration configuration) {
		this.serverConfiguration = configuration;
	}

	@Override
	protected void initCayenneStack(Map properties) {
		this.configuration = serverConfiguration;
		this.domain = serverConfiguration.getDomain();
	}

	@Override
	protected DataChannel createChannel() {
		return new RollbackChannel(domain);
	}

	/**
	 * Opens the session of the logged in user and notes the time as the user's lastLoginOn.
	 */
	@Override
	public RemoteSession establishSession() {
		RemoteSession session = super.establishSession();
		Object login = getSession(false).getAttribute(LoginFilter.LOGIN_ATTRIBUTE);
		DataContext context = domain.createDataContext();
		// locked as a message is (see processMessage): a commit locks the snapshot cache before the resolver
		synchronized (context.getObjectStore()) {
			synchronized (domain.getEntityResolver()) {
				for (Object user : context.performQuery(new SelectQuery("SystemUser", ExpressionFactory.matchExp("login", login)))) {
					((DataObject) user).writeProperty("lastLoginOn", new Date());
				}
				context.commitChanges();
			}
		}
		return session;
	}

	@Override
	public Object processMessage(ClientMessage message) throws Throwable {
		if (message == null) {
			throw new IllegalArgumentException("Null client message.");
		}
		ServerSession session = getServerSession();
		if (session == null) {
			throw new MissingSessionException("No session associated with request.");
		}
		DataChannel channel = session.getChannel();
		try {
			// A query rooted in a client class misses the server's resolver, which then rebuilds its
			// cache and drops its client resolver: other sessions must not resolve meanwhile. The
			// session's object store is locked first, as Cayenne's event thread locks it before the
			// resolver.
			synchronized (((RollbackChannel) channel).getObjectStore()) {
				synchronized (domain.getEntityResolver()) {
					if (message instanceof QueryMessage) {
						return channel.onQuery(null, ((QueryMessage) message).getQuery());
					}
					if (message instanceof SyncMessage) {
						SyncMessage sync = (SyncMessage) message;
						return channel.onSync(null, sync.getSenderChanges(), sync.getType());
					}
					if (message instanceof BootstrapMessage) {
						return channel.getEntityResolver().getClientEntityResolver();
					}
				}
			}
			throw new CayenneRuntimeException("Message dispatch error. Unsupported message: " + message);
		} catch (Throwable th) {
			th = Util.unwindException(th);
			if (th instanceof ValidationException) {
				ValidationResult result = new ValidationResult();
				for (Object o : ((ValidationException) th).getValidationResult().getFailures()) {
					ValidationFailure failure = (ValidationFailure) o;
					Object source = failure.getSource() instanceof String ? failure.getSource() : null;
					result.addFailure(new SimpleValidationFailure(source, failure.getDescription()));
				}
				throw new ValidationException(th.getMessage(), result);
			}
			logger.info("error processing message", th);
			throw new CayenneRuntimeException("Exception processing message " + message.getClass().getName() + " of type " + message,
					new Exception(th.getLocalizedMessage()));
		}
	}
}
