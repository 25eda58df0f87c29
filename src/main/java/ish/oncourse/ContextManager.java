package ish.oncourse;

import ish.oncourse.cayenne.CayenneContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.map.ObjEntity;
import org.apache.log4j.Logger;

/**
 * Hands out the Cayenne contexts of the client. They all sit on the one ROP channel that the
 * login opened; the shared context serves the lists, a dedicated context serves each editor.
 */
public class ContextManager {
	private static final Logger logger = Logger.getLogger(ContextManager.class);

	private static DataChannel channel;
	private static CayenneContext sharedContext;

	private ContextManager() {
	}

	/**
	 * Sets the channel of a new login, or null at logout; contexts of the previous login are
	 * dropped.
	 */
	public static synchronized void setChannel(DataChannel newChannel) {
		channel = newChannel;
		sharedContext = null;
	}

	public static synchronized DataChannel getChannel() {
		return channel;
	}

	public static synchronized CayenneContext getSharedContext() {
		if (sharedContext == null) {
			sharedContext = getNewDedicatedContext();
		}
		return sharedContext;
	}

	public static synchronized CayenneContext getNewDedicatedContext() {
		if (channel == null) {
			throw new IllegalStateException("There is no connection to the server, log in first.");
		}
		return new CayenneContext(channel);
	}

	/**
	 * Entity name to client class, for every entity the server maps.
	 */
	public static Map<String, Class<?>> getObjectTypes() {
		Map<String, Class<?>> types = new HashMap<String, Class<?>>();
		for (ObjEntity entity : getSharedContext().getEntityResolver().getObjEntities()) {
			try {
				types.put(entity.getName(), entity.getJavaClass());
			} catch (Exception e) {
				logger.debug("No client class for entity " + entity.getName(), e);
			}
		}
		return types;
	}
}
