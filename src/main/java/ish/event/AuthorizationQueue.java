/*
 * Keeps one static dispatcher for the whole program and turns a user's roles into access-rights
 * events. For each access key of each role, authorize fires one event with the key code as
 * property key and the key's mask, and the event reaches every subscribed access-rights listener.
 */
package ish.event;

import ish.oncourse.cayenne.ACLAccessKey;
import ish.oncourse.cayenne.ACLRole;
import ish.oncourse.cayenne.SystemUser;

import java.util.Iterator;

public class AuthorizationQueue {

	private AuthorizationQueue() {
		super();
	}

	private static CustomEventDispatcher dispatcher = new CustomEventDispatcher();

	public static void subscribe(CustomListener listener) {
		dispatcher.addListener(listener);
	}

	public static void unsubscribe(AccessRightsChangeListener listener) {
		dispatcher.removeListener(listener);
	}

	private static void fireEvent(AccessRightsChangeEvent event) {
		dispatcher.fireEvent(event);
	}

	public static void authorize(SystemUser user) {
		// A null user or a null role collection fires nothing.
		if (user != null) {
			if (user.getAclRoles() != null) {
				Iterator<ACLRole> iter = user.getAclRoles().iterator();
				while (iter.hasNext()) {
					ACLRole role = iter.next();
					for (ACLAccessKey key : role.getAccessKeys()) {						
						// A fresh Object is the source, so listeners cannot tell these events
						// apart by source.
						fireEvent(new AccessRightsChangeEvent(new Object(), key.getKeycode().toString(), key.getMask()));
					}
				}
			}
		}
	}
}
