// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.recurrence.Recurrence;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.StatesI;

import javax.swing.JComponent;

/**
 * Something that takes place over a date range, perhaps recurring, and is shown in date areas
 * through its views. Activities sort by layer index (higher first), then by time.
 */
public interface Activity extends Comparable {

	Object getID();

	ImmutableDateRange getBaseDateRange();

	void setBaseDateRange(ImmutableDateRange dateRange);

	DateRangeI getDateRangeForReading();

	String getSummary();

	boolean isEnabled();

	int getLayerIndex();

	Recurrence getRecurrence();

	StatesI getStates();

	Object getProperty(PropertyKey key);

	Object setPropertySilent(PropertyKey key, Object value, Boolean fireEvents);

	/**
	 * @return one view for each occurrence that overlaps visibleRange, drawn in parent
	 */
	ActivityView[] getViews(JComponent parent, InteractionListener interactionListener, DateRangeI visibleRange);
}
