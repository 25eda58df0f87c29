/*
 * Reads and writes named Preference objects, either global ones or ones owned by the logged-in
 * SystemUser, for the base class's accessors. Each getter and setter first resolves the object
 * through getPreference, and setters create a missing one and, unless the caller supplied the
 * context, commit at once. The shared instance is built after login with its own dedicated context
 * and is dropped on logout, so the next getController call builds a fresh one.
 */
package ish.oncourse;

import ish.event.LogoutListener;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.Preference;
import ish.oncourse.cayenne.SystemUser;
import ish.oncourse.controller.LoginController;
import ish.persistence.CommonPreferenceController;

import java.util.Iterator;
import java.util.List;

import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.QueryCacheStrategy;
import org.apache.cayenne.query.RefreshQuery;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * PreferenceController for getting and setting values for a SystemUser
 *
 */

public class PreferenceController extends CommonPreferenceController implements LogoutListener {
	private static final Logger logger = Logger.getLogger(PreferenceController.class);
	/**
	 * Static, so every instance, including ones built with a supplied context, uses the user
	 * captured by the last no-argument construction.
	 */
	private static SystemUser user;
	private CayenneContext context;
	/**
	 * True when the caller supplied the context; setters then leave committing to that caller.
	 */
	private boolean isSpecialContext;

	/**
	 * Synchronized on the class so two threads can't both create the shared controller.
	 */
	public static synchronized CommonPreferenceController getController() {
		if (sharedController == null) {
			sharedController = new PreferenceController();
		}
		return sharedController;
	}

	/**
	 * Without a logged-in user, construction fails with IllegalStateException before any user is
	 * copied in.
	 */
	private PreferenceController() {
		context = ContextManager.getNewDedicatedContext();
		isSpecialContext = false;
		if (LoginController.getCurrentUser() == null) {
			throw new IllegalStateException("Shared preference controller cannot be instantiated before the user logs in");
		}
		user = context.localObject(LoginController.getCurrentUser());
		LoginController.sharedInstance().addLogoutListener(this);
	}

	/**
	 * If the context you wish to use is not the one retrieved from ContextManager,
	 * then you supply it here.
	 *
	 * @param context
	 */
	public PreferenceController(CayenneContext context) {
		this.context = context;
		isSpecialContext = true;
	}

	/**
	 * User preferences are matched in memory against the user's own list, while global ones are
	 * queried by name with isGlobal true. When several match, the first is returned.
	 */
	private Preference getPreference(String name, boolean isUser) {
		Expression exp = ExpressionFactory.matchExp("name", name);
		List<Preference> prefs = null;
		if (isUser) {
			prefs = exp.filterObjects(user.getPreferences());
		} else {
			SelectQuery query = new SelectQuery(Preference.class, exp.andExp(ExpressionFactory.matchExp("isGlobal", Boolean.valueOf(true))));
			// Results are cached in this context, which is why refreshSharedController issues a
			// RefreshQuery to see changes saved elsewhere.
			query.setCacheStrategy(QueryCacheStrategy.LOCAL_CACHE);
			// The global query runs only while a shared controller exists; otherwise prefs stays
			// null and the lookup returns null.
			if (sharedController != null) {
				prefs = context.performQuery(query);
			}
		}
		if (prefs == null) {
			return null;
		}

		if (prefs.size() == 0) {
			if (!isUser) {
				// fall back to uncommitted preferences registered in the context
				Iterator it = context.getGraphManager().registeredNodes().iterator();
				while (it.hasNext()) {
					Object o = it.next();
					if (o instanceof Preference && ((Preference) o).getName() != null && ((Preference) o).getName().equals(name)) {
						return (Preference) o;
					}
				}
			}
			return null;
		}
		if (prefs.size() == 0) {
			return null;
		}
		return prefs.get(0);
	}

	@Override
	protected synchronized String getValue(String name, boolean isUser) {
		Preference p = getPreference(name, isUser);
		if (p == null) {
			return null;
		}
		return p.getValueString();

	}

	@Override
	protected synchronized Object getBinaryValue(String name, boolean isUser) {
		Preference p = getPreference(name, isUser);
		if (p == null) {
			return null;
		}
		return deserializeObject(p.getValue());
	}

	@Override
	protected synchronized void setValue(String name, boolean isUser, String value) {
		// A missing preference is created in this context and either tied to the stored user or
		// marked global.
		Preference preferenceObject = getPreference(name, isUser);
		if (preferenceObject == null) {
			preferenceObject = ((org.apache.cayenne.CayenneContext) context).newObject(Preference.class);
			preferenceObject.setName(name);
			if (isUser) {
				preferenceObject.setUser(user);
			} else {
				preferenceObject.setIsGlobal(true);
			}
		}

		preferenceObject.setValueString(value);
		// With a supplied context the change stays uncommitted for the caller. A failed commit is
		// only logged, at error level for global preferences and info for user ones.
		if (!isSpecialContext) {
			try {
				context.commitChanges();
			} catch (Exception e) {
				if (!isUser) {
					logger.error("Cannot save preference.", e);
				} else {
					logger.info("Cannot save preference.", e);
				}
			}
		}

	}

	@Override
	protected synchronized void setBinaryValue(String name, boolean isUser, Object objectToSerialize) {
		Preference preferenceObject = getPreference(name, isUser);
		if (preferenceObject == null) {
			preferenceObject = ((org.apache.cayenne.CayenneContext) context).newObject(Preference.class);
			preferenceObject.setName(name);
			if (isUser) {
				preferenceObject.setUser(user);
			} else {
				preferenceObject.setIsGlobal(true);
			}
		}
		preferenceObject.setValue(serializeObject(objectToSerialize));
		if (!isSpecialContext) {
			try {
				context.commitChanges();
			} catch (Exception e) {
				if (!isUser) {
					logger.error("Cannot save preference.", e);
				} else {
					logger.info("Cannot save preference.", e);
				}
			}
		}
	}

	/**
	 * Makes the shared controller forget the preferences it has read and cached, so that those
	 * saved through another context are read again.
	 */
	public static void refreshSharedController() {
		CommonPreferenceController controller = sharedController;
		if (controller instanceof PreferenceController) {
			// Uses the same monitor as the synchronized getters and setters, so a refresh can't
			// interleave with a lookup.
			synchronized (controller) {
				((PreferenceController) controller).context.performQuery(new RefreshQuery());
			}
		}
	}

	public synchronized void handleLogout() {
		// The next getController call then builds a controller for whoever logs in next.
		sharedController = null;
	}

}
