// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities shown by the date areas of one context, keyed by activity ID. Date areas listen
 * for changes and redraw.
 */
public class ActivityDepository {

	private static final Map<String, ActivityDepository> INSTANCES = new HashMap<String, ActivityDepository>();

	private final String context;
	private final Map<Object, Activity> activities = new LinkedHashMap<Object, Activity>();
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private ActivityDepository(String context) {
		this.context = context;
	}

	public static synchronized ActivityDepository getInstance(String context) {
		ActivityDepository depository = INSTANCES.get(context);
		if (depository == null) {
			depository = new ActivityDepository(context);
			INSTANCES.put(context, depository);
		}
		return depository;
	}

	public String getContext() {
		return context;
	}

	/**
	 * Adds the activities, replacing any with the same ID.
	 *
	 * @param source who adds them
	 */
	public void addBrokedActivities(Collection activities, Object source) {
		synchronized (this) {
			for (Object a : activities) {
				Activity activity = (Activity) a;
				this.activities.put(activity.getID(), activity);
			}
		}
		fireChanged();
	}

	/**
	 * Removes the activity, or whichever has its ID.
	 */
	public void removeBrokedActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		synchronized (this) {
			activities.remove(activity.getID());
			activities.values().remove(activity);
		}
		fireChanged();
	}

	public void removeAllBrokedActivities() {
		synchronized (this) {
			activities.clear();
		}
		fireChanged();
	}

	public synchronized List<Activity> getActivities() {
		return new ArrayList<Activity>(activities.values());
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

	private void fireChanged() {
		changeSupport.firePropertyChange("activities", null, context);
	}
}
