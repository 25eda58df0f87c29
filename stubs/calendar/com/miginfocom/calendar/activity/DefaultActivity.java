// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.activity.view.DefaultActivityView;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.States;
import com.miginfocom.util.states.StatesI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JComponent;

/**
 * An activity that keeps its properties in memory.
 */
public class DefaultActivity extends AbstractActivity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object id;
	private final Map<PropertyKey, Object> properties = new IdentityHashMap<PropertyKey, Object>();
	private final States states = new States();
	/** The components this activity has views in, repainted when it changes. */
	private final transient Map<JComponent, Boolean> containers = new WeakHashMap<JComponent, Boolean>();

	public DefaultActivity(ImmutableDateRange dateRange, Object id) {
		this.id = id;
		properties.put(BASE_DATE_RANGE, dateRange);
	}

	public Object getID() {
		return id;
	}

	public ImmutableDateRange getBaseDateRange() {
		return (ImmutableDateRange) properties.get(BASE_DATE_RANGE);
	}

	public void setBaseDateRange(ImmutableDateRange dateRange) {
		setPropertySilent(BASE_DATE_RANGE, dateRange, null);
	}

	public DateRangeI getDateRangeForReading() {
		return getBaseDateRange();
	}

	public String getSummary() {
		Object summary = properties.get(PROP_SUMMARY);
		return summary != null ? summary.toString() : "";
	}

	public String getSummaryAsHTML() {
		return "<html>" + getSummary() + "</html>";
	}

	public boolean isEnabled() {
		return true;
	}

	public int getLayerIndex() {
		Integer index = (Integer) properties.get(PROP_LAYER_INDEX);
		return index != null ? index.intValue() : 0;
	}

	public Recurrence getRecurrence() {
		return (Recurrence) properties.get(PROP_RECURRENCE);
	}

	public void setRecurrence(Recurrence recurrence) {
		setPropertySilent(PROP_RECURRENCE, recurrence, null);
	}

	public StatesI getStates() {
		return states;
	}

	public Object getProperty(PropertyKey key) {
		return properties.get(key);
	}

	public Object setPropertySilent(PropertyKey key, Object value, Boolean fireEvents) {
		key.checkTypeOfValue(value);
		Object old = value == null ? properties.remove(key) : properties.put(key, value);
		for (JComponent container : new ArrayList<JComponent>(containers.keySet())) {
			container.repaint();
		}
		return old;
	}

	public ActivityView[] getViews(JComponent parent, InteractionListener interactionListener, DateRangeI visibleRange) {
		if (parent != null) {
			containers.put(parent, Boolean.TRUE);
		}
		List<ActivityView> views = new ArrayList<ActivityView>();
		ImmutableDateRange base = getBaseDateRange();
		if (getRecurrence() != null) {
			for (Object range : getRecurrence().getDateRanges(base, visibleRange, true)) {
				views.add(new DefaultActivityView(parent, this, interactionListener, ((DateRangeI) range).getImmutable()));
			}
		} else if (base.isOverlapping(visibleRange)) {
			views.add(new DefaultActivityView(parent, this, interactionListener, null));
		}
		return views.toArray(new ActivityView[views.size()]);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + " " + getBaseDateRange() + "]";
	}
}
